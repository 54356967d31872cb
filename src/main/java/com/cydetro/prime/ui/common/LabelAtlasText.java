/*
 * Renders a string as an image by cutting fixed-width glyphs from one horizontal atlas bitmap and
 * placing them side by side in the inner ImageView. setAtlas stores the glyph size and first
 * character, decodes and density-scales the atlas, then draws its string argument through setText.
 * Later setText calls reuse the stored atlas, so setAtlas must run at least once first.
 */
package com.cydetro.prime.ui.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cydetro.prime.R;
import com.cydetro.prime.util.AppSetup;

public class LabelAtlasText extends RelativeLayout {
    private ImageView imageView = null;
    private Bitmap atlasBitmap = null;
    private int charWidth = 0;
    private int charHeight = 0;
    /**
     * The character that maps to the atlas's leftmost glyph; every other character is offset from
     * it.
     */
    private char firstChar = '.';

    public LabelAtlasText(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.common_label_atlas, this);

        imageView = (ImageView) findViewById(R.id.labelAtlas_iv_title);
    }

    public void setAtlas(String atlas, int atlasIndex, int charWidth, int charHeight, char firstChar) {
        this.charWidth = charWidth;
        this.charHeight = charHeight;
        this.firstChar = firstChar;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), atlasIndex);
        // 如果有縮放則要調整圖片大小
        if (AppSetup.getDensityScale() != 1.0) {
            Matrix matrix = new Matrix();
            matrix.postScale((float) AppSetup.getDensityScale(), (float) AppSetup.getDensityScale());
            atlasBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        } else {
            atlasBitmap = bitmap;
        }
        // Afterwards charHeight is at least the atlas height.
        if (atlasBitmap.getHeight() > this.charHeight)
            this.charHeight = atlasBitmap.getHeight();
        setText(atlas);
    }

    public void setText(String text) {
        // An empty string clears the image; a null string throws on length().
        if (text.length() <= 0) {
            imageView.setImageBitmap(null);
        } else {
            // The output is one charWidth per character, so 4 characters at 20px give an 80px-wide
            // bitmap.
            Bitmap bitmap = Bitmap.createBitmap(text.length() * charWidth, charHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            for (int i = 0; i < text.length(); i++) {
                // The glyph index is the character code minus firstChar. With firstChar '.', the
                // digit '0' gives index 2 and slice x = 2 * charWidth. A character before
                // firstChar gives a negative x, for which createBitmap throws.
                int index = text.charAt(i) - firstChar;
                Bitmap charBitmap = Bitmap.createBitmap(atlasBitmap, index * charWidth, 0, charWidth, charHeight);
                canvas.drawBitmap(charBitmap, i * charWidth, 0, null);
            }
            canvas.save();
            canvas.restore();

            Matrix matrix = new Matrix();
            // The finished strip is scaled by layout scale over density scale, for example 1.5 /
            // 2.0 = 0.75.
            matrix.postScale((float) (AppSetup.getLayoutScale() / AppSetup.getDensityScale()),
                    (float) (AppSetup.getLayoutScale() / AppSetup.getDensityScale()));
            Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                    false);
            imageView.setImageBitmap(scaledBitmap);
        }
    }
}

/*
 * Produces new bitmaps from existing ones: clipping an image to rounded corners, tiling up to four
 * images into a grid with a gap between tiles, and converting an image to gray. Each method
 * allocates its own result and draws or writes pixels into it, and no state is shared between
 * calls.
 */
package sgt.utils.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.List;

public class BitmapUtils {
  /**
   * Draws an opaque rounded rectangle into a transparent bitmap of src's size, then draws src with
   * SRC_IN so only pixels inside that shape keep src's colour. The mask's gray never shows; only
   * its alpha counts.
   */
  public static Bitmap roundCorners(Bitmap src, float radius) {
    Bitmap dest = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(dest);
    Paint paint = new Paint();
    Rect rect = new Rect(0, 0, src.getWidth(), src.getHeight());
    RectF rectF = new RectF(rect);
    
    paint.setAntiAlias(true);
    canvas.drawARGB(0, 0, 0, 0);
    paint.setColor(0xFF424242);
    canvas.drawRoundRect(rectF, radius, radius, paint);
    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    canvas.drawBitmap(src, rect, rect, paint);
    return dest;
  }
  
  /**
   * Each tile is stretched to its cell with unfiltered createScaledBitmap, ignoring aspect ratio,
   * and offset pixels of transparent gap separate the cells.
   */
  public static Bitmap compose(List<Bitmap> list, int width, int height, int offset){
    Bitmap dest = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(dest);
    Paint paint = new Paint();
    
    // Only the first four bitmaps are used; an empty list falls to the default case and returns
    // the blank transparent bitmap.
    int items = list.size() <= 4 ? list.size() : 4;
    switch(items){
      case 1:
        canvas.drawBitmap(Bitmap.createScaledBitmap(list.get(0), width, height, false), 0, 0, paint);
        break;
      case 2:
        Bitmap two1 = list.get(0);
        Bitmap two2 = list.get(1);
        // With width 100 and offset 4 each half is 48 wide and the right one starts at x 52; with
        // width 101 integer division leaves a 1 pixel empty column.
        int widthOffset = (width - offset) / 2;
        canvas.drawBitmap(Bitmap.createScaledBitmap(two1, widthOffset, height, false), 0, 0, paint);
        canvas.drawBitmap(Bitmap.createScaledBitmap(two2, widthOffset, height, false), (float)(widthOffset + offset), 0, paint);
        break;
      case 3:
        Bitmap three1 = list.get(0);
        Bitmap three2 = list.get(1);
        Bitmap three3 = list.get(2);
        
        widthOffset = (width - offset) / 2;
        int heightOffset = (height - offset) / 2;
        // The first image spans the full width of the top half, and the other two share the bottom
        // half.
        canvas.drawBitmap(Bitmap.createScaledBitmap(three1, width, heightOffset, false), 0, 0, paint);
        
        canvas.drawBitmap(Bitmap.createScaledBitmap(three2, widthOffset, heightOffset, false), 0, (float)(heightOffset + offset), paint);
        canvas.drawBitmap(Bitmap.createScaledBitmap(three3, widthOffset, heightOffset, false), (float)(widthOffset + offset), (float)(heightOffset + offset), paint);
        break;
      case 4:
        Bitmap four1 = list.get(0);
        Bitmap four2 = list.get(1);
        Bitmap four3 = list.get(2);
        Bitmap four4 = list.get(3);
        
        widthOffset = (width - offset) / 2;
        heightOffset = (height - offset) / 2;
        canvas.drawBitmap(Bitmap.createScaledBitmap(four1, widthOffset, heightOffset, false), 0, 0, paint);
        canvas.drawBitmap(Bitmap.createScaledBitmap(four2, widthOffset, heightOffset, false), (float)(widthOffset + offset), 0, paint);
        
        canvas.drawBitmap(Bitmap.createScaledBitmap(four3, widthOffset, heightOffset, false), 0, (float)(heightOffset + offset), paint);
        canvas.drawBitmap(Bitmap.createScaledBitmap(four4, widthOffset, heightOffset, false), (float)(widthOffset + offset), (float)(heightOffset + offset), paint);
        break;
      default:
        
    }
    
    return dest;
  }
  
  /**
   * Alpha is forced opaque and the result is stored as RGB_565, so transparency is lost and gray
   * is cut to 565 precision.
   */
  public static Bitmap toGrayscale(Bitmap source){
    int width = source.getWidth();
    int height = source.getHeight();
    int[] pixels = new int[width * height];
    source.getPixels(pixels, 0, width, 0, 0, width, height);
    for(int i = 0; i < height; i++){
      for(int j = 0; j < width; j++){
        int index = j + (i * width);
        int pixel = pixels[index];
        double red = (float)((pixel & 0x00FF0000) >> 16);
        double green = (float)((pixel & 0x0000FF00) >> 8);
        double blue = (float)((pixel & 0x000000FF));
        // The weights sum to 1, so white stays 255; pure red gives 76.5, truncated to 76.
        int gray = (int) ((red * 0.3) + (green * 0.59) + (blue * 0.11));
        int newPixel = (0xff << 24) | (gray << 16) | (gray << 8) | gray;
        pixels[index] = newPixel;
      }
    }
    
    Bitmap gray = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
    gray.setPixels(pixels, 0, width, 0, 0, width, height);
    return gray;
  }
}

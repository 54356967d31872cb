/*
 * View helpers: choosing the background setter by API level, rejecting clicks that come too soon,
 * estimating a string's width in single cells, drawing a Drawable into a Bitmap, and dimming or
 * restoring a view's images. Only the click check keeps state, in static fields.
 */
package sgt.utils.device;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

public class UiUtils {
  private static int minIntervalMs = 700;
  private static long lastClickTime ;
  
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN) 
  public static void setBackgroundCompat(View view, Drawable background){
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
      view.setBackground(background);
    }else{
      view.setBackgroundDrawable(background);
    }
  }
  
  /**
   * Fast clicks don't move lastClickTime, which starts at 0, so clicks at 1000, 1500 and 1800 ms
   * give false, true, false, as 1800 is 800 ms after the last accepted click. An interval of 0 or
   * less is not fast.
   */
  public static boolean isFastClick(){
    long now = System.currentTimeMillis();
    long interval = now - lastClickTime;
    if(0 < interval && interval < minIntervalMs){
      return true;
    }
    lastClickTime = now;
    return false;
  }
  
  /**
   * Counts each char from 0x80 up as two cells, so "ab中" gives 3 + 1 = 4.
   */
  public static int getDisplayWidth(String str){
    if(str == null || str.isEmpty()){
      return 0;
    }
    
    int width = str.length();
    int wides = countWideChars(str);
    return width + wides;
  }
  
  // Counts chars that do not survive a round trip through a single byte
  public static int countWideChars(String str){
    char[] chs = str.toCharArray();
    int wideCount = 0;
    for(int i = 0; i < chs.length; i++){
      // The byte cast keeps the low 8 bits with their sign, so any char from 0x80 up comes back
      // changed: 0xE9 returns as 0xFFE9.
      if((char)(byte)chs[i] != chs[i]){
        wideCount++;
      }
    }
    return wideCount;
  }
  
  public static Bitmap drawableToBitmap(Drawable drawable) { 
    int w = drawable.getIntrinsicWidth();
    int h = drawable.getIntrinsicHeight();
    // Drawables with no intrinsic size report -1 and give null.
    if(w <= 0 || h <= 0){
      return null;
    }
    Bitmap bitmap = Bitmap.createBitmap(w, h,drawable.getOpacity()!= PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
    Canvas canvas = new Canvas(bitmap);
    drawable.setBounds(0, 0, w, h);
    drawable.draw(canvas);
    return bitmap;
  }
  
  public static void applyTint(View view, boolean applyTint){
    if(applyTint){
      if(view instanceof ImageView){
        ImageView imageView = (ImageView) view;
        if(imageView.getDrawable() != null){
          // mutate keeps the filter off other views that share this drawable's state; multiplying
          // each channel by 0x80/0xFF roughly halves it.
          imageView.getDrawable().mutate().setColorFilter(new LightingColorFilter(0x88808080, 0x00000000));
        }
      }
      if(view.getBackground() != null){
        view.getBackground().mutate().setColorFilter(new LightingColorFilter(0x88808080, 0x00000000));
      }
    }else{
      if(view instanceof ImageView){
        ImageView imageView = (ImageView) view;
        if(imageView.getDrawable() != null){
          // A multiply of 0xFF and an add of 0 leave colours unchanged.
          imageView.getDrawable().mutate().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0x00000000));
        }
      }
      if(view.getBackground() != null){
        view.getBackground().mutate().setColorFilter(new LightingColorFilter(0xFFFFFFFF, 0x00000000));
      }
    }
  }
}

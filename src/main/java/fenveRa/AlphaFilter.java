/*
 * Gives every pixel that is not fully transparent the alpha in the low eight bits of a set value;
 * fully transparent pixels pass through unchanged.
 */
package fenveRa;

import java.awt.image.RGBImageFilter;

/**
 * 画像の透明度設定クラス
 */

class AlphaFilter extends RGBImageFilter {
  private int alpha;

  public final int filterRGB(int x, int y, int rgb) {
    if ((rgb & 0xFF000000) == 0) {
      return rgb;
    } else {
      return (rgb & 0x00FFFFFF) | ((alpha << 24) & 0xFF000000);
    }
  }

  public AlphaFilter() {
    canFilterIndexColorModel = true;
  }

  public final void setAlpha(int alpha) {
    this.alpha = alpha;
  }
}

/*
 * Builds images for drawing: a solid-colour rectangle with a set alpha, a copy of an image with
 * its alpha replaced, and a mosaic made by scaling a region down to a small image and back up.
 * Alpha changes go through AlphaFilter and a FilteredImageSource, and the given component makes
 * the resulting image from that producer.
 */
package fenveRa;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.FilteredImageSource;

/**
 * ImageUtils
 * べた塗り画像の作成クラス
 */

public class ImageUtils{

  /**
   * 指定色で塗りつぶし，透明度を設定した画像を返す
   */
  public static final Image createTintedImage(Component target,
                                              int w, int h,
                                              Color bgColor, int alpha) {
    // Fills a w by h off-screen image with bgColor, then builds the tinted image from it through
    // AlphaFilter.
    Image image = target.createImage(w, h); 
    Graphics g = image.getGraphics();
    g.setColor(bgColor);
    g.fillRect(0, 0, w, h);
    g.dispose(); g = null;
    AlphaFilter filter = new AlphaFilter();
    filter.setAlpha(alpha);
    FilteredImageSource src =
      new FilteredImageSource(image.getSource(), filter);
    image.flush();
    image = null;
    return target.createImage(src);
  }

  /**
   * 透明度を変更した画像を返す
   */
  public static final Image applyAlpha(Component target, Image source,
                                       int alpha, boolean gc) {
    AlphaFilter filter = new AlphaFilter();
    filter.setAlpha(alpha);
    FilteredImageSource src = new FilteredImageSource(source.getSource(),
                                                      filter);
	// With gc set, the source image's resources are flushed once the filtered source is set up.
	if (gc) {
		source.flush();
		source = null;
	}
    return target.createImage(src);
  }

  /**
   * モザイク画像の作成
   * 縮小サイズは mode 1〜3 で 16, 32, 64，それ以外は幅と高さを mode で割った値
   */
  public static final Image createPixelatedImage(Component target,
                                                 Image image,
                                                 int sx, int sy,
                                                 int width, int height,
                                                 int mode) {
	int smallWidth;
	int smallHeight;
	// Modes 1 to 3 pick a fixed 16, 32 or 64 pixel small size; any other mode divides the region
	// size, so width 200 with mode 10 gives 20 pixels and blocks 10 pixels wide. Mode 0 divides by
	// zero and throws ArithmeticException.
	switch (mode) {
	case 1:
		smallWidth  = 16; // サイズは 16, 32, 64, の3種類から選択
		smallHeight = 16;
		break;
	case 2:
		smallWidth  = 32;
		smallHeight = 32;
		break;
	case 3:
		smallWidth  = 64;
		smallHeight = 64;
		break;
	default:
		smallWidth  = width /mode;
		smallHeight = height/mode;
		break;
	}

    Image outImage =  target.createImage(smallWidth, smallHeight);
    Graphics g = outImage.getGraphics();
    // Scales the region at sx, sy of size width by height into the small image; scaling that back
    // up to width by height below produces the blocks.
    g.drawImage(image, 0, 0, smallWidth, smallHeight, sx, sy,
                sx+width, sy+height, target);
    g.dispose(); g = null;

    Image screenImage = target.createImage(width, height);
    g = screenImage.getGraphics();
    g.drawImage(outImage, 0, 0, width, height, target);
    g.dispose(); g = null;

    // 縮小画像を破棄
    outImage.flush();
    outImage = null;

    // The result has the region's size and starts at its own origin.
    return screenImage;
  }

  // 縮小した画像を描画先の矩形に拡大して描き，モザイク表示する
  public static final void drawPixelated(Graphics g, Component target,
                                         Image image, Rectangle srcRect,
                                         Rectangle dstRect, int mode) {
	// Same size rule as createPixelatedImage, applied to srcRect.
	int width = 0, height = 0;
	switch (mode) {
	case 1:
		width  = 16; // サイズは 16, 32, 64, の3種類から選択
		height = 16;
		break;
	case 2:
		width  = 32;
		height = 32;
		break;
	case 3:
		width  = 64;
		height = 64;
		break;
	default:
		width  = srcRect.width /mode;
		height = srcRect.height /mode;
		break;
	}

    Image outImage =  target.createImage(width, height);
    Graphics gp = outImage.getGraphics();
    gp.drawImage(image, 0, 0, width, height, srcRect.x, srcRect.y,
                 srcRect.x + srcRect.width, srcRect.y + srcRect.height,
				 target);
    gp.dispose(); gp = null;

    // Scales the small image straight onto g to fill dstRect, so each block is dstRect's size
    // divided by the small size.
    g.drawImage(outImage, dstRect.x, dstRect.y,
				dstRect.width, dstRect.height, target);

    // 縮小画像を破棄
    outImage.flush();
    outImage = null;
  }
}

/*
 * Loads one image and draws it beside a pointer position inside a clip area, keeping what lay
 * underneath so it can be put back. The constructor loads the image and a same-sized buffer; both
 * drawing methods return null until that load has succeeded. drawSaved restores the previous
 * background into the shared source image, copies the newly covered region into the buffer, draws
 * the image and sets pending, so the next restoreBackground undoes it once. drawMerged instead
 * repaints the union of the old and new areas from a temporary composite in a single draw.
 */
package fenveRa;

import java.applet.Applet;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.net.MalformedURLException;
import java.net.URL;

public class BufferedSprite {
	Image     image   = null; // 前面画像
	Image     buffer  = null; // 背景画像
	/**
	 * Set by drawSaved and cleared after one restore, so the buffer is drawn back at most once per
	 * draw.
	 */
	boolean   pending = false; // 背景画像を復帰するメソッドが呼ばれるかチェック
	boolean   loaded  = false; // オブジェクトがロードかどうか
	Dimension size    = null; // 画像の大きさ
	/**
	 * Kept in source-image coordinates, with the clip origin added; it starts empty at (0,0), so
	 * the first drawMerged union reaches the origin unless setSavedArea is called first.
	 */
	Rectangle savedArea = new Rectangle(); // 復帰領域

	final void restoreBackground(Image buf, Applet applet) {
		restoreBackground(buf, this.savedArea, applet);
	}
	/**
	 * Draws the buffer back into buf at savedArea only while a drawSaved is pending, then clears
	 * the flag so a second call does nothing.
	 */
	final void restoreBackground(Image buf, Rectangle targetArea, Applet applet) {
		if (pending && buffer != null) { // コンテナ画像を復帰
			Graphics g = buf.getGraphics();
			g.drawImage(buffer, savedArea.x, savedArea.y, applet);
			g.dispose(); g = null;
			pending = false;
		}
	}

	/**
	 * Places the image at the pointer plus the offsets, relative to the clip area, whose width and
	 * height alone bound it. If it would run past the right edge, it flips to the pointer's left:
	 * mx 300, xoff 20, width 100 and clip width 400 give 320, which is too far, so x becomes
	 * 300-20-100 = 180. Past the bottom it is pulled up flush, and both axes are then clamped at
	 * 0.
	 */
	final Rectangle computeDrawRect(int mx, int my,
									int xoff, int yoff,
									Rectangle clipRect) {
		int x = mx + xoff;
		int y = my + yoff;
		int w = this.size.width;
		int h = this.size.height;

		if (x + w > clipRect.width) {
			x = mx-xoff-w;
		}
		if (y + h > clipRect.height) {
			y = clipRect.height - h;
		}

		if (x < 0) {
			x = 0;
		}
		if (y < 0) {
			y = 0;
		}

		return new Rectangle(x, y, w, h);
	}

	/**
	 * Shifts a clip-relative rectangle by the clip origin to address the same place in the source
	 * image; the size comes from the loaded image.
	 */
	final Rectangle offsetRect(Rectangle eventRect, Rectangle offsetRect) {
		int x = eventRect.x+offsetRect.x;
		int y = eventRect.y+offsetRect.y;
		int w = size.width;
		int h = size.height;

		return new Rectangle(x, y , w, h);
	}

	/**
	 * コンストラクタ
	 * 画像を読み込む
	 */
	public BufferedSprite(Applet applet, URL codeBase, String name) {
		super();
		// A malformed URL is ignored, leaving loaded false.
		try {
			// 画像ファイルの読み込み
			loadImage(applet, new URL(codeBase, name));
		} catch (MalformedURLException e) {}
	}

	final void release() {
		if (image != null) {
			image.flush();
			image = null;
		}
		if (this.buffer != null) {
			this.buffer.flush();
			this.buffer = null;
		}
	}

	final Rectangle drawSaved(Graphics g, int x, int y,
							  Rectangle clipRect, Image savedImage,
							  Applet applet) {
		// Uses the default offset of 20 to the right and 10 up.
		return drawSaved(g, x, y, 20, -10, clipRect, savedImage, applet);
	}

	/**
	 * プライマリ画像を描画し，下敷きになる画像を保存する
	 * @param g 描画対象
	 * @param x 描画開始X座標
	 * @param y 描画開始Y座標
	 * @param offsetX プライマリ画像にずらすX軸へのオフセット値
	 * @param offsetY プライマリ画像にずらすY軸へのオフセット値
	 * @param clipRect 領域の四角
	 * @param savedImage 復帰させる元イメージ
	 */
	final Rectangle drawSaved(Graphics g, int x, int y,
							  int offsetX, int offsetY,
							  Rectangle clipRect, Image savedImage,
							  Applet applet) {
		if (!this.loaded) {
			return null;
		}

		Rectangle drawRect = computeDrawRect(
			x, y,
			offsetX, offsetY,
			clipRect);

		// drawRect is used on g, which takes clip-relative coordinates, while savedimgRect
		// addresses savedImage.
		Rectangle savedimgRect = offsetRect(drawRect, clipRect);

		// 下敷きになる画像を復帰する
		// 前回描画された領域の画像を BufferedSprite が持っている
		//  バッファに退避してから clipRectで上書き
		restoreBackground(savedImage, applet);
		// The restore runs first so that this copy holds no trace of the previous draw; the
		// covered region of savedImage goes to the buffer's origin, ready for the next restore.
		Graphics gp = this.buffer.getGraphics();
		gp.drawImage(savedImage, 0, 0,
					 savedimgRect.width, savedimgRect.height,
					 savedimgRect.x, savedimgRect.y,
					 savedimgRect.x + savedimgRect.width,
					 savedimgRect.y + savedimgRect.height,
					 applet);
		gp.dispose();gp = null;

		// this.imageを書き込み
		g.drawImage(this.image, drawRect.x, drawRect.y, applet);

		// 復帰領域をセット
		savedArea.setBounds(savedimgRect);
		pending = true;

		// Returns the shared savedArea object itself, which later draws and setSavedArea
		// overwrite.
		return savedArea;
	}

	final void clearPending() {
		pending = false;
	}

	final void setSavedArea(Rectangle r) {
		savedArea.setBounds(r);
	}

	private final void loadImage(Applet applet, URL url) {
		loaded = false;
		if (url.toString().length() == 0) return;
		MediaTracker tracker = new MediaTracker(applet);

		// イメージを読み込み
		this.image = applet.getImage(url);
		// Asking for the width starts loading; waitForID then blocks until the image is complete.
		this.image.getWidth( applet);
		tracker.addImage(this.image, 0);

		try {
			tracker.waitForID(0);
			// Size and buffer are made only after the wait; on any exception loaded stays false
			// and the URL is printed.
			this.size = new Dimension(this.image.getWidth( applet),
									  this.image.getHeight( applet));
			// バッファを作成
			this.buffer = applet.createImage(this.image.getWidth( applet),
											 this.image.getHeight( applet));
			loaded = true;
		} catch ( Exception e ){
			System.out.println("faided to load image [" + url.toString() + "]");
		}
	}

	/**
	 * 下敷きになった領域を保存し，連結領域にプライマリ画像を描画する
	 * @param g 描画対象
	 * @param x 描画開始X座標
	 * @param y 描画開始Y座標
	 * @param clipRect 領域の四角
	 * @param savedImage 復帰させる元イメージ
	 */
	final Rectangle drawMerged(Graphics g, int x, int y,
							   Rectangle clipRect, Image savedImage,
							   Applet applet) {
		return drawMerged(g, x, y, 20, -10, clipRect, savedImage, applet);
	}
	final Rectangle drawMerged(Graphics g, int x, int y,
							   int offsetX, int offsetY,
							   Rectangle clipRect, Image savedImage,
							   Applet applet) {
		if (!this.loaded) {
			return null;
		}

		Rectangle drawRect = computeDrawRect(x, y, offsetX, offsetY, clipRect);
		Rectangle savedimgRect = offsetRect(drawRect, clipRect);

		// 前回と今回の領域を合わせた範囲を計算
		int rightopposite  = savedArea.x + savedArea.width;
		int bottomopposite = savedArea.y +savedArea.height;
		// Bounding box of the previous and current areas: savedArea (10,10,50,50) and a new area
		// (40,20,50,50) give left 10, top 10, right 90 and bottom 70, so an 80 by 60 composite.
		int left =   (savedArea.x < savedimgRect.x) ? savedArea.x :
			savedimgRect.x;
		int top  =   (savedArea.y < savedimgRect.y) ? savedArea.y :
			savedimgRect.y;
		int right =  (rightopposite > savedimgRect.x + savedimgRect.width) ?
			rightopposite :
			savedimgRect.x + savedimgRect.width;
		int bottom = (bottomopposite > savedimgRect.y + savedimgRect.height) ?
			bottomopposite :
			savedimgRect.y + savedimgRect.height;

		// 新しい領域に必要な画像（累積画像をつくる）
		Image accumImage = applet.createImage(right - left, bottom - top);
		// The composite gets the source pixels of the whole box, then the image at its new place
		// relative to the box; painting it at the box's clip-relative origin clears the old spot
		// and shows the new one in one draw.
		Graphics accumGraphic = accumImage.getGraphics();
		// 元イメージから合わせた範囲を写す
		accumGraphic.drawImage(savedImage, 0, 0,
							   right - left , bottom - top,
							   left, top, right, bottom,
							   applet);
		// 画像を描画
		accumGraphic.drawImage(this.image,
							   drawRect.x - left + clipRect.x ,
							   drawRect.y - top + clipRect.y,
							   applet);
		accumGraphic.dispose();
		accumGraphic = null;

		// 必要な範囲を再描画
		g.drawImage(accumImage,
					left - clipRect.x, top - clipRect.y,
					applet);

		// accumImage を破棄
		if (accumImage != null) {
			accumImage.flush(); accumImage = null;
		}
		// 今回の領域を復帰領域に代入
		savedArea.setBounds(savedimgRect);

		// Only savedArea is updated here; the buffer and the pending flag keep their values.
		return savedArea;
	}

}

/*
 * Draws a bevelled frame around a rectangle and a strip of square buttons (main, previous, next,
 * last) cut side by side from one button image, and turns clicks on the strip into a selected
 * state. setParameters reads the options and loads the images; prepareImages then sizes bounds
 * from the button image and may make a dimmed copy. paintButtons, updateState and contains all use
 * bounds, so they need prepareImages to have found an image first. paintButtons places the strip
 * at one of eight spots and mirrors it when it would leave the container; updateState tests the
 * spot last painted.
 */
package fenveRa;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;

/**
 * 拡大表示の枠とボタンを描画するクラス
 */

public class CloseUpBox {
	private int borderWidth    = 3;                // 枠フレームの幅 [px]
	private int shadowWidth    = 2;                // 枠の影の幅 [px]
	private int highlightWidth = 1;                // 枠のハイライトの幅 [px]
	private Color borderColor    = new Color(0xdcdcdc); // 枠の塗りつぶし色
	private Color shadowColor    = Color.darkGray;      // 枠の影の色
	private Color highlightColor = Color.lightGray;     // 枠のハイライトの色

	private Image buttonImage;        //< 画像
	/**
	 * Height is the side of each square button and width the whole image width; null until
	 * prepareImages runs with an image.
	 */
	private Rectangle bounds;         //< 大きさ（ボタンで埋めた場合の幅）
	/**
	 * state holds one of these; the matching button is drawn from buttonImage and the others from
	 * buttonOutImage when one exists.
	 */
	private int STATE_NONE = 0;
	private int STATE_MAIN = 1;
	private int STATE_PREV = 2;
	private int STATE_NEXT = 3;
	private int STATE_LAST = 4;
	private int state = STATE_NONE;   //< 選択中のボタン
	private boolean visible = false;  //< 画像が表示されているか否か
	private Image buttonOutImage;     // out状態のボタン画像
	/**
	 * 0 to 3 put the strip in the rectangle's corners (top right, top left, bottom left, bottom
	 * right), 4 to 7 at the same corners outside the frame; paintButtons may change it when
	 * mirroring.
	 */
	private int position = 4;         // ボタン位置
	private int savedPosition = 4;    // ボタン位置の保存
	/**
	 * True only when the buttonPosOrg option is exactly on.
	 */
	private boolean keepPosition = false;

	private Applet applet;
	/**
	 * Only its width and height are used, as if its origin were (0,0).
	 */
	private Rectangle container; // 表示領域

	/**
	 * Used only when prepareImages makes the dimmed image itself.
	 */
	private int alpha = 128; // ボタンが消えているときの透明度(0-255)


	/**
	 * コンストラクタ
	 */
	public CloseUpBox(Rectangle rect, Applet applet) {
		this.applet = applet;
		this.container = rect;
	}


	/**
	 * クリック位置にあるボタンを判定し，選択状態を設定する
	 * @return ボタン上がクリックされたらtrue
	 */
	public final boolean updateState(int mx, int my, PageLayout pl) {
		// Tests squares of side bounds.height from the strip's left, in the order main, previous,
		// next, last, each one side further right. With bounds.x 100 and side 20 that gives main
		// 100-119, previous 120-139, next 140-159 and last 160-179. Previous needs level below
		// maxLevel and next needs level above 1; otherwise a hit there ends in false.
		if (bounds.contains(mx, my)) {
			Rectangle button = new Rectangle(bounds.x, bounds.y,
											 bounds.height, bounds.height);

			// 前後ボタンが無い場合，右寄せ位置ではその分ずらす
			if (pl.maxLevel == 1 &&
				(position == 0 || position == 3 || position == 4 ||
				 position == 7)) {
				// With no middle buttons, right-aligned spots start two squares in, so main and
				// last fall at 140 and 160 in the example; left-aligned they are at 100 and 120.
				button.x += bounds.height*2;
			}

			// メイン画像
			if (button.contains(mx, my)) {
				this.state = STATE_MAIN;
				return true;
			}

			// 前のページ
			if (pl.maxLevel > 1) {
				button.x += bounds.height;
				if (button.contains(mx, my)) {
					if (pl.level < pl.maxLevel) {
						this.state = STATE_PREV;
						return true;
					}
				}

				// 次のページ
				button.x += bounds.height;
				if (button.contains(mx, my)) {
					if (pl.level > 1) {
						this.state = STATE_NEXT;
						return true;
					}
				}
			}

			// 最後のボタン
			button.x += bounds.height;
			if (button.contains(mx, my)) {
				this.state = STATE_LAST;
				return true;
			}
		}

		return false;
	}

	/**
	 * ボタン判定ステータスを初期化する
	 */
	public final void resetState() {
		this.state = STATE_NONE;
	}

	/**
	 * 画像をリリースする
	 */
	public final void releaseImages() {
		if (buttonImage != null) {
			buttonImage.flush();
			buttonImage = null;
		}
		if (buttonOutImage != null) {
			buttonOutImage.flush();
			buttonOutImage = null;
		}
	}

	/**
	 * 表示ステータスを設定する
	 */
	public final void setVisible(boolean vis) {
		visible = vis;
	}


	/**
	 * ボタンを描画する
	 * @param g 描画オブジェクト
	 * @param rect ベース
	 * @param mlvl ページレベルの最大値
	 * @param lvl 現在のページレベル
	 */
	public final void paintButtons(Graphics g, Rectangle rect,
								   int mlvl, int lvl) {

		// Restoring savedPosition first undoes any mirroring from an earlier paint; with
		// keepPosition off, the mirrored spot stays for later paints.
		if (keepPosition) {
			position = savedPosition;
		}

		// 位置決定
		if ( position == 0 ) {       // top right
			// Inside spots align the strip with the rectangle's edges; outside spots also step out
			// by borderWidth, so the strip sits beyond the frame, above or below it.
			bounds.setLocation(rect.x + rect.width - bounds.width, rect.y);
		} else if ( position == 1 ) { // top left
			bounds.setLocation(rect.x, rect.y);
		} else if ( position == 2 ) { // bottom left
			bounds.setLocation(rect.x,
							   rect.y + rect.height - bounds.height);
		} else if ( position == 3 ) { // bottom right
			bounds.setLocation(rect.x + rect.width - bounds.width,
							   rect.y + rect.height - bounds.height);
		} else if ( position == 4 ) { // top right outside
			bounds.setLocation(rect.x + rect.width + borderWidth -
							   bounds.width,
							   rect.y - borderWidth - bounds.height);
		} else if ( position == 5 ) { // top left outside
			bounds.setLocation(rect.x - borderWidth,
							   rect.y - borderWidth - bounds.height);
		} else if ( position == 6 ) { // bottom left outside
			bounds.setLocation(rect.x - borderWidth,
							   rect.y + rect.height + borderWidth);
		} else if ( position == 7 ) { // bottom right outside
			bounds.setLocation(rect.x + rect.width + borderWidth -
							   bounds.width,
							   rect.y + rect.height + borderWidth);
		}

		// ボタンが container 外に出ないかチェック
		if (bounds.x < 0) {
			bounds.x = rect.x + rect.width - bounds.width;
			if (position >= 4) bounds.x += borderWidth;
			if (position == 1) position = 0;
			else if (position == 2) position = 3;
			else if (position == 5) position = 4;
			else if (position == 6) position = 7;
		} else if (bounds.x + bounds.width > container.width) {
			bounds.x = rect.x;
			if (position >= 4) bounds.x -= borderWidth;
			if (position == 0) position = 1;
			else if (position == 3) position = 2;
			else if (position == 4) position = 5;
			else if (position == 7) position = 6;
		}
		// Vertical overflow flips between top and bottom the same way: position 4 with rect.y 5,
		// border 3 and side 20 gives y -18, so the strip moves to rect.y + rect.height + 3 and the
		// position becomes 7.
		if (bounds.y < 0) {
			if (position < 4) {
				bounds.y = rect.y + rect.height - bounds.height;
			} else {
				bounds.y = rect.y + rect.height + borderWidth;
			}
			if (position == 0) position = 3;
			else if (position == 1) position = 2;
			else if (position == 4) position = 7;
			else if (position == 5) position = 6;

		} else if (bounds.y + bounds.height > container.height) {
			if (position < 4) {
				bounds.y = rect.y;
			} else {
				bounds.y = rect.y - borderWidth - bounds.height;
			}
			if (position == 2) position = 1;
			else if (position == 3) position = 0;
			else if (position == 6) position = 5;
			else if (position == 7) position = 4;
		}

		int x = bounds.x;
		int y = bounds.y;
		int srcx = 0;
		int srcy = 0;
		int h = bounds.height;

		// 前後ボタンを描かないときは，右寄せ位置ではその分ずらす
		if (mlvl == lvl) {
			if (position == 0 || position == 3 ||
				position == 4 || position == 7) {
				x += h*2;
			}
		}

		// メイン画像
		Image pic;
		// A button uses the full image when it is selected or no dimmed image exists, otherwise
		// the dimmed one.
		if (state == STATE_MAIN || buttonOutImage == null) {
			pic = buttonImage;
		} else {
			pic = buttonOutImage;
		}
		// Each square is copied from the same offset in the source image, which therefore holds
		// the four buttons side by side, each h wide.
		g.drawImage(pic, x, y, x + h, y + h, srcx, srcy, srcx + h, srcy + h,
					applet);
		if (mlvl > lvl) {
			x += h;srcx += h;
			if (state == STATE_PREV || buttonOutImage == null) {
				pic = buttonImage;
			} else {
				pic = buttonOutImage;
			}
			g.drawImage(pic, x, y, x + h, y + h, srcx, srcy, srcx + h, srcy + h,
						applet);
			x += h;srcx += h;
			if (state == STATE_NEXT || buttonOutImage == null) {
				pic = buttonImage;
			} else {
				pic = buttonOutImage;
			}
			g.drawImage(pic, x, y, x + h, y + h, srcx, srcy, srcx + h, srcy + h,
						applet);
		} else {
			// Skipping the middle squares still advances the source offset, so the last button is
			// taken from the fourth square.
			srcx += h*2;
		}

		x += h;srcx += h;
		if (state == STATE_LAST || buttonOutImage == null) {
			pic = buttonImage;
		} else {
			pic = buttonOutImage;
		}
		g.drawImage(pic, x, y, x + h, y + h, srcx, srcy, srcx + h, srcy + h,
					applet);
	}

	/**
	 * 「最後のボタン」が選択中か否か
	 * @return 選択中の場合はtrue
	 */
	public final boolean isLast() {
		if (state != STATE_LAST) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 「次のページボタン」が選択中か否か
	 * @return 選択中の場合はtrue
	 */
	public final boolean isNext() {
		if (state != STATE_NEXT) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 「戻るボタン」が選択中か否か
	 * @return 選択中の場合はtrue
	 */
	public final boolean isPrevious() {
		if (state != STATE_PREV) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 「画像ボタン」が選択中か否か
	 * @return 選択中の場合はtrue
	 */
	public final boolean isMain() {
		if (state != STATE_MAIN) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 画像を持っているかどうか
	 * @return 持っている場合はtrue
	 */
	public final boolean hasImage() {
		if (this.buttonImage == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 表示状態か否か
	 * @return 表示中の場合はtrue
	 */
	public final boolean isVisible() {
		if (bounds == null || visible == false) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 枠線の描画
	 * @param g 描画対象
	 * @param rect 表示領域矩形
	 */
	public final void paintFrame(Graphics g, Rectangle rect) {

		// Fills four bands of borderWidth around rect, each also covering one corner so the ring
		// closes; then a shadow on the inner top and left edges and on the outer bottom and right,
		// then a highlight on the outer top and left. The caller's colour is restored at the end.
		Color savedColor = g.getColor();

		g.setColor(borderColor);
		// 枠線上辺
		g.fillRect(rect.x - borderWidth,
				   rect.y - borderWidth,
				   rect.width  + borderWidth,
				   borderWidth);
		// 枠線左辺
		g.fillRect(rect.x - borderWidth,
				   rect.y,
				   borderWidth,
				   rect.height + borderWidth);
		// 枠線右辺
		g.fillRect(rect.x + rect.width,
				   rect.y - borderWidth,
				   borderWidth,
				   rect.height + borderWidth);
		// 枠線下辺
		g.fillRect(rect.x,
				   rect.y + rect.height,
				   rect.width + borderWidth,
				   borderWidth
			);

		// 影
		if (shadowWidth > 0) {
			g.setColor(shadowColor);
			g.fillRect(
				rect.x,
				rect.y,
				rect.width,
				shadowWidth);
			g.fillRect(
				rect.x,
				rect.y,
				shadowWidth,
				rect.height);
			g.fillRect(
				rect.x - (borderWidth - 1),
				rect.y + rect.height + borderWidth,
				rect.width + borderWidth*2 + shadowWidth -1,
				shadowWidth);
			g.fillRect(
				rect.x + rect.width + borderWidth,
				rect.y - (borderWidth - 1),
				shadowWidth,
				rect.height + borderWidth*2);
		}

		// 光
		if (borderWidth > highlightWidth && highlightWidth > 0) {
			g.setColor(highlightColor);
			g.fillRect(
				rect.x - borderWidth,
				rect.y - borderWidth,
				rect.width + borderWidth*2,
				highlightWidth);
			g.fillRect(
				rect.x - borderWidth,
				rect.y - borderWidth,
				highlightWidth,
				rect.height + borderWidth*2);
		}

		g.setColor(savedColor);
	}

	/**
	 * 矩形にそっているクリック座標か判定する
	 * @param mx マウスのx座標
	 * @param my マウスのy座標
	 */
	public final boolean contains(int mx, int my) {
		// bounds must have been set by prepareImages, or this throws NullPointerException.
		return bounds.contains(mx, my);
	}

	/**
	 * 各種パラーメータを設定する
	 * @param num 設定数
	 * @param opt 設定項目
	 * @param val 設定項目値
	 */
	public final void setParameters(int num, String[] opt, String[] val) {
		// Reads num option-value pairs; widths and the position are decimal, colours hexadecimal
		// such as dcdcdc. Only InterruptedException is caught, so a value that fails to parse
		// throws out of the loop and leaves later options unread.
		MediaTracker tracker = new MediaTracker(applet);
		// Both images share tracker id 0 and every pass waits on it, so a loaded image is complete
		// before the loop goes on.
		int id = 0;

		for (int i=0; i<num;i++) {
			try {
				if (opt[i].equals("borderThick")) {
					// 枠の太さ（ピクセル）
					borderWidth = Integer.parseInt(val[i], 10);
				} else if (opt[i].equals("shadowThick")) {
					// 枠の影の太さ（ピクセル）
					shadowWidth = Integer.parseInt(val[i], 10);
				} else if (opt[i].equals("hightlightThick")) {
					// 枠のハイライトの太さ（ピクセル）
					highlightWidth = Integer.parseInt(val[i], 10);
				} else if (opt[i].equals("borderColor")) {
					// 枠の塗りつぶし色
					borderColor  = new Color(Integer.parseInt(val[i], 16));
				} else if (opt[i].equals("shadowColor")) {
					// 枠の影の塗りつぶし色
					shadowColor = new Color(Integer.parseInt(val[i], 16));
				} else if (opt[i].equals("hightlightColor")) {
					// 枠の影ハイライトの塗りつぶし色
					highlightColor = new Color(Integer.parseInt(val[i], 16));
				} else if (opt[i].equals("buttonImg")) {
					// ボタン画像URL
					buttonImage = applet.getImage( applet.getCodeBase(), val[i]);
					tracker.addImage(buttonImage, id);
				} else if (opt[i].equals("buttonOutImg")) {
					// ボタン画像URL
					buttonOutImage = applet.getImage( applet.getCodeBase(), val[i]);
					tracker.addImage(buttonOutImage, id);
				} else if (opt[i].equals("buttonPos")) {
					// ボタン位置
					position = Integer.parseInt(val[i], 10);
					// Out-of-range positions fall back to 4, top right outside the frame.
					if (position < 0 || position > 7) {
						position = 4;
					}
				} else if (opt[i].equals("buttonPosOrg")) {
					// ボタン位置のオリジンの維持
					keepPosition = val[i].equals("on");
				}
				tracker.waitForID(id);
			} catch (InterruptedException e) {
				System.out.println("Failed in CloseUpBox!");
				System.out.println(e.toString());
			}
		}
	}

	/**
	 *  ボタン画像の大きさを取得し，out状態の画像を用意する
	 */
	public final void prepareImages() {
		// Must run after setParameters, because it reads the images, position and keepPosition
		// that it sets.
		try {
			if (buttonImage != null) {
				int w = buttonImage.getWidth(applet);
				int h = buttonImage.getHeight(applet);
				// bounds starts at the origin; paintButtons sets its location.
				this.bounds = new Rectangle(0, 0, w, h);

				// A dimmed copy at alpha 128 is made only for inside spots and only when no out
				// image was given; outside spots then draw every button in full.
				if (position < 4 && buttonOutImage == null) {
					buttonOutImage = ImageUtils.applyAlpha(applet,
														   buttonImage,
														   alpha,
														   false);
				}
				// savedPosition records the configured spot before any paint can mirror it.
				if (keepPosition) {
					savedPosition = position;
				}
			}
		} catch (Exception e) {
			System.out.println("There are no closeup button image!");
			System.out.println(e.toString());
		}
	}
}

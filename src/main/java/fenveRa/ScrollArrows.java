/*
 * Draws four scroll arrows and an optional direction pad over an applet view, tracks which one is
 * pressed, and moves a PageLayout by fixed steps. loadParams reads key/value arrays into offsets,
 * flags and synchronously loaded images. prepare must run next: it lays out the arrows, makes
 * faded alpha copies, sizes and places the pad, turns speed into pixel steps and sets ready.
 * selectAt and setDirectionFromPoint write the shared state field, moveByPad and paint read it,
 * and clearState resets it. paint lights an arrow only when canScroll* says that edge can still
 * move.
 */
package fenveRa;

import java.applet.Applet;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;

public class ScrollArrows {

	/**
	 * When on, arrows and pad draw faded unless active, using copies built in prepare. When off,
	 * prepare replaces each image with its alpha-applied version and that one is always drawn.
	 */
	private boolean toggle = true;
	private Image leftFadedImage;	// 左矢印
	private Image rightFadedImage;	// 右矢印
	private Image upFadedImage;		// 上矢印
	private Image downFadedImage;	// 下矢印
	private Image padFadedImage;		// 十字キー
	private Image leftImage;
	private Image rightImage;
	private Image upImage;
	private Image downImage;
	private int horzOffset = 0;	// 横矢印の端からのオフセット
	private int vertOffset = 0;	// 縦矢印の端からのオフセット
	private Rectangle leftBounds;
	private Rectangle rightBounds;
	private Rectangle upBounds;
	private Rectangle downBounds;
	private int stepX = 0;	// 横移動幅
	private int stepY = 0;	// 縦移動幅
	/**
	 * Raw speed from parameters: prepare clamps it to 10–100 and then overwrites it with the step
	 * divisor.
	 */
	private int speed = 80;
	// 十字キー関連パラメタ
	private Image padImage; // 十字キーイメージ
	private int scrollOffsetX = 0;	// 十字キーの端からのオフセット
	private int scrollOffsetY = 0;
	private Rectangle padBounds; // 十字キーの矩形領域
	// 状態フラグ
	private boolean ready = false;	// 初期化終了フラグ
	/**
	 * Codes 1–4 are the arrows, and codes above PAD_THRESHOLD (6–13) are pad directions.
	 * isPadDirection, moveByPad and paint rely on that split with a greater-than test, so new
	 * codes must keep the ordering.
	 */
	private int IDLE = 0;
	private int LEFT = 1;
	private int RIGHT = 2;
	private int UP = 3;
	private int DOWN = 4;
	private int PAD_THRESHOLD = 5;
	private int EAST = 6;
	private int WEST = 7;
	private int SOUTH = 8;
	private int NORTH = 9;
	private int NORTH_EAST = 10;
	private int NORTH_WEST = 11;
	private int SOUTH_EAST = 12;
	private int SOUTH_WEST = 13;
	private int state = IDLE;
	/**
	 * Half-width, in radians, of each diagonal sector in setDirectionFromPoint. The default π/16
	 * gives each diagonal a 22.5° window in total.
	 */
	private double angleEpsilon = Math.PI/16.0d;
	// 十字キーの種類
	private int padKind = 1;
	private boolean padPosEnabled = true;
	/**
	 * Base position that movePad adds its delta to, not the pad's current position.
	 */
	private int padPosX = 10;
	private int padPosY = 10;
	private boolean visible = true;
	private boolean opaque = false;
	// Reference
	private Applet applet;
	private Rectangle areaBounds;
	private Rectangle viewBounds;
	private int maxAlpha = 128; // 矢印・十字キー画像に適用するアルファ値
	
	public final boolean updateLayout(){
	// viewBounds に合わせて矢印の配置を再計算します
		return placeArrows(viewBounds);
	}       
	
	/**
	 * Boxes are a fixed 30x30. With a 400x300 rectangle and horzOffset 10, left lands at (10,135),
	 * right at (360,135) and up at (185, vertOffset). An arrow whose image is null keeps its
	 * previous box, or none.
	 */
	public final boolean placeArrows(Rectangle rectangle){
		// 4方向各矢印の位置X,Y,幅、高さを計算
		if(leftImage != null){
			int width  = 30;
			int height = 30;
			if(width < 0 || height < 0) return false;
			// Left arrow
			int x = horzOffset;
			int y = rectangle.height/2 - height/2;
			if(leftBounds != null) leftBounds.setBounds(x, y, width, height);
			else leftBounds = new Rectangle(x, y, width, height);
		}
		if(upImage != null){
			int width  = 30;
			int height = 30;
			if(width < 0 || height < 0) return false;
			int x = rectangle.width/2 - width/2;
			int y = vertOffset;
			if(upBounds != null) upBounds.setBounds(x, y, width, height);
			else upBounds = new Rectangle(x, y, width, height);
		}
		if(rightImage != null){
			int width  = 30;
			int height = 30;
			if(width < 0 || height < 0) return false;
			int x = rectangle.width - horzOffset - width;
			int y = rectangle.height/2 - height/2;
			if(rightBounds != null) rightBounds.setBounds(x, y, width, height);
			else rightBounds = new Rectangle(x, y, width, height);
		}
		if(downImage != null){
			int width  = 30;
			int height = 30;
			if(width < 0||height < 0) return false;
			int x = rectangle.width/2 - width/2;
			int y = rectangle.height - vertOffset - height;
			if(downBounds != null) downBounds.setBounds(x, y, width, height);
			else downBounds = new Rectangle(x, y, width, height);
		}
		return true;
	}
	
	/**
	 * areaBounds is overwritten from r before layout. Because the constructor kept the caller's
	 * Rectangle, that caller object changes too.
	 */
	public final void paint(Graphics g, PageLayout l,
							Rectangle r, int zoom, boolean edgeBounds, boolean zoomMode){
		boolean leftEnabled  = canScrollLeft(l, zoom);
		boolean rightEnabled = canScrollRight(l, edgeBounds, zoom);
		boolean upEnabled    = canScrollUp(l, zoom);
		boolean downEnabled  = canScrollDown(l, edgeBounds, zoom);
		areaBounds.setBounds(r);
		if(!placeArrows(r)) return;
		if(leftEnabled && leftImage != null){
			if(toggle)
				g.drawImage((
					state == LEFT? leftImage : leftFadedImage),
					leftBounds.x, leftBounds.y, applet);
			else
				g.drawImage(leftImage, leftBounds.x, leftBounds.y, applet);
		}
		if(rightEnabled && rightImage != null){
			if(toggle)
				g.drawImage(
					(state == RIGHT? rightImage : rightFadedImage),
					rightBounds.x, rightBounds.y, applet);
			else
				g.drawImage(rightImage, rightBounds.x, rightBounds.y, applet);
		}
		if(upEnabled && upImage != null){
			if(toggle)
				g.drawImage(
					(state == UP? upImage : upFadedImage),
					upBounds.x, upBounds.y, applet);
			else
				g.drawImage(upImage, upBounds.x, upBounds.y, applet);
		}
		if(downEnabled && downImage != null){
			if(toggle)
				g.drawImage(
					(state == DOWN? downImage : downFadedImage),
					downBounds.x, downBounds.y, applet);
			else
				g.drawImage(downImage, downBounds.x, downBounds.y, applet);
		}
		if(isPadShown()){	// 十字キー
			Rectangle screenBounds = null;
			Rectangle cellBounds = null;
			// Multi-cell pads are a horizontal strip of square cells. "screenBounds" is the on-screen
			// box and "cellBounds" is the cell taken from the strip. Cells are 0 idle, 1 north, 2
			// east, 3 south, 4 west, then 5 to 8 for NE, SE, SW and NW. With a 200x40 strip, NORTH
			// reads x 40 to 80.
			if(padKind == 5 || padKind == 9){
				screenBounds = new Rectangle(padBounds);
				cellBounds = new Rectangle(0, 0, padBounds.width, padBounds.height);
				// まず上下左右から
				if(state == NORTH && upEnabled) // 上
					cellBounds.setBounds(padBounds.width, 0, padBounds.width, padBounds.height);
				else if(state == EAST && rightEnabled) // 右
					cellBounds.setBounds(2 * padBounds.width, 0, padBounds.width, padBounds.height);
				else if(state == SOUTH && downEnabled) // 下
					cellBounds.setBounds(3 * padBounds.width, 0, padBounds.width, padBounds.height);
				else if(state == WEST && leftEnabled) // 左
					cellBounds.setBounds(4 * padBounds.width, 0, padBounds.width, padBounds.height);
				// A diagonal cell lights when either adjacent direction can scroll. If nothing
				// matches, cellBounds stays on cell 0, the idle face.
				if(padKind == 9){ // 斜めの上下左右
					if(state == NORTH_EAST && (upEnabled || rightEnabled))
						cellBounds.setBounds(5 * padBounds.width, 0, padBounds.width, padBounds.height);
					else if(state == SOUTH_EAST && (downEnabled || rightEnabled))
						cellBounds.setBounds(6 * padBounds.width, 0, padBounds.width, padBounds.height);
					else if(state == SOUTH_WEST && (downEnabled || leftEnabled))
						cellBounds.setBounds(7 * padBounds.width, 0, padBounds.width, padBounds.height);
					else if(state == NORTH_WEST && (upEnabled || leftEnabled))
						cellBounds.setBounds(8 * padBounds.width, 0, padBounds.width, padBounds.height);
				}
			}
			// In toggle mode the pad shows full strength only while a pad direction is active and
			// zoomMode is true. Multi-cell pads copy one cell into a screen box of the same size,
			// so the cell is drawn 1:1.
			if(toggle){
				Image img = padFadedImage;
				if(state > PAD_THRESHOLD && zoomMode)
					img = padImage;
				if(padKind == 1)
					g.drawImage(img, padBounds.x, padBounds.y, applet);
				else
					if(screenBounds != null && cellBounds != null){
						g.drawImage(img,
								screenBounds.x, screenBounds.y,
								screenBounds.x + screenBounds.width,
								screenBounds.y + screenBounds.height,
								cellBounds.x, cellBounds.y,
								cellBounds.x + cellBounds.width,
								cellBounds.y + cellBounds.height, applet);
					}
			}
			else{
				if(padKind == 1)
					g.drawImage(padImage, padBounds.x, padBounds.y, applet);
				else
					if(screenBounds != null && cellBounds != null) // screenBounds :  (5 or 9 cell)
						g.drawImage(padImage,
							screenBounds.x, screenBounds.y,
							screenBounds.x + screenBounds.width,
							screenBounds.y + screenBounds.height,
							cellBounds.x, cellBounds.y,
							cellBounds.x + cellBounds.width,
							cellBounds.y + cellBounds.height, applet);
			}
		}	
	}
	
	/**
	 * Arrow states always shift the layout, but pad states shift it only when edgeBounds is true.
	 * The result is true for any non-idle state, even when nothing moved. With stepX 10 and stepY
	 * 8, NORTH_EAST shifts by (10,-8).
	 */
	public final boolean moveByPad(PageLayout l, boolean edgeBounds){
		// 與えられたクラス(viewRectフィールドに現在位置を持つ)のview矩形を移動
		if(state > IDLE){
			if(state == LEFT)
				l.shiftBy(-stepX, 0);
			else if(state == RIGHT)
				l.shiftBy(stepX, 0);
			else if(state == UP)
				l.shiftBy(0, -stepY);
			else if(state == DOWN)
				l.shiftBy(0, stepY);
			else if(state > PAD_THRESHOLD && edgeBounds){ // 十字キー
				if(state == SOUTH_EAST)
					l.shiftBy(stepX, stepY);
				else if(state == NORTH_EAST)
					l.shiftBy(stepX, -stepY);
				else if(state == SOUTH_WEST)
					l.shiftBy(-stepX, stepY);
				else if(state == NORTH_WEST)
					l.shiftBy(-stepX, -stepY);
				else if(state == EAST)
					l.shiftBy(stepX, 0);
				else if(state == SOUTH)
					l.shiftBy(0, stepY);
				else if(state == WEST)
					l.shiftBy(-stepX, 0);
				else if(state == NORTH)
					l.shiftBy(0, -stepY);
			}
			return true;
		}
		return false;
	}

	/**
	 * Keeps references to both rectangles without copying them, so later changes by the caller are
	 * seen by paint, prepare and movePad.
	 */
	public ScrollArrows(Rectangle areaBounds, Rectangle viewBounds, Applet a){
		this.areaBounds = areaBounds;
		this.viewBounds = viewBounds;
		applet = a;
	}

	public final boolean toggleVisible () {
		visible = !visible;
		return visible;
	}
	public final boolean isReady(){
		return ready;
	}
	/**
	 * Once the pad image is null, isPadShown is false and paint draws no pad or arrows until
	 * images are loaded and prepared again.
	 */
	public final void releaseImages(){
		if(padImage != null){   padImage.flush();    padImage = null;}
		if(leftImage != null){  leftImage.flush();   leftImage = null;}
		if(rightImage != null){ rightImage.flush();  rightImage = null;}
		if(upImage != null){    upImage.flush();     upImage = null;}
		if(downImage != null){  downImage.flush();   downImage = null;}
		if(padFadedImage != null){   padFadedImage.flush();    padFadedImage = null;}
		if(leftFadedImage != null){  leftFadedImage.flush();   leftFadedImage = null;}
		if(rightFadedImage != null){ rightFadedImage.flush();  rightFadedImage = null;}
		if(upFadedImage != null){    upFadedImage.flush();     upFadedImage = null;}
		if(downFadedImage != null){  downFadedImage.flush();   downFadedImage = null;}
	}
	/**
	 * In layout mode 2 with orientation 1 and split side above 0, the left limit is half the page
	 * width. With a 1000-wide page, viewRect.x must exceed 500.
	 */
	public final boolean canScrollLeft(PageLayout l, int zoom){
		if(l.getSplitSide() > 0 && l.getLayoutMode() == 2 && l.orientation == 1){ // Split 2
			if(l.viewRect.x <= (l.pageBounds.width / 2))
				return false;
			return true;
		}
		if(l.viewRect.x <= 0) return false;
		return true;
	}
	
	/**
	 * With a page at x 0 and width 1000 on split side 0 in mode 2, the limit drops to 500. A view
	 * at x 300 with width 200 then reaches it, and the result is false.
	 */
	public final boolean canScrollRight(PageLayout l, boolean edgeBounds, int zoom){
		int right = l.viewRect.x + l.viewRect.width;
		int limit = l.pageBounds.x + l.pageBounds.width;
		if(l.getSplitSide() < 1 && l.getLayoutMode() == 2 && l.orientation == 1){ // Split 2
			limit = limit - l.pageBounds.width / 2;
		}

		if(right >= limit) return false;
		return true;
	}
	/**
	 * Vertical twin of canScrollLeft, using orientation 2 and half the page height.
	 */
	public final boolean canScrollUp(PageLayout l, int zoom){
		if(l.getSplitSide() > 0 && l.getLayoutMode() == 2 && l.orientation == 2){ // Split 2
			if(l.viewRect.y <= (l.pageBounds.height/2)) return false;
			return true;
		}
		if(l.viewRect.y <= 0) return false;
		return true;
	}
	/**
	 * Vertical twin of canScrollRight. Split side 0 in mode 2 with orientation 2 stops the bottom
	 * edge at the page's vertical midpoint.
	 */
	public final boolean canScrollDown(PageLayout l, boolean edgeBounds, int zoom){
		int bottom = l.viewRect.y + l.viewRect.height;
		int limit = l.pageBounds.y + l.pageBounds.height;
		if(l.getSplitSide() < 1 && l.getLayoutMode() == 2 && l.orientation == 2){ // Split 2
			limit = limit - l.pageBounds.height / 2;
		}
		if(bottom >= limit) return false;
		return true;
	}
	/**
	 * Tests left, right, up, then down, and the first scrollable box containing the point wins. A
	 * miss leaves state as it was rather than resetting it to IDLE.
	 */
	public final void selectAt(int x, int y, PageLayout l, int zoom, boolean edgeBounds){
		if(leftBounds != null && canScrollLeft(l,zoom)
				&& leftBounds.contains(x, y)){
			state = LEFT;
			return;
		}
		if(rightBounds != null && canScrollRight(l, edgeBounds, zoom) 
				&& rightBounds.contains(x, y)){
			state = RIGHT;
			return;
		}
		if(upBounds != null && canScrollUp(l, zoom) 
				&& upBounds.contains(x, y)){
			state = UP;
			return;
		}
		if(downBounds != null && canScrollDown(l, edgeBounds, zoom) 
				&& downBounds.contains(x, y)){
			state = DOWN;
			return;
		}
	}
	public final boolean isPadShown(){
		if(padImage != null && visible)
			return true;
		return false;
	}
	/**
	 * Forces the pad visible and places it at the base position plus the delta, clamped inside
	 * areaBounds. With an area 400 wide, a pad 40 wide, padPosX 10 and deltaX 380, x becomes 390
	 * and is clamped to 360.
	 */
	public final void movePad(int deltaX, int deltaY){
		visible = true;
		if(!isPadShown()) return;
		if(!padPosEnabled) return;
		int x = deltaX + padPosX;
		int y = deltaY + padPosY;
		if(x < 0) x = 0;
		else if(x + padBounds.width > areaBounds.width)
			x = areaBounds.width - padBounds.width;
		if(y < 0) y = 0;
		else if(y + padBounds.height > areaBounds.height)
			y = areaBounds.height - padBounds.height;
		padBounds.setLocation(x, y);
	}
	/**
	 * key and val must hold at least maxAttribIndex entries. Each image loads synchronously
	 * through MediaTracker under its own ID; a failed load is logged, and a failed pad is dropped,
	 * as prepare cannot size it. A non-numeric value throws
	 * NumberFormatException out of this method, so later keys are not read.
	 */
	public final void loadParams(int maxAttribIndex, String[] key, String[] val){
		MediaTracker tracker = new MediaTracker(applet);
		int id = 0;
		for(int i = 0; i < maxAttribIndex; i++){
			id = i;
			try{
				if(key[i].equals("horzOffsetArrow")){
					horzOffset = Integer.parseInt(val[i], 10);
				}
				else if(key[i].equals("vertOffsetArrow")){
					vertOffset = Integer.parseInt(val[i], 10);
				}
				else if(key[i].equals("left")){
					leftImage = applet.getImage(applet.getCodeBase(), val[i]);
					tracker.addImage(leftImage, id);
					tracker.waitForID(id);
					try{
						if(tracker.isErrorID(id))
							System.out.println("Loading Error exists : " + val[i]);
					}
					catch(Exception ee){
						leftImage.flush(); leftImage = null;
					}
				}
				else if(key[i].equals("right")){
					rightImage = applet.getImage(applet.getCodeBase(), val[i]);
					tracker.addImage(rightImage, id);
					tracker.waitForID(id);
					try{
						if(tracker.isErrorID(id))
							System.out.println("Loading Error exists : " + val[i]);
					}
					catch(Exception ee){
						rightImage.flush(); rightImage = null;
					}
				}

				
				if(key[i].equals("up")){
					upImage = applet.getImage(applet.getCodeBase(), val[i]);
					tracker.addImage(upImage, id);
					tracker.waitForID(id);
					try{
						if(tracker.isErrorID(id))
							System.out.println("Loading Error exists : " + val[i]);
					}
					catch(Exception ee){
						upImage.flush(); upImage = null;
					}
				}
				else if(key[i].equals("down")){
					downImage = applet.getImage(applet.getCodeBase(), val[i]);
					tracker.addImage(downImage, id);
					tracker.waitForID(id);
					try{
						if(tracker.isErrorID(id))
							System.out.println("Loading Error exists : " + val[i]);
					}
					catch(Exception ee){
						downImage.flush(); downImage = null;
					}
				}
				
				else if(key[i].equals("speed")){
					speed = Integer.parseInt(val[i], 10);
				}
				else if(key[i].equals("scrollPad")){
					padImage = applet.getImage(applet.getCodeBase(), val[i]);
					tracker.addImage(padImage, id);
					tracker.waitForID(id);
					try{
						if(tracker.isErrorID(id)){
							System.out.println("Loading Error exists : " + val[i]);
							padImage.flush(); padImage = null;
						}
					}
					catch(Exception ee){
						padImage.flush(); padImage = null;
					}
				}
				else if(key[i].equals("horzOffsetScroll")){
					scrollOffsetX = Integer.parseInt(val[i], 10);
				}
				else if(key[i].equals("vertOffsetScroll")){
					scrollOffsetY = Integer.parseInt(val[i], 10);
				}
				else if(key[i].equals("epsilonScroll")){
					// A value of n gives π/n, so 8 gives π/8. A value of 0 makes the epsilon
					// infinite, and every accepted point then maps to SOUTH_EAST.
					angleEpsilon = Math.PI/Integer.parseInt(val[i], 10);
				}
				else if(key[i].equals("toggle"))
					toggle = val[i].equals("on");
				else if(key[i].equals("scrollPadPos"))
					padPosEnabled = val[i].equals("on");
				else if(key[i].equals("scrollPadPosX"))
					padPosX = Integer.parseInt(val[i], 10);
				else if(key[i].equals("scrollPadPosY"))
					padPosY = Integer.parseInt(val[i], 10);
				else if(key[i].equals("opaque"))
					opaque = val[i].equals("on");
			}
			catch(InterruptedException e){
				System.out.println("Failed to get ImageScrollArrow!");
				System.out.println(e.toString());
			}
		}
	}
	
	/**
	 * Any exception is caught and printed, ready stays false, and images may be left partly
	 * processed.
	 */
	public final void prepare(){
		try{
			if(!updateLayout()) return;
			if(leftImage != null){
				if(toggle){
					leftFadedImage = ImageUtils.applyAlpha(applet, leftImage, maxAlpha, false);
				}
				else{
					leftImage = ImageUtils.applyAlpha(applet, leftImage, maxAlpha, true);
				}			
			}
			if(upImage != null){
				if(toggle){
					upFadedImage = ImageUtils.applyAlpha(applet, upImage, maxAlpha, false);
				}
				else{
					upImage = ImageUtils.applyAlpha(applet, upImage, maxAlpha, true);
				}			
			}
			if(rightImage != null){
				if(toggle){
					rightFadedImage = ImageUtils.applyAlpha(applet, rightImage, maxAlpha, false);
				}
				else{
					rightImage = ImageUtils.applyAlpha(applet, rightImage, maxAlpha, true);
				}			
			}
			if(downImage != null){
				if(toggle){
					downFadedImage = ImageUtils.applyAlpha(applet, downImage, maxAlpha, false);
				}
				else{
					downImage = ImageUtils.applyAlpha(applet, downImage, maxAlpha, true);
				}			
			}
			
			if(padImage != null){
				// AWT returns -1 while a size is unknown. In that case prepare leaves early, with
				// no pad box, no steps and ready false.
				int width  = padImage.getWidth(applet);
				int height = padImage.getHeight(applet);
				if(width < 0||height < 0) return;
				// A 200x40 strip gives padKind 5 and a 40x40 box. With areaBounds 400 wide and
				// scrollOffsetX 10, the box sits at x 350, near the bottom right of the view.
				if(height * 5 == width){ // 5面構成
					padKind = 5;
				}
				else if(height * 9 == width){ // 9面構成
					padKind = 9;
				}
				if(padKind > 1)
					width = height;
				int x = areaBounds.width - scrollOffsetX - width;
				int y = viewBounds.height - scrollOffsetY - height;
				padBounds = new Rectangle(x, y, width, height);
				if(toggle){
					padFadedImage = ImageUtils.applyAlpha(applet, padImage, maxAlpha, false);
				}
				else if(!opaque){
					padImage = ImageUtils.applyAlpha(applet, padImage, maxAlpha, true);
				}
			}
			if(speed < 10) speed = 10;
			if(speed > 100) speed = 100;
			// The clamped speed becomes a divisor of 10–100, so a higher speed gives larger steps.
			// The default 80 gives 30, so an 800-wide area steps by 26. Because speed is
			// overwritten, a second prepare call flips 30 back to 80.
			speed = 110 - speed;
			stepX = areaBounds.width / speed;
			stepY = viewBounds.height / speed;
			ready = true;
		}
		catch(Exception e){
			System.out.println("There are no scroll arrow images!");
			System.out.println(e.toString());
		}
	}
	public final boolean isPressed(){
		if(state <= IDLE) return false;
		return true;
	}
	/**
	 * Pad directions are the codes 6–13.
	 */
	public final boolean isPadDirection(){
		if(state <= PAD_THRESHOLD) return false;
		return true;		
	}
	public final void clearState(){
		state = IDLE;
	}
	/**
	 * Measures from the pad's center and accepts points whose squared distance is at least 1 and
	 * at most half-width times half-height; a 40x40 pad accepts a radius of 20. Screen y grows
	 * downward, so atan2 is positive below center. (+10,+10) gives π/4, SOUTH_EAST, and (+10,0)
	 * gives 0, EAST. Diagonal windows are tested before the quarter sectors, so they take
	 * precedence.
	 */
	public final boolean setDirectionFromPoint(int x, int y){
		if(!isPadShown()) return false;
		int r    = padBounds.width / 2;
		int s    = padBounds.height / 2;
		int p = padBounds.x + r;
		int q = padBounds.y + s;
		int dx   = x - p;
		int dy   = y - q;
		double qq = dx * dx + dy * dy;
		if(qq > r * s || qq < 1) return false; // circle, but ellipse for arbitrary scale
		double epsilon = angleEpsilon;
		double angle = Math.atan2(dy, dx);
		if((angle > Math.PI/4 - epsilon  && angle < Math.PI/4 + epsilon))
			state = SOUTH_EAST;
		else if((angle > -Math.PI/4 - epsilon  && angle < -Math.PI/4 + epsilon))
			state = NORTH_EAST;
		else if((angle > 3*Math.PI/4 - epsilon  && angle < 3*Math.PI/4 + epsilon))
			state = SOUTH_WEST;
		else if((angle > -3*Math.PI/4 - epsilon  && angle < -3*Math.PI/4 + epsilon))
			state = NORTH_WEST;
		// With epsilon remainder
		else if((angle > -Math.PI/4  && angle < Math.PI/4))
			state = EAST;
		else if((angle > Math.PI/4  && angle < 3*Math.PI/4))
			state = SOUTH;
		else if((angle > 3*Math.PI/4  || angle < -3*Math.PI/4))
			state = WEST;
		else if((angle > -3*Math.PI/4  && angle < -Math.PI/4))
			state = NORTH;
		return true;
	}
}

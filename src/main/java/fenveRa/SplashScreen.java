/*
 * Shows one image centred in the display area, optionally for a limited time. setParameters loads
 * the image and reads showTime, then center computes bounds and makes it visible; draw needs
 * bounds, so center must run first.
 */
package fenveRa;

import java.applet.Applet;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;

//
// スプラッシュスクリーンクラス
//

public class  SplashScreen {
	private Applet applet;	// 使用するアプレット
	private Rectangle area;	// 表示領域

	private boolean visible = false;

	// パラメータリンク用バッファ
	private Image image;				// 画像
	private Rectangle bounds;			// 中央に表示する位置
	private long showTime = 0;			// 表示する時間
	private long elapsed = 0; 			// 経過時間
	private long startTime = 0; 		// 画像表示開始時間

	/** 可視フラグの問い合わせ */
	public final boolean isVisible(){
		return visible;
	}
	/** 可視フラグのセット */
	public final void setVisible(boolean f){
		// While a positive showTime has not yet elapsed, calls are ignored.
		if ( showTime>0 && elapsed<showTime )
			return;
		visible = f;
	}


	/**
	 *	スプラッシュスクリーンコンストラクタ
	 *
	 * @param	Rectangle area		領域の大きさ
	 * @param	Applet applet		アプレット本体
	 */
	public SplashScreen(Rectangle area, Applet applet) {
		this.applet = applet;
		this.area = area;
	}

	/** オブジェクトの消去 */
	public final void dispose() {
		if(image!=null){
			image.flush();
			image = null;
		}	
	}

	/** 描画処理 */
	public final void draw(Graphics g) {
		// 表示指定された時間だけ表示する
		if ( showTime>0) {
			// The first draw only records the start time; elapsed is measured on later draws.
			if ( startTime==0 )
				startTime = System.currentTimeMillis();
			else {
				elapsed = System.currentTimeMillis()-startTime;
			}
			// With showTime 3000, the screen is hidden once more than 3000 ms have passed, though
			// this call still draws it.
			if ( elapsed>showTime ) {
				visible = false;
			}						
		}

		// ビットマップの描画
		g.drawImage(image, bounds.x, bounds.y, applet);
	}


	/** params属性に対応する処理 */
	public final void setParameters(int n, String pPara[], String pData[]){
		MediaTracker mt = new MediaTracker(applet);
		int no = 0;

		// 全パラメータの確認
		for( int i=0; i<n; i++) {
			try {
				if (pPara[i].equals("image")){
					image = applet.getImage(applet.getCodeBase(), pData[i]);
					mt.addImage(image, no);
					mt.waitForID(no);
				} else if (pPara[i].equals("showTime")) {
					showTime = Integer.parseInt(pData[i], 10);
					if (showTime < 0) 
						showTime = 0;
				}
				mt.waitForID(no);
			} catch(Exception e) {
				System.out.println("Failed to get Splash!");
				System.out.println(e.toString());
			}
		}
	}

	/** 中心に配置する */
	public final void center() {
		try {
			int w = image.getWidth(applet);
			int h = image.getHeight(applet);
			// A width or height of -1 means the image size is not known yet, so bounds stays unset
			// and visible stays false.
			if (w<=0 || h<=0) 
				return;
			// An 800x600 area with a 200x100 image gives left 300, top 250.
			int left = area.width/2-w/2;
			int top = area.height/2-h/2;
			bounds = new Rectangle(left,top,w,h);
			visible = true;
		} catch(Exception e) {
			// 例外が発生した場合には能動的な処理を何もしていない
			System.out.println("There are no splash images!");
			System.out.println(e.toString());
		}
	}
}

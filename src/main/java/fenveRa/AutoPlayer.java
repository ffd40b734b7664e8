package fenveRa;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;

//
// 自動頁控制（ページ数の表示）ベースクラス
//
public class AutoPlayer {
	/**
	 * Pages run minPage..maxPage inclusive as zero-based indexes; the label shows page+1, so page
	 * 0 reads "1".
	 */
	private int minPage;						// 最小頁
	private int maxPage;						// 最大頁
	private boolean loaded = false;				// 読み込み終了フラグ
	private Applet applet;						// 使用するアプレット
	private Rectangle area;						// 表示領域

	// パラメータリンク用バッファ
	private int horzOffset = 10;				// 水平オフセット
	private int vertOffset = 10;				// 垂直オフセット
	private Image labelImage;					// 頁ラベル画像
	private Color fontColor = Color.black;		// 文字色
	private int fontSize = 12;					// 文字サイズ
	private int fontStyle = Font.PLAIN;			// 文字スタイル
	private Font font;							// フォント
    private boolean toggle = false;             // 開閉機能を持った自動ページ制御フラグ
    private int position = 0;                   // 自動頁情報表示位置
    private int textOffsetX = 0;				// 文字の水平位置補正 
	private int textOffsetY = 0;				// 文字の垂直位置補正
	private Image labelRightImage;			    // 右頁ラベル画像

	// 自動頁情報表示位置
	//   0:左下 1:左上 2:中央下 3:中央上 4:右下 5:右上	
    
	// 各頁のレイアウト情報計算の後計算
	private Rectangle leftBounds;				// 左頁を表示する領域
	private Rectangle rightBounds;				// 右頁を表示する領域

	int adjustLeftX=0;	/* 左の補正値(X)*/
	int adjustLeftY=1;	/* 左の補正値(Y)*/
	int adjustRightX=2; /* 右の補正値(X)*/
	int adjustRightY=1; /* 右の補正値(Y)*/


//=============================================メソッド群定義開始


	/**
	 * 自動頁情報表示
	 * 	左右同時
	 *
	 * @param	Graphics g
	 * @param	Point mousePoint			マウス座標
	 * @param	int pLeftN					左頁(カレント)番号
	 * @param	int pRightN					右頁(カレント)番号
	 * @param	int pLeftT  				左頁(ターゲット)番号
	 * @param	int pRightT					右頁(ターゲット)番号
	 * @param	boolean ruisekiEnable		累積フラグ
	 * @param	boolean forward				順方向フラグ
	 * @param	int pCurMouseX  			左頁(カレントマウス位置)
	 */
	public final void drawBoth(Graphics g,
							   Point mousePoint,
							   int pLeftN, int pRightN,
							   int pLeftT, int pRightT,
							   boolean ruisekiEnable,
							   boolean forward,
							   int pCurMouseX) {
		int pL=pLeftN;
		int pR=pRightN;
	
		// 累積フラグが立っている時は現頁番号を決める
		// (途中経過の情報を表示しないようにする)
		if (ruisekiEnable == true) {
			// The mouse x is shifted by half the area width before being compared with the label
			// bounds, so in an 800-wide area a pointer at 100 is tested as 500.
			int pCurMouseCenterX = pCurMouseX + (area.width/2);
			// Forward: once past the right label's right edge both pages switch to the targets.
			// Once past only the left label's right edge, just the left page switches. Until then
			// the current numbers stay, so pages passed on the way are never shown.
			if (forward == true) {
				if (pCurMouseCenterX>rightBounds.x+rightBounds.width){
					pL=pLeftT;
					pR=pRightT;
				} else if (pCurMouseCenterX>leftBounds.x+leftBounds.width)
					pL=pLeftT;
			} else {
				// Backward mirrors this with the labels' left edges. Left of the left label
				// switches both pages; left of only the right label switches just the right page.
				if (pCurMouseCenterX < leftBounds.x) {
					pL=pLeftT;
					pR=pRightT;
				} else if (pCurMouseCenterX < rightBounds.x)
					pR=pRightT;
			}
		}
		
		// Graphicsパラメータの取得
        Font oldFont=g.getFont();
        // The caller's font and color are put back at the end, so drawing leaves the Graphics as
        // it found it.
        Color oldColor=g.getColor();

		// Graphicsパラメータの設定
        g.setFont(font);
		// font, leftBounds and rightBounds are set only by layout(), so layout must have succeeded
		// before drawing.
		g.setColor(fontColor);

		// ページ情報の表示
		if (pL>=minPage && pL<=maxPage){
            // 開閉機能付きの場合はマウスポインタを避ける 

            if (!(toggle==true && ruisekiEnable==false && leftBounds.contains(mousePoint) ))
                drawPageNumber(g, pL, false);

        }
        
		// As for the left page, a number outside minPage..maxPage is not drawn. With toggle on and
		// no accumulation, a label containing the pointer is skipped.
		if(pR>=minPage&&pR<=maxPage) {
            // 開閉機能付きの場合はマウスポインタを避ける 
            if (!(toggle==true && ruisekiEnable==false && rightBounds.contains(mousePoint) ))
                drawPageNumber(g, pR, true);            
        }

		// 経由したGraphicsパラメータに戻す
        g.setFont(oldFont);
        g.setColor(oldColor);
	}


	/**
	 *	AutoPlayer コンストラクタ
	 *
	 * @param	int min				最小頁番号
	 * @param	int max				最大頁番号
	 * @param	Rectangle area		頁サイズ
	 * @param	Applet applet		アプレット
	 */
	public AutoPlayer(int min, int max, Rectangle area, Applet applet){
		minPage = min;
		maxPage = max;
		// An even max is raised to the next odd number, so 10 becomes 11 and the range always ends
		// on an odd page.
		if (maxPage%2==0) maxPage++;
		this.applet = applet;
		this.area = area;
	}



	/**
	 *	読み込みの終了判定
	 *
	 * @return	boolean									読み込み終了
	 */
	public final boolean isLoaded() {
		return loaded;
	}



	/**
	 * 自動頁情報表示
	 * 	左のみ
	 *
	 * @param	Graphics g
	 * @param	Point mousePoint			マウス座標
	 * @param	int pLeftN					左頁(カレント)番号
	 * @param	int pLeftT  				左頁(ターゲット)番号
	 * @param	boolean ruisekiEnable		累積フラグ
	 * @param	boolean forward				順方向フラグ
	 * @param	int pCurMouseX  			左頁(カレントマウス位置)
	 */
	public final void drawOne(Graphics g,
							  Point mousePoint,
							  int pLeftN,
							  int pLeftT,
							  boolean ruisekiEnable,
							  boolean forward,
							  int pCurMouseX) {
		int pL=pLeftN;
	
		// 累積フラグが立っている時は現頁番号を決める
		// (途中経過の情報を表示しないようにする)
		if (ruisekiEnable) {
			if (forward) {
				// Unlike drawBoth, the raw mouse x is used with no half-width shift, and only the
				// left label's x is tested in both directions.
				if (pCurMouseX> leftBounds.x)
					pL=pLeftT;
			} else if (pCurMouseX<leftBounds.x) {
				pL=pLeftT;
			}
		}
		
		// Graphicsパラメータの取得
        Font oldFont=g.getFont();
        Color oldColor=g.getColor();

		// Graphicsパラメータの設定
        g.setFont(font);
		g.setColor(fontColor);

		// ページ情報の表示
		if (pL>=minPage && pL<=maxPage) {
            // 開閉機能付きの場合はマウスポインタを避ける 
            if (!(toggle==true && ruisekiEnable==false && leftBounds.contains(mousePoint) ))
                drawPageNumber(g, pL, false);
        }

		// 経由したGraphicsパラメータに戻す
        g.setFont(oldFont);
        g.setColor(oldColor);
	}


	/**
	 * 内部保持イメージデータの破棄
	 */
	public final void flushImages() {
		if (labelImage!=null) {
			labelImage.flush();
			labelImage = null;
		}
        if (labelRightImage!=null) {
            labelRightImage.flush();
            labelRightImage = null;
        }

	}



	/**
	 * 部品パラメータの取得
	 *
	 * @param  int n									パラメータ数
	 * @param  String pPara[]						パラメータ名
	 * @param  String pData[]						パラメータ内容
	 */
	public final void setParameters(int n, String pPara[], String pData[]) {
		// no is the parameter's index, so each image has its own ID, and a failed image does not
		// make a later one report an error.
		MediaTracker mt=new MediaTracker(applet);
		int no=0;

		// 全パラメータの確認
		for(int i=0;i<n;i++) {
			// Only InterruptedException is caught. A non-numeric value makes parseInt throw out of
			// the method, and later parameters are not applied.
			no=i;
			try{
				//
				// 各パラメータの内容確認
				//
				if (pPara[i].equals("horzOffset")) {
					horzOffset = Integer.parseInt(pData[i],10);
				}
                else if (pPara[i].equals("vertOffset")) {
					vertOffset = Integer.parseInt(pData[i],10);
				}
				else if (pPara[i].equals("label")) {
					labelImage = applet.getImage(applet.getCodeBase(),pData[i]);
					mt.addImage(labelImage,no);
					mt.waitForID(no);
					try {
						if (mt.isErrorID(no))
							System.out.println("Loading Error exists : " + pData[i]);
					} catch (Exception e) {
						// 例外時は画像を破棄する
							labelImage.flush();
							labelImage = null;
					}

				}
                else if (pPara[i].equals("fontColor")) {
					// The value is hex RGB, e.g. "FF0000" gives red; bits above the low 24 are
					// ignored.
					fontColor = new Color(Integer.parseInt(pData[i],16));
				}
                else if (pPara[i].equals("fontSize")) {
					// Size and style take effect only when layout() builds the font.
					fontSize = Integer.parseInt(pData[i],10);
				}
                else if (pPara[i].equals("fontStyle")) {
					// Any other style string leaves the previous style in place.
					if (pData[i].equals("PLAIN"))
						fontStyle = Font.PLAIN;
					else if (pData[i].equals("BOLD"))
						fontStyle = Font.BOLD;
					else if (pData[i].equals("ITALIC"))
						fontStyle = Font.ITALIC;
				}
                else if (pPara[i].equals("toggle")) {
                    // Any value other than "on" turns the toggle off.
                    if (pData[i].equals("on"))
                        toggle = true;
                    else
                        toggle = false;
                }
                else if (pPara[i].equals("pos")) {
                    position = Integer.parseInt(pData[i],10);
                    // 位置情報が不正
                  if(position<0||position>5){
                        // Positions outside 0..5 fall back to 0.
                        position = 0;
                    }
                }
                else if (pPara[i].equals("textOffsetX")) {
                    textOffsetX = Integer.parseInt(pData[i],10);
                }
                else if (pPara[i].equals("textOffsetY")) {
					textOffsetY = Integer.parseInt(pData[i],10);
				} 


				//	右頁ラベル画像
				else if (pPara[i].equals("labelRight")) {
					labelRightImage = applet.getImage(applet.getCodeBase(),pData[i]);
					mt.addImage(labelRightImage,no);
					mt.waitForID(no);
					try{
						if (mt.isErrorID(no))
							System.out.println("Loading Error exists : " + pData[i]);
					} catch (Exception e) {
						// 例外時は画像を破棄する
						labelRightImage.flush();
						labelRightImage = null;
					}

				}
				else if (pPara[i].equals("adjustLeftX")) {
					adjustLeftX = Integer.parseInt(pData[i],10);
				}
				else if (pPara[i].equals("adjustLeftY")) {					
					adjustLeftY = Integer.parseInt(pData[i],10);
				}
				else if (pPara[i].equals("adjustRightX")) {
					adjustRightX = Integer.parseInt(pData[i],10);
				}
				else if (pPara[i].equals("adjustRightY")) {					
					adjustRightY = Integer.parseInt(pData[i],10);
				}
			}
			catch(InterruptedException e){
				System.out.println("Failed to get ImagePageLabel!");
				System.out.println(e.toString());
			}
		}

	}



	/**
	 * ページ情報レイアウトの再計算
	 *
	 * @param	boolean doublePage				見開き(2頁)表示か否か
	 */
	public final void layout(boolean doublePage){
		try {
			int labelWidth=labelImage.getWidth(applet);
			int labelHeight=labelImage.getHeight(applet);
			// A negative size means the image dimensions are not known yet. Returning leaves
			// loaded false so layout can be called again. A null labelImage throws and is caught
			// below with the same result.
			if (labelWidth<0 || labelHeight<0)
				return;
			int labelXbounds=horzOffset;
			// Even positions place the label vertOffset above the bottom edge; odd positions keep
			// it vertOffset below the top, as the legend of position says.
			int labelYbounds=vertOffset;

            // 位置情報から各座標を設定
            if (position==0||position==2||position==4)
                labelYbounds = area.height-vertOffset-labelHeight;
            
            // With doublePage the left label is placed within the left half. In an 800-wide
            // area with a 40-wide label and offset 10, positions 4/5 give x 350 instead of 750,
            // and 2/3 give 180 instead of 380.
            if (position==4||position==5)
                // 右寄せ
                if (doublePage==true)
                    labelXbounds = area.width/2-horzOffset-labelWidth;
                else
                    labelXbounds = area.width-horzOffset-labelWidth;
            else if (position==2||position==3)
                // 中央
                if (doublePage==true)
                    labelXbounds = area.width/4-labelWidth/2;
                else
                    labelXbounds = area.width/2-labelWidth/2;
            

			// 左頁を表示する領域を計算
			leftBounds = new Rectangle(labelXbounds, labelYbounds, labelWidth, labelHeight);

			// 右頁を表示する領域を計算
			labelXbounds = area.width-horzOffset-labelWidth;

            // 位置情報が半頁系のとき(2,3)には半頁幅が基準になる            
            if (position==4||position==5)
                labelXbounds = area.width/2+horzOffset;
            else if (position==2||position==3)
                labelXbounds = area.width/4*3-labelWidth/2;

            
			// The right label ignores doublePage. With the same numbers it is at 750 by
			// default, 410 for 4/5 and 580 for 2/3. area.width/4*3 divides first, so a width of
			// 802 gives 600. Both labels share y and size.
			rightBounds = new Rectangle(labelXbounds, labelYbounds, labelWidth, labelHeight);

			// フォントを作成
			font = new Font("SansSerif", fontStyle, fontSize);

			// 初期化終了を設定
			loaded = true;
		} catch (Exception e) {
			// 例外が発生した場合には能動的な処理を何もしていない
			System.out.println("There are no page label images!");
			System.out.println(e.toString());
		}
	}



//=============================================ローカルなメソッド定義

    /**
	 * ページ数の表示(ローカル)
	 *
	 * @param	Graphics g				グラフィックス
	 * @param	int page				頁番号
	 * @param	boolean rightFlag		右頁フラグ
	 */
	private final void drawPageNumber(Graphics g, int page, boolean rightFlag){
		// The right page uses labelRightImage when one was given, otherwise the left label image.
		Image bmpTmp = labelImage;
        Rectangle bounds;

        if (rightFlag==false)
            bounds = leftBounds;
        else {
            bounds = rightBounds;
            // 右頁用の画像が指定されていればそれを使う
            if(labelRightImage!=null)
                bmpTmp = labelRightImage;
        }
        
		// ビットマップの描画
		g.drawImage(bmpTmp, bounds.x, bounds.y, applet);


		// ページ番号に変換
		String num=Integer.toString(page+1);

		// ページ番号描画のセンタリングに必要な情報を取得
		FontMetrics fontMetrics = g.getFontMetrics();
		int numWidth=fontMetrics.stringWidth(num);
		int numHeight=fontMetrics.getHeight();
		// Centring example: in a 40x20 box, text 12 wide and 14 high lands at x+14 with baseline
		// y+15.
		Rectangle b;
        // Text is inset by textOffset and adjust values only when a right label image exists;
        // otherwise it is centred in the label bounds and those values are unused. The right side
        // moves by adjustRight only, while both sides narrow by textOffsetX+2.
        if(labelRightImage!=null){
            if (rightFlag==false){
                b=new Rectangle(bounds.x+textOffsetX+adjustLeftX,
                                        bounds.y+textOffsetY+adjustLeftY,
                                        bounds.width-textOffsetX-2,
                                        bounds.height-textOffsetY);
            } else {
                b=new Rectangle(bounds.x+adjustRightX,
                                        bounds.y+adjustRightY,
                                        bounds.width-textOffsetX-2,
                                        bounds.height-textOffsetY);
            }
        } else
            b=bounds;

		// ページ番号の表示
		g.drawString(num, 
			b.x+((b.width/2)-(numWidth/2)), 
			b.y+((b.height/2)+(numHeight/2)-2)
			);
	}



//=============================================メソッド群定義終了

}

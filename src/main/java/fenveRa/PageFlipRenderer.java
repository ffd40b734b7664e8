package fenveRa;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

/**
 *	ページフリップ(glide)オーバーレイ表示クラス<br>
 *
 *	イメージの消去><br>
 *			void flushAll()<br>
 *	イメージの生成(シェーディング計算)><br>
 *			boolean makeShadedPage(int page, Image image, boolean rightFlag, boolean vertFlag);<br>
 *	再描画<br>
 *			void drawWithShade(...)<br>
 */

public class PageFlipRenderer {
	private int	maxPage,					// 最大頁
				minPage;					// 最小頁
	private Image[]	shadedImages;			// キャッシュする画像

	// シェーディングに関する変数の定義
	private int	maxShade = 100;				// 影の最大量
	private int	leftWidth = 30,				// グラデーション幅
				rightWidth = 30;			// グラデーション幅
	private double	leftHighPos = 0.65,		// ハイライトの位置(0.0-1.0)
					rightHighPos = 0.5;		// ハイライトの位置(0.0-1.0)
	private int	leftShade[], rightShade[];	// シェーディングするRGB値のテーブル

	// アプレットを走らせているコンポーネント
	private Component component;
	private Dimension pageSize;				// ページの大きさ

	/**
	 *	ページ描画ローカルメソッド<br>
	 *	負数のpageは生成しない<br>
	 *
	 * @param	g				グラフィックス
	 * @param	left			引き続き表示される左ページ番号.
	 * @param	right			引き続き表示される右ページ番号.
	 * @param	left_img		左ページのイメージ
	 * @param	right_img		右ページのイメージ
	 * @param	flip_flag		フリップモード
	 * @param	pos				ページフリップ位置(負数始まり)
	 * @param	posMax			ページフリップ最大位置
	 * @param	vert			縦方向フラグ
	 */
	private final void drawPages(Graphics g,
						  int left,int right,
						  Image left_img, Image right_img,
						  boolean flip_flag,
						  int pos,	int posMax,
						  boolean vert) {
		int	x0, y0, xStart, yStart, w, h;

		// 左ページ
		if (left>=minPage&&left<=maxPage)
			{
			if (makeShadedPage(left, left_img, false, vert) )
				{
				Rectangle	resultBounds  = new Rectangle();
				computeBounds(false, vert, resultBounds, null);
				x0=resultBounds.x;
				y0=resultBounds.y;

				// Only strictly inside -posMax..0 is the strip squeezed; at 0 or -posMax it is
				// drawn full.
				if (flip_flag && pos<0 && pos > -posMax)
					{
					// sc goes from 0 at -posMax to 1 at 0. The strip is drawn between corners
					// (x0,y0) and the page size, so it narrows: width 30 at pos -posMax/2 covers
					// 285..300 of a 300-wide page.
					double	sc = 1+(double)pos/(double)posMax;				// pos0~0.0,0~-maxPos0~1.0
					if (vert)
						y0+=(int)(leftWidth*sc);
					else
						x0+=(int)(leftWidth*sc);
					g.drawImage(shadedImages[left],
								x0, y0,
								pageSize.width,
								pageSize.height,
								0, 0,
								resultBounds.width,
								resultBounds.height,
								component);
					}
				else
					g.drawImage(shadedImages[left], x0, y0, component);
				}
			}

		// 右ページ
		if (right>=minPage&&right<=maxPage)
			{
			if (makeShadedPage(right, right_img, true, vert) )
				{
				Rectangle resultBounds =new Rectangle();
				computeBounds(true, vert, resultBounds, null);
				x0=resultBounds.x;
				y0=resultBounds.y;

				if (flip_flag && pos>0 && pos < posMax)
					{
					// フリップ中
					double sc = (double)pos/(double)posMax;	// pos:0~maxPos=>sc:0.0~1.0

					// sc goes from 0 to 1 as pos goes from 0 to posMax, and the destination corner
					// is x0+rightWidth*sc. At posMax/2 with width 30 the strip covers 300..315.
					if (vert)
						{
						xStart = x0+pageSize.width;
						yStart = y0+(int)(rightWidth*sc);

						g.drawImage(shadedImages[right],
									x0, y0,
									xStart, yStart,
									0, 0,
									resultBounds.width, resultBounds.height,
									component);
						}
					else
						{
						xStart = x0+(int)(rightWidth*sc);
						yStart = pageSize.height;

						g.drawImage(shadedImages[right],
									x0, y0,
									xStart, yStart,
									0, 0,
									resultBounds.width, resultBounds.height,
									component);
						}
					}
				else
					{
					// フリップしていない
					g.drawImage(shadedImages[right], x0, y0, component);
					}
				}
			}
	}




	/**
	 *	ページアニメーション描画
	 * 
	 * @param	g					グラフィックス
	 * @param	currentLeft			現在の左ページ.
	 * @param	currentRight		現在の右ページ.
	 * @param	expectedLeft		表示しようとしている次の左ページ.
	 * @param	expectedRight		表示しようとしている次の右ページ.
	 * @param	left_img			左ページのイメージ
	 * @param	right_img			右ページのイメージ
	 * @param	expectedLeft_img	次の左ページのイメージ
	 * @param	expectedRight_img	次の右ページのイメージ
	 * @param	flip_flag			フリップモード
	 * @param	forward				順フラグ
	 * @param	pos					アニメーション位置
	 * @param	posMax				アニメーション最大位置
	 * @param	vert				縦方向フラグ
	 */
	public final void drawWithShade(Graphics g,
							  int currentLeft, int currentRight,
							  int expectedLeft, int expectedRight,
							  Image left_img, Image right_img,
							  Image expectedLeft_img, Image expectedRight_img,
							  boolean flip_flag, boolean forward,
							  int pos, int posMax,
							  boolean vert
							 ) {
		int	curLeft=currentLeft;
		// With flip_flag on, nothing is drawn when either current strip cannot be built, e.g. its
		// image is null.
		int	curRight=currentRight;

		// 変化後の計算
		if (flip_flag == true) {
			// 現在の左右ページの影付き画像が用意できなければ描画しない
			if (!makeShadedPage(currentLeft, left_img, false, vert)
					|| !makeShadedPage(currentRight, right_img, true, vert))
				return;

			if (forward == true) {
				// forward

				// ページフリップを始めようとしている
				if (pos==-posMax) pos=posMax;

				// pos is compared with the strip widths, not posMax. Above rightWidth both pages
				// switch, from 0 to rightWidth only the left switches, and negative pos keeps
				// both. The changed pos is passed on to drawPages.
				if ( pos>rightWidth) {
					// 右ページが既にフリップ終了。
					// 完全に変化後のページを表示
					curLeft = expectedLeft;
					curRight = expectedRight;
				} else if ( pos == 0 ) {
					// 左ページはフリップ開始されていない
					curLeft = expectedLeft;
				} else if ( pos > 0 ) {
					// 左ページはフリップ開始されているが、
					// 右ページはフリップ途中。
					if (expectedLeft != currentLeft)
						// 左ページに変化後のページを表示
						curLeft = expectedLeft;
				} else if ( pos > -leftWidth) {
					// バックページをページフリップ開始中。
				} 

			} else {
				// backward 後向き

				// ページフリップを始めようとしている
				if (pos==posMax) pos=-posMax;

				// Backward mirrors this. Below -leftWidth both switch, from -leftWidth to 0 only
				// the right switches, and positive pos keeps both.
				if (pos<-leftWidth) {
					// 左ページが既にフリップ終了。
					// 完全に変化後のページを表示
					curLeft = expectedLeft;
					curRight = expectedRight;
				} else if ( pos==0 ) {
					// 右ページはフリップ開始されていない
					curRight = expectedRight;
				} else if ( pos<0 ) {
					// 右ページはフリップ開始されているが、左ページはフリップ途中。
					if (expectedRight != currentRight) {
						curRight = expectedRight;
					}
				} else if ( pos<rightWidth) {
					// フォアページはフリップ途中。
				}
			}
		}


		// フリップ中情報を基に新第左ページ画像を選ぶ
		Image	newLeft;
		// A side already equal to its expected page uses the expected image even without a flip.
		// Pages below minPage get no image.
		if (curLeft==expectedLeft) {
			// 新ページ
			newLeft = expectedLeft_img;
		} else {
			if (curLeft >= minPage)	// 負数をフィルタリングする
				newLeft = left_img;
			else
				newLeft = null;
		}

		// フリップ中情報を基に新右ページ画像を選ぶ
		Image	newRight;
		if (curRight==expectedRight) {
			// 新ページ
			newRight = expectedRight_img;
		} else {
			if (curRight >= minPage)	// 負数をフィルタリングする
				newRight = right_img;
			else
				newRight = null;
		}

		drawPages(g, curLeft, curRight, newLeft, newRight, flip_flag, pos, posMax, vert);
	}


	/**
	 *	ページフリップRendererコンストラクタ
	 * 	  
	 * @param	int min				最小頁
	 * @param	int max				最大頁
	 * @param	Dimension pSize		ページサイズ
	 * @param	Component root		コンポーネント
	 */
	public PageFlipRenderer(int min,int max, Dimension pSize, Component root) {
		minPage = min;
		maxPage = max;
		if (maxPage%2==0) maxPage++;

		pageSize = pSize;
		component=root;
		// Page numbers index shadedImages directly, so they must lie in 0..maxPage. With 10
		// rounded to 11 the array has 12 slots.
		if(shadedImages==null)	// 最大頁の大きさを確保する
			shadedImages = new Image[maxPage+1];
	}



	/**
	 *	領域位置の計算
	 *
	 *	画像をトリミングする必要があるので、サイズを求めながら参照の変更を
	 *	行う必要がある。
	 * 
	 * @param	boolean rightFlag		右フラグ(光源に対するめくれの方向)
	 * @param	boolean vertFlag		縦フラグ(光源に対するめくれの方向)
	 * @param	Rectangle bounds		はめ込むメモリ領域
	 * @param	Dimension outerBounds	シェーディングの幅と長さ
	 */
	final void computeBounds(boolean rightFlag,
								   boolean vertFlag,
								   Rectangle bounds,
								   Dimension outerBounds) {
		int	 w, h,
			bw=0, bh=0, bxStart=0, byStart=0;

		// 右向きと左向きで切り取り範囲を変化させる
		if (!rightFlag) {
			// 領域＼＼横方向の画像
			w = leftWidth;
			// The strips are the edges next to the spine. For a 300x400 page with width 30, the
			// left strip is (270,0,30,400) and the right one (300,0,30,400) in spread coordinates.
			bxStart = pageSize.width-w;
		}
		else {
			// 領域//横方向の画像
			w = rightWidth;
			bxStart = pageSize.width;
		}
		h = pageSize.height;
		bw = w;
		bh = pageSize.height;

		// 横向きと縦向きで切り取り範囲を変化させる
		if (!vertFlag) {
			// 横方向
			// 変化はないがわかりやすいように再度代入
			h = pageSize.height;
			byStart = 0;
		}
		else {
			// 縦方向
			byStart = rightFlag ? pageSize.height : pageSize.height-w;
			// Vertical: the strip spans the full width and w rows, starting at height-w on the
			// left and at height on the right. outerBounds becomes (w, page width).
			bxStart = 0;
			bw = pageSize.width;
			bh = w;

			h = pageSize.width;
		}

		if (bounds!=null)
			bounds.setBounds(bxStart, byStart, bw, bh);
		if (outerBounds!=null)
			outerBounds.setSize(w, h);
	}



	/**
	 *	ページ全体の消去
	 */
	public final void flushAll() {
		int	 i;
		// Only indexes minPage..maxPage are cleared.
		for(i=minPage;i<=maxPage;i++) {
			if (shadedImages[i]!=null) {
				shadedImages[i].flush();
				shadedImages[i]=null;
			}
		}
	}


	/**
	 *	1頁の生成
	 *	 
	 * @param	page				ページ番号
	 * @param	image				コピー元イメージ
	 * @param	rightFlag			右フラグ
	 * @param	vertFlag			縦フラグ(光源に対する方向)
	 */
	public final boolean makeShadedPage(int page, Image image, boolean rightFlag, boolean vertFlag) {
		// 画像が取り込まれているかどうかを調べる
		if (image==null || page<minPage || page>maxPage)
			return false;
		// The cache is keyed by page only. Once built, later calls return true whatever the flags,
		// so flushPage or flushAll is needed when side or direction changes.
		if (shadedImages[page]!=null)
			return true;

		Rectangle	resultBounds=new Rectangle();
		Dimension	resultDim=new Dimension();
		computeBounds(rightFlag, vertFlag, resultBounds, resultDim);
		int x0=resultBounds.x,
			y0=resultBounds.y,
			w=resultBounds.width,
			h=resultBounds.height,
			bw=resultDim.width,
			bh=resultDim.height;

		// pixelGrabberを使い画素データを取り出す
		PixelGrabber pg;
		int[]	pArray = new int[w*h];

		// The right page's strip is read from the image origin, because its own left edge touches
		// the spine.
		if (rightFlag==false)
			pg = new PixelGrabber(image, x0, y0, w, h, pArray, 0, w);	//image->pArray
		else
			pg = new PixelGrabber(image, 0, 0, w, h, pArray, 0, w);	//image->pArray


		try{
			if (!pg.grabPixels())
				return false;
		} catch(Exception e) {
			System.err.println(e.toString());
			System.err.println("Failed in makeShadedPage()!");
			return false;
		}

		// テーブルの作成
		if (leftShade == null && rightFlag==false)
			{
			// Tables are built once with the first width seen. Widths or highlight changed later
			// through setParameters do not rebuild them, so parameters must be set before the
			// first shading.
			double	start = 0.0;
			double	end = bw*leftHighPos;
			double	scale = maxShade;

			leftShade = new int[bw];
			fillShadeTable(bw, start, end, scale, leftShade);
			}

		if (rightShade == null && rightFlag == true)
			{
			double	start = 0.0;
			double	end = bw*rightHighPos;
			double	scale = maxShade;

			rightShade = new int[bw];
			fillShadeTable(bw, start, end, scale, rightShade);
			}

		// 縦横いずれの方向にめくるか
		if (vertFlag == false)
			{
			// 横方向に掛け捲る
			for(int y=0;y<bh;y++)
				{
				for(int x=0;x<bw;x++)
					{
					int	src=pArray[y*w+x];
					int	a=(src>>24)&0xff,
						r=(src>>16)&0xff,
						g=(src>>8)&0xff,
						b=src&0xff;

					int set;
					// The left table is read backwards, so index 0, the darkest, falls on the
					// column next to the spine for both pages.
					if (rightFlag==false)
						set=leftShade[bw-x-1];
					else
						set=rightShade[x];

					r+=set;
					g+=set;
					b+=set;
	    
					// The same shade is added to R, G and B and clamped to 0..255; alpha is kept.
					if (r<0) r=0;
					if (g<0) g=0;
					if (b<0) b=0;

					if (r>0xff) r=0xff;
					if (g>0xff) g=0xff;
					if (b>0xff) b=0xff;

					pArray[y*w+x]=(a<<24)|(r<<16)|(g<<8)|b;
					}
				}
			}
		else
			{
			// 縦方向に
			for(int x=0;x<bw;x++)
				{
				// 縦方向に掛け捲る
				int	set;
				// Here w is the page width and bw the strip height, so x runs over rows and y over
				// columns (index x*w+y); the shade varies by row.
				if (rightFlag==false)
					set=leftShade[bw-x-1];
				else
					set=rightShade[x];
		
				for(int y=0;y<bh;y++)
					{
					int src=pArray[x*w+y];
					int a=(src>>24)&0xff,
						r=(src>>16)&0xff,
						g=(src>>8)&0xff,
						b=src&0xff;

					r+=set;
					g+=set;
					b+=set;

					if (r<0)
						r=0;
					if (g<0)
						g=0;
					if (b<0)
						b=0;
				
					if (r>0xff) r=0xff;
					if (g>0xff) g=0xff;
					if (b>0xff) b=0xff;

					pArray[x*w+y]=(a<<24)|(r<<16)|(g<<8)|b;
					}
				}
			}

		shadedImages[page]=
			component.createImage(new MemoryImageSource(w, h, pArray, 0, w));
		if (shadedImages[page]==null)
			return false;

		return true;
	}


	/**
	 *	頁の消去
	 *	 
	 * @param	int page
	 */
	public final void flushPage(int page) {
		// Negative pages are ignored.
		if (page>-1) {
			if (shadedImages[page]!=null) {
				shadedImages[page].flush();
				shadedImages[page]=null;
			}
		}
	}



	/**
	 *	部品パラメータの取得
	 *
	 * @param	int n				パラメータ数
	 * @param	String pPara[]	パラメータ名
	 * @param	String pData[]	パラメータ内容
	 */
	public final void setParameters(int n, String pPara[], String pData[]){
		for(int i=0;i<n;i++)
			{
			if (pPara[i].equals("value")) {
				// This is the darkening at the spine edge; the table starts at -maxShade.
				maxShade=Integer.parseInt(pData[i],10);
				}
			else if (pPara[i].equals("rightWidth")) {
				rightWidth=Integer.parseInt(pData[i],10);
				}
			else if (pPara[i].equals("leftWidth")) {
				leftWidth=Integer.parseInt(pData[i],10);
				}
			else if (pPara[i].equals("leftHighPos")) {
				// Highlights are given in percent, so "65" gives 0.65. Nothing is caught here, so
				// a non-numeric value throws out.
				leftHighPos=0.01*Integer.parseInt(pData[i],10);
				}
			else if (pPara[i].equals("rightHighPos")) {
				rightHighPos=0.01*Integer.parseInt(pData[i],10);
				}
			}
	}



	/**
	 *	シェーディング用3次曲線テーブルの計算
	 *
	 *	F(t)=scale*(a*t^3+b*t^2+c*t-1) を区間[start,size]で標本化する。
	 * 
	 * @param	size			サイズ
	 * @param	start			始点
	 * @param	end				ハイライトの位置
	 * @param	scale			スケール
	 * @param	s				格納する配列
	 */
	private final void fillShadeTable(int	size,
							  double	start,
							  double	end,
							  double	scale,
							  int	 s[])
	{
		// F'(x) is proportional to (x-end)(x-size), so F(0)=-scale, F peaks at end and F(size)=0.
		// With the defaults (size 30, scale 100), left end 19.5 peaks near +5 and right end 15
		// peaks at +25. end equal to size/3 makes 3*end-size zero.
		double	a = 2.0/(size*size*(3.0*end-size));
		double	b = 3.0*(end+size)/(size*size*(size-3.0*end));
		double	c = 6.0/(3.0*end-size)*end/size;


		for(int i=0;i<size;i++)
			{
			// With start 0, x equals i; size itself is never sampled.
			double	x = start+(size-start)*i/size;

			double	v=scale*(a*x*x*x+b*x*x+c*x-1.0);
			s[i]=(int)Math.round(v);
			}
	}


	//=============================================メソッド群定義終了
}

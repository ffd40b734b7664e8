package fenveRa;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.net.Socket;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

public class dBook extends Applet implements Runnable, MouseListener, MouseMotionListener, ActionListener, KeyListener {

	private final String version = "1.57.03";
	private final String buildNumber = "1074";

	private String bookName;

	private final int shortDelay = 1000;
	private final int longDelay = 2000;

	private int currentDelay = shortDelay;

	private boolean ready = true;
	private final int pageStep = 1;

	private int[] pageIds;
	private int[] pageOffsets;
	private int[] pageOffsets2;
	private final int defaultSize = 100;
	private final int defaultZoom = 100;

	private final int timeoutMs = 60000;
	private final int cycleDelay = 1000;

	private boolean sizeUnknown;

	private boolean autoScroll = true;

	public boolean closeUpPending = false;

	private boolean loaded;
	private boolean busy2;

	private boolean[][] pageLoaded = new boolean[5][];

	private int[] pageIndexes;

	private int currentPage;

	private int lastPageIndex;

	protected int firstPage2;
	protected int lastPage;

	protected String[] pageNames;
	private Point dragOrigin;
	private Point clickPoint;
	private Point cursorPos = new Point();
	private Point dragPoint = new Point();
	private Dimension pageSize;
	private Dimension viewSize;
	private Dimension minSize;
	private Rectangle bookArea;
	private Rectangle viewBounds;
	private Rectangle closeUpBounds2;
	private Color background;

	protected Image[][] pageImages = new Image[5][];

	protected Image leftImage = null;
	protected Image backImage = null;
	protected Point[][] hotspots = new Point[5][];

	private URL mediaUrl = null;
	private Socket socket = null;

	protected MediaTracker[] mediaTrackers;

	private PageNavigator loader;
	private Image blankImage;

	private long startTime;

	private boolean closeUpDrawn = false;

	private int prevLeftPage;
	private int prevRightPage;
	
	private int leftPage;
	private int rightPage;

	private int flipOffset;
	private int flipStep;

	private boolean flipDone = false;
	private boolean animating = false;

	private Image offscreenImage;

    BookmarkBar bookmarks = null;

	private boolean checkPending = true;
	
	private Thread workerThread;
	private PagePreloader pageLoader;
	private boolean rightToLeft = false;

	private boolean closeUpLocked = false;
	private String[] paramNames = null;
	private String[] paramValues = null;
	
	private int zoomPage = 0;

	private boolean hotspotsEnabled = false;

	private PageShadow pageController;

	private int borderThickness = 0;

	private Color borderColor = null;

	public int startPage = 0;


	private int keyFrames = 5;
	private boolean ready2 = false;

	private Vector[] pageLists;
	private int LEFT_SIDE = 2;
	private int RIGHT_SIDE = 3;
	private boolean linkReady = false;

	private Image leftZoomImage;
	private Color flickerColor1;
	private Image rightZoomImage;

	private Color flickerColor2;
	private int blurRadius = 0x80;

	private Color editColor1;
	private Color editColor2;

	private Image leftZoomAlt;
	private Image rightZoomAlt;
	private int dragMode;
	boolean doublePage = true;
	int singlePage = -1;
	int leftPageAlt = -1;
	private Rectangle editArea = null;
	private boolean editEnabled = true;
	String appId = null;
	String appName = null;
	String appVersion = null;

	boolean backBufferReady = false;

	boolean gotoPending = false;
	int flickerLink = -1;

	int[] noZoomPages = null;

	ResizeHandles editState;
	LinkArea currentItem = null;
	String editLinkName = null;
	LinkArea activePage = null;
	int layoutMode = 1;
	int flipLimit = 0;
	PageLayout zoomView = null;
	String editLinkValue = null;
	Rectangle editRect = null;
	private boolean closeUpRequested = false;
	String documentTitle = null;
	Hashtable eventMap = null;

	private final void initPages()
	{
		ready = true;
		socket = null;
		bookmarks = null;

		loaded = false;
		setCloseUpActive(true);
		setFlipping(false);
		linkReady = false;

		startTime = System.currentTimeMillis();

		readParameters();
		
		mediaTrackers = new MediaTracker[lastPageIndex + 1];	
//slide Image Buffer Index 초기화
		if(lastPageIndex < pageStep)
		{
			// With a single level (lastPageIndex 0) the array gets one extra slot, so
			// pageIndexes[2] exists for the zoom code that compares against it.
			pageIndexes = new int[lastPageIndex + 2 + pageStep];
			pageIndexes[2] = 2;
		}
		else
			pageIndexes = new int[lastPageIndex + 2];
		pageIds = new int[lastPageIndex + 1];	
		pageOffsets = new int[lastPageIndex + 1];
		pageOffsets2 = new int[lastPageIndex + 1];

		// Each buffer level i gets its own tracker, the index i, an id and offset of 1 << i, and
		// pageOffsets2[i] = 4^i. For lastPageIndex 2 the last level has 16, so its image and
		// loaded arrays hold 32 slots.
		for(int i = lastPageIndex; i >= 0; i--)
		{			
			mediaTrackers[i] = new MediaTracker(this);
			pageIndexes[i] = i;
			pageIds[i] = 1 << i;
			pageOffsets[i] = 1 << i;
			pageOffsets2[i] = (pageIds[i] << i);
		}	
		// The slot past the last level holds the top level, lastPageIndex + 1. currentPage starts
		// there, and showZoomPage never zooms beyond it.
		currentPage = pageIndexes[lastPageIndex + 1] = lastPageIndex + 1;
//slide Image Buffer Index init 끝
		pageNames = new String[lastPage + 1];
		// Level 0 always has an even slot count, so every spread has a right page. lastPage 4
		// (five pages) gives 6 slots, and lastPage 5 also gives 6.
		pageImages[0] = new Image[((lastPage % 2) == 0 ? lastPage + 2 : lastPage + 1)];
		
		if(mediaUrl != null) hotspots[0] = new Point[lastPage + 1];
		pageLoaded[0] = new boolean[pageOffsets2[0] + pageOffsets2[0]];
		
		for(int i = lastPageIndex; i > 0; i--)
		{		
			pageImages[i] = new Image[pageOffsets2[i] + pageOffsets2[i]];
			// hotspots[0] exists exactly when mediaUrl is set, so the same test guards this use of
			// its length.
			if(mediaUrl != null) hotspots[i] = new Point[pageOffsets2[i] * hotspots[0].length];
			pageLoaded[i] = new boolean[pageOffsets2[i] + pageOffsets2[i]];
		} 
//초기페이지 사이즈 설정		
		if((pageSize.width < 1) || (pageSize.height < 1))
		{
			try
			{
				loadPage(startPage);
				loadPage(startPage + 1);
			}
			catch(IndexOutOfBoundsException e)
			{
			}
		}
	
		if((pageSize.width < 1) || (pageSize.height < 1))
		{
			pageSize = new Dimension(pageImages[0][startPage].getWidth(this), pageImages[0][startPage].getHeight(this));
			// The width of the second page is read but not used.
			pageImages[0][startPage + 1].getWidth(this);
		}

		// Both values being -1 means the image size is still unknown. The applet size is used
		// instead, 20 px shorter in height.
		if((pageSize.width == -1) && (pageSize.height == -1))
		{
			sizeUnknown = true;
			pageSize.width = getSize().width;
			pageSize.height = getSize().height - 20;
		}
			
		
		// For example, 800x600 pages give minSize 200x150 and viewSize 400x300.
		minSize = new Dimension(pageSize.width>>2, pageSize.height>>2);
		viewSize = new Dimension(pageSize.width>>1, pageSize.height>>1);
		backBufferReady = false;
		createBackBuffer();
		
		layoutBook();		
		
		if(zoomView != null)
		{
			zoomView = null;
		}
	    if(handle_isDoublePage() == 1)
	    {
			zoomView = new PageLayout(2, currentPage, pageSize.width, pageSize.height, viewBounds, layoutMode);
		}
	    else
		{
			zoomView = new PageLayout(1, currentPage, pageSize.width, pageSize.height, viewBounds, layoutMode);
		}//endelse
	    if(zoomView != null)
    		 zoomView.setPageMode(documentTitle, doublePage);

	    // flipLimit is the page width in layout mode 1 and the page height otherwise. flipStep
	    // splits the width into keyFrames strips, so 800 px and 5 frames give 160 px.
	    flipLimit = (layoutMode == 1) ? pageSize.width : pageSize.height;
	    flipStep = pageSize.width / keyFrames;
	    flipOffset = flipLimit;

	    // With an odd page count (lastPage even), the spare last slot gets a blank image of page
	    // size.
	    if (lastPage % 2 == 0)
	    {
	    	offscreenImage = createImage(pageSize.width, pageSize.height);
	        pageImages[0][pageImages[0].length - 1] = offscreenImage;
	    }	 
	    
		clickPoint=new Point(0, 0);
		dragOrigin = new Point(clickPoint.x, clickPoint.y);
		if(doublePage)
			closeUpBounds2 = new Rectangle(dragOrigin.x, dragOrigin.y, pageSize.width << 1, pageSize.height);
		else
			closeUpBounds2 = new Rectangle(dragOrigin.x, dragOrigin.y, pageSize.width, pageSize.height);    	

		// Only a single-level book starts with busy2 false.
		busy2 = lastPageIndex != 0 ? true : false;
	    	
		this.dragPoint.x = dragPoint.y =-1;	
	
		// In right-to-left books the start page goes on the right.
		if(!rightToLeft) 
		{
			this.leftPage = startPage;
			this.rightPage = startPage + 1;
		}
		else 
		{
			this.rightPage = startPage;
			this.leftPage = startPage + 1;
		}
		pageLoader = new PagePreloader(this);
		workerThread = new Thread(pageLoader);

		if(!doublePage)
		{
			singlePage = startPage;
			leftPageAlt = singlePage;
		}//endif

		if(doublePage)
		{
			String pageShadow = getParameter("pageShadow");
			if(pageShadow != null)
			{
				int count = 0;
	
				pageController = new PageShadow(firstPage2, lastPage, pageSize, this);

				count = splitPairs(pageShadow, ";");

				pageController.setParameters(count, paramNames, paramValues);
			}//endif
		}//endif

		// The navigator's end is rounded up to odd for the same reason: lastPage 4 becomes 5, the
		// spare slot.
		loader = new PageNavigator(firstPage2, lastPage % 2 == 0 ? lastPage + 1 : lastPage, startPage, "forward"); 

		String hiddenPage = getParameter("hiddenpage");
		if(hiddenPage != null)
			loader.allowedPages = parseSortedIntList(hiddenPage, ",");

		handle_setHiddenView(getParameter("hiddenview"));

		String notZoom = getParameter("notZoom");
		if(notZoom != null)
			noZoomPages = parseSortedIntList(notZoom, ",");
		
		background = getColorParameter("bgcolor");
		if(background == null)	background = Color.white;
		setBackground(background);

		loadEventFunctions();

		addMouseListener(this);
		addMouseMotionListener(this);
		addKeyListener(this);

		appId = BrowserInfo.getCodeBaseDomain(this);
		appName = BrowserInfo.getDocumentDomain(this);
		// referrer 가 없을경우 opener 도메인으로 처리
		appVersion = BrowserInfo.getReferrerDomain(this);
		if((appVersion == null) || (appVersion.length() == 0))
		{
			appVersion = BrowserInfo.getOpenerDomain2(this);
		}
		loadBookmarks();
	}

	//linkarea를 현재 page기준으로 scale변환하여 bounds를 변경
	private final void setPageBounds(LinkArea page, int pageIndex, int x, int y, int w, int h)
	{
		int tx, ty;
		int s;

		if(currentPage == 0)
			s = 0;
		else if(pageIndex == 0)
			s = currentPage - 1;
		else
			s = currentPage - pageIndex;

		// Coordinates are scaled by 2^s, then position and size are stored back at level
		// lastPageIndex. For example, currentPage 3 and pageIndex 1 give s = 2, so x 10 becomes
		// 40, and with lastPageIndex 2 position.x is 10 again. Page index 0 uses the same shift as
		// index 1.
		tx = x << s;
		ty = y << s;
			
		x = tx;
		y = ty;
		w = w << s;
		h = h << s;

		Rectangle bounds = page.bounds;
		bounds.x = x;
		bounds.y = y;
		bounds.width = w;
		bounds.height = h;
		page.position.x = bounds.x >> lastPageIndex;
		page.position.y = bounds.y >> lastPageIndex;

		page.x2 = bounds.width >> lastPageIndex;
		page.y2 = bounds.height  >> lastPageIndex;
	}


	//위임이벤트
	public final void keyTyped(KeyEvent e){};

	public final void handle_setLinkFlicker(boolean flag)
	{
	//flag로 링크상태보기 컨트롤
		gotoPending = flag;
	}

	/**
	 * While flipOffset is positive, one step of the turn is drawn: the old page up to flipOffset
	 * and the new page from there on. At zero or below, the new page is drawn whole, the next page
	 * is queued for preloading, and flipDone is set only when loaded is true.
	 */
	private final void paintSlide(Graphics g, int sideMode)
	{
		if(flipOffset > 0)
		{
			if(sideMode == RIGHT_SIDE)
			{
				g.setClip(flipOffset, 0, flipStep, pageSize.height);    
				g.drawImage(backImage, flipOffset, 0, pageSize.width, pageSize.height, flipOffset, 0, pageSize.width, pageSize.height, this);
				g.drawImage(leftImage, 0, 0, flipOffset, pageSize.height, 0, 0, flipOffset, pageSize.height, this);
			}//endif
			else if(sideMode == LEFT_SIDE)
			{
				if(rightToLeft)
				{
					g.setClip(flipOffset, 0, pageSize.width - flipOffset, pageSize.height);
					g.drawImage(backImage, flipOffset, 0, pageSize.width, pageSize.height, 0, 0, pageSize.width - flipOffset, pageSize.height, this);
					g.drawImage(leftImage, 0, 0, flipOffset, pageSize.height, 0, 0, flipOffset, pageSize.height, this);
				}//endif
				else
				{
					g.setClip(0, 0, flipOffset + flipStep, pageSize.height);
					g.drawImage(backImage, flipOffset, 0, pageSize.width, pageSize.height, flipOffset, 0, pageSize.width, pageSize.height, this);
					// When turning forward, the left part is taken from the right edge of
					// leftImage, so the page edge slides in.
					g.drawImage(leftImage, 0, 0, flipOffset, pageSize.height, pageSize.width - flipOffset, 0, pageSize.width, pageSize.height, this);
				}//else
			}//endif
		}//endif
		else
		{
	// the flip is finished: draw the whole new page
			g.drawImage(backImage, 0, 0, pageSize.width, pageSize.height, this);
			setDragForward(false);
			setCloseUpActive(true);

			int pageIndex = !rightToLeft ? leftPage : rightPage;

			pageLoader.enqueue(pageIndex);

			if(loaded) flipDone = true;
		}//endelse
	}

	/**
	 * pageNumber is 1-based. A page other than the zoomed one is opened first and kept at the
	 * current level, while the same page goes one level deeper. The target level is at least
	 * pageIndexes[2], and nothing happens if it is above currentPage.
	 */
	private final void showZoomPage(int pageNumber)
	{
		if(checkPending)
		{
			resetView();
		}
		checkPending = false;

		endRotate();
		setFlipping(false);
		if(closeUpPending) return;
		int level = getZoomLevel();
		int levelB = level + 1;

		boolean sameZoomPage = false;

		if(zoomPage != 0)
			sameZoomPage = zoomPage == pageNumber ? true : false;
		else
			sameZoomPage = true;

		if(!sameZoomPage) {
			gotoPage2(pageNumber);
			levelB = level;
		}

		if(levelB < pageIndexes[2]) levelB = pageIndexes[2];

		if(levelB > currentPage) return;
		
		// Only the two pages of the current spread can be zoomed.
		pageNumber = pageNumber - 1;

		if((pageNumber != leftPage) && (pageNumber != rightPage))
		{
			System.out.println("Invalid page number in handle_pressZoomPage() : " + (pageNumber + 1));
			return;
		}//endif	

		int x;
		int y = 0;
		
		if(getZoomLevel() == pageIndexes[0]) turnPage();
		
		zoomPage = pageNumber + 1;

		// zoom in one level at a time up to the target level
		for(int i = getZoomLevel(); i < levelB; i++)
		{
			// The first step aims at the middle of the chosen page: a quarter of the book width
			// for the left page and three quarters for the right one. Later steps use the left
			// quarter. While a close-up is drawn, only points inside the zoom rectangle are used.
			if(i == pageIndexes[1])
			{
				if(pageNumber == leftPage)
					x = bookArea.width / 4;
				else
					x = (bookArea.width * 3) / 4;
			}//endif
			else
				x = bookArea.width / 4;

			if(closeUpDrawn)
			{
				if(zoomView.getZoomRect().contains(x,y))
				{
					if(zoomInAt(x, y))
						zoomView.zoomInAt(x, y);
				}
			}//endif
			else
			{
				if(zoomInAt(x, y))
					zoomView.zoomInAt(x, y);
			}//endelse
		}//endfor
	}

	// moves two pages at a time; the first page of a spread is kept even
	private final boolean advancePages2(boolean rightToLeft)
	{
		prevLeftPage = leftPage;
		prevRightPage = rightPage;

		// The loader moves forward when the requested direction differs from the book's reading
		// direction and backward otherwise, two pages each time.
		if(rightToLeft ^ this.rightToLeft)
		{
			animating = !loader.nextPage();
			animating = !loader.nextPage();
		}
		else
		{
			animating = !loader.previousPage();
			animating = !loader.previousPage();
		}//endif

		if(!this.rightToLeft)
		{
			leftPage = loader.getCurrentPage();
			rightPage = loader.peekNextPage();
			// An odd start page is moved back by one, so page 5 becomes the spread 4 and 5.
			if(leftPage % 2 != 0)
			{
				leftPage = leftPage - 1;
				loader.setPage(leftPage);
				leftPage = loader.getCurrentPage();
				rightPage = loader.peekNextPage();
			}//endif
		}//endif
		else
		{
			rightPage = loader.getCurrentPage();
			leftPage = loader.peekNextPage();
			if(rightPage % 2 != 0)
			{
				rightPage = rightPage - 1;
				loader.setPage(rightPage);
				rightPage = loader.getCurrentPage();
				leftPage = loader.peekNextPage();
			}
		}//endelse
		
		return animating;
	}
		
	public final int handle_getCurSlidePage()
	{
		// Returns 0 while singlePage is still -1.
		return singlePage + 1;
	}

	public final void handle_setHiddenPage(String value)
	{
		// The hidden page list is set only once, and later calls are ignored.
		if(loader.allowedPages == null)
			loader.allowedPages = parseSortedIntList(value, ","); 
		return;
	}

	public final void handle_pressSpeedDown()
	{
		zoomIn();
	}

	public final int handle_getBuildNumber()
	{
		return Integer.parseInt(buildNumber);
	}

//############# draw part ##############//

	// draws one link area, with its tint, image and mouse tag
	private final void paintPageItem(Graphics g, LinkArea page, int group, Rectangle bounds)
	{
		if (page.shapeType == 2)
		{			
			boolean alt = closeUpLocked && dragMode == group;
			int pos = zoomView.classifyRect(page.bounds);

			// classifyRect values: -2 spans both pages, -1 draws nothing and skips the mouse tag,
			// 0 uses this page, and 1 uses the next page if there is one.
			switch(pos)
			{
				case -2:
					page.paintSplitMosaic(g, this, pageImages[0][page.pageIndex], pageImages[0][page.pageIndex + 1], pos, zoomView);
					break;
				case -1:
					return;
				case 0:
					page.paintPopupMosaic(g, this, pageImages[0][page.pageIndex], pos, zoomView);
					break;
				case 1:
					if((page.pageIndex + 1)  < pageImages[0].length)
						page.paintPopupMosaic(g, this, pageImages[0][page.pageIndex + 1], pos, zoomView);
					else
						return;
					break;					
			}//endswitch

		}//endif
		else
		{	
			if(!page.hasSize)
			{
				if((page.enabled) && page.urlValid)
				{
					if(closeUpLocked && dragMode == group)
						g.drawImage(page.scaledImage, bounds.x, bounds.y, this);
					else
						g.drawImage(page.image, bounds.x, bounds.y, this);
				}
				else if(!page.enabled && !page.opened && page.urlValid && !page.hasSize && (blankImage != null))
					g.drawImage(blankImage, bounds.x, bounds.y, this);
			}//endif
			else
			{
				boolean zoomed = getZoomLevel() > pageIndexes[1];
				Rectangle area = zoomView.getPanBounds();
				area.setLocation(0, 0);
				// tint images are created on first use and shared when their colours are equal
				if(closeUpLocked && dragMode == group)
				{
					if(zoomed)
					{
						if((leftZoomImage == null) && (flickerColor1 != null))
						{
							if(flickerColor1.equals(editColor1) && (leftZoomAlt != null))
								leftZoomImage = leftZoomAlt;
							else
								leftZoomImage = ImageUtils.createTintedImage(this, area.width, area.height, flickerColor1, blurRadius);
						}//endif					
						page.paintArea(g, bounds, this, area, true, leftZoomImage, zoomed, borderThickness, borderColor);
					}//endif
					else
					{
						if((leftZoomAlt == null) && (editColor1 != null))
						{
							if(editColor1.equals(flickerColor1) && (leftZoomImage != null))
								leftZoomAlt = leftZoomImage;
							else
								leftZoomAlt = ImageUtils.createTintedImage(this, area.width, area.height, editColor1, blurRadius);
						}//endif
						page.paintArea(g, bounds, this, area, true, leftZoomAlt, zoomed, borderThickness, borderColor);
					}//endelse
				}//endif
				else
				{
					if(zoomed)
					{
						if((rightZoomImage == null) && (flickerColor2 != null))
						{
							if(flickerColor2.equals(editColor2) && (rightZoomAlt != null))
								rightZoomImage = rightZoomAlt;
							else
								rightZoomImage = ImageUtils.createTintedImage(this, area.width, area.height, flickerColor2, blurRadius);
						}//endif
						page.paintArea(g, bounds, this, area, false, rightZoomImage, zoomed, borderThickness, borderColor);
					}//endif
					else
					{
						if((rightZoomAlt == null) && (editColor2 != null))
						{
							if(editColor2.equals(flickerColor2) && (rightZoomImage != null))
								rightZoomAlt = rightZoomImage;
							else
								rightZoomAlt = ImageUtils.createTintedImage(this, area.width, area.height, editColor2, blurRadius);
						}//endif
						page.paintArea(g, bounds, this, area, false, rightZoomAlt, zoomed, borderThickness, borderColor);
					}//endelse

					if(gotoPending && flickerLink == page.groupId)
					{
						drawBlinkingBorder(g, bounds, borderThickness, borderColor);
					}//endif
				}//endelse
				if(page.shapeType == 4)
				{
					if((page.enabled) && page.urlValid)
					{
						if(closeUpLocked && dragMode == group)
							g.drawImage(page.scaledImage, bounds.x, bounds.y, this);
						else
							g.drawImage(page.image, bounds.x, bounds.y, this);
					}
					else if(!page.enabled && !page.opened && page.urlValid && !page.hasSize && (blankImage != null))
						g.drawImage(blankImage, bounds.x, bounds.y, this);
				}//endif
			}//endelse
		}//endelse

		Rectangle rect = null;

		if(!editState.enabled && shouldShowMouseTag())
		{
			if(closeUpLocked)
				rect = drawOverlay(g, cursorPos.x, cursorPos.y, 0);
			else
				rect = drawOverlay(g, cursorPos.x, cursorPos.y, 1);
		}//endif
		
		if(rect == null) rect = new Rectangle(0, 0, 0, 0);

		// keep the comment of the hovered link and the area of its tag
		if (closeUpLocked && (dragMode == group) && hotspotsEnabled && page.hasComment)
		{
			editLinkValue = page.comment;
			editRect = rect;
		}//endif
	}

	public final int handle_getRotateEnable()
	{
		if(loaded)
			return 1;
		else
			return 0;
	}

	private final Rectangle pageRectAt(int pageNumber)
	{
		// Negative numbers and pages not found give null.
		if (pageNumber < 0)
			return null;

		LinkArea page = findPage(pageNumber);

		if (page != null)
			return page.areaBounds;
		else
			return null;
	}


	private final void fireEventNoArgs(String eventName)
	{
		// One empty argument makes the call f('').
		fireJsEvent(eventName, new String[] { "" });
	}

	// calls the page script function registered for the event
	private final void fireJsEvent(String eventName, String[] args)
	{
		// Events without a registered function are ignored.
		String JSFunc = (String)eventMap.get(eventName);
		if(JSFunc == null) return;
		JSObject win = null;
		
		try
		{
			// If no window is obtained, win stays null and the call below ends in the second
			// catch.
			win = JSObject.getWindow(this);
		}//endtry
		catch(JSException e)
		{
			System.out.println("[fire_Event] JSException : JSObject를 생성하지 못했습니다.");
		}//endcatch
		try
		{
			String params = "";

			// Each argument is wrapped in single quotes with backslashes and quotes escaped, so
			// it's becomes 'it\'s'. Arguments are joined by commas.
			for(int i = 0; i < args.length; i++)
			{
				params += "'";
				params += String.valueOf(args[i]).replace("\\", "\\\\").replace("'", "\\'");
				params += "'";

				if(i + 1 < args.length) params += ",";
			}//endfor
			
			String[] redArgs = new String[3];
			redArgs[0] = JSFunc;
			// The page function receives the function name, the full call text and "0".
			redArgs[1] = JSFunc + "(" + params + ")";
			redArgs[2] = "0";
			win.call("dBook_EventFunc333", redArgs);
		}//endtry
		catch(Exception e)
		{
			System.out.println("[fire_Event] Exception : " + JSFunc + "() 자바스크립트 함수가 존재하지 않습니다");
		}//endcatch
	}

	private final boolean isSlideMode()
	{
		boolean flag = false;

		if(editEnabled && (editArea != null))
		{
			// True only with edits enabled, an edit area set, zoom above pageIndexes[1] and no
			// pending check.
			flag = getZoomLevel() > pageIndexes[1] && !checkPending ? true : false;
		}//endif

		return flag;
	}

	private final void setEditedBounds(LinkArea page, int mode, int x, int y, int w, int h, String id)
	{
		// Pages not visible to id are left unchanged, and the page script gets an editLink event
		// with "invalidEdit".
		if(page.isVisibleTo(id))
		{
			int tx, ty;
			int s;
			
			if(currentPage == 0)
				s = 0;
			else if(mode == 0)
				s = currentPage - 1;
			else
				s = currentPage - mode;

			tx = x << s;
			ty = y << s;
				
			x = tx;
			y = ty;
			w = w << s;
			h = h << s;
	
			applyRectDelta(page.bounds, x, w, y, h, page);
		}//endif
		else
			fireJsEvent("editLink", new String[] { "invalidEdit" });

	}
	
	private final void applyRectDelta(Rectangle bounds, int x, int w, int y, int h, LinkArea page)
	{
		// x and y move the near edge while the far edge stays put, and w and h then grow the size.
		// A negative size is flipped so the rectangle stays positive. For example, x 10 and width
		// 20 shifted by x 30 give x 40 and width -10, corrected to x 30 and width 10.
		bounds.x += x;
		bounds.width -= x;
		bounds.width += w;
		if(bounds.width < 0)
		{
			bounds.x += bounds.width;
			bounds.width = -bounds.width;
		}//endif
		bounds.y += y;
		bounds.height -= y;
		bounds.height += h;
		if(bounds.height < 0)
		{
			bounds.y += bounds.height;
			bounds.height = -bounds.height;
		}//endif
		page.position.x = bounds.x >> lastPageIndex;
		page.position.y = bounds.y >> lastPageIndex;

		page.x2 = bounds.width >> lastPageIndex;
		page.y2 = bounds.height  >> lastPageIndex;
	}

	private final void editPageBounds(int nodeIndex, int mode, int x, int y, int w, int h, String id)
	{
		LinkArea page = findPage(nodeIndex);

		if (page == null)
			return;
		
		setEditedBounds(page, mode, x, y, w, h, id);
	}

	private final void paintItemIfVisible(Graphics g, LinkArea page)
	{
		if(page == null) return;

		int group = page.groupId;
		Rectangle area = page.areaBounds;
		if(area == null) return;

		// Nothing is drawn while a close-up is drawn. In edit mode the active page, or every page
		// when none is active, gets only its handles, and other pages are painted under their
		// handles.
		if(!closeUpDrawn)
		{
			if((editState != null) && editState.enabled)
			{
				if(page.isVisibleTo(editLinkName))
				{
					if((activePage != null) && activePage == page)
					{
						editState.drawHandles(g, page, area, currentItem);
					}//endif
					else if(activePage == null)
					{
						editState.drawHandles(g, page, area, currentItem);
					}//endif
					else
					{
						paintPageItem(g, page, group, area);
						editState.drawHandles(g, page, area, currentItem);
					}//endelse
				}//endif
				else
				{
					paintPageItem(g, page, group, area);
					editState.drawHandles(g, page, area, currentItem);
				}//endelse
			}//endif
			else
				paintPageItem(g, page, group, area);
		}//endif
	}

	private final void paintPageIndex(int pageIndex, Graphics g)
	{
		if(pageLists == null) return;
		if(pageLists[pageIndex] == null) return;
		int size = pageLists[pageIndex].size();
		LinkArea page;  
		
		for(int i = 0; i < size; i++)
		{
			page = (LinkArea)pageLists[pageIndex].elementAt(i);
			if((page != null) && page.urlValid)
				paintItemIfVisible(g, page);
		}//endfor
	}


	public final void update(Graphics g)
	{
		if(!ready) {
			paintInvalidContent(g);
			return;
		}//endif
		
		// Until the back buffer exists, only a message is drawn, and building waits for a nonzero
		// applet size.
		if(!backBufferReady)
		{//createBackBuffer 생성과정임!!!
			g.drawString("initializing imgOffScreen...", 5, 20);
			if((getSize().width != 0) && (getSize().height != 0))
				createBackBuffer();
			return;
		}//endif
		
		runPendingAction(true);

		if(flipDone) return;

		// A pending close-up repaints itself on each pass. closeUpRequested is true only while
		// paintBook2 runs.
		if(closeUpPending && !animating)
		{
			closeUpRequested = true;
			paintBook2(g);
			repaint();
			closeUpRequested = false;
			return;
		}//endif
		closeUpRequested = false;

		paintBook(g);
	}

	private final void paintVisiblePages(Graphics g)
	{
		if(!ready2) return;
		refreshPageList();
		// In double-page mode the links of both pages are drawn.
		if(doublePage)
		{
			paintPageIndex(leftPage, g);	
			paintPageIndex(rightPage, g);
		}//endif
		else
			paintPageIndex(singlePage, g);
	}

	public final boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height)
	{			
		repaint();
		// Every notice repaints. Returning false once ALLBITS arrives stops further updates for
		// that image.
		if((infoflags & ALLBITS) == 0)
			return true;
		else
			return false;
	}
}

package fenveRa;

import java.applet.Applet;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.net.URL;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

public class dBook extends Applet implements Runnable, MouseListener, MouseMotionListener, ActionListener, KeyListener {
    private final String version = "1.57.03";
    private final String buildNumber = "1074";
    private final String releaseCode = "F0909";

    private final int shortDelay = 1000;
    private final int longDelay = 2000;
    private boolean FS_firstLoad = true;

    private final int pageStep = 1;

    private int[] pageOffsets2;
    private final int defaultSize = 100;
    private final int timeoutMs = 60000;
    private final int cycleDelay = 1000;

    private boolean autoScroll = true;

    public boolean closeUpActive = false;

    private boolean loaded;
    private boolean busy2;

    private boolean[][] pageLoaded = new boolean[5][];
    private int[] pageIndexes;
    private int currentChapter;

    private int currentPage;
    private int lastPageIndex;
    protected int firstPage2;
    protected int lastPage;
    protected String bookId;
    private Point dragOrigin;

    private Point cursorPos = new Point();
    private Point dragPoint = new Point();
    private Dimension pageSize;
    private Dimension viewSize;
    private Dimension minSize;
    private Rectangle bookArea;
    private Rectangle viewBounds;

    private Rectangle baseBounds = new Rectangle();
    private Rectangle closeUpBounds2;

    private Image backBuffer = null;

    protected Image[][] pageImages = new Image[5][];

    protected Point[][] hotspots = new Point[5][];

    private URL mediaUrl = null;

    private byte encodingMode = 0;
    private byte[] copyrightBytes = null;

    protected MediaTracker[] mediaTrackers;
    private PageTurner loader;

    private boolean dragEnabled = false;

    private Rectangle zoomClip = new Rectangle();

    private int leftPage;
    private int rightPage;
    private boolean flipForward;

    SlideShow bookmarks = null;

    int hotspotIndex = 0;
    ImageFrame bookLoader;
    private boolean checkPending = true;
    private boolean ignoreDrag = false;
    private boolean rightToLeft = false;

    private MouseTagSet mouseTags;

    private String[] paramNames = null;
    private String[] paramValues = null;


    private boolean drawnPartial = false;
    private int initStep = 0;

    private PageFader annotationTool;
    private HotSpotTracker linkTool;
    private HitTester bookmarkTool;
    private AutoPlayer autoPlayer;
    private boolean autoTurn = false;

    private SplashScreen linkHandler;
    private boolean linkReady = false;

    private boolean ready3 = false;

    private int dragMode;

    private PostHandler bookManager = null;
    private boolean dragged = false;

    boolean doublePage = true;
    int singlePage = -1;

    private Rectangle editArea = null;
    private Rectangle closeUpBounds = null;
    private boolean linkClicked = false;
    private boolean innerClicked = false;
    
    private boolean floating = true;
    private int horzOffset = 10;
    private int vertOffset = 10;
    private int bufferPercent = 100;
    private int navigatorPos = 0;
    boolean backBufferReady = false;

    RecordTable linkLog = null;
    CursorResolver editState;

    boolean editSelecting = false;

    int cursorType = -1;
    String editLinkName = null;

    int layoutMode = 1;
    ZoomView zoomView = null;
    PageRenderer imageRenderer = null;

    LinkDescription description = null;

    boolean keyActive = false;

//==========================================================================================
// 보안 처리
//==========================================================================================
    private final void mixBytes(Point prms, byte[] buffer) {
        if (encodingMode == 1 || encodingMode == 2) {
            int index = 100;
            if (encodingMode == 2) {
                index = copyrightBytes.length * 2;
            }
            int newIndex = prms.y > index ? index : prms.y;
            if (encodingMode == 2) {
                int maxLen = copyrightBytes.length;
                int curLen = prms.y > maxLen ? maxLen : prms.y;
                for (int i = 0; i < curLen; i++) {
                    buffer[i] = ((byte) (buffer[i] ^ copyrightBytes[i]));
                }
            }
            // Seed from the low 8 bits of x XOR y. For example, x = 0x1234 and y = 0x56 give
            // 0x1262, so the seed is 0x62.
            byte rate = (byte) ((prms.x ^ prms.y) & 0xFF);
            buffer[0] = ((byte) (buffer[0] ^ rate));
            // Each byte from index 1 up to newIndex-1 is XORed with the byte before it after that
            // byte has already changed, so the effect is cumulative and only a right-to-left pass
            // undoes it. For example, with y = 40 in mode 1 bytes 1..39 change. Reordering the
            // three steps changes the result.
            for (int i = 0; i <= newIndex - 2; i++) {
                buffer[(i + 1)] = ((byte) (buffer[(i + 1)] ^ buffer[i]));
            }
            return;
        }
    }

    
    public final int handle_getLeftPrintName() {
        return setPrintTarget(leftPage);
    }

    public final int handle_getRightPrintName() {
        return setPrintTarget(rightPage);
    }

    public final void keyReleased(KeyEvent e) {
        keyActive = false;
    }

    public final int handle_getPageWidth() {
        return pageSize.width;
    }

    public final int handle_getZoomWidth() {
        return zoomView.getZoomWidth();
    }

    private final void paintBook(Graphics onScreen) {
		if (onScreen == null)
		{
            return;
		}

        if (backBuffer == null)
        {
            return;
        }
        Graphics offScreen = backBuffer.getGraphics();

        if (bookmarks != null) {
            bookmarks.paint(offScreen);
        }

        if (bookLoader != null) {
            bookLoader.paint(offScreen);
        } else {
            clearOutside(offScreen, zoomView.getBookBounds(), viewBounds);
        }

        // Reset each frame so a value left from the last paint cannot suppress page drawing.
        // Selection and pages are skipped only if the flag is set again before the check below.
        drawnPartial = false;

        if (zoomView != null) {
            bookArea.setBounds(zoomView.getBookBounds());
        }
        // This context has its origin at the top-left of the book, so page drawing and cursor
        // overlays use book-relative coordinates.
        Graphics clipped = offScreen.create(bookArea.x, bookArea.y, bookArea.width, bookArea.height);

        paintPage(clipped, offScreen);

        if (!drawnPartial) {
            paintSelection(offScreen);
            paintPages(clipped);
        }

        if (hasEffectPending()) {
            annotationTool.paint(clipped, zoomView, bookArea, getZoomLevel(), doublePage, ignoreDrag);
            // Requesting another paint while the effect animates advances it by one frame per
            // paint.
            if (annotationTool.isAnimating(zoomView, ignoreDrag)) {
                this.repaint();
            }
        }

        if (isLoaderBusy()) {
            linkHandler.paint(clipped);
        }

        HotSpotRegion region = null;
        if (canShowCloseUp()) {
            region = getHotspotRegion();
            if (region != null) {
                region.draw(clipped, cursorPos.x, cursorPos.y, bookArea, backBuffer, this);
            }
        }

        if (!autoScroll && getZoomLevel() >= pageIndexes[1] && !ignoreDrag && !checkPending && canTurnPage() == true) {
            paintAt(cursorPos.x, cursorPos.y, clipped);
        }

        clipped.dispose();
        offScreen.dispose();
        System.gc();

        if (backBuffer != null) {
            // Everything drawn into backBuffer after this copy appears on screen only at the next
            // paint.
            onScreen.drawImage(backBuffer, 0, 0, this);
            Graphics s = backBuffer.getGraphics();
            Graphics d = s.create(bookArea.x, bookArea.y, bookArea.width, bookArea.height);
            if ((!autoScroll) && (getZoomLevel() >= pageIndexes[1]) && (!ignoreDrag) && (!checkPending) && (canTurnPage() == true)) {
                paintAt(cursorPos.x, cursorPos.y, d);
            }

            d.dispose();
            s.dispose();
            if ((this.canShowCloseUp()) && (region != null)) {
                region.finish(backBuffer, this);
            }
        }
    }

    /**
     * Javascript 호출시 타이밍 조절
     */
    private final void injectEventScript() {
    	JSObject window = null;
    	try {

            window = JSObject.getWindow(this);

        } catch (JSException exception) {
        	System.out.println("[fire_Event] JSException : JSObject를 생성하지 못했습니다.");
        }

    	try {

        	String strTimingControl = "";
        	// This defines a page-level function that evaluates its first argument at once and
        	// schedules the second after the given delay. The tabs are only padding.
        	strTimingControl += "function dBook_EventFunc333( strFuncName, strArgFunc, strTime ) {\t";
        	strTimingControl += "\ttry {\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t";
        	strTimingControl += "\t\teval(strFuncName);\t\t\t\t\t\t";
        	strTimingControl += "\t\tsetTimeout(strArgFunc, strTime);\t\t\t\t\t\t";
        	strTimingControl += "\t} catch (e) { }\t\t\t\t\t\t\t\t\t\t\t\t\t";
        	strTimingControl += "}\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t";

            // If getWindow failed, window is still null and this call throws, which the catch
            // below reports.
            window.eval(strTimingControl);

        } catch (Exception e) {

        	System.out.println("[fire_Event] Exception : 이벤트 함수 생성 실패");
        }
    }

    public final String handle_getPageDescription(int key) {
        return description.getLinkParam(key);
    }

    private final void logError(String msg) {
        System.err.println(msg);
    }

    public final int handle_getBookAreaTop() {
        return bookArea.y;
    }

    private final void advanceInit() {
        int dwMaxStep = 7;
        // Runs one init step per call, so the caller must keep calling until initStep becomes -1.
        initStep++;
        if (initStep == 1) {
            readFeatureParams();
            initPageLabel();
            initSplash();
            initPageArrow();
            
            if (autoTurn == true) {
            	flipPages(!rightToLeft);
            }
        } else if (initStep == 2) {
            // ready3 gates every API entry point and mouse handler, so nothing responds before the
            // second init call.
            ready3 = true;
        } else if (initStep == 3) {
            readZoomBoxParams();
            loadGuideImages();
        } else if (initStep == 4) {
            initCloseUpBox();
        } else if (initStep == 5) {
            initScrollArrow();
            readNavigatorParams();
        } else if (initStep == 6) {
            // nothing to do at this step
        } else if (initStep == dwMaxStep) {
            initPostHandler();
        } else {
            // After step 7 the next call lands here, so initFinished fires once the steps run out
            // and the log below prints -1/7. Another call would raise initStep to 0, which also
            // falls into this branch.
            initStep = -1;
            fireEventNoArgs("initFinished");
            System.out.println("initialized...!");
        }
        System.out.println(" m_nInitialized(" + initStep + "/" + dwMaxStep + ")");
    }

    private final void refreshView(int nWidth, int nHeight) {
        zoomView.refresh();
    }

    //============================= API =====================================
    public final void handle_createLink() {
        if (ready3 == false) {
            return;
        }
        handle_createLink(null);
    }

    public final void handle_createLink(String tag) {
        if (ready3 == false) {
            return;
        }
        handle_createLink(tag, null);
    }

    public final void handle_createLink(String tag, String proc) {
        if (ready3 == false) {
            return;
        }
        if (editState == null) {
            return;
        }
        if (!linkReady) {
            return;
        }
        if (editState.editing) {
            // An edit already in progress is closed first, so the cursor resets before the new
            // area is taken.
            handle_editLink(false, tag); // Cursor Reset
        }
        // An empty tag or proc is treated the same as null.
        if (tag != null) {
            if (tag.length() == 0) {
                tag = null;
            }
        }

        handle_editLink(true, tag); /* 영역 업데이트 */
        if (!editState.editing) {
            editState.editing = true;
        }
        if (proc != null) {
            if (proc.length() == 0) {
                proc = null;
            }
        }

        createLink(tag, proc);
    }

    public final void handle_removeLink(String tag, int indent) {
        if (ready3 == false) {
            return;
        }
        if (editState == null) {
            return;
        }
        if (!linkReady) {
            return;
        }
        updateLinkById(tag, indent);
    }

    final String replaceAll(String sTarget, String sOriginal, String sNew) {
        StringBuffer buf = new StringBuffer();
        int index = -1;
        // sTarget must be non-null because indexOf runs before any null test. sOriginal must be
        // non-empty, or it matches at index 0 every pass and the loop never advances. For example,
        // replaceAll("a-b-c", "-", "+") gives "a+b+c".
        index = sTarget.indexOf(sOriginal);
        while ((sTarget != null) && (index >= 0)) {
            if (index > 0) {
                buf.append(sTarget.substring(0, index));
                buf.append(sNew);
                sTarget = sTarget.substring(index + sOriginal.length());
            } else if (index == 0) {
                buf.append(sNew);
                sTarget = sTarget.substring(index + sOriginal.length());
            }
            if (sTarget != null) {
                index = sTarget.indexOf(sOriginal);
            }
        }
        if (sTarget != null) {
            buf.append(sTarget);
        }
        return buf.toString();
    }

    public final void handle_removeLink() {
        if (ready3 == false) {
            return;
        }
        if (editState == null) {
            return;
        }
        // Removal applies only while an edit is in progress.
        if (!editState.editing) {
            return;
        }
        if (!linkReady) {
            return;
        }
        setLinkName(editLinkName);
    }

    public final String handle_getLinkParam(int tag) {
        return handle_getLinkParam(tag, ";");
    }

    public final String handle_getLinkParam(int index, String delimiter) {
        String params = "";
        // The index is 1-based: 0 or less returns "", and so does an index past the last record.
        index--;
        if (index < 0) {
            return params;
        }
        if (linkLog == null) {
            return params;
        }
        if (linkLog.count() > index) {
            params = linkLog.getJoinedValues(index, delimiter);
        }
        return params;
    }

    public final void handle_putDescriptionParam(String link_param) {
        description.refreshLinks(link_param);
    }

    private final void computeThumbBounds() {
        // The thumbnail box is computed only while editArea is null. A navigatorPos outside 0..3
        // leaves it null, so the work repeats on every call.
        if (editArea == null) {
            int iOrgWidth = pageSize.width;
            int iOrgHeight = pageSize.height;
            int nMaxWidth = bufferPercent;
            int nMaxHeight = bufferPercent;

            if (doublePage == true) {
                iOrgWidth *= 2;
                nMaxWidth *= 2;
            }

            // This always halves at least once, even when the page already fits, then keeps
            // halving until both sides fit the bufferPercent box. For example, a double page of
            // 800x1000 (1600 wide) with bufferPercent 100 (200 allowed wide) ends at 100x62.
            do {
                iOrgWidth = iOrgWidth >> 1;
                iOrgHeight = iOrgHeight >> 1;
            } while ((iOrgWidth > nMaxWidth)
                    || (iOrgHeight > nMaxHeight));

            if (iOrgHeight % 2 != 0) {
                iOrgWidth--;
            }
            if (iOrgHeight % 2 != 0) {
                iOrgHeight--;
            }

            // navigatorPos 0 places the box top-right, 1 top-left, 2 bottom-left and 3
            // bottom-right, each inset by horzOffset and vertOffset.
            if (navigatorPos == 0) {
                editArea = new Rectangle(bookArea.x + bookArea.width - horzOffset - iOrgWidth, bookArea.y + vertOffset, iOrgWidth, iOrgHeight);
            } else if (navigatorPos == 1) {
                editArea = new Rectangle(bookArea.x + horzOffset, bookArea.y + vertOffset, iOrgWidth, iOrgHeight);
            } else if (navigatorPos == 2) {
                editArea = new Rectangle(bookArea.x + horzOffset, bookArea.y + bookArea.height - vertOffset - iOrgHeight, iOrgWidth, iOrgHeight);
            } else if (navigatorPos == 3) {
                editArea = new Rectangle(bookArea.x + bookArea.width - horzOffset - iOrgWidth, bookArea.y + bookArea.height - vertOffset - iOrgHeight, iOrgWidth, iOrgHeight);
            }
            closeUpBounds = new Rectangle();
        }
    }

    private final void layoutBook() {
        updateState();

        if (backBufferReady == false) {
            return;
        }

/* 북렌더링용 중심점 조정 부분*/

        int pageWidth = 0;
        int pageHeight = 0;

        // Mode 2 stacks the two pages vertically; every other mode places them side by side.
        switch (layoutMode) {
            case 2: {
                pageWidth = pageSize.width;
                pageHeight = (doublePage == true) ? pageSize.height << 1 : pageSize.height;
                break;
            }
            default: {
                pageWidth = (doublePage == true) ? pageSize.width << 1 : pageSize.width;
                pageHeight = pageSize.height;
            }
        }

        // The book is centred in the view. For example, a 1000x700 view with a 400x600 double page
        // gives an 800x600 book at (100, 50). A book larger than the view gets a negative origin.
        int iSideMargin = (viewBounds.width - pageWidth);
        int iTopMargin = (viewBounds.height - pageHeight);

        bookArea = new Rectangle(iSideMargin >> 1, iTopMargin >> 1, pageWidth, pageHeight);

        baseBounds.setBounds(bookArea);
        // The zoom clip is half the book's width and height.
        zoomClip.setBounds(0, 0, bookArea.width >> 1, bookArea.height >> 1);

        // The skin is loaded only when the bookSkinImage parameter is present.
        String skinInfo = getParameter("bookSkinImage");
        if (skinInfo != null) {
            bookLoader = new ImageFrame(bookArea, closeUpBounds2, this);
            int dwParamSets = splitPairs(skinInfo, ";");
            bookLoader.loadImages(dwParamSets, paramNames, paramValues);
        }

        imageRenderer = new PageRenderer();
        imageRenderer.setViewport(baseBounds, pageSize);

    }

    private final void turnPage2() {
        if (getZoomLevel() != getTargetZoom()) {
            zoomView.reset();
            endZoomAndReset();
        }
        
        flipForward = true;
        
        // Zoom is cleared first so the turn starts from the base view. Right-to-left books advance
        // from firstPage2 instead of lastPage.
        if (gotoPage((!rightToLeft) ? lastPage + 1 : firstPage2 + 1) == true) {
            setFlipping(true);
            repaint();
        }
    }

    private final void finishTurn() {
        // The view refreshes only on the first finish after checkPending was cleared, because the
        // flag is set again right after.
        if (!checkPending) {
            refreshView();
        }
        checkPending = true;
        endRotate();
        setFlipping(false);
        if (getZoomLevel() == getTargetZoom()) {
            loader.reset();
            if (currentPage > pageIndexes[1]) {
                setZoomLevel(pageIndexes[1] + 1);
                refreshView(pageSize.width, viewSize.width);
            }
            if (isBookLoaded()) {
                bookManager.update();
            }
        } else {
            updateFrame();
        }
    }

//==========================================================================================
// PAGE RENDERING
//==========================================================================================
    /**
     * 새로 페이지를 그려주는 함수
     **/
    private final void drawPages(Graphics canvas, int resId) {
        Rectangle pageImageRect = null;
        int iLevel = getZoomLevel() - 1;
        int p_Mode = zoomView.renderMode;

        Object mt = null;
        int pageIndex = 0;

        // double pages
        if (doublePage || singlePage == leftPage) {
            for (pageIndex = 0; pageIndex < pageOffsets2[p_Mode]; pageIndex++) {
                if ((pageImageRect = zoomView.getPageRect(0, pageIndex, viewBounds)) != null) {
                    // Status 8 is MediaTracker.COMPLETE. Passing true also starts loading a tile
                    // that has not begun.
                    boolean isLoaded = (pageLoaded[p_Mode][pageIndex] && pageImages[p_Mode][pageIndex] != null) && mediaTrackers[p_Mode].statusID(pageIndex, true) == 8;

                    if (isLoaded) {
                        canvas.drawImage(pageImages[p_Mode][pageIndex], pageImageRect.x, pageImageRect.y, pageImageRect.width, pageImageRect.height, this);
                    } else {
                        // When a tile is missing and mediaUrl is set, the rest of this frame is
                        // abandoned and another paint is queued, so pages fill in across repaints.
                        loadPageImage(pageIndex, p_Mode);
                        if (this.mediaUrl != null) {
                            this.repaint();
                            return;
                        }
                    }
                }
            }
        }

        if (doublePage || singlePage == rightPage) {

            for (pageIndex = 0; pageIndex < pageOffsets2[p_Mode]; pageIndex++) {

                if (doublePage) {
                    pageImageRect = zoomView.getPageRect(1, pageIndex, viewBounds);
                } else {
                    pageImageRect = zoomView.getPageRect(0, pageIndex, viewBounds);
                }

                if (pageImageRect != null) {
                	
                    boolean isLoaded = (pageLoaded[p_Mode][pageIndex + pageOffsets2[p_Mode]] && pageImages[p_Mode][pageIndex + pageOffsets2[p_Mode]] != null) && mediaTrackers[p_Mode].statusID(pageIndex + pageOffsets2[p_Mode], true) == 8;

                    if (isLoaded) {
                        canvas.drawImage(pageImages[p_Mode][pageIndex + pageOffsets2[p_Mode]], pageImageRect.x, pageImageRect.y, pageImageRect.width, pageImageRect.height, this);
                    } else {
                        try {
                            loadPageImage2(pageIndex, p_Mode);
                            if (this.mediaUrl != null) {
                                this.repaint();
                                return;
                            }
                        } catch (ArrayIndexOutOfBoundsException eio) {
                        	
                        }
                    }
                }
            }
        }
    }

    /**
     * 페이지이미지를 zoom or 축소화면에 맞게 그려주는 함수
     **/
    private final void drawPageLayer(Graphics canvas, int resId) {
        Rectangle pageImageRect = null;
        int iLevel = getZoomLevel() - 1;
        int p_Mode = zoomView.renderMode;

        Object mt = null;
        int pageIndex = 0;

        Rectangle canvasRect = zoomView.getCanvasBounds();
        canvasRect.setLocation(0, 0);

        // double pages
        if (doublePage || singlePage == leftPage) {

            for (pageIndex = 0; pageIndex < pageOffsets2[p_Mode]; pageIndex++) {
                if ((pageImageRect = zoomView.getLayerRect(0, pageIndex, canvasRect)) != null) {
                    boolean isLoaded = (pageLoaded[p_Mode][pageIndex] && pageImages[p_Mode][pageIndex] != null) && mediaTrackers[p_Mode].statusID(pageIndex, true) == 8;

                    if (isLoaded) {
                        canvas.drawImage(pageImages[p_Mode][pageIndex], pageImageRect.x, pageImageRect.y, pageImageRect.width, pageImageRect.height, this);
                    } else {
                        loadPageImage(pageIndex, p_Mode);
                        if (this.mediaUrl != null) {
                            this.repaint();
                            return;
                        }
                    }
                }
            }
        }

        if (doublePage || singlePage == rightPage) {
            for (pageIndex = 0; pageIndex < pageOffsets2[p_Mode]; pageIndex++) {
                if ((pageImageRect = zoomView.getLayerRect(1, pageIndex, canvasRect)) != null) {

                    boolean isLoaded = (pageLoaded[p_Mode][pageIndex + pageOffsets2[p_Mode]] && pageImages[p_Mode][pageIndex + pageOffsets2[p_Mode]] != null) && mediaTrackers[p_Mode].statusID(pageIndex + pageOffsets2[p_Mode], true) == 8;

                    if (isLoaded) {
                        canvas.drawImage(pageImages[p_Mode][pageIndex + pageOffsets2[p_Mode]], pageImageRect.x, pageImageRect.y, pageImageRect.width, pageImageRect.height, this);
                    } else {
                        try {
                            loadPageImage2(pageIndex, p_Mode);
                            if (this.mediaUrl != null) {
                                this.repaint();
                                return;
                            }
                        } catch (ArrayIndexOutOfBoundsException eio) {
                        }
                    }
                }
            }
        }
    }

    public final void handle_setFocusArea(boolean state, int nFocusLevel, int dwWidth, int dwHeight, int nLeft, int nTop) {
        setFocusArea(state, nFocusLevel, dwWidth, dwHeight, nLeft, nTop);
    }

    private final void resetView() {
        clearRenderPending();
        endZoomAndReset();
        zoomView.reset();
    }

//==========================================================================================
// Mouse & Key EVENT HANDLING
//==========================================================================================
    public final void mouseClicked(MouseEvent me) {
        if (ready3 == false) {
            return;
        }
        if (hasEffectPending()) {
            if (annotationTool.isBusy()) {
                return;
            }
        }
        int orgX = me.getX();
        int orgY = me.getY();

        // getModifiers equality matches only that button with no modifier keys held.
        if (isSlideShowAtRest() && me.getModifiers() == InputEvent.BUTTON1_MASK && hotspotIndex > 0) {
            return;
        }

        if (isBookmarkReady()) {
            if (me.getModifiers() == InputEvent.BUTTON1_MASK) {
                if (linkTool.isActive()) {
                    return;
                }
            }
        }

        // cursorPos is kept relative to bookArea, which matches the clipped Graphics used in
        // paintBook.
        orgX -= bookArea.x;
        orgY -= bookArea.y;

        if ((me.getModifiers() == InputEvent.BUTTON1_MASK) && isCloseUpShowing() && bookmarkTool.isVisible()) {
            bookmarkTool.setVisible(false);
            return;
        }

        if (bookArea.contains(me.getX(), me.getY())) {
            if (isSlideShowAtRest() && me.getModifiers() == InputEvent.BUTTON3_MASK) {
                return;
            }
        }

        repaint();
        cursorPos.x = orgX;
        cursorPos.y = orgY;
    }

    public final void mouseDragged(MouseEvent me) {
        if (ready3 == false) {
            return;
        }
        dragged = true;
        if (hasEffectPending()) {
            if (annotationTool.isBusy()) {
                return;
            }
        }

        int wX = me.getX();
        int wY = me.getY();
        int cX = wX - bookArea.x;
        int cY = wY - bookArea.y;
        if (isManualMode()) {
            if (bookmarkTool.contains(cX, cY)) {
                if (!bookmarkTool.isDraggable()) {
                    return;
                }
            }
        }

        // The delta is the previous position minus the current one, so it is positive when the
        // mouse moves left or up. The edit calls negate it to pass the actual movement.
        int dX = cursorPos.x - cX;
        int dY = cursorPos.y - cY;
        if (editSelecting) {
            switch (cursorType) {
                // Case 1 moves the whole link; cases 2 to 9 each pass the movement only to the
                // edge pair that the grabbed handle controls.
                case 1: {
                    editLinkById(dragMode, getZoomLevel(), -(dX), -(dY), editLinkName);
                    break;
                }
                case 2: {
                    editPageBounds(dragMode, getZoomLevel(), -(dX), -(dY), 0, 0, editLinkName);
                    break;
                }
                case 3: {
                    editPageBounds(dragMode, getZoomLevel(), 0, -(dY), 0, 0, editLinkName);
                    break;
                }
                case 4: {
                    editPageBounds(dragMode, getZoomLevel(), 0, -(dY), -(dX), 0, editLinkName);
                    break;
                }
                case 5: {
                    editPageBounds(dragMode, getZoomLevel(), 0, 0, -(dX), 0, editLinkName);
                    break;
                }
                case 6: {
                    editPageBounds(dragMode, getZoomLevel(), 0, 0, -(dX), -(dY), editLinkName);
                    break;
                }
                case 7: {
                    editPageBounds(dragMode, getZoomLevel(), 0, 0, 0, -(dY), editLinkName);
                    break;
                }
                case 8: {
                    editPageBounds(dragMode, getZoomLevel(), -(dX), 0, 0, -(dY), editLinkName);
                    break;
                }
                case 9: {
                    editPageBounds(dragMode, getZoomLevel(), -(dX), 0, 0, 0, editLinkName);
                    break;
                }
            }
        } else {
            if (getZoomLevel() > pageIndexes[1] && bookArea.contains(me.getX(), me.getY())) {
                setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
                if (checkPending == false) {
                    if (isSlideMode() && linkClicked) {
                        // A press outside the inner area drags the navigator box itself, and the
                        // box is kept inside the book's width and height.
                        if (innerClicked == false && floating) {
                            if (floating) {
                                editArea.x -= dX;
                                editArea.y -= dY;
                                if (editArea.x < 0) {
                                    editArea.x = 0;
                                }
                                if (editArea.y < 0) {
                                    editArea.y = 0;
                                }
                                if (editArea.x + (editArea.width) > bookArea.width) {
                                    editArea.x = (bookArea.width - editArea.width);
                                }
                                if (editArea.y + (editArea.height) > bookArea.height) {
                                    editArea.y = (bookArea.height - editArea.height);
                                }
                            }
                        } else {
                            // Inside the box, scrolling is scaled by the ratio of content size to
                            // thumbnail size, so a small thumbnail drag moves the page
                            // proportionally more.
                            double dX_ratio = (double) (zoomView.contentSize.width) / editArea.width;
                            double dY_ratio = (double) (zoomView.contentSize.height) / editArea.height;
                            int dX_S = (int) -(dX_ratio) * dX;
                            int dY_S = (int) -(dY_ratio) * dY;

                            zoomView.scrollBy((int) -(dX_ratio) * dX, (int) -(dY_ratio) * dY);
                        }
                    } else {
                        zoomView.scrollBy(dX, dY);
                    }
                } else if (dragEnabled) {
                    zoomView.dragBy(-(dX), -(dY));
                }
            }
        }
        setFlipping(false);
        repaint();
        // The position is stored only after handling, so the next drag event measures its delta
        // from here.
        cursorPos.x = cX;
        cursorPos.y = cY;
    }

    private final Rectangle drawOverlay(Graphics canvas, int x, int y, int resId) {
        // The tag sits 20 pixels right of and 22 below the cursor. It flips to the left when it
        // would pass the right edge and is clamped to the book's height and to zero. The return
        // value is the drawn rectangle, or null when no image exists.
        int pX = x + 20;
        int pY = y + 22;
        if (mouseTags == null) {
            return null;
        }
        Image tempImage = mouseTags.getImage(resId);
        if (tempImage == null) {
            return null;
        }
        int offsetX = tempImage.getWidth(this);
        int offsetY = tempImage.getHeight(this);
        if (pX + offsetX > bookArea.width) {
            pX = x - 20 - offsetX;
        }
        if (pY + offsetY > bookArea.height) {
            pY = bookArea.height - offsetY;
        }
        if (pX < 0) {
            pX = 0;
        }
        if (pY < 0) {
            pY = 0;
        }
        canvas.drawImage(mouseTags.getImage(resId), pX, pY, this);

        return new Rectangle(pX, pY, offsetX, offsetY);
    }

    private final int readPageOffsets(int start, int setIdx, int encryptMode, byte[] head, int[] posses) {

        // The entries are laid end to end: each one records (start offset, length) and the next
        // starts where it ends. For example, start 100 with lengths 30 and 50 gives (100,30) and
        // (130,50) and returns 180. setIdx picks the left or right block of n slots.
        for (int pageIndex = 0; pageIndex < pageOffsets2[encryptMode]; pageIndex++) {
            int dLength = readInt(head, posses);
            hotspots[encryptMode][pageIndex + setIdx * pageOffsets2[encryptMode]] = new Point(start, dLength);
            start += dLength;
        }
        return start;
    }

    public final boolean handle_changeViewSize(int nWidth, int nHeight) {
        setSize(nWidth, nHeight);
        // The flag is cleared before createBackBuffer so no paint uses a half-built buffer. The
        // method always returns true.
        backBufferReady = false;

        createBackBuffer();

        int pageWidth = 0;
        int pageHeight = 0;
        switch (layoutMode) {
            case 2: {
                pageWidth = pageSize.width;
                pageHeight = (doublePage == true) ? pageSize.height << 1 : pageSize.height;
                break;
            }
            default: {
                pageWidth = (doublePage == true) ? pageSize.width << 1 : pageSize.width;
                pageHeight = pageSize.height;
            }
        }

        int iSideMargin = (viewBounds.width - pageWidth);
        int iTopMargin = (viewBounds.height - pageHeight);
        bookArea = new Rectangle(iSideMargin >> 1, iTopMargin >> 1, pageWidth, pageHeight);

        baseBounds.setBounds(bookArea);
        zoomClip.setBounds(0, 0, bookArea.width >> 1, bookArea.height >> 1);

        zoomView.setViewSize(viewBounds.width, viewBounds.height);

        layoutNavigator(viewBounds);

        return true;
    }

    private final void clearLinkFlag() {
        this.linkReady = false;
    }

}

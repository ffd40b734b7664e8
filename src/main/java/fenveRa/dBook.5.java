package fenveRa;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.ImageObserver;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

public class dBook extends Applet
  implements Runnable, MouseListener, MouseMotionListener, ActionListener, KeyListener
{
  private final String version = "1.57.03";
  private final String buildId = "1074";
  private final String releaseId = "F0909";
  private String infoText;
  private final int shortDelay = 1000;
  private final int longDelay = 2000;
  private int currentDelay = 1000;
  private boolean firstPaint = true;
  private final int unitStep = 1;
  private int[] pageIds;
  private int[] levelSizes;
  private int[] pageOffsets2;
  private final int minDelay = 100;
  private boolean autoScroll = true;
  public boolean closeUpPending = false;
  private boolean started;
  private boolean[][] pageLoaded = new boolean[5][];
  private int[] pageIndexes;
  private int pageCount;
  private int lastPageIndex;
  protected int firstPage2;
  protected int lastPage;
  protected String[] pageNames;
  private Point pressPoint;
  private Point dragPoint;
  private Point cursorPos = new Point();
  private Dimension pageSize;
  private Dimension viewSize;
  private Rectangle bookArea;
  private Rectangle baseBounds = new Rectangle();
  private Rectangle closeUpBounds2;
  protected Image[][] pageImages = new Image[5][];
  protected Image leftImage = null;
  protected Image farImage = null;
  protected Image backImage = null;
  protected Image nextImage = null;
  protected Point[][] hotspots = new Point[5][];
  private URL mediaUrl = null;
  private String documentPath = null;
  protected MediaTracker[] mediaTrackers;
  private MediaTracker mediaTracker = new MediaTracker(this);
  private PageNavigator loader;
  private Rectangle zoomClip = new Rectangle();
  private int prevLeftPage;
  private int prevRightPage;
  private int leftPage;
  private int rightPage;
  private int flipOffset;
  private boolean flipForward;
  private int flipStep;
  private int delayTime = 1000;
  BookmarkList bookmarks = null;
  private Point cursorPoint = new Point(-1, -1);
  private boolean checkPending = true;
  private PagePreloader pageLoader;
  private int firstVisiblePage = 1;
  private int lastVisiblePage;
  private LinkArea[] hotspotArray;
  private boolean rightToLeft = false;
  private boolean autoLink = false;
  private boolean closeUpLocked = false;
  private boolean repaintNeeded = false;
  private ImageQueue mouseTags;
  private String[] paramNames = null;
  private String[] paramValues = null;
  private boolean hotspotsEnabled = false;
  private PageRenderer pageController;
  private AnnotationTool annotationTool;
  private LinkTool linkTool;
  private BookmarkTool bookmarkTool;
  private boolean showOverTag = false;
  private boolean showOutTag = false;
  private int borderThickness = 0;
  private Color borderColor = null;
  private int minKeyFrames = 2;
  private int keyFrames = 5;
  private int flipDuration = 400;
  private AutoPlayer autoPlayer;
  private int firstTarget = 4;
  private int lastTarget = 5;
  private int pendingAction = 0;
  private Vector[] pageLists;
  private int flipNone = 0;
  private int flipCurl = 1;
  private int LEFT_SIDE = 2;
  private int RIGHT_SIDE = 3;
  private int flipMode = flipCurl;
  private boolean drawCenter = true;
  private boolean repeat = false;
  private boolean autoTurn = false;
  private boolean waitCursor = true;
  private Splash linkHandler;
  private boolean ready3 = false;
  private Color flickerColor1;
  private Color flickerColor2;
  private Color editColor1;
  private Color editColor2;
  private int dragMode;
  private CrmReporter bookManager = null;
  boolean doublePage = true;
  int singlePage = -1;
  int leftPageAlt = -1;
  private boolean busy = false;
  boolean gotoPending = false;
  EditState editState;
  int cursorType = -1;
  LinkArea currentItem = null;
  String editLinkName = null;
  LinkArea activePage = null;
  int layoutMode = 1;
  int flipLimit = 0;
  ZoomView zoomView = null;
  ToolWindow popupWindow = null;
  private boolean closeUpRequested = false;
  boolean hasFlipPrev = false;
  boolean hasFlipNext = false;
  boolean hasRegionZoomIn = false;
  boolean hasNoZoom = false;
  boolean hasOverLens = false;
  boolean hasOutLens = false;

//  ================ FlipPage Category ================ //
  final void paintFlipFrame(Graphics graphics, int step)
  {
    if (rightToLeft)
    {
      // The clip starts at the fold, pageSize.width + step, so the left page drawn next is trimmed
      // to the part not yet covered by the turning page.
      graphics.setClip(pageSize.width + step,
		       0,
		       pageSize.width - step,
		       pageSize.height);

      graphics.drawImage(leftImage, 0, 0, pageSize.width, pageSize.height, this);

      // The first step columns of the turning page are squeezed into the strip just right of the
      // spine; the rest of the right half shows the start of backImage.
      graphics.drawImage(farImage, pageSize.width, 0,
			           pageSize.width + step, pageSize.height,
			                                0, 0, step, pageSize.height, this);

      graphics.drawImage(backImage, pageSize.width + step, 0, 2 * pageSize.width, pageSize.height,
			                                            0, 0, pageSize.width - step, pageSize.height, this);
    }else{
      // The clip reaches flipStep + 1 pixels past the fold so the strip the next frame will cover
      // is already painted and no gap shows between frames.
      graphics.setClip(0, 0, pageSize.width + step + flipStep + 1, pageSize.height);

      // The last step columns of leftImage fill the start of the spread. For example, with width
      // 400 and step 100, columns 300..400 are drawn at 0..100.
      graphics.drawImage(leftImage, 0, 0,
				     step, pageSize.height,
				     pageSize.width - step, 0, pageSize.width, pageSize.height, this);

      graphics.drawImage(farImage, step, 0, pageSize.width, pageSize.height,
			                   0, 0, pageSize.width - step, pageSize.height, this);

      // The same farImage also supplies its last step columns for the strip right of the spine.
      // That is the part of the turning page folded over.
      graphics.drawImage(farImage, pageSize.width, 0,
   			           pageSize.width + step, pageSize.height,
			                          pageSize.width - step, 0, pageSize.width, pageSize.height, this);

      // nextImage keeps its own x coordinates from step to width, so only its uncovered right part
      // is shown.
      graphics.drawImage(nextImage, pageSize.width + step, 0,
				             2 * pageSize.width, pageSize.height,
				             step, 0, pageSize.width, pageSize.height, this);
    }
  }

  /**
   * Returns the hotspot indexes from firstVisiblePage to lastVisiblePage, both included, whose
   * pageIndex equals pageIdx, joined by delim. For example, matches 3 and 7 with "," give "3,7".
   * No match gives "".
   */
  private final String collectPageIds(int pageIdx, String delim)
  {
    String     s   = "";
    LinkArea l  = null;

    for (int idx = firstVisiblePage; idx <= lastVisiblePage; idx++)
    {
      l = hotspotArray[idx];

      if (l.pageIndex == pageIdx)
      {
        String s1 = new StringBuffer().append(s).append(delim).toString();
	s = new StringBuffer().append(s1).append(Integer.toString(idx)).toString();
      }
    }

    // Every index is added with a leading delim, so the first one is cut off here.
    if (s.length() > 0)
      s = s.substring(delim.length());

    return s;
  }
//  ================ FlipPage Category ================ //

//  ================ Splash Category ================ //
  private final void initSplash()
  {
    String s    = getParameter("Splash");

    if (s != null)
    {
      linkHandler    = new Splash(closeUpBounds2, this);
      int cnt = splitPairs(s, ";");
      linkHandler.setParameters(cnt, paramNames, paramValues);
      linkHandler.center();
    }
  }
//  ================ Splash Category ================ //

//  ================ Initialize Category ================ //
  private final Image toCompatibleImage(Image image, ImageObserver observer)
  {
    // Single-page mode draws a copy into a fresh offscreen image of the same size. Double-page
    // mode returns the image it was given.
    if (!doublePage)
    {
      Image image1 = createImage(image.getWidth(observer), image.getHeight(observer));
      Graphics gc = image1.getGraphics();
      gc.drawImage(image, 0, 0, observer);
      gc.dispose();
      return image1;
    }else{
      return image;
    }
  }

  private final void readFlipParams()
  {
    String s = null;

	/**
	  This is to specify the properties associated with the Page flip animation.
	*/
    s  = getParameter("pageFlip");
      if (s != null)
      {
        int cnt = splitPairs(s, ";");

        for (int idx = 0; idx < cnt; idx++)
        {
          if (paramNames[idx].equals("keyFrames"))
          {
            // Values that are not numbers throw NumberFormatException, which this method does not
            // catch.
            keyFrames = Integer.parseInt(paramValues[idx], 10);
            // At least minKeyFrames (2) frames, so flipStep never exceeds half a page.
            if (keyFrames < minKeyFrames)
              keyFrames = minKeyFrames;
          }else if (paramNames[idx].equals("duration")) {
            flipDuration = Integer.parseInt(paramValues[idx], 10);
            if (flipDuration < 0)
              flipDuration  = 0;
          }else if (paramNames[idx].equals("flipMode")) {
            flipMode = Integer.parseInt(paramValues[idx], 10);
            // Double-page mode accepts modes flipNone to RIGHT_SIDE and falls back to flipCurl.
            // Single-page mode also rejects flipCurl and falls back to LEFT_SIDE.
            if (doublePage)
            {
              if (flipMode < flipNone || flipMode > RIGHT_SIDE)
                flipMode      = flipCurl;
            }else if (flipMode < flipNone || flipMode > RIGHT_SIDE || flipMode == flipCurl) {
              flipMode      = LEFT_SIDE;
            }
          }else if (paramNames[idx].equals("drawCenter")) {
            // Any value other than "on", including a wrong case, turns the option off.
            drawCenter  = paramValues[idx].equals("on") ? true : false;
          }else if (paramNames[idx].equals("turnDelayTime")) {
            delayTime  = Integer.parseInt(paramValues[idx], 10);
          }else if (paramNames[idx].equals("repeat")) {
            repeat = paramValues[idx].equals("on") ? true : false;
          }else if (paramNames[idx].equals("autoTurn")) {
            autoTurn = paramValues[idx].equals("on") ? true : false;
          }else if (paramNames[idx].equals("waitCursor")) {
            waitCursor = paramValues[idx].equals("on") ? true : false;
          }
        }

    	// flipStep is set only when a pageFlip parameter is given. For example, width 400 with 5
    	// key frames gives 80 pixels per frame.
    	flipStep   = pageSize.width / keyFrames;
      }
  }


//  ================ Initialize Category ================ //

//  ================ Page Category ================ //
  private final synchronized Image getPageImage(int pageIdx, int opIdx, int param)
  {
    try
    {
      // Pages outside firstPage2..lastPage get a blank image of page size instead of being read.
      if (pageIdx >= firstPage2 && pageIdx <= lastPage)
      {
        // An empty hotspot entry for this level and slot makes the HDM source open first. If it
        // cannot open, the result is null.
        if (hotspots[opIdx][param + pageIdx * pageOffsets2[opIdx]] == null)
        {
          if (!openHdm(mediaUrl))
	  {
            return null;
          }
        }

        return loadImage(pageIdx, opIdx, param);
      }else{
        return createImage(pageSize.width, pageSize.height);
      }
    }catch (Exception exception) {
      // Any failure is logged and gives null, so callers must handle a null image.
      System.out.println(new StringBuffer().append("Failed to getImage from the HDM file : ").append(mediaUrl.toExternalForm()).toString());
      System.out.println(exception.toString());
    }

    return null;
  }
//  ================ Page Category ================ //

//  ================ EventHandler Category ================ //
/*
  Navigation event handlers:
   - inputGotoPage
   - gotoFirstPage
   - gotoEndPage 
   - pressZoomPage
*/
  public final void handle_inputGotoPage(String s)
  {
    int j = -2;

    try
    {
      j = Integer.parseInt(s);

      // Accepted page numbers run from 0 to lastPage + 1. Any other number is ignored without a
      // message.
      if (j < 0 || j > lastPage + 1)
      {
        return;
      }else{
        if (closeUpRequested)
          return;

        // Set before the request so repeated input is dropped until the flag is cleared again.
        closeUpRequested = true;

        requestPage(j);
      }
    }catch(NumberFormatException _ex) {
      System.out.println("NumberFormat is not correct");
    }
  }

  public final void handle_gotoFirstPage()
  {
    if (closeUpRequested)
      return;

    closeUpRequested = true;
    gotoPending  = false;
    endRotate();
    // Only the target is recorded here. The jump itself runs in the repaint this call triggers.
    pendingAction = firstTarget;
    repaint();
  }

  public final void handle_gotoEndPage()
  {
    if (closeUpRequested)
      return;

    closeUpRequested = true;
    gotoPending  = false;
    endRotate();
    pendingAction = lastTarget;
    repaint();
  }

  public final void handle_pressZoomPage(int param)
  {
    if (!ready3)
      return;

    if (closeUpRequested)
      return;

    closeUpRequested = true;
    showZoomPage(param);
  }

  private final void advanceZoomStep()
  {

    if (getZoomLevel() != getTargetZoom())
    {
      endZoomAndReset();
      zoomView.refresh();
    }
    // Each call cuts the delay by 1000 with a floor of 100. For example, 2000 becomes 1000, then
    // 100.
    delayTime -= 1000;
    if (delayTime <= 100)
    {
      delayTime = 100;
    }
  }
//  ================ Toolbar Category ================ //

//  ================ Booker Category ================ //
  private final void initPostHandler()
  {
    String s = getParameter("PostURL");

    if (s != null)
    {
      bookManager = new CrmReporter(this, getSize(), pageSize, doublePage);

      String s2 = getParameter("MediaID");
      String s3 = getParameter("ExtData");
      int    cnt   = splitPairs(s3, ";");

      bookManager.configure(s, s2, s3, cnt, paramNames, paramValues);
    }
  }
//  ================ Booker Category ================ //

//  ================ Initialize Category ================ //
  private final void readLinkRegions()
  {
    String s = getParameter("LinkRegion");
    if (s != null)
    {
      int cnt = splitPairs(s, ";");

      for (int idx = 0; idx < cnt; idx++)
      {
        // Every value is first read as hexadecimal, including borderThick, which is read again in
        // decimal below.
        int n =  Integer.parseInt(paramValues[idx], 16);

        if (paramNames[idx].equals("colorOver"))
        {
          // The value ffffff leaves the colour unset. borderColor is the one setting not bound by
          // this rule.
          if (n != 0xffffff)
            flickerColor1  = new Color(n);
        }else if (paramNames[idx].equals("colorOut")) {
          if (n != 0xffffff)
            flickerColor2    = new Color(n);
        }else if (paramNames[idx].equals("colorOverZoomOut")) {
          if (n != 0xffffff)
            editColor1  = new Color(n);
        }else if (paramNames[idx].equals("colorOutZoomOut")) {
          if (n != 0xffffff)
            editColor2    = new Color(n);
        }else if (paramNames[idx].equals("borderThick")) {
          borderThickness = Integer.parseInt(paramValues[idx],10);
        }else if (paramNames[idx].equals("borderColor")) {
          borderColor = new Color(n);
        }
      }
    }
  }
//  ================ Initialize Category ================ //

  private final boolean canShowPage(LinkArea l)
  {
    if (l == null)
      return false;

    int pi = l.pageIndex;

    if (doublePage)
    {
      // In double-page mode an area counts if it overlaps another area on its own page or, when
      // that page exists, on the following page.
      if (!overlapsOtherPage(l, pi))
      {
        if (lastPage >= pi + 1)
          return overlapsOtherPage(l, pi + 1);
        else
          return false;
      }else{
        return true;
      }
    }else{
      return overlapsOtherPage(l, pi);
    }
  }

  private final boolean overlapsOtherPage(LinkArea l, int pi)
  {
    if (l == null)
      return false;

    // A page with no list, or a null list, never overlaps.
    if (pageLists != null && pageLists[pi] != null)
    {
      int chk = pageLists[pi].size();
      for (int idx = 0; idx < chk; idx++)
      {
        LinkArea l2 = (LinkArea)pageLists[pi].elementAt(idx);
        if (l2 != null && l2 != l && l2.areaBounds.intersects(l.areaBounds))
        {
          return true;
        }
      }
    }else{
      return false;
    }
    return false;
  }

  private final void endZoomAndReset()
  {
    // Bounds are restored and endZoom is fired only when leaving a level above pageIndexes[1].
    if (getZoomLevel() > pageIndexes[1])
    {
      bookArea.setBounds(baseBounds);
      // The zoom clip is reset to half the book area. For example, 800x600 gives 400x300.
      zoomClip.setBounds(0, 0, bookArea.width >> 1, bookArea.height >> 1);
      fireEventNoArgs("endZoom");
      layoutNavigator(bookArea);
    }

    setZoomLevel(getTargetZoom());
    cursorPoint.setLocation(-1, -1);

    // Level 0 is kept. Only the higher levels, from lastPageIndex down to 1, are flushed.
    for (int idx = lastPageIndex; idx > 0; idx--)
    {
      flushPage(idx);
    }

    clearRenderPending();

    if (isBookLoaded())
    {
      if (doublePage)
      {
        // The page reported is the right page left to right, the left page right to left, and
        // singlePage in single-page mode.
        if (rightToLeft)
          bookManager.endInteraction(leftPage);
        else
          bookManager.endInteraction(rightPage);
      }else{
        bookManager.endInteraction(singlePage);
      }
    }
  }

  private final void showZoomPopup(int slot)
  {
    int pi = leftPage;

    if (doublePage)
    {
      // Slot 0 is the left page and slot 1 the right page. Any other slot keeps leftPage.
      if (slot == 0)
        pi = leftPage;
      else if (slot == 1)
        pi = rightPage;
    }else{
      // The current slide page counts from 1, while image indexes count from 0.
      pi = handle_getCurSlidePage() - 1;
    }

    // Asking again for the page already shown leaves the popup open. Otherwise the old one is
    // disposed before a new one is made.
    if (popupWindow != null && popupWindow.isActivePage(pi))
      return;

    if (popupWindow != null)
    {
      popupWindow.dispose();
      popupWindow.release();
      popupWindow  = null;
    }

    popupWindow = new ToolWindow(pageImages[0][pi], pi, this);
    popupWindow.setLocation(0, 0);
    popupWindow.show();
    popupWindow.repaint();
  }

  private final boolean advancePage(boolean flag)
  {
    currentItem = null;
    if (doublePage)
      return advancePages2(flag);
    else
      return advancePages(flag);
  }

//  ================ FlipPage Category ================ //
  private final void paintTwoPageFlip(Graphics pageGc)
  {
    boolean flag = true;

    if (pageImages[0][leftPage] == null)
      flag = loadPage(leftPage);

    // A page that fails to load stops painting, so no half-built spread is drawn.
    if (flag == false)
      return;

    if (pageImages[0][rightPage] == null)
      flag = loadPage(rightPage);

    if (flag == false)
      return;

    if (doublePage)
    {
      backImage   = toCompatibleImage(pageImages[0][leftPage], this);
      nextImage = toCompatibleImage(pageImages[0][rightPage], this);
    }else{
      if (backImage != null)
      {
        backImage.flush();
        backImage    = null;
      }
      backImage = toCompatibleImage(pageImages[0][singlePage], this);
    }

    if (doublePage)
    {
      pageGc.drawImage(backImage, 0, 0, pageSize.width, pageSize.height, this);
      pageGc.drawImage(nextImage, pageSize.width, 0, pageSize.width, pageSize.height, this);
    }else{
      pageGc.drawImage(backImage, 0, 0, pageSize.width, pageSize.height, this);
    }

    // The shaded renderer runs only in curl mode with a controller present. It also gets the
    // previous spread's images for the turn.
    if (hasRenderer())
    {
      pageController.drawWithShade(
        pageGc, 
        leftPage, 
        rightPage,
        prevLeftPage, 
        prevRightPage, 
        backImage, 
        nextImage,
	pageImages[0][prevLeftPage], 
	pageImages[0][prevRightPage], 
        closeUpPending, 
        flipForward, flipOffset, flipLimit,
        layoutMode == 2);
    }

    autoScroll = false;
    // The lower of the two page indexes is sent to the preloader, which suits both reading
    // directions.
    pageLoader.enqueue(Math.min(leftPage, rightPage));
  }


//  ================ FlipPage Category ================ //

  private final boolean gotoPage(int page)
  {
    currentItem = null;
    // page counts from 1. Valid values are 1 to lastPage + 1.
    if (page > lastPage + 1 || page < 1)
      return false;

    prevLeftPage    = leftPage;
    prevRightPage = rightPage;

    if (!doublePage)
    {
      leftPageAlt  = singlePage;
      loader.setPage(page - 1);
      singlePage      = loader.getCurrentPage();
      rightPage = leftPage = singlePage;
    }else{
      // Spreads start on an even 0-based index. For example, page 5 gives 4 and page 6 gives 4.
      loader.setPage(page % 2 != 0 ? page - 1 : page - 2);
    }

    if (!rightToLeft)
    {
      if (doublePage)
      {
        leftPage    = loader.getCurrentPage();
        rightPage = loader.peekNextPage();
        // If the loader still lands on an odd index, it steps back one so the left page stays
        // even.
        if (leftPage % 2 != 0)
        {
          loader.setPage(--leftPage);
          rightPage = loader.peekNextPage();
        }
      }

      // Returning false means the spread did not change, so no turn is animated. In single-page
      // mode only singlePage is updated.
      if (prevLeftPage == leftPage && prevRightPage == rightPage)
      {
        if (doublePage)
          return false;
        if (singlePage == page - 1)
          return false;
        else
          singlePage  = page - 1;
      }else{
        pageLoader.enqueue(leftPage);
      }

      return true;
    }

    if (doublePage)
    {
      // Right to left, the current index is the right page and the next one is the left page.
      rightPage = loader.getCurrentPage();
      leftPage    = loader.peekNextPage();
      if (rightPage % 2 != 0)
      {
        loader.setPage(--rightPage);
        leftPage = loader.peekNextPage();
      }
    }

    if (prevLeftPage == leftPage && prevRightPage == rightPage)
    {
      if (doublePage)
        return false;
      if (singlePage == page - 1)
        return false;
      else
        singlePage = page - 1;
    }else{
      pageLoader.enqueue(rightPage);
    }

    return true;
  }

  private final boolean hasRenderer()
  {
    return pageController != null && flipMode == flipCurl;
  }
  private final boolean isSlideShowAtRest()
  {
    if (bookmarks != null)
    {
      if (getZoomLevel() != getTargetZoom())
        return false;
      else
        return true;
    }
    return false;
  }
//  ================ ToolBar Category ================ //

  private final boolean canAutoPlay()
  {
    if (autoPlayer != null && autoPlayer.isLoaded())
    {
      // Auto play is refused at zoom levels from pageIndexes[2] upward.
      if (getZoomLevel() >= pageIndexes[2])
        return false;
      else
        return true;
    }
    return false;
  }

//  ================ ToolBar Category ================ //


//  ================ Initialize Category ================ //
  private final boolean hasEffectPending()
  {
    return 
      annotationTool != null && 
      annotationTool.isReady() && 
      getZoomLevel() > pageIndexes[1] && !checkPending;
  }

  private final boolean isManualMode()
  {
    return isCloseUpShowing() && checkPending;
  }

  private final boolean shouldShowMouseTag()
  {
    return autoLink &&
      (showOutTag ? true : getZoomLevel() > pageIndexes[1]) &&
      repaintNeeded &&
      hotspotsEnabled &&
      !busy &&
      (annotationTool == null ? true : !annotationTool.isPressed()) &&
      (showOverTag ? closeUpLocked : true) &&
      (linkTool == null ? true : !linkTool.isActive());
  }

  private final void initMouseTags()
  {
    mouseTags    = new ImageQueue(2);

    for (int idx = 0; idx < 2; idx++)
    {
      Image image  = null;
      String s = getParameter(new StringBuffer().append("mouseTagImg").append(idx).toString());
      if (s != null)
      {
         try {
            image = getImage(new URL(getCodeBase(), s));
            image.getWidth(this);
            // Tracker IDs idx + 3, that is 3 and 4, hold the two tag images. waitForID blocks
            // until each has finished.
            mediaTracker.addImage(image, idx + 3);
            mediaTracker.waitForID(idx + 3);
            try {
               // A load error is only logged, and the image is still added below.
               if (mediaTracker.isErrorID(idx + 3))
               {
                  System.out.println(new StringBuffer().append("Loading Error exists : ").append(s).toString());
               }
            }catch(Exception exception) {
               image.flush();
               image = null;
               continue;
            }
            mouseTags.add(image, image.getWidth(this), image.getHeight(this));
         }catch(MalformedURLException malformedurlexception) {
            System.out.println(new StringBuffer().append(getCodeBase()).append(s).append(" cannot be loaded.").toString());
            System.out.println(new StringBuffer().append("[initMouseTag()] ").append(malformedurlexception.toString()).toString());
         }catch(InterruptedException interruptedexception) {
           System.out.println(new StringBuffer().append(" initMouseTag : ").append(interruptedexception.toString()).toString());
           System.out.println(new StringBuffer().append("[initMouseTag()] ").append(interruptedexception.toString()).toString());
         }
      }
    }

    String s1 = getParameter("mouseTag");
    if (s1 != null)
    {
      int cnt = splitPairs(s1, ";");

      for (int idx = 0; idx < cnt; idx++)
      {
        if (paramNames[idx].equals("showOver"))
          showOverTag  = paramValues[idx].equals("on") ? true : false;
        else if (paramNames[idx].equals("showOut"))
          showOutTag  = paramValues[idx].equals("on") ? true : false;
      }
    }
  }

  private final boolean getFlipping()
  {
    return this.closeUpPending;
  }

  private final void setFlipping(boolean newValue)
  {
    this.closeUpPending  = newValue;
  }

//  ================ ToolBar Category ================ //
  final BufferedSprite getHotspotRegion()
  {
    if (!(hotspotsEnabled))
      return null;

    BufferedSprite playBtn = null;

    int sts  = 0;

    int zlv = handle_getCurrZoomStep();
    int mzlv = handle_getTotalZoomStep();

    // sts codes: 1 and 2 are unzoomed inside or beyond the view; 3 is full zoom and 4 partial
    // zoom; 5 and 6 are manual mode over or outside the view. 0 shows nothing.
    if (zlv <= 0)
    {
      if (isBeyondView(cursorPos.x, cursorPos.y))
        sts = 2;
      else
        sts = 1;

    }else{
      if (!isManualMode())
      {
        if (zlv >= mzlv)
        {
          sts  = 3;
        }else if (zlv > 0 && zlv < mzlv) {
          sts  = 4;
        }
      }else{
        if (zoomView.getViewBounds().contains(cursorPos.x, cursorPos.y))
        {
	  // Over the bookmark tool, sts stays 0, so no guide appears.
	  if (!(bookmarkTool.contains(cursorPos.x, cursorPos.y)))
	    sts  = 5;
        }else{
          sts  = 6;
        }
      }
    }

    // Each sprite is shown only when its has* flag is set. Otherwise the result is null.
    if (sts == 1 && hasFlipPrev)
      playBtn  = bookButtonA;
    else if (sts == 2 && hasFlipNext)
      playBtn  = bookButtonB;
    else if (sts == 3 && hasNoZoom)
      playBtn  = bookButtonD;
    else if (sts == 4 && hasRegionZoomIn)
      playBtn  = bookButtonC;
    else if (sts == 5 && hasOverLens)
      playBtn  = overLensGuide;
    else if (sts == 6 && hasOutLens)
      playBtn  = outLensGuide;

    return playBtn;
  }

  BufferedSprite bookButtonA  = null;
  BufferedSprite bookButtonB  = null;
  BufferedSprite bookButtonC = null;
  BufferedSprite bookButtonD = null;
  BufferedSprite overLensGuide = null;
  BufferedSprite outLensGuide = null;

/**
  Releases the image of a page at the given level.
*/
  public final void unloadPage(int pgIdx, int opIdx)
  {
    // Pages the preloader has not marked loaded are left alone.
    if (pageLoader != null && !pageLoader.loaded[pgIdx])
    {
      return;
    }

    if (mediaTrackers[opIdx].checkID(pgIdx))
    {
      mediaTrackers[opIdx].removeImage(pageImages[opIdx][pgIdx], pgIdx);
    }

    if (pageImages[opIdx][pgIdx] != null)
    {
      pageImages[opIdx][pgIdx].flush();
      pageImages[opIdx][pgIdx] = null;
    }

    // Only level 0 is tracked by the preloader and the renderer cache, so only it clears them.
    if (opIdx == 0 && pageLoader != null)
    {
      pageLoader.loaded[pgIdx]  = false;
      if (hasRenderer())
	pageController.flushPage(pgIdx);      
    }
  }
  
  private final void loadPageImage(int pgIdx, int opIdx) throws ArrayIndexOutOfBoundsException
  {
    try
    {
      // The pageLoaded flag stops a slot from being requested twice.
      if (pageLoaded[opIdx][pgIdx])
	return;

      if (mediaUrl == null)
      {
	URL localURL = new URL(getCodeBase(), documentPath);
	// The file name has the form name__IDbyID__slot.jpg. For example, name "p", id 256 and slot 3
	// give "p__256by256__3.jpg".
	pageImages[opIdx][pgIdx] = getImage(localURL, new StringBuffer().append(pageNames[leftPage]).append("__").append(pageIds[opIdx]).append("by").append(pageIds[opIdx]).append("__").append(pgIdx).append(".jpg").toString());
      }else{

	// over http the image is fetched on a separate thread
	if (mediaUrl.getProtocol().equals("http"))
	{
          // The Rectangle only carries slot, level and page to the thread. It is not a geometry.
          Rectangle bounds = new Rectangle(pgIdx, opIdx, leftPage, 0);
	  new BookPaintThread(bounds, this).start();
          Thread.currentThread().yield();
          // The slot is marked loaded at once so it is not requested again while the thread runs.
          // Here it is not added to the tracker.
          pageLoaded[opIdx][pgIdx]  = true;
          return;
	}else
          pageImages[opIdx][pgIdx] = getPageImage(leftPage, opIdx, pgIdx);

	// A null image leaves the slot unmarked, so the next call tries again.
	if (pageImages[opIdx][pgIdx] == null)
	  return;
      }

      mediaTrackers[opIdx].addImage(pageImages[opIdx][pgIdx], pgIdx);
      pageLoaded[opIdx][pgIdx]  = true;
    }catch(Exception exception){
      System.out.println(exception.toString());
    }
  }

  private final boolean updateHotspotCursor(LinkArea l, int mouseX, int mouseY)
  {
    if (l == null)
      return false;

    int gid = l.groupId;
    Rectangle r = l.areaBounds;

    boolean   rejected  = false;

    if (editState != null && editState.enabled)
    {
      int cid = editState.handleAt(r, mouseX, mouseY);
      // A handle code other than 0 or -1 is refused when the area is hidden from editLinkName or
      // another area is active.
      if (cid != 0 && cid != -1 && !l.isVisibleTo(editLinkName))
      {
        rejected    = true;
        return false;
      }else if (cid != 0 && cid != -1 && activePage != null && activePage != l) {
        rejected    = true;
        return false;
      }else{
	// These are AWT cursors. 1 is MOVE; 2, 4, 8 and 6 are the NW, NE, SW and SE corners; 3, 9, 5
	// and 7 are the N, W, E and S edges. -1 falls to default and still returns true.
	switch(cid)
	{
	case 0  :
	  return false;
	case 1  :
	  setCursor(Cursor.getPredefinedCursor(13));
	  cursorType    = 1;
	  break;
	case 2  :
	  setCursor(Cursor.getPredefinedCursor(6));
	  cursorType    = 2;
	  break;
	case 4  :
	  setCursor(Cursor.getPredefinedCursor(7));
	  cursorType    = 4;
	  break;
	case 8  :
	  setCursor(Cursor.getPredefinedCursor(4));
	  cursorType    = 8;
	  break;
	case 3  :
	  setCursor(Cursor.getPredefinedCursor(8));
	  cursorType    = 3;
	  break;
	case 5  :
	  setCursor(Cursor.getPredefinedCursor(11));
	  cursorType    = 5;
	  break;
	case 9  :
	  setCursor(Cursor.getPredefinedCursor(10));
	  cursorType    = 9;
	  break;
	case 7  :
	  setCursor(Cursor.getPredefinedCursor(9));
	  cursorType    = 7;
	  break;
	case 6  :
	  setCursor(Cursor.getPredefinedCursor(5));
	  cursorType    = 6;
	  break;
	default :
	  setCursor(Cursor.getPredefinedCursor(0));
	  cursorType    = -1;
	  break;
	}
      }
    }else{
      // Outside edit mode only a hit inside the area counts. A hit gives the hand cursor.
      if (!r.contains(mouseX, mouseY))
      {
	setCursor(Cursor.getPredefinedCursor(0));
	return false;
      }
      setCursor(Cursor.getPredefinedCursor(12));
    }

    if (rejected)
      dragMode       = -1;
    else
      dragMode  = l.groupId;
    // A hit locks the close-up and resets cursorPoint to -1, -1.
    closeUpLocked      = true;
    cursorPoint.setLocation(-1, -1);

    return true;
  }
}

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
import java.awt.TextField;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.ImageProducer;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

public class dBook extends Applet
        implements Runnable, MouseListener, MouseMotionListener, ActionListener, KeyListener {

  private final String version = "1.57.03";
  private final String pbuild = "1074";
  private final String pdate = "F0909";

  private String bookName;

  private final int loadDelay = 1000;
  private final int retryDelay = 2000;
  private int sleepTime = loadDelay;
  private boolean loading = true;
  private final int initPageStep = 1;
  private final int minPageStep = 1;
  private int[] zoomSizes;
  private int[] zoomSizes2;
  private int[] zoomRatios;
  private final int minZoomPercent = 100;
  private final int maxZoomPercent = 100;
  private final int loadTimeout = 60000;
  private final int idleDelay = 1000;
  private boolean zoomContentReady;
  private boolean zoomAvailable = true;
  public boolean flipping = false;
  public boolean flipRequested = false;
  private boolean quality2Ok;
  private boolean pageDragged;
  private boolean[][] loaded = new boolean[5][];
  private int[] zoomSteps;
  private int orientation;
  private int initZoom;
  private int zoomIndex;
  protected String zoomInAction;
  protected int maxZoom;
  protected int zoomAtLastAction;
  protected String imagePrefix;
  protected String[] imageList;
  private Point mousePoint;
  private Point pressPoint;
  private Point zoomLevelCenterPoint = new Point();
  private Point startPoint = new Point();
  private Dimension bookSize;
  private Dimension maxBookSize;
  private Dimension arrangement;
  private Rectangle bookArea;
  private Rectangle viewBounds;
  private Rectangle clipRect = new Rectangle();
  private Rectangle zoomClip2;
  private Rectangle defaultClip = new Rectangle(0, 0, 1, 1);
  private Color selectedBgColor;
  private Color executingBgColor;
  private Image backBuffer = null;
  protected Image[][] bitmaps = new Image[5][];
  protected Image leftImage = null;
  protected Image farImage = null;
  protected Image backImage = null;
  protected Image nextImage = null;
  protected Point[][] poi = new Point[5][];
  private URL bookUrl = null;
  private String httpServerPath = null;
  private Socket httpClient = null;
  private RandomAccessFile bookFile = null;
  private int fileOffset = 0;
  private byte passCode = 0;
  private byte[] cipherKey = null;
  protected MediaTracker[] renderTracker;
  private MediaTracker dataTracker = new MediaTracker(this);
  private Thread flipThread;
  private PageNavigator navigator;
  private Image zoomSourceImage;
  private MediaTracker quality1Tracker;
  private int highlightIndex = -1;
  private int maxStaticZoomLevel;
  private int minStaticZoomLevel;
  private long thinkTime;
  private long zoomInOutDelta;
  private long lastPaintTime;
  private int lastZoomLevel = 1;
  private long idleSince;
  private boolean autoFlip = false;
  private Point dragPoint = new Point();
  private Rectangle dragRect = new Rectangle();
  private boolean closeUpDrawn = false;
  private boolean draggingEnabled = false;
  private Rectangle zoomBox = new Rectangle();
  private boolean zoomBoxVisible = false;
  private boolean pageChanged = false;
  private int prevLeftPage;
  private int prevRightPage;
  private int leftPage;
  private int rightPage;
  private int flipOffset;
  private boolean mouseDown;
  private int flipStep;
  private int thinkMilliSec = 1000;
  private boolean slideShowOn = false;
  private boolean slideShowLoop = false;
  private int inputPage;
  private TextField pageNumberField;
  private Image offscreenImage;
  Bookmarks bookmarks = null;
  int pendingPage = 0;
  Point bookmarkPoint = new Point();
  PageMarker pageMarker;
  private Point lastMousePoint = new Point(-1, -1);
  private boolean showShadow = true;
  private boolean zoomMode = true;
  private boolean dragThresholdReached = false;
  private int frameIndex;
  private ImageProducer pageProducer = null;
  private ImageProducer zoomProducer = null;
  private Image producedImage = null;
  private Thread loaderThread;
  private PageLoader pageLoader;
  private long loadStartTime;
  private long loadEndTime;
  private boolean firstLoad = true;
  private int loadStep = 1;
  private int loadCount;
  private int loadingPage = -1;
  private LinkArea[] linkAreas;
  private String linkTarget;
  private boolean rightToLeft = false;
  private boolean closeUpReady = false;
  private boolean closeUpLocked = false;
  private boolean closeUpPainted = false;
  private ViewConfig viewConfig;
  private String[] paramNames = null;
  private String[] paramValues = null;
  private String[] paramExtras = null;
  private int pageStep = 1;
  private boolean startZoomOn = true;
  private int zoomOffset = 0;
  private boolean zoomLocked = false;
  private boolean pageInputActive = false;
  private int shadowWidth = 2;
  private int shadowSteps = 10;
  private int flipSpeed = 20;
  private int flipStepSize = 2;
  private int flipCounter = 0;
  private PageController pageController;
  private AnnotationTool annotationTool;
  private LinkTool linkTool;
  private ZoomTool zoomTool;
  private boolean toolbarVisible = false;
  private boolean toolbarActive = false;
  private int toolbarHeight = 0;
  private Color toolbarColor = null;
  public int state = 0;
  private int scrollStep = 2;
  private int scrollSpeed = 5;
  private int scrollDelay = 400;
  private boolean linkActionReady = false;
  private SlideShow slideShow;
  private int cursorMove = 1;
  private int cursorZoomIn = 2;
  private int cursorZoomOut = 3;
  private int cursorHand = 4;
  private int cursorWait = 5;
  private int cursorMode = 0;
  private int requestedPage = -1;
  private Vector[] linkLists;
  private int flipNone = 0;
  private int flipCurl = 1;
  private int flipSlide = 2;
  private int flipFade = 3;
  private int flipMode = flipCurl;
  private boolean drawCenter = true;
  private boolean flipShadow = false;
  private boolean flipSound = false;
  private boolean showPageNumbers = true;
  private DrawingLayer drawingLayer;
  private int bookUiStyle = 1;
  private ToolWindow toolWindow;
  private boolean toolWindowVisible = false;
  private boolean inputReady = false;
  private Image backgroundImage;
  private Color backgroundColor;
  private Image frameImage;
  private Color frameColor;
  private int frameAlpha = 128;
  private Color textColor;
  private Color highlightColor;
  private Image logoImage;
  private Image coverImage;
  private int pressIndex;
  private BookManager bookManager = null;
  private boolean zoomMoved = false;
  boolean pagePending = false;
  boolean pageRequested = false;
  boolean doublePage = true;
  int singlePage = -1;
  int leftPageAlt = -1;
  private Rectangle selectionRect = null;
  private Rectangle selectionFrame = null;
  private boolean hasLink = false;
  private boolean imageLink = false;
  private Image selectionImage = null;
  private int selectionPage = -1;
  private boolean selectionDirty = false;
  private boolean selectionVisible = true;
  private Color selectionColor = Color.blue;
  private boolean selectionBorder = true;
  private int selectionMarginX = 10;
  private int selectionMarginY = 10;
  private int selectionSize = 100;
  private int selectionOffset = 0;
  String startParam = null;
  String[] startParams = null;
  String headerText = null;
  String footerText = null;
  String statusText = null;
  int columns = 1;
  int rows = 1;
  String searchText = null;
  String searchResult = null;
  String searchUrl = null;
  boolean searching = false;
  boolean backBufferReady = false;
  SearchBox searchBox = null;
  int searchIndex = -1;
  boolean linkWasPressed = false;
  int prevHighlight = -1;
  boolean highlightBlink = false;
  long blinkTime = 0L;
  long blinkInterval = 500L;
  Image hiddenViewBuffer = null;
  boolean bufferDirty = false;
  int[] pageOrder = null;
  LinkEditor linkEditor;
  boolean closeUpPending = false;
  int cursorState = -1;
  Vector notes = null;
  LinkArea currentLink = null;
  Vector noteLinks = null;
  String noteText = null;
  LinkArea editingLink = null;
  Hashtable editedLinks = null;
  int layoutMode = 1;
  int mouseDownIndex = 0;
  ZoomView zoomView = null;
  Animator animator = null;
  String animationName = null;
  Rectangle animationRect = null;
  Thumbnails thumbnails = null;
  PageLayout pageLayout = null;
  boolean thumbnailsVisible = false;
  private boolean thumbnailsReady = false;
  Rectangle thumbnailRect = null;
  boolean buttonsVisible = false;
  boolean prevEnabled = false;
  boolean nextEnabled = false;
  boolean firstEnabled = false;
  boolean lastEnabled = false;
  boolean printEnabled = false;
  ToolButton firstButton = null;
  ToolButton prevButton = null;
  ToolButton nextButton = null;
  ToolButton lastButton = null;
  ToolButton zoomButton = null;
  ToolButton printButton = null;
  boolean buttonPressed = false;
  boolean buttonsEnabled = true;
  boolean hoverActive = false;
  int hoverIndex = -1;
  Rectangle hoverRect = new Rectangle();
  long hoverTime = 0L;
  long hoverDelay = 500L;
  boolean tipVisible = false;
  String tipText = null;
  boolean tipReady = false;
  Hashtable tipCache = null;

  /**
   * Every early return below relies on the drag flags having been cleared first, so no release
   * leaves a drag half-active. Ignored entirely until inputReady is set.
   */
  public final void mouseReleased(MouseEvent event) {
    if (!inputReady) {
      return;
    }
    draggingEnabled = false;
    dragThresholdReached = false;
    int x1 = event.getX();
    int y1 = event.getY();
    // Computed once and reused by every branch, so all handlers agree on whether this release
    // counts as a deliberate click.
    boolean reached = thresholdReached(x1, y1);
    // A pressed annotation tool counts as a zoom move, so the zoomed area is still recorded below.
    if (hasAnnotationTool() && annotationTool.isPressed()) {
      zoomMoved = true;
    }
    // record the zoomed area (left button)
    if (isBookLoaded() && event.getModifiers() == 16 && getZoomLevel() > 1 && zoomMoved) {
      if (zoomMode) {
        Rectangle rectangle = zoomView.getFocusRect();
        // Shift binds looser than +, so the whole centre is shifted. For example, x 200, width 100
        // and level 1 give (200 + 50) >> 1 = 125, the centre scaled down by 2^level.
        int centerX = rectangle.x + rectangle.width / 2 >> zoomView.level;
        int centerY = rectangle.y + rectangle.height / 2 >> zoomView.level;
        // Double-page mode reports the left/right pair. Single-page mode reports singlePage and
        // leftPageAlt instead.
        if (doublePage) {
          bookManager.recordZoomPoint(centerX, centerY, this.leftPage, rightPage);
        } else {
          bookManager.recordZoomPoint(centerX, centerY, singlePage, leftPageAlt);
        }
      } else {
        Rectangle rectangle = zoomView.getVisibleBounds();
        int centerX = rectangle.x + rectangle.width / 2 >> zoomView.level;
        int centerY = rectangle.y + rectangle.height / 2 >> zoomView.level;
        if (doublePage) {
          bookManager.setLinkPoint(centerX, centerY, this.leftPage, rightPage, getZoomLevel());
        } else {
          bookManager.setLinkPoint(centerX, centerY, singlePage, leftPageAlt, getZoomLevel());
        }
      }
    }
    zoomMoved = false;
    closeUpPending = false;
    cursorState = -1;
    // pendingPage 0 means "nothing pending", so page 0 can never be a pending target. It is
    // cleared after the jump so the next release does not repeat it.
    if (isSlideShowAtRest() && event.getModifiers() == 16 && pendingPage > 0 && reached) {
      goToPage(pendingPage);
      pendingPage = 0;
      setCursor(Cursor.getDefaultCursor());
      return;
    }
    // While the link tool is active, a left click only turns pages. It returns even when neither
    // side has focus.
    if (hasLinkTool() && event.getModifiers() == 16 && reached && linkTool.isActive()) {
      if (linkTool.isLeftFocused()) {
        handle_pressPreviousPage();
      } else if (linkTool.isRightFocused()) {
        handle_pressNextPage();
      }
      return;
    }
    // From here on, coordinates are relative to the book area, not the applet.
    int localX = x1 - bookArea.x;
    int localY = y1 - bookArea.y;
    if (isSlideMode() && event.getModifiers() == 16) {
      hasLink = false;
      imageLink = false;
      if (selectionRect.contains(localX, localY)) {
        if (reached) {
          // map the click in the overview box to a position in the zoomed view
          double scaleX = (double) zoomView.getViewWidth() / selectionRect.width;
          double scaleY = (double) zoomView.getViewHeight() / selectionRect.height;
          int viewX = (int) ((localX - selectionRect.x) * scaleX) - zoomView.viewRect.width / 2;
          if (zoomView.getSplitSide() > 0 && zoomView.orientation == 1 && zoomView.pageCount > 1
              && zoomView.getSplitSide() > 0) {
            viewX += zoomView.pageBounds.width / 2;
          }
          int viewY = (int) ((localY - selectionRect.y) * scaleY) - zoomView.viewRect.height / 2;
          if (zoomView.getSplitSide() > 0 && zoomView.orientation == 2 && zoomView.pageCount > 1
              && zoomView.getSplitSide() > 0) {
            viewY += zoomView.pageBounds.height / 2;
          }
          zoomView.setPosition(viewX, viewY);
          repaint();
        }
        return;
      }
    }
    // The zoom tool consumes the click even when no button inside it fires. setHandled marks that.
    if (hasZoomTool() && zoomTool.contains(localX, localY) && event.getModifiers() == 16 && reached) {
      if (zoomTool.isResetPressed()) {
        zoomView.resetZoom();
        updateFrame();
        repaint();
      } else if (zoomTool.isZoomOutPressed() && zoomView.level > 1) {
        zoomView.zoomOut();
      } else if (zoomTool.isZoomInPressed()) {
        zoomView.zoomIn();
      }
      zoomTool.setHandled(true);
      return;
    }
    // middle button
    if (event.getModifiers() == 8) {
      // Middle button on the book toggles a bookmark. On a double page, the far side of
      // isBeyondView selects the right page.
      if (bookUiStyle == 1 && isSlideShowAtRest() && bookArea.contains(x1, y1)) {
        if (reached) {
          int page = this.leftPage;
          if (doublePage) {
            if (isBeyondView(localX, localY)) {
              page = rightPage;
            }
          } else {
            page = singlePage;
          }
          toggleBookmark(page);
        }
        return;
      }
      if (hasAnnotationTool()) {
        if (annotationTool.isPadVisible()) {
          annotationTool.movePad(x1, y1);
        }
        repaint();
        return;
      }
    }
    // right button
    if (event.getModifiers() == 4) {
      // With startZoomOn, a right click at zoom step 1 turns pages. Without it, a right click at
      // step 0 calls turnPage.
      if (bookUiStyle == 1) {
        if (startZoomOn) {
          if (getZoomLevel() == zoomSteps[1]) {
            navigator.pause();
            if (isBeyondView(localX, localY)) {
              handle_pressNextPage();
            } else {
              handle_pressPreviousPage();
            }
            return;
          }
        } else if (getZoomLevel() == zoomSteps[0]) {
          turnPage();
          repaint();
          return;
        }
      }
      if (isSlideShowAtRest() && bookArea.contains(x1, y1)) {
        if (reached) {
          int page = this.leftPage;
          if (doublePage) {
            if (isBeyondView(localX, localY)) {
              page = rightPage;
            }
          } else {
            page = singlePage;
          }
          toggleBookmark(page);
        }
        return;
      }
    }
    // A pressed annotation tool swallows the rest of the click handling.
    if (hasAnnotationTool() && annotationTool.isPressed()) {
      return;
    }
    if (bookArea.contains(x1, y1)) {
      int handled = 0;
      if (event.getModifiers() == 16 && linkActionReady) {
        if (doublePage) {
          // The right page is searched only when the left page has no hit area at the point.
          if (!findHitArea(this.leftPage, localX, localY)) {
            findHitArea(rightPage, localX, localY);
          }
        } else {
          findHitArea(singlePage, localX, localY);
        }
        Rectangle rectangle = pageRectAt(pressIndex);
        int editHandle = 0;
        if (linkEditor != null && linkEditor.enabled) {
          editHandle = linkEditor.handleAt(rectangle, localX, localY);
        }
        // A non-zero handle means the press grabbed an edit handle of a link. It is reported as a
        // bounds change rather than followed.
        if (linkEditor != null && linkEditor.enabled && editHandle != 0) {
          handled = 1;
          highlightIndex = -1;
          LinkArea link = getLinkArea(pressIndex);
          if (editedLinks == null) {
            editedLinks = new Hashtable<>();
          }
          // Hashtable.contains tests values, not keys, so a link already stored under any index is
          // not added again.
          if (!editedLinks.contains(link)) {
            editedLinks.put(new Integer(pressIndex), link);
          }
          if (link != null) {
            selectLink(link);
            int left = link.bounds.x;
            int top = link.bounds.y;
            int right = link.bounds.x + link.bounds.width;
            int bottom = link.bounds.y + link.bounds.height;
            // Bounds go out as left, top, right and bottom, with a 1-based page number.
            fireJsEvent("editLink",
                        new String[]{"changeBound", Integer.toString(pressIndex), Integer.toString(left),
                                     Integer.toString(top), Integer.toString(right), Integer.toString(bottom),
                                     Integer.toString(link.pageIndex + 1)});
          }
        } else if (reached && highlightIndex != -1) {
          if (prevHighlight == highlightIndex) {
            linkWasPressed = false;
          }
          LinkArea link = getLinkArea(highlightIndex);
          if (link != null) {
            URL url = link.resolvedUrl;
            // The event reports the link under an index one lower than highlightIndex.
            fireJsEvent("linkPressed", new String[]{Integer.toString(highlightIndex - 1),
                                                    handle_getLinkParam(highlightIndex - 1)});
            if (url == null) {
              String urlString = link.urlString;
              if (urlString != null) {
                // "pageto:" is 7 characters and "javascript:" is 11. The rest of the URL is the
                // page number or the script. A page number that is not decimal throws
                // NumberFormatException here.
                if (urlString.indexOf("pageto:") == 0) {
                  goToPage(Integer.parseInt(urlString.substring(7, urlString.length()).trim(), 10));
                } else if (urlString.indexOf("javascript:") == 0) {
                  evalJavascript(urlString.substring(11, urlString.length()));
                } else {
                  String comment = link.comment;
                  // Links whose comment starts with "media_" are handed to the page script instead
                  // of being opened.
                  if (comment != null && comment.indexOf("media_") == 0) {
                    String param = handle_getLinkParam(highlightIndex);
                    evalJavascript(new StringBuffer().append("HD_mediaLinkTo('").append(param).append("')")
                                       .toString());
                  } else {
                    openPopup(link.rawUrl, link.w, link.h);
                  }
                }
              }
            } else {
              if (isBookLoaded()) {
                // When a book manager is enabled, the URL gets its link tag appended before
                // opening, and the press is counted afterwards.
                url = bookManager.appendLinkTag(url);
              }
              String comment = link.comment;
              if (comment != null && comment.indexOf("media_") == 0) {
                String param = handle_getLinkParam(highlightIndex);
                evalJavascript(new StringBuffer().append("HD_mediaLinkTo('").append(param).append("')").toString());
              } else if (!link.hasPopupSize) {
                openBrowserWindow(url, link.target);
              } else {
                openPopup(url.toString(), link.w, link.h);
              }
              if (isBookLoaded()) {
                bookManager.countLinkPress(highlightIndex);
              }
            }
          }
          handled = 1;
          highlightIndex = -1;
        }
      }
      // Reached only when no link or edit handle took the click.
      if (reached && handled == 0) {
        setFlipping(false);
        switch (event.getModifiers()) {
          case 4: {
            int zoomBefore = getZoomLevel();
            // In zoom mode, level 1 or below only refreshes the frame. Above that, a right click
            // zooms out one step.
            if (zoomMode && zoomView.level <= 1) {
              updateFrame();
            } else if (zoomMode) {
              zoomView.zoomOut();
            } else {
              leaveCloseUp();
              // Cursor type 0 is DEFAULT_CURSOR. It is reset only when something else is showing.
              if (getCursor().getType() != 0) {
                setCursor(Cursor.getDefaultCursor());
              }
              closeUpLocked = false;
            }
            lastZoomLevel = getZoomLevel();
            // Pending animations stop only when this click actually changed the zoom and landed on
            // the target level.
            if (zoomBefore != lastZoomLevel && lastZoomLevel == getTargetZoom()) {
              stopPendingAnimations();
            }
            break;
          }
          case 16:
            // At the lowest zoom step, a left click turns pages: the far side of isBeyondView goes
            // forward, anything else goes back.
            if (getZoomLevel() == zoomSteps[0]) {
              navigator.pause();
              if (isBeyondView(localX, localY)) {
                handle_pressNextPage();
                break;
              }
              handle_pressPreviousPage();
              break;
            }
            // When a close-up is drawn, only clicks inside its zoom rectangle zoom further. Clicks
            // elsewhere do nothing.
            if (closeUpDrawn) {
              if (zoomView.getZoomRect().contains(localX, localY)) {
                zoomView.zoomIn();
              }
              break;
            }
            if (canZoomAt(localX, localY)) {
              zoomView.zoomInAt(x1, y1);
            }
            break;
          default:
            break;
        }
      }
    }
    // Type 13 is MOVE_CURSOR, shown while dragging. It is dropped once the button is up.
    if (getCursor().getType() == 13) {
      setCursor(Cursor.getDefaultCursor());
    }
    // Interrupting wakes the flip thread if it is sleeping or waiting, so it reacts to this
    // release without finishing its delay.
    flipThread.interrupt();
    repaint();
  }

  public final void handle_setDelayTime(int delayTime) {
    this.thinkMilliSec = delayTime;
  }

  public final int handle_getDelayTime() {
    return this.thinkMilliSec;
  }

  /**
   * Exclusive right edge: x + width.
   */
  public final int handle_getZoomAreaRight() {
    Rectangle rectangle = zoomView.getVisibleBounds();
    return rectangle.x + rectangle.width;
  }

  public final int handle_getPageHeight() {
    return bookSize.height;
  }

  /**
   * In single-page mode the "right" bookmark is the single visible page.
   */
  public final void handle_toggleBookMark_Right() {
    int leftPage = this.leftPage;
    int rightPage;
    if (doublePage) {
      rightPage = this.rightPage;
    } else {
      rightPage = singlePage;
    }
    bookmarks.togglePage(rightPage);
  }

  public final int handle_getZoomHeight() {
    return zoomView.getViewHeight();
  }

  /**
   * Flip painting may narrow the clip. It is restored before the spine and shading are drawn so
   * those reach the whole area.
   */
  private final void paintContent(Graphics graphics) {
    Rectangle clipBounds = graphics.getClipBounds();
    if (mouseDown) {
      if (isDragComplete()) {
        setDragForward(true);
      }
      paintFlipFrame(graphics);
    } else {
      if (isDragComplete()) {
        setDragForward(false);
      }
      paintFlip(graphics);
    }
    graphics.setClip(clipBounds.x, clipBounds.y, clipBounds.width, clipBounds.height);
    if (doublePage) {
      if (!isCloseUpActive()) {
        // The spine is drawn in XOR mode, so drawing the same line twice erases it. It follows
        // flipOffset, and orientation 2 lays the spine horizontally.
        graphics.setXORMode(Color.darkGray);
        if (zoomView.orientation == 2) {
          graphics.drawLine(0, bookSize.height + flipOffset, bookSize.width, bookSize.height + flipOffset);
        } else {
          graphics.drawLine(bookSize.width + flipOffset, 0, bookSize.width + flipOffset, bookSize.height);
        }
        graphics.setPaintMode();
      }
      // The plain grey centre line is drawn only for curl flips without a renderer. A renderer
      // draws its own shading below.
      if (!hasRenderer() && drawCenter && flipMode == flipCurl) {
        Color color = graphics.getColor();
        graphics.setColor(Color.gray);
        graphics.drawLine(bookSize.width, 0, bookSize.width, bookSize.height);
        graphics.setColor(color);
      }
    }
    if (hasRenderer()) {
      pageController.drawWithShade(graphics, leftPage, rightPage, prevLeftPage, prevRightPage,
                                   backImage, nextImage, leftImage, farImage,
                                   flipping, mouseDown, flipOffset, mouseDownIndex, layoutMode == 2);
    }
  }

  /**
   * Builds the back buffer once. The ready flag is set only after a positive width is seen, so a
   * call before layout retries later.
   */
  private final void createBackBuffer() {
    if (backBufferReady) {
      return;
    }
    viewBounds = getBounds();
    if (viewBounds.width <= 0) {
      return;
    }
    backBufferReady = true;
    // The old image is flushed to release its pixel data before a new one is made.
    if (backBuffer != null) {
      backBuffer.flush();
      backBuffer = null;
    }
    backBuffer = createImage(viewBounds.width, viewBounds.height);
  }

  public final String handle_getVersionInfo() {
    return bookName;
  }

  /**
   * Synchronized so two threads cannot load or track the same page at once. A page already in
   * bitmaps[0] is returned at once.
   */
  public final synchronized boolean loadPage(int page) {
    // A dirty hidden view buffer stands in for a page that the navigator lists, and no loading
    // happens.
    if (navigator != null && navigator.isInList(page) && bufferDirty && hiddenViewBuffer != null) {
      bitmaps[0][page] = hiddenViewBuffer;
      return true;
    }
    try {
      if (bitmaps[0][page] != null) {
        return true;
      }
      // Without a book URL, pages load as "<prefix><page>.jpg" under httpServerPath, relative to
      // the code base.
      if (bookUrl == null) {
        imageList[page] = new StringBuffer().append(imagePrefix).append(page).toString();
        URL url = new URL(getCodeBase(), httpServerPath);
        bitmaps[0][page] = getImage(url, new StringBuffer().append(imagePrefix).append(page).append(".jpg")
            .toString());
      } else {
        bitmaps[0][page] = getPageImage(page, 0, 0);
        // A null image from getPageImage means the page is not available yet. The caller gets
        // false.
        if (bitmaps[0][page] == null) {
          return false;
        }
      }
      // The page number doubles as the tracker ID, so waitForID and isErrorID below refer to this
      // page only.
      renderTracker[0].addImage(bitmaps[0][page], page);
    } catch (Exception ex) {
      System.out.println(ex.toString());
      return false;
    }
    try {
      renderTracker[0].waitForID(page);
      if (pageLoader != null) {
        // The page is marked loaded before the error check. A failed load is only logged, and the
        // method still returns true.
        pageLoader.loaded[page] = true;
      }
      if (renderTracker[0].isErrorID(page)) {
        System.out.println(new StringBuffer().append("fail to load ").append(getCodeBase()).append("/")
                               .append(imagePrefix).append(page).append(".jpg").toString());
      }
    } catch (Throwable ex) {
      logError(new StringBuffer().append("[loadRes] ").append(ex.toString()).toString());
      return false;
    }
    if (hasRenderer()) {
      // The flag is true for odd pages in left-to-right books and for even pages in right-to-left
      // books.
      pageController.makeShadedPage2(page, bitmaps[0][page], !rightToLeft ? page % 2 != 0 : page % 2 == 0,
                                     layoutMode == 2);
    }
    return true;
  }

  public final void handle_setURL(String url) {
    if (isBookLoaded()) {
      // Only the query after the first '?' is read. A URL without one, or with no pairs, changes
      // nothing.
      int queryStart = url.indexOf("?");
      if (queryStart > -1) {
        int pairCount = splitPairs(url.substring(queryStart + 1, url.length()), "&");
        if (pairCount > 0) {
          bookManager.setExtraParams(pairCount, paramNames, paramValues);
        }
      }
    }
  }

  /**
   * Book manager features are used only when it exists and reports itself enabled.
   */
  private final boolean isBookLoaded() {
    return bookManager != null && bookManager.isEnabled();
  }
}

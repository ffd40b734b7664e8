package fenveRa;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.ImageObserver;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;
import netscape.javascript.JSException;
import netscape.javascript.JSObject;

public class dBook extends Applet
        implements Runnable, MouseListener, MouseMotionListener, ActionListener, KeyListener {


	// =========================================================================

	private final String version     = "1.57.03";
	private final String buildNumber = "1074";
	private final String releaseCode = "F0909";

	private String      bookName;

	private final int shortDelay = 1 * 1000;
	private int currentDelay = shortDelay;

	// page
	private int    tilesPerSide[];
	private int    pageOffsets[];
	private int    tilesPerPage[];
	private final int    defaultSize     = 100;

	public boolean flipping = false;

	private boolean[][] pageLoaded = new boolean[5][];

	private int zoomSteps[];
	private int zoomLevel;
	private int maxZoomLevel;
	private int lastLevel;
	private Dimension pageSize;
	private Dimension viewSize;
	private Rectangle bookArea;
	private Rectangle viewBounds;
	protected Image[][] pageImages = new Image[5][];

	protected Image	backImage = null;
	protected Image	nextImage = null;

	protected Point[][] imageRanges = new Point[5][];
	private URL mediaUrl = null;				// 이미지 URL
	private Socket socket = null;
	private RandomAccessFile hdmFile = null;

	protected MediaTracker[] mediaTrackers;

	private boolean closeUpDrawn = false;

	private int leftPage;
	private int rightPage;

	private boolean hasLinks = true;
	private LinkArea[] hotspotArray;

	private String[]  infoFields = null;
	private int	  borderThickness = 0;
	private Color  borderColor = null;
	private boolean linksLoaded = false;
	private Vector[] pageLinks;
	private boolean linkReady = false;
	private boolean inputReady = false;

	private Color overColor;
	private Color outColor;
	private Color overZoomOutColor;
	private Color outZoomOutColor;

	boolean doublePage = true;

	private int navigatorSize = 100;

	boolean
		blinkOn = false;
	long lastBlinkTime = 0;
	long blinkInterval = 500;

	ResizeHandles editState;
	Vector createdLinks = null;
	LinkArea selectedLink = null;
	Vector freeLinkIds = null;
	String editLinkName = null;
	LinkArea editedLink = null;
	Hashtable linkTable = null;
	PageLayout pageLayout = null;

	PageRenderer imageRenderer = null;

	boolean running = true;

	boolean
		focusActive = false;

	int focusPage = -1;
	Rectangle focusRect = new Rectangle();

	long lastFocusTime = 0;
	long focusInterval = 500; // Milli Second
	boolean
		focusOn = false;

    private boolean ready = true;

    private int headerLength = 0;

    private byte encodingMode = 0;

    private byte[] copyrightBytes = null;

    private Thread loaderThread;

    private PageNavigator pageNavigator;

    private Thread workerThread;

    private PagePreloader preloader;

    private AutoPlayer pageLabels;

    String siteDomain = null;

    String[] siteDomains = null;

    String siteDomainHash = null;

    String redirectSite = null;

    String redirectHash = null;

    int protectionLevel = 1;

    int domainCheckMode = 1;

    String appId = null;

    String appName = null;

    String appVersion = null;

    int checkCount = -1;
	private final int longDelay = 2000;
	private final int defaultZoom = 100;

	private boolean rotating;
	protected String zoomStepParam;
	protected int firstPageIndex;
	protected int lastPage;
	protected String bookId;
	protected String[] pageNames;


	private Point cursorPos = new Point();
	private Rectangle spreadBounds;
	

	private String documentPath = null;

	private int bookTotal;
	private int firstPage;
	private int prevLeftPage;
	private int prevRightPage;

	private int flipOffset;

	private boolean flipForward;

	private String imageBaseUrl;

	private boolean rightToLeft = false;

	private boolean autoLink = false;

	private boolean repaintNeeded = false;

	private String[] paramNames = null;
	private String[] paramValues = null;

	private ScrollArrows scrollArrows;

	public int startPage = 0;
	private int LEFT_SIDE = 2;
	int singlePage = -1;
	int leftPageAlt = -1;
	// 1 = horizontal, 2 = vertical
	int layoutMode = 1;
    	LinkDescription description = null;
    	String zoomPageType = null;
  private final String buildId = "1074";
  private final String releaseId = "F0909";
  private String infoText;
  private boolean firstPaint = true;
  private final int unitStep = 1;
  private int[] levelSizes;
  private final int minDelay = 100;
  private boolean initialLoading = true;
  private int pageCount;
  private Point pressPoint;
  private Point dragPoint = new Point();
  private Rectangle baseBounds = new Rectangle();
  protected Image leftImage = null;
  protected Image farImage = null;
  private MediaTracker mediaTracker = new MediaTracker(this);
  private Rectangle zoomClip = new Rectangle();
  private int flipStep;
  private int delayTime = 1000;
  BookmarkBar bookmarks = null;
  private Point cursorPoint = new Point(-1, -1);
  private boolean closeUpMode = true;
  private int firstLinkId = 1;
  private int linkCount;
  private boolean linkHovered = false;
  private MouseTagSet mouseTags;
  private boolean pointerInBook = false;
  private PageFlipRenderer flipRenderer;
  private PageArrow pageArrow;
  private CloseUpBox closeUpBox;
  private boolean showOverTag = false;
  private boolean showOutTag = false;
  private int minKeyFrames = 2;
  private int keyFrames = 5;
  private int flipDuration = 400;
  private int firstTarget = 4;
  private int lastTarget = 5;
  private int pendingAction = 0;
  private int flipNone = 0;
  private int flipCurl = 1;
	private int flipMode = flipCurl;
  private int RIGHT_SIDE = 3;
  private boolean drawCenter = true;
  private boolean repeat = false;
  private boolean autoTurn = false;
  private boolean waitCursor = true;
  private SplashScreen splash;
  private int hoverLinkId;
  private CrmReporter crmReporter = null;
  private boolean overNavigator = false;
  boolean flickering = false;
  int cursorType = -1;
  int flipLimit = 0;
  ToolWindow toolWindow = null;
  private boolean requestPending = false;
  boolean hasFlipPrev = false;
  boolean hasFlipNext = false;
  boolean hasRegionZoomIn = false;
  boolean hasNoZoom = false;
  boolean hasOverLens = false;
  boolean hasOutLens = false;

  BufferedSprite flipPrevGuide  = null;
  BufferedSprite flipNextGuide  = null;
  BufferedSprite zoomInGuide = null;
  BufferedSprite noZoomGuide = null;
  BufferedSprite overLensGuide = null;
  BufferedSprite outLensGuide = null;
    private final int defaultStep = 1;

    private Image backBuffer = null;
    private boolean flipDone = false;
    int bookmarkPage = 0;
    private boolean buttonDown = false;
    private Rectangle navigatorBox = null;
    RecordTable linkLog = null;
    String tooltipText = null;
    Rectangle tooltipRect = null;
    boolean keyActive = false;
    Rectangle dragRect = null;
    boolean eventsLoaded = false;
    Hashtable eventMap = null;
    private boolean FS_firstLoad = true;

    private final int pageStep = 1;
    private final int timeoutMs = 60000;
    private final int cycleDelay = 1000;

    public boolean pageAtRest = false;
    private boolean hasTileLevels;
    private Point dragOrigin;
    private Dimension minSize;

    private boolean dragEnabled = false;
    ImageFrame bookSkin;


    private boolean drawnPartial = false;
    private int initStep = 0;
    private boolean dragged = false;
    private Rectangle navigatorFrame = null;
    private boolean navigatorPressed = false;
    private boolean navigatorFramePressed = false;
    
    private boolean floating = true;
    private int horzOffset = 10;
    private int vertOffset = 10;
    private int navigatorPos = 0;
    boolean backBufferReady = false;

    boolean editSelecting = false;
	
	private boolean vStorePage = true;	
	
	private boolean sizeUnknown;
	
	// image given by the "LinkImg" parameter
	private Image defaultLinkImage; 
	
	private MediaTracker linkImageTracker;
	
	private long elapsedTime;
	private long startTime;
	private long endTime;

	private boolean turnRefused = false;
	
	private int targetPage;

	// pending action
	private int actionNext = 1;
	private int actionPrev = 2;
	private int actionGoto = 3;
	private int actionFirst = 4;
	private int actionLast = 5;		
	private int pendingPage = -1;
						
    private LinkParamLoader linkParamLoader;
	
	// not zoom page list
	int[] noZoomPages = null;

	boolean mouseOverLink = false;
    private Color errorColor;
    private int linkIndex = -1;
    private TextField pageNumberField;
    private long lastTickTime;
    private long resumeTickTime;
    private boolean startZoomOn = true;
    private int crossLength = 20;
    private int crossThickness = 2;
    private Image overTint;
    private Image outTint;
    private Image overZoomOutTint;
    private Image outZoomOutTint;
    boolean unloading = false;
    boolean dataSent = false;
    private Image navigatorImage = null;
    Image hiddenViewBuffer = null;
    boolean hiddenViewReady = false;
    private final int maxDelay = 2000;
    private int delay = 1000;
    private int[] pageMap;
    private final int idleTimeout = 60000;
    
    private Point clickPoint;
    Point lastClick = new Point();

    private int firstZoomBoxStep = 1;
    private int navigatorPageShown = -1;
    private boolean navigatorOn = true;
    private Color screenColor = Color.blue;
    int flickerLink = -1;
	private Color background;

	private Image offscreenImage;
	
	private int zoomPage = 0;
	private int tintAlpha = 0x80;
	private                long            zoomStartTime;
	private                boolean         zoomStarted=           false;
	private                int             pressedPage;
	private                int             edgeThickness=          2;
	private                int             edgeLength=            10;
	private                int             rButtonMode=            1;
  private  int orientation;
  private  int fileOffset = 0;
  private  int lastZoomLevel = 1;
  public  int state = 0;



  /**
   * Every early return below relies on the drag flags having been cleared first, so no release
   * leaves a drag half-active. Ignored entirely until inputReady is set.
   */
  public final void mouseReleased(MouseEvent event) {
    if (!inputReady) {
      return;
    }
    dragEnabled = false;
    buttonDown = false;
    int x1 = event.getX();
    int y1 = event.getY();
    // Computed once and reused by every branch, so all handlers agree on whether this release
    // counts as a deliberate click.
    boolean reached = isNearPress(x1, y1);
    // A pressed scroll arrow counts as a zoom move, so the zoomed area is still recorded below.
    if (isScrollArrowsActive() && scrollArrows.isPressed()) {
      dragged = true;
    }
    // record the zoomed area (left button)
    if (isCrmEnabled() && event.getModifiers() == InputEvent.BUTTON1_MASK && getZoomLevel() > 1 && dragged) {
      if (closeUpMode) {
        Rectangle rectangle = pageLayout.getFocusRect();
        // Shift binds looser than +, so the whole centre is shifted. For example, x 200, width 100
        // and level 1 give (200 + 50) >> 1 = 125, the centre scaled down by 2^level.
        int centerX = rectangle.x + rectangle.width / 2 >> pageLayout.level;
        int centerY = rectangle.y + rectangle.height / 2 >> pageLayout.level;
        // Double-page mode reports the left/right pair. Single-page mode reports singlePage and
        // leftPageAlt instead.
        if (doublePage) {
          crmReporter.recordZoomPoint(centerX, centerY, this.leftPage, rightPage);
        } else {
          crmReporter.recordZoomPoint(centerX, centerY, singlePage, leftPageAlt);
        }
      } else {
        Rectangle rectangle = pageLayout.getVisibleBounds();
        int centerX = rectangle.x + rectangle.width / 2 >> pageLayout.level;
        int centerY = rectangle.y + rectangle.height / 2 >> pageLayout.level;
        if (doublePage) {
          crmReporter.setPendingZoomPoint(centerX, centerY, this.leftPage, rightPage, getZoomLevel());
        } else {
          crmReporter.setPendingZoomPoint(centerX, centerY, singlePage, leftPageAlt, getZoomLevel());
        }
      }
    }
    dragged = false;
    editSelecting = false;
    cursorType = -1;
    // bookmarkPage 0 means "no bookmark tab under the pointer", so page 0 can never be a target.
    // It is cleared after the jump so the next release does not repeat it.
    if (isBookmarkBarActive() && event.getModifiers() == InputEvent.BUTTON1_MASK && bookmarkPage > 0 && reached) {
      goToPage(bookmarkPage);
      bookmarkPage = 0;
      setCursor(Cursor.getDefaultCursor());
      return;
    }
    // While a page arrow is active, a left click only turns pages. It returns even when neither
    // side has focus.
    if (isPageArrowReady() && event.getModifiers() == InputEvent.BUTTON1_MASK && reached && pageArrow.isActive()) {
      if (pageArrow.isLeftFocused()) {
        handle_pressPreviousPage();
      } else if (pageArrow.isRightFocused()) {
        handle_pressNextPage();
      }
      return;
    }
    // From here on, coordinates are relative to the book area, not the applet.
    int localX = x1 - bookArea.x;
    int localY = y1 - bookArea.y;
    if (isNavigatorShown() && event.getModifiers() == InputEvent.BUTTON1_MASK) {
      navigatorPressed = false;
      navigatorFramePressed = false;
      if (navigatorBox.contains(localX, localY)) {
        if (reached) {
          // map the click in the overview box to a position in the zoomed view
          double scaleX = (double) pageLayout.getViewWidth() / navigatorBox.width;
          double scaleY = (double) pageLayout.getViewHeight() / navigatorBox.height;
          int viewX = (int) ((localX - navigatorBox.x) * scaleX) - pageLayout.viewRect.width / 2;
          if (pageLayout.getSplitSide() > 0 && pageLayout.orientation == 1 && pageLayout.pageCount > 1
              && pageLayout.getSplitSide() > 0) {
            viewX += pageLayout.pageBounds.width / 2;
          }
          int viewY = (int) ((localY - navigatorBox.y) * scaleY) - pageLayout.viewRect.height / 2;
          if (pageLayout.getSplitSide() > 0 && pageLayout.orientation == 2 && pageLayout.pageCount > 1
              && pageLayout.getSplitSide() > 0) {
            viewY += pageLayout.pageBounds.height / 2;
          }
          pageLayout.setPosition(viewX, viewY);
          repaint();
        }
        return;
      }
    }
    // The close-up box consumes the click even when no button inside it fires.
    if (isCloseUpBoxActive() && closeUpBox.contains(localX, localY) && event.getModifiers() == InputEvent.BUTTON1_MASK && reached) {
      if (closeUpBox.isLast()) {
        pageLayout.resetZoom();
        updateFrame();
        repaint();
      } else if (closeUpBox.isNext() && pageLayout.level > 1) {
        pageLayout.zoomOut();
      } else if (closeUpBox.isPrevious()) {
        pageLayout.zoomIn();
      }
      closeUpBox.setVisible(true);
      return;
    }
    // middle button
    if (event.getModifiers() == InputEvent.BUTTON2_MASK) {
      // Middle button on the book toggles a bookmark. On a double page, the far side of
      // isBeyondView selects the right page.
      if (rButtonMode == 1 && isBookmarkBarActive() && bookArea.contains(x1, y1)) {
        if (reached) {
          int page = this.leftPage;
          if (doublePage) {
            if (isBeyondView(localX, localY)) {
              page = rightPage;
            }
          } else {
            page = singlePage;
          }
          selectBookmark(page);
        }
        return;
      }
      if (isScrollArrowsActive()) {
        if (scrollArrows.isPadShown()) {
          scrollArrows.movePad(x1, y1);
        }
        repaint();
        return;
      }
    }
    // right button
    if (event.getModifiers() == InputEvent.BUTTON3_MASK) {
      // With startZoomOn, a right click at zoom step 1 turns pages. Without it, a right click at
      // step 0 calls toggleZoom.
      if (rButtonMode == 1) {
        if (startZoomOn) {
          if (getZoomLevel() == zoomSteps[1]) {
            pageNavigator.pause();
            if (isBeyondView(localX, localY)) {
              handle_pressNextPage();
            } else {
              handle_pressPreviousPage();
            }
            return;
          }
        } else if (getZoomLevel() == zoomSteps[0]) {
          toggleZoom();
          repaint();
          return;
        }
      }
      if (isBookmarkBarActive() && bookArea.contains(x1, y1)) {
        if (reached) {
          int page = this.leftPage;
          if (doublePage) {
            if (isBeyondView(localX, localY)) {
              page = rightPage;
            }
          } else {
            page = singlePage;
          }
          selectBookmark(page);
        }
        return;
      }
    }
    // A pressed scroll arrow swallows the rest of the click handling.
    if (isScrollArrowsActive() && scrollArrows.isPressed()) {
      return;
    }
    if (bookArea.contains(x1, y1)) {
      int handled = 0;
      if (event.getModifiers() == InputEvent.BUTTON1_MASK && linksLoaded) {
        if (doublePage) {
          // The right page is searched only when the left page has no hit area at the point.
          if (!findHitArea(this.leftPage, localX, localY)) {
            findHitArea(rightPage, localX, localY);
          }
        } else {
          findHitArea(singlePage, localX, localY);
        }
        Rectangle rectangle = linkBoundsAt(hoverLinkId);
        int editHandle = 0;
        if (editState != null && editState.enabled) {
          editHandle = editState.handleAt(rectangle, localX, localY);
        }
        // A non-zero handle means the press grabbed an edit handle of a link. It is reported as a
        // bounds change rather than followed.
        if (editState != null && editState.enabled && editHandle != 0) {
          handled = 1;
          linkIndex = -1;
          LinkArea link = findLink(hoverLinkId);
          if (linkTable == null) {
            linkTable = new Hashtable<>();
          }
          // Hashtable.contains tests values, not keys, so a link already stored under any index is
          // not added again.
          if (link != null && !linkTable.contains(link)) {
            linkTable.put(Integer.valueOf(hoverLinkId), link);
          }
          if (link != null) {
            assignLinkPage(link);
            int left = link.bounds.x;
            int top = link.bounds.y;
            int right = link.bounds.x + link.bounds.width;
            int bottom = link.bounds.y + link.bounds.height;
            // Bounds go out as left, top, right and bottom, with a 1-based page number.
            fireJsEvent("editLink",
                        new String[]{"changeBound", Integer.toString(hoverLinkId), Integer.toString(left),
                                     Integer.toString(top), Integer.toString(right), Integer.toString(bottom),
                                     Integer.toString(link.pageIndex + 1)});
          }
        } else if (reached && linkIndex != -1) {
          if (flickerLink == linkIndex) {
            flickering = false;
          }
          LinkArea link = findLink(linkIndex);
          if (link != null) {
            URL url = link.resolvedUrl;
            // The event reports the link under an index one lower than linkIndex (the number
            // handle_flickerLink takes), with the link's own parameters.
            fireJsEvent("linkPressed", new String[]{Integer.toString(linkIndex - 1),
                                                    handle_getLinkParam(linkIndex)});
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
                    String param = handle_getLinkParam(linkIndex);
                    evalJavascript("HD_mediaLinkTo('" + param + "')");
                  } else {
                    openPopup(link.rawUrl, link.popupWidth, link.popupHeight);
                  }
                }
              }
            } else {
              if (isCrmEnabled()) {
                // When CRM reporting is enabled, the URL gets its link tag appended before
                // opening, and the press is counted afterwards.
                url = crmReporter.appendLinkTag(url);
              }
              String comment = link.comment;
              if (comment != null && comment.indexOf("media_") == 0) {
                String param = handle_getLinkParam(linkIndex);
                evalJavascript("HD_mediaLinkTo('" + param + "')");
              } else if (!link.hasPopupSize) {
                openBrowserWindow(url, link.target);
              } else {
                openPopup(url.toString(), link.popupWidth, link.popupHeight);
              }
              if (isCrmEnabled()) {
                crmReporter.countLinkPress(linkIndex);
              }
            }
          }
          handled = 1;
          linkIndex = -1;
        }
      }
      // Reached only when no link or edit handle took the click.
      if (reached && handled == 0) {
        setFlipping(false);
        switch (event.getModifiers()) {
          case InputEvent.BUTTON3_MASK: {
            int zoomBefore = getZoomLevel();
            // In zoom mode, level 1 or below only refreshes the frame. Above that, a right click
            // zooms out one step.
            if (closeUpMode && pageLayout.level <= 1) {
              updateFrame();
            } else if (closeUpMode) {
              pageLayout.zoomOut();
            } else {
              zoomOut();
              // The cursor is reset only when something else is showing.
              if (getCursor().getType() != Cursor.DEFAULT_CURSOR) {
                setCursor(Cursor.getDefaultCursor());
              }
              linkHovered = false;
            }
            lastZoomLevel = getZoomLevel();
            // Pending animations stop only when this click actually changed the zoom and landed on
            // the target level.
            if (zoomBefore != lastZoomLevel && lastZoomLevel == getTargetZoom()) {
              resetVisibleLinks();
            }
            break;
          }
          case InputEvent.BUTTON1_MASK:
            // At the lowest zoom step, a left click turns pages: the far side of isBeyondView goes
            // forward, anything else goes back.
            if (getZoomLevel() == zoomSteps[0]) {
              pageNavigator.pause();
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
              if (pageLayout.getZoomRect().contains(localX, localY)) {
                pageLayout.zoomIn();
              }
              break;
            }
            if (zoomInAt(localX, localY)) {
              pageLayout.zoomInAtViewPoint(x1, y1);
            }
            break;
          default:
            break;
        }
      }
    }
    // The move cursor, shown while dragging, is dropped once the button is up.
    if (getCursor().getType() == Cursor.MOVE_CURSOR) {
      setCursor(Cursor.getDefaultCursor());
    }
    // Interrupting wakes the flip thread if it is sleeping or waiting, so it reacts to this
    // release without finishing its delay.
    loaderThread.interrupt();
    repaint();
  }

  public final void handle_setDelayTime(int delayTime) {
    this.delayTime = delayTime;
  }

  public final int handle_getDelayTime() {
    return this.delayTime;
  }

  /**
   * Exclusive right edge: x + width.
   */
  public final int handle_getZoomAreaRight() {
    Rectangle rectangle = pageLayout.getVisibleBounds();
    return rectangle.x + rectangle.width;
  }

  public final int handle_getPageHeight() {
    return pageSize.height;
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
    if (bookmarks != null)
      bookmarks.togglePage(rightPage);
  }

  public final int handle_getZoomHeight() {
    return pageLayout.getViewHeight();
  }

  /**
   * Flip painting may narrow the clip. It is restored before the spine and shading are drawn so
   * those reach the whole area.
   */
  private final void paintContent(Graphics graphics) {
    Rectangle clipBounds = graphics.getClipBounds();
    if (flipForward) {
      if (isFlipOffsetAtEnd()) {
        moveFlipOffsetToEnd(true);
      }
      paintFlipFrame(graphics);
    } else {
      if (isFlipOffsetAtEnd()) {
        moveFlipOffsetToEnd(false);
      }
      paintFlip(graphics);
    }
    graphics.setClip(clipBounds.x, clipBounds.y, clipBounds.width, clipBounds.height);
    if (doublePage) {
      if (!isPageAtRest()) {
        // The spine is drawn in XOR mode, so drawing the same line twice erases it. It follows
        // flipOffset, and orientation 2 lays the spine horizontally.
        graphics.setXORMode(Color.darkGray);
        if (pageLayout.orientation == 2) {
          graphics.drawLine(0, pageSize.height + flipOffset, pageSize.width, pageSize.height + flipOffset);
        } else {
          graphics.drawLine(pageSize.width + flipOffset, 0, pageSize.width + flipOffset, pageSize.height);
        }
        graphics.setPaintMode();
      }
      // The plain grey centre line is drawn only for curl flips without a renderer. A renderer
      // draws its own shading below.
      if (!hasRenderer() && drawCenter && flipMode == flipCurl) {
        Color color = graphics.getColor();
        graphics.setColor(Color.gray);
        graphics.drawLine(pageSize.width, 0, pageSize.width, pageSize.height);
        graphics.setColor(color);
      }
    }
    if (hasRenderer()) {
      flipRenderer.drawWithShade(graphics, leftPage, rightPage, prevLeftPage, prevRightPage,
                                   backImage, nextImage, leftImage, farImage,
                                   flipping, flipForward, flipOffset, flipLimit, layoutMode == 2);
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
   * pageImages[0] is returned at once.
   */
  public final synchronized boolean loadPage(int page) {
    // A ready hidden view buffer stands in for a page that the page navigator lists, and no loading
    // happens.
    if (pageNavigator != null && pageNavigator.isHidden(page) && hiddenViewReady && hiddenViewBuffer != null) {
      pageImages[0][page] = hiddenViewBuffer;
      return true;
    }
    try {
      if (pageImages[0][page] != null) {
        return true;
      }
      // Without a media URL, pages load as "<bookId><page>.jpg" under documentPath, relative to
      // the code base.
      if (mediaUrl == null) {
        pageNames[page] = bookId + page;
        URL url = new URL(getCodeBase(), documentPath);
        pageImages[0][page] = getImage(url, bookId + page + ".jpg");
      } else {
        pageImages[0][page] = getPageImage(page, 0, 0);
        // A null image from getPageImage means the page is not available yet. The caller gets
        // false.
        if (pageImages[0][page] == null) {
          return false;
        }
      }
      // The page number doubles as the tracker ID, so waitForID and isErrorID below refer to this
      // page only.
      mediaTrackers[0].addImage(pageImages[0][page], page);
    } catch (Exception ex) {
      System.out.println(ex.toString());
      return false;
    }
    try {
      mediaTrackers[0].waitForID(page);
      if (preloader != null) {
        // The page is marked loaded before the error check. A failed load is only logged, and the
        // method still returns true.
        preloader.loaded[page] = true;
      }
      if (mediaTrackers[0].isErrorID(page)) {
        System.out.println("fail to load " + getCodeBase() + "/" + bookId + page + ".jpg");
      }
    } catch (Throwable ex) {
      logError("[loadRes] " + ex.toString());
      return false;
    }
    if (hasRenderer()) {
      // The flag is true for odd pages in left-to-right books and for even pages in right-to-left
      // books.
      flipRenderer.makeShadedPage(page, pageImages[0][page], !rightToLeft ? page % 2 != 0 : page % 2 == 0,
                                     layoutMode == 2);
    }
    return true;
  }

  public final void handle_setURL(String url) {
    if (isCrmEnabled()) {
      // Only the query after the first '?' is read. A URL without one, or with no pairs, changes
      // nothing.
      int queryStart = url.indexOf("?");
      if (queryStart > -1) {
        int pairCount = splitPairs(url.substring(queryStart + 1, url.length()), "&");
        if (pairCount > 0) {
          crmReporter.setExtraParams(pairCount, paramNames, paramValues);
        }
      }
    }
  }

  /**
   * CRM reporting is used only when the reporter exists and reports itself enabled.
   */
  private final boolean isCrmEnabled() {
    return crmReporter != null && crmReporter.isEnabled();
  }


	// ===========================================================================

	private final void createLink(String name, String shape) {
		if (createdLinks == null) {
			createdLinks = new Vector();
		}
		LinkArea link = new LinkArea();
		Rectangle r = link.bounds;
		int width = (bookArea.width << lastLevel) / 4;
		int height = (bookArea.height << lastLevel) / 4;
		int x = (bookArea.width << lastLevel) / 2;
		int y = (bookArea.height << lastLevel) / 2;
		Rectangle viewBounds = pageLayout.getVisibleBounds();
		// Beyond zoom level zoomSteps[1], the new link is centred on the visible zoom area
		// instead of the whole book.
		if (getZoomLevel() > zoomSteps[1]) {
			int scale = maxZoomLevel - getZoomLevel();
			x = ((viewBounds.x + viewBounds.width / 2) << scale);
			y = ((viewBounds.y + viewBounds.height / 2) << scale);
			width = (viewBounds.width / 4) << scale;
			height = (viewBounds.height / 4) << scale;
		}
		if (viewBounds.x < 0)
			x += -viewBounds.x;
		if (viewBounds.y < 0)
			y += -viewBounds.y;
		// The first link starts 60 units up and left of centre, and each existing link shifts the
		// next one by 20, so new links do not stack exactly.
		x = x - 60;
		y = y - 60;
		x = x + 20 * createdLinks.size();
		y = y + 20 * createdLinks.size();
		r.x = (x) - width / 2;
		r.y = (y)- height / 2;
		r.width = width;
		r.height = height;
		link.position.x = r.x >> lastLevel;
		link.position.y = r.y >> lastLevel;
		link.x2 		= width >> lastLevel;
		link.y2 		= height >> lastLevel;
		link.pageIndex = leftPage;
		assignLinkPage(link);
		link.hasSize = true;
		link.areaBounds = new Rectangle(link.position.x, link.position.y, link.x2, link.y2);
		link.visible  = true;
		link.owner = name;
		if (shape != null && shape.length() != 0) {
			shape = shape.trim();
			if (shape.equalsIgnoreCase("Mosaic")) {
				link.shapeType = 2;
			} else if (shape.equalsIgnoreCase("Area")) {
				link.shapeType = 1;
			}
		}
		// Ids freed by removeLink are reused before new ones are handed out.
		if (freeLinkIds != null && !freeLinkIds.isEmpty()) {
			link.linkId = ((Integer)freeLinkIds.elementAt(0)).intValue();
			freeLinkIds.removeElementAt(0);
		} else {
			// A fresh id follows the loaded hotspots and the created links, so 10 hotspots and 3
			// links give 13.
			int id = (hotspotArray != null) ? hotspotArray.length + createdLinks.size() : createdLinks.size();
			link.linkId = id;
		}
		createdLinks.addElement(link);
		if (pageLinks[link.pageIndex] == null) {
			pageLinks[link.pageIndex] = new Vector();
		}
		pageLinks[link.pageIndex].addElement(link);
		selectedLink = link;
		if (!hasLinks)
			hasLinks = true;
		// Link colours and link regions are set up once, on the first creation.
		if (!linksLoaded) {
			overColor = new Color(0xff9f9f);
			outColor = new Color(0x9f9fff);
			overZoomOutColor = new Color(0xff9f9f);
			outZoomOutColor = new Color(0x9f9fff);
			borderThickness = 3;
			borderColor = new Color(0);
			readLinkRegions();
			linksLoaded = true;
		}
		int x1 = link.bounds.x;
		int y1 = link.bounds.y;
		int x2 = link.bounds.x+link.bounds.width;
		int y2 = link.bounds.y+link.bounds.height;
		editedLink = link;
		if (linkTable == null) {
			linkTable = new Hashtable();
		}
		if (!linkTable.contains(link)) {
			linkTable.put(Integer.valueOf(link.linkId), link);
		}
		fireJsEvent("editLink",
				new String[] {
					"create",
					Integer.toString(link.linkId),
					Integer.toString(x1),
					Integer.toString(y1),
					Integer.toString(x2),
					Integer.toString(y2),
					Integer.toString(link.pageIndex + 1) });
	}

	private final void removeCurrentLink(String name) {
		removeLink(selectedLink, name, true);
	}

	private final void removeLinkById(String id, int pid) {
		removeLink(findLink(pid), id, true);
	}

	/**
	 * Nothing changes unless the item is visible to name; otherwise "invalidEdit" is reported. Its
	 * id returns to the free list only when notify is true.
	 */
	private final void removeLink(LinkArea item, String name, boolean notify) {
		if (item == null)
			return;
		if (!item.isVisibleTo(name)) {
			fireJsEvent("editLink",
					new String[] { "invalidEdit" });
			return;
		}
		LinkArea link = item;
		selectedLink = null;
		if (pageLinks != null && pageLinks[link.pageIndex] != null) {
			pageLinks[link.pageIndex].removeElement(link);
		}
		if (createdLinks != null && !createdLinks.isEmpty()) {
			createdLinks.removeElement(link);
		}
		if (freeLinkIds == null) {
			freeLinkIds = new Vector();
		}
		if (notify)
			freeLinkIds.addElement(Integer.valueOf(link.linkId));
		fireJsEvent("editLink",
			new String[] { "remove",
				Integer.toString(link.linkId) });
		// Removing the link being edited ends edit mode.
		if (editedLink == item) {
			handle_editLink(false);
		}
	}

	/**
	 * Visibility toggles every blinkInterval ms across repaints. The border is drawn outside r, th
	 * pixels thick, and falls back to red and 2 px.
	 */
	private final void drawBlinkingBorder(Graphics g, Rectangle r, int th, Color color) {
		long now = System.currentTimeMillis();
		if (now - lastBlinkTime > blinkInterval) {
			lastBlinkTime = now;
			blinkOn = !blinkOn;
		}
		int x = r.x;
		int y = r.y;
		int w = r.width;
		int h = r.height;
		// The caller's rectangle is clipped in place, so x = -10 with width 50 becomes x = 0 with
		// width 40.
		if (r.x < 0) {
			x = 0;
			w = r.width + r.x;
		}
		if (r.y < 0) {
			y = 0;
			h = r.height + r.y;
		}
		r.setBounds(x, y, w, h);
		if (blinkOn) {
			Color old = g.getColor();
			if (th > 0 && color != null) {
				g.setColor(color);
				g.fillRect(r.x-th, r.y-th, r.width+th*2, th);
				g.fillRect(r.x-th, r.y, th, r.height);
				g.fillRect(r.x-th, r.y+r.height, r.width+th*2, th);
				g.fillRect(r.x+r.width, r.y, th, r.height);
			} else {
				if (color == null)
					color = new Color(0xff0000);
				if (th <= 0)
					th = 2;
				g.setColor(color);
				g.fillRect(r.x-th, r.y-th, r.width+th*2, th);
				g.fillRect(r.x-th, r.y, th, r.height);
				g.fillRect(r.x-th, r.y+r.height, r.width+th*2, th);
				g.fillRect(r.x+r.width, r.y, th, r.height);
			}
			g.setColor(old);
		}
	}

	public final int handle_getZoomAreaBottom() {
		Rectangle r = pageLayout.getVisibleBounds();
		return r.y + r.height;
	}

	public final void handle_flickerLink(int pageIndex) {
		if (!inputReady) return;
		startFlicker(pageIndex);
	}

	public final void handle_editLink(boolean enabled) {
		if (!inputReady) return;
		handle_editLink(enabled, null);
	}

	/**
	 * id selects the link by number; Integer.parseInt throws on text that is not a number.
	 */
	public final void handle_editLink(boolean enabled, String name, String id) {
		if (!inputReady) return;
		if (editState == null)
			return;
		if (!linkReady)
			return;
		if (id != null && id.length() > 0) {
			editedLink = findLink(Integer.parseInt(id));
			selectedLink = editedLink;
		}
		handle_editLink(enabled, name);
	}

	/**
	 * Does nothing until inputReady, editState and linkReady all hold. Ending edit mode reports every
	 * displayable link as invalid, then flushes popup images and empties the table.
	 */
	public final void handle_editLink(boolean enabled, String name) {
		if (!inputReady) return;
		if (editState == null)
			return;
		if (!linkReady)
			return;
		editState.enabled = enabled;
		if (enabled) {
			editLinkName  = name;
			fireJsEvent("editLink",
				new String[] { "start" });
		} else {
			selectedLink = null;
			if (editedLink != null && overlapsOtherLink(editedLink)) {
				fireJsEvent("editLink",
					new String[] { "invalidLinkArea", Integer.toString(editedLink.linkId) } );
				editedLink = null;
			}
			if (linkTable != null) {
				Enumeration enumeration = linkTable.elements();
				LinkArea item = null;
				while (enumeration != null && enumeration.hasMoreElements()) {
					item = (LinkArea)enumeration.nextElement();
					if (item != null && overlapsOtherLink(item)) {
						editedLink = null;
						fireJsEvent("editLink",
							new String[] { "invalidLinkArea", Integer.toString(item.linkId) } );
					}
				}
				// The second pass runs only after all notifications have gone out, and the table
				// is cleared last.
				enumeration = linkTable.elements();
				while (enumeration != null && enumeration.hasMoreElements()) {
					item = (LinkArea)enumeration.nextElement();
					item.flushPopupImage();
				}
				linkTable.clear();
			}
			editLinkName = null;
			editedLink = null;
			fireJsEvent("editLink",
				new String[] { "end" });
		}
	}

	public final void handle_resetLink() {
		clearLinkFlag();
	}

	// ===========================================================================

	public final void loadTileForRect(Rectangle r) {
		if (flipping) {
			return;
		}
		int x = r.x;
		int y = r.y;
		int leftRight = r.width;
		if (pageLayout.level != y) return;
		if (leftRight == leftPage) {
			Image image = null;
			image = getPageImage(leftPage, y, x);
			if (image == null) {
				return;
			}
			// The fetch above can block, and the page, level or flipping flag may change
			// meanwhile. A tile that no longer matches is flushed instead of being stored.
			if (leftRight != leftPage || pageLayout.level != y || flipping) {
				image.flush();
				return;
			}
			pageImages[y][x] = image;
			mediaTrackers[y].addImage(pageImages[y][x], x);
		} else if (leftRight == rightPage){
			Image image = getPageImage(rightPage, y, x);
			if (image == null) {
				return;
			}
			if (leftRight != rightPage || pageLayout.level != y || flipping) {
				image.flush();
				return;
			}
			// Right-page tiles sit after the left page's tiles in the same per-level array,
			// shifted by tilesPerPage[y].
			pageImages[y][x+tilesPerPage[y]] = image;
			mediaTrackers[y].addImage(pageImages[y][x+tilesPerPage[y]], x+tilesPerPage[y]);
		}
	}

	/**
	 * Reads one tile's bytes from the HDM source. The imageRanges entry gives the start offset in x
	 * and the byte length in y, and the right page's entries follow the left page's by
	 * tilesPerPage[level]. Any failure returns null.
	 */
	private final Image loadImage(int pageIndex, int level, int tile) {
		try {
			Point r = imageRanges[level][tile + pageIndex * tilesPerPage[level]];
			Image image = null;
			String protocol = mediaUrl.getProtocol();
			if (protocol.equals("file")) {
				RandomAccessFile file = hdmFile;
				file.seek(r.x);
				byte bytes[] = new byte[r.y];
				int read = file.read(bytes);
				if (read == bytes.length) {
					mixBytes(r, bytes);
					Toolkit toolkit = Toolkit.getDefaultToolkit();
					image = toolkit.createImage(bytes);
				} else {
					System.out.println("Failed to load image data from HDM file : "+mediaUrl.toExternalForm());
					System.out.println("Read Data : "+read+" from "+r.y);
				}
			} else if (protocol.equals("http")) {
				String host = mediaUrl.getHost();
				String file = mediaUrl.getFile();
				int port = mediaUrl.getPort();
				// URL.getPort() gives -1 when the URL names no port, so fall back to the HTTP
				// default of 80.
				if (port < 0)
					port = 80;
				// One connection is kept in the field and reused for later tiles until an error or
				// a server close drops it.
				if (socket == null) {
					socket = new Socket(host, port);
				}
				Socket socket = this.socket;
				InputStream inputStream = socket.getInputStream();
				OutputStream outputStream = socket.getOutputStream();
				DataInputStream dataInputStream = new DataInputStream(inputStream);
				HttpResponseHeader header = null;
				// HTTP byte ranges include both ends, so offset 1000 with length 500 asks for
				// "1000-1499".
				String requestRange = r.x + "-" + (r.x + r.y - 1);
				// This reduces to r.y, the tile length (500 in the example above).
				int rangeSize = r.x + r.y - 1 - r.x + 1;
				int fileSize = 0;
				header = sendRangeRequest(mediaUrl, requestRange, outputStream, dataInputStream);
				if (header != null) {
					String contentLengthStr = header.getHeader("Content-Length");
					fileSize = Integer.parseInt(contentLengthStr, 10);
				} else {
					fileSize = fetchContentSize(host, file, requestRange, rangeSize, outputStream, dataInputStream);
				}
				if (fileSize <= 0) {
					System.out.println("Failed to connect to the HDM file : "+mediaUrl.toExternalForm());
					closeSocket(this.socket);
					this.socket = null;
					return null;
				}
				// The body is decoded only when the reported length equals the expected tile
				// length.
				if (fileSize == r.y) {
					byte bytes[] = new byte[fileSize];
					int offset = 0;
					// A single read may return fewer bytes than requested, so loop until the
					// buffer is full or the stream ends with -1.
					while (offset < bytes.length) {
						int read = 0;
						read = dataInputStream.read(bytes, offset, bytes.length - offset);
						if (read < 0)
							break;
						offset += read;
					}
					if (offset == fileSize) {
						mixBytes(r, bytes);
						Toolkit toolkit = Toolkit.getDefaultToolkit();
						image = toolkit.createImage(bytes);
					} else {
						System.out.println("Failed to load image data from HDM file : "+mediaUrl.toExternalForm());
						System.out.println("Read Data : "+offset+" from "+fileSize);
					}
				} else {
					// a body of another length is left unread: the socket is dropped so that
					// the next tile does not read it as its answer
					closeSocket(this.socket);
					this.socket = null;
				}
				if (header != null) {
					String connection = header.getHeader("Connection");
					// If the server will close the connection, drop the shared socket so the next
					// tile opens a new one.
					if ("close".equalsIgnoreCase(connection)) {
						outputStream.close();
						inputStream.close();
						closeSocket(socket);
						this.socket = null;
					}
				}
			} else {
				System.out.println("Invalid URL for the HDM file : "+mediaUrl.toExternalForm());
			}
			return image;
		} catch (Exception exception) {
			System.out.println("[loadImage] Failed to loadImage from the HDM file : "+mediaUrl.toExternalForm());
			System.out.println(exception.toString());
			closeSocket(socket);
			socket = null;
		}
		return null;
	}

	private final void refreshView() {
		endZoomAndReset();
		pageLayout.resetLevel();
	}

	private final void clearCloseUpDrawn() {
		closeUpDrawn = false;
	}

	/**
	 * The corners are given as x1,y1 and x2,y2, so the width is x2-x1. pageIndex is zero-based and
	 * the page number sent to goto is one-based.
	 */
	private final void setFocusArea(boolean focusActive, int pageIndex, int x1, int y1, int x2, int y2) {
		System.out.println("handle_setFocusArea("+focusActive+", "+pageIndex+", "+x1+", "+y1+", "+x2+", "+y2+")");
		this.focusActive = focusActive;
		if (focusActive) {
			this.focusPage = pageIndex;
			focusRect.setBounds(x1, y1, x2-x1, y2-y1);

			String pageNo = (pageIndex +1 )+ "";
			handle_inputGotoPage(pageNo);
			String txt = "move to ["+pageNo+"] page";
			System.out.println(txt);

		}


	}

	/**
	 * Fills infoFields and returns the token count. Empty input gives 0 and an empty array, and a
	 * tokenizer error also returns 0.
	 */
	private final int tokenize(String input, String delim) {
		StringTokenizer parser = new StringTokenizer(input, delim);
		int count = parser.countTokens();
		infoFields = new String[count];
		int i = 0;
		try {
			while(i < count) {
				String tmp = parser.nextToken();
				infoFields[i] = tmp;
				i++;
			}
		} catch(NoSuchElementException nse) {
			System.out.println("[parseString2()] "+nse.toString());
			return 0;
		}
		return count;
	}

	/**
	 * The frame blinks every focusInterval ms. focusRect is in full-resolution units: it is
	 * shifted down to page units, scaled by zoom level minus 1, and offset by the view origin.
	 */
	private final void drawFocusFrame(Graphics g) {
		long now = System.currentTimeMillis();
		if (now - lastFocusTime > focusInterval) {
			lastFocusTime = now;
			focusOn = !focusOn;
		}
		Rectangle lRect = new Rectangle(focusRect);

		// With x = 800 and lastLevel 2 this gives 200; at zoom level 3 the scale is 2, giving
		// 800, and with viewBounds.x at 100 the screen x is 700.
		lRect.x = focusRect.x >> lastLevel;
		lRect.y = focusRect.y >> lastLevel;

		lRect.width = focusRect.width >> lastLevel;
		lRect.height = focusRect.height >> lastLevel;

		int scale = this.getZoomLevel() - 1;

		Rectangle viewBounds = pageLayout.getVisibleBounds();

		Rectangle tempRect = new Rectangle(focusRect);
		int side = focusPage;
		if (doublePage) {
			// In double-page mode the right page is offset by the page height when orientation is
			// 2, and by the page width otherwise.
			if (pageLayout.orientation == 2) {
				tempRect.x = (lRect.x << scale) - viewBounds.x;
				tempRect.y = (side == rightPage) ? ((lRect.y + pageSize.height) << scale) -  viewBounds.y
					: (lRect.y << scale) - viewBounds.y;
			} else {
				tempRect.x = (side == rightPage) ? ((lRect.x + pageSize.width) << scale) - viewBounds.x
					: (lRect.x << scale) - viewBounds.x;
				tempRect.y = (lRect.y << scale) - viewBounds.y;
			}
		} else {
			tempRect.x = (lRect.x << scale) - viewBounds.x;
			tempRect.y = (lRect.y << scale) - viewBounds.y;
		}

		tempRect.width  = lRect.width << scale;
		tempRect.height = lRect.height << scale;
		// This tests the viewBounds field, not the local zoom bounds of the same name.
		if (!this.viewBounds.intersects(tempRect)) {
			return;
		}
		Rectangle r = tempRect;
		int x = r.x;
		int y = r.y;
		int w = r.width;
		int h = r.height;
		if (r.x < 0) {
			x = 0;
			w = r.width + r.x;
		}
		if (r.y < 0) {
			y = 0;
			h = r.height + r.y;
		}
		r.setBounds(x, y, w, h);
		int th = 2;
		Color color = new Color(0xff0000);
		if (focusOn) {
			Color old = g.getColor();
			if (th > 0 && color != null) {
				g.setColor(color);
				g.fillRect(r.x-th, r.y-th, r.width+th*2, th);
				g.fillRect(r.x-th, r.y, th, r.height);
				g.fillRect(r.x-th, r.y+r.height, r.width+th*2, th);
				g.fillRect(r.x+r.width, r.y, th, r.height);
			} else {
				if (color == null)
					color = new Color(0xff0000);
				if (th <= 0)
					th = 2;
				g.setColor(color);
				g.fillRect(r.x-th, r.y-th, r.width+th*2, th);
				g.fillRect(r.x-th, r.y, th, r.height);
				g.fillRect(r.x-th, r.y+r.height, r.width+th*2, th);
				g.fillRect(r.x+r.width, r.y, th, r.height);
			}
			g.setColor(old);
		}
	}

	private final void drawZoomImage(Graphics g) {

		// The zoom layer is drawn only at zoom level zoomSteps[2] or above; tile levels are
		// zero-based, so they are the zoom level minus 1.
		if (getZoomLevel() < zoomSteps[2]) return;
		int level = getZoomLevel() - 1;
		// level factor

		Graphics zoomGraphics = g.create(0, 0, bookArea.width, bookArea.height) ;

		//draw Images
		Image imgArray[] = null;
		if (doublePage) {
			imgArray = new Image[2];
			imgArray[0] = backImage;
			imgArray[1] = nextImage;
		} else {
			imgArray = new Image[1];
			imgArray[0] = backImage;
		}
		imageRenderer.drawTilesOffset(zoomGraphics, imgArray, level, pageLayout, this);

		// An index error while drawing pages is logged so the rest of the paint still completes.
		try {
			drawPages(zoomGraphics, level);
		} catch(IndexOutOfBoundsException ioobe) {
			System.out.println("IndexOutOfBoundsException occured in drawZoomImg() : "+ioobe.toString());
		}

		zoomGraphics.dispose();
		closeUpDrawn = false;
	}

	public final String handle_getCurrZoomArea() {  // Zoom
		if (!inputReady) return "";
		return handle_getCurrZoomArea(",");
	}

	// =========================================================================

	public final void init() {

		// Public handle_ methods that check inputReady return early until it is set.
		inputReady = false;
		String strVersion = "Example Digital Book Viewer [check domain]"+" <v."+version;
		strVersion += "."+buildNumber;
		strVersion += " "+releaseCode+">";

		System.out.println(strVersion);

		bookName = strVersion;

		running = true;
		initPages();
	}

	/**
	 * Returns "x1,y1,x2,y2", with the right and bottom edges taken as origin plus size. Before
	 * inputReady it returns "".
	 */
	public final String handle_getCurrZoomArea(String delim) {
		if (!inputReady) return "";
		Rectangle rect = pageLayout.getVisibleBounds();
		int x1 = rect.x;
		int y1 = rect.y;
		int x2 = rect.x+rect.width;
		int y2 = rect.y+rect.height;
		StringBuffer buffer = new StringBuffer();
		buffer.append(Integer.toString(x1));
		buffer.append(delim);
		buffer.append(Integer.toString(y1));
		buffer.append(delim);
		buffer.append(Integer.toString(x2));
		buffer.append(delim);
		buffer.append(Integer.toString(y2));
		return buffer.toString();
	}

	public final String handle_getBookArea() {
		return handle_getBookArea(",");
	}

	public final String handle_getBookArea(String delim) {
		int x1 = handle_getBookAreaLeft();
		int y1 = handle_getBookAreaTop();
		int x2 = handle_getBookAreaRight();
		int y2 = handle_getBookAreaBottom();
		StringBuffer buffer = new StringBuffer();
		buffer.append(Integer.toString(x1));
		buffer.append(delim);
		buffer.append(Integer.toString(y1));
		buffer.append(delim);
		buffer.append(Integer.toString(x2));
		buffer.append(delim);
		buffer.append(Integer.toString(y2));
		return buffer.toString();
	}


    private final boolean parseHeader(int headerLength, byte[] data, int[] index) {
        try {
            int encodingType = readInt(data, index);

            // skip the 8-byte serial field
            byte[] serial = new byte[8];
            copyMemory(serial, data, index);

            if (encodingType == 3) {
                byte[] domain = new byte[32];
                copyMemory(domain, data, index);
                siteDomain = new String(domain);

                int dpos = siteDomain.indexOf((char) (0));

                if (dpos < 0) {
                    if (siteDomain.length() > 0) {
                        siteDomain = siteDomain.substring(0, siteDomain.length());
                    } else {
                        siteDomain = "No SiteDomain";
                    }
                } else {
                    siteDomain = siteDomain.substring(0, dpos);
                }

                StringTokenizer st = new StringTokenizer(siteDomain, ";");
                int tokens = st.countTokens();

                if (tokens > 0) {
                    siteDomains = new String[tokens];

                    for (int kt = 0; kt < tokens; kt++) {
                        String token = st.nextToken();
                        siteDomains[kt] = token;
                    }
                }

                byte[] passwd = new byte[32];
                copyMemory(passwd, data, index);
                siteDomainHash = new String(passwd);

                byte[] httpPage = new byte[128];
                copyMemory(httpPage, data, index);
                redirectSite = new String(httpPage);

                int spos = redirectSite.indexOf("\0");

                if (spos < 0) {
                    if (redirectSite.length() > 0) {
                        redirectSite = redirectSite.substring(0,
                                                              redirectSite.length());
                    } else {
                        redirectSite = "No SiteDomain";
                    }
                } else {
                    redirectSite = redirectSite.substring(0, spos);
                }

                byte[] redPass = new byte[32];
                copyMemory(redPass, data, index);
                redirectHash = new String(redPass);
            }

            int pagesX = readInt(data, index);
            int pagesY = readInt(data, index);

            int fileOffset = headerLength;

            if (encodingType == 1) {
                for (int y = 0; y <= pagesY; y++) {
                    for (int x = 0; x < pagesX; x++) {
                        fileOffset = readPageOffsets(fileOffset,
                                                     x,
                                                     y,
                                                     data,
                                                     index);
                    }
                }
            } else if (encodingType == 2 ||
                       encodingType == 3) {
                for (int x = 0; x < pagesX; x++) {
                    for (int y = 0; y <= pagesY; y++) {
                        fileOffset = readPageOffsets(fileOffset,
                                                     x,
                                                     y,
                                                     data,
                                                     index);
                    }
                }
            }

            byte[] buff = new byte[32];

            copyMemory(buff, data, index);

            if ((buff[0] == 'H') && (buff[1] == 'D') && (buff[2] == 'M')) {
                if (encodingType == 3) {
                    checkCount = 0;

                    domainCheckMode = buff[4];

                    if (domainCheckMode == 2) {
                        currentDelay = 2000;

                        checkCount++;

                        String sitehash = md5Hex(siteDomain.getBytes());

                        if (!sitehash.equalsIgnoreCase(siteDomainHash)) {
                            ready = false;
                            System.out.println("changed site domain..!!");
                            return false;
                        }

                        sitehash = md5Hex(redirectSite.getBytes());

                        if (!sitehash.equalsIgnoreCase(redirectHash)) {
                            ready = false;
                            System.out.println("changed Redirect Site..!!");
                            return false;
                        } else {
                            String docDomain = BrowserInfo.getDocumentDomain(this);

                            boolean crossDomain = false;

                            for (int sc = 0; sc < siteDomains.length; sc++) {
                                if (docDomain.equalsIgnoreCase(siteDomains[sc])) {
                                    crossDomain = true;
                                }
                            }

                            if (!crossDomain) {
                                System.out.println("\nThis Domain : " +
                                                   docDomain);
                                System.out.println("Vaild Site Domain : " +
                                                   siteDomain);
                                ready = false;
                            }

                            if (!appId.equals(appName)) {
                                System.out.println("\nApplet Domain : " +
                                                   appId);
                                System.out.println("Documnet Domain : " +
                                                   appName);
                                ready = false;
                            }

                            crossDomain = false;

                            for (int sc = 0; sc < siteDomains.length; sc++) {
                                if (siteDomains[sc].equalsIgnoreCase(
                                        appVersion)) {
                                    crossDomain = true;
                                }
                            }

                            if (!crossDomain) {
                                System.out.println(
                                        "Vaild referer Site Domain : " +
                                        siteDomain);
                                System.out.println("referrer Domain : " +
                                                   appVersion);
                                ready = false;
                            }

                            String hdmName = BrowserInfo.stripSubdomain(mediaUrl.getHost());

                            if (!appId.equals(hdmName)) {
                                System.out.println("\nHdm Domain : " +
                                                   mediaUrl);
                                ready = false;
                            }

                        }
                    }

                    protectionLevel = buff[5];

                    if (protectionLevel == 2) {
                        checkCount += 2;
                    }

                    if (!ready) {
                        try {
                            if (redirectSite != null) {
                                getAppletContext().showDocument(new URL(
                                        redirectSite), "_self");
                                System.out.println("redirect to " +
                                                   redirectSite + " ...!!");

                            } else {
                                getAppletContext().showDocument(new URL(
                                        "http://www.bookvendor.example"), "_self");
                            }
                        } catch (MalformedURLException me) {
                            System.out.println("[parseHeaderHDM] " +
                                               me.toString());
                            getAppletContext().showDocument(new URL(
                                    "http://www.bookvendor.example"), "_self");
                        }
                    }
                } else if (encodingType == 1 ||
                           encodingType == 2) {
                    checkCount = 0;
                }

                this.encodingMode = buff[3];

                if (this.encodingMode == 2) {
                    int remaining = headerLength - 4 - index[0];

                    if (remaining > 0) {
                        copyrightBytes = new byte[remaining];
                        copyMemory(copyrightBytes, data, index);
                        System.out.println("");

                        String copyrightInfo = new String(copyrightBytes);

                        int tokens = tokenize(copyrightInfo, "&");

                        if (tokens == 3) {
                            System.out.println("Reference Code : " +
                                               infoFields[0]);
                            System.out.println("Created Time : " +
                                               infoFields[1]);
                            System.out.println("Copyright : " + infoFields[2]);
                        } else if (tokens == 2) {
                            System.out.println(
                                    "Reference Code : not exist Reference Code");
                            System.out.println("Created Time : " +
                                               infoFields[0]);
                            System.out.println("Copyright : " + infoFields[1]);
                        } else {
                            System.out.println("Copyright Info : " +
                                    copyrightInfo);
                        }

                        System.out.println("");
                    }
                }

                return true;
            }
            System.out.println("Invalid HDM format");
            return false;
        } catch (Exception e) {
            System.out.println(
                    "Failed to parse header of the HDM in parseHeaderHDM()");
            System.out.println(e.toString());

            return false;
        }
    }

    //
    // Opens the HDM file from a local path or over HTTP (using range requests)
    // and parses its header.
    //
    private final boolean openHdm(URL url) {
        boolean nulfnd = false;
        try {
            String protocol = url.getProtocol();

            if (protocol.equals("file")) {
                if (hdmFile != null) {
                    System.out.println(
                            "The handle of the HDM file is already opened : " +
                            url.toExternalForm());
                    return false;
                }

                String location = url.toString();

                location = replaceAll(location, "%20", " ");
                location = replaceAll(location, "file:", "");
                this.hdmFile = new RandomAccessFile(location, "r");

                RandomAccessFile hdmFile = this.hdmFile;
                int[] index = new int[1];

                index[0] = 0;

                byte[] headerData = new byte[4];

                hdmFile.read(headerData);

                int headerLength = readInt(headerData, index);

                if (headerLength > 4 && headerLength <= hdmFile.length()) {
                    byte[] buffer = new byte[headerLength - 4];

                    int bytesLoaded = hdmFile.read(buffer);

                    if (bytesLoaded == buffer.length) {
                        index[0] = 0;
                        nulfnd = parseHeader(headerLength, buffer, index);
                    }
                }

                // A file that is not read as a book is closed again, so a later open is not refused.
                if (!nulfnd) {
                    hdmFile.close();
                    this.hdmFile = null;
                }
                return nulfnd;
            } else if (protocol.equals("http")) {
                String host = url.getHost();
                String file = url.getFile();
                int port = url.getPort();
                if (port < 0) {
                    port = 80;
                }

                if (socket != null) {
                    System.out.println(
                            "The Socket for the HDM file is already opened : " +
                            url.toExternalForm());
                    return false;
                }

                socket = new Socket(host, port);

                Socket s = socket;
                InputStream is = s.getInputStream();
                OutputStream os = s.getOutputStream();

                DataInputStream dis = new DataInputStream(is);

                HttpResponseHeader res = null;

                int[] index2 = new int[1];
                byte[] tmpBuf;
                index2[0] = 0;

                byte[] headerData2 = new byte[4];

                //=== Process First Range Request
                //=== Get the Length of the Header
                int headerLength2 = this.headerLength;
                String rangeStr;
                int rangeRequestLength;
                int actualRangeLength;

                if (headerLength2 < 4) {
                    rangeStr = "0-3";
                    rangeRequestLength = 4;

                    res = sendRangeRequest(url, rangeStr, os, dis);
                    if (res != null) {
                        actualRangeLength = Integer.parseInt(res.getHeader(
                                "Content-Length"), 10);
                    } else {
                        actualRangeLength = fetchContentSize(host,
                                file, rangeStr, rangeRequestLength, os, dis);
                    }
                    if (actualRangeLength <= 0) {
                        System.out.println(
                                "Failed to connect to the HDM file : " +
                                url.toExternalForm());
                        this.mediaUrl = null;
                        closeSocket(socket);
                        socket = null;
                        return false;
                    }

                    dis.read(headerData2);
                    headerLength2 = readInt(headerData2, index2);
                }

                //=== Process Second Range Request
                //=== Get the Real Header ==
                if (headerLength2 > 4) {
                    rangeStr = "0-" + (headerLength2 - 1);
                    rangeRequestLength = (headerLength2 - 1) + 1;

                    res = sendRangeRequest(url, rangeStr, os, dis);
                    if (res != null) {
                        actualRangeLength = Integer.parseInt(res.getHeader(
                                "Content-Length"), 10);
                    } else {
                        actualRangeLength = fetchContentSize(host,
                                file, rangeStr, rangeRequestLength, os, dis);
                    }

                    if (actualRangeLength <= 0) {
                        System.out.println(
                                "Failed to connect to the HDM file : " +
                                url.toExternalForm());
                        this.mediaUrl = null;
                        closeSocket(socket);
                        socket = null;
                        return false;
                    }

                    dis.read(headerData2);

                    int expected = headerLength2 - 4;
                    ByteArrayOutputStream collected =
                            new ByteArrayOutputStream(Math.min(expected, 8192));
                    byte[] chunk = new byte[8192];
                    int read;
                    int nRead;
                    for (read = 0; read < expected; read += nRead) {
                        nRead = dis.read(chunk, 0,
                                         Math.min(chunk.length, expected - read));
                        if (nRead < 0) {
                            break;
                        }
                        collected.write(chunk, 0, nRead);
                    }
                    if (read == expected) {
                        tmpBuf = collected.toByteArray();
                        index2[0] = 0;
                        nulfnd = parseHeader(headerLength2, tmpBuf, index2);
                    }
                }

                // a header that is not read leaves no page offsets: the socket is closed as on
                // the failures above
                if (!nulfnd || res != null && "close".equalsIgnoreCase(res.getHeader("Connection"))) {
                    os.close();
                    is.close();
                    closeSocket(s);
                    this.socket = null;
                }

                return nulfnd;
            } else {
                System.out.println("Invalid URL for the HDM file : " +
                                   url.toExternalForm());
                return false;
            }
        } catch (Exception e) {
            System.out.println(
                    "[parseHeaderHDM] Failed to parse the HDM file : " +
                    url.toExternalForm());
            System.out.println(e.toString());
            closeSocket(this.socket);
            this.socket = null;
            return false;
        }
    }

    public final void handle_setLinkArea(String page, String x, String y,
                                         String width, String height) {
        handle_setLinkArea(page, x, y, width, height, null);
    }

    public final void handle_setLinkArea(String page, String x, String y,
                                         String width, String height,
                                         String link) {

        int iPage = -1;
        int iX = -1;
        int iY = -1;
        int iWidth = -1;
        int iHeight = -1;

        if (page == null || page.length() == 0) {
            return;
        }
        iPage = Integer.parseInt(page);

        if (x == null || x.length() == 0) {
            return;
        }
        iX = Integer.parseInt(x);

        if (y == null || y.length() == 0) {
            return;
        }
        iY = Integer.parseInt(y);

        if (width == null || width.length() == 0) {
            return;
        }
        iWidth = Integer.parseInt(width);

        if (height == null || height.length() == 0) {
            return;
        }
        iHeight = Integer.parseInt(height);

        handle_setLinkArea(iPage, iX, iY, iX + iWidth, iY + iHeight, link);
    }

    public final void handle_setLinkArea(int page, int x1, int y1, int x2,
                                         int y2, String link) {

        int level = getZoomLevel();

        this.editLinkRect(page, level, x1, y1, x2 - x1, y2 - y1, link);
    }

    public final void stop() {
        if (this.loaderThread != null && this.loaderThread.isAlive()) {
            try {
                running = false;
                this.loaderThread.join(3000);
            } catch (InterruptedException e) {}

            if (this.loaderThread.isAlive()) {
                this.loaderThread.stop();
            }
        }

        if (this.preloader != null && this.workerThread != null) {
            try {
                preloader.running = false;
                this.workerThread.join(3000);
            } catch (InterruptedException e) {
            }

            if (this.workerThread.isAlive()) {
                this.workerThread.stop();
            }

            this.workerThread = null;

            this.preloader.stop();
            this.preloader = null;
        }

        if (pageNavigator != null) {
            pageNavigator = null;
        }
    }



	// Injects a script that parses the link XML and returns its links as PARAM tags.
	private final String buildLinkScript(final Applet runnable,
            final String scriptSource)
    {
		// The generated script loads the XML synchronously through ActiveXObject. It returns null
		// on a parse error, when the document is not ready, or on any exception.
		StringBuffer jscript = new StringBuffer();

		// script start.
		jscript.append("\t\tvar g_nLinkCount = 0;  ");
		jscript.append("\t\tvar g_strLinkParam;   ");
	    	jscript.append("\t\tfunction loadXmlDoc()   ");
	    	jscript.append("\t\t{   ");
			jscript.append("\t\t\ttry {");
			jscript.append("\t\t\t\tvar xmlDoc = new ActiveXObject('microsoft.xmldom');   ");
			jscript.append("\t\t\tvar strXmlSrc = '")
            .append(scriptSource)
            .append("';  ");
	    	jscript.append("\t\t\txmlDoc.async=false;   ");
	    	jscript.append("\t\t\txmlDoc.load(strXmlSrc);   ");
	    	jscript.append(" ");
	    	jscript.append("\t\t\tif (xmlDoc.readyState == '4')   ");
	    	jscript.append("\t\t\t{  ");
	    	jscript.append("\t\t\t\tvar err = xmlDoc.parseError;  ");
	    	jscript.append("\t\t\t\tif (err != 0)  ");
	    	jscript.append("\t\t\t\t{  ");
	    	jscript.append("\t\t\t\t\talert('fail to load ' + strXmlSrc + ' : ' + err.reason);  ");
	    	jscript.append("\t\t\t\t\treturn null;  ");
	    	jscript.append("\t\t\t\t}  ");
	    	jscript.append("\t\t\t\telse  ");
	    	jscript.append("\t\t\t\t\tstart( xmlDoc );  ");
	    	jscript.append("\t\t\t}  ");
	    	jscript.append("\t\t\telse   ");
	    	jscript.append("\t\t\t\treturn null;  ");
	    	jscript.append("\t\t\treturn g_strLinkParam;  ");
			jscript.append("\t\t\t} catch (xmlExcept) { return null; }");
	    	jscript.append("\t\t}  ");
	    	jscript.append("  ");
	    	jscript.append("\t\tfunction start( xmlDoc )   ");
	    	jscript.append("\t\t{   ");
	    	jscript.append("\t\t\tvar rootElem = xmlDoc.documentElement;\t\t/* LinkParam node */ ");
	    	jscript.append("\t\t\tg_nLinkCount = 0;\t\t\t\t\t\t\t/* initialize g_nLinkCount */ ");
	    	jscript.append("\t\t\tg_strLinkParam = '';\t\t\t\t\t\t/* initialize g_strLinkParam */ ");
	    	jscript.append("\t\t\t ");
	    	jscript.append("\t\t\tvar ElemList = xmlDoc.getElementsByTagName('LinkList');  ");
	    	jscript.append("\t\t\t ");
	    	jscript.append("\t\t\tfor (var i=0; i < ElemList.length; i++)  ");
	    	jscript.append("\t\t\t{  ");
	    	jscript.append("\t\t\t\tvar strLinkListType = ElemList.item(i).getAttribute('type');  ");
	    	jscript.append("\t\t\t\tif (strLinkListType == 'link')  ");
	    	jscript.append("\t\t\t\t\tparseCaseLink( ElemList.item(i) );  ");
	    	// Only LinkList elements of type 'link' produce parameters. The 'contents' and
	    	// 'SearchData' lists are read but ignored.
	    	jscript.append("\t\t\t\telse if (strLinkListType == 'contents')  ");
	    	jscript.append("\t\t\t\t\t;  ");
	    	jscript.append("\t\t\t\telse if (strLinkListType == 'SearchData')  ");
	    	jscript.append("\t\t\t\t\t;  ");
	    	jscript.append("\t\t\t}  ");
	    	jscript.append("\t\t\t ");
	    	jscript.append("\t\t}    ");
	    	jscript.append("  ");
	    	jscript.append("\t\t/* eleLinkList : LinkList node */ ");
	    	jscript.append("\t\tfunction parseCaseLink(eleLinkList)  ");
	    	jscript.append("\t\t{  ");
	    	jscript.append("\t\t\t/* var ElemLinkObject = eleLinkList.getElementsByTagName('LinkObject'); */ ");
	    	jscript.append("\t\t\tvar ElemLinkObject = eleLinkList.selectNodes('LinkObject');  ");
	    	jscript.append("\t\t\t  ");
	    	jscript.append("  ");
	    	jscript.append("\t\t\tif (ElemLinkObject == null)  ");
	    	jscript.append("\t\t\t\treturn;  ");
	    	jscript.append("  ");
	    	jscript.append("\t\t\tfor (var k=0; k < ElemLinkObject.length; k++)  ");
	    	jscript.append("\t\t\t{  ");
	    	jscript.append("\t\t\t\tparseLinkObject( ElemLinkObject.item(k) );  ");
	    	jscript.append("\t\t\t}  ");
	    	jscript.append("\t\t}  ");
	    	jscript.append("  ");
	    	jscript.append("\t\t/* elemLinkObject : LinkObject */ ");
	    	jscript.append("\t\tfunction parseLinkObject( elemLinkObject )  ");
	    	jscript.append("\t\t{  ");
	    	jscript.append("\t\t\tif (elemLinkObject == null)  ");
	    	jscript.append("\t\t\t\treturn;  ");
	    	jscript.append("  ");
	    	jscript.append("\t\t\tvar strLinkParam = '';\t/* \ub9c1\ud06c \ud30c\ub77c\ubbf8\ud130\ub97c Viewer\uc5d0\uc11c \uc77d\uc744 \uc218 \uc788\ub294 \ud615\ud0dc\ub85c \ubc14\uafd4\uc90c */ ");
	    	jscript.append("  ");
	    	jscript.append("\t\t\tvar strID = elemLinkObject.getAttribute('id');  ");
	    	jscript.append("\t\t\t\tif (strID != null)  ");
	    	jscript.append("\t\t\t\t\tstrLinkParam += ';LinkID='+strID;  ");
	    	jscript.append("\t\t\tvar strParent = elemLinkObject.getAttribute('parent');  ");
	    	jscript.append("\t\t\t\tif (strParent != null)  ");
	    	jscript.append("\t\t\t\t\tstrLinkParam += ';parent='+strParent;  ");
	    	jscript.append("\t\t\tvar strOwner = elemLinkObject.getAttribute('owner');  ");
	    	jscript.append("\t\t\t\tif (strOwner != null)  ");
	    	jscript.append("\t\t\t\t\tstrLinkParam += ';owner='+strOwner;  ");
	    	jscript.append("\t\t\t  ");
	    	jscript.append("\t\t\t/* Source Attribute */ ");
	    	jscript.append("\t\t\tvar eleSource = elemLinkObject.selectSingleNode('Source');  ");
	    	jscript.append("\t\t\tif (eleSource != null)  ");
	    	jscript.append("\t\t\t{  ");
	    	jscript.append("\t\t\t\tvar strSourceType = eleSource.getAttribute('type');  ");
	    	jscript.append("\t\t\t\t\tif (strSourceType != null)  ");
	    	jscript.append("\t\t\t\t\t\tstrLinkParam += ';type='+strSourceType;  ");
	    	jscript.append("  ");
	    	jscript.append("\t\t\t\tvar strSourceVal = eleSource.getAttribute('value');  ");
	    	jscript.append("\t\t\t\t\tif (strSourceVal != null)  ");
	    	jscript.append("\t\t\t\t\t{  ");
	    	jscript.append("\t\t\t\t\t\tvar arrLinkArea = strSourceVal.split(';');  ");
	    	// For Image sources, 2 to 6 ';'-separated fields are accepted. With 5 or 6 fields, the
	    	// third and fourth are skipped and the image names come from the fifth and sixth.
	    	jscript.append("\t\t\t\t\t\tif (strSourceType != null && strSourceType == 'Image')");
	    	jscript.append("\t\t\t\t\t\t{");
	    	jscript.append("\t\t\t\t\t\t\tif (arrLinkArea.length == 2)");
	    	jscript.append("\t\t\t\t\t\t\t{");
	    	jscript.append("\t\t\t\t\t\t\t   strLinkParam += ';posX='+arrLinkArea[0];");
	    	jscript.append("\t\t\t\t\t\t\t   strLinkParam += ';posY='+arrLinkArea[1];");
	    	jscript.append("\t\t\t\t\t\t\t}");
	    	jscript.append("\t\t\t\t\t\t\telse if (arrLinkArea.length == 3)");
	    	jscript.append("\t\t\t\t\t\t\t{");
	    	jscript.append("\t\t\t\t\t\t\t   strLinkParam += ';posX='+arrLinkArea[0];");
	    	jscript.append("\t\t\t\t\t\t\t   strLinkParam += ';posY='+arrLinkArea[1];");
	    	jscript.append("\t\t\t\t\t\t\t   strLinkParam += ';linkImg='+arrLinkArea[2];");
	    	jscript.append("\t\t\t\t\t\t\t}");
	    	jscript.append("\t\t\t\t\t\t\telse if (arrLinkArea.length == 4)");
	    	jscript.append("\t\t\t\t\t\t\t{");
	    	jscript.append("\t\t\t\t\t\t\t   strLinkParam += ';posX='+arrLinkArea[0];");
	    	jscript.append("\t\t\t\t\t\t\t   strLinkParam += ';posY='+arrLinkArea[1];");
	    	jscript.append("\t\t\t\t\t\t\t   strLinkParam += ';linkImg='+arrLinkArea[2];");
	    	jscript.append("\t\t\t\t\t\t\t   strLinkParam += ';linkHoverImg='+arrLinkArea[3];");
	    	jscript.append("\t\t\t\t\t\t\t}");
	    	jscript.append("\t\t\t\t\t\t\telse if (arrLinkArea.length == 5) ");
	    	jscript.append("\t\t\t\t\t\t\t{ ");
	    	jscript.append("\t\t\t\t\t\t\t   strLinkParam += ';posX='+arrLinkArea[0];  ");
	    	jscript.append("\t\t\t\t\t\t\t   strLinkParam += ';posY='+arrLinkArea[1]; ");
	    	jscript.append("\t\t\t\t\t\t\t   strLinkParam += ';linkImg='+arrLinkArea[4]; ");
	    	jscript.append("\t\t\t\t\t\t\t} ");
	    	jscript.append("\t\t\t\t\t\t\telse if (arrLinkArea.length == 6) ");
	    	jscript.append("\t\t\t\t\t\t\t{ ");
	    	jscript.append("\t\t\t\t\t\t\t\tstrLinkParam += ';posX='+arrLinkArea[0]; ");
	    	jscript.append("\t\t\t\t\t\t\t\tstrLinkParam += ';posY='+arrLinkArea[1]; ");
	    	jscript.append("\t\t\t\t\t\t\t\tstrLinkParam += ';linkImg='+arrLinkArea[4]; ");
	    	jscript.append("\t\t\t\t\t\t\t\tstrLinkParam += ';linkHoverImg='+arrLinkArea[5]; ");
	    	jscript.append("\t\t\t\t\t\t\t} ");
	    	jscript.append("\t\t\t\t\t\t}");
	    	// For other source types, 4 fields give two corner points and 2 fields give one point.
	    	// Any other count adds no position.
	    	jscript.append("\t\t\t\t\t\telse if (arrLinkArea.length == 4)");
	    	jscript.append("\t\t\t\t\t\t{  ");
	    	jscript.append("\t\t\t\t\t\t\tstrLinkParam += ';posX='+arrLinkArea[0];  ");
	    	jscript.append("\t\t\t\t\t\t\tstrLinkParam += ';posY='+arrLinkArea[1];  ");
	    	jscript.append("\t\t\t\t\t\t\tstrLinkParam += ';pos2X='+arrLinkArea[2];  ");
	    	jscript.append("\t\t\t\t\t\t\tstrLinkParam += ';pos2Y='+arrLinkArea[3];  ");
	    	jscript.append("\t\t\t\t\t\t}  ");
	    	jscript.append("\t\t\t\t\t\telse if (arrLinkArea.length == 2)  ");
	    	jscript.append("\t\t\t\t\t\t{  ");
	    	jscript.append("\t\t\t\t\t\t\tstrLinkParam += ';posX='+arrLinkArea[0];  ");
	    	jscript.append("\t\t\t\t\t\t\tstrLinkParam += ';posY='+arrLinkArea[1];  ");
	    	jscript.append("\t\t\t\t\t\t}  ");
	    	jscript.append("\t\t\t\t\t}  ");
	    	jscript.append("\t\t\t}  ");
	    	jscript.append("  ");
	    	jscript.append("\t\t\tvar eleLocation = elemLinkObject.selectSingleNode('Location');  ");
	    	jscript.append("\t\t\tif (eleLocation != null)  ");
	    	jscript.append("\t\t\t{  ");
	    	jscript.append("\t\t\t\tvar strLocType = eleLocation.getAttribute('type');  ");
	    	jscript.append("\t\t\t\tif (strLocType != null)  ");
	    	jscript.append("\t\t\t\t\tstrLinkParam += ';LocType='+strLocType;  ");
	    	jscript.append("  ");
	    	jscript.append("\t\t\t\tvar strLocValue = eleLocation.getAttribute('value');  ");
	    	jscript.append("\t\t\t\tif (strLocValue != null)  ");
	    	jscript.append("\t\t\t\t\tstrLinkParam += ';pageNum='+strLocValue;  ");
	    	jscript.append("\t\t\t}  ");
	    	jscript.append("  ");
	    	jscript.append("\t\t\t/* Target Attribute */ ");
	    	jscript.append("\t\t\tvar eleTarget = elemLinkObject.selectSingleNode('Target');  ");
	    	jscript.append("\t\t\tif (eleTarget != null)  ");
	    	jscript.append("\t\t\t{  ");
	    	jscript.append("\t\t\t\tvar strTargetFeature = eleTarget.getAttribute('feature');  ");
	    	jscript.append("\t\t\t\t\tif (strTargetFeature != null)  ");
	    	// The feature attribute is appended as it is, without a key name.
	    	jscript.append("\t\t\t\t\t\tstrLinkParam += ';'+strTargetFeature;  ");
	    	jscript.append("\t\t\t\tvar strTargetVal = eleTarget.getAttribute('value');  ");
	    	jscript.append("\t\t\t\t\tif (strTargetVal != null)  ");
	    	jscript.append("\t\t\t\t\t\tstrLinkParam += ';url='+strTargetVal;  ");
	    	jscript.append("\t\t\t}  ");
	    	jscript.append("  ");
	    	jscript.append("\t\t\t/* Description Attribute */ ");
	    	jscript.append("\t\t\tvar eleDescription = elemLinkObject.selectSingleNode('Description');  ");
	    	jscript.append("\t\t\tif (eleDescription != null)  ");
	    	jscript.append("\t\t\t{  ");
	    	jscript.append("\t\t\t\tvar strDescKeywords = eleDescription.getAttribute('keywords');  ");
	    	jscript.append("\t\t\t\t\tif (strDescKeywords != null)  ");
	    	jscript.append("\t\t\t\t\t\tstrLinkParam += ';keywords='+strDescKeywords;  ");
	    	jscript.append("\t\t\t\tvar strDescText = eleDescription.text;  ");
	    	jscript.append("\t\t\t\t\tif (strDescText != null && strDescText.length != 0)  ");
	    	jscript.append("\t\t\t\t\t\tstrLinkParam += ';comment='+strDescText;  ");
	    	jscript.append("\t\t\t}  ");
	    	jscript.append("  ");
	    	// Every field is added with a leading ';', and this removes the first one.
	    	jscript.append("\t\t\tstrLinkParam = strLinkParam.substring(1);  /* \ub9e8 \uc55e\uc758 ';'\uc744 \uc81c\uac70\ud55c\ub2e4. */ ");
	    	jscript.append("\t\t\t  ");
	    	jscript.append("\t\t\tg_nLinkCount++;  ");
	    	// Links are numbered Link1, Link2, and so on across all lists. Each link becomes one
	    	// PARAM line.
	    	jscript.append("\t\t\tstrLinkParam = '<PARAM NAME=Link' + g_nLinkCount + ' VALUE=\"' + strLinkParam + '\"> \\n';  ");
	    	jscript.append("  ");
	    	jscript.append("\t\t\tg_strLinkParam += strLinkParam;  ");
	    	jscript.append("  ");
	    	// Nested LinkObject elements are handled recursively after their parent, so numbering
	    	// follows document order, depth first.
	    	jscript.append("\t\t\tvar subEleLinkList = elemLinkObject.selectNodes('LinkObject');  ");
	    	jscript.append("\t\t\t  ");
	    	jscript.append("\t\t\tif (subEleLinkList == null)  ");
	    	jscript.append("\t\t\t\treturn;  ");
	    	jscript.append("  ");
	    	jscript.append("\t\t\tfor (var k=0; k < subEleLinkList.length; k++)  ");
	    	jscript.append("\t\t\t{  ");
	    	jscript.append("\t\t\t\tparseLinkObject( subEleLinkList.item(k) );  ");
	    	jscript.append("\t\t\t}  ");
	    	jscript.append("\t\t}  ");

		//script end.

		evalScript(runnable, jscript.toString());

        // The result is the PARAM text built by loadXmlDoc, or null on failure.
        return callScript(runnable, "loadXmlDoc", null);
    }



	private final void initScrollArrow()
	{
		String creator = getParameter("ImageScrollArrow");
		if(creator != null)
		{
			// The scroll arrows exist only when ImageScrollArrow is given. Otherwise
			// scrollArrows stays null.
			scrollArrows = new ScrollArrows(bookArea, spreadBounds, this);
			int length = splitPairs(creator, ";");
			scrollArrows.loadParams(length, paramNames, paramValues);
			scrollArrows.prepare();
		}
	}



    
    private final String decodeUrl(String encodedUrl)
    {
        String decoded = encodedUrl;
        // %20 is turned back into spaces before the file:/ text is removed.
        decoded = replaceAll(decoded, "%20", " ");
        decoded = replaceAll(decoded, "file:/", "");

        return decoded;
    }

  private final void initPageLabel()
	{
		String creator = getParameter("ImagePageLabel");
		if(creator != null)
		{
			// The label needs firstPageIndex and lastPage, so readParameters must run first. When
			// ImagePageLabel is absent, pageLabels stays null.
			pageLabels = new AutoPlayer(firstPageIndex, lastPage, spreadBounds, this);
			int length = splitPairs(creator, ";");
			pageLabels.setParameters(length, paramNames, paramValues);
			pageLabels.layout(doublePage);
		}
	}


	public final void paintPages(Graphics g){
		// Drawing happens only when canShowPageLabels() is true. Two-page mode draws both pages and the
		// previous pair, and single mode draws one page.
		if(canShowPageLabels())
			if(doublePage)
				pageLabels.drawBoth(g, cursorPos, leftPage, rightPage, prevLeftPage, prevRightPage, flipping, flipForward, flipOffset);
			else
				pageLabels.drawOne(g, cursorPos, singlePage, leftPageAlt, flipping, flipForward, flipOffset);
	}

	private final void readParameters(){
		try{

			String param = getParameter("image_name");
			bookId=param;
			if(bookId == null)
				logError("wrong subject");
			
			String base=decodeUrl(getCodeBase().toString());
			// One trailing slash is dropped so the join with bookId below adds exactly one.
			if(base.substring(base.length()-1,base.length()).equals("/")){
				base=base.substring(0,base.length()-1);
			}
			// Only the first pair of backslashes is collapsed into a single slash.
			int pos=base.indexOf("\\\\");
			if(pos > -1){
				base = base.substring(0, pos)+"/"+base.substring(pos+2);
			}
			imageBaseUrl = base+"/"+bookId;

			param = null;
			param = getParameter("image_firstnumber");
			if(param != null)
				firstPageIndex = Integer.parseInt(param, 10);
			else
				firstPageIndex = 0;
			param = getParameter("image_lastnumber");
			// image_lastnumber has no default. If it is missing or not numeric, parseInt throws
			// and the outer catch skips every parameter read after this one.
			lastPage = Integer.parseInt(param, 10);

			startPage = firstPageIndex;
			param = getParameter("image_startnumber");
			if(param != null){
				try {

					startPage = Integer.parseInt(param, 10);

			        // A start page outside firstPageIndex..lastPage falls back to the first page.
			        if(startPage < firstPageIndex || startPage > lastPage)
				        startPage = firstPageIndex;

		        } 
				catch(Exception e){
			        	System.out.println("Failed to get start number");
			        	System.out.println("[getHtmlParam()] " + e.toString());

			        	startPage = firstPageIndex;
		        }
			}

		// get codebase
		getCodeBase();
		
		// get book info.
		pageSize  = new Dimension(0, 0);
		

		// check the existence of DoublePage.
		String val = getParameter("DoublePage");
		if(val != null)
		{
		    // Only the exact value "on" keeps two-page mode. Any other value switches to single
		    // pages and sets flipMode to LEFT_SIDE. If the parameter is absent, the default stays.
		    doublePage = val.equals("on");
		    if(!doublePage)
			flipMode = LEFT_SIDE;
		}

		zoomPageType = getParameter("zoompagetype");



		// get page layout mode
		String layoutInfo = getParameter("layout");
		layoutMode = 1;
		if(layoutInfo != null)
		{
			// The match is case-insensitive. Any value other than "vertical" means horizontal.
			if(layoutInfo.equalsIgnoreCase("vertical"))
				layoutMode = 2;
			else
				layoutMode = 1;
		}

		// media base folder
		param = getParameter("mediaBase");
		if(param == null)
			documentPath = "";
		else
		{
			documentPath = param;
			// The trailing separator matters. Without it, URL resolution against this path would
			// replace the last folder name instead of resolving inside it.
			if(!documentPath.endsWith("/") && !documentPath.endsWith("\\"))
			    documentPath = documentPath + "/";
		}


		// check for MediaInfo
		param = getParameter("MediaInfo");
		if(param != null)
		{
			try
			{	
				URL ContentUrl;

				// splitPairs returns the pair count, and the loop reads paramNames and paramValues
				// right after it. The same two fields serve every splitPairs call in this class.
				int total = splitPairs(param, ";");
				
				for(int idx = 0; idx < total; idx++)
				{
					if(paramNames[idx].equals("width"))
						pageSize.width = Integer.parseInt(paramValues[idx], 10);
					else if(paramNames[idx].equals("height")) 
						pageSize.height = Integer.parseInt(paramValues[idx], 10);
					else if(paramNames[idx].equals("name"))
					{
						ContentUrl = new URL(getCodeBase(), documentPath);
						mediaUrl = new URL(ContentUrl, paramValues[idx]);
					}
					else if(paramNames[idx].equals("size")) 
						headerLength = Integer.parseInt(paramValues[idx], 10);
				}
		    	}
		    	catch(Exception e)
		    	{
		    		System.out.println("Failed to get media name : " + param);
		    	}
		}		
		readFlipParams();
		// get book total page
		param = null;
		param = getParameter("TotalPage");
		// Without TotalPage the total is always even. lastPage 7 gives 8, and lastPage 8 gives 10.
		bookTotal = (param != null)? Integer.parseInt(param, 10): 
			    ((lastPage % 2 != 0)? lastPage + 1: lastPage + 2);
		// get begin page
		param = null;
		param = getParameter("FirstPage");
		firstPage = (param != null)? Integer.parseInt(param, 10): 1;

		
		zoomStepParam = getParameter("zoom_step");
		// Without zoom_step, the default zoom index is 0.
		if(zoomStepParam == null)
			zoomStepParam = "0";
		lastLevel = Integer.parseInt(zoomStepParam, 10);
		
		// check the japanturnmode
		param = null;
		param = getParameter("japanturnmode");
		// The value is trimmed and compared case-insensitively, so " on " also enables
		// right-to-left.
		if(param != null && param.trim().toUpperCase().equals("ON"))
			rightToLeft = true;
		else
			rightToLeft = false;
		// In right-to-left mode, pages initially flip backward.
		flipForward = !rightToLeft;
				

		// check for productinfo data
		param = null;
		param = getParameter("productinfo");
		if(param != null && param.trim().toUpperCase().equals("ON"))
			autoLink = true;
		else
			autoLink = false;
		}
		catch (Exception e){
			logError("[getHtmlParam()] " + e.toString());
		}
		
		// This runs even when the parameter block failed. An odd start page is moved down to the
		// even one before it, so 5 becomes 4 and -3 becomes -4.
		if(startPage%2 != 0)
			startPage--;

	}

	
	public final boolean handle_isDescriptionShow()
	{
	    if(description != null)
		return description.isEnabled();
	    else
		return false;
	}

    
private final void placePageLinks(int pageIndex, int shift)
	{
		// The page number is used directly as the index into pageLinks. A page with no list is
		// skipped.
		if( pageLinks[pageIndex] == null)
			return;
		int size = pageLinks[pageIndex].size();
		for(int idx = 0; idx < size; idx++)
		{
			LinkArea area = (LinkArea)pageLinks[pageIndex].elementAt(idx);
			placeLink(area, shift);
		}
	}

	
	private final void placeVisibleLinks()
	{

		if( !linksLoaded)
			return;
		// The shift is the zoom level minus one, floored at 0. Level 1 or lower draws at native
		// size, and level 3 gives shift 2, four times the size.
		int level = getZoomLevel() - 1;
		int shift = (level >= 0)? level: 0;   
		// This is cleared before the areas are walked. placeLink sets it again once any
		// area is actually placed, so it stays false when every list is empty or null.
		repaintNeeded = false;
		if(doublePage)
		{
			placePageLinks(leftPage, shift);
			placePageLinks(rightPage, shift);
		}
		else
		    placePageLinks(singlePage, shift);		
	}

	// Places a link area on screen for the given zoom shift and marks whether it is visible.
	private final void placeLink(LinkArea area, int shift)
	{
		area.visible = true;
		// While a close-up is drawn, only shapeType 2 areas stay active. All other areas are
		// disabled and their bounds are left untouched.
		if(closeUpDrawn && area.shapeType != 2)
			area.visible = false;
		else
		{
			Rectangle rect = pageLayout.getVisibleBounds();

			if(doublePage)
			{
				if(pageLayout.orientation == 2)
				{
					// vertical layout: the right page sits below the left one
					area.offset.x = (area.position.x << shift) - rect.x;
					// In vertical orientation the right page is pushed one page height down
					// instead of one width across.
					area.offset.y = (area.pageIndex == rightPage)? ((area.position.y + pageSize.height ) << shift) - rect.y: (area.position.y << shift) - rect.y;
				}
				else
				{
					// Areas on the right page are pushed one page width to the right before
					// scaling. With position.x 50, width 400, shift 1 and rect.x 100 this gives
					// ((50+400)<<1)-100 = 800.
					area.offset.x = (area.pageIndex == rightPage)? ((area.position.x + pageSize.width) << shift) - rect.x:  (area.position.x << shift) - rect.x;
					area.offset.y = (area.position.y << shift) - rect.y;
				}
			}
			else
			{
				area.offset.x = (area.position.x << shift) - rect.x;
				area.offset.y = (area.position.y << shift) - rect.y;
			}
			Rectangle bounds = null;
			bounds = area.areaBounds;
			// An area without bounds is disabled, and it returns before repaintNeeded is set.
			if(bounds == null)
			{
				area.visible = false;
				return;
			}
			// Size and position are scaled by powers of two. A shift of 2 multiplies both by 4.
			bounds.width = area.x2 << shift;
			bounds.height = area.y2 << shift;
			bounds.x = area.offset.x;
			bounds.y = area.offset.y;
			// An area counts as clickable only while its scaled rectangle overlaps viewBounds.
			if(viewBounds.intersects(bounds))
				area.visible = true;
			else
				area.visible = false;
			
			repaintNeeded = true;
		}
	}

	public final void handle_pressBackwardRotate()
    {
		// In right-to-left mode the two buttons swap direction, so the backward button turns pages
		// forward.
		if(rightToLeft)
			toggleRotate(true);
		else
			toggleRotate(false);
	}

	public final void handle_pressForwardRotate()
    {
		if(rightToLeft)
			toggleRotate(false);
		else
			toggleRotate(true);
	}

	public final void start()
	{
		// A new loader thread is made only when none exists yet. Its run() is this applet's run().
		if(loaderThread == null)
			loaderThread = new Thread(this);
		loaderThread.start();
		workerThread.start();
	}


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
   * Returns the hotspot indexes from firstLinkId to linkCount, both included, whose
   * pageIndex equals pageIdx, joined by delim. For example, matches 3 and 7 with "," give "3,7".
   * No match gives "".
   */
  private final String collectPageIds(int pageIdx, String delim)
  {
    String     s   = "";
    LinkArea link  = null;

    for (int idx = firstLinkId; idx <= linkCount; idx++)
    {
      link = hotspotArray[idx];

      if (link.pageIndex == pageIdx)
      {
        s = s + delim + Integer.toString(idx);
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
    String param    = getParameter("Splash");

    if (param != null)
    {
      splash    = new SplashScreen(spreadBounds, this);
      int count = splitPairs(param, ";");
      splash.setParameters(count, paramNames, paramValues);
      splash.center();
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
            drawCenter  = paramValues[idx].equals("on");
          }else if (paramNames[idx].equals("turnDelayTime")) {
            delayTime  = Integer.parseInt(paramValues[idx], 10);
          }else if (paramNames[idx].equals("repeat")) {
            repeat = paramValues[idx].equals("on");
          }else if (paramNames[idx].equals("autoTurn")) {
            autoTurn = paramValues[idx].equals("on");
          }else if (paramNames[idx].equals("waitCursor")) {
            waitCursor = paramValues[idx].equals("on");
          }
        }

    	// flipStep is set only when a pageFlip parameter is given. For example, width 400 with 5
    	// key frames gives 80 pixels per frame.
    	flipStep   = pageSize.width / keyFrames;
      }
  }


//  ================ Initialize Category ================ //

//  ================ Page Category ================ //
  private final synchronized Image getPageImage(int pageIdx, int tileLevel, int tile)
  {
    try
    {
      // Pages outside firstPageIndex..lastPage get a blank image of page size instead of being read.
      if (pageIdx >= firstPageIndex && pageIdx <= lastPage)
      {
        // An empty imageRanges entry for this level and slot makes the HDM source open first. If it
        // cannot open, the result is null.
        if (imageRanges[tileLevel][tile + pageIdx * tilesPerPage[tileLevel]] == null)
        {
          if (!openHdm(mediaUrl))
	  {
            return null;
          }
        }

        return loadImage(pageIdx, tileLevel, tile);
      }else{
        return createImage(pageSize.width, pageSize.height);
      }
    }catch (Exception exception) {
      // Any failure is logged and gives null, so callers must handle a null image.
      System.out.println("Failed to getImage from the HDM file : " + mediaUrl.toExternalForm());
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
  public final void handle_inputGotoPage(String pageNumber)
  {
    int page = -2;

    try
    {
      page = Integer.parseInt(pageNumber);

      // Accepted page numbers run from 0 to lastPage + 1. Any other number is ignored without a
      // message.
      if (page < 0 || page > lastPage + 1)
      {
        return;
      }else{
        if (requestPending)
          return;

        // Set before the request so repeated input is dropped until the flag is cleared again.
        requestPending = true;

        requestGotoPage(page);
      }
    }catch(NumberFormatException _ex) {
      System.out.println("NumberFormat is not correct");
    }
  }

  public final void handle_gotoFirstPage()
  {
    if (requestPending)
      return;

    requestPending = true;
    flickering  = false;
    stopRotate();
    // Only the target is recorded here. The jump itself runs in the repaint this call triggers.
    pendingAction = firstTarget;
    repaint();
  }

  public final void handle_gotoEndPage()
  {
    if (requestPending)
      return;

    requestPending = true;
    flickering  = false;
    stopRotate();
    pendingAction = lastTarget;
    repaint();
  }

  public final void handle_pressZoomPage(int param)
  {
    if (!inputReady)
      return;

    if (requestPending)
      return;

    requestPending = true;
    showZoomPage(param);
  }

  private final void speedUp()
  {

    if (getZoomLevel() != getTargetZoom())
    {
      endZoomAndReset();
      pageLayout.resetLevel();
    }
    // Each call cuts the delay by 1000 with a floor of 100. For example, 2000 becomes 1000, then
    // 100.
    delayTime -= 1000;
    if (delayTime <= minDelay)
    {
      delayTime = minDelay;
    }
  }
//  ================ Toolbar Category ================ //

//  ================ Booker Category ================ //
  private final void initPostHandler()
  {
    String postUrl = getParameter("PostURL");

    if (postUrl != null)
    {
      crmReporter = new CrmReporter(this, getSize(), pageSize, doublePage);

      String mediaId = getParameter("MediaID");
      String extData = getParameter("ExtData");
      int    count   = splitPairs(extData, ";");

      crmReporter.configure(postUrl, mediaId, extData, count, paramNames, paramValues);
    }
  }
//  ================ Booker Category ================ //

//  ================ Initialize Category ================ //
  private final void readLinkRegions()
  {
    String param = getParameter("LinkRegion");
    if (param != null)
    {
      int count = splitPairs(param, ";");

      for (int idx = 0; idx < count; idx++)
      {
        // Every value is first read as hexadecimal, including borderThick, which is read again in
        // decimal below.
        int rgb =  Integer.parseInt(paramValues[idx], 16);

        if (paramNames[idx].equals("colorOver"))
        {
          // The value ffffff leaves the colour unset. borderColor is the one setting not bound by
          // this rule.
          if (rgb != 0xffffff)
            overColor  = new Color(rgb);
        }else if (paramNames[idx].equals("colorOut")) {
          if (rgb != 0xffffff)
            outColor    = new Color(rgb);
        }else if (paramNames[idx].equals("colorOverZoomOut")) {
          if (rgb != 0xffffff)
            overZoomOutColor  = new Color(rgb);
        }else if (paramNames[idx].equals("colorOutZoomOut")) {
          if (rgb != 0xffffff)
            outZoomOutColor    = new Color(rgb);
        }else if (paramNames[idx].equals("borderThick")) {
          borderThickness = Integer.parseInt(paramValues[idx],10);
        }else if (paramNames[idx].equals("borderColor")) {
          borderColor = new Color(rgb);
        }
      }
    }
  }
//  ================ Initialize Category ================ //

  private final boolean overlapsOtherLink(LinkArea link)
  {
    if (link == null)
      return false;

    int page = link.pageIndex;

    if (doublePage)
    {
      // In double-page mode an area counts if it overlaps another area on its own page or, when
      // that page exists, on the following page.
      if (!overlapsLinkOnPage(link, page))
      {
        if (lastPage >= page + 1)
          return overlapsLinkOnPage(link, page + 1);
        else
          return false;
      }else{
        return true;
      }
    }else{
      return overlapsLinkOnPage(link, page);
    }
  }

  private final boolean overlapsLinkOnPage(LinkArea link, int page)
  {
    if (link == null)
      return false;

    // A page with no list, or a null list, never overlaps.
    if (pageLinks != null && pageLinks[page] != null)
    {
      int size = pageLinks[page].size();
      for (int idx = 0; idx < size; idx++)
      {
        LinkArea other = (LinkArea)pageLinks[page].elementAt(idx);
        if (other != null && other != link && other.areaBounds.intersects(link.areaBounds))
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
    // Bounds are restored and endZoom is fired only when leaving a level above zoomSteps[1].
    if (getZoomLevel() > zoomSteps[1])
    {
      bookArea.setBounds(baseBounds);
      // The zoom clip is reset to half the book area. For example, 800x600 gives 400x300.
      zoomClip.setBounds(0, 0, bookArea.width >> 1, bookArea.height >> 1);
      fireEventNoArgs("endZoom");
      layoutNavigator(bookArea);
    }

    setZoomLevel(getTargetZoom());
    cursorPoint.setLocation(-1, -1);

    // Level 0 is kept. Only the higher levels, from lastLevel down to 1, are flushed.
    for (int idx = lastLevel; idx > 0; idx--)
    {
      flushPage(idx);
    }

    clearCloseUpDrawn();

    if (isCrmEnabled())
    {
      if (doublePage)
      {
        // The page reported is the right page left to right, the left page right to left, and
        // singlePage in single-page mode.
        if (rightToLeft)
          crmReporter.endInteraction(leftPage);
        else
          crmReporter.endInteraction(rightPage);
      }else{
        crmReporter.endInteraction(singlePage);
      }
    }
  }

  private final void openToolWindow(int slot)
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
    if (toolWindow != null && toolWindow.isActivePage(pi))
      return;

    if (toolWindow != null)
    {
      toolWindow.dispose();
      toolWindow.release();
      toolWindow  = null;
    }

    toolWindow = new ToolWindow(pageImages[0][pi], pi, this);
    toolWindow.setLocation(0, 0);
    toolWindow.show();
    toolWindow.repaint();
  }

  private final boolean advancePage(boolean forward)
  {
    selectedLink = null;
    if (doublePage)
      return advancePages2(forward);
    else
      return advancePages(forward);
  }

//  ================ FlipPage Category ================ //
  private final void paintFirstSpread(Graphics pageGc)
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
      flipRenderer.drawWithShade(
        pageGc, 
        leftPage, 
        rightPage,
        prevLeftPage, 
        prevRightPage, 
        backImage, 
        nextImage,
	pageImages[0][prevLeftPage], 
	pageImages[0][prevRightPage], 
        flipping, 
        flipForward, flipOffset, flipLimit,
        layoutMode == 2);
    }

    initialLoading = false;
    // The lower of the two page indexes is sent to the preloader, which suits both reading
    // directions.
    preloader.enqueue(Math.min(leftPage, rightPage));
  }


//  ================ FlipPage Category ================ //

  private final boolean gotoPage(int page)
  {
    selectedLink = null;
    // page counts from 1. Valid values are 1 to lastPage + 1.
    if (page > lastPage + 1 || page < 1)
      return false;

    prevLeftPage    = leftPage;
    prevRightPage = rightPage;

    if (!doublePage)
    {
      leftPageAlt  = singlePage;
      pageNavigator.setPage(page - 1);
      singlePage      = pageNavigator.getCurrentPage();
      rightPage = leftPage = singlePage;
    }else{
      // Spreads start on an even 0-based index. For example, page 5 gives 4 and page 6 gives 4.
      pageNavigator.setPage(page % 2 != 0 ? page - 1 : page - 2);
    }

    if (!rightToLeft)
    {
      if (doublePage)
      {
        leftPage    = pageNavigator.getCurrentPage();
        rightPage = pageNavigator.peekNextPage();
        // If the page navigator still lands on an odd index, it steps back one so the left page
        // stays even.
        if (leftPage % 2 != 0)
        {
          pageNavigator.setPage(--leftPage);
          rightPage = pageNavigator.peekNextPage();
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
        preloader.enqueue(leftPage);
      }

      return true;
    }

    if (doublePage)
    {
      // Right to left, the current index is the right page and the next one is the left page.
      rightPage = pageNavigator.getCurrentPage();
      leftPage    = pageNavigator.peekNextPage();
      if (rightPage % 2 != 0)
      {
        pageNavigator.setPage(--rightPage);
        leftPage = pageNavigator.peekNextPage();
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
      preloader.enqueue(rightPage);
    }

    return true;
  }

  private final boolean hasRenderer()
  {
    return flipRenderer != null && flipMode == flipCurl;
  }
  private final boolean isBookmarkBarActive()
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

  private final boolean canShowPageLabels()
  {
    if (pageLabels != null && pageLabels.isLoaded())
    {
      // Page labels are not drawn at zoom levels from zoomSteps[2] upward.
      if (getZoomLevel() >= zoomSteps[2])
        return false;
      else
        return true;
    }
    return false;
  }

//  ================ ToolBar Category ================ //


//  ================ Initialize Category ================ //
  private final boolean isScrollArrowsActive()
  {
    return 
      scrollArrows != null && 
      scrollArrows.isReady() && 
      getZoomLevel() > zoomSteps[1] && !closeUpMode;
  }

  private final boolean isCloseUpBoxActive()
  {
    return isCloseUpShowing() && closeUpMode;
  }

  private final boolean shouldShowMouseTag()
  {
    return autoLink &&
      (showOutTag ? true : getZoomLevel() > zoomSteps[1]) &&
      repaintNeeded &&
      pointerInBook &&
      !overNavigator &&
      (scrollArrows == null ? true : !scrollArrows.isPressed()) &&
      (showOverTag ? linkHovered : true) &&
      (pageArrow == null ? true : !pageArrow.isActive());
  }

  private final void initMouseTags()
  {
    mouseTags    = new MouseTagSet(2);

    for (int idx = 0; idx < 2; idx++)
    {
      Image image  = null;
      String imageName = getParameter("mouseTagImg" + idx);
      if (imageName != null)
      {
         try {
            image = getImage(new URL(getCodeBase(), imageName));
            image.getWidth(this);
            // Tracker IDs idx + 3, that is 3 and 4, hold the two tag images. waitForID blocks
            // until each has finished.
            mediaTracker.addImage(image, idx + 3);
            mediaTracker.waitForID(idx + 3);
            try {
               // A load error is only logged, and the image is still added below.
               if (mediaTracker.isErrorID(idx + 3))
               {
                  System.out.println("Loading Error exists : " + imageName);
               }
            }catch(Exception exception) {
               image.flush();
               image = null;
               continue;
            }
            mouseTags.add(image, image.getWidth(this), image.getHeight(this));
         }catch(MalformedURLException malformedurlexception) {
            System.out.println(getCodeBase() + imageName + " cannot be loaded.");
            System.out.println("[initMouseTag()] " + malformedurlexception.toString());
         }catch(InterruptedException interruptedexception) {
           System.out.println(" initMouseTag : " + interruptedexception.toString());
           System.out.println("[initMouseTag()] " + interruptedexception.toString());
         }
      }
    }

    String tagParam = getParameter("mouseTag");
    if (tagParam != null)
    {
      int count = splitPairs(tagParam, ";");

      for (int idx = 0; idx < count; idx++)
      {
        if (paramNames[idx].equals("showOver"))
          showOverTag  = paramValues[idx].equals("on");
        else if (paramNames[idx].equals("showOut"))
          showOutTag  = paramValues[idx].equals("on");
      }
    }
  }

  private final boolean getFlipping()
  {
    return this.flipping;
  }

  private final void setFlipping(boolean newValue)
  {
    this.flipping  = newValue;
  }

//  ================ ToolBar Category ================ //
  final BufferedSprite getGuideSprite()
  {
    if (!(pointerInBook))
      return null;

    BufferedSprite guideSprite = null;

    int guideKind  = 0;

    int zoomStep = handle_getCurrZoomStep();
    int maxZoomStep = handle_getTotalZoomStep();

    // guideKind codes: 1 and 2 are unzoomed inside or beyond the view; 3 is full zoom and 4 partial
    // zoom; 5 and 6 are manual mode over or outside the view. 0 shows nothing.
    if (zoomStep <= 0)
    {
      if (isBeyondView(cursorPos.x, cursorPos.y))
        guideKind = 2;
      else
        guideKind = 1;

    }else{
      if (!isCloseUpBoxActive())
      {
        if (zoomStep >= maxZoomStep)
        {
          guideKind  = 3;
        }else if (zoomStep > 0 && zoomStep < maxZoomStep) {
          guideKind  = 4;
        }
      }else{
        if (pageLayout.getZoomRect().contains(cursorPos.x, cursorPos.y))
        {
	  // Over the close-up box, guideKind stays 0, so no guide appears.
	  if (!(closeUpBox.contains(cursorPos.x, cursorPos.y)))
	    guideKind  = 5;
        }else{
          guideKind  = 6;
        }
      }
    }

    // Each sprite is shown only when its has* flag is set. Otherwise the result is null.
    if (guideKind == 1 && hasFlipPrev)
      guideSprite  = flipPrevGuide;
    else if (guideKind == 2 && hasFlipNext)
      guideSprite  = flipNextGuide;
    else if (guideKind == 3 && hasNoZoom)
      guideSprite  = noZoomGuide;
    else if (guideKind == 4 && hasRegionZoomIn)
      guideSprite  = zoomInGuide;
    else if (guideKind == 5 && hasOverLens)
      guideSprite  = overLensGuide;
    else if (guideKind == 6 && hasOutLens)
      guideSprite  = outLensGuide;

    return guideSprite;
  }

/**
  Releases the image of a page at the given level.
*/
  public final void unloadPage(int pgIdx, int tileLevel)
  {
    // Pages the preloader has not marked loaded are left alone.
    if (preloader != null && !preloader.loaded[pgIdx])
    {
      return;
    }

    if (mediaTrackers[tileLevel].checkID(pgIdx))
    {
      mediaTrackers[tileLevel].removeImage(pageImages[tileLevel][pgIdx], pgIdx);
    }

    if (pageImages[tileLevel][pgIdx] != null)
    {
      pageImages[tileLevel][pgIdx].flush();
      pageImages[tileLevel][pgIdx] = null;
    }

    // Only level 0 is tracked by the preloader and the renderer cache, so only it clears them.
    if (tileLevel == 0 && preloader != null)
    {
      preloader.loaded[pgIdx]  = false;
      if (hasRenderer())
	flipRenderer.flushPage(pgIdx);      
    }
  }
  
  private final void loadPageImage(int pgIdx, int tileLevel) throws ArrayIndexOutOfBoundsException
  {
    try
    {
      // The pageLoaded flag stops a slot from being requested twice.
      if (pageLoaded[tileLevel][pgIdx])
	return;

      if (mediaUrl == null)
      {
	URL localURL = new URL(getCodeBase(), documentPath);
	// The file name has the form name__IDbyID__slot.jpg. For example, name "p", id 256 and slot 3
	// give "p__256by256__3.jpg".
	pageImages[tileLevel][pgIdx] = getImage(localURL, pageNames[leftPage] + "__" + tilesPerSide[tileLevel] + "by" + tilesPerSide[tileLevel] + "__" + pgIdx + ".jpg");
      }else{

	// over http the image is fetched on a separate thread
	if (mediaUrl.getProtocol().equals("http"))
	{
          // The Rectangle only carries slot, level and page to the thread. It is not a geometry.
          Rectangle bounds = new Rectangle(pgIdx, tileLevel, leftPage, 0);
	  new BookPaintThread(bounds, this).start();
          Thread.yield();
          // The slot is marked loaded at once so it is not requested again while the thread runs.
          // Here it is not added to the tracker.
          pageLoaded[tileLevel][pgIdx]  = true;
          return;
	}else
          pageImages[tileLevel][pgIdx] = getPageImage(leftPage, tileLevel, pgIdx);

	// A null image leaves the slot unmarked, so the next call tries again.
	if (pageImages[tileLevel][pgIdx] == null)
	  return;
      }

      mediaTrackers[tileLevel].addImage(pageImages[tileLevel][pgIdx], pgIdx);
      pageLoaded[tileLevel][pgIdx]  = true;
    }catch(Exception exception){
      System.out.println(exception.toString());
    }
  }

  private final boolean updateHotspotCursor(LinkArea link, int mouseX, int mouseY)
  {
    if (link == null)
      return false;

    Rectangle r = link.areaBounds;

    boolean   rejected  = false;

    if (editState != null && editState.enabled)
    {
      int handleCode = editState.handleAt(r, mouseX, mouseY);
      // A handle code other than 0 or -1 is refused when the area is hidden from editLinkName or
      // another area is active.
      if (handleCode != 0 && handleCode != -1 && !link.isVisibleTo(editLinkName))
      {
        rejected    = true;
        return false;
      }else if (handleCode != 0 && handleCode != -1 && editedLink != null && editedLink != link) {
        rejected    = true;
        return false;
      }else{
	// Handle codes: 1 moves the link; 2, 4, 8 and 6 are the NW, NE, SW and SE corners; 3, 9, 5
	// and 7 are the N, W, E and S edges. -1 falls to default and still returns true.
	switch(handleCode)
	{
	case 0  :
	  return false;
	case 1  :
	  setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
	  cursorType    = 1;
	  break;
	case 2  :
	  setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
	  cursorType    = 2;
	  break;
	case 4  :
	  setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
	  cursorType    = 4;
	  break;
	case 8  :
	  setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
	  cursorType    = 8;
	  break;
	case 3  :
	  setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
	  cursorType    = 3;
	  break;
	case 5  :
	  setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
	  cursorType    = 5;
	  break;
	case 9  :
	  setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
	  cursorType    = 9;
	  break;
	case 7  :
	  setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
	  cursorType    = 7;
	  break;
	case 6  :
	  setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
	  cursorType    = 6;
	  break;
	default :
	  setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	  cursorType    = -1;
	  break;
	}
      }
    }else{
      // Outside edit mode only a hit inside the area counts. A hit gives the hand cursor.
      if (!r.contains(mouseX, mouseY))
      {
	setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	return false;
      }
      setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    if (rejected)
      hoverLinkId       = -1;
    else
      hoverLinkId  = link.linkId;
    // A hit marks the link hovered and resets cursorPoint to -1, -1.
    linkHovered      = true;
    cursorPoint.setLocation(-1, -1);

    return true;
  }


    // Checks the visible pages of the given list for a link under the pointer.
    private final boolean findLinkAt(int layer, int x, int y) {
        if (pageLinks[layer] == null)
            return false;
        boolean found = false;
        int size = pageLinks[layer].size();
        for (int i = 0; i < size; i++) {
            LinkArea link = (LinkArea) pageLinks[layer].elementAt(i);
            if (link.visible) {
                if (updateHotspotCursor(link, x, y)) {
                    return true;
                }
            }
        }

        return found;
    }

    /**
     * The page's HD_openBrWindow function is called with the URL, target and an empty third
     * argument. If no window object exists or the call fails, the applet context opens the
     * document.
     */
    private final void openBrowserWindow(URL url, String target) {
        if (url == null)
            return;
        JSObject window = null;
        String windowName = target;
        String blank = "";
        try {
            window = JSObject.getWindow(this);
        } catch (JSException e1) {
            System.out.println("JSException : JSObject를 생성하지 못했습니다.");
            getAppletContext().showDocument(url, target);
            return;
        }
        String[] args = { url.toString(), windowName, blank };
        try {
            window.call("HD_openBrWindow", args);
        } catch (Exception e1) {
            System.out.println("[showDocument] Exception : HD_openBrWindow() 자바스크립트 함수가 존재하지 않습니다");
            getAppletContext().showDocument(url, target);
        }
    }

    /**
     * Script errors are only logged and never passed to the caller.
     */
    private final void evalScript(Applet applet, String script) {
        try {
            JSObject.getWindow(applet).eval(script);
        } catch (Exception e1) {
            System.out.println("[ETCInfo:evalScript()] JSException : JSObject를 생성하지 못했습니다.");
            System.out.println(e1.toString());
        }
    }

    /**
     * Reports the zoom level minus one, never below 0, so levels 0 and 1 both give 0 and level 3
     * gives 2.
     */
    public final int handle_getCurrZoomStep() {
        int step = getZoomLevel() - 1;
        if (step < 0)
            step = 0;
        return step;
    }

    public final int handle_getTotalZoomStep() {
        return maxZoomLevel - 1;
    }

    /**
     * Indices inside hotspotArray are looked up directly. Higher indices are found by a linear
     * search of createdLinks on linkId. A negative index or no match gives null.
     */
    private final LinkArea findLink(int index) {
        if (index < 0) {
            return null;
        }
        if (hotspotArray != null) {
            if (index < hotspotArray.length) {
                return hotspotArray[index];
            } else if (createdLinks != null) {
                LinkArea link;
                int size = createdLinks.size();
                for (int i = 0; i < size; i++) {
                    link = (LinkArea) createdLinks.elementAt(i);
                    if (link != null && link.linkId == index) {
                        return link;
                    }
                }
                return null;
            }
        } else if (createdLinks != null) {
            LinkArea link;
            int size = createdLinks.size();
            for (int i = 0; i < size; i++) {
                link = (LinkArea) createdLinks.elementAt(i);
                if (link != null && link.linkId == index) {
                    return link;
                }
            }
            return null;
        }
        return null;
    }

    private final void sleepMillis(int millis) {
        try {
            Thread.sleep(millis);
        } catch (Exception ignored) {
        }
    }

    /**
     * Any zoom is ended before auto play is toggled. The call toggles rotating and records the
     * direction before pausing the page navigator.
     */
    private final void toggleRotate(boolean forward) {
        if (getZoomLevel() != getTargetZoom()) {
            endZoomAndReset();
            pageLayout.resetLevel();
        }
        rotating = !rotating;
        flipForward = forward;
        if (!rotating) {
            pageNavigator.pause();
        }
        pageNavigator.pause();
        // If the zoom still differs after the pause, it is reset again and the method re-entered
        // with the same direction, which toggles rotating a second time.
        if (getZoomLevel() != getTargetZoom()) {
            endZoomAndReset();
            pageLayout.resetLevel();
            toggleRotate(forward);
        }
    }

    /**
     * Copies dest.length bytes from src starting at pos[0], then advances pos[0] so the next call
     * continues where this one stopped. For example, pos[0] = 4 and a 3-byte dest copies src[4..6]
     * and leaves pos[0] = 7. If src runs out, the error is only printed, dest may be partly
     * filled, and pos[0] is not advanced.
     */
    private final void copyMemory(byte[] dest, byte[] src, int[] pos) {
        try {
            for (int i = 0; i < dest.length; i++)
                dest[i] = src[pos[0] + i];
            pos[0] += dest.length;
        } catch (Exception e1) {
            System.out.println("Failed to copy memory in memCopy()");
            System.out.println(e1.toString());

        }
    }

    /**
     * Centres the zoom clip on the point, then clamps it inside the book area. With a 200-wide
     * area and 100-wide clip, x = 20 gives -30, clamped to 0, and x = 190 gives 140, clamped to
     * 100.
     */
    private final void centerZoomAt(int x, int y) {
        zoomClip.x = x - zoomClip.width / 2;
        zoomClip.y = y - zoomClip.height / 2;
        if (zoomClip.x < 0)
            zoomClip.x = 0;
        else if (zoomClip.x > bookArea.width - zoomClip.width)
            zoomClip.x = bookArea.width - zoomClip.width;
        if (zoomClip.y < 0)
            zoomClip.y = 0;
        else if (zoomClip.y > bookArea.height - zoomClip.height)
            zoomClip.y = bookArea.height - zoomClip.height;
    }

    /**
     * Uses the standard key codes: PageDown, Enter and Space go forward, PageUp goes back, and
     * Home and End jump to the first and last pages. While zoomed and no close-up is drawn, the
     * arrows pan the view 50 px. At zoom level 0, left and right turn pages instead. With no
     * pageLayout the arrows do nothing.
     */
    public final void keyPressed(KeyEvent event) {
        keyActive = true;
        int step = 50;
        if (event.getKeyCode() == KeyEvent.VK_PAGE_DOWN)
            handle_pressNextPage();
        else if (event.getKeyCode() == KeyEvent.VK_PAGE_UP)
            handle_pressPreviousPage();
        else if (event.getKeyCode() == KeyEvent.VK_HOME)
            handle_gotoFirstPage();
        else if (event.getKeyCode() == KeyEvent.VK_END)
            handle_gotoEndPage();
        else if (event.getKeyCode() == KeyEvent.VK_ENTER)
            handle_pressNextPage();
        else if (event.getKeyCode() == KeyEvent.VK_SPACE)
            handle_pressNextPage();
        else if (event.getKeyCode() == KeyEvent.VK_LEFT) {
            if (pageLayout != null && pageLayout.level > 0 && !closeUpDrawn) {
                handle_moveZoom(-step, 0);
                repaint();
            } else if (pageLayout != null && pageLayout.level == 0)
                handle_pressPreviousPage();
        } else if (event.getKeyCode() == KeyEvent.VK_RIGHT) {
            if (pageLayout != null && pageLayout.level > 0 && !closeUpDrawn) {
                handle_moveZoom(step, 0);
                repaint();
            } else if (pageLayout != null && pageLayout.level == 0) {
                handle_pressNextPage();
            }
        } else if (event.getKeyCode() == KeyEvent.VK_UP) {
            if (pageLayout != null && pageLayout.level > 0 && !closeUpDrawn) {
                handle_moveZoom(0, -step);
                repaint();
            }
        } else if (event.getKeyCode() == KeyEvent.VK_DOWN) {
            if (pageLayout != null && pageLayout.level > 0 && !closeUpDrawn) {
                handle_moveZoom(0, step);
                repaint();
            }
        }
    }

    /**
     * A first-page index below 1 sends the plain name and returns 0. Otherwise "__2by2__" is
     * appended and 1 is returned. If no window object was obtained, the call throws on null and is
     * caught, so only a message is printed.
     */
    private final int setPrintTarget(int target) {
        JSObject object = null;
        String[] args = new String[1];
        try {
            object = JSObject.getWindow(this);
        } catch (JSException e1) {
            System.out.println("JSException : JSObject를 생성하지 못했습니다.");
        }
        if (lastLevel < 1) {
            args[0] = imageBaseUrl + target;
            try {
                object.call("HD_setPrintTarget", args);
            } catch (Exception e1) {
                System.out.println("[getPrintName] Exception : HD_setPrintTarget() 자바스크립트 함수가 존재하지 않습니다");
            }
            return 0;
        } else {
            args[0] = imageBaseUrl + target + "__2by2__";
            try {
                object.call("HD_setPrintTarget", args);
            } catch (Exception e1) {
                System.out.println("[getPrintName] Exception : HD_setPrintTarget() 자바스크립트 함수가 존재하지 않습니다");
            }
            return 1;
        }
    }

    /**
     * Bookmark tabs are drawn only while the bookmark bar is active. In single-page mode the same page
     * pair is passed as both the current and previous spread.
     */
    private final void paintBookmarks(Graphics graphics) {
        if (isBookmarkBarActive()) {
            if (doublePage) {
                bookmarks.paintAt(graphics, bookArea, leftPage, rightPage, prevLeftPage, prevRightPage, flipping, flipForward, flipOffset,
                        rightToLeft);
            } else {
                bookmarks.paintAt(graphics, bookArea, singlePage, leftPageAlt, singlePage, leftPageAlt, flipping, flipForward, flipOffset,
                        rightToLeft);
            }
            if (bookmarkPage > 0)
                bookmarks.drawPageLabel(graphics, bookmarkPage, cursorPos);
        }
    }

    /**
     * Mode 0 disables the description and any other value enables it. Without a description
     * nothing happens.
     */
    public final void handle_showDescription(int mode) {
        if (description != null)
            if (mode == 0)
                description.setEnabled(false);
            else
                description.setEnabled(true);
    }

    public final void handle_resetDescription() {
        updateState();
    }

    /**
     * The message is drawn in blue, centred on the view bounds, and the previous colour is
     * restored afterwards.
     */
    private final void paintInvalidContent(Graphics graphics) {
        String message = "Invalid Content Site...!!";
        FontMetrics fontMetrics = graphics.getFontMetrics();
        int stringWidth = fontMetrics.stringWidth(message);
        int height = fontMetrics.getHeight();
        int x = viewBounds.x + viewBounds.width / 2 - stringWidth / 2;
        int y = viewBounds.y + viewBounds.height / 2 - height / 2;
        Color color = graphics.getColor();
        graphics.setColor(Color.blue);
        graphics.drawString(message, x, y);
        graphics.setColor(color);
    }

    /**
     * The value is cleared after drawing, so the tip shows for a single paint only.
     */
    private final void paintLinkTooltip(Graphics graphics) {
        if (tooltipText != null) {
            paintTooltip(graphics, cursorPos, tooltipText, tooltipRect);
            tooltipText = null;
        }
    }

    private final void paintTooltip(Graphics graphics, Point point, String text, Rectangle rectangle) {
        // The tip starts 5 px right and 22 px below the pointer. If that would still overlap the
        // hovered rectangle, it moves 1 px below the rectangle, aligned with its left edge.
        int x = point.x + 5;
        int y = point.y + 22;
        if (y < rectangle.y + rectangle.height) {
            y = rectangle.y + rectangle.height + 1;
            x = rectangle.x;
        }
        FontMetrics fontMetrics = graphics.getFontMetrics();
        int stringWidth = fontMetrics.stringWidth(text);
        int height = fontMetrics.getHeight();
        int pad = 1;
        // One pad each side for the blue border and one for the yellow fill. A 60 x 14 text gives
        // a 64 x 18 tip and a 60 x 14 text area.
        Rectangle tipRect = new Rectangle(x, y, stringWidth + 4 * pad, height + 4 * pad);
        if (tipRect.x < 0)
            tipRect.setBounds(0, tipRect.y, tipRect.width, tipRect.height);
        if (tipRect.x + tipRect.width > bookArea.width)
            tipRect.setBounds(bookArea.width - tipRect.width, tipRect.y, tipRect.width, tipRect.height);
        if (tipRect.y < 0)
            tipRect.setBounds(tipRect.x, 0, tipRect.width, tipRect.height);
        // When the tip would run off the bottom, the clamped y is overwritten and the tip is
        // placed just above the rectangle instead.
        if (tipRect.y + tipRect.height > bookArea.height) {
            tipRect.setBounds(tipRect.x, bookArea.height - tipRect.height, tipRect.width, tipRect.height);
            tipRect.y = rectangle.y - tipRect.height - 1;
        }
        Color color = graphics.getColor();
        graphics.setColor(Color.blue);
        graphics.fillRect(tipRect.x, tipRect.y, tipRect.width, tipRect.height);
        tipRect.setBounds(tipRect.x + pad, tipRect.y + pad, tipRect.width - 2 * pad, tipRect.height - 2 * pad);
        graphics.setColor(Color.yellow);
        graphics.fillRect(tipRect.x, tipRect.y, tipRect.width, tipRect.height);
        tipRect.setBounds(tipRect.x + pad, tipRect.y + pad, tipRect.width - 2 * pad, tipRect.height - 2 * pad);
        graphics.setColor(Color.black);
        graphics.drawString(text, tipRect.x, tipRect.y + tipRect.height - 2);
        graphics.setColor(color);
    }

    private final void loadEventFunctions() {
        eventsLoaded = false;
        eventMap = new Hashtable();
        eventMap.put("changePage", "HD_setPageNum");
        String parameter = getParameter("eventFunctions");
        // Without the parameter only the default mapping exists and no script is injected.
        if (parameter == null)
            return;
        // Pairs are read from a string such as "a=f1;b=f2". A later put with the same name
        // replaces the earlier one, so the parameter can override the "changePage" default.
        int count = splitPairs(parameter, ";");
        for (int i = 0; i < count; i++)
            eventMap.put(paramNames[i], paramValues[i]);
        injectEventScript();
    }

    /**
     * Returns an empty string for a negative index, a missing log, or an index at or past the
     * record count.
     */
    public final String handle_getLinkValue(int index, String name) {
        String value = "";
        if (index < 0 || linkLog == null)
            return value;
        if (linkLog.count() > index)
            value = linkLog.getValue(index, name);
        return value;
    }

    // Splits "name=value" pairs into paramNames and paramValues.
    private final int splitPairs(String text, String delimiters) {
        StringTokenizer tokenizer = new StringTokenizer(text, delimiters);
        int countTokens = tokenizer.countTokens();
        paramNames = new String[countTokens];
        paramValues = new String[countTokens];
        int index = 0;
        int count;
        // a token without a name before its '=' is skipped, so every pair counted has both
        for (count = 0; count < countTokens; count++) {
            String token = tokenizer.nextToken();
            int indexOf = token.indexOf("=");
            if (indexOf > 0) {
                paramNames[index] = token.substring(0, indexOf);
                if (indexOf + 1 <= token.length())
                    paramValues[index] = token.substring(indexOf + 1, token.length());
                else
                    paramValues[index] = "";
                index++;
            }
        }

        return index;
    }

    public final void mouseMoved(MouseEvent event) {
        if (!inputReady)
            return;
        int eventX = event.getX();
        int eventY = event.getY();
        // Hit tests below use book-local coordinates. Bookmark tabs outside the book use the
        // raw event position.
        int localX = eventX - bookArea.x;
        int localY = eventY - bookArea.y;
        int prevHotspot = bookmarkPage;
        // Each active tool drops its hover state on every move before being tested again.
        if (isPageArrowReady())
            pageArrow.reset();
        if (isScrollArrowsActive())
            scrollArrows.clearState();
        if (isCloseUpBoxActive())
            closeUpBox.resetState();
        if (isNavigatorShown())
            overNavigator = navigatorBox.contains(localX, localY);
        if (bookArea.contains(eventX, eventY)) {
            pointerInBook = true;
            if (isBookmarkBarActive())
                bookmarkPage = 0;
            if (isPageArrowReady()) {
                if (doublePage) {
                    if (!isAtStart(leftPage) && pageArrow.hitLeft(localX, localY) || isAtEnd(rightPage) || pageArrow.hitRight(localX, localY))
                        ;
                } else if (!isAtStart(singlePage) && pageArrow.hitLeft(localX, localY) || isAtEnd(singlePage) || pageArrow.hitRight(localX, localY))
                    ;
                // An active page arrow takes the pointer (the hand cursor) and stops all further
                // processing for this move.
                if (pageArrow.isActive()) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                    cursorPoint.setLocation(-1, -1);
                    cursorPos.x = localX;
                    cursorPos.y = localY;
                    return;
                }
            }
            if (isScrollArrowsActive()) {
                scrollArrows.selectAt(localX, localY, pageLayout, getZoomLevel(), doublePage);
                if (scrollArrows.isPressed()) {
                    cursorPos.x = localX;
                    cursorPos.y = localY;
                    repaint();
                    return;
                }
                if (scrollArrows.isPadShown() && scrollArrows.setDirectionFromPoint(localX, localY)) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                    cursorPos.x = localX;
                    cursorPos.y = localY;
                    return;
                }
            }
            if (isCloseUpBoxActive() && closeUpBox.updateState(localX, localY, pageLayout)) {
                setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                cursorPos.x = localX;
                cursorPos.y = localY;
                return;
            }
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            linkHovered = false;

            if (linksLoaded) {
                if (doublePage) {
                    if (!findLinkAt(leftPage, localX, localY))
                        findLinkAt(rightPage, localX, localY);
                } else {
                    findLinkAt(singlePage, localX, localY);
                }
                setMouseOverLink(linkHovered, hoverLinkId);
            }
            if (shouldShowMouseTag()) {
                cursorPos.x = localX;
                cursorPos.y = localY;
                repaint();
                return;
            }
            // cursorPoint at -1 means no previous point. Otherwise the previous point is painted
            // first, then the new position.
            if (!closeUpMode) {
                cursorPos.x = localX;
                cursorPos.y = localY;
                Graphics graphics = getGraphics();
                Graphics graphics1 = graphics.create(bookArea.x, bookArea.y, bookArea.width, bookArea.height);
                if (canShowZoomBox() && cursorPoint.x != -1)
                    paintAt(cursorPoint.x, cursorPoint.y, graphics1);
                if (canShowGuide()) {
                    BufferedSprite region = getGuideSprite();
                    if (region != null) {
                        region.setSavedArea(dragRect);
                        Rectangle dragged = region.drawMerged(graphics1, cursorPos.x, cursorPos.y, bookArea, backBuffer, this);
                        dragRect.setBounds(dragged);
                    }
                }
                if (canShowZoomBox() && !buttonDown)
                    paintAt(cursorPos.x, cursorPos.y, graphics1);
                graphics1.dispose();
                graphics.dispose();
                return;
            } else {
                cursorPos.x = localX;
                cursorPos.y = localY;
                Graphics graphics = getGraphics();
                Graphics graphics1 = graphics.create(bookArea.x, bookArea.y, bookArea.width, bookArea.height);
                if (canShowGuide()) {
                    BufferedSprite region = getGuideSprite();
                    if (region != null) {
                        region.setSavedArea(dragRect);
                        Rectangle dragged = region.drawMerged(graphics1, cursorPos.x, cursorPos.y, bookArea, backBuffer, this);
                        dragRect.setBounds(dragged);
                    }
                }
                graphics1.dispose();
                graphics.dispose();
                return;
            }
        } else {
            pointerInBook = false;
            cursorPoint.setLocation(-1, -1);
            if (isBookmarkBarActive()) {
                if (doublePage)
                    bookmarkPage = bookmarks.findPageAt(leftPage, rightPage, event.getX(), event.getY(), rightToLeft);
                else
                    bookmarkPage = bookmarks.findPageAt(singlePage, singlePage, event.getX(), event.getY(), rightToLeft);
                if (bookmarkPage > 0)
                    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                else if (prevHotspot > 0)
                    setCursor(Cursor.getDefaultCursor());
                if (prevHotspot != bookmarkPage || bookmarkPage > 0) {
                    repaint();
                    cursorPos.x = localX;
                    cursorPos.y = localY;
                    return;
                }
            }
        }
        setCursor(Cursor.getDefaultCursor());
        cursorPos.x = localX;
        cursorPos.y = localY;
        return;
    }

    // Advances the page-turn animation by one step and draws the current frame.
    private final void paintFlipFrame(Graphics graphics) {
        flipOffset -= flipStep;
        if (flipMode == flipNone)
            moveFlipOffsetToEnd(false);
        // Single-page mode skips the spread logic and lets paintSlide draw the frame.
        if (!doublePage) {
            paintSlide(graphics, flipMode);
            return;
        }
        if (flipOffset >= 0) {
            if (flipMode == LEFT_SIDE)
                paintFlipFrame(graphics, flipOffset);
            else if (flipMode == flipCurl)
                imageRenderer.drawSlide(graphics, leftImage, nextImage, backImage, farImage, flipOffset, this);
            else {
                if (flipMode == flipCurl) {
                    graphics.setClip(pageSize.width, 0, flipOffset + flipStep + 1, pageSize.height);
                } else if (flipMode == RIGHT_SIDE) {
                    graphics.setClip(pageSize.width + flipOffset, 0, flipStep + 1, pageSize.height);
                }
                graphics.drawImage(leftImage, 0, 0, pageSize.width, pageSize.height, this);
                graphics.drawImage(nextImage, pageSize.width + flipOffset, 0, 2 * pageSize.width, pageSize.height, flipOffset, 0, pageSize.width,
                        pageSize.height, this);
                if (flipMode == flipCurl)
                    graphics.drawImage(farImage, pageSize.width, 0, flipOffset, pageSize.height, this);
                else if (flipMode == RIGHT_SIDE)
                    graphics.drawImage(farImage, pageSize.width, 0, pageSize.width + flipOffset, pageSize.height, 0, 0, flipOffset, pageSize.height, this);
            }
        } else if (flipOffset > -flipLimit) {
            if (flipMode == LEFT_SIDE) {
                if (rightToLeft) {
                    graphics.setClip(pageSize.width + flipOffset, 0, pageSize.width - flipOffset, pageSize.height);
                    graphics.drawImage(leftImage, 0, 0, pageSize.width + flipOffset, pageSize.height, 0, 0, pageSize.width + flipOffset, pageSize.height,
                            this);
                    graphics.drawImage(backImage, pageSize.width + flipOffset, 0, pageSize.width, pageSize.height, 0, 0, -flipOffset, pageSize.height, this);
                    graphics.drawImage(backImage, pageSize.width, 0, 2 * pageSize.width + flipOffset, pageSize.height, -flipOffset, 0, pageSize.width,
                            pageSize.height, this);
                    graphics.drawImage(nextImage, 2 * pageSize.width + flipOffset, 0, 2 * pageSize.width, pageSize.height, 0, 0, -flipOffset, pageSize.height,
                            this);
                } else {
                    graphics.setClip(0, 0, pageSize.width + flipOffset + flipStep + 1, pageSize.height);
                    graphics.drawImage(farImage, 0, 0, pageSize.width + flipOffset, pageSize.height, -flipOffset, 0, pageSize.width, pageSize.height, this);
                    graphics.drawImage(backImage, pageSize.width + flipOffset, 0, pageSize.width, pageSize.height, pageSize.width + flipOffset, 0,
                            pageSize.width, pageSize.height, this);
                    graphics.drawImage(nextImage, pageSize.width, 0, pageSize.width, pageSize.height, this);
                }
            } else if (flipMode == flipCurl)
                imageRenderer.drawSlide(graphics, leftImage, nextImage, backImage, farImage, flipOffset, this);
            else {
                if (flipMode == flipCurl) {
                    if (flipOffset + flipStep > 0)
                        graphics.setClip(pageSize.width + flipOffset, 0, flipStep, pageSize.height);
                    else
                        graphics.setClip(pageSize.width + flipOffset, 0, -flipOffset, pageSize.height);
                } else if (flipMode == RIGHT_SIDE) {
                    graphics.setClip(pageSize.width + flipOffset, 0, flipStep + 1, pageSize.height);
                }
                graphics.drawImage(leftImage, 0, 0, pageSize.width + flipOffset, pageSize.height, 0, 0, pageSize.width + flipOffset, pageSize.height, this);
                if (flipMode == flipCurl)
                    graphics.drawImage(backImage, pageSize.width + flipOffset, 0, -flipOffset, pageSize.height, this);
                else if (flipMode == RIGHT_SIDE)
                    graphics.drawImage(backImage, pageSize.width + flipOffset, 0, pageSize.width, pageSize.height, pageSize.width + flipOffset, 0, pageSize.width,
                            pageSize.height, this);
                graphics.drawImage(nextImage, pageSize.width, 0, pageSize.width, pageSize.height, this);
            }
        } else {
            // Orientation 2 stacks the two pages vertically instead of side by side.
            if (pageLayout.orientation == 2) {
                graphics.drawImage(backImage, 0, 0, pageSize.width, pageSize.height, this);
                graphics.drawImage(nextImage, 0, pageSize.height, pageSize.width, pageSize.height, this);
            } else {
                graphics.drawImage(backImage, 0, 0, pageSize.width, pageSize.height, this);
                graphics.drawImage(nextImage, pageSize.width, 0, pageSize.width, pageSize.height, this);
            }
            moveFlipOffsetToEnd(false);
            setPageAtRest(true);
            int page = !rightToLeft ? leftPage : rightPage;
            preloader.enqueue(page);
            // flipDone is set only while rotating, so a flip started by hand never reports
            // completion here.
            if (rotating)
                flipDone = true;
        }
    }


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
        return pageLayout.getViewWidth();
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
            bookmarks.clearMargins(offScreen);
        }

        if (bookSkin != null) {
            bookSkin.paint(offScreen);
        } else {
            clearOutside(offScreen, pageLayout.getPanBounds(), viewBounds);
        }

        // Reset each frame so a value left from the last paint cannot suppress page drawing.
        // Selection and pages are skipped only if the flag is set again before the check below.
        drawnPartial = false;

        if (pageLayout != null) {
            bookArea.setBounds(pageLayout.getPanBounds());
        }
        // This context has its origin at the top-left of the book, so page drawing and cursor
        // overlays use book-relative coordinates.
        Graphics clipped = offScreen.create(bookArea.x, bookArea.y, bookArea.width, bookArea.height);

        paintPage(clipped, offScreen);

        if (!drawnPartial) {
            paintBookmarks(offScreen);
            paintPages(clipped);
        }

        if (isScrollArrowsActive()) {
            scrollArrows.paint(clipped, pageLayout, bookArea, getZoomLevel(), doublePage, buttonDown);
            // Requesting another paint while the scroll pad moves advances it by one frame per
            // paint.
            if (scrollArrows.moveByPad(pageLayout, buttonDown)) {
                this.repaint();
            }
        }

        if (isSplashActive()) {
            splash.draw(clipped);
        }

        BufferedSprite region = null;
        if (canShowGuide()) {
            region = getGuideSprite();
            if (region != null) {
                region.drawSaved(clipped, cursorPos.x, cursorPos.y, bookArea, backBuffer, this);
            }
        }

        if (!initialLoading && getZoomLevel() >= zoomSteps[1] && !buttonDown && !closeUpMode && canShowZoomBox() == true) {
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
            if ((!initialLoading) && (getZoomLevel() >= zoomSteps[1]) && (!buttonDown) && (!closeUpMode) && (canShowZoomBox() == true)) {
                paintAt(cursorPos.x, cursorPos.y, d);
            }

            d.dispose();
            s.dispose();
            if ((this.canShowGuide()) && (region != null)) {
                region.restoreBackground(backBuffer, this);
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
        int stepCount = 7;
        // Runs one init step per call, so the caller must keep calling until initStep becomes -1.
        initStep++;
        if (initStep == 1) {
            readFeatureParams();
            initPageLabel();
            initSplash();
            initPageArrow();
            
            if (autoTurn == true) {
            	toggleRotate(!rightToLeft);
            }
        } else if (initStep == 2) {
            // inputReady gates every API entry point and mouse handler, so nothing responds before the
            // second init call.
            inputReady = true;
        } else if (initStep == 3) {
            readZoomBoxParams();
            loadGuideImages();
        } else if (initStep == 4) {
            initCloseUpBox();
        } else if (initStep == 5) {
            initScrollArrow();
            loadNavigatorParams();
        } else if (initStep == 6) {
            // nothing to do at this step
        } else if (initStep == stepCount) {
            initPostHandler();
        } else {
            // After step 7 the next call lands here, so initFinished fires once the steps run out
            // and the log below prints -1/7. Another call would raise initStep to 0, which also
            // falls into this branch.
            initStep = -1;
            fireEventNoArgs("initFinished");
            System.out.println("initialized...!");
        }
        System.out.println(" m_nInitialized(" + initStep + "/" + stepCount + ")");
    }

    private final void enterLayoutZoom(int nWidth, int nHeight) {
        pageLayout.enterZoom();
    }

    //============================= API =====================================
    public final void handle_createLink() {
        if (inputReady == false) {
            return;
        }
        handle_createLink(null);
    }

    public final void handle_createLink(String tag) {
        if (inputReady == false) {
            return;
        }
        handle_createLink(tag, null);
    }

    public final void handle_createLink(String tag, String proc) {
        if (inputReady == false) {
            return;
        }
        if (editState == null) {
            return;
        }
        if (!linkReady) {
            return;
        }
        if (editState.enabled) {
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
        if (!editState.enabled) {
            editState.enabled = true;
        }
        if (proc != null) {
            if (proc.length() == 0) {
                proc = null;
            }
        }

        createLink(tag, proc);
    }

    public final void handle_removeLink(String tag, int indent) {
        if (inputReady == false) {
            return;
        }
        if (editState == null) {
            return;
        }
        if (!linkReady) {
            return;
        }
        removeLinkById(tag, indent);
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
        if (inputReady == false) {
            return;
        }
        if (editState == null) {
            return;
        }
        // Removal applies only while an edit is in progress.
        if (!editState.enabled) {
            return;
        }
        if (!linkReady) {
            return;
        }
        removeCurrentLink(editLinkName);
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
        // The thumbnail box is computed only while navigatorBox is null. A navigatorPos outside 0..3
        // leaves it null, so the work repeats on every call.
        if (navigatorBox == null) {
            int iOrgWidth = pageSize.width;
            int iOrgHeight = pageSize.height;
            int nMaxWidth = navigatorSize;
            int nMaxHeight = navigatorSize;

            if (doublePage == true) {
                iOrgWidth *= 2;
                nMaxWidth *= 2;
            }

            // This always halves at least once, even when the page already fits, then keeps
            // halving until both sides fit the navigatorSize box. For example, a double page of
            // 800x1000 (1600 wide) with navigatorSize 100 (200 allowed wide) ends at 100x62.
            do {
                iOrgWidth = iOrgWidth >> 1;
                iOrgHeight = iOrgHeight >> 1;
            } while ((iOrgWidth > nMaxWidth)
                    || (iOrgHeight > nMaxHeight));

            if (iOrgWidth % 2 != 0) {
                iOrgWidth--;
            }
            if (iOrgHeight % 2 != 0) {
                iOrgHeight--;
            }

            // navigatorPos 0 places the box top-right, 1 top-left, 2 bottom-left and 3
            // bottom-right, each inset by horzOffset and vertOffset.
            if (navigatorPos == 0) {
                navigatorBox = new Rectangle(bookArea.x + bookArea.width - horzOffset - iOrgWidth, bookArea.y + vertOffset, iOrgWidth, iOrgHeight);
            } else if (navigatorPos == 1) {
                navigatorBox = new Rectangle(bookArea.x + horzOffset, bookArea.y + vertOffset, iOrgWidth, iOrgHeight);
            } else if (navigatorPos == 2) {
                navigatorBox = new Rectangle(bookArea.x + horzOffset, bookArea.y + bookArea.height - vertOffset - iOrgHeight, iOrgWidth, iOrgHeight);
            } else if (navigatorPos == 3) {
                navigatorBox = new Rectangle(bookArea.x + bookArea.width - horzOffset - iOrgWidth, bookArea.y + bookArea.height - vertOffset - iOrgHeight, iOrgWidth, iOrgHeight);
            }
            navigatorFrame = new Rectangle();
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
            bookSkin = new ImageFrame(bookArea, spreadBounds, this);
            int paramCount = splitPairs(skinInfo, ";");
            bookSkin.loadImages(paramCount, paramNames, paramValues);
        }

        imageRenderer = new PageRenderer();
        imageRenderer.setViewport(baseBounds, pageSize);

    }

    private final void showLastSpread() {
        if (getZoomLevel() != getTargetZoom()) {
            pageLayout.resetLevel();
            endZoomAndReset();
        }
        
        flipForward = true;
        
        // Zoom is cleared first so the turn starts from the base view. Right-to-left books advance
        // from firstPageIndex instead of lastPage.
        if (gotoPage((!rightToLeft) ? lastPage + 1 : firstPageIndex + 1) == true) {
            setFlipping(true);
            repaint();
        }
    }

    private final void startCloseUp() {
        // The view refreshes only on the first call after closeUpMode was cleared, because the
        // flag is set again right after.
        if (!closeUpMode) {
            refreshView();
        }
        closeUpMode = true;
        stopRotate();
        setFlipping(false);
        if (getZoomLevel() == getTargetZoom()) {
            pageNavigator.pause();
            if (maxZoomLevel > zoomSteps[1]) {
                setZoomLevel(zoomSteps[1] + 1);
                enterLayoutZoom(pageSize.width, viewSize.width);
            }
            if (isCrmEnabled()) {
                crmReporter.markInteractionStart();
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
        int tileLevel = pageLayout.level;

        int pageIndex = 0;

        // double pages
        if (doublePage || singlePage == leftPage) {
            for (pageIndex = 0; pageIndex < tilesPerPage[tileLevel]; pageIndex++) {
                if ((pageImageRect = pageLayout.getVisibleTile(0, pageIndex, viewBounds)) != null) {
                    // Passing true also starts loading a tile that has not begun.
                    boolean isLoaded = (pageLoaded[tileLevel][pageIndex] && pageImages[tileLevel][pageIndex] != null) && mediaTrackers[tileLevel].statusID(pageIndex, true) == MediaTracker.COMPLETE;

                    if (isLoaded) {
                        canvas.drawImage(pageImages[tileLevel][pageIndex], pageImageRect.x, pageImageRect.y, pageImageRect.width, pageImageRect.height, this);
                    } else {
                        // When a tile is missing and mediaUrl is set, the rest of this frame is
                        // abandoned and another paint is queued, so pages fill in across repaints.
                        loadPageImage(pageIndex, tileLevel);
                        if (this.mediaUrl != null) {
                            this.repaint();
                            return;
                        }
                    }
                }
            }
        }

        if (doublePage || singlePage == rightPage) {

            for (pageIndex = 0; pageIndex < tilesPerPage[tileLevel]; pageIndex++) {

                if (doublePage) {
                    pageImageRect = pageLayout.getVisibleTile(1, pageIndex, viewBounds);
                } else {
                    pageImageRect = pageLayout.getVisibleTile(0, pageIndex, viewBounds);
                }

                if (pageImageRect != null) {
                	
                    boolean isLoaded = (pageLoaded[tileLevel][pageIndex + tilesPerPage[tileLevel]] && pageImages[tileLevel][pageIndex + tilesPerPage[tileLevel]] != null) && mediaTrackers[tileLevel].statusID(pageIndex + tilesPerPage[tileLevel], true) == MediaTracker.COMPLETE;

                    if (isLoaded) {
                        canvas.drawImage(pageImages[tileLevel][pageIndex + tilesPerPage[tileLevel]], pageImageRect.x, pageImageRect.y, pageImageRect.width, pageImageRect.height, this);
                    } else {
                        try {
                            loadPageImage2(pageIndex, tileLevel);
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
        int tileLevel = pageLayout.level;

        int pageIndex = 0;

        Rectangle canvasRect = pageLayout.getZoomViewRect();
        canvasRect.setLocation(0, 0);

        // double pages
        if (doublePage || singlePage == leftPage) {

            for (pageIndex = 0; pageIndex < tilesPerPage[tileLevel]; pageIndex++) {
                if ((pageImageRect = pageLayout.getZoomTile(0, pageIndex, canvasRect)) != null) {
                    boolean isLoaded = (pageLoaded[tileLevel][pageIndex] && pageImages[tileLevel][pageIndex] != null) && mediaTrackers[tileLevel].statusID(pageIndex, true) == MediaTracker.COMPLETE;

                    if (isLoaded) {
                        canvas.drawImage(pageImages[tileLevel][pageIndex], pageImageRect.x, pageImageRect.y, pageImageRect.width, pageImageRect.height, this);
                    } else {
                        loadPageImage(pageIndex, tileLevel);
                        if (this.mediaUrl != null) {
                            this.repaint();
                            return;
                        }
                    }
                }
            }
        }

        if (doublePage || singlePage == rightPage) {
            for (pageIndex = 0; pageIndex < tilesPerPage[tileLevel]; pageIndex++) {
                // as in drawPages, a single page lies in the layout's first slot
                if ((pageImageRect = pageLayout.getZoomTile(doublePage ? 1 : 0, pageIndex, canvasRect)) != null) {

                    boolean isLoaded = (pageLoaded[tileLevel][pageIndex + tilesPerPage[tileLevel]] && pageImages[tileLevel][pageIndex + tilesPerPage[tileLevel]] != null) && mediaTrackers[tileLevel].statusID(pageIndex + tilesPerPage[tileLevel], true) == MediaTracker.COMPLETE;

                    if (isLoaded) {
                        canvas.drawImage(pageImages[tileLevel][pageIndex + tilesPerPage[tileLevel]], pageImageRect.x, pageImageRect.y, pageImageRect.width, pageImageRect.height, this);
                    } else {
                        try {
                            loadPageImage2(pageIndex, tileLevel);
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

    public final void handle_setFocusArea(boolean state, int focusPageIndex, int focusLeft, int focusTop, int focusRight, int focusBottom) {
        setFocusArea(state, focusPageIndex, focusLeft, focusTop, focusRight, focusBottom);
    }

    private final void resetView() {
        clearCloseUpDrawn();
        endZoomAndReset();
        pageLayout.resetLevel();
    }

//==========================================================================================
// Mouse & Key EVENT HANDLING
//==========================================================================================
    public final void mouseClicked(MouseEvent me) {
        if (inputReady == false) {
            return;
        }
        if (isScrollArrowsActive()) {
            if (scrollArrows.isPressed()) {
                return;
            }
        }
        int orgX = me.getX();
        int orgY = me.getY();

        // getModifiers equality matches only that button with no modifier keys held.
        if (isBookmarkBarActive() && me.getModifiers() == InputEvent.BUTTON1_MASK && bookmarkPage > 0) {
            return;
        }

        if (isPageArrowReady()) {
            if (me.getModifiers() == InputEvent.BUTTON1_MASK) {
                if (pageArrow.isActive()) {
                    return;
                }
            }
        }

        // cursorPos is kept relative to bookArea, which matches the clipped Graphics used in
        // paintBook.
        orgX -= bookArea.x;
        orgY -= bookArea.y;

        if ((me.getModifiers() == InputEvent.BUTTON1_MASK) && isCloseUpShowing() && closeUpBox.isVisible()) {
            closeUpBox.setVisible(false);
            return;
        }

        if (bookArea.contains(me.getX(), me.getY())) {
            if (isBookmarkBarActive() && me.getModifiers() == InputEvent.BUTTON3_MASK) {
                return;
            }
        }

        repaint();
        cursorPos.x = orgX;
        cursorPos.y = orgY;
    }

    public final void mouseDragged(MouseEvent me) {
        if (inputReady == false) {
            return;
        }
        dragged = true;
        if (isScrollArrowsActive()) {
            if (scrollArrows.isPressed()) {
                return;
            }
        }

        int wX = me.getX();
        int wY = me.getY();
        int cX = wX - bookArea.x;
        int cY = wY - bookArea.y;
        if (isCloseUpBoxActive()) {
            if (closeUpBox.contains(cX, cY)) {
                if (!closeUpBox.isMain()) {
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
                    editLinkById(hoverLinkId, getZoomLevel(), -(dX), -(dY), editLinkName);
                    break;
                }
                case 2: {
                    editLinkBounds(hoverLinkId, getZoomLevel(), -(dX), -(dY), 0, 0, editLinkName);
                    break;
                }
                case 3: {
                    editLinkBounds(hoverLinkId, getZoomLevel(), 0, -(dY), 0, 0, editLinkName);
                    break;
                }
                case 4: {
                    editLinkBounds(hoverLinkId, getZoomLevel(), 0, -(dY), -(dX), 0, editLinkName);
                    break;
                }
                case 5: {
                    editLinkBounds(hoverLinkId, getZoomLevel(), 0, 0, -(dX), 0, editLinkName);
                    break;
                }
                case 6: {
                    editLinkBounds(hoverLinkId, getZoomLevel(), 0, 0, -(dX), -(dY), editLinkName);
                    break;
                }
                case 7: {
                    editLinkBounds(hoverLinkId, getZoomLevel(), 0, 0, 0, -(dY), editLinkName);
                    break;
                }
                case 8: {
                    editLinkBounds(hoverLinkId, getZoomLevel(), -(dX), 0, 0, -(dY), editLinkName);
                    break;
                }
                case 9: {
                    editLinkBounds(hoverLinkId, getZoomLevel(), -(dX), 0, 0, 0, editLinkName);
                    break;
                }
            }
        } else {
            if (getZoomLevel() > zoomSteps[1] && bookArea.contains(me.getX(), me.getY())) {
                setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
                if (closeUpMode == false) {
                    if (isNavigatorShown() && navigatorPressed) {
                        // A press outside the inner area drags the navigator box itself, and the
                        // box is kept inside the book's width and height.
                        if (navigatorFramePressed == false && floating) {
                            if (floating) {
                                navigatorBox.x -= dX;
                                navigatorBox.y -= dY;
                                if (navigatorBox.x < 0) {
                                    navigatorBox.x = 0;
                                }
                                if (navigatorBox.y < 0) {
                                    navigatorBox.y = 0;
                                }
                                if (navigatorBox.x + (navigatorBox.width) > bookArea.width) {
                                    navigatorBox.x = (bookArea.width - navigatorBox.width);
                                }
                                if (navigatorBox.y + (navigatorBox.height) > bookArea.height) {
                                    navigatorBox.y = (bookArea.height - navigatorBox.height);
                                }
                            }
                        } else {
                            // Inside the box, scrolling is scaled by the ratio of content size to
                            // thumbnail size, so a small thumbnail drag moves the page
                            // proportionally more.
                            double dX_ratio = (double) (pageLayout.pageBounds.width) / navigatorBox.width;
                            double dY_ratio = (double) (pageLayout.pageBounds.height) / navigatorBox.height;
                            int dX_S = (int) (-dX_ratio * dX);
                            int dY_S = (int) (-dY_ratio * dY);

                            pageLayout.shiftBy(dX_S, dY_S);
                        }
                    } else {
                        pageLayout.shiftBy(dX, dY);
                    }
                } else if (dragEnabled) {
                    pageLayout.panBy(-(dX), -(dY));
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

    private final Rectangle drawMouseTag(Graphics canvas, int x, int y, int resId) {
        // The tag sits 20 pixels right of and 22 below the cursor. It flips to the left when it
        // would pass the right edge and is clamped to the book's height and to zero. The return
        // value is the drawn rectangle, or null when no image exists.
        int pX = x + 20;
        int pY = y + 22;
        if (mouseTags == null) {
            return null;
        }
        Image tempImage = mouseTags.get(resId);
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
        canvas.drawImage(mouseTags.get(resId), pX, pY, this);

        return new Rectangle(pX, pY, offsetX, offsetY);
    }

    private final int readPageOffsets(int start, int setIdx, int tileLevel, byte[] head, int[] position) {

        // The entries are laid end to end: each one records (start offset, length) and the next
        // starts where it ends. For example, start 100 with lengths 30 and 50 gives (100,30) and
        // (130,50) and returns 180. setIdx picks the left or right block of n slots.
        for (int pageIndex = 0; pageIndex < tilesPerPage[tileLevel]; pageIndex++) {
            int dLength = readInt(head, position);
            imageRanges[tileLevel][pageIndex + setIdx * tilesPerPage[tileLevel]] = new Point(start, dLength);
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

        pageLayout.setViewSize(viewBounds.width, viewBounds.height);
        pageLayout.relayout();

        layoutNavigator(viewBounds);

        return true;
    }

    private final void clearLinkFlag() {
        this.linkReady = false;
    }


	/*------------------------------------------------------------------------------
		private final boolean initLinks()
	------------------------------------------------------------------------------*/
	
	private final boolean initLinks() {

			editState = new ResizeHandles();
								
			// Rounds lastPage up to an odd number and adds one, so index lastPage is always valid
			// and the length is even: lastPage 10 gives 12 slots, lastPage 9 gives 10.
			pageLinks= new Vector[((lastPage % 2 == 0)? lastPage + 1 : lastPage) + 1];

			hasLinks = false;

			linkCount = 0;
	
			// loading link image
	        String linkValue = getParameter("LinkImg");
	        linkImageTracker = new MediaTracker (this);
			
			try {
				
		        if (linkValue != null) {
		        	defaultLinkImage = getImage(new URL(getCodeBase(), linkValue)); 

		            if ( defaultLinkImage != null ){
		            	
		            	// wake up the loading process
		            	defaultLinkImage.getWidth(this);
		            	
		                linkImageTracker.addImage (defaultLinkImage, 1);
		                
		                try
		                {
		                	// Blocks until the image finishes loading or fails. Only an exception
		                	// drops it; an error flag is just logged.
		                	linkImageTracker.waitForID (1);
		                	
			                if (linkImageTracker.isErrorID (1) ) {
		    	            	System.out.println ("Loading Error exists : " + linkValue);
		        	        }   		                	
		                }
		                
		                catch (Exception ex)
		                {
		                	defaultLinkImage.flush();
		                	defaultLinkImage = null;
		                }

		            }
		        }
		        
			} 			

			catch (MalformedURLException ex) {
				System.out.println (getCodeBase() + linkValue + " cannot be loaded.");
				System.out.println ("[initLink()] " + ex.toString());
			}
			
			linkParamLoader = new LinkParamLoader();
			
			if (defaultLinkImage != null)
				linkParamLoader.addImage(defaultLinkImage, linkValue);
						    
	        String linkParamFile = getParameter ("LinkParams");		
	        
	        URL linkParamUrl;						
	        
	        // parsing multiple page settings
	        String [] linkStrings = null;
	        
	        if (linkParamFile != null && linkParamFile.length() != 0) {
	        	
	        	try {
					linkParamUrl = new URL (getCodeBase(), linkParamFile);
					
					String strKey = "strLinkParams";
					String strDefault = "";
										
					// Text after the last dot picks the format. With no dot, lastIndexOf gives -1,
					// so the whole name is compared.
					String xService = linkParamFile.substring (linkParamFile.lastIndexOf(".")+1).trim();
					
					// XML format to define links
					if ( xService.equalsIgnoreCase("XML") ) {

						String fileName = linkParamUrl.toExternalForm();
						// "file:/" is six characters. For a local file URL they are cut off so
						// buildLinkScript receives a path.
						if (fileName.indexOf("file:/") >= 0)
							fileName = fileName.substring(6);
						
						String xResponse = buildLinkScript (this, fileName);						
						
						linkStrings = linkParamLoader.parseLinks (xResponse);																	
					}					
					else
						linkStrings = linkParamLoader.loadLinks (linkParamUrl);
					
					if (linkStrings == null)							
						return false;											
					
					// The link count comes from the file, and the loop below reads
					// linkStrings[k-1] for k from 1.
					linkCount = linkStrings.length;
					hasLinks = true;					
				} 
				
				catch (Exception ex) {
			    	System.out.println ("Failed to load link data");
			    	
			    	System.out.println ("[initLink()]" + ex.toString());

					return false;
				} 
	        }
	        // Without a LinkParams file the links are the parameters Link1, Link2, ... as far as
	        // they go.
	        else {
	        	while (getParameter ("Link" + (linkCount + 1)) != null)
	        		linkCount++;
	        	hasLinks = linkCount > 0;
	        }
	        
	        linkLog = new RecordTable();
	        
			// store the dynamic information 
			hotspotArray = new LinkArea [linkCount + 1];
			
			String linkInfo;
			
	        int i, k, parameters;
        	
	        // linkCount is the number of links, from the LinkParams file or the Link<k>
	        // parameters.
	        for (k = firstLinkId; k <= linkCount; k++) {
	        			        			
    			LinkArea link;
    			hotspotArray [k] = link = new LinkArea();
	        	
	        	// loading the Link information first
	            if ( linkStrings == null ) {

	            	// Inline links are read as Link1, Link2 and so on. A missing one aborts the
	            	// whole init.
	            	linkInfo = getParameter ("Link" + k);

	            	if (linkInfo == null) {
	            		showStatus ("incorrect link parameter");
	            		return false;
	            	}
	            }
	            
	            else {
	            	linkInfo = linkStrings [k-1];
	            }
	            
	            if (linkLog != null)
	            {
	            	linkLog.addRecord(linkInfo);	            	
	            }
	            
				// parsing the parameters to the associative arrays
				parameters = splitPairs (linkInfo, ";");
				
				for (i = 0; i < parameters; i++) {
					link.applyParam (paramNames[i].toUpperCase(), paramValues[i]);
				}
				
		        // A link string with no pairs aborts init, and the links already set up for lower
		        // k stay as they are.
		        if ( parameters == 0 ) {
			    	System.out.println ("Failed to parse link data");
			    	return false;
		        }
				
				// collect the link information into pages
				if (link.pageIndex >= firstPageIndex && link.pageIndex <= lastPage) {
				    if ( pageLinks [link.pageIndex] == null )				    	
				    { 
				    	pageLinks [link.pageIndex] = new Vector ( 1 , 5 );				    	
				    }
					
					pageLinks [link.pageIndex].addElement (link);		

					link.linkId = k;
				}
				
				// Create full address for link destination to open
		    	link.resolveUrl (getCodeBase());	        				      					
																		
					URL baseUrl = getCodeBase();
		        			
					if ( link.linkImage == null )
					{
						// default link image
						link.linkImage = "3dlink.gif";
					}

					try {
									
						// The cache is keyed by image name, so each file is fetched once and
						// shared between links.
						Image cachedImage = linkParamLoader.getImage (link.linkImage);
							        			
						if (cachedImage != null) {
							
							link.image = cachedImage;
						}
						
						else
						{
							link.imageUrl = new URL (baseUrl, link.linkImage);
							
							link.image = getImage (link.imageUrl);
							
							if ( link.image == null )
								continue;
		        			
							link.image.getWidth (this);
		        			
							// Tracker IDs stay distinct: 1 is the LinkImg image, 2+k is a link
							// image and 2+k+linkCount is a hover image. With 4 links, link
							// images use 3 to 6 and hover images use 7 to 10.
							linkImageTracker.addImage (link.image, 2 + k);
							linkImageTracker.waitForID(2 + k);
							
							try
							{
								// A load error is only logged; the image is still cached and the
								// link enabled.
								if ( linkImageTracker.isErrorID (2 + k) == true ) {
						        	System.out.println ("Loading Error exists : " + link.linkImage);
						        } 
							}
							
							catch (Exception ex)
							{
								link.image.flush();
								link.image = null;
								
								continue;
							}		 				
		        				
							linkParamLoader.addImage (link.image, link.linkImage);
							
						}
		        		
						// Reached only when an image was found in the cache or loaded without an
						// exception.
						link.enabled = true;
		        			
					} 
					
					catch (MalformedURLException ex) {
						System.out.println (baseUrl + link.linkImage + " cannot be loaded.");
						System.out.println ("[initLink()] " + ex.toString());
						
					} 
					
					catch ( InterruptedException ex) {
						System.out.println (baseUrl + link.linkImage + " cannot be loaded. interrupted");
						System.out.println ("[initLink()] " + ex.toString());	        				 		

					}

					// hover image
					if ( link.hoverImage != null && link.hoverImage.length() != 0 )
					{
						try {
							Image cachedImage = linkParamLoader.getImage (link.hoverImage);
							
							if (cachedImage != null)
							{
								link.hoverImg = cachedImage;
							}
		
							else
							{		
								link.hoverUrl = new URL (baseUrl, link.hoverImage);
								
								link.hoverImg = getImage (link.hoverUrl);
								
								link.hoverImg.getWidth(this);
								
								linkImageTracker.addImage (link.hoverImg, 2 + k + linkCount);
								linkImageTracker.waitForID(2 + k +  linkCount);
			        				
								linkParamLoader.addImage (link.hoverImg, link.hoverImage);
							}
				        		
						} 
						
						catch (MalformedURLException ex) {
				        	System.out.println (baseUrl + link.hoverImage + " cannot be loaded.");
				        	System.out.println ("[initLink()] " + ex.toString());
				        
				        	// If the hover image fails, the link image is used for hover.
				        	if ( link.image != null)
				            	link.hoverImg = link.image;
						} 
						
						catch ( InterruptedException ex) {
			        		System.out.println (baseUrl + link.hoverImage + " cannot be loaded. interrupted");
			        		System.out.println ("[initLink()] " + ex.toString());	        				 		
			        		
			        		if ( link.image != null)
			            		link.hoverImg = link.image;
						}		 				
					}

		        	// fall back to the link image when there is no hover image
					if ( link.hoverImg == null && link.image != null )
					{
						link.hoverImg = link.image;
					}
		        	        	
		        	// With no explicit size the link takes its image size and shape type 3. An
		        	// explicit size plus an image turns type 3 into 4.
		        	if ( !link.hasSize && link.image != null)
		        	{
		        		// take the size of the link image
		        		link.x2 = link.image.getWidth(this);
		        		link.y2 = link.image.getHeight(this);

		        		link.shapeType = 3;
		        	}
		        	else if (link.image != null)
		        	{		        		
		        		// With an explicit size, x2/y2 arrive as right and bottom edges and become
		        		// width and height here: position.x 100 and x2 180 give a width of 80.
		        		link.x2 = link.x2 - link.position.x;
		        		link.y2 = link.y2 - link.position.y;

		        		if ( link.shapeType == 3 )
		        			link.shapeType = 4;
		        	}
		        	else
		        	{
	            		link.x2 = link.x2 - link.position.x;
	            		link.y2 = link.y2 - link.position.y;		        			
		        	}
		        	
		        	if ( link.hasSize )
		        	{
			        	link.bounds.setBounds (link.position.x, link.position.y, link.x2, link.y2);
		        	}
		        	else
		        	{
			        	// Bounds are kept in full-size coordinates. A size taken from the image is
			        	// in base scale, so it is shifted up here; an explicit size is already
			        	// full scale. With lastLevel 2, an image 20 wide gives a bounds width
			        	// of 80.
			        	link.bounds.setBounds (link.position.x, link.position.y, link.x2 << lastLevel, link.y2 << lastLevel);		        			
		        	}
		        	
		        	if ( link.hasSize )
		        	{
		        		// Brings explicit sizes down to base scale, so that x2/y2 end up in base
		        		// scale either way: an explicit width of 80 with lastLevel 2 becomes
		        		// 20.
		        		link.x2 = link.x2 >> lastLevel;
		        		link.y2 = link.y2 >> lastLevel;
		        	}

		       		// The >>= rewrites position itself, so position and offset both hold
		       		// base-scale coordinates while bounds keeps the full-scale ones: position.x
		       		// 100 becomes 25 when lastLevel is 2.
		       		link.offset.x = link.position.x >>= lastLevel;
		        	link.offset.y = link.position.y >>= lastLevel;
		        	
		    		link.visible = true;
		    					        	
		        	link.areaBounds = new Rectangle (link.position.x, link.position.y, link.x2, link.y2 );

	        }
        
	        return true;
			
	}

	/*------------------------------------------------------------------------------
		private final boolean isPageArrowReady()
	------------------------------------------------------------------------------*/
	private final boolean isPageArrowReady ()
	{
		if (	pageArrow != null 
				&& pageArrow.isReady() 
				&& !initialLoading	

			) {				
			
			// Not ready while a zoom is still moving toward its target level.
			if ( getZoomLevel() != getTargetZoom())
				return false;
			
			return true;
		}
				
	    return false;

	}

	/*------------------------------------------------------------------------------
		private final boolean isCloseUpShowing()
	------------------------------------------------------------------------------*/	
	private final boolean isCloseUpShowing ()
	{
		return (closeUpBox != null && closeUpBox.hasImage () );
	}

	/*------------------------------------------------------------------------------
		public final boolean handle_resize(int width, int height)
	------------------------------------------------------------------------------*/
	public final boolean handle_resize (int width, int height)
	{
		setSize (width, height);
		
		// Marks the old buffer as unusable while the size changes.
		backBufferReady = false;
		
		// The buffer is made first: it sets viewBounds, which the layout and the zoom view below read.
		createBackBuffer ();
		layoutBook ();
		
		pageLayout.setViewSize (viewBounds.width, viewBounds.height);
		pageLayout.relayout ();
		
		layoutNavigator (viewBounds);
		
		return true;
	}

	/*------------------------------------------------------------------------------
		private final void moveLink(LinkArea link, int level, int dx, int dy)
	------------------------------------------------------------------------------*/
	private final void moveLink (LinkArea link, int level, int dx, int dy)
	{
		int shift;
		
		// scale the offset to the requested zoom level
		if ( maxZoomLevel == 0 )
			shift = 0;
		else if ( level == 0 )
			shift = maxZoomLevel - 1;
		else
			shift = maxZoomLevel - level;
		
		// Scales the drag delta by 2^shift to reach the full-size bounds; maxZoomLevel 3, level 1
		// and dx 5 give shift 2 and deltaX 20.
		int deltaX = dx << shift;
		int deltaY = dy << shift;
		
		link.bounds.x += deltaX;
		link.bounds.y += deltaY;
		
		// position is recomputed from bounds, not moved by dx, so it stays the base-scale image of
		// bounds, as set up in initLinks.
		link.position.x = link.bounds.x >> lastLevel;
		link.position.y = link.bounds.y >> lastLevel;
	}

	/*------------------------------------------------------------------------------
		private final boolean isSplashActive()
	------------------------------------------------------------------------------*/
	private final boolean isSplashActive ()
	{
		if ( splash != null && splash.isVisible() )
			return true;
		
		return false;
	}

	/*------------------------------------------------------------------------------
		private final boolean isAtStart(int page)
	------------------------------------------------------------------------------*/
	private final boolean isAtStart (int page)
	{
		boolean result;
		
		if ( !rightToLeft )
			result = page <= firstPageIndex;
		else
			result = page >= lastPage;
		
		return result;
	}

	/*------------------------------------------------------------------------------
		private final boolean isAtEnd(int page)
	------------------------------------------------------------------------------*/
	private final boolean isAtEnd (int page)
	{
		boolean result;
		
		if ( !rightToLeft )
			result = page >= lastPage;
		else
			result = page <= firstPageIndex;
		
		return result;
	}

	/*------------------------------------------------------------------------------
		private final void resetLinks(int page)
	------------------------------------------------------------------------------*/
	private final void resetLinks (int page)
	{
		if ( pageLinks [page] == null )
			return;
		
		int size = pageLinks [page].size();
		
		for (int index = 0; index < size; index++) {
			LinkArea link = (LinkArea) pageLinks [page].elementAt (index);
			
			if ( link.visible )
				link.flushImages();
		}
	}

	/*------------------------------------------------------------------------------
		private final void resetVisibleLinks()
	------------------------------------------------------------------------------*/
	private final void resetVisibleLinks ()
	{
		if ( !linksLoaded )
			return;
		
		if ( doublePage ) {
			resetLinks (leftPage);
			resetLinks (rightPage);
		}
		else {
			resetLinks (singlePage);
		}
	}

	/*------------------------------------------------------------------------------
		private final synchronized void runPendingAction(boolean run)
	------------------------------------------------------------------------------*/
	private final synchronized void runPendingAction (boolean run)
	{
		if ( !run )
			return;
		
		// 0 means no pending action. The action is cleared after it runs, so each request runs at
		// most once.
		if ( pendingAction > 0 ) {
			
			if ( pendingAction == actionNext )
				tryFlipNext();
			else if ( pendingAction == actionPrev )
				tryFlipPrev();
			else if ( pendingAction == actionGoto ) {
				goToPage (pendingPage);
				// Reset to 0, not to the initial -1.
				pendingPage = 0;
			}
			else if ( pendingAction == actionFirst )
				showFirstSpread();
			else if ( pendingAction == actionLast )
				showLastSpread();
			
			pendingAction = 0;
		}
	}

	/*------------------------------------------------------------------------------
		final void setMouseOverLink(boolean mouseOverLink, int linkId)
	------------------------------------------------------------------------------*/
	final void setMouseOverLink (boolean mouseOverLink, int linkId)
	{
		// Events fire only when the hover state changes. mouseLinkOut reports hoverLinkId as the link
		// id and is skipped when hoverLinkId is -1.
		if ( this.mouseOverLink != mouseOverLink ) {
			
			if ( mouseOverLink && linkId != -1 )
				fireJsEvent ("mouseLinkOver", new String[] {Integer.toString (linkId) });
			else if ( hoverLinkId != -1 )
				fireJsEvent ("mouseLinkOut", new String[] {Integer.toString (hoverLinkId) });
		}
		
		this.mouseOverLink = mouseOverLink;
	}

	/*------------------------------------------------------------------------------
		private final void stopRotate()
	------------------------------------------------------------------------------*/
	private final void stopRotate ()
	{
		if ( !rotating )
			return;
		
		// Clearing the flag first means endRotate fires once per rotation, however often this is
		// called.
		rotating = false;
		fireEventNoArgs ("endRotate");
	}

	/*------------------------------------------------------------------------------
		private final void requestGotoPage(int page)
	------------------------------------------------------------------------------*/
	private final void requestGotoPage (int page)
	{
		stopRotate();
		
		// The goto is only queued; it runs from the repaint path through runPendingAction.
		pendingAction = actionGoto;
		this.pendingPage = page;
		
		repaint();
	}

	public final String handle_getBuildDate ()
	{
		return "F0909";
	}

	/*------------------------------------------------------------------------------
		private final void closeSocket(Socket socket)
	------------------------------------------------------------------------------*/
	private final void closeSocket (Socket socket)
	{
		if ( socket != null ) {
			try {
				socket.close();
				socket = null;
			}
			catch (Exception ex) {
				System.out.println ("[closeSocket] Failed to close the Socket");
				System.out.println (ex.toString());
			}
		}
	}

	public final String handle_getLinkIDFromPage (int page, String separator)
	{
		// Callers pass 1-based pages; the lookup is 0-based.
		return collectPageIds (page - 1, separator);
	}

	public final String handle_getLinkIDFromPage (int page)
	{
		return collectPageIds (page - 1, ";");
	}

	public final void handle_pressSpeedUp ()
	{
		speedUp();
	}

	/*------------------------------------------------------------------------------
		private final void loadBookmarks()
	------------------------------------------------------------------------------*/
	private final void loadBookmarks ()
	{
		String bookmarkParam = getParameter ("bookmark");
		
		if ( bookmarkParam != null ) {

			// An existing bar is reused and only its page mode is updated.
			if ( bookmarks == null )
				bookmarks = new BookmarkBar (doublePage);
			else
				bookmarks.setDoublePage(doublePage);
		        		        
	        int parameters; 
	        
	        parameters = splitPairs (bookmarkParam, ";");
	        
	        bookmarks.applySettings (parameters, paramNames, paramValues );
	        
			String colors = getParameter ("bookmarkColor");
			
			if (colors != null) {
		        // tokenize fills infoFields, which is handed over as the palette.
		        int count = tokenize (colors, ";");
				bookmarks.setPalette (count, infoFields);
			}
			
			bookmarks.initLayout (bookArea, pageSize, this);
		}
	}

	/*------------------------------------------------------------------------------
		private final boolean isAnimationEnabled()
	------------------------------------------------------------------------------*/
	private final boolean isAnimationEnabled ()
	{
		// flipNone shows the new spread at once, so there are no key frames to measure.
		return flipMode != flipNone;
	}

	/*------------------------------------------------------------------------------
		private final ScrollArrows getFlipEffect()
	------------------------------------------------------------------------------*/
	private final ScrollArrows getFlipEffect ()
	{
		// The scroll arrows, when the page gives them; a turn starts them from rest.
		return scrollArrows;
	}

	/*------------------------------------------------------------------------------
		private final void drawPageBase(Graphics g)
	------------------------------------------------------------------------------*/
	private final void drawPageBase (Graphics g)
	{
		// The still spread is laid once, before the first step; each step then repaints only the
		// strip it uncovers over it.
		if ( !isFlipOffsetAtEnd() )
			return;
		
		g.drawImage (leftImage, 0, 0, pageSize.width, pageSize.height, this);
		
		if ( doublePage )
			g.drawImage (farImage, pageSize.width, 0, pageSize.width, pageSize.height, this);
	}

	/*------------------------------------------------------------------------------
		public final synchronized boolean paintBook2(Graphics graphics)
	------------------------------------------------------------------------------*/
	public final synchronized boolean paintBook2 (Graphics graphics)
	{
		// With no Graphics nothing is drawn; the caller only learns whether a flip is still
		// pending.
		if ( graphics == null )
			return flipping;
		
		if ( waitCursor )
			setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));
		
		if ( isCrmEnabled() ) {
			if ( doublePage ) {
				// For a double page the flip is recorded against the previous right page, or the
				// previous left page for right-to-left books.
				int page = this.prevRightPage;
				
				if ( rightToLeft )
					page = prevLeftPage;
				
				crmReporter.endThread (page);
			}
			else {
				crmReporter.endThread (leftPageAlt);
			}
		}
		
		Graphics bufferGraphics = backBuffer.getGraphics();
		Graphics bookGraphics = bufferGraphics.create (bookArea.x, bookArea.y, bookArea.width, bookArea.height);
		
		boolean forward = this.flipForward;
		
		// measure the flip to adapt the number of key frames
		if ( flipDuration > 0 && isAnimationEnabled() ) {
			startTime = System.currentTimeMillis();
			
			// Pixels the page moves per key frame, never below 1, so a narrow page with many
			// frames still advances.
			flipStep = pageSize.width / keyFrames;
			
			if ( flipStep < 1 )
				flipStep = 1;
		}
		
		fireEventNoArgs ("changePage");
		fireEventNoArgs ("startFlip");
		
		if ( pageImages [0][leftPage] == null )
			loadPage (leftPage);
		
		if ( pageImages [0][rightPage] == null )
			loadPage (rightPage);
		
		if ( doublePage ) {
			// Copies are taken of the pages before and after the flip, so drawing the animation
			// does not touch the cached page images.
			leftImage = toCompatibleImage (pageImages [0][prevLeftPage], this);
			farImage = toCompatibleImage (pageImages [0][this.prevRightPage], this);
			backImage = toCompatibleImage (pageImages [0][leftPage], this);
			nextImage = toCompatibleImage (pageImages [0][rightPage], this);
		}
		else {
			// In single-page mode the previous copies are flushed before they are replaced, to
			// free their pixel data.
			if ( leftImage != null ) {
				leftImage.flush();
				leftImage = null;
			}
			
			leftImage = toCompatibleImage (pageImages [0][leftPageAlt], this);
			
			if ( backImage != null ) {
				backImage.flush();
				backImage = null;
			}
			
			backImage = toCompatibleImage (pageImages [0][singlePage], this);
		}
		
		ScrollArrows effect = getFlipEffect();
		
		if ( effect != null )
			effect.clearState();
		
		// Draws at least one frame and repeats while flipping stays set. The loop ends only
		// once that flag is cleared. Bookmarks and the skin go onto the whole buffer before the
		// book area is drawn over them.
		do {
			if ( bookmarks != null )
				bookmarks.clearMargins (bufferGraphics);
			
			if ( bookSkin != null )
				bookSkin.paint (bufferGraphics);
			
			drawPageBase (bookGraphics);
			paintContent (bookGraphics);
			paintBookmarks (bufferGraphics);
			paintPages (bookGraphics);
			
			graphics.drawImage (backBuffer, 0, 0, this);
			
		} while ( flipping );
		
		fireEventNoArgs ("endFlip");
		
		// Adaptation is skipped when the flip direction changed while the frames were drawn,
		// because that timing does not belong to one flip.
		if ( flipDuration > 0 && isAnimationEnabled() && forward == this.flipForward ) {
			endTime = System.currentTimeMillis();
			elapsedTime = endTime - startTime;
			
			// Scales the frame count by how far the last flip missed flipDuration. With duration
			// 400, elapsed 800 and 10 frames, the new count is 5. An elapsed time of 0 makes the
			// double quotient infinite, and the cast yields Integer.MAX_VALUE.
			keyFrames = (int) ((double) flipDuration / elapsedTime * keyFrames);
			
			if ( keyFrames < minKeyFrames )
				keyFrames = minKeyFrames;
		}
		
		// Links are drawn once, after the flip has finished, and only when the book has links.
		if ( hasLinks && !flipping ) {
			paintVisibleLinks (bookGraphics);
			graphics.drawImage (backBuffer, 0, 0, this);
		}
		
		bookGraphics.dispose();
		bufferGraphics.dispose();
		
		if ( waitCursor )
			setCursor (Cursor.getDefaultCursor());
		
		if ( isCrmEnabled() )
			crmReporter.markThreadStart();
		
		return true;
	}

	/*------------------------------------------------------------------------------
		private final boolean selectBookmark(int index)
	------------------------------------------------------------------------------*/
	private final boolean selectBookmark (int index)
	{
		if ( isBookmarkBarActive() ) {
			bookmarks.togglePage (index);
			repaint();
			return true;
		}
		
		return false;
	}

	/*------------------------------------------------------------------------------
		private final void slowDown()
	------------------------------------------------------------------------------*/
	private final void slowDown ()
	{
		// A zoom still in progress is ended first.
		if ( getZoomLevel() != getTargetZoom() ) {
			pageLayout.resetLevel();
			endZoomAndReset();
		}
		
		// Each call adds one second, capped at 60 seconds.
		delayTime += 1000;
		
		if ( delayTime >= 60000 )
			delayTime = 60000;
	}

	/*------------------------------------------------------------------------------
		private final void initCloseUpBox()
	------------------------------------------------------------------------------*/
	
	private final void initCloseUpBox ()
	{
		closeUpBox = new CloseUpBox (spreadBounds, this);
		
		String cmd = getParameter ("CloseUpBox");
		
		if (cmd != null) {
			
		    int parameters = splitPairs (cmd, ";");
			
			closeUpBox.setParameters (parameters, paramNames, paramValues);
			
			// 設定圖標
			closeUpBox.prepareImages ();				
		}
	}
	
	/*------------------------------------------------------------------------------
		private final void paintAt (int mx, int my, Graphics graphics) 
	------------------------------------------------------------------------------*/
	
	private final void paintAt (int mx, int my, Graphics graphics) {
		
		if ( backBuffer == null)
			return;
		
		if ( getZoomLevel() == maxZoomLevel) {

			if ( mx < pageSize.width ) {
				cursorPoint.setLocation (-1, -1);
				return;
			}
			
			else if ( mx > pageSize.width ) {				
				cursorPoint.setLocation (-1, -1);				
				return;
			}
		}
		
		centerZoomAt (mx, my);

		drawZoomBox (mx, my, graphics);
	}
						                    
	/*------------------------------------------------------------------------------
		private final boolean zoomInAt(int cx, int cy)
	------------------------------------------------------------------------------*/
	private final boolean zoomInAt(int cx, int cy) {	    
			
		pageNavigator.pause();

		// No further zoom once the level reaches maxZoomLevel.
		if ( getZoomLevel() >= maxZoomLevel) 
		{ 
			return false;
		} 
		
        // check the current page number with disabled setting
		if ( doublePage == true)
		{
			if ( isNotZoomPage (leftPage) ) {
				// Events report pages 1-based.
				fireJsEvent ("notZoom", new String[] {Integer.toString (leftPage + 1 ) });
				return false;
			}
	        else if ( isNotZoomPage (rightPage) ) {
				fireJsEvent ("notZoom", new String[] {Integer.toString (rightPage + 1 ) });
	        	return false;
	        }
	        
		}
		else {
			if ( isNotZoomPage (singlePage) ) {
				fireJsEvent ("notZoom", new String[] {Integer.toString (singlePage + 1 ) });
	        	return false;
	        }	        
		}		        		

		if (canMoveScrollPad()) {
			scrollArrows.movePad (cx + bookArea.x, cy + bookArea.y);
		}
		
		// The unclamped click point, kept for the recorded zoom position.
		int x2 = cx;
		int y2 = cy;
		
		// Keeps the zoom clip, which is centered on the point, from running past the right or
		// bottom edge: a view 800 wide with a clip 200 wide caps cx at 700. There is no lower
		// clamp.
		if (cx > ( viewBounds.width  - (zoomClip.width >> 1) )) 
			cx = ( viewBounds.width  - (zoomClip.width >> 1) );
		
		if (cy > ( viewBounds.height - (zoomClip.height >> 1)) )
			cy = ( viewBounds.height - (zoomClip.height >> 1) );
	        					    	
	    if ( getZoomLevel() > 0 )
		{
			centerZoomAt (cx, cy);
			
			if ( isCrmEnabled() ) {
				
				if (closeUpMode) {
				
					// center of the focus rectangle
					Rectangle bound2 = pageLayout.getFocusRect();
					// Center of the focus area, shifted down by the zoom level into unzoomed
					// coordinates.
					int centerX = (bound2.x + bound2.width / 2) >> pageLayout.level;
					int centerY = (bound2.y + bound2.height / 2) >> pageLayout.level;
					
					if ( doublePage == true)
						crmReporter.recordZoomPoint (centerX, centerY, leftPage, rightPage);
					else
						crmReporter.recordZoomPoint (centerX, centerY, singlePage, leftPageAlt);
				}

				else {
				
					Rectangle bound2 = pageLayout.getVisibleBounds();
					
					if ( doublePage == true)
						crmReporter.recordZoomPoint (( bound2.x + x2) >> pageLayout.level, 
													 ( bound2.y + y2) >> pageLayout.level, 
													 leftPage, rightPage);
					else
						crmReporter.recordZoomPoint (( bound2.x + x2) >> pageLayout.level, 
													 ( bound2.y + y2) >> pageLayout.level, 
													 singlePage, leftPageAlt);
				}							
			}
			
			if ( !closeUpMode )
			{
				bookArea.setBounds(viewBounds);
				zoomClip.setBounds(0, 0, bookArea.width >> 1, bookArea.height >> 1);					
			}			
		}
		
		switch ( getZoomLevel() ) {

			// From level 1 the zoom jumps straight to zoomSteps[2]; any other level goes up by
			// one.
			case 1:
				fireEventNoArgs ("startZoom");
				setZoomLevel (zoomSteps[2]);				
				layoutNavigator (viewBounds);				
				
				if ( isCrmEnabled() )
				{
					crmReporter.markInteractionStart();
				}
				break;

			default:
				setZoomLevel (getZoomLevel() + 1);
			break;
		}
							
		fireEventNoArgs ("onZoomIn");
		return true;
			
	}	

	/*------------------------------------------------------------------------------
		private final boolean isNotZoomPage(int pageIndex)
	------------------------------------------------------------------------------*/
	// 特殊, 不可放大頁
	private final boolean isNotZoomPage (int pageIndex){
		
		// With no list, every page can be zoomed.
		if ( noZoomPages == null)
			return false;
		
       int count = noZoomPages.length;
        
        for (int index = 0; index < count; index++) {	        
    	
        	if ( noZoomPages[index] == pageIndex )
        		return true;
        }
        
        return false;
		
	}

	/*------------------------------------------------------------------------------
		private final void paintSpread(Image farImage, Image nextImage, Graphics g)
	------------------------------------------------------------------------------*/
	
	private final void paintSpread(Image farImage, Image nextImage, Graphics g) {
				
		if ( doublePage == true) {
	        // display the pages in double page mode
			Image[] images = new Image[2];
			
			images[0] = pageImages [0][leftPage];
			images[1] = pageImages [0][rightPage];
				
			imageRenderer.drawCentered (g, images, this);
			
			if ( hasRenderer() ) {
				flipRenderer.drawWithShade (g, 
							 leftPage, rightPage,
							 prevLeftPage, prevRightPage,
							 pageImages [0][leftPage], pageImages [0][rightPage],
							 pageImages [0][prevLeftPage], pageImages [0][prevRightPage],
							 flipping, flipForward, flipOffset, flipLimit, (layoutMode == 2) );
			}				
		}
		
		else {
			Image[] images = new Image[1];
			
			images [0] = pageImages [0][singlePage];
				
			imageRenderer.drawCentered (g, images, this);
		}
			
	}

	/*------------------------------------------------------------------------------
		private final boolean advancePages(boolean increment)
	------------------------------------------------------------------------------*/
	private final boolean advancePages (boolean increment)
	{
		leftPageAlt = singlePage;
		// The pages on show are saved first, because paintFlip draws from the previous pages to
		// the new ones.
		prevLeftPage = leftPage;
		prevRightPage = rightPage;
		
		// Right-to-left books swap next and previous. turnRefused becomes true when the page
		// navigator refuses the move.
		if ( increment )
			turnRefused = rightToLeft ? !pageNavigator.previousPage() : !pageNavigator.nextPage();
		else
			turnRefused = rightToLeft ? !pageNavigator.nextPage() : !pageNavigator.previousPage();
		
		singlePage = pageNavigator.getCurrentPage();
		// In single-page mode left, right and single all point to the current page.
		rightPage = leftPage = singlePage;
		
		return turnRefused;
	}

	/*------------------------------------------------------------------------------
		private final void goToPage(int page)
	------------------------------------------------------------------------------*/
	private final void goToPage (int page)
	{
		if ( getZoomLevel() != getTargetZoom() ) {
			endZoomAndReset();
			pageLayout.resetLevel();
		}
		
		this.targetPage = page;
		
		// targetPage is 1-based and must lie in 1..lastPage+1. In single-page mode a request for
		// the page already shown is ignored.
		if ( this.targetPage <= lastPage + 1 && this.targetPage >= 1
				&& ( doublePage || page != singlePage + 1 )
				&& gotoPage (this.targetPage) ) {
			
			if ( doublePage )
				flipForward = prevLeftPage < leftPage;
			else
				flipForward = singlePage > leftPageAlt;
			
			// The flip is drawn in the opposite direction for right-to-left books.
			if ( rightToLeft )
				flipForward = !flipForward;
			
			setFlipping (true);
			repaint();
		}
	}

	public final void handle_pressPreviousPage ()
	{
		if ( !inputReady )
			return;
		
		if ( requestPending )
			return;
		
		// Further presses are ignored until requestPending is cleared elsewhere.
		requestPending = true;
		flickering = false;
		
		stopRotate();
		
		pendingAction = actionPrev;
		repaint();
	}

	public final void handle_pressNextPage ()
	{
		if ( !inputReady )
			return;
		
		if ( requestPending )
			return;
		
		requestPending = true;
		flickering = false;
		
		stopRotate();
		
		pendingAction = actionNext;
		repaint();
	}

	public final int handle_isDoublePage ()
	{
		if ( doublePage )
			return 1;
		
		return 0;
	}

	public final int handle_getLeftSlidePage ()
	{
		// Reported 1-based.
		return leftPage + 1;
	}

	public final int handle_getRightSlidePage ()
	{
		return rightPage + 1;
	}
	
	/*------------------------------------------------------------------------------
	 	private final boolean isFocusPageShown () {
	------------------------------------------------------------------------------*/
	private final boolean isFocusPageShown () {
	
			int focus = this.focusPage;
			
			if ( !focusActive )
				return false;
					        
		    if ( this.doublePage == true)
		    {
		        if ( ( ( focus == rightPage) ) 
		        		||  ( ( focus == leftPage ) ))
	        		return true;
	        }
	        else
	        { 
	        	if ( focus == singlePage )
	        		return true;
	        }
	        
	        return false;      
	}

	public final void handle_setNotZoomPage (String pages)
	{
		// Only the first call takes effect; later lists are ignored.
		if ( noZoomPages == null )
			noZoomPages = parseSortedIntList (pages, ",");
	}

	public final void handle_moveZoom (int x, int y)
	{
		if ( !inputReady )
			return;
		
		// Moves the view only while zoomed in.
		if ( pageLayout != null && pageLayout.level > 0 && !closeUpDrawn )
			pageLayout.shiftBy (x, y);
	}

	public final void handle_showToolWindow (int tool)
	{
		openToolWindow (tool);
	}


    private final void initPageArrow()
    {
        String param = getParameter("ImagePageArrow");
        if(param != null)
        {
            // If pageLayout is null, this returns early, which also skips the initial toggleZoom
            // below.
            pageArrow = new PageArrow(bookArea, spreadBounds, this);
            int count = splitPairs(param, ";");
            pageArrow.loadParams(count, paramNames, paramValues);
            if(pageLayout == null)
                return;
            pageArrow.layout(pageLayout);
        }
        if(startZoomOn)
            toggleZoom();
    }

    public final void paintNavigation(Graphics g)
    {
        if(!isPageArrowReady())
            return;
        if(doublePage)
        {
            // An arrow is painted only when the page is not at the start or end of the book. While
            // a flip runs, the previous pages must also pass that test.
            if(!isAtStart(leftPage) && (!flipping || !isAtStart(prevLeftPage)))
            {
                pageArrow.paintLeft(g);
                pageArrow.paintOver(g, cursorPos);
            }
            if(!isAtEnd(rightPage) && (!flipping || !isAtEnd(prevRightPage)))
            {
                pageArrow.paintRight(g);
                pageArrow.paintOver(g, cursorPos);
            }
        } else
        {
            if(!isAtStart(singlePage) && (!flipping || !isAtStart(leftPageAlt)))
            {
                pageArrow.paintLeft(g);
                pageArrow.paintOver(g, cursorPos);
            }
            if(!isAtEnd(singlePage) && (!flipping || !isAtEnd(leftPageAlt)))
            {
                pageArrow.paintRight(g);
                pageArrow.paintOver(g, cursorPos);
            }
        }
    }

    private final int getTargetZoom()
    {
        if(startZoomOn)
            return zoomSteps[1];
        else
            return zoomSteps[0];
    }

    private final int getZoomLevel()
    {
        return zoomLevel;
    }

    private final void setZoomLevel(int i)
    {
        zoomLevel = i;
    }

    public final void destroy()
    {
        System.out.println("start of destroy...");
        bookmarks = null;
        // running is cleared before the joins so that the loops in run() and the preloader see it
        // and exit. A thread still alive after 3 seconds is stopped by force.
        running = false;
        if(loaderThread != null)
        {
            if(loaderThread.isAlive())
            {
                try
                {
                    running = false;
                    loaderThread.join(3000L);
                }
                catch(InterruptedException interruptedexception) { }
                if(loaderThread.isAlive())
                    loaderThread.stop();
            }
            loaderThread = null;
        }
        // When both the preloader and its thread exist, the thread is joined before the preloader
        // is released. The two blocks after this one handle the case where only one of them
        // exists.
        if(preloader != null && workerThread != null)
        {
            try
            {
                preloader.running = false;
                workerThread.join(3000L);
            }
            catch(InterruptedException interruptedexception1) { }
            if(workerThread.isAlive())
                workerThread.stop();
            workerThread = null;
            preloader.stop();
            preloader = null;
        }
        if(workerThread != null)
        {
            if(workerThread.isAlive())
                workerThread.stop();
            workerThread = null;
        }
        if(preloader != null)
        {
            preloader.stop();
            preloader = null;
        }
        if(backBuffer != null)
        {
            backBuffer.flush();
            backBuffer = null;
        }
        for(int i = lastLevel; i > 0; i--)
            flushPage(i);

        for(int j = firstPageIndex; j <= lastPage; j++)
            unloadPage(j, 0);

        if(leftImage != null)
        {
            leftImage.flush();
            leftImage = null;
        }
        if(farImage != null)
        {
            farImage.flush();
            farImage = null;
        }
        if(backImage != null)
        {
            backImage.flush();
            backImage = null;
        }
        if(nextImage != null)
        {
            nextImage.flush();
            nextImage = null;
        }
        // Only one page source is open at a time, either the HTTP socket or the local HDM file, so
        // only one of them is closed.
        if(socket != null)
        {
            closeSocket(socket);
            socket = null;
        } else
        if(hdmFile != null)
            try
            {
                hdmFile.close();
                hdmFile = null;
            }
            catch(Exception exception)
            {
                System.out.println("Failed to close the handle of the HDM file");
                System.out.println(exception.toString());
            }
        if(navigatorImage != null)
        {
            navigatorImage.flush();
            navigatorImage = null;
        }
        if(linkParamLoader != null)
            linkParamLoader.flushImages();
        if(splash != null)
            splash.dispose();
        if(closeUpBox != null)
            closeUpBox.releaseImages();
        if(scrollArrows != null)
            scrollArrows.releaseImages();
        if(pageArrow != null)
            pageArrow.flushImages();
        if(flipRenderer != null)
            flipRenderer.flushAll();
        if(pageLabels != null)
            pageLabels.flushImages();
        if(bookmarks != null)
            bookmarks.clearImages();
        if(bookSkin != null)
            bookSkin.release();
        if(overTint != null)
        {
            overTint.flush();
            overTint = null;
        }
        if(outTint != null)
        {
            outTint.flush();
            outTint = null;
        }
        if(overZoomOutTint != null)
        {
            overZoomOutTint.flush();
            overZoomOutTint = null;
        }
        if(outZoomOutTint != null)
        {
            outZoomOutTint.flush();
            outZoomOutTint = null;
        }
        if(flipPrevGuide != null)
        {
            flipPrevGuide.release();
            flipPrevGuide = null;
        }
        if(flipNextGuide != null)
        {
            flipNextGuide.release();
            flipNextGuide = null;
        }
        if(zoomInGuide != null)
        {
            zoomInGuide.release();
            zoomInGuide = null;
        }
        if(noZoomGuide != null)
        {
            noZoomGuide.release();
            noZoomGuide = null;
        }
        // Hotspot images are released only once linksLoaded has been set.
        if(linksLoaded)
        {
            for(int k = firstLinkId; k <= linkCount; k++)
                hotspotArray[k].releaseImages();

        }
        if(toolWindow != null)
        {
            toolWindow.dispose();
            toolWindow = null;
        }
        inputReady = false;
        System.out.println("end of destroy...");
    }

    // Sends an HTTP range request for part of the media file and parses the reply header
    private final HttpResponseHeader sendRangeRequest(URL url, String range, OutputStream outputstream, DataInputStream datainputstream)
    {
        try
        {
            // The range is placed as given, for example "0-1023". HTTP/1.1 requires the Host
            // header, and the blank line ends the request.
            String request = "GET " + url.getFile() + " HTTP/1.1\r\n" + "RANGE: bytes=" + range + "\r\n" + "Host: " + url.getHost() + "\r\n" + "Accept: */*\r\n" + "\r\n";
            outputstream.write(request.getBytes());
            // The reply header is parsed straight from the socket's input stream. On any failure
            // the method returns null, so callers must check for null.
            return new HttpResponseHeader(datainputstream);
        }
        catch(Exception exception)
        {
            System.out.println("[parseHeaderHTTP2] Failed to parse the HDM file : " + url.toString());
            System.out.println(exception.toString());
        }
        return null;
    }

    private final String callScript(Applet applet, String function, String args[])
    {
        String result = null;
        JSObject jsobject = null;
        Object obj = null;
        try
        {
            jsobject = JSObject.getWindow(applet);
            obj = jsobject.call(function, args);
            // A null result from the script makes toString throw. That exception is caught, so the
            // method returns null both on failure and when the script returns nothing.
            result = obj.toString();
            return result;
        }
        catch(Exception exception)
        {
            System.out.println("[ETCInfo:callScriptFunc()] JSException : JSObject\ub97c \uc0dd\uc131\ud558\uc9c0 \ubabb\ud588\uc2b5\ub2c8\ub2e4.");
            System.out.println(exception.toString());
        }
        return null;
    }

    public final void handle_setHiddenView(String imageName)
    {
        if(imageName == null || imageName.length() == 0)
            return;
        Image image = getImage(getCodeBase(), imageName);
        image.getWidth(this);
        MediaTracker mediatracker = new MediaTracker(this);
        mediatracker.addImage(image, 0);
        try
        {
            mediatracker.waitForID(0);
            if(mediatracker.isErrorID(0))
                System.out.println("Loading Error exists : " + imageName);
        }
        catch(Exception exception)
        {
            System.out.println(exception.toString());
            return;
        }
        hiddenViewReady = image != null;
        if(hiddenViewReady)
        {
            // The image is scaled to the full view size into an off-screen buffer. If loading
            // throws, the method returns before this point and the earlier state is kept.
            hiddenViewBuffer = createImage(pageSize.width, pageSize.height);
            Graphics g = hiddenViewBuffer.getGraphics();
            g.drawImage(image, 0, 0, pageSize.width, pageSize.height, this);
            g.dispose();
        }
        image.flush();
        image = null;
        // Page access stays restricted until a hidden view image is ready.
        pageNavigator.restrictPages = !hiddenViewReady;
    }

    private final void drawZoomCursor(Graphics g)
    {
        Rectangle rectangle = pageLayout.getZoomRect();
        if(closeUpBox != null)
        {
            closeUpBox.paintFrame(g, rectangle);
            if(getZoomLevel() < maxZoomLevel)
            {
                // cross marker in the middle of the zoom rectangle
                g.setXORMode(Color.darkGray);
                // The thickness is kept at 2 or more so the cross stays visible. A crossLength of
                // 0 or less draws no cross.
                if(crossThickness < 2)
                    crossThickness = 2;
                if(crossLength > 0)
                {
                    // Both bars are centred on the zoom rectangle. With x = 0, width = 200 and
                    // crossLength = 20, the horizontal bar spans x = 90 to x = 110.
                    g.fillRect(rectangle.x + rectangle.width / 2 - crossLength / 2, rectangle.y + rectangle.height / 2 - crossThickness / 2, crossLength, crossThickness);
                    g.fillRect(rectangle.x + rectangle.width / 2 - crossThickness / 2, rectangle.y + rectangle.height / 2 - crossLength / 2, crossThickness, crossLength);
                }
                g.setPaintMode();
            }
        }
        if(isCloseUpBoxActive())
            closeUpBox.paintButtons(g, rectangle, maxZoomLevel, zoomSteps[2]);
    }

    private final Color getColorParameter(String name)
    {
        String value = getParameter(name);
        // The parameter is read as a hexadecimal RGB value, for example "FF0000" for red. A
        // missing parameter or a value that does not parse yields null, so callers must handle a
        // null color.
        try
        {
            return new Color(Integer.parseInt(value, 16));
        }
        catch(Exception exception) { }
        return null;
    }

    private final boolean isBeyondView(int x, int y)
    {
        // With orientation 1 only the x coordinate is tested; otherwise only y is. In double-page
        // mode the limit is the whole view, and in single-page mode it is one page.
        if(pageLayout.orientation == 1)
        {
            if(doublePage)
            {
                if(x > pageSize.width)
                    return true;
                else
                    return false;
            }
            if(x > viewSize.width)
                return true;
            return false;
        }
        if(doublePage)
        {
            if(y > pageSize.height)
                return true;
            else
                return false;
        }
        if(y > viewSize.height)
            return true;
        return false;
    }

    private final void loadPageImage2(int tile, int tileLevel) throws ArrayIndexOutOfBoundsException
    {
        try
        {
            // A right-page tile lives in flat slot tile + tilesPerPage[tileLevel]. A slot already
            // marked loaded is skipped, so no tile is requested twice.
            if(pageLoaded[tileLevel][tile + tilesPerPage[tileLevel]])
                return;
            if(mediaUrl == null)
            {
                URL url1 = new URL(getCodeBase(), documentPath);
                // The file name follows the pattern <page name>__<N>by<N>__<tile>.jpg. For
                // example, tilesPerSide[tileLevel] = 4 and tile = 3 gives "<name>__4by4__3.jpg".
                pageImages[tileLevel][tile + tilesPerPage[tileLevel]] = getImage(url1, "" + pageNames[rightPage] + "__" + tilesPerSide[tileLevel] + "by" + tilesPerSide[tileLevel] + "__" + tile + ".jpg");
            } else
            if(mediaUrl.getProtocol().equals("http"))
            {
                // over HTTP the tile is fetched on its own thread
                Rectangle rectangle = new Rectangle(tile, tileLevel, rightPage, 0);
                BookPaintThread bookpaintthread = new BookPaintThread(rectangle, this);
                bookpaintthread.start();
                Thread.yield();
                // Over HTTP the slot is marked loaded as soon as the thread starts, before the
                // image arrives, so a repaint does not start a second fetch.
                pageLoaded[tileLevel][tile + tilesPerPage[tileLevel]] = true;
                return;
            } else
            {
                pageImages[tileLevel][tile + tilesPerPage[tileLevel]] = getPageImage(rightPage, tileLevel, tile);
                // A null image leaves the slot unmarked, so the tile is requested again on the
                // next call.
                if(pageImages[tileLevel][tile + tilesPerPage[tileLevel]] == null)
                    return;
            }
            mediaTrackers[tileLevel].addImage(pageImages[tileLevel][tile + tilesPerPage[tileLevel]], tile + tilesPerPage[tileLevel]);
            pageLoaded[tileLevel][tile + tilesPerPage[tileLevel]] = true;
        }
        catch(Exception exception1)
        {
            System.out.println(exception1.toString());
        }
    }

    /**
     * Each "javascript:" marker is cut out together with the character before it, if any. The
     * loop repeats until no marker is left, so a string holding several markers loses all of them.
     */
    private final void evalJavascript(String script)
    {
        for(int marker = script.indexOf("javascript:"); marker >= 0; marker = script.indexOf("javascript:"))
            script = script.substring(0, Math.max(marker - 1, 0)) + script.substring(marker + 11, script.length());

        JSObject jsobject = null;
        Object obj = null;
        try
        {
            jsobject = JSObject.getWindow(this);
            // The script is wrapped in a named function whose body catches and drops any script
            // error, then the function is called. A failing script therefore never reaches Java,
            // and JSObject failures are ignored as well.
            String wrapper = "function dBook_th5uecuw29e8(){\t\t\t\t";
            wrapper = wrapper + "\ttry {\t\t\t\t\t\t\t\t\t";
            wrapper = wrapper + script;
            wrapper = wrapper + ";\t\t\t\t\t\t\t\t\t";
            wrapper = wrapper + "\t} catch (e) {  }\t\t\t\t\t\t";
            wrapper = wrapper + "}\t\t\t\t\t\t\t\t\t\t\t";
            jsobject.eval(wrapper);
            jsobject.call("dBook_th5uecuw29e8", null);
        }
        catch(Exception exception) { }
    }

    private final void zoomOut()
    {
        if(closeUpMode && getZoomLevel() <= zoomSteps[2])
            updateFrame();
        if(getZoomLevel() != zoomSteps[1]) {
            if(getZoomLevel() == zoomSteps[2]) {
                // Leaving level zoomSteps[2] restores the default book bounds and resets
                // zoomClip to half the book area. For example, a 800x600 area gives a 400x300
                // clip.
                bookArea.setBounds(baseBounds);
                zoomClip.setBounds(0, 0, bookArea.width >> 1, bookArea.height >> 1);
                fireEventNoArgs("endZoom");
                layoutNavigator(bookArea);
                overNavigator = false;
                setZoomLevel(getZoomLevel() - 1);
                // Cached images from the new level up to lastLevel are flushed, so only lower
                // levels stay in memory.
                for(int i = getZoomLevel(); i <= lastLevel; i++)
                    flushPage(i);

                clearCloseUpDrawn();
                if(isCrmEnabled()) {
                    if(doublePage) {
                        if(rightToLeft)
                            crmReporter.endInteraction(leftPage);
                        else
                            crmReporter.endInteraction(rightPage);
                    } else {
                        crmReporter.endInteraction(singlePage);
                    }
                }
            } else {
                if(isScrollArrowsActive())
                    scrollArrows.movePad(cursorPos.x, cursorPos.y);
                setZoomLevel(getZoomLevel() - 1);
                for(int j = getZoomLevel(); j <= lastLevel; j++)
                    flushPage(j);

            }
        } else {
            // At the base level with startZoomOn, there is nothing further to zoom out to.
            if(startZoomOn)
                return;
            endZoomAndReset();
            pageLayout.resetLevel();
            pageNavigator.runMode();
        }
        fireEventNoArgs("onZoomOut");
        pageLayout.zoomOutAtCenter();
    }

    private final void toggleZoom()
    {
        if(closeUpMode)
            resetView();
        closeUpMode = false;
        stopRotate();
        setFlipping(false);
        // zoomInAt runs once for each level between the current one and targetLevel. Zooming
        // stops short when targetLevel would exceed maxZoomLevel.
        if(getTargetZoom() > zoomSteps[0]) {
            if(initStep > -1) {
                return;
            }
            if(flipping) {
                return;
            }
            int targetLevel = getZoomLevel() + 1;
            // The target level is at least zoomSteps[2].
            if(targetLevel < zoomSteps[2])
                targetLevel = zoomSteps[2];
            if(targetLevel > maxZoomLevel) {
                return;
            }
            // From level zoomSteps[0] the view first moves up a level before the zoom loop
            // runs.
            if(getZoomLevel() == zoomSteps[0])
                setZoomLevel(zoomSteps[1]);
            for(int level = getZoomLevel(); level < targetLevel; level++) {
                int centerX = bookArea.width / 2;
                int centerY = bookArea.height / 2;
                if(closeUpDrawn) {
                    if(pageLayout.getZoomRect().contains(centerX, centerY) && zoomInAt(centerX, centerY))
                        pageLayout.zoomInAtCenter();
                } else
                if(zoomInAt(centerX, centerY))
                    pageLayout.zoomInAtCenter();
            }

        } else
        if(getZoomLevel() == zoomSteps[0])
        {
            pageNavigator.pause();
            if(maxZoomLevel > zoomSteps[1])
                setZoomLevel(zoomSteps[1]);
        } else
        {
            zoomOut();
        }
    }

    public final int handle_getBookAreaRight()
    {
        return bookArea.x + bookArea.width;
    }

    public final void run()
    {
        System.out.println("Start of Thread...!");
        pageNavigator.setPage(startPage);
        String args[] = {
            Integer.toString(checkCount)
        };
        fireJsEvent("setSecurityLevel", args);
        fireEventNoArgs("changePage");
        do
        {
            if(!running)
                break;
            // once the book is unloading, the CRM data is sent a single time and the thread ends
            if(isCrmEnabled() && unloading && !dataSent)
            {
                URL url = null;
                try
                {
                    if(mediaUrl == null)
                        url = new URL(getCodeBase(), bookId);
                    else
                        url = mediaUrl;
                }
                catch(MalformedURLException malformedurlexception)
                {
                    System.out.println("[CRM] (run)make urlMediaFile : " + malformedurlexception.toString());
                }
                boolean flag = doublePage;
                int reportPage = 0;
                // a right-to-left spread is reported under its left page, as its turns and zooms are
                if(doublePage)
                    reportPage = rightToLeft ? leftPage : rightPage;
                else
                    reportPage = singlePage;
                if(mediaUrl == null)
                    crmReporter.setImageFormat("JPG");
                else
                    crmReporter.setImageFormat("HDM");
                crmReporter.sendCrmData(linkCount, lastPage, lastLevel, hotspotArray, url, flag, reportPage);
                dataSent = true;
                break;
            }
            // While the preloader is busy, the loop only polls every 50 ms and skips painting and
            // page turning.
            if(preloader.pending)
            {
                try
                {
                    Thread.sleep(50L);
                }
                catch(InterruptedException interruptedexception1) { }
                continue;
            }
            // Link data is parsed once, after inputReady. If parsing throws, linkReady stays false and
            // parsing is retried on the next pass.
            if(!linkReady && inputReady)
            {
                try
                {
                    loadLinks();
                    linkReady = true;
                    fireEventNoArgs("endInitLink");
                }
                catch(Exception exception)
                {
                    System.out.println("An exception has occured during parsing link data : " + exception.toString());
                }
            }
            if(flipping)
                sleepMillis(50);
            if(isPageAtRest())
            {
                if(rotating)
                {
                    pause(delayTime);
                    int lastShown;
                    int firstShown;
                    if(doublePage)
                    {
                        lastShown = Math.max(leftPage, rightPage);
                        firstShown = Math.min(leftPage, rightPage);
                    } else
                    {
                        firstShown = lastShown = singlePage;
                    }
                    // When flipForward ^ rightToLeft is true, pages advance toward lastPage.
                    // Reaching either end reverses the direction. Only at the far end, and only
                    // with repeat set, does playback restart.
                    if(flipForward ^ rightToLeft && lastShown >= lastPage)
                    {
                        updateFrame();
                        flipForward = !flipForward;
                        if(repeat)
                        {
                            if(rightToLeft)
                                showLastSpread();
                            else
                                showFirstSpread();
                            toggleRotate(!rightToLeft);
                        }
                    } else
                    if(!(flipForward ^ rightToLeft) && firstShown == firstPageIndex)
                    {
                        updateFrame();
                        flipForward = !flipForward;
                    } else
                    if(!rotating)
                    {
                        setPageAtRest(true);
                        setFlipping(false);
                    } else
                    {
                        setPageAtRest(false);
                        setFlipping(true);
                        advancePage(flipForward);
                    }
                }
                flipDone = false;
            } else
            if(getFlipping())
            {
                if(getZoomLevel() != getTargetZoom())
                    setPageAtRest(true);
                if(!requestPending)
                    repaint();
            }
            repaint();
            // Each pass of the loop waits about 300 ms, which sets the repaint and auto-play rate.
            sleepMillis(300);
            if(crmReporter != null && linkReady && !crmReporter.isStarted())
                if(crmReporter.start(getCodeBase(), getDocumentBase(), lastPage, linkCount))
                    ;
        } while(true);
        System.out.println("End of Thread...!");
    }

    // if interrupted early, sleeps again for the time that is left
    private final void pause(long millis)
    {
        lastTickTime = System.currentTimeMillis();
        try
        {
            Thread.sleep(millis);
        }
        catch(InterruptedException interruptedexception)
        {
            // After any interruption flipDone ends up true. The run loop later sets it back to
            // false.
            flipDone = false;
            flipDone = true;
            resumeTickTime = System.currentTimeMillis();
            if(resumeTickTime < lastTickTime + millis)
            {
                long remaining = lastTickTime + millis - resumeTickTime;
                pause(remaining);
            }
        }
    }

    public final String handle_getVersion()
    {
        return version;
    }

    private final void updateState()
    {
        loadDescription();
    }

    public final int handle_getBookAreaLeft()
    {
        return bookArea.x;
    }

    private final boolean hitTestArea(LinkArea link, int x, int y)
    {
        if(link == null)
            return false;
        int id = link.linkId;
        Rectangle rectangle = link.areaBounds;
        if(rectangle == null)
            return false;
        if(rectangle.contains(x, y))
        {
            // The matching area's linkId is stored in linkIndex as a side effect of a hit.
            linkIndex = id;
            return true;
        }
        return false;
    }

    private final boolean findHitArea(int page, int x, int y)
    {
        if(pageLinks[page] == null)
            return false;
        LinkArea link = null;
        int size = pageLinks[page].size();
        // Only areas with visible set are tested, and the first hit in list order wins. A page with
        // no list never hits.
        for(int index = 0; index < size; index++)
        {
            link = (LinkArea)pageLinks[page].elementAt(index);
            if(link != null && link.visible && hitTestArea(link, x, y))
                return true;
        }

        return false;
    }

    public final void handle_addCRMData(String data)
    {
        if(data == null || data.length() == 0)
            return;
        if(isCrmEnabled())
        {
            // Input is a string of "&"-separated pairs. It is ignored unless CRM reporting is
            // enabled, and also when it contains no pairs.
            int count = splitPairs(data, "&");
            if(count > 0)
                crmReporter.setExtraParams(count, paramNames, paramValues);
        }
    }

    public final void mouseEntered(MouseEvent event)
    {
        int x = event.getX();
        int y = event.getY();
        // The pointer position is stored relative to the book area's top-left corner.
        int localX = x - bookArea.x;
        int localY = y - bookArea.y;
        dragPoint.x = localX;
        dragPoint.y = localY;
        pointerInBook = true;
        repaint();
    }

    public final void actionPerformed(ActionEvent event)
    {
        if(pageNumberField == event.getSource())
        {
            try
            {
                // Text that is not a number is ignored. The field is cleared in either case.
                int page = Integer.parseInt(pageNumberField.getText());
                requestGotoPage(page);
            }
            catch(NumberFormatException numberformatexception) { }
            pageNumberField.setText("");
        }
    }

    public final int handle_getCurPrintName()
    {
        return setPrintTarget(singlePage);
    }

    private final void paintPage(Graphics g, Graphics g1)
    {
        if(initialLoading)
            paintFirstSpread(g);
        else
        {
            int i = pageNavigator.getCurrentPage();
            // In double-page mode a spread always starts on an even index, so an odd page is moved
            // down. For example, page 5 becomes 4.
            if(i % 2 != 0 && doublePage)
            {
                i--;
                pageNavigator.setPage(i);
            }
            if(sizeUnknown)
            {
                g.clearRect(0, 0, getSize().width, getSize().height - 20);
                Color color = g.getColor();
                g.setColor(errorColor);
                g.drawString("Image Error : ", 10, 20);
                g.drawString(pageNames[firstPageIndex] + ".jpg", 10, 36);
                g.setColor(color);
                sleepMillis(1000);
            }
            // If either half of the spread is missing, the lower index is queued and painting
            // stops. dragPoint is then left unchanged for this frame.
            if(!preloader.pending)
                if(pageImages[0][leftPage] == null || pageImages[0][rightPage] == null)
                {
                    preloader.enqueue(Math.min(leftPage, rightPage));
                    return;
                } else
                {
                    if(initStep > -1)
                        advanceInit();
                    if(getZoomLevel() == zoomSteps[0])
                    {
                        paintSpread(pageImages[0][leftPage], pageImages[0][rightPage], g);
                        if(hasLinks)
                            paintVisibleLinks(g);
                        paintDescription(g);
                        paintNavigation(g);
                        if(isFocusPageShown())
                            drawFocusFrame(g);
                        if(hasLinks)
                            paintLinkTooltip(g);
                    } else
                    if(getZoomLevel() == zoomSteps[1])
                    {
                        paintSpread(pageImages[0][leftPage], pageImages[0][rightPage], g);
                        if(hasLinks)
                            paintVisibleLinks(g);
                        paintDescription(g);
                        if(hasLinks)
                            paintLinkTooltip(g);
                        paintNavigation(g);
                        if(isFocusPageShown())
                            drawFocusFrame(g);
                        if(!buttonDown && canShowZoomBox())
                        {
                            paintBookmarks(g1);
                            drawnPartial = true;
                            paintPages(g);
                        }
                    } else
                    {
                        if(closeUpMode)
                        {
                            paintSpread(pageImages[0][leftPage], pageImages[0][rightPage], g);
                            drawCloseUpImage(pageImages[0][i], g);
                            drawZoomCursor(g);
                        } else
                        {
                            drawZoomImage(g);
                        }
                        if(hasLinks)
                            paintVisibleLinks(g);
                        if(isFocusPageShown())
                            drawFocusFrame(g);
                        if(hasLinks)
                            paintLinkTooltip(g);
                        if(!closeUpMode && isNavigatorShown())
                            drawNavigator(g, bookArea);
                    }
                }
            dragPoint.x = cursorPos.x;
            dragPoint.y = cursorPos.y;
        }
    }


    private final void showFirstSpread() {
        if (getZoomLevel() != getTargetZoom()) {
            endZoomAndReset();
            pageLayout.resetLevel();
        }

        flipForward = false;
        // Flipping starts only if gotoPage accepted the page.
        if (gotoPage((rightToLeft) ? lastPage + 1 : firstPageIndex + 1)) {
            setFlipping(true);
            repaint();
        }
    }

    /**
     * Clears the part of the outer rectangle that lies outside the inner one.
     */
    private final void clearOutside(Graphics graphics, Rectangle inner, Rectangle outer) {
        // The top and bottom bands span the full outer width. The left and right strips cover only
        // the inner height, so no corner is cleared twice. The inner rectangle is expected to lie
        // within the outer one.
        graphics.clearRect(outer.x, outer.y, 
                           outer.width, inner.y - outer.y);
        graphics.clearRect(outer.x, inner.y + inner.height, 
                           outer.width, outer.y + outer.height - (inner.y + inner.height));

        graphics.clearRect(outer.x, inner.y,
                           inner.x - outer.x, inner.height);
        graphics.clearRect(inner.x + inner.width, inner.y,
                           outer.x + outer.width - (inner.x + inner.width), inner.height);
    }
    
    public final int handle_getLeftPageInBook() {
        // leftPage is relative to the loaded range; firstPage converts it to a page number in the
        // whole book.
        return leftPage + firstPage;
    }
    
    public final int handle_getRightPageInBook() {
        return rightPage + firstPage;
    }
    
    
    public final void paint(Graphics graphics) {
        if (!ready) {                
            paintInvalidContent(graphics);
            return;
        }

        // The back buffer is created only once the applet has a non-zero size. Until then each
        // paint shows only the message.
        if (!backBufferReady) {
            graphics.drawString("initializing imgOffScreen...", 5, 20);
            if (getSize().width != 0 && getSize().height != 0) {
                createBackBuffer();
            }
            return;
        }

        String s;
        if (initialLoading) {
            s = "Loading ...";
            FontMetrics fm = graphics.getFontMetrics();
            int mw = fm.stringWidth(s);
            int mh = fm.getHeight();

            // Centres the text in the view. For a view 400 wide at x 0 and text 60 wide, x = 0 +
            // 200 - 30 = 170.
            int ww = (viewBounds.width)/2;
            int hh = (viewBounds.height)/2;
            int x = viewBounds.x+ww-mw/2;
            int y = viewBounds.y+hh-mh/2;
            Color c = graphics.getColor();
            graphics.setColor(Color.blue);
            graphics.drawString(s, x, y);
            graphics.setColor(c);
        }
        else {
            graphics.drawImage(backBuffer, 0, 0, this);
        }

        // Every paint schedules the next one, so painting repeats for as long as the applet is
        // shown.
        repaint();
    }

    /**
     * Renders the close-up images into the close-up area of the view.
     */
    private final void drawCloseUpImage(Image image, Graphics graphics) {
        // Nothing is drawn below the zoom level held in zoomSteps[2].
        if (getZoomLevel() < zoomSteps[2]) {
            return;
        }
        Rectangle viewRect = pageLayout.getPanBounds();
        // The close-up area is offset inside the view, and clipped so the renderer cannot draw
        // outside it.
        Graphics viewGraphics = graphics.create(0, 0, viewRect.width, viewRect.height);
        Rectangle closeUpRect = pageLayout.getZoomRect();
        Graphics closeUpGraphics = viewGraphics.create(closeUpRect.x, closeUpRect.y, closeUpRect.width, closeUpRect.height);
        closeUpGraphics.setClip(0, 0, closeUpRect.width, closeUpRect.height);
        Image[] images;
        if (doublePage) {
            images = new Image[2];
            images[0] = backImage;
            images[1] = nextImage;
        }
        else {
            images = new Image[1];
            images[0] = backImage;
        }
        imageRenderer.drawTiles(closeUpGraphics, images, pageLayout, this);
        // An overlay index error is only logged, so the graphics are still disposed and
        // closeUpDrawn is still set.
        try {
            drawPageLayer(closeUpGraphics, getZoomLevel() - 1);
        }
        catch (IndexOutOfBoundsException exception) {
            System.out.println("[DrawCloseupImage] " + exception.toString());
        }
        closeUpGraphics.dispose();
        viewGraphics.dispose();
        closeUpDrawn = true;
    }
    
    private final void updateFrame() {                    
        stopRotate();
        // The level is recorded before the reset. Animations are stopped only when the reset
        // actually changed the level to the target.
        int prevZoomLevel = getZoomLevel();

        if (getZoomLevel() != getTargetZoom()) {
            endZoomAndReset();
            pageLayout.resetLevel();
        }

        int newZoomLevel = getZoomLevel();
        if ((newZoomLevel != prevZoomLevel) &&
            newZoomLevel == getTargetZoom()) {
            resetVisibleLinks();
        }

        closeUpMode = false;
        pageNavigator.pause();

        // The interaction ends on the page at the reading end of the spread: the left page for
        // right-to-left books, the right page otherwise.
        if (isCrmEnabled()) {
            if (doublePage) {
                if (rightToLeft)
                    crmReporter.endInteraction(leftPage);
                else
                    crmReporter.endInteraction(rightPage);
            }
            else {
                crmReporter.endInteraction(singlePage);
            }
        }
    }

    public final int handle_getBookAreaBottom() {
        return bookArea.y + bookArea.height;
    }
    
    /**
     * The flip offset ranges from -flipLimit to flipLimit with two pages, and from 0 to flipLimit
     * with one. flipLimit is set only in isFlipOffsetAtEnd, so the value last computed there is used.
     */
    private final void moveFlipOffsetToEnd(boolean forward) {
        if (doublePage) {
            flipOffset = forward ? flipLimit : -flipLimit;
        }
        else {
            flipOffset = forward ? flipLimit : 0;
        }
    }
    
    /**
     * Places the navigator in one corner of the given area, according to
     * navigatorPos and the horizontal and vertical offsets.
     * @param allowedArea the area the navigator is placed in
     */
    private final void layoutNavigator(Rectangle allowedArea) {
        if (navigatorBox == null)
            return;

        Rectangle pageBounds = pageLayout.getScaledBounds(navigatorSize);
        navigatorBox.setSize(pageBounds.getSize());
        
        int x = 0;
        int y = 0;
        int w = navigatorBox.width;
        int h = navigatorBox.height;
        
        Rectangle bounds = new Rectangle(allowedArea);
        
        if (navigatorPos == 0) {
            //top right
            x = bounds.x+bounds.width-horzOffset-w;
            y = bounds.y+vertOffset;
        } else  if (navigatorPos == 1){
            //top left
            x = bounds.x+horzOffset;
            y = bounds.y+vertOffset;
        } else if (navigatorPos == 2) {
            //bottom left 
            x = bounds.x+horzOffset;
            y = bounds.y+bounds.height-vertOffset-h;
        } else if (navigatorPos == 3) {
            //bottom right  
            x = bounds.x+bounds.width-horzOffset-w;
            y = bounds.y+bounds.height-vertOffset-h;
        }
        navigatorBox.setLocation(x, y);
    }

    
    /**
     * Splits text at the delimiters and converts each 1-based number to 0-based.
     * Returns the values sorted ascending, keeping duplicates, so "3,1,2" gives {0,1,2}. Returns
     * null when there are no tokens.
     */
    private final int[] parseSortedIntList(String text, String delimiters) {
        StringTokenizer stringtokenizer = null;
        int[] values = null;
        stringtokenizer = new StringTokenizer(text, delimiters);
        int i = stringtokenizer.countTokens();
        values = new int[i];
        if (i <= 0) {
            return null;
        }

        for (int j = 0; j < i; j++) {
            String token = stringtokenizer.nextToken().trim();
            // A whitespace-only token becomes -100, and then -101 after the shift, so it sorts to
            // the front. A non-numeric token throws NumberFormatException.
            if (token == null || token.length() == 0) {
                token = "-100";
            }
            values[j] = Integer.parseInt(token, 10) - 1;
        }
        
        // Bubble sort, ascending.
        for (int l = i - 1; l > 0; l--) {
            for (int k = 0; k < l; k++) {
                if (values[k] > values[k + 1]) {
                    int swap = values[k];
                    values[k] = values[k + 1];
                    values[k + 1] = swap;
                }
            }
        }
        return values;
    }

    /**
     * Returns the digest as two lowercase hex digits per byte, so an MD5 result is 32 characters.
     * Returns "" if the digest could not be computed.
     */
    private final String md5Hex(byte abyte0[]) {
        MessageDigest messagedigest = null;
        byte abyte1[] = null;
        String s = "",
            s1 = "";

        try {
            messagedigest = MessageDigest.getInstance("MD5");
            abyte1 = messagedigest.digest(abyte0);
        }
        catch (Exception exception) {
            System.out.println("[getMD5String] " + exception.toString());
        }

        if (abyte1 != null) {
            for (int i = 0; i < abyte1.length; i++) {
                if (abyte1[i] == 0) {
                    s1 = new String("00");
                }
                else {
                    // Bytes 1 to 15 get a leading zero, so 10 becomes "0a". Negative bytes are
                    // masked to 0..255, so -1 becomes "ff".
                    if (abyte1[i] <= 0xf && abyte1[i] >= 0) {
                        s1 = "0" + Integer.toHexString(0xff & abyte1[i]);
                    }
                    else {
                        if (abyte1[i] < 0) {
                            s1 = Integer.toHexString(0xff & abyte1[i]);
                        }
                        else {
                            s1 = Integer.toHexString(abyte1[i]);
                        }
                    }
                }
                s += s1;
            }

        }
        return s;
    }

    
    /**
     * In double-page view, a link dragged past a page edge is shifted by one page height or width
     * and moved to the other page. Orientation 2 stacks pages vertically, orientation 1
     * horizontally. With pages 500 wide, x -20 on the right page becomes 480 on the left page.
     */
    private final void assignLinkPage(LinkArea link) {
        Point point = link.position;
        int oldPage = link.pageIndex;
        if (!doublePage) {
            link.pageIndex = singlePage;
        }
        else {
            if (pageLayout != null) {
                if (pageLayout.orientation == 2) {
                    if (point.y < 0 && oldPage != leftPage) {
                        moveLink(link, 0, 0, pageSize.height);
                        link.pageIndex = leftPage;
                    }
                    else {
                        if (point.y > pageSize.height && oldPage != rightPage) {
                            moveLink(link, 0, 0, -pageSize.height);
                            link.pageIndex = rightPage;
                        }
                    }
                } else if (pageLayout.orientation == 1) {
                    if (point.x < 0 && oldPage != leftPage) {
                        moveLink(link, 0, pageSize.width, 0);
                        link.pageIndex = leftPage;
                    }
                    else {
                        if (point.x > pageSize.width && oldPage != rightPage) {
                            moveLink(link, 0, -pageSize.width, 0);
                            link.pageIndex = rightPage;
                        }
                    }
                }
            }
        }
        return;
    }
    
    public final String handle_getMediaURL() {
        if (mediaUrl != null) {
            // Only "%20" is decoded and the "file:" prefix removed. Returns "" when no media URL
            // is set.
            String url =  mediaUrl.toExternalForm();
            url = replaceAll(url, "%20", " ");
            url = replaceAll(url, "file:", "");
            return url;
        }
        else {
            return "";
        }
    }
    
    /**
     * Sends a ranged HTTP GET request and parses the response header to get the content length.
     * @param server The host of the resource
     * @param media The media section of the resource's URL
     * @param range The byte range you want to retrieve
     * @param range_len The length of the byte range
     * @param out An <code>OutputStream</code> on the <code>Socket</code>
     * @param in A <code>DataInputStream</code> on the <code>Socket</code>
     * @return the content length, or <code>0</code> if it could not be read
     */
    private final int fetchContentSize(String server, String media, String range, int range_len, OutputStream out, DataInputStream in) {
        // Sends one ranged GET and reads the response header byte by byte. CR followed by LF ends
        // a line, and an empty line ends the header. Any exception closes the socket field, clears
        // it and returns 0.
        try {
            // The request asks only for the given byte range, so the body of the response is never
            // read here.
            String html_range = "RANGE: bytes="+range+"\r\n";
            StringBuffer request = new StringBuffer();

            //
            // constructing request strings
            //
            request.append("GET ");
            request.append(media);
            request.append(" HTTP/1.1\r\n");
            request.append(html_range);
            request.append("Host: ");
            request.append(server);
            request.append("\r\n");
            request.append("Accept: */*\r\n");
            request.append("\r\n");
            out.write(request.toString().getBytes());

            String carriageReturn = "\r";
            String lineFeed = "\n";
            byte[] buffer = new byte[1];
            String line = "";
            String ls_bodyLen = "Content-Length:";
            int contentLength = 0;
            int idx, status;
            boolean bSuccess = false;

            if (in.available() < 0) {
                System.out.println("@@@@@@@@@ Not available @@@@@@@@@@@");
                return 0;
            }

            // Read a line of the HTTP response header
            while (in.read(buffer) != -1) {
                String s = new String(buffer);
                line += s;

                if (!s.equals(carriageReturn))
                    continue;

                in.read(buffer);
                s = new String(buffer);
                line += s;

                if (!s.equals(lineFeed))
                    continue;

                // The first complete line is the status line. The code is taken from between its
                // first and second space, so "HTTP/1.1 206 Partial Content" gives 206.
                if (!bSuccess) {
                    idx = line.indexOf(" ");
                    status = Integer.parseInt(line.substring(
                        idx + 1, line.indexOf(" ", idx + 1)).trim(), 10);

                    // Codes from 400 to 505, and zero or negative codes, end the read with 0,
                    // since no length has been parsed yet.
                    if (status > 0 && ((status < 400) || (status > 505))) {
                        bSuccess = true;
                    }
                    else {
                        return contentLength;
                    }
                }

                // Only the first Content-Length line is used. Later lines are still read until the
                // blank line.
                if (contentLength == 0) {
                    idx = line.indexOf(ls_bodyLen);
                    if (idx > -1) {
                        ls_bodyLen = line.substring(
                            idx + ls_bodyLen.length(), line.length()).trim();
                        contentLength = Integer.parseInt(ls_bodyLen, 10);
                    }
                }

                // After a header line, the next two bytes are checked. A second CR LF marks the
                // blank line that ends the header. Otherwise the bytes read stay in line as the
                // start of the next header line.
                line = "";
                in.read(buffer);
                s = new String(buffer);
                line += s;

                if (!s.equals(carriageReturn))
                    continue;

                in.read(buffer);
                s = new String(buffer);
                line += s;

                if (s.equals(lineFeed))
                    break;
            }
                
            System.out.println("Content Size : "+contentLength);
            return contentLength;
        }
        catch (Exception exception1) {
            closeSocket(socket);
            socket = null;
            System.out.println("[parseHeaderHTTP_orin] Failed to parse the HDM file : " + media);
            System.out.println(exception1.toString());
            return 0;
        }
    }

    private final void loadLinks() {
        if (initLinks()) {
            readLinkRegions();
            if (autoLink && linkCount > 0) {
                initMouseTags();
            }
            // linksLoaded is set only when the parameters were read. A failure is reported only
            // when links were expected.
            linksLoaded = true;
        }
        else if (linkCount > 0) {
            System.out.println("Failed to load link parameters");
        }
    }

    private final void startFlicker(int page) {
        flickering = true;
        // The target is stored one-based.
        flickerLink = page + 1;
    }

    /**
     * Reads the navigator settings from the "Navigator" applet parameter.
     */
    private final void loadNavigatorParams() {
        // Parameters are name=value pairs separated by ';'. Each out-of-range value falls back to
        // its default. pageSize must be set before this runs, and a non-numeric value throws
        // NumberFormatException.
        String parameter = getParameter("Navigator");
        if (parameter != null) {
            int count = splitPairs(parameter, ";");
            for (int i = 0; i < count; i++) {
                if (paramNames[i].equals("size")) {
                    navigatorSize = Integer.parseInt(paramValues[i], 10);
                    if (navigatorSize < 0 || navigatorSize > pageSize.width) {
                        navigatorSize = 100;
                    }
                }
                else if (paramNames[i].equals("pos")) {
                    navigatorPos = Integer.parseInt(paramValues[i], 10);
                    if (navigatorPos < 0 || navigatorPos > 3) {
                        navigatorPos = 0;
                    }
                }
                else if (paramNames[i].equals("horzOffset")) {
                    horzOffset = Integer.parseInt(paramValues[i], 10);
                    if (horzOffset < 0 || horzOffset > pageSize.width) {
                        horzOffset = 10;
                    }
                }
                else if (paramNames[i].equals("vertOffset")) {
                    vertOffset = Integer.parseInt(paramValues[i], 10);
                    if (vertOffset < 0 || vertOffset > pageSize.height) {
                        vertOffset = 10;
                    }
                }
                else if (paramNames[i].equals("floating")) {
                    floating = paramValues[i].equals("on");
                }
                else if (paramNames[i].equals("colorScreen")) {
                    // The colour is read as hex RGB, so "ff0000" is red.
                    screenColor = new Color(Integer.parseInt(paramValues[i], 16));
                }
            }
            computeThumbBounds();
            return;
        }
    }

    /**
     * Draws the navigator thumbnail, rebuilding it when the shown page changed,
     * and frames the currently visible part of the page.
     */
    private final void drawNavigator(Graphics graphics, Rectangle rectangle) {
        if (closeUpBox != null) {
            int page = doublePage ? leftPage : singlePage;
            // In display mode 2 the thumbnail follows the focused side instead of the left page.
            if (pageLayout != null && doublePage && pageLayout.getLayoutMode() == 2) {
                page = pageLayout.getSplitSide() == 0 ? leftPage : rightPage;
            }
            // The thumbnail is rebuilt only when the shown page changes. The old image is flushed
            // first.
            if (navigatorPageShown != page) {
                if (navigatorImage != null) {
                    navigatorImage.flush();
                    navigatorImage = null;
                }
                Rectangle pageBounds = pageLayout.getScaledBounds(navigatorSize);
                navigatorBox.setSize(pageBounds.getSize());
                navigatorImage = createImage(navigatorBox.width, navigatorBox.height);
                Graphics thumbGraphics = navigatorImage.getGraphics();
                if (doublePage) {
                    Image[] images = new Image[2];
                    images[0] = pageImages[0][leftPage];
                    images[1] = pageImages[0][rightPage];
                    pageLayout.drawPages(thumbGraphics, images, navigatorSize, this);
                }
                else {
                    thumbGraphics.drawImage(pageImages[0][singlePage], 0, 0, navigatorBox.width, navigatorBox.height, this);
                }
                thumbGraphics.dispose();
                if (doublePage && pageLayout.getLayoutMode() == 2) {
                    navigatorPageShown = pageLayout.getSplitSide() == 0 ? leftPage : rightPage;
                }
                else {
                    navigatorPageShown = page;
                }
            }
            graphics.drawImage(navigatorImage, navigatorBox.x, navigatorBox.y, this);
            closeUpBox.paintFrame(graphics, navigatorBox);
            Rectangle visibleRect = pageLayout.getSplitRect(navigatorSize);
            visibleRect.x += navigatorBox.x;
            visibleRect.y += navigatorBox.y;
            Color c = graphics.getColor();
            graphics.setColor(screenColor);
            // Height minus one keeps the bottom edge of the frame inside the thumbnail.
            graphics.drawRect(visibleRect.x, visibleRect.y, visibleRect.width, visibleRect.height - 1);
            graphics.setColor(c);
            // The frame is kept in applet coordinates. navigatorBox and navigatorFrame must be non-null
            // here.
            navigatorFrame.setBounds(visibleRect);
        }
    }

    public final void handle_pressNavigator() {
        navigatorOn = !navigatorOn;
        repaint();
    }
    
    public final void handle_pressCloseUp() {
        // Repeated presses are ignored while a close-up request is outstanding.
        if (requestPending)
            return;
        requestPending = true;
        startCloseUp();
    }
    
    private final boolean isPageAtRest() {
        return pageAtRest;
    }
    
    private final void setPageAtRest(boolean b) {
        pageAtRest = b;
        // Coming to rest clears the flipping flag; leaving rest keeps it as it is.
        if (b)
            flipping = false;
    }
    
    private final boolean isNearPress(int x, int y) {
        // Counts as near when both offsets are at most 4 pixels.
        return Math.abs(lastClick.x - x) < 5 
        && Math.abs(lastClick.y - y) < 5; 
    }
    
    private final boolean isFlipOffsetAtEnd() {
        // Layout mode 2 flips vertically, so the limit is the page height. All other modes use the
        // width.
        if (layoutMode == 2)
            flipLimit = pageSize.height;
        else
            flipLimit = pageSize.width;
        boolean b;
        if (doublePage) {
            b = flipOffset == flipLimit || flipOffset == -flipLimit;
        }
        else {
            b = flipOffset == flipLimit || flipOffset == 0;
        }
        return b;
    }
    
    
    public final void mouseExited(MouseEvent event) {
        int x = event.getX(),
            y = event.getY();

        // The drag point is stored relative to the book area.
        int localX = x - bookArea.x,
            localY = y - bookArea.y;
        dragPoint.x = localX;
        dragPoint.y = localY;


        if (isPageArrowReady()) {
            pageArrow.reset();
        }
        

        if (isScrollArrowsActive()) {
            scrollArrows.clearState();
        }

        bookmarkPage = 0;
        pointerInBook = false;
        
        // -1,-1 marks that the pointer is outside the applet.
        cursorPoint.setLocation(-1, -1);
        cursorPos.setLocation(-1, -1);
        repaint();
        return;
    }

    private final boolean canShowGuide() {
        if (initialLoading || (editState != null && editState.enabled)) {
            return false;
        }
        if (firstZoomBoxStep > 0 && pointerInBook && !overNavigator
                && (pageArrow == null || !pageArrow.isActive())
                && (scrollArrows == null || !scrollArrows.isPressed())
                && !linkHovered && !initialLoading) {
            // Allowed from firstZoomBoxStep up to and including maxZoomLevel. canShowZoomBox uses the
            // same test but excludes maxZoomLevel.
            return getZoomLevel() >= firstZoomBoxStep && getZoomLevel() <= maxZoomLevel;
        }
        return false;
    }

    private final boolean canMoveScrollPad() {
        return scrollArrows != null && scrollArrows.isReady()
                && getZoomLevel() > zoomSteps[0] && !closeUpMode;
    }
    
    private final boolean canShowZoomBox() {
        if (firstZoomBoxStep > 0 && pointerInBook && !overNavigator
                && (pageArrow == null || !pageArrow.isActive())
                && (scrollArrows == null || !scrollArrows.isPressed())
                && !linkHovered && !initialLoading) {
            return getZoomLevel() >= firstZoomBoxStep && getZoomLevel() < maxZoomLevel;
        }
        return false;
    }

    public final int handle_getSecurityLevel() {
        return checkCount;
    }


	private final void initPages()
	{
		ready = true;
		socket = null;
		bookmarks = null;

		rotating = false;
		setPageAtRest(true);
		setFlipping(false);
		linkReady = false;

		startTime = System.currentTimeMillis();

		readParameters();
		
		mediaTrackers = new MediaTracker[lastLevel + 1];	
//slide Image Buffer Index 초기화
		if(lastLevel < pageStep)
		{
			// With a single level (lastLevel 0) the array gets one extra slot, so
			// zoomSteps[2] exists for the zoom code that compares against it.
			zoomSteps = new int[lastLevel + 2 + pageStep];
			zoomSteps[2] = 2;
		}
		else
			zoomSteps = new int[lastLevel + 2];
		tilesPerSide = new int[lastLevel + 1];	
		pageOffsets = new int[lastLevel + 1];
		tilesPerPage = new int[lastLevel + 1];

		// Each buffer level i gets its own tracker, the index i, an id and offset of 1 << i, and
		// tilesPerPage[i] = 4^i. For lastLevel 2 the last level has 16, so its image and
		// loaded arrays hold 32 slots.
		for(int i = lastLevel; i >= 0; i--)
		{			
			mediaTrackers[i] = new MediaTracker(this);
			zoomSteps[i] = i;
			tilesPerSide[i] = 1 << i;
			pageOffsets[i] = 1 << i;
			tilesPerPage[i] = (tilesPerSide[i] << i);
		}	
		// The slot past the last level holds the top level, lastLevel + 1. maxZoomLevel starts
		// there, and showZoomPage never zooms beyond it.
		maxZoomLevel = zoomSteps[lastLevel + 1] = lastLevel + 1;
//slide Image Buffer Index init 끝
		pageNames = new String[lastPage + 1];
		// Level 0 always has an even slot count, so every spread has a right page. lastPage 4
		// (five pages) gives 6 slots, and lastPage 5 also gives 6.
		pageImages[0] = new Image[((lastPage % 2) == 0 ? lastPage + 2 : lastPage + 1)];
		
		if(mediaUrl != null) imageRanges[0] = new Point[lastPage + 1];
		pageLoaded[0] = new boolean[tilesPerPage[0] + tilesPerPage[0]];
		
		for(int i = lastLevel; i > 0; i--)
		{		
			pageImages[i] = new Image[tilesPerPage[i] + tilesPerPage[i]];
			// imageRanges[0] exists exactly when mediaUrl is set, so the same test guards this use of
			// its length.
			if(mediaUrl != null) imageRanges[i] = new Point[tilesPerPage[i] * imageRanges[0].length];
			pageLoaded[i] = new boolean[tilesPerPage[i] + tilesPerPage[i]];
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
			// The width of the second page is read but not used; a start on the last page has none.
			if(pageImages[0][startPage + 1] != null)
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
		
		if(pageLayout != null)
		{
			pageLayout = null;
		}
	    if(handle_isDoublePage() == 1)
	    {
			pageLayout = new PageLayout(2, maxZoomLevel, pageSize.width, pageSize.height, viewBounds, layoutMode);
		}
	    else
		{
			pageLayout = new PageLayout(1, maxZoomLevel, pageSize.width, pageSize.height, viewBounds, layoutMode);
		}//endelse
	    if(pageLayout != null)
    		 pageLayout.applyLayoutMode(zoomPageType, doublePage);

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
			spreadBounds = new Rectangle(dragOrigin.x, dragOrigin.y, pageSize.width << 1, pageSize.height);
		else
			spreadBounds = new Rectangle(dragOrigin.x, dragOrigin.y, pageSize.width, pageSize.height);    	

		// Only a single-level book starts with hasTileLevels false.
		hasTileLevels = lastLevel != 0;
	    	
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
		preloader = new PagePreloader(this);
		workerThread = new Thread(preloader);

		if(!doublePage)
		{
			singlePage = startPage;
			leftPageAlt = singlePage;
		}//endif

		// laid out once spreadBounds, the spread the skin is fitted to, and the first spread are set
		layoutBook();		

		if(doublePage)
		{
			String pageShadow = getParameter("pageShadow");
			if(pageShadow != null)
			{
				int count = 0;
	
				flipRenderer = new PageFlipRenderer(firstPageIndex, lastPage, pageSize, this);

				count = splitPairs(pageShadow, ";");

				flipRenderer.setParameters(count, paramNames, paramValues);
			}//endif
		}//endif

		// The page navigator's end is rounded up to odd for the same reason: lastPage 4 becomes 5, the
		// spare slot.
		pageNavigator = new PageNavigator(firstPageIndex, lastPage % 2 == 0 ? lastPage + 1 : lastPage, startPage, "forward"); 

		String hiddenPage = getParameter("hiddenpage");
		if(hiddenPage != null)
			pageNavigator.hiddenPages = parseSortedIntList(hiddenPage, ",");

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
	private final void setLinkBounds(LinkArea link, int level, int x, int y, int w, int h)
	{
		int tx, ty;
		int s;

		if(maxZoomLevel == 0)
			s = 0;
		else if(level == 0)
			s = maxZoomLevel - 1;
		else
			s = maxZoomLevel - level;

		// Coordinates are scaled by 2^s, then position and size are stored back at level
		// lastLevel. For example, maxZoomLevel 3 and level 1 give s = 2, so x 10 becomes
		// 40, and with lastLevel 2 position.x is 10 again. Level 0 uses the same shift as
		// level 1.
		tx = x << s;
		ty = y << s;
			
		x = tx;
		y = ty;
		w = w << s;
		h = h << s;

		Rectangle bounds = link.bounds;
		bounds.x = x;
		bounds.y = y;
		bounds.width = w;
		bounds.height = h;
		link.position.x = bounds.x >> lastLevel;
		link.position.y = bounds.y >> lastLevel;

		link.x2 = bounds.width >> lastLevel;
		link.y2 = bounds.height  >> lastLevel;
	}


	//위임이벤트
	public final void keyTyped(KeyEvent e){};

	public final void handle_setLinkFlicker(boolean flag)
	{
	//flag로 링크상태보기 컨트롤
		flickering = flag;
	}

	/**
	 * While flipOffset is positive, one step of the turn is drawn: the old page up to flipOffset
	 * and the new page from there on. At zero or below, the new page is drawn whole, the next page
	 * is queued for preloading, and flipDone is set only when rotating is true.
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
			moveFlipOffsetToEnd(false);
			setPageAtRest(true);

			int pageIndex = !rightToLeft ? leftPage : rightPage;

			preloader.enqueue(pageIndex);

			if(rotating) flipDone = true;
		}//endelse
	}

	/**
	 * pageNumber is 1-based. A page other than the zoomed one is opened first and kept at the
	 * current level, while the same page goes one level deeper. The target level is at least
	 * zoomSteps[2], and nothing happens if it is above maxZoomLevel.
	 */
	private final void showZoomPage(int pageNumber)
	{
		if(closeUpMode)
		{
			resetView();
		}
		closeUpMode = false;

		stopRotate();
		setFlipping(false);
		if(flipping) return;
		int level = getZoomLevel();
		int levelB = level + 1;

		boolean sameZoomPage = false;

		if(zoomPage != 0)
			sameZoomPage = zoomPage == pageNumber;
		else
			sameZoomPage = true;

		if(!sameZoomPage) {
			gotoPage(pageNumber);
			levelB = level;
		}

		if(levelB < zoomSteps[2]) levelB = zoomSteps[2];

		if(levelB > maxZoomLevel) return;
		
		// Only the two pages of the current spread can be zoomed.
		pageNumber = pageNumber - 1;

		if((pageNumber != leftPage) && (pageNumber != rightPage))
		{
			System.out.println("Invalid page number in handle_pressZoomPage() : " + (pageNumber + 1));
			return;
		}//endif	

		int x;
		int y = 0;
		
		if(getZoomLevel() == zoomSteps[0]) toggleZoom();
		
		zoomPage = pageNumber + 1;

		// zoom in one level at a time up to the target level
		for(int i = getZoomLevel(); i < levelB; i++)
		{
			// The first step aims at the middle of the chosen page: a quarter of the book width
			// for the left page and three quarters for the right one. Later steps use the left
			// quarter. While a close-up is drawn, only points inside the zoom rectangle are used.
			if(i == zoomSteps[1])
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
				if(pageLayout.getZoomRect().contains(x,y))
				{
					if(zoomInAt(x, y))
						pageLayout.zoomInAt(x, y);
				}
			}//endif
			else
			{
				if(zoomInAt(x, y))
					pageLayout.zoomInAt(x, y);
			}//endelse
		}//endfor
	}

	// moves two pages at a time; the first page of a spread is kept even
	private final boolean advancePages2(boolean forward)
	{
		prevLeftPage = leftPage;
		prevRightPage = rightPage;

		// The page navigator moves forward when forward is set in a left-to-right book or clear in a
		// right-to-left one, and backward otherwise, two pages each time.
		if(forward ^ this.rightToLeft)
		{
			turnRefused = !pageNavigator.nextPage();
			turnRefused = !pageNavigator.nextPage();
		}
		else
		{
			turnRefused = !pageNavigator.previousPage();
			turnRefused = !pageNavigator.previousPage();
		}//endif

		if(!this.rightToLeft)
		{
			leftPage = pageNavigator.getCurrentPage();
			rightPage = pageNavigator.peekNextPage();
			// An odd start page is moved back by one, so page 5 becomes the spread 4 and 5.
			if(leftPage % 2 != 0)
			{
				leftPage = leftPage - 1;
				pageNavigator.setPage(leftPage);
				leftPage = pageNavigator.getCurrentPage();
				rightPage = pageNavigator.peekNextPage();
			}//endif
		}//endif
		else
		{
			rightPage = pageNavigator.getCurrentPage();
			leftPage = pageNavigator.peekNextPage();
			if(rightPage % 2 != 0)
			{
				rightPage = rightPage - 1;
				pageNavigator.setPage(rightPage);
				rightPage = pageNavigator.getCurrentPage();
				leftPage = pageNavigator.peekNextPage();
			}
		}//endelse
		
		return turnRefused;
	}
		
	public final int handle_getCurSlidePage()
	{
		// Returns 0 while singlePage is still -1.
		return singlePage + 1;
	}

	public final void handle_setHiddenPage(String value)
	{
		// The hidden page list is set only once, and later calls are ignored.
		if(pageNavigator.hiddenPages == null)
			pageNavigator.hiddenPages = parseSortedIntList(value, ","); 
		return;
	}

	public final void handle_pressSpeedDown()
	{
		slowDown();
	}

	public final int handle_getBuildNumber()
	{
		return Integer.parseInt(buildNumber);
	}

//############# draw part ##############//

	// draws one link area, with its tint, image and mouse tag
	private final void paintLinkArea(Graphics g, LinkArea link, int group, Rectangle bounds)
	{
		if (link.shapeType == 2)
		{			
			boolean alt = linkHovered && hoverLinkId == group;
			int pos = pageLayout.classifyRect(link.bounds);

			// classifyRect values: -2 spans both pages, -1 draws nothing and skips the mouse tag,
			// 0 uses this page, and 1 uses the next page if there is one.
			switch(pos)
			{
				case -2:
					link.paintSplitMosaic(g, this, pageImages[0][link.pageIndex], pageImages[0][link.pageIndex + 1], pos, pageLayout);
					break;
				case -1:
					return;
				case 0:
					link.paintPopupMosaic(g, this, pageImages[0][link.pageIndex], pos, pageLayout);
					break;
				case 1:
					if((link.pageIndex + 1)  < pageImages[0].length)
						link.paintPopupMosaic(g, this, pageImages[0][link.pageIndex + 1], pos, pageLayout);
					else
						return;
					break;					
			}//endswitch

		}//endif
		else
		{	
			if(!link.hasSize)
			{
				if((link.enabled) && link.visible)
				{
					if(linkHovered && hoverLinkId == group)
						g.drawImage(link.hoverImg, bounds.x, bounds.y, this);
					else
						g.drawImage(link.image, bounds.x, bounds.y, this);
				}
				else if(!link.enabled && !link.opened && link.visible && !link.hasSize && (defaultLinkImage != null))
					g.drawImage(defaultLinkImage, bounds.x, bounds.y, this);
			}//endif
			else
			{
				boolean zoomed = getZoomLevel() > zoomSteps[1];
				Rectangle area = pageLayout.getPanBounds();
				area.setLocation(0, 0);
				// tint images are created on first use and shared when their colours are equal
				if(linkHovered && hoverLinkId == group)
				{
					if(zoomed)
					{
						if((overTint == null) && (overColor != null))
						{
							if(overColor.equals(overZoomOutColor) && (overZoomOutTint != null))
								overTint = overZoomOutTint;
							else
								overTint = ImageUtils.createTintedImage(this, area.width, area.height, overColor, tintAlpha);
						}//endif					
						link.paintArea(g, bounds, this, area, true, overTint, zoomed, borderThickness, borderColor);
					}//endif
					else
					{
						if((overZoomOutTint == null) && (overZoomOutColor != null))
						{
							if(overZoomOutColor.equals(overColor) && (overTint != null))
								overZoomOutTint = overTint;
							else
								overZoomOutTint = ImageUtils.createTintedImage(this, area.width, area.height, overZoomOutColor, tintAlpha);
						}//endif
						link.paintArea(g, bounds, this, area, true, overZoomOutTint, zoomed, borderThickness, borderColor);
					}//endelse
				}//endif
				else
				{
					if(zoomed)
					{
						if((outTint == null) && (outColor != null))
						{
							if(outColor.equals(outZoomOutColor) && (outZoomOutTint != null))
								outTint = outZoomOutTint;
							else
								outTint = ImageUtils.createTintedImage(this, area.width, area.height, outColor, tintAlpha);
						}//endif
						link.paintArea(g, bounds, this, area, false, outTint, zoomed, borderThickness, borderColor);
					}//endif
					else
					{
						if((outZoomOutTint == null) && (outZoomOutColor != null))
						{
							if(outZoomOutColor.equals(outColor) && (outTint != null))
								outZoomOutTint = outTint;
							else
								outZoomOutTint = ImageUtils.createTintedImage(this, area.width, area.height, outZoomOutColor, tintAlpha);
						}//endif
						link.paintArea(g, bounds, this, area, false, outZoomOutTint, zoomed, borderThickness, borderColor);
					}//endelse

					if(flickering && flickerLink == link.linkId)
					{
						drawBlinkingBorder(g, bounds, borderThickness, borderColor);
					}//endif
				}//endelse
				if(link.shapeType == 4)
				{
					if((link.enabled) && link.visible)
					{
						if(linkHovered && hoverLinkId == group)
							g.drawImage(link.hoverImg, bounds.x, bounds.y, this);
						else
							g.drawImage(link.image, bounds.x, bounds.y, this);
					}
					else if(!link.enabled && !link.opened && link.visible && !link.hasSize && (defaultLinkImage != null))
						g.drawImage(defaultLinkImage, bounds.x, bounds.y, this);
				}//endif
			}//endelse
		}//endelse

		Rectangle rect = null;

		if(!editState.enabled && shouldShowMouseTag())
		{
			if(linkHovered)
				rect = drawMouseTag(g, cursorPos.x, cursorPos.y, 0);
			else
				rect = drawMouseTag(g, cursorPos.x, cursorPos.y, 1);
		}//endif
		
		if(rect == null) rect = new Rectangle(0, 0, 0, 0);

		// keep the comment of the hovered link and the area of its tag
		if (linkHovered && (hoverLinkId == group) && pointerInBook && link.hasComment)
		{
			tooltipText = link.comment;
			tooltipRect = rect;
		}//endif
	}

	public final int handle_getRotateEnable()
	{
		if(rotating)
			return 1;
		else
			return 0;
	}

	private final Rectangle linkBoundsAt(int linkId)
	{
		// Negative numbers and pages not found give null.
		if (linkId < 0)
			return null;

		LinkArea link = findLink(linkId);

		if (link != null)
			return link.areaBounds;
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
			
			String[] callArgs = new String[3];
			callArgs[0] = JSFunc;
			// The page function receives the function name, the full call text and "0".
			callArgs[1] = JSFunc + "(" + params + ")";
			callArgs[2] = "0";
			win.call("dBook_EventFunc333", callArgs);
		}//endtry
		catch(Exception e)
		{
			System.out.println("[fire_Event] Exception : " + JSFunc + "() 자바스크립트 함수가 존재하지 않습니다");
		}//endcatch
	}

	private final boolean isNavigatorShown()
	{
		boolean flag = false;

		if(navigatorOn && (navigatorBox != null))
		{
			// True only with the navigator on, its box set, zoom above zoomSteps[1] and no
			// close-up mode.
			flag = getZoomLevel() > zoomSteps[1] && !closeUpMode;
		}//endif

		return flag;
	}

	private final void setEditedBounds(LinkArea link, int level, int x, int y, int w, int h, String id)
	{
		// Pages not visible to id are left unchanged, and the page script gets an editLink event
		// with "invalidEdit".
		if(link.isVisibleTo(id))
		{
			int tx, ty;
			int s;
			
			if(maxZoomLevel == 0)
				s = 0;
			else if(level == 0)
				s = maxZoomLevel - 1;
			else
				s = maxZoomLevel - level;

			tx = x << s;
			ty = y << s;
				
			x = tx;
			y = ty;
			w = w << s;
			h = h << s;
	
			applyRectDelta(link.bounds, x, w, y, h, link);
		}//endif
		else
			fireJsEvent("editLink", new String[] { "invalidEdit" });

	}
	
	private final void applyRectDelta(Rectangle bounds, int x, int w, int y, int h, LinkArea link)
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
		link.position.x = bounds.x >> lastLevel;
		link.position.y = bounds.y >> lastLevel;

		link.x2 = bounds.width >> lastLevel;
		link.y2 = bounds.height  >> lastLevel;
	}

	private final void editLinkBounds(int linkId, int level, int x, int y, int w, int h, String id)
	{
		LinkArea link = findLink(linkId);

		if (link == null)
			return;
		
		setEditedBounds(link, level, x, y, w, h, id);
	}

	private final void paintLink(Graphics g, LinkArea link)
	{
		if(link == null) return;

		int group = link.linkId;
		Rectangle area = link.areaBounds;
		if(area == null) return;

		// Nothing is drawn while a close-up is drawn. In edit mode the active page, or every page
		// when none is active, gets only its handles, and other pages are painted under their
		// handles.
		if(!closeUpDrawn)
		{
			if((editState != null) && editState.enabled)
			{
				if(link.isVisibleTo(editLinkName))
				{
					if((editedLink != null) && editedLink == link)
					{
						editState.drawHandles(g, link, area, selectedLink);
					}//endif
					else if(editedLink == null)
					{
						editState.drawHandles(g, link, area, selectedLink);
					}//endif
					else
					{
						paintLinkArea(g, link, group, area);
						editState.drawHandles(g, link, area, selectedLink);
					}//endelse
				}//endif
				else
				{
					paintLinkArea(g, link, group, area);
					editState.drawHandles(g, link, area, selectedLink);
				}//endelse
			}//endif
			else
				paintLinkArea(g, link, group, area);
		}//endif
	}

	private final void paintPageLinks(int pageIndex, Graphics g)
	{
		if(pageLinks == null) return;
		if(pageLinks[pageIndex] == null) return;
		int size = pageLinks[pageIndex].size();
		LinkArea link;  
		
		for(int i = 0; i < size; i++)
		{
			link = (LinkArea)pageLinks[pageIndex].elementAt(i);
			if((link != null) && link.visible)
				paintLink(g, link);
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

		// A running flip repaints itself on each pass. requestPending is true while paintBook2
		// runs.
		if(flipping && !turnRefused)
		{
			requestPending = true;
			paintBook2(g);
			repaint();
			requestPending = false;
			return;
		}//endif
		requestPending = false;

		paintBook(g);
	}

	private final void paintVisibleLinks(Graphics g)
	{
		if(!linksLoaded) return;
		placeVisibleLinks();
		// In double-page mode the links of both pages are drawn.
		if(doublePage)
		{
			paintPageLinks(leftPage, g);	
			paintPageLinks(rightPage, g);
		}//endif
		else
			paintPageLinks(singlePage, g);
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

	
	private final void tryFlipPrev() {
		stopRotate();
		pageNavigator.pause();
		// A flip is only attempted at the target zoom; otherwise the zoom is ended and reset and
		// the method calls itself again, returning through this branch only once the two levels
		// match.
		if (getZoomLevel()==getTargetZoom()) {
			boolean completePage = true;
			if (doublePage) {
				if (isAtStart(leftPage)) {
					completePage = false;
				}
			} else {
				if (isAtStart(singlePage)) {
					completePage = false;
				}
			}
			if (completePage == false) {
				// In right-to-left books the previous page is the visual next, so the reported
				// event names are swapped.
				if (this.rightToLeft != true)
					fireEventNoArgs("notFlipPrev");
				else
					fireEventNoArgs("notFlipNext");
				return;
			}
			
			flipForward = false;
			// setFlipping receives the negation of advancePage's result.
			setFlipping(!advancePage(flipForward));
			repaint();
			return;
		} else {
			endZoomAndReset();
			pageLayout.resetLevel();
			tryFlipPrev();
		}
	}
	
	private final void tryFlipNext() {
		stopRotate();
		pageNavigator.pause();
		if (getZoomLevel()==getTargetZoom()) {			
			boolean completePage = true;
			if (doublePage) {
				if (isAtEnd(rightPage)==true) {
					completePage = false;
				}
			} else {
				if (isAtEnd(singlePage)) {
					completePage = false;
				}
			}
			if (completePage == false) {
				// As in tryFlipPrev, the event names are swapped for right-to-left books.
				if (this.rightToLeft==false)
					fireEventNoArgs("notFlipNext");
				else
					fireEventNoArgs("notFlipPrev");
				return;
			}
			
			flipForward = true;
			setFlipping(!advancePage(flipForward));
			repaint();
			return;
		} else {
			endZoomAndReset();
			pageLayout.resetLevel();
			tryFlipNext();
		}
	}

	public final void handle_unload() {
		stopRotate();
		if (isCrmEnabled()) {
			try {
				int dtry=0;
				// The unloading flag is set before waiting so it is visible while the send
				// finishes.
				unloading = true;
				// Polls once a second and gives up after 11 sleeps (about 11 seconds), when the
				// loader thread is absent or finished, or when interrupted.
				while (!dataSent) { //wait finish sending data
					try {
						if ( loaderThread==null ||loaderThread.isAlive()==false) {
							break;
						}
						Thread.sleep(1000);
						++dtry;
						if ( dtry > 10 ){
							System.out.println("Failed in handle_unload : time out for sending data");
							break;
						}
					} catch (InterruptedException iex) {
						break;
					};
				}
			} catch (Exception ex) {
				 System.out.println( "Failed in handle_unload"+ex.toString());
			}
		}
	}

	private final void editLinkAt(LinkArea link, int level, int dx, int dy, String action) {
		// An edit not allowed for this action is refused by firing "editLink" with "invalidEdit"
		// to the page script.
		if (!link.isVisibleTo(action)) {
			String[] args = new String[1];
			args[0] = "invalidEdit";
			fireJsEvent("editLink", args);
			return;
		}
		moveLink(link, level, dx, dy);
	}
	
	private final void editLinkById(int linkId, int level, int dx, int dy, String action) {
		LinkArea link = null;
		// The local is always null here, so the link is always looked up; an unknown link number
		// returns silently.
		if (link==null) {
			link=findLink(linkId);
			if (link==null)
				return;
		}
		this.editLinkAt(link, level, dx, dy, action);
	}
	
	private final void editLinkRect(int linkId, int level, int x, int y, int width, int height, String action) {
		LinkArea link = null;
		if (link==null) {
			link=findLink(linkId);
			if (link==null)
				return;
		}
		this.editLinkRectAt(link, level, x, y, width, height, action);
	}
	private final void editLinkRectAt(LinkArea link, int level, int x, int y, int width, int height, String action) {
		if (!link.isVisibleTo(action)) {
			String[] args = new String[1];
			args[0] = "invalidEdit";
			fireJsEvent("editLink", args);
			return;
		}
		
		setLinkBounds(link, level, x, y, width, height);
	}
	
	private final void openPopup(String href, int width, int height) {
		JSObject win = null;
		String	target= "";
		// With width 400 and height 300 this gives "status=0,width=400,HEIGHT=300"; the target is
		// empty.
		String	specs = "status=0,width="+width+",HEIGHT="+height;
		// approach JS
		try {
			win = JSObject.getWindow(this);
		}
		catch (JSException jsex) {
			System.out.println( "JSException : JSObject를 생성하지 못했습니다.");
			return;
		}
		
		Object	arguments[] = { href, target, specs };
		try{
			// The popup is opened by a page-side script function; if the call fails the error is
			// only logged.
			win.call("HD_openBrWindow", arguments);
		}	
		catch (Exception ex) {
			System.out.println( "[popupHotspot] Exception : HD_openBrWindow() 자바스크립트 함수가 존재하지 않습니다");
		}

	}
	
	private final void readZoomBoxParams() {
		String info = getParameter("ZoomBox");
		if (info!=null) {
			// The parameter holds name=value pairs separated by ';'. Names are matched
			// case-sensitively, unknown names are ignored, and a non-numeric value throws
			// NumberFormatException out of this method.
			int total = splitPairs(info, ";");
			for (int i=0; i<total; i++)
				if (paramNames[i].equals("edgeThick"))
					this.edgeThickness = Integer.parseInt(paramValues[i], 10);
				else if (paramNames[i].equals("edgeLength"))
					this.edgeLength = Integer.parseInt(paramValues[i], 10);
				else if (paramNames[i].equals("crossThick"))
					this.crossThickness = Integer.parseInt(paramValues[i], 10);
				else if (paramNames[i].equals("crossLength"))
					this.crossLength = Integer.parseInt(paramValues[i], 10);
		}
	}
	
	private final void drawZoomBox(int pointerX, int pointerY, Graphics g) {
		// In XOR mode drawing the same pixels twice restores them, so the whole box can be erased
		// by drawing it again with the same zoomClip and sizes. Where the two cross bars overlap,
		// and where the two bars of each corner overlap, pixels are drawn twice and keep their
		// original colour.
		g.setXORMode(Color.darkGray);
		// A thickness below 2 is raised to 2 and stored back in the field, so later boxes use the
		// raised value too.
		if (crossThickness<2)
			crossThickness = 2;
		if (crossLength>0) {
			// The cross is centred on the clip: with x=100, width=200 and crossLength=20 the
			// horizontal bar runs from 190 to 210.
			g.fillRect(this.zoomClip.x+this.zoomClip.width/2-crossLength/2,
						this.zoomClip.y+this.zoomClip.height/2-crossThickness/2, crossLength, crossThickness);
			g.fillRect(this.zoomClip.x+this.zoomClip.width/2-crossThickness/2,
						this.zoomClip.y+this.zoomClip.height/2-crossLength/2, crossThickness, crossLength);
		}
		g.fillRect(this.zoomClip.x, this.zoomClip.y, edgeLength, edgeThickness);
		g.fillRect(this.zoomClip.x, this.zoomClip.y, edgeThickness, edgeLength);
		g.fillRect(this.zoomClip.x+this.zoomClip.width-edgeLength, this.zoomClip.y, edgeLength, edgeThickness);
		g.fillRect(this.zoomClip.x+this.zoomClip.width-edgeThickness, this.zoomClip.y, edgeThickness, edgeLength);
		g.fillRect(this.zoomClip.x, this.zoomClip.y+this.zoomClip.height-edgeLength, edgeThickness, edgeLength);
		g.fillRect(this.zoomClip.x, this.zoomClip.y+this.zoomClip.height-edgeThickness, edgeLength, edgeThickness);
		g.fillRect(this.zoomClip.x+this.zoomClip.width-edgeLength, this.zoomClip.y+this.zoomClip.height-edgeThickness, edgeLength, edgeThickness);
		g.fillRect(this.zoomClip.x+this.zoomClip.width-edgeThickness, this.zoomClip.y+this.zoomClip.height-edgeLength, edgeThickness, edgeLength);
		g.setPaintMode();
		// The cursor point follows the box centre so later code sees where the box sits.
		this.cursorPoint.setLocation(this.zoomClip.x+this.zoomClip.width/2, this.zoomClip.y+this.zoomClip.height/2);
	}
	
	/**
	This method returns the total number of slide pages in the book when called
	by External JavaScript.
	*/
	public final int handle_getSlideTotal() {
		// lastPage is an index, so pages 0 to 9 report a total of 10.
		return this.lastPage+1;
	}

	private final String executeScriptCommand(String params) {
		String	type= "";
		String	command= "";
		String	param= "";
		String result = "failed";
		
		int total=splitPairs(params, ";");
		for (int i=0; i<total; i++) {
			// Names are trimmed and matched case-insensitively; values are kept as given, and a
			// repeated name keeps its last value.
			String k=paramNames[i].trim();
			if (k.equalsIgnoreCase("type")) {
				type= paramValues[i];
			} else if (k.equalsIgnoreCase("command")) {
				command= paramValues[i];
			} else if (k.equalsIgnoreCase("param")) {
				param= paramValues[i];
			}
		}
		
		// Only the "bookmark" type is handled; any other type returns "failed". The bookmark bar
		// is created on first use.
		if ( type.trim().equalsIgnoreCase("bookmark")) {
			if (bookmarks == null) {
				bookmarks = new BookmarkBar();
			}
			result = bookmarks.executeCommand(command, param);
		} 
		
		return result;
	}

	/**
	This method executes all script commands.
	If some Bookmarks are enabled, its state will change after calling this method.
	*/
	public final String handle_ExecuteScript(String parameters) {
		return executeScriptCommand(parameters);
	}
	/**
	This method handles the case of pressing the zoom button in the application.
	*/
	public final void handle_pressZoom() {
		if( !inputReady ) {
			return;
		}

		// Further presses are ignored while a request is pending; the flag is not cleared in this
		// method.
		if( requestPending == true ){
			return;
		}

		requestPending = true;
		toggleZoom();
	}

	public final void loadGuideImages(){
		String sFlipPage, nFlipPage, sCloseUpPage, bCloseUpPage, overZoomLens, outOverZoomLens;

		sFlipPage=nFlipPage=sCloseUpPage=bCloseUpPage=overZoomLens=outOverZoomLens="";

		// Flags are reset first so a missing or empty "guideimg" parameter leaves every guide
		// disabled.
		hasFlipPrev=false;		hasFlipNext=false;
		hasRegionZoomIn=false;	hasNoZoom=false;
		hasOverLens=false;		hasOutLens=false;

		boolean isSFlipPage, isNFlipPage, isSCloseUpPage, isBCloseUpPage, isOverZoomLens, isOutOverZoomLens;
		isSFlipPage=isNFlipPage=isSCloseUpPage=isBCloseUpPage=isOverZoomLens=isOutOverZoomLens=false;

		String param=getParameter("guideimg");
		if( param == null || param.length() == 0 ){
			return;
		}

		dragRect=new Rectangle();
		ParamParser m=new ParamParser(param);
		Hashtable t=m.getTable();
		String curValue;

		// An empty value counts as absent, so that guide stays disabled.
		if((curValue=(String)t.get("flipprevable"))!=null && curValue.length()!=0)	{ sFlipPage=curValue;isSFlipPage=true; }
		if((curValue=(String)t.get("flipnextable"))!=null && curValue.length()!=0)	{ nFlipPage=curValue;isNFlipPage=true; }
		if((curValue=(String)t.get("zoomable"))!=null && curValue.length()!=0)		{ sCloseUpPage=curValue;isSCloseUpPage=true; }
		if((curValue=(String)t.get("notzoomable"))!=null && curValue.length()!=0)	{ bCloseUpPage=curValue;isBCloseUpPage=true; }
		if((curValue=(String)t.get("overzoomlens"))!=null && curValue.length()!=0)	{ overZoomLens=curValue;isOverZoomLens=true; }
		if((curValue=(String)t.get("outzoomlens"))!=null && curValue.length()!=0)	{ outOverZoomLens=curValue;isOutOverZoomLens=true; }

		// Guide images are resolved against the applet's code base.
		if(isSFlipPage==true) 		{ this.flipPrevGuide=new BufferedSprite(this,getCodeBase(),sFlipPage); 	hasFlipPrev = true;  }
		if(isNFlipPage==true) 		{ this.flipNextGuide=new BufferedSprite(this,getCodeBase(),nFlipPage);		hasFlipNext = true; }
		if(isSCloseUpPage==true) 	{ this.zoomInGuide=new BufferedSprite(this,getCodeBase(),sCloseUpPage); 	hasRegionZoomIn = true; }
		if(isBCloseUpPage==true) 	{ this.noZoomGuide=new BufferedSprite(this,getCodeBase(),bCloseUpPage);	hasNoZoom = true; }
		if(isOverZoomLens==true) 	{ this.overLensGuide=new BufferedSprite(this,getCodeBase(),overZoomLens);	hasOverLens = true; }
		if(isOutOverZoomLens==true) { this.outLensGuide=new BufferedSprite(this,getCodeBase(),outOverZoomLens); hasOutLens = true;}
	}

	private final void loadDescription(){
		String param=getParameter("Description");
		if( param == null || param.length() == 0 ){
			return;
		}
		URL relURL=null;
		try{
			// The description path is resolved against the code base; a malformed path is logged
			// and nothing is loaded.
			relURL = new URL(getCodeBase(), param);
		}
		catch (MalformedURLException err) {
			System.out.println("[getDescription()] "+err.toString());
			return;
		}
		// The description is loaded only once; an existing one is kept.
		if (description==null) {
			description=new LinkDescription(this);
			description.loadFromUrl(relURL,this);
		}
	}
	
	private final void paintDescription(Graphics g) {
		if (description!=null) {
			// Descriptions are painted only below zoom level 1.
			if (this.pageLayout.level<1) {
				if (this.doublePage) {
					description.paintLinks(g, this.handle_getLeftSlidePage());
					Graphics cg=null;
					// The right page is painted through a sub-graphics offset by half the width
					// (orientation 1) or half the height, so both pages use page-local
					// coordinates; it is disposed right after use.
					if (pageLayout.orientation==1)
						cg=g.create(bookArea.width/2,0, bookArea.width/2, bookArea.height);
					else
						cg=g.create(0, bookArea.height/2,bookArea.width, bookArea.height/2);
					description.paintLinks(cg, this.handle_getRightSlidePage());
					cg.dispose();
				}
				else {
					description.paintLinks(g, this.handle_getCurSlidePage());
				}
			}
		}
	}
	
	public final void mousePressed(MouseEvent e) {
		if (inputReady!=true)
			return;
		// Set on every press, before any early return.
		buttonDown = true;
		int x=e.getX(), y=e.getY();
		if(isCrmEnabled())
			if (this.doublePage)
				crmReporter.confirmZoomPoint(leftPage, rightPage,this.getZoomLevel());
			else
				crmReporter.confirmZoomPoint(this.singlePage, this.leftPageAlt,this.getZoomLevel());
		if (isSplashActive())
			splash.setVisible(false);
		lastClick.setLocation(x, y);
		// Hit tests below use coordinates relative to the book area.
		int localX=x-this.bookArea.x, localY=y-this.bookArea.y;
		// The modifiers must equal BUTTON1_MASK exactly, so a press with a modifier key held does
		// not select a link.
		if (isNavigatorShown() && e.getModifiers()==MouseEvent.BUTTON1_MASK && this.navigatorBox.contains(localX, localY)) {
			this.navigatorPressed = true;
			if (this.navigatorFrame.contains(localX, localY)) {
				this.navigatorFramePressed = true;
			}
		}
		if (isScrollArrowsActive() && this.scrollArrows.isPadDirection()){
			repaint();
			return;
		}
		if (linkHovered && this.editState.enabled ) {
			this.editSelecting=true;
			this.selectedLink=findLink(hoverLinkId);
			this.fireJsEvent("editLink", new String[]{"select", Integer.toString(hoverLinkId)});
		}
		if (isCloseUpBoxActive()) {
			if (this.closeUpBox.isMain()) {
				setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
				this.dragEnabled=true;
			}
			this.closeUpBox.setVisible(false);
		}
		if (this.rotating)
			updateFrame();
		else {
			// A press past the first page's width targets the right page.
			if (localX>this.pageSize.width) {
				pressedPage=rightPage;
			}
			else {
				pressedPage=leftPage;
			}
			Rectangle zoomedRect=this.pageLayout.getZoomRect();
			if (zoomedRect!=null && zoomedRect.contains(localX, localY))
				this.dragEnabled=true;
			// The start time is taken only on the first press.
			if (this.zoomStarted==false) {
				zoomStartTime = System.currentTimeMillis();
				zoomStarted = true;
			}
			
			// Presses inside the book area return here; only presses outside it interrupt the
			// loader thread.
			if (this.bookArea.contains(x, y))
				return;			
			loaderThread.interrupt();
			repaint();
		}
	}

	/** Frees the images held in the given image slot and marks them as not loaded */
	private final void flushPage(int pagenum){
		try {
			// The bound is tilesPerPage[pagenum] doubled; pageImages and pageLoaded for this slot
			// must hold at least that many entries.
			for (int i=0; i<this.tilesPerPage[pagenum]+this.tilesPerPage[pagenum]; i++){
				if (this.pageImages[pagenum][i]!=null){
					// The image is removed from its MediaTracker before being flushed and cleared.
					if(mediaTrackers[pagenum].checkID(i)){
						mediaTrackers[pagenum].removeImage(pageImages[pagenum][i], i);
					}
					if(this.pageImages[pagenum][i]!=null){
						this.pageImages[pagenum][i].flush();
						this.pageImages[pagenum][i]=null;
					}
				}
				// The loaded flag is cleared even when no image was held at that index.
				this.pageLoaded[pagenum][i] = false;
			}
		}
		catch (Exception err) {
			System.out.println(err.toString());
		}
	}

	/** Returns the Top Coordinate worked with zoom box, one of the external method */
	public final int handle_getZoomAreaTop(){
		return this.pageLayout.getVisibleBounds().y;
	}

	private final void readFeatureParams(){
		String info = getParameter("Features");
		if( info!=null ){
			int pairs=splitPairs(info, ";");
			for( int i=0; i<pairs; ++i ){
				if( paramNames[i].equals("startZoomMode") == true ){
					// Only the exact value "on" turns the start zoom mode on; anything else turns
					// it off.
					startZoomOn = paramValues[i].equals("on")==true;
				}else if( paramNames[i].equals("showZoomBoxStep") == true ){
					this.firstZoomBoxStep=Integer.parseInt(paramValues[i],10);
				}else if( paramNames[i].equals("RButtonMode") == true ){
					this.rButtonMode=Integer.parseInt(paramValues[i],10);

				}
			}
		}
	}

	/** This is also used to refresh screen : if updateFrame will not be called, press pause-button does nothing */
	public final void handle_pressPause(){
		updateFrame();
	}

	/** Returns the Left Coordinate of the zoom area */
	public final int handle_getZoomAreaLeft(){
		return this.pageLayout.getVisibleBounds().x;
	}

	public  final void handle_toggleBookMark_Left(){
		int curpage=this.leftPage;
		// In single-page mode the current single page is toggled instead of the left page.
		if (this.doublePage!=true)
			curpage=singlePage;
		// Without the bookmark parameter there is no bar to toggle.
		if (bookmarks != null)
			bookmarks.togglePage(curpage);
	}
	// reads a little-endian 32-bit integer and advances position[0] by 4
	private final int readInt(byte[] data, int[] position) {
		int x[]=new int[4];
		// Masking with 0xFF keeps a negative byte from sign-extending into the upper bits, so
		// bytes 0x01 0x00 0x00 0x00 give 1, not a value smeared with ones.
		for (int i=0;i<4;i++) x[i]=data[position[0]+i]&0xFF;
		// The position is a one-element array so the caller sees the advance; four calls read four
		// consecutive ints.
		position[0]+=4;
		return x[3]<<24 | x[2]<<16 | x[1]<<8 | x[0];
	}
	public final int handle_getBookTotal(){
		return bookTotal;
	}
	
	private final void paintFlip(Graphics g) {
		// The offset advances once per paint, before anything is drawn, so every repaint moves the
		// flip by one step.
		flipOffset+=flipStep;
		if (flipMode==flipNone) {
			moveFlipOffsetToEnd(true);
		}
		// In single-page mode the flip runs while the offset is below flipLimit; reaching the
		// limit draws the back image full size and ends the flip.
		if (doublePage==false) {
			if (flipOffset<flipLimit) {
				if (flipMode==RIGHT_SIDE){
					// Only the strip uncovered by this step, flipStep pixels wide, is repainted.
					g.setClip(flipOffset-flipStep, 0, flipStep, pageSize.height);
					g.drawImage(leftImage, flipOffset, 0, pageSize.width, pageSize.height,
								flipOffset, 0, pageSize.width, pageSize.height, this);
					g.drawImage(backImage, 0, 0, flipOffset, pageSize.height,
								0, 0, flipOffset, pageSize.height, this);
				}
				else if (flipMode==LEFT_SIDE) {
					if (rightToLeft) {
						g.setClip(flipOffset-flipStep, 0, pageSize.width-(flipOffset-flipStep), pageSize.height);
						g.drawImage(leftImage, flipOffset, 0, pageSize.width, pageSize.height,
								0, 0, pageSize.width-flipOffset, pageSize.height, this);
						g.drawImage(backImage, 0, 0, flipOffset, pageSize.height,
								0, 0, flipOffset, pageSize.height, this);
					}
					else {
						g.setClip(0, 0, flipOffset, pageSize.height);
						g.drawImage(leftImage, flipOffset, 0, pageSize.width, pageSize.height,
									flipOffset, 0, pageSize.width, pageSize.height, this);
						g.drawImage(backImage, 0, 0, flipOffset, pageSize.height,
									pageSize.width-flipOffset, 0, pageSize.width, pageSize.height, this);
					} 
				} // end of LEFT_SIDE
			} else {
				g.drawImage(backImage, 0, 0, pageSize.width, pageSize.height, this);
				this.moveFlipOffsetToEnd(true);
				setPageAtRest(true);
				int endPage=leftPage;
				if (rightToLeft) {
					endPage = rightPage;
				}
				// The page that ends the flip is preloaded; in right-to-left books that is the
				// right page.
				preloader.enqueue(endPage);
				// The flip is marked done only when rotating is set.
				if (rotating)
					flipDone = true;
			}
			return;
		} //end of single page
		// In two-page mode a non-positive offset is the first half of the flip and a positive
		// offset below flipLimit is the second half.
		if (flipOffset<=0) {
			if(flipMode==LEFT_SIDE) {
				if (rightToLeft) {
					g.setClip(pageSize.width+flipOffset-flipStep, 0, pageSize.width-flipOffset+flipStep, pageSize.height);
					g.drawImage(backImage, 0, 0, pageSize.width+flipOffset, pageSize.height,
								0, 0, pageSize.width+flipOffset, pageSize.height, this);
					g.drawImage(leftImage, pageSize.width+flipOffset, 0, pageSize.width, pageSize.height,
								0, 0, -flipOffset, pageSize.height, this);
					g.drawImage(leftImage, pageSize.width, 0, 2*pageSize.width+flipOffset, pageSize.height,
								-flipOffset, 0, pageSize.width, pageSize.height, this);
					g.drawImage(farImage, 2*pageSize.width+flipOffset, 0, 2*pageSize.width, pageSize.height,
								0, 0, -flipOffset, pageSize.height, this);
				}
				else {
					g.setClip(0, 0, pageSize.width+flipOffset, pageSize.height);
					g.drawImage(nextImage, 0, 0, pageSize.width+flipOffset, pageSize.height,
								-flipOffset, 0, pageSize.width, pageSize.height, this);
					g.drawImage(leftImage, pageSize.width+flipOffset, 0, pageSize.width, pageSize.height,
								pageSize.width+flipOffset, 0, pageSize.width, pageSize.height, this);
					g.drawImage(farImage, pageSize.width, 0, pageSize.width, pageSize.height, this);
				}
			}
			else if (flipMode == flipCurl) {
				this.imageRenderer.drawSlide(g,backImage,farImage,leftImage,nextImage,flipOffset,this);
			}
			else {
			if (flipMode == flipCurl) {
 				g.setClip(pageSize.width+flipOffset-flipStep, 0, -flipOffset+flipStep, pageSize.height);
			}
			else if (flipMode==RIGHT_SIDE){
				g.setClip(pageSize.width+flipOffset-flipStep, 0, flipStep, pageSize.height);
			}
			g.drawImage(backImage, 0, 0, pageSize.width+flipOffset, pageSize.height,
						0, 0, pageSize.width+flipOffset, pageSize.height, this);
			if (flipMode == flipCurl) {
				g.drawImage(leftImage, pageSize.width+flipOffset, 0, -flipOffset, pageSize.height,this);
			}
			else if (flipMode==RIGHT_SIDE){
				g.drawImage(leftImage, pageSize.width+flipOffset, 0, pageSize.width, pageSize.height,
							pageSize.width+flipOffset, 0, pageSize.width, pageSize.height, this);
			}
				g.drawImage(farImage, pageSize.width, 0, pageSize.width, pageSize.height, this);
			}
		} else if (flipOffset<flipLimit) {
			if(flipMode==LEFT_SIDE) {			
				if (rightToLeft) {
					g.setClip(pageSize.width+flipOffset-flipStep, 0, pageSize.width-flipOffset+flipStep, pageSize.height);
					g.drawImage(backImage, 0, 0, pageSize.width, pageSize.height, this);
					g.drawImage(nextImage, pageSize.width, 0, pageSize.width+flipOffset, pageSize.height,
								0, 0, flipOffset, pageSize.height, this);
					g.drawImage(leftImage, pageSize.width+flipOffset, 0, 2*pageSize.width, pageSize.height,
								0, 0, pageSize.width-flipOffset, pageSize.height, this);
				}
				else {
					g.setClip(0, 0, pageSize.width+flipOffset, pageSize.height);
					g.drawImage(backImage, 0, 0, flipOffset, pageSize.height,
								pageSize.width-flipOffset, 0, pageSize.width, pageSize.height, this);
					g.drawImage(nextImage, flipOffset, 0, pageSize.width, pageSize.height,
								0, 0, pageSize.width-flipOffset, pageSize.height, this);
					g.drawImage(nextImage, pageSize.width, 0, pageSize.width+flipOffset, pageSize.height,
								pageSize.width-flipOffset, 0, pageSize.width, pageSize.height, this);
					g.drawImage(farImage, pageSize.width+flipOffset, 0, 2*pageSize.width, pageSize.height,
								flipOffset, 0, pageSize.width, pageSize.height, this);
				}
			}
			else if(flipMode == flipCurl){				
				this.imageRenderer.drawSlide(g,backImage,farImage,leftImage,nextImage,flipOffset,this);
			}
			else {
				if(flipMode == flipCurl){
					if(flipOffset-flipStep<0)
					 g.setClip(pageSize.width+flipOffset-flipStep, 0, flipStep, pageSize.height);
					else g.setClip(pageSize.width, 0, flipOffset, pageSize.height);
				}
				else if(flipMode==RIGHT_SIDE){
					g.setClip(pageSize.width+flipOffset-flipStep, 0, flipStep, pageSize.height);
				}
				g.drawImage(backImage, 0, 0, pageSize.width, pageSize.height, this);
				g.drawImage(farImage, pageSize.width+flipOffset, 0, 2*pageSize.width, pageSize.height,
							flipOffset, 0, pageSize.width, pageSize.height, this);
				if(flipMode == flipCurl)
					g.drawImage(nextImage, pageSize.width, 0, flipOffset,pageSize.height, this);
				else if(flipMode==RIGHT_SIDE){
					g.drawImage(nextImage, pageSize.width, 0,pageSize.width+flipOffset,pageSize.height, 0, 0,flipOffset, pageSize.height, this);
				}
			}
		} else {
			// Orientation 2 stacks the two pages vertically; any other value places them side by
			// side.
			if (pageLayout.orientation==2) {
				g.drawImage(backImage, 0, 0, pageSize.width, pageSize.height, this);
				g.drawImage(nextImage, 0, pageSize.height, pageSize.width, pageSize.height, this);
			} else {
				g.drawImage(backImage, 0, 0, pageSize.width, pageSize.height, this);
				g.drawImage(nextImage, pageSize.width, 0, pageSize.width, pageSize.height, this);
			}
			this.moveFlipOffsetToEnd(true);
			setPageAtRest(true);
			int endPage=leftPage;
			if (rightToLeft) {
				endPage = rightPage;
			}
			preloader.enqueue(endPage);
			if (rotating)
				flipDone = true;
		}

	}

}

package fenveRa;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

public class dBook extends Applet implements Runnable, MouseListener, MouseMotionListener, ActionListener, KeyListener {
    private final String version = "1.57.03";
    private final String buildNumber = "1074";
    private String bookName;

    private final int longDelay = 2000;
    private final int defaultStep = 1;
    private int[] pageOffsets2;

    private final int defaultSize = 100;
    private final int defaultZoom = 100;

    private boolean autoScroll = true;
    public boolean closeUpPending = false;

    private boolean loaded;
    private int currentPage;
    private int lastPageIndex;
    private Point cursorPos = new Point();
    private Dimension pageSize;
    private Dimension viewSize;
    private Rectangle bookArea;
    private Rectangle viewBounds;

    private Image backBuffer = null;
    protected Image leftImage = null;
    protected Image farImage = null;
    protected Image backImage = null;
    protected Image nextImage = null;
    private PageTurner loader;
    private boolean closeUpDrawn = false;

    private Rectangle zoomClip = new Rectangle();
    private int prevLeftPage;
    private int prevRightPage;
    private int leftPage;
    private int rightPage;
    private int flipOffset;
    private boolean flipForward;
    private int flipStep;
    private boolean flipDone = false;
    SlideShow bookmarks = null;
    int hotspotIndex = 0;
    /**
     * (-1, -1) marks that no pointer position has been recorded.
     */
    private Point cursorPoint = new Point(-1, -1);
    private boolean checkPending = true;
    private boolean ignoreDrag = false;
    private PageLoader pageLoader;
    private Page[] hotspotArray;
    private String imageBaseUrl;
    private boolean rightToLeft = false;
    private boolean closeUpLocked = false;
    private String[] paramNames = null;
    private String[] paramValues = null;
    private boolean hotspotsEnabled = false;
    private FlipEffect annotationTool;
    private HotSpotTracker linkTool;
    private HitTester bookmarkTool;
    private boolean ready2 = false;
    private AutoPlayer autoPlayer;
    private Vector[] pageLists;
    /**
     * The flip modes are 0 for none, 1 for curl, 2 for left side and 3 for right side, and curl is
     * the default.
     */
    private int flipNone = 0;
    private int flipCurl = 1;
    private int LEFT_SIDE = 2;
    private int RIGHT_SIDE = 3;
    private int flipMode = flipCurl;
    private boolean ready3 = false;
    private int dragMode;
    boolean doublePage = true;
    int singlePage = -1;
    int leftPageAlt = -1;
    private Rectangle editArea = null;
    private boolean busy = false;
    private int bufferPercent = 100;
    RecordTable linkLog = null;

    Vector linkVector = null;
    int flipLimit = 0;
    ZoomView zoomView = null;
    PageRenderer imageRenderer = null;
    String editLinkValue = null;
    Rectangle editRect = null;
    LinkDescription description = null;
    boolean keyActive = false;
    Rectangle dragRect = null;
    boolean eventsLoaded = false;
    Hashtable eventMap = null;

    // Checks the visible pages of the given list for a link under the pointer.
    private final boolean findLinkAt(int layer, int x, int y) {
        if (pageLists[layer] == null)
            return false;
        boolean found = false;
        Object placeholder = null;
        int size = pageLists[layer].size();
        for (int i = 0; i < size; i++) {
            Page page = (Page) pageLists[layer].elementAt(i);
            if (page.visible) {
                if (updateHotspotCursor(page, x, y)) {
                    return true;
                }
                if (i == size)
                    ;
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
            window = JSObject.getWindow((Applet) this);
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
    private final void evalScript2(Applet applet, String script) {
        Object unusedA = null;
        Object unusedB = null;
        Object unusedC = null;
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
        return currentPage - 1;
    }

    /**
     * Indices inside hotspotArray are looked up directly. Higher indices are found by a linear
     * search of linkVector on pageNumber. A negative index or no match gives null.
     */
    private final Page findPage(int index) {
        if (index < 0) {
            return null;
        }
        if (hotspotArray != null) {
            if (index < hotspotArray.length) {
                return hotspotArray[index];
            } else if (linkVector != null) {
                Page page;
                Object placeholder = null;
                int size = linkVector.size();
                for (int i = 0; i < size; i++) {
                    page = (Page) linkVector.elementAt(i);
                    if (page != null && page.pageNumber == index) {
                        return page;
                    }
                }
                return null;
            }
        } else if (linkVector != null) {
            Page page;
            Object placeholder = null;
            int size = linkVector.size();
            for (int i = 0; i < size; i++) {
                page = (Page) linkVector.elementAt(i);
                if (page != null && page.pageNumber == index) {
                    return page;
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
     * Any zoom is ended before the flip starts. The flip toggles loaded and records the direction
     * before pausing the loader.
     */
    private final void flipPages(boolean forward) {
        if (getZoomLevel() != getTargetZoom()) {
            endZoomAndReset();
            zoomView.resetLevel();
        }
        loaded = !loaded;
        flipForward = forward;
        if (!loaded) {
            loader.pause();
        }
        loader.pause();
        // If the zoom still differs after the pause, it is reset again and the flip re-entered
        // with the same direction, which toggles loaded a second time.
        if (getZoomLevel() != getTargetZoom()) {
            endZoomAndReset();
            zoomView.resetLevel();
            flipPages(forward);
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
     * zoomView the arrows do nothing.
     */
    public final void keyPressed(KeyEvent event) {
        keyActive = true;
        int step = 50;
        if (event.getKeyCode() == 34)
            handle_pressNextPage();
        else if (event.getKeyCode() == 33)
            handle_pressPreviousPage();
        else if (event.getKeyCode() == 36)
            handle_gotoFirstPage();
        else if (event.getKeyCode() == 35)
            handle_gotoEndPage();
        else if (event.getKeyCode() == 10)
            handle_pressNextPage();
        else if (event.getKeyCode() == 32)
            handle_pressNextPage();
        else if (event.getKeyCode() == 37) {
            if (zoomView != null && zoomView.level > 0 && !closeUpDrawn) {
                handle_moveZoom(-step, 0);
                repaint();
            } else if (zoomView != null && zoomView.level == 0)
                handle_pressPreviousPage();
        } else if (event.getKeyCode() == 39) {
            if (zoomView != null && zoomView.level > 0 && !closeUpDrawn) {
                handle_moveZoom(step, 0);
                repaint();
            } else if (zoomView != null && zoomView.level == 0) {
                handle_pressNextPage();
            }
        } else if (event.getKeyCode() == 38) {
            if (zoomView != null && zoomView.level > 0 && !closeUpDrawn) {
                handle_moveZoom(0, -step);
                repaint();
            }
        } else if (event.getKeyCode() == 40) {
            if (zoomView != null && zoomView.level > 0 && !closeUpDrawn) {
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
            object = JSObject.getWindow((Applet) this);
        } catch (JSException e1) {
            System.out.println("JSException : JSObject를 생성하지 못했습니다.");
        }
        if (lastPageIndex < 1) {
            args[0] = new StringBuffer().append(imageBaseUrl).append(target).toString();
            try {
                object.call("HD_setPrintTarget", args);
            } catch (Exception e1) {
                System.out.println("[getPrintName] Exception : HD_setPrintTarget() 자바스크립트 함수가 존재하지 않습니다");
            }
            return 0;
        } else {
            args[0] = new StringBuffer().append(imageBaseUrl).append(target).append("__2by2__").toString();
            try {
                object.call("HD_setPrintTarget", args);
            } catch (Exception e1) {
                System.out.println("[getPrintName] Exception : HD_setPrintTarget() 자바스크립트 함수가 존재하지 않습니다");
            }
            return 1;
        }
    }

    /**
     * Hotspots are drawn only while the slide show is at rest. In single-page mode the same page
     * pair is passed as both the current and previous spread.
     */
    private final void paintSelection(Graphics graphics) {
        if (isSlideShowAtRest()) {
            if (doublePage) {
                bookmarks.drawHotspots(graphics, bookArea, leftPage, rightPage, prevLeftPage, prevRightPage, closeUpPending, flipForward, flipOffset,
                        rightToLeft);
            } else {
                bookmarks.drawHotspots(graphics, bookArea, singlePage, leftPageAlt, singlePage, leftPageAlt, closeUpPending, flipForward, flipOffset,
                        rightToLeft);
            }
            if (hotspotIndex > 0)
                bookmarks.drawHotspot(graphics, hotspotIndex, cursorPos);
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
    private final void paintDescription2(Graphics graphics) {
        if (editLinkValue != null) {
            paintTooltip(graphics, cursorPos, editLinkValue, editRect);
            editLinkValue = null;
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
        for (count = 0; count < countTokens; count++) {
            String token = tokenizer.nextToken();
            int indexOf = token.indexOf("=");
            if (indexOf > 0) {
                paramNames[count] = token.substring(0, indexOf);
                if (indexOf + 1 <= token.length())
                    paramValues[count] = token.substring(indexOf + 1, token.length());
                else
                    paramValues[count] = "";
            }
        }

        return count;
    }

    public final void mouseMoved(MouseEvent event) {
        if (!ready3)
            return;
        int eventX = event.getX();
        int eventY = event.getY();
        // Hit tests below use book-local coordinates. Slide-show hotspots outside the book use the
        // raw event position.
        int localX = eventX - bookArea.x;
        int localY = eventY - bookArea.y;
        int prevHotspot = hotspotIndex;
        // Each active tool drops its hover state on every move before being tested again.
        if (isBookmarkReady())
            linkTool.reset();
        if (hasEffectPending())
            annotationTool.reset();
        if (isManualMode())
            bookmarkTool.reset();
        if (isSlideMode())
            busy = editArea.contains(localX, localY);
        if (bookArea.contains(eventX, eventY)) {
            hotspotsEnabled = true;
            if (isSlideShowAtRest())
                hotspotIndex = 0;
            if (isBookmarkReady()) {
                if (doublePage) {
                    if (!isBeyondStart(leftPage) && linkTool.hitLeft(localX, localY) || isBeyondEnd(rightPage) || linkTool.hitRight(localX, localY))
                        ;
                } else if (!isBeyondStart(singlePage) && linkTool.hitLeft(localX, localY) || isBeyondEnd(singlePage) || linkTool.hitRight(localX, localY))
                    ;
                // An active link tool takes the pointer (Cursor 12 is the hand cursor) and stops
                // all further processing for this move.
                if (linkTool.isActive()) {
                    setCursor(Cursor.getPredefinedCursor(12));
                    cursorPoint.setLocation(-1, -1);
                    cursorPos.x = localX;
                    cursorPos.y = localY;
                    return;
                }
            }
            if (hasEffectPending()) {
                annotationTool.updatePointer(localX, localY, zoomView, getZoomLevel(), doublePage);
                if (annotationTool.isDragging()) {
                    cursorPos.x = localX;
                    cursorPos.y = localY;
                    repaint();
                    return;
                }
                if (annotationTool.isHovering() && annotationTool.isOverEdge(localX, localY)) {
                    setCursor(Cursor.getPredefinedCursor(12));
                    cursorPos.x = localX;
                    cursorPos.y = localY;
                    return;
                }
            }
            if (isManualMode() && bookmarkTool.hitTest(localX, localY, zoomView)) {
                setCursor(Cursor.getPredefinedCursor(12));
                cursorPos.x = localX;
                cursorPos.y = localY;
                return;
            }
            setCursor(Cursor.getPredefinedCursor(0));
            closeUpLocked = false;

            if (ready2) {
                if (doublePage) {
                    if (!findLinkAt(leftPage, localX, localY))
                        findLinkAt(rightPage, localX, localY);
                } else {
                    findLinkAt(singlePage, localX, localY);
                }
                setLinkHover(closeUpLocked, dragMode);
            }
            if (shouldShowMouseTag()) {
                cursorPos.x = localX;
                cursorPos.y = localY;
                repaint();
                return;
            }
            // cursorPoint at -1 means no previous point. Otherwise the previous point is painted
            // first, then the new position.
            if (!checkPending) {
                cursorPos.x = localX;
                cursorPos.y = localY;
                Graphics graphics = getGraphics();
                Graphics graphics1 = graphics.create(bookArea.x, bookArea.y, bookArea.width, bookArea.height);
                if (canTurnPage() && cursorPoint.x != -1)
                    paintAt(cursorPoint.x, cursorPoint.y, graphics1);
                if (canShowCloseUp()) {
                    HotSpotRegion region = getHotspotRegion();
                    if (region != null) {
                        region.setDragRect(dragRect);
                        Rectangle dragged = region.drawDrag(graphics1, cursorPos.x, cursorPos.y, bookArea, backBuffer, this);
                        dragRect.setBounds(dragged);
                    }
                }
                if (canTurnPage() && !ignoreDrag)
                    paintAt(cursorPos.x, cursorPos.y, graphics1);
                graphics1.dispose();
                graphics.dispose();
                return;
            } else {
                cursorPos.x = localX;
                cursorPos.y = localY;
                Graphics graphics = getGraphics();
                Graphics graphics1 = graphics.create(bookArea.x, bookArea.y, bookArea.width, bookArea.height);
                if (canShowCloseUp()) {
                    HotSpotRegion region = getHotspotRegion();
                    if (region != null) {
                        region.setDragRect(dragRect);
                        Rectangle dragged = region.drawDrag(graphics1, cursorPos.x, cursorPos.y, bookArea, backBuffer, this);
                        dragRect.setBounds(dragged);
                    }
                }
                graphics1.dispose();
                graphics.dispose();
                return;
            }
        } else {
            hotspotsEnabled = false;
            cursorPoint.setLocation(-1, -1);
            if (isSlideShowAtRest()) {
                if (doublePage)
                    hotspotIndex = bookmarks.hitHotspot(leftPage, rightPage, event.getX(), event.getY(), rightToLeft);
                else
                    hotspotIndex = bookmarks.hitHotspot(singlePage, singlePage, event.getX(), event.getY(), rightToLeft);
                if (hotspotIndex > 0)
                    setCursor(Cursor.getPredefinedCursor(12));
                else if (prevHotspot > 0)
                    setCursor(Cursor.getDefaultCursor());
                if (prevHotspot != hotspotIndex || hotspotIndex > 0) {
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
            setDragForward(false);
        // Single-page mode skips the spread logic and lets paintSlide draw the frame.
        if (!doublePage) {
            paintSlide(graphics, flipMode);
            return;
        }
        if (flipOffset >= 0) {
            if (flipMode == LEFT_SIDE)
                paintLeftSideFlip(graphics, flipOffset);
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
            if (zoomView.orientation == 2) {
                graphics.drawImage(backImage, 0, 0, pageSize.width, pageSize.height, this);
                graphics.drawImage(nextImage, 0, pageSize.height, pageSize.width, pageSize.height, this);
            } else {
                graphics.drawImage(backImage, 0, 0, pageSize.width, pageSize.height, this);
                graphics.drawImage(nextImage, pageSize.width, 0, pageSize.width, pageSize.height, this);
            }
            setDragForward(false);
            setCloseUpActive(true);
            int page = !rightToLeft ? leftPage : rightPage;
            pageLoader.load(page);
            // flipDone is set only when the load flag is on, so a flip started while unloaded
            // never reports completion here.
            if (loaded)
                flipDone = true;
        }
    }

}

package fenveRa;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.security.MessageDigest;
import java.util.StringTokenizer;

public class dBook extends Applet implements Runnable, 
                                             MouseListener, MouseMotionListener, 
                                             ActionListener, 
                                             KeyListener { 

    private final String version = "1.57.03";
    private final String buildNumber = "1074";
    private final int minDelay = 1000;
    private final int maxDelay = 2000;
    private int delay = 1000;
    private boolean ready = true;
    private final int pageStep = 1;
    private int[] pageIds;
    private int[] pageMap;
    private final int defaultSize = 100;
    private final int defaultZoom = 100;
    private final int idleTimeout = 60000;
    private boolean autoScroll = true;
    public boolean closeUpPending = false;
    public boolean closeUpActive = false;
    private boolean busy2;
    private int[] pageIndexes;
    private int currentPage;
    protected int firstPage2;
    protected int lastPage;
    
    private Point clickPoint;
    private Point cursorPos = new Point();
    private Point dragPoint = new Point();
    
    private Dimension pageSize;
    private Dimension viewSize;
    private Rectangle bookArea;
    private Rectangle viewBounds;
    
    private Image backBuffer = null;
    protected Image[][] pageImages = new Image[5][];
    protected Image leftCloseUpImage = null;
    protected Image rightCloseUpImage = null;

    private URL mediaUrl = null;
    private Socket socket = null;
    
    private PageNavigator loader;
    private int firstPage;
    
    private boolean closeUpDrawn = false;

    private int leftPage;
    private int rightPage;
    private int flipOffset;
    private boolean flipForward;

    int hotspotIndex = 0;
    Point lastClick = new Point();
    private Point cursorPoint = new Point(-1, -1);

    private boolean checkPending = true;
    private int linkCount;

    private boolean rightToLeft = false;
    private boolean linksVisible = false;
    
    private boolean closeUpLocked = false;

    private String[] paramNames = null;
    private String[] paramValues = null;

    private int firstCloseUpPage = 1;
    private boolean hotspotsEnabled = false;

    private AnnotationTool annotationTool;
    private LinkTool linkTool;
    private NavigatorView navigator;
    private boolean linksLoaded = false;
    private PageLabel autoPlayer;
    private BookManager bookManager = null;

    boolean doublePage = true;
    int singlePage = -1;

    private Rectangle editArea = null;
    private Rectangle closeUpBounds = null;

    private Image hiddenViewImage = null;
    private int navigatorPageShown = -1;
    
    private boolean busy = false;
    private boolean editEnabled = true;
    private Color screenColor = Color.blue;
    private boolean floating = true;

    private int horzOffset = 10;
    private int thumbMarginY = 10;
    private int bufferPercent = 100;
    private int navigatorPos = 0; // 0 top right, 1 top left, 2 bottom left, 3 bottom right
    
    boolean backBufferReady = false;
    int checkCount = -1;
    boolean pageJumpPending = false;
    int pageJumpTarget = -1;
    ResizeHandles editState;
    int layoutMode = 1;
    int flipLimit = 0;
    PageLayout zoomView = null;
    PageRenderer imageRenderer = null;
    private boolean closeUpRequested = false;

    private final void refreshPage() {
        if (getZoomLevel() != getTargetZoom()) {
            endZoomAndReset();
            zoomView.resetLevel();
        }

        flipForward = false;
        // Flipping starts only if gotoPage accepted the page.
        if (gotoPage((rightToLeft) ? lastPage + 1 : firstPage2 + 1)) {
            setFlipping(true);
            repaint();
        }
    }

    /**
     * Clears the part of the outer rectangle that lies outside the inner one.
     */
    private final void clearOutside(Graphics graphics, Rectangle rectangle, Rectangle rectangle1) {
        // The top and bottom bands span the full outer width. The left and right strips cover only
        // the inner height, so no corner is cleared twice. The inner rectangle is expected to lie
        // within the outer one.
        graphics.clearRect(rectangle1.x, rectangle1.y, 
                           rectangle1.width, rectangle.y - rectangle1.y);
        graphics.clearRect(rectangle1.x, rectangle.y + rectangle.height, 
                           rectangle1.width, rectangle1.y + rectangle1.height - (rectangle.y + rectangle.height));

        graphics.clearRect(rectangle1.x, rectangle.y,
                           rectangle.x - rectangle1.x, rectangle.height);
        graphics.clearRect(rectangle.x + rectangle.width, rectangle.y,
                           rectangle1.x + rectangle1.width - (rectangle.x + rectangle.width), rectangle.height);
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
        if (autoScroll) {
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
        // Nothing is drawn below the zoom level held in pageIndexes[2].
        if (getZoomLevel() < pageIndexes[2]) {
            return;
        }
        Rectangle viewRect = zoomView.getViewBounds();
        // The close-up area is offset inside the view, and clipped so the renderer cannot draw
        // outside it.
        Graphics viewGraphics = graphics.create(0, 0, viewRect.width, viewRect.height);
        Rectangle closeUpRect = zoomView.getCloseUpBounds();
        Graphics closeUpGraphics = viewGraphics.create(closeUpRect.x, closeUpRect.y, closeUpRect.width, closeUpRect.height);
        closeUpGraphics.setClip(0, 0, closeUpRect.width, closeUpRect.height);
        Image[] images;
        if (doublePage) {
            images = new Image[2];
            images[0] = leftCloseUpImage;
            images[1] = rightCloseUpImage;
        }
        else {
            images = new Image[1];
            images[0] = leftCloseUpImage;
        }
        imageRenderer.render(closeUpGraphics, images, zoomView, this);
        // An overlay index error is only logged, so the graphics are still disposed and
        // closeUpDrawn is still set.
        try {
            drawPageOverlay(closeUpGraphics, getZoomLevel() - 1);
        }
        catch (IndexOutOfBoundsException exception) {
            System.out.println("[DrawCloseupImage] " + exception.toString());
        }
        closeUpGraphics.dispose();
        viewGraphics.dispose();
        closeUpDrawn = true;
    }
    
    private final void updateFrame() {                    
        prepareUpdate();
        // The level is recorded before the reset. Animations are stopped only when the reset
        // actually changed the level to the target.
        int prevZoomLevel = getZoomLevel();

        if (getZoomLevel() != getTargetZoom()) {
            endZoomAndReset();
            zoomView.resetLevel();
        }

        int newZoomLevel = getZoomLevel();
        if ((newZoomLevel != prevZoomLevel) &&
            newZoomLevel == getTargetZoom()) {
            stopPendingAnimations();
        }

        checkPending = false;
        loader.pause();

        // The interaction ends on the page at the reading end of the spread: the left page for
        // right-to-left books, the right page otherwise.
        if (isBookLoaded()) {
            if (doublePage) {
                if (rightToLeft)
                    bookManager.endInteraction(leftPage);
                else
                    bookManager.endInteraction(rightPage);
            }
            else {
                bookManager.endInteraction(singlePage);
            }
        }
    }

    public final int handle_getBookAreaBottom() {
        return bookArea.y + bookArea.height;
    }
    
    /**
     * The flip offset ranges from -flipLimit to flipLimit with two pages, and from 0 to flipLimit
     * with one. flipLimit is set only in isDragComplete, so the value last computed there is used.
     */
    private final void setDragForward(boolean forward) {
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
        if (editArea == null)
            return;

        Rectangle pageBounds = zoomView.getScaledBounds(bufferPercent);
        editArea.setSize(pageBounds.getSize());
        
        int x = 0;
        int y = 0;
        int w = editArea.width;
        int h = editArea.height;
        
        Rectangle bounds = new Rectangle(allowedArea);
        
        if (navigatorPos == 0) {
            //top right
            x = bounds.x+bounds.width-horzOffset-w;
            y = bounds.y+thumbMarginY;
        } else  if (navigatorPos == 1){
            //top left
            x = bounds.x+horzOffset;
            y = bounds.y+thumbMarginY;
        } else if (navigatorPos == 2) {
            //bottom left 
            x = bounds.x+horzOffset;
            y = bounds.y+bounds.height-thumbMarginY-h;
        } else if (navigatorPos == 3) {
            //bottom right  
            x = bounds.x+bounds.width-horzOffset-w;
            y = bounds.y+bounds.height-thumbMarginY-h;
        }
        editArea.setLocation(x, y);
    }

    
    /**
     * Splits s1 on the delimiter characters in s2 and converts each 1-based number to 0-based.
     * Returns the values sorted ascending, keeping duplicates, so "3,1,2" gives {0,1,2}. Returns
     * null when there are no tokens.
     */
    private final int[] parseSortedIntList(String s1, String s2) {
        StringTokenizer stringtokenizer = null;
        int[] ai = null;
        stringtokenizer = new StringTokenizer(s1, s2);
        int i = stringtokenizer.countTokens();
        ai = new int[i];
        if (i <= 0) {
            return null;
        }

        for (int j = 0; j < i; j++) {
            String s3 = stringtokenizer.nextToken().trim();
            // A whitespace-only token becomes -100, and then -101 after the shift, so it sorts to
            // the front. A non-numeric token throws NumberFormatException.
            if (s3 == null || s3.length() == 0) {
                s3 = "-100";
            }
            ai[j] = Integer.parseInt(s3, 10) - 1;
        }
        
        // Bubble sort, ascending.
        for (int l = i - 1; l > 0; l--) {
            for (int k = 0; k < l; k++) {
                if (ai[k] > ai[k + 1]) {
                    int i1 = ai[k];
                    ai[k] = ai[k + 1];
                    ai[k + 1] = i1;
                }
            }
        }
        return ai;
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
    private final void wrapPointer(LinkArea s) {
        Point point = s.position;
        int i = s.pageIndex;
        if (!doublePage) {
            s.pageIndex = singlePage;
        }
        else {
            if (zoomView != null) {
                if (zoomView.orientation == 2) {
                    if (point.y < 0 && i != leftPage) {
                        moveLink(s, 0, 0, pageSize.height);
                        s.pageIndex = leftPage;
                    }
                    else {
                        if (point.y > pageSize.height && i != rightPage) {
                            moveLink(s, 0, 0, -pageSize.height);
                            s.pageIndex = rightPage;
                        }
                    }
                } else if (zoomView.orientation == 1) {
                    if (point.x < 0 && i != leftPage) {
                        moveLink(s, 0, pageSize.width, 0);
                        s.pageIndex = leftPage;
                    }
                    else {
                        if (point.x > pageSize.width) {
                            moveLink(s, 0, -pageSize.width, 0);
                            s.pageIndex = rightPage;
                        }
                    }
                }
            }
        }
        return;
    }
    
    public final String handle_getMediaURL() {
        if (mediaUrl != null) {
            // Only "%20" is decoded and the "file:/" prefix removed. Returns "" when no media URL
            // is set.
            String url =  mediaUrl.toExternalForm();
            url = replaceAll(url, "%20", " ");
            url = replaceAll(url, "file:/", "");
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

            String header_token = new String("\r");
            String s2 = new String("\n");
            byte[] buffer = new byte[1];
            String line = new String();
            String ls_bodyLen = new String("Content-Length:");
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

                if (!s.equals(header_token))
                    continue;

                in.read(buffer);
                s = new String(buffer);
                line += s;

                if (!s.equals(s2))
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

                if (!s.equals(header_token))
                    continue;

                in.read(buffer);
                s = new String(buffer);
                line += s;

                if (s.equals(s2))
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
        if (readLinkParams()) {
            buildLinks();
            if (linksVisible && linkCount > 0) {
                displayLinks();
            }
            // linksLoaded is set only when the parameters were read. A failure is reported only
            // when links were expected.
            linksLoaded = true;
        }
        else if (linkCount > 0) {
            System.out.println("Failed to load link parameters");
        }
    }

    private final void requestPageJump(int page) {
        pageJumpPending = true;
        // The target is stored one-based.
        pageJumpTarget = page + 1;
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
            int count = parseParams(parameter, ";");
            for (int i = 0; i < count; i++) {
                if (paramNames[i].equals("size")) {
                    bufferPercent = Integer.parseInt(paramValues[i], 10);
                    if (bufferPercent < 0 || bufferPercent > pageSize.width) {
                        bufferPercent = 100;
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
                    thumbMarginY = Integer.parseInt(paramValues[i], 10);
                    if (thumbMarginY < 0 || thumbMarginY > pageSize.height) {
                        thumbMarginY = 10;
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
            updateNavigator();
            return;
        }
    }

    /**
     * Draws the navigator thumbnail, rebuilding it when the shown page changed,
     * and frames the currently visible part of the page.
     */
    private final void drawNavigator(Graphics graphics, Rectangle rectangle) {
        if (navigator != null) {
            int page = doublePage ? leftPage : singlePage;
            // In display mode 2 the thumbnail follows the focused side instead of the left page.
            if (zoomView != null && doublePage && zoomView.getDisplayMode() == 2) {
                page = zoomView.getFocusSide() == 0 ? leftPage : rightPage;
            }
            // The thumbnail is rebuilt only when the shown page changes. The old image is flushed
            // first.
            if (navigatorPageShown != page) {
                if (hiddenViewImage != null) {
                    hiddenViewImage.flush();
                    hiddenViewImage = null;
                }
                Rectangle pageBounds = zoomView.getScaledBounds(bufferPercent);
                editArea.setSize(pageBounds.getSize());
                hiddenViewImage = createImage(editArea.width, editArea.height);
                Graphics thumbGraphics = hiddenViewImage.getGraphics();
                if (doublePage) {
                    Image[] images = new Image[2];
                    images[0] = pageImages[0][leftPage];
                    images[1] = pageImages[0][rightPage];
                    zoomView.drawThumbnail(thumbGraphics, images, bufferPercent, this);
                }
                else {
                    thumbGraphics.drawImage(pageImages[0][singlePage], 0, 0, editArea.width, editArea.height, this);
                }
                thumbGraphics.dispose();
                if (doublePage && zoomView.getDisplayMode() == 2) {
                    navigatorPageShown = zoomView.getFocusSide() == 0 ? leftPage : rightPage;
                }
                else {
                    navigatorPageShown = page;
                }
            }
            graphics.drawImage(hiddenViewImage, editArea.x, editArea.y, this);
            navigator.draw(graphics, editArea);
            Rectangle visibleRect = zoomView.getScaledViewBounds(bufferPercent);
            visibleRect.x += editArea.x;
            visibleRect.y += editArea.y;
            Color c = graphics.getColor();
            graphics.setColor(screenColor);
            // Height minus one keeps the bottom edge of the frame inside the thumbnail.
            graphics.drawRect(visibleRect.x, visibleRect.y, visibleRect.width, visibleRect.height - 1);
            graphics.setColor(c);
            // The frame is kept in applet coordinates. editArea and closeUpBounds must be non-null
            // here.
            closeUpBounds.setBounds(visibleRect);
        }
    }

    public final void handle_pressNavigator() {
        editEnabled = !editEnabled;
        repaint();
    }
    
    public final void handle_pressCloseUp() {
        // Repeated presses are ignored while a close-up request is outstanding.
        if (closeUpRequested)
            return;
        closeUpRequested = true;
        finishTurn();
    }
    
    private final boolean isCloseUpActive() {
        return closeUpActive;
    }
    
    private final void setCloseUpActive(boolean b) {
        closeUpActive = b;
        // Activating the close-up clears the pending flag; deactivating leaves it as it is.
        if (b)
            closeUpPending = false;
    }
    
    private final boolean isNearPress(int x, int y) {
        // Counts as near when both offsets are at most 4 pixels.
        return Math.abs(lastClick.x - x) < 5 
        && Math.abs(lastClick.y - y) < 5; 
    }
    
    private final boolean isDragComplete() {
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
    
    
    public final void mouseExited(MouseEvent mouseevent) {
        int i = mouseevent.getX(),
            j = mouseevent.getY();

        // The drag point is stored relative to the book area.
        int k = i - bookArea.x,
            l = j - bookArea.y;
        dragPoint.x = k;
        dragPoint.y = l;


        if (isBookmarkReady()) {
            linkTool.reset();
        }
        

        if (hasEffectPending()) {
            annotationTool.clearState();
        }

        hotspotIndex = 0;
        hotspotsEnabled = false;
        
        // -1,-1 marks that the pointer is outside the applet.
        cursorPoint.setLocation(-1, -1);
        cursorPos.setLocation(-1, -1);
        repaint();
        return;
    }

    private final boolean canShowCloseUp() {
        if (autoScroll || (editState != null && editState.enabled)) {
            return false;
        }
        if (firstCloseUpPage > 0 && hotspotsEnabled && !busy
                && (linkTool == null || !linkTool.isActive())
                && (annotationTool == null || !annotationTool.isPressed())
                && !closeUpLocked && !autoScroll) {
            // Allowed from firstCloseUpPage up to and including currentPage. canTurnPage uses the
            // same test but excludes currentPage.
            return getZoomLevel() >= firstCloseUpPage && getZoomLevel() <= currentPage;
        }
        return false;
    }

    private final boolean canShowNavigator() {
        return annotationTool != null && annotationTool.isReady()
                && getZoomLevel() > pageIndexes[0] && !checkPending;
    }
    
    private final boolean canTurnPage() {
        if (firstCloseUpPage > 0 && hotspotsEnabled && !busy
                && (linkTool == null || !linkTool.isActive())
                && (annotationTool == null || !annotationTool.isPressed())
                && !closeUpLocked && !autoScroll) {
            return getZoomLevel() >= firstCloseUpPage && getZoomLevel() < currentPage;
        }
        return false;
    }

    public final int handle_getSecurityLevel() {
        return checkCount;
    }
    
}

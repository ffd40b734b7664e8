package fenveRa;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.Vector;
import netscape.javascript.JSObject;

public class dBook extends Applet
    implements Runnable, MouseListener, MouseMotionListener, ActionListener, KeyListener
{

    private final void initPageArrow()
    {
        String s = getParameter("ImagePageArrow");
        if(s != null)
        {
            // If zoomView is null, this returns early, which also skips the initial turnPage
            // below.
            linkTool = new PageArrow(bookArea, trimBounds, this);
            int i = splitPairs(s, ";");
            linkTool.loadParams(i, paramNames, paramValues);
            if(zoomView == null)
                return;
            linkTool.layout(zoomView);
        }
        if(startZoomOn)
            turnPage();
    }

    public final void paintNavigation(Graphics g)
    {
        if(!isBookmarkReady())
            return;
        if(doublePage)
        {
            // An arrow is painted only when the page is not at the start or end of the book. While
            // a close-up is pending, the previous pages must also pass that test.
            if(!isBeyondStart(leftPage) && (!closeUpPending || !isBeyondStart(prevLeftPage)))
            {
                linkTool.paintLeft(g);
                linkTool.paintOver(g, touchPoint);
            }
            if(!isBeyondEnd(rightPage) && (!closeUpPending || !isBeyondEnd(prevRightPage)))
            {
                linkTool.paintRight(g);
                linkTool.paintOver(g, touchPoint);
            }
        } else
        {
            if(!isBeyondStart(singlePage) && (!closeUpPending || !isBeyondStart(leftPageAlt)))
            {
                linkTool.paintLeft(g);
                linkTool.paintOver(g, touchPoint);
            }
            if(!isBeyondEnd(singlePage) && (!closeUpPending || !isBeyondEnd(leftPageAlt)))
            {
                linkTool.paintRight(g);
                linkTool.paintOver(g, touchPoint);
            }
        }
    }

    private final int getTargetZoom()
    {
        if(startZoomOn)
            return pageIndexes[1];
        else
            return pageIndexes[0];
    }

    private final int getZoomLevel()
    {
        return currentChapter;
    }

    private final void setZoomLevel(int i)
    {
        currentChapter = i;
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
        if(pageLoader != null && workerThread != null)
        {
            try
            {
                pageLoader.running = false;
                workerThread.join(3000L);
            }
            catch(InterruptedException interruptedexception1) { }
            if(workerThread.isAlive())
                workerThread.stop();
            workerThread = null;
            pageLoader.release();
            pageLoader = null;
        }
        if(workerThread != null)
        {
            if(workerThread.isAlive())
                workerThread.stop();
            workerThread = null;
        }
        if(pageLoader != null)
        {
            pageLoader.release();
            pageLoader = null;
        }
        if(backBuffer != null)
        {
            backBuffer.flush();
            backBuffer = null;
        }
        for(int i = lastPageIndex; i > 0; i--)
            flushPage(i);

        for(int j = firstPage2; j <= lastPage; j++)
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
        if(hiddenViewImage != null)
        {
            hiddenViewImage.flush();
            hiddenViewImage = null;
        }
        if(linkImageCache != null)
            linkImageCache.flushImages();
        if(linkHandler != null)
            linkHandler.dispose();
        if(bookmarkTool != null)
            bookmarkTool.releaseImages();
        if(annotationTool != null)
            annotationTool.releaseImages();
        if(linkTool != null)
            linkTool.flushImages();
        if(pageController != null)
            pageController.flush2();
        if(autoPlayer != null)
            autoPlayer.flushImages();
        if(bookmarks != null)
            bookmarks.clearImages();
        if(bookLoader != null)
            bookLoader.release();
        if(leftZoomImage != null)
        {
            leftZoomImage.flush();
            leftZoomImage = null;
        }
        if(rightZoomImage != null)
        {
            rightZoomImage.flush();
            rightZoomImage = null;
        }
        if(leftZoomAlt != null)
        {
            leftZoomAlt.flush();
            leftZoomAlt = null;
        }
        if(rightZoomAlt != null)
        {
            rightZoomAlt.flush();
            rightZoomAlt = null;
        }
        if(bookButtonA != null)
        {
            bookButtonA.release();
            bookButtonA = null;
        }
        if(bookButtonB != null)
        {
            bookButtonB.release();
            bookButtonB = null;
        }
        if(bookButtonC != null)
        {
            bookButtonC.release();
            bookButtonC = null;
        }
        if(bookButtonD != null)
        {
            bookButtonD.release();
            bookButtonD = null;
        }
        // Hotspot images are released only once ready2 has been set.
        if(ready2)
        {
            for(int k = firstVisiblePage; k <= lastVisiblePage; k++)
                hotspotArray[k].releaseImages();

        }
        if(popupWindow != null)
        {
            popupWindow.dispose();
            popupWindow = null;
        }
        ready3 = false;
        System.out.println("end of destroy...");
    }

    // Sends an HTTP range request for part of the media file and parses the reply header
    private final HttpResponseHeader sendRangeRequest(URL url, String s, OutputStream outputstream, DataInputStream datainputstream)
    {
        try
        {
            // The range is placed as given, for example "0-1023". HTTP/1.1 requires the Host
            // header, and the blank line ends the request.
            String s1 = "GET " + url.getFile() + " HTTP/1.1\r\n" + "RANGE: bytes=" + s + "\r\n" + "Host: " + url.getHost() + "\r\n" + "Accept: */*\r\n" + "\r\n";
            outputstream.write(s1.getBytes());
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

    private final String callScript(Applet applet, String s, String as[])
    {
        String s1 = null;
        JSObject jsobject = null;
        Object obj = null;
        try
        {
            jsobject = JSObject.getWindow(applet);
            obj = jsobject.call(s, as);
            // A null result from the script makes toString throw. That exception is caught, so the
            // method returns null both on failure and when the script returns nothing.
            s1 = obj.toString();
            return s1;
        }
        catch(Exception exception)
        {
            System.out.println("[ETCInfo:callScriptFunc()] JSException : JSObject\ub97c \uc0dd\uc131\ud558\uc9c0 \ubabb\ud588\uc2b5\ub2c8\ub2e4.");
            System.out.println(exception.toString());
        }
        return null;
    }

    public final void handle_setHiddenView(String s)
    {
        if(s == null || s.length() == 0)
            return;
        Image image = getImage(getCodeBase(), s);
        image.getWidth(this);
        MediaTracker mediatracker = new MediaTracker(this);
        mediatracker.addImage(image, 0);
        try
        {
            mediatracker.waitForID(0);
            if(mediatracker.isErrorID(0))
                System.out.println("Loading Error exists : " + s);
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
            hiddenViewBuffer = createImage(viewSize.width, viewSize.height);
            Graphics g = hiddenViewBuffer.getGraphics();
            g.drawImage(image, 0, 0, viewSize.width, viewSize.height, this);
            g.dispose();
        }
        image.flush();
        image = null;
        // Page access stays restricted until a hidden view image is ready.
        loader.restrictPages = !hiddenViewReady;
    }

    private final void drawZoomCursor(Graphics g)
    {
        Rectangle rectangle = zoomView.getZoomRect();
        if(bookmarkTool != null)
        {
            bookmarkTool.paintFrame(g, rectangle);
            if(getZoomLevel() < currentPage)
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
        if(isManualMode())
            bookmarkTool.paintButtons(g, rectangle, currentPage, pageIndexes[2]);
    }

    private final Color getColorParameter(String s)
    {
        String s1 = getParameter(s);
        // The parameter is read as a hexadecimal RGB value, for example "FF0000" for red. A
        // missing parameter or a value that does not parse yields null, so callers must handle a
        // null color.
        try
        {
            return new Color(Integer.parseInt(s1, 16));
        }
        catch(Exception exception) { }
        return null;
    }

    private final boolean isBeyondView(int i, int j)
    {
        // With orientation 1 only the x coordinate is tested; otherwise only y is. In double-page
        // mode the limit is the whole view, and in single-page mode it is one page.
        if(zoomView.orientation == 1)
        {
            if(doublePage)
            {
                if(i > viewSize.width)
                    return true;
                else
                    return false;
            }
            if(i > pageSize.width)
                return true;
            return false;
        }
        if(doublePage)
        {
            if(j > viewSize.height)
                return true;
            else
                return false;
        }
        if(j > pageSize.height)
            return true;
        return false;
    }

    private final void loadPageImage2(int i, int j) throws ArrayIndexOutOfBoundsException
    {
        try
        {
            // Tile i of level j lives in flat slot i + pageOffsets2[j]. A slot already marked
            // loaded is skipped, so no tile is requested twice.
            if(pageLoaded[j][i + pageOffsets2[j]])
                return;
            if(mediaUrl == null)
            {
                URL url1 = new URL(getCodeBase(), documentPath);
                // The file name follows the pattern <page name>__<N>by<N>__<tile>.jpg. For
                // example, pageIds[j] = 4 and i = 3 gives "<name>__4by4__3.jpg".
                pageImages[j][i + pageOffsets2[j]] = getImage(url1, "" + pageNames[rightPage] + "__" + pageIds[j] + "by" + pageIds[j] + "__" + i + ".jpg");
            } else
            if(mediaUrl.getProtocol().equals("http"))
            {
                // over HTTP the tile is fetched on its own thread
                Rectangle rectangle = new Rectangle(i, j, rightPage, 0);
                BookPaintThread bookpaintthread = new BookPaintThread(rectangle, this);
                bookpaintthread.start();
                Thread.currentThread();
                Thread.yield();
                // Over HTTP the slot is marked loaded as soon as the thread starts, before the
                // image arrives, so a repaint does not start a second fetch.
                pageLoaded[j][i + pageOffsets2[j]] = true;
                return;
            } else
            {
                pageImages[j][i + pageOffsets2[j]] = getPageImage(rightPage, j, i);
                // A null image leaves the slot unmarked, so the tile is requested again on the
                // next call.
                if(pageImages[j][i + pageOffsets2[j]] == null)
                    return;
            }
            mediaTrackers[j].addImage(pageImages[j][i + pageOffsets2[j]], i + pageOffsets2[j]);
            pageLoaded[j][i + pageOffsets2[j]] = true;
        }
        catch(Exception exception1)
        {
            System.out.println(exception1.toString());
        }
    }

    /**
     * Each "javascript:" marker is cut out together with the one character just before it. The
     * loop repeats until no marker is left, so a string holding several markers loses all of them.
     */
    private final void evalJavascript(String s)
    {
        for(int i = s.indexOf("javascript:"); i >= 0; i = s.indexOf("javascript:"))
            s = s.substring(0, i - 1) + s.substring(i + 11, s.length());

        JSObject jsobject = null;
        Object obj = null;
        try
        {
            jsobject = JSObject.getWindow(this);
            // The script is wrapped in a named function whose body catches and drops any script
            // error, then the function is called. A failing script therefore never reaches Java,
            // and JSObject failures are ignored as well.
            String s1 = "function dBook_th5uecuw29e8(){\t\t\t\t";
            s1 = s1 + "\ttry {\t\t\t\t\t\t\t\t\t";
            s1 = s1 + s;
            s1 = s1 + ";\t\t\t\t\t\t\t\t\t";
            s1 = s1 + "\t} catch (e) {  }\t\t\t\t\t\t";
            s1 = s1 + "}\t\t\t\t\t\t\t\t\t\t\t";
            jsobject.eval(s1);
            jsobject.call("dBook_th5uecuw29e8", null);
        }
        catch(Exception exception) { }
    }

    private final void zoomOut()
    {
        if(checkPending && getZoomLevel() <= pageIndexes[2])
            updateFrame();
        if(getZoomLevel() != pageIndexes[1]) {
            if(getZoomLevel() == pageIndexes[2]) {
                // Leaving level pageIndexes[2] restores the default book bounds and resets
                // zoomClip to half the book area. For example, a 800x600 area gives a 400x300
                // clip.
                bookArea.setBounds(defaultBounds);
                zoomClip.setBounds(0, 0, bookArea.width >> 1, bookArea.height >> 1);
                fireEventNoArgs("endZoom");
                layoutNavigator(bookArea);
                busy = false;
                setZoomLevel(getZoomLevel() - 1);
                // Cached images from the new level up to lastPageIndex are flushed, so only lower
                // levels stay in memory.
                for(int i = getZoomLevel(); i <= lastPageIndex; i++)
                    flushPage(i);

                clearRenderPending();
                if(isBookLoaded()) {
                    if(doublePage) {
                        if(rightToLeft)
                            bookManager.endInteraction(leftPage);
                        else
                            bookManager.endInteraction(rightPage);
                    } else {
                        bookManager.endInteraction(singlePage);
                    }
                }
            } else {
                if(hasEffectPending())
                    annotationTool.movePad(touchPoint.x, touchPoint.y);
                setZoomLevel(getZoomLevel() - 1);
                for(int j = getZoomLevel(); j <= lastPageIndex; j++)
                    flushPage(j);

            }
        } else {
            // At the base level with startZoomOn, there is nothing further to zoom out to.
            if(startZoomOn)
                return;
            endZoomAndReset();
            zoomView.resetLevel();
            loader.runMode();
        }
        fireEventNoArgs("onZoomOut");
        zoomView.zoomOutAtCenter();
    }

    private final void turnPage()
    {
        if(checkPending)
            resetView();
        checkPending = false;
        endRotate();
        setFlipping(false);
        // zoomInAt runs once for each level between the current one and the target i. Zooming
        // stops short when target i would exceed currentPage.
        if(getTargetZoom() > pageIndexes[0]) {
            if(initStep > -1) {
                return;
            }
            if(closeUpPending) {
                return;
            }
            int i = getZoomLevel() + 1;
            // The target level is at least pageIndexes[2].
            if(i < pageIndexes[2])
                i = pageIndexes[2];
            if(i > currentPage) {
                return;
            }
            // From level pageIndexes[0] this first recurses once to move the view up a level
            // before the zoom loop runs.
            if(getZoomLevel() == pageIndexes[0])
                turnPage();
            for(int j = getZoomLevel(); j < i; j++) {
                int k = bookArea.width / 2;
                int l = bookArea.height / 2;
                if(closeUpDrawn) {
                    if(zoomView.getZoomRect().contains(k, l) && zoomInAt(k, l))
                        zoomView.zoomInAtCenter();
                } else
                if(zoomInAt(k, l))
                    zoomView.zoomInAtCenter();
            }

        } else
        if(getZoomLevel() == pageIndexes[0])
        {
            loader.pause();
            if(currentPage > pageIndexes[1])
                setZoomLevel(pageIndexes[1]);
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
        loader.setPage(startPage);
        String as[] = {
            Integer.toString(checkCount)
        };
        fireJsEvent("setSecurityLevel", as);
        fireEventNoArgs("changePage");
        do
        {
            if(!running)
                break;
            // once the book is unloading, the CRM data is sent a single time and the thread ends
            if(isBookLoaded() && unloading && !dataSent)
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
                int i = 0;
                if(doublePage)
                    i = rightPage;
                else
                    i = singlePage;
                if(mediaUrl == null)
                    bookManager.setImageFormat("JPG");
                else
                    bookManager.setImageFormat("HDM");
                bookManager.sendCrmData(lastVisiblePage, lastPage, lastPageIndex, hotspotArray, url, flag, i);
                dataSent = true;
                break;
            }
            // While the preloader is busy, the loop only polls every 50 ms and skips painting and
            // page turning.
            if(pageLoader.loading)
            {
                try
                {
                    Thread.sleep(50L);
                }
                catch(InterruptedException interruptedexception1) { }
                continue;
            }
            // Link data is parsed once, after ready3. If parsing throws, linkReady stays false and
            // parsing is retried on the next pass.
            if(!linkReady && ready3)
            {
                try
                {
                    loadLinkParams();
                    linkReady = true;
                    fireEventNoArgs("endInitLink");
                }
                catch(Exception exception)
                {
                    System.out.println("An exception has occured during parsing link data : " + exception.toString());
                }
            }
            if(closeUpPending)
                sleepMillis(50);
            if(isCloseUpActive())
            {
                if(loaded)
                {
                    pause(delayTime);
                    int j = 0;
                    int k = 0;
                    int l;
                    int i1;
                    if(doublePage)
                    {
                        l = Math.max(leftPage, rightPage);
                        i1 = Math.min(leftPage, rightPage);
                    } else
                    {
                        i1 = l = singlePage;
                    }
                    // When flipForward ^ rightToLeft is true, pages advance toward lastPage.
                    // Reaching either end reverses the direction. Only at the far end, and only
                    // with repeat set, does playback restart.
                    if(flipForward ^ rightToLeft && l >= lastPage)
                    {
                        updateFrame();
                        flipForward = !flipForward;
                        if(repeat)
                        {
                            if(rightToLeft)
                                turnPage2();
                            else
                                refreshPage();
                            flipPages(!rightToLeft);
                        }
                    } else
                    if(!(flipForward ^ rightToLeft) && i1 == firstPage2)
                    {
                        updateFrame();
                        flipForward = !flipForward;
                    } else
                    if(!loaded)
                    {
                        setCloseUpActive(true);
                        setFlipping(false);
                    } else
                    {
                        setCloseUpActive(false);
                        setFlipping(true);
                        advancePage(flipForward);
                    }
                }
                flipDone = false;
            } else
            if(getFlipping())
            {
                if(getZoomLevel() != getTargetZoom())
                    setCloseUpActive(true);
                if(!closeUpRequested)
                    repaint();
            }
            repaint();
            // Each pass of the loop waits about 300 ms, which sets the repaint and auto-play rate.
            sleepMillis(300);
            if(bookManager != null && linkReady && !bookManager.isStarted())
                if(bookManager.start(getCodeBase(), getDocumentBase(), lastPage, lastVisiblePage))
                    ;
        } while(true);
        System.out.println("End of Thread...!");
    }

    // if interrupted early, sleeps again for the time that is left
    private final void pause(long l)
    {
        lastTickTime = System.currentTimeMillis();
        try
        {
            Thread.sleep(l);
        }
        catch(InterruptedException interruptedexception)
        {
            // After any interruption flipDone ends up true. The run loop later sets it back to
            // false.
            flipDone = false;
            flipDone = true;
            resumeTickTime = System.currentTimeMillis();
            if(resumeTickTime < lastTickTime + l)
            {
                long l1 = lastTickTime + l - resumeTickTime;
                pause(l1);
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

    private final boolean hitTestArea(LinkArea linkarea, int i, int j)
    {
        if(linkarea == null)
            return false;
        int k = linkarea.groupId;
        Rectangle rectangle = linkarea.areaBounds;
        if(rectangle == null)
            return false;
        if(rectangle.contains(i, j))
        {
            // The matching area's groupId is stored in linkIndex as a side effect of a hit.
            linkIndex = k;
            return true;
        }
        return false;
    }

    private final boolean findHitArea(int i, int j, int k)
    {
        if(pageLists[i] == null)
            return false;
        LinkArea linkarea = null;
        int l = pageLists[i].size();
        // Only areas with urlValid are tested, and the first hit in list order wins. A page with
        // no list never hits.
        for(int i1 = 0; i1 < l; i1++)
        {
            linkarea = (LinkArea)pageLists[i].elementAt(i1);
            if(linkarea != null && linkarea.urlValid && hitTestArea(linkarea, j, k))
                return true;
        }

        return false;
    }

    public final void handle_addCRMData(String s)
    {
        if(s == null || s.length() == 0)
            return;
        if(isBookLoaded())
        {
            // Input is a string of "&"-separated pairs. It is ignored until the book has loaded,
            // and also when it contains no pairs.
            int i = splitPairs(s, "&");
            if(i > 0)
                bookManager.setExtraParams(i, paramNames, paramValues);
        }
    }

    public final void mouseEntered(MouseEvent mouseevent)
    {
        int i = mouseevent.getX();
        int j = mouseevent.getY();
        // The pointer position is stored relative to the book area's top-left corner.
        int k = i - bookArea.x;
        int l = j - bookArea.y;
        dragPoint.x = k;
        dragPoint.y = l;
        hotspotsEnabled = true;
        repaint();
    }

    public final void actionPerformed(ActionEvent actionevent)
    {
        if(pageNumberField == actionevent.getSource())
        {
            try
            {
                // Text that is not a number is ignored. The field is cleared in either case.
                int i = Integer.parseInt(pageNumberField.getText());
                requestPage(i);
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
        if(autoScroll)
            paintTwoPageFlip(g);
        else
        {
            int i = loader.getCurrentPage();
            // In double-page mode a spread always starts on an even index, so an odd page is moved
            // down. For example, page 5 becomes 4.
            if(i % 2 != 0 && doublePage)
            {
                i--;
                loader.setPage(i);
            }
            if(sizeUnknown)
            {
                g.clearRect(0, 0, getSize().width, getSize().height - 20);
                Color color = g.getColor();
                g.setColor(errorColor);
                g.drawString("Image Error : ", 10, 20);
                g.drawString(pageNames[firstPage2] + ".jpg", 10, 36);
                g.setColor(color);
                sleepMillis(1000);
            }
            // If either half of the spread is missing, the lower index is queued and painting
            // stops. dragPoint is then left unchanged for this frame.
            if(!pageLoader.loading)
                if(pageImages[0][leftPage] == null || pageImages[0][rightPage] == null)
                {
                    pageLoader.enqueue(Math.min(leftPage, rightPage));
                    return;
                } else
                {
                    if(initStep > -1)
                        advanceInit();
                    if(getZoomLevel() == pageIndexes[0])
                    {
                        paintSpread(pageImages[0][leftPage], pageImages[0][rightPage], g);
                        if(linksChanged)
                            paintVisiblePages(g);
                        paintDescription(g);
                        paintNavigation(g);
                        if(isLinkPageShown())
                            drawFocusFrame(g);
                        if(linksChanged)
                            paintDescription2(g);
                    } else
                    if(getZoomLevel() == pageIndexes[1])
                    {
                        paintSpread(pageImages[0][leftPage], pageImages[0][rightPage], g);
                        if(linksChanged)
                            paintVisiblePages(g);
                        paintDescription(g);
                        if(linksChanged)
                            paintDescription2(g);
                        paintNavigation(g);
                        if(isLinkPageShown())
                            drawFocusFrame(g);
                        if(!ignoreDrag && canTurnPage())
                        {
                            paintSelection(g1);
                            drawnPartial = true;
                            paintPages(g);
                        }
                    } else
                    {
                        if(checkPending)
                        {
                            paintSpread(pageImages[0][leftPage], pageImages[0][rightPage], g);
                            drawCloseUp(pageImages[0][i], g);
                            drawZoomCursor(g);
                        } else
                        {
                            drawZoomImage(g);
                        }
                        if(linksChanged)
                            paintVisiblePages(g);
                        if(isLinkPageShown())
                            drawFocusFrame(g);
                        if(linksChanged)
                            paintDescription2(g);
                        if(!checkPending && isSlideMode())
                            drawNavigator(g, bookArea);
                    }
                }
            dragPoint.x = touchPoint.x;
            dragPoint.y = touchPoint.y;
        }
    }

    private final String version = "1.57.03";
    private final String buildNumber = "1074";
    private final String releaseCode = "F0909";
    private String bookName;
    private final int shortDelay = 1000;
    private final int longDelay = 2000;
    private int currentDelay = 1000;
    private boolean ready = true;
    private final int defaultStep = 1;
    private int pageIds[];
    private int pageOffsets[];
    private int pageOffsets2[];
    private final int defaultSize = 100;
    private final int defaultZoom = 100;
    private final int cycleDelay = 1000;
    private boolean sizeUnknown;
    private boolean autoScroll = true;
    public boolean closeUpPending = false;
    public boolean closeUpActive = false;
    private boolean loaded;
    private boolean busy2;
    /**
     * Each of the 5 rows of pageLoaded matches the row of the same index in pageImages and
     * mediaTrackers.
     */
    private boolean pageLoaded[][] = new boolean[5][];
    private int pageIndexes[];
    private int currentChapter;
    private int currentPage;
    private int lastPageIndex;
    protected int firstPage2;
    protected int lastPage;
    protected String bookId;
    protected String pageNames[];
    private Point touchPoint = new Point();
    private Point dragPoint = new Point();
    private Dimension viewSize;
    private Dimension pageSize;
    private Rectangle bookArea;
    private Rectangle defaultBounds = new Rectangle();
    private Rectangle trimBounds;
    private Color errorColor;
    private Image backBuffer = null;
    protected Image pageImages[][] = new Image[5][];
    protected Image leftImage = null;
    protected Image farImage = null;
    protected Image backImage = null;
    protected Image nextImage = null;
    private URL mediaUrl = null;
    private String documentPath = null;
    private Socket socket = null;
    private RandomAccessFile hdmFile = null;
    protected MediaTracker mediaTrackers[];
    private Thread loaderThread;
    private PageNavigator loader;
    private int linkIndex = -1;
    private boolean closeUpDrawn = false;
    private Rectangle zoomClip = new Rectangle();
    private int prevLeftPage;
    private int prevRightPage;
    private int leftPage;
    private int rightPage;
    private boolean flipForward;
    private int delayTime = 1000;
    private boolean flipDone = false;
    private TextField pageNumberField;
    BookmarkBar bookmarks = null;
    ImageFrame bookLoader;
    private boolean checkPending = true;
    private boolean ignoreDrag = false;
    private Thread workerThread;
    private PagePreloader pageLoader;
    private long lastTickTime;
    private long resumeTickTime;
    private boolean linksChanged = true;
    private int firstVisiblePage = 1;
    private int lastVisiblePage;
    private LinkArea hotspotArray[];
    private boolean rightToLeft = false;
    private String paramNames[] = null;
    private String paramValues[] = null;
    private boolean startZoomOn = true;
    private boolean hotspotsEnabled = false;
    private boolean drawnPartial = false;
    private int crossLength = 20;
    private int crossThickness = 2;
    private int initStep = 0;
    private PageShadow pageController;
    private ScrollArrows annotationTool;
    private PageArrow linkTool;
    private CloseUpBox bookmarkTool;
    public int startPage = 0;
    private boolean ready2 = false;
    private PageLabel autoPlayer;
    private Vector pageLists[];
    private boolean repeat = false;
    private LinkParamLoader linkImageCache;
    private Splash linkHandler;
    private boolean linkReady = false;
    private boolean ready3 = false;
    private Image leftZoomImage;
    private Image rightZoomImage;
    private Image leftZoomAlt;
    private Image rightZoomAlt;
    private CrmReporter bookManager = null;
    boolean unloading = false;
    boolean dataSent = false;
    boolean doublePage = true;
    int singlePage = -1;
    int leftPageAlt = -1;
    private Image hiddenViewImage = null;
    private boolean busy = false;
    int checkCount = -1;
    Image hiddenViewBuffer = null;
    boolean hiddenViewReady = false;
    PageLayout zoomView = null;
    ToolWindow popupWindow = null;
    private boolean closeUpRequested = false;
    BufferedSprite bookButtonA = null;
    BufferedSprite bookButtonB = null;
    BufferedSprite bookButtonC = null;
    BufferedSprite bookButtonD = null;
    boolean running = true;
}

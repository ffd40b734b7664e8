package fenveRa;

import java.applet.Applet;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.StringTokenizer;

public class dBook extends Applet
    implements Runnable, MouseListener, MouseMotionListener, ActionListener, KeyListener {

    private final String version = "1.57.03";

    private int currentDelay = 1000;

    private boolean ready = true;

    private int[] pageOffsets;

    private URL mediaUrl = null;

    private Socket socket = null;

    private RandomAccessFile hdmFile = null;

    private int headerLength = 0;

    private byte encodingMode = 0;

    private byte[] copyrightBytes = null;

    private Thread loaderThread;

    private PageNavigator loader;

    private Thread workerThread;

    private PagePreloader pageLoader;

    private String[] infoFields = null;

    private AutoPlayer autoPlayer;

    private int bufferPercent = 100;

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

    boolean running = true;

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
                                if (appVersion.equalsIgnoreCase(siteDomains[
                                        sc])) {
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
                location = replaceAll(location, "file:/", "");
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
                                new String("Content-Length")), 10);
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
                        parseHeader(headerLength2, tmpBuf, index2);
                    }
                }

                if (res != null && "close".equalsIgnoreCase(res.getHeader("Connection"))) {
                    os.close();
                    is.close();
                    closeSocket(s);
                    this.socket = null;
                }

                return true;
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

        handle_setLinkArea(iPage, iX, iY, iWidth, iHeight, link);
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

        if (this.pageLoader != null && this.workerThread != null) {
            try {
                pageLoader.running = false;
                this.workerThread.join(3000);
            } catch (InterruptedException e) {
            }

            if (this.workerThread.isAlive()) {
                this.workerThread.stop();
            }

            this.workerThread = null;

            this.pageLoader.stop();
            this.pageLoader = null;
        }

        if (loader != null) {
            loader = null;
        }
    }
}

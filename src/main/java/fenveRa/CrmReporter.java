/*
 * Collects reading statistics for a paged book and posts them as one URL-encoded body to a
 * configured CRM address. configure must run first and enables reporting only with a non-empty
 * URL. start then sizes the per-page and per-link counters and sets started; each recording method
 * returns early until it has. While started, zoom points, link presses, and thread and interaction
 * times build up in fields that the methods share. sendCrmData closes the open timings, joins
 * buildBaseParams and buildDetailParams, and writes the result over a URLConnection, with per-page
 * numbers packed into comma-separated hex lists by toPaddedHex.
 */
package fenveRa;

import java.awt.Dimension;
import java.io.DataOutputStream;
import java.io.FilterOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;

public class CrmReporter {

  /**
   * Set only by setExtraParams; buildBaseParams adds each pair whose name and value are both
   * non-null to the report.
   */
  private String[] extraParamNames = null;
  private String[] extraParamValues = null;
  private String imageFormat = "HDM";

  private URL codeBase;
  private URL documentBase;
  /**
   * Set by configure when crmUrl is non-empty; start and sendCrmData return false until it is.
   */
  private boolean configured = false;
  /**
   * Set last by start; recording methods and sendCrmData return early while it is false.
   */
  private boolean started = false;

  /**
   * Decimal port from the "Port" key; makeCrmUrl parses it and rebuilds the target URL with it.
   */
  private String port;
  private String mediaId;
  private String extData;
  /**
   * Name of the flag appendLinkTag adds as name=true; while null, URLs are returned unchanged.
   */
  private String linkUrlTag;

  public String crmUrl;
  /**
   * Makes sendCrmData refuse a second send while one is in progress; cleared after each attempt.
   */
  private boolean sending = false;
  private boolean initialized = false;

  /**
   * Comma-separated 9-digit hex records of recorded zoom points, in recording order; zoomCount
   * holds how many.
   */
  private StringBuffer zoomCoordinates = new StringBuffer();
  private int zoomCount = 0;

  /**
   * Zoom points per page index, sized lastPage + 1 by start.
   */
  private int[]  zoomCounts = null;

  /**
   * Zoom point waiting for confirmZoomPoint; -1 in every field means none is pending.
   */
  private int pendingX = -1;
  private int pendingY = -1;
  private int pendingPage = -1;
  private int pendingAltPage = -1;
  private int pendingZoom = -1;
  private long pendingTime = -1;

  /**
   * Milliseconds a zoom must stay unchanged before its point is recorded, from the
   * "timeScrollZoom" key; negative turns tracking off.
   */
  private int scrollZoomTimeout = -1;
  /**
   * Press count per link at index linkIndex - 1; start allocates it only when links exist and
   * linkDataMode is 0 to 2, otherwise it stays null and presses are ignored.
   */
  private int[] linkPressCounts = null;

  /**
   * Milliseconds per page slot; with double pages one slot covers a spread, so start makes the
   * array half the page-image count.
   */
  private long[] threadDurations = null;

  private long threadStartTime;

  private long lastEventTime;

  /**
   * Per-slot time measured from markInteractionStart to endInteraction.
   */
  private long[] interactionDurations;
  private long interactionStartTime;
  private long interactionEndTime;


  /**
   * From the "LinkDataMode" key, kept in -1..2; -1 disables link counting.
   */
  private int linkDataMode = -1;

  private Date startDate = new Date();
  private String sessionId;
  private dBook book;
  private Dimension mediaSize ;
  private Dimension imageSize ;
  /**
   * When true, timings use slot (pageIndex - 1) >> 1, and a zoom x beyond the image width belongs
   * to altPage.
   */
  private boolean doublePage= true;
  private String browser;

  /**
   * endInteraction adds time only if this ran since the previous end, because that method resets
   * the start to -1.
   */
  public final void markInteractionStart() {
    interactionStartTime = System.currentTimeMillis();
  }


  /**
   * Tracking is active only when configure received a "timeScrollZoom" value. The default of -1
   * turns it off. The stored point waits for confirmZoomPoint to confirm or discard it.
   */
  public final void setPendingZoomPoint(int x, int y, int page, int altPage, int zoom) {
    if ((this.scrollZoomTimeout) < 0) return;

    this.pendingX = x;
    this.pendingY = y;
    this.pendingPage = page;
    this.pendingAltPage = altPage;
    this.pendingZoom = zoom;
    // A later call replaces the point, so only the newest one can be confirmed.
    this.pendingTime = System.currentTimeMillis();
    }


  public final boolean isStarted() { return this.started; }


  /**
   * Each point adds 9 hex digits: 3 for the page, 3 for x and 3 for y, with commas between
   * points. For example, page 2, x 300, y 16 gives "00212c010". The page counted must be at most
   * the lastPage given to start.
   */
  public final void recordZoomPoint(int x, int y, int page, int altPage) {
    // zoomCounts is null before start, so this guard also keeps the counter update below from
    // failing.
    if (!this.started) return;
    // The comma goes before every point but the first, so the string never starts or ends with
    // one.
    if (this.zoomCount > 0) this.zoomCoordinates.append(",");

    // On a double page, points on the right half are shifted back and counted under the other page
    int pageIndex = page;
    // For example, with doublePage and an image width of 500, x 620 on page 4 with altPage 5 is
    // stored as page 5, x 120.
    if ((this.doublePage) && (x > this.imageSize.width)) {
      pageIndex = altPage;
      x -= this.imageSize.width;
    }
    // toPaddedHex clamps, so any coordinate or page of 4096 or more is written as fff.
    this.zoomCoordinates.append(this.toPaddedHex(pageIndex, 3));
    this.zoomCoordinates.append(this.toPaddedHex(x, 3));
    this.zoomCoordinates.append(this.toPaddedHex(y, 3));
    this.zoomCount++;
    // These per-page totals become zoomcountinfo in buildDetailParams.
    this.zoomCounts[pageIndex]++;
  }


  /**
   * Adds linkUrlTag=true as the last query parameter, using '?' when the URL has none and '&'
   * otherwise; tag "crm" turns /a.html?x=1 into /a.html?x=1&crm=true. The URL passed in is
   * returned when no tag is set or the new URL cannot be built.
   */
  public final URL appendLinkTag(URL url) {
    URL linkUrl = url;
    if (this.linkUrlTag == null) return linkUrl;
    try {
      String possibleTag = "&";
      if (url.toString().lastIndexOf("?") <= -1) {
        possibleTag = "?";
      }
      return new URL(linkUrl.getProtocol(), linkUrl.getHost(), linkUrl.getPort(), linkUrl.getFile() + possibleTag + this.linkUrlTag + "=true");
    }
    catch (Exception ex) {
      System.out.println("Failed to append link URL tag : " + ex.toString());
    }
    return linkUrl;
  }


  /**
   * The arguments are compared with the pages and zoom level stored by setPendingZoomPoint. A
   * match older than scrollZoomTimeout ms is recorded. The pending point is cleared either way, so
   * each point is considered at most once.
   */
  public final void confirmZoomPoint(int page, int altPage, int zoom) {
    if (this.scrollZoomTimeout < 0) return;
    // Any difference in pages or zoom drops the pending point without recording it.
    if (((this.pendingPage == page) && (this.pendingAltPage == altPage)) && (this.pendingZoom == zoom)) {
      // A pendingTime of -1 means no pending point.
      if (this.pendingTime > 0 && System.currentTimeMillis() - this.pendingTime > this.scrollZoomTimeout) {
        // For example, with timeScrollZoom 2000, a point stored 2500 ms before this call is
        // recorded and one stored 1500 ms before is discarded.
        this.recordZoomPoint(this.pendingX, this.pendingY, this.pendingPage, this.pendingAltPage);
      }
      this.pendingX = -1;
      this.pendingY = -1;
      this.pendingPage = -1;
      this.pendingAltPage = -1;
      this.pendingZoom = -1;
      this.pendingTime = -1;
    } else {
      this.pendingX = -1;
      this.pendingY = -1;
      this.pendingPage = -1;
      this.pendingAltPage = -1;
      this.pendingZoom = -1;
      this.pendingTime = -1;
    }
  }


  /**
   * linkIndex is 1-based: link 1 increments slot 0, so valid indexes are 1..linkCount as given to
   * start.
   */
  public final void countLinkPress(int linkIndex) {
    if (!this.started) return;
    if (this.linkPressCounts == null) return;
    this.linkPressCounts[linkIndex - 1]++;
  }


  /**
   * Joins the pairs as key=value with '&', in Hashtable enumeration order, which is unspecified.
   * Values are URL-encoded as UTF-8, so an '&' or '=' in a value stays in it. Hashtable rejects
   * null values, so every put in the builders needs a non-null value.
   */
  private final String buildQuery(Hashtable params) {
    if (params == null) {
      throw new IllegalArgumentException("argument is null");
    }
    // Keys and values are cast to String, so anything else throws ClassCastException.
    Enumeration enumeration = params.keys();
    StringBuffer queryBuffer = new StringBuffer();
    boolean first = true;

    while (enumeration.hasMoreElements()) {
      if (!first) {
        queryBuffer.append('&');
      } else {
        first = false;
      }
      String key = (String)enumeration.nextElement();
      String value = (String)params.get(key);
      queryBuffer.append(key);
      queryBuffer.append('=');
      // Keys are appended without encoding, so they must already be valid in a query string.
      queryBuffer.append(URLEncoder.encode(value, StandardCharsets.UTF_8));
    }
    return queryBuffer.toString();
  }


  public final void setImageFormat(String format) {
    this.imageFormat = format;
  }


  /**
   * Starts the clock that endThread and sendCrmData measure from; within this class only start
   * calls it.
   */
  public final void markThreadStart() {
    this.threadStartTime = System.currentTimeMillis();
  }


  /**
   * Adds the time since markInteractionStart to pageIndex's slot and clears the start, so a second
   * call without a new mark adds nothing. With double pages, (pageIndex - 1) >> 1 puts pages 1 and
   * 2 in slot 0 and pages 3 and 4 in slot 1.
   */
  public final void endInteraction(int pageIndex) {
    if (!this.started) return;
    if (this.interactionStartTime > 0) {
      this.interactionEndTime = System.currentTimeMillis();
      if (this.interactionEndTime > this.interactionStartTime) {
        if (this.doublePage)
          this.interactionDurations[(pageIndex - 1) >> 1] += this.interactionEndTime - this.interactionStartTime;
        else {
          this.interactionDurations[pageIndex] += this.interactionEndTime - this.interactionStartTime;
        }
      }
    }
    this.interactionStartTime = -1;
  }


  /**
   * threadStartTime is not reset here, so each call adds the whole time since the last
   * markThreadStart to pageIndex's slot.
   */
  public final void endThread(int pageIndex) {
    if (!this.started) return;
    this.lastEventTime = System.currentTimeMillis();
    if (this.lastEventTime > this.threadStartTime) {
      if (this.doublePage)
        this.threadDurations[(pageIndex - 1) >> 1] += this.lastEventTime - this.threadStartTime;
      else {
        this.threadDurations[pageIndex] += this.lastEventTime - this.threadStartTime;
      }
    }
  }


  /**
   * Builds the descriptive half of the report: image location, media and image sizes, values from
   * BrowserInfo and the book, and any extra parameters.
   */
  private final String buildBaseParams(int linkNum, int lastNum, int zoomStep, LinkArea[] linkAreas, URL imageUrl, boolean isDoublePage)
  {
    Hashtable hashtable = new Hashtable();
    this.sessionId += System.currentTimeMillis();
    String urlString = imageUrl.toExternalForm();
    int slashIndex = urlString.lastIndexOf("/");
    hashtable.put("mediabase", urlString.substring(0, slashIndex + 1));
    String imageFile = urlString.substring(slashIndex + 1);
    hashtable.put("imagefile", imageFile);
    hashtable.put("linknum", Integer.toString(linkNum));
    hashtable.put("lastnum", Integer.toString(lastNum));
    hashtable.put("zoomstep", Integer.toString(zoomStep));
    hashtable.put("specversion", "0.6");
    hashtable.put("mediatype", "DigitalBook");
    hashtable.put("mediaid", this.mediaId);
    // Raw offset in whole hours without daylight saving; +5:30 (19800000 ms) truncates to 5.
    int timezoneOffset = TimeZone.getDefault().getRawOffset() / 3600 / 1000;
    hashtable.put("timezone", Integer.toString(timezoneOffset));
    String osVersion = BrowserInfo.getOSVersion();
    hashtable.put("ostype", osVersion);
    hashtable.put("mediasize_X", Integer.toString(this.mediaSize.width));
    hashtable.put("mediasize_Y", Integer.toString(this.mediaSize.height));
    hashtable.put("imagesize_X", Integer.toString(this.imageSize.width));
    hashtable.put("imagesize_Y", Integer.toString(this.imageSize.height));
    // codeBase and documentBase come from start, which must have run first.
    hashtable.put("codebase", this.codeBase.toString());
    hashtable.put("documentbase", this.documentBase.toString());
    // A missing LinkParams parameter is sent as an empty linkurl, because the Hashtable rejects
    // null.
    String linkParams = this.book.getParameter("LinkParams");
    if (linkParams == null) linkParams = "";
    hashtable.put("linkurl", linkParams);

    if ((this.extraParamNames != null) && (this.extraParamValues != null)) {
      int length = this.extraParamNames.length;
      int i;
      for (i = 0; i < length; i++) {
        // A pair with a null part is skipped. An extra name equal to a key put above replaces that
        // value but is itself replaced by doublepage, browser and the keys put after it.
        if ((this.extraParamNames[i] == null) || (this.extraParamValues[i] == null)) continue;
        hashtable.put(this.extraParamNames[i], this.extraParamValues[i]);
      }
    }
    String doublePageValue = null;
    if (isDoublePage) doublePageValue = "1"; else
      doublePageValue = "0";
    hashtable.put("doublepage", doublePageValue);
    hashtable.put("browser", this.browser);

    String langInfo = BrowserInfo.getLanguage(this.book);
    hashtable.put("browserlang", langInfo);
    String screenResolution = BrowserInfo.getScreenResolution(this.book);
    hashtable.put("scrnresol", screenResolution);
    String colorDepth = BrowserInfo.getColorDepth(this.book);
    hashtable.put("scrndepth", colorDepth);

    hashtable.put("imageformat", this.imageFormat);
    return this.buildQuery(hashtable);
  }


  /**
   * Builds the statistics half of the report. Each list holds comma-separated records, each a
   * 3-digit hex index followed by a 2-digit count or a 4-digit duration, and only for slots above
   * zero. linkCount bounds the link list and must not exceed the length of linkPressCounts.
   */
  private final String buildDetailParams(int linkCount)
  {
    Hashtable hashtable = new Hashtable();
    hashtable.put("zoomtotal", Integer.toString(this.zoomCount));
    StringBuffer listBuffer = new StringBuffer();

    String list;
    int i;
    // For example, zoomCounts {0, 3, 0, 17} gives "00103,00311".
    for (i = 0; i < this.zoomCounts.length; i++) {
      if (this.zoomCounts[i] <= 0) {
        continue;
      }
      listBuffer.append(",");
      listBuffer.append(this.toPaddedHex(i, 3));
      listBuffer.append(this.toPaddedHex(this.zoomCounts[i], 2));
    }
    list = listBuffer.toString();
    listBuffer.setLength(0);
    // Drops the comma written before the first record; with no records the list stays empty.
    if (list.length() > 0) list = list.substring(1); else
      list = "";
    hashtable.put("zoomcountinfo", list);
    hashtable.put("zoomcoordinfo", this.zoomCoordinates.toString());

    listBuffer.setLength(0);
    if (this.linkPressCounts != null) {
      for (i = 0; i < linkCount; i++) {
        if (this.linkPressCounts[i] <= 0) {
          continue;
        }
        listBuffer.append(",");
        listBuffer.append(this.toPaddedHex(i, 3));
        listBuffer.append(this.toPaddedHex(this.linkPressCounts[i], 2));
      }
    }
    list = listBuffer.toString();
    listBuffer.setLength(0);
    if (list.length() > 0) list = list.substring(1); else
      list = "";
    hashtable.put("linkpresslist", list);

    // Durations are reported in tenths of a second
    long durationSum = 0L;
    long durationValue = 0L;
    listBuffer.setLength(0);
    for (i = 0; i < this.threadDurations.length; i++) {
      if (this.threadDurations[i] <= 0) {
        continue;
      }
      listBuffer.append(",");
      // Integer division into tenths, so 2549 ms gives 25, written 0019. toPaddedHex caps each
      // entry at ffff, while the sum adds the uncapped value.
      durationValue = this.threadDurations[i] / 100L;
      durationSum += durationValue;
      listBuffer.append(this.toPaddedHex(i, 3));
      listBuffer.append(this.toPaddedHex((int)durationValue, 4));
    }
    list = listBuffer.toString();
    listBuffer.setLength(0);
    if (list.length() > 0) list = list.substring(1); else
      list = "";
    hashtable.put("thread_durationinfo", list);
    hashtable.put("thread_duration", Long.toString(durationSum));

    listBuffer.setLength(0);
    durationSum = 0L;
    durationValue = 0L;
    // Same encoding as the thread list, applied to interaction times.
    for (i = 0; i < this.interactionDurations.length; i++) {
      if (this.interactionDurations[i] <= 0) {
        continue;
      }
      listBuffer.append(",");
      durationValue = this.interactionDurations[i] / 100L;
      durationSum += durationValue;
      listBuffer.append(this.toPaddedHex(i, 3));
      listBuffer.append(this.toPaddedHex((int)durationValue, 4));
    }
    list = listBuffer.toString();
    listBuffer.setLength(0);
    if (list.length() > 0) list = list.substring(1); else
      list = "";
    hashtable.put("interaction_durationinfo", list);
    hashtable.put("interaction_duration", Long.toString(durationSum));

    return this.buildQuery(hashtable);
  }


  /**
   * Returns false without sending when the reporter is not configured or started, the URL is empty
   * or cannot be built, or a send is in progress. Before building the data, it closes the current
   * interaction and adds thread time to pageIndex's slot. The response is asked for, which sends
   * the request, but not read. The result is true only when both the write and the close succeed.
   */
  public final boolean sendCrmData(int linkNum, int lastNum, int zoomStep, LinkArea[] linkAreas, URL imageUrl, boolean isDoublePage, int pageIndex)
  {
    System.out.println("send CRMData to " + this.crmUrl + "......");

    if (!this.configured) {
      return false;
    }
    if (!this.started) return false;
    if (this.crmUrl.equals("")) return false;
    URL targetUrl = this.makeCrmUrl();
    if (targetUrl == null) return false;
    if (this.sending) return false;
    this.sending = true;
    boolean sent = true;

    this.endInteraction(pageIndex);
    this.lastEventTime = System.currentTimeMillis();
    if (this.doublePage)
      this.threadDurations[(pageIndex - 1) >> 1] += this.lastEventTime - this.threadStartTime;
    else {
      this.threadDurations[pageIndex] += this.lastEventTime - this.threadStartTime;
    }
    String baseParams = this.buildBaseParams(linkNum, lastNum, zoomStep, linkAreas, imageUrl, isDoublePage);
    // linkNum bounds the link list, so it must not exceed the linkCount given to start.
    String detailParams = this.buildDetailParams(linkNum);

    // The two halves, each already joined with '&', become one query string that forms the request
    // body.
    String postData = baseParams + "&" + detailParams;
    // Values are ASCII after URL encoding; only unencoded keys could depend on the default charset
    // used here.
    byte[] bytes = postData.getBytes();

    FilterOutputStream outputStream = null;
    try {
      URLConnection connection = targetUrl.openConnection();
      // With output enabled, an HTTP connection sends the body as a POST.
      connection.setDoOutput(true);
      outputStream = new DataOutputStream(connection.getOutputStream());
      if (outputStream != null) {
        outputStream.write(bytes);
        // The request goes out when the response is asked for; the response itself is not read.
        connection.getInputStream().close();
        System.out.println("finished sending CRMData to " + targetUrl.toExternalForm());
      }
    } catch (Exception e) {
      System.out.println("Failed to send CRM Data infos : " + e.toString());
      // A failing close also makes the result false, even when the data was already written.
      sent = false; } finally {
      if (outputStream != null) try {
          outputStream.close();
        } catch (Exception e) {
          System.out.println("Failed to send init CRM infos : " + e.toString());
          sent = false;
        }
    }
    // Also reached after a failed write, so a failed send does not block the next one.
    this.sending = false;
    return sent;
  }


  private final URL makeCrmUrl()
  {
    URL targetURL = null;
    try {
      if (this.crmUrl.indexOf("http:") == -1)
        targetURL = new URL(this.codeBase, this.crmUrl);
      else {
        targetURL = new URL(this.crmUrl);
      }
      if (this.port != null) {
        targetURL = new URL(targetURL.getProtocol(), targetURL.getHost(), Integer.parseInt(this.port, 10), targetURL.getFile());
      }
      return targetURL;
    } catch (MalformedURLException e) {
      System.out.println("[makeURL] Failed to send init CRM infos : " + e.toString());
    }
    return null;
  }


  /**
   * Only a non-empty crmUrl enables reporting. Null ids become "". The key/value pairs are read
   * only when extData is non-null. Keys match exactly, and both arrays need at least
   * paramCount entries.
   */
  public final void configure(String crmUrl, String mediaId, String extData, int paramCount, String[] paramKeys, String[] paramValues)
  {
    this.crmUrl = crmUrl;
    if (this.crmUrl == null) this.crmUrl = "";
    if (this.crmUrl.length() > 0) this.configured = true;

    this.mediaId = mediaId;
    if (this.mediaId == null) this.mediaId = "";

    this.extData = extData;
    if (this.extData == null) this.extData = "";
    else {
      // Unknown keys are ignored, and a later duplicate key overrides an earlier one.
      for (int i = 0; i < paramCount; i++) {
        if (paramKeys[i].equals("Port")) {
          this.port = paramValues[i];
        }

        else if (paramKeys[i].equals("LinkURLtag")) {
          this.linkUrlTag = paramValues[i];
        }

        else if (paramKeys[i].equals("timeScrollZoom")) {
          // A non-numeric timeScrollZoom or LinkDataMode throws NumberFormatException out of
          // configure.
          this.scrollZoomTimeout = Integer.parseInt(paramValues[i], 10);
        }

        else if (paramKeys[i].equals("LinkDataMode")) {
          this.linkDataMode = Integer.parseInt(paramValues[i], 10);
          // For example, 5 becomes -1, while 0, 1 and 2 are kept.
          if ((this.linkDataMode > 2) || (this.linkDataMode < -1)) this.linkDataMode = -1;
        }
      }
    }
  }


  /**
   * Fails unless configure enabled reporting. Valid pages are 0..lastPage.
   */
  public final boolean start(URL codeBase, URL documentBase, int lastPage, int linkCount)
  {
    if (!this.configured) return false;

    this.sessionId = ("" + System.currentTimeMillis());
    this.codeBase = codeBase;
    this.documentBase = documentBase;

    // Timing slots come from book.pageImages[0].length and are halved for double pages, so 20
    // images give 10 slots.
    if (this.doublePage) {
      this.threadDurations = new long[book.pageImages[0].length >> 1];
      this.interactionDurations = new long[book.pageImages[0].length >> 1];
    }
    else {
      this.threadDurations = new long[book.pageImages[0].length];
      this.interactionDurations = new long[book.pageImages[0].length];
    }

    this.zoomCounts = new int[lastPage + 1];
    for (int i = lastPage; i >= 0; i--) this.zoomCounts[i] = 0;

    // Without links or a LinkDataMode of 0..2, linkPressCounts stays null, and countLinkPress and
    // buildDetailParams skip links.
    if ((linkCount > 0) && (this.linkDataMode > -1)) {
      this.linkPressCounts = new int[linkCount];
      for (int i = 0; i < linkCount; i++) this.linkPressCounts[i] = 0;
    }
    // The first endThread or send measures from this moment.
    markThreadStart();

    this.started = true;
    return true;
  }


  /**
   * Copies the first paramCount pairs into new arrays, replacing any earlier set; both inputs need
   * at least paramCount entries. buildBaseParams reads them at send time, so this may be called
   * before or after start.
   */
  public final void setExtraParams(int paramCount, String[] paramKeys, String[] paramValues)
  {
    this.extraParamNames = new String[paramCount];
    this.extraParamValues = new String[paramCount];

    for (int i = 0; i < paramCount; i++) {
      this.extraParamNames[i] = paramKeys[i];
      this.extraParamValues[i] = paramValues[i];
    }
  }


  // Formats a value as a zero-padded hex string of the given number of digits, clamped to fit
  private final String toPaddedHex(int value, int digits) {
    int i;
    int maxValue = 1;
    // maxValue is 16 to the power digits, 4096 for 3 digits, so 5000 clamps to 4095 and prints
    // fff.
    for (i = 0; i < digits; i++) maxValue *= 16;
    if (value >= maxValue) value = maxValue - 1;
    String hexString = Integer.toHexString(value);
    // Shorter results are left-padded with zeros: 44 is 2c, padded to 02c for 3 digits.
    if (hexString.length() != digits) {
      if (hexString.length() > digits) hexString = hexString.substring(digits);
      else {
        i = digits - hexString.length();
        String padding = "";
        for (int j = 0; j < i; j++) padding += "0";
        hexString = padding + hexString;
      }
    }
    return hexString;
  }


  public final boolean isEnabled() {
    return this.configured;
  }


  /**
   * browser is read once here and reused by every report.
   */
  public CrmReporter(dBook book, Dimension mediaSize, Dimension imageSize, boolean doublePage) {
    this.mediaSize = mediaSize;
    this.imageSize = imageSize;
    this.book = book;
    this.doublePage = doublePage;
    this.browser = BrowserInfo.getBrowserVersion(this.book);
  }
}

/*
 * Tests that a book is read from an HDM file served over http or opened by file URL, that a folder
 * of plain page images is used in its place, and that a book locked to another domain is refused.
 * folder and book build a temporary page pointing at a file or an image folder, with pages made by
 * HdmWriter. The tests open it through Host or start, then showsPagesAndTiles waits for start-up,
 * checks both page colours and presses zoom level by level. For each level, tilesRead decodes the
 * tiles held for that level and reads each one's page colour and level mark. One test parses a
 * range reply's header on its own.
 */
package fenveRa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import browser.Browser;
import java.awt.Color;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;

/** Job 2 (pages of an HDM file over http and file:, the domain lock) and job 3 (plain images). */
class MediaTest {

  /** A folder with b.html, the sample page with its MediaInfo name changed or (null) its MediaInfo
   *  replaced by a mediaBase "pages" and image_name "pic". */
  static Path folder(String hdm) throws Exception {
    Path dir = Files.createTempDirectory("media");  // of mode 700: nginx's workers run as its starter
    String html = Files.readString(Host.STUBS.resolve("book/index.html"));
    // With null, the MediaInfo param becomes mediaBase "pages" and the name "sample" becomes
    // "pic", so the book looks for the pic files the image tests write under pages.
    html = hdm != null ? html.replace("sample.hdm", hdm)
        : html.replaceAll("<param name=\"MediaInfo\"[^>]*>", "<param name=\"mediaBase\" value=\"pages\">")
            .replace("value=\"sample\"", "value=\"pic\"");
    Files.writeString(dir.resolve("b.html"), html);
    return dir;
  }

  /** Opens the page like Host.open, without waiting for the start-up to end. */
  private static void start(Host host, URL page) throws Exception {
    Host.clear();
    host.browser = new Browser(page);
    // The browser hands back the book component, used as dBook by every later check.
    host.book = (dBook) host.browser.open();
  }

  private static Path book(int encodingType, int encodingMode) throws Exception {
    Path dir = folder("b.hdm");
    // The same 10 pages, 3 levels and 300 x 400 size that the plain image test writes as files.
    Files.write(dir.resolve("b.hdm"), HdmWriter.write(10, 3, encodingType, encodingMode, 300, 400));
    return dir;
  }

  /** Pages 0 and 1 painted; then each zoom step reads its tiles of the spread from the book. */
  private static void showsPagesAndTiles(Host host, int levels) throws Exception {
    Host.await("initFinished(''");
    // 40 px margin plus 20 across and 380 down lands in the lower left cell of a 300 x 400 page;
    // the right page starts 300 further, at 340.
    assertTrue(host.shows(40 + 20, 40 + 380, Host.cell(0)), "page 0 on the left");
    assertTrue(host.shows(340 + 20, 40 + 380, Host.cell(1)), "page 1 on the right");
    for (int level = 1; level <= levels; level++) {
      Host.clear();
      // Each press raises the zoom by one level, so the loop visits levels 1 up to the given
      // count.
      host.book.handle_pressZoom();
      Host.await("onZoomIn(''");
      tilesRead(host.book, level);
    }
  }

  /**
   * Waits for tiles of the level and checks each: a picture of page 0 (left slots) or 1 (right
   * slots, after 4^level) whose label reads "L<level>" (segments f and e of the digit: both dark
   * for 0, neither for 1, e only for 2).
   */
  private static void tilesRead(dBook book, int level) throws Exception {
    // Polls every 500 ms for up to 20 s, and stops after the first pass that saw any tile.
    long end = System.currentTimeMillis() + 20000;
    int seen = 0;
    while (seen == 0 && System.currentTimeMillis() < end) {
      Thread.sleep(500);
      // The copy keeps the walk over a fixed set of slots even if the book fills more of them
      // meanwhile.
      Image[] tiles = book.pageImages[level].clone();
      for (int i = 0; i < tiles.length; i++) {
        if (tiles[i] == null)
          continue;
        // Waits until the tile is fully decoded, so a broken tile shows up in isErrorAny rather
        // than as a blank picture.
        MediaTracker tracker = new MediaTracker(book);
        tracker.addImage(tiles[i], 0);
        tracker.waitForAll();
        assertFalse(tracker.isErrorAny(), "level " + level + " tile " + i + " decodes");
        BufferedImage tile = new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB);
        tile.createGraphics().drawImage(tiles[i], 0, 0, null);
        // Slots below 4^level belong to page 0: at level 1, slots 0..3 are page 0 and slots 4..7
        // are page 1.
        assertTrue(Host.near(Host.cell(i < 1 << 2 * level ? 0 : 1), new Color(tile.getRGB(20, 380))), "page");
        // Segment f is tested first, because a 0 darkens both f and e and would otherwise read as
        // 2.
        assertEquals(level, dark(tile, 60, 28) ? 0 : dark(tile, 60, 60) ? 2 : 1, "tile " + i + "'s level");
        seen++;
      }
    }
    assertTrue(seen > 0, "tiles of level " + level + " read");
  }

  private static boolean dark(BufferedImage image, int x, int y) {
    // A red channel under 80 counts as a dark segment.
    return new Color(image.getRGB(x, y)).getRed() < 80;
  }

  @Test
  void httpBooksOfBothTypesAndEveryModeShowPagesAndZoomTiles() throws Exception {
    // Each pair is {encodingType, encodingMode}: type 1 with mode 0, then type 2 with modes 1 and
    // 2.
    for (int[] variant : new int[][] {{1, 0}, {2, 1}, {2, 2}}) {
      try (Host host = new Host(book(variant[0], variant[1]))) {
        host.open("b.html");
        showsPagesAndTiles(host, 2);
        // A book served from its own host reports level 0; the locked book below reports 1.
        assertEquals(0, host.book.handle_getSecurityLevel());
        assertEquals(host.url("b.hdm").toString(), host.book.handle_getMediaURL());
      }
    }
  }

  @Test
  void aRangeReplysHeaderIsReadWholeAndEachFieldByItsName() throws Exception {
    // A 5000 character cookie pads the header, so the fields named after it are found only if the
    // whole header is read.
    String reply = "HTTP/1.1 206 Partial Content\r\nServer: nginx\r\nSet-Cookie: s=" + "c".repeat(5000)
        + "\r\nContent-Length: 4\r\nConnection: keep-alive\r\nAccess-Control-Expose-Headers: Content-Length, Server\r\n\r\nBODY";
    InputStream in = new ByteArrayInputStream(reply.getBytes());
    HttpResponseHeader header = new HttpResponseHeader(in);
    assertEquals("4 keep-alive nginx",
        header.getHeader("Content-Length") + " " + header.getHeader("Connection") + " " + header.getHeader("Server"));
    // The stream must be left exactly at the body, just past the blank line.
    assertEquals("BODY", new String(in.readAllBytes()));
  }

  @Test
  void aBookOpenedByFileUrlShowsPagesAndTiles() throws Exception {
    Path dir = book(2, 2);
    try (Host host = new Host(dir)) {
      // A file: URL is opened straight through a Browser rather than through the http host.
      start(host, dir.resolve("b.html").toUri().toURL());
      showsPagesAndTiles(host, 1);
      // For a file book the media URL is reported as a plain file path, not a file: URL.
      assertEquals(dir.resolve("b.hdm").toString(), host.book.handle_getMediaURL());
    }
  }

  @Test
  void plainImagesShowPagesAndZoomTiles() throws Exception {
    Path dir = folder(null);
    Path pages = Files.createDirectory(dir.resolve("pages"));
    // Level 0 is pic<n>.jpg; level L adds __<2^L>by<2^L>__<t> with t from 0 to 4^L - 1, e.g. level
    // 1, tile 3 of page 7 is pic7__2by2__3.jpg.
    for (int n = 0; n < 10; n++)
      for (int level = 0; level < 3; level++)
        for (int t = 0; t < 1 << 2 * level; t++)
          Files.write(pages.resolve("pic" + n + (level == 0 ? "" : "__" + (1 << level) + "by" + (1 << level) + "__" + t)
              + ".jpg"), HdmWriter.page(n, level, t, 300, 400));
    try (Host host = new Host(dir)) {
      host.open("b.html");
      showsPagesAndTiles(host, 2);
    }
  }

  @Test
  void plainImagesOfUnknownSizeOpenOnTheLastPage() throws Exception {
    Path dir = folder(null);
    // Both the last and the start number become 8, and only nine images, 0..8, are written.
    Files.writeString(dir.resolve("b.html"), Files.readString(dir.resolve("b.html"))
        .replaceAll("(image_lastnumber\" value=)\"9\"", "$1\"8\"").replaceAll("(image_startnumber\" value=)\"0\"", "$1\"8\""));
    Path pages = Files.createDirectory(dir.resolve("pages"));
    for (int n = 0; n < 9; n++)
      Files.write(pages.resolve("pic" + n + ".jpg"), HdmWriter.page(n, 0, 0, 300, 400));
    try (Host host = new Host(dir)) {
      host.open("b.html");
      assertTrue(host.shows(40 + 20, 40 + 380, Host.cell(8)), "page 8 on the left");
    }
  }

  @Test
  void aBookLockedToAnotherDomainIsRefusedAndTheBrowserSentToItsRedirectPage() throws Exception {
    try (Host host = new Host()) {
      start(host, host.url("book/locked.html"));  // a refused book never ends its start-up
      Host.await("[browser] showDocument http://example.org/ _self");
      // "Invalid Content Site...!!" in blue across the middle of the view
      Rectangle band = new Rectangle(host.book.getLocationOnScreen().x + 40, host.book.getLocationOnScreen().y + 200, 600, 40);
      int blue = 0;
      // Screenshots are retaken every 200 ms for up to 20 s until more than 20 blue pixels show.
      for (long end = System.currentTimeMillis() + 20000; blue <= 20 && System.currentTimeMillis() < end; Thread.sleep(200)) {
        BufferedImage shot = new Robot().createScreenCapture(band);
        blue = 0;
        for (int x = 0; x < band.width; x++)
          for (int y = 0; y < band.height; y++)
            if ((shot.getRGB(x, y) & 0xFFFF00) == 0 && (shot.getRGB(x, y) & 0xFF) > 150)
              blue++;
      }
      assertTrue(blue > 20, "the refusal is written");
      assertEquals(1, host.book.handle_getSecurityLevel());
      assertEquals(host.url("book/locked.hdm").toString(), host.book.handle_getMediaURL());
    }
  }
}

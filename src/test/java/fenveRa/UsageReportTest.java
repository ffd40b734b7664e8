/*
 * Drives the book applet through Host and checks what it posts to a Receiver on a free local port.
 * crmBook builds a served copy of the crm book whose post address points at that receiver, query
 * turns a posted body back into name/value pairs, and field reads private dBook fields by
 * reflection so the shutdown test can inspect threads, socket and buffers. Sleeps and Host.await
 * on printed page calls order each step, so an interaction is recorded before unload sends the
 * data.
 */
package fenveRa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import crm.Receiver;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.Test;

/** Usage reporting (job 22) to the receiver stand-in, and shutdown (job 23). */
class UsageReportTest {

  /** Serves stubs/book/crm.html, its PostURL pointed at the receiver, with the given parameters added. */
  static Host crmBook(Receiver receiver, String params) throws Exception {
    // The directory is keyed by the receiver's port, so each receiver gets its own copy of the
    // page rather than one left by an earlier test.
    Path root = Files.createDirectories(Paths.get("target", "crm" + receiver.port()).toAbsolutePath());
    for (String name : new String[] {"sample.hdm", "crm-links.txt"}) {
      // The book data and link list must lie beside the page; REPLACE_EXISTING lets a rerun
      // overwrite files still in target.
      Files.copy(Host.STUBS.resolve("book").resolve(name), root.resolve(name), StandardCopyOption.REPLACE_EXISTING);
    }
    String page = Files.readString(Host.STUBS.resolve("book/crm.html"))
        .replace("127.0.0.1:8719", "127.0.0.1:" + receiver.port())
        .replace("<param name=\"bgcolor\"", params + "<param name=\"bgcolor\"");
    Files.writeString(root.resolve("crm.html"), page);
    return new Host(root);
  }

  /** The pairs of a posted query, their values decoded as a form's. */
  static Map<String, String> query(String body) {
    Map<String, String> pairs = new HashMap<>();
    // Each pair is cut at its first '=' and only the value is decoded, so a value may itself hold
    // '=' and an encoded '&' (%26) survives the split; a later duplicate name overwrites an
    // earlier one, and a pair with no '=' makes substring throw.
    for (String pair : body.split("&")) {
      pairs.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8));
    }
    return pairs;
  }

  static Object field(dBook book, String name) throws Exception {
    // getDeclaredField sees only fields declared in dBook itself, not inherited ones, and throws
    // NoSuchFieldException for an unknown name.
    Field field = dBook.class.getDeclaredField(name);
    field.setAccessible(true);
    return field.get(book);
  }

  @Test
  void theUsageOfTheSessionIsPostedOnceAtUnload() throws Exception {
    try (Receiver receiver = new Receiver(0); Host host = crmBook(receiver, "")) {
      dBook book = host.open("crm.html");
      Thread.sleep(1000); // the run loop starts the reporter once the links are read
      // the link on page 2 (right page) lies at (310, 10) of the spread, 25 x 20
      Host.click(book, 362, 60, MouseEvent.BUTTON1_MASK);
      // Waiting for the window call makes sure the link press was counted before the page turn.
      Host.await("HD_openBrWindow(http://127.0.0.1:" + host.port + "/deco.html?fromBook=true");
      book.handle_pressNextPage();
      Host.await("endFlip(''");
      // zoom in at (150, 200) of page 3, then out
      Host.click(book, 490, 240, MouseEvent.BUTTON1_MASK);
      Host.await("onZoomIn(''");
      Thread.sleep(300);
      Host.click(book, 490, 240, MouseEvent.BUTTON3_MASK);
      Host.await("endZoom(''");
      // Pairs added here arrive as ordinary fields of the post, as reader and visit below show.
      book.handle_addCRMData("reader=tester&visit=2");
      book.handle_unload();
      Host.await("End of Thread...!");
      // One post only: unload sends the session's usage once.
      assertEquals(1, receiver.posts.size());
      Map<String, String> usage = query(receiver.posts.get(0));
      assertEquals("sample-book", usage.get("mediaid"));
      assertEquals("tester", usage.get("reader"));
      assertEquals("2", usage.get("visit"));
      assertEquals("1 00001", usage.get("linknum") + " " + usage.get("linkpresslist"));
      // Each zoom point is three hex digits of page and x and y each: page 003, x 096 = 150, y 0c8
      // = 200, the point clicked above.
      assertEquals("1 00301 0030960c8", usage.get("zoomtotal") + " " + usage.get("zoomcountinfo") + " " + usage.get("zoomcoordinfo"));
      // time on spread 0-1 (slot 0) and on spread 2-3 (slot 1); the zoom counted on slot 1
      assertTrue(usage.get("thread_durationinfo").matches("000\\p{XDigit}{4},001\\p{XDigit}{4}"), usage.get("thread_durationinfo"));
      assertTrue(usage.get("interaction_durationinfo").matches("001\\p{XDigit}{4}"), usage.get("interaction_durationinfo"));
    }
  }

  @Test
  void theReporterSumsTimesPerSpreadInTenthsAndPostsToItsAddress() throws Exception {
    try (Receiver receiver = new Receiver(0); Host host = new Host()) {
      dBook book = host.open("book/index.html");
      CrmReporter crm = new CrmReporter(book, new Dimension(680, 480), new Dimension(300, 400), true);
      // a PostURL without "http:" lies beside the applet; a Port in ExtData replaces its port
      crm.configure("usage", "m1", "Port=" + receiver.port(), 1, new String[] {"Port"}, new String[] {"" + receiver.port()});
      assertTrue(crm.start(book.getCodeBase(), book.getDocumentBase(), 9, 0));
      Thread.sleep(400);
      // About 400 ms have passed, so slot 0 should hold at least 4 tenths, as checked below.
      crm.endThread(1); // pages 0-1: slot 0
      crm.markThreadStart();
      crm.markInteractionStart();
      Thread.sleep(300);
      crm.endInteraction(5); // pages 4-5: slot 2
      crm.endInteraction(5); // no interaction running: nothing added
      crm.recordZoomPoint(450, 16, 2, 3); // the right half: page 3, x 150
      crm.recordZoomPoint(5000, 4200, 4, 5); // beyond 3 hex digits: fff
      crm.countLinkPress(1); // no links: not counted
      Thread.sleep(200);
      assertTrue(crm.sendCrmData(0, 9, 2, null, new URL(book.getCodeBase(), "sample.hdm"), true, 9));
      // await returns the printed line; the path /book/usage shows the bare PostURL "usage" was
      // resolved against the codebase.
      assertTrue(Host.await("[crm] POST").startsWith("[crm] POST /book/usage "));
      Map<String, String> usage = query(receiver.posts.get(0));
      String[] threads = usage.get("thread_durationinfo").split(",");
      assertEquals(2, threads.length);
      assertTrue(threads[0].startsWith("000") && threads[1].startsWith("004"), usage.get("thread_durationinfo"));
      int first = Integer.parseInt(threads[0].substring(3), 16);
      int last = Integer.parseInt(threads[1].substring(3), 16);
      // Times are in tenths of a second: 400 ms gives at least 4, 500 ms at least 5.
      assertTrue(first >= 4 && last >= 5, usage.get("thread_durationinfo"));
      // thread_duration is the decimal sum of the per-slot hex times.
      assertEquals(Integer.toString(first + last), usage.get("thread_duration"));
      String interaction = usage.get("interaction_durationinfo");
      // The 300 ms interaction lands in slot 2 as at least 3 tenths; the second endInteraction
      // added nothing.
      assertTrue(interaction.startsWith("002") && Integer.parseInt(interaction.substring(3), 16) >= 3, interaction);
      assertEquals("00301,00501", usage.get("zoomcountinfo"));
      // Coordinates beyond three hex digits are capped at fff, so page 5's point becomes 005 fff
      // fff.
      assertEquals("003096010,005ffffff", usage.get("zoomcoordinfo"));
      assertEquals("2", usage.get("zoomtotal"));
      // With no links in this book, the press on link 1 leaves the list empty.
      assertEquals("", usage.get("linkpresslist"));
    }
  }

  @Test
  void valuesHoldingAmpersandsAndEqualSignsArriveWhole() throws Exception {
    try (Receiver receiver = new Receiver(0); Host host = crmBook(receiver, "")) {
      dBook book = host.open("crm.html?from=mail&id=7");
      Thread.sleep(1000);
      book.handle_unload();
      assertEquals(host.url("crm.html?from=mail&id=7").toString(), query(receiver.posts.get(0)).get("documentbase"));
    }
  }

  @Test
  void aBookOfPlainImagesWithAShortNameIsReported() throws Exception {
    try (Receiver receiver = new Receiver(0); Host host = new Host()) {
      dBook book = host.open("book/index.html");
      CrmReporter crm = new CrmReporter(book, new Dimension(680, 480), new Dimension(300, 400), true);
      crm.configure("http://127.0.0.1:" + receiver.port() + "/usage", "m1", null, 0, null, null);
      assertTrue(crm.start(book.getCodeBase(), book.getDocumentBase(), 9, 0));
      // at unload the run loop names a book of plain images page0.jpg, page1.jpg, ... <codebase>page
      assertTrue(crm.sendCrmData(0, 9, 2, null, new URL(book.getCodeBase(), "page"), true, 1));
      assertEquals("page", query(receiver.posts.get(0)).get("imagefile"));
    }
  }

  @Test
  void unloadSendsTheDataAndClosingThePageEndsThreadsSocketAndImages() throws Exception {
    // a book read right to left: its first spread is pages 1-0, reported under slot 0
    try (Receiver receiver = new Receiver(0); Host host = crmBook(receiver, "<param name=\"japanturnmode\" value=\"on\">\n")) {
      dBook book = host.open("crm.html");
      Thread.sleep(1000);
      // These objects are taken before the page is left so they can be checked after unload and
      // close.
      Thread run = (Thread) field(book, "loaderThread");
      Thread preloader = (Thread) field(book, "workerThread");
      Socket socket = (Socket) field(book, "socket");
      book.handle_unload(); // the page's onunload
      assertEquals(1, receiver.posts.size());
      assertTrue(query(receiver.posts.get(0)).get("thread_durationinfo").startsWith("000"));
      // Unload alone ends the run loop, while the preloader, socket and images are released only
      // when the browser closes the page.
      assertFalse(run.isAlive());
      host.browser.close(); // the browser leaves the page: stop and destroy
      assertFalse(preloader.isAlive());
      assertTrue(socket.isClosed());
      for (Image image : book.pageImages[0]) {
        assertNull(image);
      }
      assertNull(field(book, "backBuffer"));
      host.browser = null;
    }
  }
}

/*
 * Tests the links of links.html. Link rectangles are given here in page pixels, while the applet
 * reports bounds in full-size units of four times those. The browser tests hover over links, click
 * them, edit them, make them flicker and frame a focus area, matching what the applet prints
 * through Host's waits. The pure tests check LinkParamLoader's splitting of the links file and the
 * handle codes from ResizeHandles. The helpers mouse and click take applet coordinates, while drag
 * takes book coordinates and adds the 40 px offset itself.
 */
package fenveRa;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import org.junit.jupiter.api.Test;

/**
 * Links of stubs/book/links.html (links.txt, in full-size units: 4 x the page pixels; the book lies at 40,40):
 * 1 page 1 (50,50)-(250,150) a URL, 2 page 1 (50,200)-(250,260) pageto:5, 3 page 2 (50,50)-(250,110) javascript:,
 * 4 page 2 (50,150)-(250,210) a popup, 5 page 2 (50,250)-(250,310) media_, 6 page 1 at (50,300) an image link,
 * 7 page 6.
 */
class LinksTest {

  static void mouse(dBook book, int id, int x, int y) {
    // Moves carry no button. Presses and releases carry both the button 1 mask and the BUTTON1
    // number.
    int button = id == MouseEvent.MOUSE_MOVED ? 0 : InputEvent.BUTTON1_MASK;
    book.dispatchEvent(new MouseEvent(book, id, System.currentTimeMillis(), button, x, y, 1, false,
        button == 0 ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1));
  }

  static void click(dBook book, int x, int y) {
    mouse(book, MouseEvent.MOUSE_PRESSED, x, y);
    mouse(book, MouseEvent.MOUSE_RELEASED, x, y);
  }

  /** Drags from one point of the book to another, as a reader would, leaving the applet a repaint between. */
  static void drag(dBook book, int x1, int y1, int x2, int y2) throws InterruptedException {
    mouse(book, MouseEvent.MOUSE_MOVED, 40 + x1, 40 + y1);
    mouse(book, MouseEvent.MOUSE_PRESSED, 40 + x1, 40 + y1);
    mouse(book, MouseEvent.MOUSE_DRAGGED, 40 + x2, 40 + y2);
    // The pause lets the applet repaint the dragged state before the release ends the drag.
    Thread.sleep(1000);
    mouse(book, MouseEvent.MOUSE_RELEASED, 40 + x2, 40 + y2);
  }

  /** In how many of 60 looks over six seconds the point shows the colour. */
  static int shown(Host host, int x, int y, Color color) throws Exception {
    int on = 0;
    // Counts the matches in 60 samples taken 100 ms apart, so the result runs from 0 to 60. A
    // blinking colour gives a count strictly between those bounds.
    for (int i = 0; i < 60; i++, Thread.sleep(100)) {
      on += Host.near(color, host.pixel(x, y)) ? 1 : 0;
    }
    return on;
  }

  static dBook open(Host host) throws Exception {
    return open(host, "book/links.html");
  }

  static dBook open(Host host, String page) throws Exception {
    dBook book = host.open(page);
    // The pause after endInitLink gives the links time to be painted before any pixel is read.
    Host.await("endInitLink('')");
    Thread.sleep(1000);
    return book;
  }

  @Test
  void linksArePaintedTintedOnHoverAndFollowedByKind() throws Exception {
    try (Host host = new Host()) {
      dBook book = open(host);
      // (150, 110) is page point (110, 70), inside link 1's (50,50)-(250,150).
      Color out = host.pixel(150, 110);
      assertTrue(out.getBlue() > out.getRed() + 40, "link 1 in the colorOutZoomOut tint: " + out);
      mouse(book, MouseEvent.MOUSE_MOVED, 150, 110);
      Host.await("mouseLinkOver('1')");
      Thread.sleep(1000);
      Color over = host.pixel(150, 110);
      assertTrue(over.getRed() > over.getBlue() + 40, "link 1 in the colorOverZoomOut tint: " + over);
      // The mouse tag is drawn 28 px right of and 30 px below the pointer.
      assertTrue(host.shows(150 + 28, 110 + 30, new Color(0x10a010)), "mouse tag 0 beside the pointer");
      mouse(book, MouseEvent.MOUSE_MOVED, 110, 355);
      Thread.sleep(1000);
      // Image link 6 sits at page point (50, 300), which is applet point (90, 340). The pointer at
      // (110, 355) is over it.
      assertTrue(host.shows(110, 355, new Color(0xe08000)), "image link 6 shows its hover image");
      mouse(book, MouseEvent.MOUSE_MOVED, 200, 420);
      Host.await("mouseLinkOut('6')");

      click(book, 150, 110);
      // linkPressed names the link by its zero-based index 0, while mouseLinkOver names link 1 by
      // its ID.
      assertTrue(Host.await("linkPressed('0','").contains("url=links.html#url"), "the pressed link's parameters");
      // The relative URL in the link is resolved against the page's address on the served port.
      Host.await("HD_openBrWindow(http://127.0.0.1:" + host.port + "/book/links.html#url, _blank, )");
      click(book, 450, 110);
      // A javascript: link is run by having the page evaluate a function that wraps the script in
      // try.
      Host.await("eval function dBook_th5uecuw29e8(){\t\t\t\t\ttry {\t\t\t\t\t\t\t\t\tlinkScript(3);");
      click(book, 450, 210);
      Host.await("HD_openBrWindow(http://127.0.0.1:" + host.port + "/book/links.html#popup, , status=0,width=200,HEIGHT=150)");
      click(book, 450, 310);
      assertTrue(Host.await("HD_mediaLinkTo('").contains("comment=media_clip1"));
      // (150, 260) is page point (110, 220) inside link 2, whose pageto:5 flips until page 5 is on
      // the left.
      click(book, 150, 260);
      Host.await("endFlip('')");
      assertEquals(5, book.handle_getLeftPageInBook());
    }
  }

  @Test
  void aLinkWithOnlyItsZoomedColourIsTintedInTheRegionColoursUnzoomed() throws Exception {
    // The edits give link 1 only a colorover and link 2 only a colorout.
    try (Host host = new Host(Host.bookWith("links.txt", "target=_blank", "target=_blank;colorover=00ff00",
        "url=pageto:5", "url=pageto:5;colorout=00ff00"))) {
      dBook book = open(host, "links.html");
      // link 2 has colorout alone, link 1 colorover alone: unzoomed, both take LinkRegion's ...ZoomOut colours
      assertTrue(host.shows(180, 270, new Color(127, 83, 211)), "link 2 in the colorOutZoomOut tint");
      mouse(book, MouseEvent.MOUSE_MOVED, 150, 110);
      Host.await("mouseLinkOver('1')");
      Thread.sleep(1000);
      Color over = host.pixel(150, 110);
      assertTrue(over.getRed() > over.getBlue() + 40, "link 1 in the colorOverZoomOut tint: " + over);
    }
  }

  @Test
  void linkParametersAndIdsAreReadAndResetReadsTheFileAgain() throws Exception {
    try (Host host = new Host()) {
      dBook book = open(host);
      String first = book.handle_getLinkParam(1);
      assertTrue(first.contains("pagenum=1") && first.contains("url=links.html#url;"), first);
      assertTrue(book.handle_getLinkParam(2, "|").contains("|url=pageto:5"));
      // getLinkParam counts from 1, so 0 and 8 lie outside the seven links and give "".
      // getLinkValue below counts from 0.
      assertEquals("", book.handle_getLinkParam(0));
      assertEquals("", book.handle_getLinkParam(8));
      assertEquals("links.html#url", book.handle_getLinkValue(0, "url"));
      // Without a separator, the IDs are joined with ';'.
      assertEquals("1;2;6", book.handle_getLinkIDFromPage(1));
      assertEquals("3,4,5", book.handle_getLinkIDFromPage(2, ","));
      assertEquals("7", book.handle_getLinkIDFromPage(6));

      // Moves link 1 to page pixels (200,300)-(250,350), away from the pointer position tested
      // next.
      book.handle_setLinkArea(1, 200, 300, 250, 350, null);
      Thread.sleep(1000);
      mouse(book, MouseEvent.MOUSE_MOVED, 150, 110);
      Thread.sleep(500);
      assertFalse(Host.printed("mouseLinkOver('1')"), "link 1 was moved away");
      mouse(book, MouseEvent.MOUSE_MOVED, 20, 20);
      Host.clear();
      // resetLink reads links.txt again, which brings link 1 back to its first place.
      book.handle_resetLink();
      Host.await("endInitLink('')");
      Thread.sleep(1000);
      mouse(book, MouseEvent.MOUSE_MOVED, 150, 110);
      Host.await("mouseLinkOver('1')");
    }
  }

  @Test
  void editingCreatesRemovesMovesAndResizesLinksAndReportsTheirBounds() throws Exception {
    try (Host host = new Host()) {
      dBook book = open(host);
      book.handle_editLink(true);
      Host.await("editLink('start')");
      // a new link: a quarter of the book, centred 60 up and left of the middle, on the left page
      book.handle_createLink();
      // The new link spans page pixels (210,135)-(360,235). That is 150 x 100, a quarter of the
      // 600 x 400 book, and its centre is 15 px (60 full-size) up and left of (300, 200). Each
      // later link is placed 20 full-size units further down and right.
      Host.await("editLink('create','8','840','540','1440','940','1')");
      book.handle_createLink("me");
      Host.await("editLink('create','9','860','560','1460','960','1')");
      book.handle_createLink("me", "Mosaic");
      Host.await("editLink('create','10','880','580','1480','980','1')");
      Host.clear();
      // With no arguments, removeLink takes link 10, the last one created, and editing ends.
      book.handle_removeLink();
      Host.await("editLink('remove','10')");
      Host.await("editLink('end')");
      book.handle_editLink(true, "me", "9");
      Host.clear();
      book.handle_removeLink("me", 9);
      Host.await("editLink('remove','9')");
      Host.await("editLink('end')");

      book.handle_editLink(true, "me");
      // the page's form: a corner, then width and height
      book.handle_setLinkArea("2", "10", "160", "100", "30");
      Thread.sleep(1000);
      // A drag of zero length inside link 2 selects it and reports its bounds unchanged.
      drag(book, 60, 175, 60, 175);
      Host.await("editLink('select','2')");
      Host.await("editLink('changeBound','2','40','640','440','760','1')");
      // link 1 dragged past the left page's edge goes to the right page
      book.handle_setLinkArea(1, 10, 20, 110, 70, null);
      Thread.sleep(1000);
      // A drag of 300 px moves the link to x 310..410 in the book. That is x 10..110 on page 2, so
      // it reports (40,80)-(440,280) on page 2.
      drag(book, 60, 45, 360, 45);
      Host.await("editLink('changeBound','1','40','80','440','280','2')");
      Thread.sleep(1000);
      // there it overlaps link 3
      book.handle_editLink(false);
      // On page 2, (10,20)-(110,70) overlaps link 3's (50,50)-(250,110), so ending the edit
      // reports link 1 as invalid.
      Host.await("editLink('invalidLinkArea','1')");
      Host.await("editLink('end')");
    }
  }

  @Test
  void editBoundsStayPositiveAndOnlyTheOwnerOrTheActiveLinkIsEdited() throws Exception {
    try (Host host = new Host()) {
      dBook book = open(host);
      book.handle_editLink(true);
      book.handle_setLinkArea(1, 10, 20, 110, 70, null);
      Thread.sleep(1000);
      // the top-left handle dragged past the bottom-right corner
      drag(book, 10, 20, 130, 90);
      // Dragging the corner from (10,20) past (110,70) to (130,90) swaps the corners. The link
      // becomes (110,70)-(130,90), which is (440,280)-(520,360) full-size, with a positive width
      // and height.
      Host.await("editLink('changeBound','1','440','280','520','360','1')");
      book.handle_createLink("me");
      Host.await("editLink('create','8'");
      // Link 8 was created by "me", so a call naming another owner answers invalidEdit.
      book.handle_setLinkArea("8", "0", "0", "10", "10", "other");
      Host.await("editLink('invalidEdit')");
      book.handle_editLink(true, "me", "8");
      Thread.sleep(1000);
      Host.clear();
      // (120, 80) lies inside link 1's new bounds. With link 8 active, this press must not select
      // link 1.
      drag(book, 120, 80, 120, 80);
      Thread.sleep(500);
      assertFalse(Host.printed("editLink('select','1')"), "link 8 is the one being edited");
    }
  }

  @Test
  void aLinkFlickersUntilStoppedAndTheFocusAreaBlinksOnItsPage() throws Exception {
    try (Host host = new Host()) {
      dBook book = open(host);
      // link 3's border (borderColor 00ff00, 2 px) just above its top edge
      book.handle_flickerLink(2);
      int on = shown(host, 450, 89, Color.GREEN);
      assertTrue(on > 0 && on < 60, "link 3 flickers: " + on);
      book.handle_setLinkFlicker(false);
      Thread.sleep(600);
      assertEquals(0, shown(host, 450, 89, Color.GREEN));
      // page index 2, the area (200,200)-(800,600) in full-size units: (50,50)-(200,150) on the page
      book.handle_setFocusArea(true, 2, 200, 200, 800, 600);
      Host.await("endFlip('')");
      Thread.sleep(500);
      assertTrue(host.shows(40 + 20, 40 + 380, Host.cell(2)), "page 3 on the left");
      // (150, 89) is page point (110, 49), one pixel above the focus area's top edge.
      on = shown(host, 150, 89, Color.RED);
      assertTrue(on > 0 && on < 60, "the focus frame blinks: " + on);
    }
  }

  @Test
  void withoutALinksFileTheLinkParametersAreTheLinks() throws Exception {
    String script = "pagenum=2;posx=200;posy=200;pos2x=1000;pos2y=440;url=javascript:javascript:linkScript(3)";
    // The file parameter is replaced by Link1 and Link2 parameters. Link2's area,
    // (200,200)-(1000,440) full-size, matches link 3's page rectangle, so (450, 110) is over it.
    try (Host host = new Host(Host.bookWith("links.html", "<param name=\"LinkParams\" value=\"links.txt\">",
        "<param name=\"Link1\" value=\"pagenum=1;posx=200;posy=200;pos2x=1000;pos2y=600;url=links.html#url\">"
            + "<param name=\"Link2\" value=\"" + script + "\">"))) {
      dBook book = open(host, "links.html");
      mouse(book, MouseEvent.MOUSE_MOVED, 450, 110);
      Host.await("mouseLinkOver('2')");
      // its script starts with the marker again
      click(book, 450, 110);
      Host.await("try {\t\t\t\t\t\t\t\t\tlinkScript(3);");
    }
  }

  @Test
  void theLinksFileIsSplitOnTheGreaterThanSignAndEachQuotedValueKept() {
    LinkParamLoader loader = new LinkParamLoader();
    // the file as read: its lines joined
    assertArrayEquals(new String[] {"pagenum=1;url=a", "pagenum=2"},
        loader.parseLinks("<link value=\"pagenum=1;url=a\"><link value=\"pagenum=2\">"));
    // A trailing "<link" without a closing '>' is dropped.
    assertArrayEquals(new String[] {"pagenum=1"}, loader.parseLinks("<link value=\"pagenum=1\"><link"));
    // an entry without a value before the last fails the text split either way
    assertNull(loader.parseLinks("<link>\n<link value=\"pagenum=1\">"));
    // text with a link a line, a '>' in a value: the split on '>' fails after one entry, the one on lines is kept
    assertArrayEquals(new String[] {"pagenum=1;url=a>b", "pagenum=2"},
        loader.parseLinks("<link value=\"pagenum=1;url=a>b\">\n<link value=\"pagenum=2\">"));
    // A null text gives null, not an empty array.
    assertNull(loader.parseLinks(null));
  }

  @Test
  void handlesAreHitInABandAroundTheBorderAndInsideMeansMove() {
    ResizeHandles handles = new ResizeHandles();
    Rectangle r = new Rectangle(10, 10, 100, 50);
    int[][] points = {{60, 35}, {9, 9}, {60, 9}, {111, 9}, {111, 35}, {111, 61}, {60, 61}, {9, 61}, {9, 35}, {5, 35}};
    int[] codes = new int[points.length];
    for (int i = 0; i < points.length; i++) {
      codes[i] = handles.handleAt(r, points[i][0], points[i][1]);
    }
    // Code 1 is inside, which means move. Codes 2 to 9 run clockwise from the top-left corner
    // through the top, right, bottom and left edges. 0 means outside, as at (5, 35), five pixels
    // left of the border. The band reaches one pixel beyond the edges, as at (9, 9) and (111, 61).
    assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 0}, codes);
    // A null rectangle gives 0.
    assertEquals(0, handles.handleAt(null, 60, 35));
  }
}

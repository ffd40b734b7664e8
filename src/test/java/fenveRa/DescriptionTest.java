/*
 * Tests the text boxes laid over pages. One test hands the page's list to a running book, then
 * checks each page's text, the painted boxes and the effect of hiding them. The other parses a
 * list with LinkDescription directly and checks the bounds, page and text of the annotation and
 * the description's own area and colour.
 */
package fenveRa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.Vector;
import org.junit.jupiter.api.Test;

class DescriptionTest {

  /** What the page's script makes of marksdesc.xml. */
  static final String LIST = "LinkID=1;type=Area;posX=20;posY=30;pos2X=200;pos2Y=90;LocType=Page;pageNum=1;"
      + "font-size=14;bgcolor=FFFFCC;border-thick=2;border-color=0000FF;comment=Left page note lnkEdCh"
      + "LinkID=2;type=Area;posX=50;posY=250;pos2X=250;pos2Y=300;LocType=Page;pageNum=2;comment=Right page note lnkEdCh"
      + "DescFeatures:bgcolor=CCFFCC;border-thick=1 lnkEdCh";

  @Test
  void textBoxesFromThePagesListArePaintedAndAnswered() throws Exception {
    try (Host host = new Host()) {
      dBook book = host.open("book/marksdesc.html");
      // the page is given the script and asked for the list; the stand-in answers null and the book starts
      assertTrue(Host.await("[page] call loadDescXmlDoc(").endsWith("/book/marksdesc.xml)"));
      assertTrue(host.shows(60, 420, Host.cell(0)), "the book started");
      book.handle_putDescriptionParam(LIST);
      assertEquals("Left page note", book.handle_getPageDescription(1));
      assertEquals("Right page note", book.handle_getPageDescription(2));
      // A page with no annotation gives an empty string, not null.
      assertEquals("", book.handle_getPageDescription(3));
      // The left page starts at 40, so (140, 100) is page point (100, 60), inside the box
      // (20,30)-(200,90).
      assertTrue(host.shows(40 + 100, 40 + 60, new Color(0xFFFFCC)), "the left page's box");
      // The right page starts at 340, so this is page point (150, 280), inside link 2's box. Link
      // 2 sets no bgcolor, so it takes the DescFeatures bgcolor CCFFCC.
      assertTrue(host.shows(340 + 150, 40 + 280, new Color(0xCCFFCC)), "the right page's box");
      assertTrue(book.handle_isDescriptionShow());
      book.handle_showDescription(0);
      assertFalse(book.handle_isDescriptionShow());
      // Once the boxes are hidden, page 2's own grid cell shows through where the box was.
      assertTrue(host.shows(340 + 150, 40 + 280, Host.cell(1)), "the box is gone");
    }
  }

  @Test
  void listSplitsIntoAnnotationsAndItsOwnFeatures() {
    LinkDescription description = new LinkDescription(null);
    Vector list = description.parseLinks(
        "posX=10;posY=20;pos2X=60;pos2Y=50;pageNum=3;posX=;comment=a lnkEdCh"
        + "DescFeatures:posX=5;posY=6;pos2X=105;pos2Y=56;bgcolor=00FF00 lnkEdChpageNum=4;comment=cut");
    assertEquals(1, list.size(), "text after the last lnkEdCh is dropped");
    Annotation annotation = (Annotation) list.elementAt(0);
    // Bounds run from pos to pos2, so the width is 60 - 10 = 50 and the height is 50 - 20 = 30.
    // The later empty posX= does not clear the first one.
    assertEquals(new Rectangle(10, 20, 50, 30), annotation.bounds);
    assertTrue(annotation.isOnPage(3));
    assertEquals("a", annotation.getText());
    assertEquals(new Rectangle(5, 6, 100, 50), description.entireArea);
    // bgcolor 00FF00 equals Color.green.
    assertEquals(Color.green, description.bgColor);
  }
}

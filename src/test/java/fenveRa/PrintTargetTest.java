package fenveRa;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class PrintTargetTest {

  @Test
  void thePageIsToldThePathOfEachShownPage() throws Exception {
    try (Host host = new Host()) {
      dBook book = BookmarkTest.open(host, "book/index.html");
      String base = "[page] call HD_setPrintTarget(" + host.url("book/sample");
      // the book has zoom levels, so the path names the tiles of a level
      assertEquals(1, book.handle_getLeftPrintName());
      Host.await(base + "0__2by2__)");
      assertEquals(1, book.handle_getRightPrintName());
      Host.await(base + "1__2by2__)");
    }
  }
}

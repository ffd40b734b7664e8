/*
 * Opens the sample book, waits for its start-up messages (security level, page change, finish),
 * then checks that pages 0 and 1 are painted side by side.
 */
package fenveRa;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StartUpTest {

  @Test
  void theSampleBookOpensOnItsFirstSpreadAndTellsThePage() throws Exception {
    try (Host host = new Host()) {
      host.open("book/index.html");
      Host.await("setSecurityLevel('");
      Host.await("changePage(''");
      Host.await("initFinished(''");
      // the book area lies 40 px in; pages 0 and 1 are 300 x 400
      assertTrue(host.shows(40 + 20, 40 + 380, Host.cell(0)), "page 0 on the left");
      assertTrue(host.shows(340 + 20, 40 + 380, Host.cell(1)), "page 1 on the right");
    }
  }
}

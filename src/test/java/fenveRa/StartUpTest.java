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
      Thread.sleep(1000);
      // the book area lies 40 px in; pages 0 and 1 are 300 x 400
      assertTrue(Host.near(Host.cell(0), host.pixel(40 + 20, 40 + 380)), "page 0 on the left");
      assertTrue(Host.near(Host.cell(1), host.pixel(340 + 20, 40 + 380)), "page 1 on the right");
    }
  }
}

package fenveRa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import org.junit.jupiter.api.Test;

/** The zoom rules under the view: a spread of two 300 x 400 pages, levels 0..2, in a 680 x 480 view. */
class PageLayoutTest {

  static PageLayout spread(int orientation) {
    return new PageLayout(2, 3, 300, 400, new Rectangle(0, 0, 680, 480), orientation);
  }

  @Test
  void eachLevelDoublesTheSpreadAndItsTilesRunRowByRowPageAfterPage() {
    PageLayout side = spread(1);
    PageLayout stacked = spread(2);
    assertEquals(new Rectangle(0, 0, 600, 400), side.pageBounds);
    assertEquals(new Rectangle(0, 0, 300, 800), stacked.pageBounds);
    side.zoomInAtCenter();
    side.zoomInAtCenter();
    stacked.zoomInAtCenter();
    stacked.zoomInAtCenter();
    assertFalse(side.zoomInAtCenter(), "level 2 is the last");
    assertEquals(new Rectangle(0, 0, 2400, 1600), side.pageBounds);
    assertEquals(new Rectangle(0, 0, 1200, 3200), stacked.pageBounds);
    // level 2 has 4 x 4 tiles of the page size: tile 5 is column 1 of row 1; page 1 follows page 0 along the layout
    assertEquals(new Rectangle(1200 + 300, 400, 300, 400), side.getTileBounds(1, 5));
    assertEquals(new Rectangle(300, 1600 + 400, 300, 400), stacked.getTileBounds(1, 5));
    // placed relative to the view (centered: 860, 560 of 680 x 480), and left out where the clip is not met
    Rectangle clip = new Rectangle(0, 0, 680, 480);
    assertEquals(new Rectangle(1500 - 860, 400 - 560, 300, 400), side.getVisibleTile(1, 5, clip));
    assertNull(side.getVisibleTile(0, 0, clip));
  }

  @Test
  void theViewCentersSmallContentAndStaysInsideLargeContent() {
    PageLayout layout = spread(1);
    // the 600 x 400 spread is centered in the view: the view starts 40 before it
    assertEquals(new Rectangle(-40, -40, 680, 480), layout.viewRect);
    assertEquals(new Rectangle(0, 0, 600, 400), layout.getVisibleBounds());
    assertEquals(new Rectangle(40, 40, 600, 400), layout.getPanBounds());
    // zooming in at spread point (460, 260) centers (920, 520) but holds the view inside 1200 x 800
    layout.zoomInAt(460, 260);
    assertEquals(new Rectangle(520, 280, 680, 480), layout.getVisibleBounds());
    // a view point is taken from the view's origin: (500, 300) is (1020, 580), at level 2 (2040, 1160)
    layout.zoomInAtViewPoint(500, 300);
    assertEquals(new Point(1700, 920), layout.getVisibleBounds().getLocation());
    layout.shiftBy(1000, -1000);
    assertEquals(new Point(2400 - 680, 0), layout.getVisibleBounds().getLocation());
    layout.zoomOutAtCenter();
    assertEquals(new Point(1200 - 680, 0), layout.getVisibleBounds().getLocation());
    layout.resetLevel();
    assertEquals(new Rectangle(0, 0, 600, 400), layout.getVisibleBounds());
  }

  @Test
  void theLensIsTheMiddleHalfAndItsFocusMovesWithItAcrossLevels() {
    PageLayout layout = spread(1);
    layout.enterZoom();
    assertEquals(new Rectangle(150, 100, 300, 200), layout.getZoomRect());
    assertEquals(new Rectangle(450, 300, 300, 200), layout.getFocusRect());
    layout.panBy(-100, -50);
    assertEquals(new Rectangle(50, 50, 300, 200), layout.getZoomRect());
    assertEquals(new Rectangle(250, 200, 300, 200), layout.getFocusRect());
    layout.zoomIn();
    assertEquals(new Rectangle(650, 500, 300, 200), layout.getFocusRect());
    // a tile is placed relative to the focus
    assertEquals(new Rectangle(600 - 650, 400 - 500, 300, 400), layout.getZoomTile(0, 6, new Rectangle(0, 0, 300, 200)));
    layout.zoomOut();
    assertEquals(new Rectangle(250, 200, 300, 200), layout.getFocusRect());
    layout.resetZoom();
    assertEquals(0, layout.level);
    assertEquals(new Point(300, 200), layout.focusPoint);
  }

  @Test
  void thePageImagesUnderTheTilesLieAsThePagesDoAlsoInOnePageMode() {
    for (int orientation = 1; orientation <= 2; orientation++) {
      for (String mode : new String[] {null, "onepage"}) {
        PageLayout layout = spread(orientation);
        layout.applyLayoutMode(mode, true);
        BufferedImage view = new BufferedImage(680, 480, BufferedImage.TYPE_INT_RGB);
        Image[] pages = {filled(Color.red), filled(Color.blue)};
        new PageRenderer().drawTilesOffset(view.getGraphics(), pages, 0, layout, null);
        // page 0 at the top left, page 1 right of it or below it
        String what = "orientation " + orientation + ", layout mode " + layout.getLayoutMode();
        assertEquals(Color.red.getRGB(), view.getRGB(100, 200), what);
        assertEquals(Color.blue.getRGB(), orientation == 1 ? view.getRGB(450, 100) : view.getRGB(100, 300), what);
      }
    }
  }

  static Image filled(Color colour) {
    BufferedImage image = new BufferedImage(30, 40, BufferedImage.TYPE_INT_RGB);
    Graphics g = image.getGraphics();
    g.setColor(colour);
    g.fillRect(0, 0, 30, 40);
    return image;
  }
}

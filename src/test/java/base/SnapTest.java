package base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SnapTest extends RunningApp {

  @BeforeEach
  void start() throws Exception {
    d.load(AppDriver.SQUARE);
    d.menu("Edit", "Select Prototile");
    d.key(KeyEvent.VK_P);
  }

  /** Moves the mouse to world point (x, y) and returns where the polygon tool puts its cross. */
  Point2D moveTo(double x, double y) throws Exception {
    d.move(d.pixel(x, y));
    return AppDriver.onEdt(() -> d.canvas.movePoint);
  }

  @Test
  void gridsVerticesAndOff() throws Exception {
    // the loaded square's view is centred on (0.5, 0.5)
    d.key(KeyEvent.VK_G);
    assertPoint(1, 0, moveTo(1.3, 0.4));
    d.menu("Tools", "Snap Triangular Grid");
    assertPoint(0.5, 0.866025404, moveTo(0.6, 0.8));
    assertPoint(1, 1.732050808, moveTo(1.1, 1.5));
    d.key(KeyEvent.VK_V);
    // the nearest of the rules' vertices and centroids and the tile's own, within a 25th of the view
    assertPoint(0.75, 0.75, moveTo(0.8, 0.7));
    assertPoint(1, 1, moveTo(1.1, 1.1));
    Point2D far = moveTo(1.5, 1.5);
    assertTrue(far.distance(1.5, 1.5) < 0.01);
    d.key(KeyEvent.VK_O);
    Point2D off = moveTo(0.8, 0.7);
    assertTrue(off.distance(0.8, 0.7) < 0.01 && off.distance(0.75, 0.75) > 0.01);
  }

  @Test
  void templatesSnapAngleAndLengthOfTheNextEdge() throws Exception {
    d.menu("Tools", "Snap To Templates");
    AppDriver.answer("Specify Templates: use a semi-colon delimited list", "Confirm", "45;90", "0.5;1");
    d.clickAt(d.pixel(0, 0.5), AppDriver.LEFT);
    // 1.2 long at about 4 degrees: no angle template is that small, so 0; the length floors to 1
    assertPoint(1, 0.5, moveTo(1.2, 0.58));
    // about 47 degrees and 1.4 long from the point: 45 degrees, 1.4 floors to 1.0 of 0.5
    d.clickAt(d.pixel(1, 0.5), AppDriver.LEFT);
    Point2D p = moveTo(1 + 0.95, 0.5 + 1.02);
    assertPoint(1 + Math.sqrt(0.5) * 1.0, 0.5 + Math.sqrt(0.5) * 1.0, p);
  }

  @Test
  void unreadableTemplatesShowAnErrorAndTurnSnapOff() throws Exception {
    d.menu("Tools", "Snap To Templates");
    AppDriver.answer("Specify Templates: use a semi-colon delimited list", "Confirm", "45;ninety", "1");
    assertTrue(AppDriver.message("An error has occurred!").startsWith("An error has occurred parsing the Templates."));
    assertEquals(SnapOption.OFF, AppDriver.onEdt(() -> d.canvas.getSnap()));
  }
}

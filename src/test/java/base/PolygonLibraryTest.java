/*
 * Builds polygons with the P key and mouse clicks, and with the Tools dialogs, then reads the
 * named library and the polygon under design to check their points. A dialog opened by a click is
 * answered through meanwhile, so the click returns only once the answer is given. Typed values use
 * prefix expressions such as sqrt(4) and +(2,2).
 */
package base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class PolygonLibraryTest extends RunningApp {

  List<Point2D> polygon(String name) throws Exception {
    return AppDriver.onEdt(() -> {
      List<Point2D> points = new ArrayList<Point2D>();
      // Polygons are looked up by name; a name typed with a space is stored with an underscore.
      d.canvas.polygons.get(name).iterator().forEachRemaining(points::add);
      return points;
    });
  }

  @Test
  void clicksBuildAndNameAPolygon() throws Exception {
    d.key(KeyEvent.VK_P);
    d.clickAt(d.pixel(1, 1), AppDriver.LEFT);
    d.clickAt(d.pixel(3, 1), AppDriver.LEFT);
    // ctrl+click keeps the direction to the cursor and asks the edge length
    d.meanwhile(() -> AppDriver.input("Input", "sqrt(4)"));
    // The direction from (3,1) to the cursor points straight up and the length is sqrt(4) = 2, so
    // the point lands at (3,3) rather than under the cursor.
    d.clickAt(d.pixel(3, 2), AppDriver.LEFT, AppDriver.CTRL);
    // ctrl+shift+click asks length and angle from the last segment
    d.meanwhile(() -> AppDriver.answer("Insert Point", "Confirm", "1", "90"));
    // The cursor position plays no part in this point, as the expected (4,3) shows.
    d.clickAt(d.pixel(1, 3), AppDriver.LEFT, AppDriver.CTRL, AppDriver.SHIFT);
    d.meanwhile(() -> AppDriver.input("Input", "my shape"));
    // The right click closes the polygon and asks for its name; it adds no point, which leaves 4.
    d.clickAt(d.pixel(3, 3), AppDriver.RIGHT);
    d.idle();

    List<Point2D> points = polygon("my_shape");
    assertEquals(4, points.size());
    assertPoint(1, 1, points.get(0));
    assertPoint(3, 1, points.get(1));
    assertPoint(3, 3, points.get(2));
    // the previous point (3,1) turned 90 degrees about (3,3), one unit long
    assertPoint(4, 3, points.get(3));
  }

  @Test
  void rightClickWithTwoPointsClosesNothing() throws Exception {
    d.key(KeyEvent.VK_P);
    d.clickAt(d.pixel(1, 1), AppDriver.LEFT);
    d.clickAt(d.pixel(2, 1), AppDriver.LEFT);
    // With only two points, closing asks for no name, stores nothing and empties the design.
    d.clickAt(d.pixel(1, 1), AppDriver.RIGHT);
    assertTrue(AppDriver.onEdt(() -> d.canvas.polygons.isEmpty()));
    assertEquals(0, (int) AppDriver.onEdt(() -> d.canvas.polygonDesign.size()));
  }

  @Test
  void triangleAndRhombFromTypedValues() throws Exception {
    d.menu("Tools", "Create Triangle (SSS)");
    // The sides are 3, 2+2 = 4 and 1*5 = 5; in point order the edges come out 5, 3, 4.
    AppDriver.answer("Create Triangle (Side-Side-Side)", "Confirm", "sqrt(9)", "+(2,2)", "*(1,5)");
    d.meanwhile(() -> AppDriver.input("Input", "t345"));
    // The right click stores the designed triangle under the name given.
    d.clickAt(d.pixel(1, 1), AppDriver.RIGHT);
    d.idle();
    List<Point2D> t = polygon("t345");
    assertEquals(5, t.get(0).distance(t.get(1)), 1e-9);
    assertEquals(3, t.get(1).distance(t.get(2)), 1e-9);
    assertEquals(4, t.get(2).distance(t.get(0)), 1e-9);

    d.menu("Tools", "Create Rhomb (SA)");
    // /(180,3) is a 60 degree angle: the corners are the centre c, c+(2,0), c+(1,√3), which is 2
    // away at 60°, and c+(-1,√3).
    AppDriver.answer("Create Rhomb (Side-Angle)", "Confirm", "2", "/(180,3)");
    List<Point2D> r = AppDriver.onEdt(() -> {
      List<Point2D> points = new ArrayList<Point2D>();
      d.canvas.polygonDesign.iterator().forEachRemaining(points::add);
      return points;
    });
    assertEquals(4, r.size());
    Point2D c = AppDriver.onEdt(() -> d.canvas.getScreenCenter());
    assertPoint(c.getX(), c.getY(), r.get(0));
    assertPoint(c.getX() + 2, c.getY(), r.get(1));
    assertPoint(c.getX() + 1, c.getY() + Math.sqrt(3), r.get(2));
    assertPoint(c.getX() - 1, c.getY() + Math.sqrt(3), r.get(3));
  }

  @Test
  void badTextInADesignDialogShowsAnError() throws Exception {
    d.menu("Tools", "Create Triangle (SSS)");
    // "four" is no number, so nothing is designed and an error dialog is shown.
    AppDriver.answer("Create Triangle (Side-Side-Side)", "Confirm", "3", "four", "5");
    assertTrue(AppDriver.message("An error has occurred!").startsWith("Unable to parse input"));
    assertEquals(0, (int) AppDriver.onEdt(() -> d.canvas.polygonDesign.size()));
  }
}

/*
 * Checks GeomUtil.getAngle at a centre (1,1): the expected values measure the turn from the first
 * point to the third counterclockwise, so reversing the two points gives 2π minus the angle.
 */
package base;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.geom.Point2D;

import org.junit.jupiter.api.Test;

class GeomUtilTest {

  static Point2D p(double x, double y) {
    return new Point2D.Double(x, y);
  }

  @Test
  void angleAtTheMiddlePointFollowsTheTurn() {
    Point2D c = p(1, 1);
    // from (2,1) counterclockwise to (1,2) is a quarter turn, clockwise it is three quarters
    assertEquals(Math.PI / 2, GeomUtil.getAngle(p(2, 1), c, p(1, 2)), 1e-12);
    assertEquals(3 * Math.PI / 2, GeomUtil.getAngle(p(1, 2), c, p(2, 1)), 1e-12);
  }

  @Test
  void collinearAndCoincidentPoints() {
    Point2D c = p(1, 1);
    // A delta of 0 demands exact results for straight and zero turns.
    assertEquals(Math.PI, GeomUtil.getAngle(p(2, 1), c, p(0, 1)), 0);
    assertEquals(0, GeomUtil.getAngle(p(2, 1), c, p(3, 1)), 0);
    // A third point on the centre also gives 0.
    assertEquals(0, GeomUtil.getAngle(p(2, 1), c, c), 0);
  }
}

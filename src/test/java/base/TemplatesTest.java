/*
 * Unit tests for Templates. A length snaps down to a multiple of a template length, the template
 * with the smaller remainder wins, and the first template wins a tie. Angles in degrees snap down
 * the same way and come back in radians. Template text can be an expression.
 */
package base;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TemplatesTest {

  @Test
  void lengthFloorsToTheTemplateLeavingTheLeastRemainder() throws Exception {
    Templates t = new Templates("90", "2;3");
    // For 8.5, 4×2 = 8 leaves 0.5 and 2×3 = 6 leaves 2.5, so 8 wins.
    assertEquals(8, t.getNearestLength(8.5), 1e-12);
    // For 9.5, 3×3 = 9 leaves 0.5 and 4×2 = 8 leaves 1.5.
    assertEquals(9, t.getNearestLength(9.5), 1e-12);
    // equal remainders: the first template wins
    assertEquals(6, t.getNearestLength(7), 1e-12);
    // shorter than every template: unchanged
    assertEquals(1.5, t.getNearestLength(1.5), 1e-12);
  }

  @Test
  void angleInDegreesFloorsToAMultipleAndComesBackInRadians() throws Exception {
    Templates t = new Templates("45;60", "1");
    // For 100°, 45 gives 90 with 10 left and 60 gives 60 with 40 left, so the result is 90°, which
    // is π/2.
    assertEquals(Math.PI / 2, t.getNearestAngle(Math.toRadians(100)), 1e-12);
    assertEquals(Math.toRadians(120), t.getNearestAngle(Math.toRadians(130)), 1e-12);
    // smaller than every template: 0
    assertEquals(0, t.getNearestAngle(Math.toRadians(30)), 0);
  }

  @Test
  void expressionsAreEvaluated() throws Exception {
    // sqrt(2), about 1.414, fits twice into 3.
    assertEquals(Math.sqrt(2) * 2, new Templates("90", "sqrt(2)").getNearestLength(3), 1e-12);
  }
}

/*
 * Unit tests for Util.evalString, which reads prefix calls of the form op(a,b) that can nest. It
 * also reads named functions and the constants PI and E. Unreadable text throws ParseException.
 */
package base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.text.ParseException;

import org.junit.jupiter.api.Test;

class UtilTest {

  @Test
  void prefixCallsNestAndSplitAtTopLevelCommas() throws Exception {
    assertEquals(7, Util.evalString("+(1,*(2,3))"), 1e-12);
    // Spaces around arguments are allowed: 10 - 2^3 = 2.
    assertEquals(2, Util.evalString("-( 10 , ^(2,3) )"), 1e-12);
    assertEquals(Math.PI / 2, Util.evalString("/(PI,2)"), 1e-12);
    // lg is base 2 here: lg(8) = 3.
    assertEquals(3, Util.evalString("lg(*(2,4))"), 1e-12);
    assertEquals(1, Util.evalString("+(sin(/(PI,2)),cos(/(PI,2)))"), 1e-12);
    // rad turns radians into degrees
    assertEquals(180, Util.evalString("rad(PI)"), 1e-12);
    // an unknown function gives 0
    assertEquals(0, Util.evalString("foo(3)"), 0);
  }

  @Test
  void constantsAndNumbers() throws Exception {
    assertEquals(Math.E, Util.evalString("E"), 0);
    assertEquals(-25, Util.evalString("-2.5e1"), 0);
  }

  @Test
  void unreadableTextThrows() {
    // The constant names are case-sensitive, so lowercase pi is rejected.
    assertThrows(ParseException.class, () -> Util.evalString("pi"));
    assertThrows(ParseException.class, () -> Util.evalString(null));
    // An unreadable argument throws, whereas an unknown function name gives 0.
    assertThrows(ParseException.class, () -> Util.evalString("+(1,x)"));
  }
}

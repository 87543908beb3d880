/*
 * GUI tests that drive the running program through AppDriver. They select rules with right clicks
 * and cycle through them with the bracket keys, then delete, copy, paste and add rules. They also
 * set the deflation factor, a rule's colour and a motif. Each test loads the square state with its
 * vertices rotated so that vertex 0 is (1,0), then selects sq for editing. Program state is always
 * read through onEdt, on the event dispatch thread.
 */
package base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.geom.AffineTransform;

import javax.swing.JColorChooser;
import javax.swing.JDialog;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RulesTest extends RunningApp {

  @BeforeEach
  void start() throws Exception {
    // the square's vertex 0 is (1, 0)
    d.load(AppDriver.SQUARE.replace("T sq 4 0\n0.0 0.0\n1.0 0.0\n1.0 1.0\n0.0 1.0\n",
        "T sq 4 0\n1.0 0.0\n1.0 1.0\n0.0 1.0\n0.0 0.0\n"));
    // Makes sq the currentPrototile, which ruleCount and the rule actions work on.
    d.menu("Edit", "Select Prototile");
  }

  int ruleCount() throws Exception {
    return AppDriver.onEdt(() -> d.canvas.rules.getNumberOfRules(d.canvas.currentPrototile));
  }

  int selected() throws Exception {
    return AppDriver.onEdt(() -> d.canvas.selectedRulesGroup.size());
  }

  /** Where the main selected rule puts the square's corner (0, 0). */
  double[] mainRuleOrigin() throws Exception {
    // The rules here map the unit square, so the matrix's translation is where the corner (0, 0)
    // lands.
    AffineTransform m = AppDriver.onEdt(() -> d.canvas.getMainSelectedRule().getMatrix());
    return new double[] {m.getTranslateX(), m.getTranslateY()};
  }

  @Test
  void selectGroupCycleDeleteCopyAndPaste() throws Exception {
    // The point (0.1, 0.1) lies inside the quarter square whose rule keeps (0,0) at the origin.
    d.clickAt(d.pixel(0.1, 0.1), AppDriver.RIGHT);
    assertEquals(1, selected());
    assertEquals(0, mainRuleOrigin()[0], 1e-9);
    assertEquals(0, mainRuleOrigin()[1], 1e-9);
    assertTrue(d.status().startsWith("EDIT_MODE | sq | Rule[sq,"));
    d.clickAt(d.pixel(0.6, 0.1), AppDriver.RIGHT, AppDriver.SHIFT);
    assertEquals(2, selected());
    // Shift toggles membership: this click adds the (0.5,0.5) rule and the next removes (0.5,0)
    // again, which leaves two.
    d.clickAt(d.pixel(0.6, 0.6), AppDriver.RIGHT, AppDriver.SHIFT);
    d.clickAt(d.pixel(0.6, 0.1), AppDriver.RIGHT, AppDriver.SHIFT);
    assertEquals(2, selected());
    // a plain right click starts a new selection
    d.clickAt(d.pixel(0.1, 0.6), AppDriver.RIGHT);
    assertEquals(1, selected());
    assertEquals(0.5, mainRuleOrigin()[1], 1e-9);

    // rules are listed newest first: (0.5,0.5), (0,0.5), (0.5,0), (0,0)
    d.key(KeyEvent.VK_OPEN_BRACKET);
    assertEquals(0.5, mainRuleOrigin()[0], 1e-9);
    assertEquals(0, mainRuleOrigin()[1], 1e-9);
    // Two presses of ] step back through (0,0.5) to (0.5,0.5), the head of the list.
    d.key(KeyEvent.VK_CLOSE_BRACKET);
    d.key(KeyEvent.VK_CLOSE_BRACKET);
    assertEquals(0.5, mainRuleOrigin()[0], 1e-9);
    assertEquals(0.5, mainRuleOrigin()[1], 1e-9);

    // Deleting the main selected rule leaves three of the four and empties the selection.
    d.menu("Edit", "Delete Rule");
    assertEquals(3, ruleCount());
    assertEquals(0, selected());
    d.menu("Edit", "Select All Rules");
    assertEquals(3, selected());
    d.menu("Edit", "Copy Selected Rule(s)");
    // Each paste adds the three copied rules, so the count goes 3 + 3 + 3 = 9.
    d.menu("Edit", "Paste Rule(s)");
    d.menu("Edit", "Paste Rule(s)");
    assertEquals(9, ruleCount());
  }

  @Test
  void cyclingWithoutRulesSelectsNothing() throws Exception {
    // A bare tile with no R blocks leaves sq with no rules to cycle through.
    d.load("T sq 4 0\n0.0 0.0\n1.0 0.0\n1.0 1.0\n0.0 1.0\n");
    d.menu("Edit", "Select Prototile");
    d.key(KeyEvent.VK_OPEN_BRACKET);
    assertEquals(0, selected());
  }

  @Test
  void addRuleShrinksAboutVertexZeroByTheDeflationFactor() throws Exception {
    d.menu("Edit", "Add Rule");
    assertEquals(new AffineTransform(), AppDriver.onEdt(() -> d.canvas.getMainSelectedRule().getMatrix()));
    // A factor of 2 makes the next rule scale by 1/2 about vertex 0 at (1,0). The map x' = 0.5x +
    // 0.5, y' = 0.5y keeps (1,0) fixed, which gives the expected matrix.
    d.menu("Edit", "Set Deflation Factor");
    AppDriver.input("Input", "2");
    d.menu("Edit", "Add Rule");
    // The four loaded rules plus the two added.
    assertEquals(6, ruleCount());
    assertEquals(new AffineTransform(0.5, 0, 0, 0.5, 0.5, 0),
        AppDriver.onEdt(() -> d.canvas.getMainSelectedRule().getMatrix()));
  }

  /** Sets c in the chooser that Set Rule Color opens and presses button. */
  void chooseRuleColor(Color c, String button) throws Exception {
    d.menu("Edit", "Set Rule Color");
    JDialog chooser = AppDriver.dialog("Choose Color");
    AppDriver.onEdt(() -> {
      // The colour is set inside the chooser on the event thread before the button is pressed.
      AppDriver.find(chooser, JColorChooser.class).get(0).setColor(c);
      return null;
    });
    AppDriver.click(chooser, button);
    d.idle();
  }

  @Test
  void ruleColorAndMotif() throws Exception {
    d.clickAt(d.pixel(0.1, 0.1), AppDriver.RIGHT);
    chooseRuleColor(new Color(10, 20, 30), "OK");
    assertEquals(new Color(10, 20, 30), AppDriver.onEdt(() -> d.canvas.getMainSelectedRule().getColor()));
    // a cancelled chooser leaves the colour
    chooseRuleColor(new Color(200, 100, 0), "Cancel");
    assertEquals(new Color(10, 20, 30), AppDriver.onEdt(() -> d.canvas.getMainSelectedRule().getColor()));

    d.menu("Tools", "Apply Motif");
    AppDriver.input("Input", "1");
    d.idle();
    Rule r = AppDriver.onEdt(() -> d.canvas.getMainSelectedRule());
    assertTrue(r.hasMotif());
    // each of the four edges gets the motif's three points; motif 1 puts their peak on the right
    java.util.Vector<java.awt.geom.Point2D> p = GeomUtil.Path2DToVector(r.getTransformedMotif());
    // Four edges times four points each. In each group the test reads points k, k+1 and k+2 as the
    // edge start, the peak and the edge end.
    assertEquals(16, p.size());
    for (int k = 0; k < 16; k += 4) {
      java.awt.geom.Point2D a = p.get(k), peak = p.get(k + 1), b = p.get(k + 2);
      // This is the 2D cross product of (b - a) and (peak - a); a negative value puts the peak on
      // the right of the edge direction. For example, a=(0,0), b=(1,0) and peak=(0.5,-0.1) give
      // 1*(-0.1) - 0*0.5 = -0.1.
      double cross = (b.getX() - a.getX()) * (peak.getY() - a.getY())
          - (b.getY() - a.getY()) * (peak.getX() - a.getX());
      assertTrue(cross < 0, "peak of edge " + k / 4 + " is on the left");
    }
  }
}

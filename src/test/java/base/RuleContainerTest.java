/*
 * Unit tests that run RuleContainer without the GUI. They register unit-square prototiles on
 * different layers, add scaling and translating rules, set a start tile and apply the rules. They
 * then check the order, colour and count of the tiles that result. The second test checks that
 * setting the start tile again undoes the growth that extra rounds gave the motifs.
 */
package base;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class RuleContainerTest {

  /**
   * A unit square traced (0,0), (1,0), (1,1), (0,1). The last lineTo goes back to the first point
   * instead of calling closePath.
   */
  static Path2D unitSquare() {
    Path2D p = new Path2D.Double();
    p.moveTo(0, 0);
    p.lineTo(1, 0);
    p.lineTo(1, 1);
    p.lineTo(0, 1);
    p.lineTo(0, 0);
    return p;
  }

  /**
   * Lists tile names in the order getTiles yields them, so a test can compare them with an
   * expected list.
   */
  static List<String> names(RuleContainer rc) {
    List<String> n = new ArrayList<String>();
    rc.getTiles().forEachRemaining(t -> n.add(t.getName()));
    return n;
  }

  @Test
  void tilesComeOutByLayerAndTilesWithoutRulesEnd() {
    RuleContainer rc = new RuleContainer();
    rc.addPrototile("top", new Prototile(unitSquare(), "top", Color.white, 2));
    rc.addPrototile("low", new Prototile(unitSquare(), "low", Color.white, -1));
    rc.addPrototile("mid", new Prototile(unitSquare(), "mid", Color.white, 0));
    AffineTransform half = AffineTransform.getScaleInstance(0.5, 0.5);
    rc.addRule("top", "mid", half, Color.red);
    rc.addRule("top", "top", half, Color.red);
    rc.addRule("top", "low", half, Color.red);
    rc.addRule("top", "mid", AffineTransform.getTranslateInstance(0.5, 0), Color.blue);
    rc.setStartTile("top");
    // One round turns the single top tile into four children, one per rule added for top.
    rc.applyRules(false);
    // sorted by layer; the two mid tiles keep the order their rules came in (newest first)
    assertEquals(List.of("low", "mid", "mid", "top"), names(rc));
    // After sorting by layer, index 0 holds low (layer -1), so index 1 is the first mid. That mid
    // comes from the blue translate rule, which was added last.
    Prototile firstMid = rc.currentTiles.get(1);
    assertEquals(Color.blue, firstMid.getColor());
    // low and mid have no rules, so only top's children remain
    rc.applyRules(false);
    assertEquals(4, rc.getNumberOfTiles());
  }

  @Test
  void aNewStartTileStartsTheMotifsOver() {
    RuleContainer rc = new RuleContainer();
    Prototile sq = new Prototile(unitSquare(), "sq", Color.white, 0);
    rc.addPrototile("sq", sq);
    Rule half = new Rule(sq, AffineTransform.getScaleInstance(0.5, 0.5), Color.red);
    half.setMotif(new Motif(0));
    rc.addRule(sq, half);
    rc.setStartTile("sq");
    rc.applyRules(false);
    // The child's point count after one round. It still matches after a second round followed by
    // setStartTile, so the reset discards what the extra round did.
    int once = rc.currentTiles.get(0).getNumberOfPoints();
    rc.applyRules(false);
    rc.setStartTile("sq");
    rc.applyRules(false);
    assertEquals(once, rc.currentTiles.get(0).getNumberOfPoints());
  }
}

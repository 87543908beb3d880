/*
 * Loads a polyomino prototile, runs Algorithms > Polyomino Rep-tile search through its confirm,
 * scale and timeout dialogs, and checks the message shown and the rules left on the current
 * prototile. The covering check samples the tile at quarter cells to prove that the found rules
 * tile it exactly.
 */
package base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.geom.Path2D;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class PolyominoSearchTest extends RunningApp {

  /**
   * The L tromino has three unit cells, the T tetromino four; each string holds only a prototile,
   * with no polygons or rules.
   */
  static final String L_TROMINO = "T L 6\n0 0\n2 0\n2 1\n1 1\n1 2\n0 2\n";
  static final String T_TETROMINO = "T T 8\n0 0\n3 0\n3 1\n2 1\n2 2\n1 2\n1 1\n0 1\n";

  void search(String tile, String scale, String seconds) throws Exception {
    d.load(tile);
    d.menu("Edit", "Select Prototile");
    d.menu("Algorithms", "Polyomino Rep-tile search");
    // Each dialog is waited for in turn, so the answers must follow the order in which the program
    // asks.
    AppDriver.click(AppDriver.dialog("Confirm run search algorithm on this polyomino:"), "Yes");
    AppDriver.input("Rep-tile polyomino search", scale);
    AppDriver.input("Set timeout for the backtracking algorithm", seconds);
  }

  int rules() throws Exception {
    return AppDriver.onEdt(() -> d.canvas.rules.getNumberOfRules(d.canvas.currentPrototile));
  }

  @Test
  void foundTilingBecomesRules() throws Exception {
    // At scale 2 the tromino is tiled by 2² = 4 half-size copies, hence 4 rules.
    search(L_TROMINO, "2", "10");
    assertEquals("A tiling has been found.", AppDriver.message("Search Succeeded"));
    List<Rule> found = AppDriver.onEdt(() -> {
      List<Rule> r = new ArrayList<Rule>();
      d.canvas.rules.getRules(d.canvas.currentPrototile).forEachRemaining(r::add);
      return r;
    });
    assertEquals(4, found.size());
    Path2D tile = AppDriver.onEdt(() -> d.canvas.currentPrototile.getPolygon());
    // every quarter cell of the tile lies in exactly one placement, and none lies outside it
    for (double x = 0.25; x < 2; x += 0.5) {
      for (double y = 0.25; y < 2; y += 0.5) {
        int covering = 0;
        for (Rule r : found)
          if (r.getTransformedPolygon().contains(x, y)) covering++;
        assertEquals(tile.contains(x, y) ? 1 : 0, covering, "at " + x + "," + y);
      }
    }
    // mirrored placements are red, the others blue
    for (Rule r : found)
      assertEquals(r.getMatrix().getDeterminant() < 0 ? Color.red : Color.blue, r.getColor());
  }

  @Test
  void impossibleScaleSaysSo() throws Exception {
    search(T_TETROMINO, "2", "10");
    assertEquals("No tiling possible at specified scale factor!", AppDriver.message("Search Failed"));
    assertEquals(0, rules());
  }

  @Test
  void searchPastTheTimeoutIsInterrupted() throws Exception {
    // Scale 5 with a one-second limit runs past the timeout; no rules are added.
    search(T_TETROMINO, "5", "1");
    assertTrue(AppDriver.message("Search Interrupted").startsWith("The search was interrupted since it was taking too long."));
    assertEquals(0, rules());
  }

  @Test
  void tileWithoutAWholeCellIsRefused() throws Exception {
    // A triangle with legs of 0.4 covers no whole unit cell, so the search is refused before its
    // confirm dialog.
    d.load("T small 3\n0 0\n0.4 0\n0 0.4\n");
    d.menu("Edit", "Select Prototile");
    d.menu("Algorithms", "Polyomino Rep-tile search");
    assertTrue(AppDriver.message("An error has occurred!").startsWith("The selected tile holds no unit cell"));
  }

  @Test
  void nonIntegerScaleShowsAnError() throws Exception {
    // Both 1.5 and 0 fail the integer read; the second search runs after the first error, showing
    // the program still accepts a new search.
    search(L_TROMINO, "1.5", "10");
    assertTrue(AppDriver.message("An error has occurred!").startsWith("Error reading Integer:"));
    assertEquals(0, rules());
    search(L_TROMINO, "0", "10");
    assertTrue(AppDriver.message("An error has occurred!").startsWith("Error reading Integer:"));
  }
}

/*
 * Adds prototiles from a loaded polygon library, then selects, layers, textures, renames and
 * deletes them through the Edit menu. The checks read the status bar, the rules and the texture
 * maps. A rename must carry the texture and the rules that place the tile over to the new name,
 * and a delete must remove them along with the current selection.
 */
package base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PrototileTest extends RunningApp {

  @TempDir
  File dir;

  /**
   * The first dialog asks for the prototile name, the second for the library polygon it is built
   * on.
   */
  void addPrototile(String name, String polygon) throws Exception {
    d.menu("Edit", "Add Prototile");
    AppDriver.input("Input", name);
    AppDriver.input("Polygon Creator", polygon);
    d.idle();
  }

  @Test
  void addingWithAnEmptyLibraryWarns() throws Exception {
    d.menu("Edit", "Add Prototile");
    // Without polygons the program warns and adds no prototile.
    assertTrue(AppDriver.message("Error creating new prototile.").startsWith("No polygons have been defined"));
    assertEquals(0, (int) AppDriver.onEdt(() -> d.canvas.rules.getNumberOfPrototiles()));
  }

  @Test
  void addSelectRenameDeleteAndLayers() throws Exception {
    d.load("P square 4\n0 0\n1 0\n1 1\n0 1\nP tri 3\n0 0\n1 0\n0 1\n");
    addPrototile("big square", "square");
    // the first prototile becomes the current one
    assertEquals("EDIT_MODE | big_square", d.status());
    addPrototile("t", "tri");
    assertEquals("EDIT_MODE | big_square", d.status());
    // A prototile built on the triangle has its 3 points.
    assertEquals(3, (int) AppDriver.onEdt(() -> d.canvas.rules.getPrototile("t").getNumberOfPoints()));

    d.menu("Edit", "Select Prototile");
    AppDriver.input("Prototile selector", "t");
    d.idle();
    assertEquals("EDIT_MODE | t", d.status());

    d.menu("Edit", "Move Prototile To Front");
    d.menu("Edit", "Move Prototile To Front");
    d.menu("Edit", "Move Prototile To Back");
    assertEquals(1, (int) AppDriver.onEdt(() -> d.canvas.rules.getPrototile("t").getLayer()));

    File texture = new File(dir, "t.png");
    // The texture is a small blank image attached to the current prototile, t.
    ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", texture);
    d.menu("Edit", "Add Texture to Prototile");
    AppDriver.choose("Open", texture);
    d.idle();
    // a rule of big_square that places t
    d.menu("Edit", "Select Prototile");
    AppDriver.input("Prototile selector", "big_square");
    // The rule added on big_square places t; it is checked after the rename to show that the rule
    // follows the new name.
    d.menu("Edit", "Add Rule");
    AppDriver.input("Prototile selector", "t");
    d.idle();

    d.menu("Edit", "Select Prototile");
    AppDriver.input("Prototile selector", "t");
    d.menu("Edit", "Rename Prototile");
    AppDriver.input("Input", "corner");
    d.idle();
    assertEquals("EDIT_MODE | corner", d.status());
    // The texture and its file path move to the new key, and the old key is gone.
    assertTrue(AppDriver.onEdt(() -> d.canvas.textureMap.containsKey("corner")
        && d.canvas.textureMapMeta.get("corner").equals(texture.getPath())
        && !d.canvas.textureMap.containsKey("t")));
    Prototile big = AppDriver.onEdt(() -> d.canvas.rules.getPrototile("big_square"));
    assertEquals("corner", AppDriver.onEdt(() -> d.canvas.rules.getRule(big, 0).getTile().getName()));

    d.menu("Edit", "Delete Prototile");
    AppDriver.input("Prototile selector", "corner");
    d.idle();
    assertNull(AppDriver.onEdt(() -> d.canvas.rules.getPrototile("corner")));
    // Deleting the prototile also removes big_square's rule that placed it.
    assertEquals(0, (int) AppDriver.onEdt(() -> d.canvas.rules.getNumberOfRules(big)));
    assertTrue(AppDriver.onEdt(() -> d.canvas.textureMap.isEmpty() && d.canvas.textureMapMeta.isEmpty()));
    // the deleted one was the current prototile
    assertEquals("EDIT_MODE | ", d.status());
    assertFalse(AppDriver.onEdt(() -> d.canvas.isPrototileSelected()));
  }
}

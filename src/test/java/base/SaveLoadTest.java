/*
 * GUI tests of saving and loading through the File menu. A state with two prototiles, an extra
 * rule and a texture line is loaded, saved, reloaded and saved again. Its text must come back the
 * same, except that rule blocks may change order. Other tests check the error dialog for a missing
 * texture and for malformed files, and check that blank lines are skipped. TempDir gives each test
 * its own folder for saved files and textures.
 */
package base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SaveLoadTest extends RunningApp {

  @TempDir
  File dir;

  /**
   * Saves through the File > Save chooser into the temp folder and returns the saved text. idle
   * comes before the read so that the file is written first.
   */
  String save(String name) throws Exception {
    File f = new File(dir, name);
    d.menu("File", "Save");
    AppDriver.choose("Save", f);
    d.idle();
    return Files.readString(f.toPath());
  }

  /** The rule blocks of a saved state, three lines each, in any order. */
  static Set<String> rules(String state) {
    String[] lines = state.split("\n");
    // A set, so the comparison ignores the order of blocks. Identical blocks would count once.
    Set<String> blocks = new HashSet<String>();
    for (int i = 0; i < lines.length; i++)
      if (lines[i].startsWith("R ")) blocks.add(lines[i] + "\n" + lines[i + 1] + "\n" + lines[i + 2]);
    return blocks;
  }

  @Test
  void savedStateLoadsBackTheSame() throws Exception {
    File texture = new File(dir, "green tile.png");
    // A blank 4x4 image at a path that contains a space. The bracketed path in the X line has to
    // keep that space.
    ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", texture);
    // Puts a triangle prototile, half, on layer -1 before sq and moves sq to layer 2. It then adds
    // a rule between half and sq that translates by 0.25 along x.
    String state = AppDriver.SQUARE.replace("T sq 4 0", "T half 3 -1\n0.0 0.0\n0.5 0.0\n0.0 0.5\nT sq 4 2")
        + "R half sq\n1.0 0.0 0.0 1.0 0.25 0.0\n1 2 3 4\n"
        + "X sq [" + texture.getPath() + "]\n";
    d.load(state);
    String saved = save("first.txt");
    // polygons and prototiles with their points in order and their layers, then the rules
    assertEquals(state.substring(0, state.indexOf("R ")), saved.substring(0, saved.indexOf("R ")));
    assertEquals(rules(state), rules(saved));
    assertTrue(saved.endsWith("X sq [" + texture.getPath() + "]\n"));

    d.load(saved);
    // Reuses saved's index of the first R on the second save. This works only while the prefix
    // keeps its length.
    assertEquals(saved.substring(0, saved.indexOf("R ")), save("second.txt").substring(0, saved.indexOf("R ")));
    assertEquals(rules(state), rules(save("third.txt")));
  }

  @Test
  void missingTextureIsReportedAfterLoading() throws Exception {
    File missing = new File(dir, "gone.png");
    // The error text is checked through meanwhile because the message appears while load is still
    // running. settle then waits for both.
    d.meanwhile(() -> assertEquals("Error loading the following textures: \n" + missing.getPath() + "\n",
        AppDriver.message("An error has occurred!")));
    d.load(AppDriver.SQUARE + "X sq [" + missing.getPath() + "]\n");
    d.settle();
    // the rest of the state is there
    assertEquals(4, (int) AppDriver.onEdt(() -> d.canvas.rules.getNumberOfRules(d.canvas.rules.getPrototile("sq"))));
    // No entry is made for the texture that failed.
    assertTrue(AppDriver.onEdt(() -> d.canvas.textureMap.isEmpty()));
  }

  @Test
  void malformedFileShowsAnError() throws Exception {
    d.meanwhile(() -> assertTrue(AppDriver.message("An error has occurred!").startsWith("Error loading file")));
    // "four" where a count belongs leaves the file unreadable, and no polygon is kept.
    d.load("P square four\n0 0\n");
    d.settle();
    assertTrue(AppDriver.onEdt(() -> d.canvas.polygons.isEmpty()));
    d.meanwhile(() -> assertTrue(AppDriver.message("An error has occurred!").startsWith("Error loading file")));
    // A count of 2 with only one point line is also reported as an error.
    d.load("P square 2\n0 0\n\n");
    d.settle();
  }

  @Test
  void emptyLinesBetweenBlocksAreSkipped() throws Exception {
    d.load(AppDriver.SQUARE.replace("T sq", "\nT sq"));
    assertEquals(4, (int) AppDriver.onEdt(() -> d.canvas.rules.getNumberOfRules(d.canvas.rules.getPrototile("sq"))));
  }
}

/*
 * Loads small rule sets into the running program, switches to draw mode and checks the generated
 * tiles three ways: their count in the status bar, their centroids, and the colours of the canvas
 * painted into an offscreen image under each colouring, antialiasing and border setting. The
 * texture tests write an image, or a file that only pretends to be one, into a temporary folder
 * and pick it through the file chooser.
 */
package base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DrawModeTest extends RunningApp {

  @TempDir
  File dir;

  /** The tiles' centroids, as "x,y" rounded to 1/1000. */
  Set<String> centroids() throws Exception {
    return AppDriver.onEdt(() -> {
      Set<String> c = new TreeSet<String>();
      // Tiles are read on the event thread because the canvas and its rules are Swing state
      // changed by the menu actions.
      d.canvas.rules.getTiles().forEachRemaining(t -> {
        Point2D p = t.getTransformedCentroid();
        // Rounding to thousandths makes centroids such as 0.12500000001 print as 0.125, so the
        // strings match the expected grid exactly.
        c.add(Math.round(p.getX() * 1000) / 1000.0 + "," + Math.round(p.getY() * 1000) / 1000.0);
      });
      return c;
    });
  }

  /** The canvas as it paints itself. */
  BufferedImage picture() throws Exception {
    return AppDriver.onEdt(() -> {
      // The canvas paints into a fixed 640 by 480 image; colorAt converts a world point with the
      // canvas's own transform, so the checked points must fall inside that image.
      BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
      d.canvas.paint(image.getGraphics());
      return image;
    });
  }

  Color colorAt(BufferedImage image, double x, double y) throws Exception {
    Point p = d.pixel(x, y);
    return new Color(image.getRGB(p.x, p.y));
  }

  @Test
  void setStartTileIterateAndReset() throws Exception {
    d.load(AppDriver.SQUARE);
    d.menu("View", "Draw Mode");
    assertEquals("VIEW_MODE | To begin use the \"run\" menu", d.status());
    d.menu("Run", "Set Start Tile");
    assertEquals("VIEW_MODE | 1", d.status());
    d.menu("Run", "Iterate");
    d.menu("Run", "Iterate");
    // Each iteration replaces every tile by its four rules, so the count goes 1, 4, 16.
    assertEquals("VIEW_MODE | 16", d.status());
    List<String> grid = new ArrayList<String>();
    // After two iterations the tiles are squares of side 0.25, with centres at 0.125, 0.375, 0.625
    // and 0.875 on each axis, 16 points in all; these sums are exact in binary, so their strings
    // equal the rounded centroids.
    for (double x = 0.125; x < 1; x += 0.25)
      for (double y = 0.125; y < 1; y += 0.25)
        grid.add(x + "," + y);
    assertEquals(new TreeSet<String>(grid), centroids());
    d.menu("Run", "Reset");
    assertEquals("VIEW_MODE | 1", d.status());
  }

  @Test
  void overlapPruningDropsTilesOnTheSamePlace() throws Exception {
    // The fifth rule repeats the first rule's matrix and offset with another colour, so one
    // iteration gives 5 tiles, two of them on the same place.
    d.load(AppDriver.SQUARE + "R sq sq\n0.5 0.0 0.0 0.5 0.0 0.0\n9 9 9 255\n");
    d.menu("View", "Draw Mode");
    d.menu("Run", "Set Start Tile");
    d.menu("Run", "Iterate");
    assertEquals("VIEW_MODE | 5", d.status());
    d.menu("Run", "Reset");
    d.menu("Run", "Toggle Overlap Pruning");
    d.menu("Run", "Iterate");
    // With pruning on, the duplicate placement is dropped, leaving the four distinct quarters.
    assertEquals("VIEW_MODE | 4", d.status());
    assertEquals(4, centroids().size());
  }

  @Test
  void coloringsBordersAndAntialiasing() throws Exception {
    File texture = new File(dir, "green.png");
    BufferedImage green = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
    for (int i = 0; i < 64; i++) green.setRGB(i % 8, i / 8, Color.green.getRGB());
    ImageIO.write(green, "png", texture);
    d.load(AppDriver.SQUARE);
    d.menu("Edit", "Select Prototile");
    d.menu("Edit", "Add Texture to Prototile");
    AppDriver.choose("Open", texture);
    d.idle();
    d.menu("View", "Draw Mode");
    d.menu("Run", "Set Start Tile");
    d.menu("Run", "Iterate");

    // (0.25, 0.25) is the centre of the quarter placed by the first, red rule, while (0.5, 0.25)
    // lies on the edge between two quarters, where the border is drawn in black.
    assertEquals(Color.red, colorAt(picture(), 0.25, 0.25));
    assertEquals(Color.black, colorAt(picture(), 0.5, 0.25));
    d.menu("View", "Orientation Coloring");
    assertEquals(Color.blue, colorAt(picture(), 0.25, 0.25));
    d.menu("View", "Texture Tiles");
    assertEquals(Color.green, colorAt(picture(), 0.25, 0.25));
    d.menu("View", "Rule-based Coloring");
    assertEquals(Color.red, colorAt(picture(), 0.25, 0.25));

    BufferedImage sharp = picture();
    d.menu("View", "Toggle Antialiasing");
    BufferedImage smooth = picture();
    // same stays true only if every pixel matches, so antialiasing must change at least one pixel.
    boolean same = true;
    for (int x = 0; x < 640; x++)
      for (int y = 0; y < 480; y++)
        same &= sharp.getRGB(x, y) == smooth.getRGB(x, y);
    assertFalse(same);

    // Antialiasing is switched back off first, so the border check reads unsmoothed pixels.
    d.menu("View", "Toggle Antialiasing");
    d.menu("View", "Toggle Tile Borders");
    BufferedImage plain = picture();
    // Without borders the shared edge shows the green texture of the tiles on both sides.
    assertEquals(Color.green, colorAt(plain, 0.5, 0.25));
  }

  @Test
  void fileThatIsNoImageIsNoTexture() throws Exception {
    // The name ends in .png but the content is text, so reading the image fails.
    File text = new File(dir, "notes.png");
    java.nio.file.Files.writeString(text.toPath(), "no picture");
    d.load(AppDriver.SQUARE);
    d.menu("Edit", "Select Prototile");
    d.menu("Edit", "Add Texture to Prototile");
    AppDriver.choose("Open", text);
    assertTrue(AppDriver.message("An error has occurred!").startsWith("Error loading image file."));
    assertTrue(AppDriver.onEdt(() -> d.canvas.textureMap.isEmpty()));
  }
}

/*
 * Runs File > Export through its save chooser into a temporary folder and checks each file
 * written. The tests cover the chooser's filter, PNG size and pixels, a name with no ending, the
 * EPS header and fill count, and an SVG parsed as XML. The tiles come from one or two iterations
 * of the unit square rules, so the expected counts are 4 and 16.
 */
package base;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExportTest {

  @TempDir
  File dir;

  @Test
  void exportWritesPngEpsAndListsOnlyThoseFiles() throws Exception {
    AppDriver d = new AppDriver("640x480");
    try {
      d.load(AppDriver.SQUARE);
      d.menu("View", "Draw Mode");
      d.menu("Run", "Set Start Tile");
      d.menu("Run", "Iterate");

      d.menu("File", "Export");
      JDialog save = AppDriver.dialog("Save");
      // The filter is read from the showing chooser before a file is chosen, so accept can be
      // called directly on test paths.
      FileFilter filter = AppDriver.onEdt(() ->
          AppDriver.find(save, JFileChooser.class).get(0).getFileFilter());
      File folder = new File(dir, "folder");
      folder.mkdir();
      assertTrue(filter.accept(new File(dir, "a.png")));
      assertTrue(filter.accept(new File(dir, "b.eps")));
      assertTrue(filter.accept(folder));
      assertFalse(filter.accept(new File(dir, "c.txt")));
      AppDriver.choose("Save", new File(dir, "tiles.png"));
      d.idle();
      BufferedImage png = ImageIO.read(new File(dir, "tiles.png"));
      // The image has the size of the 640x480 resolution picked when the program was started.
      assertEquals(640, png.getWidth());
      assertEquals(480, png.getHeight());
      // the tile at the origin has its rule's red, outside the tiles is white
      java.awt.Point red = d.pixel(0.25, 0.25), outside = d.pixel(-0.5, -0.5);
      assertEquals(0xffff0000, png.getRGB(red.x, red.y));
      assertEquals(0xffffffff, png.getRGB(outside.x, outside.y));

      d.menu("File", "Export");
      // A name with no ending is still written, and its first four bytes must be the PNG
      // signature.
      AppDriver.choose("Save", new File(dir, "tiles"));
      d.idle();
      assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'},
          java.util.Arrays.copyOf(Files.readAllBytes(new File(dir, "tiles").toPath()), 4));

      d.menu("File", "Export");
      AppDriver.choose("Save", new File(dir, "tiles.eps"));
      d.idle();
      String eps = Files.readString(new File(dir, "tiles.eps").toPath());
      assertTrue(eps.startsWith("%!PS-Adobe-3.0 EPSF-3.0"));
      assertTrue(eps.contains("%%BoundingBox: 0 0 640 480"));
      // four tiles, each filled
      assertEquals(4, eps.split("\nfill\n", -1).length - 1);

      // One more iteration takes the 4 tiles to 16 before the SVG export.
      d.menu("Run", "Iterate");
      d.menu("File", "Export");
      AppDriver.choose("Save", new File(dir, "tiles.svg"));
      d.idle();
      javax.xml.parsers.DocumentBuilderFactory xml = javax.xml.parsers.DocumentBuilderFactory.newInstance();
      // Turning off external DTD loading keeps the parser from fetching any DTD the file's doctype
      // names.
      xml.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      org.w3c.dom.Document svg = xml.newDocumentBuilder().parse(new File(dir, "tiles.svg"));
      assertEquals("svg", svg.getDocumentElement().getTagName());
      assertEquals("640", svg.getDocumentElement().getAttribute("width"));
      assertEquals("480", svg.getDocumentElement().getAttribute("height"));
      // sixteen tiles, each filled and outlined
      assertEquals(32, svg.getElementsByTagName("path").getLength());
    } finally {
      d.close();
    }
  }
}

package base;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.geom.Point2D;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/** Starts the program with a 640x480 canvas before each test and closes it after. */
abstract class RunningApp {

  AppDriver d;

  @BeforeEach
  void startProgram() throws Exception {
    d = new AppDriver("640x480");
  }

  @AfterEach
  void closeProgram() throws Exception {
    d.close();
  }

  static void assertPoint(double x, double y, Point2D p) {
    assertEquals(x, p.getX(), 1e-6);
    assertEquals(y, p.getY(), 1e-6);
  }
}

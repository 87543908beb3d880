/*
 * Runs two command-line entry points with System.out, and in one test also System.in, swapped for
 * in-memory streams, then checks the printed text. Both tests put the real streams back in a
 * finally block, so later tests still reach the console even when a main method throws.
 */
package base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

import algorithm.Polyomino;

class CommandLineTest {

  @Test
  void utilPrintsPhi() throws Exception {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try {
      Util.main(new String[0]);
    } finally {
      System.setOut(out);
    }
    // trim only drops the line ending; the digits are compared as text, so any change in precision
    // or number formatting fails here.
    assertEquals("1.618033988749894", printed.toString().trim());
  }

  @Test
  void polyominoCheckWaitsForEnterThenTiles() throws Exception {
    PrintStream out = System.out;
    InputStream in = System.in;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    PipedOutputStream keyboard = new PipedOutputStream();
    // A pipe lets the test decide when Enter arrives: the program blocks reading from it until the
    // newline byte below is written.
    System.setIn(new PipedInputStream(keyboard));
    // Autoflush makes each println reach the byte buffer at once, which the polling on this thread
    // depends on while main runs on another.
    System.setOut(new PrintStream(printed, true));
    try {
      Thread run = new Thread(() -> Polyomino.main(new String[0]));
      run.start();
      AppDriver.waitFor(() -> printed.toString().contains("Press ENTER to continue..."));
      // The pause gives main time to run on if it did not block, so the check that no verdict is
      // printed yet means something.
      Thread.sleep(500);
      assertFalse(printed.toString().contains("Does tile."));
      keyboard.write('\n');
      keyboard.flush();
      // The wait is capped; a thread still alive afterwards fails the next assertion instead of
      // hanging the test run.
      run.join(120000);
      assertFalse(run.isAlive());
    } finally {
      System.setOut(out);
      System.setIn(in);
    }
    assertTrue(printed.toString().contains("Checking for a reptile with scaling factor: 40"));
    assertTrue(printed.toString().trim().endsWith("Does tile."));
  }
}

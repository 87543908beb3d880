package algorithm;

import base.GeomUtil;
import base.Prototile;
import base.Rule;
import base.RuleCanvas;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.Stack;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Scales the selected polyomino and tries to cover the scaled copy with copies of the original.
 * Each placement found becomes a rule on the canvas.
 */
public class PolyominoRuleSearch implements SearchAlgorithm {

    public static String getMenuName() {
        return "Polyomino Rep-tile search";
    }

    @Override
    public void doSearch(RuleCanvas rc) {
        if (rc.isPrototileSelected()) {
            //The selected tile
            Prototile prototile = rc.getCurrentPrototile();
            //Convert the tile to a series of Cells
            Polyomino polyomino = pathToPolyomino(prototile);
            if (polyomino == null) {
                rc.showError("The selected tile holds no unit cell centre, so it is no polyomino.");
                return;
            }
            //Confirm that the user wants to run this algo on this tile
            int selected = JOptionPane.showConfirmDialog(rc, polyomino.toString(),
                    "Confirm run search algorithm on this polyomino:",
                    JOptionPane.YES_NO_CANCEL_OPTION);
            // OK_OPTION has the same value as YES_OPTION, so answering Yes continues.
            if (selected == JOptionPane.OK_OPTION) {
                //Ask the user for a scaling factor
                String input = JOptionPane.showInputDialog(rc, "Enter scaling factor (Integer):",
                        "Rep-tile polyomino search",
                        JOptionPane.QUESTION_MESSAGE);

                //Ask the user for a timeout value
                String timeoutStr = JOptionPane.showInputDialog(rc, "Enter number of seconds:",
                        "Set timeout for the backtracking algorithm",
                        JOptionPane.QUESTION_MESSAGE);
                //Clear screen
                rc.repaint();

                try {
                    //Parse integer scaling factor
                    int scale = Integer.parseInt(input);
                    // Below 1 the scaled tile has no cells, which would count as tiled.
                    if (scale < 1)
                        throw new NumberFormatException("Scale factor below 1: " + scale);
                    // A cancelled dialog (null) or non-numeric text throws NumberFormatException,
                    // which is handled below.
                    int time = Integer.parseInt(timeoutStr);

                    // Zero or negative seconds fall back to 15 seconds.
                    if (time <= 0) {
                        time = 15000;  //Default to 15 seconds
                    } else {
                        //User supplied seconds, convert to milliseconds
                        time *= 1000;
                    }
                    //Scale up the tile
                    Polyomino grow = polyomino.scale(scale);
                    System.out.println(grow);
                    Stack<Polyomino> solution = new Stack<Polyomino>();
                    //If the algorithm does not complete before the timeout, then stop it
                    AlgorithmTimer timer = new AlgorithmTimer(time, grow);
                    timer.start();
                    // The search runs on this thread while the timer thread sets the interrupt
                    // flag.
                    InterruptableAlgorithmFlag canTile = grow.tile(polyomino, solution);
                    //In case the algorithm does finish or is interrupted, stop the timer
                    timer.reset();
                    switch (canTile) {
                        case SUCCESS:
                            while (!solution.isEmpty()) {
                                Polyomino ns = solution.pop();
                                //If solution found, add rules to rule canvas
                                //Get affine transformation for this Polyomino vs the original
                                AffineTransform mat = getMatrix(polyomino, ns, scale);
                                // Flipped placements are drawn in red, the others in blue.
                                if (ns.isFlippedHorizontally()) {
                                    //Add a flipped rule with a different color
                                    Rule currentRule = new Rule(prototile, mat, Color.red);
                                    rc.addRule(currentRule);
                                } else {
                                    Rule currentRule = new Rule(prototile, mat, Color.blue);
                                    rc.addRule(currentRule);
                                }
                                System.out.println(ns);
                            }
                            JOptionPane.showMessageDialog(rc, "A tiling has been found.", "Search Succeeded", JOptionPane.PLAIN_MESSAGE);
                            break;
                        case FAILURE:
                            JOptionPane.showMessageDialog(rc, "No tiling possible at specified scale factor!", "Search Failed", JOptionPane.ERROR_MESSAGE);
                            break;
                        case INTERRUPTED:
                            JOptionPane.showMessageDialog(rc,
                                    "The search was interrupted since it was taking too long.\n" +
                                            "This doesn't mean there is no possible tiling, it just means\n" +
                                            "the search algorithm is inadequate.  Please write a better \n" +
                                            "search algorithm, and I will include it!",
                                    "Search Interrupted", JOptionPane.PLAIN_MESSAGE);
                            break;
                    }
                } catch (NumberFormatException e) {
                    rc.showError("Error reading Integer:", e);
                    return;
                }
                //Wipe screen again
                rc.repaint();
            }
        }
    }

    /**
     * Builds the transform that takes the original tile onto one placement, in the original's
     * coordinates. Placement coordinates are shrunk by 1/scale about the small polyomino's origin.
     * Points use x = column and y = row.
     */
    public AffineTransform getMatrix(Polyomino small, Polyomino transformed, int scale) {
        Cell smallOrigin = small.getOrigin();
        Cell transOrigin = transformed.getOrigin();
        Cell transAbout = transformed.getTurnedAbout();
        // Point2D takes (x, y), so a column goes first and a row second.
        Point2D bigOriginPoint = new Point2D.Double(smallOrigin.col, smallOrigin.row);
        //Shift transOrigin to representation of Cell transAbout when
        //the default turnedAbout is origin then subtracting yields the zero vector
        Point2D transformedVec = new Point2D.Double(transAbout.col - small.getOrigin().col, transAbout.row - small.getOrigin().row);
        Point2D transformedOrigin = new Point2D.Double(transOrigin.col, transOrigin.row);
        // preConcatenate applies each new step after the earlier ones, so the steps below take
        // effect in the order written.
        AffineTransform mapTo = new AffineTransform();
        //Shift tile by the origin such that the designated cell is now
        //at the coordinate origin
        mapTo.preConcatenate(AffineTransform.getTranslateInstance(-bigOriginPoint.getX(), -bigOriginPoint.getY()));
        //Shift by the negative vector (origin->TurnedAbout) to turn about the origin
        //Also move the center of the cell, not its upper left as is default.
        mapTo.preConcatenate(AffineTransform.getTranslateInstance(-transformedVec.getX() - .5, -transformedVec.getY() - .5));
        //Flip if necessary
        if (transformed.isFlippedHorizontally()) {
            // Mirrors the x (column) axis, matching mapCell's negation of the offset column.
            mapTo.preConcatenate(AffineTransform.getScaleInstance(-1, 1));
        }
        //Rotate to this position
        mapTo.preConcatenate(AffineTransform.getRotateInstance(Math.PI / 2 * transformed.getNumberOfClockwiseTurns()));
        //Undo the shift to the center of the cell
        mapTo.preConcatenate(AffineTransform.getTranslateInstance(.5, .5));
        //Shift to the origin of the new Tile
        mapTo.preConcatenate(AffineTransform.getTranslateInstance(transformedOrigin.getX() - bigOriginPoint.getX(), transformedOrigin.getY() - bigOriginPoint.getY()));
        //Scale down
        mapTo.preConcatenate(AffineTransform.getScaleInstance(1.0 / scale, 1.0 / scale));
        //Shift back by the origin of the small polyomino
        mapTo.preConcatenate(AffineTransform.getTranslateInstance(bigOriginPoint.getX(), bigOriginPoint.getY()));
        System.out.println("Turns: " + small.getNumberOfClockwiseTurns());
        return mapTo;
    }

    /**
     * Samples the centre of each unit cell across the path's bounding box, stepping from the
     * minimum corner. The origin is the first cell found in row-then-column order. Returns null
     * when no centre lies inside.
     */
    public Polyomino pathToPolyomino(Prototile tile) {
        Path2D path = tile.getPolygon();
        Vector<Point2D> vec = GeomUtil.Path2DToVector(path);
        Polyomino p = null;
        // Bounds start at ±Integer.MAX_VALUE so the first point replaces them.
        double minx = Integer.MAX_VALUE;
        double maxx = -Integer.MAX_VALUE;
        double miny = Integer.MAX_VALUE;
        double maxy = -Integer.MAX_VALUE;
        for (int i = 0; i < vec.size(); i++) {
            //Path2D doesn't have a function for getting an arraylist of its points (I think)
            Point2D pnt = vec.get(i);
            minx = Math.min(minx, pnt.getX());
            maxx = Math.max(maxx, pnt.getX());
            miny = Math.min(miny, pnt.getY());
            maxy = Math.max(maxy, pnt.getY());
        }
        for (double row = miny; row <= maxy; row += 1.0) {
            for (double col = minx; col <= maxx; col += 1.0) {
                Point2D cellCenter = new Point2D.Double(col + .5, row + .5);
                Cell theCell = new Cell((int) Math.round(row), (int) Math.round(col));
                if (path.contains(cellCenter)){
                    if (p == null) p = new Polyomino(theCell);
                    p.addCell(theCell);
                }
            }
        }
        return p;
    }
}

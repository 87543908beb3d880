/*
 * Models a polyomino as a sorted set of grid cells and searches by backtracking for a way to cover
 * it exactly with rotated and mirrored copies of a smaller cover polyomino. tile takes the
 * smallest uncovered cell and builds candidate placements with permute and mapCell. It checks each
 * one with isValidTile, removes its cells with markTile and restores them with unmarkTile when it
 * backtracks, while prune and canFit cut hopeless branches early. Accepted placements are pushed
 * onto the caller's stack, and setInterrupt lets another thread stop the search, which then
 * reports INTERRUPTED.
 */
package algorithm;

import java.io.IOException;
import java.util.Iterator;
import java.util.Stack;
import java.util.TreeSet;

public class Polyomino implements InterruptableAlgorithm {
    //Cells belonging to this Polyomino.
    protected TreeSet<Cell> tiles;
    //Cells of connected components collected by isValidModulo.
    //Cleared in prune.
    protected TreeSet<Cell> pruneCheck;
    //Specifies the point around which this Polyomino is rotated.
    protected Cell origin;
    //The coordinate that this Polyomino has been turned about
    //Only needed for adding a rule to RuleCanvas
    //Defaults to origin
    protected Cell turnedAbout;
    //Has this Polyomino been flipped around the y axis.
    protected boolean flipped;
    //The number of clockwise turns
    //Only needed for adding a rule to RuleCanvas
    protected int clockwiseTurns;
    //Nonzero for a sub-area tiled from isValidModulo
    protected int thread;
    protected int threshold;
    public static int iteration = 0;
    private Cell lastOrigin;

    /**
     * Set from outside through setInterrupt. tile checks it only on entry, so a running search
     * stops at its next recursive call.
     */
    private boolean doInterrupt = false;

    /**
     * The origin is not added to tiles, so a cell counts as part of the shape only once addCell is
     * called for it.
     */
    public Polyomino(Cell o) {
        origin = o;
        turnedAbout = origin;
        tiles = new TreeSet<Cell>();
        pruneCheck = new TreeSet<Cell>();
        flipped = false;
        thread = 0;
        clockwiseTurns = 0;
    }

    public int size() {
        return tiles.size();
    }

    /**
     * Returns the smallest cell in the row-then-column order of Cell.compareTo. With no tiles the
     * iterator throws NoSuchElementException, which is why tile checks isTotallyCovered first.
     */
    public Cell getNextCell() {
        return tiles.iterator().next();
    }

    public boolean isFlippedHorizontally() {
        return flipped;
    }

    protected void setFlippedHorizontally(boolean flip) {
        flipped = flip;
    }

    //method to permute current tile
    public Polyomino permute(int rightTurns, boolean flip, Cell translate, Cell about) {
        // The copy's origin is translate, the cell the pivot lands on. It also records the turns,
        // the pivot and the flip, so that getMatrix can rebuild the placement as an affine
        // transform.
        Polyomino ret = new Polyomino(translate);
        ret.clockwiseTurns = rightTurns;
        ret.turnedAbout = new Cell(about);
        if (flip) {
            ret.setFlippedHorizontally(true);
        }
        Iterator<Cell> cit = tiles.iterator();
        while (cit.hasNext()) {
            Cell original = cit.next();
            Cell mapped = mapCell(original, rightTurns, flip, translate, about);
            ret.addCell(mapped);
        }
        return ret;
    }

    //Map the cell "about" to "translate" then rotate "about"
    //by "rightTurn" clockwise turns about the new "about".
    //Flip horizontally if specified.
    public Cell mapCell(Cell original, int rightTurn, boolean flipHoriz, Cell translate, Cell about) {
        // Works on the offset from the pivot: it mirrors the offset's column if asked, rotates it
        // by quarter turns, then adds it to translate. Example: original (2,3), about (1,1),
        // translate (5,5) and one turn give the offset (1,2), then (5+2, 5-1) = (7,4).
        Cell fromOrigin = new Cell(original.row - about.row, original.col - about.col);
        Cell translateAbout = new Cell(translate.row + about.row, translate.col + about.col);
        if (flipHoriz) {
            fromOrigin.col *= -1;
        }
        // Each case adds one quarter turn: case 1 maps the offset (r,c) to (c,-r), case 2 negates
        // both, and case 3 maps it to (-c,r). Turn counts outside 0 to 3 reach the null return.
        switch (rightTurn) {
            case 0:
                return new Cell(translate.row + fromOrigin.row, translate.col + fromOrigin.col);
            case 1:
                return new Cell(translate.row + fromOrigin.col, translate.col - fromOrigin.row);
            case 2:
                return new Cell(translate.row - fromOrigin.row, translate.col - fromOrigin.col);
            case 3:
                return new Cell(translate.row - fromOrigin.col, translate.col + fromOrigin.row);
        }
        //Something weird happened
        return null;
    }

    /**
     * Cells are removed as they are covered, so an empty set means the search has succeeded.
     */
    public boolean isTotallyCovered() { return tiles.isEmpty(); }

    public Iterator<Cell> getTileIterator() { return tiles.iterator(); }

    /**
     * Tries every cell of the cover as the one placed on curr, in all four turns with and without
     * the mirror, up to eight permutations per cover cell. It returns true on the first placement
     * that lies wholly inside the uncovered cells.
     */
    public boolean canFit(Cell curr, Polyomino testCover) {
        Iterator<Cell> cit = testCover.getTileIterator();
        while (cit.hasNext()) {
            Cell coverCell = cit.next();
            for (int turns = 0; turns < 4; turns++) {
                Polyomino poly = testCover.permute(turns, false, curr, coverCell);
                Polyomino flipPoly = testCover.permute(turns, true, curr, coverCell);
                if (isValidTile(poly) || isValidTile(flipPoly)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void pressEnterToContinue() {
        System.out.println("Press ENTER to continue...");
        try {
            // Blocks for one byte, then drains whatever else is buffered, such as the rest of the
            // line, so that the next read waits again.
            System.in.read();

            while (System.in.available() > 0)
                System.in.read();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //If the connected component of c does not have enough
    //area, then return false
    public boolean isValidModulo(Cell c, Polyomino coverPolyomino, Stack<Polyomino> currentSolution) {
        //DFS from a cell on this Polyomino
        Stack<Cell> S = new Stack<Cell>();
        // c is always put into visited, even when it is not in tiles, so the component size counts
        // it.
        TreeSet<Cell> visited = new TreeSet<Cell>();
        S.push(c);
        while (!S.isEmpty()) {
            Cell next = S.pop();
            visited.add(next);
            Cell[] neighbours = next.getNeighbours();
            for (int i = 0; i < 4; i++) {
                Cell n = neighbours[i];
                // A cell can be pushed twice before it is popped; because visited is a set, the
                // component size still counts it once.
                if (!visited.contains(n)) {
                    if (tiles.contains(n)) {
                        S.push(n);
                    }
                }
            }
        }
        // Components of at most 10 cells, reached from a top-level polyomino whose thread is 0,
        // are solved outright by a nested tile call. The copy is marked thread 1, so a call made
        // on it takes the modulo branch instead.
        if (thread == 0 && visited.size() <= 10) {
            Polyomino area = new Polyomino(c);
            area.thread = 1;
            Iterator<Cell> cit = visited.iterator();
            while (cit.hasNext()) {
                Cell checkCell = cit.next();
                area.addCell(checkCell);
            }
            Stack<Polyomino> s = new Stack<Polyomino>();
            if (area.tile(coverPolyomino, s) == InterruptableAlgorithmFlag.SUCCESS) {
                return true;
            }
            return false;
        } else {
            Iterator<Cell> cit = visited.iterator();
            while (cit.hasNext()) {
                Cell checkCell = cit.next();
                pruneCheck.add(checkCell);
            }
            //Check if area is a multiple of our cover polyomino
            if (visited.size() % coverPolyomino.tiles.size() == 0) {
                return true;
            }
        }
        //Area is not a multiple of the cover polyomino's size
        return false;
    }

    //Return true if some uncovered cell cannot be covered by any
    //placement of coverPolyomino, so this branch can be pruned.
    public boolean prune(Polyomino coverPolyomino, Stack<Polyomino> solution) {
        // pruneCheck is emptied before each check. Any cell that no placement can cover makes the
        // whole branch hopeless, so the first such cell ends the scan.
        pruneCheck.clear();
        Iterator<Cell> cit = tiles.iterator();
        while (cit.hasNext()) {
            Cell checkCell = cit.next();
            if (!canFit(checkCell, coverPolyomino)) {
                return true;
            }
        }
        return false;
    }

    /**
     * AlgorithmTimer calls this from its own thread once the time limit has passed.
     */
    @Override
    public void setInterrupt(boolean interrupt) {
        doInterrupt = interrupt;
    }

    //Backtracking search for a covering of this polyomino
    //by copies of coverPolyomino (rep-tile)
    public InterruptableAlgorithmFlag tile(Polyomino coverPolyomino, Stack<Polyomino> solution) {
        //Have we been interrupted?
        if (doInterrupt) return InterruptableAlgorithmFlag.INTERRUPTED;

        //Every cell covered?
        if (isTotallyCovered()) return InterruptableAlgorithmFlag.SUCCESS;

        // Pruning runs at every level and costs one canFit test per remaining cell, but it avoids
        // exploring placements around a cell that can never be covered.
        if (prune(coverPolyomino, solution)) return InterruptableAlgorithmFlag.FAILURE;

        //Choose a tile to cover
        Cell nextCell = getNextCell();

        // The smallest uncovered cell has to be covered, and any placement that covers it puts one
        // of the cover's cells on it. Looping over both flips, the four turns and every cover cell
        // as the anchor therefore tries each placement that could cover it.
        for (int flip = 0; flip < 2; flip++) {
            for (int turn = 0; turn < 4; turn++) {
                Iterator<Cell> cit = coverPolyomino.tiles.iterator();
                while (cit.hasNext()) {
                    //Current cell we are rotating about
                    Cell rotateAbout = cit.next();
                    Polyomino currentPolyomino = coverPolyomino.permute(turn, (flip == 1), nextCell, rotateAbout);

                    if (isValidTile(currentPolyomino)) {
                        // Marking, pushing, recursing, then popping and unmarking restores tiles
                        // and solution exactly, so the next candidate starts from the same state.
                        // On SUCCESS or INTERRUPTED the early return skips that restore.
                        markTile(currentPolyomino);
                        solution.push(currentPolyomino);
                        // FAILURE from the recursive call falls through the switch to undo this
                        // placement and try the next one.
                        switch (tile(coverPolyomino, solution)) {
                            case SUCCESS:
                                return InterruptableAlgorithmFlag.SUCCESS;
                            case INTERRUPTED:
                                return InterruptableAlgorithmFlag.INTERRUPTED;
                        }
                        solution.pop();
                        unmarkTile(currentPolyomino);
                    }
                }
            }
        }
        // Every placement of the cover over nextCell failed, so the caller backtracks.
        return InterruptableAlgorithmFlag.FAILURE;
    }

    /**
     * Removes the placed cells from the uncovered set. Removing a cell that is already absent does
     * nothing, so callers check isValidTile first.
     */
    public void markTile(Polyomino cover) {
        Iterator<Cell> cit = cover.tiles.iterator();
        while (cit.hasNext()) {
            Cell checkCell = cit.next();
            tiles.remove(checkCell);
        }
    }

    /**
     * Puts the cells back after a failed branch; re-adding a cell that is already present has no
     * effect.
     */
    public void unmarkTile(Polyomino cover) {
        Iterator<Cell> cit = cover.tiles.iterator();
        while (cit.hasNext()) {
            Cell checkCell = cit.next();
            tiles.add(checkCell);
        }
    }

    //Getters for converting a solution into a GUI Rule.
    public Cell getOrigin() { return origin; }

    public Cell getTurnedAbout() { return turnedAbout; }

    public int getNumberOfClockwiseTurns() { return clockwiseTurns; }

    /**
     * True only if every cell of cover is still uncovered, so a placement can neither overlap an
     * earlier one nor stick out of this shape. An empty cover passes.
     */
    public boolean isValidTile(Polyomino cover) {
        Iterator<Cell> cit = cover.tiles.iterator();
        while (cit.hasNext()) {
            Cell checkCell = cit.next();
            if (!tiles.contains(checkCell)) return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Draws only rows and columns 0 to 9: 'C' marks the origin even when it is not a tile, 'O'
        // marks a tile, and cells outside the box are left out.
        int boxsize = 10;
        StringBuffer ret = new StringBuffer();
        for (int i = 0; i < boxsize; i++) {
            for (int j = 0; j < boxsize; j++) {
                if (origin.row == i && origin.col == j) {
                    ret.append("C");
                } else if (tiles.contains(new Cell(i, j))) {
                    ret.append("O");
                } else {
                    ret.append(" ");
                }
            }
            ret.append("\n");
        }
        return ret.toString();
    }

    /**
     * Blows each cell up into a factor by factor block, shifted so that the origin's block starts
     * at the origin. Example: origin (1,1), factor 2 and cell (1,2) give rows 1 to 2 and columns 3
     * to 4. A factor of 0 or less adds no cells, and tile then reports SUCCESS at once.
     */
    public Polyomino scale(int factor) {
        Polyomino ret = new Polyomino(new Cell(origin.row, origin.col));
        Iterator<Cell> cit = tiles.iterator();
        while (cit.hasNext()) {
            Cell original = cit.next();
            for (int i = 0; i < factor; i++) {
                for (int j = 0; j < factor; j++) {
                    Cell add = new Cell(original.row * factor + i - origin.row * (factor - 1),
                            original.col * factor + j - origin.col * (factor - 1));
                    ret.addCell(add);
                }
            }
        }
        return ret;
    }

    public void addCell(int r, int c) {
        tiles.add(new Cell(r, c));
    }

    /**
     * Because tiles is a set, adding a duplicate cell leaves the shape unchanged.
     */
    public void addCell(Cell c) {
        tiles.add(c);
    }

    //Just for testing the algorithm on the command line
    public static void main(String[] args) {
        //First tile
        Polyomino test = new Polyomino(new Cell(1, 1));
        //Scaling factor
        int scale = 40;

        //Square tile:
        test.addCell(1, 1);
        test.addCell(1, 2);
        test.addCell(2, 1);
        test.addCell(2, 2);

        System.out.println("====================================================");
        System.out.println("Input tile:");
        System.out.println("====================================================");
        System.out.println(test);
        System.out.println("====================================================");

        // A 40-times scale of the 2 by 2 square has 6400 cells for the search to cover.
        Polyomino grow = test.scale(scale);
        System.out.println("Checking for a reptile with scaling factor: " + scale);
        System.out.println("====================================================");
        System.out.println(grow);
        System.out.println("====================================================");
        pressEnterToContinue();

        Stack<Polyomino> solution = new Stack<Polyomino>();
        // No timer is started here, so this search runs until it finishes on its own.
        InterruptableAlgorithmFlag canTile = grow.tile(test, solution);
        switch (canTile) {
            case SUCCESS:
                // Popping prints the placements in the reverse of the order in which they were
                // made.
                while (!solution.isEmpty()) {
                    Polyomino curr = solution.pop();
                    System.out.println(curr);
                }
                System.out.println("Does tile.");
                break;
            case FAILURE:
                System.out.println("Does not tile.");
                break;
            case INTERRUPTED:
                System.out.println("Algorithm was interrupted.");
                break;
        }

    }
}

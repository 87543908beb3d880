/*
 * Bundles one placement of a tile: the number of clockwise quarter turns, whether it is mirrored
 * horizontally, and the cell it is translated to, read back through getters.
 */
package algorithm;

class Permutation {
    int turns;
    boolean flipHorizontal;
    Cell translate;

    public Permutation(int turns, boolean flipHorizontal, Cell translate) {
        this.turns = turns;
        this.flipHorizontal = flipHorizontal;
        this.translate = translate;
    }

    public Cell getTranslation() { return translate; }
    public boolean isFlippedHorizontally() { return flipHorizontal; }
    public int getNumberOfClockwiseTurns() { return turns; }
}

/*
 * A grid position given by a row and a column, used as the element of the sorted cell sets in
 * Polyomino. Cells order by row and then by column, equality compares both coordinates, and
 * getNeighbours gives the four edge-adjacent positions.
 */
package algorithm;

class Cell implements Comparable<Cell> {
    int row;
    int col;

    public Cell(int row, int col) {
        this.row = row;
        this.col = col;
    }

    public Cell(Cell c) {
        row = c.row;
        col = c.col;
    }

    @Override
    public boolean equals(Object c) {
        return equals((Cell) c);
    }

    public boolean equals(Cell c) {
        if (c.row == row && c.col == col) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sorts row by row: (1,5) comes before (2,0) because the rows differ, and (2,0) comes before
     * (2,3) by column.
     */
    @Override
    public int compareTo(Cell c) {
        return (row == c.row)
                ? col - c.col
                : row - c.row;
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder("[");
        str.append(row).append(",").append(col).append("]");
        return str.toString();
    }

    /**
     * The order is up, down, left, right, and the positions are not checked against any bounds.
     */
    public Cell[] getNeighbours() {
        Cell[] neigh = new Cell[4];
        neigh[0] = new Cell(row - 1, col);
        neigh[1] = new Cell(row + 1, col);
        neigh[2] = new Cell(row, col - 1);
        neigh[3] = new Cell(row, col + 1);
        return neigh;
    }

    @Override
    public int hashCode() {
        return row << 16 + col;
    }
}

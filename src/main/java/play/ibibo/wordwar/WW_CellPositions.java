/*
 * Mutable pair of int indices, iPosition and jPosition, locating one cell.
 */
package play.ibibo.wordwar;

public class WW_CellPositions {
    public int iPosition;
    public int jPosition;
}

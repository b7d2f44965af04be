package play.ibibo.wordwar;

public class WW_UncommittedCell implements Comparable<WW_UncommittedCell> {
	/*
	 * This class is used to store the information of the single cell in the uncommitted cell block set
	 * in the code segments. The object stores the position of the cell in (i,j) format, and also the 
	 * letter that it contains in the game play area. Used to store the old view.
	 */

	/*the basic data set we store is 
	 * iPos,jPos : the actual position in the matrix
	 * letter	 : the letter assigned to the cell 
	 **/

	public int iPos,jPos;
	public WW_Letter letter;
	public WW_UncommittedCell(int xRaw, int yRaw, char c) {
		iPos = xRaw;
		jPos = yRaw;
		letter = new WW_Letter();
		letter.character = c;
	}
	/**
	 * Cells on the same anti-diagonal compare equal. For example, (1,2) and (2,1) give 0.
	 */
	@Override
	public int compareTo(WW_UncommittedCell another) {
		//Orders cells by the sum of their row and column.
		int thisSum = this.iPos+this.jPos;
		int	oppSum = another.iPos+another.jPos;

		return (thisSum-oppSum);
	}
}

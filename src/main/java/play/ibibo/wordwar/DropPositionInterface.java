package play.ibibo.wordwar;

/**
* The interface DropPositionInterface that will be exposed by a Activity that is going to accept a dragged letter 
* and based upon its value and position will implement its own policy to validate or invalidate this move
*/
public interface DropPositionInterface 
{
	/**
	 * Method signature that will be used by the activity to accept or reject the move made by the user by dragging the letter to a place.
	 * @param currentCellRowNumber - Horizontal Position.
	 * @param currentCellColumnNumber - Vertical Position.
	 * @param draggedCharacter - Letter that has been placed on the above position.
	 * @return true, if successful
	 */
	public boolean droppedLetterPosition(int currentCellRowNumber, int currentCellColumnNumber, char draggedCharacter);
}

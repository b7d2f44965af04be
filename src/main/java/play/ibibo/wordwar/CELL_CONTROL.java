package play.ibibo.wordwar;

/**
 * Declares four package-private constants, with no fields or methods attached.
 */
enum CELL_CONTROL {

	SELF, OTHR, NONE, MOVE;
};

package play.ibibo.wordwar;

/**
 * Declares three package-private constants, with no fields or methods attached.
 */
enum CELL_TYPE {
	RED,
	START,
	NONE;
};

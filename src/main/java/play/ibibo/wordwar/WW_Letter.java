/*
 * Pairs a character with its point value, defaulting to a space.
 */
package play.ibibo.wordwar;

public class WW_Letter {
    char character = ' ';
    int points = 1;

    public WW_Letter() {
    }

    /**
     * Only the character is set here; points stays at 1.
     */
    public WW_Letter(char initialCharacter) {
        this.character = initialCharacter;
    }
}

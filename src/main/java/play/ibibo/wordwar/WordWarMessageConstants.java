/*
 * Shared constants for the game's messages: short string keys naming fields in server messages,
 * the separator used to split ampersand-joined strings, the server extension name, and small
 * integer codes for how a game ended and what its outcome was.
 */
package play.ibibo.wordwar;

public interface WordWarMessageConstants {

	public static final String uid = "uid";
	public static final String move = "move";
	public static final String pass = "pass";
	public static final String word = "w";
	public static final String message = "message";
	public static final String invalidmove = "Imove";
	public static final String userids = "userids";
	public static final String code = "code";

	public static final String andSplit = "&";
	public static final String xAxis = "x";
	public static final String yAxis = "y";
	public static final String wordList = "wordList";
	public static final String acronym = "acr";
	public static final String direction = "dir";
	public static final String turn = "t";
	public static final String result = "result";

	public static final String results = "results";
	public static final String scores = "scores";
	public static final String words = "wl";
	public static final String wordCount = "wc";
	public static final String EXTENSION_NAME = "ZoneManager";

	/**
	 * The end-reason pair and the win/lose pair reuse the values 1 and 2, so a code only means
	 * something when compared against its own kind of field.
	 */
	static final int NORMAL_GAMEOVER = 1;
	static final int TIMEUP_GAMEOVER = 2;
	static final int GOVER_WIN = 1;
	static final int GOVER_LOSE = 2;
}

/*
 * Holds a 9x9 word-game board as nested linear layouts of cells, lets the local player drop, drag
 * and withdraw tiles, checks a submitted placement and applies moves received for either side.
 * Tiles placed this turn live in the uncommitted list with ownership MOVE until a received move
 * commits them, invalidMoveOrPassOrRestoreReceived hands them back, or resetBoard clears the
 * board. Both submit paths first sort uncommitted. They then require the centre cell on the first
 * move, or a committed orthogonal neighbour later, and a single row or column. They read the full
 * run of letters into a Bundle with goAhead, word, x (row), y (column) and dir (0 across, 1 down),
 * or goAhead false with msg. moveReceivedAndClean writes such a word back, takes over tiles in it
 * and in crossing runs, and reports counts, while touch handling posts
 * HANDLER_BUTTON_LAYOUT_ENABLE messages to the supplied Handler on press and release.
 */
package play.ibibo.wordwar;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Vertical LinearLayout whose children are nine horizontal row layouts of nine cells each; it is
 * also the touch listener of every cell, so drag handling for the whole grid runs in onTouch. Rows
 * are index i (sent as x in bundles) and columns index j (sent as y).
 */
public class WW_GameBoard extends LinearLayout implements View.OnTouchListener {

	/**
	 * Indexed [row][column]; filled by initiateBoardElements and afterwards only mutated cell by
	 * cell, so the arrays stay in step with the row layouts that display them.
	 */
	WW_SingleCell[][] boardArray = new WW_SingleCell[9][9];
	/**
	 * Tiles the local player has placed but not committed this turn; replaced by a fresh list
	 * after each received move, withdrawal or reset, with null checks kept in addMyLetterToBoard
	 * and the submit methods.
	 */
	List<WW_UncommittedCell> uncommitted;
	Activity currActivity;
	RelativeLayout parent;
	/**
	 * Static, so every board constructed overwrites it with the current display's densityDpi.
	 */
	public static int deviceScreenSize;
	/**
	 * True until moveReceivedAndClean applies a move; while true, checkStart demands a tile on the
	 * centre cell instead of a committed neighbour.
	 */
	boolean start = true;

	/**
	 * Compared with densityDpi only to choose the board's top padding.
	 */
	public final int LDPI = 120;
	public final int MDPI = 160;
	public final int HDPI = 240;
	/**
	 * One LayoutParams object reused for the floating dragged tile; its margins are rewritten on
	 * every press and move to keep the copy centred on the finger.
	 */
	private RelativeLayout.LayoutParams mParams;
	/**
	 * Non-null only between a press that picked up a pending tile and the following release or
	 * cancel.
	 */
	private TextView draggedViewCopy;
	/**
	 * Tile lifted by the current drag, already removed from uncommitted; it is put back at its old
	 * cell if the drop fails.
	 */
	WW_UncommittedCell movingUncommitted;
	/**
	 * Receives HANDLER_BUTTON_LAYOUT_ENABLE with arg1 1 on touch down and arg1 2 on release or
	 * cancel.
	 */
	Handler handle;

	public WW_GameBoard(Activity activity, RelativeLayout parent, Handler h) {
		super(activity);
		currActivity = activity;
		this.parent = parent;
		initiateBoardElements();

		handle = h;
	}

	/*
	 * Builds the 9x9 grid as rows of linear layouts inside this vertical
	 * linear layout
	 */
	private void initiateBoardElements() {
		// densityDpi is read into the static field before the switch so the padding below matches
		// the screen density.
		DisplayMetrics metrics = new DisplayMetrics();
		currActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		deviceScreenSize = metrics.densityDpi;
		// Removing earlier children means a second call rebuilds the grid instead of appending
		// another nine rows.
		this.removeAllViews();
		this.setGravity(Gravity.CENTER_HORIZONTAL);
		this.setOrientation(LinearLayout.VERTICAL);
		// Densities other than exactly 120, 160 or 240 match no case and keep the default padding.
		switch (deviceScreenSize) {
		case LDPI:
			this.setPadding(0, 6, 0, 0);
			break;
		case MDPI:
			this.setPadding(0, 15, 0, 0);
			break;
		case HDPI:
			this.setPadding(0, 20, 0, 0);
			break;
		}
		for (int i = 0; i < 9; i++) {
			LinearLayout layoutRow = new LinearLayout(currActivity);
			layoutRow.setOrientation(HORIZONTAL);
			for (int j = 0; j < 9; j++) {
				// Rows and columns 0, 4 and 8 cross at nine cells: (4,4) becomes the START cell,
				// and the other eight, the corners and edge midpoints, become RED cells that set
				// the reset flag in moveReceivedAndClean.
				if (i % 4 == 0 && j % 4 == 0) {
					if (i == 4 && j == 4) {
						boardArray[i][j] = new WW_SingleCell(currActivity,
								CELL_TYPE.START);
					} else {
						boardArray[i][j] = new WW_SingleCell(currActivity,
								CELL_TYPE.RED);
					}
				} else {
					boardArray[i][j] = new WW_SingleCell(currActivity, null,
							CELL_TYPE.NONE);
				}
				layoutRow.addView(boardArray[i][j], new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				
				
				// Every cell shares this listener, so onTouch locates tiles from raw screen
				// coordinates rather than from the view that received the event.
				boardArray[i][j].setOnTouchListener(this);
			}
			this.addView(layoutRow, new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		}
		
		
		// A rebuilt board starts with no pending tiles and back in first-move mode.
		uncommitted = new ArrayList<WW_UncommittedCell>();
		start = true;
		mParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Checks the pending tiles using cell characters, where a space means empty; returns goAhead
	 * false with a fixed English msg, or the Bundle built by checkInterConnects.
	 */
	public Bundle onSubmitOld() {
		Bundle goAheadCheck = null;
		if (uncommitted == null || uncommitted.size() <= 0) {
			goAheadCheck = new Bundle();
			log("GB:onSubmit: uncommitted is null");
			goAheadCheck.putBoolean("goAhead", false);
			goAheadCheck.putString("msg", "You have not put any letters on board.");
			
		} else {
			// Sorting must come before checkStart and isConnected, which treat element 0 and the
			// last element as the two ends of the line.
			Collections.sort(uncommitted);
			boolean value = checkStart();

			log("GB:onSubmit: checkStart() = " + value);

			if (value == false) {
				goAheadCheck = new Bundle();
				goAheadCheck.putBoolean("goAhead", false);
				goAheadCheck.putString("msg",
						"Words should contain centre or connected to existing letters.");
				
			} else {
				goAheadCheck = checkAllInLineAndFurther();
			}
		}

		return goAheadCheck;
	}

	/**
	 * On the first move this passes only when some pending tile sits on (4,4). Later it passes
	 * when any pending tile has a committed cell directly above, below, left or right. The
	 * branches keep edge and corner tiles inside 0..8; for example, a tile at (0,3) checks only
	 * (0,2), (0,4) and (1,3). Pending cells are not committed, so tiles that touch only each other
	 * fail.
	 */
	private boolean checkStart() {
		if (start) {
			for (WW_UncommittedCell uc : uncommitted) {
				log("GB:checkStart: positions : [" + uc.iPos + "," + uc.jPos
						+ "]");
				if (uc.iPos == 4 && uc.jPos == 4)
					return true;
			}
			return false;
		} else {
			for (WW_UncommittedCell uc : uncommitted) {

				if (uc.iPos == 0 && uc.jPos == 0) {
					if (boardArray[0][1].isCommitted()
							|| boardArray[1][0].isCommitted())
						return true;
				} else if (uc.iPos == 0 && uc.jPos == 8) {
					if (boardArray[0][7].isCommitted()
							|| boardArray[1][8].isCommitted())
						return true;
				} else if (uc.iPos == 8 && uc.jPos == 0) {
					if (boardArray[7][0].isCommitted()
							|| boardArray[8][1].isCommitted())
						return true;
				} else if (uc.iPos == 8 && uc.jPos == 8) {
					if (boardArray[7][8].isCommitted()
							|| boardArray[8][7].isCommitted())
						return true;
				} else if (uc.iPos == 0) {
					if (boardArray[0][uc.jPos - 1].isCommitted()
							|| boardArray[0][uc.jPos + 1].isCommitted()
							|| boardArray[1][uc.jPos].isCommitted())
						return true;
				} else if (uc.iPos == 8) {
					if (boardArray[8][uc.jPos - 1].isCommitted()
							|| boardArray[8][uc.jPos + 1].isCommitted()
							|| boardArray[7][uc.jPos].isCommitted())
						return true;
				} else if (uc.jPos == 0) {
					if (boardArray[uc.iPos - 1][0].isCommitted()
							|| boardArray[uc.iPos + 1][0].isCommitted()
							|| boardArray[uc.iPos][1].isCommitted())
						return true;
				} else if (uc.jPos == 8) {
					if (boardArray[uc.iPos - 1][8].isCommitted()
							|| boardArray[uc.iPos + 1][8].isCommitted()
							|| boardArray[uc.iPos][7].isCommitted())
						return true;
				} else {
					if (boardArray[uc.iPos][uc.jPos - 1].isCommitted()
							|| boardArray[uc.iPos][uc.jPos + 1].isCommitted()
							|| boardArray[uc.iPos - 1][uc.jPos].isCommitted()
							|| boardArray[uc.iPos + 1][uc.jPos].isCommitted())
						return true;
				}
			}
			return false;
		}
	}

	/**
	 * Returns not-in-line when the tiles share neither a row nor a column, otherwise passes the
	 * shared row or column to isConnected. A single tile counts as both, with checkLine -1, so
	 * isConnected takes its row and column from that tile.
	 */
	private Bundle checkAllInLineAndFurther() {
		Bundle goAheadCheck;
		if (uncommitted.size() > 1) {
			boolean xInLine = true, yInLine = true;
			int xPosCommon = -1, yPosCommon = -1;
			for (WW_UncommittedCell uc : uncommitted) {
				// The first tile seeds both reference values; each later tile clears the flag
				// whose coordinate differs from it.
				if (xPosCommon == -1) {
					xPosCommon = uc.iPos;
				}
				if (yPosCommon == -1) {
					yPosCommon = uc.jPos;
				}

				if (xInLine && uc.iPos != xPosCommon) {
					xInLine = false;
				}
				if (yInLine && uc.jPos != yPosCommon) {
					yInLine = false;
				}
			}

			log("GB:checkAllInLineAndAttached: xInLine = " + xInLine
							+ ", yInLine = " + yInLine);
			if (!xInLine && !yInLine) {
				goAheadCheck = new Bundle();
				goAheadCheck.putBoolean("goAhead", false);
				goAheadCheck.putString("msg", "All letters are not in same line");
			} else if (xInLine) {
				goAheadCheck = isConnected(xInLine, yInLine, xPosCommon);
			} else {
				goAheadCheck = isConnected(xInLine, yInLine, yPosCommon);
			}
		} else {
			goAheadCheck = isConnected(true, true, -1);
		}

		return goAheadCheck;
	}

	/**
	 * Extends the run outward from the first and last tiles until a cell whose character is a
	 * space, or the board edge, then hands that span to checkInterConnects. Example: pending tiles
	 * at (2,3) and (2,4), a letter at (2,2), and spaces at (2,1) and (2,5) give startPointY 2 and
	 * endPointY 4, so the word covers columns 2 to 4 of row 2.
	 */
	private Bundle isConnected(boolean xInLine, boolean yInLine, int checkLine) {
		int startPointX = -1, endPointX = -1, startPointY = -1, endPointY = -1;
		Bundle goAheadCheck = null;
		int iCommonNumber = checkLine, jCommonNumber = checkLine;
		log("GB:isConnected: checkLine " + checkLine);
		if (xInLine) {
			WW_UncommittedCell start = uncommitted.get(0);
			WW_UncommittedCell end = uncommitted.get(uncommitted.size() - 1);
			if (iCommonNumber == -1) {
				iCommonNumber = start.iPos;
			}
			log("GB:isConnected: horizontallyFormed start[" + start.iPos + ","
					+ start.jPos + "]");
			log("GB:isConnected: horizontallyFormed end[" + end.iPos + ","
					+ end.jPos + "]");
			if (start.jPos != 0) {
				// Filled up to the board edge unless an empty cell is found
				startPointY = 0;
				for (int j = start.jPos - 1; j >= 0; j--) {
					log("GB:isConnected: horizontallyFormed finding start="
							+ iCommonNumber + "," + j);
					if (boardArray[iCommonNumber][j].getCellElement().character == ' ') {
						startPointY = j + 1;
						log("GB:isConnected: horizontallyFormed start="
								+ startPointY);
						break;
					}
				}
			} else {
				startPointY = start.jPos;
			}
			log("GB:isConnected: horizontallyFormed startPointY=" + startPointY);
			// Mirror of the left scan: endPointY stays 8 when every cell to the right holds a
			// letter.
			if (end.jPos != 8) {
				endPointY = 8;
				for (int i = end.jPos + 1; i <= 8; i++) {
					log("GB:isConnected: horizontallyFormed finding end="
							+ iCommonNumber + "," + i);
					if (boardArray[iCommonNumber][i].getCellElement().character == ' ') {
						endPointY = i - 1;
						log("GB:isConnected: horizontallyFormed start="
								+ endPointY);
						break;
					}
				}
			} else {
				endPointY = end.jPos;
			}
			log("GB:isConnected: horizontallyFormed endPointY=" + endPointY);
		} else {
			// For a column-only line the row span collapses to checkLine; it is only logged,
			// because the vertical branch below is the one passed on.
			startPointY = checkLine;
			endPointY = checkLine;
		}
		if (yInLine) {
			WW_UncommittedCell start = uncommitted.get(0);
			WW_UncommittedCell end = uncommitted.get(uncommitted.size() - 1);
			if (jCommonNumber == -1) {
				jCommonNumber = start.jPos;
			}
			log("GB:isConnected: verticallyFormed start[" + start.iPos + ","
					+ start.jPos + "]");
			log("GB:isConnected: verticallyFormed end[" + end.iPos + ","
					+ end.jPos + "]");
			// Same outward scan along the shared column, producing the row span
			// startPointX..endPointX.
			if (start.iPos != 0) {
				startPointX = 0;
				for (int i = start.iPos - 1; i >= 0; i--) {
					if (boardArray[i][jCommonNumber].getCellElement().character == ' ') {
						startPointX = i + 1;
						break;
					}
				}
			} else {
				startPointX = start.iPos;
			}
			if (end.iPos != 8) {
				endPointX = 8;
				for (int i = end.iPos + 1; i <= 8; i++) {
					if (boardArray[i][jCommonNumber].getCellElement().character == ' ') {
						endPointX = i - 1;
						break;
					}
				}
			} else {
				endPointX = end.iPos;
			}
		} else {
			startPointX = checkLine;
			endPointX = checkLine;
		}

		log("GB:isConnected find Y limits: iCommonNumber = "
				+ iCommonNumber + ", startPointJ = " + startPointY
				+ ", endPointJ = " + endPointY);

		log("GB:isConnected: find X limits jCommonNumber = "
				+ jCommonNumber + ", startPointI = " + startPointX
				+ ", endPointI = " + endPointX);

		// Both flags are set only for a single tile. The longer run wins, and a tie, such as an
		// isolated tile with both spans zero, is read across.
		if (xInLine && yInLine) {
			if (endPointY - startPointY >= endPointX - startPointX) {
				log("GB:isConnected: horizontallyFormed X from ["
						+ startPointX + "," + startPointY + "]");
				log("GB:isConnected: horizontallyFormed Y to ["
						+ endPointX + "," + endPointY + "]");
				goAheadCheck = checkInterConnects(true,
						false,
						iCommonNumber,
						startPointY,
						endPointY);
			} else {
				log("GB:isConnected: verticallyFormed START from ["
						+ startPointX + "," + startPointY + "]");
				log("GB:isConnected: verticallyFormed END to ["
						+ endPointX + "," + endPointY + "]");
				goAheadCheck = checkInterConnects(false,
						true,
						jCommonNumber,
						startPointX,
						endPointX);
			}
		} else if (xInLine) {
			log("GB:isConnected: horizontallyFormed START from ["
					+ startPointX + "," + startPointY + "]");
			log("GB:isConnected: horizontallyFormed END to ["
					+ endPointX + "," + endPointY + "]");
			goAheadCheck = checkInterConnects(xInLine,
					yInLine,
					iCommonNumber,
					startPointY,
					endPointY);
		} else {
			log("GB:isConnected: verticallyFormed Start from ["
					+ startPointX + "," + startPointY + "]");

			log("GB:isConnected: verticallyFormed END to ["
					+ endPointX + "," + endPointX + "]");
			goAheadCheck = checkInterConnects(xInLine,
					yInLine,
					jCommonNumber,
					startPointX,
					endPointX);
		}

		return goAheadCheck;

	}

	/**
	 * Walks the chosen span along row checkLine (checkInJ) or column checkLine and fails with
	 * not-connected as soon as a cell's character is a space; otherwise it concatenates each
	 * cell's text. Success stores the row in x and first column in y with dir 0, or the first row
	 * in x and the column in y with dir 1.
	 */
	private Bundle checkInterConnects(boolean checkInJ, boolean checkInI,
			int checkLine, int startPoint, int endPoint) {
		log("GB:checkInterConnects-start: checkInJ = " + checkInJ
				+ ", checkInI = " + checkInI);
		log("GB:checkInterConnects-start: checkLine = " + checkLine);
		log("GB:checkInterConnects-start: startPoint = " + startPoint
				+ ", endPoint = " + endPoint);
		Bundle return_value = new Bundle();
		String word = "";
		if (checkInJ) {
			for (int j = startPoint; j <= endPoint; j++) {
				log("GB: GETCHAR = "
						+ j
						+ "->"
						+ boardArray[checkLine][j].getCellElement().character);
				log("GB: GETTEXT = " + j + "->"
						+ boardArray[checkLine][j].getText());
				if (boardArray[checkLine][j].getCellElement().character == ' ') {
					return_value.putBoolean("goAhead", false);
					return_value.putString("msg",
							"All letters are not connected.");
					return return_value;
				}
				word += boardArray[checkLine][j].getText().toString();
				log("GB: WORD - CREATED = " + j + "," + word);
			}
			return_value.putBoolean("goAhead", true);
			return_value.putString("word", word);
			return_value.putInt("x", checkLine);
			return_value.putInt("y", startPoint);
			return_value.putInt("dir", 0);
			log("GB:GOAHEAD XXXX -> " + word);
			log("GB:GOAHEAD y:" + startPoint);
			log("GB:GOAHEAD x:" + checkLine);
			log("GB:GOAHEAD dir:0");
		} else {
			for (int i = startPoint; i <= endPoint; i++) {
				log("GB: GETCHAR = "
						+ i
						+ "->"
						+ boardArray[i][checkLine].getCellElement().character);
				log("GB: GETTEXT = " + i + "->"
						+ boardArray[i][checkLine].getText());
				if (boardArray[i][checkLine].getCellElement().character == ' ') {
					return_value.putBoolean("goAhead", false);
					return_value.putString("msg",
							"All letters are not connected.");
					return return_value;

				}
				word += boardArray[i][checkLine].getText().toString();
				log("GB: WORD - CREATED = " + i + "," + word);
			}
			return_value.putBoolean("goAhead", true);
			return_value.putString("word", word);
			return_value.putInt("x", startPoint);
			return_value.putInt("y", checkLine);
			return_value.putInt("dir", 1);
			log("GB:GOAHEAD YYYY -> " + word);
			log("GB:GOAHEAD x:" + startPoint);
			log("GB:GOAHEAD y:" + checkLine);
			log("GB:GOAHEAD dir:1");
		}
		return return_value;
	}

	/**
	 * Applies a word from received_move (keys wc, dir, x, y, w) to the board and reports counts.
	 * The credited side, scorer, is OTHR when user_turn is SELF and SELF otherwise, so it always
	 * differs from user_turn. Word cells owned by user_turn are taken over and counted in sub, and
	 * empty or pending cells are counted in add. Example: a four-letter word over one user_turn
	 * cell and three empty cells gives sub 1 and add 4 before cross words.
	 */
	public Bundle moveReceivedAndClean(Bundle received_move,
			CELL_CONTROL user_turn) {
		log("Single Element width ="
				+ boardArray[0][0].getWidth());
		log("Single Element height ="
				+ boardArray[0][0].getHeight());
		log("Board width =" + this.getWidth());
		log("Board height =" + this.getHeight());
		int pickCount = 0;
		int addCount = 0;
		int subCount = 0;
		CELL_CONTROL scorer = CELL_CONTROL.NONE;
		int backGround;
		boolean resetTiles = false;
		int word_count = received_move.getInt("wc");
		// From now on checkStart requires adjacency to committed cells instead of the centre.
		start = false;
		int direction = received_move.getInt("dir");
		int x = received_move.getInt("x");
		int y = received_move.getInt("y");
		String word = received_move.getString("w");
		log("dir=" + direction + ", [" + x + "," + y + "], word=" + word
				+ ", len=" + word.length());
		
		List<WW_CellPositions> fromMove = new ArrayList<WW_CellPositions>();

		if (user_turn == CELL_CONTROL.SELF) {
			scorer = CELL_CONTROL.OTHR;
			backGround = R.drawable.cb_opp;
			log("GB: USERTURN = " + user_turn);
			log("GB: SCORER = " + user_turn);
		} else {
			scorer = CELL_CONTROL.SELF;
			backGround = R.drawable.cb_mine;
			// pick is the count of locally pending tiles only when user_turn is not SELF;
			// otherwise it stays 0.
			pickCount += uncommitted.size();
		}
		
		// Set the word to the board
		if (direction == 0) {
			for (int i = 0; i < word.length(); i++) {
				// A cell already committed to scorer adds to neither count, but it is still
				// rewritten below.
				if (boardArray[x][y + i].isCommitted()) {
					if (boardArray[x][y + i].getOwnership() == user_turn) {
						subCount++;
					}
				} else {
					// Only previously uncommitted cells go into fromMove, so the cross-word scan
					// starts from letters new to the board.
					WW_CellPositions newPos = new WW_CellPositions();
					newPos.iPosition = x;
					newPos.jPosition = y+i;
					fromMove.add(newPos);
					addCount++;
				}
				WW_Letter r = new WW_Letter();
				r.character = word.charAt(i);

				boardArray[x][y + i].setCellElement(r,
						backGround);
				boardArray[x][y + i].setTextColor(Color.WHITE);
				
				// Once committed and owned by scorer, these cells can no longer match user_turn in
				// getOtherWordOptions.
				boardArray[x][y + i].setCommitted(true);
				boardArray[x][y + i].setOwnership(scorer);

				// resetTiles becomes true if any cell of the word, new or old, is a RED special
				// cell.
				if (resetTiles == false
						&& boardArray[x][y + i].getSpeciality() == CELL_TYPE.RED) {
					resetTiles = true;
				}
			}
		} else {
			log("word formed vertical");
			for (int i = 0; i < word.length(); i++) {
				log("inside loop with i=" + i);
				if (boardArray[x + i][y].isCommitted()) {
					log(i + "- is committed");
					if (boardArray[x + i][y].getOwnership() == user_turn) {
						subCount++;
						log(i + "- is from other");
					}
				} else {
					log(i + "- is not committed");
					WW_CellPositions newPos = new WW_CellPositions();
					newPos.iPosition = x+i;
					newPos.jPosition = y;
					fromMove.add(newPos);
					addCount++;
				}
				WW_Letter r = new WW_Letter();
				r.character = word.charAt(i);

				boardArray[x + i][y].setCellElement(r,
						backGround);
				boardArray[x + i][y].setTextColor(Color.WHITE);
				boardArray[x + i][y].setCommitted(true);
				boardArray[x + i][y].setOwnership(scorer);

				if (resetTiles == false
						&& boardArray[x + i][y].getSpeciality() == CELL_TYPE.RED) {
					resetTiles = true;
				}
			}
		}
		
		// Take over cross words formed through the newly placed letters
		if(word_count > 1) {
			// word_count includes the main word, which getOtherWordOptions subtracts before
			// looking for crossing ones.
			int more_sub = getOtherWordOptions(word_count,
					direction, scorer, user_turn, backGround, fromMove);
			subCount += more_sub;
		}
		
		// add ends up as new cells plus every taken-over cell, so sub is contained in add.
		addCount += subCount;

		Bundle r = new Bundle();
		r.putInt("pick", pickCount);
		r.putBoolean("reset", resetTiles);
		r.putInt("add", addCount);
		r.putInt("sub", subCount);
		r.putString("w", word);
		
		log("Pick \t'" + pickCount + "'");
		log("reset \t'" + resetTiles + "'");
		log("add \t'" + addCount + "'"); 
		log("sub \t'" + subCount + "'");
		
		// The pending list is replaced without touching cells; any pending cell covered by the
		// word was already committed above.
		uncommitted = new ArrayList<WW_UncommittedCell>();
		
		return r;
	}
	
	

	/**
	 * Resets every pending tile's cell to an empty letter, background -1, ownership NONE and
	 * uncommitted. It then returns the old list, so the caller gets the letters back, and leaves a
	 * fresh empty list.
	 */
	public List<WW_UncommittedCell> invalidMoveOrPassOrRestoreReceived() {
		
		for (WW_UncommittedCell uc : uncommitted) {
			WW_Letter r = new WW_Letter();
			boardArray[uc.iPos][uc.jPos].setCellElement(r,
					-1);
			boardArray[uc.iPos][uc.jPos].setOwnership(CELL_CONTROL.NONE);
			boardArray[uc.iPos][uc.jPos].setCommitted(false);
		}
		List<WW_UncommittedCell> returnList = uncommitted;
		uncommitted = new ArrayList<WW_UncommittedCell>();
		return returnList;
	}

	/**
	 * Empties all 81 cells the same way as a withdrawal and returns to first-move mode.
	 */
	public void resetBoard() {
		for (int i = 0; i < 9; i++) {
			for (int j = 0; j < 9; j++) {
				WW_Letter r = new WW_Letter();
				boardArray[i][j].setCellElement(r,
						-1);
				boardArray[i][j].setOwnership(CELL_CONTROL.NONE);
				boardArray[i][j].setCommitted(false);
			}
		}
		uncommitted = new ArrayList<WW_UncommittedCell>();
		start = true;
	}

	/**
	 * Maps a raw screen point to a cell and, if that cell's ownership is NONE, places letter there
	 * as a pending MOVE tile with yellow text. It returns false when the point misses the grid or
	 * the cell is taken. Columns come from the first row's cell edges and rows from each row
	 * layout's top and bottom, both offset by the parent layout's left and top. xPosition ends up
	 * as the row and yPosition as the column.
	 */
	public boolean addMyLetterToBoard(int x, int y, char letter) {
		int xMin, xMax, yMin, yMax;
		int xPosition, yPosition;
		int parentXOrigin = ((LinearLayout) this.getParent()).getLeft();
		int parentYOrigin = ((LinearLayout) this.getParent()).getTop();

		log("GB:addMyLetter: Parent Origin : (" + parentXOrigin + ","
				+ parentYOrigin + ") -> " + letter);
		
		xPosition = -1;
		yPosition = -1;
		
		for (int i = 0; i < 9; i++) {
			xMin = parentXOrigin + boardArray[0][i].getLeft();
			xMax = parentXOrigin + boardArray[0][i].getRight();
			// Bounds are inclusive on both sides, so a point on a shared edge picks the lower
			// index.
			if (xMin <= x && xMax >= x) {
				yPosition = i;
				break;
			}
		}
		
		log("GB:addMyLetter: y-index= " + yPosition);

		// y-axis has been found
		if (yPosition != -1) {
			for (int j = 0; j < 9; j++) {
				yMin = parentYOrigin
						+ ((LinearLayout) boardArray[j][0].getParent()).getTop();
				yMax = parentYOrigin
						+ ((LinearLayout) boardArray[j][0].getParent())
								.getBottom();

				log("GB:addMyLetter: Checking in y [" + yMin + "," + yMax + "] for " + y);
				if (yMin <= y && yMax >= y) {
					xPosition = j;
					log("GB:addMyLetter: Found x-index = " + xPosition);
					break;
				}
			}
			log("GB:addMyLetter: Found x-index = " + xPosition);
			// both x and y found
			if (xPosition != -1) {
				// Only NONE cells accept a tile, which refuses committed cells (SELF or OTHR) and
				// cells already holding a pending tile (MOVE).
				if(boardArray[xPosition][yPosition].getOwnership() == CELL_CONTROL.NONE) {
					if (uncommitted == null) {
						log("GB:Uncommitted Cell List is Null : (" + xPosition
								+ "," + yPosition + ")");
						uncommitted = new ArrayList<WW_UncommittedCell>();
					}
					WW_UncommittedCell uc = new WW_UncommittedCell(xPosition,
							yPosition, letter);
					uncommitted.add(uc);
					boardArray[uc.iPos][uc.jPos].setCellElement(letter, R.drawable.cb_mine);
					boardArray[uc.iPos][uc.jPos].setTextColor(Color.YELLOW);
					boardArray[uc.iPos][uc.jPos].setOwnership(CELL_CONTROL.MOVE);
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Every cell is a TextView here. Raw screen coordinates are used so the drop point can lie
		// over a different cell from the one pressed.
		TextView draggedView = (TextView) v;
		int x = (int) event.getRawX();
		int y = (int) event.getRawY();

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN: {
			// On a press the handler is signalled with arg1 1, and a pending tile is lifted only
			// if one lies under the finger.
			Message sendDisableMessage = new Message();
			sendDisableMessage.what = WordWarGame.HANDLER_BUTTON_LAYOUT_ENABLE;
			sendDisableMessage.arg1 = 1;
			handle.sendMessage(sendDisableMessage);
			log("DOWN: = " + x + "," + y);
			movingUncommitted = getUncommittedCell(x, y);
			if (movingUncommitted != null) {
				// The tile leaves uncommitted for the whole drag; it comes back on a failed drop,
				// or as a new entry through addMyLetterToBoard on success.
				boolean removed = uncommitted.remove(movingUncommitted);
				if (removed) {
					log("DOWN: Elements found at " + x + "," + y);
					draggedViewCopy = settingTextView(draggedView.getText());
					// Centres the floating copy on the touch point by offsetting it by half the
					// pressed cell's size.
					mParams.setMargins(x - draggedView.getWidth()/2, y - draggedView.getHeight()/2, 0, 0);
					draggedViewCopy.setPadding(0, 0, 0, 0);
					parent.addView(draggedViewCopy, mParams);
					// Clear the original position
					boardArray[movingUncommitted.iPos][movingUncommitted.jPos].setCellElement(new WW_Letter(), -1);
					// Ownership NONE lets addMyLetterToBoard accept a drop back onto the same
					// cell.
					boardArray[movingUncommitted.iPos][movingUncommitted.jPos].setOwnership(CELL_CONTROL.NONE);
					log("DOWN: draggedViewCopy text = " + draggedViewCopy.getText());
				} else {
					log("DOWN: No uncommitted elements at " + x + "," + y);
				}
				
			} else {
				log("DOWN: No uncommitted elements at " + x + "," + y);
			}
			break;
		}

		// A cancelled drag ends as an up that drops nothing, so the letter goes back.
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// On release or cancel the handler is signalled with arg1 2, whether or not a tile was
			// being dragged.
			Message sendDisableMessage = new Message();
			sendDisableMessage.what = WordWarGame.HANDLER_BUTTON_LAYOUT_ENABLE;
			sendDisableMessage.arg1 = 2;
			handle.sendMessage(sendDisableMessage);
			if (draggedViewCopy != null) {
				// The floating copy is removed first; a successful placement then adds a new
				// pending tile at the drop cell.
				parent.removeView(draggedViewCopy);
				// Get the Letter and check for it in the board
				boolean dropSuccess = event.getAction() == MotionEvent.ACTION_UP && moveUncommittedLetterOnBoard(x, y,
						movingUncommitted.letter.character);
				log("ACTION_UP at (" + x + "," + y + ") : "
						+ dropSuccess);
				if (dropSuccess) {
					log("ACTION_UP at (" + x + "," + y + ") : "
							+ dropSuccess);
					
				} else {
					// Put back all the values as earlier
					uncommitted.add(movingUncommitted);
					// Restores letter, yellow text and MOVE ownership at the original cell,
					// matching what addMyLetterToBoard sets.
					boardArray[movingUncommitted.iPos][movingUncommitted.jPos].setCellElement(
							movingUncommitted.letter.character, R.drawable.cb_mine);
					boardArray[movingUncommitted.iPos][movingUncommitted.jPos].setTextColor(Color.YELLOW);
					boardArray[movingUncommitted.iPos][movingUncommitted.jPos].setOwnership(CELL_CONTROL.MOVE);
					movingUncommitted = null;
				}
				// Ends the drag, so move events are ignored until the next press on a pending
				// tile.
				draggedViewCopy = null;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			log("ACTION_MOVE at " + x + "," + y);
			if (draggedViewCopy != null) {
				log("ACTION_MOVE is Dragging");
				// Moves the floating copy by rewriting the margins on the shared params and
				// reapplying them.
				mParams.setMargins(x - draggedView.getWidth()/2, y - draggedView.getHeight()/2, 0, 0);
				draggedViewCopy.setPadding(0, 0, 0, 0);
				draggedViewCopy.setLayoutParams(mParams);
				draggedViewCopy.invalidate();
			} else {
				log("ACTION_MOVE is not dragging");
			}
			break;
		}
		// Consuming every event keeps the pressed cell receiving the move and up events of the
		// gesture.
		return true;
	}

	/**
	 * Builds the floating copy shown during a drag, with the cb_move background and white 25sp
	 * centred text.
	 */
	private TextView settingTextView(CharSequence c) {
		TextView tv = new TextView(currActivity);
		tv.setBackgroundResource(R.drawable.cb_move);
		tv.setText(c);
		tv.setTextSize(25);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.WHITE);
		return tv;
	}

	/**
	 * Uses the same coordinate search as addMyLetterToBoard, then returns the pending tile at that
	 * row and column, or null when the point misses the grid or no pending tile is there.
	 */
	private WW_UncommittedCell getUncommittedCell(int x, int y) {
		WW_UncommittedCell ucToSend = null;
		int xMin, xMax, yMin, yMax;
		int xPosition, yPosition;
		int parentXOrigin = ((LinearLayout) this.getParent()).getLeft();
		int parentYOrigin = ((LinearLayout) this.getParent()).getTop();

		xPosition = -1;
		yPosition = -1;
		
		for (int i = 0; i < 9; i++) {
			xMin = parentXOrigin + boardArray[0][i].getLeft();
			xMax = parentXOrigin + boardArray[0][i].getRight();
			if (xMin <= x && xMax >= x) {
				yPosition = i;
				break;
			}
		}

		// y-axis has been found
		if (yPosition != -1) {
			for (int j = 0; j < 9; j++) {
				yMin = parentYOrigin
						+ ((LinearLayout) boardArray[j][0].getParent())
								.getTop();
				yMax = parentYOrigin
						+ ((LinearLayout) boardArray[j][0].getParent())
								.getBottom();

				log("GB:addMyLetter: Checking in y [" + yMin + "," + yMax + "] for " + y);
				
				if (yMin <= y && yMax >= y) {
					xPosition = j;
					log("GB:addMyLetter: Found x-index = " + xPosition);
					break;
				}
			}
			
			if(xPosition != -1) {
				for(WW_UncommittedCell uc : uncommitted) {
					if(uc.iPos == xPosition && uc.jPos == yPosition) {
						ucToSend = uc;
					}
				}
			}
			
		}

		return ucToSend;
	}

	/**
	 * Dropping a dragged tile is treated like placing a new one, so it goes through the same hit
	 * test and NONE-ownership check.
	 */
	private boolean moveUncommittedLetterOnBoard(int x, int y, char letter) {
		return addMyLetterToBoard(x, y, letter);
	}

	/**
	 * Takes over tiles in runs that cross the main word: for an across word it scans each new
	 * cell's column up and down, for a down word its row left and right, through committed cells
	 * until an uncommitted one or the edge. Each cell owned by user_turn goes to scorer with the
	 * new background and is counted. word_count drops by one for the main word, then by one per
	 * new cell whose scan took something, and scanning stops at zero.
	 */
	private int getOtherWordOptions(int word_count, int direction,
			CELL_CONTROL scorer, CELL_CONTROL user_turn, int backGround, List<WW_CellPositions> fromMove) {
		int vert;
		int hori;
		boolean wordFound;
		int subCount = 0;
		
		word_count--;
		
		if (direction == 0) {
			// Vert
			for(WW_CellPositions cp : fromMove) {
				wordFound = false;
				vert = cp.iPosition;
				// The upward scan starts on the new cell itself, which is never counted because it
				// was just given to scorer; an uncommitted cell ends the crossing run.
				while (vert >= 0) {
					if (!(boardArray[vert][cp.jPosition].isCommitted())) {
						break;
					} else {
						if(boardArray[vert][cp.jPosition].getOwnership() == user_turn) {
							wordFound = true;
							subCount++;
							boardArray[vert][cp.jPosition].setOwnership(scorer);
							boardArray[vert][cp.jPosition].setCellBackGround(backGround);
						}
					}
					vert--;
				}
				vert = cp.iPosition;
				while (vert < 9) {
					if (!(boardArray[vert][cp.jPosition].isCommitted())) {
						break;
					} else {
						if(boardArray[vert][cp.jPosition].getOwnership() == user_turn) {
							wordFound = true;
							subCount++;
							boardArray[vert][cp.jPosition].setOwnership(scorer);
							boardArray[vert][cp.jPosition].setCellBackGround(backGround);
						}
					}
					vert++;
				}
				
				if(wordFound) {
					word_count--;
				}
				
				// With word_count 2, the first new cell whose crossing run held a user_turn tile
				// ends the search.
				if(word_count == 0) {
					break;
				}
				
			}
		} else {
			// Hori
			for(WW_CellPositions cp : fromMove) {
				wordFound = false;
				hori = cp.jPosition;
				while (hori >= 0) {
					if (!(boardArray[cp.iPosition][hori].isCommitted())) {
						break;
					} else {
						if(boardArray[cp.iPosition][hori].getOwnership() == user_turn) {
							wordFound = true;
							subCount++;
							boardArray[cp.iPosition][hori].setOwnership(scorer);
							boardArray[cp.iPosition][hori].setCellBackGround(backGround);
						}
					}
					hori--;
				}
				hori = cp.jPosition;
				while (hori < 9) {
					if (!(boardArray[cp.iPosition][hori].isCommitted())) {
						break;
					} else {
						if(boardArray[cp.iPosition][hori].getOwnership() == user_turn) {
							wordFound = true;
							subCount++;
							boardArray[cp.iPosition][hori].setOwnership(scorer);
							boardArray[cp.iPosition][hori].setCellBackGround(backGround);
						}
					}
					hori++;
				}
				if(wordFound) {
					word_count--;
				}
				if(word_count == 0) {
					break;
				}
			}
		}
		return subCount;
	}
	
	/**
	 * All board logging goes through WordWarLog.gameboard.
	 */
	private void log(String s) {
		WordWarLog.gameboard(s);
	}

	/**
	 * Checks pending tiles like onSubmitOld, but treats a cell as filled when it is committed or
	 * holds a pending MOVE tile. Error texts come from string resources: issue 1 means no tiles, 2
	 * not on the centre or not touching, 3 not in one line, and 4 gaps between tiles.
	 */
	public Bundle onSubmitNew() {
		
		Bundle goAheadCheck;
		
		// First check if uncommitted move exists or not
		if (uncommitted == null || uncommitted.size() <= 0) {
			goAheadCheck = new Bundle();
			log("GB:onSubmit: uncommitted is null");
			goAheadCheck.putBoolean("goAhead", false);
			goAheadCheck.putString("msg", currActivity.getResources().getString(R.string.submit_issue_1));
			
		} else {
			// On the first move one letter must be on the centre,
			// later a letter must touch an already committed tile
			Collections.sort(uncommitted);
			boolean isStart = checkStart();
			log("GB:onSubmit: checkStart() = " + isStart);
			
			// If not proceed further
			if (!isStart) {
				goAheadCheck = new Bundle();
				goAheadCheck.putBoolean("goAhead", false);
				goAheadCheck.putString("msg",currActivity.getResources().getString(R.string.submit_issue_2));
				
			} else {
				// Only multi-tile lines (1 across, 2 down) need the gap check; a single tile (3)
				// skips it.
				int type_of_word = checkAllTilesInStraightLine();
				if (type_of_word == 0) {
					goAheadCheck = new Bundle();
					goAheadCheck.putBoolean("goAhead", false);
					goAheadCheck.putString("msg",currActivity.getResources().getString(R.string.submit_issue_3));
				} else {
					boolean isInBetweenTilesConnected = true;
					if ((type_of_word == 1) || (type_of_word == 2)) {
						isInBetweenTilesConnected = checkInBetweenTilesFunction();
					}
					if (isInBetweenTilesConnected) {
						goAheadCheck = findWordToBeProccessed(type_of_word);
					} else {
						goAheadCheck = new Bundle();
						goAheadCheck.putBoolean("goAhead", false);
						goAheadCheck.putString("msg",currActivity.getResources().getString(R.string.submit_issue_4));
					}
				}
			}
		}

		return goAheadCheck;
	}
	
	// return values -> 0 is if not in a single line
	// 				 -> 1 if horizontal
	//				 -> 2 if vertical
	//				 -> 3 if 1 single character
	private int checkAllTilesInStraightLine() {
		// Same row and column test as checkAllInLineAndFurther; for example, (2,3),(2,5) give 1,
		// (1,4),(3,4) give 2, and (2,3),(3,4) give 0.
		if (uncommitted.size() > 1) {
			boolean xInLine = true, yInLine = true;
			int xPosCommon = -1, yPosCommon = -1;
			for (WW_UncommittedCell uc : uncommitted) {
				if (xPosCommon == -1) {
					xPosCommon = uc.iPos;
				}
				if (yPosCommon == -1) {
					yPosCommon = uc.jPos;
				}

				if (xInLine && uc.iPos != xPosCommon) {
					xInLine = false;
				}
				if (yInLine && uc.jPos != yPosCommon) {
					yInLine = false;
				}
			}

			log("GB:checkAllInLineAndAttached: xInLine = "
					+ xInLine + ", yInLine = " + yInLine);
			if (!xInLine && !yInLine) {
				return 0;
			} else if (xInLine) {
				return 1;
			} else {
				return 2;
			}
		} else {
			// 1 tile only
			return 3;
		}
	}
	
	/**
	 * Walks from the first to the last sorted tile along their line and fails at the first cell
	 * that is neither committed nor pending. Example: pending (2,3) and (2,5) pass only if (2,4)
	 * is committed or pending. A shared row selects the across walk; otherwise the first tile's
	 * column is walked.
	 */
	private boolean checkInBetweenTilesFunction() {
		int sizeOfUncommitted = uncommitted.size();
		WW_UncommittedCell startCell = uncommitted.get(0);
        WW_UncommittedCell endCell = uncommitted.get(sizeOfUncommitted - 1);
        boolean interConnected = true;
       
       if(startCell.iPos == endCell.iPos) {
        	int iStartForCheck = startCell.iPos;
        	int jStartForCheck = startCell.jPos;
        	int jEndForCheck = endCell.jPos;
        	for( int j = jStartForCheck; j <= jEndForCheck ; j++) {
        		if(!(boardArray[iStartForCheck][j].isCommitted()) && 
        				 !(boardArray[iStartForCheck][j].getOwnership() == CELL_CONTROL.MOVE)) {
        			interConnected = false;
        			return interConnected;
        		}
        	}
        } else {
        	int iStartForCheck = startCell.iPos;
        	int iEndForCheck = endCell.iPos;
        	int jStartForCheck = startCell.jPos;
        	for( int i = iStartForCheck; i <= iEndForCheck ; i++) {
        		if(!(boardArray[i][jStartForCheck].isCommitted()) &&
                		!(boardArray[i][jStartForCheck].getOwnership() == CELL_CONTROL.MOVE)) {
        			interConnected = false;
        			break;
        		}
        	}
        }
       
       return interConnected;
	}
	
	/**
	 * 1 reads the word across, 2 reads it down, and any other value is treated as a single tile.
	 */
	private Bundle findWordToBeProccessed(int inLine) {
		
		Bundle returnBundle;
		if(inLine == 1) {
			returnBundle = bundleFromHorizontalWord();
		} else if(inLine == 2) {
			returnBundle = bundleFromVerticalWord();
		} else {
			returnBundle = bundleFromSingleWord();
		}
		return returnBundle;
		
	}

	/**
	 * Extends left from the first tile and right from the last over committed or pending cells,
	 * then joins the first character of each cell's text. Example: pending (2,3),(2,4), committed
	 * (2,2), and empty (2,1) and (2,5) give jStart 2, jEnd 4 and a three-letter word with x 2, y
	 * 2, dir 0.
	 */
	private Bundle bundleFromHorizontalWord() {
		
		Bundle b = new Bundle();
		
		int jStart = uncommitted.get(0).jPos;
		int jEnd = uncommitted.get(uncommitted.size() - 1).jPos;
		int iCommon = uncommitted.get(0).iPos;
		String word = "";
		
		int j;
		
		// The scan begins on the pending tile itself, so jStart never moves right; reaching column
		// 0 without a gap leaves jStart at 0.
		for(j = jStart; j >= 0; j--) {
			if(boardArray[iCommon][j].isCommitted() ||
					boardArray[iCommon][j].getOwnership() == CELL_CONTROL.MOVE) {
				jStart = j;
			} else {
				jStart = j + 1;
				break;
			}
		}
		
		// If every cell up to column 8 is filled, the loop ends without a break and jEnd stays 8.
		for(j = jEnd; j < 9; j++) {
			if(boardArray[iCommon][j].isCommitted() ||
					boardArray[iCommon][j].getOwnership() == CELL_CONTROL.MOVE) {
				jEnd = j;
			} else {
				jEnd = j - 1;
				break;
			}
		}
		
		for(int counter = jStart; counter <= jEnd; counter++) {
			word += boardArray[iCommon][counter].getText().charAt(0);
		}
		
		b.putBoolean("goAhead", true);
		b.putString("word", word);
		b.putInt("x", iCommon);
		b.putInt("y", jStart);
		b.putInt("dir", 0);
		
		return b;
	}
	
	/**
	 * Vertical counterpart: extends up and down along the first tile's column and returns dir 1
	 * with x as the top row.
	 */
	private Bundle bundleFromVerticalWord() {
		
		Bundle b = new Bundle();
		
		int iStart = uncommitted.get(0).iPos;
		int iEnd = uncommitted.get(uncommitted.size() - 1).iPos;
		int jCommon = uncommitted.get(0).jPos;
		String word = "";
		
		int i;
		
		for(i = iStart; i >= 0; i--) {
			if(boardArray[i][jCommon].isCommitted() ||
					boardArray[i][jCommon].getOwnership() == CELL_CONTROL.MOVE) {
				iStart = i;
			} else {
				iStart = i + 1;
				break;
			}
		}
		
		for(i = iEnd; i < 9; i++) {
			if(boardArray[i][jCommon].isCommitted() ||
					boardArray[i][jCommon].getOwnership() == CELL_CONTROL.MOVE) {
				iEnd = i;
			} else {
				iEnd = i - 1;
				break;
			}
		}
		
		for(int counter = iStart; counter <= iEnd; counter++) {
			word += boardArray[counter][jCommon].getText().charAt(0);
		}
		
		b.putBoolean("goAhead", true);
		b.putString("word", word);
		b.putInt("x", iStart);
		b.putInt("y", jCommon);
		b.putInt("dir", 1);
		
		return b;
	}
	
	/**
	 * Measures both the vertical and horizontal runs through the lone tile and reports the longer
	 * one. Example: pending (2,4), committed (3,4), and empty (1,4), (4,4), (2,3) and (2,5) give a
	 * two-letter word from x 2, y 4, dir 1, while an isolated tile yields a one-letter word at its
	 * own cell.
	 */
	private Bundle bundleFromSingleWord() {
		Bundle b = new Bundle();
		
		int iStart = uncommitted.get(0).iPos;
		int iEnd = iStart;
		int jStart = uncommitted.get(0).jPos;
		int jEnd = jStart;
		int iCommon = uncommitted.get(0).iPos;
		int jCommon = uncommitted.get(0).jPos;		
		
		String word = "";
		
		int i;
		
		for(i = iStart; i >= 0; i--) {
			if(boardArray[i][jCommon].isCommitted() ||
					boardArray[i][jCommon].getOwnership() == CELL_CONTROL.MOVE) {
				iStart = i;
			} else {
				iStart = i + 1;
				break;
			}
		}
		for(i = iEnd; i < 9; i++) {
			if(boardArray[i][jCommon].isCommitted() ||
					boardArray[i][jCommon].getOwnership() == CELL_CONTROL.MOVE) {
				iEnd = i;
			} else {
				iEnd = i - 1;
				break;
			}
		}
		int j;
		for(j = jStart; j >= 0; j--) {
			if(boardArray[iCommon][j].isCommitted() ||
					boardArray[iCommon][j].getOwnership() == CELL_CONTROL.MOVE) {
				jStart = j;
			} else {
				jStart = j + 1;
				break;
			}
		}
		
		for(j = jEnd; j < 9; j++) {
			if(boardArray[iCommon][j].isCommitted() ||
					boardArray[iCommon][j].getOwnership() == CELL_CONTROL.MOVE) {
				jEnd = j;
			} else {
				jEnd = j - 1;
				break;
			}
		}
		
		// Ties read down here (dir 1), whereas isConnected reads ties across.
		if((iEnd - iStart) >= (jEnd - jStart)) {
			for(int counter = iStart; counter <= iEnd; counter++) {
				word += boardArray[counter][jCommon].getText().charAt(0);
			}
			b.putInt("x", iStart);
			b.putInt("y", jCommon);
			b.putInt("dir", 1);
		} else {
			for(int counter = jStart; counter <= jEnd; counter++) {
				word += boardArray[iCommon][counter].getText().charAt(0);
			}
			b.putInt("x", iCommon);
			b.putInt("y", jStart);
			b.putInt("dir", 0);
		}
		
		b.putBoolean("goAhead", true);
		b.putString("word", word);
		
		return b;
	}
}

/*
 * Runs one screen of a two-player word game: it logs into a multiplayer server, then turns server
 * callbacks into changes to the board, the letter rack, the scores and a turn timer. Listener
 * methods such as onOtherExtensionMessage parse the JSON, update the shared turn state and post a
 * Message to handleOnUiThread, whose switch runs the matching ...OnUI method that changes views.
 * Local actions (dropping letters, submit, pass, recall, shuffle) arrive through
 * droppedLetterPosition and onGameButtonClick and go out as game messages. GameTimer counts each
 * turn and reports time-up. A result ends in a winner dialog whose play-again code restarts the
 * game through the same handler.
 */
package play.ibibo.wordwar;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallavia.mpgplatform.CustomLog;
import com.tallavia.mpgplatform.MPGPlatform;
import com.tallavia.mpgplatform.MPGVariableBundle;
import com.tallavia.mpgplatform.NotInitializedException;
import com.tallavia.mpgplatform.UserInfo;
import com.tallavia.mpgplatform.game.GameActivity;
import com.tallavia.mpgplatform.utils.Credentials;
import com.tallavia.mpgplatform.utils.SoundManager;
import com.tallavia.mpgplatform.utils.Utils;

import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WordWarGame extends GameActivity implements
		WordWarMessageConstants, DropPositionInterface {

	/**
	 * Both are filled in connectToServer and reused by sendQuickPlay, so connectToServer must run
	 * before any later quick play.
	 */
	String SFS_FINAL_PASSWORD, SFS_SCOOKIE;

	/**
	 * Local information.
	 */
	private final int INITIAL_LETTER_COUNT = 7;
	/**
	 * Given in seconds; GameTimer multiplies both of its arguments by 1000, so this gives one tick
	 * per second.
	 */
	private static final int TURN_TIME_TICKER = 1;
	/**
	 * A full turn, shown as 03:00 when the timer starts.
	 */
	private static final int TURN_TIME = 180; // 180 seconds
	/**
	 * When the opponent's 180 s run out, GameTimer.onFinish starts this extra 60 s wait before it
	 * reports time-up, so the opponent gets 240 s in total.
	 */
	private static final int TURN_TIME_WAIT = 60; // 60 seconds
	
	private static final int DIALOG_OPP_PROFILE = 200;
	private static final int DIALOG_ADD_FRIEND = 201;
	private static final int DIALOG_SELF_PROFILE = 202;
	 
	private SoundManager soundManager;

	private GameTimer timerGame;

	private WW_Tumbler tumbler;
	/**
	 * Static, so every instance of this activity shares it. Server turn data sets it in
	 * onGameStarted, actionOnMove and actionOnPass, and it decides which buttons are enabled,
	 * whether drops are accepted and what a timer expiry sends.
	 */
	private static CELL_CONTROL currentTurn = CELL_CONTROL.NONE;

	private WW_MyCharList myList;
	private WW_GameBoard gameBoard;

	private TextView myScoreView, opScoreView;
	/**
	 * Local running totals, reset to 0 in onGameStarted; isGameOver compares myScoreInt with 30.
	 */
	private int myScoreInt = 0, opScoreInt = 0;

	private final static int D_WW_RESET_BOARD = 1007;
	/**
	 * The codes chain upward from 1007 so that each stays distinct. Dialog ids and handler codes
	 * share one integer space with the other codes in this class.
	 */
	private final static int D_WW_GAME_OVER = D_WW_RESET_BOARD + 1;				// 1008
	public final static int HANDLER_BUTTON_LAYOUT_ENABLE = D_WW_GAME_OVER + 1;	// 1009
	/**
	 * Equals 1010. resetBoardInfo posts it with a delay, and resetBoardRemoveDialog posts it at
	 * once; the handler then removes the reset dialog.
	 */
	private final static int HANDLER_PROCESS_RESET_REMOVE = HANDLER_BUTTON_LAYOUT_ENABLE + 1;

	/**
	 * These variables are for Handling Callbacks received from Server.
	 */
	private static final int ON_USER_ENTER = 106;
	/**
	 * These codes mark server callbacks, which are only turned into view changes inside
	 * handleOnUiThread.
	 */
	private static final int ON_USER_LEAVE = 111;
	private static final int ON_GAME_STARTED = 104;
	private static final int ON_IS_FRIEND = 108;
	private static final int ON_ADD_FRIEND = 109;
	private static final int ON_JOIN_OK = 107;

	/**
	 * Posted after an extension message has been parsed; each one carries its parsed fields in the
	 * message Bundle.
	 */
	private static final int HANDLER_PROCESS_MOVE = 1001;
	private static final int HANDLER_PROCESS_PASS = 1002;
	private static final int HANDLER_PROCESS_IMOVE = 1003;
	private static final int HANDLER_PROCESS_RESULT = 1004;
	private static final int HANDLER_PROCESS_AVATAR = 1006;

	/**
	 * Variables required to Render Winner Screen
	 */
	private UserInfo winningUser  = null;
	/**
	 * Filled by actionOnResultOnUI before D_WW_GAME_OVER is shown, because gameOverDialog reads
	 * it, together with winningUser, when the dialog is built.
	 */
	private String winningMessage = "";
	
	/*
	 * ########################################## 
	 * Initialize UI
	 * ##########################################
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// The zone fields are inherited. DEFAULT_ZONE becomes "WordWar Club-1", and
		// onZInfoReceived later selects it as the club.
		super.onCreate(savedInstanceState);

		ZONE_PREFIX = "WordWar Club-";
		DEFAULT_ZONE = ZONE_PREFIX+"1";
		MAX_NUMBER_OF_CLUBS = 2;
		
		// The layout must be set before initUI, because initUI finds its views by id.
		setContentView(R.layout.wordwarscreen);
	
		// Initialize the GUI
		initUI();
		// Connecting comes after initUI, because platform callbacks post to handleOnUiThread, and
		// its cases touch the views and fields that initUI sets up.
		connectToServer();
	}

	private void connectToServer() 
	{
		super.loginToGame();
		// The host and both ports come from string resources. A port string that is not numeric
		// makes Integer.parseInt throw before any connection is made.
		String ServerLink = getResources().getString(R.string.res_serverlink_prod);
		int ServerPort = Integer.parseInt(getResources().getString(R.string.res_serverport_prod));
		int bluebox = Integer.parseInt(getResources().getString(R.string.res_blueboxport_prod));

		
		// Getting cookie values from Data passed from Platform
		Credentials creds = Credentials.getSavedibiboCredentials(this);
	    // The password sent to the server is built as "u:e:n:key", where key is derived from the
	    // s-cookie by Utils.getSecretKey.
	    SFS_SCOOKIE = creds.sCookie;
	    String SFS_UCOOKIE =  creds.uCookie;
	    String SFS_ECOOKIE =  creds.eCookie;
	    String SFS_NCOOKIE =  creds.nCookie;

		SFS_FINAL_PASSWORD = new String();
		try {
			SFS_FINAL_PASSWORD = SFS_UCOOKIE + ":" + SFS_ECOOKIE + ":"
					+ SFS_NCOOKIE + ":" + Utils.getSecretKey(SFS_SCOOKIE);
		} catch (NoSuchAlgorithmException e) {
			// When the algorithm is unavailable, the assignment above does not happen and the
			// password keeps the empty string assigned before the try.
			e.printStackTrace();
		}
		
		try {
			// An existing platform singleton is reused. Only when it has not been initialised is
			// it created from the server settings and cookies.
			platformObj = MPGPlatform.getInstance();
			log(" Platform instance found ");
		} catch (NotInitializedException e) {
			WordWarLog.e("NotInitializedException caught");
			platformObj = MPGPlatform.getInstance(ServerLink, ServerPort,	bluebox, SFS_SCOOKIE, SFS_ECOOKIE, getResources()
					.getString(R.string.res_app_user),
					EXTENSION_NAME,
					getApplicationContext(), "UA-XXXXXXXX-X", this);
		}

		// The listener is registered before any quick play, so the join and game callbacks reach
		// this activity.
		platformObj.registerEventListener(this);
		// An existing login goes straight to a QuickPlay game message with room id -1. Otherwise
		// quickPlay logs in to the selected club with the cookie and password.
		if (platformObj.isLoggedIn()) {
			log(" User logged in :: sending Quickplay ");
			sendGameMessage("QuickPlay", null, -1);
		} else {
			log(" User NOT logged in :: login in to zone ");
			platformObj.quickPlay(mSelectedClub, SFS_SCOOKIE, SFS_FINAL_PASSWORD);
		}
	}

	private void initUI()
	{
		// Each sound is registered once here. The same R.raw ids are the keys used later for
		// playSound and stopSound.
		soundManager = SoundManager.getInstance();
		soundManager.initSounds(this);
		soundManager.addSound(R.raw.ww_game_loaded);
		soundManager.addSound(R.raw.ww_invalid_move);
		soundManager.addSound(R.raw.ww_move_normal);
		soundManager.addSound(R.raw.ww_move_reset);
		soundManager.addSound(R.raw.ww_pass);
		soundManager.addSound(R.raw.ww_player_looses);
		soundManager.addSound(R.raw.ww_player_wins);
		soundManager.addSound(R.raw.ww_put_letter);
		soundManager.addSound(R.raw.ww_recall_letters);
		soundManager.addSound(R.raw.ww_shuffle_letters);
		soundManager.addSound(R.raw.ww_timer_tick);
		
		myScoreView = (TextView) findViewById(R.id.yourScore);
		opScoreView = (TextView) findViewById(R.id.opponent_score);

		LinearLayout boardLayout = (LinearLayout) findViewById(R.id.boardLayout);
		RelativeLayout selfLayout = (RelativeLayout) findViewById(R.id.myLetterLayout);
		RelativeLayout gameParentLayout = (RelativeLayout) findViewById(R.id.gameMainlayout);
		// Both views share the parent layout and are handed the UI handler, so they can post
		// messages back into handleOnUiThread.
		myList = new WW_MyCharList(this, gameParentLayout, this, handleOnUiThread);
		gameBoard = new WW_GameBoard(this, gameParentLayout, handleOnUiThread);

		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		llParams.gravity = Gravity.CENTER_HORIZONTAL;
		boardLayout.addView(gameBoard, llParams);

		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rlParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		selfLayout.addView(myList, rlParams);

		// Before a game starts, the rack holds seven empty letters, so it is laid out before real
		// letters come from the tumbler in actionOnStartOnUI.
		List<WW_Letter> pushList = WW_Tumbler
				.getEmptyLetters(INITIAL_LETTER_COUNT);
		myList.addLetterToSelf(pushList);

		// Every game button stays disabled until ON_GAME_STARTED is handled.
		setEnableMyButtons(false, false);
	}

	@Override
	public void onUserEnterRoom(UserInfo userEntered)
	{
		log("onUserEnterRoom");
		// Views change only inside the handler, so this callback just posts ON_USER_ENTER; the
		// handler then shows the name of the player in seat 1.
		handleOnUiThread.sendEmptyMessage(ON_USER_ENTER);
	}

	@Override
	public void onUserLeaveRoom(UserInfo user)
	{
		log("onUserLeaveRoom");
		handleOnUiThread.sendEmptyMessage(ON_USER_LEAVE);
	}

	@Override
	public void onPlaySuccess()
	{
		super.onPlaySuccess();
		
		// When the joined room reports isLimbo, QuickPlay is sent again with room id -1.
		// ON_JOIN_OK is posted in either case and starts the loading sound.
		if(platformObj.getSelfRoom().isLimbo())
		{
			log("--UI Initialized-- :: playing game_loaded");
			sendGameMessage("QuickPlay", null, -1);
		}
		
		log("Quickplay Success");
		handleOnUiThread.sendEmptyMessage(ON_JOIN_OK);
	}

	@Override
	public void onGameStarted(JSONObject jsonResponseMessage) 
	{
		// The tumbler is created here, before ON_GAME_STARTED is posted, because actionOnStartOnUI
		// draws the opening rack from it.
		super.onGameStarted(jsonResponseMessage);
		log("onGameStarted");
		winningUser = null;
		//Initialize scores again
		myScoreInt = 0;
		opScoreInt = 0;

		//Create the Tumbler and fill it with letters
		tumbler = new WW_Tumbler();
        // The first turn is ours only when the room's next-turn player id equals our own player
        // id; any other id gives the opponent the turn.
        if(platformObj.getSelfRoom().getNextTurnPlayerId() == platformObj.getSelfUser().getPlayerId())
        {
        	currentTurn = CELL_CONTROL.SELF;
          	log("SELF TURN");
        }
        else
        {
          	currentTurn = CELL_CONTROL.OTHR;
           	log("OTHER TURN");
        }
        
        handleOnUiThread.sendEmptyMessage(ON_GAME_STARTED);
	}

	/**
	 * Actions to be performed on game start.
	 */
	private void actionOnStartOnUI()
	{
		if (soundManager != null) {
			// Stops the loading sound that ON_JOIN_OK or a restart started.
			soundManager.stopSound(R.raw.ww_game_loaded);
		}
		log("onGameStartedUI");
		// Clean state of Board
		gameBoard.resetBoard();

		TextView belowCentreText = (TextView) findViewById(R.id.belowCentreTV);
		// Clears the centre text, which sendRestart also clears, so nothing from a previous game
		// remains on screen.
		belowCentreText.setText("");
        belowCentreText.setVisibility(View.INVISIBLE);
		
		if (timerGame != null)
		{
			// A timer left from a previous game is cancelled, so that only one countdown runs.
			timerGame.cancel();
		}

		// Add initial letters
		List<WW_Letter> pushList = tumbler
				.getLetters(INITIAL_LETTER_COUNT);
				
		// Seven letters are drawn from the new tumbler and appended to the rack.
		log("Size of push list : "+pushList.size());
		myList.addLetterToSelf(pushList);

		setScores();
		LinearLayout turn;
		LinearLayout reset;
		// The left holder is this player and the right one is the opponent. Whoever moves gets the
		// user_holder_bg_turn background. Shuffle stays enabled even while waiting.
		if (currentTurn == CELL_CONTROL.SELF)
		{
			setEnableMyButtons(true, true);
			Toast toast = Toast
					.makeText(
							this,
							getResources()
									.getString(R.string.ww_start_ur_turn),
							Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();

			turn = (LinearLayout) findViewById(R.id.leftLayout);
			reset = (LinearLayout) findViewById(R.id.rightLayout);
		} 
		else
		{
			setEnableMyButtons(false, true);
			reset = (LinearLayout) findViewById(R.id.leftLayout);
			turn = (LinearLayout) findViewById(R.id.rightLayout);
		}
		turn.setBackgroundResource(R.drawable.user_holder_bg_turn);
		reset.setBackgroundResource(R.drawable.user_holder_bg);

		// Start Timer
		timerGame = new GameTimer(TURN_TIME, TURN_TIME_TICKER);
		// A fresh 180 s countdown with 1 s ticks; onFinish decides what happens when it expires.
		timerGame.start();
	}

	/**
	 * Built with the no-argument constructor while the activity is being constructed, so it
	 * handles messages on that thread's looper. Each msg.what selects one UI action, and the
	 * parsed server data travels in msg.getData().
	 */
	private Handler handleOnUiThread = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			switch (msg.what) {
			case ON_ADD_FRIEND:
				break;
			case ON_GAME_STARTED:
				actionOnStartOnUI();
				break;
			case ON_IS_FRIEND:
				updateOpponentNameonUi();
				break;
			case ON_USER_ENTER:
				updateOpponentNameonUi();
				break;
			case ON_USER_LEAVE:
				removeOpponentNameonUi();
				break;
			case ON_JOIN_OK:
				soundManager.playSound(R.raw.ww_game_loaded);
				break;
			case HANDLER_PROCESS_RESULT:
				actionOnResultOnUI(data);
				break;
			case HANDLER_PROCESS_PASS:
				actionOnPassOnUI();
				break;
			case HANDLER_PROCESS_MOVE:
				actionOnMoveOnUI(data);
				break;
			case HANDLER_PROCESS_AVATAR:
				// arg1 carries the user id. The user is looked up again here, and comparing the id
				// with our own decides which image receives the avatar.
				UserInfo user = platformObj.getUserByUserId(msg.arg1);
				if (user != null) {
					if (platformObj.getSelfUser().getUserId() == msg.arg1)
					{
						ImageView imgViw = ((ImageView) findViewById(R.id.selfPlayerImage));
						imgViw.setImageDrawable(user.getDrawable());
					} 
					else
					{
						ImageView imgViw = ((ImageView) findViewById(R.id.oppPlayerImage));
						imgViw.setImageDrawable(user.getDrawable());
					}
				}
				break;
			case HANDLER_BUTTON_LAYOUT_ENABLE:
				// arg1 equal to 1 enables otherButtonLayout; any other value disables it.
				setEnableMyButtonsLayout(msg.arg1);
				break;
			case HANDLER_PROCESS_IMOVE:
				actionOnInvalidMoveOnUI(data);
				break;
			case HANDLER_PROCESS_RESET_REMOVE:
				WordWarGame.this.removeDialog(D_WW_RESET_BOARD);
				break;
			case HANDLER_RESTART_GAME:
				// A restart stops both result sounds, replays the loading sound and closes the
				// reset and game-over dialogs. sendRestart is skipped while the activity is
				// finishing.
				if(soundManager!=null)
				{
					soundManager.stopSound(R.raw.ww_player_looses);
					soundManager.stopSound(R.raw.ww_player_wins);
					soundManager.playSound(R.raw.ww_game_loaded);
				}
				removeDialogs();
				if(!isFinishing())
				{
					sendRestart();
				}
				break;
			case HANDLER_ENABLE_SHUFFLE:
				// Re-enables the shuffle button that onGameButtonClick disabled when the shuffle
				// began.
				WordWarGame.this.findViewById(R.id.ib_shuffle).setEnabled(true);
				break;
			default:
				log("Default case of Handler handleOnUiThread.");
				break;
			}
		}
	};

	@Override
	public void onOtherExtensionMessage(JSONObject jsonResponseMessage)
	{
		try
		{
			// Commands are matched without regard to case, and unknown commands are ignored. A
			// message without "_cmd", or with fields of the wrong type, throws a JSONException
			// that is only printed.
			String command = jsonResponseMessage.getString("_cmd");
			
			if (command.equalsIgnoreCase("move"))
			{
				actionOnMove(jsonResponseMessage);

			} else if (command.equalsIgnoreCase("Imove"))
			{
				actionOnInvalidMove(jsonResponseMessage);
			} else if (command.equalsIgnoreCase("pass"))
			{
				actionOnPass(jsonResponseMessage);
			}
			else if (command.equalsIgnoreCase("result"))
			{
				actionOnResult(jsonResponseMessage);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Actions on receiving a move from server.
	 * 
	 * @param jsonResponseMessage
	 */
	private void actionOnMove(JSONObject jsonResponseMessage)
	{
		if(timerGame!=null)
		{
			// The timer is cancelled at once, so it cannot report time-up while the move is handed
			// to the UI thread.
			timerGame.cancel();
		}
		try
		{
			if (jsonResponseMessage.has("t"))
			{
				// "t" is the id of the player who made the move: when it is ours, the turn passes
				// to the opponent, and otherwise to us. Without "t", currentTurn is left as it
				// was.
				int playerId = jsonResponseMessage.getInt("t");
				if (playerId == platformObj.getSelfUser().getPlayerId())
				{
					currentTurn = CELL_CONTROL.OTHR;
					log("OTHER TURN");
				}
				else
				{
					currentTurn = CELL_CONTROL.SELF;
					log("SELF TURN");
				}
			}
			Message msg = new Message();
			msg.what = HANDLER_PROCESS_MOVE;
			Bundle bundle = new Bundle();
			// "w" is copied as text. x, y, dir and wc must be ints; otherwise getInt throws and no
			// move message is posted.
			bundle.putString("w", jsonResponseMessage.get("w").toString() );
			bundle.putInt("x", jsonResponseMessage.getInt("x"));
			bundle.putInt("y", jsonResponseMessage.getInt("y"));
			bundle.putInt("dir", jsonResponseMessage.getInt("dir"));
			bundle.putInt("wc", jsonResponseMessage.getInt("wc"));			
			msg.setData(bundle);
			handleOnUiThread.sendMessage(msg);

		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	private void actionOnMoveOnUI(Bundle sendBundle)
	{
		//Dismiss all dialogs
		removeAllDialogs();
		// Dialogs are closed before the board changes, so that a reset or profile dialog does not
		// linger over the new position.
		removeDialogs();
		
		if(timerGame!=null)
		{
			timerGame.cancel();
		}
		
		// starWord is cleared and then taken from the board's result. resetBoardInfo reads it when
		// the reset dialog is built further down.
		starWord = null;
		// The returned bundle supplies w, pick, sub, add and reset, which drive the scoring and
		// the refill below.
		Bundle bundle = gameBoard.moveReceivedAndClean(sendBundle, currentTurn);
		
		starWord = bundle.getString("w");
		int fetchSize = bundle.getInt("pick");
		boolean showReset = false;
		LinearLayout turn;
		LinearLayout reset;
		// currentTurn has already been flipped, so SELF means the opponent just moved. Its add
		// goes to opScoreInt and its sub comes off myScoreInt; for example, add 12 and sub 3 turn
		// 20/10 into 17/22.
		if (currentTurn == CELL_CONTROL.SELF)
		{
			setEnableMyButtons(true, true);
			turn = (LinearLayout) findViewById(R.id.leftLayout);
			reset = (LinearLayout) findViewById(R.id.rightLayout);
			myScoreInt -= bundle.getInt("sub");
			opScoreInt += bundle.getInt("add");
		} 
		else
		{
			setEnableMyButtons(false, true);
			reset = (LinearLayout) findViewById(R.id.leftLayout);
			turn = (LinearLayout) findViewById(R.id.rightLayout);
			myScoreInt += bundle.getInt("add");
			opScoreInt -= bundle.getInt("sub");
		}
		turn.setBackgroundResource(R.drawable.user_holder_bg_turn);
		reset.setBackgroundResource(R.drawable.user_holder_bg);

		setScores();
		// A reset empties the rack and deals seven new letters. Otherwise pick letters are drawn,
		// so pick 3 adds three letters and pick 0 adds none and plays no sound.
		if (bundle.getBoolean("reset"))
		{
			if(soundManager!=null)
			{
				soundManager.playSound(R.raw.ww_move_reset);
			}
			myList.resetList();
			List<WW_Letter> pushList = tumbler.getLetters(INITIAL_LETTER_COUNT);
			myList.addLetterToSelf(pushList);
			showReset = true;
		}
		else if (fetchSize > 0)
		{
			if(soundManager!=null)
			{
				soundManager.playSound(R.raw.ww_move_normal);
			}
			List<WW_Letter> pushList = tumbler
					.getLetters(fetchSize);
			myList.addLetterToSelf(pushList);
		}
		// Only our own local score is checked. Once it reaches 30, gOver is sent with status 1 and
		// code 1, and no new timer is started.
		if (isGameOver())
		{
			log("Sending Game Over");
			MPGVariableBundle mpgVariable = new MPGVariableBundle();
			mpgVariable.putNumber("status", 1.0);
			mpgVariable.putNumber("code", 1.0);
			sendGameMessage("gOver", mpgVariable);
		} 
		else
		{
			if(showReset==true)
			{
				// The reset dialog is shown only when the game goes on. The fresh 180 s timer
				// starts in either case.
				showDialogWithCheck(D_WW_RESET_BOARD);
			}
			timerGame = new GameTimer(TURN_TIME, TURN_TIME_TICKER);
			timerGame.start();
		}
	}

	private void actionOnInvalidMove(JSONObject jsonResponseMessage) 
	{
		try
		{
			if (jsonResponseMessage.has("t"))
			{
				// An invalid move is acted on only when "t" is our own player id. For any other
				// id, or when "t" is missing, nothing is posted.
				int playerId = jsonResponseMessage.getInt("t");
				if (playerId == platformObj.getSelfUser().getPlayerId())
				{
					Message msg = new Message();
					msg.what = HANDLER_PROCESS_IMOVE;
					Bundle bundle = new Bundle();
					bundle.putString("w", jsonResponseMessage.get("w")
							.toString());
					bundle.putString("message", jsonResponseMessage
							.get("message").toString());
					bundle.putInt("x", jsonResponseMessage.getInt("x"));
					bundle.putInt("y", jsonResponseMessage.getInt("y"));
					bundle.putInt("dir", jsonResponseMessage.getInt("dir"));
					msg.setData(bundle);
					handleOnUiThread.sendMessage(msg);
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	private void actionOnInvalidMoveOnUI(Bundle data)
	{
		//Dismiss all dialogs
		removeAllDialogs();
		// The buttons are re-enabled because submitting disabled them. The uncommitted tiles then
		// return to the rack, so the player can try again within the same turn.
		removeDialogs();
		if(soundManager!=null)
		{
			soundManager.playSound(R.raw.ww_invalid_move);
		}
		
		setEnableMyButtons(true, true);

		Toast toast = Toast.makeText(this, data.getString("message"),
				Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.show();
		List<WW_UncommittedCell> revert = gameBoard.invalidMoveOrPassOrRestoreReceived();
		myList.addOldLetterToSelf(revert);
	}

	private void actionOnPass(JSONObject jsonResponseMessage) 
	{
		if(timerGame!=null)
		{
			timerGame.cancel();
		}
		try 
		{
			// When "t" is missing, no UI message is posted even though the timer has already been
			// cancelled.
			if (jsonResponseMessage.has("t"))
			{
				int playerId = jsonResponseMessage.getInt("t");
				if (playerId == platformObj.getSelfUser().getPlayerId())
				{
					currentTurn = CELL_CONTROL.OTHR;
				} 
				else
				{
					currentTurn = CELL_CONTROL.SELF;
				}
				handleOnUiThread.sendEmptyMessage(HANDLER_PROCESS_PASS);
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}

	private void actionOnPassOnUI()
	{
		//Dismiss all dialogs
		removeAllDialogs();
		removeDialogs();
		if(soundManager!=null)
		{
			soundManager.playSound(R.raw.ww_pass);
		}
		
		LinearLayout reset;
		LinearLayout turn;
		// OTHR here means that we just passed. Our uncommitted tiles return to the rack, then the
		// whole rack goes back into the tumbler and seven new letters are drawn.
		if (currentTurn == CELL_CONTROL.OTHR)
		{
			setEnableMyButtons(false, true);

			reset = (LinearLayout) findViewById(R.id.leftLayout);
			turn = (LinearLayout) findViewById(R.id.rightLayout);
			List<WW_UncommittedCell> revert = gameBoard
					.invalidMoveOrPassOrRestoreReceived();
			myList.addOldLetterToSelf(revert);
			tumbler.pushLetters(myList.sendLettersBack());
			myList.addLetterToSelf(tumbler.getLetters(INITIAL_LETTER_COUNT));

		} 
		else
		{	
			setEnableMyButtons(true, true);
			turn = (LinearLayout) findViewById(R.id.leftLayout);
			reset = (LinearLayout) findViewById(R.id.rightLayout);
		}
		turn.setBackgroundResource(R.drawable.user_holder_bg_turn);
		reset.setBackgroundResource(R.drawable.user_holder_bg);

		// The timer is restarted for the new turn whoever passed, after any running timer has been
		// cancelled.
		if(timerGame!=null)
		{
			timerGame.cancel();
		}
		timerGame = new GameTimer(TURN_TIME, TURN_TIME_TICKER);
		timerGame.start();
	}

	private void actionOnResult(JSONObject jsonResponseMessage)
	{
		if(timerGame!=null)
		{
			timerGame.cancel();
		}
		log("actionOnResult : " + jsonResponseMessage.toString());
		
		try 
		{
			Message msg = new Message();
			msg.what = HANDLER_PROCESS_RESULT;
			Bundle bundle = new Bundle();
			// code must be an int. The other three fields are kept as text and split on "&" in
			// actionOnResultOnUI.
			bundle.putInt("code", jsonResponseMessage.getInt("code"));
			bundle.putString("results", jsonResponseMessage.get("results").toString() );
			bundle.putString("scores", jsonResponseMessage.get("scores").toString() );
			bundle.putString("userids", jsonResponseMessage.get("userids").toString() );	
			msg.setData(bundle);
			handleOnUiThread.sendMessage(msg);

		} 
		catch (JSONException e)
		{
			e.printStackTrace();
		}	
		
	}
	
	
	private void actionOnResultOnUI(Bundle bundle)
	{
		//Dismiss all dialogs
		removeAllDialogs();
		removeDialogs();
		// Every button is disabled and the clock shows 00:00, because no further move is expected
		// after a result.
		setEnableMyButtons(false, false);
		
		if(timerGame!=null)
		{
			timerGame.cancel();
		}
		TextView tv=(TextView)findViewById(R.id.gameTimerView);
		tv.setText("00:00");
		
		log("userids:"+bundle.getString("userids"));
		log("scores:"+bundle.getString("scores"));
		log("results:"+bundle.getString("results"));
		log("code:"+bundle.getInt("code"));

		// Each string holds two "&"-separated entries in the same order. userId[0] decides which
		// index is ours; for example, userids "41&57" with own id 57 give selfPosition 1 and
		// othrPosition 0.
		String[] userId = bundle.getString("userids").split("&");
		String[] scoresTotal = bundle.getString("scores").split("&");
		String[] resultFinal = bundle.getString("results").split("&");
		int resultCode = bundle.getInt("code");
		
		//Clean state of Board
		gameBoard.resetBoard();
		// The board and the rack are emptied here, so a later restart begins from a clean state.
		myList.resetList();
		int selfPosition;
		int othrPosition;
		if (Integer.parseInt(userId[0]) == platformObj.getSelfUser().getUserId())
		{
			selfPosition = 0;
			othrPosition = 1;
		} 
		else
		{
			selfPosition = 1;
			othrPosition = 0;
		}
		// message stays empty when resultCode is not 0, 1 or 2.
		String message = "";
		// The opponent is always the user in seat 1 and may be null after leaving, in which case
		// only our own score is stored. A non-numeric score makes parseLong throw.
		UserInfo opponent = platformObj.getUserBySeatId(1);
		UserInfo self = platformObj.getSelfUser();
		if (opponent != null)
		{
			opponent.setScore(Long.parseLong(scoresTotal[othrPosition]));
		}
		self.setScore((Long.parseLong(scoresTotal[selfPosition])));

		/**
		 * self - self win : opp-loose
		 * self - self loose : opp-win
		 */
		if (Integer.parseInt(resultFinal[selfPosition]) == 1)
		{	
			// Reached when our results entry is 1; any other value takes the losing branch below,
			// with the opponent as the winner.
			log("WIN WIN + code = " + resultCode);
			winningUser = platformObj.getSelfUser();
			if (soundManager != null)
			{
				soundManager.playSound(R.raw.ww_player_wins);
			}
			
			switch (resultCode) {
			case 0:
				message = getResources().getString(R.string.ww_win_0);
				break;
			case 1:
				message = getResources().getString(R.string.ww_win_1);
				break;
			case 2:
				message = getResources().getString(R.string.ww_win_2);
				break;
			default:
				break;
			}
		}
		else
		{	
			log("LOSE LOSE + code = " + resultCode);
			winningUser = opponent;
			if (soundManager != null)
			{
				soundManager.playSound(R.raw.ww_player_looses);
			}
			
			switch (resultCode)
			{
			case 0:
				message = getResources().getString(R.string.ww_lose_0);
				break;
			case 1:
				{
					// Falls back to a fixed phrase when the opponent is no longer present to
					// supply a display name.
					String winner = opponent != null ? opponent.getDisplayName() : "Your opponent";
					message = winner + " "
						+ getResources().getString(R.string.ww_lose_1);
				}
				break;
			case 2:
				message = getResources().getString(R.string.ww_lose_2);
				break;
			default:
				break;
			}
		}
		// Stored before the dialog is shown, because gameOverDialog reads it when the dialog is
		// created.
		winningMessage = message;
		showDialogWithCheck(D_WW_GAME_OVER); 
	}
	
	public void sendTimeUp()
	{
		
		log("Sending Time Over");
		MPGVariableBundle mpgVariable = new MPGVariableBundle();
		
		// Status 2 is sent when our own turn expired, and status 1 when the opponent's time,
		// including the extra wait, ran out. The code is 2 in both cases, while gOver sent from
		// actionOnMoveOnUI uses code 1.
		if (currentTurn == CELL_CONTROL.SELF)
		{
			mpgVariable.putNumber("status", 2.0);
		} 
		else
		{
			mpgVariable.putNumber("status", 1.0);
		}
		mpgVariable.putNumber("code", 2.0);
		sendGameMessage("gOver", mpgVariable);
	}
	
	public void sendRestart()
	{
		// Local state is cleared first, then the inherited restartTheGame runs, and finally a
		// restart message with an empty bundle is sent.
		gameBoard.resetBoard();

		TextView belowCentreText = (TextView) findViewById(R.id.belowCentreTV);
		belowCentreText.setText("");
        belowCentreText.setVisibility(View.INVISIBLE);
		restartTheGame();

		log("Sending Restart Over");
		MPGVariableBundle mpgVariable = new MPGVariableBundle();
		sendGameMessage("restart", mpgVariable);
	}
	
	private void updateOpponentNameonUi()
	{
		log("updateOpponentNameonUi");
		TextView opponentName = ((TextView) findViewById(R.id.name));
		// The opponent is taken from seat 1. When that seat is empty, the name label is left
		// unchanged.
		UserInfo opponent = platformObj.getUserBySeatId(1);
		if (opponent != null)
		{
			log("setting opp name to :: " + opponent.getFirstName());
			opponentName.setText(opponent.getFirstName() + ":");
			log("getCanShowAddOption : " + opponent.getCanShowAddOption());
		}
	}

	private void removeOpponentNameonUi()
	{
		log("updateOpponentNameonUi");
		TextView opponentName = ((TextView) findViewById(R.id.name));
		// Clears the name and puts back the default userpic in place of the opponent's avatar.
		opponentName.setText("");
		ImageView imgViw = ((ImageView) findViewById(R.id.oppPlayerImage));
		imgViw.setImageResource(R.drawable.userpic);
	}
	
	@Override
	protected void goToPlatform()
	{
		log("Going back to platform page");
		// The platform screen is started and this activity is finished, so Back does not return to
		// the game.
		Intent myIntent = new Intent(this, WordWarPlatform.class);
        startActivity(myIntent);
        this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right); 
        this.finish();
	}
	
	@Override
	public void addFriend(JSONObject jsonResponseMessage, boolean success)
	{
		log("Add friend response");
		if (success)
		{
			// On success the opponent is marked so that the add option is no longer offered. Both
			// branches only show a toast and change no views directly.
			Toast toast = Toast.makeText(this, platformObj.getUserBySeatId(1).getFirstName()+" was sent a friend request.", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
			platformObj.getUserBySeatId(1).setCanShowAddOption(false);
			handleOnUiThread.sendEmptyMessage(ON_ADD_FRIEND); 
		} 
		else
		{
			Toast toast = Toast.makeText(this, "Unable to send friend request.", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
		}
	}
	
	OnClickListener af_buttonOkListener = new OnClickListener()
	{

		@Override
		public void onClick(View arg0)
		{
			log("On Clicking Add Friend");
			removeDialog(DIALOG_ADD_FRIEND);
			// The dialog is removed before the request is sent, so it is rebuilt the next time it
			// is shown.
			UserInfo opponent = platformObj.getUserBySeatId(1);
			// An opponent who has left can't be asked.
			if (opponent != null)
				platformObj.sendFriendshipRequest(opponent.getUserName());
			else
				addFriend(null, false);
		}
	};

	OnClickListener af_buttonCancelListener = new OnClickListener()
	{
		@Override
		public void onClick(View arg0)
		{
			removeDialog(DIALOG_ADD_FRIEND);			
		}
	};
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dlgDialog;
		// removeDialog is used on these ids elsewhere, so each showDialog builds a fresh dialog
		// here, with the current starWord, winner or stats. Unknown ids go to the inherited
		// handler.
		switch(id) 
		{
			case D_WW_RESET_BOARD:
				dlgDialog = resetBoardInfo();
				break;
			case D_WW_GAME_OVER:
				dlgDialog = gameOverDialog();
				break;
			case DIALOG_OPP_PROFILE:
				dlgDialog = displayStatsDialog(true);
				break;
			case DIALOG_ADD_FRIEND:
				dlgDialog = Utils.getDialog(this, DIALOG_ADD_FRIEND, R.string.addFriend_dialog_message1,
						R.drawable.qd_yes, af_buttonOkListener, R.drawable.qd_no, 
						af_buttonCancelListener);
				break;
			case DIALOG_SELF_PROFILE:
				dlgDialog = displayStatsDialog(false);
				break;
			default:
				dlgDialog = super.onCreateDialog(id);
				break;
		}
		return dlgDialog;
	}
	
	private void showDialogWithCheck(int dialogId)
	{
		//used before showing win dialog
		removeDialogs();
		log("showingDialogWithCheck");
        if (!isFinishing())
    	{
        	showDialog(dialogId);
    	}
	}
	
	@Override 
	public void onAvatarReceived(UserInfo user) 
	{
		// Only the user id travels in arg1, and the handler looks the user up again. A null user
		// posts nothing.
		if (user != null)
		{
			Message msg = new Message();
			msg.what = HANDLER_PROCESS_AVATAR;
			msg.arg1 = user.getUserId();
			handleOnUiThread.sendMessage(msg);
		}
	}
	
	/**
	 * The word from the last received move. resetBoardInfo calls toUpperCase on it, so it must be
	 * set before D_WW_RESET_BOARD is created, as actionOnMoveOnUI does.
	 */
	String starWord;

	@Override
	public void isFriend(UserInfo user) {
		handleOnUiThread.sendEmptyMessage(ON_IS_FRIEND);
	}

	@Override
	public boolean droppedLetterPosition(int xRaw, int yRaw, char letter) 
	{
		boolean added = false;	
		log("(" + xRaw + "," + yRaw + ") -> " + letter);
		// A drop is placed only on our own turn. Otherwise a toast is shown and false is returned,
		// telling the caller the letter did not land.
		if (currentTurn == CELL_CONTROL.SELF)
		{
			if(soundManager!=null)
			{
				soundManager.playSound(R.raw.ww_put_letter);
			}
			added = gameBoard.addMyLetterToBoard(xRaw, yRaw, letter);
		}
		else
		{
			Toast toast = Toast.makeText(this,
					getResources().getString(R.string.ww_not_ur_turn),
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
		}
		return added;
	}

	public void onGameButtonClick(View v) {
		switch (v.getId()) 
		{
			case R.id.ib_submit:  
				// Submit is disabled at once so that a second tap cannot send the same word. It is
				// enabled again only when onSubmitNew rejects the word, with its msg shown as a
				// toast.
				v.setEnabled(false);

				Bundle bundle = gameBoard.onSubmitNew();		
				if (bundle.getBoolean("goAhead"))
				{
					// After a move is sent, play, pass and recall stay disabled until the server
					// answers with move or Imove; shuffle stays enabled.
					setEnableMyButtons(false, true);
					MPGVariableBundle mpgVariable = new MPGVariableBundle();

					mpgVariable.put("w", bundle.getString("word"));
					mpgVariable.putNumber("x", bundle.getInt("x"));
					mpgVariable.putNumber("y", bundle.getInt("y"));
					mpgVariable.putNumber("dir", bundle.getInt("dir"));
					sendGameMessage("move", mpgVariable);
				} 
				else
				{
					v.setEnabled(true);
					Toast toast = Toast.makeText(this, bundle.getString("msg"), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					toast.show();
				}
				break;
			case R.id.ib_pass:			
				// A pass is sent only on our own turn. Play, pass and recall are then disabled
				// until the server's pass reply arrives.
				if (currentTurn == CELL_CONTROL.SELF)
				{
					setEnableMyButtons(false, true);
					MPGVariableBundle mpgVariable = new MPGVariableBundle();
					sendGameMessage("pass", mpgVariable);
				} 
				else
				{
					Toast toast = Toast.makeText(this, "Please wait for your turn.", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
					toast.show();
				}
				break;
			case R.id.ib_restore:
				// Recall is not checked against the turn here; setEnableMyButtons keeps the button
				// disabled while it is not our turn.
				soundManager.playSound(R.raw.ww_recall_letters);
				List<WW_UncommittedCell> revert = gameBoard.invalidMoveOrPassOrRestoreReceived();
				myList.addOldLetterToSelf(revert);
				break;
			case R.id.ib_shuffle: 
				// Shuffle stays disabled until HANDLER_ENABLE_SHUFFLE reaches the handler.
				v.setEnabled(false);
				soundManager.playSound(R.raw.ww_shuffle_letters);
				myList.shuffleLettersWithAnimation();
				break;
		}
	}

	private void setScores() {
		// Shows the local running totals that actionOnMoveOnUI maintains.
		myScoreView.setText(String.valueOf(myScoreInt));
		opScoreView.setText(String.valueOf(opScoreInt));
	}

	/**
	 * Both codes take their values from other classes and share the handler's switch. A value
	 * equal to any other case label there is rejected by the Java compiler.
	 */
	private final static int HANDLER_ENABLE_SHUFFLE = WW_MyCharList.ENABLE_SHUFFLE;

	// Stops the result sounds and restarts the game
	private final static int HANDLER_RESTART_GAME = WinnerAnimationDialog.PLAY_AGAIN;
	
	private Dialog resetBoardInfo() {
		// The board is reset when this dialog is built. When currentTurn is SELF, the message
		// credits the opponent's word; otherwise it credits ours.
		gameBoard.resetBoard();

		Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.ww_dialog_overlay);
		TextView msg = (TextView) dialog
				.findViewById(R.id.dialogTextView);
		String msgstr = getResources().getString(R.string.ww_reset_board_msg);
		if (currentTurn == CELL_CONTROL.SELF)
		{
			msgstr = "Oh, with " + starWord.toUpperCase() + ", your opponent "+msgstr;
		} 
		else 
		{
			msgstr = "Wow, with " + starWord.toUpperCase() + ", you "+msgstr;
		}
		msg.setText(msgstr);
		
		// The dialog closes by itself after 10000 ms, that is 10 s, unless it has already been
		// closed.
		handleOnUiThread.sendEmptyMessageDelayed(HANDLER_PROCESS_RESET_REMOVE, 10000);
		Button button = (Button) dialog.findViewById(R.id.dialogButtonView);
		// The button, a cancel and a dismiss all end in resetBoardRemoveDialog.
		button.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				resetBoardRemoveDialog();
			}

		});
		dialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				resetBoardRemoveDialog();
			}

		});
		
		 dialog.setOnDismissListener(new OnDismissListener(){

			@Override
			public void onDismiss(DialogInterface arg0) {
				resetBoardRemoveDialog();
			}
			 
		 });

		return dialog;

	}

	private void resetBoardRemoveDialog() {
		// Any pending delayed close is dropped first, so it cannot fire later against a newer
		// reset dialog. An immediate close is then posted.
		handleOnUiThread.removeMessages(HANDLER_PROCESS_RESET_REMOVE);
		handleOnUiThread.sendEmptyMessage(HANDLER_PROCESS_RESET_REMOVE);
	}

	/**
	 * Both constructor arguments are in seconds and are converted to milliseconds. onExtraTime
	 * marks the 60 s wait that follows the opponent's regular turn.
	 */
	public class GameTimer extends CountDownTimer
	{
		private boolean onExtraTime = false;
		
		public GameTimer(long secsInFuture, long countDownInterval)
		{
			super(secsInFuture * 1000, 1000 * countDownInterval);
		}
		
		public void setExtraTime(boolean ext)
		{
			this.onExtraTime = ext;
		}
		
		@Override
		public void onFinish() 
		{
			CustomLog.d("Game Timer Expired");
			soundManager.stopSound(R.raw.ww_timer_tick);
			// On the opponent's turn, the first expiry starts a flagged 60 s timer and the second
			// expiry sends time-up. On our own turn, the buttons are disabled and time-up is sent
			// at once.
			if (currentTurn == CELL_CONTROL.OTHR)
			{
				if(onExtraTime == true)
				{
					sendTimeUp();
				}
				else
				{
					// The new timer replaces timerGame, so a later cancel reaches the extra-time
					// countdown.
					timerGame = new GameTimer(TURN_TIME_WAIT, TURN_TIME_TICKER);
					timerGame.setExtraTime(true);
					timerGame.start();
				}
			} 
			else 
			{
				setEnableMyButtons(false, true);
				sendTimeUp();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) 
		{		
			// For example, 125000 ms gives min 2 and a remainder of 5000, so sec is 5 and the
			// display reads 02:05.
			int min = (int) millisUntilFinished / 60000;
			int sec = (int) millisUntilFinished % 60000;
			sec = sec / 1000;
			String time = "0" + min + ":";
			if (sec > 9)
			{
				time = time + sec;
			} 
			else
			{
				time = time + "0" + sec;
			}
			TextView timerText = (TextView) findViewById(R.id.gameTimerView);
			timerText.setText(time);
			
			// During the last 15 s of our own turn, the tick sound is stopped and replayed on
			// every tick.
			if((millisUntilFinished < 15000) && (soundManager != null) && (currentTurn == CELL_CONTROL.SELF))
			{
				soundManager.stopSound(R.raw.ww_timer_tick);
				soundManager.playSound(R.raw.ww_timer_tick);
			}
		}
	}

	private boolean isGameOver() {
		// The game ends once our own local score reaches 30 or more; the opponent's score is not
		// checked.
		return myScoreInt >= 30;
	}
	
	private void removeDialogs() 
	{
		// Removing a dialog forces onCreateDialog to build it again, with fresh content, the next
		// time it is shown.
		removeDialog(D_WW_RESET_BOARD);
		removeDialog(D_WW_GAME_OVER);
	}

	OnCancelListener wad_buttonCancelListener = new OnCancelListener() 
	{
		@Override
		public void onCancel(DialogInterface arg0) 
		{
			// Cancelling the winner dialog drops any pending restart message, so the game is not
			// restarted after the player chose to leave.
			log("WINNER DIALOG CANCELLED");
			handleOnUiThread.removeMessages(HANDLER_RESTART_GAME);
			removeDialog(D_WW_GAME_OVER);
			exitTheGame();
		}
	};
		
	private Dialog gameOverDialog()
	{
		// The dialog is given the winner, the message and this handler. HANDLER_RESTART_GAME
		// equals WinnerAnimationDialog.PLAY_AGAIN.
		WinnerAnimationDialog wad = 
				new WinnerAnimationDialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		wad.winnerAnimationDialogSettings(winningUser, winningMessage, handleOnUiThread, wad_buttonCancelListener);
		return wad;
	}

	/**
	 * Actions to be performed on Opponent Image cllicks.
	 * 
	 * @param v
	 * 
	 */
	public void onOpponentImageClicked(View v) {
		log("Opponent image clicked");
		// Both profile dialogs go through showDialogWithCheck, so they are not shown on a
		// finishing activity.
		showDialogWithCheck(DIALOG_OPP_PROFILE);
	}

	/**
	 * Actions to be performed on Self Image cllicks.
	 * 
	 * @param v
	 * 
	 */
	public void onSelfImageClicked(View v) {
		log("Self image clicked");
		showDialogWithCheck(DIALOG_SELF_PROFILE);
	}

	/**
	 * Actions to be performed on add Friend button cllicks.
	 * 
	 * @param v
	 * 
	 */
	public void onAddFriendClicked(View v) {
		// Opens the confirmation dialog; af_buttonOkListener sends the request.
		showDialogWithCheck(DIALOG_ADD_FRIEND);
	}

	private Dialog displayStatsDialog(boolean other)
	{
		Dialog dlDialog = null;
		// Shows the player in seat 1 when other is true, and our own player otherwise. Returns
		// null when the opponent is gone.
		UserInfo user = platformObj.getSelfUser();
		if (other)
		{
			user = platformObj.getUserBySeatId(1);
		}
		if (user != null)
		{
			final String[] individual_stats = user.getUserStats().split("&");
			// The stats string is split on "&", and indices 0 to 4 fill the won, lost, draw,
			// win-streak and lost-streak labels.
			View v = View.inflate(this, R.layout.user_details, null);
			((TextView) v.findViewById(R.id.scoreValue)).setText(String.valueOf(user.getScore()));
			((TextView) v.findViewById(R.id.wonValue)).setText(individual_stats[0]);
			((TextView) v.findViewById(R.id.lostValue)).setText(individual_stats[1]);
			((TextView) v.findViewById(R.id.drawValue)).setText(individual_stats[2]);
			((TextView) v.findViewById(R.id.winStreakValue)).setText(individual_stats[3] + "%");
			((TextView) v.findViewById(R.id.lostStreakValue)).setText(individual_stats[4] + "%");
			
			dlDialog = platformObj.getUserProfileDialog(this, v, user);
		}
		return dlDialog;
	}

	@Override
	protected void onDestroy() 
	{
		if (soundManager != null)
		{
			// The sounds are released. The turn timer is then cancelled so that its callbacks stop
			// once the screen is gone.
			soundManager.cleanup();
		}
		// A turn timer left running would report time-up for a game this screen has left.
		if (timerGame != null)
			timerGame.cancel();
		super.onDestroy();
	}
	
	@Override
	public void onConnection() 
	{
		// The inherited URL is set before super.onConnection, so the base class uses this game's
		// zone information.
		zInfoXmlURL = "http://games.example/sfs/WordWar2.xml";
		super.onConnection();
	}
	@Override
	public void onZInfoReceived(List<Integer> userCountList)
	{
		// The default club and a limit of 50 players are set before the inherited handling, and a
		// quick play into that club follows.
		MAX_PLAYERS = 50;
		mSelectedClub = DEFAULT_ZONE;
		super.onZInfoReceived(userCountList);	
		sendQuickPlay();
	}
	private void sendQuickPlay()
	{
		// Uses the cookie and the password prepared in connectToServer.
		platformObj.quickPlay(mSelectedClub, SFS_SCOOKIE, SFS_FINAL_PASSWORD);
	}
	private void log(String message)
	{
		WordWarLog.game(message);
	}
	
	/**
	 * Enables or disables the play, pass and recall buttons and the shuffle button.
	 * @param playPassRecall
	 * @param swap
	 */
	public void setEnableMyButtons(boolean playPassRecall, boolean swap)
	{
		// The first flag controls submit, pass and recall together; the second controls only
		// shuffle.
		findViewById(R.id.ib_submit).setEnabled(playPassRecall);
		findViewById(R.id.ib_pass).setEnabled(playPassRecall);
		findViewById(R.id.ib_restore).setEnabled(playPassRecall);
		findViewById(R.id.ib_shuffle).setEnabled(swap);
	}
	
	private void setEnableMyButtonsLayout(int state)
	{
		if(state==1)
		{
			findViewById(R.id.otherButtonLayout).setEnabled(true);
		}
		else
		{
			findViewById(R.id.otherButtonLayout).setEnabled(false);
		}
	}
	
	private void sendGameMessage(String what, MPGVariableBundle variables)
	{
		// Connectivity is checked first. When offline, nothing is sent and onConnectionLost(-1)
		// runs.
		if(Utils.isOnline(this)) {
			platformObj.sendGameMessage(what, variables);
		} else {
			onConnectionLost(-1);
		}
	}
	
	// Sends a message to a specific room id
	private boolean sendGameMessage(String _cmd, MPGVariableBundle sendBundle, int roomId)
	{
		// Returns false when offline; otherwise it returns whatever the platform's send reports.
		boolean sendFlag = false;
		if(Utils.isOnline(this)) {
			sendFlag = platformObj.sendGameMessage(_cmd, sendBundle, roomId);
		} else {
			onConnectionLost(-1);
		}
		return sendFlag;
	}
}

/*
 * Lobby activity that connects to the game server with saved credentials, joins the default club
 * by quick play and then hands off to the game screen. onCreate fixes the zone settings, then
 * initUI shows the layout, starts the version check and calls connectToServer, which builds the
 * login password and registers this activity for platform events. The platform then calls
 * onConnection, onZInfoReceived (which sends quick play) and onPlaySuccess; the last posts
 * ON_JOIN_OK to handleOnUiThread, which sets onJoinOk and so enables the quick-play menu item.
 * Dialogs, back handling and account change all go through the same platform object.
 */
package play.ibibo.wordwar;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.com.ibibo.contacts.ibiboHTTPRequest;

import com.adwhirl.AdWhirlLayout;
import com.tallavia.mpgplatform.MPGPlatform;
import com.tallavia.mpgplatform.MPGPlatformConstants;
import com.tallavia.mpgplatform.UserInfo;
import com.tallavia.mpgplatform.fb.Facebook;
import com.tallavia.mpgplatform.fb.SessionStore;
import com.tallavia.mpgplatform.game.GameActivity;
import com.tallavia.mpgplatform.game.GameLog;
import com.tallavia.mpgplatform.iplat.LandingScreen;
import com.tallavia.mpgplatform.utils.Credentials;
import com.tallavia.mpgplatform.utils.Utils;
import com.tallavia.mpgplatform.utils.VersionUpdateManager;

import java.io.IOException;
import java.net.MalformedURLException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class WordWarPlatform extends GameActivity implements
		AdWhirlLayout.AdWhirlInterface {

	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog; ids it does not handle fall
	 * through to the base activity.
	 */
	private static final int DIALOG_NETUNAVAILABLE = 200;
	private static final int DIALOG_SELF_PROFILE = 201;
	private static final int DIALOG_HOW_TO_PLAY = 202;
	private static final int DIALOG_UPDATE_VERSION = 203;

	public static final String EXTENSION_NAME = "ZoneManager";

	public static final String zInfoURL = "http://play.wordgame.example/sfs/WordWar2.xml";

	public static final String CLUB_LIST = "CLUB_LIST";
	public static final String CLUB_COUNTS = "CLUB_COUNTS";
	public static final String CLUB_SELECTED = "CLUB_NAME";
	/**
	 * Message code posted to handleOnUiThread once quick play succeeds; it must not clash with the
	 * other codes the handler switches on.
	 */
	private static final int ON_JOIN_OK = 400;

	/**
	 * Password and session cookie kept from connectToServer so sendQuickPlay can reuse them; both
	 * are null until that method runs.
	 */
	private String SFS_FINAL_PASSWORD;
	private String SFS_SCOOKIE;
	private boolean isFetching = false;
	/**
	 * True only between a successful join and the next connection loss; it gates the quick-play
	 * menu item.
	 */
	private boolean onJoinOk = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Zone settings are set before initUI because connectToServer starts the flow whose
		// callbacks read them; DEFAULT_ZONE becomes "WordWar Club-1".
		ZONE_PREFIX = "WordWar Club-";
		DEFAULT_ZONE = ZONE_PREFIX + "1";
		MAX_NUMBER_OF_CLUBS = 2;
		initUI();
	}

	private void initUI() {
		setContentView(R.layout.platform_page);
		Utils.displayAdd(this, R.id.plat_layout);

		// Being offline only shows a notice; the version check and the connection attempt below
		// still run either way.
		if (Utils.isOnline(this)) {
			isFetching = true;
		} else {
			showDialogWithCheck(DIALOG_NETUNAVAILABLE);
		}

		
        VersionUpdateManager.getInstance(this, getResources().getString(
				R.string.app_Id), handleOnUiThread);
		connectToServer();
	}

	private void connectToServer() {
		// connect to the server
		String ServerLink = getResources().getString(R.string.res_serverlink_prod);
		int ServerPort = Integer.parseInt(getResources().getString(R.string.res_serverport_prod));
		int bluebox = Integer.parseInt(getResources().getString(R.string.res_blueboxport_prod));

		Credentials creds = Credentials.getSavedibiboCredentials(this);

		SFS_SCOOKIE = creds.sCookie;
		String SFS_UCOOKIE = creds.uCookie;
		String SFS_ECOOKIE = creds.eCookie;
		String SFS_NCOOKIE = creds.nCookie;

		// Keeps this fresh String if the digest algorithm is missing, so quick play still receives
		// a non-null password.
		SFS_FINAL_PASSWORD = new String();

		try {
			// The password is the UCOOKIE, ECOOKIE and NCOOKIE values followed by the key derived
			// from SCOOKIE, colon-joined in that order.
			SFS_FINAL_PASSWORD = SFS_UCOOKIE + ":" + SFS_ECOOKIE + ":"
					+ SFS_NCOOKIE + ":"
					+ Utils.getSecretKey(SFS_SCOOKIE);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		platformObj = MPGPlatform.getInstance(ServerLink, ServerPort,bluebox,
				SFS_SCOOKIE, SFS_ECOOKIE,
				getResources().getString(R.string.res_app_user),
				EXTENSION_NAME, getApplicationContext(), "UA-XXXXXXXX-X", this);

		// Registering makes this activity receive onConnection, onZInfoReceived, onPlaySuccess and
		// the other overridden callbacks; launchGame and onDestroy undo it.
		platformObj.registerEventListener(this);
	}

	private void sendQuickPlay() {
		// Joins mSelectedClub; called from onZInfoReceived and on ZONE_FETCH_SUCCESS, so it relies
		// on connectToServer having set the cookie and password.
		platformObj.quickPlay(mSelectedClub, SFS_SCOOKIE, SFS_FINAL_PASSWORD);
	}

	private void launchGame() {
		// Unregisters before finishing so later platform events are no longer delivered to this
		// closing activity.
		platformObj.unRegisterEventListener(this);
		finish();
		Bundle bundle = new Bundle();
		Intent myIntent = new Intent(this, WordWarGame.class);
		myIntent.putExtras(bundle);
		startActivity(myIntent);
	}

	public void actionOnQuickPlay(View v) {
		// Only the network is checked here; the menu path is also gated by onJoinOk through
		// onPrepareOptionsMenu.
		if (Utils.isOnline(this)) {
			launchGame();
		} else {
			showDialogWithCheck(DIALOG_NETUNAVAILABLE);
		}
	}

	public void actionOnHowToPlay(View v) {
		log("actionOnHowToPlay");
		showDialogWithCheck(DIALOG_HOW_TO_PLAY);
	}

	public void actionOnMyProfile() {
		log("actionOnMyProfile");
		showDialogWithCheck(DIALOG_SELF_PROFILE);
	}

	@Override
	public void actionOnChangeUser() {
		// Leaves the zone only when a session exists, then clears saved credentials and the
		// restored social-login session before returning to the landing screen.
		if (platformObj.isConnected() && platformObj.isLoggedIn()) {
			platformObj.logoutFromZone();
		}
		log("actionOnChangeUser");
		Credentials.removeCredentials(this);

		Resources res = getResources();
		Facebook fb = new Facebook(res.getString(R.string.FACEBOOK_ID));
		SessionStore.restore(fb, this);

		// Logout failures are only printed, so the switch to the landing screen happens
		// regardless.
		if (fb.isSessionValid())
		{
			try {
				fb.logout(this);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		Intent myIntent = new Intent(this, LandingScreen.class);
		startActivity(myIntent);
		finish();
	}

	private Dialog displaySelfStats() {
		UserInfo user = platformObj.getSelfUser();
		String user_stats = user.getUserStats();
		log("Self user stats :: " + user_stats);

		// Expects at least five ampersand-separated fields in the order won, lost, draw, win
		// streak, lost streak; for example "10&4&1&62&20" shows 10, 4, 1, 62% and 20%.
		String[] individual_stats = user_stats.split(WordWarMessageConstants.andSplit);

		View v = View.inflate(this, R.layout.user_details, null);
		((TextView) v.findViewById(R.id.scoreValue)).setText("" + user.getScore());
		((TextView) v.findViewById(R.id.wonValue)).setText(individual_stats[0]);
		((TextView) v.findViewById(R.id.lostValue)).setText(individual_stats[1]);
		((TextView) v.findViewById(R.id.drawValue)).setText(individual_stats[2]);
		((TextView) v.findViewById(R.id.winStreakValue)).setText(individual_stats[3] + "%");
		((TextView) v.findViewById(R.id.lostStreakValue)).setText(individual_stats[4] + "%");

		// The platform wraps the filled-in view into the profile dialog for this user.
		return platformObj.getUserProfileDialog(this, v, user);
	}

	private Dialog displayHowToPlay() {
		Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.how_to_play);
		dialog.setCancelable(true);

		Button closeDialog = (Button) dialog.findViewById(R.id.closeButton);
		closeDialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// removeDialog rather than dismiss discards the cached dialog, so the next
				// showDialog builds it afresh through onCreateDialog.
				removeDialog(DIALOG_HOW_TO_PLAY);

			}
		});
		
		return dialog;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case DIALOG_NETUNAVAILABLE:
			dialog = Utils.getDialog(this, DIALOG_NETUNAVAILABLE,
					R.string.net_unavail_title, R.string.net_unavail_message1,
					R.string.net_unavail_message2);
			break;

		// Profile and how-to-play return straight away; only the network dialog and the base-class
		// case reach the shared return below.
		case DIALOG_SELF_PROFILE:

			return displaySelfStats();

		case DIALOG_HOW_TO_PLAY:
			return displayHowToPlay();

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	public void onConnection() {
		// Set before calling super so the base connection handling sees this game's zone-info URL.
		zInfoXmlURL = zInfoURL;
		super.onConnection();
	}

	@Override
	public void onConnectionLost(int error) {
		GameLog.d("Connection Lost Error: " + error);
		// Clearing the flag disables the quick-play menu item until the next join succeeds.
		onJoinOk = false;

	}

	@Override
	public void onZInfoReceived(List<Integer> clubCountList) {
		// Player cap and selected club are set before super handles the club counts, then quick
		// play joins DEFAULT_ZONE.
		MAX_PLAYERS = 50;
		mSelectedClub = DEFAULT_ZONE;
		super.onZInfoReceived(clubCountList);
		sendQuickPlay();
	}

	@Override
	public void onLoginFailure(
			MPGPlatformConstants.LOGIN_FAILURE_ERRORS errorConst,
			String error) {
		GameLog.d("onLoginFailure");
		super.onLoginFailure(errorConst, error);
	}

	@Override
	public void onPlaySuccess() {
		GameLog.d("Quickplay Success");
		// The flag is set through the handler so it changes on the thread that owns
		// handleOnUiThread, the activity's main thread.
		handleOnUiThread.sendEmptyMessage(ON_JOIN_OK);

	}

	@Override
	public void onLogout() {
		log(" On Logout :: finish activity ");
		finish();
	}

	@Override
	public void onBackPressed() {
		log("On Back pressed");
		// Not connected, or connected but not logged in, finishes at once; when logged in,
		// logoutFromZone is sent and onLogout finishes the activity once the platform reports it.
		if (!platformObj.isConnected()) {
			log("onBackPressed :: not connected => finishing activity");
			finish();
		} else {
			log("OnBackPressed :: connected");
			if (platformObj.isLoggedIn()) {
				log("OnBackPressed :: is logged in");
				platformObj.logoutFromZone();
			} else
				finish();
		}
	}

	private void showDialogWithCheck(int dialogId) {
		GameLog.d("showingDialogWithCheck");
		// showDialog is skipped on an activity that is already finishing.
		if (!isFinishing())
			showDialog(dialogId);
	}

	private Handler handleOnUiThread = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// A successful zone fetch triggers another quick play with the stored cookie and
			// password.
			case ibiboHTTPRequest.ZONE_FETCH_SUCCESS:
				log("ZONE FETCH SUCCESS");
				isFetching = false;
				sendQuickPlay();
				break;
			case ibiboHTTPRequest.ZONE_FETCH_FAIL:
				isFetching = false;
				break;

			case ON_JOIN_OK:
				onJoinOk = true;
				break;

			case VersionUpdateManager.UPDATE_RESPONSE_RECEIVED:
				log("UPDATE_RESPONSE_RECEIVED");
				// The update dialog is shown only when the manager has one for the current status.
				if (VersionUpdateManager.getInstance().getDialogOnUpdateStatus() != null)
					VersionUpdateManager.getInstance()
							.getDialogOnUpdateStatus().show();
				break;

			case VersionUpdateManager.UPDATE_OK_CLICKED:
				log("UPDATE_OK_CLICKED :: " + msg.getData().getString("Status"));

				// A status of "2" closes the lobby; any other status keeps it open.
				if (msg.getData().getString("Status")
						.equals("2"))
					finish();

				break;

			}

		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.plat_menu, menu);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Treats the first item in plat_menu as quick play; its enabled state is refreshed from
		// onJoinOk each time the menu is prepared.
		MenuItem quickPlayItem = menu.getItem(0);
		quickPlayItem.setEnabled(onJoinOk);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.quickPlay:
			actionOnQuickPlay(null);
			return true;
		case R.id.menuMyProfile:
			actionOnMyProfile();
			return true;
		case R.id.menuChangeUser:
			actionOnChangeUser();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering here covers exits that skip launchGame, such as back press, logout or
		// account change.
		platformObj.unRegisterEventListener(this);
		super.onDestroy();
	}

	@Override
	public void adWhirlGeneric() {
	}

	private void log(String logData) {
		WordWarLog.platform(logData);
	}

}

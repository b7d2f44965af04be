/*
 * Handles sign-in with a username and password. onSubmit checks the fields, askSavePasswordOption
 * decides whether to offer saving them, and savePasswordOptionSelection may store them and then
 * starts the login request. The reply comes back on myHandler, which on success saves the returned
 * cookies and opens the configured app activity, and on failure shows the server message. Dialogs
 * are handled by id through showDialog, onCreateDialog and removeDialogs, and each step of the
 * flow clears them before it shows the next. The saved pair lives in default shared preferences
 * under login_username and login_password and fills the fields when the screen starts.
 */
package com.tallavia.mpgplatform.iplat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.com.ibibo.contacts.ibiboHTTPRequest;

import com.adwhirl.AdWhirlLayout;
import com.google.ads.AdView;
import com.tallavia.mpgplatform.R;
import com.tallavia.mpgplatform.utils.ConfigReader;
import com.tallavia.mpgplatform.utils.Credentials;
import com.tallavia.mpgplatform.utils.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ibiboLoginScreen extends Activity implements  AdWhirlLayout.AdWhirlInterface  {
	/**
	 * Ids for showDialog. removeDialogs discards all four, so each later showDialog builds a fresh
	 * dialog through onCreateDialog.
	 */
	private static final int DIALOG_LOGIN_ERROR = 1;
	private static final int DIALOG_LOGIN_CONNECTING = 2;
	private static final int DIALOG_NET_UNAVAILABLE = 3;
	private static final int DIALOG_LOGIN_SAVE_OPTION = 4;
	RelativeLayout layout_2; 
	private AdView adView;
	/**
	 * Analytics helper: myHandler logs event 4 on a successful login and event 5 with the message
	 * on a failure.
	 */
	Utils naTrack;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starting offline only shows a notice; the screen is still built below.
		if (!Utils.isOnline(this))
			showDialog(DIALOG_NET_UNAVAILABLE);
		
		naTrack = new Utils(this);
		initUI();
		
	}


	private void initUI() {
		setContentView(R.layout.login);
		Utils.displayAdd(this,R.id.login_layout);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Empty defaults leave both fields blank when nothing has been saved.
		String savedUsername = prefs.getString("login_username", "");
		String savedPassword = prefs.getString("login_password", "");
		EditText usernameEditText = (EditText)findViewById(R.id.text_username);
		usernameEditText.setText(savedUsername);
		EditText passwordEditText = (EditText)findViewById(R.id.text_password);
		passwordEditText.setText(savedPassword);
	}

   


	/* When click on submit button.
	 * get ibibo lid and password from respective fields,
	 * check that neither is empty and the username is valid,
	 * then ask whether to save the login details
	 */
	public void onSubmit(View v){

		String ibiboUsername = ((EditText)findViewById(R.id.text_username)).getText().toString();
		String ibiboPassword = ((EditText)findViewById(R.id.text_password)).getText().toString();
		// Whitespace-only input passes this check; a username made of spaces is then rejected by
		// usernameCorrect, but such a password is not.
		if(ibiboUsername.equalsIgnoreCase("") || ibiboPassword.equalsIgnoreCase("")){
			Toast.makeText(this, "Either username or/and password is empty.", Toast.LENGTH_SHORT).show();
			return;
		}	 
		if(usernameCorrect(ibiboUsername)){
			askSavePasswordOption();
		}else{
			Toast.makeText(this, "Invalid username.", Toast.LENGTH_SHORT).show();
			return;
		}	
	}
	
	public void onCreateAccount(View v){
		startActivity(new Intent(this, RegisterScreen.class));
	}

	// ask whether to save username and password
	public void askSavePasswordOption(){
		removeDialogs();
		String ibiboUsername = ((EditText)findViewById(R.id.text_username)).getText().toString();
		String ibiboPassword = ((EditText)findViewById(R.id.text_password)).getText().toString();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String savedUsername = prefs.getString("login_username", "");
		String savedPassword = prefs.getString("login_password", "");
		// When the entered pair already matches the saved pair, the save question is skipped and
		// login starts without rewriting preferences.
		if(ibiboUsername.equals(savedUsername) && ibiboPassword.equals(savedPassword))
			savePasswordOptionSelection(false);
		else
			showDialog(DIALOG_LOGIN_SAVE_OPTION);
	}
	
	/**
	 * Both dialog buttons and the shortcut in askSavePasswordOption arrive here. The fields are
	 * read again rather than passed in, so the request uses whatever they hold now.
	 */
	public void savePasswordOptionSelection(boolean doSave){
		removeDialogs();

		String ibiboUsername = ((EditText)findViewById(R.id.text_username)).getText().toString();
		String ibiboPassword = ((EditText)findViewById(R.id.text_password)).getText().toString();
		if(doSave){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor spe = prefs.edit();
			spe.putString("login_username", ibiboUsername);
			spe.putString("login_password", ibiboPassword);
			spe.commit();
		}
		if(Utils.isOnline(this)){
			if(ibiboUsername.length()==0){
				showDialog(DIALOG_LOGIN_ERROR);
			}else if(ibiboPassword.length()==0){
				showDialog(DIALOG_LOGIN_ERROR);
			}else{
				// The connecting dialog stays up until myHandler clears it when the reply arrives.
				showDialog(DIALOG_LOGIN_CONNECTING);
				tryingLogin(ibiboUsername, ibiboPassword, getResources().getString(R.string.res_app_user), myHandler);
			}
		}else{
			showDialog(DIALOG_NET_UNAVAILABLE);
		}
	}

	
	//ibibo http request library for sending http requests.
	protected void tryingLogin(String username, String password, String appUser, Handler loginHandler) {

		// Uses the shared request instance; myHandler handles the reply as an IBIBO_LOGIN message.
		ibiboHTTPRequest httpRequestObject = ibiboHTTPRequest.getObjectInstance();
		httpRequestObject.ibiboLogin(username, password, appUser,loginHandler,false);

	}

	/* on hearing success from the server
	 * save credentials,
	 * get the current application object
	 * start the current application;
	 * 
	 */
	private void accessGranted(Message msg){
		Credentials cred = new Credentials();
		// Maps the bundle keys smimid, u-cookie, e-cookie and name onto the stored credential
		// fields.
		cred.sCookie = msg.getData().getString("smimid");
		cred.uCookie = msg.getData().getString("u-cookie");
		cred.eCookie = msg.getData().getString("e-cookie");
		cred.nCookie = msg.getData().getString("name");
		Credentials.saveCredentials(cred,this);
		Class appClass = ConfigReader.getAppClass(this);
		// With no app class configured, the credentials are still saved but this screen stays
		// open.
		if(appClass!=null){
			Intent myIntent = new Intent(this, appClass);
			startActivity(myIntent);
			finish();
		}

	}

	/* handle login's success or error which trigger the handler.
	 * IBIBO_LOGIN is the login request result, with message data
	 * containing login credentials parsed out of the server information.
	 * access granted or error correspondingly. 
	 * analytics tracking on the base of result : success and failure.
	 * 
	 */
	public Handler myHandler = new Handler(){

		@Override
		public void handleMessage(Message msg)
		{

			// Clears the connecting dialog, and any other, before acting on the reply.
			removeDialogs();
			switch(msg.what)
			{

			case ibiboHTTPRequest.IBIBO_LOGIN:
				// Access is granted only when result is exactly success; any other value shows the
				// server's message as a toast.
				if (msg.getData().getString("result").equals("success"))
				{
					accessGranted(msg);
					// analytics tracker
					naTrack.naUserTracker(4,"");
				}else
				{
					// analytics tracker
					Toast.makeText(ibiboLoginScreen.this, msg.getData().getString("message"), Toast.LENGTH_SHORT).show();
					String detailMsg =  msg.getData().getString("detailedMsg");
					// The detailed message is tracked only when it is non-empty; otherwise only
					// the short message is logged.
					if (detailMsg!=null && detailMsg.length()>0) {
						naTrack.naUserTracker(5, msg.getData().getString("message"),detailMsg);
					}
					else{
						naTrack.naUserTracker(5, msg.getData().getString("message"));
					}
				}

				break;

			}

		}


	};
	
	
	private void removeDialogs(){
		removeDialog(DIALOG_LOGIN_CONNECTING);
		removeDialog(DIALOG_LOGIN_ERROR);
		removeDialog(DIALOG_LOGIN_SAVE_OPTION);
		removeDialog(DIALOG_NET_UNAVAILABLE);
	}
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;
		switch(id) {
		case DIALOG_LOGIN_ERROR:
			// The final 0 gives this dialog no second message, unlike the network notice below.
			dialog = Utils.getDialog(this,DIALOG_LOGIN_ERROR,R.string.login_error_ttile,R.string.login_error_message,0);
			break;

		case DIALOG_LOGIN_CONNECTING:
			dialog = getConnectingDialog();
			break;

		case DIALOG_NET_UNAVAILABLE:
			dialog = Utils.getDialog(this,DIALOG_NET_UNAVAILABLE,R.string.net_unavail_title,
					R.string.net_unavail_message1,R.string.net_unavail_message2);
			break;
			
		case DIALOG_LOGIN_SAVE_OPTION:
			dialog = savePasswordOption();
			break;
		
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	private Dialog getConnectingDialog() {

		return Utils.getDialog(this,DIALOG_LOGIN_CONNECTING,R.string.login_connecting);

	}
	
	
	/**
	 * Yes saves the entered pair before logging in; No logs in without saving. Either choice goes
	 * through savePasswordOptionSelection.
	 */
	public Dialog savePasswordOption(){
		
		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
	    alertbox.setMessage("Do you want to save your password?");
	    alertbox.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface arg0, int arg1) {
	              savePasswordOptionSelection(true);
	         }
	    });
	    
	    alertbox.setNegativeButton("No", new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface arg0, int arg1) {
	        	 savePasswordOptionSelection(false);
	         }
	    });
	    return alertbox.create();	    
	}



	@Override
	public void onBackPressed() {
		// Back always opens LandingScreen and closes this screen, whatever activity was below it.
		Intent myIntent = new Intent(this, LandingScreen.class);
		startActivity(myIntent);
		finish();
		super.onBackPressed();
	}
	
	private boolean usernameCorrect(String ibiboUsername){

		if(!ibiboUsername.contains("@")){
			ibiboUsername = ibiboUsername+"@mail.example";
		}
		Pattern pattern;
		Matcher matcher;
		final String EMAIL_PATTERN = 
			"^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		pattern = Pattern.compile(EMAIL_PATTERN);
		matcher = pattern.matcher(ibiboUsername);
		return(matcher.matches());
	}


	/**
	 * Required by the ad layout interface; nothing custom happens when it is called.
	 */
	@Override
	public void adWhirlGeneric() {
		
	}
	
	
}

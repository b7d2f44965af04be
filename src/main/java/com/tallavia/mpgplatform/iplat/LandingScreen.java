/*
 * Login screen offering three routes: Facebook authorization, a separate login screen, and an
 * email-only sign-in. Facebook results come back through iPlatFBAuthListener as messages on
 * mHandler, which shows progress dialogs or launches the configured platform page. The email route
 * validates the address. It then logs in directly when the address equals the saved "email_login"
 * value; otherwise it derives names and a username from the address and registers, and regHandler
 * falls back to login when the username is taken. Both email requests use a device-derived id as
 * the password, and a successful reply reaches accessGranted, which stores cookies and the email
 * and starts the app class.
 */
package com.tallavia.mpgplatform.iplat;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.com.ibibo.contacts.ibiboHTTPRequest;

import com.adwhirl.AdWhirlLayout;
import com.tallavia.mpgplatform.CustomLog;
import com.tallavia.mpgplatform.R;
import com.tallavia.mpgplatform.fb.Facebook;
import com.tallavia.mpgplatform.fb.SessionEvents;
import com.tallavia.mpgplatform.fb.SessionStore;
import com.tallavia.mpgplatform.utils.ConfigReader;
import com.tallavia.mpgplatform.utils.Credentials;
import com.tallavia.mpgplatform.utils.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LandingScreen extends Activity implements AdWhirlLayout.AdWhirlInterface{
	
	/**
	 * Dialog ids for showDialog; onCreateDialog builds each one, and removeDialog drops the cached
	 * instance so the next showDialog rebuilds it.
	 */
	private static final int DIALOG_NETUNAVAILABLE=100;
	private static final int DIALOG_CONNECTING_TO_FB=101;
	private static final int DIALOG_FB_NEW_TO_IBIBO = 102;
	private final int DIALOG_REGISTER_CONNECTING = 103;
	/**
	 * Tracking helper; naUserTracker is called with a numeric event code on each login outcome.
	 */
	Utils naTrack;
	RelativeLayout layout_2;
	EditText emailId;
	ImageButton submit;
	Facebook mFacebook;
	/**
	 * Permission set used by onFbLogin; authenticateFacebook lets a caller pass its own instead.
	 */
	private String[] facebookPermissions = {"read_stream", "publish_stream", "offline_access", "user_birthday"};
		
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Being offline only shows a dialog; initUI still runs below.
		if(!Utils.isOnline(this))
		{
			showDialog(DIALOG_NETUNAVAILABLE);
		}
		
		naTrack = new Utils(this);
		
		this.initUI();	
	}
	
	private void initUI(){
		setContentView(R.layout.landing);
		Utils.displayAdd(this,R.id.land_layout);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		emailId = (EditText) findViewById(R.id.emailId);
		submit = (ImageButton) findViewById(R.id.emailLogin);
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// Prefills the field with the last email that reached accessGranted, or leaves it empty.
		String savedEmail = pref.getString("email_login", "");
		emailId.setText(savedEmail);
		
		Resources res = getResources();
		mFacebook = new Facebook(res.getString(R.string.FACEBOOK_ID));
		SessionStore.restore(mFacebook, LandingScreen.this);
		
		// Registers a listener that posts to mHandler, the same handler used by the listeners that
		// onFbLogin and authenticateFacebook pass to authorize.
		SessionEvents.addAuthListener(new iPlatFBAuthListener(mFacebook, LandingScreen.this, mHandler, true));
		
	}
	
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// A failure carries its error text in msg.obj; both Facebook progress dialogs are
				// removed because either one may be showing.
				case iPlatFBAuthListener.FB_RESPONSE_FAILURE:
					Toast.makeText(LandingScreen.this,
							(String)msg.obj,
							Toast.LENGTH_SHORT).show();
					removeDialog(DIALOG_CONNECTING_TO_FB);
					removeDialog(DIALOG_FB_NEW_TO_IBIBO);
					naTrack.naUserTracker(6, (String)msg.obj);
					break;
				case iPlatFBAuthListener.FB_RESPONSE_SUCCESS:
					//call app function
					naTrack.naUserTracker(7, "");
					launchApp();
					break;
				case iPlatFBAuthListener.FB_RESPONSE_INTERMEDIATE:
					// Intermediate messages carry a stage in arg1, which picks the progress dialog
					// to show.
					switch (msg.arg1) {
						case iPlatFBAuthListener.FB_CONNECT_IN_PROGRESS:
							showDialog(DIALOG_CONNECTING_TO_FB);
							break;
						case iPlatFBAuthListener.FB_CONNECT_NEW_TO_IBIBO:
							naTrack.naUserTracker(8, "");
							showDialog(DIALOG_FB_NEW_TO_IBIBO);
							break;
					}
					break;
				default:
					break;
			}
			
		}
	};
	
	private void launchApp(){
		//launch Platform page
		String className = ConfigReader.getInstance(this).getConfiguration("platformPageClass");
		Class<?> appClass = null;
		try {
			appClass = Class.forName(className);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		Intent myIntent = new Intent(LandingScreen.this, appClass);
		startActivity(myIntent);
		finish();
	}
	
	
	/**
	 * Button handler: when online it opens ibiboLoginScreen and closes this screen.
	 */
	public void onIbiboLogin(View v)
	{		
		if(Utils.isOnline(this))
		{
			Intent myIntent = new Intent(LandingScreen.this,
									 ibiboLoginScreen.class);
			startActivity(myIntent);
			finish();
		}
		else
		{
			showDialog(DIALOG_NETUNAVAILABLE);
		}
	}
		
		@Override
		protected Dialog onCreateDialog(int id){
			Dialog dialog = null;
			switch(id)
			{		
		   		case DIALOG_NETUNAVAILABLE:
		   			dialog = Utils.getDialog(this,DIALOG_NETUNAVAILABLE, R.string.net_unavail_title,
		   					 R.string.net_unavail_message1, R.string.net_unavail_message2);
		   			break;
		   		case DIALOG_CONNECTING_TO_FB:
		   			dialog = getConnectingDialog();
		   			break;
		   		case DIALOG_FB_NEW_TO_IBIBO:
		   			dialog = getFacebookNewMappingDialog();
		   			break;
				case DIALOG_REGISTER_CONNECTING:
					// Cancelling this dialog removes it, so a later showDialog builds a fresh one.
					dialog = Utils.getDialog(this, DIALOG_REGISTER_CONNECTING, R.string.reg_email_conn, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							removeDialog(DIALOG_REGISTER_CONNECTING);
						}
					});
					break;
		   		default:
		   			dialog = super.onCreateDialog(id);
		   			break;
			}
			return dialog;
		}
		
		private Dialog getConnectingDialog(){
			ProgressDialog connectingDialog = new ProgressDialog(this);
			connectingDialog.setMessage("Finding your ibibo credentials. Please wait...");
			// Not cancelable, so it stays up until a handler message removes it.
			connectingDialog.setCancelable(false);
			return connectingDialog;
		}
		
		private Dialog getFacebookNewMappingDialog(){
			ProgressDialog connectingDialog = new ProgressDialog(this);
			connectingDialog.setMessage("You are new to ibibo, Welcome!! We are creating a new ibibo account for you");
			connectingDialog.setCancelable(false);
			return connectingDialog;
		}
		
		private boolean validateEmail(String email) {
			boolean valid=false;
			if(email!=null && email.length()!=0)
			{
				Pattern emailPattern = Pattern.compile("^[_A-Za-z0-9.]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$",Pattern.CASE_INSENSITIVE);
				Matcher matcher1 = emailPattern.matcher(email);
				valid=matcher1.matches();
			}
				return valid;
			
		}
		
		private boolean checkForAbusive (String s) {
			return false;
		}
		
		private String replaceUnicodeChars(String s){
			// \W removes every character other than ASCII letters, digits and underscore, so
			// "o'neil" becomes "oneil" and "." becomes empty.
			return s.replaceAll("\\W", "");
		}
		
		public void onEmailLogin(View v){
			String email = emailId.getText().toString();
			if(!this.validateEmail(email)){
				Toast.makeText(this, "Please enter a valid email address.", Toast.LENGTH_SHORT).show();
			} else {
				// Validation allows exactly one @ with text on both sides, so emailSplit holds the
				// local part at 0 and the domain at 1.
				String[] emailSplit = email.split("@");
				if(checkForAbusive(emailSplit[0])) {
					Toast.makeText(this, "The email address you have entered contains restricted text. Kindly use some other email address.", Toast.LENGTH_SHORT).show();
					return;
				}
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
				String savedEmail = pref.getString("email_login", "");
				// The device-derived id serves as the password for both login and registration.
				String uniqueId = generateUniqueId();
				if(email == null || email.length() <= 0){
					Toast.makeText(this, "Please enter a valid email address.", Toast.LENGTH_SHORT).show();
				} else if(savedEmail.equals(email)){
					showDialog(DIALOG_REGISTER_CONNECTING);
					tryingLogin(email, uniqueId, getResources().getString(R.string.res_app_user), myHandler);
				} else {
					String fName;
					String lName;
					// Names come from the local part: it is split on dots first, else on
					// underscores, else the whole part becomes the first name, and a missing last
					// name becomes ".". For example, john.doe gives john and doe, and mary_ann_lee
					// gives mary and ann.
					if(emailSplit[0].contains(".")){
						fName = emailSplit[0].split("\\.")[0];
						if(emailSplit[0].split("\\.").length > 1){
							lName = emailSplit[0].split("\\.")[1];
						} else {
							lName = ".";
						}
					} else if(emailSplit[0].contains("_")) {
						fName = emailSplit[0].split("_")[0];
						if(emailSplit[0].split("_").length > 1){
							lName = emailSplit[0].split("_")[1];
						} else {
							lName = ".";
						}
					} else {
						fName = emailSplit[0];		
						lName = ".";
					}
					
					fName = replaceUnicodeChars(fName);
					lName = replaceUnicodeChars(lName);
					String usernameFirst = replaceUnicodeChars(emailSplit[0]);
					
					// A local part such as .x splits into an empty first piece, so fName is empty
					// here and the address is refused.
					if(fName.length() == 0) {
						Toast.makeText(this, "Please enter a valid email address.", Toast.LENGTH_SHORT).show();
						return;
					}
					// replaceUnicodeChars turns the "." placeholder into an empty string, so the
					// placeholder is restored here.
					if(lName.length() == 0) {
						lName = ".";
					}
					if(usernameFirst.length() == 0) {
						Toast.makeText(this, "Please enter a valid email address.", Toast.LENGTH_SHORT).show();
						return;
					}
					String username = usernameFirst + emailSplit[1].split("\\.")[0] + "_" + uniqueId;
					CustomLog.d("UserName: "+username);
					showDialog(DIALOG_REGISTER_CONNECTING);
					// Gender is passed as "-1", and the reply arrives on regHandler.
					tryingRegistrationViaHandler(fName,lName,username,uniqueId, "-1", email);
				}
			}
		}
		
		/**
		 * Tries sources in order and returns the first usable one: the telephony device id, then
		 * Settings.Secure.ANDROID_ID, then Build.SERIAL on API 9 and above, and finally a pseudo
		 * id. The fixed strings compared below are treated as unusable values.
		 */
		private String generateUniqueId(){
			final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String uniqueId = tm.getDeviceId();
			Log.d("unq", "device: " + uniqueId);
			if(uniqueId == null || uniqueId.equals("000000000000000")) {
				uniqueId = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
				Log.d("unq", "android: " + uniqueId);
			} else {
				// A usable device id returns at once and skips every fallback.
				return uniqueId;
			}
			if(uniqueId == null || uniqueId.equals("9774d56d682e549c")) {
				if(Build.VERSION.SDK_INT>=9) {
					uniqueId = Build.SERIAL;
					Log.d("unq", "serial: " + uniqueId);
				} else {
					uniqueId = null;
				}
			} 
			
			if(uniqueId == null) {
				// The pseudo id is "35" followed by thirteen digits, each the length of one Build
				// field mod 10, giving fifteen characters; a BOARD value of seven characters adds
				// the digit 7.
				uniqueId = "35" + Build.BOARD.length()%10 + Build.BRAND.length()%10 +
				Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10 + Build.DISPLAY.length()%10 +
				Build.HOST.length()%10 + Build.ID.length()%10 + Build.MANUFACTURER.length()%10 +
				Build.MODEL.length()%10 + Build.PRODUCT.length()%10 + Build.TAGS.length()%10 +
				Build.TYPE.length()%10 + Build.USER.length()%10; 
				Log.d("unq", "pseudo: " + uniqueId);
			}
			
			return uniqueId;
		}
		
		Handler regHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case ibiboHTTPRequest.IBIBO_REGISTER:
						// Expects a result value in every reply, and a message value whenever the
						// result is not success.
						if(msg.getData().getString("result").equals("success"))
						{
							removeDialog(DIALOG_REGISTER_CONNECTING);
				    		accessGranted(msg);
				    		naTrack.naUserTracker(12, "");
						} else {
							// The id is recomputed here rather than passed along; it comes from
							// the same device sources that supplied the registration password.
							String uniqueId = generateUniqueId();
							String email = emailId.getText().toString();
							if(msg.getData().getString("message").equals("Email associated with other account.")){
								Toast.makeText(LandingScreen.this, "This email address is already associated with some other account. Kindly use a different email address.", Toast.LENGTH_SHORT).show();
								removeDialog(DIALOG_REGISTER_CONNECTING);
							} else if(msg.getData().getString("message").contains("email") || msg.getData().getString("message").contains("Email")) {
								Toast.makeText(LandingScreen.this, msg.getData().getString("message"), Toast.LENGTH_SHORT).show();
								removeDialog(DIALOG_REGISTER_CONNECTING);
							} else if (msg.getData().getString("message").equals("ibiboId already taken")){
								tryingLogin(email, uniqueId, getResources().getString(R.string.res_app_user), myHandler);
							} else {
								String detailMsg = msg.getData().getString("detailedMsg");
								if(detailMsg != null && detailMsg.length() > 0) {
									naTrack.naUserTracker(13, msg.getData().getString("message"), detailMsg);
								} else {
									naTrack.naUserTracker(13, msg.getData().getString("message"));
								}
								Toast.makeText(LandingScreen.this, "Failed to log you in. Kindly try again. " + msg.getData().getString("message"), Toast.LENGTH_SHORT).show();
								removeDialog(DIALOG_REGISTER_CONNECTING);
							}
						}
						break;
				}
			}
		};
		
		private void tryingRegistrationViaHandler(String fName,String lName,String uName,String password, String gender, String email) {
			ibiboHTTPRequest httpRequestObject=ibiboHTTPRequest.getObjectInstance();
			// The unique id is sent as both password arguments, and gender is parsed to an int, so
			// it must be a numeric string.
			httpRequestObject.ibiboRegistration(fName, lName, uName, password, password, Integer.parseInt(gender), 
					this.getResources().getString(R.string.res_app_user), regHandler, false, email);
		}
		
		Handler myHandler = new Handler() {
			public void handleMessage(Message msg) {
				// The dialog is removed before the switch, so every login reply closes it whatever
				// the outcome.
				removeDialog(DIALOG_REGISTER_CONNECTING);
				switch (msg.what) {
				case ibiboHTTPRequest.IBIBO_LOGIN:
					if(msg.getData().getString("result").equals("success"))
					{
						accessGranted(msg);
						naTrack.naUserTracker(14, "");
					} else {
						// A wrong_email key replaces the generic toast; only the
						// use_different_email value shows a message, and other values show none.
						if(msg.getData().containsKey("wrong_email")) {
							//show toast and return to activity
							if(msg.getData().getString("wrong_email").equals("use_different_email"))
								Toast.makeText(LandingScreen.this, "This email address is already associated with some other account. Kindly use a different email address.", Toast.LENGTH_LONG).show();
						} else {
							try { Toast.makeText(LandingScreen.this, "Login failed, please try again. " + msg.getData().getString("message"), Toast.LENGTH_LONG).show(); } catch (NoSuchMethodError e) { e.printStackTrace(); }
						}
						// Failures are tracked with the server message, plus the detailed message
						// when one is present and non-empty.
						String detailMsg = msg.getData().getString("detailedMsg");
						if(detailMsg != null && detailMsg.length() > 0) {
							naTrack.naUserTracker(15, msg.getData().getString("message"), detailMsg);
						} else {
							naTrack.naUserTracker(15, msg.getData().getString("message"));
						}
					}
					break;
				}
			}
		};
		
		/**
		 * Copies four session values from the reply into Credentials and saves them, then stores
		 * the typed email so the next attempt with the same address goes straight to login.
		 */
		private void accessGranted(Message msg) {
	    	Credentials cred = new Credentials();
	    	cred.sCookie  = msg.getData().getString("smimid");
	    	cred.uCookie  = msg.getData().getString("u-cookie");
	    	cred.eCookie  = msg.getData().getString("e-cookie");
			Log.d("Value of name",msg.getData().getString("name"));
	    	cred.nCookie  = msg.getData().getString("name");
	    	
	    	Credentials.saveCredentials(cred, this);
	    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    	SharedPreferences.Editor sharedEdit = prefs.edit();
			sharedEdit.putString("email_login", emailId.getText().toString());
			sharedEdit.commit();
			Class<?> appClass = ConfigReader.getAppClass(this);
	        // With no app class configured, the screen stays open after the credentials are saved.
	        if (appClass != null){
	        	Intent myIntent = new Intent(LandingScreen.this, appClass);
	        	startActivity(myIntent);	        	
	        	finish();
	        }
	    }
		
		protected void tryingLogin(String username,String password, String app_user, Handler handler){
			ibiboHTTPRequest httpRequestObject=ibiboHTTPRequest.getObjectInstance();
			httpRequestObject.ibiboLogin(username, password, app_user, handler, false);
		}
		
		public void onFbLogin(View v){
			// Uses the field's permission set; the listener posts its results to mHandler.
			mFacebook.authorize(LandingScreen.this, facebookPermissions, new iPlatFBAuthListener(mFacebook, LandingScreen.this, mHandler, true));
		}
		
		public void authenticateFacebook(Facebook mFacebook, String[] perms) {
			mFacebook.authorize(LandingScreen.this, perms, new iPlatFBAuthListener(mFacebook, LandingScreen.this, mHandler, true));
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Forwarding the result lets the Facebook object finish an authorization that
			// authorize started.
			mFacebook.authorizeCallback(requestCode, resultCode, data);
		}
	
	/**
	 * Required by AdWhirlInterface; it does nothing here.
	 */
	@Override
	public void adWhirlGeneric() {}
	
}

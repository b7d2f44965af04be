/*
 * Registration screen that reads first name, last name, username, password, repeated password and
 * gender, checks them locally, and then either sends the request or shows a toast that marks each
 * failed field. Requests go through the shared HTTP request singleton. Its reply arrives as a
 * Message in regHandler, which clears the progress dialog. On success it saves the returned
 * cookies as Credentials and opens the configured app class. The network check runs when the
 * screen is created and again on each submit.
 */
package com.tallavia.mpgplatform.iplat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.com.ibibo.contacts.ibiboHTTPRequest;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.tallavia.mpgplatform.R;
import com.tallavia.mpgplatform.utils.ConfigReader;
import com.tallavia.mpgplatform.utils.Credentials;
import com.tallavia.mpgplatform.utils.Utils;

public class RegisterScreen extends Activity {

	/**
	 * Only the username field is kept as a field; the other inputs are looked up by id on each
	 * submit.
	 */
	EditText userName;
	/**
	 * Dialog ids passed to showDialog and resolved in onCreateDialog; each id is also passed on to
	 * Utils.getDialog.
	 */
	private final int DIALOG_REGISTER_CONNECTING = 1;
	private final int DIALOG_ID_SUGGESTION = 2;
	private static final int DIALOG_NETUNAVAILABLE = 100;
	private String[] sugg;
	RelativeLayout layout_2;
    private AdView adView;
	/**
	 * Usage tracker; regHandler reports code 12 on registration success and code 13 with the
	 * server message on failure.
	 */
	Utils naTrack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Being offline only shows the dialog here; the form is still built below.
        if ( !Utils.isOnline(this) )
            showDialog(DIALOG_NETUNAVAILABLE);
        naTrack = new Utils(this);
        
        initUI();
    }
    
    private void initUI(){
        setContentView(R.layout.register);
        userName = (EditText) findViewById(R.id.register_text_username);

        // Ad setup errors are caught and printed, so the registration form still appears without a
        // banner.
        try {
            adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
            layout_2 = (RelativeLayout) findViewById(R.id.register_layout);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Pins the banner to the bottom edge of register_layout.
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layout_2.addView(adView, lp);
            AdRequest req = new AdRequest();
            // Ad requests made on the emulator are marked as test requests.
            req.addTestDevice(AdRequest.TEST_EMULATOR);
            adView.loadAd(req);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
 

    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
    	switch (id){
        	case DIALOG_REGISTER_CONNECTING:
        		dialog = Utils.getDialog(this, DIALOG_REGISTER_CONNECTING, R.string.reg_connecting);
        		break;
         	case DIALOG_NETUNAVAILABLE:
        		dialog = Utils.getDialog(this, DIALOG_NETUNAVAILABLE, R.string.net_unavail_title, R.string.net_unavail_message1, R.string.net_unavail_message2);
        		break;
        		
        	default:
        		// Any other id falls back to the framework default.
        		dialog = super.onCreateDialog(id);
    	}
        return dialog; 
    }
    
    /**
     * Validates the registration fields and, if they are all correct,
     * starts the registration; otherwise shows which fields are wrong.
     */
    
    public void registerUser(View v) {
    	// An offline submit stops here, before any field is read or any dialog is opened.
    	if ( !Utils.isOnline(this) ) {
    		showDialog(DIALOG_NETUNAVAILABLE);
    		return ;
    	}
    	
    	// Each flag starts true and is cleared by its own rule; variableCorrect is cleared by any
    	// failure and picks between sending and the error toast.
    	boolean variableCorrect = true;
    	boolean mainNameCheck = true;
    	boolean lastNameCheck = true;
    	boolean usernameCheck = true;
    	boolean passwordCheck = true;
    	boolean clonepwdCheck = true;
    	
    	
    	// registration fields are stored.
    	String strFName = ((EditText) findViewById(R.id.register_text_fname))
    			.getText().toString();
    	String strLName = ((EditText) findViewById(R.id.register_text_lname))
    			.getText().toString();
    	String strUName = userName.getText().toString();
    	String strPWord = ((EditText) findViewById(R.id.register_text_password))
    			.getText().toString();
    	String strRPWord = ((EditText) findViewById(R.id.register_text_repassword))
    			.getText().toString();
    	String strGender = "1"; // 1 for male, 2 for female
    	
		// Gender becomes 2 only when the female button is checked; otherwise it stays 1, including
		// when no button is checked.
		if (((RadioButton) findViewById(R.id.registerFemale)).isChecked()) {
			strGender = "2";
		}
		
		// Check for name fields - should have atleast 3 chars
    	if ( strFName.length() < 3 ) {
    		mainNameCheck = false;
    		variableCorrect = false;
    	}
    	// Length counts characters as typed, with no trimming, so "Li" (2) fails and "Li " (3)
    	// passes.
    	if ( strLName.length() < 3 ) {
    		lastNameCheck = false;
    		variableCorrect = false;
    	}
    	// Username and password each need at least 6 characters.
    	if ( strUName.length() < 6 ) {
    		usernameCheck = false;
    		variableCorrect = false;
    	}
    	if ( strPWord.length() < 6 ) {
    		passwordCheck = false;
    		variableCorrect = false;
    	}
    	// The repeat is compared only when the password passed its length check, so a 4-character
    	// password flags the password row but never the repeat row.
    	if ( passwordCheck && !strPWord.equals(strRPWord) ) {
    		clonepwdCheck = false;
    		variableCorrect = false;
    	}
    	
    	if ( variableCorrect ) {
    		// The progress dialog opens before the request is sent; regHandler removes it when any
    		// reply arrives.
    		showDialog(DIALOG_REGISTER_CONNECTING);
    		tryingRegistrationViaHandler( strFName, strLName, strUName, strPWord, strGender);
    	} else {
    		showErrorToast( mainNameCheck, lastNameCheck, usernameCheck, passwordCheck, clonepwdCheck);
    	}
    }


	
    
    
    /**
     * Inflates toast_layout and sets visible the row for each flag that is false; rows whose flag
     * is true are left as the layout defines them.
     */
    private void showErrorToast(boolean mainNameCheck, boolean lastNameCheck,
			boolean usernameCheck, boolean passwordCheck,
			boolean clonepwdCheck) {
		
    	Context context = getApplicationContext();
    	LayoutInflater inflater = getLayoutInflater();
    	
    	View toastRoot = inflater.inflate(R.layout.toast_layout, null);
    	if ( !mainNameCheck ) {
    		LinearLayout one = (LinearLayout) toastRoot.findViewById ( R.id.layout_firstname);
    		one.setVisibility(View.VISIBLE);
    	}

    	if ( !lastNameCheck ) {
    		LinearLayout two = (LinearLayout) toastRoot.findViewById ( R.id.layout_lastname);
    		two.setVisibility(View.VISIBLE);
    	}
    	
    	if ( !usernameCheck ) {
    		LinearLayout three = (LinearLayout) toastRoot.findViewById ( R.id.layout_username);
    		three.setVisibility(View.VISIBLE);
    	}
    	
    	if ( !passwordCheck ) {
    		LinearLayout four = (LinearLayout) toastRoot.findViewById ( R.id.layout_password);
    		four.setVisibility(View.VISIBLE);
    	}
    	
    	if ( !clonepwdCheck ) {
    		LinearLayout five = (LinearLayout) toastRoot.findViewById ( R.id.layout_repeat);
    		five.setVisibility(View.VISIBLE);
    	}
    	
    	
        // A Toast with a custom view is built directly rather than through makeText, then centered
        // and shown for the long duration.
        Toast toast = new Toast(context);
        toast.setView(toastRoot);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
	}

	/**
     * Sends the registration request; the result is delivered to regHandler.
     */
    
    
    private void tryingRegistrationViaHandler(String fName, String lName, String uName, String pWord, String gender) {
        // The password is passed twice, as password and confirmation, because the two were already
        // checked equal; the gender string ("1" or "2") is parsed back to an int.
        ibiboHTTPRequest httpRequestObject = ibiboHTTPRequest.getObjectInstance();
        httpRequestObject.ibiboRegistration(fName, lName, uName, pWord, pWord,
                Integer.parseInt(gender), getResources().getString(R.string.res_app_user), regHandler, false);
    }    

    /**
     * Built with the no-argument constructor while the activity is constructed, so messages run on
     * that thread's looper, where UI calls are allowed.
     */
    Handler regHandler = new Handler()
    {
    	@Override 
    	public void handleMessage(Message msg) {
    		
    		// Runs for every message, whatever its what code.
    		removeAllDialogs();

          	switch ( msg.what ) {
            		
            		case ibiboHTTPRequest.IBIBO_REGISTER:
					// Only IBIBO_REGISTER is handled. Success and failure are tracked with different
					// codes, and a failure also shows and tracks the server's message.
					if ( msg.getData().getString("result").equals("success") ) {
		            	accessGranted(msg);
						naTrack.naUserTracker(12, "");
					} else {
						// On failure the user stays on this screen with the fields intact and can
						// resubmit.
						Toast.makeText(RegisterScreen.this, msg.getData().getString("message"), Toast.LENGTH_LONG).show();
						naTrack.naUserTracker(13, msg.getData().getString("message"));
					}
            		break;
            		
            		default:
            			break;
            	}
    	}
    };
    
    /**
     * Copies four values from the reply bundle into Credentials, saves them, then opens the class
     * from ConfigReader; when none is configured, the credentials are still saved but this screen
     * stays open.
     */
    private void accessGranted(Message msg) {
    	Credentials cred = new Credentials();
    	cred.sCookie = msg.getData().getString("smimid");
    	cred.uCookie = msg.getData().getString("u-cookie");
    	cred.eCookie = msg.getData().getString("e-cookie");
    	cred.nCookie = msg.getData().getString("name");
    	
		Credentials.saveCredentials(cred, RegisterScreen.this);
		// Start next activity
    	Class appClass = ConfigReader.getAppClass(this);
		if ( appClass != null ) {
			Intent myIntent = new Intent(RegisterScreen.this, appClass);
			startActivity(myIntent);
			finish();
		}
    }
    
    /**
     * Removing rather than dismissing makes the next showDialog build the dialog again through
     * onCreateDialog.
     */
    private void removeAllDialogs() {
    	removeDialog(DIALOG_REGISTER_CONNECTING);
    	removeDialog(DIALOG_REGISTER_CONNECTING);
    }
    
    @Override
    public void onBackPressed(){
    	// Back always leads to LandingScreen: it is started explicitly and this screen is finished
    	// before the default back handling runs.
    	Intent myIntent = new Intent(RegisterScreen.this, LandingScreen.class);
    	startActivity(myIntent);
    	finish();

		super.onBackPressed();
    }
}

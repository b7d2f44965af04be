package com.tallavia.mpgplatform.iplat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.tallavia.mpgplatform.GameManager;
import com.tallavia.mpgplatform.R;
import com.tallavia.mpgplatform.utils.ConfigReader;
import com.tallavia.mpgplatform.utils.Credentials;
import com.tallavia.mpgplatform.utils.HttpUtils;
import com.tallavia.mpgplatform.utils.Utils;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class SplashScreen extends Activity {
	
    private static final int SPLASH_TIME_EXPIRED = 1;
    private static final int SPLASH_DURATION = 3000; // 3 seconds
    private static final int DIALOG_NETUNAVAILABLE = 100;
	private static final String COPYRIGHT_REGEX = "CURRENT_YEAR";
    Utils naTrack;
    
    private Bundle intentExtras = null; // extras passed on to the next activity
    GoogleAnalyticsTracker tracker = null;
    public SharedPreferences shared;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        
        TextView copyRightView = (TextView) findViewById(R.id.copyRight);
    	Calendar cal = new GregorianCalendar();
    	if ( copyRightView != null ) {
    		String copyrightText = copyRightView.getText().toString();
    		copyrightText = copyrightText.replace(COPYRIGHT_REGEX, String.valueOf(cal.get(Calendar.YEAR)));
    		copyRightView.setText(copyrightText);
    	}
        
        naTrack = new Utils(this);
        naTrack.naUserTracker(1, "");
        
        Intent intent = getIntent();
        // Extras are kept so they can reach whichever activity is opened after the delay.
        if ( intent != null )
            intentExtras = intent.getExtras();
        
       	Resources res = getResources();
        tracker = GoogleAnalyticsTracker.getInstance();
        // The session uses the tracker id from resources, and dispatch sends any queued hits right
        // away.
        tracker.startNewSession(res.getString(R.string.ga_UATracker_id), this);
        dispatchTracking();
        
        // Both singletons receive the application context rather than this short-lived activity.
        HttpUtils.init(getApplicationContext());
        GameManager.getInstance().init(getApplicationContext());
        
        // SPLASH_DURATION is 3000 ms, so the hand-over runs about three seconds after onCreate
        // unless onDestroy removes the message first.
        splashHandler.sendEmptyMessageDelayed(SPLASH_TIME_EXPIRED, SPLASH_DURATION);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
    	switch (id){
    	
         	case DIALOG_NETUNAVAILABLE:
        		dialog = Utils.getDialog(this, DIALOG_NETUNAVAILABLE, R.string.net_unavail_title, R.string.net_unavail_message1, R.string.net_unavail_message2);
        		break;
        		
        	default:
        		dialog = super.onCreateDialog(id);
    	}
        return dialog; 
    }
    
    @Override
    protected void onDestroy() {
    	// Ends the analytics session and drops the tracker reference.
    	stopTracking();
    	// Leaving during the delay cancels the hand-over.
    	splashHandler.removeMessages(SPLASH_TIME_EXPIRED);
        super.onDestroy();
    }
    
    Handler splashHandler = new Handler() {
    	
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SPLASH_TIME_EXPIRED:
                // Without a configured app class the landing screen is the next one too.
                Class nextActivityClass = LandingScreen.class;
				// Saved credentials decide the route; a user with credentials but no configured
				// app class still goes to LandingScreen, and event 10 is not logged.
				Credentials cred = Credentials.getSavedibiboCredentials(SplashScreen.this);
                // Logged-in users go to the app, others to the landing screen
                if ( cred != null ) {
					Class appClass = ConfigReader.getAppClass(SplashScreen.this);
					if ( appClass != null ) {
	                    nextActivityClass = appClass;
	                    naTrack.naUserTracker(10, "");
					}
                } else {
                    nextActivityClass = LandingScreen.class;
                }
    
                Intent launchIntent = new Intent(SplashScreen.this, nextActivityClass);
                if ( intentExtras != null ) {
                    // Extras are forwarded once and then cleared, so a second delivery of the
                    // message would launch without them.
                    launchIntent.putExtras(intentExtras);
                    intentExtras = null;
                }
                SplashScreen.this.startActivity(launchIntent);
                // Finishing takes the splash off the back stack, so pressing back on the next
                // screen does not return here.
                SplashScreen.this.finish();
            }
        }
    };
    
    private void dispatchTracking() {
        tracker.dispatch();
    }
    
    private void stopTracking() {
    	// The null check and reset make a second call, or a call after a failed start, do nothing.
    	if (tracker != null) {
    		tracker.stopSession();
    		tracker = null;
    	}
    }
}

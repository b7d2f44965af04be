package mobi.cyleren.android.trackingengine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Receives the install referrer broadcast and reports the install to the tracking URL
 * on a worker thread.
 */

public class CylerenInstallReceiver extends BroadcastReceiver implements Runnable 
{
	// Loop period of the worker thread in milliseconds
	private static final long LOOP_PERIOD = 80;
	// Flag that keeps the worker loop running
	private boolean running = false;
	// Flag that indicates a pending tracking request
	private boolean requestPending = false;
	// The thread to send request
	private Thread worker;
	// Timing of one loop pass
	private long loopStartTime;
	private long loopEndTime;
	private long elapsedTime;
	// The partner referrer
	private String referrer;
	// The context
	private Context context;
	// The tracking URL
	private String trackingUrl = "http://ads.cyleren.mobi/nw/index.php?stage=install&aid=[ANDROID_ID]&mn=[APPLICATION_NAME]&ua=[USER_AGENT]&[REFERRER]";
	
	// Function that encodes data to URL
	private static String encodeValue(String value) 
	{
		// Only space, colon, slash, angle brackets and hyphen are escaped; & and = pass through
		// unchanged. Example: "a b-c" becomes "a%20b%2Dc". null gives null.
		if (value != null) 
		{
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < value.length(); i++) 
			{
				char c = value.charAt(i);
				switch (c) 
				{
					case ' ':
						sb.append("%20");
						break;
					case ':':
						sb.append("%3A");
						break;
					case '/':
						sb.append("%2F");
						break;
					case '<':
						sb.append("%3C");
						break;
					case '>':
						sb.append("%3E");
						break;
					case '-':
						sb.append("%2D");
						break;
					default:
						sb.append(c);
						break;
				}
			}
			return sb.toString();
		}
		return null;
	}
	
	// Function that replaces tokens, that we use in tracking URL, with real data
	private static String replaceToken(String string, String token, String data) 
	{
		// Replaces every occurrence, resuming after each one, so data containing the token is not
		// scanned again. Example: ("x[T]y[T]", "[T]", "1") gives "x1y1". token must be non-empty,
		// or indexOf keeps matching at prev and the loop never ends.
		StringBuffer sb = new StringBuffer();
		int i = string.indexOf(token);
		int tokenLength = token.length();
		int prev = 0;
		while (i != -1) 
		{
			sb.append(string.substring(prev, i)).append(data);
			prev = i + tokenLength;
			i = string.indexOf(token, prev);
		}
		sb.append(string.substring(prev, string.length()));
		return sb.toString();
	}
	
	// Sends a GET request to the URL and stops the worker loop on success
	private InputStream pingUrl(String parUrl) 
	{
		URL wsUrl;

		URLConnection wsc;
		InputStream is = null;
		// A received response code or a failure clears running, so the loop ends either way; the
		// body is never read and the returned stream is always null.
		try 
		{			
			wsUrl = new URL(parUrl);
			wsc = wsUrl.openConnection();
			
			if (!(wsc instanceof HttpURLConnection)) 
			{
				throw new IOException("Not an HTTP connection");
			}

			HttpURLConnection httpConn = (HttpURLConnection) wsc;

			httpConn.setAllowUserInteraction(false);
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("GET");
			httpConn.connect();
			@SuppressWarnings("unused")
			int response = httpConn.getResponseCode();
			httpConn.disconnect();
			this.running = false;
		} 
		catch (Exception e) 
		{
			this.running = false;
		}
		return is;
	}
	
	/**
	 * Each placeholder is filled in its own try block, so a failed or null lookup leaves only that
	 * placeholder in the URL.
	 */
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		        try
		        {
				this.context = context;
		                // An intent without extras throws here; the outer catch then skips the
		                // rest and no thread is started.
		                this.referrer = intent.getExtras().getString("referrer");
		                this.running = true;
		                
		                try 
		                {
		                	// trackingUrl is an instance field, so after one replacement the token
		                	// is gone and this check stops a second one.
		                	if (trackingUrl.indexOf("[REFERRER]") != -1 && referrer != null)
				    	trackingUrl = replaceToken(trackingUrl, "[REFERRER]", ""+encodeValue(referrer));
				} 
				catch (Exception e) 
				{
				}
				try 
				{
					String android_id = Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
					
					if (trackingUrl.indexOf("[ANDROID_ID]") != -1 && android_id != null)
						trackingUrl = replaceToken(trackingUrl, "[ANDROID_ID]", ""+encodeValue(android_id));
				} 
				catch (Exception e) 
				{
				}
				try 
				{				
					PackageManager pm = this.context.getPackageManager();
					ApplicationInfo applicationInformation = pm.getApplicationInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
					String applicationName = (String) applicationInformation.loadLabel(pm);
					
					if (trackingUrl.indexOf("[APPLICATION_NAME]") != -1 && applicationName != null)
						trackingUrl = replaceToken(trackingUrl, "[APPLICATION_NAME]", ""+encodeValue(applicationName));
				} 
				catch (Exception e) 
				{
				}
				try 
				{
				     // Built here rather than in run(), because onReceive runs on the main thread,
				     // where a WebView has to be created.
				     WebView webview = new WebView(this.context);
				     String user_agent = webview.getSettings().getUserAgentString();
				     webview.destroy();
				     
				     if (trackingUrl.indexOf("[USER_AGENT]") != -1 && user_agent != null)
				     	trackingUrl = replaceToken(trackingUrl, "[USER_AGENT]", ""+encodeValue(user_agent));
		                } 
		                catch (Exception e) 
		                {
		                }				
				// Set before the thread starts so its first pass sends the request.
				this.requestPending = true;
		
				worker = new Thread(this);
				worker.start();
			}
			catch(Exception e)
			{
			}
	}

	/**
	 * Each pass lasts at least LOOP_PERIOD: a 30 ms pass sleeps 50 ms more, a longer one
	 * only yields. The loop ends when pingUrl clears running or an exception such as an interrupt
	 * escapes.
	 */
	public void run() 
	{
		try 
		{
			while (this.running) 
			{	  
				loopStartTime = System.currentTimeMillis();
		
					if (requestPending) 
					{
						pingUrl(trackingUrl);
						requestPending = false;
					}
		
				loopEndTime = System.currentTimeMillis();
				elapsedTime = loopEndTime - loopStartTime;
				
				if (elapsedTime < LOOP_PERIOD) 
				{
					Thread.sleep(LOOP_PERIOD - elapsedTime);
				} 
				else 
				{
					Thread.yield();
				}
			}
		} 
		catch (Exception e) 
		{
		}
	}
}

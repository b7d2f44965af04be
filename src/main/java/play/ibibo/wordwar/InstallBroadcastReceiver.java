/*
 * Handles a broadcast by reading the app's own versionCode. It then forwards the context, the
 * intent, the code "IB05" and that version as a string to CommonReceiver.onReceive.
 */
package play.ibibo.wordwar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tallavia.mpgplatform.CommonReceiver;

public class InstallBroadcastReceiver extends BroadcastReceiver{
	
	public final void onReceive(Context context, Intent intent) {
	  // Stays -1 when the package lookup fails, so CommonReceiver is still called and receives
	  // "-1".
	  int versionCode = -1;
	  try{
	  try {

		    PackageManager pm = context.getPackageManager();
		    PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), 0);
		    versionCode = pInfo.versionCode;
		   
		}
	  catch (Exception e){
		  
	  
	   e.printStackTrace();
	   Log.i("INSTALL-RECEIVER", "Package not found");
	  	}
	   
	  com.tallavia.mpgplatform.CommonReceiver common = new CommonReceiver();
	  common.onReceive(context, intent,"IB05", versionCode+"");
	  }catch(Exception e){
		  e.printStackTrace();
	  }
	 }
}

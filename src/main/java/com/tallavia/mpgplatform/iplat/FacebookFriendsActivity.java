/*
 * Lets the user pick one Facebook friend and returns that friend's Profile to the calling
 * activity. A restored valid session goes straight to loading. Otherwise authorization runs first,
 * and on success a background thread saves the user's own id under "facebook_id" before loading
 * starts. Loading runs on a worker thread that replaces mFriends, sorts it and posts
 * LOADING_FRIENDS_COMPLETE to mHandler, which closes the spinner and builds the list on the UI
 * thread. Tapping a row puts the chosen Profile in the result under "SelectedFriend" and finishes
 * the activity.
 */
package com.tallavia.mpgplatform.iplat;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tallavia.mpgplatform.MPGPlatformConstants;
import com.tallavia.mpgplatform.Profile;
import com.tallavia.mpgplatform.R;
import com.tallavia.mpgplatform.fb.DialogError;
import com.tallavia.mpgplatform.fb.Facebook;
import com.tallavia.mpgplatform.fb.FacebookError;
import com.tallavia.mpgplatform.fb.SessionStore;
import com.tallavia.mpgplatform.utils.FacebookUtils;
import com.tallavia.mpgplatform.utils.ImageLoader;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookFriendsActivity extends ListActivity {
	
    /**
     * Obtained from FacebookUtils in onCreate and used later by AuthorizeListener for the profile
     * request, so it must be set before authorization starts.
     */
    Facebook facebook;
    protected static final int LOADING_FRIENDS_COMPLETE = 101;
    /**
     * Static, so every instance of this activity shares the one loader that initUI last created;
     * getView reads it to load each row's picture.
     */
    public static ImageLoader imageLoader;
    /**
     * Starts empty, so the adapter count is zero until loading finishes; the worker thread
     * replaces the whole list rather than adding to it.
     */
    protected List<Profile> mFriends = new ArrayList<Profile>();
    private ProgressDialog mDialog;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        facebook = FacebookUtils.getFacebook(getApplicationContext());
		// Restoring the stored session before isSessionValid lets a returning user skip the
		// authorization dialog.
		SessionStore.restore(facebook, this);
        
        if(facebook.isSessionValid()){
        	waitForFBResponse();
        } else {
        	facebook.authorize(this, MPGPlatformConstants.FACEBOOK_PERMISSIONS, new AuthorizeListener());
        }
        
    }
    
    private void waitForFBResponse() {
    	// The layout is set here rather than in onCreate, so it appears only once a valid session
    	// exists.
    	setContentView(R.layout.facebook_friends);
    	mDialog = new ProgressDialog(this);
    	mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	mDialog.setMessage("Loading Facebook friends");
    	mDialog.show();
    	// getFBFriends runs on a worker thread so the UI thread can keep showing the spinner while
    	// friends load.
    	new Thread(){ 
    		public void run() {
		        FacebookUtils.getFBFriends(FacebookFriendsActivity.this, new FacebookUtils.OnCompleteListener() {
		        	
		    		@SuppressWarnings("unchecked")
					public void onComplete(Object result, Exception ex) {
		        		// The result is cast without a check, and the exception argument is not
		        		// read.
		        		mFriends = (List<Profile>) result;
		        		// Sorting uses Profile's natural ordering, so list positions follow the
		        		// sorted order that onProfileSelected indexes into.
		        		Collections.sort(mFriends);
		        		// Views may only be touched on the main thread, so the worker hands off
		        		// through mHandler instead of calling initUI itself.
		        		mHandler.sendEmptyMessage(LOADING_FRIENDS_COMPLETE);
		        	}
		        });
    		};
    	}.start();
    }
    
    /**
     * Initializes the UI
     */
    private void initUI() {
    	ListView lv = (ListView) findViewById(android.R.id.list);

        // The adapter reads mFriends directly, so the list shown is whatever list the worker last
        // assigned.
        setListAdapter(new EfficientAdapter(this));
        
        imageLoader = new ImageLoader(this);
        
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	onProfileSelected(position);
            }
          });
    }
    
    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper and
     * handleMessage runs there.
     */
    Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case LOADING_FRIENDS_COMPLETE:
					mDialog.dismiss();
					initUI();
					break;
			}
		}
	};
	
	public void onProfileSelected(int position){
		Intent returnIntent = new Intent();
		// The Profile goes into the Intent as an extra, so the caller reads it under this key in
		// onActivityResult.
		returnIntent.putExtra("SelectedFriend",mFriends.get(position));
		setResult(RESULT_OK,returnIntent);
		finish();
	}
    
    protected class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public EfficientAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return mFriends.size();
        }
        
        /**
         * Returns the position itself, not the Profile; getView reads mFriends by position
         * instead.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }
        
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            
            // Inflates a row only when no recycled view is offered, and caches its two child views
            // in a ViewHolder tag so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.fb_friend_info, null);
                
                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.friendName);
                holder.icon = (ImageView) convertView.findViewById(R.id.friendImage);
                convertView.setTag(holder); 
                
                
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            Profile profile = mFriends.get(position);
            holder.text.setText(profile.displayName); 
            // For a profile id of 1234 the picture is requested from the Graph API path
            // 1234/picture with type=large.
            String img_value = "http://graph.facebook.com/"+profile.id+"/picture?type=large";
            imageLoader.DisplayImage(img_value, holder.icon);
            return convertView;
        }

        class ViewHolder {
            TextView text;
            ImageView icon;
        }
    }
    
    private class AuthorizeListener implements Facebook.DialogListener {

		@Override
		public void onComplete(Bundle values) {
			FacebookUtils.updateFbSession(getApplicationContext(), values);
			final Bundle newBundle = new Bundle();
			// Limits the me request to the id field.
			newBundle.putString("fields", "id");
            newBundle.putString("access_token", values.getString("access_token"));
            // The profile request blocks, so it runs off the UI thread, which then shows the list.
            new Thread() {
            	@Override
            	public void run() {
		            String fb_Id = "";
		            try {
						JSONObject jsonResponseMessageMe= new JSONObject(facebook.request("me",newBundle));
						System.out.println(jsonResponseMessageMe);
						fb_Id = jsonResponseMessageMe.getString("id");
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					 
					// A failed profile request keeps the id saved before.
					if (fb_Id.length() > 0) {
						SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(FacebookFriendsActivity.this);
						SharedPreferences.Editor spe = pref.edit();
						spe.putString("facebook_id", fb_Id);
						spe.commit();
					}
					// waitForFBResponse sets the layout and shows a dialog, so it is posted back
					// to the UI thread; it runs whether or not an id was found.
					runOnUiThread(new Runnable() {
						public void run() {
							waitForFBResponse();
						}
					});
            	}
            }.start();
		}

		@Override
		public void onFacebookError(FacebookError e) {
		}

		@Override
		public void onError(DialogError e) {
		}

		@Override
		public void onCancel() {
		}
    }
}

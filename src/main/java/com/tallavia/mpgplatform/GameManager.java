/*
 * A process-wide singleton that keeps a list of other games and a cache of their icon bitmaps.
 * init loads the list from a cached file in the app's files directory, or from a bundled asset if
 * there is none. It then fetches from the server on a background thread when the cache is missing
 * or more than a day old. Each JSON text is posted to mHandler, so parsing and replacing the list
 * happen on the handler's thread. Icons are held as soft references in a map that is locked on
 * every access.
 */
package com.tallavia.mpgplatform;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.tallavia.mpgplatform.model.Game;
import com.tallavia.mpgplatform.utils.GameUtils;
import com.tallavia.mpgplatform.utils.HttpUtils;
import com.tallavia.mpgplatform.utils.IOUtils;
import com.tallavia.mpgplatform.utils.ImageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class GameManager {
	
	private static GameManager sInstance;

	private String mPackage;
	
	private static final int MESSAGE_UPDATE_MORE_GAMES = 1;

	/**
	 * getMoreGames returns exactly this many games, and a parsed list shorter than this is never
	 * installed.
	 */
	public static final int MAX_MORE_GAMES  = 4;
	
	private static final String KEY_MORE_GAMES_LAST_UPDATE_TIME = "key_more_games_last_update_time";
	
	private static final String FILE_MORE_GAMES = "more_games.json";
	
	/**
	 * 1000*60*60*24 = 86,400,000 ms, which is 24 hours.
	 */
	public static final int MORE_GAMES_FILE_UPDATE_PERIOD = 1000*60*60*24;

	/**
	 * Maps icon values that do not start with "http" to bundled drawable ids, for loadImage.
	 */
	public static final HashMap<String, Integer> sResourceMap = new HashMap<String, Integer>();

	private List<Game> mMoreGamesList = new ArrayList<Game>();

	/**
	 * Keyed by icon URL. Soft references let the collector reclaim bitmaps, and a cleared entry
	 * reads as a miss.
	 */
	private final HashMap<String, SoftReference<Bitmap>> mBitmapCache = new HashMap<String, SoftReference<Bitmap>>();
	
	/**
	 * Created without a Looper argument, so it runs on the looper of the thread that first builds
	 * the singleton. JSON posted from the server thread is therefore parsed there as well.
	 */
	Handler mHandler = new Handler() {
        
        @Override
        public void handleMessage(final Message msg) {
        	switch (msg.what) {
        	
        	case MESSAGE_UPDATE_MORE_GAMES:
        		String jsonString = (String)msg.obj;
        		updateMoreGamesList(jsonString);
        		break;
        	
        	default:
        		break;
        	}
        }
	};
	
	static {
		sResourceMap.put("06403", R.drawable.id06403);
		sResourceMap.put("30657", R.drawable.id30657);
		sResourceMap.put("85930", R.drawable.id85930);
		sResourceMap.put("22831", R.drawable.id22831);
		sResourceMap.put("00296", R.drawable.id00296);
		sResourceMap.put("41863", R.drawable.id41863);
	}
	
	private GameManager() {
		
	}

	public static synchronized GameManager getInstance() {
		if (sInstance == null) {
			sInstance = new GameManager();
		}
		return sInstance;
	}
	
	/**
	 * Stores the package name first, because updateMoreGamesList uses it to drop this app from the
	 * list.
	 */
	public void init(Context context) {
		mPackage = context.getPackageName();
		updateMoreGamesList(context);
	}
	
	/**
	 * Returns a list of random games to be shown in the more games dialog.
	 */
	public ArrayList<Game> getMoreGames() {
		ArrayList<Game> games = new ArrayList<Game>();
		// Shuffles the shared list in place and takes its first four entries. This is safe only
		// because a list is stored only when it has at least MAX_MORE_GAMES entries.
		if (!mMoreGamesList.isEmpty()) {
			Collections.shuffle(mMoreGamesList);
			for (int i =0; i<MAX_MORE_GAMES;i++) {
				games.add(mMoreGamesList.get(i));
			}
		}
		return games;
	}
	
	/**
	 * Loads the cached or bundled games list and refreshes it from the server when it is outdated.
	 */
	private void updateMoreGamesList(Context context) {
		
		boolean updateMoreGamesJson = false;
		File file = new File(context.getFilesDir(), FILE_MORE_GAMES);
	
		try {
			
			if (file.exists()) {
				
				updateMoreGamesList(new FileInputStream(file));
				
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				// The default of 0 makes a missing timestamp count as outdated. For example, a
				// write 25 hours ago gives 90,000,000 > 86,400,000, so the file is refreshed.
				long lastUpdateTime = prefs.getLong(KEY_MORE_GAMES_LAST_UPDATE_TIME, 0);
				if (System.currentTimeMillis()- lastUpdateTime > MORE_GAMES_FILE_UPDATE_PERIOD) {
					updateMoreGamesJson = true;
				}
			} else {
				updateMoreGamesList(context.getAssets().open(FILE_MORE_GAMES));
				// The bundled asset always triggers a fetch, so a cached file gets created.
				updateMoreGamesJson = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (updateMoreGamesJson) {
			getAndCacheMoreGamesFromServer(context);
		}
	}
	
	private void updateMoreGamesList(InputStream is) {

		try {
			String jsonString = IOUtils.readStreamToString(is);
			// Only reads the text; parsing happens later, when the handler processes the message.
			mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_UPDATE_MORE_GAMES, jsonString));
		} catch (IOException e) {
			e.printStackTrace();
		}
	
	}

	private void updateMoreGamesList(String jsonString) {
		
		if (jsonString != null) {
			final ArrayList<Game> games = GameUtils.getGames(jsonString);
			// Remove this game from the list
			Game me = new Game(null, mPackage);
			games.remove(me);
			// For example, a feed of four games that includes this app leaves three, so the
			// previous list is kept.
			if (games.size() >= MAX_MORE_GAMES) {
				mMoreGamesList = games;
			}
			// Icons are prefetched for every parsed list, including one too short to be stored.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					updateBitmapCache(games);
				}
			}).start();
		}
	}
	
	private void getAndCacheMoreGamesFromServer(final Context context) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String jsonString = HttpUtils.getString(context, context.getString(R.string.url_more_games));
				System.out.println("Alex: MoreGames from Server" + jsonString);
				// A null or empty response leaves the file and the timestamp unchanged, so the
				// next init tries again.
				if (jsonString != null && jsonString.length() >0) {
					try {
						File file = new File(context.getFilesDir(), FILE_MORE_GAMES);
						IOUtils.writeStringToFile(file, jsonString);
						
						SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
						SharedPreferences.Editor editor = prefs.edit();
						// The timestamp is saved only after the file write has succeeded.
						editor.putLong(KEY_MORE_GAMES_LAST_UPDATE_TIME, System.currentTimeMillis());
						editor.commit();
						
						updateMoreGamesList(new FileInputStream(file));	
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	private void updateBitmapCache(ArrayList<Game> games) {
		for (Game game : games) {
			updateBitmapCache(game.icon);
		}
	}
	
	/**
	 * On a cache miss, only http URLs are downloaded. A non-http icon or a failed download gives
	 * null, which cacheBitmap skips.
	 */
	private void updateBitmapCache(String url) {
		Bitmap bitmap = getBitmapFromCache(url);
		if (bitmap == null) {
			if (url != null && url.startsWith("http")) {
				try {
					bitmap = ImageUtils.getBitmap(url);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			cacheBitmap(url, bitmap);
		}	
	}
	
	/**
	 * Tries, in order: clear the view for an empty icon, use a cached bitmap, use a mapped
	 * drawable for a non-http icon, and finally download on a new thread. view.post makes the
	 * final setImageBitmap run on the UI thread.
	 */
	public void loadImage(final Context context, final ImageView view, final Game game) {

		final String url = game.icon;

		if (url == null || url.length() == 0) {
			view.setImageBitmap(null);
		} else {

			Bitmap bitmap = getBitmapFromCache(url);
			
			if (bitmap != null) {
				view.setImageBitmap(bitmap);
			} else {
				// If not a server url response as is from resources
				if (!url.startsWith("http")) {
					Integer resId = sResourceMap.get(url);
					if (resId != null) {
						view.setImageResource(resId);
						return;
					}
				}

				// The view stays blank until the background download finishes, or stays blank for
				// good if it fails.
				view.setImageBitmap(null);

				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// Download in background
							final Bitmap bitmap = ImageUtils.getBitmap(url);
							cacheBitmap(url, bitmap);
							
							view.post(new Runnable() {
								@Override
								public void run() {
									view.setImageBitmap(bitmap);
								}
							});
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		}
	}
	
	private Bitmap getBitmapFromCache(String key) {
		synchronized (mBitmapCache) {
			SoftReference<Bitmap> bitmapRef = mBitmapCache.get(key);
			Bitmap bitmap = null;
			if (bitmapRef != null && bitmapRef.get() != null) {
				bitmap = bitmapRef.get();
			}
			return bitmap;
		}
	}
	
	private void cacheBitmap(String key, Bitmap value) {
		synchronized (mBitmapCache) {
			// Nulls are not stored, so a failed fetch stays a miss and is retried on the next
			// lookup.
			if (value != null) {
				mBitmapCache.put(key, new SoftReference<Bitmap>(value));
			}
		}
	}
}

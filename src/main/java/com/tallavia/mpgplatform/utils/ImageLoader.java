/*
 * Serves display requests first from a URL-keyed bitmap cache that is never cleared. On a miss it
 * hands the download to a fixed pool of three workers, which fetch through ImageUtils and post the
 * result back with runOnUiThread.
 */
package com.tallavia.mpgplatform.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.tallavia.mpgplatform.CustomLog;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images into views off the main thread, keeping each loaded bitmap for the next request.
 * A view recycled for another url before its load ends keeps the newer one.
 */
public class ImageLoader {

	private final Activity mActivity;
	private final Map<String, Bitmap> mCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * Weak keys let views that nothing else references drop out of the map; both maps are
	 * synchronized because the workers and the UI thread touch them.
	 */
	private final Map<ImageView, String> mViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);

	public ImageLoader(Activity activity) {
		mActivity = activity;
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		mViews.put(imageView, url);
		Bitmap cached = mCache.get(url);
		// Setting the cached value, even null, clears any picture left over from the view's
		// previous URL while the download runs.
		imageView.setImageBitmap(cached);
		if (cached != null)
			return;
		mExecutor.submit(new Runnable() {
			@Override
			public void run() {
				try {
					final Bitmap bitmap = ImageUtils.getBitmap(url);
					if (bitmap == null)
						return;
					mCache.put(url, bitmap);
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (url.equals(mViews.get(imageView)))
								imageView.setImageBitmap(bitmap);
						}
					});
				} catch (IOException e) {
					CustomLog.e("ImageLoader " + url, e);
				}
			}
		});
	}
}

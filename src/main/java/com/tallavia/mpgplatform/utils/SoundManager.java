/*
 * Plays short sound samples through one shared SoundPool, gated by a sound on/off flag kept in
 * default shared preferences alongside a vibration flag. getInstance hands out a single lazily
 * created object, and initSounds must run before any other call because it creates the pool, the
 * maps and the context that the other methods use. Each sound is keyed by the resource id given to
 * addSound, which maps to the pool's sample id. Each playSound records its stream id so stopSound
 * and stopAll can halt it, and cleanup releases the pool and drops the singleton.
 */
package com.tallavia.mpgplatform.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.preference.PreferenceManager;

import com.tallavia.mpgplatform.CustomLog;

import java.util.Collection;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class SoundManager {
	private static SoundManager _instance;
	private static final int SOUND_POOL_SIZE = 10;
	private SoundPool mSoundPool;
	/**
	 * Resource id to the sample id returned by SoundPool.load; only ids passed to addSound can be
	 * played.
	 */
	private HashMap<Integer, Integer> mSoundPoolMap;
	/**
	 * Resource id to the stream id of its most recent play, so a replay or stop of that id can
	 * halt the earlier stream.
	 */
	private ConcurrentHashMap<Integer, Integer> mSoundPoolStreamIdMap;
	private AudioManager mAudioManager;
	private Context mContext;
	
	private static final String SP_SOUND_KEY = "checkboxPrefSound";
	private static final String SP_VIBRATION_KEY = "checkboxPrefVibration";
	private static final float SOUND_LEVEL = 1.0f;

	private SoundManager() { }

	public static synchronized SoundManager getInstance() {
		if (_instance == null) {
			_instance = new SoundManager();
		}
		return _instance;
	}

	public void initSounds(Context theContext) {
		mContext = theContext;
		// Up to 10 streams can play at once on the music stream; the last argument is the source
		// quality.
		mSoundPool = new SoundPool(SOUND_POOL_SIZE, AudioManager.STREAM_MUSIC, 0);
		mSoundPoolMap = new HashMap<Integer, Integer>();
		mSoundPoolStreamIdMap = new ConcurrentHashMap<Integer, Integer>();
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
	}
	
	public void addSound(int soundID) {
		// Load priority is 1. Adding the same id twice keeps only the newer sample id in the map.
		mSoundPoolMap.put(soundID, mSoundPool.load(mContext, soundID, 1));
	}

	public void removeSound(int soundID) {
		// unload takes the sample id returned by load, not the resource id
		Integer sampleId = mSoundPoolMap.remove(soundID);
		if (sampleId != null)
			mSoundPool.unload(sampleId);
	}
	
	public void playSound(int soundID) {
		playSound(soundID, false);
	}
	
	public void playSound(int soundID, boolean shouldLoop) {
		// Stopping first keeps at most one tracked stream per sound id, so replaying a looping
		// sound replaces it instead of layering a second copy.
		stopSound(soundID);
		CustomLog.d("Playing sound :" + soundID);
		int ret_loop = 0;
		if(shouldLoop) {
			// -1 tells SoundPool to loop until stopped; 0 plays once.
			ret_loop = -1;
		}
		
		try {
			// The preference is reread on every play and defaults to true when never set, so
			// enableSound takes effect on the next call.
			if(getCurrentSoundState()) {
				if(mSoundPoolMap.get(soundID) != null) { 
					int streamId = mSoundPool.play(mSoundPoolMap.get(soundID), SOUND_LEVEL, SOUND_LEVEL, 1,
							ret_loop , 1f);
					mSoundPoolStreamIdMap.put(soundID, streamId);
				} else {
					CustomLog.d("Playing sound not found");
				}
			} else {
				CustomLog.d("Playing sound sound state = false");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void stopSound(int soundID) {
		CustomLog.d("Stopping sound :" + soundID);
		if (mSoundPoolStreamIdMap.containsKey(soundID)) {
			// mSoundPool is null after cleanup; the entry is still removed so the map keeps no
			// dead stream id.
			if (mSoundPool != null)
				mSoundPool.stop(mSoundPoolStreamIdMap.get(soundID));
			mSoundPoolStreamIdMap.remove(soundID);
		}
	}

	public void enableSound(boolean theEnable) {
		SharedPreferences preferences = PreferenceManager
		.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor spEditor = preferences.edit();
		spEditor.putBoolean(SP_SOUND_KEY, theEnable);
		// commit writes synchronously, so a following getCurrentSoundState already sees the new
		// value.
		spEditor.commit();
	}

	public boolean getCurrentSoundState() {
		boolean preferences_sound;
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		preferences_sound = preferences.getBoolean(SP_SOUND_KEY, true);
		return preferences_sound;
	}
	
	public void enableVibration(boolean theEnable) {
		SharedPreferences preferences = PreferenceManager
		.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor spEditor = preferences.edit();
		spEditor.putBoolean(SP_VIBRATION_KEY, theEnable);
		spEditor.commit();
	}
	
	public boolean getCurrentVibrationState() {
		 boolean preferences_vibrate;
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		preferences_vibrate = preferences.getBoolean(SP_VIBRATION_KEY, true);
		return preferences_vibrate;
	}

	public void cleanup() {
		try {
			if (mSoundPool != null)
				mSoundPool.release();
			mSoundPool = null;
			mSoundPoolMap.clear();
			mAudioManager.unloadSoundEffects();
			// After this, getInstance returns a new object that needs initSounds again.
			_instance = null;
			mContext = null;
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void stopAll() 
	{
		CustomLog.d("Stopping all sounds");
		if(mSoundPoolStreamIdMap != null) {
			ConcurrentHashMap<Integer, Integer> pool_map = mSoundPoolStreamIdMap;
			Collection<Integer> pool_mapValues = pool_map.values();
			CustomLog.d("Stopping all sounds : pool size == " + pool_mapValues.size());
			Set<Integer> keys = mSoundPoolStreamIdMap.keySet();
			// Every tracked stream is stopped first, and the map is cleared once after the loop.
			for (Integer key : keys) {
				CustomLog.d("Stopping sound : " + key);
				if (mSoundPool != null)
					mSoundPool.stop(mSoundPoolStreamIdMap.get(key));
			}
			mSoundPoolStreamIdMap.clear();
		}
	}
	
}

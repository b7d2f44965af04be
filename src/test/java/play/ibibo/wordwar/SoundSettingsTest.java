/*
 * Robolectric test of SoundManager's call handling. After a sign-in, the platform page is opened,
 * the SoundManager singleton is initialised with it, and then the shadowed TelephonyManager's call
 * state is switched. A ringing call turns sound and vibration off, going idle turns back on only
 * what the call turned off, and once the page is destroyed a call changes nothing.
 */
package play.ibibo.wordwar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.tallavia.mpgplatform.utils.SoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SoundSettingsTest {

	@Test
	public void aRingingCallMutesSoundAndVibrationAndTheEndOfTheCallRestoresOnlyWhatItMuted() throws Exception {
		Screens.signedIn("cora");
		ActivityController<WordWarPlatform> screen = Robolectric.buildActivity(WordWarPlatform.class).setup();
		WordWarPlatform game = screen.get();
		SoundManager sound = SoundManager.getInstance();
		// initSounds must run first, and both settings start on.
		sound.initSounds(game);
		assertTrue(sound.getCurrentSoundState() && sound.getCurrentVibrationState());
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);

		// Each state change is followed by an assertion with no looper idling, so the change must
		// reach SoundManager during setCallState itself.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(sound.getCurrentSoundState());
		assertFalse(sound.getCurrentVibrationState());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(sound.getCurrentSoundState() && sound.getCurrentVibrationState());

		// Vibration is off before the call, so the call must leave it off when it ends.
		sound.enableVibration(false);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(sound.getCurrentSoundState());
		assertFalse("a setting the player had off stays off", sound.getCurrentVibrationState());

		screen.destroy();
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertTrue("a screen that is gone mutes nothing", sound.getCurrentSoundState());
	}
}

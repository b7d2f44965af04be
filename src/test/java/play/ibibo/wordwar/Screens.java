package play.ibibo.wordwar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.shadows.ShadowToast;

/** Runs the main looper the way the host would while a screen waits for a server's answer. */
final class Screens {

	/** The screen the activity opens next, or null once it shows a toast instead (10 s at most). */
	static Intent nextScreenOrToast(Activity activity) throws InterruptedException {
		Intent next = null;
		for (int i = 0; i < 200 && next == null && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(activity).getNextStartedActivity();
		}
		return next;
	}
}

package play.ibibo.wordwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.tallavia.mpgplatform.iplat.LandingScreen;
import com.tallavia.mpgplatform.iplat.SplashScreen;
import com.tallavia.mpgplatform.utils.ConfigReader;

import java.time.Duration;
import java.util.Calendar;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

	@BeforeClass
	public static void startPortal() throws Exception {
		stubs.PortalServer.start();
	}

	private Intent splashHandsOver() {
		ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
		SplashScreen splash = controller.get();
		String copyright = ((TextView) splash.findViewById(com.tallavia.mpgplatform.R.id.copyRight)).getText().toString();
		assertTrue(copyright, copyright.contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
		// Advances the looper clock by 3000 ms and runs what falls due, so the splash's delayed
		// hand-over must fire within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void withoutSavedCredentialsTheSplashOpensTheLandingScreen() {
		assertEquals(LandingScreen.class.getName(), splashHandsOver().getComponent().getClassName());
	}

	@Test
	public void withSavedCredentialsTheSplashOpensTheConfiguredPlatformPage() {
		// Writes the four saved-credential keys directly; commit is synchronous, so they are in
		// place before the splash reads them.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("ibibo_scookie", "s").putString("ibibo_ucookie", "u")
				.putString("ibibo_ecookie", "e").putString("ibibo_name", "n").commit();
		assertEquals(WordWarPlatform.class.getName(), splashHandsOver().getComponent().getClassName());

		// Reads ConfigReader's private configuration map by reflection; put returns the old class
		// name, which finally restores so the bad name does not outlast this check.
		Map<String, String> config = ReflectionHelpers.getField(ConfigReader.getInstance(RuntimeEnvironment.getApplication()), "configuration");
		// A class name that does not exist must send the splash to LandingScreen.
		String appClass = config.put("platformPageClass", "play.ibibo.wordwar.NoSuchPage");
		try {
			assertEquals(LandingScreen.class.getName(), splashHandsOver().getComponent().getClassName());
		} finally {
			config.put("platformPageClass", appClass);
		}
	}
}

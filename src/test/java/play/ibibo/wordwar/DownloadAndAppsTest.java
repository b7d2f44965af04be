/*
 * Checks two platform helpers while the portal server in stubs runs. DownloadAsyncTask saves a URL
 * into the download folder of external storage and reports percentages to its listener. GameUtils
 * opens an installed game, sends any other package name to its market page, and hands an APK path
 * to the package installer.
 */
package play.ibibo.wordwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.tallavia.mpgplatform.DownloadAsyncTask;
import com.tallavia.mpgplatform.utils.GameUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadAndAppsTest {

	@BeforeClass
	public static void startPortal() throws Exception {
		stubs.PortalServer.start();
	}

	@Test
	public void aDownloadLandsInTheDownloadFolderWithItsProgress() throws Exception {
		List<Integer> progress = new ArrayList<Integer>();
		// A one-element array lets the anonymous listener record the finished path, since inner
		// classes may only capture effectively final locals.
		String[] done = new String[1];
		new DownloadAsyncTask(new DownloadAsyncTask.OnProgressChangeListener() {
			public void onProgressChange(int percent) {
				progress.add(percent);
			}

			public void onProgressComplete(String filePath) {
				done[0] = filePath;
			}
		}).execute("http://play.gameportal.example/download?size=40960&id=play.gameportal.rummy.apk");
		Screens.until("the download", () -> done[0] != null);
		File file = new File(done[0]);
		assertEquals(new File(Environment.getExternalStorageDirectory(), "download/play.gameportal.rummy.apk"), file);
		assertEquals(40960, file.length());
		// With size 40960, four reports at 25, 50, 75 and 100 percent mean one report each 40960 /
		// 4 = 10240 bytes.
		assertEquals("a report every ten kilobytes", List.of(25, 50, 75, 100), progress);

		// Clearing the slot lets the second wait tell the new result from the first one.
		done[0] = null;
		// This URL has no id parameter, so the expected file name is the last path segment.
		new DownloadAsyncTask(new DownloadAsyncTask.OnProgressChangeListener() {
			public void onProgressChange(int percent) {
			}

			public void onProgressComplete(String filePath) {
				done[0] = filePath;
			}
		}).execute("http://play.gameportal.example/download/play.gameportal.speedwordz.apk");
		Screens.until("the download named by its URL", () -> done[0] != null);
		assertEquals(new File(Environment.getExternalStorageDirectory(), "download/play.gameportal.speedwordz.apk").getPath(), done[0]);
	}

	@Test
	public void anInstalledGameOpensItsAppOthersTheirMarketPageAndAFileTheInstaller() {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo rummy = new PackageInfo();
		rummy.packageName = "play.gameportal.rummy";
		// Installing the package alone gives nothing to launch; the activity and its MAIN/LAUNCHER
		// filter are added so the package manager can resolve a launch intent.
		shadowOf(app.getPackageManager()).installPackage(rummy);
		ComponentName main = new ComponentName("play.gameportal.rummy", "play.gameportal.rummy.Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);

		GameUtils.openAppOrMarket(app, "play.gameportal.rummy");
		Intent opened = shadowOf(app).getNextStartedActivity();
		// Either an explicit component or a package-scoped launcher intent is accepted, since both
		// start the same activity.
		assertTrue(opened.toString(), opened.hasCategory(Intent.CATEGORY_LAUNCHER) && (main.equals(opened.getComponent())
				|| "play.gameportal.rummy".equals(opened.getPackage())));
		assertFalse(GameUtils.isInstalled(app, "play.gameportal.teenpatti"));
		GameUtils.openAppOrMarket(app, "play.gameportal.teenpatti");
		// Only the prefix is checked: the package id and the referrer must lead the market URI.
		assertTrue(shadowOf(app).getNextStartedActivity().getData().toString()
				.startsWith("market://details?id=play.gameportal.teenpatti&referrer=utm_source%3Dexamplegamesapp"));
		GameUtils.install(app, "/sdcard/download/play.gameportal.rummy.apk");
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("file:///sdcard/download/play.gameportal.rummy.apk", install.getData().toString());
	}
}

/*
 * Walks the app from launch one activity at a time, up to five screens. Robolectric builds and
 * sets up each screen, and the main looper is advanced so its posts and timers fire. The window is
 * then drawn to a PNG, and the walk follows the next started activity only if the current one has
 * finished.
 */
package play.ibibo.wordwar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): does the host's part. It starts the stand-in servers, launches the manifest's launcher activity, lets the
 * main looper run while each screen hands over to the next, and writes a PNG of every screen
 * reached to target/run/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		stubs.PortalServer.start();
		stubs.GameServer.start();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
		Intent next = launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
		File dir = new File("target/run");
		dir.mkdirs();
		// The counter caps the walk at five screens even if screens keep handing over; a null next
		// ends it early.
		for (int screen = 1; next != null && screen <= 5; screen++) {
			Activity activity = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			System.out.println("START screen " + screen + ": " + activity.getClass().getName());
			// Half a second lets the first layout and quick posts happen before the snapshot; the
			// five seconds after it give delayed hand-overs time to start the next activity.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			write(activity, new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png"));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			// A screen that started another activity but did not finish counts as the end of the
			// run.
			next = activity.isFinishing() ? shadowOf(activity).getNextStartedActivity() : null;
		}
	}

	private static void write(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Math.max(1, …) keeps createBitmap from failing on a decor view that was never laid out
		// and so has zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}

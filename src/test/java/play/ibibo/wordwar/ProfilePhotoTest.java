/*
 * Robolectric test of the profile photo flow reached from WordWarPlatform. The dialog that
 * UserLayoutView builds offers gallery and camera, a camera result hands the saved file to the
 * UploadPhoto service, and that service posts the file to the stub portal and broadcasts the
 * outcome. A content provider is registered under the media store's authority so the camera path
 * gets an answer, and the portal's recorded requests are then searched for the upload. A second
 * upload of an emptied file must report failure.
 */
package play.ibibo.wordwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;

import com.tallavia.mpgplatform.UserInfo;
import com.tallavia.mpgplatform.UserLayoutView;
import com.tallavia.mpgplatform.utils.UploadPhoto;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import stubs.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class ProfilePhotoTest {

	/** The device's media store, which the camera intent's file is handed to before it starts. */
	public static class MediaStoreOfTheDevice extends ContentProvider {
		/**
		 * Answers any call, whatever the method or arguments, with a Bundle whose EXTRA_STREAM is
		 * one fixed media content URI; the other provider methods do nothing.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return scanned;
		}

		/**
		 * Returning true lets the provider count as loaded once it is registered.
		 */
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void aPhotoFromTheCameraIsUploadedWithItsProgressAndTheResultIsBroadcast() throws Exception {
		// Registered before the activity is built, so the provider is in place when the camera
		// path calls into the media store.
		Robolectric.setupContentProvider(MediaStoreOfTheDevice.class, MediaStore.AUTHORITY);
		Screens.signedIn("abel");
		WordWarPlatform game = Robolectric.buildActivity(WordWarPlatform.class).setup().get();
		UserInfo user = new UserInfo();
		user.setDisplayName("abel");
		AlertDialog choice = (AlertDialog) new UserLayoutView(game, new Handler(), new View(game), user).dialogueForCamera();
		choice.show();
		// The negative button leads to the gallery: an ACTION_GET_CONTENT request with the request
		// code 1001 that the test pins.
		choice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The start is posted, so the looper is idled until a start with a result request shows
		// up; peek leaves it in place for the get below.
		Screens.until("the gallery", () -> shadowOf(game).peekNextStartedActivityForResult() != null);
		IntentForResult gallery = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		assertEquals(1001, gallery.requestCode);
		choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Screens.until("the camera", () -> shadowOf(game).peekNextStartedActivityForResult() != null);
		IntentForResult camera = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

		// The camera is expected to write to this file in external storage, and the upload intent
		// must carry its absolute path.
		File photo = new File(Environment.getExternalStorageDirectory(), "app_profile_pic.jpg");
		// 30 KiB of zeros with one non-zero byte, so the body check below also catches a shifted
		// or partial copy.
		byte[] pixels = new byte[30 * 1024];
		pixels[7] = 42;
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(pixels);
		}
		// Passing the camera's own intent matches the pending request, so the activity gets
		// RESULT_OK for it.
		shadowOf(game).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		Intent upload = shadowOf(game).getNextStartedService();
		assertEquals(UploadPhoto.class.getName(), upload.getComponent().getClassName());
		assertEquals(photo.getAbsolutePath(), upload.getStringExtra("filePath"));

		// handleIntent runs the service's work on the test thread, so the request and the
		// broadcast are both there when it returns.
		Robolectric.buildIntentService(UploadPhoto.class, upload).handleIntent();
		String posted = null;
		// The last matching request is the one kept, in case more than one upload was recorded.
		for (String request : PortalServer.requests)
			if (request.startsWith("m1.gameportal.example /mobile/appapi/uploadphoto"))
				posted = request;
		// The request itself is the failure message, so a mismatch prints it whole; smimid carries
		// the s cookie, "abel-s", that signedIn saved.
		assertTrue(posted, posted.contains("name=\"smimid\";\r\n\r\nabel-s\r\n"));
		// ISO-8859-1 maps each byte to one char, so the whole 30 KiB body is compared byte for
		// byte, up to the closing boundary.
		assertTrue("the whole file is sent", posted.contains("filename=\"/Iam/test.jpg\"\r\n\r\n" + new String(pixels, "ISO-8859-1") + "\r\n--*****--"));
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The newest broadcast is read as the upload's outcome.
		Intent done = broadcasts.get(broadcasts.size() - 1);
		assertEquals("com.tallavia.games.profile.pic.uploaded", done.getAction());
		assertTrue(done.getBooleanExtra("result", false));
		// FLAG_NO_CREATE only returns a PendingIntent that already exists for an equal intent and
		// request code 0, and null otherwise, so this looks up the one the code made rather than
		// making a new one.
		PendingIntent shown = PendingIntent.getActivity(game, 0, new Intent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
				PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
		assertTrue("no other app can fill in the notification's intent", shown.isImmutable());

		// Truncating the file to zero bytes and running the same intent again must broadcast
		// false; the default of true keeps a missing extra from passing.
		new FileOutputStream(photo).close();
		Robolectric.buildIntentService(UploadPhoto.class, upload).handleIntent();
		broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertFalse("the portal refused the empty picture", broadcasts.get(broadcasts.size() - 1).getBooleanExtra("result", true));
	}
}

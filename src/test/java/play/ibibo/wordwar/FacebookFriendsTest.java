/*
 * Runs FacebookFriendsActivity from a fresh start with no saved session while the portal server in
 * stubs runs. The activity must sign in, fill its list with friends and their pictures, and return
 * the tapped friend as a Profile extra with RESULT_OK.
 */
package play.ibibo.wordwar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tallavia.mpgplatform.Profile;
import com.tallavia.mpgplatform.iplat.FacebookFriendsActivity;

import java.net.URL;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookFriendsTest {

	@BeforeClass
	public static void startPortal() throws Exception {
		stubs.PortalServer.start();
	}

	@Test
	public void withoutASessionItSignsInListsTheFriendsWithPicturesAndReturnsThePick() throws Exception {
		// A friend who signed in to the same network from a device of their own.
		String friend = new JSONObject(new String(new URL("http://graph.facebook.com/me?access_token=local-app-100000000424242")
				.openStream().readAllBytes(), "UTF-8")).getString("first_name");

		FacebookFriendsActivity picker = Robolectric.buildActivity(FacebookFriendsActivity.class).setup().get();
		// The list view and its adapter only appear once sign-in and the friend fetch are done, so
		// the wait checks both.
		Screens.until("the friends", () -> picker.findViewById(android.R.id.list) != null
				&& ((ListView) picker.findViewById(android.R.id.list)).getAdapter() != null);
		ListView list = (ListView) picker.findViewById(android.R.id.list);
		// The row is found by name prefix, since the list may hold other friends; row stays -1
		// when no name matches.
		int row = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.friendName)).getText().toString().startsWith(friend))
				row = i;
		// A fresh row view is built just for its picture, so the wait shows that a view handed out
		// by the adapter gets its image filled in.
		ImageView picture = (ImageView) list.getAdapter().getView(row, null, list).findViewById(R.id.friendImage);
		Screens.until("the friend's picture", () -> picture.getDrawable() != null);

		shadowOf(list).performItemClick(row);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Profile picked = (Profile) shadowOf(picker).getResultIntent().getSerializableExtra("SelectedFriend");
		assertNotNull(picked);
		// The id checked is the account number in the access token fetched at the start.
		assertEquals("100000000424242", picked.id);
	}
}

/*
 * Robolectric tests that drive GameHelper through MainActivity and two BaseGameActivity
 * subclasses. The GoogleApiClient in use connects only when device() has installed the Play
 * services package and added a Google account. Each test therefore shapes the outcome by what it
 * adds before or between activity setups, then checks the helper's state, log lines, dialogs and
 * resolution requests. The test sits in GameHelper's package so that it can read RC_RESOLVE.
 */
package fr.quaderix.games.basegameutils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.*;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.games.GamesClient;

import fr.quaderix.iblindtest.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Requests CLIENT_ALL plus the scope "extra" from the constructor, before the activity is
	 * created.
	 */
	public static class AllClientsActivity extends MainActivity {
		public AllClientsActivity() {
			setRequestedClients(CLIENT_ALL, "extra");
		}
	}

	/**
	 * Requests Plus alone; its empty callbacks log nothing, so the tests read its state through
	 * the helper's getters.
	 */
	public static class PlusActivity extends BaseGameActivity {
		public PlusActivity() {
			super(CLIENT_PLUS);
		}

		public void onConnected(Bundle hint) {
		}

		public void onSignInFailed() {
		}

		public void onSignInSucceeded() {
		}
	}

	/**
	 * Adds to the device that Robolectric resets for each test; a call between setups changes what
	 * the next connection finds.
	 */
	private static void device(boolean playServices, boolean account) {
		if (playServices)
			shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
					.addPackage("com.google.android.gms");
		if (account)
			shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
					.addAccount(new Account("player@example.com", "com.google"));
	}

	private static long logged(String tag, String msg) {
		return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.equals(msg)).count();
	}

	@Test
	public void startSignsInAndStopDisconnects() {
		ShadowLog.stream = System.out;
		device(true, true);
		ActivityController<MainActivity> controller = Robolectric
				.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		assertTrue(activity.isSignedIn());
		assertArrayEquals(new String[] { Scopes.GAMES }, activity.getScopesArray());
		assertNull(activity.getInvitationId());
		// The helper's success and the activity's own client each report exactly once.
		assertEquals(1, logged("iBlindTestWeb", "sign-in succeeded"));
		assertEquals(1, logged("iBlindTestWeb", "google api client connected"));
		controller.stop();
		assertFalse(activity.isSignedIn());
	}

	@Test
	public void automaticSignInFailsWithoutAScreen() {
		BaseGameActivity activity = Robolectric.setupActivity(PlusActivity.class);
		assertEquals(ConnectionResult.SERVICE_MISSING, activity.getSignInError()
				.getServiceErrorCode());
		device(true, false);
		activity = Robolectric.setupActivity(PlusActivity.class);
		assertEquals(ConnectionResult.SIGN_IN_REQUIRED, activity.getSignInError()
				.getServiceErrorCode());
		// SIGN_IN_REQUIRED carries a resolution, yet the automatic attempt starts none.
		assertNull(shadowOf(activity).getLastIntentSenderRequest());
	}

	@Test
	public void userInitiatedSignInLaunchesTheResolution() {
		device(true, false);
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		activity.beginUserInitiatedSignIn();
		assertEquals(GameHelper.RC_RESOLVE,
				shadowOf(activity).getLastIntentSenderRequest().requestCode);
		// Only the helper's request code counts.
		activity.onActivityResult(BaseGameActivity.REQUEST_CODE_GOOGLE_CLIENT_API_CONNECTION_FAILED_REPAIR,
				Activity.RESULT_CANCELED, null);
		activity.onActivityResult(GameHelper.RC_RESOLVE, Activity.RESULT_CANCELED, null);
		assertEquals(Activity.RESULT_CANCELED, activity.getSignInError().getActivityResultCode());
		// The count of two is the automatic failure at setup plus this cancel.
		assertEquals(2, logged("iBlindTestWeb", "sign-in failed"));
		// Adding the account lets the retried Games client connect on RESULT_OK.
		device(false, true);
		activity.onActivityResult(GameHelper.RC_RESOLVE, Activity.RESULT_OK, null);
		assertTrue(activity.isSignedIn());
		assertFalse(activity.hasSignInError());
		activity.beginUserInitiatedSignIn();
		// Already signed in, so this second success comes straight from beginUserInitiatedSignIn.
		assertEquals(2, logged("iBlindTestWeb", "sign-in succeeded"));
	}

	@Test
	public void signOutDisconnectsAndLogs() {
		device(true, true);
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// Turned on after setup, so only the sign-out message lands under the new tag.
		activity.enableDebugLog(true, "after");
		activity.signOut();
		assertFalse(activity.isSignedIn());
		assertEquals(1, logged("after", "signing out"));
	}

	@Test
	public void requestedClientsAndScopes() {
		BaseGameActivity all = Robolectric.setupActivity(AllClientsActivity.class);
		assertEquals(Scopes.GAMES + " " + Scopes.PLUS_LOGIN + " " + Scopes.APP_STATE
				+ " extra", all.getScopes());
		BaseGameActivity plus = Robolectric.setupActivity(PlusActivity.class);
		assertArrayEquals(new String[] { Scopes.PLUS_LOGIN }, plus.getScopesArray());
	}

	@Test
	public void invitationAndReconnect() {
		device(true, true);
		// The client's connection hint is the activity intent's extras, so this invitation reaches
		// the Games client at setup.
		Intent intent = new Intent().putExtra(GamesClient.EXTRA_INVITATION, "first");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent)
				.setup().get();
		assertEquals("first", activity.getInvitationId());
		activity.setIntent(intent.putExtra(GamesClient.EXTRA_INVITATION, "second"));
		// Only the Games client's hint is read, so reconnecting Plus keeps "first" despite the
		// changed intent.
		activity.reconnectClients(BaseGameActivity.CLIENT_PLUS);
		assertEquals("first", activity.getInvitationId());
		activity.reconnectClients(BaseGameActivity.CLIENT_GAMES);
		assertEquals("second", activity.getInvitationId());
	}

	@Test
	public void alertsAndDebugLog() {
		ActivityController<MainActivity> controller = Robolectric
				.buildActivity(MainActivity.class);
		// Enabled before setup, so the onStart message is logged under this tag.
		controller.get().enableDebugLog(true, "before");
		controller.setup().get().showAlert("title", "message");
		assertEquals(1, logged("before", "automatic sign-in"));
		assertEquals("title", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals("message", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void playServicesFailures() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// Without the package, the last dialog shown is the error dialog for SERVICE_MISSING, code
		// 1.
		assertEquals("Google Play services error 1", shadowOf(
				ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		device(true, false);
		activity = Robolectric.setupActivity(MainActivity.class);
		// The helper's automatic attempt opens no resolution, so this request with the repair code
		// comes from the activity's own client failing for lack of an account.
		assertEquals(BaseGameActivity.REQUEST_CODE_GOOGLE_CLIENT_API_CONNECTION_FAILED_REPAIR,
				shadowOf(activity).getLastIntentSenderRequest().requestCode);
		activity.onConnectionSuspended(1);
		assertEquals(1, logged("GoogleClientApi", "google api client onConnectionSuspended"));
	}
}

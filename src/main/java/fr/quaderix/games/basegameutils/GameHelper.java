/*
 * Signs the player in by connecting the requested Google Play clients one at a time.
 * connectNextClient starts the first client that is not connected, and each onConnected calls it
 * again, until all are connected and the listener hears success. A failure stops the chain; a
 * user-initiated attempt may open the failure's resolution, and onActivityResult then resumes the
 * chain or records the failure. setup must run first, and the host activity must forward its
 * onActivityResult here.
 */
package fr.quaderix.games.basegameutils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.appstate.AppStateClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.plus.PlusClient;

/**
 * Signs the player in to the requested Google Play clients.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {
	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	/**
	 * Pairs the error code of the last failed connection with the resolution screen's result code,
	 * or with NO_ACTIVITY_RESULT_CODE when no screen ran.
	 */
	public static class SignInFailureReason {
		public static final int NO_ACTIVITY_RESULT_CODE = -100;
		private final int mServiceErrorCode;
		private final int mActivityResultCode;

		public SignInFailureReason(int serviceErrorCode, int activityResultCode) {
			mServiceErrorCode = serviceErrorCode;
			mActivityResultCode = activityResultCode;
		}

		public int getServiceErrorCode() {
			return mServiceErrorCode;
		}

		public int getActivityResultCode() {
			return mActivityResultCode;
		}
	}

	// Request code for the resolution of a failed sign-in.
	static final int RC_RESOLVE = 9001;

	/**
	 * Replaced on every onStart and used for resolutions and alerts, while the clients keep the
	 * activity that was current when setup built them.
	 */
	private Activity mActivity;
	private GameHelperListener mListener;
	private String[] mAdditionalScopes;
	private GamesClient mGamesClient;
	private PlusClient mPlusClient;
	private AppStateClient mAppStateClient;
	// Clients connect one after the other; this one is under way.
	private GoogleApiClient mConnecting;
	/**
	 * Lets a failure open a resolution screen; set only by beginUserInitiatedSignIn, and cleared
	 * by onStart, by success and by failure.
	 */
	private boolean mUserInitiatedSignIn;
	private ConnectionResult mConnectionResult;
	private SignInFailureReason mSignInFailureReason;
	private String mInvitationId;
	private boolean mDebugLog;
	private String mDebugTag = "GameHelper";

	public GameHelper(Activity activity) {
		mActivity = activity;
	}

	/**
	 * clientsToUse is a bitmask of BaseGameActivity's CLIENT_ flags; unflagged clients stay null
	 * and every later loop skips them, so CLIENT_GAMES | CLIENT_APPSTATE leaves Plus null.
	 */
	public void setup(GameHelperListener listener, int clientsToUse,
			String... additionalScopes) {
		mListener = listener;
		mAdditionalScopes = additionalScopes;
		if ((clientsToUse & BaseGameActivity.CLIENT_GAMES) != 0)
			mGamesClient = new GamesClient(mActivity, this, this);
		if ((clientsToUse & BaseGameActivity.CLIENT_PLUS) != 0)
			mPlusClient = new PlusClient(mActivity, this, this);
		if ((clientsToUse & BaseGameActivity.CLIENT_APPSTATE) != 0)
			mAppStateClient = new AppStateClient(mActivity, this, this);
		debugLog("setup: " + getScopes());
	}

	// The clients, null where not requested, in the order of their flags 1, 2 and 4.
	private GoogleApiClient[] getClients() {
		return new GoogleApiClient[] { mGamesClient, mPlusClient, mAppStateClient };
	}

	/**
	 * Index i of basicScopes goes with getClients()[i], and extras follow in the order given;
	 * Games and AppState requested with extra "x" give GAMES, APP_STATE, "x".
	 */
	public String[] getScopesArray() {
		String[] basicScopes = { Scopes.GAMES, Scopes.PLUS_LOGIN, Scopes.APP_STATE };
		List<String> scopes = new ArrayList<String>();
		for (int i = 0; i < basicScopes.length; i++)
			if (getClients()[i] != null)
				scopes.add(basicScopes[i]);
		if (mAdditionalScopes != null)
			scopes.addAll(Arrays.asList(mAdditionalScopes));
		return scopes.toArray(new String[0]);
	}

	public String getScopes() {
		return TextUtils.join(" ", getScopesArray());
	}

	/**
	 * An automatic attempt: a failure is reported without opening any resolution screen.
	 */
	public void onStart(Activity activity) {
		mActivity = activity;
		debugLog("automatic sign-in");
		mUserInitiatedSignIn = false;
		connectNextClient();
	}

	/**
	 * Only disconnects; neither listener method is called.
	 */
	public void onStop() {
		for (GoogleApiClient client : getClients())
			if (client != null)
				client.disconnect();
	}

	// Connects the first client that is not connected; when none is left, the user is in.
	private void connectNextClient() {
		for (GoogleApiClient client : getClients()) {
			if (client != null && !client.isConnected()) {
				mConnecting = client;
				client.connect();
				return;
			}
		}
		// Also reached when no client was requested, so an empty setup counts as signed in.
		debugLog("signed in");
		mUserInitiatedSignIn = false;
		mSignInFailureReason = null;
		mListener.onSignInSucceeded();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Compared by reference; a null hint, or one without the key, overwrites any earlier
		// invitation ID with null.
		if (mConnecting == mGamesClient)
			mInvitationId = connectionHint == null ? null : connectionHint
					.getString(GamesClient.EXTRA_INVITATION);
		connectNextClient();
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Clients after this one are not tried, and those already connected stay so, which lets a
		// retry resume at this client.
		debugLog("connection failed: " + result.getErrorCode());
		mConnectionResult = result;
		// An automatic sign-in never shows a screen.
		if (mUserInitiatedSignIn && result.hasResolution()) {
			try {
				result.startResolutionForResult(mActivity, RC_RESOLVE);
				return;
			} catch (IntentSender.SendIntentException e) {
				debugLog("resolution not sent");
			}
		}
		// No screen was shown, so there is no activity result code to report.
		failSignIn(SignInFailureReason.NO_ACTIVITY_RESULT_CODE);
	}

	private void failSignIn(int activityResultCode) {
		mUserInitiatedSignIn = false;
		mSignInFailureReason = new SignInFailureReason(
				mConnectionResult.getErrorCode(), activityResultCode);
		mListener.onSignInFailed();
	}

	public void onActivityResult(int requestCode, int responseCode,
			Intent intent) {
		// Other request codes are not the helper's.
		if (requestCode != RC_RESOLVE)
			return;
		debugLog("resolution result: " + responseCode);
		if (responseCode == Activity.RESULT_OK)
			connectNextClient();
		else
			failSignIn(responseCode);
	}

	public void beginUserInitiatedSignIn() {
		if (isSignedIn()) {
			mListener.onSignInSucceeded();
			return;
		}
		debugLog("user-initiated sign-in");
		mUserInitiatedSignIn = true;
		connectNextClient();
	}

	public boolean isSignedIn() {
		for (GoogleApiClient client : getClients())
			if (client != null && !client.isConnected())
				return false;
		return true;
	}

	/**
	 * Only Games has a sign-out; no listener method is called.
	 */
	public void signOut() {
		debugLog("signing out");
		if (mGamesClient != null && mGamesClient.isConnected())
			mGamesClient.signOut();
		onStop();
	}

	/**
	 * Bit i of whichClients selects getClients()[i], so 2 disconnects only Plus; connectNextClient
	 * then reconnects it and the listener hears the outcome again, while absent clients are
	 * ignored.
	 */
	public void reconnectClients(int whichClients) {
		debugLog("reconnecting " + whichClients);
		GoogleApiClient[] clients = getClients();
		for (int i = 0; i < clients.length; i++)
			if ((whichClients & 1 << i) != 0 && clients[i] != null)
				clients[i].disconnect();
		connectNextClient();
	}

	public GamesClient getGamesClient() {
		return mGamesClient;
	}

	public PlusClient getPlusClient() {
		return mPlusClient;
	}

	public AppStateClient getAppStateClient() {
		return mAppStateClient;
	}

	public String getInvitationId() {
		return mInvitationId;
	}

	public boolean hasSignInError() {
		return mSignInFailureReason != null;
	}

	public SignInFailureReason getSignInError() {
		return mSignInFailureReason;
	}

	public void showAlert(String title, String message) {
		new AlertDialog.Builder(mActivity).setTitle(title).setMessage(message)
				.setNeutralButton(android.R.string.ok, null).create().show();
	}

	public void showAlert(String message) {
		showAlert(null, message);
	}

	public void enableDebugLog(boolean enabled, String tag) {
		mDebugLog = enabled;
		mDebugTag = tag;
	}

	private void debugLog(String message) {
		if (mDebugLog)
			Log.d(mDebugTag, message);
	}
}

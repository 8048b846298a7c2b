package fr.quaderix.games.basegameutils;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.google.android.gms.appstate.AppStateClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.plus.PlusClient;

/**
 * Basic Activity class that makes it easier to write Activities that require Google Play Game
 * Services.
 * 
 * @see GameHelper to know how to use the game helper directly.
 */
public abstract class BaseGameActivity extends FragmentActivity implements
		GameHelper.GameHelperListener,
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {
	/**
	 * Created in the no-argument constructor and always replaced in onCreate. The constructor that
	 * takes client flags leaves it null until onCreate, which is why enableDebugLog checks for
	 * null.
	 */
	protected GameHelper gamesHelper;

	// Requested clients. By default, that's just the games client.
	protected int mRequestedClients = CLIENT_GAMES;

	// Request code for launching the repair Intent for GooglePlayServices.
	public static final int REQUEST_CODE_GOOGLE_CLIENT_API_CONNECTION_FAILED_REPAIR = 102541;

	// Scopes requested in addition to the basic games scope
	private String[] mAdditionalScopes;

	// Debug log
	protected String mDebugTag = "BaseGameActivity";
	protected boolean mDebugLog = false;

	/**
	 * Bit flags meant to be OR-ed together. CLIENT_ALL is 1 | 2 | 4 = 7.
	 */
	public static final int CLIENT_GAMES = 1;
	public static final int CLIENT_PLUS = 2;
	public static final int CLIENT_APPSTATE = 4;
	public static final int CLIENT_ALL = 7;

	/**
	 * Constructs a BaseGameActivity with default client (GamesClient).
	 */
	protected BaseGameActivity() {
		super();
		gamesHelper = new GameHelper(this);
	}

	/**
	 * Constructs a BaseGameActivity with the requested clients.
	 * 
	 * @param requestedClients
	 *            The requested clients (a combination of CLIENT_GAMES,
	 *            CLIENT_PLUS and CLIENT_APPSTATE).
	 */
	protected BaseGameActivity(int requestedClients) {
		super();
		// Passing no scopes stores an empty array. The no-argument constructor leaves the scopes
		// null instead.
		setRequestedClients(requestedClients);
	}

	/**
	 * Sets the requested clients. The preferred way to set the requested
	 * clients is via the constructor, but this method is available if for some
	 * reason your code cannot do this in the constructor. This must be called
	 * before onCreate in order to have any effect.
	 * 
	 * @param requestedClients
	 *            A combination of the flags CLIENT_GAMES, CLIENT_PLUS and
	 *            CLIENT_APPSTATE, or CLIENT_ALL to request all available
	 *            clients.
	 * @param scopes
	 *            Scopes requested in addition to the basic ones.
	 */
	protected void setRequestedClients(int requestedClients, String... scopes) {
		mRequestedClients = requestedClients;
		mAdditionalScopes = scopes;
	}

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		// Client flags, scopes and debug settings are read only here. Changes to the requested
		// clients after onCreate have no effect on this helper.
		gamesHelper = new GameHelper(this);
		// Forwards debug settings made before onCreate to the new helper before setup runs.
		if (mDebugLog) {
			gamesHelper.enableDebugLog(mDebugLog, mDebugTag);
		}
		gamesHelper.setup(this, mRequestedClients, mAdditionalScopes);
	}

	@Override
	protected void onStart() {
		super.onStart();
		gamesHelper.onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		gamesHelper.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode,
			Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);
		// Every result is forwarded to the helper, including the one for the repair request
		// started in onConnectionFailed.
		gamesHelper.onActivityResult(requestCode, responseCode, intent);
	}

	/** Returns the GamesClient object. */
	protected GamesClient getGamesClient() {
		return gamesHelper.getGamesClient();
	}

	/** Returns the AppStateClient object. */
	protected AppStateClient getAppStateClient() {
		return gamesHelper.getAppStateClient();
	}

	/** Returns the PlusClient object. */
	protected PlusClient getPlusClient() {
		return gamesHelper.getPlusClient();
	}

	/** Returns whether or not the user is signed in. */
	protected boolean isSignedIn() {
		return gamesHelper.isSignedIn();
	}

	/** Begins a sign-in initiated by the user. */
	protected void beginUserInitiatedSignIn() {
		gamesHelper.beginUserInitiatedSignIn();
	}

	/** Sign out and disconnect from the APIs. */
	protected void signOut() {
		gamesHelper.signOut();
	}

	/** Shows an alert with the given title and message. */
	protected void showAlert(String title, String message) {
		gamesHelper.showAlert(title, message);
	}

	/** Shows an alert with the given message. */
	protected void showAlert(String message) {
		gamesHelper.showAlert(message);
	}

	/** Enables debug logging */
	protected void enableDebugLog(boolean enabled, String tag) {
		// Stored so that a call made before onCreate is applied to the helper created there.
		mDebugLog = enabled;
		mDebugTag = tag;
		if (gamesHelper != null)
			gamesHelper.enableDebugLog(enabled, tag);
	}

	/**
	 * Returns the ID of the current invitation.
	 * 
	 * @return The invitation ID given by the game helper.
	 */
	protected String getInvitationId() {
		return gamesHelper.getInvitationId();
	}

	/** Reconnects the given clients. */
	protected void reconnectClients(int whichClients) {
		gamesHelper.reconnectClients(whichClients);
	}

	/** Returns the requested scopes, as a string. */
	protected String getScopes() {
		return gamesHelper.getScopes();
	}

	/** Returns the requested scopes, as an array. */
	protected String[] getScopesArray() {
		return gamesHelper.getScopesArray();
	}

	/** Returns whether or not there was a sign-in error. */
	protected boolean hasSignInError() {
		return gamesHelper.hasSignInError();
	}

	/** Gets the error that happened during sign-in, if applicable. */
	protected GameHelper.SignInFailureReason getSignInError() {
		return gamesHelper.getSignInError();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// The resolution result comes back through onActivityResult with the repair request code.
		// A SendIntentException is only printed, and the resolution is not retried.
		Log.e("GoogleClientApi", "google api client onConnectionFailed "
				+ connectionResult.getErrorCode());
		// Launch the repair Intent.
		if (connectionResult.hasResolution()) {
			Log.i("GoogleClientApi",
					"resolution available, launching resolution");
			try {

				connectionResult.startResolutionForResult(this,
						REQUEST_CODE_GOOGLE_CLIENT_API_CONNECTION_FAILED_REPAIR);
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}

		} else {
			// This dialog uses its own request code, different from the repair request code.
			GooglePlayServicesUtil.getErrorDialog(
					connectionResult.getErrorCode(), this, 1001).show();
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// Suspension is only logged. Nothing reconnects here.
		Log.i("GoogleClientApi", "google api client onConnectionSuspended");
	}

}

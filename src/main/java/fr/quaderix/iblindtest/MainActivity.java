/*
 * Runs its own GoogleApiClient, built in onCreate, connected in onStart after super.onStart and
 * disconnected in onStop, with the activity as its callbacks and failure listener; the connection
 * and sign-in outcomes are only logged.
 */
package fr.quaderix.iblindtest;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * The launcher: signs in with the games client and connects a GoogleApiClient.
 */
public class MainActivity extends AbstractActivity {
	private GoogleApiClient googleApiClient;

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		googleApiClient = new GoogleApiClient(this, this, this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		googleApiClient.connect();
	}

	@Override
	protected void onStop() {
		super.onStop();
		googleApiClient.disconnect();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		log("google api client connected");
	}

	@Override
	public void onSignInSucceeded() {
		log("sign-in succeeded");
	}

	@Override
	public void onSignInFailed() {
		log("sign-in failed");
	}
}

// Stand-in for Google Play services: the games client.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;

public class GamesClient extends GoogleApiClient {
	// The connection hint's key for the invitation ID.
	public static final String EXTRA_INVITATION = "com.google.android.gms.games.INVITATION";

	public GamesClient(Context context, ConnectionCallbacks callbacks,
			OnConnectionFailedListener failedListener) {
		super(context, callbacks, failedListener);
	}

	public void signOut() {
		disconnect();
	}
}

// Stand-in for Google Play services: the app state client.
package com.google.android.gms.appstate;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;

public class AppStateClient extends GoogleApiClient {
	public AppStateClient(Context context, ConnectionCallbacks callbacks,
			OnConnectionFailedListener failedListener) {
		super(context, callbacks, failedListener);
	}
}

// Stand-in for Google Play services: the Google+ client.
package com.google.android.gms.plus;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;

public class PlusClient extends GoogleApiClient {
	public PlusClient(Context context, ConnectionCallbacks callbacks,
			OnConnectionFailedListener failedListener) {
		super(context, callbacks, failedListener);
	}
}

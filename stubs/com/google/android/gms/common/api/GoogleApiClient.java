// Stand-in for Google Play services: it connects when the device has them and a Google account.
package com.google.android.gms.common.api;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final Context context;
	private final ConnectionCallbacks callbacks;
	private final OnConnectionFailedListener failedListener;
	private boolean connected;

	public GoogleApiClient(Context context, ConnectionCallbacks callbacks,
			OnConnectionFailedListener failedListener) {
		this.context = context;
		this.callbacks = callbacks;
		this.failedListener = failedListener;
	}

	/**
	 * This stub runs the callbacks before connect returns, unlike Google Play services, which
	 * report later; a repeated connect also calls onConnected again instead of doing nothing.
	 */
	public void connect() {
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		if (status != ConnectionResult.SUCCESS) {
			failedListener.onConnectionFailed(new ConnectionResult(status, null));
		} else if (AccountManager.get(context).getAccountsByType("com.google").length == 0) {
			PendingIntent addAccount = PendingIntent.getActivity(context, 0,
					new Intent(Settings.ACTION_ADD_ACCOUNT), PendingIntent.FLAG_IMMUTABLE);
			failedListener.onConnectionFailed(new ConnectionResult(
					ConnectionResult.SIGN_IN_REQUIRED, addAccount));
		} else {
			connected = true;
			callbacks.onConnected(context instanceof Activity ? ((Activity) context)
					.getIntent().getExtras() : null);
		}
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}
}

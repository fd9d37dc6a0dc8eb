/*
 * A base activity for screens that sign the user in with Google. onCreate builds an auto-managed
 * GoogleApiClient that asks for an ID token and the email. Subclasses call silentSignIn, signIn or
 * signOut. Both sign-in paths end in handleSignInResult, which stores the account on the app and
 * calls onSuccessLogin or onFailLogin. Subclasses supply the progress display and network failure
 * handling, and onSignOut is an optional hook. All three actions use mGoogleApiClient, so they
 * must run only after this class's onCreate.
 */
package com.lorrilio.gates.software.retouchnow.ui;

import android.content.Intent;
import android.os.Bundle;

import com.lorrilio.gates.software.retouchnow.RetouchApp;
import com.lorrilio.gates.software.retouchnow.utils.LLog;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;

public abstract class AbstractAuthenticateActivity extends BaseActivity {

	private static final String TAG = AbstractAuthenticateActivity.class.getSimpleName();

	/**
	 * This request code picks out the sign-in result in onActivityResult, so subclasses starting
	 * other activities for a result must not reuse it.
	 */
	private static final int RC_SIGN_IN = 3334;

	private GoogleApiClient mGoogleApiClient;
	/**
	 * On a failed connection the progress indicator is hidden first, then the subclass is told
	 * about the network failure.
	 */
	GoogleApiClient.OnConnectionFailedListener listener = new GoogleApiClient.OnConnectionFailedListener() {
		@Override
		public void onConnectionFailed(ConnectionResult connectionResult) {
			showProgressDialog(false);
			onNetworkFailed();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
				.requestEmail()
				.build();
		// enableAutoManage connects and disconnects the client with this activity's lifecycle and
		// sends unresolved connection errors to the listener.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.enableAutoManage(this, listener)
				.addApi(Auth.GOOGLE_SIGN_IN_API, gso)
				.build();
	}

	public abstract void showProgressDialog(boolean visible);

	public abstract void onNetworkFailed();

	public abstract void onSuccessLogin(GoogleSignInAccount acct);

	public abstract void onFailLogin();

	protected void silentSignIn() {
		OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
		if (opr.isDone()) {
			// If the user's cached credentials are valid, the result is "done"
			// and the GoogleSignInResult is available instantly.
			LLog.i(TAG, "Got cached sign-in");
			GoogleSignInResult result = opr.get();
			handleSignInResult(result);
		} else {
			// Otherwise this asynchronous branch attempts to sign in the user silently.
			showProgressDialog(true);
			// Progress is shown only on this asynchronous path and hidden before the result is
			// handled.
			opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
				@Override
				public void onResult(GoogleSignInResult googleSignInResult) {
					showProgressDialog(false);
					handleSignInResult(googleSignInResult);
				}
			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result returned from launching the sign-in Intent
		if (requestCode == RC_SIGN_IN && data != null) {
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			// A null result is ignored, so neither onSuccessLogin nor onFailLogin is called.
			if (result != null) {
				handleSignInResult(result);
			}
		}
	}

	private void handleSignInResult(GoogleSignInResult result) {
		LLog.i(TAG, "handleSignInResult:" + result.isSuccess());
		if (result.isSuccess()) {
			// Signed in successfully, show authenticated UI.
			GoogleSignInAccount acct = result.getSignInAccount();
			// The account is stored before the subclass callback, so onSuccessLogin can read it
			// from the app.
			RetouchApp.getInstance().setAcct(acct);
			onSuccessLogin(acct);
		} else {
			// Signed out, show unauthenticated UI.
			onFailLogin();

		}
	}

	protected void signIn() {
		Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
		startActivityForResult(signInIntent, RC_SIGN_IN);
	}

	protected void signOut() {
		Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
			@Override
			public void onResult(Status status) {
				// The stored account is cleared once the sign-out call returns, whatever its
				// status, and the status is then passed to the hook.
				RetouchApp.getInstance().setAcct(null);
				onSignOut(status);
			}
		});
	}

	/**
	 * Does nothing by default; subclasses override it to react to sign-out.
	 */
	public void onSignOut(Status status) {
	}

}

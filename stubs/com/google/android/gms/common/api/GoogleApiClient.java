// Stand-in for Play services' GoogleApiClient with its Builder and OnConnectionFailedListener.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    // The client's context; the sign-in stand-in keeps the account in its SharedPreferences.
    public final Context context;

    GoogleApiClient(Context context) {
        this.context = context;
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Does nothing and never calls the listener, whereas Play services connects and
         * disconnects the client along with the activity's lifecycle.
         */
        public GoogleApiClient.Builder enableAutoManage(Activity activity, GoogleApiClient.OnConnectionFailedListener listener) {
            return this;
        }

        public GoogleApiClient.Builder addApi(Object api, GoogleSignInOptions options) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context);
        }
    }
}

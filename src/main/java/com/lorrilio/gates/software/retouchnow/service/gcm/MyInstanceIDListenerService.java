/*
 * Receives Firebase instance ID token refresh callbacks, but ignores them.
 */
package com.lorrilio.gates.software.retouchnow.service.gcm;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {

	@Override
	public void onTokenRefresh() {
	}

}

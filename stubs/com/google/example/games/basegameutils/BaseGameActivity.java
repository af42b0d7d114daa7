// Stand-in for the games sign-in helper activity: no sign-in service is reached. Signing in
// connects the stand-in client at once and reports success; it starts signed out.
package com.google.example.games.basegameutils;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;

public abstract class BaseGameActivity extends Activity {

    private final GoogleApiClient apiClient = new GoogleApiClient();

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    /**
     * Succeeds at once here; the real helper is asynchronous and may call onSignInFailed.
     */
    public void beginUserInitiatedSignIn() {
        apiClient.connect();
        onSignInSucceeded();
    }

    public void signOut() {
        apiClient.disconnect();
    }

    public abstract void onSignInSucceeded();

    public abstract void onSignInFailed();
}

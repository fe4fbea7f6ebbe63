/*
 * Sets up Google Play services sign-in for a web-app activity and turns sign-in results into JSON
 * objects. initGoogleSignIn builds the shared static client, and googleSignIn, googleSignOut and
 * googleRevokeAccess return without acting while that client is null. Interactive sign-in starts
 * the sign-in intent for a result tagged RC_SIGN_IN. Silent sign-in passes its outcome, as
 * converted by handleGoogleSignInResult, to a listener kept in a static field.
 */
package com.synomex.googlesignin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.synomex.App;
import com.synomex.WebAppActivity;

import org.json.JSONObject;

public class GoogleSignIn {

    /**
     * Shared by every static method here; it stays null until initGoogleSignIn has run.
     */
    public static GoogleApiClient mGoogleApiClient = null;
    /**
     * Request code passed to startActivityForResult, so the sign-in result comes back tagged with
     * this value.
     */
    public static final int RC_SIGN_IN = 9122;
    /**
     * Static, so only the most recently set listener receives results, including results of
     * earlier asynchronous silent sign-ins.
     */
    public static GoogleSilentSignResultListener googleSilentSignResultListener;

    /**
     * Picks the client ID by matching the running application's package name against a fixed set
     * of names; any other package gets the default branch.
     */
    public static String getRequestIdToken() {
        String idToken = "";
        switch (App.getInstance().getApplicationContext().getPackageName()) {
            case "com.carnert":
                idToken = "YOUR_GOOGLE_CLIENT_ID_CARNERT.apps.googleusercontent.com";
                break;
            case "com.milletbeta":
                idToken = "YOUR_GOOGLE_CLIENT_ID_MILLETBETA.apps.googleusercontent.com";
                break;
            case "com.tenkey":
                idToken = "YOUR_GOOGLE_CLIENT_ID_TENKEY.apps.googleusercontent.com";
                break;
            case "com.luxurybuys":
                idToken = "YOUR_GOOGLE_CLIENT_ID_LUXURYBUYS.apps.googleusercontent.com";
                break;
            default:
                idToken = "YOUR_GOOGLE_CLIENT_ID_DEFAULT.apps.googleusercontent.com";
        }
        return idToken;
    }

    public static void initGoogleSignIn(final WebAppActivity webAppActivity) {


        // DEFAULT_SIGN_IN plus requestEmail and requestIdToken means a successful account carries
        // the email and an ID token for the client ID above.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(getRequestIdToken())
                .build();

        // enableAutoManage ties connecting and disconnecting the client to the given activity's
        // lifecycle.
        mGoogleApiClient = new GoogleApiClient.Builder(webAppActivity)
                .enableAutoManage(webAppActivity, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        // A connection failure is only printed; the client is still kept in the
                        // static field.
                        System.out.println("Connection status : " + connectionResult.isSuccess() + " " + connectionResult.getErrorMessage());
                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    public static void googleSignIn(Activity activity) {
        if (mGoogleApiClient == null) {
            return;
        }
        // The intent comes from the shared client, so this must run after initGoogleSignIn.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        activity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    public static void googleSignOut() {
        if (mGoogleApiClient == null) {
            return;
        }
        // The callback ignores the returned status.
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {

                    }
                });
    }

    public static void googleRevokeAccess() {
        if (mGoogleApiClient == null) {
            return;
        }
        // Like sign-out, the outcome status is ignored.
        Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {

                    }
                });
    }

    /**
     * Returns a JSONObject only for a successful result; a failed result, or an exception while
     * filling the object, gives null.
     */
    public static JSONObject handleGoogleSignInResult(GoogleSignInResult result) {

        JSONObject returnObject = new JSONObject();

        try {
            if (result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();
                returnObject.put("email", acct.getEmail());
                returnObject.put("photoUrl", acct.getPhotoUrl());
                returnObject.put("name", acct.getDisplayName());
                returnObject.put("googleIdToken", acct.getIdToken());
                // The same ID token is stored under both googleIdToken and idToken.
                returnObject.put("idToken", acct.getIdToken());
                returnObject.put("userId", acct.getId());
            } else {
                returnObject = null;
            }
            return returnObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * The parameter shadows the static field; it is stored first so the asynchronous branch can
     * read it later.
     */
    public static void googleSilentSignIn(final GoogleSilentSignResultListener googleSilentSignResultListener) {
        GoogleSignIn.googleSilentSignResultListener = googleSilentSignResultListener;
        OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
        if (opr.isDone()) {
            // The result is already available, so it is handed over at once.
            GoogleSignInResult result = opr.get();
            // The synchronous branch uses the parameter, and a null listener simply drops the
            // result.
            if (googleSilentSignResultListener != null) {
                googleSilentSignResultListener.silentSignInResult(handleGoogleSignInResult(result));
            }
        } else {
            // Otherwise the silent sign-in finishes asynchronously.

            System.out.println("GOOGLE SIGNING IN ON ASYNC:");

            ResultCallback<GoogleSignInResult> resultResultCallback = new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(GoogleSignInResult result) {
                    System.out.println("GOOGLE SIGNING IN RESULT ON ASYNC:");
                    if (result != null) {
                        // Re-reads the static field at callback time, so a listener set after this
                        // call started receives this result.
                        GoogleSilentSignResultListener listener = GoogleSignIn.googleSilentSignResultListener;
                        if (listener != null) {
                            listener.silentSignInResult(handleGoogleSignInResult(result));
                        }
                        // This calls handleGoogleSignInResult a second time, building a new object
                        // only for the log line.
                        System.out.println("GOOGLE SIGNING IN RESULT DATA ON ASYNC:" + handleGoogleSignInResult(result));
                    }
                }
            };
            opr.setResultCallback(resultResultCallback);
        }

    }

    public interface GoogleSilentSignResultListener {
        void silentSignInResult(JSONObject jsonObject);
    }

    public static GoogleSilentSignResultListener getGoogleSilentSignResultListener() {
        return googleSilentSignResultListener;
    }

    /**
     * An instance method, though it writes the static field shared with googleSilentSignIn.
     */
    public void setGoogleSilentSignResultListener(GoogleSilentSignResultListener googleSilentSignResultListener) {
        GoogleSignIn.googleSilentSignResultListener = googleSilentSignResultListener;
    }


    private GoogleApiClient getClient(GoogleSignInOptions signInOptions, WebAppActivity webAppActivity) {
        return new GoogleApiClient.Builder(webAppActivity)
                .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                .enableAutoManage(webAppActivity, (GoogleApiClient.OnConnectionFailedListener) this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
                .build();
    }

}

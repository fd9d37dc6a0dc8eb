/*
 * Holds the single, lazily built Retrofit client for the backend and starts result downloads
 * through DownloadManager. Both paths send the signed-in Google account's ID token in the
 * ch-client-token header. Without a token, API calls get a local 418 response plus a sign-out
 * event, and downloads are not started.
 */
package com.lorrilio.gates.software.retouchnow.network;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.lorrilio.gates.software.retouchnow.R;
import com.lorrilio.gates.software.retouchnow.RetouchApp;
import com.lorrilio.gates.software.retouchnow.events.SignOutEvent;
import com.lorrilio.gates.software.retouchnow.events.bus.RxEventBusProvider;
import com.lorrilio.gates.software.retouchnow.utils.Constants;
import com.lorrilio.gates.software.retouchnow.utils.LLog;
import com.lorrilio.gates.software.retouchnow.utils.Utils;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.schedulers.Schedulers;

public enum NetWork {

    INSTANCE;

    static final String TAG = NetWork.class.getSimpleName();

    private NetworkApi apiService;

    public NetworkApi getBackendApi() {
        // The client is built on the first call and reused afterwards; the interceptor reads the
        // account on every request, so a later sign-in is picked up without rebuilding.
        if (apiService == null) {
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .protocols(Arrays.asList(Protocol.HTTP_1_1))
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Interceptor.Chain chain) throws IOException {
                            Request originalRequest = chain.request();

                            // get token
                            Response result;
                            GoogleSignInAccount acct = RetouchApp.getInstance().getAcct();
                            if (acct != null && !TextUtils.isEmpty(acct.getIdToken())) {
                                Request.Builder builder = originalRequest.newBuilder().header("ch-client-token", acct.getIdToken());
                                result = chain.proceed(builder.build());
                            } else {
                                // No network call is made here: callers get a 418 "No account"
                                // response with an empty body, and the sign-out event is posted
                                // for each such request.
                                RxEventBusProvider.provide().post(new SignOutEvent());
                                result = new Response.Builder().code(418).request(chain.request()).protocol(Protocol.HTTP_1_1).message("No account").body(ResponseBody.create(null, "")).build();
                            }
                            return result;
                        }
                    })
                    .connectTimeout(150, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .build();

            // Calls made through the returned Observables are subscribed on
            // Schedulers.newThread().
            RxJavaCallAdapterFactory rxAdapter = RxJavaCallAdapterFactory.createWithScheduler(Schedulers.newThread());

            Gson gson = new GsonBuilder().create();

            apiService = new Retrofit.Builder()
                    .baseUrl(Constants.API_URL)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(rxAdapter)
                    .client(okHttpClient)
                    .build()
                    .create(NetworkApi.class);
        }

        return apiService;
    }

    /**
     * Returns the id of the queued download, the same id DownloadManager later reports in
     * EXTRA_DOWNLOAD_ID, or null when no account token is available or enqueue throws.
     */
    public Long downloadWithManager(String orderId) {
        Context context = RetouchApp.getInstance();

        GoogleSignInAccount acct = RetouchApp.getInstance().getAcct();
        if (acct != null && !TextUtils.isEmpty(acct.getIdToken())) {
            Long downloadReference = null;
            String mUserToken = acct.getIdToken();
            DownloadManager mgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

            // With orderId "42" this yields API_URL + "/download/?order=42"; the id is inserted as
            // given, without URL encoding.
            String url = String.format("%s/download/?order=%s", Constants.API_URL, orderId);

            Uri downloadUri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(downloadUri);

            // DownloadManager makes its own HTTP request outside the OkHttp client, so the token
            // header the interceptor adds must be set here by hand.
            request.addRequestHeader("ch-client-token", mUserToken);
            // Each download gets its own random destination file, and DownloadReceiver reads that
            // path back from the local URI column.
            File mFile = Utils.getRandomSavedFile();
            LLog.d(TAG, "receivePhotoFile: " + mFile.getAbsolutePath());
            request.setDestinationUri(Uri.fromFile(mFile));
            request.setTitle(RetouchApp.getInstance().getResources().getString(R.string.download_text));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            request.allowScanningByMediaScanner();
            request.setVisibleInDownloadsUi(true);

            try {
                downloadReference = mgr.enqueue(request);
            } catch (Exception e) {
                FirebaseCrash.report(e);
            }


            return downloadReference;
        } else {
            FirebaseCrash.report(new Exception("downloadWithManager, error user not login"));
        }
        return null;
    }
}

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
import com.google.gson.e;
import com.google.gson.f;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.Protocol;
import okhttp3.s;
import okhttp3.v;
import okhttp3.x;
import okhttp3.z;

import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.l;

/**
 * Enum singleton that holds the single NetworkApi client. The client is built on first use and
 * reused afterwards.
 */
public enum NetWork {

    INSTANCE;

    static final String TAG = NetWork.class.getSimpleName();

    private NetworkApi apiService;

    public NetworkApi getBackendApi() {
        if (apiService == null) {
            v okHttpClient = new v.a()
                    .a(Arrays.asList(Protocol.HTTP_1_1))
                    .a(new s() {
                        @Override
                        public z intercept(s.a chain) throws IOException {
                            x originalRequest = chain.a();

                            // get token
                            z result;
                            GoogleSignInAccount acct = RetouchApp.getInstance().getAcct();
                            // The request is forwarded with the ch-client-token header only when a
                            // signed-in account supplies a non-empty value. Otherwise a
                            // SignOutEvent is posted and a 418 result is returned in place of the
                            // headed request.
                            if (acct != null && !TextUtils.isEmpty(acct.b())) {
                                x.a builder = originalRequest.e().b("ch-client-token", acct.b());
                                x build = builder.a();
                                result = chain.a(build);
                            } else {
                                RxEventBusProvider.provide().post(new SignOutEvent());
                                result = new z.a().a(418).a(chain.a()).a(Protocol.HTTP_1_1).a("No account").a();
                            }
                            return result;
                        }
                    })
                    .a(150, TimeUnit.SECONDS)
                    .b(120, TimeUnit.SECONDS)
                    .c(120, TimeUnit.SECONDS)
                    .a();

            RxJavaCallAdapterFactory rxAdapter = RxJavaCallAdapterFactory.a(rx.e.a.c());

            e gson = new f().a();

            apiService = new l.a()
                    .a(Constants.API_URL)
                    .a(retrofit2.a.a.a.a(gson))
                    .a(rxAdapter)
                    .a(okHttpClient)
                    .a()
                    .a(NetworkApi.class);
        }

        return apiService;
    }

    /**
     * DownloadManager sends its own request outside the OkHttp client, so the token header must be
     * added here. Returns null when no one is signed in or enqueue throws.
     */
    public Long downloadWithManager(String orderId) {
        Context context = RetouchApp.getInstance();

        GoogleSignInAccount acct = RetouchApp.getInstance().getAcct();
        if (acct != null && !TextUtils.isEmpty(acct.b())) {
            Long downloadReference = null;
            String mUserToken = acct.b();
            DownloadManager mgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

            String url = String.format("%s/download/?order=%s", Constants.API_URL, orderId);

            Uri downloadUri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(downloadUri);

            request.addRequestHeader("ch-client-token", mUserToken);
            File mFile = Utils.getRandomSavedFile();
            LLog.d(TAG, "receivePhotoFile: " + mFile.getAbsolutePath());
            // Each download goes to a new file from Utils, so repeated downloads do not overwrite
            // each other.
            request.setDestinationUri(Uri.fromFile(mFile));
            request.setTitle(RetouchApp.getInstance().getResources().getString(R.string.download_text));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            request.allowScanningByMediaScanner();
            request.setVisibleInDownloadsUi(true);

            try {
                downloadReference = mgr.enqueue(request);
            } catch (Exception e) {
                FirebaseCrash.a(e);
            }


            return downloadReference;
        } else {
            FirebaseCrash.a(new Exception("downloadWithManager, error user not login"));
        }
        return null;
    }
}

package com.lorrilio.gates.software.retouchnow.network;

import com.lorrilio.gates.software.retouchnow.model.Config;
import com.lorrilio.gates.software.retouchnow.model.Modifications;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Backend endpoints, resolved against the base URL in NetWork. Every call goes through that
 * client's token interceptor, which signs the user out when there is no account.
 */
public interface NetworkApi {

    //Register Google ID, Locale and recieve Config
    @POST("/register")
    Observable<Response<Config>> register(@Query("id") final String id, @Query("locale") String local);

    //upload image with its modifications
    @POST("/upload")
    @Multipart
    Call<Config> uploadImage(@Part("modifications") Modifications modifications, @Part MultipartBody.Part imageBody);

    //notify server then result is payed
    @POST("/payok")
    Observable<Response<Config>> paid(@Query("sign") final String sign, @Query("signData") String signData);

    //notify server then result is fine download
    @POST("/downloadok")
    Observable<Boolean> downloadOK(@Query("order") final String orderId);

    //feedback on downloaded picture
    @POST("/rate/{rate}")
    Observable<Response<Boolean>> sendFeedback(@Path("rate") final String rate, @Query("order") final String orderId, @Query("msg") final String message);
}

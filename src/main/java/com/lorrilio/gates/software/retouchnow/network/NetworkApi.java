package com.lorrilio.gates.software.retouchnow.network;

import com.lorrilio.gates.software.retouchnow.model.Config;
import com.lorrilio.gates.software.retouchnow.model.Modifications;

import okhttp3.u;

import retrofit2.b.l;
import retrofit2.b.o;
import retrofit2.b.q;
import retrofit2.b.s;
import retrofit2.b.t;
import retrofit2.b_2;
import retrofit2.k;

import rx.c_2;

/**
 * Backend endpoints, resolved against the base URL in NetWork. Every call goes through that
 * client's token interceptor, which signs the user out when there is no account.
 */
public interface NetworkApi {

    //Register Google ID, Locale and recieve Config
    @o(a = "/register")
    c_2<k<Config>> register(@t(a = "id") final String id, @t(a = "locale") String local);

    //upload image with its modifications
    @o(a = "/upload")
    @l
    b_2<Config> uploadImage(@q(a = "modifications") Modifications modifications, @q u.b imageBody);

    //notify server then result is payed
    @o(a = "/payok")
    c_2<k<Config>> paid(@t(a = "sign") final String sign, @t(a = "signData") String signData);

    //notify server then result is fine download
    @o(a = "/downloadok")
    c_2<Boolean> downloadOK(@t(a = "order") final String orderId);

    //feedback on downloaded picture
    @o(a = "/rate/{rate}")
    c_2<k<Boolean>> sendFeedback(@s(a = "rate") final String rate, @t(a = "order") final String orderId, @t(a = "msg") final String message);
}

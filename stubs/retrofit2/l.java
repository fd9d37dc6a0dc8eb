// Stand-in for Retrofit (renamed `l` in this build). The real Retrofit cannot read the renamed
// annotations, so create() returns a Proxy that builds the OkHttp request from them itself.
package retrofit2;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.Optional;

import com.google.gson.Gson;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Scheduler;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.u;
import okhttp3.v;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.b.o;
import retrofit2.b.q;
import retrofit2.b.s;
import retrofit2.b.t;
import rx.c_2;

public final class l {
    private static final MediaType JSON = MediaType.get("application/json; charset=UTF-8");

    private final HttpUrl baseUrl;
    private final Gson gson;
    private final Scheduler scheduler;
    private final OkHttpClient client;

    l(a builder) {
        baseUrl = HttpUrl.get(builder.baseUrl);
        gson = builder.converter.gson.gson;
        scheduler = builder.adapter.scheduler;
        client = builder.client;
    }

    // create: c_2<k<T>> emits the response for any status, c_2<T> the body of a 2xx response
    // (other statuses are errors), b_2<T> runs synchronously.
    @SuppressWarnings("unchecked")
    public <T> T a(Class<T> api) {
        return (T) Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api}, (proxy, method, args) -> {
            Request request = request(method, args);
            ParameterizedType returnType = (ParameterizedType) method.getGenericReturnType();
            Type type = returnType.getActualTypeArguments()[0];
            if (returnType.getRawType() == b_2.class) {
                return (b_2<Object>) () -> execute(request, type);
            }
            boolean whole = type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == k.class;
            Type bodyType = whole ? ((ParameterizedType) type).getActualTypeArguments()[0] : type;
            return new c_2<>(Observable.fromCallable(() -> {
                k<Object> response = execute(request, bodyType);
                if (!whole && !response.c()) {
                    throw new IOException("HTTP " + response.a());
                }
                return Optional.ofNullable(whole ? response : response.d());
            }).subscribeOn(scheduler));
        });
    }

    private Request request(Method method, Object[] args) {
        Annotation[][] annotations = method.getParameterAnnotations();
        String path = method.getAnnotation(o.class).a();
        for (int i = 0; i < annotations.length; i++) {
            for (Annotation an : annotations[i]) {
                if (an instanceof s) {
                    String segment = new HttpUrl.Builder().scheme("http").host("h")
                            .addPathSegment(String.valueOf(args[i])).build().encodedPath().substring(1);
                    path = path.replace("{" + ((s) an).a() + "}", segment);
                }
            }
        }
        HttpUrl.Builder url = baseUrl.resolve(path).newBuilder();
        MultipartBody.Builder multipart = method.isAnnotationPresent(retrofit2.b.l.class)
                ? new MultipartBody.Builder().setType(MultipartBody.FORM) : null;
        for (int i = 0; i < annotations.length; i++) {
            if (args[i] == null) {
                continue;
            }
            for (Annotation an : annotations[i]) {
                if (an instanceof t) {
                    url.addQueryParameter(((t) an).a(), String.valueOf(args[i]));
                } else if (an instanceof q && args[i] instanceof u.b) {
                    multipart.addPart(((u.b) args[i]).part);
                } else if (an instanceof q) {
                    multipart.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + ((q) an).a() + "\"",
                            "Content-Transfer-Encoding", "binary"), RequestBody.create(JSON, gson.toJson(args[i])));
                }
            }
        }
        RequestBody body = multipart != null ? multipart.build() : RequestBody.create(null, new byte[0]);
        return new Request.Builder().url(url.build()).post(body).build();
    }

    private k<Object> execute(Request request, Type bodyType) throws IOException {
        try (Response response = client.newCall(request).execute()) {
            Object body = response.isSuccessful() ? gson.fromJson(response.body().string(), bodyType) : null;
            return new k<>(response.code(), body);
        }
    }

    // Retrofit.Builder
    public static final class a {
        String baseUrl;
        retrofit2.a.a.a converter;
        RxJavaCallAdapterFactory adapter;
        v client;

        public a a(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public a a(retrofit2.a.a.a converter) {
            this.converter = converter;
            return this;
        }

        public a a(RxJavaCallAdapterFactory adapter) {
            this.adapter = adapter;
            return this;
        }

        public a a(v client) {
            this.client = client;
            return this;
        }

        // build
        public l a() {
            return new l(this);
        }
    }
}

// Stand-in for OkHttpClient (renamed `v` in this build); `v.a` wraps the real final Builder.
package okhttp3;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class v extends OkHttpClient {
    v(OkHttpClient.Builder builder) {
        super(builder);
    }

    public static final class a {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        public a a(List<Protocol> protocols) {
            builder.protocols(protocols);
            return this;
        }

        // addInterceptor (application interceptor)
        public a a(s interceptor) {
            builder.addInterceptor(interceptor);
            return this;
        }

        public a a(long timeout, TimeUnit unit) {
            builder.connectTimeout(timeout, unit);
            return this;
        }

        public a b(long timeout, TimeUnit unit) {
            builder.readTimeout(timeout, unit);
            return this;
        }

        public a c(long timeout, TimeUnit unit) {
            builder.writeTimeout(timeout, unit);
            return this;
        }

        public v a() {
            return new v(builder);
        }
    }
}

// Stand-in for OkHttp's Interceptor (renamed `s` in this build); `s.a` is the short-named Chain.
package okhttp3;

import java.io.IOException;

public interface s extends Interceptor {
    z intercept(s.a chain) throws IOException;

    @Override
    default Response intercept(Chain chain) throws IOException {
        return intercept(new a(chain)).response;
    }

    final class a {
        final Chain chain;

        a(Chain chain) {
            this.chain = chain;
        }

        // request
        public x a() {
            return new x(chain.request());
        }

        // proceed
        public z a(x request) throws IOException {
            return new z(chain.proceed(request.request));
        }
    }
}

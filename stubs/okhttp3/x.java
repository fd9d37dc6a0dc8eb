// Stand-in for OkHttp's Request (renamed `x` in this build); wraps the real final class.
package okhttp3;

public final class x {
    final Request request;

    x(Request request) {
        this.request = request;
    }

    // newBuilder
    public a e() {
        return new a(request.newBuilder());
    }

    public static final class a {
        final Request.Builder builder;

        a(Request.Builder builder) {
            this.builder = builder;
        }

        // header
        public a b(String name, String value) {
            builder.header(name, value);
            return this;
        }

        // build
        public x a() {
            return new x(builder.build());
        }
    }
}

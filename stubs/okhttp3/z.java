// Stand-in for OkHttp's Response (renamed `z` in this build); wraps the real final class.
package okhttp3;

public final class z {
    final Response response;

    z(Response response) {
        this.response = response;
    }

    // Response.Builder; as in OkHttp, build() needs a protocol and a message. A synthetic response
    // gets an empty body, which Retrofit reads.
    public static final class a {
        final Response.Builder builder = new Response.Builder().body(ResponseBody.create(null, ""));

        // code
        public a a(int code) {
            builder.code(code);
            return this;
        }

        // request
        public a a(x request) {
            builder.request(request.request);
            return this;
        }

        // protocol
        public a a(Protocol protocol) {
            builder.protocol(protocol);
            return this;
        }

        // message
        public a a(String message) {
            builder.message(message);
            return this;
        }

        // build
        public z a() {
            return new z(builder.build());
        }
    }
}

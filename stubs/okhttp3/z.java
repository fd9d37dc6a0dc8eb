// Stand-in for OkHttp's Response (renamed `z` in this build); wraps the real final class.
package okhttp3;

public final class z {
    final Response response;

    z(Response response) {
        this.response = response;
    }

    // Response.Builder; a synthetic response is HTTP/1.1 with an empty message and body.
    public static final class a {
        final Response.Builder builder = new Response.Builder()
                .protocol(Protocol.HTTP_1_1).message("").body(ResponseBody.create(null, ""));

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

        // build
        public z a() {
            return new z(builder.build());
        }
    }
}

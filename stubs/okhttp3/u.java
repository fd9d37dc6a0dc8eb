// Stand-in for OkHttp's MultipartBody (renamed `u` in this build); only the Part wrapper `u.b` is used.
package okhttp3;

public final class u {
    public static final class b {
        public final MultipartBody.Part part;

        b(MultipartBody.Part part) {
            this.part = part;
        }

        // Part.createFormData
        public static b a(String name, String filename, RequestBody body) {
            return new b(MultipartBody.Part.createFormData(name, filename, body));
        }
    }
}

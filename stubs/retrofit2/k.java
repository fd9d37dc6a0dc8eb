// Stand-in for Retrofit's Response (renamed `k` in this build).
package retrofit2;

public final class k<T> {
    private final int code;
    private final T body;

    k(int code, T body) {
        this.code = code;
        this.body = body;
    }

    // code
    public int a() {
        return code;
    }

    // isSuccessful
    public boolean c() {
        return code >= 200 && code < 300;
    }

    // body
    public T d() {
        return body;
    }
}

// Stand-in for Retrofit's GsonConverterFactory (renamed `a.a.a` in this build): carries the Gson for retrofit2.l.
package retrofit2.a.a;

import com.google.gson.e;

public final class a {
    public final e gson;

    a(e gson) {
        this.gson = gson;
    }

    // create
    public static a a(e gson) {
        return new a(gson);
    }
}

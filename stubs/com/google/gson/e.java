// Stand-in for Gson (renamed `e` in this build); wraps the real final class.
package com.google.gson;

public class e {
    public final Gson gson;

    public e() {
        gson = new Gson();
    }

    // toJson
    public String a(Object src) {
        return gson.toJson(src);
    }

    // fromJson
    public <T> T a(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}

// Stand-in for GsonBuilder (renamed `f` in this build).
package com.google.gson;

public class f {
    // create
    public e a() {
        return new e();
    }
}

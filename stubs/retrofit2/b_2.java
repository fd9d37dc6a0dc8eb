// Stand-in for Retrofit's Call (renamed `b_2` in this build).
package retrofit2;

import java.io.IOException;

public interface b_2<T> {
    // execute
    k<T> a() throws IOException;
}

// Stand-in for Retrofit's @Part (renamed `b.q` in this build); read by the proxy in retrofit2.l.
package retrofit2.b;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface q {
    String a() default "";
}

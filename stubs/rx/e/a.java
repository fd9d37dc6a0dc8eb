// Stand-in for RxJava 1's Schedulers (renamed `e.a` in this build), over RxJava 3.
package rx.e;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;

public final class a {
    // io
    public static Scheduler a() {
        return Schedulers.io();
    }

    // newThread
    public static Scheduler c() {
        return Schedulers.newThread();
    }
}

// Stand-in for RxAndroid's AndroidSchedulers (renamed `a.b.a` in this build): runs work on the main looper.
package rx.a.b;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;

public final class a {
    private static final Scheduler MAIN = Schedulers.from(r -> new Handler(Looper.getMainLooper()).post(r));

    // mainThread
    public static Scheduler a() {
        return MAIN;
    }
}

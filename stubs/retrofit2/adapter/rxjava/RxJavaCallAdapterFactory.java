// Stand-in for Retrofit's RxJava call adapter factory: carries the scheduler Observables subscribe on.
package retrofit2.adapter.rxjava;

import io.reactivex.rxjava3.core.Scheduler;

public final class RxJavaCallAdapterFactory {
    public final Scheduler scheduler;

    RxJavaCallAdapterFactory(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    // createWithScheduler
    public static RxJavaCallAdapterFactory a(Scheduler scheduler) {
        return new RxJavaCallAdapterFactory(scheduler);
    }
}

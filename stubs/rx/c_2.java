// Stand-in for RxJava 1's Observable (renamed `c_2` in this build), over RxJava 3.
// Items travel boxed in Optional, so null items pass as they did in RxJava 1.
package rx;

import java.util.Optional;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.Disposable;

public class c_2<T> {
    final Observable<Optional<T>> source;

    public c_2(Observable<Optional<T>> source) {
        this.source = source;
    }

    // just
    public static <T> c_2<T> a(T item) {
        return new c_2<>(Observable.just(Optional.ofNullable(item)));
    }

    // subscribeOn
    public c_2<T> b(Scheduler scheduler) {
        return new c_2<>(source.subscribeOn(scheduler));
    }

    // observeOn
    public c_2<T> a(Scheduler scheduler) {
        return new c_2<>(source.observeOn(scheduler));
    }

    // ofType
    @SuppressWarnings("unchecked")
    public <R> c_2<R> b(Class<R> type) {
        return new c_2<>((Observable<Optional<R>>) (Observable<?>) source.filter(o -> type.isInstance(o.orElse(null))));
    }

    // subscribe(Action1, Action1)
    public j a(rx.b.b<? super T> next, rx.b.b<Throwable> error) {
        return b(new i<T>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                error.call(e);
            }

            @Override
            public void onNext(T t) {
                next.call(t);
            }
        });
    }

    // subscribe(Subscriber): like RxJava 1's SafeSubscriber, nothing is delivered once unsubscribed,
    // a throwing onNext becomes onError, and a terminal event unsubscribes.
    public j b(i<? super T> s) {
        source.subscribe(new Observer<Optional<T>>() {
            @Override
            public void onSubscribe(Disposable d) {
                s.upstream.add(d);
            }

            @Override
            public void onNext(Optional<T> item) {
                if (s.isUnsubscribed()) {
                    return;
                }
                try {
                    s.onNext(item.orElse(null));
                } catch (Throwable e) {
                    onError(e);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (!s.isUnsubscribed()) {
                    try {
                        s.onError(e);
                    } finally {
                        s.unsubscribe();
                    }
                }
            }

            @Override
            public void onComplete() {
                if (!s.isUnsubscribed()) {
                    try {
                        s.onCompleted();
                    } finally {
                        s.unsubscribe();
                    }
                }
            }
        });
        return s;
    }
}

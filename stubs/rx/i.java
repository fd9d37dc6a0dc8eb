// Stand-in for RxJava 1's Subscriber (renamed `i` in this build); c_2 feeds it from RxJava 3.
package rx;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

public abstract class i<T> implements j {
    final CompositeDisposable upstream = new CompositeDisposable();

    public abstract void onCompleted();

    public abstract void onError(Throwable e);

    public abstract void onNext(T t);

    @Override
    public void unsubscribe() {
        upstream.dispose();
    }

    @Override
    public boolean isUnsubscribed() {
        return upstream.isDisposed();
    }
}

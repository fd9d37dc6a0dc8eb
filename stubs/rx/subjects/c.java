// Stand-in for RxJava 1's Subject (renamed `subjects.c` in this build), over an RxJava 3 subject of boxed items.
package rx.subjects;

import java.util.Optional;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.Subject;

import rx.c_2;

public abstract class c<T, R> extends c_2<R> {
    final Subject<Optional<Object>> subject;

    @SuppressWarnings("unchecked")
    c(Subject<Optional<Object>> subject) {
        super((Observable<Optional<R>>) (Observable<?>) subject);
        this.subject = subject;
    }

    public void onNext(T item) {
        subject.onNext(Optional.ofNullable(item));
    }
}

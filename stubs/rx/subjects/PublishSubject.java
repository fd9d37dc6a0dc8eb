// Stand-in for RxJava 1's PublishSubject, over RxJava 3's PublishSubject.
package rx.subjects;

public class PublishSubject<T> extends c<T, T> {
    PublishSubject() {
        super(io.reactivex.rxjava3.subjects.PublishSubject.create());
    }

    // create
    public static <T> PublishSubject<T> e() {
        return new PublishSubject<>();
    }
}

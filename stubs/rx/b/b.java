// Stand-in for RxJava 1's Action1 (renamed `b.b` in this build).
package rx.b;

public interface b<T> {
    void call(T t);
}

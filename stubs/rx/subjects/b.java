// Stand-in for RxJava 1's SerializedSubject (renamed `subjects.b` in this build).
package rx.subjects;

public class b<T, R> extends c<T, R> {
    public b(c<T, R> actual) {
        super(actual.subject.toSerialized());
    }
}

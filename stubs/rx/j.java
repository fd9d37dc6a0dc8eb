// Stand-in for RxJava 1's Subscription (renamed `j` in this build).
package rx;

public interface j {
    void unsubscribe();

    boolean isUnsubscribed();
}

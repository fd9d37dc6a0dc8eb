/*
 * One publish/subscribe channel: each subscriber gets only the events of its chosen class posted
 * after it subscribed.
 */
package com.lorrilio.gates.software.retouchnow.events.bus;

import com.lorrilio.gates.software.retouchnow.utils.LLog;

import rx.Subscription;
import rx.functions.Action1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class RxEventBus {
  /**
   * SerializedSubject serializes onNext calls made from several threads.
   */
  private final Subject<Object, Object> subject = new SerializedSubject<>(PublishSubject.create());

  public <T> Subscription onEvent(Class<T> eventClass, Action1<T> onNext) {
    // Errors raised in the stream are only logged.
    return subject.ofType(eventClass).subscribe(onNext, throwable -> LLog.e("bus" ,"Error in Bus", throwable));
  }

  public void post(Object event) {
    subject.onNext(event);
  }
}

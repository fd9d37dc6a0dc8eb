package com.lorrilio.gates.software.retouchnow.events.bus;

import com.lorrilio.gates.software.retouchnow.utils.LLog;

import rx.j;
import rx.subjects.PublishSubject;
import rx.subjects.b;
import rx.subjects.c;

/**
 * Errors reaching a subscription are only logged under the tag "bus" and are not rethrown to the
 * poster.
 */
public class RxEventBus {
  private final c<Object, Object> subject = new b<>(PublishSubject.e());

  public <T> j onEvent(Class<T> eventClass, rx.b.b<T> onNext) {
    return subject.b(eventClass).a(onNext, throwable -> LLog.e("bus" ,"Error in Bus", throwable));
  }

  public void post(Object event) {
    subject.onNext(event);
  }
}

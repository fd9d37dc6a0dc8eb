/*
 * Hands out one shared RxEventBus, so posters and subscribers meet.
 */
package com.lorrilio.gates.software.retouchnow.events.bus;

public class RxEventBusProvider {
  private static final RxEventBus bus = new RxEventBus();  public static RxEventBus provide(){

    return bus;
  }

}

/*
 * Carries no data, so the event is known by its class alone.
 */
package com.lorrilio.gates.software.retouchnow.events;

public class ReceivedOrder {
}

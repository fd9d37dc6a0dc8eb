/*
 * A mutable holder that pairs a modification with an icon value and an active flag. isMax is true
 * only when the option is active and its modification is at its maximum.
 */
package com.lorrilio.gates.software.retouchnow.model;

public class ChangeOption {
    public SingleModification description = new SingleModification();
    public int icon;
    public boolean isActive;


    public boolean isMax() {
        return isActive && description.isMax();
    }

    @Override
    public String toString() {
        return "ChangeOption{" +
                "isActive=" + isActive +
                ", description=" + description +
                '}';
    }
}

package com.lorrilio.gates.software.retouchnow.model;

/** The user's credit config; the JSON is {"credit": 3}. */
public class Config {
    private int credit;

    public Config(int credit) {
        this.credit = credit;
    }

    public int getCredit() {
        return credit;
    }
}

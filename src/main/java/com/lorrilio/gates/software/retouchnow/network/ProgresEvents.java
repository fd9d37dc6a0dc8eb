/*
 * Carries one of a progress value, a Retrofit response or an error; each constructor sets one
 * field and leaves the others at 0 or null.
 */
package com.lorrilio.gates.software.retouchnow.network;

import retrofit2.Response;

public class ProgresEvents {
    public ProgresEvents(int progress) {
        this.progress = progress;
    }

    public ProgresEvents(Response resopnce) {
        this.resopnce = resopnce;
    }

    public ProgresEvents(Throwable throwable) {
        this.throwable = throwable;
    }

    public int progress;
    public Response resopnce;
    public Throwable throwable;
}

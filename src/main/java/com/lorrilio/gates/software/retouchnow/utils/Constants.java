package com.lorrilio.gates.software.retouchnow.utils;

public class Constants {
    /** Intent extra key of a Parcelable UsersOrder. */
    public static final String Model = "users_order_model";
    /** Backend base URL; the JVM property api.url overrides it. */
    public static final String API_URL = System.getProperty("api.url", "https://photo-api.example");
}

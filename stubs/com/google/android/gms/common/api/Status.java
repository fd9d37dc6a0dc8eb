// Stand-in for Play services' Status (the sign-out result; the stand-in only reports success).
package com.google.android.gms.common.api;

public class Status {
}

package com.lorrilio.gates.software.retouchnow.model.billing;

/**
 * The result of an in-app billing operation: a v3 response code (0 is success, negatives are the
 * helper's own errors) and a message.
 */
public class IabResult {
    private static final String[] DESC = {"OK", "User Canceled", "Service Unavailable", "Billing Unavailable",
            "Item unavailable", "Developer Error", "Error", "Item Already Owned", "Item not owned"};

    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        String desc = response >= 0 && response < DESC.length ? DESC[response] : "IabHelper error " + response;
        mMessage = message == null || message.trim().isEmpty() ? desc : message + " (response: " + desc + ")";
    }

    public int getResponse() { return mResponse; }
    public String getMessage() { return mMessage; }
    public boolean isSuccess() { return mResponse == 0; }
    public boolean isFailure() { return !isSuccess(); }

    @Override
    public String toString() { return "IabResult: " + getMessage(); }
}

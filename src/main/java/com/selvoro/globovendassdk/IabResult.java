package com.selvoro.globovendassdk;

/**
 * Outcome of an in-app billing operation: a store response code (0 is success) or one of the
 * helper's own negative codes, with a message.
 */
class IabResult {

    private final int mResponse;
    private final String mMessage;

    IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    int getResponse() {
        return mResponse;
    }

    String getMessage() {
        return mMessage;
    }

    boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage + " (response " + mResponse + ")";
    }
}

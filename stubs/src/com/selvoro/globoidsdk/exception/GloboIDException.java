// Stand-in for the maker's sign-in SDK (com.selvoro.globoidsdk, not served by any registry):
// the error the SDK reports.
package com.selvoro.globoidsdk.exception;

public class GloboIDException extends Exception {
    public GloboIDException(String message) {
        super(message);
    }
}

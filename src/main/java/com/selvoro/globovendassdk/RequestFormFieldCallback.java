/*
 * Receives either the form field definitions or a failure signal without detail.
 */
package com.selvoro.globovendassdk;

public interface RequestFormFieldCallback {
    void requestSuccess(FormFields fields);
    void requestError();
}

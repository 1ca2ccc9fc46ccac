/*
 * Receives the start, the id-bearing success or the failure of an abandoned-conversion
 * registration.
 */
package com.selvoro.globovendassdk;

public interface AbandonoConversaoCallback {

    void startProcess();

    void resultSuccess(Long id);

    void resultFail(String title, String description, String footer, Integer errotCode);

}

package com.selvoro.globovendassdk;

/**
 * Expose a callback with the result of login
 */

public interface LoginCallback {

    void whenLoginIsCorrect();

    /**
     * Receives the error text when the login is rejected.
     */
    void whenLoginIsNotCorrect(String error);
}

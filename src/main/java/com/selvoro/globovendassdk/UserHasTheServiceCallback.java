package com.selvoro.globovendassdk;

/**
 * Receives the outcome of checking whether the user already owns the service.
 */
public interface UserHasTheServiceCallback {

    /**
     * Método disparado se o usuário já tiver adquirido esse serviço
     */
    void whenUserAlreadyHasTheService();

    /**
     * Método disparado se o usuário não tiver adquirido esse serviço
     */
    void whenUserDoesntHasTheService();
}

package com.selvoro.globovendassdk;

/**
 * Receives the result of checking whether an email is already registered.
 */
public interface ValidateUserEmailCallback {

    /**
     * Disparado quando o usuario não existe
     */
    void whenUserDoesntExist();

    /**
     * Disparado quando o usuario existe
     */
    void whenUserAlreadyExist();

    /**
     * Disparado quando o servidor de vendas esta indisponivel
     */
    void whenServiceIsUnavailable();
}

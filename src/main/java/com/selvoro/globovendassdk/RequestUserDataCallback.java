package com.selvoro.globovendassdk;

/** Implemente essa interface para receber os dados de um usuário. */
public interface RequestUserDataCallback {

    /**
     * Disparado quando a requisicao dos dados do usuario for bem sucedida
     * @param person dados do usuario
     */
    void onSuccessRequestUserData(Person person);

    /**
     * Disparado quando a requisicao dos dados devolver que o usuario nao existe
     */
    void userNotFound();

    /**
     * Disparado quando há um erro na requisição dos dados de um usuario
     */
    void onError();
}

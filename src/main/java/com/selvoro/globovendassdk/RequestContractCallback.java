package com.selvoro.globovendassdk;

/**
 * Interface utilizada para retornar a resposta do contrato
 */
public interface RequestContractCallback {

    /**
     * Sucesso na obtenção do texto
     * @param text O texto do contrato.
     */
    void requestSuccess(String text);

    /**
     * Método disparado se houver qualquer problema na requisição do contrato.
     */
    void requestError();
}

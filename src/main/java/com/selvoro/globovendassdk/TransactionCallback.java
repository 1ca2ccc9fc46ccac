package com.selvoro.globovendassdk;

/**
 * Implemente essa interface para poder processar o resultado de uma transação de compra.
 */
public interface TransactionCallback {

    /**
     * Método disparado se o usuário cancelar a compra em algum etapa do processo.
     */
     void transactionCancelled();

    /**
     * Método disparado quando a compra foi concluída.
     *
     * @param response Recibo da finalização da transação.
     */
    void transactionPurchased(Receipt response);

    /**
     * Método disparado se houver qualquer problema no processo de compra.
     *
     * @param error Representação de instância erro acontecendo antes, durante ou depois da transação.
     */
    void transactionFailed(VendingError error);
}

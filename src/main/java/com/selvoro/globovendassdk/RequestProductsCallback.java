package com.selvoro.globovendassdk;

import java.util.List;

/**
 * Implemente essa interface para receber o retorno da requisição de produtos.
 */
public interface RequestProductsCallback {

    /**
     * Método disparado quando alguma coisa der errado durante a requisição de produtos.
     *
     * @param error Uma representação do erro durante a requisição.
     */
    void didFailRequestProducts(VendingError error);

    /**
     * Método disparado quando a requisição de produtos retornar com sucesso.
     *
     * @param products Uma lista de produtos cadastrados em sua aplicação.
     */
    void didRequestProducts(List<Product> products);
}

package com.selvoro.globovendassdk;

/**
 * Implementers must handle both onInvalidProduct overloads: the short one gives only the product
 * id and error code. statusCode is a boxed Integer, so it can be null and must be checked before
 * unboxing.
 */
public interface RequestValidProductCallback {

    /**
     * Método disparado quando tudo correu bem e o produto é válido para compra.
     * É recomendado que a ação de iniciar a compra seja feita nesse momento.
     */
    void onValidProduct();

    /**
     * Método disparado quando o produto não é válido para compra.
     * É recomendado que dialogs de erro e alertas sejam exibidos nesse momento.
     *
     * @param productId    Identificador único do produto
     * @param errorCode    Constante indicando o código de erro
     * @param errorMessage Descrição do erro ocorrido
     * @param statusCode   Código de status do erro
     */
    void onInvalidProduct(String productId, String errorCode, String errorMessage, Integer statusCode);


    /**
     * Método disparado quando o produto não é válido para compra.
     * É recomendado que dialogs de erro e alertas sejam exibidos nesse momento.
     *
     * @param productId Identificador único do produto
     * @param errorCode Constante indicando o código de erro
     */
    void onInvalidProduct(String productId, String errorCode);
}

package com.selvoro.globovendassdk;

/**
 * Representa o erro que aconteceu no processo de compra e qualquer outro metodo da sdk que pode dar erro.
 */
final public class VendingError {

    /** O usuário não está autorizado a fazer essa compra. */
    public static final int UNAUTHORIZED = -1;

    /**
     * Erro de conexão.
     */
    public static final int NETWORK = -2;

    /**
     * Tempo esgotado.
     */
    public static final int TIMEOUT = -3;

    /**
     * Resposta inesperada.
     */
    public static final int UNEXPECTED_RESPONSE = -4;

    /**
     * Purchase Token Duplicado.
     */
    public static final int DUPLICATED_PURCHASE_TOKEN = -5;
    /**
     * Formato do token de compra não é válido.
     */
    public static final int INVALID_PURCHASE_TOKEN = -6;

    /**
     * Erro interno do servidor
     */
    public static final int INTERNAL_SERVER_ERROR = -7;

    /**
     * O Produto não existe ou não possui um tipo válido
     */
    public static final int INVALID_TYPE= -8;

    /**
     * Erro desconhecido. Erro diferente das anteriores.
     */
    public static final int UNKNOWN = -999;

    private final int mCode;
    private final String mMessage;

    /**
     * Package-private, so only this SDK creates errors. A null message is stored as "", so
     * getMessage never returns null. Codes are the negative constants above, with UNKNOWN = -999
     * for anything else.
     */
    VendingError(int code, String message) {
        mCode = code;
        mMessage = message != null ? message : "";
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }
}

/*
 * Adds a notice that the given email already exists to TransactionCallback.
 */
package com.selvoro.globovendassdk;

public interface NewTransactionCallback extends TransactionCallback {

  void transactionEmailAlreadyExist(String email);
}

/*
 * Adds purchase loading and local save or delete of the pending registration to
 * TransactionCallback.
 */
package com.selvoro.globovendassdk;

public interface BuyProductTransactionCallback extends TransactionCallback {

  void onLoadPurchase();
  void saveTransactionLocal(RegistrationObjRequest registrationObj);
  void deleteTransactionLocal(RegistrationObjRequest registrationObjRequest);
}

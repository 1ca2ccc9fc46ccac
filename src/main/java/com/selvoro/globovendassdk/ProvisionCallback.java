package com.selvoro.globovendassdk;

/** Implemente essa interface para receber o resultado do provisionamento.
 *
 */
public interface ProvisionCallback {

    /**
     * This method is called when the provisioning succeeds.
     */
    void onProvisioned();

    /**
     * This method is called when something go wrong when its provisioning. You'll receive in parameter a VendingError with a code and a description of the error.
     * @param error the provisioning error
     */
    void onFailedProvisioning(VendingError error);
}

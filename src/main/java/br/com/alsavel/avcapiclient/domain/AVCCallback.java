/*
 * Receives the version check result as an entity, or a failure message.
 */
package br.com.alsavel.avcapiclient.domain;

import br.com.alsavel.avcapiclient.domain.level.AVCEntity;

public interface AVCCallback {
    void onSuccess(AVCEntity response);

    void onFailure(String message);
}

/*
 * Declares the single check AVCInteractor calls, which routes thrown AVCExceptions to success and
 * other exceptions to failure.
 */
package br.com.alsavel.avcapiclient.domain;

import br.com.alsavel.avcapiclient.domain.level.AVCEntity;

public interface AVCRepositoryContract {
    AVCEntity checkAVC(Integer platformNumber, Integer applicationNumber, Integer versionNumber,
                        String playerVersion) throws Exception;
}

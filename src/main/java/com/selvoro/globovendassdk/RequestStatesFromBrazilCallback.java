/*
 * Receives either a list of state entries or a failure signal without detail.
 */
package com.selvoro.globovendassdk;

import java.util.List;

public interface RequestStatesFromBrazilCallback {
    void requestSuccess(List<BaseStateInfo> stateInfo);
    void requestError();
}

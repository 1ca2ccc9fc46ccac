/*
 * Reports whether consuming all remaining purchases succeeded or failed.
 */
package com.selvoro.globovendassdk;

public interface ConsumeCallback {

  void didConsumingAll();

  void didFailedConsuming();
}

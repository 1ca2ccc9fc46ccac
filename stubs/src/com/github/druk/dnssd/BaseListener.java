// Stand-in for com.github.druk.dnssd (not served by Maven Central): what every operation listener
// hears when the operation fails.
package com.github.druk.dnssd;

public interface BaseListener {
    void operationFailed(DNSSDService service, int errorCode);
}

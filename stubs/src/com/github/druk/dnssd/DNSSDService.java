// Stand-in for com.github.druk.dnssd (not served by Maven Central): a running browse or resolve
// operation that can be stopped.
package com.github.druk.dnssd;

public interface DNSSDService {
    void stop();
}

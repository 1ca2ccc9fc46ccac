// Stand-in for com.github.druk.dnssd (not served by Maven Central): the host, port and TXT record
// of a resolved service.
package com.github.druk.dnssd;

import java.util.Map;

public interface ResolveListener extends BaseListener {
    void serviceResolved(DNSSDService resolver, int flags, int ifIndex, String fullName, String hostName, int port,
                         Map<String, String> txtRecord);
}

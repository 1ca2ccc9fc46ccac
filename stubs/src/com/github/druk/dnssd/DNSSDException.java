// Stand-in for com.github.druk.dnssd (the rx2dnssd/dnssd Android library, not served by Maven
// Central): the error type that browse and resolve declare.
package com.github.druk.dnssd;

public class DNSSDException extends Exception {
    public DNSSDException(String message) {
        super(message);
    }
}

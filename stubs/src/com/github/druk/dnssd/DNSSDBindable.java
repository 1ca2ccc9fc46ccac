// Stand-in for com.github.druk.dnssd.DNSSDBindable (not served by Maven Central), which binds to
// the device's mDNS daemon. mDNS is a device facility: this stand-in has no daemon to bind to, so
// a browse or resolve starts, hears nothing and stops when asked; listeners are never called.
package com.github.druk.dnssd;

import android.content.Context;

public class DNSSDBindable {
    private final Context context;

    public DNSSDBindable(Context context) {
        this.context = context;
    }

    public DNSSDService browse(String regType, BrowseListener listener) throws DNSSDException {
        return new IdleService();
    }

    public DNSSDService resolve(int flags, int ifIndex, String serviceName, String regType, String domain,
                                ResolveListener listener) throws DNSSDException {
        return new IdleService();
    }

    private static final class IdleService implements DNSSDService {
        @Override
        public void stop() {
        }
    }
}

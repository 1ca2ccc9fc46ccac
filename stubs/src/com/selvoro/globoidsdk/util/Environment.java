// Stand-in for the maker's sign-in SDK (com.selvoro.globoidsdk, not served by any registry):
// the environments the SDK can be initialised for.
package com.selvoro.globoidsdk.util;

public enum Environment {
    PROD,
    QA
}

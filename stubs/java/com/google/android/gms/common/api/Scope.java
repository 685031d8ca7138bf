// Stand-in for Google Play services (com.google.android.gms): small own code written from its
// callers, not the real library.
package com.google.android.gms.common.api;

public class Scope {
    final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }
}

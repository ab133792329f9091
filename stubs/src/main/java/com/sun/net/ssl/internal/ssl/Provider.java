// Stand-in for the old JSSE provider class com.sun.net.ssl.internal.ssl.Provider, gone from the
// JDK: it offers what the JDK's own SunJSSE provider offers.
package com.sun.net.ssl.internal.ssl;

import java.security.Security;

public final class Provider extends java.security.Provider {
    public Provider() {
        super("SunJSSE-compat", "1.0", "JSSE, handed on to SunJSSE");
        putAll(Security.getProvider("SunJSSE"));
    }
}

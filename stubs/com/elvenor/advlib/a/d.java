// Stand-in for the Elvenor ad SDK's loader callbacks under their shrunk names.
package com.elvenor.advlib.a;

public class d {

    /** Receives the loaded ad, or null when there is none. */
    public interface a {
        void a(b adInfo);
    }
}

package com.dormelio.lm;

/**
 * Common Seat Allocator Constants.
 *
 */
public class LMConstants {

    // Constructor ==============================================================

    private LMConstants() {
    }

    // Public Constants =========================================================

    /**
     * The default port for a seat allocator server.  This value should only be
     * used when constructing advertisements.  Under no circumstances should
     * algorithms be based on either the presence of this value or
     * its value.
     *
     */
    public static final int DEFAULT_PORT = 2186;
}

/*
 * Stand-in for the maker's utility library (com.dormelio.util), which no
 * registry serves: java.util.Base64 does the work.
 */
package com.dormelio.util;

import java.io.IOException;

/**
 * Base-64 decoding.
 *
 */
public class Base64 {
    private Base64() {
    }

    /**
     * Decodes a base-64 string.
     *
     * @param   s  the base-64 text
     * @return  the decoded bytes
     * @throws  IOException  if the text is not base-64
     */
    public static byte[] decode(String s) throws IOException {
        try {
            return java.util.Base64.getDecoder().decode(s);
        } catch (IllegalArgumentException iae) {
            throw new IOException("Invalid base-64 data: " + iae.getMessage());
        }
    }
}

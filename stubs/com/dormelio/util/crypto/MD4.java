/*
 * Stand-in for the maker's utility library (com.dormelio.util), which no
 * registry serves: Bouncy Castle's MD4Digest does the work.
 */
package com.dormelio.util.crypto;

import org.bouncycastle.crypto.digests.MD4Digest;

/**
 * The MD4 message digest.
 *
 */
public class MD4 {
    // Instance Variables =======================================================

    private MD4Digest digest = new MD4Digest();

    // Public Methods ===========================================================

    /**
     * Adds bytes to the digest.
     *
     * @param  data  the bytes
     */
    public void process(byte[] data) {
        digest.update(data, 0, data.length);
    }

    /**
     * Returns the digest of the bytes processed.
     *
     * @return  the 16-byte hash
     */
    public byte[] hash() {
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return out;
    }

    /**
     * Returns the length of the hash.
     *
     * @return  the hash length in bytes
     */
    public int hashByteLength() {
        return digest.getDigestSize();
    }
}

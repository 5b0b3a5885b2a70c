/*
 * Stand-in for the maker's utility library (com.dormelio.util), which no
 * registry serves: Bouncy Castle's DESedeEngine does the work, one block at a
 * time (the caller chains the blocks).
 */
package com.dormelio.util.crypto;

import java.util.Arrays;

import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * The triple-DES block cipher.
 *
 */
public class ThreeDES {
    // Instance Variables =======================================================

    private DESedeEngine engine = new DESedeEngine();

    // Public Methods ===========================================================

    /**
     * Sets the key and the direction.
     *
     * @param  key      the key, of which the first 24 bytes are used
     * @param  encrypt  true to encrypt, false to decrypt
     */
    public void init(byte[] key, boolean encrypt) {
        engine.init(encrypt, new KeyParameter(Arrays.copyOf(key, 24)));
    }

    /**
     * Encrypts or decrypts one 8-byte block.
     *
     * @param  in      the input
     * @param  inOff   the block's offset in the input
     * @param  out     the output
     * @param  outOff  the block's offset in the output
     */
    public void processBlock(byte[] in, int inOff, byte[] out, int outOff) {
        engine.processBlock(in, inOff, out, outOff);
    }
}

/*
 * Stand-in for the maker's utility library (com.dormelio.util), which no
 * registry serves: reads the payload of an RSA-encoded license key with the
 * public exponent and modulus that the caller gives.
 */
package com.dormelio.util.crypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;

/**
 * An input stream over a decoded license key.  The key is a run of blocks as
 * long as the modulus; each gives one byte less of payload, whose first byte is
 * the format.
 *
 */
public class RSALicenseDecoder extends ByteArrayInputStream {
    // Constructors =============================================================

    /**
     * Decodes a license key.
     *
     * @param   data  the key's blocks
     * @param   exp   the public exponent
     * @param   mod   the modulus
     * @throws  IOException  if the key does not decode
     */
    public RSALicenseDecoder(byte[] data, BigInteger exp, BigInteger mod)
        throws IOException
    {
        super(decode(data, exp, mod));

        // The format byte is not part of what read() gives.
        pos = 1;
    }

    // Public Methods ===========================================================

    /**
     * Returns the format of the key.
     *
     * @return  the format byte
     */
    public byte getFormat() {
        return buf[0];
    }

    // Private Methods ==========================================================

    private static byte[] decode(byte[] data, BigInteger exp, BigInteger mod)
        throws IOException
    {
        int blkLen = (mod.bitLength() + 7) / 8;

        if (data.length == 0 || data.length % blkLen != 0) {
            throw new IOException("Invalid license key length");
        }

        ByteArrayOutputStream payload = new ByteArrayOutputStream();

        for (int off = 0; off < data.length; off += blkLen) {
            BigInteger blk = new BigInteger(1, Arrays.copyOfRange(data, off, off + blkLen));

            if (blk.compareTo(mod) >= 0) {
                throw new IOException("Invalid license key block");
            }

            byte[] v = blk.modPow(exp, mod).toByteArray();
            int n = (v.length > 1 && v[0] == 0) ? v.length - 1 : v.length;

            if (n > blkLen - 1) {
                throw new IOException("Invalid license key block");
            }

            payload.write(new byte[blkLen - 1 - n], 0, blkLen - 1 - n);
            payload.write(v, v.length - n, n);
        }

        byte[] bytes = payload.toByteArray();

        if (bytes[0] != 1 && bytes[0] != 2) {
            throw new IOException("Invalid license key format");
        }

        return bytes;
    }
}

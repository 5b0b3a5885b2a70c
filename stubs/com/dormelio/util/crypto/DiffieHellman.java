/*
 * Stand-in for the maker's utility library (com.dormelio.util), which no
 * registry serves: Diffie-Hellman key agreement in the 768-bit MODP group of
 * RFC 2409 (Oakley group 1), generator 2.
 */
package com.dormelio.util.crypto;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * One side of a Diffie-Hellman key agreement.
 *
 */
public class DiffieHellman {
    // Constants ================================================================

    private static final BigInteger P = new BigInteger(
        "FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74"
        + "020BBEA63B139B22514A08798E3404DDEF9519B3CD3A431B302B0A6DF25F1437"
        + "4FE1356D6D51C245E485B576625E7EC6F44C42E9A63A3620FFFFFFFFFFFFFFFF", 16);

    private static final BigInteger G = BigInteger.valueOf(2);

    private static SecureRandom rnd = new SecureRandom();

    // Instance Variables =======================================================

    private BigInteger x = new BigInteger(P.bitLength() - 1, rnd);
    private BigInteger y = null;

    // Public Methods ===========================================================

    /**
     * Returns this side's challenge, g^x mod p.
     *
     * @return  the challenge
     */
    public BigInteger getRawChallenge() {
        return G.modPow(x, P);
    }

    /**
     * Sets the other side's challenge.
     *
     * @param  response  the other side's challenge
     */
    public void setRawResponse(BigInteger response) {
        y = response;
    }

    /**
     * Returns the shared secret, y^x mod p.
     *
     * @return  the secret
     */
    public BigInteger getSecret() {
        return y.modPow(x, P);
    }
}

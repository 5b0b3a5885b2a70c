/*
 * Runs the LMAuth handshake between a side holding the public exponent and a side holding the
 * private exponent of one RSA pair. It checks that both sides derive the same key, and that a
 * token read under the wrong prefix letter or with a flipped bit is refused with LMAuthException.
 */
package com.dormelio.lm;

import static org.junit.Assert.*;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Authentication handshake (job 3).
 *
 */
public class LMAuthTest {
    // Static Variables =========================================================

    private static RSAPublicKey pub;
    /**
     * The pair is made once for the whole class and shared by both tests.
     */
    private static RSAPrivateKey priv;

    /**
     * Makes the RSA pair whose exponents the two sides share.
     */
    @BeforeClass
    public static void makeKeyPair() throws Exception {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(1024);
        java.security.KeyPair kp = kpg.generateKeyPair();
        pub = (RSAPublicKey)kp.getPublic();
        priv = (RSAPrivateKey)kp.getPrivate();
    }

    // Tests ====================================================================

    /**
     * Both sides end with the same key.
     */
    @Test
    public void bothSidesAgreeOnTheKey() throws Exception {
        LMAuth server = new LMAuth(pub.getPublicExponent(), pub.getModulus());
        LMAuth client = new LMAuth(priv.getPrivateExponent(), priv.getModulus());

        // Each side reads the other's token under the other's prefix letter: the client reads 'S',
        // the server reads 'C'.
        client.setResponse('S', server.getToken('S'));
        server.setResponse('C', client.getToken('C'));

        assertArrayEquals(server.getKey(), client.getKey());
        // At least 24 bytes, the same length as the key used in LMConnectionTest.
        assertTrue(server.getKey().length >= 24);
    }

    /**
     * A tampered token or a wrong prefix is refused.
     */
    @Test
    public void tamperedTokenOrWrongPrefixIsRefused() {
        LMAuth server = new LMAuth(pub.getPublicExponent(), pub.getModulus());
        LMAuth client = new LMAuth(priv.getPrivateExponent(), priv.getModulus());
        BigInteger token = server.getToken('S');

        // The token itself is valid, but it was made under 'S' and is read under 'C', so it is
        // refused.
        assertThrows(LMAuthException.class, () -> client.setResponse('C', token));
        // Flipping bit 5 of a valid token under the right prefix is also refused.
        assertThrows(LMAuthException.class, () -> client.setResponse('S', token.flipBit(5)));
    }
}

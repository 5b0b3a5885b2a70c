package com.dormelio.lm;

import com.dormelio.util.crypto.DiffieHellman;
import com.dormelio.util.crypto.MD4;

import java.math.BigInteger;
import java.util.Arrays;

/**
 * License Manager authentication support.  Performs authentication given a
 * public exponent and modulus for a public key (RSA cipher mode only).
 *
 */
public class LMAuth {
    // Instance Variables =======================================================

    private DiffieHellman dh = new DiffieHellman();
    private BigInteger rsaMod = null;
    private BigInteger rsaExp = null;

    // Constructors =============================================================

    /**
     * Construct an LMAuth object with the supplied exponent and modulus.
     *
     * @param  exp  the encryption exponent
     * @param  mod  the encryption modulus
     */
    public LMAuth(BigInteger exp, BigInteger mod) {
        rsaMod = mod;
        rsaExp = exp;
    }

    // Public Methods ===========================================================

    /**
     * Gets an authorization token to be sent as request.
     *
     * @param   prefix  the request prefix character
     * 
     * @return  the authorization token
     */
    public BigInteger getToken(char prefix) {
        // Get the challenge.
        byte[] rawChallenge = dh.getRawChallenge().toByteArray();

        // Process the challenge through MD4.
        MD4 md4 = new MD4();
        md4.process(rawChallenge);
        byte[] hash = md4.hash();

        // Merge the prefix, challenge and its hash into an array.
        byte[] plain = new byte[rawChallenge.length + hash.length + 1];
        plain[0] = (byte)prefix;
        System.arraycopy(rawChallenge, 0, plain, 1, rawChallenge.length);
        System.arraycopy(hash, 0, plain, rawChallenge.length + 1, hash.length);

        // Encode and return the resulting token.
        BigInteger pInt = new BigInteger(plain);
        return pInt.modPow(rsaExp, rsaMod);
    }

    /**
     * Sets the response to the authentication challenge and uses the DH 
     * challenge/response to generate a key.
     *
     * @param  prefix  the character that must prefix the unencoded response
     * @param  resp    the authentication response
     * 
     * @throws LMAuthException  on error
     */
    public void setResponse(char prefix, BigInteger resp) throws LMAuthException {
        // Decrypt the response.
        BigInteger pInt = resp.modPow(rsaExp, rsaMod);

        // Extract contents of the response.
        byte[] plain = pInt.toByteArray();
        
        // Verify the prefix.
        if (plain[0] != (byte)prefix) {
            throw new LMAuthException("Invalid response token.");
        }

        MD4 md4 = new MD4();

        // Compute DH response length.
        int dhLen = plain.length - (1 + md4.hashByteLength());

        if (dhLen <= 0) {
            throw new LMAuthException("Invalid response token.");
        }

        // Create arrays for the hash and DH.
        byte[] hashS = new byte[md4.hashByteLength()];
        byte[] dhraw = new byte[dhLen];

        // Fill the arrays.
        System.arraycopy(plain, 1, dhraw, 0, dhLen);
        System.arraycopy(plain, 1 + dhLen, hashS, 0, hashS.length);

        // Hash the DH and verify.
        md4.process(dhraw);
        byte[] hashC = md4.hash();

        if (!Arrays.equals(hashS, hashC)) {
            throw new LMAuthException("Invalid response token.");
        }

        // Set the DH response and generate the key.
        dh.setRawResponse(new BigInteger(dhraw));
    }

    /**
     * Returns the secret key.
     *
     * @return  the secret key
     */
    public byte[] getKey() {
        return dh.getSecret().toByteArray();
    }
}

package com.dormelio.lm;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * License Manager wire encoding helpers.
 *
 */
class LMIO {
    // Private Constructor ======================================================

    private LMIO() {
    }

    // Strings ==================================================================

    /**
     * Returns the number of bytes that <code>writeUTF</code> writes for a
     * string, its 2-byte length included.
     *
     * @param   s  the string
     * @return  the encoded length
     */
    static int UTFLength(String s) {
        int len = 2;

        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);

            if (c >= 0x0001 && c <= 0x007f) {
                len += 1;
            } else if (c <= 0x07ff) {
                len += 2;
            } else {
                len += 3;
            }
        }

        return len;
    }

    // Big Integers =============================================================

    /**
     * Writes a big integer: a short length, then its bytes.
     *
     * @param   ostr  the output stream
     * @param   i     the big integer
     * @throws  IOException  on I/O error
     */
    static void writeBigInt(DataOutputStream ostr, BigInteger i) throws IOException {
        LMLicenseFile.writeBigInt(ostr, i);
    }

    /**
     * Reads a big integer written by <code>writeBigInt</code>.
     *
     * @param   istr  the input stream
     * @return  the big integer
     * @throws  IOException  on I/O error
     */
    static BigInteger readBigInt(DataInputStream istr) throws IOException {
        return LMLicenseFile.readBigInt(istr);
    }

    /**
     * Returns the number of bytes that <code>writeBigInt</code> writes.
     *
     * @param   i  the big integer
     * @return  the encoded length
     */
    static int bigIntLength(BigInteger i) {
        return 2 + i.toByteArray().length;
    }

    // String Maps ==============================================================

    /**
     * Writes a string map: an int count, then each key and value.
     *
     * @param   ostr  the output stream
     * @param   map   the map of strings to strings
     * @throws  IOException  on I/O error
     */
    static void writeStringMap(DataOutputStream ostr, Map map) throws IOException {
        ostr.writeInt(map.size());

        for (Iterator i = map.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry entry = (Map.Entry)i.next();

            ostr.writeUTF((String)entry.getKey());
            ostr.writeUTF((String)entry.getValue());
        }
    }

    /**
     * Reads a string map written by <code>writeStringMap</code>.
     *
     * @param   istr  the input stream
     * @return  the map
     * @throws  IOException  on I/O error
     */
    static HashMap readStringMap(DataInputStream istr) throws IOException {
        HashMap map = new HashMap();
        int count = istr.readInt();

        for (int i = 0; i < count; i++) {
            String k = istr.readUTF();
            map.put(k, istr.readUTF());
        }

        return map;
    }

    /**
     * Returns the number of bytes that <code>writeStringMap</code> writes.
     *
     * @param   map  the map of strings to strings
     * @return  the encoded length
     */
    static int getStringMapLength(Map map) {
        int len = 4;

        for (Iterator i = map.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry entry = (Map.Entry)i.next();

            len += UTFLength((String)entry.getKey()) + UTFLength((String)entry.getValue());
        }

        return len;
    }
}

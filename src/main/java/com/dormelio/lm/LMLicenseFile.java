package com.dormelio.lm;

import com.dormelio.util.Base64;
import com.dormelio.util.crypto.RSALicenseDecoder;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 *  A license file containing a client or server authorization token.
 *  This class implements the conversion between the embedded RSA-encoded
 *  binary and a general XML-like container.
 */

public class LMLicenseFile
{

    /**
     * Values returned by getFormat(), which come from the decoder.
     */
    public static final byte        FORMAT_V1   = 1;
    public static final byte        FORMAT_V2   = 2;

    /**
     *  RSA public exponent.
     */

    private static final BigInteger RSA_PUB_EXP
                                            = new BigInteger( "1ekh", 36 );


    /**
     *  RSA public modulus.
     */

    private static final BigInteger RSA_MOD
                                            = new BigInteger(
                                                "16weaernefcl2o1w7j9y7nxlxqz"
                                                +"w3nbp1pkll9x2n5g3gopbatl7x"
                                                +"0w94sqhlx2z8301eeqdkx3298ml"
                                                +"3gcruh7peoll0czkh8uuzx7omz"
                                                +"grfcher2zrxsd2gqzmpbhye5wr"
                                                +"y7oo23y4p8s1tv3zrblg5cxtjh"
                                                +"lyhxzhmxh5l855lbpt2thepg94"
                                                +"f4dlaheqzedvr6z",
                                                36 );


    /**
     *  Tag used by network client authorization tokens.
     */

    public static final String      CLIENT_TAG
                                            = "eClientAuth";


    /**
     *  Tag used by network license server tokens.
     */

    public static final String      SERVER_TAG
                                            = "eServerAuth";


    /**
     *  Invalid license type
     */

    public static final byte        INVALID_LICENSE
                                            = (byte)-1;


    /**
     *  Network license
     */

    public static final byte        CLIENT_LICENSE
                                            = (byte)1;


    /**
     *  Network license server
     */

    public static final byte        SERVER_LICENSE
                                            = (byte)2;


    /**
     *  No expiration time
     */

    public static final long        NO_EXPIRY   = 0;


    private File                    file;
    /**
     * Stays INVALID_LICENSE until init() has read every field; it is assigned last.
     */
    private byte                    licenseType = INVALID_LICENSE;

    private String                  keyString;
    private LMTarget                target;

    /**
     * Set only for server licenses. Client licenses leave expiry null and seats 0.
     */
    private ExpiryDate              expiry;
    private BigInteger              RSAmod;
    private BigInteger              RSAexp;
    /**
     * Filled only by the file constructor, and only for client licenses. The key-block constructor
     * leaves it empty.
     */
    private HashMap                 attributes  = new HashMap();
    private int                     seats;

    private byte                    format;


    /**
     *  Create an CLIENT or SERVER license token by loading an XML
     *  license file and passing the base-64 decoded RSA-encoded
     *  binary to the RSA decoder.
     *
     *  @exception  LMLicenseException
     *                      thrown if <code>f</code> is not a valid XML
     *                      license file format with an RSA encoded key
     *                      string that can be decoded.
     *
     *  @see    RSALicenseDecoder
     */

    public LMLicenseFile(
        File            f )
        throws LMLicenseException
    {
        RSALicenseDecoder       decoder = null;
        Document                doc = null;
        Element                 root = null;

        try
        {
            SAXBuilder          builder = new SAXBuilder();

            // Do not resolve external entities
            builder.setFeature(
                "http://xml.org/sax/features/external-general-entities", false );
            builder.setFeature(
                "http://xml.org/sax/features/external-parameter-entities", false );

            doc = builder.build( f );
            root = doc.getRootElement();

            // The root name is compared case-sensitively.
            if (  !root.getName().equals( "eLicense" ) )
            {
                throw new LMLicenseException(
                    "Parse error in license file '"+f
                    +"':\n  Root element of license XML is not <eLicense>" );
            }

            // Whitespace is stripped so that a key wrapped over several lines, as write()
            // produces, decodes as one base-64 string.
            keyString = getKeyBlock( root );
            init(keyString);
        }
        catch ( JDOMException jdx )
        {
            throw new LMLicenseException(
                "Parse error in license file '"+f+"':\n" + jdx );
        }
        catch ( IOException iox )
        {
            throw new LMLicenseException(
                "Error reading license file '"+f+"':\n" + iox );
        }

        // Figure out the license attributes
        switch (licenseType)
        {
            // Client attributes come from the XML root element's attributes, not from the decoded
            // key. Server licenses ignore them.
            case CLIENT_LICENSE:
                // This should set all attributes based on the XML attrs.
                Iterator i = root.getAttributes().iterator();
                while ( i.hasNext() )
                {
                    Attribute attr = (Attribute)i.next();
                    attributes.put( attr.getName(), attr.getValue() );
                }
                break;
        }
    }


    /**
     *  Create an CLIENT or SERVER license token from the provided
     *  base-64 encoded RSA-encoded binary.
     *
     *  @see    RSALicenseDecoder
     *
     *  @exception  LMLicenseException
     *                      thrown if <code>keyBlock</code> is not a
     *                      valid RSA encoded key string that can be
     *                      decoded.
     */

    public LMLicenseFile(
        String          keyBlock )
        throws LMLicenseException
    {
        try
        {
            init(keyBlock);
        }
        catch ( IOException io )
        {
            throw new LMLicenseException( "Invalid key block - "+io );
        }
    }


    /**
     * The read order is fixed: tag, customer, product, serial, then seats and expiry for servers
     * only, then exponent and modulus. It must match the encoded key byte for byte.
     */
    private void init(
        String          keyBlock )
        throws IOException
    {
        keyString   = keyBlock;

        byte            type = INVALID_LICENSE;

        byte[]          keyBytes = Base64.decode( keyString );

        RSALicenseDecoder  decoder
            = new RSALicenseDecoder(
                keyBytes, RSA_PUB_EXP, RSA_MOD );

        DataInputStream istr = new DataInputStream( decoder );

        String          tag = istr.readUTF();

        String          customer = istr.readUTF();
        String          product = istr.readUTF();
        int             serial = istr.readInt();

        target = new LMTarget( product, customer, serial );

        // Any tag other than the two known ones fails the load. Both constructors turn the
        // IOException into an LMLicenseException.
        if ( tag.equals(CLIENT_TAG) )
        {
            type = CLIENT_LICENSE;
        }
        else if ( tag.equals(SERVER_TAG) )
        {
            type = SERVER_LICENSE;

            seats       = istr.readInt();
            expiry      = ExpiryDate.read( istr );
        }
        else
        {
            throw new IOException( "The license key has been tampered with." );
        }

        RSAexp      = readBigInt( istr );
        RSAmod      = readBigInt( istr );

        istr.close();

        // The format is taken from the decoder after the whole payload has been read.
        format = decoder.getFormat();

        // Set only after all reads succeed, so a failure anywhere leaves the type invalid.
        licenseType = type;
    }


    /**
     *  Return the customer name for the license token.
     */

    public String getCustomer()
    {
        return target.getCustomer();
    }


    /**
     *  Return the product name for the license token.
     */

    public String getProduct()
    {
        return target.getProduct();
    }


    /**
     *  Return the serial number for the license token.
     */

    public int getSerial()
    {
        return target.getSerial();
    }


    /**
     *  Return the target for the license token.
     */

    public LMTarget getTarget()
    {
        return target;
    }


    /**
     *  Return the type of the token, either
     *  <code>CLIENT_LICENSE</code> or <code>SERVER_LICENSE</code>.
     */

    public byte getLicenseType()
    {
        return licenseType;
    }


    /**
     *  Return a <code>ExpiryDate</code> structure representing the
     *  expiry time for the token.
     */

    public ExpiryDate getExpiry()
    {
        return expiry;
    }


    /**
     *  Return the RSA modulus for the token.
     */

    public BigInteger getModulus()
    {
        return RSAmod;
    }


    /**
     *  Return the RSA exponent for the token.
     */

    public BigInteger getExponent()
    {
        return RSAexp;
    }


    /**
     *  Return the authorized seat count for the token.
     */

    public int getSeatCount()
    {
        return seats;
    }


    /**
     *  Return any attributes associated with the token.
     *  This is an unmodifiable <code>Map</code> containing
     *  string to string attribute mappings.
     */

    public Map getAttributes()
    {
        return Collections.unmodifiableMap( attributes );
    }


    /**
     *  Return the raw token string.
     *  This is a concatenated RSA-encoded and base-64 encoded binary.
     */

    public String getKeyString()
    {
        return keyString;
    }


    /**
     *  Return the format version of the license.
     */
    public byte getFormat()
    {
        return format;
    }


    /**
     * Collects the element's own text with all whitespace removed. The XML comment written by
     * write() is not text content, so it is ignored.
     */
    private String getKeyBlock(
        Element         e )
    {
        String          s = e.getText();
        StringBuffer    buf = new StringBuffer();

        for ( int i=0; i<s.length(); i++ )
        {
            char        c = s.charAt(i);

            if ( ! Character.isWhitespace(c) )
            {
                buf.append(c);
            }
        }

        return buf.toString();
    }


    /**
     * The length is a signed 16-bit value, so it must lie between 0 and 32767. The bytes are read
     * as big-endian two's complement.
     */
    public static BigInteger readBigInt(
        DataInputStream     istr )
        throws IOException
    {
        short           len = istr.readShort();
        byte []         bytes = new byte[ len ];

        istr.readFully( bytes );

        return new BigInteger( bytes );
    }


    /**
     * toByteArray adds a leading zero byte when the top bit is set, which keeps positive values
     * positive on reading. A 1024-bit modulus with its top bit set is therefore written as 129
     * bytes. writeShort keeps only the low 16 bits of the length.
     */
    public static void writeBigInt(
        DataOutputStream    ostr,
        BigInteger          i )
        throws IOException
    {
        byte[]          bytes = i.toByteArray();

        ostr.writeShort( bytes.length );
        ostr.write( bytes );
    }


    /**
     * Writes an eLicense root holding a summary comment followed by the key. The key is split into
     * 64-character lines, each indented by two spaces: a 150-character key becomes lines of 64, 64
     * and 22. keyString must not be null.
     */
    public void write(
        File                f )
        throws IOException
    {
        Element         root = new Element( "eLicense" );
        Document        doc = new Document( root );

        StringBuffer    comment = new StringBuffer();

        root.addContent( "\n\n  " );

        if ( licenseType == SERVER_LICENSE )
        {
            comment.append( " LICENSE SERVER LICENSE DEFINITION\n" );
        }
        else
        {
            comment.append( " LICENSE CONSUMER AUTHORIZATION\n" );
        }

        comment.append( "       Customer: "+getCustomer()+"\n" );
        comment.append( "       Product:  "+getProduct()+"\n" );
        comment.append( "       Serial:   "+getSerial()+"\n" );

        if ( licenseType == SERVER_LICENSE )
        {
            comment.append( "       Seats:    "+seats+"\n" );

            // Expires is printed only when an expiry is present.
            if ( expiry != null )
            {
                comment.append( "       Expires:  "+expiry+"\n" );
            }
        }

        comment.append( "  " );

        root.addContent( new Comment( comment.toString() ) );
        root.addContent( "\n" );

        int         len = keyString.length();
        int         off = 0;

        while ( len > 0 )
        {
            int         n = Math.min( len, 64 );
            String      line = keyString.substring( off, off+n );

            root.addContent( "\n  " );

            root.addContent( line );

            off += n;
            len -= n;
        }

        root.addContent( "\n" );

        XMLOutputter    out = new XMLOutputter();
        FileOutputStream
                        ostr = new FileOutputStream( f );

        out.output( doc, ostr );

        ostr.close();
    }
}

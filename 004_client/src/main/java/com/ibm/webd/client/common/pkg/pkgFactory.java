package com.ibm.webd.client.common.pkg;

import com.ibm.webd.client.common.DStreamTok;
import com.ibm.webd.client.common.DString;
import com.ibm.webd.client.common.log.logHeader;

/**
 *
 * A class to create the appropriate esdPackage type.
 *
 * @see com.ibm.webd.client.common.DStreamTok
 * @see com.ibm.webd.client.common.pkg.pkgBase
 * @see com.ibm.webd.client.common.pkg.esdPackage
 * @see com.ibm.webd.client.common.pkg.esdPackage2
 * @see com.ibm.webd.client.common.pkg.esdPackage4
 * @see com.ibm.webd.client.common.pkg.esdPackage20
 * @see com.ibm.webd.client.common.pkg.esdPackage24
 * @see com.ibm.webd.client.common.pkg.esdPackage50
 */
public class pkgFactory {

    public static final String copyright =
        "(c) Copyright IBM Corporation 2004";
        
        /**
         * Creates an appropriate package object from the package definition
         * in aString. Any creation errors are explained by an exception message.
         *
         * @param aString - the package definition
         * @param hdr - the logHeader object to help logging
         * @return the new pkg object
         * @throws Exception
         * @see com.ibm.webd.client.common.DStreamTok
         */    
    public static pkgBase create( String aString,
                                  logHeader hdr ) 
                                            throws Exception {

        // The definition text is appended to the message so that any error shows the input.
        try {
            return create( new DStreamTok( aString ), hdr );
        } 
        catch( Exception e ) {
            throw new Exception( e.getMessage() + aString );
        }
    }

    /**
     * Creates an appropriate package object from aTkz by doing a lookahead and seeing what type
     * of package was specified. Any creation errors are explained by an exception message.
     *
     * @param aTkz - the tokenizer to get a package object from.
     * @param hdr - the logHeader object to help logging
     * @return the new package object
     * @throws Exception
     * @see com.ibm.webd.client.common.DStreamTok
     */
    public static pkgBase create( DStreamTok aTkz,
                                  logHeader hdr ) 
                                        throws Exception {
        DString buff = new DString();
        
        // Reads one token of lookahead. End of input returns null, so callers can read package
        // after package until null; a non-number is a format error.
        aTkz.nextToken();

        if ( aTkz.wasLastTokEOF() ) {
            return null;
        }
        else if ( !aTkz.wasLastTokNUMBER() ) {
            throw new Exception( "Format error in Package definition rc = " + 99 + "\n" );
        }

        // The leading number selects the class. Types not listed here, including 54, fail with "no
        // such type".
        int type = (int)aTkz.nval;
        pkgBase pkg = null;
        if ( type == 1 ) {
            pkg = new esdPackage( hdr );
        }
        else if ( type == 2 ) {
            pkg = new esdPackage2( hdr );
        }
        else if ( type == 4 ) {
            pkg = new esdPackage4( hdr );
        }
        else if ( type == 20 ) {
            pkg = new esdPackage20( hdr );
        }
        else if ( type == 24 ) {
            pkg = new esdPackage24( hdr );
        }
        else if ( type == 50 ) {
            // The one-argument constructor sets an empty name and type 50.
            pkg = new esdPackage50( hdr );
        }
        else {
            throw new Exception( "Error of the package definition, "
                                + "no such type " + type + "." );
        }

        // parseLine reads the rest of the definition from the same tokenizer. A nonzero rc becomes
        // an exception carrying the buff text.
        int rc = pkg.parseLine( aTkz, buff );
        if ( rc != 0 ) {
            throw new Exception( "Error with pkg.parseLine: "
                               + buff.toString() + " RC = "
                               + new Integer( rc ).toString() + "\n" );
        }

        return pkg;
    }
}

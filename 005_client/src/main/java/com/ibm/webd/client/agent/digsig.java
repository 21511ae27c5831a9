package com.ibm.webd.client.agent;

import com.ibm.webd.client.applet.DProgressBar;
import com.ibm.webd.client.common.Config;
import com.ibm.webd.client.common.DMessages;

import java.awt.BorderLayout;
import java.io.File;
import java.io.FileInputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.StringTokenizer;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * DSA signing and verification of files, with its own base64 coding and a progress dialog for slow
 * verifications.
 */
public class digsig {
    public static final String copyright = "(c) Copyright IBM Corporation 2004";

    // progress dialog shown while processing a large file
    public JDialog pacifier = null;
    public DProgressBar progress = null;
    public JLabel percentage = null;
    public long fsize = 0;

    public long starttime = 0;
    public long bytessofar = 0;
    /**
     * Projected total verify time, in milliseconds, above which the progress dialog appears.
     */
    public static final long THRESHOLD = 5000;

    // base64 lookup tables
    public static byte[] num2char = new byte[64];
    public static byte[] char2num = new byte[256];

    // algorithm name of the secure random generator
    public static String RandomCode = "IBMSecureRandom";

    static {
        // IBMSecureRandom is expected only on IBM JVMs; other vendors use SHA1PRNG.
        if (!System.getProperty("java.vendor").startsWith("IBM")) {
            RandomCode = "SHA1PRNG";
        }

        // Base64 alphabet in order A-Z, a-z, 0-9, +, / maps to values 0..63. Every other
        // character, '=' included, decodes to 0.
        byte nextnum = 0;
        int i;

        for (i = 0; i < 256; i++) {
            char2num[i] = 0;
        }
        for (i = 'A' ; i <= 'Z' ; ++i) {
            char2num[i] = nextnum;
            num2char[nextnum] = (byte)i;
            nextnum++;
        }

        for (i = 'a' ; i <= 'z' ; ++i) {
            char2num[i] = nextnum;
            num2char[nextnum] = (byte)i;
            nextnum++;
        }

        for (i = '0' ; i <= '9' ; ++i) {
            char2num[i] = nextnum;
            num2char[nextnum] = (byte)i;
            nextnum++;
        }
        i = '+';
        char2num[i] = nextnum;
        num2char[nextnum] = (byte)i;
        nextnum++;

        i = '/';
        char2num[i] = nextnum;
        num2char[nextnum] = (byte)i;
        nextnum++;
    }

    public byte[] base64decode(byte chars[]) {
        // 3 bytes per 4 chars, rounded up. For example, 10 chars give 3*((10+3)/4) = 9 bytes, so
        // the tail of the result may be zero bytes.
        byte[] bytes = new byte[3 * ((chars.length + 3) / 4)]; // the extra three makes up for possible truncation errors
        int i = 0;

        // Whole groups of 4 chars; a leftover tail of 1-3 chars is handled below.
        for (i = 0; i < chars.length - 3 ; i += 4) {
            byte b1 = char2num[chars[i]];
            byte b2 = char2num[chars[i + 1]];
            byte b3 = char2num[chars[i + 2]];
            byte b4 = char2num[chars[i + 3]];

            // map the 6-bit values back to bytes
            bytes[i * 3 / 4 + 0] = (byte)((b1 << 2 & 0xFF) | (b2 >> 4 & 0x03));
            bytes[i * 3 / 4 + 1] = (byte)((b2 << 4 & 0xFF) | (b3 >> 2 & 0x0F));
            bytes[i * 3 / 4 + 2] = (byte)((b3 << 6 & 0xFF) | b4);
        }

        // A tail yields at most two more bytes, taking missing chars as 0.
        if (i < chars.length) {
            byte b1 = char2num[chars[i]];
            byte b2 = (i + 1 < chars.length) ? char2num[chars[i + 1]] : 0;
            byte b3 = (i + 2 < chars.length) ? char2num[chars[i + 2]] : 0;

            bytes[i * 3 / 4] = (byte)((b1 << 2 & 0xFF) | (b2 >> 4 & 0x03));
            if (i * 3 / 4 + 1 < bytes.length) {
                bytes[i * 3 / 4 + 1] = (byte)((b2 << 4 & 0xFF) | (b3 >> 2 & 0x0F));
            }
        }
        return bytes;
    }

    public byte[] base64encode(byte bytes[]) {
        // 4 chars per 3 bytes, rounded up; 5 bytes give 8 chars. The last group is preset to
        // spaces, so a partial group ends in spaces rather than '='. With 4 or 5 bytes, chars 4-6
        // are written and char 7 stays ' '.
        byte[] chars = new byte[4 * ((bytes.length + 2) / 3)];
        int i = 0;
        int tmp = chars.length - 1;
        while (tmp >= chars.length - 4) {
            chars[tmp] = ' ';
            tmp--;
        }
        for (i = 0; i < bytes.length - 2 ; i += 3) {
            byte b1 = bytes[i];
            byte b2 = bytes[i + 1];
            byte b3 = bytes[i + 2];

            // split the bytes into 6-bit values
            chars[i * 4 / 3 + 0] = num2char[b1 >> 2 & 0x3F];
            chars[i * 4 / 3 + 1] = num2char[(b1 & 0x03) << 4 | (b2 >> 4) & 0x0F];
            chars[i * 4 / 3 + 2] = num2char[(b2 & 0x0F) << 2 | (b3 >> 6) & 0x03];
            chars[i * 4 / 3 + 3] = num2char[b3 & 0x3F];
        }
        // Length 1 or 2 mod 3 leaves one or two bytes; a missing second byte is taken as 0.
        if (i < bytes.length) {
            byte b1 = (i < bytes.length) ? bytes[i] : 0;
            byte b2 = (i < bytes.length - 1) ? bytes[i + 1] : 0;

            if (i * 4 / 3 < chars.length) {
                chars[i * 4 / 3] = num2char[b1 >> 2 & 0x3F];
                if (i * 4 / 3 + 1 < chars.length) {
                    chars[i * 4 / 3 + 1] = num2char[(b1 & 0x03) << 4 | (b2 >> 4) & 0x0F];
                    chars[i * 4 / 3 + 2] = num2char[(b2 & 0x0F) << 2];
                }
            }
        }
        return chars;
    }

    /**
     * Projected total time is elapsed*fsize/bytessofar. The dialog opens once that reaches
     * THRESHOLD. For example, 1 s elapsed at 20% read projects 5000 ms. startclock must run first
     * so that fsize is at least 1.
     */
    public void checkpoint(long readsize) {
        bytessofar += readsize;
        // With nothing read yet, the projection would divide by zero.
        if (bytessofar == 0) {
            return;
        }
        long now = System.currentTimeMillis();
        if ((pacifier == null) && (((now - starttime) * fsize) / bytessofar >= THRESHOLD)) {

            pacifier = new JDialog();
            pacifier.setSize(200, 80);
            pacifier.setLocation(300, 300);

            progress = new DProgressBar();
            progress.setSize(150, 50);

            pacifier.getContentPane().add(progress, BorderLayout.CENTER);
            JLabel verifying =  new JLabel(DMessages.getString("verifying_signature"));
            verifying.setHorizontalAlignment(SwingConstants.CENTER);
            pacifier.getContentPane().add(verifying, BorderLayout.NORTH);

            percentage = new JLabel("0%");
            percentage.setHorizontalAlignment(SwingConstants.CENTER);
            pacifier.getContentPane().add(percentage, BorderLayout.SOUTH);
            pacifier.setVisible(true);
        }
        if (pacifier == null) {
            return;
        }
        // Hundredths of a percent: half the file gives 5000 and the label "50%".
        long pc = (bytessofar * 10000) / fsize;
        progress.setValue((int)pc);
        percentage.setText((pc / 100) + "%");
    }

    /**
     * Key and signature strings have the form "<length> <base64>". The length trims the extra
     * bytes left by base64decode. Any failure, including a malformed string, is logged and returns
     * false.
     */
    public boolean checkSignature(String targetfile, keySigPair ksp) {
	try {
	    //		First we extract the raw public key.
	    StringTokenizer t1 = new StringTokenizer(ksp.getKey());
	    int keylen = Integer.valueOf(t1.nextToken()).intValue();
	    byte keybytes[] = base64decode(t1.nextToken().getBytes());
	    byte realkey[] = new byte[keylen];
	    for (int i = 0 ; i < keylen ; i++) {
		realkey[i] = keybytes[i];
	    }

	    // now we extract the signature itself
	    StringTokenizer t2 = new StringTokenizer(ksp.getSig());
	    int siglen = Integer.valueOf(t2.nextToken()).intValue();
	    byte sigbytes[] = base64decode(t2.nextToken().getBytes());
	    byte realsig[] = new byte[siglen];
	    for (int i = 0 ; i < siglen ; i++) {
		realsig[i] = sigbytes[i];
	    }

            //		When we have the byte array realkey[]
            // we again will go to the jdk to construct the key.
            X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(realkey);
            KeyFactory keyFactory = KeyFactory.getInstance("DSA");
            PublicKey pubkey = keyFactory.generatePublic(pubKeySpec);

            //	    The next step is to get the Signature object constructed.
            Signature signature = Signature.getInstance("SHAwithDSA");
            signature.initVerify(pubkey);

            // we should stream the file content into the
            //signature to get it fully charged.
            Config conf = Config.getInstance();
            if (conf.isDebug()) {
                errfile.write("DEBUG : Open file to read " + targetfile);
            }
            FileInputStream fis = new FileInputStream(targetfile);
            byte[] buffer = new byte[65536];
            if (conf.isDebug()) {
                errfile.write("DEBUG : fulesize = " + fis.available());
            }
            int totalread = 0;
            while (fis.available() > 0) {
                int numRead = fis.read(buffer);
                signature.update(buffer, 0, numRead);
                totalread += numRead;
            }
            if (conf.isDebug()) {
                errfile.write("DEBUG : Total bytes read = " + totalread);
            }
            fis.close();

            //		After we get everything set up, we
            //can verify this with the verify() method.
            //All we need here is to give this method
            //our digital signature content, which is stored in
            //the byte array realsig[]
            //Then we'll know if the content has been tampered with.
            boolean result = signature.verify(realsig);
            return result;
	} catch (Throwable e) {
        System.out.println("throw = " + e.toString());
		errfile.write("ERROR : " + e.toString());
	    return false;
	}
    }

    /**
     * generate key pair and sign the target file.
     *
     * @param targetfile   file to be signed
     * @return             public key and signature of the file, or null on failure
     */
    public keySigPair createSignature(String targetfile) {
	try {
	    keySigPair ksp = new keySigPair();

	    /*
	     * Generating Key Pair
	     */
	    // get a key-pair generator
	    KeyPairGenerator keyGen = KeyPairGenerator.getInstance("DSA");

	    // set the length of keys (1024 bits)
	    SecureRandom random = SecureRandom.getInstance(RandomCode);
	    keyGen.initialize(1024, random);

	    KeyPair pair = keyGen.generateKeyPair();
	    PrivateKey priv = pair.getPrivate();

	    /*
	     * Generating Signature
	     */
	    Signature dsa = Signature.getInstance("SHA1withDSA");

	    /* Initializing the object with a private key */
	    dsa.initSign(priv);

	    /* Update and sign the data */
	    FileInputStream fis = new FileInputStream(targetfile);
	    byte[] buffer = new byte[65536];
	    while (fis.available() != 0) {
		dsa.update(buffer,0,fis.read(buffer,0,65536));
	    }
	    fis.close();

	    /* Now that all the data to be signed has been read in, generate a
	       signature for it */
	    byte[] realSig = dsa.sign();

	    int siglen = realSig.length;
	    // Lengths are stored because base64 coding pads. checkSignature cuts the decoded bytes
	    // back to these lengths.
	    ksp.setSig(new String(siglen + " " + new String(base64encode(realSig))));

	    /* store the encoded public key */
	    byte[] key = pair.getPublic().getEncoded();
	    int keylen = key.length;
	    ksp.setKey(new String(keylen + " " + new String(base64encode(key))));
            return ksp;
        } catch ( Throwable e ) {
	        System.err.println(e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * A zero or unreadable size is set to 1, which keeps checkpoint's divisions defined.
     */
    public void startclock(String target) {
        starttime = System.currentTimeMillis();
        bytessofar = 0;
        try {
            fsize = new File(target).length();
            if (fsize == 0) {
                fsize = 1;
            }
        } catch (Throwable t) {
            fsize = 1;
        }
    }

    public void stopclock() {
        if (pacifier == null) {
            return;
        }
        pacifier.dispose();
        // Clearing pacifier lets the next verification open a fresh dialog.
        pacifier = null;
        progress = null;
    }
}

/*
 * XORs the start of a byte buffer with a 16 KB key stream that java.util.Random produces from a
 * long seed, so applying transform twice with the same seed restores the data. The seed comes from
 * extra.dat in the configured base directory when the protocol is "file". It can also be set
 * directly or taken from the current time, and writeSeed saves it as decimal text. transform does
 * nothing until a seed has been marked valid. main writes argv[0] plus ".xor" with only its first
 * block transformed.
 */
package com.ibm.webd.client.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Random;

public class Xor {
	public static final String copyright = "(c) Copyright Sample Vendor 2004";
    
    /**
     * Shared instance, created by getInstance; its constructor tries to read the seed file.
     */
    static Xor instance;
    public static final int BUFF_SIZE = 16*1024;//16k
    public static final String KEYFILE_NAME = "extra.dat";
    
    /**
     * Filled by genKey; the same seed always yields the same bytes.
     */
    byte [] keyBuff = new byte[BUFF_SIZE];
    long seed;
    
    /**
     * Becomes true only through a successful seed-file read, setSeed or genSeed.
     */
    boolean seedValid = false;  // don't xor until initialized!
    
    public Xor(){
        initialize();
    }

    /**
     * Each early return leaves seedValid false and the key buffer all zero.
     */
    public void initialize(){
        if( !Config.getInstance().getProtocol().equalsIgnoreCase("file") ) return;
        
        String fileDir = Config.getInstance().getBase();
        if( fileDir == null ) return;
        
        File keyFile = new File(fileDir,KEYFILE_NAME);
        if( !keyFile.isFile() ) return;
        try{
        	InputStream is = new FileInputStream(keyFile);
        	byte [] buf = new byte[ 64 ]; // way big for seed long string
        	// A single read. An empty file returns -1, the String constructor then throws, and the
        	// seed stays invalid.
        	int r = is.read(buf);
        	is.close();
        	// Parses the decimal text written by writeSeed. genKey below runs even if this fails,
        	// but transform stays disabled.
        	seed = Long.valueOf( new String(buf,0,r) ).longValue();
        	seedValid = true;
        }catch( Throwable oops ){
            oops.printStackTrace();
        }
        genKey();
    }
    
    /**
     * Writes only the seed, in decimal, and leaves the key buffer unchanged.
     */
    public void writeSeed(File destDir){
        File keyFile = new File(destDir,KEYFILE_NAME);
        try{
            PrintStream ps = new PrintStream( new FileOutputStream(keyFile) );
            ps.print( seed );
            ps.close();
        }catch(FileNotFoundException fnf){
            fnf.printStackTrace();
        }
    }
    
    public void genKey(){
        Random rand = new Random( seed );
        rand.nextBytes( keyBuff );
    }
    
    public byte [] getKeyBuff(){ return keyBuff; }
    
    public long getSeed(){ return seed; }
    /**
     * Does not rebuild the key; call genKey afterwards, as main does.
     */
    public void setSeed(long s){ seed = s; seedValid = true; }
    public void genSeed(){ seed = System.currentTimeMillis(); seedValid = true; }
    public boolean isSeedValid(){ return seedValid; }
    
    public static synchronized Xor getInstance(){ if( instance == null) instance = new Xor(); return instance; }
    
    public void transform( byte [] buf, int howMuch ){
        if(!seedValid) return ;
        // XORs min(howMuch, 16384, buf.length) bytes: a 100-byte buffer with howMuch 20000 gets
        // 100. A negative count XORs nothing.
        if(howMuch>BUFF_SIZE) howMuch = BUFF_SIZE;
        if(howMuch>buf.length)howMuch = buf.length;
        for( int xx=0;xx < howMuch;xx++ ) buf[xx] ^= keyBuff[xx];
    }
    
    public static void main(String [] argc){
        if( argc.length < 1 ){
            System.err.println("need a filename, dummy");
            System.exit(1);
        }
        if( argc.length == 2 ) {
            // Long.decode also accepts 0x or # for hex and a leading 0 for octal.
            long sed = Long.decode( argc[1] ).longValue();
            Xor.getInstance().setSeed( sed );
        }else{
            Xor.getInstance().genSeed();
        }
        System.out.println("seed is "+ Xor.getInstance().getSeed() );
        Xor.getInstance().genKey();
        
        byte [] buf = new byte[ BUFF_SIZE ];
        try{
            InputStream is = new FileInputStream(argc[0]);
            OutputStream os = new FileOutputStream( argc[0]+".xor" );
            int rd = 0;
            // Only this first read, at most BUFF_SIZE bytes, goes through transform.
            rd = is.read(buf);// rd will be <= BUFF_SIZE, everytime
            // only the first block is transformed; the rest is copied as is
            Xor.getInstance().transform( buf, rd );
            os.write(buf,0,rd);
            // The remaining bytes are copied unchanged, one read at a time, while available()
            // reports more.
            while( is.available() > 0 ){
                os.write( buf, 0, is.read(buf) );
            }
            is.close(); os.close();
        }catch(Throwable oops){
            oops.printStackTrace();
        }
    }
}

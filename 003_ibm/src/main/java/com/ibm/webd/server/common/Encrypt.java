/*
 * Keeps a 60-day trial record in a small file stored in one or two directories, scrambled by an
 * RC4-style cipher keyed with the file name, and offers the same cipher for reversible password
 * encoding. getInstance builds the single instance, picks the directories by operating system,
 * reads the record or starts a new one, validates it and starts a background thread that checks
 * again every hour. The record is six '|'-terminated fields: marker, install time, last access,
 * expiry, a byte-sum checksum and the length that checksum covers. Any read, parse, checksum or
 * write failure sets haveError, which the next checkValid turns into an expired record. Each
 * validation stamps the last access time and rewrites every copy.
 */
package com.ibm.webd.server.common;

import com.ibm.webd.server.authentication.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;

public class Encrypt{

	/**
	 * One hour in milliseconds; times 24 it is one day (86,400,000) and times 24*60 it is the
	 * 60-day trial span (5,184,000,000).
	 */
	private static long TimeToCheck = 60*60*1000;
	/**
	 * Name of the record file in both directories, and also the key string used by rc4_encrypt.
	 */
	private static String  filename = ".ibm_tpmx";
	/**
	 * Primary directory; readData tries it before encryptedPath2, and writeData writes to both.
	 */
	private String encryptedPath = null;
	private String encryptedPath2 = null;
	/**
	 * Shared buffer: readData fills it for decryptData, and createData fills it for
	 * writeDataToFile, so createData must run before each write.
	 */
	private byte[] encryptedData = null;
	/**
	 * "@@@@" marks a normal trial record; checkValid branches on how other values compare to it.
	 */
	private String build_time = null;
	/**
	 * Holds epoch milliseconds, as do LastAccessed and DayInstalled, not day counts.
	 */
	private long DaysExpired;
	private long LastAccessed;
	private long DayInstalled;
	private long curTime;
	private long lastCheckTime = System.currentTimeMillis();
	private CheckTask checkTask ;
	private boolean haveError = false;
	private boolean valid = false;
	private int daysRemaining = -1;
	
	private static Encrypt instance = null;
	private Encrypt(){
		
	}
	
	/**
	 * Runs initialize on the first call only; later calls return the same object.
	 */
	public static Encrypt getInstance(){
		if (instance == null){
			instance = new Encrypt();
			instance.initialize();
		}
		return instance;
	}
	
	public boolean isValid(){
		return valid;
	}
	public int getDaysRemaining(){
		return daysRemaining;
	}
	

	private void initialize(){

		// On Windows, user.home is cut at its last backslash and the shared application-data path
		// is appended; the fallback is the first existing system directory, else null. Elsewhere
		// /etc is primary and the home directory is the fallback.
		if (System.getProperty("os.name").startsWith("Windows") == true) {
			encryptedPath = System.getProperty("user.home");
	        int index = encryptedPath.lastIndexOf('\\');
	        encryptedPath = encryptedPath.substring(0, index) + "\\All Users\\Application Data\\IBM";
	        if( (new File("C:\\WINDOWS")).exists() ){
	        	encryptedPath2 = "C:\\WINDOWS";
	        }else if( (new File("C:\\WINNT")).exists() ){
	        	encryptedPath2 = "C:\\WINNT";
	        }
		} else {
			encryptedPath = "/etc";
			encryptedPath2 = System.getProperty("user.home");
		}
		try{
			// No file in either place: begin a fresh 60-day trial from now and save it.
			if(!readData()){
				build_time = "@@@@";
				DayInstalled = System.currentTimeMillis();
				DaysExpired = DayInstalled + TimeToCheck*24*60;
				LastAccessed = System.currentTimeMillis();
				writeData();
			}
		}catch(NullPointerException npx){
			return ;
		}
		// Passing true lets checkValid restart the trial for a marker that sorts below "@@@@".
		checkValid(true);
		new CheckTask().start();
	}
	
	/**
	 * Returns false when neither file exists or reading throws, setting haveError only in the
	 * second case; a decryption failure still returns true but sets haveError.
	 */
	private boolean readData(){
		try{
			File f = new File(encryptedPath,filename);
			if (!f.exists()){
				f = new File(encryptedPath2,filename);
				if (!f.exists()){
					return (false);
				}
			}
			FileInputStream iif =new FileInputStream(f);
			encryptedData = new byte[iif.available()];
			while(iif.available() != 0)
				iif.read(encryptedData, 0, iif.available());
			iif.close();
			decryptData();
			return (true);
        }catch(Throwable tx){
        	haveError = true;
        }
        return (false);
	}
	
	private void decryptData(){
		// Cipher output carries one extra trailing zero byte, which falls after the last '|' and
		// is ignored by the parsing.
		String decryptedstr = new String(rc4_encrypt(encryptedData));
        try{
			// Fewer than six separators make substring throw, which the catch turns into
			// haveError.
			int indexF = decryptedstr.indexOf('|');
			int indexS = 0;
			String datas[] = new String[6];
			for(int i=0;i<6;i++){
				datas[i] = decryptedstr.substring(indexS,indexF);
				indexS = indexF+1;
				indexF = decryptedstr.indexOf('|',indexS);
			}
			build_time = datas[0];
			DayInstalled = Long.valueOf(datas[1]).longValue();
			LastAccessed = Long.valueOf(datas[2]).longValue();
			DaysExpired = Long.valueOf(datas[3]).longValue();
			long cksum = Long.valueOf(datas[4]).longValue();
			long len = Long.valueOf(datas[5]).longValue();
			// The checksum is recomputed over the first len characters, the four data fields with
			// their separators, as createData measured them; this return is the only path that
			// leaves haveError unset.
			if(cksum == calculate(decryptedstr.substring(0,(int)len)))
				return ;
        }catch(Throwable tx){
        }
        haveError = true;
	}

	private void writeData(){
		createData();
		writeDataToFile(encryptedPath, filename);
		writeDataToFile(encryptedPath2, filename);
	}

	private void writeDataToFile(String path, String file){
		try{
			File f = new File(path,file);
			// Creates missing directories and the file; any failure sets haveError, so the next
			// check expires the trial.
			if (!f.exists()){
				File pt = new File(path);
				pt.mkdirs();
				f.createNewFile();
			}
			FileOutputStream off =new FileOutputStream(f);
			off.write(encryptedData);
			off.flush();
			off.close();
        }catch(Throwable tx){
			haveError = true;
        }
	}

	private void createData() {
		StringBuffer datasb = new StringBuffer();
		datasb.append(build_time);datasb.append("|");
		datasb.append(Long.toString(DayInstalled));datasb.append("|");
		datasb.append(Long.toString(LastAccessed));datasb.append("|");
		datasb.append(Long.toString(DaysExpired));datasb.append("|");
		// Taken before the checksum is appended, so it covers only the first four fields;
		// "@@@@|1|2|3|" gives 11.
		long len = datasb.length();
		datasb.append(Long.toString(calculate(datasb.toString())));datasb.append("|");
		datasb.append(Long.toString(len));datasb.append("|");
		encryptedData = rc4_encrypt(datasb.toString().getBytes());
	}
  	
	/**
	 * Adds the signed bytes in the platform charset, so reordered text gives the same sum.
	 */
	private long calculate(String str){
		long result = 0;
		byte[] data = str.getBytes();
		for(int i=0; i<data.length; i++){
			result +=data[i];
		}
		return result;
	}

	/**
	 * Generate checksum using MessageDigest.getInstance("MD5")
	 *
	 * @param data Byte array
	 * @return Byte array containing the generated checksum
	 */
	public byte[] createChecksum( byte[] data ) throws Exception {
			MessageDigest algorithm = MessageDigest.getInstance("MD5");
			algorithm.update(data, 0, data.length);
			return algorithm.digest();
	}

  /**
	* RC4 symmetric cipher encryption/decryption
	*
	* @param icipher List of bytes to Encrypt/Decrypt
	* @return array Encrypted/Decrypted bytes in array form
	*/
  	public static byte[] rc4_encrypt(byte[] icipher) {

	    // The key is repeated cyclically to fill 256 entries, which are mixed into a permutation
	    // of 0..255.
	    String key = filename;
	    int x = 0;
	    int y = 0;
	    int[] key_bytes = new int[256];
	    int[] state_vector = new int[256];
	
	    for (int i=0; i<256; i++) {
	    	state_vector[i]=i;
	    	key_bytes[i]=((int)key.charAt(i%key.length()));
	    }
	
	    for (int i=0; i<256; i++) {
	    	y = (y + state_vector[i] + key_bytes[i])%256;
	    	int temp = state_vector[i];
	    	state_vector[i] = state_vector[y];
	    	state_vector[y] = temp;
	    }
	    // Output is one byte longer than the input and ends in zero; callers trim by a stored
	    // length or by the field layout.
	    byte[] ocipher = new byte[icipher.length+1];
	    x = y = 0;
	    int index = 0;
	    for ( ; index<icipher.length; index++) {
	    	x = (x+1)%256;
	    	y = (y+state_vector[x])%256;
	    	int temp = state_vector[x];
	    	state_vector[x] = state_vector[y];
	    	state_vector[y] = temp;
	    	int k = (state_vector[x] + state_vector[y]) %256;
	    	if(state_vector[k] == (int)icipher[index]) {
	    		ocipher[index] = (byte)icipher[index];
	    		continue;
	    	}else{
	    		ocipher[index] = (byte)(state_vector[k] ^ icipher[index]);
	    	}
	    }
	    ocipher[index] = 0;
	    return ocipher;
  	}

	private void checkValid(boolean exitOnFail){
		// After an error, reset to a record whose expiry equals its install time, leaving valid
		// false and daysRemaining -1, and save it without stamping the access time.
		if(haveError){
			haveError = false;
			valid = false;
			daysRemaining = -1;
			build_time = "@@@@";
			DayInstalled = System.currentTimeMillis();
			DaysExpired = DayInstalled;
			writeData();
			return;
		}
		curTime = System.currentTimeMillis();
		// With the normal marker the trial is valid only when now lies between install and expiry,
		// the last access is neither in the future nor before install, and the span is exactly 60
		// days.
		int check_res = build_time.compareTo("@@@@");
		if(check_res == 0){
			if(curTime >= DayInstalled && curTime <= DaysExpired &&
				curTime >= LastAccessed && DayInstalled <= LastAccessed &&
				(DaysExpired - DayInstalled) ==  TimeToCheck*24*60){
				valid = true;
			}else{
				valid = false;
			}
		}else if(check_res <0){
			if(exitOnFail){
				build_time = "@@@@";
				DayInstalled = System.currentTimeMillis();
				DaysExpired = DayInstalled + TimeToCheck*24*60;
				valid = true;
			}else{
				valid = false;
			}
		}else{
			valid = false;
		}
		if(valid){
			// Example: 10.5 days after install, integer division gives 10, so 50 days remain.
			daysRemaining = 60 - (int)((curTime-DayInstalled)/(TimeToCheck*24));
		}else{
			daysRemaining = -1;
		}

		// Stamped and saved even when invalid, so a clock later set before this time fails the
		// next check.
		LastAccessed = curTime;
		writeData();
	}
	
	private void checkTime(){
		// The thread wakes hourly, but this guard measures from the last real check.
		if( (System.currentTimeMillis() - lastCheckTime) < TimeToCheck ){
			return;
		}
		lastCheckTime = System.currentTimeMillis();
		try{
			// A missing file becomes an expired record rather than a new trial, unlike at startup.
			if(!readData()){
				haveError = false;
				build_time = "@@@@";
				DayInstalled = System.currentTimeMillis();
				DaysExpired = DayInstalled;
				writeData();
			}
		}catch(NullPointerException npx){
			haveError = true;
		}
		// With false, a marker that sorts below "@@@@" counts as invalid instead of restarting the
		// trial.
		checkValid(false);
		return;
	}
	
	/**
	 * Encodes the argument as "length|Base64 of cipher bytes", prints it, then decodes that string
	 * and prints the result.
	 */
	public static void main(String[] args){
		if(args.length<1){
			System.out.println("Usage: Emcrypt password");
			return;
		}
		byte[] ctxt = rc4_encrypt(args[0].getBytes());
		String enc64 = new String(Base64.encode(ctxt));
		StringBuffer encrypted_password = new StringBuffer();
		encrypted_password.append(Integer.toString(args[0].length()));encrypted_password.append("|");
		encrypted_password.append(enc64);
		System.out.println("Encrypted Password : " + encrypted_password);
		String encen = encrypted_password.toString();

		String decen;
		int stk = encen.indexOf('|');
		int sz = Integer.valueOf(encen.substring(0,stk)).intValue();
		 ctxt = Base64.decode(encen.substring(stk+1).getBytes());
		// The length prefix trims the trailing zero byte that rc4_encrypt adds.
		decen = new String(rc4_encrypt(ctxt)).substring(0,sz);
		System.out.println("Decrypted Password : " + decen);
		
	}

    /**
     * Produces the same "length|Base64" form as main.
     */
    public static String encryptPasword(String passwd){
		byte[] ctxt = rc4_encrypt(passwd.getBytes());
		String enc64 = new String(Base64.encode(ctxt));
		StringBuffer encrypted_password = new StringBuffer();
		encrypted_password.append(Integer.toString(passwd .length()));encrypted_password.append("|");
		encrypted_password.append(enc64);
		return (encrypted_password.toString());
    }

    /**
     * Returns null when '|' is missing or the prefix is not an integer.
     */
    public static String dencryptPasword(String encen){
		String decen;
		int stk = encen.indexOf('|');
		if(stk < 0 ){
			return (null);
		}
		String sz = encen.substring(0,stk);
		int sz2 = 0;
		try{
			sz2 = Integer.valueOf(sz).intValue();
		}catch(NumberFormatException ne){
			return (null);
		}
		byte[] ctxt = Base64.decode(encen.substring(stk+1).getBytes());
		decen = new String(rc4_encrypt(ctxt)).substring(0,sz2);
		return (decen.toString());
    }

    // Periodically re-reads and re-validates the stored trial data.
    private class CheckTask extends Thread{
    	/**
    	 * An interrupt during sleep leaves notInt true, so the finally block ends the thread;
    	 * otherwise checkTime runs once per hour.
    	 */
    	public void run(){
    		while(true){
	    		boolean notInt = false;
	    		try{
	    			notInt = true;
	    			Thread.sleep(TimeToCheck);
	    			notInt = false;
	    		}catch(InterruptedException ix){
	    		}finally{
	    			if(!notInt){
						checkTime();
	    			}else{
	    				return;
	    			}
	    		}
	    	}
    	}
	}
}

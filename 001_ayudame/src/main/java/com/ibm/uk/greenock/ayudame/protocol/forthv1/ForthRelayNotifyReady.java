package com.ibm.uk.greenock.ayudame.protocol.forthv1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Notifies the client to start a survey. Layout:
 * 			authType			u_int_8     OPEN_AUTH_FLAG => Open Authentication
 * 			sessionFlags		u_int_8		USE_UNICODE => use Unicode strings 
 * 			surveyURL			256 bytes	zero-padded string
 */
public class ForthRelayNotifyReady
{
	public static final int SURVEY_URL_SIZE =256;
	public static final byte OPEN_AUTH_FLAG = 0x02;    // 00000010
	public static final byte USE_UNICODE = 0x01;       // 00000001
	
	/**
	 * authType, sessionFlags and a 256-byte URL give 258 bytes.
	 */
	public static final int SIZE = 1 + SURVEY_URL_SIZE + 1;
	
	byte authType;           // 1 byte
	byte sessionFlags = 0;   // 1 byte   
	String surveyUrl = "";   // 256 bytes
	
	
	public ForthRelayNotifyReady()
	{
	}

	

	/**
	 * Creates a ForthRelayNotifyReady object from a byte array. To
	 * effectively use the object, you need to know how strings and numbers
	 * are represented in the byte array. 
	 * 
	 * @param recData a byte array containing at least SIZE consecutive bytes
	 * of data.
	 * @param bigEndian a flag indicating if the numbers in the data are in
	 * big endian or little endian order.
	 */
	public ForthRelayNotifyReady(byte[] recData, boolean bigEndian)
	{
		if ( recData.length < SIZE ) {
			throw new IllegalArgumentException();
		}
		int recDataIndex = 0;
		
		authType = recData[recDataIndex++];
		sessionFlags = recData[recDataIndex++];
		// The URL is taken from offset 2 and trimmed, which drops the trailing zero padding.
		String value = new String(recData, recDataIndex, SURVEY_URL_SIZE);
		surveyUrl = value.trim();
	}
	
	
	/**
	 * Writes 258 bytes but returns 256 + 2; the URL is truncated or zero-padded to exactly 256
	 * bytes.
	 */
	public long toByteArrayStream( ByteArrayOutputStream outputStream, boolean bigEndian)
		throws IOException
	{
		long bytesWrittenLong = 0;
		
		outputStream.write(authType);
		bytesWrittenLong += 1;
		
		outputStream.write(sessionFlags);
		bytesWrittenLong += 1;
		
		byte[] surveyUrlBytes = surveyUrl.getBytes();
		// Here padding is based on the byte length, so multi-byte characters still yield a field
		// of exactly 256 bytes.
		if (surveyUrlBytes.length >= SURVEY_URL_SIZE) {
			outputStream.write(surveyUrlBytes, 0, SURVEY_URL_SIZE);
		}else {
			outputStream.write(surveyUrlBytes);
			// Pad with zeros to the maximum size of the string
			for (int paddingBytes = SURVEY_URL_SIZE - surveyUrlBytes.length; paddingBytes > 0; paddingBytes--)
			{
				outputStream.write('\0');
			}
		}
		bytesWrittenLong += SURVEY_URL_SIZE;

		
		return bytesWrittenLong;
		
	}

	/**
	 * Produces a byte array with the data contained in the object
	 * @return the byte array
	 */
	public byte[] toBytes()
	{
		byte outputArray[] = new byte[SIZE];
		int outputArrayIndex = 0;
		int i;
		
		outputArray[outputArrayIndex++] = authType;
		
		outputArray[outputArrayIndex++] = sessionFlags;
		
		byte[] surveyUrlBytes = surveyUrl.getBytes();
		for (i=0; i<surveyUrlBytes.length && i < SURVEY_URL_SIZE; i++) {
			outputArray[outputArrayIndex + i] = surveyUrlBytes[i];
		}
		// ATTENTION: No padding with zeros if it's already at the size
		// limit or if its less than it. Fortunately the bytes already have
		// at init time the value zero warranteed by Java

		
		return outputArray;		
	}
	
	
	/**
	 * Sets the open authentication flag in this object 
	 */
	public void setOpenAuthentication() {
		// This assigns the whole byte rather than OR-ing the flag in, so any other bits in
		// authType are cleared.
		this.authType = OPEN_AUTH_FLAG;
	}

	/**
	 * Checks if the open authentication flag is set in this object
	 * @return true if the open authentication flag is set, false otherwise.  
	 */
	public boolean isOpenAuthentication() {
		return (authType & OPEN_AUTH_FLAG) != 0;
	}
	
	/**
	 * Marks the session to use unicode instead of ascii
	 */
	public void setUseUnicode() {
		this.sessionFlags |= USE_UNICODE;
	}

	
	/**
	 * Checks if the use unicode flag is set in this object
	 * @return true if the use unicode flag is set, false otherwise.  
	 */
	public boolean isUseUnicode() {
		return (sessionFlags & USE_UNICODE) != 0;
	}

	
	public String getSurveyUrl() {
		return surveyUrl;
	}


	/**
	 * Null is ignored so that surveyUrl never becomes null, which the serializers and parsers
	 * below depend on.
	 */
	public void setSurveyUrl(String surveyUrl) {
		if (surveyUrl != null) {
			this.surveyUrl = surveyUrl;
		}
	}
	
	
	/**
	 * Reads the surveyUrl and returns the value of the last "session="
	 * parameter, preceded by either {@code ?} or {@code &}, up to the next
	 * {@code &} or the end of the URL.
	 * 
	 * @return the value of the 'session=' parameter; if no 'session='
	 * parameter could be found, the part of the surveyUrl before its first
	 * {@code &} (or the whole surveyUrl).
	 */
	public String getSessionId() {
		
		Pattern paramPattern; 
		Pattern delimiterPattern;
		int paramStartPos, paramEndPos;
		
		// we have to find in the URL a parameter like sessiontoken like this:
		// ...?session=0002345ABCDE
		
		paramPattern  = Pattern.compile("(&|\\?)session=");
		delimiterPattern = Pattern.compile("&"); 
		Matcher matcher = paramPattern.matcher(this.surveyUrl);
		// take the last occurrence if "session=" appears more than once
		paramStartPos = 0;
		// Only the last match is kept, so for "a?session=1&session=2" the value returned is "2".
		while (matcher.find()) {
			paramStartPos = matcher.end();
		}
		
		matcher = delimiterPattern.matcher(this.surveyUrl);
		// The search starts after the parameter name; with no match it starts at 0, so "x&y"
		// returns "x".
		if (matcher.find(paramStartPos))
		{
			paramEndPos = matcher.start();
		}else {
			// if no & found, it must be the last parameter 
			paramEndPos = this.surveyUrl.length();
		}

		return this.surveyUrl.substring(paramStartPos, paramEndPos); 
	}
	
	
	/**
	 * Retrieves the web root containted in the surveyUrl
	 * @return the web root
	 */
	public String getRelayWebRoot() {

		int pathEndPos;
		Pattern slashPattern; 
		
		pathEndPos = this.surveyUrl.length();
		
		slashPattern  = Pattern.compile("/");
		Matcher matcher = slashPattern.matcher(this.surveyUrl);
		/* 
		 * Last slash in a URL is supposed to be before the
		 * parameters list, so we have to find all occurrences and take the
		 * last one.
		 */		
		while (matcher.find()) {
			pathEndPos = matcher.end();
		}
		return this.surveyUrl.substring(0, pathEndPos); 
	}
	
	
	
}

package com.ibm.uk.greenock.asset;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.jsp.JspWriter;

import org.apache.struts.upload.FormFile;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Tools used for asset collector processing
 */

public class Tools
{
	/**
	 * Characters by their ASCII code, so tokenisers and writers can name them without escape
	 * sequences.
	 */
	public static final char LF = (char)10;
	public static final char CR = (char)13;
	public static final char QUOTE = (char)34;
	public static final char COMMA = (char)44;
	public static final char SPACE = (char)32;
	public static final char TAB = (char)9;
	public static final char POUND = (char)35;
	public static final char BACKSLASH = (char)92;
	public static final char NULL_CHAR = (char)0;
	public static final char BACKSPACE = (char)8;
	public static final char FORM_FEED = (char)12;
	public static final char ESCAPE = (char)27;
	public static final char VERTICAL_TAB = (char)11;
	public static final char ALERT = (char)7;

	/**
	 * Turns only the empty string into null; a string of spaces is returned as it is.
	 */
	public static String SetBlankToNull(String _szStrToCheck)
	{
		if (null != _szStrToCheck)
		{
			if (_szStrToCheck.equalsIgnoreCase(""))
			{
				_szStrToCheck = null;
			}
		}
		return _szStrToCheck;
	}
	
	/**
	 * Picks the charset from a byte order mark in the first three bytes: FF FE gives UTF-16LE, FE
	 * FF gives UTF-16BE and EF BB BF gives UTF-8. Anything else, a file shorter than the mark, or
	 * a read failure gives US-ASCII.
	 */
	public static String getEncoding(File f)
	{
		String encoding = "US-ASCII";
		byte[] szByteArray = new byte[3];
		
		try
		{
			InputStream is = new FileInputStream(f);
			// Bytes not filled by a short read stay zero, so they can never match a mark.
			is.read(szByteArray,0, 3);
			if (szByteArray[0] == (byte)255 &&
				szByteArray[1] == (byte)254){
				encoding = "UTF-16LE";
	        /* BE Byte Order Marker */
			} else if (szByteArray[0] == (byte)254 &&
				szByteArray[1] == (byte)255){
				encoding = "UTF-16BE";
			}
			else if (szByteArray[0] == (byte)239 &&
					szByteArray[1] == (byte)187 &&
					szByteArray[2] == (byte)191){
	            encoding = "UTF-8";
	        }
			is.close();
			
		}
		catch (FileNotFoundException fnfe)
		{
		}
		catch (IOException ioe)
		{
		}
		
		return encoding;
	}
	
	public static String SetNullToBlank(String _szStrToCheck)
	{
		if (null == _szStrToCheck)
			_szStrToCheck = "";
		return _szStrToCheck;
	}

	/**
	 * Keeps only the digits and parses them, so "12-34a" gives 1234 and a minus sign is dropped.
	 * Null gives -1, blank gives 0, and no digits or more than fits in an int (for example
	 * "99999999999") gives -1 after a log line.
	 */
	public static int getIntValue(String _szStrToCheck)
	{
		int iReturn = -1;
		String szValues = "";
		String szValid = "0123456789";
		if (_szStrToCheck != null)
		{
			if (_szStrToCheck.trim().length() == 0)
				iReturn = 0;
			else
			{
				for (int i = 0; i < _szStrToCheck.length(); i++)
				{
					if (szValid.indexOf(_szStrToCheck.charAt(i)) != -1)
						szValues = szValues + _szStrToCheck.charAt(i);
				}
				try
				{
					// With no digits szValues is empty, which makes valueOf throw, so the result
					// stays -1.
					iReturn = Integer.valueOf(szValues).intValue();
				}
				catch (NumberFormatException nfe)
				{
					Log.console("Number format exception checking [" + szValues + "] error[" + nfe.getMessage() + "]");
				}
			}
		}
		return iReturn;
	}

	/**
	 * Keeps the characters of _szValue found in _szValidChars, in their order: ("(01) 23",
	 * "0123456789") gives "0123". If either argument is null the result is "".
	 */
	public static String getValidCharsInString(String _szValue, String _szValidChars)
	{
		String szReturn = "";
		if ( (_szValue != null) && (null != _szValidChars) )
		{
			for (int i = 0; i < _szValue.length(); i++)
			{
				if (_szValidChars.indexOf(_szValue.charAt(i)) != -1)
					szReturn += _szValue.charAt(i);
			}
		}
		return szReturn;
	}
	
	/**
	 * Same rules as getIntValue(String) but for a long: null gives -1, blank gives 0, and no
	 * digits or overflow gives -1.
	 */
	public static long getLongValue(String _szStrToCheck)
	{
		long iReturn = -1;
		String szValues = "";
		String szValid = "0123456789";
		if (_szStrToCheck != null)
		{
			if (_szStrToCheck.trim().length() == 0)
				iReturn = 0;
			else
			{
				for (int i = 0; i < _szStrToCheck.length(); i++)
				{
					if (szValid.indexOf(_szStrToCheck.charAt(i)) != -1)
						szValues = szValues + _szStrToCheck.charAt(i);
				}
				try
				{
					iReturn = Long.valueOf(szValues).longValue();
				}
				catch (NumberFormatException nfe)
				{
					Log.console("Number format exception checking [" + szValues + "] error[" + nfe.getMessage() + "]");
				}
			}
		}
		return iReturn;
	}

	/**
	 * Tool to update the access auth rights for all Menu actions to match the current applications properties settings
	 */
	public static void updateMenuActionAuth()
	{
		// Result rows are numbered from 1, so the loop runs from 1 to getRowCount().
		if (DBInfo.getInstance().hasTable("MENU_ACTIONS"))
		{
			Log.console("INFO","Updating MENU_ACTIONS authorities");
			ResultTable rst = Query.runQuery("SELECT DISTINCT QUERYKEY,NAME,MENU_ACTION,AUTHORITY,AUTH_PROPERTY FROM $#SCHEMA.MENU_ACTIONS WHERE AUTH_PROPERTY IS NOT NULL");
			for (int iRow=1;iRow < (rst.getRowCount()+1);iRow++)
			{
				String szProperty = rst.getString(iRow,"AUTH_PROPERTY");
				if (!isBlankOrNull(szProperty))
				{
					String szAuth = rst.getString(iRow,"AUTHORITY");
					String szNewAuth = Props.getInstance().getProperty(szProperty);
					// The compare ignores case, so a row is only rewritten when the property names
					// a different authority. The stored value is always upper case.
					if (!isBlankOrNull(szNewAuth) && !(szAuth.equalsIgnoreCase(szNewAuth)))
					{
						String szAction = rst.getString(iRow,"MENU_ACTION");
						String szName = rst.getString(iRow,"NAME");
						int iKey = rst.getInt(iRow,"QUERYKEY");
						String szUpdate = "UPDATE $#SCHEMA.MENU_ACTIONS SET AUTHORITY='" + szNewAuth.toUpperCase() + "' WHERE NAME='" + szName + "' AND MENU_ACTION='" + szAction + "' AND QUERYKEY=" + iKey + " AND AUTH_PROPERTY='" + szProperty + "'";
						DB.executeUpdate(szUpdate);
					}
				}
			}
		}
		else
			Log.console("ERROR","MENU_ACTIONS table was not found to update");
	}
	
	//=================================================================================================
	// RC4 stream cipher
	//=================================================================================================
	public static byte[] rc4_encrypt (byte[] key_int)
	{
		// Builds the state from a fixed key and returns an array one byte longer than the input,
		// with the last byte set to zero.
		int i = 0, j = 0, t = 0;
		String key = ".igs_sdc";
		int sbox[] = new int[256];
		int key_array[] = new int[256];
		int iCount;
		
		for (i=0; i<256; i++)
		{
			sbox[i]=i;
			// The key is repeated to fill all 256 entries.
			key_array[i] = key.charAt(i % key.length());
		}
		
		for (i=0; i<256; i++)
		{
			j=(j+sbox[i]+key_array[i]) % 256;
			t=sbox[i];
			sbox[i]=sbox[j];
			sbox[j]=t;
		}
		
		//===================================
		// Init done; start the encrpytion
		//===================================
		byte[] enc_val = new byte[key_int.length+1];
		i=j=0;
		
		for (iCount=0; iCount < key_int.length; iCount++)
		{
			i=(i+1) % 256;
			j=(j+sbox[i]) % 256;
			t=sbox[i];
			sbox[i]=sbox[j];
			sbox[j]=t;
			t=(sbox[i]+sbox[j]) % 256;
			
			// Where the keystream byte equals the input byte, that byte is copied through
			// unchanged instead of being XORed.
			if (sbox[t] == key_int[iCount])
			{
				enc_val[iCount] = key_int[iCount];
			}else
			{
				enc_val[iCount] = (byte)(sbox[t] ^ key_int[iCount]);
			}
			
		}
		enc_val[iCount] = 0x00; // Null terminate the output
		return(enc_val);
	}
	
	
	/**
	 * Tool to update the access auth rights for all Menu static items to match the current applications properties settings
	 */
	public static void updateMenuStaticItemsAuth()
	{
		if (DBInfo.getInstance().hasTable("MENU_STATIC_ITEMS"))
		{
			Log.console("INFO","Updating MENU_STATIC_ITEMS authorities");
			ResultTable rst = Query.runQuery("SELECT DISTINCT MENUKEY,AUTHORITY,AUTH_PROPERTY FROM $#SCHEMA.MENU_STATIC_ITEMS WHERE AUTH_PROPERTY IS NOT NULL");
			for (int iRow=1;iRow < (rst.getRowCount()+1);iRow++)
			{
				String szProperty = rst.getString(iRow,"AUTH_PROPERTY");
				if (!isBlankOrNull(szProperty))
				{
					String szAuth = rst.getString(iRow,"AUTHORITY");
					String szNewAuth = Props.getInstance().getProperty(szProperty);
					if (!isBlankOrNull(szNewAuth) && !(szAuth.equalsIgnoreCase(szNewAuth)))
					{
						int iKey = rst.getInt(iRow,"MENUKEY");
						String szUpdate = "UPDATE $#SCHEMA.MENU_STATIC_ITEMS SET AUTHORITY='" + szNewAuth.toUpperCase() + "' WHERE MENUKEY=" + iKey;
						DB.executeUpdate(szUpdate);
					}
				}
			}
		}
		else
			Log.console("ERROR","MENU_STATIC_ITEMS table was not found to update");
	}


	/**
	 * Tool to delete a directory recursively
	 */
	public static void delTree (File dir)
	{
		// Children are removed before their directory because File.delete only removes an empty
		// directory. Failed deletes are ignored.
		if (dir.isDirectory()) 
		{
			File files[] = dir.listFiles();
			for (int iLoop = 0; iLoop < files.length; iLoop++) {
				delTree (files[iLoop]);
			}
		}
		dir.delete();
	}

	/**
	 * Get the longest word in a string
	 * @param szText The big string
	 * @return int Length of longest String
	 */
	public static int getLongestWordLength(String szText)
	{
		// A single space is the only separator; tabs count as part of a word. A null argument
		// throws.
		int iLongestWordLen = 0;
		int iPos = 0;
		
		// If no spaces then we have 1 word so return length
		if (-1 == szText.indexOf(" "))
		{
			iLongestWordLen = szText.length();
		}
		else
		{
			boolean bMoreWords = true;
			while (bMoreWords)
			{
				// For "ab  cdef g" the words are 2, 4 and 1 long, so the result is 4. trim() drops
				// the run of spaces before the next word.
				if ((iPos = szText.indexOf(" ")) != -1)
				{
					if (iPos > iLongestWordLen)
						iLongestWordLen = iPos;
					szText = szText.substring(iPos).trim();
				}
				else
				{
					// The last word has no trailing space
					if (szText.length() > iLongestWordLen)
						iLongestWordLen = szText.length();
					bMoreWords = false;
				}
			}
		}
		
		return iLongestWordLen;
	}
	
	/**
	 * Remove single and double quotes from a string
	 * @param szText string to be cleaned
	 * @return String cleaned string
	 *
	 */
	public static String cleanString(String szText)
	{
		// Remove any single quotes
		szText = replaceSubStr(szText,"'","",true);
		// Remove any double quotes
		szText = replaceSubStr(szText,"\"","",true);
		return szText;
	}
	
	/**
	 * Only checks for four dot-separated parts of at most three characters each. The characters
	 * themselves are not checked, and StringTokenizer skips empty parts, so "1..2.3.4" counts as
	 * four parts.
	 */
	public static boolean isIPAddress(String szIPAddr)
	{
		boolean bValid = true;
		
		if (bValid)
		{
			if (!isBlankOrNull(szIPAddr))
			{
				java.util.StringTokenizer st = new java.util.StringTokenizer(szIPAddr,".");
				if (st.countTokens() == 4)
				{
					for (int iLoop = 1; iLoop <=4; iLoop++)
					{
						String szToken = st.nextToken();
						if (szToken.length() > 3)
						{
							Log.console("ERROR","Length of part[" + iLoop + "] of the ipaddress is greater than 3");
							bValid = false;
							break;
						}
					}
				}
				else
				{
					Log.console("ERROR","Did not get 4 parts from the IPAddress after parsing on the dot");
					bValid = false;
				}
			}
			else
			{
				Log.console("ERROR","IPAddress passed is blank or null");
				bValid = false;
			}
		}
		return bValid;
	}
	
	/**
	 * The name is upper-cased before the check, so FileType only matches when passed in upper
	 * case. Every other file loses all its dots and gets ".EG2" added: "data.txt" becomes
	 * "datatxt.EG2".
	 */
	public static void appendFiletype(String Directory, String FileType)
	{
		Log.console("INFO","Renaming  task");
		File dir = new File(Directory);

		if (dir.isDirectory())
		{
			String[] children = dir.list();
			Log.console("DEBUG","Found " + children.length + " files");
			for (int iFileCount=0; iFileCount < children.length; iFileCount++) 
			{
				if (children[iFileCount].toUpperCase().endsWith("." + FileType)) { 
					Log.console("DEBUG","Ignoring file "+children[iFileCount]);
				}
			    else
			    {
			    	String szFileName = replaceSubStr(children[iFileCount],".", "",true); 
					String szNewFileName = szFileName + "." + "EG2";
			    	
			    	Log.console("DEBUG","Renaming file "+children[iFileCount]+" to "+szNewFileName);
					boolean success = new File(dir, children[iFileCount]).renameTo(new File(dir, szNewFileName));
					if (success)
						Log.console("DEBUG","Successful");
			    }
			}
		}
	}
	
	/**
	 * Reads two hex digits per byte, or three when the group starts with "-", which parses as a
	 * negative value. "4142" gives "AB". Null or empty input gives null, and an odd trailing digit
	 * throws.
	 */
	public static String hexToString(String hex) {
		if (null != hex)
		{
			java.util.Vector<Byte> v = new java.util.Vector<Byte>();  
			int i = 0, j;  
			while (i < hex.length()) {
				j = hex.substring(i, i + 1).equals("-") ? 3 : 2;
				String hexnum = hex.substring(i, i + j); 
				i += j;  
				int hexNumber = Integer.parseInt(hexnum, 16);
				byte b = new Byte((byte)hexNumber);  
				v.add(Byte.valueOf(b));
			}  
			if (v.size() > 0) {  
				byte[] a = new byte[v.size()];  
				for (j = 0; j < v.size(); j++)
				{ 
					Byte b = v.elementAt(j);
					// Signed compare, so every byte below 0x20, including all negative ones,
					// becomes a space.
					if (b.byteValue() >= 0x20) // Replace control characters with spaces
						a[j] = b.byteValue();  
					else 
						a[j] = 0x20;
				}
				// Decoded with the platform default charset.
				return (new String(a)); 
			}
		}
		return null; 
	} 
	
	/**
	 * Tokens are separated by "~". Returns the token found at the lowest index from iStart; on a
	 * tie the token listed first wins, because the compare is strict. ("a=b;c", "=~;", 0) gives
	 * "=".
	 */
	public static String getFirstOccurance(String szFindIn, String szTokenList, int iStart)
	{
		String szReturn = null;
		java.util.StringTokenizer st = new java.util.StringTokenizer(szTokenList,"~");
		String szToken = null;
		int iPos = -1;
		int iFoundPos=-1;
		int iAt;
		int iTokenCount = st.countTokens();
		for (iAt=1;iAt<iTokenCount+1;iAt++)
		{
			szToken = st.nextToken();
			if (!isBlankOrNull(szToken))
			{
				iPos = szFindIn.indexOf(szToken, iStart);
				if ( (iPos != -1) && (iPos < iFoundPos || iFoundPos == -1) )
				{
					iFoundPos = iPos;
					szReturn = szToken.toString();
				}
			}
		}
		return szReturn;
	}
	
	/**
	 * Returns the first token in list order that starts at iStart, not the longest one, so a token
	 * listed before a longer token that begins with it hides that longer token. Empty tokens never
	 * occur because StringTokenizer skips them.
	 */
	public static String getFirstStartStringFromList(String szFindIn, String szTokenList, int iStart)
	{
		String szReturn = null;
		java.util.StringTokenizer st = new java.util.StringTokenizer(szTokenList,"~");
		String szToken = null;
		int iAt;
		int iTokenCount = st.countTokens();
		for (iAt=1;iAt<iTokenCount+1;iAt++)
		{
			szToken = st.nextToken();
			if (szFindIn.startsWith(szToken,iStart))
				return szToken;
		}
		return szReturn;
	}

	/**
	 * Returns how many digits lead the string: "123abc" gives 3, and "" or "abc" gives 0.
	 */
	public static int getLastConsecutiveNumPosition(String szFindIn)
	{
		boolean bContinue = true;
		String szNumber = "0123456789";
		int iPos = 0;
		
		while (bContinue)
		{
			if (iPos < szFindIn.length() && szNumber.indexOf(szFindIn.substring(iPos,iPos+1)) != -1)
				iPos++;
			else
				bContinue = false;
		}
		return iPos;
	}
	
	/**
	*	Method to return a complete file as a string
	*/
	public static String getFileAsString(String _szFilename)
	{
		String szFileContent = "";
		
		try
		{
			// Open input file
			java.io.FileReader fr = null;
			fr = new java.io.FileReader(_szFilename);
			java.io.BufferedReader br = new java.io.BufferedReader(fr);
			
			// Get data from file
			if (br.ready())
			{
				do
				{
					// Every line gets "\n" added, so CRLF endings become LF and the result always
					// ends with a newline. If a read fails, the text read so far is returned.
					szFileContent += br.readLine() + "\n";
				}
				while (br.ready());
			}
			
			// Close streams
			br.close();
			fr.close();
		}
		catch (FileNotFoundException fnfe)
		{
			Log.console("DEBUG","File[" + _szFilename + "] not found");
		}
		catch (IOException ioe)
		{
			Log.console("DEBUG","IO exception copying file[" + _szFilename + "]  to String -  " + ioe.getMessage());
		}
		return szFileContent;
	}

	/**
	*	Method to return a complete file as a Vector
	*/
	public static Vector getFileAsStringVector(String _szFilename)
	{
		Vector vReturn = new Vector();
		
		try
		{
			// Open input file
			java.io.FileReader fr = null;
			fr = new java.io.FileReader(_szFilename);
			java.io.BufferedReader br = new java.io.BufferedReader(fr);
			
			// Get data from file
			if (br.ready())
			{
				do
				{
					// Line ends are stripped. On failure the vector holds the lines read before
					// the error.
					vReturn.add(br.readLine());
				}
				while (br.ready());
			}
			
			// Close streams
			br.close();
			fr.close();
			
			Log.console("DEBUG","Completed copying file[" + _szFilename + "] to string vector");
		}
		catch (FileNotFoundException fnfe)
		{
			Log.console("DEBUG","File[" + _szFilename + "] not found");
		}
		catch (IOException ioe)
		{
			Log.console("DEBUG","IO exception copying file[" + _szFilename + "]  to String -  " + ioe.getMessage());
		}
		return vReturn;
	}
	
	/**
	 * 
	 * Returns a file as a byte array
	 * 
	 */
	public static byte[] getFileAsByteArray(File _File) 
	{
		// Null for anything that is not an existing regular file, and for read errors.
		if (_File.isFile()) 
		{
			try 
			{
				InputStream file = new FileInputStream(_File);
				byte[] contents = getByteArray(file);
				file.close();
				return contents;
			} 
			catch (FileNotFoundException fnfe) 
			{
				Log.console("DEBUG", "File not found: " + _File);
				return null;
			} 
			catch (IOException ioe) 
			{
				Log.console("DEBUG", "IOException: " + ioe.getMessage());
				return null;
			}
		}
		else 
		{
			return null;
		}
	}
	
	
	/**
	 * 
	 * Converts an input stream to a byte array
	 * 
	 */
	public static byte[] getByteArray(InputStream _is) 
	{
		// Reads one byte at a time until end of stream and does not close the stream. On an
		// IOException the bytes read so far are returned.
		int next = 0;
		ByteArrayOutputStream bas = new ByteArrayOutputStream();
		try 
		{
			while ((next = _is.read()) != -1) 
			{
				bas.write(next);
			}
		} 
		catch (IOException ioe) 
		{
			Log.console("ERROR", "IOException while creating byte array from InputStream");
		}
		return bas.toByteArray();
	}
	
	
	/**
	 * 
	 * Saves a file to the filesystem
	 * 
	 */	
	public static void saveFile(FormFile _FormFile, File _OutputPath) 
	{
		try 
		{
			Log.console("DEBUG","Writing file " + _FormFile.getFileName() + " to " + _OutputPath.getPath());
			Tools.writeFile(_FormFile.getInputStream(), _OutputPath, _FormFile.getFileName());
		}
		catch (FileNotFoundException fnfe) 
		{
			Log.console("ERROR", "FileNotFoundException - " + fnfe.getMessage());
		}
		catch (IOException ioe) 
		{
			Log.console("ERROR", "IOException whilst saving file -" + ioe.getMessage());
		}
	}

	/**
	 * 
	 * Parse a XML file
	 * 
	 */
	public static Document parse(String _File) 
	{
		// Returns null on any failure, including running out of memory.
		org.apache.xerces.parsers.DOMParser parser	= new org.apache.xerces.parsers.DOMParser();
		try 
		{
			parser.setFeature("http://apache.org/xml/features/allow-java-encodings", true);
			// Do not resolve external entities
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// The path is turned into a file URL, so _File is expected to be a filesystem path,
			// not a URL.
			parser.parse("file:///" + _File);
			return parser.getDocument();
		}
		catch (SAXException sax) 
		{
			Log.console("ERROR", "SAX Exception parsing the file:" + sax.getMessage());
		}
		catch (IOException ioe) 
		{
			Log.console("ERROR", "IO Exception parsing the file:" + ioe.getMessage());
		}
		catch (OutOfMemoryError oome) 
		{
			Log.console("ERROR", "OutOfMemoryError parsing the file");
			return null;
		}
		catch (Exception e) 
		{
			Log.console("ERROR", "Unknown exception parsing the file:" + e.getMessage());
		}
		return null;
	}

	
	/**
	* Method to parse an input stream
	*/
	public static Document parse(InputStream _is) 
	{
		org.apache.xerces.parsers.DOMParser parser	= new org.apache.xerces.parsers.DOMParser();
		try 
		{
			parser.setFeature("http://apache.org/xml/features/allow-java-encodings", true);
			// Do not resolve external entities
			parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parser.parse(new org.xml.sax.InputSource(_is));
		}
		catch (SAXException sax) 
		{
			Log.console("ERROR", "SAX Exception parsing the inputstream:" + sax.getMessage());
		}
		catch (IOException ioe) 
		{
			Log.console("ERROR", "IO Exception parsing the inputstream:" + ioe.getMessage());
		}
		catch (OutOfMemoryError oome) 
		{
			Log.console("ERROR", "OutOfMemoryError parsing the inputstream");
			return null;
		}
		catch (Exception e) 
		{
			Log.console("ERROR", "Unknown exception parsing the inputstream:" + e.getMessage());
		}
		// Also reached after a logged exception, in which case the result is whatever document the
		// parser holds, possibly null.
		return parser.getDocument();
	}


	/**
	* Method to stream file to output stream
	*/
	public static void streamFile(File _file, OutputStream _os) 
	{
		if (_file.isFile()) 
		{
			Log.console("DEBUG", "Opening file - " + _file.getName());
			try 
			{
				Log.console("DEBUG", "Length of file = " + _file.length());
				FileInputStream fis = new FileInputStream(_file);
				IOStreamCopy isc = new IOStreamCopy(fis, _os);
				Log.console("DEBUG", "Streaming file to outputstream");
				// The copy runs on its own thread; join() waits for it to finish so fis is not
				// closed while it is still being read.
				isc.start();
				Log.console("DEBUG", "Waiting for completion...");
				isc.join();
				Log.console("DEBUG", "Completed processing streamcopy");
				fis.close();
			} 
			catch (InterruptedException ie) 
			{
				Log.console("ERROR", "Interrupted Exception thrown " + ie.getMessage());
			}
			catch (FileNotFoundException fnfe) 
			{
				Log.console("ERROR", "Log file not found Exception " + fnfe.getMessage());
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		} 
	}

	/**
	* Method to stream file to output stream
	*/
	public static void streamFile(String _szFile, OutputStream _os) 
	{
		if (null != _szFile)
		{
			streamFile(new File(_szFile),_os);
		}
	}
	
	
	/**
	 * Returns just the name part for an existing regular file, null for anything else, and null
	 * for null.
	 */
	public static String getFileName(String _szFile) 
	{
		if (null != _szFile)
		{
			Log.console("DEBUG", "Opening file - " + _szFile);
			File file = new File(_szFile);
			if (file.isFile()) 
			{
				_szFile = file.getName();
			}
			else
			{
				_szFile = null;
			}
		}
		return _szFile;
	}
	
	

	/**
	* Writes an HTML page that alerts the message and goes back in the browser history
	*/
	public static void sendMessage(String _szHeader, String _szMessage, java.io.PrintWriter _pw)
	{	
		_pw.write("<HTML>"); 
      	_pw.write("<HEAD>"); 
    	_pw.write("<title>" + _szHeader + "</title>\n"); 
		_pw.write("<script language=\"javascript\">\n"); 
		_pw.write("<!--\n"); 

		_pw.write("function replaceURL () {\n"); 
		_pw.write("\t\talert(\"" + _szMessage + "\");\n"); 
		_pw.write("\t\thistory.back();\n");
		_pw.write("}\n"); 
		
		_pw.write("\n"); 
		_pw.write("  // Start timer\n"); 
		// Runs as soon as the script is parsed, so the alert appears and the browser goes back
		// straight away.
		_pw.write(" replaceURL();\n"); 

		_pw.write("  // -->\n"); 
		_pw.write("</script>\n"); 

		
		_pw.write("</HEAD>\n"); 
		
		_pw.write("<BODY bgcolor=white>\n"); 
		_pw.write("<noscript>"); 
		_pw.write("This page uses JavaScript"); 
		_pw.write("Please enable it or upgrade your browser");
		_pw.write("</noscript>");
		
		//Messages in between <CENTER> and </CENTER> tags 
		_pw.write("<CENTER>\n"); 
		_pw.write(_szMessage); 
		_pw.write("\n<BR/>"); 
		_pw.write("Please press back on your browser to return to the previous screen"); 
		_pw.write("\n<BR/>"); 
		_pw.write("\tYou will be automatically transferred back to the previous web page in 5 seconds.");
		_pw.write("\n<p>");
		_pw.write("\tClick <A href=\"javascript:history.back()\">here</A> if you are not transferred.");
		_pw.write("\n<p>");
		
      	_pw.write("\n</CENTER>"); 
    	_pw.write("</BODY>"); 
       //Closing tags of HTML page 
      	_pw.write("</HTML>"); 
      	_pw.flush(); 
      	_pw.close(); 
	}

	
	/**
	 * Unlike the OutputStream version, the FileInputStream here is not closed by this method.
	 */
	public static void streamFile(String _szFile, JspWriter _jw) 
	{
		if (null != _szFile)
		{	
			Log.console("DEBUG", "Opening file - " + _szFile);
			File file = new File(_szFile);

			if (file.isFile()) 
			{
				try 
				{
					Log.console("DEBUG", "Length of file = " + file.length());
					IOStreamCopy isc = new IOStreamCopy(new FileInputStream(file), _jw);
					Log.console("DEBUG", "Streaming file to outputstream");
					isc.start();
					Log.console("DEBUG", "Waiting for completion...");
					isc.join();
					Log.console("DEBUG", "Completed processing streamcopy");
				} 
				catch (InterruptedException ie) 
				{
					Log.console("ERROR", "Interrupted Exception thrown " + ie.getMessage());
				}
				catch (FileNotFoundException fnfe) 
				{
					Log.console("ERROR", "Log file not found Exception " + fnfe.getMessage());
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			} 
		}
	}

	

	/**
	* Method to sort a range of a vector using the given comparator
	*/
	public static void QuickSort(Vector v, int p, int r, java.util.Comparator c)
	{
		// Nothing to sort in an empty or single element range
		if (r <= p)
			return;
	    int i = p;
	    int j = r;
	    Object pivot = v.elementAt((p + r) / 2);
	
	    while (i <= j) {
	        // Check to see if we are out of bounds on the vector
	        while ( (i < r) && (c.compare(v.elementAt(i), pivot) < 0)) {
	            i++;
	        }
	        // Check for out of bounds on the other side
	        while ( (j > p) && (c.compare(v.elementAt(j), pivot) > 0)) {
	            j--;
	        }
	
	        // Swap if we are not crossed the encounters.
	        if (i <= j) {
	            swap(v, i, j);
	            i++;
	            j--;
	        }
	     }
	
	    // Check to make sure we're not pointing within this partition
	    if (p < j) {
	        QuickSort(v, p, j, c);
	    }
	    if (i < r) {
	        QuickSort(v, i, r, c);
	    }	
	}
	/** 
	 * The swap method swaps the contents of two elements in a vector.
	 * @param elements 
	 *        The vector of elements where the objects to be swapped are located.
	 * @param index1 
	 *        The 0-relative index of the first element to be swapped.
	 * @param index2 
	 *        The 0-relative index of the other element to be swapped.
	 */
	public static void swap(Vector elements, int index1, int index2)
	{
	    Object tempObject = elements.elementAt(index1);
	    elements.setElementAt(elements.elementAt(index2), index1);
	    elements.setElementAt(tempObject, index2);
	}

	public static void sort(java.util.Vector v, java.util.Comparator c)
	{
		// An empty vector gives r = -1, which the r <= p check turns into no work.
		QuickSort(v,0,v.size() - 1, c);
	}
	

	/**
	 * Cached on first use by split().
	 */
	static Class toolsClass;

	/**
	 * Splits the source file into eg2 files by running the parser named by
	 * the eg.parser property in the directory of the source file.
	 *  
	 * @param _sourceFile file to split
	 * @return exit code of the parser, or -1 if it could not be run
	 */
	public static int split (File _sourceFile) 
	{
		int iReturnValue = -1;
		java.net.URL perlSource;

		Log.console("DEBUG", "Splitting file");

			// The eg.parser property is resolved as a resource relative to this class.
			perlSource =  ((toolsClass == null) ? (toolsClass = classForName("com.ibm.uk.greenock.asset.Tools")) : toolsClass)
		.getResource (Props.getInstance().getProperty("eg.parser"));

		try {
			// Strip a leading slash from the resource path
			String[] args = new String[] {
				perlSource.getFile()
					.substring (perlSource.getFile().charAt (0) == '/' ? 1 : 0),
				_sourceFile.getName()
			};
			
			// Runs in the source file's directory and passes only the file name, so output files
			// land beside the source. A missing resource gives a null URL, which is caught below
			// as an NPE.
			Process p = Runtime.getRuntime().exec (args, null, _sourceFile.getParentFile());
			iReturnValue = p.waitFor();
		}catch (NullPointerException npe)
		{
			Log.console("ERROR", "Could not find the " + perlSource + " url to run");
		}	
		catch (InterruptedException ie)
		{
		  Log.console("ERROR", "Interupted while waiting for file split to occur");
		  Log.console("ERROR", "Error was " + ie.getMessage());
		}
		catch(IOException io)
		{
		  Log.console("ERROR", "IOException whilst splitting eg2 file");	
		  Log.console("ERROR", "Error was " + io.getMessage());
		}
		return iReturnValue;
	}

	/**
	 * Method to get a temp directory to use when processing files
	 * @return File that is the new directory
	 */
	public static File getTempDir() 
	{
		// The name is "eg." plus a random int in hex. If that directory already exists it is
		// reused, and the result of mkdir is not checked.
		java.util.Random r = new java.util.Random();
		String tempDir = System.getProperty("java.io.tmpdir");	// Get the temporary directory
		File d = new File(tempDir);									// get the directory it represents so we can create off it
		File f = new File(d, "eg." + Integer.toHexString(r.nextInt()));// Make a new directory with a random name
		if (!f.exists())
			f.mkdir();												// Create the new directory
		return f;
	}

	/**
	 * Method to write an input stream to a file in a directory
	 * @param is stream to write
	 * @param directory directory to write the file in
	 * @param fileName name of the file
	 * @return the file written
	 */
	public static File writeFile(InputStream is, File directory, String fileName) 
	{
		File f 				= null;
		try
		{
			
			File target = new File(directory, fileName);
			// Rejects names such as "../x" that resolve outside directory. A null directory skips
			// the check.
			if (!isInDirectory(directory, target))
				throw new IOException("File name [" + fileName + "] is outside directory " + directory.getPath());
			// Set only after the check, so a rejected name returns null. A non-null result does
			// not by itself prove the write completed.
			f = target;											// New temp file as a place to write stream to
			BufferedInputStream fi	= new BufferedInputStream(is);	// Buffer the input stream
			// Creation of fileoutputstreams
			BufferedOutputStream fo = new BufferedOutputStream(new FileOutputStream(f));

			// Buffer size only affects speed; each chunk written is bounded by the bytes actually
			// read.
			byte[] buf = new byte[35000];
			int len;
			
			while ((len = fi.read(buf)) != -1) 
			{
				fo.write(buf, 0, len);
			}

			fi.close();
			fo.close();
		}
		catch (FileNotFoundException e)
		{
			Log.console("ERROR", "FileNotFoundException - Failed to get find file :" + e.getMessage());			
		}
		catch (IOException e)
		{
			Log.console("ERROR", "IOException - Failed to create temp file :" + e.getMessage());			
		}
		return f;
	}

	/**
	 * Method to write a file's contents from a string
	 * @param szWriteFileStr contents to write, encoded as UTF-8
	 * @param directory directory to write the file in
	 * @param fileName name of the file
	 * @return the file written
	 */
	public static File writeFileFromString(String szWriteFileStr, File directory, String fileName) 
	{
		File f 				= null;
		try
		{
			
			File target = new File(directory, fileName);
			if (!isInDirectory(directory, target))
				throw new IOException("File name [" + fileName + "] is outside directory " + directory.getPath());
			f = target;											// New temp file as a place to write stream to
			// The string is always written as UTF-8, whatever the platform charset.
			ByteArrayInputStream fi	= new ByteArrayInputStream(szWriteFileStr.getBytes("UTF-8"));	// Stream over the string bytes
			// Creation of fileoutputstreams
			BufferedOutputStream fo = new BufferedOutputStream(new FileOutputStream(f));

			byte[] buf = new byte[35000];
			int len;
			
			while ((len = fi.read(buf)) != -1) 
			{
				fo.write(buf, 0, len);
			}

			fi.close();
			fo.close();
		}
		catch (FileNotFoundException e)
		{
			Log.console("ERROR", "FileNotFoundException - Failed to get find file :" + e.getMessage());			
		}
		catch (IOException e)
		{
			Log.console("ERROR", "IOException - Failed to create temp file :" + e.getMessage());			
		}
		return f;
	}

	/**
	 * method to take a long string and produce a new one replacing all
	 * occurances of one substring with another.
	 *
	 * @param  target String - long string to replace occurances in
	 * @param  oldStr String - String to replace
	 * @param  newStr String - String to insert
	 * @param  all	  boolean - Replace all occurances? or just the first.
	 */
	public static String replaceSubStr(String target,String oldStr,String newStr, boolean all) 
	{
		return(replaceSubStr(target,oldStr,newStr,all,true));
	}

	/**
	 * method to take a long string and produce a new one replacing all
	 * occurances of one substring with another.
	 *
	 * @param  target String - long string to replace occurances in
	 * @param  oldStr String - String to replace
	 * @param  newStrInt replacement string as int
	 * @param  all	  boolean - Replace all occurances? or just the first.
	 */
	public static String replaceSubStr(String target,String oldStr,int newStrInt,boolean all) 
	{
		return(replaceSubStr(target,oldStr,Integer.toString(newStrInt),all));
	}

	/**
	 * method to take a long string and produce a new one replacing all
	 * occurances of one substring with another.
	 *
	 * @param  target String - long string to replace occurances in
	 * @param  oldStr String - String to replace
	 * @param  newStrDouble replacement string as double
	 * @param  all	  boolean - Replace all occurances? or just the first.
	 */
	public static String replaceSubStr(String target,String oldStr,double newStrDouble,boolean all) 
	{
		return(replaceSubStr(target,oldStr,Double.toString(newStrDouble),all));
	}
	

	/**
	 * method to take a long string and produce a new one replacing all
	 * occurances of one substring with another.
	 *
	 * @param  target String - long string to replace occurances in
	 * @param  oldStr String - String to replace
	 * @param  newStr String - String to insert
	 * @param  all	  boolean - Replace all occurances? or just the first.
	 * @param  cs	  boolean - is the case sensitive or not.
	 */
	public static String replaceSubStr(String target,String oldStr,String newStr, 
				boolean all,boolean cs) 
	{
				// check and see if everything is as it should be.
		if(target == null || oldStr == null || oldStr.length() == 0 
					|| newStr == null) {
			if (target == null){
				Log.console("ERROR", "replaceSubStr - Main string parameter was passed as null");
				return target;
			}
			else if (oldStr == null || oldStr.length() == 0)
			{
				Log.console("ERROR", "replaceSubStr - Old string parameter was passed as null or empty");
				return target;
			}
			else
			{
				Log.console("ERROR", "replaceSubStr - New string parameter was passed as null");
				return target;			
			}
		}

				// setup some local variables.
		StringBuffer temp = null;
		int startIdx = 0;
		int idxOld = -1;
		String target2;

				// if we are case insensetive then uppercase everything
		if(!cs) 
		{
			// For a case-insensitive search, indexes come from the upper-case copy, but the text
			// copied into the result comes from the original target, so the case of kept text is
			// preserved.
			oldStr = oldStr.toUpperCase();
		}

				// loop around the original string looking for occurances of
				// the substring, replacing all or just the first.
		while(true) 
		{
			if(cs) 
			{
				idxOld = target.indexOf(oldStr,startIdx);
			} 
			else 
			{
				target2 = target.toUpperCase();
				idxOld = target2.indexOf(oldStr,startIdx);
			}

			if(idxOld == -1) 
			{
				break;
			}

			if(temp == null) 
			{
				temp = new StringBuffer(); 
			}

			temp.append(target.substring(startIdx,idxOld));
			temp.append(newStr);

			startIdx = idxOld+oldStr.length();

			if(!all) 
			{
				break;
			}
		}		

				// if we didnt open the string buffer then there 
				// were no occurances of the substring. Its nice to
				// return the same string back if at all possible.
		if(startIdx == 0) 
		{
			// No match returns the same String object that was passed in.
			return target;
		}

				// finish putting the string together 
		temp.append(target.substring(startIdx));

				// convert to string and return.
		return(new String(temp));
	}


	/**
	 * Method: getValue
	 * 
	 * Description: Return a string from one value if it is not null or blank
	 * or the old value (blank if null) otherwise
	 * 
	 * 
	 * */
	public static String getValue(String _newValue, String _oldValue)
	{
		if (null == _oldValue)
			_oldValue = "";

		if (null == _newValue)
			_newValue = _oldValue;

		if (_newValue.equalsIgnoreCase(""))
			_newValue = _oldValue;

		return _newValue;
	}
	
	/**
	 * -1 means "not set", matching what getIntValue(String) returns for null or unparseable input.
	 */
	public static int getIntValue(int _newValue, int _oldValue)
	{
		if (-1 != _newValue)
			return _newValue;
		else
			return _oldValue;
	}
	
	
	/**
	 * Method: getStringFromIntegerSet
	 * 
	 * Description: Returns a string from a Set object of Integers, with a comma
	 * between each Set entry.
	 * e.g. if the Set has three values 1 2 3 the method returns 1,2,3
	 * 
	 * */
	public static String getStringFromIntegerSet(Set _set)
	{
		// Null for an empty set, not "". Elements come in the set's iteration order, and a
		// non-Integer element throws ClassCastException.
		String szUpdateString = null;
		Iterator itr = _set.iterator();
		while (itr.hasNext())
		{
			if (null == szUpdateString)
				szUpdateString = ((Integer)itr.next()).toString();
			else
				szUpdateString = szUpdateString + "," +  (((Integer)itr.next()).toString());
		}	
		return szUpdateString;
	}

	/**
	 * Method: getStringFromIntegerArray
	 * 
	 * Description: Returns a string from a Integer array object. For each entry in the Integer array it adds the entry value.
	 * It adds a comma between each entry.
	 * e.g. if the array has three values 1 2 3 the method return 
	 * 1,2,3
	 * 
	 * 
	 * 
	 * */
	public static String getStringFromIntegerArray(Integer[] _array)
	{
		// Null for an empty array. A null element is written as "null".
		String szUpdateString = null;
		for (int x=0;x<_array.length;x++)
		{
			if (null == szUpdateString)
				szUpdateString = String.valueOf(_array[x]);
			else
				szUpdateString = szUpdateString + "," +  String.valueOf(_array[x]);
		}	
		return szUpdateString;
	}

	/**
	 * Method: getStringFromIntegerSet
	 * 
	 * Description: Returns a string from a Set object of Integers, with a comma
	 * between each Set entry.
	 * It stops at the max number of set entries specified by iNum.
	 * e.g. if the Set has three values 1 2 3 and iNum was 2 the method returns 1,2
	 * 
	 * */
	public static String getStringFromIntegerSet(Set _set,int iNum)
	{
		String szUpdateString = null;
		int iAt = 0;
		Iterator itr = _set.iterator();
		while (itr.hasNext())
		{
			// iAt is at least 1 when it is compared, so an iNum of 0 or less never stops the loop
			// and every element is returned.
			iAt++;
			if (null == szUpdateString)
				szUpdateString = ((Integer)itr.next()).toString();
			else
				szUpdateString = szUpdateString + "," +  (((Integer)itr.next()).toString());
			if (iAt == iNum)
				break;
		}	
		return szUpdateString;
	}
	
	/**
	 * Method: isBlankOrNull
	 * 
	 * Description: Returns true if the string passed is either null or it is blank
	 * 
	 * 
	 * */
	public static boolean isBlankOrNull(String _SourceStr)
	{
		boolean bBlankOrNull = false;
		if (null == _SourceStr)
			bBlankOrNull = true;
		else if (_SourceStr.equalsIgnoreCase(""))
			bBlankOrNull = true;
		return bBlankOrNull;
	}
	
	
	/**
	 * Method: isTrue
	 * 
	 * Description: Returns true if the string passed is true
	 * Represents as boolean the value of the passed string
	 * 
	 * 
	 * */
	public static boolean isTrue(String _szVal)
	{
  		// Wrapping in "~" forces a whole-word match, so "YE" does not match inside "~YES~". Case
  		// and surrounding spaces are ignored. A value in neither list, null and blank all give
  		// false.
  		if (!Tools.isBlankOrNull(_szVal))
  		{	
  			String szSearchString = "~" + _szVal.toUpperCase().trim() + "~";
  			String szTrue		  = "~Y~YES~TRUE~ON~1~OK~CORRECT~VALID~T~VRAI~OUI~ONE~YEP~";
  			String szFalse		  = "~N~NO~FALSE~OFF~0~NOPE~FAUX~F~NONE~INVALID~INCORRECT~NOT~F~NONE~ZERO~";
  			if (szTrue.indexOf(szSearchString) != -1)
  				return true;
  			if (szFalse.indexOf(szSearchString) != -1)
  				return false;
  		}
  		return false;
	}


	/**
	 * 
	 * Returns true if the string is false
	 * 
	 */
	public static boolean isFalse(String _a)
	{
		// Plain negation, so values that are neither true nor false words also count as false.
		return (!isTrue(_a));
	}
	
	
	/**
	 * Method to base64 encode a simple string
	 * @param s string to encode
	 * @return the base64 encoded string
	 */
	public final static String base64Encode(String s)
	{
		// Uses the platform default charset to get the bytes.
		if (s == null)
		{
			return null;
		}
	
		byte[] data = s.getBytes();
		return new String(base64Encode(data));
	}

	/**
	 * Method to change simple case binary bytes to base64 bytes.
	 * @param data bytes to encode
	 * @return the base64 encoded bytes
	 */
	public final static byte[] base64Encode(byte[] data)
	{
		if (data == null)
		{
			return null;
		}
		
		// Four characters for every started group of three bytes: 5 bytes give 8 characters, the
		// last one '='.
		byte[] result = new byte[(((data.length + 2) / 3) * 4)];
		int j = 0;
		int i = 0;
	
		while (i < (data.length - 2))
		{
			// Bytes are promoted to int with sign extension before shifting, so & 63 is what keeps
			// only the wanted six bits for negative bytes.
			result[j++] = (byte) ((data[i] >>> 2) & 63);
			result[j++] = (byte) ((((data[i + 1] >>> 4) & 15) | (data[i] << 4)) & 63);
			result[j++] = (byte) ((((data[i + 2] >>> 6) & 3) | (data[i + 1] << 2)) & 63);
			result[j++] = (byte) (data[i + 2] & 63);
			i += 3;
		}
	
		if (i < data.length)
		{
			result[j++] = (byte) ((data[i] >>> 2) & 63);
			if (i < (data.length - 1))
			{
				result[j++] = (byte) ((((data[i + 1] >>> 4) & 15) | (data[i] << 4)) & 63);
				result[j++] = (byte) ((data[i + 1] << 2) & 63);
			}
			else
			{
				result[j++] = (byte) ((data[i] << 4) & 63);
			}
		}
	
		// Maps each six-bit value to A-Z, a-z, 0-9, '+' and '/'. "Man" encodes to "TWFu".
		for (int k = 0; k < j; k++)
		{
			if (result[k] < 26)
			{
				result[k] += 'A';
			}
			else
			{
				if (result[k] < 52)
				{
					result[k] += 'a' - 26;
				}
				else
				{
					if (result[k] < 62)
					{
						result[k] += '0' - 52;
					}
					else
					{
						if (result[k] < 63)
						{
							result[k] = '+';
						}
						else
						{
							result[k] = '/';
						}
					}
				}
			}
		}
	
		// Slots not filled by the tail group are padding: one byte left over gives "==", two give
		// "=".
		for (; j < result.length; j++)
		{
			result[j] = '=';
		}
	
		return result;
	}

	
	/**
	 * Method: countBytes
	 * 
	 * Count the number of bytes in the stream
	 * */
	public static int countBytes (java.io.InputStream is)
	{
		// Reads the stream to its end, so it is used up afterwards, and holds every byte in memory
		// meanwhile.
		return getByteArray (is).length;
	}
	
	
	/**
	 * Util to get a list from a the elements in a comma del string passed
	 * 
	 * @param _szCommaDelStrList comma delimited string
	 * @return list of the elements
	 */
	public static List getListFromCommaDelStr(String _szCommaDelStrList)
	{
		List list = new ArrayList();
		// StringTokenizer drops empty fields, so "a,,b" gives [a, b]. A null argument throws.
		StringTokenizer st = new StringTokenizer(_szCommaDelStrList, ",");
		while (st.hasMoreTokens())
			list.add(st.nextToken());
		return list;
	}	
	
	/**
	 * Util to get a list from a the elements in a delimited string passed
	 * 
	 * @param _szDelStrList delimited string
	 * @param _Delim delimiter characters
	 * @return list of the elements
	 */
	public static List getListFromDelStr(String _szDelStrList, String _Delim)
	{
		List list = new ArrayList();
		// Each character of _Delim is a separate delimiter, and empty fields are dropped as above.
		StringTokenizer st = new StringTokenizer(_szDelStrList, _Delim);
		while (st.hasMoreTokens())
			list.add(st.nextToken());
		return list;
	}	
	
	public static boolean isInteger(String str) 
	{
		boolean result = true;
		try {
		   // Integer.parseInt throws NumberFormatException for null too, so null gives false.
		   // Leading and trailing spaces also give false.
		   Integer.parseInt(str);
		} catch (NumberFormatException nfe) {
		   result = false;
		}
		return result;
	}
	
    /*
     * Utility method for converting stack trace to String.
     *
     **/
    public static String stackToString(Exception e)
    {
        String retStr = "";
        try 
        {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            // Framed by "------" lines with CRLF endings.
            retStr = "------\r\n" + sw.toString() + "------\r\n";
        }
        catch (Exception ex) 
        {
            retStr = "bad stack2string";
        }
        return retStr;
    }
    
    /**
     * Pads on the left and never truncates: ("7", 3, '0') gives "007", and ("1234", 3, '0') gives
     * "1234".
     */
    public static String pad(String str, int pad_length, char pad_char)
    {
        int padval = pad_length - str.length();
        if(padval <= 0)
            return str;
        
        StringBuffer buf = new StringBuffer(pad_length);
        for(int i = 0; i < padval; i++)
        {
            buf.append(pad_char);
        }
        buf.append(str);
        return buf.toString();
    }
	
	/**
	 * Tool to get a query string form a URL into a hashmap
	 * 
	 * @param szQueryString query string to split
	 * @return map of the decoded parameters
	 */
	 public static Map getParams(String szQueryString)
	 {
		Map m = new HashMap();
		
		String szKey = null;
		String szValue = null;
		String szEncoding = "UTF-8";
		int iPos = -1; 		
		java.util.StringTokenizer st = new java.util.StringTokenizer(szQueryString,"&");
		int iTokenCount = st.countTokens();
		for (int iAt=1;iAt<(iTokenCount+1);iAt++)
		{
			String szToken = st.nextToken().trim();
			// Parsing stops at the first part with no '='; later pairs are ignored. Keys are only
			// trimmed, while values are URL-decoded as UTF-8, so "a=1&b=x%20y" maps b to "x y". A
			// repeated key keeps its last value.
			iPos = szToken.indexOf("=");
			if (iPos != -1)
			{
				try
				{
					szKey = szToken.substring(0,iPos).trim();
					szValue = java.net.URLDecoder.decode(szToken.substring(iPos + 1).trim(), szEncoding);
					Log.console("Adding key[" + szKey + "] value[" + szValue + "]");
					m.put(szKey,szValue);
				}
				catch (UnsupportedEncodingException e)
				{
					Log.console("UnsupportedEncoding - " + szEncoding);
				}
			}
			else
				break;
		}
		return m;
	 }	
	
	 /**
	  * "hELLO" gives "Hello". Null and "" are returned as they are.
	  */
	 public static String capitaliseFirstLowerRest(String szCheck)
	{
		if (null != szCheck)
		{
			if (szCheck.length() >= 1)
				szCheck = szCheck.substring(0,1).toUpperCase() + szCheck.substring(1).toLowerCase();
		}
		return szCheck;
	}

	public static boolean hasScript(String _szTestStr)
	{
		boolean bHasScript = false;
		
		if (null != _szTestStr)
		{
			// Collapses "< " to "<" so that "< script" is also caught.
			String szTestStr = replaceSubStr(_szTestStr,"< ","<",true);
			if (szTestStr.toUpperCase().indexOf("<SCRIPT") != -1)
				bHasScript = true;
			else if (szTestStr.toUpperCase().indexOf("<HTML") != -1)
				bHasScript = true;
		}
		
		return bHasScript;
	}
	
	
	/**
	 * Method to get a timestamp from an input string if the string is a timestamp-like
	 * 
	 * @param _szValue string to convert
	 * @return the timestamp, or null if the string is not a timestamp
	 */
	public static Timestamp getTimestamp(String _szValue)
	{
		Timestamp ts = null;
		
		// The layout is checked first so that ordinary strings skip the exception path. valueOf
		// can still reject field values such as month 13, and that also gives null.
		if (Tools.isTimestampString(_szValue))
		{
			try
			{
				ts = java.sql.Timestamp.valueOf(_szValue);
			}
	 		catch (IllegalArgumentException iae)
	 		{
	 			Log.console("DEBUG","Tools.GetTimestamp() Not a timestamp string");
	 		}
		}
		
		return ts;
	}
	

	/**
	 * Method to test if an input string looks like a timestampe, i.e.
	 * 	2005-03-06 00:00:00.000
	 * 
	 * - does not validate the individual fields
	 * 
	 * @param _szToTest string to test
	 * @return true if the string has the timestamp layout
	 */
	public static boolean isTimestampString(String _szToTest)
	{
		// Needs at least one fraction digit after the '.', which is why the length must be over
		// 20. The layout is yyyy-mm-dd hh:mm:ss.f, with the separators at offsets 4, 7, 10, 13, 16
		// and 19.
		if ((null == _szToTest) || (_szToTest.length() <= 20))
			return false;
		
		if (_szToTest.charAt(4) != '-')
			return false;
		
		if (_szToTest.charAt(7) != '-')
			return false;
		
		if (_szToTest.charAt(10) != ' ')
			return false;
		
		if (_szToTest.charAt(13) != ':')
			return false;
		
		if (_szToTest.charAt(16) != ':')
			return false;
		
		if (_szToTest.charAt(19) != '.')
			return false;
		
		return true;
	}
	
		
	/**
	 * This method returns a vector containing the individual values of a
	 * comma-delimited string.  The string is parsed accounting for quoted
	 * and escaped values and trims leading/trailing spaces on the individual
	 * items.
	 * @return	Vector		-	A vector containing all string values specified
	 * @param	sValues		-	The unparsed string
	 * @param	delim		-	The delimiter of the values (i.e. ',' or ';')
	 */
	public static java.util.Vector parseValues (String sValues, char delim)
	{
		// "a,'b,c',d" gives [a, "b,c", d]. A backslash takes the next character literally, inside
		// quotes as well. An opening quote is only recognised as the very first character of a
		// value, and the quote characters are not kept.
		java.util.Vector	    parsedValues = new java.util.Vector();  
		int			    pos		 = -1;	    				//	Current position in our parsing (used for loop index)
		String			    cur 	 = "";						//	Current value that we are inspecting
		char  			    qd	 = ' ';					    //	Current quote delimiter
		boolean  		    inQ 	 = false;				        //	If current value starts with a quote character ('\''|'\"'), we are in a quoted string
		boolean  		    leading 	 = true;					//	If we are at the beggining of the value
		boolean  		    endQ	= false;				        //	If we have ended our quoted string
		boolean  		    esc 	= false;					//	If the next character is escaped
	
		//	Before beggining, ensure the string is not null
		if (sValues != null)
		{
			//	Begin parsing the token
			for (pos = 0; pos < sValues.length(); pos++)
			{			
				//	If we are escaping values, 
				if (esc)
				{
					esc 	= false;
					cur		= cur + "" + sValues.charAt(pos);				
				}
				//	If we are at the separator
				else if (sValues.charAt(pos) == delim)
				{	
					//	If we are in a string and need a closing quote
					if (inQ && !endQ)
						cur = cur + "" + sValues.charAt(pos);
					else
					{
						parsedValues.add(cur.trim());		//	Since we met the delimiter, we add our string to the set
						cur 		= "";					//	Reset the current value
						qd    = ' '; 				//	Reset the quote delimiter			
						inQ			= false;				//	Reset to say not in quote
						leading 	= true;					//	Reset to say we are at beggining
						endQ		= false;				//	Reset to say not ended quote
						
						//	Prevent <,> at end of string causing blank field
						if (pos+1 == sValues.length())
							leading = false;
					}
				}
				//	Check for escape character
				else if (sValues.charAt(pos) == '\\')
				{
					esc 	= true;	
				}
				//	If we are at the beginning of a value
				else if (leading)
				{
					//	If we are at a string delimiter, activate the quoted state 
					if (sValues.charAt(pos) == '\'' || sValues.charAt(pos) == '\"' )
					{	
						qd    = sValues.charAt(pos); //	We are in a string, so set the delim
						inQ 		= true;				//	We are in a quoted string
					}
					else
						cur = cur + "" + sValues.charAt(pos);
					leading = false;			//	We are no longer at beggining
				}
				else if (inQ && sValues.charAt(pos) == qd)
				{	
					//	If we are not done string
					if (!endQ)
					{
						endQ		= true;				//	We are now reached closing quote 
					}
				}
				//	We are a regular character so just add	
				else
					cur = cur + "" + sValues.charAt(pos);
	
				//	If we have reached the end of our string, 
				if (!leading && pos+1 == sValues.length())
					parsedValues.add(cur.trim());		//	At the end of the input, add the last value to the set
			}
		}		
		return parsedValues;
	}	// End of parseValues

	public static String formatMACAddress(String _szInput)
	{
		return formatMACAddress(_szInput,"-");
	}	
	
	/**
	 * Only a 12-character input is formatted; anything else gives "". "001A2B3C4D5E" gives
	 * "00-1A-2B-3C-4D-5E", with no delimiter after the last pair.
	 */
	public static String formatMACAddress(String _szInput,String _szDelim)
	{
		String szReturn = "";
		
		if ( (null != _szInput) && (_szInput.length() == 12) )
		{
			for (int iAt=0;iAt<_szInput.length();iAt++)
			{
				szReturn = szReturn + _szInput.charAt(iAt);
				if ((iAt < 11) && ((iAt + 1) % 2 == 0))
					szReturn = szReturn + _szDelim;
			}
		}
		return szReturn;
	}
	
	private static boolean isInDirectory(File directory, File f) throws IOException
	{
		if (null == directory)
			return true;
		// Canonical paths resolve "..", "." and symbolic links before the compare.
		String szBase = directory.getCanonicalPath();
		// The trailing separator stops "/tmp/eg" from accepting "/tmp/eg2/x".
		if (!szBase.endsWith(File.separator))
			szBase = szBase + File.separator;
		return f.getCanonicalPath().startsWith(szBase);
	}

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // A missing class becomes an Error, which split() does not catch.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}

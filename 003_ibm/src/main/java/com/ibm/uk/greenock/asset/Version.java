package com.ibm.uk.greenock.asset;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

/**
 * This class has the Version information for SDC
 */
public class Version {

	//TODO Update the Fields below with the correct values
  // The tuple of data for the version file is:
  // versionNo 
  //   - This comes from the common.properties file.
  // versionDate
  //   - This comes from the common.properties file.
  // buildNo
  //   - This is the build number for the release.
  // Fixpacks
  //   - Its an optional field with the fixpacks that have been applied.
  
  
	
  private static Version version = null;
  private final String verFile = "syslevel";
  private final String propFileName = "common.properties";
  /**
   * Defaults come from common.properties; a readable syslevel file overrides them field by field.
   */
  private String versionNo = Props.getInstance().getProperty("version.number");
  private String versionDate = Props.getInstance().getProperty("version.date");
  private String fixpacks = "";
  // Default the build number to zero if one is not found in the syslevel file.
  private String buildNo = "0";
  
  
  /**
   * Loads syslevel from the classpath, or writes one from the defaults when it is absent. Any
   * exception is only logged, so the instance is still built with whatever values were set before
   * the failure.
   */
  private Version()
  {
	  String rPath = null;
	  
	  	
	  try {	
		  URL u = (URL)this.getClass().getClassLoader().getResource(verFile);
		  if (null != u)
		  {
			  rPath = u.getPath();
			  File f = new File(rPath);
			  
			  if (f.isFile())
			  {
				  // The file holds each byte as a three digit decimal number
				  ByteArrayOutputStream os = new ByteArrayOutputStream();
				  String str = Tools.getFileAsString(rPath);
				  // Steps through the text three digits at a time. A trailing group shorter than
				  // three characters, such as a final newline, is skipped. A non-numeric group
				  // throws and leaves every default in place. Example: "049046048" gives "1.0".
				  for(int i=0;(i+2)<str.length();i+=3) {
					  String sh = str.substring(i,i+3);
					  int ib = new Integer( sh );
					  os.write( ib );
				  }
				  // Convert the byte string into an actual string
				  byte out[] = os.toByteArray();
				  os.close();
				  String s = new String(out, "ASCII");
				  Log.console("DEBUG","Version String["+s+"]");
  				  // Now chop up the string by version tuple
				  String vStr = "";
  				  int rType = 0;
				  if ( null != s)
				  {
					  boolean dCR = false;
					  // Fields split on '~' in the order version, date, build, fixpacks. A fifth
					  // or later field is ignored, an empty segment sets an empty string, and a
					  // trailing '~' adds no field.
					  for (int i=0; i<s.length(); i++)
					  {
						  if (s.charAt(i) == '~')
						  {
							  dCR = true;
						  }
						  else 
						  {
							  vStr = vStr + s.charAt(i);
							  if ((i+1) == s.length())
							  {
								  dCR = true;
							  }				  
						  }
						  if (dCR)
						  {
							  //used so that no trailing separator is needed at the end of the version descriptor
							  dCR = false;
							    
							  //all tuple parts encountered - appropriately package
							  switch (rType)
							  {
							  	case 0:
							  		versionNo = vStr;
							  		Log.console("DEBUG","Version["+versionNo+"]");
							  		break;
							  	case 1:
							  		versionDate = vStr;
							  		Log.console("DEBUG","VersionDate["+versionDate+"]");
							  		break;
							  	case 2:
							  		buildNo = vStr;
							  		Log.console("DEBUG","BuildNo["+buildNo+"]");
							  		break;
							  	case 3:
							  		fixpacks = vStr;
							  		Log.console("DEBUG","Fixpack["+fixpacks+"]");
							  		break;	
							  }//end of switch
							  rType++;
							  vStr = "";
						  }//end of if to process data
					  }//end of for loop of data  
				  }//end of if-blank string
			  }

		  }
		  else // File does not yet exist
		  {
			    // Fix up the path where the file needs to be put
			    u = (URL)this.getClass().getClassLoader().getResource(propFileName);
			    // If common.properties is also missing, u is null and the catch below logs the
			    // exception.
			    rPath = u.getPath();
				String tPath = Tools.replaceSubStr(rPath, propFileName,"",true);
			    // The new file goes in the same directory as common.properties.
			    File f = new File(tPath, verFile);
		    	f.createNewFile();
		    	if (f.isFile()) {
		    		// Create the new version file from common.properties (yes I know this is ugly)
		    		FileOutputStream fos = new FileOutputStream(f);
		    		// Need to reformat the string into keys
	    		    String tmpFinal = versionNo;
	    		    tmpFinal+="~";
	    		    tmpFinal+=versionDate;
	    		    tmpFinal+="~";
	    		    tmpFinal+=buildNo;
	    		    tmpFinal+="~";
	    		    tmpFinal+=fixpacks;
		    		// Non-ASCII characters encode as '?'. Each byte is padded to three characters
		    		// so the reader's fixed three-character step lines up. The defaults, including
		    		// build number "0", are what get written.
		    		byte out[] = tmpFinal.getBytes("ASCII");
		    		String encodedBytes = "";
		    		for(int i=0;(i)<out.length;i++) {
		    			String strOut = "" + out[i];
		    			encodedBytes += Tools.pad(strOut,3,'0');
		    		}	    		
		    		fos.write(encodedBytes.getBytes());
		    		fos.flush();
		    		fos.close();
		    	}
			  
		  }	
	  } catch (Exception e) {
	      Log.console("ERROR","Error loading version file[" + verFile + "] Error[" + e.getMessage() + "]");
      }
  }
  
  /**
   * Synchronized so the constructor, which may create the file, runs only once.
   */
  public static synchronized Version getInstance()
  {
    if (version == null )
    {
      version = new Version();
    }

    return version;
  }


  
  public static String getVersion()
  {
    return getInstance().versionNo;
  }


  /**
   * Used to get a full String of our version and the parts of the fixpack applied
   * @return String
   */
  public static String getVersionAndFixpack()
  {
	 Version ver = getInstance();
	 
	 // Example: version "2.0" with fixpacks "FP1" gives "2.0 - FP1"; blank fixpacks give just
	 // "2.0".
	 String fpStr = ver.versionNo;
	 if (!Tools.isBlankOrNull(ver.fixpacks)) {
		 fpStr += " - "+ver.fixpacks;
	 }
	 return (fpStr);
  }
  
  public static String getVersionDate()
  {
    return getInstance().versionDate;
  }
 
  public static String getBuildNo()
  {
    return getInstance().buildNo;
  }
  
  
  
  public static String getFixPackLevel()
  {
	  return getInstance().fixpacks;
  }
  
}

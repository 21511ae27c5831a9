package com.ibm.webd.client.common.pkg;

import com.ibm.webd.client.common.DStreamTok;
import com.ibm.webd.client.common.DString;
import com.ibm.webd.client.common.log.logHeader;
import com.ibm.webd.client.common.remoteFile;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.BreakIterator;
import java.util.HashSet;
import java.util.Set;

/**
 * esdPackage2 describes a downloadable install package that comes with an ISS file.
 * <br>
 * <br>This class follows the structure of the superclass esdPackage, but reads one additional field
 * from each package line: the relative URL of the ISS file.
 * <br>
 * <br>A package line holds these fields, in this order:
 * <br>     package alias
 * <br>     remote file name of the downloadable
 * <br>     relative URL of the ISS file (relative to the document base)
 * <br>     package name
 * <br>     stamp file name
 * <br>     stamp file mode: "auto", "pkg" or "dated"
 * <br>     date stamp (number; used only in "dated" mode)
 * <br>     details file
 * <br>     temporary free space required (number)
 * <br>     target directory free space required (number)
 * <br>     install target directory
 * <br>     pre-req program
 * <br>     icon (relative to the document base)
 * <br>     supported platforms, a word-delimited list
 * <br>     reboot flag
 * <br>     max install time (number)
 * <br>     windows registry key
 * <br>
 * <br>To access the ISS file name use "getIssFileName()"; to access the URL of the ISS file use "getRemoteIssURL()".
 * <br>"doInstall()" downloads the ISS file before running the superclass install.
 * <p>
 **/
public class esdPackage2 extends esdPackage {
	public static final String copyright = "(c) Copyright IBM Corporation 2004";
	
	private String issfilename_relative;
	private String remoteissurl;
	
	// constructor
	public esdPackage2(logHeader aloghead) {
		super(aloghead, "", 2);
	}
	
	/**
	 * doInstall
	 * 
	 * Downloads the package's ISS file into the temp directory under its own name,
	 * runs the superclass install and deletes the ISS file afterwards.
	 * 
	 **/
	public int doInstall() throws Exception
	{
	  int retcode;
	  File isfile = null;
	  
	   try
	   {
	      if (this.getTargetDir() != null)
	         new File(this.getTargetDir()).mkdirs();  // make sure that the target directory exists!
	
	      remoteFile tempremote = new remoteFile(this.getRemoteIssURL());
	      
	      // the temp file is only used to locate the temp directory
	      File tmpissfile=File.createTempFile("IGS", ".tmp");
	      tmpissfile.deleteOnExit();
	      // the ISS file keeps its own name, inside the temp directory
	      isfile = new File(tmpissfile.getParentFile(), this.getIssFileName());
	      isfile.deleteOnExit();
	      
	      try 
	      {
	          tmpissfile.delete();
	      }
	      catch(Throwable t)
	      {
	          // ignored
	      }
	      tempremote.copyTo(isfile.getAbsolutePath());
	   }
	   catch(Throwable t)
	   {
	      sendMsg("Error with doInstall(). Exception = "+t.getMessage(), -12);
	      System.out.println("Error with doInstall(). Exception = "+t.getMessage());
	      t.printStackTrace(System.out);
	      return(99);
	   }

	   retcode = super.doInstall();

	   // cleanup
	   try
	   {
	      isfile.delete();
	   }
	   catch(Throwable t)
	   {
	    }
	   
	   return retcode;
	}
	
	public String getIssFileName()
	{
		return issfilename_relative;
	}
	
	/**
	 * getRemoteIssURL... returns the full URL of the ISS file, i.e. the document base followed by
	 * the relative ISS URL read from the INI file.
	 **/
	public String getRemoteIssURL()
	{
		return remoteissurl;
	}
	
	/**
	 * parseLine -- parses a line from the Packages.INI file
	 **/
	public int parseLine(DStreamTok sin, DString Msg)
		throws IOException
	{

		int retcode = 0;
	      int  remFree=1;
	      int  reqTemp=0;
	      String url = null;
	      String file = null;
	      int  ntoken=1; //NUMBER token


	   //Get the name of a package - may be used as a handle to the package in the document
	   sin.nextToken();
	   if (sin.wasLastTokString())
	   {
	     setPkgAlias(sin.sval);
	   }
	   else
	   {
	     Msg.set("Format error in INI file: Expecting package alias");
	     retcode =  4;
	     return retcode;
	   }

	   sin.nextToken();// now get the remote file name
	   if (sin.wasLastTokString())
	     setRemoteFileName(sin.sval);
	   else
	   {
	     Msg.set("Format error in INI file: : Expecting remote file name");
	     retcode =  8;
	     return retcode;
	   }// end if.. else.... get the remote filename of the downloadable

	   sin.nextToken();// now get the iss url
	   if (sin.wasLastTokString())
	     setRemoteIssURL(sin.sval);
	   else
	   {
	     Msg.set("Format error in INI file: Expecting iss url");
	     retcode = 10;
	     return retcode;
	   }// end if.. else.... get the remote iss filename of the package

	   sin.nextToken();// now get the pkg name
	   if (sin.wasLastTokString())
	     setPkgName(sin.sval);
	   else
	   {
	     Msg.set("Format error in INI file: Expecting package name");
	     retcode = 12;
	     return retcode;
	   }

	   sin.nextToken();// now get the stamp file name
	   if (sin.wasLastTokString())
	   {
	     setStampFile(sin.sval);
	   }
	   else
	   {
	     Msg.set("Format error in INI file: Expecting stamp file name");
	     retcode =  20;
	     return retcode;
	   }

	   sin.nextToken();// now get the stamp file mode.. Auto, pkg or date
	   if (sin.wasLastTokString())
	   {
	  	 if (sin.sval.equalsIgnoreCase("auto"))
	  	 {
	  	    setAutoWriteStampFile(true);
	  	 }
	  	 else if (sin.sval.equalsIgnoreCase("pkg"))
	  	 {
	  	    setAutoWriteStampFile(false);
	  	 }
	  	 else if (sin.sval.equalsIgnoreCase("dated"))
	  	 {
	  	    setAutoWriteStampFile(false);
	  	    setStampFileDated(true);
	  	 }
	  	 else
	  	 {
	  	    Msg.set("Invalid value for stamp file mode encountered inside packages INI file");
	  	    retcode =  99;
	      	return retcode;
	  	 }
	   }
	   else
	   {
	     Msg.set("Format error in INI file: Expecting stamp file mode");
	     retcode =  20;
	     return retcode;
	   }

	   sin.nextToken();// now get the stamp date; it is only used in "dated" mode
	   if (sin.wasLastTokNUMBER())
	   {
	  	if (isStampFileDated())
	  	  setStampFileDate((long)sin.nval);
	   }
	   else
	   {
	     Msg.set("Format error in INI file: Expecting date stamp");
	     retcode = 39;
	     return retcode;
	   }

	   sin.nextToken();// now get the details string
	   if (sin.wasLastTokString())
	     setDetails(sin.sval);
	   else
	   {
	     Msg.set("Format error in INI file: Expecting details file");
	     retcode = 24;
	     return retcode;
	   }

	   sin.nextToken();// now get the temp space required
	   if (sin.wasLastTokNUMBER())
	     setTempFreeSpaceRequired((int)sin.nval);
	   else
	   {
	     Msg.set("Format error in INI file: Expecting temp free space required");
	     retcode = 28;
	     return retcode;
	   }

	   sin.nextToken();// now get the Remaining Space required
	   if (sin.wasLastTokNUMBER())
	     setTargetDirFreeSpaceRequired((int)sin.nval);
	   else
	   {
	     Msg.set("Format error in INI file: Expecting target directory free space required");
	     retcode =  29;
	     return retcode;
	   }

	   sin.nextToken();// now get the target directory
	   if (sin.wasLastTokString())
	     setTargetDir(sin.sval);
	   else
	   {
	     Msg.set("Format error in INI file: Expecting target directory");
	     retcode = 30;
	     return retcode;
	   }

	   sin.nextToken();// now get the prereq program
	   if (sin.wasLastTokString())
	     setPreReqProgram(sin.sval);
	   else
	   {
	     Msg.set("Format error in INI file: Expecting pre-req program");
	     retcode = 32;
	     return retcode;
	   }

	   sin.nextToken();// now get the icon
	   if (sin.wasLastTokString())
	   {
		  try
		  {
		  	setIcon(new URL(getDocumentBase() + sin.sval)); //icon string should be relative to catalog doc
		  }
		  catch (Throwable t)
		  {
		  	Msg.set("Invalid ICON URL encountered inside packages INI file");
		  	setIcon((URL)null);
		  }
	   }
	   else
	   {
	     Msg.set("Format error in INI file: Expecting Icon url");
	     retcode = 34;
	     return retcode;
	   }

	   //store supported platforms in a set
	   sin.nextToken();
	   if (sin.wasLastTokString())
	   {
	      //parse the platforms, add them to a set and then get that Set reference
	      //and then hang onto it
	      try
	      {
		      Set s = new HashSet();
		      String tok;
		      BreakIterator boundary = BreakIterator.getWordInstance();
		      String source =new String(" "+sin.sval);  /*leading space so that each word starts at every second boundary*/
		      boundary.setText(source);
		      int start = boundary.next();
		      for (int end = boundary.next(); end != BreakIterator.DONE; end = boundary.next())
		      {
		         tok = source.substring(start,end);
		         s.add(tok);
		         start = boundary.next(); // skip the separator that follows the word
		      }
		      setTargetPlatforms(s);
	      }
	      catch (Throwable t)
	      {
	      	 Msg.set(t.toString());
	      	 retcode = 99;
	      	 return retcode;
	      }
	   }
	   else
	   {
		  Msg.set("Format error in INI file: Expecting supported platform");
		  retcode  =  38;
		  return retcode;
	   }
	   
	//reboot flag
	   sin.nextToken();
	   if (sin.wasLastTokString())
	     setReboot(sin.sval);
	   else
	   {
	     Msg.set("Format error in INI file: Expecting reboot falg");
	     retcode = 31;
	     return retcode;
	   }
	 //MaxInstallTime
		   sin.nextToken();
		   if (sin.wasLastTokNUMBER())
		     setMaxInstallTime((int)sin.nval);
		   else
		   {
		     Msg.set("Format error in INI file: Expecting MaxInstallTime");
		     retcode = 31;
		     return retcode;
		   }
		   
		   	//windows registry key
		   sin.nextToken();
		   if (sin.wasLastTokString())
		     setWinregkey(sin.sval);
		   else
		   {
		     Msg.set("Format error in INI file: Expecting winregkey falg");
		     retcode = 31;
		     return retcode;
		   }

	   // seek forward to End Of Line, or EOF
	   boolean eol = false;
	   while (!eol)
	   {
	     int wordType = sin.nextToken();
	     if (wordType == sin.TT_EOF ||  wordType == sin.TT_EOL)
	       eol = true;
	   }
	   return retcode;
	
	}  // end parseLine

	/**
	 * setRemoteIssURL... method.  NOT SUPER similar to the standard set methods, this method has a dual purpose.  The URL of the .iss package file is to be stored to the iss url
	 * field, but in addition, the final ISS piece needs to be parsed out and stored as well. This method needs to do this.
	 **/
	public void setRemoteIssURL(String aURL)
	{
		remoteissurl = getDocumentBase()+aURL;
		// now parse and set the last token value... that comes after the last slash
		int slashIndex = aURL.lastIndexOf("/");
	      if (slashIndex == -1)
	        issfilename_relative = aURL;
	      else
	        issfilename_relative = aURL.substring(slashIndex +1);
	}

}

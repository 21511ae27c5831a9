package com.ibm.webd.client.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

/**
  * Loads properties from an <code>InputStream</code> but can handle conditionals
  * ie only load entries that meet specified criteriae.
  */
public class ConditionalProperties extends Properties implements Runnable
{
  private OutputStream runnerOut;
  private InputStream runnerIn;
  private java.util.Map values;

  final public Pattern CIDR;
  {
    CIDR=Pattern.compile("\\d+\\.\\d+\\.\\d+\\.\\d+(///d+)?"); //CIDR: ipaddr/netmask
  }//end of initialize CIDR

  ConditionalProperties(java.util.Map values)
  {
    super();
    setValues(values);
  }//########################################################################

  ConditionalProperties(String hostname, String ip)
  {
    super();
    java.util.Map map=new HashMap();
    map.put("hostname", hostname);
    map.put("ip", ip);
    setValues(map);
  }//########################################################################

  public ConditionalProperties()
  {
    super();
  }//########################################################################

  /**
    * Initialize the values for the conditions.
    *
    * @param values Where <code>values.get(conditional)</code> must equal one of
    * the conditional value to be loaded.
    */
  final public void setValues(java.util.Map values)
  {
    this.values=values;
    
    //force lower case entries
    Map.Entry entry;
    // Replacing the value of an existing key during iteration does not change the map's structure,
    // so the iterator stays valid; values must be non-null or toString fails.
    for (Iterator i=values.entrySet().iterator(); i.hasNext(); ) {
      values.put((entry=(Map.Entry)(i.next())).getKey(), entry.getValue().toString().toLowerCase());
    }//end for
  }//end of setValues() #################################################

  /**
    * Loads the properties through a filter thread that comments out
    * entries whose conditions do not hold.
    */
  public synchronized void load(InputStream inStream) throws IOException
  {
    // The filter thread reads runnerIn while this thread reads the pipe; both ends of the pipe
    // must be used by different threads.
    runnerIn=inStream;
    java.io.PipedInputStream pipeIn=new java.io.PipedInputStream();
    runnerOut = new java.io.PipedOutputStream(pipeIn);
    new Thread(this).start();
    super.load(pipeIn);
  }//########################################################################

  /**
    * Copies the lines of runnerIn to runnerOut. A line starting with '@' is a
    * condition; the first entry after one or more conditions is kept only if
    * one of them holds, otherwise it and the following entries up to the next
    * condition are commented out.
    */
  public void run(){
    // State 0 copies entries as they are, 1 means conditions were just read, 2 comments out
    // entries until the next condition.
    int state=0;
    String line;
    boolean altTest=true;//result of the current condition(s)
    BufferedReader in=new BufferedReader(new InputStreamReader(runnerIn));
    PrintStream out=new PrintStream(runnerOut);
    try{
      while (null!=(line=in.readLine())){
        // Lines are trimmed before copying, so leading blanks never reach Properties.load.
        if (0==(line=line.trim()).length() || '#'==line.charAt(0)){//empty or comment line
          out.println(line);
          continue;
        }//end if empty or comment line
        if ('@'==line.charAt(0)){//condition
          // The condition line itself is written as a comment and lowercased, so keys and values
          // compare in lower case.
          out.println("# "+(line=line.toLowerCase()));
          //consecutive conditions: one that holds is enough
          if (1!=state || !altTest) altTest=checkCondition(line);
          state=1;
          continue;
        }//end if condition
        switch(state){
          case 0: 
            out.println(line); 
          break;
          case 1: 
            // Only the first entry after a true condition is kept; altTest is cleared so a later
            // condition starts fresh.
            if (altTest) { altTest=false; out.println(line); state=0; }
            else { out.println("# "+line); state=2; }
          break;
          case 2: 
            out.println("# "+line); 
          break;
          default:
        }//end switch
      }//end while
    
    }catch(IOException e){//no error
      return;//ignore
    }finally{
      // Closing the pipe ends the stream for the reader in load(); without it super.load would
      // block forever.
      out.flush();
      out.close();
    }//end try
  }//end of run() #############################################################
  
  /**
    * check if a given condition is valid.
    * 
    * @param condition the condition to check. in the form of
    * "&#064;key [CIDR]". CIDR for ip key is optional. eg "&#064;os unix Linux"
    */
  private boolean checkCondition(String condition){
    // Drops the leading '@'; the first token is the key looked up in values, the rest are
    // alternatives.
    condition=condition.substring(1).trim();
    String tokens[];
    tokens=condition.split("\\s+");
    if (tokens.length==0)return false;
    Object value=values.get(tokens[0]);
    // An unknown key makes the condition false.
    if (value==null)return false;
    String allowed=(String)value;
    String test;
    for (int i=1; i<tokens.length;i++){
      test = tokens[i];	
      // A CIDR token needs a '/' past the sixth character and at least one character after it.
      if ("ip".equals(tokens[0])
        && (int)test.indexOf('/')>6
        && test.indexOf('/')<test.length()-1
          ){ //specify ip address in CIDR format.
            // A non-numeric mask length throws NumberFormatException out of the filter thread.
            int mask_length=Integer.parseInt(test.substring(test.indexOf('/')+1));
            // Example: mask_length 24 gives 0xFFFFFF00; a mask length of 0 gives 0, which
            // every address matches (shifted as a long, since an int shift by 32 is none).
            int ip_mask = (int)(-1L << (32 - mask_length));
            int ip_allowed = octets2Int(test.substring(0,test.indexOf('/')));
            int ip_current = octets2Int(allowed);
            if ((ip_current&ip_mask)==(ip_allowed&ip_mask))return true;
        }else{ //regular test
          if (allowed.matches(globalToRegular(test))){
            return true;	
          }
        }//end if
    }//end for
    return false;
  }//end of checkCondition() #################################################
  
  // get the int value of a ip
  private int octets2Int(String octets){
    int ip  = 0;
    String bs[] ;
    bs=octets.split("\\."); //split on "."
	// Anything that is not four dot-separated parts yields 0.
	if (bs.length==4){
      for (int i = 0; i < 4; i++){  //each section of ip = 1 byte, total 4 bytes, integer
        ip = ip << 8 | (0xFF& Integer.parseInt(bs[i]));
      }//end for
	}//end if
	return ip;
  }//end of octets2Int() ###################################################
  
  // change . to \. and * to .*?
  private String globalToRegular(String regular){
    // Dots are escaped before '?' becomes '.', otherwise the new dots would be escaped too.
    regular=regular.replaceAll("\\.", "\\\\.").replaceAll("\\?", "."); //. to \. and ? to .
    // Example: "lin*" becomes "lin.*?", which matches "linux" because matches() needs the whole
    // string to match.
    return regular.replaceAll("\\*", ".*?"); //* to .*? - do not greedy
  }//end of globalToRegular() ###############################################

  /**
   * @param runnerIn The runnerIn to set.
   */
  public void setRunnerIn(InputStream runnerIn)
  {
    this.runnerIn = runnerIn;
  }//end of setRunnerIn() ####################################################


  /**
   * @param runnerOut The runnerOut to set.
   */
  public void setRunnerOut(OutputStream runnerOut)
  {
    this.runnerOut = runnerOut;
  }//end of setRunnerOut() ###################################################
  
}//end of class

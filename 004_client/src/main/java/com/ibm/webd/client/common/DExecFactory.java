package com.ibm.webd.client.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Chooses the executor that handles a file by its file extension.
 *
 */
public class DExecFactory extends HashMap implements Runnable
{

  public static final String copyright = "(c) Copyright IBM Corporation 2004";

  static DExecFactory def=null;
  public Thread sleeper=null;
  public Dexecutor de=null; //Dexecutor of the running execution
  public int timeout=0;

  public DExecFactory()
  {
    super();
  }//########################################################################

  /**
   * @param arg1 see HashMap
   */
  public DExecFactory(int arg1)
  {
    super(arg1);
  }//########################################################################

  /**
   * @param arg1 see HashMap
   * @param arg2 see HashMap
   */
  public DExecFactory(int arg1, float arg2)
  {
    super(arg1,arg2);
  }//########################################################################

  /**
   * @param arg1 see HashMap
   */
  public DExecFactory(Map arg1)
  {
    super(arg1);
  }//########################################################################

  /**
   * Add a Dexecutor to be used for a specific file extension.
   *
   * @param key the file extension the Dexecutor should be used for.
   * @param handler the Dexecutor to be used.
   */
  public void add(String key, Dexecutor handler)
  {
    this.put(key,handler);
  }//end of add() ####################################################

  /**
   * Given the file named, determine the Dexecutor by file extension and
   * then call the Dexecutor.
   *
   * @param file the file to be executed.
   * @param correctFile alternate file name whose extension, combined with
   *  the file's one, is looked up first; may be null.
   * @param args any arguments that should be passed to the file.
   * @param timeout, max execution time for a file in minutes.
   * @param waitForChildren whether to wait for child processes.
   * @return the return code from the execution of the file.
   *
   * @throws Throwable if anything unexpected happens.
   *  The throwable String may relate to any specific exception.
   */
  public int exec(final String file, final String correctFile, String args, int timeout, boolean waitForChildren)
    throws Throwable{
	  this.timeout=timeout;
  	int rc=0;
  	String keyString;
  	String correctKey = null;

  	int indexOfPeriod;
  	// lastIndexOf is always less than length, so only the ">=0" part filters; a name ending in '.'
  	// gives an empty key.
  	if ((indexOfPeriod=file.lastIndexOf('.'))>=0 && indexOfPeriod<file.length()){
  		keyString=file.substring(indexOfPeriod+1).toLowerCase();
  	}else{
	  keyString="";
  	}//end if anything looks like an extension
  	if (null!=correctFile){
		if ((indexOfPeriod=correctFile.lastIndexOf('.'))>=0 && indexOfPeriod<correctFile.length()){
			correctKey = keyString + "." + correctFile.substring(indexOfPeriod+1).toLowerCase();
		}//end if anything looks like an extension
  	}//end if alternate name passed in.
  	de=null;
	if (null!=correctKey){//look for it using the correct name
		de = (Dexecutor)get(correctKey);
	}//end if use correct file name
  	if (null==de)de=(Dexecutor)get(keyString);

  	if (null==de){
  		// Failing lookups throw before any sleeper thread starts.
  		throw new Throwable("cannot handle file with ."+keyString+" extension");
  	}//end if no handler defined
  	
  	de.clearAbort();   						// clean the abort flag.
  	de.setWaitForChildren(waitForChildren);// wait for children flag
  	
  	// The sleeper aborts the running Dexecutor after timeout minutes; 0 or less means no limit.
  	if (timeout>0) { 						// start the sleeper
  		this.sleeper=new Thread(this,"timeout sleeper");
  		sleeper.start();
  	}//end if timeout requested
	
	try{
		rc=de.execute(file,correctFile,args);
  		// An abort set by the sleeper during execute turns a normal return into a failure.
  		if (de!=null && de.isAborted())
  			throw new Throwable("Installation aborted. Exceed the MaxInstallTime.");

	  	de=null;
	}catch(Throwable t){
	  	de=null;
  		// The sleeper is interrupted on every exit path so it never aborts a later execution.
  		if (this.sleeper!=null)this.sleeper.interrupt();
  		this.sleeper=null;
  		throw t;
	}//end try			
	
  	if (this.sleeper!=null)this.sleeper.interrupt();
  	this.sleeper=null;
  	return rc;
  }//end of exec() ####################################################
  
  /** Same as exec() without an alternate file name. **/
  public int exec(final String file, String args, int timeout, boolean waitForChildren)
  throws Throwable{
	  return exec(file, null, args, timeout, waitForChildren);
  }
  
  

  /**
   * Return the initialized Exec Factory
   *
   * @return the initialized Exec Factory.
   */
  public static DExecFactory get()
  {
    if (null==def){
      def=new DExecFactory();
      String platform=System.getProperty("os.name");
      // Only os.name "Linux" or "AIX" gets the Unix handlers; every other platform gets the
      // Windows ones.
      if (platform.equals("Linux") || platform.equals("AIX"))
        def.setUnixHandlers();
      else
        def.setWindozeHandlers();
    }//end if no def manger defined

    return def;
  }//end of get() ####################################################
  //-- sleeper() ------------------------------------------------------------------------------------------------------
  public void run()
  {
    try{ // ######################
      // Example: timeout 30 sleeps 1,800,000 ms; minutes beyond about 35,791 overflow the int
      // product.
      Thread.sleep(timeout*60*1000);// will throw exception
    }catch (InterruptedException interruptedexception){//don't-care.
      return;
    }//end try
    // de is cleared when execute finishes, so a late wake-up aborts nothing.
    if(de!=null)de.abort(); //abort this execution
    return;
  }//end of run() ###########################################################


  ///////////////////////////////////////////////////////
  // Options for Executor Factories
  ///////////////////////////////////////////////////////

  /**
   * Attach the unix handlers for this factory.
   */
  public void setUnixHandlers()
  {
    Dexecutor dex=null;
    dex=new Dexe_rpm();
    add("rpm",dex);
    dex=new Dexe_tar();
    add("tar",dex);
    dex=new Dexe_null(); //for linux
    // The empty key handles files without an extension.
    add("",dex);
    add("sh",dex);
    add("ksh",dex);
    add("bash",dex);
    add("csh",dex);
    add("bin",dex); //for AIX
  }//end of setUnixHandlers() #############################################

  /**
   * Attach the windoze handlers for this factory.
   */
  public void setWindozeHandlers()
  {
    Dexecutor dex=null;
    dex=new Dexe_exe();
    add("exe",dex);
    dex=new Dexe_msi();
    add("msi",dex);
    dex=new Dexe_vbs();
    add("vbs",dex);
    dex=new Dexe_cmd();
    add("cmd",dex);
    add("bat",dex);
    dex=new Dexe_ddp();
    add("ddp",dex);
    dex=new Dexe_ddt();
    add("ddt",dex);
  }//end of method setWindozeHandlers()


 /**
   * Clears the abort flag
   */ 
  public Object get(Object key){
	  // Every lookup, including the ones in exec, resets the executor's abort flag.
	  Object obj = super.get(key);
	  if(obj!=null && obj instanceof Dexecutor)
		  ((Dexecutor)obj).clearAbort();
	  return obj;
  }//end of method get() #########################################################
  
}//end of class DExecFactory

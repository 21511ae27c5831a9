package com.ibm.webd.client.common;

import com.ibm.util.Env;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Abstract class from which all executers extend.
 * <p>
 * Executers provide methods and some special synchronization mechanisms
 * that take care of stream handling, abort synchronization, and other
 * execution details.
 *
 * @see Dexe_tar
 * @see Dexe_vbs
 *
 */

public abstract class Dexecutor implements Runnable {

    public static final String copyright =
        "(c) Copyright Example Vendor 2004";

    /**
     * The Process object will be created upon execution
     */
    public Process proc = null;

    /**
     * Flag indicating that an abort has been called.
     */
    public boolean aborted = false;

    /**
     * Set once the first reader thread of a command has picked its stream,
     * so that the two reader threads drain different streams of the process.
     */
    public boolean outputFlag = false;

    /*
     * A snapshot of the PIDs present before the command was started
     */
    public Set procSet = null;

    /*
     * When this is true, waitForChildren() waits until all processes
     * started after the snapshot have completed before returning.
     */
    boolean shouldWaitForChildren = false;

    /**
     *  Create a dummy Process object that when waitFor() is invoked,
     *  returns the int provided.
     *
     *  @param retVal The int value that waitFor() should return
     */
    private Process createDummyProc(int retVal) {
        // Used when the command runs through Env.runUi, so callers can still call proc.waitFor()
        // uniformly.
        return new DummyProcess(this, retVal);
    }

    static class DummyProcess extends Process {
        public DummyProcess(Dexecutor owner, int retval) {
            this.owner = owner;
            this.retVal = -1;
            this.retVal = retval;
        }
        public void destroy() {
        }
        public int exitValue() {
            return retVal;
        }

        /**
         * Callers must not read streams from a dummy process; all three stream getters return
         * null.
         */
        public InputStream getErrorStream() {
            return null;
        }
        public InputStream getInputStream() {
            return null;
        }
        public OutputStream getOutputStream() {
            return null;
        }
        public int waitFor() {
            return retVal;
        }
        int retVal;
        private final Dexecutor owner;
    }

    /*-------------------------------------------------------------------------
     *-------------------------------------------------------------------------
     *
     * API for all Dexe subclasses
     *
     *-------------------------------------------------------------------------
     *-------------------------------------------------------------------------
     */

    /**
     * Checks to see if the running application has been aborted
     *
     * @return  <code>true</code> if the running installation has
     *          been aborted.
     */
    public boolean isAborted() {
        return aborted;
    }

    /**
     * Abort the currently executing application by marking it aborted
     * and destroying its process.
     */
    synchronized void abort() {
        try {
            aborted = true;
            // Throws NullPointerException if nothing has been executed yet, which the empty catch
            // swallows, so abort only sets the flag.
            proc.destroy();
        } catch (Throwable ignore) {
        }
    }

    /**
     * Clear a running abort. Use this to assure the aborted flag is
     * clear.
     */
    public synchronized void clearAbort() {
        aborted = false;
    }

    /*-------------------------------------------------------------------------
     *-------------------------------------------------------------------------
     *
     * pure virtual class definitions - these must be overridden by
     * subclasses in order for them to be used.
     *
     *-------------------------------------------------------------------------
     *-------------------------------------------------------------------------
     */

    public abstract int execute(String fileName, String args) throws Throwable;

    public int execute(String fileName, String executable, String args)
        throws Throwable {
        // With an executable, args are rewritten as the quoted executable followed by the original
        // args, e.g. "\"cmd\" a b".
        return executable == null
            ? (execute(fileName, args))
            : execute(
                fileName,
                "\"" + executable + "\" " + args);
    }

    /*-------------------------------------------------------------------------
     *-------------------------------------------------------------------------
     *
     * Main common routine - at actually do what subclasses want
     *
     *-------------------------------------------------------------------------
     *-------------------------------------------------------------------------
     */

    /**
     * Exec's the command specified within the array argv and stores the
     * resulting process in <code>proc</code>; callers obtain the exit code
     * through <code>proc.waitFor()</code>.
     *
     * @param  argv  the string array to specify the command to be executed
     * @throws Throwable  if the run was aborted or the command could not
     *                    be started
     */
    public synchronized void syncExec(String argv[]) throws Throwable {
        // A run aborted between steps stops before starting the next command; clearAbort must be
        // called to run again.
        if (aborted) {
            throw new Throwable("run aborted");
        }

        /*
         * Snapshot the PIDs present before the command starts, so that
         * processes created afterwards can be detected later.
         */
        createProcSet();

        /*
         * call OS exec only if an interface is present
         * OR the effective user is "system"
         */
        if (isGUI() || "system".equalsIgnoreCase(System.getProperty("user.name")))
        {
        	// Two reader threads drain stdout and stderr so the child cannot block on a full pipe
        	// buffer.
        	proc = Runtime.getRuntime().exec(argv); 
        	outputFlag = false;
    		// fork and detach IO
    		new Thread(this).start();
    		new Thread(this).start();
        } else {
        	/*
        	 * Otherwise run the command line through Env.runUi and wrap
        	 * its return value in a dummy process
        	 */
        	StringBuffer exec_param = new StringBuffer();
        	for (int i=0;i<argv.length;i++) {
        		if (i != 0) exec_param.append(' ');
        		// Only spaces trigger quoting; an argument already containing double quotes is
        		// wrapped unchanged.
        		if (argv[i].indexOf(' ')>=0) {
        			// quote arguments with embedded space
        			exec_param.append('\"');
        			exec_param.append(argv[i]);
        			exec_param.append('\"');
        		} else {
        			exec_param.append(argv[i]);
        		}
        	}
        	// The long result of Env.runUi is truncated to int and returned by the dummy process
        	// from waitFor().
        	proc = createDummyProc((int) Env.runUi(exec_param.toString()));
        }
    }

    /**
     * Parses a <code>commandLine</code> into tokens and allocates 
     * space for the args and line.
     * @param commandLine     the command line to parse
     * @param leadingElements the number of blanks to leave at the front
     *                        of the array
     * @return                an array of strings with arguments taken
     *                        from the command line, leaving <code>leadingElements</code>
     *                        leading blank entries in the argv.
     */
    public static String[] parseArgs(String commandLine, int leadingElements) {
        ArrayList alist = new ArrayList();
        for (int i = 0; i < leadingElements; i++)
            alist.add("");

        if (commandLine == null)
            commandLine = "";

        StringTokenizer st = new StringTokenizer(commandLine);
        String next = null;

        try {
            // nextToken never returns null here; the loop ends when NoSuchElementException is
            // thrown.
            while ((next = st.nextToken(" \t\n\r")) != null)
                alist.add(next);
        } catch (NoSuchElementException e) {
            // caught when the tokenizer has run out of tokens
        }

        // Leading blank entries are also passed through processArg; trimming an empty string
        // leaves it empty.
        String rv[] = new String[alist.size()];
        Object vals[] = alist.toArray(rv);

        // handle quotes
        for (int i = 0; i < rv.length; i++)
            rv[i] = processArg((String) vals[i]);

        return rv;

    }

    /**
     * Process an argument to parseArgs. This trims surrounding white
     * space and, for an argument without spaces that starts with a quote,
     * strips the first and last characters.
     *
     * @param src   the source argument
     * @return      the processed result
     */
    public static String processArg(String src) {
        String result = src.trim();

        // An argument with a space, or one not starting with a quote, is returned trimmed;
        // otherwise the first and last characters are dropped, e.g. "\"abc\"" gives "abc".
        if (result.indexOf(" ") >= 0
            || result.indexOf("\"") != 0) {
            return result;			
        }
        // A lone quote character gives an empty string, since substring(1, 0) would throw and the
        // trimmed length is 1 here.
        if (result.length() == 1) {
            return "";
        }
        return result.substring(1, result.length() - 1);
    }

    /**
     * Reads from the output streams of the created Process object
     */
    public void run() {
        try {
            String which = null;
            int result = -1, count = 0;
            InputStream is = null;
            synchronized (this) {
                // The first thread to enter takes the error stream, the second the input stream,
                // so each is drained once.
                if (outputFlag) {
                    is = proc.getInputStream();
                    which = "STDIN";
                } else {
                    is = proc.getErrorStream();
                    which = "STDERR";
                }
                outputFlag = true;
            }
            byte[] buf = new byte[0x4000];
            // Data is read only to drain the pipe and is discarded; the loop ends at end of
            // stream.
            while ((result = is.read(buf)) >= 0) {
                if (result > 0) {
                    continue;
                }
                // 
                // if nothing was read, sleep for a bit before trying again
                // there's no reason to burn the CPU 
                //
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ignore) {
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /*
     * Create a set of all process ids present before the start of this
     * process, so they can be excluded from later comparison
     */
    public void createProcSet() {
        if(shouldWaitForChildren == false) {
            return;
        } 
        // A null PID list leaves procSet as it was, possibly null.
        long list[] = Env.readPIDList();
        // if could not find PIDs list, get out
        if (list == null)
            return;

        this.procSet = new HashSet();
        for (int i = 0; i < list.length; i++) {
            // get the pids and place 'em in the proc set
            Long val = new Long(list[i]);
            this.procSet.add(val);
        }
        return;
    }

    /*
     * Check to see if any added process is still running.
     * Compare all process ids recovered now with those recovered when
     * this process started.
     * If any current PID is not in the snapshot, it was created after
     * we started this process.
     * @return  True if no child left behind :) False otherwise
     */
    public boolean noChildLeftBehind() {
        long list[] = Env.readPIDList();
        if (list == null)
            return true;

        for (int i = 0; i < list.length; i++) {
            Long val = new Long(list[i]);
            // Throws NullPointerException if no snapshot was taken while PIDs are now readable.
            if (!procSet.contains(val)) {
                // not in list of pre-installation processes so it must
                // have been created after we started installation
                if (Config.getInstance().isDebug()) {
                    System.err.println(
                        "process "
                            + list[i]
                            + " not found in pre-run snapshot");
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Loop until no process created after the snapshot is left,
     * or until the run is aborted
     */
    public void waitForChildren() {
        if(shouldWaitForChildren == false) {
            return;
        } 
        try {
            // Polls every 500 ms; an abort or an interrupt ends the wait even if children remain.
            while (!aborted) {
                if (noChildLeftBehind()) {
                    break;
                }
                Thread.sleep(500);
            }
        } catch (InterruptedException e) {
        }
    }

    public void setWaitForChildren(boolean val) {
        shouldWaitForChildren = val;
    }

    public static void main(String argv[]) {
        String args[] = Dexecutor.parseArgs("4 3 2 1", 2);
        for (int i = 0; i < args.length; i++) {
            System.out.println("[" + i + "]" + args[i]);
        }
    }

    /** 
     * Determine if this program has a GUI
     * @return <code>true</code> if the program has a GUI
     */
    public static boolean isGUI() {
        // An agent has no GUI and, unless run as "system", executes through Env.runUi.
        return !Config.isAgent();
    }
}

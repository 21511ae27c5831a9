package com.ibm.webd.client.agent;

import com.ibm.util.Env;
import com.ibm.webd.client.common.Config;
import com.ibm.webd.client.common.CredentialGetter;
import com.ibm.webd.client.common.DBoolean;
import com.ibm.webd.client.common.DExecFactory;
import com.ibm.webd.client.common.DString;
import com.ibm.webd.client.common.PkgXML;
import com.ibm.webd.client.common.Request;
import com.ibm.webd.client.common.pkg.pkgBase;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class rxd extends ServerSocket implements Runnable,
		values {
	public final static String copyright = "(c) Copyright Example Vendor 2004";

	/**
	 * Monitor for the handoff between the accept loop and the worker: slaveready is true while the
	 * worker waits for a connection and false while it handles one.
	 */
	Object sync = new Object();

	/**
	 * Volatile because mainLoop reads it outside the sync block to turn clients away while the
	 * worker is busy.
	 */
	volatile boolean slaveready;

	Thread slave;

	/**
	 * clnt, in and out are written by mainLoop just before it notifies the worker, and are read by
	 * the handlers; clnt is null in standard-input mode, where the handlers skip closing the
	 * connection.
	 */
	Socket clnt;

	BufferedReader in;

	PrintWriter out;

	public rxd() throws IOException {
		super(6457, 1);
	}

	public static void main(String argv[]) {
		BindException be = null;
		rxd ss;

		// Started before binding, so self-update runs even when every bind attempt fails.
		new selfupdate().start();

		int count = 0;
		// Each BindException sleeps 90 seconds and retries; any other IOException logs and exits
		// with status 1; a normal return from mainLoop reaches the break and leaves the loop.
		while (count < 5) {
			try {
				ss = new rxd();
				ss.mainLoop();
			} catch (BindException e) {
				be = e;
				try {
					Thread.sleep(90000);
				} catch (Throwable e2) {
					// ignore
				}
				count++;
				continue;
			} catch (IOException e) {
				errfile.write("exception: " + e);
				System.exit(1);
			}
			break;
		}
		// count reaches 5 only when all five attempts hit BindException, and the last of them is
		// logged.
		if (count == 5) {
			errfile.write(be);
			System.exit(1);
		}
	}

	public void mainLoop() {
		BufferedReader in1;
		PrintWriter out1;
		Socket clnt1 = null;

		// The worker must run and set slaveready before clients are served; a client that arrives
		// earlier sees the flag still false and gets "execution in progress".
		slave = new Thread(this);
		slave.start();
		for (;;) {
			try {
				clnt1 = accept();
				in1 = new BufferedReader(new InputStreamReader(clnt1
						.getInputStream()));
				out1 = new PrintWriter(new OutputStreamWriter(clnt1
						.getOutputStream()));
			} catch (Throwable e) {
				// Any failure in accept or stream setup ends mainLoop, which returns to main and
				// breaks out of its retry loop.
				errfile.write(e);
				return;
			}
			if (clnt1.getInetAddress().getHostAddress().compareTo("127.0.0.1") != 0) {
				out1.print("not localhost");
				out1.flush();
				try {
					if (clnt1 != null)
						clnt1.close();
				} catch (Throwable e) {
					errfile.write(e);
				}
				continue;
			}
			// Every local client receives the version line "3.7" before the busy check.
			out1.print("3.7\r\n");
			out1.flush();
			if (slaveready == false) {
				out1.print("execution in progress\r\n");
				out1.flush();
				try {
					if (clnt1 != null)
						clnt1.close();
				} catch (Throwable e) {
					errfile.write(e);
				}
				continue;
			}
			in = in1;
			out = out1;
			clnt = clnt1;
			synchronized (sync) {
				slaveready = false;
				sync.notify();
			}
		}
	}

	/**
	 * clnt is null here, so the handlers flush their replies but leave System.in and System.out
	 * open.
	 */
	public void handleClientOnce() {
		in = new BufferedReader(new InputStreamReader(System.in));
		out = new PrintWriter(System.out);
		clnt = null;
		try {
			readFromClient();
		} catch (IOException e) {
			out.println("exception " + e.toString());
		}
	}

	public void run() {
		for (;;) {
			try {
				synchronized (sync) {
					slaveready = true;
					// The loop re-waits on spurious wakeups until mainLoop clears the flag; an
					// interrupt or any other failure ends the process with status 1.
					while (slaveready)
						sync.wait();
				}
			} catch (Throwable e) {
				errfile.write(e);
				System.exit(1);
			}
			try {
				// On IOException the error is reported and the connection is closed here; on
				// normal paths each handler closes its own streams.
				readFromClient();
			} catch (IOException e) {
				try {
					out.println("exception " + e.toString());
					out.close();
					in.close();
					clnt.close();
				} catch (IOException e2) {
					errfile.write(e);
				}
			}
		}
	}

	public void readFromClient() throws IOException {
		String line, command, param;
		// A null line means the client closed without sending a request, and nothing is replied.
		line = in.readLine();
		if (Config.getInstance().isDebug()) {
			errfile.write("DEBUG: input from client=" + line);
		}
		if (line == null) {
			return;
		}
		// Example: "exec tool.exe" gives command "exec" and param "tool.exe"; a line with no space
		// leaves both equal to the whole line. Unknown commands get no reply from this method.
		command = line.replaceFirst(" .*$", "");
		param = line.replaceFirst("^.*? ", "");
		if (command.equals("exec")) {
			runExec(param);
		} else if (command.equals("preinstall")) {
			runPreInstall(param);
		} else if (command.equals("doinstall")) {
			runDoInstall(param);
		} else if (command.equals("postinstall")) {
			runPostInstall(param);
		}
	}

	/**
	 * The rest of the exec line names the executable used for the signature check. The next four
	 * lines carry the command, its parameters, the timeout and the wait flag. A missing command or
	 * parameter line produces an exception reply.
	 */
	public void runExec(String ex) {
		Config conf = Config.getInstance();
		String executable = null, cmd, param, waits, timeouts;
		int timeout = 30;
		boolean wait;
		int rc = 255;

		try {
			executable = ex;
			cmd = in.readLine();
			param = in.readLine();
			timeouts = in.readLine();
			waits = in.readLine();
			if (cmd == null || param == null)
				throw new IOException("unexpected end of input");
			// Boolean.valueOf yields false for null or anything other than "true" in any case, so
			// a missing wait line means no waiting.
			wait = Boolean.valueOf(waits).booleanValue();
		} catch (IOException e) {
			try {
				out.println("exception " + e.toString());
				out.flush();
				if (Config.getInstance().isHandleClient())
					return;
				if (clnt != null) {
					out.close();
					in.close();
					clnt.close();
				}
			} catch (IOException e2) {
				errfile.write(e);
			}
			return;
		}
		try {
			// Only the first whitespace-separated token is kept; a blank value throws
			// NoSuchElementException and the executable becomes null.
			executable = new StringTokenizer(executable).nextToken();
		} catch (Throwable e) {
			executable = null;
		}
		try {
			// A missing or non-numeric timeout line throws NumberFormatException and falls back to
			// 30.
			timeout = Integer.valueOf(timeouts).intValue();
		} catch (NumberFormatException e) {
			timeout = 30;
		}
		// The literal text "null", in any case, means no parameters.
		if (param.equalsIgnoreCase("null"))
			param = null;
		if (conf.isDebug()) {
			errfile.write("DEBUG : executable = " + executable);
			errfile.write("DEBUG : cmd = " + cmd);
			errfile.write("DEBUG : params = " + param);
			errfile.write("DEBUG : tmoeout = " + timeouts);
		}
		// unreachable UNC path: connect to its share with stored credentials
		if (cmd.startsWith("\\\\") && !(new File(cmd)).exists()) {
			// Example: for "\\host\share\dir\x.exe" the first search from index 2 finds the
			// backslash after host, the second finds the one after share, so share becomes
			// "\\host\share"; a path naming only a host yields -1 and nothing is connected.
			int index = cmd.indexOf('\\', 2);
			if (index > 0)
				index = cmd.indexOf('\\', index + 1);
			if (index > 0) {
				String share = cmd.substring(0, index);
				CredentialGetter cg = new CredentialLookup();
				if (cg.getCredentials(share, null, null)) {
					Env.connectForFile(share, cg.getUser(), cg.getPassword());
				}
			}
		}
		// The command runs only if sigserver.check accepts the executable and command pair;
		// otherwise the reply is an exception line followed by "done 254".
		if (sigserver.check(executable, cmd)) {
			try {
				// rc starts at 255, so when exec throws, the client receives the exception line
				// followed by "done 255".
				rc = DExecFactory.get().exec(cmd, param, timeout, wait);
			} catch (Throwable e) {
				out.print("exception " + e + "\r\n");
				errfile.write("ERROR : exception = " + e);
			}
		} else {
			out.println("exception invalid signature for " + executable);
			rc = 254;
			errfile.write("ERROR : exception invalid signature for "
					+ executable);
		}

		out.print("done " + rc + "\r\n");
		out.flush();
		if (clnt != null) {
			try {
				out.close();
				in.close();
				clnt.close();
			} catch (IOException e) {

			}
		}
	}

	/**
	 * Any server reply containing "<error>", or one that parses to no objects, yields null; only
	 * the first parsed object is returned.
	 */
	pkgBase fetchPkgByID(String id) {
		ArrayList result = Request.getInstance().getPackage(id);

		if (result.toString().indexOf("<error>") >= 0) {
			return null;
		}
		List list = PkgXML.createObjList(result);
		if (list == null || list.size() == 0) {
			return null;
		} else {
			return (pkgBase) list.get(0);
		}
	}

	/**
	 * Replies "done 0" when the package has no preinstall step, or when the step returns true and
	 * bi is set. Otherwise rs is logged and the reply is 0 or 1 depending on bi. A missing package
	 * or a thrown exception gets an exception line. Only the streams are closed, not the socket.
	 */
	void runPreInstall(String id) {
		pkgBase.setAdminPower(true);
		pkgBase pkg;
		boolean rc;
		DString rs = new DString();
		DBoolean bi = new DBoolean();
		DBoolean birstat = new DBoolean();

		if ((pkg = fetchPkgByID(id)) == null) {
			errfile.write("ERROR: package not found, id={" + id + "}");
			out.print("exception package not found, id={" + id + "}\r\n");
			out.flush();
			if (clnt != null) {
				try {
					in.close();
					out.close();
				} catch (IOException e) {

				}
			}
			return;
		}
		pkg.setShowGUI(isSys());
		if (!pkg.hasPreInstall()) {
			if (Config.getInstance().isDebug()) {
				errfile.write("DEBUG: no preinstall program");
			}
			out.print("done " + 0 + "\r\n");
			out.flush();
			if (clnt != null) {
				try {
					in.close();
					out.close();
				} catch (IOException e) {

				}
			}
			return;
		}
		// GUI display is switched off for the duration of the preinstall run, whatever isSys() set
		// above.
		pkg.setShowGUI(false);
		try {
			rc = pkg.runPreInstall(bi, rs, birstat);
		} catch (Exception e) {
			errfile.write("ERROR: " + e.toString());
			out.print("exception " + e.toString() + "\r\n");
			out.flush();
			if (clnt != null) {
				try {
					in.close();
					out.close();
				} catch (IOException e2) {

				}
			}
			return;
		}
		if (rc && bi.getValue()) {
			if (Config.getInstance().isDebug()) {
				errfile.write("DEBUG: done 0");
			}
			out.print("done 0\r\n");
			out.flush();
			if (clnt != null) {
				try {
					in.close();
					out.close();
				} catch (IOException e) {

				}
			}
			return;
		}
		errfile.write("ERROR: " + rs.toString());
		// With bi true here, rc was false, yet the reply is still 0.
		out.print("done " + ((bi.getValue()) ? 0 : 1) + "\r\n");
		out.flush();
		if (clnt != null) {
			try {
				in.close();
				out.close();
			} catch (IOException e) {

			}
		}
	}

	/**
	 * Compares the user.name property with "system" in any case.
	 */
	boolean isSys() {
		return "system"
				.equalsIgnoreCase(System.getProperty("user.name"));
	}

	void runDoInstall(String id) {
		if (Config.getInstance().isDebug()) {
			errfile.write("DEBUG: rxd.runDoInstall(" + id + ")");
		}
		pkgBase.setAdminPower(true);
		int rc;
		pkgBase pkg;
		boolean csys = false;
		// These messages are written whether or not debug is enabled.
		errfile.write("DEBUG: fetching pkg specs for " + id);
		pkg = fetchPkgByID(id);

		errfile.write("user=" + System.getProperty("user.name"));
		csys = isSys();
		errfile.write("isSys-->" + csys);
		if (pkg == null) {
			errfile.write("ERROR: package not found, id={" + id + "}");
			out.print("exception package not found, id={" + id + "}\r\n");
			out.flush();
			if (clnt != null) {
				try {
					in.close();
					out.close();
				} catch (IOException e) {

				}
			}
			return;
		}
		// The GUI is shown during doInstall only when running as the system user, then turned off;
		// the integer result is replied verbatim.
		pkg.setShowGUI(csys);
		try {

			errfile.write("DEBUG: calling doInstall()");
			rc = pkg.doInstall(csys);

		} catch (Exception e) {

			errfile.write(e.toString());
			out.print("exception " + e.toString() + "\r\n");
			out.flush();
			if (clnt != null) {
				try {
					out.close();
					in.close();
				} catch (IOException e2) {
				}
			}
			return;
		}
		pkg.setShowGUI(false);
		if (Config.getInstance().isDebug()) {
			errfile.write("DEBUG : done " + rc);
		}
		out.print("done " + rc + "\r\n");
		out.flush();
		if (clnt != null) {
			try {
				out.close();
				in.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Follows the same reply rules as runPreInstall, applied to the package's postinstall step.
	 */
	void runPostInstall(String id) {
		if (Config.getInstance().isDebug()) {
			errfile.write("DEBUG: rxd.runPostInstall(" + id + ")");
		}
		pkgBase.setAdminPower(true);
		pkgBase pkg;
		boolean rc;
		DString rs = new DString();
		DBoolean bi = new DBoolean();
		DBoolean birstat = new DBoolean();

		pkg = fetchPkgByID(id);
		if (pkg == null) {
			errfile.write("ERROR: package not found, id={" + id + "}");
			out.print("exception package not found, id={" + id + "}\r\n");
			out.flush();
			if (clnt != null) {
				try {
					in.close();
					out.close();
				} catch (IOException e) {

				}
			}
			return;
		}
		pkg.setShowGUI(isSys());
		if (!pkg.hasPostInstall()) {
			if (Config.getInstance().isDebug()) {
				errfile.write("DEBUG: no postInstall program");
			}
			out.print("done " + 0 + "\r\n");
			out.flush();
			if (clnt != null) {
				try {
					in.close();
					out.close();
				} catch (IOException e) {

				}
			}
			return;
		}
		pkg.setShowGUI(false);
		try {
			if (Config.getInstance().isDebug()) {
				errfile.write("DEBUG calling pkgBase.runPostInstall()");
			}
			rc = pkg.runPostInstall(bi, rs, birstat);
		} catch (Exception e) {
			errfile.write("ERROR: " + e.toString());
			out.print("exception " + e.toString() + "\r\n");
			out.flush();
			if (clnt != null) {
				try {
					in.close();
					out.close();
				} catch (IOException e2) {

				}
			}
			return;
		}
		if (rc && bi.getValue()) {
			if (Config.getInstance().isDebug()) {
				errfile.write("DEBUG: done 0\r\n");
			}
			out.print("done 0\r\n");
			out.flush();
			if (clnt != null) {
				try {
					in.close();
					out.close();
				} catch (IOException e) {

				}
			}
			return;
		} else {
			errfile.write("ERROR: " + rs.toString());
			// As in preinstall, a false rc with bi set still replies 0.
			out.print("done " + ((bi.getValue()) ? 0 : 1) + "\r\n");
			out.flush();
			if (clnt != null) {
				try {
					in.close();
					out.close();
				} catch (IOException e2) {

				}
			}
		}
	}
}

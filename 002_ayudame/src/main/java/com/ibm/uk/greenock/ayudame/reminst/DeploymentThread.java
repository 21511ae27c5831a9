package com.ibm.uk.greenock.ayudame.reminst;

import com.ibm.tivoli.remoteaccess.FileInfo;
import com.ibm.tivoli.remoteaccess.OSInfo;
import com.ibm.tivoli.remoteaccess.Processor;
import com.ibm.tivoli.remoteaccess.RemoteAccessAuthException;
import com.ibm.tivoli.remoteaccess.SMBTransportType;
import com.ibm.tivoli.remoteaccess.SSHProtocol;
import com.ibm.tivoli.remoteaccess.WindowsProtocol;
import com.ibm.uk.greenock.ayudame.app.Messages;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.ConnectException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs one install or uninstall of TRC Target on one remote host, on a thread of its own. Windows
 * targets are reached through WindowsProtocol and Linux targets through SSHProtocol. Each step
 * first reports its stage number to the ProgressMonitor. Every failure ends as a ReminstException
 * carrying a localized message, and run() turns that into the monitor's error state.
 */
public class DeploymentThread implements Runnable {

	/**
	 * Holds the possible product codes of TRC Target. Needed to find the Uninstall data in registry.
	 */
	private static final String[] UNINSTALL_PRODUCT_CODES = { "{29D7FDA4-30E2-4D5E-A3C8-720110008080}",
			"{29D7FDA4-30E2-4D5E-A3C8-720110008081}"
	};

	private static final String[] UNINSTALL_DISPLAY_NAMES = { "IBM Tivoli Remote Control - Target", };

	private static final Logger logger = Logger.getLogger(DeploymentThread.class.getName());

	private Thread runner;
	private RemoteInstallBean remoteInstallBean;
	private ProgressMonitor progressMonitor;
	private ReminstController reminstController;
	private WindowsProtocol winProtocol;
	private SSHProtocol sshProtocol;

	/**
	 * Utility method to force the compiler to generate copyright.
	 * @return copyright String
	 */
	static String copyright () {
		// The returned text is never used inside this class.
		return "\n\nCopyright Example Corp. 2007,2009.\n\n";
	}


	/**
	 * Instructs the logger to log at <code>Level.INFO</code> the given message.
	 *
	 * @param message the message to be logged
	 * @see java.util.logging
	 */
	private void log (String message) {
		logger.info("[Reminst] " + message);
	}


	/**
	 * Instructs the logger to log at <code>Level.SEVERE</code> the given exception and additional information.
	 *
	 * @param e the <code>Exception</code> to be logged
	 * @see java.util.logging
	 */
	private void log (Exception e) {
		logger.log(Level.SEVERE, "[Reminst] Exception: ", e);
	}


	/**
	 * Constructor for the <code>DeploymentThread</code> class.
	 *
	 * @param reminstController The <code>ReminstController</code> logic instance.
	 * @param remoteInstallBean The <code>RemoteInstallBean</code> instance containing the data needed to deploy
	 *         TRC Target on the remote device.
	 * @param progressMonitor The <code>ProgressMonitor</code> used to monitor the progress of the deployment operation.
	 */
	public DeploymentThread (ReminstController reminstController, RemoteInstallBean remoteInstallBean,
			ProgressMonitor progressMonitor) {
		this.remoteInstallBean = remoteInstallBean;
		this.reminstController = reminstController;
		this.progressMonitor = progressMonitor;
		// The thread is created here but only starts in start(), so the name can be set first.
		runner = new Thread(this);
		runner.setName("Reminst DeploymentThread for [" + remoteInstallBean.getTarget() + "]");
		log("Created DeploymentThread for RemoteInstallBean"); //$NON-NLS-1$
	}


	/**
	 * Starts the deployment thread.
	 */
	public void start () {
		log("Starting deployment of RemoteInstallForm"); //$NON-NLS-1$
		runner.start();
	}


	/**
	 * The entry point of the deployment thread. Performs the operation described by the <code>RemoteInstallBean</code>
	 * given in the constructor.
	 *
	 */
	public void run () {
		// Any mode other than 0 means uninstall. A platform other than 0 or 1 does nothing and
		// never calls setFinished. Exceptions other than ReminstException are not caught here and
		// end the thread.
		try {
			// Mode 0 is install; platform 0 is Windows, 1 is Linux
			if (remoteInstallBean.getMode() == 0) {
				if (remoteInstallBean.getTargetPlatform() == 0) {
					runWindowsInstall();
				} else if (remoteInstallBean.getTargetPlatform() == 1) {
					runLinuxInstall();
				}
			} else {
				if (remoteInstallBean.getTargetPlatform() == 0) {
					runWindowsUninstall();
				} else if (remoteInstallBean.getTargetPlatform() == 1) {
					runLinuxUninstall();
				}
			}
		} catch (ReminstException e) {
			// Generic handler for deployment problems
			log(e.getMessage());
			progressMonitor.setErrorMessage(e.getMessage());
			progressMonitor.setFinished();
			// Only the protocol used by this run is non-null. Ending it here closes a session left
			// open by the failed stage. The guard also covers a failure before any session
			// existed.
			if (winProtocol != null) winProtocol.endSession();
			if (sshProtocol != null) sshProtocol.endSession();
		}
	}


	/**
	 * The workhorse method for the Windows installation deployment thread.
	 *
	 * @throws ReminstException
	 */
	private void runWindowsInstall () throws ReminstException {
		// Instantiate the WindowsProtocol for this deployment
		winProtocol = new WindowsProtocol();
		// Native SMB is tried first on port 445, with NetBIOS SMB on port 139 as the secondary
		// transport.
		winProtocol.setSMBTransportType(SMBTransportType.WINDOWS_NATIVE_SMB);
		winProtocol.setSecondarySMBTransportType(SMBTransportType.WINDOWS_NETBIOS_SMB);
		winProtocol.setNetBIOSPort(139);
		winProtocol.setSMBPort(445);
		// Set the hostname
		winProtocol.setHostname(remoteInstallBean.getTarget());
		// Set the timeout to sixty seconds
		winProtocol.setTimeout(60000);

		// Set the username
		winProtocol.setUsername(remoteInstallBean.getUser());

		// Convert the password from char[] to byte[]
		char[] passwordChars = remoteInstallBean.getPassword();
		// Each char is cast to a byte, keeping only its low 8 bits. The byte count always equals
		// the char count, and that count is the length logged below.
		byte[] passwordBytes = new byte[passwordChars.length];
		for (int i = 0; i < passwordChars.length; i++) {
			passwordBytes[i] = (byte) passwordChars[i];
		}
		// Set the password
		winProtocol.setPassword(passwordBytes);

		// Only the password length is logged, never its bytes.
		log("Using WindowsProtocol with host [" + winProtocol.getHostname() + "], user ["
				+ winProtocol.getUsername() + "], password[len=" + passwordBytes.length + "], timeout ["
				+ winProtocol.getTimeout() + " ms]");

		/* STAGE 1: Connect */
		try {
			progressMonitor.setStage(1);
			// Initiate the connection to the session
			winProtocol.beginSession();
		} catch (ConnectException e) {
			log(e);
			throw new ReminstException(format("rtd.exception1", new Object[] { winProtocol.getHostname() }));
		} catch (RemoteAccessAuthException e) {
			log(e);
			throw new ReminstException(format("rtd.exception1", new Object[] { winProtocol.getHostname() }));
		}
		log("Successfully connected to [" + winProtocol.getHostname() + "]");

		/* STAGE 2: Check if the login user is privileged */
		try {
			progressMonitor.setStage(2);
			if (!winProtocol.isPrivilegedLogin(remoteInstallBean.getUser())) {
				log("Login name [" + remoteInstallBean.getUser() + "] has no administrative privileges");
				throw new ReminstException(format("rtd.exception2", new Object[] { remoteInstallBean.getUser() }));
			}
			log("Login name [" + remoteInstallBean.getUser() + "] has administrative privileges");
		} catch (ConnectException e) {
			log(e);
			throw new ReminstException(format("rtd.exception3", new Object[] { remoteInstallBean.getUser() }));
		}

		/* STAGE 3: Check the remote platform */
		try {
			progressMonitor.setStage(3);
			OSInfo os = winProtocol.getOS();
			if (!os.isWindows()) {
				log("Target system is not a Microsoft Windows platform");
				throw new ReminstException(format("rtd.exception4", new Object[] { format("rtd.message5") }));
			}

			String osDesc = os.getFreeformOSName() + " " + os.getServicePackLevel();
			// The trim removes the trailing space left when the service pack level is empty.
			osDesc = osDesc.trim() + " " + (os.is64Bit() ? "64" : "32") + " bits Build: " + os.getVersionString();
			log("System has processor OS info [" + osDesc + "]");

			int physMem = winProtocol.getPhysicalMemory();
			int physFreeMem = winProtocol.getFreePhysicalMemory();
			int virtMem = winProtocol.getVirtualMemory();
			int virtFreeMem = winProtocol.getFreeVirtualMemory();
			Processor[] p = winProtocol.getProcessor();
			String pdesc = "";
			for (int i = 0; i < p.length; i++) {
				pdesc += p[i].getProcessorDesc().trim() + " " + p[i].getProcessorSpeed() + " MHz";
				if (i < p.length - 1) pdesc += ", ";
			}

			log("System has processor info [" + pdesc + "], free physical memory [" + physFreeMem + "/" + physMem
					+ " MB], free virtual memory [" + virtFreeMem + "/" + virtMem + " MB]");

			// Only logging uses these values, and they are cleared once logged.
			physMem = physFreeMem = virtMem = virtFreeMem = 0;
			p = null;
			pdesc = null;
			osDesc = null;
		} catch (ConnectException e) {
			log(e);
			throw new ReminstException(format("rtd.exception5"));
		}

		/* STAGE 4: Retrieve the remote system variables */
		String sysRoot = "";
		String fileRoot = "";
		String progRoot = "";
		String tempFolder = "";
		try {
			progressMonitor.setStage(4);
			sysRoot = winProtocol.getSystemRoot();
			fileRoot = winProtocol.getCommonFilesPath();
			progRoot = winProtocol.getProgramFilesPath();
			tempFolder = winProtocol.getTempDir();
		} catch (ConnectException e) {
			log(e);
			throw new ReminstException(format("rtd.exception6"));
		}
		log("System has root [" + sysRoot + "], program files [" + progRoot + "], common files [" + fileRoot
				+ "], default temporary folder [" + tempFolder + "]");

		// Parse the given temporary folder variable string to a valid Windows path
		tempFolder = parseWindowsFolder(remoteInstallBean.getTemporaryFolder(), sysRoot, tempFolder);
		log("Installation will use temporary folder [" + tempFolder + "]"); //$NON-NLS-1$

		ArrayList tempFolderPath = null;

		/* STAGE 5: Make folders for temporary folder if they don't exist */
		try {
			progressMonitor.setStage(5);
			if (winProtocol.exists(tempFolder)) {
				log("Temporary folder already exists");
			} else {
				log("Temporary folder doesn't exist");
				tempFolderPath = makeWindowsFolderPath(tempFolder);
				log("Created temporary folder [" + tempFolder + "]");
			}
		} catch (ConnectException e) {
			log(e);
			deleteWindowsFolders(tempFolderPath); // clean up any manually created folders
			throw new ReminstException(format("rtd.exception8", new Object[] { tempFolder }));
		} catch (FileNotFoundException e) {
			log(e);
			deleteWindowsFolders(tempFolderPath); // clean up any manually created folders
			throw new ReminstException(format("rtd.exception8", new Object[] { tempFolder }));
		} catch (IOException e) {
			log(e);
			deleteWindowsFolders(tempFolderPath); // clean up any manually created folders
			throw new ReminstException(format("rtd.exception8", new Object[] { tempFolder }));
		}

		/* STAGE 6: Check for available temporary folder space */
		try {
			progressMonitor.setStage(6);
			long size = winProtocol.getFreeSpace(tempFolder);
			// Free space is reported in KB, so this requires about 10 MB in the temporary folder.
			// The Linux path uses the same threshold.
			if (size < 10000L) {
				log("Not enough space in temporary folder. Needed [10000 KB] got [" + size
						+ " KB]");
				deleteWindowsFolders(tempFolderPath); // clean up any manually created folders
				throw new ReminstException(format("rtd.exception7", new Object[] { tempFolder,
						"10000", String.valueOf(size) }));
			}
			log("Temporary folder has available space [" + size + " KB]");
		} catch (ConnectException e) {
			log(e);
			deleteWindowsFolders(tempFolderPath); // clean up any manually created folders
			throw new ReminstException(format("rtd.exception8", new Object[] { tempFolder }));
		} catch (FileNotFoundException e) {
			log(e);
			deleteWindowsFolders(tempFolderPath); // clean up any manually created folders
			throw new ReminstException(format("rtd.exception8", new Object[] { tempFolder }));
		} catch (IOException e) {
			log(e);
			deleteWindowsFolders(tempFolderPath); // clean up any manually created folders
			throw new ReminstException(format("rtd.exception8", new Object[] { tempFolder }));
		}

		/* STAGE 7: Set the current directory to be the temporary folder */
		try {
			progressMonitor.setStage(7);
			winProtocol.setCurrentDirectory(tempFolder);
			log("Current directory is now [" + tempFolder + "]"); //$NON-NLS-1$
		} catch (ConnectException e) {
			log(e);
			deleteWindowsFolders(tempFolderPath); // clean up any manually created folders
			throw new ReminstException(format("rtd.exception8", new Object[] { tempFolder }));
		} catch (FileNotFoundException e) {
			log(e);
			deleteWindowsFolders(tempFolderPath); // clean up any manually created folders
			throw new ReminstException(format("rtd.exception8", new Object[] { tempFolder }));
		} catch (IOException e) {
			log(e);
			deleteWindowsFolders(tempFolderPath); // clean up any manually created folders
			throw new ReminstException(format("rtd.exception8", new Object[] { tempFolder }));
		}

		// Index 0 selects the Windows installer name and index 1 the RPM. The name is appended
		// directly to the folder, which always ends with a separator.
		String fileTrailer = reminstController.getInstallationFileName(0);

		/* STAGE 8: Transfer the installer to the temporary folder */
		try {
			progressMonitor.setStage(8);
			long start = System.currentTimeMillis();
			// Look for the installer in the lib folder, first as a plain path and then as a URI
			String sourceFilePath = reminstController.getLibFolder()
					+ reminstController.getInstallationFileName(0);
			File inputFile = new File(sourceFilePath);
			// If the plain path does not exist, the lib folder may be a "file:" URI string, so the
			// same text is tried as a URI.
			if (!inputFile.exists()) {
				try {
					inputFile = new File(new URI(sourceFilePath));
				} catch (URISyntaxException e) {
					// This should not happen
				} catch (IllegalArgumentException e) {
					// Not a "file:" URI, so the plain path stays in use
				}
				if (!inputFile.exists()) {
					log("Unable to find target installer in local search paths");
					deleteWindowsFolders(tempFolderPath); // clean up any manually created folders
					throw new ReminstException(format("rtd.exception21"));
				}
			}
			// Send the file to the temporary folder
			winProtocol.putFile(inputFile, tempFolder);
			long time = System.currentTimeMillis() - start;

			/* STAGE 9: Make sure the installer exists and get its size */
			progressMonitor.setStage(9);
			if (!winProtocol.exists(tempFolder + fileTrailer)) {
				log("Unable to find target installer [" + tempFolder + fileTrailer + "]");
				deleteWindowsFolders(tempFolderPath); // clean up any manually created folders
				throw new ReminstException(format("rtd.exception9", new Object[] { tempFolder + fileTrailer }));
			}
			FileInfo[] tempFolderFilesList = winProtocol.listFiles(tempFolder + fileTrailer);
			// The exact file name must list as exactly one entry. Anything else is treated as a
			// failed transfer.
			if (tempFolderFilesList == null || tempFolderFilesList.length != 1) {
				log("Unable to find target installer [" + tempFolder + fileTrailer + "]");
				deleteWindowsFolders(tempFolderPath); // clean up any manually created folders
				throw new ReminstException(format("rtd.exception9", new Object[] { tempFolder + fileTrailer }));
			}
			log("Installation file was successfully transferred. File size on disk ["
					+ tempFolderFilesList[0].getFileSize() + " B], transfer took [" + time + " ms]");
			long size = winProtocol.getFreeSpace(tempFolder);
			log("Temporary folder now has available space [" + size + " KB]");
		} catch (ConnectException e) {
			log(e);
			deleteWindowsFolders(tempFolderPath); // clean up any manually created folders
			throw new ReminstException(format("rtd.exception10", new Object[] { fileTrailer }));
		} catch (FileNotFoundException e) {
			log(e);
			deleteWindowsFolders(tempFolderPath); // clean up any manually created folders
			throw new ReminstException(format("rtd.exception10", new Object[] { fileTrailer }));
		} catch (IOException e) {
			log(e);
			deleteWindowsFolders(tempFolderPath); // clean up any manually created folders
			throw new ReminstException(format("rtd.exception10", new Object[] { fileTrailer }));
		}

		// Parse the given installation folder to a valid path
		String installFolder = parseWindowsFolder(remoteInstallBean.getInstallationFolder(), sysRoot, progRoot);
		log("Installation will use folder [" + installFolder + "]"); //$NON-NLS-1$

		/* STAGE 10: Check if installation folder exists, and if not create it, then check if it has available space */
		try {
			progressMonitor.setStage(10);
			ArrayList installFolderPath = null;
			if (winProtocol.exists(installFolder)) {
				log("Installation folder already exists");
			} else {
				log("Installation folder doesn't exist");
				installFolderPath = makeWindowsFolderPath(installFolder);
				log("Created installation folder [" + installFolder + "]");
			}

			progressMonitor.setStage(11);
			long size = winProtocol.getFreeSpace(installFolder);
			// This requires 20000 KB of free space in the installation folder.
			if (size < 20000L) {
				log("Not enough space in installation folder. Needed [20000 KB] got [" + size
						+ " KB]");
				throw new ReminstException(format("rtd.exception7", new Object[] { installFolder,
						"20000", String.valueOf(size) }));
			}
			log("Installation folder has available space [" + size + " KB]");
			// Folders created only to measure free space are removed again. The installer is then
			// given INSTALLDIR, which may no longer exist. If the space check throws, those
			// folders stay behind.
			if (installFolderPath != null) deleteWindowsFolders(installFolderPath);
		} catch (ConnectException e) {
			log(e);
			throw new ReminstException(format("rtd.exception8", new Object[] { installFolder }));
		} catch (FileNotFoundException e) {
			log(e);
			throw new ReminstException(format("rtd.exception8", new Object[] { installFolder }));
		} catch (IOException e) {
			log(e);
			throw new ReminstException(format("rtd.exception8", new Object[] { installFolder }));
		}

		/* STAGE 12: Run the installer with the given parameters */
		StringBuffer command = new StringBuffer(300);
		command.append("\"");
		command.append(tempFolder);
		command.append(fileTrailer);
		command.append("\" /s /v\"/qn ALLOWP2P=yes FIPSCOMPLIANCE=");
		command.append(remoteInstallBean.isUseFips() ? "yes" : "no");
		command.append(" CHECKUSERLOGIN=");
		command.append(remoteInstallBean.isUseWinLogon() ? "yes" : "no");
		command.append(" CONFIRMTAKEOVER=");
		command.append(remoteInstallBean.isUseAcceptance() ? "yes" : "no");
		command.append(" TRC_TARGET_PORT=");
		command.append(remoteInstallBean.getListeningPort());
		command.append(" INSTALLDIR=");
		// msiEscape returns the folder wrapped in \" so that a path with spaces stays one property
		// value inside the outer /v"..." argument.
		command.append(msiEscape(installFolder)); // escape and enclose in quotes the installFolder
		command.append("\"");
		log("Executing installation command [" + command.toString() + "]");
		try {
			progressMonitor.setStage(12);
			// The installer gets 120000 ms. A timeout or connection loss is reported with the full
			// command text.
			int exit = winProtocol.run(command.toString(), 120000).getReturnCode();
			log("Installation command returned with code [" + exit + "]"); //$NON-NLS-1$
			// 3010 is for successful installation where a restart is required
			if (exit != 0 && exit != 3010) {
				throw new ReminstException(format("rtd.exception18", new Object[] { command.toString(),
						String.valueOf(exit) }));
			}
			log("Installation folder now has available space [" + winProtocol.getFreeSpace(installFolder) + " KB]");
		} catch (ConnectException e) {
			log(e);
			throw new ReminstException(format("rtd.exception19", new Object[] { command.toString() }));
		} catch (FileNotFoundException e) {
			log(e);
			throw new ReminstException(format("rtd.exception19", new Object[] { command.toString() }));
		}

		/* STAGE 13: Set the current directory to be the system root */
		try {
			progressMonitor.setStage(13);
			winProtocol.setCurrentDirectory(sysRoot);
			log("Current directory is now [" + sysRoot + "]"); //$NON-NLS-1$
		} catch (ConnectException e) {
			log(e);
			throw new ReminstException(format("rtd.exception8", new Object[] { sysRoot }));
		} catch (FileNotFoundException e) {
			log(e);
			throw new ReminstException(format("rtd.exception8", new Object[] { sysRoot }));
		}

		/* STAGE 14: Remove the installer from the temporary folder */
		try {
			progressMonitor.setStage(14);
			// The current directory was moved to the system root first, so the temporary folder is
			// no longer in use when the installer is removed.
			winProtocol.rm(tempFolder + fileTrailer, false, true);
			log("Removed file [" + tempFolder + fileTrailer + "]");
		} catch (ConnectException e) {
			log(e);
			throw new ReminstException(format("rtd.exception11", new Object[] { tempFolder + fileTrailer }));
		} catch (FileNotFoundException e) {
			log(e);
			throw new ReminstException(format("rtd.exception11", new Object[] { tempFolder + fileTrailer }));
		} catch (IOException e) {
			log(e);
			throw new ReminstException(format("rtd.exception11", new Object[] { tempFolder + fileTrailer }));
		}

		// Remove any manually created temporary folders
		if (tempFolderPath != null) deleteWindowsFolders(tempFolderPath);

		progressMonitor.setStage(15);
		// Stage 15 marks the install as complete before the session is closed.
		log("Remote installation is complete");
		/* STAGE 16: Disconnect the protocol */
		winProtocol.endSession();
		progressMonitor.setStage(16);
		progressMonitor.setFinished();
	}


	/**
	 * Escapes the given string according to MSI-specific rules.
	 *
	 * @param s the string to escape
	 * @return the escaped string, enclosed in double quotes
	 */
	private static String msiEscape (String s) {
		StringBuffer sb = new StringBuffer();
		sb.append("\\\"");
		// Backslashes are doubled so that the path's trailing backslash is not read as escaping
		// the closing quote. For example, C:\Program Files\X\ becomes \"C:\\Program Files\\X\\\".
		sb.append(s.replaceAll("\\\\", "\\\\\\\\")); // escape backslashes
		sb.append("\\\"");
		return sb.toString();
	};


	/**
	 * Parses the given <code>String</code> trying to resolve any system folder variable given. If there's no
	 * variable, the method interprets the given <code>String</code> as a literal path and only sanitizes it.
	 *
	 * @param path the <code>String</code> containing the path to parse
	 * @param sysRoot the system root folder on the Windows system
	 * @param defaultFolder the default folder variable for the expected system folders (e.g.: temporary folder)
	 * @return the system folder represented by the <code>String</code>
	 */
	private static String parseWindowsFolder (String path, String sysRoot, String defaultFolder) {
		// Check if the given string contains a system variable
		int varEnd = 0;
		// Variable matching is case-sensitive and only matches at the start of the string, so
		// "%temp%" is treated as a literal path. The Linux parser upper-cases its input instead.
		if (path.startsWith("%TEMP%")) {
			varEnd = 6;
		} else if (path.startsWith("%PROGRAMFILES%")) {
			varEnd = 14;
		} else {
			// Add more variables here if necessary
		}

		// If a system variable exists in the given String, perform the required replacements
		if (varEnd > 0) {
			// Substitute any / for \ and - if applicable - concatenate the parsed String to the default folder
			String prefix = defaultFolder + (defaultFolder.endsWith("\\") ? "" : "\\");
			// A bare variable resolves to a fresh folder named by the current time in
			// milliseconds. For example, "%TEMP%" with default "C:\Temp" gives
			// "C:\Temp\1234567890123\". "%TEMP%/a/b" gives "C:\Temp\a\b\". Leading separators
			// after the variable are stripped, so "%TEMP%\\a" also becomes "C:\Temp\a\".
			if (path.length() == varEnd) {
				path = prefix + System.currentTimeMillis() + "\\";
			} else {
				path = path.substring(varEnd).replace('/', '\\');
				while (path.startsWith("\\"))
					path = path.substring(1);
				path = prefix + path + (path.endsWith("\\") ? "" : "\\");
			}
			// Or, for absolute directories, just sanitize them
		} else {
			// Paths starting with \ get the drive letter of the system root; paths without a drive letter
			// are placed under the root of the system drive
			path = path.replace('/', '\\'); // substitute slashes
			
			// With sysRoot "C:\WINDOWS", "\work" becomes "C:\work\" and "work\sub" becomes
			// "C:\work\sub\". A path that already starts with a drive letter is kept as is. Both
			// branches assume sysRoot is at least three characters long.
			if (path.startsWith("\\"))
				path = sysRoot.substring(0, 2) + path; // then add the drive letter for L:\ paths
			else if(!path.matches("[a-zA-Z]:\\\\.*"))
				path = sysRoot.substring(0, 3) + path;
			
			// Every path returned here ends with a backslash. Callers append file names directly
			// to it, and makeWindowsFolderPath relies on the trailing separator to end its loop.
			path = path + ( path.endsWith("\\") ? "" : "\\" );	
		}
		return path;
	}


	/**
	 * Makes path folders. If the given path is too deep, this method may make more than one folder. Assumes that the
	 * given path has a valid drive letter.
	 *
	 * @param path a <code>String</code> with the path to be created
	 * @return an <code>ArrayList</code> with the paths that were created. The list is populated from outside to inside
	 * @throws ReminstException if the drive letter specified by <code>path</code> is not recognized
	 */
	private ArrayList makeWindowsFolderPath (String path) throws ReminstException, FileNotFoundException, IOException {
		// Check if the path starts with an existing drive letter
		String driveLetter = path.substring(0, 3);
		// path.substring(0, 3) requires a path of at least three characters. "C:\" must exist
		// before any folder is made under it.
		if (!winProtocol.exists(driveLetter)) {
			log("Drive letter [" + driveLetter.substring(0, 2) + "] does not exist");
			throw new ReminstException(format("rtd.exception12", new Object[] { driveLetter.substring(0, 2) }));
		}

		// Iterate through the path, trying to find what prefixes exist, and create the non-existing ones
		int k = 0;
		ArrayList pathsToDelete = new ArrayList();
		// The path must end with a backslash. k stops at one past the last separator, which equals
		// the length and ends the loop. For "C:\a\b\" the prefixes checked are "C:\", "C:\a\" and
		// "C:\a\b\". Only the missing ones are created and recorded, from outermost to innermost.
		// Without a trailing separator, indexOf returns -1 and substring throws.
		while (k < path.length() - 1) {
			k = path.indexOf("\\", k);
			String subpath = path.substring(0, k).concat("\\");
			k++;
			if (!winProtocol.exists(subpath)) {
				winProtocol.mkDir(subpath);
				pathsToDelete.add(subpath);
			} else {
				// We can keep looking for more missing subpaths
			}
		}
		return pathsToDelete;
	}


	/**
	 * Deletes all the specified folders in the <code>ArrayList</code>.
	 *
	 * @param foldersToDelete the <code>ArrayList</code> with the folders to delete
	 * @throws ReminstException if a failure occurs while deleting any of the specified files
	 */
	private void deleteWindowsFolders (ArrayList foldersToDelete) throws ReminstException {
		// No folders were created, so there is nothing to clean up.
		if (foldersToDelete == null) return;
		String lastDeletedFolder = null;
		try {
			// We need to traverse in reverse order, as the innermost folders should be deleted first
			Collections.reverse(foldersToDelete);
			Iterator i = foldersToDelete.iterator();
			while (i.hasNext()) {
				lastDeletedFolder = (String) i.next();
				// Delete folders recursively
				winProtocol.rm(lastDeletedFolder, true, true);
				log("Removed folder [" + lastDeletedFolder + "]");
			}
		} catch (ConnectException e) {
			log(e);
			throw new ReminstException(format("rtd.exception13", new Object[] { lastDeletedFolder }));
		} catch (FileNotFoundException e) {
			log(e);
			throw new ReminstException(format("rtd.exception13", new Object[] { lastDeletedFolder }));
		} catch (IOException e) {
			log(e);
			throw new ReminstException(format("rtd.exception13", new Object[] { lastDeletedFolder }));
		}
	}

	/**
	 * The workhorse method for the Windows uninstallation deployment thread.
	 *
	 * @throws ReminstException
	 */
	private void runWindowsUninstall() throws ReminstException {
		// Instantiate the WindowsProtocol for this deployment
		winProtocol = new WindowsProtocol();
		winProtocol.setSMBTransportType(SMBTransportType.WINDOWS_NATIVE_SMB);
		winProtocol.setSecondarySMBTransportType(SMBTransportType.WINDOWS_NETBIOS_SMB);
		winProtocol.setNetBIOSPort(139);
		winProtocol.setSMBPort(445);
		// Set the hostname
		winProtocol.setHostname(remoteInstallBean.getTarget());
		// Set the timeout to sixty seconds
		winProtocol.setTimeout(60000);

		// Set the username
		winProtocol.setUsername(remoteInstallBean.getUser());

		// Convert the password from char[] to byte[]
		char[] passwordChars = remoteInstallBean.getPassword();
		// Same conversion as in the install: one byte per char, low 8 bits only.
		byte[] passwordBytes = new byte[passwordChars.length];
		for (int i = 0; i < passwordChars.length; i++) {
			passwordBytes[i] = (byte) passwordChars[i];
		}
		// Set the password
		winProtocol.setPassword(passwordBytes);

		log("Using WindowsProtocol with host [" + winProtocol.getHostname() + "], user ["
				+ winProtocol.getUsername() + "], password[len=" + passwordBytes.length + "], timeout ["
				+ winProtocol.getTimeout() + " ms]");

		/* STAGE 1: Connect */
		try {
			progressMonitor.setStage(1);
			// Initiate the connection to the session
			winProtocol.beginSession();
		} catch (ConnectException e) {
			log(e);
			throw new ReminstException(format("rtd.exception1", new Object[] { winProtocol.getHostname() }));
		} catch (RemoteAccessAuthException e) {
			log(e);
			throw new ReminstException(format("rtd.exception1", new Object[] { winProtocol.getHostname() }));
		}
		log("Successfully connected to [" + winProtocol.getHostname() + "]");

		/* STAGE 2: Check if the login user is privileged */
		try {
			progressMonitor.setStage(2);
			if (!winProtocol.isPrivilegedLogin(remoteInstallBean.getUser())) {
				log("Login name [" + remoteInstallBean.getUser() + "] has no administrative privileges");
				throw new ReminstException(format("rtd.exception2", new Object[] { remoteInstallBean.getUser() }));
			}
			log("Login name [" + remoteInstallBean.getUser() + "] has administrative privileges");
		} catch (ConnectException e) {
			log(e);
			throw new ReminstException(format("rtd.exception3", new Object[] { remoteInstallBean.getUser() }));
		}

		/* STAGE 3: Check the remote platform */
		try {
			progressMonitor.setStage(3);
			OSInfo os = winProtocol.getOS();
			if (!os.isWindows()) {
				log("Target system is not a Microsoft Windows platform");
				throw new ReminstException(format("rtd.exception4", new Object[] { format("rtd.message5") }));
			}

			String osDesc = os.getFreeformOSName() + " " + os.getServicePackLevel();
			osDesc = osDesc.trim() + " " + (os.is64Bit() ? "64" : "32") + " bits Build: " + os.getVersionString();
			log("System has processor OS info [" + osDesc + "]");

			int physMem = winProtocol.getPhysicalMemory();
			int physFreeMem = winProtocol.getFreePhysicalMemory();
			int virtMem = winProtocol.getVirtualMemory();
			int virtFreeMem = winProtocol.getFreeVirtualMemory();
			Processor[] p = winProtocol.getProcessor();
			String pdesc = "";
			for (int i = 0; i < p.length; i++) {
				pdesc += p[i].getProcessorDesc().trim() + " " + p[i].getProcessorSpeed() + " MHz";
				if (i < p.length - 1) pdesc += ", ";
			}

			log("System has processor info [" + pdesc + "], free physical memory [" + physFreeMem + "/" + physMem
					+ " MB], free virtual memory [" + virtFreeMem + "/" + virtMem + " MB]");
		} catch (ConnectException e) {
			log(e);
			throw new ReminstException(format("rtd.exception5"));
		}

		/* STAGE 4: Retrieve the version(s) and uninstall string(s) of TRC Target */
		// This list will hold the all the found installation data
		List installedVersions = new LinkedList();
		// First try to find TRC Target in the Uninstall registry area via a GUID search
		progressMonitor.setStage(4);
		if (!remoteInstallBean.isFullSearchEnabled()) {
			String regUninstallPath = "Software\\Microsoft\\Windows\\CurrentVersion\\Uninstall\\";
			// The first product code that has a DisplayVersion wins, and at most one entry is
			// added here.
			for (int j = 0; j < UNINSTALL_PRODUCT_CODES.length; j++) {
				try {
					String regPath = regUninstallPath + UNINSTALL_PRODUCT_CODES[j];
					// Get key DisplayVersion
					String instanceVersion = winProtocol.getRegistryKeyString(regPath + "\\DisplayVersion");
					if (instanceVersion != null) {
						// Get the uninstall command
						String uninstallCommand = winProtocol.getRegistryKeyString(regPath + "\\UninstallString");
						// Get the installation date
						String installDate = winProtocol.getRegistryKeyString(regPath + "\\InstallDate");
						// Store the found info
						installedVersions.add(new String[] { instanceVersion, uninstallCommand, installDate });
						// Stop now, avoid wasting time!
						break;
					}
				} catch (ConnectException e) {
					// A connect error whose message contains this code is logged nowhere and
					// skipped, so the loop tries the next key. Any other connect error aborts the
					// uninstall.
					if (e.getMessage().indexOf("CTGRI0012E") == -1) {
						// Probably a disconnect situation
						log(e);
						throw new ReminstException(format("rtd.exception23"));
					}
				}
			}
		}
		// The full scan runs when it is requested, or when the product-code lookup found nothing.
		// Every Uninstall subkey is matched by DisplayName, ignoring case. A full scan can collect
		// several instances.
		if (remoteInstallBean.isFullSearchEnabled() || installedVersions.size() == 0) {
			// Full search requested or no instance found via GUID code, let's iterate all installs
			String regUninstallPath = "Software\\Microsoft\\Windows\\CurrentVersion\\Uninstall";
			String[] regSubKeys = null;
			try {
				regSubKeys = winProtocol.listRegistrySubkeys(regUninstallPath);
			} catch (ConnectException e) {
				log(e);
				throw new ReminstException(format("rtd.exception23"));
			}
			log("Found [" + regSubKeys.length + "] installed programs");
			for (int j = 0; j < regSubKeys.length; j++) {
				try {
					String regPath = regUninstallPath + "\\" + regSubKeys[j];
					// Get key DisplayName
					String displayName = winProtocol.getRegistryKeyString(regPath + "\\DisplayName");
					if (displayName != null) {
						// Compare the found DisplayName with our known UNINSTALL_DISPLAY_NAMES
						for (int i = 0; i < UNINSTALL_DISPLAY_NAMES.length; i++) {
							if (UNINSTALL_DISPLAY_NAMES[i].equalsIgnoreCase(displayName)) {
								// Get key DisplayVersion
								String instanceVersion = winProtocol.getRegistryKeyString(regPath
										+ "\\DisplayVersion");
								// Get the uninstall command
								String uninstallCommand = winProtocol.getRegistryKeyString(regPath
										+ "\\UninstallString");
								// Get the installation date
								String installDate = winProtocol.getRegistryKeyString(regPath + "\\InstallDate");
								log("Found installed instance with key [" + regSubKeys[j] + "], DisplayVersion ["
										+ instanceVersion + "], UninstallString [" + uninstallCommand
										+ "] and InstallDate [" + installDate + "]");
								// Store the found info
								installedVersions.add(new String[] { instanceVersion, uninstallCommand, installDate });
								// No more iterations needed in i
								break;
							}
						}
					}
				} catch (ConnectException e) {
					// Same rule as in the product-code lookup: only errors carrying this code are
					// ignored.
					if (e.getMessage().indexOf("CTGRI0012E") == -1) {
						// Probably a disconnect situation
						log(e);
						throw new ReminstException(format("rtd.exception23"));
					}
				}
			}
		}
		// Check if any result was found
		if (installedVersions.size() == 0) {
			log("Found no installed instances of TRC Target in registry");
			throw new ReminstException(format("rtd.exception24"));
		}

		/* STAGE 5: Choose which instances will be uninstalled */
		progressMonitor.setStage(5);
		// For batch mode, choose all instances
		int[] chosenVersions = null;
		// Batch mode selects every index 0..n-1. Otherwise the controller returns the indices into
		// installedVersions to remove.
		if (remoteInstallBean.isRemoveAllInstancesEnabled()) {
			chosenVersions = new int[installedVersions.size()];
			for (int k = 0; k < chosenVersions.length; k++) {
				chosenVersions[k] = k;
			}
		} else {
			// Let the controller/view update the desired versions for uninstall
			chosenVersions = reminstController.chooseInstances(installedVersions);
		}

		/* STAGE 6: Iterate the chosen versions and run the uninstall command for each one */
		progressMonitor.setStage(6);
		for (int s = 0; s < chosenVersions.length; s++) {
			// chosenVersions holds indices into installedVersions, not version strings.
			String[] version = (String[]) installedVersions.get(chosenVersions[s]);
			// Run the uninstall command
			try {
				// Convert the easy-to-read uninstall command to something the silent operation can understand
				String uninstallCommand = version[1].replaceAll("/I", "/x ");
				// Add the silent suffix
				uninstallCommand += " /qn";
				int exit = winProtocol.run(uninstallCommand, 120000).getReturnCode();
				log("Uninstall command returned with code [" + exit + "]"); //$NON-NLS-1$
				// 3010 is for successful installation where a restart is required
				if (exit != 0 && exit != 3010) {
					throw new ReminstException(format("rtd.exception18", new Object[] { version[1],
							String.valueOf(exit) }));
				}
				log("Instance has been successfully uninstalled");
			} catch (ConnectException e) {
				log(e);
				throw new ReminstException(format("rtd.exception19", new Object[] { version[1] }));
			} catch (FileNotFoundException e) {
				log(e);
				throw new ReminstException(format("rtd.exception19", new Object[] { version[1] }));
			}
		}

		/* STAGE 7: Disconnect the protocol and exit successfully */
		progressMonitor.setStage(7);
		log("Remote uninstall is complete");
		winProtocol.endSession();
		progressMonitor.setStage(8);
		progressMonitor.setFinished();
	}


	/**
	 * The workhorse method for the Linux installation deployment thread.
	 *
	 * @throws ReminstException
	 */
	@SuppressWarnings("unchecked")
	private void runLinuxInstall () throws ReminstException {
		// Create an SSHProtocol object for this deployment
		sshProtocol = new SSHProtocol();
		// This shorter timeout applies to the protocol's internal commands. Long steps pass their
		// own 120000 ms to run().
		sshProtocol.setInternalRunTimeout(10000);
		// Set the hostname
		sshProtocol.setHostname(remoteInstallBean.getTarget());
		// Set the timeout to sixty seconds
		sshProtocol.setTimeout(60000);
		// Set the username
		sshProtocol.setUsername(remoteInstallBean.getUser());
		// Convert from char[] to byte[]
		char[] passwordChars = remoteInstallBean.getPassword();
		// Same one-byte-per-char conversion as the Windows path.
		byte[] passwordBytes = new byte[passwordChars.length];
		for (int i = 0; i < passwordChars.length; i++) {
			passwordBytes[i] = (byte) passwordChars[i];
		}
		// Set the password
		sshProtocol.setPassword(passwordBytes);
		log("Using SSHProtocol with host [" + sshProtocol.getHostname() + "], user ["
				+ sshProtocol.getUsername() + "], password[len=" + passwordBytes.length + "], timeout ["
				+ sshProtocol.getTimeout() + " ms], command timeout[" + sshProtocol.getInternalRunTimeout()
				+ "]");

		/* STAGE 1: Connect */
		try {
			progressMonitor.setStage(1);
			// Initiate the connection to the SSH session
			sshProtocol.beginSession();
		} catch (ConnectException e) {
			log(e);
			throw new ReminstException(format("rtd.exception1", new Object[] { sshProtocol.getHostname() }));
		} catch (RemoteAccessAuthException e) {
			log(e);
			throw new ReminstException(format("rtd.exception1", new Object[] { sshProtocol.getHostname() }));
		}
		log("Successfully connected to [" + sshProtocol.getHostname() + "]");

		/* STAGE 2: Retrieve the SSH server's version and fingerprint */
		try {
			progressMonitor.setStage(2);
			log("SSH server has version [" + sshProtocol.getServerVersion() + "] and fingerprint ["
					+ byteArrayToString(sshProtocol.getHostKey().getFingerprint()) + "]");
		} catch (ConnectException e) {
			log("Could not retrieve SSH server info");
			throw new ReminstException(format("rtd.exception14"));
		}

		/* STAGE 3: Check if the login user is privileged */
		try {
			progressMonitor.setStage(3);
			if (!sshProtocol.isPrivilegedLogin(remoteInstallBean.getUser())) {
				log("Login name [" + remoteInstallBean.getUser() + "] has no administrative privileges");
				throw new ReminstException(format("rtd.exception2", new Object[] { remoteInstallBean.getUser() }));
			}
			log("Login name [" + remoteInstallBean.getUser() + "] has administrative privileges");
		} catch (ConnectException e) {
			log(e);
			throw new ReminstException(format("rtd.exception3", new Object[] { remoteInstallBean.getUser() }));
		}

		/* STAGE 4: Check the remote platform type */
		try {
			progressMonitor.setStage(4);
			OSInfo os = sshProtocol.getOS();
			if (!os.isLinux()) {
				log("Target system is not a Linux platform");
				throw new ReminstException(format("rtd.exception4", new Object[] { format("rtd.message6") }));
			}
			String osDesc = os.getFreeformOSName() + " " + os.getServicePackLevel();
			osDesc = osDesc.trim() + " " + (os.is64Bit() ? "64" : "32") + " bits Build: " + os.getVersionString();
			log("System has processor OS info [" + osDesc + "]");
			// Attempt to get the physical/virtual memory info
			try {
				int physMem = sshProtocol.getPhysicalMemory();
				int physFreeMem = sshProtocol.getFreePhysicalMemory();
				int virtMem = sshProtocol.getVirtualMemory();
				int virtFreeMem = sshProtocol.getFreeVirtualMemory();
				Processor[] p = sshProtocol.getProcessor();
				String pdesc = "";
				for (int i = 0; i < p.length; i++) {
					pdesc += p[i].getProcessorDesc().trim() + " " + p[i].getProcessorSpeed() + " MHz";
					if (i < p.length - 1) pdesc += ", ";
				}
				log("System has processor info [" + pdesc + "], free physical memory [" + physFreeMem + "/"
						+ physMem + " MB], free virtual memory [" + virtFreeMem + "/" + virtMem + " MB]");
			} catch (NullPointerException e) {
				log("Ignored RXA NullPointerException while retrieving processor info");
				log(e);
			}
		} catch (ConnectException e) {
			log(e);
			throw new ReminstException(format("rtd.exception5"));
		}

		/* STAGE 5: Retrieve the remote system variables */
		String linuxTempDir = ""; // System's default Linux temporary folder
		try {
			progressMonitor.setStage(5);
			linuxTempDir = sshProtocol.getTempDir();
		} catch (ConnectException e) {
			log(e);
			throw new ReminstException(format("rtd.exception6"));
		}
		log("System has default temporary folder [" + linuxTempDir + "]");

		// Parse the given temporary folder variable string to a valid Linux path
		String temporaryFolder = parseLinuxFolder(remoteInstallBean.getTemporaryFolder(), linuxTempDir);
		log("Installation will use temporary folder [" + temporaryFolder + "]");

		ArrayList tempFolderPath = null;
		/* STAGE 6: Check if temporary folder exists and if not, create it (and store the created paths) */
		try {
			progressMonitor.setStage(6);
			if (sshProtocol.exists(temporaryFolder)) {
				log("Temporary folder already exists");
			} else {
				log("Temporary folder doesn't exist");
				tempFolderPath = makeLinuxFolderPath(temporaryFolder);
				log("Created temporary folder [" + temporaryFolder + "]");
			}
		} catch (ConnectException e) {
			log(e);
			deleteLinuxFolders(tempFolderPath); // clean up any manually created folders
			throw new ReminstException(format("rtd.exception8"));
		} catch (FileNotFoundException e) {
			log(e);
			deleteLinuxFolders(tempFolderPath); // clean up any manually created folders
			throw new ReminstException(format("rtd.exception8"));
		} catch (IOException e) {
			log(e);
			deleteLinuxFolders(tempFolderPath); // clean up any manually created folders
			throw new ReminstException(format("rtd.exception8"));
		}

		/* STAGE 7: Check for available temporary folder space */
		try {
			progressMonitor.setStage(7);
			long size = sshProtocol.getFreeSpace(temporaryFolder);
			if (size < 10000L) {
				log("Not enough space in temporary folder. Needed [10000 KB] got [" + size
						+ " KB]");
				deleteLinuxFolders(tempFolderPath); // clean up any manually created folders
				throw new ReminstException(format("rtd.exception7", new Object[] { temporaryFolder,
						"10000", String.valueOf(size) }));
			}
			log("Temporary folder has available space [" + size + " KB]");
		} catch (ConnectException e) {
			log(e);
			deleteLinuxFolders(tempFolderPath); // clean up any manually created folders
			throw new ReminstException(format("rtd.exception8"));
		} catch (FileNotFoundException e) {
			log(e);
			deleteLinuxFolders(tempFolderPath); // clean up any manually created folders
			throw new ReminstException(format("rtd.exception8"));
		} catch (IOException e) {
			log(e);
			deleteLinuxFolders(tempFolderPath); // clean up any manually created folders
			throw new ReminstException(format("rtd.exception8"));
		}

		/* STAGE 8: Set the current directory to be the temporary folder */
		try {
			progressMonitor.setStage(8);
			sshProtocol.setCurrentDirectory(temporaryFolder);
			log("Current directory is now [" + temporaryFolder + "]"); //$NON-NLS-1$
		} catch (ConnectException e) {
			log(e);
			deleteLinuxFolders(tempFolderPath); // clean up any manually created folders
			throw new ReminstException(format("rtd.exception8"));
		} catch (FileNotFoundException e) {
			log(e);
			deleteLinuxFolders(tempFolderPath); // clean up any manually created folders
			throw new ReminstException(format("rtd.exception8"));
		} catch (IOException e) {
			log(e);
			deleteLinuxFolders(tempFolderPath); // clean up any manually created folders
			throw new ReminstException(format("rtd.exception8"));
		}

		String fileTrailer = reminstController.getInstallationFileName(1);

		/* STAGE 9: Transfer the installer to the temporary folder */
		try {
			progressMonitor.setStage(9);
			long start = System.currentTimeMillis();
			// Look for the RPM in the lib folder, first as a plain path and then as a URI
			String sourceFilePath = reminstController.getLibFolder()
					+ reminstController.getInstallationFileName(1);
			File inputFile = new File(sourceFilePath);
			if (!inputFile.exists()) {
				try {
					inputFile = new File(new URI(sourceFilePath));
				} catch (URISyntaxException e) {
					// This should never happen
				} catch (IllegalArgumentException e) {
					// Not a "file:" URI, so the plain path stays in use
				}
				if (!inputFile.exists()) {
					log("Unable to find target installer in local search paths");
					deleteLinuxFolders(tempFolderPath); // clean up any manually created folders
					throw new ReminstException(format("rtd.exception21"));
				}
			}
			// Send the file to the temporary folder
			sshProtocol.putFile(inputFile, temporaryFolder);
			long time = System.currentTimeMillis() - start;
			// Make root the user and group with 'rwxrwx---' permission
			sshProtocol.chown(temporaryFolder + fileTrailer, "root");
			sshProtocol.chgrp(temporaryFolder + fileTrailer, "root");
			sshProtocol.chmod(temporaryFolder + fileTrailer, "770");

			/* STAGE 10: Make sure the installer exists and get its size */
			progressMonitor.setStage(10);
			if (!sshProtocol.exists(temporaryFolder + fileTrailer)) {
				log("Unable to find target RPM [" + temporaryFolder + fileTrailer + "]");
				deleteLinuxFolders(tempFolderPath); // clean up any manually created folders
				throw new ReminstException(format("rtd.exception9", new Object[] { temporaryFolder + fileTrailer }));
			}
			FileInfo[] tempFolderFilesList = sshProtocol.listFiles(temporaryFolder + fileTrailer);
			if (tempFolderFilesList == null || tempFolderFilesList.length != 1) {
				log("Unable to find target RPM [" + temporaryFolder + fileTrailer + "]");
				deleteLinuxFolders(tempFolderPath); // clean up any manually created folders
				throw new ReminstException(format("rtd.exception9", new Object[] { temporaryFolder + fileTrailer }));
			}
			log("RPM file was successfully transferred. File size on disk [" + tempFolderFilesList[0].getFileSize()
					+ " B], transfer took [" + time + " ms]");
			long size = sshProtocol.getFreeSpace(temporaryFolder);
			log("Temporary folder now has available space [" + size + " KB]");
		} catch (ConnectException e) {
			log(e);
			deleteLinuxFolders(tempFolderPath); // clean up any manually created folders
			throw new ReminstException(format("rtd.exception10", new Object[] { fileTrailer }));
		} catch (FileNotFoundException e) {
			log(e);
			deleteLinuxFolders(tempFolderPath); // clean up any manually created folders
			throw new ReminstException(format("rtd.exception10", new Object[] { fileTrailer }));
		} catch (IOException e) {
			log(e);
			deleteLinuxFolders(tempFolderPath); // clean up any manually created folders
			throw new ReminstException(format("rtd.exception10", new Object[] { fileTrailer }));
		}

		/* STAGE 11: Run the RPM binary with the correct options */
		StringBuffer commandBuffer = new StringBuffer(300);
		// rpm is given the full path, so it does not depend on the current directory set in stage
		// 8.
		commandBuffer.append("rpm -ivh ");
		commandBuffer.append(linuxEscape(temporaryFolder)); // escape the temporary folder
		commandBuffer.append(linuxEscape(fileTrailer)); // escape the installer file name
		log("Executing installation command [" + commandBuffer + "]");
		try {
			progressMonitor.setStage(11);
			int exit = sshProtocol.run(commandBuffer.toString(), 120000).getReturnCode();
			log("RPM command returned with code [" + exit + "]"); //$NON-NLS-1$
			// Unlike the Windows installer, only exit code 0 counts as success here.
			if (exit != 0) {
				throw new ReminstException(format("rtd.exception18", new Object[] { commandBuffer.toString(),
						String.valueOf(exit) }));
			}
		} catch (ConnectException e) {
			log(e);
			throw new ReminstException(format("rtd.exception19", new Object[] { commandBuffer.toString() }));
		}

		/* STAGE 12: Edit the configuration file according to input parameters */
		File ibmtrctConfFile = null;
		File ibmtrctConfLocalFile = null;
		Properties properties = new Properties();
		// First load the property file contents into a Properties object and save a copy of it
		try {
			progressMonitor.setStage(12);
			String sourceFilePath = reminstController.getLibFolder() + "ibmtrct.conf";
			ibmtrctConfFile = new File(sourceFilePath);
			if (!ibmtrctConfFile.exists()) {
				try {
					ibmtrctConfFile = new File(new URI(sourceFilePath));
				} catch (URISyntaxException e) {
					// Do nothing, this should never happen
				} catch (IllegalArgumentException e) {
					// Not a "file:" URI, so the plain path stays in use
				}
				if (!ibmtrctConfFile.exists()) {
					log("Unable to find template ibmtrct.conf file in local search paths");
					throw new ReminstException(format("rtd.exception22"));
				}
			}
			// Make a temporary copy of the template from which to load the Properties object
			ibmtrctConfLocalFile = File.createTempFile("ibmtrct" + System.currentTimeMillis(), ".conf");
			// The template length is cast to int, and readFully fills exactly that many bytes. A
			// template that grew after length() was taken is cut at that size.
			byte[] contents = new byte[(int) ibmtrctConfFile.length()];
			log("Copying ibmtrct.conf file [exists=" + ibmtrctConfFile.exists() + "] to temporary file ["
					+ ibmtrctConfLocalFile.getAbsolutePath() + ", exists=" + ibmtrctConfLocalFile.exists() + "]");
			// Read in the whole file contents and write it to the temporary file
			DataInputStream readStream = new DataInputStream(new FileInputStream(ibmtrctConfFile));
			readStream.readFully(contents);
			readStream.close();
			DataOutputStream writeStream = new DataOutputStream(new FileOutputStream(ibmtrctConfLocalFile));
			writeStream.write(contents);
			writeStream.close();
			// Load the new temporary file in a Properties object
			FileInputStream fis = new FileInputStream(ibmtrctConfLocalFile);
			properties.load(fis);
			fis.close();
		} catch (IOException e) {
			log(e);
			// ibmtrctConfFile is assigned before any I/O in this block, so it is not null when the
			// message is built.
			throw new ReminstException(format("rtd.exception15", new Object[] { ibmtrctConfFile.getName(),
					ibmtrctConfLocalFile == null ? "null" : ibmtrctConfLocalFile.getName() }));
		}

		// Set the relevant properties in the local Properties object
		properties.setProperty("PortToListen", String.valueOf(remoteInstallBean.getListeningPort()));
		// The property keys are written exactly as the template and the service expect, including
		// their spelling.
		properties.setProperty("FIPSComplicance", (remoteInstallBean.isUseFips() ? "Yes" : "No"));
		properties.setProperty("ConfirmTakeOver", (remoteInstallBean.isUseAcceptance() ? "Yes" : "No"));
		properties.setProperty("AllowP2P", "Yes");

		/* STAGE 13: Overwrite the local properties file, keeping the format */
		try {
			progressMonitor.setStage(13);
			log("Properties set for ibmtrct.conf [" + properties.toString() + "]");
			savePropertiesFile(properties, ibmtrctConfLocalFile);
		} catch (IOException e) {
			log(e);
			throw new ReminstException(format("rtd.exception16", new Object[] { ibmtrctConfLocalFile.getName() }));
		}

		/* STAGE 14: Send the file */
		try {
			progressMonitor.setStage(14);
			sshProtocol.putFile(ibmtrctConfLocalFile, temporaryFolder);
		} catch (ConnectException e) {
			log(e);
			throw new ReminstException(format("rtd.exception10", new Object[] { ibmtrctConfLocalFile.getAbsolutePath() }));
		} catch (FileNotFoundException e) {
			log(e);
			throw new ReminstException(format("rtd.exception10", new Object[] { ibmtrctConfLocalFile.getAbsolutePath() }));
		} catch (IOException e) {
			log(e);
			throw new ReminstException(format("rtd.exception10", new Object[] { ibmtrctConfLocalFile.getAbsolutePath() }));
		}

		// Delete the local copy, or schedule its deletion when the JVM exits
		if (ibmtrctConfLocalFile.delete()) {
			log("Deleted local file [" + ibmtrctConfLocalFile.getAbsolutePath() + "]");
		} else {
			log("Could not delete local file [" + ibmtrctConfLocalFile.getAbsolutePath()
					+ "]. File scheduled to be deleted upon JVM termination");
			ibmtrctConfLocalFile.deleteOnExit();
		}

		/* STAGE 15: Rename this file to ibmtrct.conf */
		try {
			progressMonitor.setStage(15);
			// putFile stores the upload under the local temp file's generated name. It must be
			// renamed before the copy to /etc, which expects "ibmtrct.conf". Only the name is used
			// here, so the local file having been deleted already does not matter.
			sshProtocol.rename(temporaryFolder + ibmtrctConfLocalFile.getName(), temporaryFolder + "ibmtrct.conf");
			log("Renamed [" + temporaryFolder + ibmtrctConfLocalFile.getName() + "] to [" + temporaryFolder
					+ "ibmtrct.conf" + "]");
		} catch (ConnectException e) {
			log(e);
			throw new ReminstException(format("rtd.exception17", new Object[] {
					temporaryFolder + ibmtrctConfLocalFile.getName(), temporaryFolder + "ibmtrct.conf" }));
		} catch (FileNotFoundException e) {
			log(e);
			throw new ReminstException(format("rtd.exception17", new Object[] {
					temporaryFolder + ibmtrctConfLocalFile.getName(), temporaryFolder + "ibmtrct.conf" }));
		} catch (IOException e) {
			log(e);
			throw new ReminstException(format("rtd.exception17", new Object[] {
					temporaryFolder + ibmtrctConfLocalFile.getName(), temporaryFolder + "ibmtrct.conf" }));
		}

		/* Move this file to the expected location */
		String copyCommand = "cp -f " + linuxEscape(temporaryFolder) + "ibmtrct.conf /etc/ibmtrct.conf";
		try {
			log("Executing command [" + copyCommand + "]");
			// This runs with the protocol's default run timeout, not the 120000 ms given to rpm.
			int rc = sshProtocol.run(copyCommand).getReturnCode();
			log("Copy command returned with exit code [" + rc + "]");
			if (rc != 0) {
				throw new ReminstException(format("rtd.exception18",
						new Object[] { copyCommand, String.valueOf(rc) }));
			}
		} catch (ConnectException e) {
			log(e);
			throw new ReminstException(format("rtd.exception19", new Object[] { copyCommand }));
		}

		/* Set the permissions of the configuration file */
		try {
			log("Setting permissions for file [/etc/ibmtrct.conf]");
			// Make root the user and group with 'rwxrwx---' permission
			sshProtocol.chown("/etc/ibmtrct.conf", "root");
			sshProtocol.chgrp("/etc/ibmtrct.conf", "root");
			sshProtocol.chmod("/etc/ibmtrct.conf", "770");
		} catch (ConnectException e) {
			log(e);
			throw new ReminstException(format("rtd.exception20", new Object[] { "/etc/ibmtrct.conf" }));
		} catch (IOException e) {
			log(e);
			throw new ReminstException(format("rtd.exception20", new Object[] { "/etc/ibmtrct.conf" }));
		}

		/* STAGE 16: Remove ibmtrct.conf from the temporary folder */
		try {
			progressMonitor.setStage(16);
			sshProtocol.rm(temporaryFolder + "ibmtrct.conf", false, true);
			log("Removed file [" + temporaryFolder + "ibmtrct.conf]");
		} catch (ConnectException e) {
			log(e);
			throw new ReminstException(format("rtd.exception11", new Object[] { temporaryFolder + "ibmtrct.conf" }));
		} catch (FileNotFoundException e) {
			log(e);
			throw new ReminstException(format("rtd.exception11", new Object[] { temporaryFolder + "ibmtrct.conf" }));
		} catch (IOException e) {
			log(e);
			throw new ReminstException(format("rtd.exception11", new Object[] { temporaryFolder + "ibmtrct.conf" }));
		}

		/* Remove the installer from the temporary folder */
		try {
			sshProtocol.rm(temporaryFolder + fileTrailer, false, true);
			log("Removed file [" + temporaryFolder + fileTrailer + "]");
		} catch (ConnectException e) {
			log(e);
			throw new ReminstException(format("rtd.exception11", new Object[] { temporaryFolder + fileTrailer }));
		} catch (FileNotFoundException e) {
			log(e);
			throw new ReminstException(format("rtd.exception11", new Object[] { temporaryFolder + fileTrailer }));
		} catch (IOException e) {
			log(e);
			throw new ReminstException(format("rtd.exception11", new Object[] { temporaryFolder + fileTrailer }));
		}

		/* Remove any manually created temporary folders */
		if (tempFolderPath != null) deleteLinuxFolders(tempFolderPath);

		/* STAGE 17: Start the service */
		String serviceCommand = "/sbin/service ibmtrct start";
		try {
			progressMonitor.setStage(17);
			log("Executing command [" + serviceCommand + "]");
			int rc = sshProtocol.run(serviceCommand).getReturnCode();
			log("Start service command returned with exit code [" + rc + "]");
			if (rc != 0) {
				throw new ReminstException(format("rtd.exception18", new Object[] { serviceCommand,
						String.valueOf(rc) }));
			}
		} catch (ConnectException e) {
			log(e);
			throw new ReminstException(format("rtd.exception19", new Object[] { serviceCommand }));
		}

		/* STAGE 18: Terminate session */
		log("Remote installation is complete");
		progressMonitor.setStage(18);
		sshProtocol.endSession();

		progressMonitor.setStage(19);
		progressMonitor.setFinished();
	}


	/**
	 * Escapes special characters for Linux processing. This method encloses the given string in single quotes and
	 * escapes any single quote within it, so that the shell takes every character literally
	 *
	 * @param s the <code>String</code> to escape
	 */
	private static String linuxEscape (String s) {
		// This wraps the string in single quotes and closes, escapes and reopens each embedded
		// quote. For example, a'b becomes 'a'\''b'. Two escaped pieces placed side by side, as in
		// the rpm command, are joined by the shell into one word.
		return "'" + s.replace("'", "'\\''") + "'";
	}


	/**
	 * This utility method formats the given byte array.
	 *
	 * @param b the array to be expressed as a <code>String</code>
	 * @return the formatted <code>String</code>
	 */
	private static String byteArrayToString (byte[] b) {
		// For example, {1, -2} is rendered as "{ 1, -2}". Bytes are signed, so values above 127
		// appear as negative numbers.
		StringBuffer sb = new StringBuffer(b.length * 3);
		sb.append("{ ");
		for (int i = 0; i < b.length; i++) {
			sb.append(String.valueOf(b[i]));
			if (i < b.length - 1) sb.append(", ");
		}
		sb.append("}");
		return sb.toString();
	}


	/**
	 * Parses the given <code>String</code> trying to resolve any system folder variable given. If there's no variable,
	 * the method interprets the given <code>String</code> as a literal path and only sanitizes it.
	 *
	 * @param path the <code>String</code> containing the path to parse
	 * @param defaultFolder the default folder variable for the expected system folders (e.g.: temporary folder)
	 * @return the system folder represented by the <code>String</code>
	 */
	private static String parseLinuxFolder (String path, String defaultFolder) {
		// Check if the given string contains a system variable
		int varEnd = 0;
		// The match ignores case and only checks a prefix of five characters. So "$temp/x" gives
		// "<tmp>/x/", and "$TEMPDIR" gives "<tmp>/DIR/".
		if (path.toUpperCase().startsWith("$TEMP")) {
			varEnd = 5;
		} else {
			// Add more variables here if necessary
		}

		// If a system variable exists in the given String, perform the required replacements
		if (varEnd > 0) {
			// Substitute any \ for / and - if applicable - concatenate the parsed String to the default folder
			String prefix = defaultFolder + (defaultFolder.endsWith("/") ? "" : "/");
			if (path.length() == varEnd) {
				// If no input after $TEMP then get a unique folder based on current system timestamp
				path = prefix + System.currentTimeMillis() + "/";
			} else {
				// Get the variable to replace and sanitize it
				path = path.substring(varEnd).replace('\\', '/');
				while (path.startsWith("/"))
					path = path.substring(1);
				path = prefix + path + (path.endsWith("/") ? "" : "/");
			}
			// Or, for absolute directories, just sanitize them
		} else {
			path = path.replace('\\', '/'); // substitute slashes
			// A literal path only gets its slashes converted and a trailing "/". A relative path
			// stays relative to the session's current directory.
			path += (path.endsWith("/") ? "" : "/");
		}
		return path;
	}


	/**
	 * Makes path folders in the <code>sshProtocol</code> device specified by the path. If the given path is too deep,
	 * this method will make more than one folder.
	 *
	 * @param path a <code>String</code> with the path to be created
	 * @return an <code>ArrayList</code> with the paths that were created. The list is populated from outside to inside
	 * @throws IOException if a folder cannot be checked, created or have its ownership and permissions changed
	 */
	private ArrayList makeLinuxFolderPath (String path) throws ConnectException, FileNotFoundException, IOException {
		// Iterate through the path, trying to find what prefixes exist, and create the non-existing ones
		int k = 0;
		ArrayList pathsToDelete = new ArrayList();
		// This is the same prefix walk as on Windows, with "/". For "/tmp/a/" the prefixes are
		// "/", "/tmp/" and "/tmp/a/". Each created folder is given to root:root with mode 770
		// before it is recorded. An ownership failure therefore leaves that folder unrecorded.
		while (k < path.length() - 1) {
			k = path.indexOf("/", k);
			String subpath = path.substring(0, k).concat("/");
			k++;
			if (!sshProtocol.exists(subpath)) {
				// Make the folder, change ownership to root and change the permissions to 770
				sshProtocol.mkDir(subpath);
				sshProtocol.chown(subpath, "root");
				sshProtocol.chgrp(subpath, "root");
				sshProtocol.chmod(subpath, "770");
				pathsToDelete.add(subpath);
				// We can keep looking for more missing subpaths
			}
		}
		return pathsToDelete;
	}


	/**
	 * Deletes all specified folders in the <code>SSHProtocol</code> instance.
	 *
	 * @param foldersToDelete the <code>ArrayList</code> with the folders to delete
	 * @throws ReminstException if a failure occurs while deleting any of the specified files
	 */
	private void deleteLinuxFolders (ArrayList foldersToDelete) throws ReminstException {
		if (foldersToDelete == null) return;
		String lastDeletedFolder = null;
		try {
			// We need to traverse in reverse order, as the innermost folders should be deleted first
			Collections.reverse(foldersToDelete);
			Iterator i = foldersToDelete.iterator();
			while (i.hasNext()) {
				lastDeletedFolder = (String) i.next();
				// Delete folders recursively
				sshProtocol.rm(lastDeletedFolder, true, true);
				log("Removed folder [" + lastDeletedFolder + "]");
			}
		} catch (ConnectException e) {
			log(e);
			throw new ReminstException(format("rtd.exception13", new Object[] { lastDeletedFolder }));
		} catch (FileNotFoundException e) {
			log(e);
			throw new ReminstException(format("rtd.exception13", new Object[] { lastDeletedFolder }));
		} catch (IOException e) {
			log(e);
			throw new ReminstException(format("rtd.exception13", new Object[] { lastDeletedFolder }));
		}
	}


	/**
	 * Save a <code>Properties</code> object to a file, while retaining the structure of the original file. Only
	 * properties already present in the file will be properly updated. If a property to be saved is not present in the
	 * file, it will be appended to the end of it.
	 *
	 * @param properties the <code>Properties</code> object to save
	 * @param file the file to save the properties to
	 * @throws IOException if an I/O problem is encountered, either when reading the original file or writing it to
	 *         disk.
	 */
	private static void savePropertiesFile (Properties properties, File file) throws FileNotFoundException, IOException {
		// The actual result dump
		ByteArrayOutputStream resultStream = new ByteArrayOutputStream(2048);
		DataOutputStream dos = new DataOutputStream(resultStream);

		// Open the properties file for reading
		BufferedReader br = new BufferedReader(new FileReader(file));

		// Start scanning the properties file line by line
		String line;
		// This rebuilds the file line by line. Blank lines become empty lines, and lines starting
		// with "#" in the first column are copied as they are. Every other line is rewritten as
		// "key = value" using its first token. For example, "PortToListen=5500" becomes
		// "PortToListen = 5501". Continuation lines and trailing text on a line are dropped.
		while ((line = br.readLine()) != null) {
			// If the line is empty, just copy it
			if (line.trim().length() == 0) {
				dos.writeByte(0x0A);
				// If the line contains a comment line, just copy the line
			} else if (line.startsWith("#")) {
				dos.writeBytes(line);
				dos.writeByte(0x0A);
			} else {
				// Split on whitespace or '='; the first token is the key
				String tokens[] = line.trim().split("(\\s|=)");

				if (tokens.length > 0) {
					// Replace the value for the given key
					String value = (String) properties.get(tokens[0]);
					// writeBytes keeps only the low byte of each char, so the output is
					// single-byte text.
					dos.writeBytes(tokens[0] + " = " + value);
					dos.writeByte(0x0A);
					// Remove the key so that we don't save it twice
					properties.remove(tokens[0]);
				}
			}
		}

		// Append any properties that were not present in the file
		Enumeration e = properties.keys();
		// Keys come from the Hashtable enumeration, so keys appended at the end have no fixed
		// order.
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			String value = (String) properties.get(key);
			dos.writeBytes(key + " = " + value);
			dos.writeByte(0x0A);
		}

		br.close();
		dos.close();

		// Dump all the file contents into the changed file
		FileOutputStream fos = new FileOutputStream(file, false);
		fos.write(resultStream.toByteArray());
		fos.close();
	}


	/**
	 * The workhorse method for the Linux uninstallation deployment thread.
	 *
	 * @throws ReminstException
	 */
	@SuppressWarnings("unchecked")
	private void runLinuxUninstall () throws ReminstException {
		// Create an SSHProtocol object for this deployment
		sshProtocol = new SSHProtocol();
		sshProtocol.setInternalRunTimeout(10000);
		// Set the hostname
		sshProtocol.setHostname(remoteInstallBean.getTarget());
		// Set the timeout to sixty seconds
		sshProtocol.setTimeout(60000);
		// Set the username
		sshProtocol.setUsername(remoteInstallBean.getUser());
		// Convert from char[] to byte[]
		char[] passwordChars = remoteInstallBean.getPassword();
		// Same one-byte-per-char conversion as the Linux install.
		byte[] passwordBytes = new byte[passwordChars.length];
		for (int i = 0; i < passwordChars.length; i++) {
			passwordBytes[i] = (byte) passwordChars[i];
		}
		// Set the password
		sshProtocol.setPassword(passwordBytes);
		log("Using SSHProtocol with host [" + sshProtocol.getHostname() + "], user ["
				+ sshProtocol.getUsername() + "], password[len=" + passwordBytes.length + "], timeout ["
				+ sshProtocol.getTimeout() + " ms], command timeout[" + sshProtocol.getInternalRunTimeout()
				+ "]");

		/* STAGE 1: Connect */
		try {
			progressMonitor.setStage(1);
			// Initiate the connection to the SSH session
			sshProtocol.beginSession();
		} catch (ConnectException e) {
			log(e);
			throw new ReminstException(format("rtd.exception1", new Object[] { sshProtocol.getHostname() }));
		} catch (RemoteAccessAuthException e) {
			log(e);
			throw new ReminstException(format("rtd.exception1", new Object[] { sshProtocol.getHostname() }));
		}
		log("Successfully connected to [" + sshProtocol.getHostname() + "]");

		/* STAGE 2: Retrieve the SSH server's version and fingerprint */
		try {
			progressMonitor.setStage(2);
			log("SSH server has version [" + sshProtocol.getServerVersion() + "] and fingerprint ["
					+ byteArrayToString(sshProtocol.getHostKey().getFingerprint()) + "]");
		} catch (ConnectException e) {
			log("Could not retrieve SSH server info");
			throw new ReminstException(format("rtd.exception14"));
		}

		/* STAGE 3: Check if the login user is privileged */
		try {
			progressMonitor.setStage(3);
			if (!sshProtocol.isPrivilegedLogin(remoteInstallBean.getUser())) {
				log("Login name [" + remoteInstallBean.getUser() + "] has no administrative privileges");
				throw new ReminstException(format("rtd.exception2", new Object[] { remoteInstallBean.getUser() }));
			}
			log("Login name [" + remoteInstallBean.getUser() + "] has administrative privileges");
		} catch (ConnectException e) {
			log(e);
			throw new ReminstException(format("rtd.exception3", new Object[] { remoteInstallBean.getUser() }));
		}

		/* STAGE 4: Check the remote platform type */
		try {
			progressMonitor.setStage(4);
			OSInfo os = sshProtocol.getOS();
			if (!os.isLinux()) {
				log("Target system is not a Linux platform");
				throw new ReminstException(format("rtd.exception4", new Object[] { format("rtd.message6") }));
			}
			String osDesc = os.getFreeformOSName() + " " + os.getServicePackLevel();
			osDesc = osDesc.trim() + " " + (os.is64Bit() ? "64" : "32") + " bits Build: " + os.getVersionString();
			log("System has processor OS info [" + osDesc + "]");
			// Attempt to get the physical/virtual memory info
			try {
				int physMem = sshProtocol.getPhysicalMemory();
				int physFreeMem = sshProtocol.getFreePhysicalMemory();
				int virtMem = sshProtocol.getVirtualMemory();
				int virtFreeMem = sshProtocol.getFreeVirtualMemory();
				Processor[] p = sshProtocol.getProcessor();
				String pdesc = "";
				for (int i = 0; i < p.length; i++) {
					pdesc += p[i].getProcessorDesc().trim() + " " + p[i].getProcessorSpeed() + " MHz";
					if (i < p.length - 1) pdesc += ", ";
				}
				log("System has processor info [" + pdesc + "], free physical memory [" + physFreeMem + "/"
						+ physMem + " MB], free virtual memory [" + virtFreeMem + "/" + virtMem + " MB]");
			} catch (NullPointerException e) {
				log("Ignored RXA:NullPointerException while retrieving processor info");
				log(e);
			}
		} catch (ConnectException e) {
			log(e);
			throw new ReminstException(format("rtd.exception5"));
		}

		/* STAGE 5: Check if TRC Target is installed */
		String command = "rpm -q ibm-trc-target";
		log("Executing command [" + command + "]");
		try {
			progressMonitor.setStage(5);
			// rpm -q returns non-zero when the package is not installed, which is reported as
			// "nothing to uninstall".
			int rc = sshProtocol.run(command, 120000).getReturnCode();
			log("RPM command returned with code [" + rc + "]");
			if (rc != 0) {
				throw new ReminstException(format("rtd.exception24"));
			}
		} catch (ConnectException e) {
			log(e);
			throw new ReminstException(format("rtd.exception19", new Object[] { command }));
		}

		/* STAGE 6: Stop the TRC Target service */
		command = "/sbin/service ibmtrct stop";
		try {
			progressMonitor.setStage(6);
			log("Executing command [" + command + "]");
			int rc = sshProtocol.run(command).getReturnCode();
			log("Stop service command returned with exit code [" + rc + "]");
			if (rc != 0) {
				throw new ReminstException(format("rtd.exception25",
						new Object[] { command, String.valueOf(rc) }));
			}
		} catch (ConnectException e) {
			log(e);
			throw new ReminstException(format("rtd.exception19", new Object[] { command }));
		}

		/* STAGE 7: Remove the TRC Target RPM */
		command = "rpm -e ibm-trc-target";
		try {
			progressMonitor.setStage(7);
			int rc = sshProtocol.run(command, 120000).getReturnCode();
			log("RPM command returned with code [" + rc + "]");
			if (rc != 0) {
				throw new ReminstException(format("rtd.exception26", new Object[] { command, String.valueOf(rc) }));
			}
		} catch (ConnectException e) {
			log(e);
			throw new ReminstException(format("rtd.exception19", new Object[] { command }));
		}

		/* STAGE 8: Delete the backup ibmtrct.conf file if specified */
		if (remoteInstallBean.isDeleteBackupPConfigurationFileEnabled()) {
			// This is the file that the install step copies into /etc.
			String filename = "/etc/ibmtrct.conf";
			try {
				progressMonitor.setStage(8);
				sshProtocol.rm(filename, false, true);
			} catch (ConnectException e) {
				log(e);
				throw new ReminstException(format("rtd.exception26", new Object[] { filename }));
			} catch (FileNotFoundException e) {
				log(e);
				throw new ReminstException(format("rtd.exception26", new Object[] { filename }));
			} catch (IOException e) {
				log(e);
				throw new ReminstException(format("rtd.exception26", new Object[] { filename }));
			}
		}

		/* STAGE 9: Terminate session */
		log("Remote uninstall is complete");
		progressMonitor.setStage(9);
		sshProtocol.endSession();

		progressMonitor.setStage(10);
		progressMonitor.setFinished();
	}


	/**
	 * Utility method to format localized messages.
	 *
	 * @param key the message key in the resource bundle
	 * @param args the values to be formatted in the message
	 * @return the final localized message
	 */
	private String format (String key, Object[] args) {
		// Double all single quotes within the message to escape them
		return new MessageFormat(Messages.getString(key).replaceAll("'", "''")).format(args);
	}


	/**
	 * Utility method to get localized messages. Returns the message for the given key without any formatting, so
	 * it should only be used when the message does not have parameters.
	 *
	 * @param key the message key in the resource bundle
	 * @return the final localized message
	 */
	private String format (String key) {
		// No MessageFormat pass is made, so apostrophes stay single and any {n} placeholders
		// appear literally.
		return Messages.getString(key);
	}


	public ProgressMonitor getProgressMonitor () {
		return progressMonitor;
	}
}

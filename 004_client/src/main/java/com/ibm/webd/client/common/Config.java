package com.ibm.webd.client.common;

import com.ibm.util.Env;
import com.ibm.webd.client.common.log.lmessage;
import com.ibm.webd.client.common.log.logHeader;

import java.applet.Applet;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The settings of the client and the agent, one instance per program.
 * <p>
 * A setting "name" is read from the system property "com.ibm.sdc.name", else from the
 * applet parameter "name", else from sdc.conf and conditional.conf (the current
 * directory first, then the directory of the client's jar). conditional.conf may
 * hold entries that only apply to some hosts ("@hostname ...", "@ip 10.0.0.0/8").
 * What must survive a restart (the run list after a reboot, deferrals) is kept in
 * sdcstate.properties in the log directory.
 */
public class Config {

	private static Config instance;
	private static boolean agentFlag = false;

	private final Properties settings = new Properties();
	private final Properties state = new Properties();
	private final String sessionID = Long.toString(System.currentTimeMillis());

	private String protocol;
	private String svr;
	private int port;
	private String account;
	private String login;
	private String password;
	private int offset;
	private boolean singlePass, handleClient, selfUpdateDisabled, dllLoaded;
	private logHeader headerObj;
	private InstalledApps installedApps;
	private OpSysList osList;

	public static synchronized Config getInstance() {
		if (instance == null) {
			instance = new Config();
		}
		return instance;
	}

	public static void setAgentFlag(boolean b) {
		agentFlag = b;
	}

	public static boolean isAgent() {
		return agentFlag;
	}

	private Config() {
		String host = "localhost", ip = "127.0.0.1";
		try {
			InetAddress a = InetAddress.getLocalHost();
			host = a.getHostName();
			ip = a.getHostAddress();
		} catch (IOException e) {
		}
		loadFile(settings, "sdc.conf");
		loadFile(new ConditionalProperties(host, ip), "conditional.conf");
		readSettings();
		loadState();
	}

	private void loadFile(Properties into, String name) {
		File f = new File(name);
		if (!f.isFile()) f = getFileInThisDir(name);
		if (f == null || !f.isFile()) return;
		try (InputStream in = new FileInputStream(f)) {
			into.load(in);
		} catch (IOException e) {
			System.err.println("Cannot read " + f + ": " + e);
		}
		if (into != settings) settings.putAll(into);
	}

	private void readSettings() {
		protocol = setting("server.protocol", "http");
		svr = setting("server.host", "localhost");
		setPort(setting("server.port", "-1"));
		login = setting("client.login", null);
		password = setting("client.password", null);
		account = setting("client.account", login);
		setOffset(setting("client.offset", "60"));
	}

	/** The setting called name, or dflt. */
	private String setting(String name, String dflt) {
		String v = System.getProperty("com.ibm.sdc." + name);
		if (v == null) v = settings.getProperty(name);
		return (v == null) ? dflt : v;
	}

	private boolean flag(String name, boolean dflt) {
		return Boolean.valueOf(setting(name, Boolean.toString(dflt))).booleanValue();
	}

	private long number(String name) {
		try {
			return Long.parseLong(setting(name, "0").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Takes the applet's parameters as settings (same names as in sdc.conf).
	 */
	public void initFromApplet(Applet a) {
		String[] names = { "server.docroot", "server.downloadurl", "client.debug", "client.bundles",
			"client.hidemenu", "client.hideexit", "client.usermgmt", "client.skiplogin",
			"client.login", "client.password", "client.account", "client.logfile" };
		for (int i = 0; i < names.length; i++) {
			String v = null;
			try {
				v = a.getParameter(names[i]);
			} catch (RuntimeException e) {
				// no applet context: nothing to take over
			}
			if (v != null) settings.setProperty(names[i], v);
		}
		if (login == null) login = setting("client.login", null);
		if (password == null) password = setting("client.password", null);
		if (account == null) account = setting("client.account", login);
	}

	public String getProperty(String name) {
		String v = System.getProperty(name);
		return (v != null) ? v : settings.getProperty(name);
	}

	// server

	public String getProtocol() { return protocol; }
	public void setProtocol(String p) { if (p != null) protocol = p; }
	public String getSvr() { return svr; }
	public void setSvr(String s) { if (s != null) svr = s; }

	public void setPort(int p) { port = p; }

	public void setPort(String p) {
		try {
			port = Integer.parseInt(p.trim());
		} catch (RuntimeException e) {
			port = -1;
		}
	}

	/** The server's port; the protocol's default port when none is set. */
	public int getPortNum() {
		if (port > 0) return port;
		return "https".equalsIgnoreCase(protocol) ? 443 : 80;
	}

	public String getPort() { return Integer.toString(getPortNum()); }

	/** protocol://host:port of the server. */
	public String getURL() {
		return protocol + "://" + svr + ":" + getPortNum();
	}

	/** The path under which the server keeps the delivery pages, e.g. "/webd" ("" for the root). */
	public String getDocRoot() { return setting("server.docroot", ""); }

	public String getDownloadURL() { return setting("server.downloadurl", getURL()); }

	/** The folder of the client programs on the server (sdcclient.jar, sdc.conf ...). */
	public URL getAppsURL() throws MalformedURLException {
		return new URL(getURL() + getDocRoot() + "/sdc/apps/");
	}

	// files

	/** Where the client's classes were loaded from (its jar or class folder). */
	public String getThisDir() {
		try {
			return new File(Config.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		} catch (Exception e) {
			return new File("sdcclient.jar").getAbsolutePath();
		}
	}

	/** A file beside the client's jar (or in its class folder). */
	public File getFileInThisDir(String name) {
		File here = new File(getThisDir()).getAbsoluteFile();
		return new File(here.isDirectory() ? here : here.getParentFile(), name);
	}

	/** The folder of the packages when the protocol is "file". */
	/** The folder of an offline image (protocol file); null when none is set. */
	public String getBase() { return setting("client.base", null); }

	public File getLogDir() {
		String d = setting("client.logdir", null);
		if (d != null) return new File(d);
		String f = setting("client.logfile", null);
		if (f != null && new File(f).getAbsoluteFile().getParentFile() != null)
			return new File(f).getAbsoluteFile().getParentFile();
		return new File(System.getProperty("user.dir"), "logs");
	}

	public void createLogDir() { getLogDir().mkdirs(); }

	/** The local log; null for an applet that logs to its server only. */
	public File getLogfile() {
		String f = setting("client.logfile", null);
		if (f != null) return new File(f);
		if (isAgent() || "file".equalsIgnoreCase(protocol))
			return new File(getLogDir(), isAgent() ? "sdcagent.log" : "sdc.log");
		return null;
	}

	public boolean isDebug() { return flag("client.debug", false); }

	public void logMsg(String msg, int code) {
		new lmessage(getHeaderObj()).sendMsg(msg, code);
	}

	// user

	public String getAccount() { return account; }
	public void setAccount(String a) { account = a; }
	public String getLogin() { return login; }
	public void setLogin(String l) { login = l; }
	public String getPassword() { return password; }
	public void setPassword(String p) { password = p; }

	/** Credentials for a realm (protocol://host:port) from the settings "realm.userid" and "realm.password". */
	public String getUserID(String realm) { return setting(realm + ".userid", null); }
	public String getPassword(String realm) { return setting(realm + ".password", null); }

	public String getSessionID() { return sessionID; }

	// applet look

	public boolean areBundlesEnabled() { return flag("client.bundles", true); }
	public boolean isMenuHidden() { return flag("client.hidemenu", false); }
	public boolean getHideExitButton() { return flag("client.hideexit", false); }
	public boolean isUserMgmtEnabled() { return flag("client.usermgmt", true); }
	public boolean skipLogin() { return flag("client.skiplogin", false); }

	// machine

	public synchronized logHeader getHeaderObj() {
		if (headerObj == null) {
			headerObj = logHeader.createHeader();
			headerObj.setValue("Make", getMake());
			headerObj.setValue("Model", getModel());
			headerObj.setValue("Serial", getSerial());
			headerObj.setValue("UUID", getUUID());
			setNetwork();
		}
		headerObj.setServer(svr);
		headerObj.setDocumentBase(getURL() + getDocRoot());
		return headerObj;
	}

	/** Reads the host name, address and MAC address again (they may change, e.g. with DHCP). */
	public void setNetwork() {
		logHeader h = getHeaderObj();
		try {
			InetAddress a = InetAddress.getLocalHost();
			if (setting("client.host", null) == null) h.setValue("HostName", a.getHostName());
			h.setValue("IPAddress", a.getHostAddress());
			NetworkInterface ni = NetworkInterface.getByInetAddress(a);
			byte[] mac = (ni == null) ? null : ni.getHardwareAddress();
			if (mac != null) {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < mac.length; i++)
					sb.append(String.format(i == 0 ? "%02X" : ":%02X", mac[i]));
				h.setValue("MacAddr", sb.toString());
			}
		} catch (IOException e) {
			System.err.println("Network settings: " + e);
		}
	}

	public void setClientHost(String host) {
		settings.setProperty("client.host", host);
		getHeaderObj().setValue("HostName", host);
	}

	public void setClientType(String type) { getHeaderObj().setValue("ClientType", type); }

	public String getMake() { String m = Env.readMake(); return (m == null) ? "" : m; }
	public String getModel() { return dmi("product_name"); }
	public String getSerial() { return dmi("product_serial"); }
	public String getUUID() { return dmi("product_uuid"); }

	/** A value of the machine's firmware table, "" where the machine does not tell it. */
	private static String dmi(String name) {
		try {
			return new String(Files.readAllBytes(new File("/sys/class/dmi/id", name).toPath())).trim();
		} catch (Exception e) {
			return "";
		}
	}

	public boolean isDllLoaded() { return dllLoaded; }
	public void setDllLoaded(boolean b) { dllLoaded = b; }

	public synchronized InstalledApps getInstalledApps() {
		if (installedApps == null) refreshInstallApps();
		return installedApps;
	}

	public synchronized void refreshInstallApps() {
		installedApps = InstalledAppsFactory.getInstalledApps();
	}

	/** The operating systems that packages name, from oslist.xml. */
	public synchronized OpSysList getOsList() {
		if (osList == null) {
			InputStream in = Config.class.getResourceAsStream("oslist.xml");
			osList = (in == null) ? new OpSysList() : OpSysXML.createObjList(in);
		}
		return osList;
	}

	// agent

	public int getOffset() { return offset; }

	/** Minutes between two schedule queries. */
	public void setOffset(String minutes) {
		try {
			offset = Integer.parseInt(minutes.trim());
		} catch (RuntimeException e) {
			offset = 60;
		}
	}

	public boolean isSinglePass() { return singlePass; }
	public void setSinglePass(boolean b) { singlePass = b; }
	public boolean isHandleClient() { return handleClient; }
	public void setHandleClient(boolean b) { handleClient = b; }
	public boolean isSelfUpdateDisabled() { return selfUpdateDisabled; }
	public void setSelfUpdateDisabled(boolean b) { selfUpdateDisabled = b; }

	// what is left to do after a reboot

	private File stateFile() { return new File(getLogDir(), "sdcstate.properties"); }

	private void loadState() {
		File f = stateFile();
		if (!f.isFile()) return;
		try (InputStream in = new FileInputStream(f)) {
			state.load(in);
		} catch (IOException e) {
			System.err.println("Cannot read " + f + ": " + e);
		}
	}

	private synchronized void saveState() {
		createLogDir();
		try (OutputStream out = new FileOutputStream(stateFile())) {
			state.store(out, "sdc state");
		} catch (IOException e) {
			System.err.println("Cannot write " + stateFile() + ": " + e);
		}
	}

	private void putState(String key, String value) {
		if (value == null) state.remove(key); else state.setProperty(key, value);
		saveState();
	}

	private String stateOrSetting(String name) {
		String v = state.getProperty(name);
		return (v != null) ? v : setting(name, null);
	}

	/** The items still to install (format of baseInstallHandler.getRunList), or null. */
	public String[] getInstList() {
		String s = stateOrSetting("client.runlist");
		if (s == null || s.trim().length() == 0) return null;
		List l = new ArrayList();
		String[] parts = s.split(";");
		for (int i = 0; i < parts.length; i++)
			if (parts[i].trim().length() > 0) l.add(parts[i].trim());
		return (String[]) l.toArray(new String[l.size()]);
	}

	public void setInstList(String[] list) {
		putState("client.runlist", (list == null) ? null : String.join(";", list));
		if (list == null) System.clearProperty("com.ibm.sdc.client.runlist");
	}

	public String getPendingPkg() { return stateOrSetting("client.pending"); }

	public void setPendingPkg(String p) {
		putState("client.pending", p);
		if (p == null) System.clearProperty("com.ibm.sdc.client.pending");
	}

	public boolean shouldWait() { return Boolean.valueOf(stateOrSetting("client.wait")).booleanValue(); }

	public void setWait(boolean b) {
		putState("client.wait", b ? "true" : null);
		if (!b) System.clearProperty("com.ibm.sdc.client.wait");
	}

	public boolean getStayOpen() { return flag("client.stayopen", false); }

	public String getLastScheduleName() { return stateOrSetting("client.scheduleName"); }
	public void setLastScheduleName(String s) { putState("client.scheduleName", s); }

	public long getLastTransactionID() { return stateNumber("client.transactionID"); }
	public long getLastBundleID() { return stateNumber("client.bundleID"); }
	public long getLastPackageID() { return stateNumber("client.packageID"); }

	/** Keeps the ids of the running install for the start after a reboot. */
	public void setLastIDs(long transactionID, long bundleID, long packageID) {
		state.setProperty("client.transactionID", Long.toString(transactionID));
		state.setProperty("client.bundleID", Long.toString(bundleID));
		putState("client.packageID", Long.toString(packageID));
	}

	private long stateNumber(String name) {
		String v = state.getProperty(name);
		try {
			return (v != null) ? Long.parseLong(v) : number(name);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// deferrals: "deferral.<alias>" = used|end time in ms

	public void setDeferralInfo(String alias, int used, long until) {
		putState("deferral." + alias, used + "|" + until);
	}

	public int getDeferralsUsed(String alias) {
		String[] d = deferral(alias);
		return (d == null) ? 0 : Integer.parseInt(d[0]);
	}

	public long getDeferralEndTime(String alias) {
		String[] d = deferral(alias);
		return (d == null) ? 0L : Long.parseLong(d[1]);
	}

	public void removeDeferralInfo(String alias) {
		putState("deferral." + alias, null);
	}

	private String[] deferral(String alias) {
		String v = state.getProperty("deferral." + alias);
		if (v == null) return null;
		String[] d = v.split("\\|");
		return (d.length == 2) ? d : null;
	}
}

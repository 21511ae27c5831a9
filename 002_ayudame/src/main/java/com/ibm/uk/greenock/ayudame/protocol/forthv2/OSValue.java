/*
 * Maps the running JVM's os.name and os.version system properties to one of the integer OS codes
 * plus a version string, held in an OSValue. The codes sit in ranges: Windows below 0x10, Linux
 * from 0x10 to 0xA5, and Unix from 0x100 up. The isWindows checks rely on that ordering. getOSInfo
 * builds a fresh instance, while the setters let callers fill one in by hand.
 */
package com.ibm.uk.greenock.ayudame.protocol.forthv2;

public class OSValue {

    static String copyright() {
        return "\n\n" //$NON-NLS-1$ 
            + "Copyright IBM Corp. 2007,2009." //$NON-NLS-1$ 
            + "\n\n"; //$NON-NLS-1$  	  
    }

    /**
     * Windows codes must stay below OS_LINUX, because isWindows decides by comparing against that
     * value alone.
     */
    public static final int OS_UNKNOWN = 0x00;
    public static final int OS_WIN32 = 0x01;
    public static final int OS_WIN_9X = 0x02;
    public static final int OS_WIN_95 = 0x03;
    public static final int OS_WIN_98 = 0x04;
    public static final int OS_WIN_ME = 0x05;
    public static final int OS_WIN_NX = 0x06;
    public static final int OS_WIN_NT = 0x07;
    public static final int OS_WIN_2K = 0x08;
    public static final int OS_WIN_XP = 0x09;
    public static final int OS_WIN_2003 = 0x0A;
    public static final int OS_WIN_VISTA = 0x0B;
    public static final int OS_LINUX = 0x10;
    public static final int OS_LNX_REDHAT = 0x20;
    public static final int OS_LNX_DEBIAN = 0x30;
    public static final int OS_LNX_SLACKWARE = 0x40;
    public static final int OS_LNX_GENTOO = 0x50;
    public static final int OS_LNX_CALDERA = 0x60;
    public static final int OS_LNX_SUSE = 0x70;
    public static final int OS_LNX_STORMIX = 0x80;
    public static final int OS_LNX_UNITED = 0x90;
    public static final int OS_LNX_TURBO = 0xA0;
    public static final int OS_LNX_C4EB = 0xA1;
    public static final int OS_LNX_FEDORA = 0xA2;
    public static final int OS_LNX_MANDRIVA = 0xA3;
    public static final int OS_LNX_YELLOWDOG = 0xA4;
    public static final int OS_LNX_UBUNTU = 0xA5;	
    public static final int OS_UNIX = 0x100;
    public static final int OS_UNX_FREEBSD = 0x200;
    public static final int OS_UNX_OPENBSD = 0x300;
    public static final int OS_UNX_NETBSD = 0x400;
    public static final int OS_UNX_BSD = 0x500;
    public static final int OS_UNX_AIX = 0x600;
    public static final int OS_UNX_OPENSRV = 0x700;
    public static final int OS_UNX_UNIXWARE = 0x800;
    public static final int OS_UNX_OPENUNIX = 0x900;
    public static final int OS_UNX_SOLARIS = 0xA00;
    public static final int OS_UNX_OSX = 0xB00;
    public static final int OS_UNIX_HP = 0xB01;
    public static final int OS_OTHER = 0x200;
    
	/**
	 * Holds one of the OS_ codes; a new instance starts as OS_UNKNOWN with an empty version until
	 * a setter or getOSInfo fills it.
	 */
	private int name = OSValue.OS_UNKNOWN;
	private String version = ""; //$NON-NLS-1$
	
	public int getName() {
		return name;
	}
	public void setName(int name) {
		this.name = name;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	
	/**
	 * Any code below OS_LINUX counts as Windows, including OS_UNKNOWN (0), so a default instance
	 * reports true.
	 */
	public boolean isWindows(){
		return this.name < OS_LINUX;
	}

	public static boolean isWindows(int name){
		return name < OS_LINUX;
	}

	/**
	 * Matches "windows" anywhere in the name, ignoring case, so "Windows XP" gives true; a null
	 * name throws NullPointerException from toLowerCase.
	 */
	public static boolean isWindows(String osName){
		return osName.toLowerCase().indexOf("windows") > -1; //$NON-NLS-1$
	}
		
	public static OSValue getOSInfo() {
		
		final OSValue result = new OSValue();
		final String str = System.getProperty("os.name"); //$NON-NLS-1$
		final String version = System.getProperty("os.version"); //$NON-NLS-1$
		// Lowercasing makes every substring test below case-insensitive.
		final String osName = str.toLowerCase();
		
		result.setVersion(version);

		// The branches are tested in order and the first match wins, so specific names must come
		// before the broader "windows 9" and "windows" checks.
		if (osName.indexOf("windows 95") > -1) { //$NON-NLS-1$
			result.setName(OS_WIN_95);
		} else if (osName.indexOf("windows 98") > -1) { //$NON-NLS-1$
			result.setName(OS_WIN_98);
		} else if (osName.indexOf("windows me") > -1) { //$NON-NLS-1$
			result.setName(OS_WIN_ME);
		} else if (osName.indexOf("windows nt") > -1) { //$NON-NLS-1$
			result.setName(OS_WIN_NT);
		} else if (osName.indexOf("windows xp") > -1               //$NON-NLS-1$
				|| (osName.indexOf("windows 2k") > -1             //$NON-NLS-1$
				        || osName.indexOf("windows 2000") > -1)    //$NON-NLS-1$
				    && version.equals("5.1")) {                    //$NON-NLS-1$
			result.setName(OS_WIN_XP);
		} else if (osName.indexOf("windows 2000") > -1            //$NON-NLS-1$
				|| osName.indexOf("windows 2k") > -1) {           //$NON-NLS-1$
			result.setName(OS_WIN_2K);
		} else if (osName.indexOf("windows 2003") > -1) { //$NON-NLS-1$
			result.setName(OS_WIN_2003);
		} else if (osName.indexOf("vista") > -1) { //$NON-NLS-1$
			result.setName(OS_WIN_VISTA);
		} else if (osName.indexOf("windows 9") > -1) { //$NON-NLS-1$
			result.setName(OS_WIN_9X);
		} else if (osName.indexOf("windows") > -1) { //$NON-NLS-1$
			result.setName(OS_WIN32);
		} else if (osName.indexOf("linux") > -1) { //$NON-NLS-1$
			result.setName(OS_LINUX);
		} else if (osName.indexOf("mac os x") > -1) { //$NON-NLS-1$
			result.setName(OS_UNX_OSX);
		} else if (osName.indexOf("solaris") > -1  //$NON-NLS-1$
				|| osName.indexOf("sunos") > -1) { //$NON-NLS-1$
			result.setName(OS_UNX_SOLARIS);
		} else if (osName.indexOf("aix") > -1) //$NON-NLS-1$
			result.setName(OS_UNX_AIX);
		else if (osName.indexOf("openbsd") > -1) //$NON-NLS-1$
			result.setName(OS_UNX_OPENBSD);
		else if (osName.indexOf("netbsd") > -1) //$NON-NLS-1$
			result.setName(OS_UNX_NETBSD);
		else if (osName.indexOf("freebsd") > -1) //$NON-NLS-1$
			result.setName(OS_UNX_FREEBSD);
		else if (osName.indexOf("bsd") > -1) //$NON-NLS-1$
			result.setName(OS_UNX_BSD);
		else if (osName.indexOf("unix") > -1) //$NON-NLS-1$
			result.setName(OS_UNIX);
		else
			result.setName(OS_UNKNOWN);

		return result;
	}
}

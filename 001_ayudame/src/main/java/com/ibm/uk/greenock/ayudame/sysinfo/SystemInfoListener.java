package com.ibm.uk.greenock.ayudame.sysinfo;

/**
 * Allow new system information to be handed out
 */
public interface SystemInfoListener {
	/**
	 * Receives each new system information update as an XML string.
	 */
	void newSysInfo(String xml);
}

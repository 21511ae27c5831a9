package com.ibm.uk.greenock.ayudame.msglisteners;

/**
 * Receives the target's system information.
 */
public interface SystemInfoListener {

	/**
	 * Receives each new system information update as an XML string.
	 */
	public void newSysInfo(String sysInfo);
}

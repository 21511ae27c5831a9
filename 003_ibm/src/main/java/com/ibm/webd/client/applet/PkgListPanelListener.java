package com.ibm.webd.client.applet;

/**
 * Listener for selection events from the package list.
 * @see: (PkgListPanelListener) com.ibm.webd.client.applet.PkgListPanel
 */
public interface PkgListPanelListener extends java.util.EventListener {
  String copyright = "(c) Copyright Sample Vendor 2004";
	/**
	 * @param event java.util.EventObject
	 */
	void ListSelection_valueChanged(java.util.EventObject event);
	/**
	 * Fired for every table selection event, including those still adjusting.
	 */
	void selectionModel1ListSelection_valueChanged(java.util.EventObject event);
}

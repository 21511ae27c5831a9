package com.ibm.webd.client.applet;

import com.ibm.webd.client.common.pkg.pkgBase;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * This is the action listener that shows the details frame of a package
 * when the popup menu requests it.
 */

class doDetailsHandler implements ActionListener {
	public static final String copyright = "(c) Copyright Northwind Software 2004";
	pkgBase pkg;
	DDetailsFrame df;

	public doDetailsHandler(pkgBase pkg) {
		this.pkg = pkg;
		this.df = null;
	}

	/**
	 * One frame is kept for each handler: it is created on first use, brought forward if shown and
	 * not iconified, and shown again if hidden.
	 */
	public void actionPerformed(ActionEvent ev) {
		if (df==null) {
			df = new DDetailsFrame(pkg);
		} else if (df.isShowing()) {
			if (!df.isIconified()) {
				df.toFront();
			}
		} else {
			df.show();
		}
	}
}

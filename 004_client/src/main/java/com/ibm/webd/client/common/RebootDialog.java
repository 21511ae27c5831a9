/*
 * Shows a modal dialog asking the user to reboot, or to install and then reboot, with a live
 * countdown, a choice of rebooting now or deferring 1 to 8 hours, and an optional Cancel button.
 * setVisible(true) resets the canceled flag, sets a two-hour deadline and starts a thread running
 * run(), which refreshes the countdown label about once a second and hides the dialog when the
 * deadline passes. Because the dialog is modal, the caller's setVisible(true) returns only once
 * OK, Cancel or the timer has hidden it. The caller then reads isCanceled and getWaitUntil. The
 * deadline in timerEnd is shared between that thread and callers of setTimer and addTime under the
 * timerSync lock.
 */
package com.ibm.webd.client.common;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class RebootDialog
	extends JDialog
	implements Runnable, ActionListener {
	public static final String copyright =
		"(c) Copyright Sample Vendor 2004";

	/**
	 * Only the Cancel button sets this, and each showing clears it again.
	 */
	private boolean canceled = false;
	Object timerSync = new Object();
	/**
	 * Absolute deadline in epoch milliseconds, read and changed under timerSync.
	 */
	long timerEnd;
	JLabel timerDisplay;
	/**
	 * Index 0 means act now and index n means defer n hours, as getWaitUntil computes.
	 */
	JComboBox deferral;
	/**
	 * Stays null when the dialog is not cancelable, so in actionPerformed no event source can
	 * match it and every button acts as OK.
	 */
	JButton cancel;

	public RebootDialog(Frame owner, boolean programIsAboutToBeInstalled, boolean cancelable) {
		super(owner, DMessages.getString("reboot"), true);
		initialize(programIsAboutToBeInstalled,cancelable);
		setLocationRelativeTo(owner);
	}

	public RebootDialog(boolean programIsAboutToBeInstalled, boolean cancelable) {
		// The cast selects the JDialog(Frame, String, boolean) constructor, since a bare null
		// would be ambiguous.
		super((Frame) null, DMessages.getString("reboot"), true);
		initialize(programIsAboutToBeInstalled,cancelable);
		// default position to center of screen
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// initialize has already called setSize, so this is 300 by 200; on a 1024 by 768 screen
		// the dialog lands at (362, 284).
		Dimension frameSize = getSize();
		this.setLocation(
			(int) (screenSize.getWidth() - frameSize.getWidth()) / 2,
			(int) (screenSize.getHeight() - frameSize.getHeight()) / 2);
	}

	// wraps a component in a horizontal panel; "L" left-aligns, "R" right-aligns, anything else centers
	private Component empanel(Component inside, String justified) {
		// Strut, optional glue, component, optional glue, strut: with both glues present the
		// component is centered between 10 pixel margins.
		JPanel pane = new JPanel();
		pane.setLayout(new BoxLayout(pane, BoxLayout.X_AXIS));
		pane.add(Box.createHorizontalStrut(10));
		if (!justified.equalsIgnoreCase("L"))
			pane.add(Box.createHorizontalGlue());
		pane.add(inside);
		if (!justified.equalsIgnoreCase("R"))
			pane.add(Box.createHorizontalGlue());
		pane.add(Box.createHorizontalStrut(10));
		return pane;
	}

	/**
	 * Leading glue pushes OK, and Cancel when present, to the right edge with 10 pixel gaps.
	 */
	private Component getOKCancel(boolean cancelable) {
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(Box.createHorizontalStrut(10));
		panel.add(Box.createHorizontalGlue());
		JButton ok = new JButton(DMessages.getString("ok"));
		ok.addActionListener(this);
		panel.add(ok);
		panel.add(Box.createHorizontalStrut(10));
		if (cancelable) {
			cancel = new JButton(DMessages.getString("cancel"));
			cancel.addActionListener(this);
			panel.add(cancel);
			panel.add(Box.createHorizontalStrut(10));
		}
		return panel;
	}

	private static final int WIDTH = 300;
	private static final int HEIGHT = 200;
	private static final int NUM_CHARS = 45;

	/**
	 * timerDisplay must exist before setVisible calls setTimer, because updateTimerTextField
	 * writes into it. The vertical glue between rows spreads the unused height of the fixed 300 by
	 * 200 window evenly.
	 */
	private void initialize(boolean programIsAboutToBeInstalled, boolean cancelable) {
		setResizable(false);
		setSize(WIDTH, HEIGHT);

		getContentPane().setLayout(
			new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

		JLabel label = new JLabel();
		if (programIsAboutToBeInstalled)
			label.setText(
				wrap(DMessages.getString("package_expects_reboot"), NUM_CHARS));
		else
			label.setText(
				wrap(DMessages.getString("client_requires_reboot"), NUM_CHARS));

		getContentPane().add(Box.createVerticalGlue());
		getContentPane().add(this.empanel(label, "C"));
		getContentPane().add(Box.createVerticalGlue());
		timerDisplay = new JLabel();
		getContentPane().add(this.empanel(timerDisplay, "C"));
		getContentPane().add(Box.createVerticalGlue());
		addComboBox(programIsAboutToBeInstalled);
		getContentPane().add(Box.createVerticalGlue());
		getContentPane().add(getOKCancel(cancelable));
		getContentPane().add(Box.createVerticalGlue());

	}

	// inserts <br> where appropriate... 
	private String wrap(String text, int charWrap) {
		// An HTML body lets the JLabel honor the inserted breaks.
		StringBuffer out = new StringBuffer("<html><body>");

		while (text.length() > 0) {
			if (text.length() <= charWrap) {
				out.append(text);
				break;
			}
			String snippet = text.substring(0, charWrap);
			// Breaks at the last space inside the window. With charWrap 10, "aaaa bbbb cccc" gives
			// "aaaa bbbb<br>" and then "cccc". The space itself is dropped.
			int sp = snippet.lastIndexOf(" ");
			// A run with no space is appended as a whole window without a break, and scanning
			// continues after it.
			if (sp < 0) {
				out.append(snippet);
				text = text.substring(charWrap);
				continue;
			}
			out.append(snippet.substring(0, sp) + "<br>\n");
			text = text.substring(sp + 1);
		}
		out.append("</body></html>");
		return out.toString();
	}

	private void addComboBox(boolean programIsAboutToBeInstalled) {
		Vector selections = new Vector();
		if (programIsAboutToBeInstalled)
			selections.add(DMessages.getString("install_now"));
		else
			selections.add(DMessages.getString("reboot_now"));
		// Adds eight deferral entries, 1 to 8 hours, after the "now" entry, for nine items in all.
		for (int xx = 1; xx < 9; xx++)
			selections.add(DMessages.getMessage("defer_x_hours", new Integer(xx)));
		deferral = new JComboBox(selections);
		// The maximum size keeps the BoxLayout from stretching the combo box across the dialog.
		deferral.setMaximumSize(new Dimension(100, 20));
		getContentPane().add(this.empanel(deferral, "C"));
	}

	/**
	 * Restarts the countdown so it ends the given number of seconds from now.
	 * @param seconds
	 */
	public void setTimer(long seconds) {
		synchronized (timerSync) {
			// The deadline counts from now; the two hours used by setVisible are now plus
			// 7,200,000 ms.
			timerEnd = System.currentTimeMillis() + seconds * 1000;
		}
		updateTimerTextField();
	}

	public void addTime(long seconds) {
		synchronized (timerSync) {
			// Extends the current deadline rather than counting from now.
			timerEnd += seconds * 1000;
			updateTimerTextField();
		}
	}

	/**
	 * Returns true while the deadline is still in the future and refreshes the label on each call,
	 * so the final display reads zero.
	 */
	private boolean decTimer() {
		synchronized (timerSync) {
			boolean ret = timerEnd > System.currentTimeMillis();
			updateTimerTextField();
			return ret;
		}
	}

	private void updateTimerTextField() {
		// Integer division truncates: 5025 seconds left becomes 1 hour (remainder 1425), 23
		// minutes and 45 seconds. A passed deadline is clamped to zero.
		long secondsLeft = (timerEnd - System.currentTimeMillis()) / 1000;
		if (secondsLeft < 0)
			secondsLeft = 0;
		long hours = secondsLeft / 3600;
		long t = secondsLeft % 3600;
		long mins = t / 60;
		long secs = t % 60;
		timerDisplay.setText(
			DMessages.getMessage(
				"x_hours_y_mins_z_seconds",
				new Integer((int) hours),
				new Integer((int) mins),
				new Integer((int) secs)));

	}

	public void setVisible(boolean b) {
		// The thread is started before super.setVisible, because for a modal dialog that call
		// blocks until the dialog is hidden.
		if (b) {
			canceled = false;
			setTimer(2 * 3600);
			new Thread(this, "timer updater").start();
		}
		super.setVisible(b);
	}

	/**
	 * Lets the timer expire, unless the dialog is hidden first.
	 */
	public void run() {
		while (decTimer()) {
			try {
				// Sleeps just under a second between refreshes. An interrupt only ends the sleep
				// early and the loop checks the deadline again.
				Thread.sleep(950);
				// Once a button has hidden the dialog, the thread ends without hiding it again.
				if (!isVisible()) return;
			} catch (InterruptedException swan) {
			}
		}
		// On expiry the dialog closes as if OK were pressed: canceled stays false and the current
		// deferral selection stands.
		setVisible(false);
	}

	/**
	 * OK and Cancel both close the dialog; only Cancel marks it canceled.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == cancel) {
			canceled = true;
		}
		this.setVisible(false);
	}

	public long getWaitUntil() {
		// With index 3 selected this is now plus 10,800,000 ms. Index 8 gives 28,800,000, which
		// still fits in the int product.
		return 3600000 * deferral.getSelectedIndex()
			+ System.currentTimeMillis();
	}

	public boolean isCanceled() {
		return canceled;
	}

	public static void main(String[] args) {
		// Demo: shows a non-cancelable dialog and prints the flag once the dialog closes.
		RebootDialog sux = new RebootDialog(false,false);
		sux.setVisible(true);
		System.out.println("candeled=" + sux.isCanceled());
	}
}

package com.ibm.webd.client.applet;

import com.ibm.webd.client.common.Config;
import com.ibm.webd.client.common.DButton;
import com.ibm.webd.client.common.DMessages;
import com.ibm.webd.client.common.GUIValues;
import com.ibm.webd.client.common.InstalledApps;
import com.ibm.webd.client.common.log.logHeader;
import com.ibm.webd.client.common.pkg.esdPackage;
import com.ibm.webd.client.common.pkg.pkgBase;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
  Waits for a package installation to complete, i.e. for its stamp
  file/registry key to appear.  A background thread polls for the stamp
  file/registry key; the user is given the option to cancel the wait or
  skip it and acknowledge installation success manually.
*/
public class WaitDialog extends JDialog implements Runnable, ActionListener
{
    public static final String copyright = "(c) Copyright Example Corp 2004";
    private static final int BUTTON_SKIP = 1, 
                             BUTTON_CANCEL = 2;
    private static final Dimension DIALOG_SIZE = new Dimension(400, 200);

    pkgBase pb;

    Thread checkThread;

    /* GUI components */
    DButton skip, cancel;

    /**
     * proceed is written by the polling thread and the event thread without synchronization;
     * keepChecking is volatile.
     */
    boolean proceed = false;
    volatile boolean keepChecking = true;

    /**
     * The owner is the nearest enclosing JFrame of c, or null when c is null or has none.
     */
    WaitDialog(pkgBase pb, Component c)
    {
        super((JFrame)SwingUtilities.getAncestorOfClass(JFrame.class, c), 
              DMessages.getString("waiting_for_package_completion"), true);
        setLocationRelativeTo(c);
        setSize(DIALOG_SIZE);
        this.pb = pb;

        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
        JTextArea warn = new JTextArea(DMessages.getMessage("package_not_installed_x", pb.pkgName()));
        warn.setEditable(false);
        warn.setLineWrap(true);
        warn.setWrapStyleWord(true);

        getContentPane().add(GUIValues.getDialogBanner()); 
        getContentPane().add(Box.createVerticalGlue()); 
        getContentPane().add(warn); 
        getContentPane().add(Box.createVerticalGlue()); 
        // The same text area is added twice; a Swing component has only one parent, so the second
        // add moves it below the second glue.
        getContentPane().add(warn); 


        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        skip = new DButton(DMessages.getString("skip"), BUTTON_SKIP, this);
        cancel = new DButton(DMessages.getString("cancel"), BUTTON_CANCEL, this);
        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(skip);
        buttonPanel.add(Box.createHorizontalStrut(10));
        buttonPanel.add(cancel);
        buttonPanel.add(Box.createHorizontalStrut(10));

        getContentPane().add(Box.createVerticalGlue()); 
        getContentPane().add(buttonPanel); 
        getContentPane().add(Box.createVerticalStrut(10)); 
    }


    /**
      This should be called after setVisible(false) to determine if wait 
      succeeded or was cancelled by user.

      @return <code>true</code> if wait succeeded or was skipped by user
    */
    public boolean isOK()
    {
        return proceed;
    }

    /**
      If making dialog visible, start thread that polls to see if stamp file 
      or registry key has been created.
    */
    public void setVisible(boolean visible)
    {
        if (visible) {
            keepChecking = true;
            checkThread = new Thread(this);
            checkThread.start(); 
        }
        else if (checkThread != null) {
            keepChecking = false;
            checkThread.interrupt();
        }
        super.setVisible(visible);
    }


    /**
      Occasionally check for DPackage completion (stamp file or registry key) 
      until it is found, or until user has requested that everything give up.
    */
    public void run()
    {
        InstalledApps ia = Config.getInstance().getInstalledApps();
        
        // The first check comes only after a 10-second sleep, and every later one 10 seconds after
        // the previous, so completion is seen up to 10 seconds late.
        do {
            try {
                Thread.sleep(10000);
            }
            catch (InterruptedException e) {
                // An interrupt from a button press ends the thread without sending the success
                // messages.
                return;
            }
        }
        while (keepChecking && !ia.isAppInstalled(pb));
        if (!keepChecking) {
            return;
        }

        // Reached only while keepChecking is still true; success is reported and proceed set to
        // true.
        pb.sendMsg("Stamp file/registry key found after reboot", 106);
        pb.sendMsg("Success", 0);
        proceed = true;
        // Called from the polling thread, not the dispatch thread, so the hide is queued rather
        // than applied directly.
        VisChanger.nonblockingSetVisible(this, false);
    }


    /**
     * Any button other than Cancel is treated as Skip, which counts as success for isOK.
     */
    public void actionPerformed(ActionEvent e)
    {
        if (((DButton)e.getSource()).getID() == BUTTON_CANCEL) {
            proceed = false;
            pb.sendMsg("Stamp file/registry key not found after reboot; wait for stamp file/registry key cancelled by user", -23);
        }
        else {
            proceed = true;
            pb.sendMsg("Stamp file/registry key not found after reboot; wait for stamp file/registry key skipped by user", -24);
        }
        keepChecking = false;
        try {
            // checkThread is null if no thread was started yet, hence the caught
            // NullPointerException.
            checkThread.interrupt();
        }
        catch (NullPointerException n) {
            // can happen if user cancels before thread starts
        }
        setVisible(false);
    }


    public static void main(String[] s)
    {
        // Runs the dialog with a fresh package and no parent component, so it has no owner frame.
        WaitDialog wd = new WaitDialog(new esdPackage(new logHeader()), null);
        wd.setVisible(true);
    }
}

package com.ibm.webd.client.applet;

import com.ibm.webd.client.common.Config;
import com.ibm.webd.client.common.DButton;
import com.ibm.webd.client.common.DMessages;
import com.ibm.webd.client.common.DRadioButton;
import com.ibm.webd.client.common.GUIValues;
import com.ibm.webd.client.common.IDable;
import com.ibm.webd.client.common.OpSys;
import com.ibm.webd.client.common.OpSysList;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JRadioButton;

/**
 * PlatformDialog -- displays a modal choice of platforms a user wishes to
 * view.
 *
 * Three public methods for use by a client:
 *
 * 1. Constructor -- pass it the client that invokes the dialog.
 * 2. Return which button (OK/Cancel) was invoked: use getLastEvent and compare
 *    it to BUTTON_OK or BUTTON_CANCEL.
 * 3. Return the user-selected set of platforms as a Set.
 *
 * On invocation, the dialog has its state set depending on
 * Config.getInstance().getOsList() and what the last time this user selected
 * to view via the same dialog. If this is the first time, then it defaults to
 * the platform the user host is running on.
 */

public class PlatformDialog extends JDialog implements ActionListener {
    public static final String copyright =
        "(c) Copyright Example Co. 2004";

    public static final int BUTTON_OK     = 1;
    public static final int BUTTON_CANCEL = 2;

    private static final int RADIO_ALL       = 3;
    private static final int RADIO_SELECTED  = 4;

    private static final int DIALOG_WIDTH = 570;
    private static final int DIALOG_HEIGHT = 330;

    JRadioButton allPlats, selectedPlats;
    /**
     * Holds OSCheckBox entries in OsList order; the first half fills the left column and the rest
     * fill the right.
     */
    List cbList;
    /**
     * True when "All platforms" was chosen at the last OK. It starts false, so the dialog opens in
     * selected-platforms mode.
     */
    boolean all;
    int lastEvent = 0;
    /**
     * Holds OS ids, not titles. The constructor replaces this set before any code reads it.
     */
    HashSet selected = new HashSet();

    /**
     * The order matters: createChecks fills selected with the host platform before
     * unmakePlatformsSet copies that set onto the check boxes, so the boxes must exist first.
     */
    public PlatformDialog(client parent) {
        super((JFrame)null, DMessages.getString("select_platforms"), true);
        setName("Platform Dialog");

        selected = new HashSet();
        setResizable(true);
        getContentPane().setBackground(GUIValues.DIALOG_BG);

        createTopLabel();
        createRadios();
        createChecks();
        // This ticks only the check boxes whose id is already in selected, so the dialog opens
        // showing the host platform, or nothing when no OS name matches.
        unmakePlatformsSet();

        addOKCancel();
        addSelectors();

        setSize(new Dimension(DIALOG_WIDTH, DIALOG_HEIGHT));
        setLocationRelativeTo(parent);
    }

    private void createTopLabel() {
        getContentPane().add(GUIValues.getDialogBanner(),BorderLayout.NORTH);
    }

    private void addOKCancel() {
        Box box = Box.createHorizontalBox();
        box.add(Box.createHorizontalGlue());

        box.add(new DButton(DMessages.getString("ok"), BUTTON_OK, this));
        box.add(Box.createHorizontalStrut(10));
        box.add(new DButton(DMessages.getString("cancel"), BUTTON_CANCEL, this));
        box.add(Box.createHorizontalStrut(10));

        Box overallBox = Box.createVerticalBox();
        overallBox.add(box);
        overallBox.add(Box.createVerticalStrut(10));

        getContentPane().add(overallBox, BorderLayout.SOUTH);
    }

    private void createRadios() {
        allPlats = new DRadioButton(DMessages.getString("all_platforms"), RADIO_ALL, this);
        allPlats.setName("Platform Dialog All Platforms Radio Button");
        selectedPlats = new DRadioButton(DMessages.getString("selected_platforms"), RADIO_SELECTED, this);
        selectedPlats.setName("Platform Dialog Selected Platforms Radio Button");
        ButtonGroup bg = new ButtonGroup();
        bg.add(allPlats);
        bg.add(selectedPlats);
        selectedPlats.setSelected(true);
    }

    /**
     * Builds one check box per configured OS and seeds the selection with every OS whose names
     * match the running JVM's system properties.
     */
    private void createChecks() {
        cbList = new ArrayList();
        OpSysList osl = Config.getInstance().getOsList();
        for (Iterator i = osl.iterator(); i.hasNext(); ) {
            OpSys nextOs = (OpSys)i.next();
            OSCheckBox cb = new OSCheckBox(this, nextOs.getName(), nextOs.getTitle());
            cbList.add(cb);
        }

	// Default to current platform
        Properties prop = System.getProperties();
        selected.addAll(osl.getMatchingNameSet(prop));
    }

    private void addSelectors() {
        Box overallBox = Box.createVerticalBox();
            overallBox.setBackground(GUIValues.DEFAULT_BG);
            overallBox.setOpaque(true);
                Box box = Box.createHorizontalBox();
                box.add(Box.createHorizontalStrut(10));
                    box.setBackground(GUIValues.DEFAULT_BG);
                    box.setOpaque(true);
                    Box leftBox = Box.createVerticalBox();
                        leftBox.setBackground(GUIValues.DEFAULT_BG);
                        leftBox.setOpaque(true);
                        leftBox.add(allPlats);
                        leftBox.add(Box.createVerticalStrut(10));

            // The left column takes the extra box when the count is odd, for example 5 boxes split
            // 3 on the left and 2 on the right.
            int half = cbList.size() / 2;
            if (cbList.size() % 2 == 1)
                half++;

            for (int i = 0; i < half; ++i) {
                Component comp = (Component)cbList.get(i);
                leftBox.add(comp);
            }
            leftBox.add(Box.createVerticalGlue());
            box.add(leftBox);

                    Box rightBox = Box.createVerticalBox();
                        rightBox.setBackground(GUIValues.DEFAULT_BG);
                        rightBox.setOpaque(true);
                        rightBox.add(selectedPlats);
                        rightBox.add(Box.createVerticalStrut(10));

            for (int i = half; i < cbList.size(); ++i) {
                Component comp = (Component)cbList.get(i);
                rightBox.add(comp);
            }
            // Pads the right column so that, with an odd count, it still lines up with the taller
            // left column.
            rightBox.add(Box.createVerticalStrut(32));

            rightBox.add(Box.createVerticalGlue());
            box.add(rightBox);
            box.add(Box.createHorizontalGlue());

            overallBox.add(box);
            overallBox.add(Box.createVerticalGlue());

        getContentPane().add(overallBox, BorderLayout.CENTER);
    }

    /**
     * Returns the live set itself, so later OK or Cancel actions on this dialog change what the
     * caller holds.
     */
    public Set getViewPlatformsSet() {
        return selected;
    }

    /**
     * Commits the on-screen state on OK. With "All" selected every OS id is added whatever its box
     * shows, and the boxes themselves are left unchanged.
     */
    private void remakePlatformsSet() {
        all = allPlats.isSelected();
        selected.clear();
        for (Iterator i = cbList.iterator(); i.hasNext(); ) {
            OSCheckBox cb = (OSCheckBox)i.next();
            if (all || cb.isSelected())
                selected.add(cb.getOSID());
        }
    }

    /**
     * Restores the controls from the last committed state, which is what Cancel relies on to
     * discard edits made since the last OK.
     */
    private void unmakePlatformsSet() {
        allPlats.setSelected(all);
        selectedPlats.setSelected(!all);
        for (Iterator i = cbList.iterator(); i.hasNext(); ) {
            OSCheckBox cb = (OSCheckBox)i.next();
            cb.setSelected(selected.contains(cb.getOSID()));
        }
    }

    private void setChecksEnabled(boolean flag) {
        for (Iterator i = cbList.iterator(); i.hasNext(); ) {
            OSCheckBox cb = (OSCheckBox)i.next();
            cb.setEnabled(flag);
        }
    }

    public int getLastEvent() {
        return lastEvent;
    }

    public void actionPerformed(ActionEvent e) {
        // Every control registered here must implement IDable; any other source throws
        // ClassCastException.
        IDable key = (IDable)e.getSource();

        // This records radio-button clicks too, so lastEvent only reliably means OK or Cancel once
        // the dialog has closed.
        lastEvent = key.getID();

        switch(key.getID()) {
            case BUTTON_OK:
                // Remove the selection before hiding the dialog, because a modal setVisible(true)
                // returns to the caller once the dialog is hidden.
                remakePlatformsSet();
                setVisible(false);
                break;
            case BUTTON_CANCEL:
                unmakePlatformsSet();
                setVisible(false);
                break;
            case RADIO_ALL:
                setChecksEnabled(false);
                break;
            case RADIO_SELECTED:
                setChecksEnabled(true);
                break;
            default:
                break;
        }
    }

    static class OSCheckBox extends JCheckBox {
        String OSID;
        private final PlatformDialog parentDialog;

        public String getOSID() { return OSID; }

        public OSCheckBox(PlatformDialog parent, String osid, String title) {
            super(title);
            parentDialog = parent;
            OSID = osid;
        }
    }

    public static void main(String[] args) {
        GUIValues.setDefaults();
        PlatformDialog pd = new PlatformDialog(null);
        pd.setVisible(true);
        System.err.print(pd.getViewPlatformsSet());
    }
}

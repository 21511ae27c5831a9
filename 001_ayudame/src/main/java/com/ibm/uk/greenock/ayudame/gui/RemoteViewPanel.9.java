package com.ibm.uk.greenock.ayudame.gui;

import com.ibm.uk.greenock.ayudame.app.CompileTimeConstants;
import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.app.SessionController;
import com.ibm.uk.greenock.ayudame.display.DisplayPane;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthConnection;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthScreenUpdate;
import com.ibm.uk.greenock.ayudame.recorder.EventRecorder;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

public class RemoteViewPanel extends JPanel implements ControlListener {

    // <editor-fold defaultstate="collapsed" desc=" VARIABLE DECLARATIONS ">
    private DisplayPane displayPane = null;
    private boolean inputEvents = false;
    private boolean inputBlocked = false;
    protected ForthConnection forthConnection = null;
    private String windowTitle;
    JFileChooser fileChooser = new JFileChooser();
    private boolean connecting = false;
    private boolean restoreInput = false;
    private boolean suspendedSession = false;
    private IconStore icons = IconStore.getInstance();
    private SessionController controller = null;
 
    private byte currentSessionMode;
    private JButton recordButton = null;
    private EventRecorder eventRecorder;


    // </editor-fold>
    private JButton getRecordButton() {
        if (recordButton == null) {
            recordButton = new JButton();
            recordButton.setBorder(BorderFactory.createEmptyBorder());
            recordButton.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.ChatButtonAccessibleName"));
            recordButton.getAccessibleContext().setAccessibleDescription(Messages.getString("RemoteViewPanel.ChatButtonAccessibleDesc"));
            recordButton.setToolTipText("Record Session");
            recordButton.setPressedIcon(icons.getIcon(107));
            recordButton.setDisabledIcon(icons.getIcon(148));
            recordButton.setOpaque(false);
            // The button starts disabled and is enabled elsewhere; every listener assumes
            // eventRecorder is already set and would throw if it were null.
            recordButton.setEnabled(false);
            recordButton.setIcon(icons.getIcon(102));

            recordButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // toggle recording status
                    if (eventRecorder.isCrashed()) {
                        recordButton.setPressedIcon(icons.getIcon(123));
                        recordButton.setIcon(icons.getIcon(123));
                        recordButton.setToolTipText("Not Recording");
                    } else if (eventRecorder.isRecording()) {
                        // click to stop recording
                        eventRecorder.endSession();
                        recordButton.setIcon(icons.getIcon(102));
                        recordButton.setToolTipText("Record Session");
                        recordButton.setPressedIcon(icons.getIcon(107));
                    } else {
                        // dump to a file
                        if (CompileTimeConstants.FEATURE_RECORD) {
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                            String defaultName = forthConnection.getRemoteUser() + "_" + forthConnection.getRemoteAddress() + "_" + dateFormat.format(new Date()) + ".dat";
                            File f = new File(defaultName);
                            fileChooser.setSelectedFile(f);
                            fileChooser.setDialogTitle(Messages.getString("RemoteViewPanel.RecordSessionDialogTitle"));
                            fileChooser.setApproveButtonText(Messages.getString("RemoteViewPanel.SaveButton"));

                            int recordFileResponse = fileChooser.showSaveDialog(RemoteViewPanel.this);
                            // Cancelling the dialog leaves the recorder idle and the button icons
                            // unchanged.
                            if (recordFileResponse == JFileChooser.APPROVE_OPTION) {
                                eventRecorder.startNewSession(3, fileChooser.getSelectedFile().getAbsolutePath());
                                // session modes that already show a screen get an initial full frame
                                switch (currentSessionMode) {
                                    case 1:
                                    case 2:
                                    case 3:
                                        try {
                                            eventRecorder.newScreenUpdate(getFullScreen());
                                        } catch (NullPointerException ex1) {
                                        }
                                        break;
                                }
                                recordButton.setIcon(icons.getIcon(103));
                                recordButton.setToolTipText("Stop Recording Session");
                                recordButton.setPressedIcon(icons.getIcon(105));
                            }
                        }
                    }
                }
            });
            // Hover and focus listeners repeat the same three-way check so the icon follows
            // recorder state; the crashed branch must stay first in each.
            recordButton.addMouseListener(new MouseAdapter() {
                public void mouseEntered(MouseEvent e) {
                    if (eventRecorder.isCrashed()) {
                        recordButton.setPressedIcon(icons.getIcon(123));
                        recordButton.setIcon(icons.getIcon(123));
                        recordButton.setToolTipText("Not Recording");
                    } else if (eventRecorder.isRecording()) {
                        recordButton.setIcon(icons.getIcon(104));
                        recordButton.setToolTipText("Stop Recording Session");
                    } else {
                        recordButton.setIcon(icons.getIcon(106));
                        recordButton.setToolTipText("Record Session");
                    }
                }

                public void mouseExited(MouseEvent e) {
                    if (eventRecorder.isCrashed()) {
                        recordButton.setPressedIcon(icons.getIcon(123));
                        recordButton.setIcon(icons.getIcon(123));
                        recordButton.setToolTipText("Not Recording");
                    } else if (eventRecorder.isRecording()) {
                        // Only the icon is reset on exit; the tooltip set on entry is kept as is.
                        recordButton.setIcon(icons.getIcon(103));
                    } else {
                        recordButton.setIcon(icons.getIcon(102));
                    }
                }
            });
            recordButton.addFocusListener(new FocusAdapter() {
                public void focusGained(FocusEvent e) {
                    if (eventRecorder.isCrashed()) {
                        recordButton.setPressedIcon(icons.getIcon(123));
                        recordButton.setIcon(icons.getIcon(123));
                        recordButton.setToolTipText("Not Recording");
                    } else if (eventRecorder.isRecording()) {
                        recordButton.setIcon(icons.getIcon(104));
                        recordButton.setToolTipText("Stop Recording Session");
                    } else {
                        recordButton.setIcon(icons.getIcon(106));
                        recordButton.setToolTipText("Record Session");
                    }
                }

                public void focusLost(FocusEvent e) {
                    if (eventRecorder.isCrashed()) {
                        recordButton.setPressedIcon(icons.getIcon(123));
                        recordButton.setIcon(icons.getIcon(123));
                        recordButton.setToolTipText("Not Recording");
                    } else if (eventRecorder.isRecording()) {
                        recordButton.setIcon(icons.getIcon(103));
                    } else {
                        recordButton.setIcon(icons.getIcon(102));
                    }
                }
            });
        }
        return recordButton;
    }

    /**
     * Builds a flag string for the recorder: "a" always, then "g" while connecting, "c" once
     * connected and not connecting, "b" or "i" when input events are on, and "l" when
     * collaboration is enabled. A connected, unblocked, collaborative session gives "acil".
     */
    public String getFlagsForRecorder() {
        String flags = "a"; // its (a)pplet
        if (this.connecting) {
            flags += "g"; // its (g)etting connected
        }
        // Connected is reported only when not connecting, so "g" and "c" never appear together.
        if ((forthConnection != null) && (forthConnection.isConnected()) && (!connecting)) {
            flags += "c"; // its (c)onnected
        }
        if (inputEvents) {
            // controller enabled
            flags += (inputBlocked) ? "b" : "i"; // its (b)locked or (i)nput enabled
        }
        // listening mode
        if (controller != null && controller.isCollabEnabled()) {
            flags += "l";
        }
        return flags;

    }

    /**
     * Snapshot of the whole current display as one update, used to give a new recording its first
     * frame; it throws if displayPane is null.
     */
    public ForthScreenUpdate getFullScreen() {
        return new ForthScreenUpdate(displayPane.getDepth(), displayPane.getResX(), displayPane.getResY(), 1, displayPane.getCount(), displayPane.getData());
    }

    /**
     * The crash tooltip "Recording Error" differs from the listeners' "Not Recording", so the
     * wording changes once the pointer or focus moves.
     */
    public void eventRecorderCrashed() {
        getRecordButton().setPressedIcon(icons.getIcon(123));
        getRecordButton().setIcon(icons.getIcon(123));
        getRecordButton().setToolTipText("Recording Error");
    }

    /**
     * Clears the screen before restoring the mode so no stale image from the suspended period
     * stays visible.
     */
    public void reactivateSession(byte mode) {
        suspendedSession = false;
        //restore video mode
        displayPane.clearScreen();
        setViewMode(mode);
        //restore any blocked input here
        if (restoreInput) {
            // Input is turned back on only if it was on before suspension; the flag is then
            // cleared so a later reactivation does not re-enable it.
            setInput(true);
        }
        restoreInput = false;
    }

    public boolean isSuspended() {
        return suspendedSession;
    }
}

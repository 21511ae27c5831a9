/*
 * Registration dialog that fetches the form definition from the server each time it is shown. It
 * sorts the definition into visible table rows, hidden fields and password.* constraint entries,
 * and shows the rows in a table with password and confirmation fields beneath. OK commits any open
 * cell edit, checks required values and the password rules, and sends everything as one query
 * string. On success it stores the upper-cased user id as the account and hides the dialog. Cancel
 * and the window close button set a flag that callers read through cancelPressed. Tab and
 * Shift-Tab are rebound to walk down and up the value column and then leave the table.
 */
package com.ibm.webd.client.applet;

import com.ibm.webd.client.common.Config;
import com.ibm.webd.client.common.DMessages;
import com.ibm.webd.client.common.Field;
import com.ibm.webd.client.common.GUIValues;
import com.ibm.webd.client.common.RegistrationXML;
import com.ibm.webd.client.common.Request;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.accessibility.AccessibleRelation;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableColumn;

/**
 * RegistrationDialog -- allow a user to register.
 */

public class RegistrationDialog extends JDialog implements ActionListener {
	/**
	 * Used as both size and maximum size, so the vertical BoxLayout cannot stretch the password
	 * fields.
	 */
	private static final Dimension PW_SIZE = new Dimension(300, 20);
    private static final int WIDTH = 400;
    private static final int HEIGHT = 300;

    protected JButton okButton, rulesButton, cancelButton;
    /**
     * Set by getQueryString when a non-empty userid row is sent, and reset to null on each table
     * population.
     */
    protected Field userIDField;
    protected JPasswordField password, confirm;
    protected RegistrationTableModel rtm;
    protected JTable regTable;
    /**
     * True after Cancel or the close button; cleared when any other button action, in practice OK,
     * begins.
     */
    protected boolean cancelled;
    /**
     * Hidden fields from the form definition, never displayed but appended to every submission.
     */
    protected List hiddens;
    /**
     * Makes populateTable query the server once per show; setVisible(false) clears it.
     */
    private boolean tablePopulated;
    /**
     * Rebuilt from the server's password.* entries on each population; validateFields and the
     * rules button both read it.
     */
    private PasswordConstraints constraints;

    /**
     * Construct new registration dialog (no associated Frame).
     */
    public RegistrationDialog() {
        // Unlike the two parented constructors, this one does not pass true for modal, so the
        // dialog is non-modal.
        super((Frame)null, DMessages.getString("user_registration"));
        initialize();
    }

    /**
     * Construct new registration dialog (associated Frame).
     */
    public RegistrationDialog(Frame parent) {
        super(parent, DMessages.getString("user_registration"), true);
        initialize();
        setLocationRelativeTo(parent);
    }

    /**
     * Construct new registration dialog (associated Dialog).
     */
    public RegistrationDialog(Dialog parent) {
        super(parent, DMessages.getString("user_registration"), true);
        initialize();
        setLocationRelativeTo(parent);
    }

    /**
     * Initalize GUI elements; do not populate them.
     */
    private void initialize() {
        this.setSize(WIDTH, HEIGHT);

        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

        getContentPane().add(GUIValues.getDialogBanner());
        // createRegistrationTable creates rtm, which populateTable later fills.
        getContentPane().add(createRegistrationTable());
        getContentPane().add(Box.createVerticalStrut(5));
        getContentPane().add(createPasswordPanel());
        getContentPane().add(Box.createVerticalStrut(5));
        getContentPane().add(createConfirmPanel());
        getContentPane().add(Box.createVerticalStrut(5));
        getContentPane().add(createButtonPanel());
        getContentPane().add(Box.createVerticalStrut(10));

        hiddens = new ArrayList();
        // The window's close button counts as Cancel.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancelled = true;
            }
        });
    }

    /**
     * Showing first fills the table from the server; if that fails, the dialog simply stays
     * hidden. Hiding clears the populated flag, so the next show fetches fresh data.
     */
    public void setVisible(boolean tf) {
        if (tf) {
            if (!populateTable())
                return;
        } else
            tablePopulated = false;

        super.setVisible(tf);
    }

    /**
     * Returns true when rows are already loaded or the fetch succeeds, and false when the server's
     * reply text begins with <error>.
     */
    boolean populateTable() {
        if (tablePopulated)
            return true;


        // Rows and hidden fields from an earlier show are dropped, so each show holds one copy.
        rtm.clear();
        hiddens.clear();
        userIDField = null;
        Map passwordConstraints = new HashMap();
        Request req = Request.getInstance();
        ArrayList lines = req.sendRegisterUser("formState=0");
        if (req.toString(lines).startsWith("<error>"))
            return false;

        // The flag is set only after a successful fetch, so a failed fetch is retried on the
        // next show.
        tablePopulated = true;

        // Check order matters: a name starting with "password." is a constraint even if hidden,
        // and a hidden field is kept even if its name contains "assword". Any other such name,
        // e.g. "userPassword", is dropped, because the password and confirm fields supply it.
        Iterator fieldIterator = RegistrationXML.createObjList(lines).iterator();
        int i = 0;
        List odds = new ArrayList();
        while (fieldIterator.hasNext()) {
            Field field = (Field)fieldIterator.next();

            if (field.getName() == null) {
                // skip fields without names
            } else if (field.getName().indexOf("password.") == 0) {
            	passwordConstraints.put(field.getName(), field.getValue());
            } else if (field.isHidden()) {
                hiddens.add(field);
            } else if (field.getName().indexOf("assword") > 0) {
                // remove password from visible fields
            } else if (i++ % 2 == 1) {
                odds.add(field);
            } else {
                rtm.add(field);
            }
        }
        rtm.addAll(odds);
        constraints = new PasswordConstraints(passwordConstraints);
        return true;
    }

    /**
     * Links the label and field in both directions for accessibility tools.
     */
    private final void connectLabelToTextField(JLabel label, JTextField field) {
        label.getAccessibleContext().getAccessibleRelationSet().
                add(new AccessibleRelation(AccessibleRelation.LABEL_FOR, field));
        field.getAccessibleContext().getAccessibleRelationSet().
                add(new AccessibleRelation(AccessibleRelation.LABELED_BY, label));
    }

    private Component createButtonPanel() {
        okButton = new JButton(DMessages.getString("ok"));
        okButton.setName("okButton");
        okButton.addActionListener(this);

        rulesButton = new JButton(DMessages.getString("password_rules_button"));
        rulesButton.setName("rulesButton");
        rulesButton.addActionListener(this);

        cancelButton = new JButton(DMessages.getString("cancel"));
        cancelButton.setName("cancelButton");
        cancelButton.addActionListener(this);

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(Box.createHorizontalGlue());
        panel.add(okButton);
        panel.add(Box.createHorizontalStrut(10));
        panel.add(rulesButton);
        panel.add(Box.createHorizontalStrut(10));
        panel.add(cancelButton);
        panel.add(Box.createHorizontalStrut(10));

        return panel;
    }
    private Component createConfirmPanel() {
        confirm = new JPasswordField(25);
        confirm.setSize(PW_SIZE);
        confirm.setMaximumSize(PW_SIZE);

        JLabel confirmLabel = new JLabel(DMessages.getString("confirm"));
        connectLabelToTextField(confirmLabel, confirm);

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(Box.createHorizontalGlue());
        panel.add(confirmLabel);
        panel.add(Box.createHorizontalStrut(10));
        panel.add(confirm);
        panel.add(Box.createHorizontalStrut(10));

        return panel;
    }
    private Component createPasswordPanel() {
        password = new JPasswordField(25);
        password.setSize(PW_SIZE);
        password.setMaximumSize(PW_SIZE);

        JLabel passwdLabel = new JLabel(DMessages.getString("password"));
        connectLabelToTextField(passwdLabel, password);

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(Box.createHorizontalGlue());
        panel.add(passwdLabel);
        panel.add(Box.createHorizontalStrut(10));
        panel.add(password);
        panel.add(Box.createHorizontalStrut(10));

        return panel;
    }

    /**
     * Build the field/required/value table, with Tab and Shift-Tab moving
     * between rows of the value column.
     */
    private Component createRegistrationTable() {
        rtm = new RegistrationTableModel();

        regTable = new JTable(rtm);

        // The third argument true binds these strokes to the key release.
        regTable.getInputMap().put(
                KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0, true), "tab");
        regTable.getInputMap().put(
                KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK, true),
                "shifttab");

        regTable.getActionMap().put("tab", new TabAction());

        regTable.getActionMap().put("shifttab", new ShiftTabAction());

        RegistrationCellRenderer rcr = new RegistrationCellRenderer();

        // Columns are looked up by their localized header text, so these message strings must
        // match the model's column names.
        regTable.getColumn(DMessages.getString("field")).setCellRenderer(rcr);
        regTable.getColumn(DMessages.getString("required")).setCellRenderer(rcr);

        TableColumn column = regTable.getColumn(DMessages.getString("value"));
        column.setCellRenderer(rcr);
        column.setCellEditor(new RegistrationCellEditor());

        // Preselects row 0 of the last, value, column so the first edit lands there.
        regTable
                .changeSelection(0, regTable.getColumnCount() - 1, false, false);

        JScrollPane scrollPane = new JScrollPane(regTable);

        return scrollPane;
    }

    public String getPassword() {
        return new String(password.getPassword());
    }

    public boolean cancelPressed() {
        return cancelled;
    }

    public void finishEditing() {
        // Commits a cell still being edited so its text reaches its Field before validation or
        // submission.
        regTable.getColumn(DMessages.getString("value")).getCellEditor().stopCellEditing();
    }

    /**
     * Check that all required fields indeed have values; check that chosen
     * password is OK; return true if both tests are passed.
     *
     * If any of these tests fail, the relevant messages window is displayed.
     *
     * @return boolean true if both tests are successful
     */
    private boolean validateFields() {
        // Failed checks show a message and stop at the first failure, leaving the dialog open for
        // correction.
        if (!rtm.requiredFieldsHaveValues()) {
            JOptionPane
                    .showMessageDialog(this, DMessages
                            .getString("required_fields_blank"), DMessages
                            .getString("required_fields"),
                            JOptionPane.ERROR_MESSAGE);
            return false;
        }

        String password_string = new String(password.getPassword());
        String confirm_string = new String(confirm.getPassword());

        if (password_string == null || password_string.length() < 1) {
            JOptionPane.showMessageDialog(this, DMessages.getString("user_id_passwd_required"), DMessages.getString("password_error"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        else if (!password_string.equals(confirm_string)) {
            JOptionPane.showMessageDialog(this, DMessages.getString("newpasswdnotmatch"), DMessages.getString("password_error"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        else if (!constraints.isValidPassword(password_string)) {
            constraints.alertUser(this, true);
            return false;
        }
        return true;
    }

    /**
     * @return boolean true if & only if the cancel button was pressed; handle
     *         the transaction if it was pressed.
     */
    private boolean isCancelEvent(ActionEvent e) {
        // Cancel marks the dialog cancelled and hides it without sending anything.
        if (e.getSource() == cancelButton) {
            cancelled = true;
            setVisible(false);
            return true;
        }
        return false;
    }

    /**
     * @return boolean true if & only if the rules button was pressed; handle
     *         the transaction if it was pressed.
     */
    private boolean isRulesEvent(ActionEvent e) {
    	if (e.getSource() == rulesButton) {
    		// Shows the password rules; it is called with false here and with true after a failed
    		// rule check.
    		constraints.alertUser(this, false);
    		return true;
    	}
    	return false;
    }

    /**
     * Assemble a HTTP Query String from the password fields, the hidden
     * fields and the non-empty table fields.
     *
     * If the field "userid" is non-empty, it will be placed in the userIDField.
     *
     * @return String full query string, for submission to server.
     */
    private String getQueryString() {
        String passwd, confirm_string;
        passwd = new String(password.getPassword());
        confirm_string = new String(confirm.getPassword());

        // Order: password and password2 first, escaped here, then every hidden field, then each
        // table field with a non-empty value, all encoded by toRequestString.
        StringBuffer qs = new StringBuffer("password=");
        qs.append(Request.escapeSpecialChars(passwd));
        qs.append("&password2=");
        qs.append(Request.escapeSpecialChars(confirm_string));

        for (int i = 0; i < hiddens.size(); ++i) {
            qs.append('&');
            qs.append(((Field)hiddens.get(i)).toRequestString());
        }

        int rows = rtm.getRowCount();
        for (int i = 0; i < rows; ++i) {
            Field field = (Field)rtm.getValueAt(i, 0);

            if (field.getValue() != null && field.getValue().length() >= 1) {
                // The userid row is upper-cased in place, so both the table and the server see,
                // for example, "abc" as "ABC". It is also remembered for actionPerformed and
                // getUserID.
                if (field.getName().equals("userid")) {
                    userIDField = field;
                    field.setValue(field.getValue().toUpperCase());
                }
                qs.append('&');
                qs.append(field.toRequestString());
            }
        }

        return qs.toString();
    }

    public void actionPerformed(ActionEvent e) {
        if (isCancelEvent(e))
            return;

        if (isRulesEvent(e))
            return;

        // Reached only for OK, since the Cancel and Rules sources returned above.
        cancelled = false;

        finishEditing();

        if (!validateFields())
            return;

        Request req = Request.getInstance();
        ArrayList lines = req.sendRegisterUser(getQueryString());

        String result = req.toString(lines);
        if (result.startsWith("<error>")) {
            JOptionPane.showMessageDialog(this, result, DMessages.getString("error_add_user"), JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Reads the userid Field recorded by getQueryString during this submission.
        Config.getInstance().setAccount(userIDField.getValue().toUpperCase());

        // Hiding also clears tablePopulated, so the next show refetches the form.
        setVisible(false);
    }

    /**
     * Adds rows straight to the model; a later populateTable clears them with the rest.
     */
    public void addField(Field field) {
        rtm.add(field);
    }

    public void addFields(Collection fields) {
        rtm.addAll(fields);
    }

    /**
     * @return String userID for this session, or null if it is not yet set.
     */
    public String getUserID() {
        // A missing, null or empty id all return null.
        if (userIDField == null || userIDField.getValue() == null
                || userIDField.getValue().length() < 1)
            return null;

        return userIDField.getValue().toUpperCase();
    }

    /**
     * Opens the unparented, non-modal dialog, which contacts the server through Request.
     */
    public static void main(String[] args) {
        new RegistrationDialog().setVisible(true);
    }

    /**
     * Action with only actionPerformed doing work: it is always enabled, and its property and
     * listener methods do nothing.
     */
    protected class ShiftTabAction implements Action {

        public Object getValue(String key) {
            return "shifttab";
        }

        public void putValue(String key, Object value) {
        }

        public void setEnabled(boolean trash) {
        }

        public boolean isEnabled() {
            return true;
        }

        public void addPropertyChangeListener(PropertyChangeListener listener) {
        }

        public void removePropertyChangeListener(PropertyChangeListener listener) {
        }

        public void actionPerformed(ActionEvent e) {
            // Commits the current cell before moving, so typed text is not lost.
            regTable.editingStopped(new ChangeEvent(this));

            int row, col;

            col = regTable.getSelectedColumn();
            row = regTable.getSelectedRow();

            // Any column is forced to the value column, so Shift-Tab lands only on value cells.
            if (col < (regTable.getColumnCount() - 1)) {
                col = (regTable.getColumnCount() - 1);
            }

            // From row 0, or with no selection (row -1), focus moves to the Cancel button instead
            // of wrapping.
            if (--row < 0) {
                cancelButton.requestFocus();
                return;
            }

            regTable.changeSelection(row, col, false, false);
            // These only record the target cell; they do not open an editor.
            regTable.setEditingColumn(col);
            regTable.setEditingRow(row);
        } // actionPerformed
    } // ShiftTabAction

    protected class TabAction implements Action {
        /**
         * Set by a Tab on the last row; the following Tab sends focus to the password field.
         */
        private boolean outFlag;

        public TabAction() {
            outFlag = false;
        }

        public Object getValue(String key) {
            return "tab";
        }

        public void putValue(String key, Object value) {
        }

        public void setEnabled(boolean trash) {
        }

        public boolean isEnabled() {
            return true;
        }

        public void addPropertyChangeListener(PropertyChangeListener listener) {
        }

        public void removePropertyChangeListener(PropertyChangeListener listener) {
        }

        public void actionPerformed(ActionEvent e) {
            int row, col;

            // Focus moves, but the rest of the method still runs, reselecting the last row and
            // setting the flag again.
            if (outFlag) {
                outFlag = false;
                password.requestFocus();
            }

            regTable.editingStopped(new ChangeEvent(this));

            col = regTable.getSelectedColumn();
            row = regTable.getSelectedRow();

            if (col < (regTable.getColumnCount() - 1)) {
                col = (regTable.getColumnCount() - 1);
            }

            // With 4 rows, numbered 0 to 3, a Tab on row 2 moves to row 3. A Tab on row 3 stays
            // there and sets outFlag, and only the next Tab moves focus to the password field.
            outFlag = row == (regTable.getRowCount() - 1);
            if (!outFlag)
                ++row;

            regTable.changeSelection(row, col, false, false);
            regTable.setEditingColumn(col);
            regTable.setEditingRow(row);
        } // actionPerformed
    } // TabAction
}

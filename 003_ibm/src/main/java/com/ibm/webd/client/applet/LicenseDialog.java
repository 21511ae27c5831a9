package com.ibm.webd.client.applet;

import com.ibm.webd.client.common.DButton;
import com.ibm.webd.client.common.DMessages;
import com.ibm.webd.client.common.GUIValues;
import com.ibm.webd.client.common.Request;
import com.ibm.webd.client.common.pkg.pkgBase;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.accessibility.AccessibleRelation;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableColumn;

/**
 * Presents the user with a dialog to input license keys for all mandatory
 * packages.
 */

public class LicenseDialog extends JDialog implements ActionListener {
   /**
    * IDs handed to DButton and read back through getID() in actionPerformed. They must stay
    * distinct.
    */
   public static final int BUTTON_CONTINUE = 2;
   public static final int BUTTON_CANCEL = 3;
   public static final int PACKAGE_KEY_WIDTH = 85;
   public static final int PACKAGE_NAME_WIDTH = 250;
   public static final int LICENSE_STATUS_WIDTH = 115;
   public static final int PACKAGE_LICENSE_WIDTH = 120;
   /**
    * The dialog is as wide as the four columns together: 85 + 250 + 115 + 120 = 570 pixels.
    */
   public static final int DIALOG_WIDTH = PACKAGE_KEY_WIDTH+PACKAGE_NAME_WIDTH
   +LICENSE_STATUS_WIDTH+PACKAGE_LICENSE_WIDTH;
   public static final int DIALOG_HEIGHT = 250;
   public static final Dimension DIALOG_SIZE = new Dimension(DIALOG_WIDTH,DIALOG_HEIGHT);
   public static final int TEXTFIELD_HEIGHT = 18;
   public static final int TEXTFIELD_WIDTH = 100;
   public static final Dimension TEXTFIELD_SIZE = new Dimension(TEXTFIELD_WIDTH,TEXTFIELD_HEIGHT);
   
   protected DButton goAhead;
   protected DButton cancel;

   protected JTable licenseTable;

   protected LicenseTableModel licenseTableModel;

   protected JTextField empNumber;
   
   protected boolean cancelPressed = false;
   /**
    * Defaults to true, so Continue closes the dialog even when a key fails validation, unless a
    * caller turns it off as main does.
    */
   protected boolean proceedWithInvalidLicense = true;
   
   public LicenseDialog(Frame frame) {
      super(frame, DMessages.getString("license_entry"));
      setLocationRelativeTo(frame);
      initialize();
   }
   
   public LicenseDialog() {
      // The cast picks the JDialog(Frame, String) constructor; a bare null would be ambiguous with
      // JDialog(Dialog, String).
      super((javax.swing.JFrame)null, DMessages.getString("license_entry"));
      
      // can not center on the frame, no frame here
      initialize();
   }

   protected void initialize() {
      // Modal, so setVisible(true) blocks the caller until Cancel or Continue hides the dialog.
      // Callers then read wasCancelPressed.
      setModal(true);
      setSize(DIALOG_SIZE);
      getContentPane().setLayout(new BoxLayout(getContentPane(),BoxLayout.Y_AXIS));
      getContentPane().setBackground(GUIValues.DIALOG_BG);
      getContentPane().add(GUIValues.getDialogBanner());
      getContentPane().add(createUpperPanel());
      getContentPane().add(Box.createVerticalStrut(10));
      getContentPane().add(createEmpIDPanel());
      getContentPane().add(Box.createVerticalStrut(10));
      // This step creates licenseTableModel through getLicenseTable. addPkg, addAllPkgs, clearPkgs
      // and setVisible all need initialize to have run first.
      getContentPane().add(createLicenseTable());
      getContentPane().add(Box.createVerticalStrut(10));
      getContentPane().add(createButtonPanel());
      getContentPane().add(Box.createVerticalStrut(10));
   }

   protected JComponent createUpperPanel() {
      JPanel panel = new JPanel();
      panel.setBackground(GUIValues.DIALOG_BG);
      panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
      
      panel.add(Box.createHorizontalGlue());
      panel.add(new JLabel(DMessages.getString("license_keys_required")));
      panel.add(Box.createHorizontalGlue());
      
      return panel;
   }

   protected JComponent createEmpIDPanel() {
      JPanel panel = new JPanel();
      panel.setBackground(GUIValues.DIALOG_BG);
      panel.setLayout(new BoxLayout(panel,BoxLayout.X_AXIS));
      JLabel l = new JLabel(DMessages.getString("employee_id"));
      
      panel.add(Box.createHorizontalStrut(10));
      panel.add(l);
      panel.add(Box.createHorizontalStrut(10));
      
      // The 32 columns only set the preferred width. The maximum size caps the field at 100 x 18
      // inside the BoxLayout.
      empNumber = new JTextField(32);
      empNumber.setMaximumSize(TEXTFIELD_SIZE);
      panel.add(empNumber);
      panel.add(Box.createHorizontalGlue());
      
      //specify accessibility relations between label and component
      l.getAccessibleContext().getAccessibleRelationSet().add(
      new AccessibleRelation(AccessibleRelation.LABEL_FOR, empNumber));
      empNumber.getAccessibleContext().getAccessibleRelationSet().add(
      new AccessibleRelation(AccessibleRelation.LABELED_BY, l));
      
      return panel;
   }

   protected JComponent createLicenseTable() {
      JTable table = getLicenseTable();
      table.setBackground(GUIValues.DIALOG_BG);
      table.setOpaque(true);

      JScrollPane scrollPane =
         new JScrollPane(
            table,
            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      scrollPane.setColumnHeaderView(table.getTableHeader());
      scrollPane.setBackground(GUIValues.DIALOG_BG);
      scrollPane.setOpaque(true);

      return scrollPane;
   }

   /**
    * Creates the table and its model once; every later call returns the same table.
    */
   protected JTable getLicenseTable() {
      if(null == licenseTable) {
         licenseTableModel = new LicenseTableModel();
         licenseTable = new JTable(licenseTableModel);
         licenseTable.setName("licenseTable");

         licenseTable.getAccessibleContext().setAccessibleDescription(
         com.ibm.webd.client.common.DMessages.getString(
            "specify_license_keys"));

         licenseTable.setRowMargin(2);
         licenseTable.setShowHorizontalLines(true);
         licenseTable.setShowVerticalLines(false);
         // The JTable constructor has already built the columns from the model. With auto-create
         // off, a structure change fired by the model cannot discard the renderers, editor and
         // widths set below.
         licenseTable.setAutoCreateColumnsFromModel(false);
         
         //if editor consumes tab and shift-tab keys we handle them differently

         InputMap inputMap   = licenseTable.getInputMap();
         // The true flag binds the release of TAB, not the press.
         inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB,0,true),
                                         "tab");

         inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB,InputEvent.SHIFT_DOWN_MASK,true),
                                         "shifttab");

         ActionMap actionMap = licenseTable.getActionMap();
         actionMap.put("tab",new TabAction());
         actionMap.put("shifttab", new ShiftTabAction());
         
         TableColumn column;

         LicenseColRenderer render = new LicenseColRenderer();
         // Columns are looked up by header text. These keys must match the identifiers
         // LicenseTableModel adds, or getColumn throws IllegalArgumentException.
         column =
            licenseTable.getColumn(
               com.ibm.webd.client.common.DMessages.getString("package_key"));
         column.setMaxWidth(PACKAGE_KEY_WIDTH);
         column.setPreferredWidth(PACKAGE_KEY_WIDTH);
         column.setCellRenderer(render);

         column =
            licenseTable.getColumn(
               com.ibm.webd.client.common.DMessages.getString("package_name"));
         column.setMaxWidth(PACKAGE_NAME_WIDTH);
         column.setPreferredWidth(PACKAGE_NAME_WIDTH);
         column.setCellRenderer(render);
         
         column =
            licenseTable.getColumn(
               com.ibm.webd.client.common.DMessages.getString("part_number"));
         column.setMaxWidth(LICENSE_STATUS_WIDTH);
         column.setPreferredWidth(LICENSE_STATUS_WIDTH);
         column.setCellRenderer(render);
         
         column =
            licenseTable.getColumn(
               com.ibm
                  .webd
                  .client
                  .common
                  .DMessages
                  .getString("purchase_order"));
         column.setMaxWidth(PACKAGE_LICENSE_WIDTH);
         column.setPreferredWidth(PACKAGE_LICENSE_WIDTH);
         column.setCellRenderer(render);
         // Only the license column gets an editor; the model also refuses edits in every other
         // column.
         column.setCellEditor(new LicenseCellEditor());
      }
      return licenseTable;
   }

   protected JComponent createButtonPanel() {
      JPanel panel = new JPanel();
      panel.setBackground(GUIValues.DIALOG_BG);
      panel.setLayout(new BoxLayout(panel,BoxLayout.X_AXIS));

      goAhead = new DButton(DMessages.getString("continue"), BUTTON_CONTINUE, this);
      goAhead.setToolTipText(DMessages.getString("continue_with_keys"));
      // charAt(0) needs a non-empty mnemonic message; an empty one throws
      // StringIndexOutOfBoundsException.
      goAhead.setMnemonic(DMessages.getString("mnemonic_continue").charAt(0));
      cancel = new DButton(DMessages.getString("cancel"), BUTTON_CANCEL, this);
      cancel.setToolTipText(DMessages.getString("cancel_install"));
      cancel.setMnemonic(DMessages.getString("mnemonic_cancel").charAt(0));
      
      panel.add(Box.createHorizontalGlue());
      panel.add(goAhead);
      panel.add(Box.createHorizontalStrut(10));
      panel.add(cancel);
      panel.add(Box.createHorizontalStrut(10));
      
      return panel;
   }

   /**
    * Adds a single data package to the licensing table.
    *
    * @param pkg pkgBase - encapsulates package data from the server
    */
   public void addPkg(pkgBase pkg) {
      licenseTableModel.addPkg(pkg);
   }

   /**
    * Adds a set of data packages to the licensing table.
    *
    * @param packages Collection - the collection of packages
    */
   public void addAllPkgs(Collection packages) {
      licenseTableModel.addAllPkgs(packages);
   }

   /**
    * Removes all wrapped packages from table.
    */
   public void clearPkgs() {
      licenseTableModel.clearPkgs();
   }

   /**
    * Was cancel button pressed in this dialog?
    *
    * @return boolean - true if cancel was pressed
    */
   public boolean wasCancelPressed() {
      return cancelPressed;
   }

   /**
    * Sets the flag to proceed with invalid license
    */
   public void setProceedWithInvalidLicense(boolean b) {
      proceedWithInvalidLicense = b;
   }

   /**
    * Indicates whether installation can proceed with invalid license
    */
   public boolean canProceedWithInvalidLicense() {
      return proceedWithInvalidLicense;
   }

   /**
    * Override so of setVisible so we can clean up to display
    *
    * @param flag boolean - visible flag for this dialog
    */
   public void setVisible(boolean flag) {
      if (flag) {
         //make sure the editor is triggered without having to double-click
         //or single click then press enter 
         licenseTable.changeSelection(0,(licenseTable.getColumnCount()-1),false,false);
         // Reset on every showing so a Cancel from an earlier showing is not reported again.
         cancelPressed = false;
      }
      super.setVisible(flag);
   }

   /**
    * Check validity of all the license keys against information
    * provided by the user - 'employee id' and 'purchase order numbers'
    *
    * @param empid String
    * @param pkgs Collection
    * @param licenses Map
    * @return true if all the licenses are valid
    */
   public boolean licensesCheckOut(
      String empid,
      Collection pkgs,
      Map licenses) {
      
      // All packages are checked even after a failure, so every valid key is validated in one pass
      // and only one error dialog appears.
      boolean ok = true;
      Iterator iterator = pkgs.iterator();
      while(iterator.hasNext()) {
         pkgBase p = (pkgBase)iterator.next();
         // Packages already marked OK are skipped and cost no server call.
         if(p.isLicenseOK()) {
            continue;
         }
         
         //license for this package not checked yet, do it now
         Object check = licenses.get(p.getPartNumber());
         // No entry means no key was typed for this package.
         if(check == null) {
            ok = false;
         } else if (check instanceof Boolean) {
            //already validated and the status has been saved
            p.setLicenseChecksOut(true);
            //no more processing necessary
         }  else {
            //the value is the license string
            if(Request.getInstance().sendCheckPurchaseKey(p.getPkgAlias(), p.getPartNumber(), empid, (String)(check))) {
               p.setLicenseChecksOut(true);
               // Replacing the String with Boolean.TRUE makes the cell read-only (see
               // isCellEditable). The next call takes the Boolean branch without contacting the
               // server again. A failed key stays as a String so the user can correct it.
               licenses.put(p.getPartNumber(), Boolean.TRUE);
            } else {
               ok = false;
            }
         }
      }
      
      if(!ok) {
         // Shown once per call, however many packages failed.
         javax.swing.JOptionPane.showMessageDialog(this, DMessages.getString("invalid_emp_po_combination"), DMessages.getString("po_entry_error"), JOptionPane.ERROR_MESSAGE);
      }
      
      return ok;
   }

   /**
    * Finish the last editing action if any in the table
    */
   public void finishEditing() {
      if (!licenseTable.isEditing()) return;
      // editCellAt first stops the running editor, which commits its text through setValueAt.
      // Column 0 is never editable, so no new editor opens.
      licenseTable.editCellAt(0,0);
   }
   
   public void actionPerformed(ActionEvent event) {
      Object src = event.getSource();
      DButton button = (DButton)src;

      switch (button.getID()) {
         case BUTTON_CANCEL :
            cancelPressed = true;
            setVisible(false);
            break;
         case BUTTON_CONTINUE :
            //force save
            finishEditing();
            // The || does not skip the check: licensesCheckOut always runs first, so keys are
            // validated and failures reported even when proceeding with invalid licenses is
            // allowed. Otherwise the dialog stays open.
            if (licensesCheckOut(empNumber.getText(),
            			         licenseTableModel.getDataVector(),
            			         licenseTableModel.getLicenseMap()) ||
            			canProceedWithInvalidLicense()) {
               cancelPressed = false;
               setVisible(false);
            }
            break;
      }
   }
   
   /**
    * Standalone run with an empty table. Because the dialog is modal, dispose and exit run only
    * after it is hidden.
    */
   public static void main(String[] args) {
      LicenseDialog dlg = new LicenseDialog();
      dlg.setProceedWithInvalidLicense(false);
      dlg.setVisible(true);
      dlg.dispose();
      System.exit(0);
   }
   
   /**
    * Action to do when we hit TAB
    */
   protected class TabAction implements Action {
      /*
       This is used to determine if 
       we should stay in the table container column 
       on hitting TAB (outFlag == false) or get out of it and select 
       the Continue button (outFlag == true). 
       After setting out flag we won't stay in the table, 
       we go out to the button.
       */
      
      boolean outFlag = false;
      
      public Object getValue(String key) {
         return "tab";
      }
      
      public void putValue(String key, Object value) {
      }
         
      public void setEnabled(boolean b) {
      }
      
      public boolean isEnabled() {
         return true;  
      }
      
      public void addPropertyChangeListener(PropertyChangeListener listener) {
      }
      
      public void removePropertyChangeListener(PropertyChangeListener listener) {
      }
      
      public void actionPerformed(ActionEvent e) {
         //if we pressed tab on the last row 
         //the focus doesn't rely on the table anymore, 
         //but on the button
         
         if(outFlag) {
            // Reset so that the next TAB, once focus returns to the table, navigates inside it
            // again.
            outFlag = false;
            goAhead.requestFocus();
            return;
         }
         // Commits the editor text to the model before the selection moves.
         licenseTable.editingStopped(new ChangeEvent(this));
         int col = licenseTable.getSelectedColumn();
         int row = licenseTable.getSelectedRow();
         //always stay in the license entry column
         if( col < (licenseTable.getColumnCount()-1)) {
            // Whatever column was selected, navigation lands in the last column, the license
            // entry.
            col = (licenseTable.getColumnCount()-1);
         }
      
         //reached the last row? we have to push the focus out 
         //from the table to the button
      
         outFlag = (row == licenseTable.getRowCount() - 1);
         
         //close editing 
         //and force selection of last column
         
         licenseTable.changeSelection(row,col,false,false);
         licenseTable.setEditingColumn(col);
         licenseTable.setEditingRow(row); 
      }
   }
   
   /**
    * Action to do when we hit SHIFT-TAB 
    */
   protected class ShiftTabAction implements Action {
      
      public Object getValue(String key) {
         return "shifttab";
      }
      
      public void putValue(String key, Object value) {
      }
         
      public void setEnabled(boolean b) {
      }
      
      public boolean isEnabled() {
         return false;  
      }
      
      public void addPropertyChangeListener(PropertyChangeListener listener) {
      }
      
      public void removePropertyChangeListener(PropertyChangeListener listener) {
      }
      
      public void actionPerformed(ActionEvent e) {
         // Commits the editor text to the model before the selection moves.
         licenseTable.editingStopped(new ChangeEvent(this));
         int col = licenseTable.getSelectedColumn();
         int row = licenseTable.getSelectedRow();
         //always stay in the license entry column
         if( col < (licenseTable.getColumnCount()-1)) {
            col = (licenseTable.getColumnCount()-1);
         }
         // Moves one row up. From the first row, focus leaves the table for Cancel.
         --row;
      
         //we are above the first table row? go to the cancel button
         if(row<0) {
            cancel.requestFocus();
            return;
         }
         
         
         //close editing 
         //and force selection of last column
         
         licenseTable.changeSelection(row,col,false,false);
         licenseTable.setEditingColumn(col);
         licenseTable.setEditingRow(row); 
      }
   }
}

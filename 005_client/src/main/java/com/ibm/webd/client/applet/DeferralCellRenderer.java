/*
 * Renders the rows of the mandatory-package table: the action column shows the row's
 * DeferralComboBox from the model's editor vector, and the other columns show text from the row's
 * package object. The class also implements TableCellEditor, but each editor method refuses or
 * ignores editing.
 */
package com.ibm.webd.client.applet;

import com.ibm.webd.client.common.DMessages;
import com.ibm.webd.client.common.pkg.pkgBase;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.UIManager;

public class DeferralCellRenderer extends javax.swing.table.DefaultTableCellRenderer implements javax.swing.table.TableCellEditor {

  public static final String copyright = "(c) Copyright Sample Vendor 2005";

  public Component getTableCellRendererComponent(JTable  table, Object value,  boolean isSelected, boolean hasFocus, int row, int col) {
    // The action column shows the row's combo box
    if(col == 3)
      return ((DeferralComboBox)((DefaultCellEditor)((DeferralTableModel)table.getModel()).getCellEditorVector().get(row)).getComponent());

    // This label is shared by all cells, so colours and border are reset on every call so that
    // state from the previous cell is not carried over.
    setForeground(table.getForeground());
    setBackground(table.getBackground());
    if (hasFocus) {
      setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
      if (table.isCellEditable(row, col)) {
      }
    }
    else
      setBorder(noFocusBorder);

    // Casting null is legal, so the null check on the next line still guards the package calls.
    pkgBase pkg = (pkgBase)value;
    if (value != null)
      switch (col) {

        case 0:
          setValue(pkg.pkgName());
        break;
  
        case 1:
          if(pkg.getSilent())
            setValue(DMessages.getString("silent"));
          else
            setValue(DMessages.getString("interactive"));
        break;
        case 2:
          // Either flag is enough to show the reboot text; "none" is shown only when both are
          // false.
          if(pkg.isAutoReboot() || pkg.needsForcedReboot())
            setValue(DMessages.getString("reboot"));
          else
            setValue(DMessages.getString("none"));
        break;
        default:
          setValue("");
        break;
      }
    return this;
  }

  //*******************************************************************************
  //*  TableCellEditor implementation
  //*
  //*******************************************************************************
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column){
    // isCellEditable returns false, so the table should not ask for this editor component.
    return null;
    
  }
  public Object getCellEditorValue(){
    return null;
  }
  public boolean isCellEditable(java.util.EventObject anEvent){
    return false;
  }
  public boolean shouldSelectCell(java.util.EventObject anEvent){
    return false;
  }
  public boolean stopCellEditing(){
    return false;
  }
  public void cancelCellEditing(){
    
  }
  public void addCellEditorListener(javax.swing.event.CellEditorListener l){
    
  }
  public void removeCellEditorListener(javax.swing.event.CellEditorListener l){
    
  }
}

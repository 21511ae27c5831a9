package com.ibm.webd.client.applet;

import com.ibm.webd.client.common.pkg.pkgBase;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Editor for the license entry column. The text comes from the model's license map, keyed by the
 * row's part number, not from the cell value.
 */
public class LicenseCellEditor extends DefaultCellEditor {
   /**
    * Constructor calls the super JTextField.
    */
   public LicenseCellEditor() {
      super(new JTextField());
      this.setClickCountToStart(1);
      // one click to enter editing mode
   }

   /**
    * Set up a context specific editing component.
    *
    * @param table JTable - parent
    * @param value Object
    * @param isSelected boolean
    * @param row int
    * @param column int
    * @return Component
    */
   public Component getTableCellEditorComponent(
      JTable table, Object value, boolean isSelected, int row, int column) {
      pkgBase pkg = (pkgBase)value;
      LicenseTableModel model = ((LicenseTableModel)table.getModel());
      JTextField tf = (JTextField)editorComponent;
      Object val = model.getLicenseMap().get(pkg.getPartNumber());
      // Cleared first so text from a previously edited row never carries over when this row has no
      // String entry.
      tf.setText("");

      if(val != null&& val instanceof String) {
         tf.setText((String)val);
      }

      return editorComponent;
   }
}

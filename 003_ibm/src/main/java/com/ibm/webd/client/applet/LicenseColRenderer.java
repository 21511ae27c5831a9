package com.ibm.webd.client.applet;

import com.ibm.webd.client.common.DMessages;
import com.ibm.webd.client.common.pkg.pkgBase;

import java.awt.Color;
import java.awt.Component;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the cells of the license key table; only the license entry
 * column uses the normal table colors.
 */
public class LicenseColRenderer extends DefaultTableCellRenderer {
   public static final String copyright = "(c) Copyright IBM Corporation 2004";

   /**
    * Never assigned in this class, so unselected license cells always fall back to the table's own
    * colors.
    */
   private Color unselectedForeground;
   private Color unselectedBackground;

   /**
    * Constructor for LicenseColRenderer.
    */
   public LicenseColRenderer() {
      super();
   }

   /**
    * Gets the tableCellRendererComponent attribute of the LicenseTableModel object
    *
    * @param table JTable parent
    * @param value Object - parameter
    * @param isSelected boolean
    * @param hasFocus boolean
    * @param row int
    * @param column int
    * @return Component - Returns a component that will display default order
    * of columns
    */
   public Component getTableCellRendererComponent(
      JTable table,
      Object value,
      boolean isSelected,
      boolean hasFocus,
      int row,
      int column) {
      // For the selected and editing cells, use the  colors  without the

      // changed ones in it
      //but only for the license editing column
      if(column == 3) {
         // Only reached for view column 3, the same index as LicenseTableModel's
         // LICENSE_ENTRY_COLUMN. Keep the two in step if columns change.
         if(isSelected) {
            super.setForeground(table.getSelectionForeground());
            super.setBackground(table.getSelectionBackground());
         } else {
            super.setForeground((unselectedForeground != null) ? unselectedForeground : table.getForeground());
            super.setBackground((unselectedBackground != null) ? unselectedBackground : table.getBackground());
         }
      } else {
         //not the column with license key in it, paint the other columns light gray
         super.setForeground(Color.black);
         super.setBackground(Color.lightGray);
      }

      if(hasFocus) {
         // Add focused colors without opaqueness
         setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
         // Focus colors go only on cells the model lets you edit. Validated (Boolean) license
         // cells and the read-only gray columns keep their look.
         if(table.isCellEditable(row, column)) {
            super.setForeground(UIManager.getColor("Table.focusCellForeground"));
            super.setBackground(UIManager.getColor("Table.focusCellBackground"));
         }
      } else {
         setBorder(noFocusBorder);
      }

      // The model returns the whole pkgBase for every column, so each case below picks its own
      // field.
      pkgBase pkg = (pkgBase)value;
      // The map is read from the model on every paint, so a map replaced through setLicenseMap
      // shows on the next repaint.
      LicenseTableModel lmodel = ((LicenseTableModel)table.getModel());
      Map licenseMap = lmodel.getLicenseMap();

      if(value != null) {
         switch(column) {
            case 0:

               // Package key
               setValue(pkg.getPkgAlias());
               break;
            case 1:
               setValue(pkg.pkgName());
               break;
            case 2:

               // PartNumber
               setValue(pkg.getPartNumber());
               break;
            case 3:

               // Purchase order number is know, just set it..
               Object o = licenseMap.get(pkg.getPartNumber());

               // An absent entry shows blank. A Boolean means the key was validated and shows the
               // localized "ok" text. A String is a key typed but not yet validated.
               if(o == null) {
                  setValue("");
               } else if(o instanceof Boolean) {
                  setValue(DMessages.getString("ok"));
               } else if(o instanceof String) {
                  setValue((String)o);
               }

               break;
            default:
               setValue("");
         }
      }

      return this;
   }
}

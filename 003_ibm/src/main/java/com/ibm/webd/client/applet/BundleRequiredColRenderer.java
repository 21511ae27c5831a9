/*
 * Renders the type column of the bundle table. A selectable DBundle shows the localized "optional"
 * label and any other bundle shows "required", centered, with a tooltip naming the bundle and a
 * matching accessible description. The background follows the table's selection, and the
 * foreground is reset to the look-and-feel table foreground on every call.
 */
package com.ibm.webd.client.applet;

import com.ibm.webd.client.common.DBundle;
import com.ibm.webd.client.common.DMessages;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

public class BundleRequiredColRenderer extends DefaultTableCellRenderer
{
    public static final String copyright = "(c) Copyright Example Corporation 2004";
    /**
     * When non-null, this is used for unselected rows instead of the table background.
     */
    private Color unselectedBackground;

    public BundleRequiredColRenderer()
    {
    }

    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column)
    {
         if (isSelected)
             super.setBackground(table.getSelectionBackground());
         else
             super.setBackground(unselectedBackground != null ? unselectedBackground : table.getBackground());

         if (hasFocus)
         {
             setBorder( UIManager.getBorder("Table.focusCellHighlightBorder") );
             // The focus colors apply only to editable cells; both table models in this package
             // report no cell as editable, so focus changes just the border.
             if (table.isCellEditable(row, column))
             {
                 super.setForeground( UIManager.getColor("Table.focusCellForeground") );
                 super.setBackground( UIManager.getColor("Table.focusCellBackground") );
             }
         }
         else
         {
             setBorder(noFocusBorder);
         }

         // setValue fills the text from the value's toString, and for a non-null bundle that text
         // is replaced below.
         setValue(value);
         // Set after the focus branch, so the text color is the table default whatever the
         // selection or focus.
         setForeground(UIManager.getColor("Table.foreground"));

         if (value != null)
         {
             DBundle bnd = (DBundle)value;
             setHorizontalAlignment(CENTER);
             // The renderer component is reused for every cell, so any icon left from an earlier
             // cell is cleared.
             setIcon(null);
             // A selectable bundle is optional; a bundle that is not selectable is required.
             if (bnd.isSelectable())
             {
                 setText(DMessages.getString("optional"));
                 setToolTipText(DMessages.getMessage("x_is_optional", bnd.getName()));
                 getAccessibleContext().setAccessibleDescription(DMessages.getString("optional"));
             }
             else
             {
                 setText(DMessages.getString("required"));
                 setToolTipText(DMessages.getMessage("x_is_required", bnd.getName()));
                 getAccessibleContext().setAccessibleDescription(DMessages.getString("required"));
             }
         }
         return this;
    }

}

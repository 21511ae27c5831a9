/*
 * Draws the checkbox column of the bundle table. A checked or unchecked image is picked from
 * DBundle.isSelected, centered and with no text. Foreground, background and border follow
 * selection and focus the same way as the default renderer. The two images are loaded lazily on
 * first use and kept in static fields, so all instances share them.
 */
package com.ibm.webd.client.applet;

import com.ibm.webd.client.common.DBundle;
import com.ibm.webd.client.common.DMessages;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

public class BundleSelectedColRenderer extends DefaultTableCellRenderer
{
    public static final String copyright = "(c) Copyright Example Corporation 2004";
    /**
     * When non-null, these replace the table colors for unselected rows.
     */
    private Color unselectedForeground;
    private Color unselectedBackground;
    /**
     * Static, so the images are loaded once and shared by every renderer instance.
     */
    private static ImageIcon checked    = null;
    private static ImageIcon unchecked  = null;

    public BundleSelectedColRenderer()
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
         {
             super.setForeground(table.getSelectionForeground());
             super.setBackground(table.getSelectionBackground());
         }
         else
         {
             super.setForeground((unselectedForeground != null) ? unselectedForeground : table.getForeground());
             super.setBackground((unselectedBackground != null) ? unselectedBackground : table.getBackground());
         }

         if (hasFocus)
         {
             setBorder( UIManager.getBorder("Table.focusCellHighlightBorder") );
             // The focus colors apply only to editable cells, and the table models here report
             // none as editable.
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

         // Sets the text from the value's toString; for a bundle it is blanked below so only the
         // icon shows.
         setValue(value);

         if (value != null)
         {
            DBundle bnd = (DBundle)value;
            setHorizontalAlignment(CENTER);
            // The component is reused across cells, so the icon is reset before one is chosen.
            setIcon(null);
            setText("");
            if (bnd.isSelected())
                setIcon(getCheckedIcon());
            else
                setIcon(getUncheckedIcon());
         }
         return this;
    }

    ImageIcon getCheckedIcon()
    {
        if (checked == null)
        {
            // Loaded from the classpath at the absolute resource path, relative to no package.
            checked = new ImageIcon(getClass().getResource("/com/ibm/webd/client/images/chkbox-1.gif"));
        }
        // The accessible description is reapplied on every call, not only when the image is first
        // loaded.
        checked.getAccessibleContext().setAccessibleDescription(DMessages.getString("selected"));
        return checked;
    }

    ImageIcon getUncheckedIcon()
    {
        if (unchecked == null)
        {
            unchecked = new ImageIcon(getClass().getResource("/com/ibm/webd/client/images/unchkbox-1.gif"));
        }
        // Like the checked image, the description is set each time the shared icon is handed out.
        unchecked.getAccessibleContext().setAccessibleDescription(DMessages.getString("not_selected"));
        return unchecked;
    }

}

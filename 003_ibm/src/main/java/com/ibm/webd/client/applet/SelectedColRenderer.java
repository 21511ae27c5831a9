/*
 * Draws a Selectable, which is either a package or a bundle, as a centered checked or unchecked
 * icon whose color shows the selected state. Cell colors are set first from the row's selection
 * and the cell's focus. The state color then replaces the foreground. Both icons are loaded from
 * the classpath on first use and kept in static fields, so all instances share them. The
 * accessible description joins the item's name to a localized "selected" or "not selected" word.
 */
package com.ibm.webd.client.applet;

import com.ibm.webd.client.common.DBundle;
import com.ibm.webd.client.common.DMessages;
import com.ibm.webd.client.common.Selectable;
import com.ibm.webd.client.common.pkg.pkgBase;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the selected state of a Selectable (DBundle or pkgBase) in a JTable
 * as a checkbox icon.  This renderer makes a selected package visually
 * distinct from an unselected package and sets an accessible description.
 */

public class SelectedColRenderer extends DefaultTableCellRenderer {

    public static final String copyright = "(c) Copyright Example Vendor 2004";

    // Optional colors for unselected rows; the table's colors are used when null.
    private Color unselectedForeground;
    /**
     * When these stay null, unselected rows take the table's own foreground and background.
     */
    private Color unselectedBackground;
    
    /**
     * Static, so the first load serves every renderer instance after it.
     */
    private static ImageIcon checked = null;
    private static ImageIcon unchecked = null;

	public Component getTableCellRendererComponent(
							JTable table, Object value,
							boolean isSelected, boolean hasFocus,
							int row, int column) {

		// Colors are set first so that the focus branch and the state color below can override
		// them.
		if (isSelected) {
            super.setForeground(table.getSelectionForeground());
			super.setBackground(table.getSelectionBackground());
		} else {
            super.setForeground((unselectedForeground != null) ? unselectedForeground 
                                                                : table.getForeground());
            super.setBackground((unselectedBackground != null) ? unselectedBackground 
                                                                : table.getBackground());
		}

		// Focus gives every cell the focus border. The look-and-feel focus colors are applied only
		// when the model reports the cell as editable.
		if (hasFocus) {
			setBorder( UIManager.getBorder("Table.focusCellHighlightBorder"));
			if (table.isCellEditable(row, column)) {
				super.setForeground( UIManager.getColor("Table.focusCellForeground"));
				super.setBackground( UIManager.getColor("Table.focusCellBackground"));
			}
		} else {
			setBorder(noFocusBorder);
		}

        // Format it ....
        setValue( "");
        
        // The text was blanked just above, so only the icon shows. Any non-null value must be a
        // Selectable, or the cast throws ClassCastException.
        if (value != null) {
           
        	Selectable lbs = (Selectable)value;
            String text = null;
            Object descObj = null;
            // The name feeds only the accessible description. A Selectable that is neither type
            // gets an empty name, which yields a description such as ":" followed by the localized
            // word.
            if( lbs instanceof pkgBase)
            {
	            pkgBase lb = (pkgBase)lbs;
            	   text = lb.pkgName();
            }
            else if(lbs instanceof DBundle)
            {
		                DBundle lb = (DBundle)lbs;
		            	text = lb.getName();
            } 
            else {
            	 text = "";
	        }             
            
            
            setHorizontalAlignment(SwingConstants.CENTER);
            // Set last, so the state color wins over any selection or focus foreground, even on a
            // highlighted row.
            if (lbs.isSelected()) {
                setIcon(getCheckedIcon());
                getAccessibleContext().setAccessibleDescription(
                            new StringBuffer(text).append(":").append(DMessages.getString("selected")).toString());
                super.setForeground(Color.green.darker());
            } else {
                setIcon(getUncheckedIcon());
                getAccessibleContext().setAccessibleDescription(
                            new StringBuffer(text).append(":").append(DMessages.getString("not_selected")).toString());
                super.setForeground(Color.orange.darker());
            }
        } // if (value != null)

		return this;
	}
    
    /**
     * Loaded on first use from a path on the classpath.
     */
    ImageIcon getCheckedIcon() {
        if (checked == null) {
            checked = new ImageIcon(getClass().getResource("/com/ibm/webd/client/images/chkbox-1.gif"));
        }
        return checked;
    }
    
    ImageIcon getUncheckedIcon() {
        if (unchecked == null) {
            unchecked = new ImageIcon(getClass().getResource("/com/ibm/webd/client/images/unchkbox-1.gif"));
        }
        return unchecked;
    }  

}

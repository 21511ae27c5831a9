/*
 * Renders one list entry as a label whose text comes from the value's toString() and whose icon
 * marks installed packages. Each call reconfigures this single label for the given value and
 * returns it: it sets a preferred size from the text, copies the list's selection or normal
 * colours, and picks the installed icon or no icon.
 */
package com.ibm.webd.client.applet;

import com.ibm.webd.client.common.pkg.pkgBase;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class PkgListCellRenderer extends DefaultListCellRenderer
{
  public static final String copyright = "(c) Copyright Sample Vendor 2004";

  // This is the only method defined by ListCellRenderer.
  // We just reconfigure the Jlabel each time we're called.
  public Component getListCellRendererComponent(
    JList list,
    Object value,   // value to display
    int index,      // cell index
    boolean isSelected,   // is a selected cell
    boolean cellHasFocus)  // cell has focus?
  {
    setHorizontalTextPosition(SwingConstants.LEADING);
    // Measures the text in a throwaway JLabel and adds 24 pixels for the icon, with a fixed height
    // of 18; text 100 pixels wide gives a preferred size of 124 x 18.
    Dimension ps = new JLabel(value.toString()).getPreferredSize();
    setPreferredSize(new Dimension(ps.width + 24, 18));
    setComponentOrientation(list.getComponentOrientation());
    if (isSelected) {
      setBackground(list.getSelectionBackground());
      setForeground(list.getSelectionForeground());
    }
    else {
      setBackground(list.getBackground());
      setForeground(list.getForeground());
    }
    if (!(value instanceof Icon)) {
      setText((value == null) ? "" : value.toString());
    }
    // Any non-null value that is not an Icon is treated as a pkgBase here, and only installed
    // packages get the icon image, loaded from the classpath on each call.
    if ((value != null) && !(value instanceof Icon)) {
		if (((pkgBase)value).isInstalled())
			setIcon(new ImageIcon(getClass().getResource(
						"/com/ibm/webd/ListBoxIcons/installed2.gif")));
		else
			setIcon(null);
	}
    setEnabled(list.isEnabled());
    // Focus shows as the look-and-feel's focus border; every other cell gets the plain no-focus
    // border.
    setBorder((cellHasFocus)
	? UIManager.getBorder("List.focusCellHighlightBorder")
	: noFocusBorder);
    return this;
  }
}

package com.ibm.webd.client.applet;

import com.ibm.webd.client.common.DMessages;
import com.ibm.webd.client.common.pkg.pkgBase;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class PkgNameColRenderer extends DefaultTableCellRenderer
{
  public static final String copyright = "(c) Copyright Sample Vendor 2004";

  // This is the only method defined by TableCellRenderer.
  // We just reconfigure the Jlabel each time we're called.
  public Component getTableCellRendererComponent(
    JTable table,   // Hosting Table
    Object value,   // value to display
    boolean isSelected,   // is a selected cell
    boolean cellHasFocus,  // cell has focus?
    int row,      // cell row  
    int col)   // cell column
  {
    String s =  null;
	if (value != null)
		s = ((pkgBase)value).pkgName();
	// The cell is rendered with the package name, not the pkgBase, so the label shows only the
	// name.
	super.getTableCellRendererComponent(table, s,
							isSelected, cellHasFocus, row,col);
	if (s==null)
		return this;
	// show the full name as a tooltip only when it does not fit the column
	Dimension d = getPreferredSize();
	int psize =  d.width;
	int wsize =  table.getColumn(DMessages.getString("package_name")).getWidth();
	// The tooltip appears only when the text is at least as wide as the column, which means it may
	// be cut off.
	if (psize >= wsize)
		setToolTipText(s);
	else
	{
		// When the name fits, it is instead given as the accessible description, so screen readers
		// still get it.
		setToolTipText("");
		getAccessibleContext().setAccessibleDescription(s);
	}
	return this;
  }
}

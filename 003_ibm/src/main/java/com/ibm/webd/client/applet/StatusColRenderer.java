/*
 * Draws a package's installed state as centered, localized text with a tooltip, a state color and
 * an accessible description. The background follows selection and focus. The foreground is reset
 * to the look-and-feel table color, and for a non-null package it is then replaced by the
 * installed or not-installed color from GUIValues.
 */
package com.ibm.webd.client.applet;

import com.ibm.webd.client.common.DMessages;
import com.ibm.webd.client.common.GUIValues;
import com.ibm.webd.client.common.pkg.pkgBase;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the installed state of a pkgBase in a JTable.  Makes an installed
 * package visually distinct from a package that is not installed.
 */

public class StatusColRenderer extends DefaultTableCellRenderer {

    public static final String copyright = "(c) Copyright Example Vendor 2004";

	public Component getTableCellRendererComponent(
								JTable table, Object value,
								boolean isSelected, boolean hasFocus,
								int row, int column) {

		if (isSelected) {
			super.setForeground(table.getSelectionForeground());
			super.setBackground(table.getSelectionBackground());
		} else {
			// Unlike the selected branch, no foreground is set here, because the line after the
			// focus check resets it for every cell.
			super.setBackground(table.getBackground());
		}

		if (hasFocus) {
			setBorder( UIManager.getBorder("Table.focusCellHighlightBorder"));
			// On a focused editable cell only the background takes the focus color.
			if (table.isCellEditable(row, column)) {
				// Only the background changes here, not the foreground.
				super.setBackground( UIManager.getColor("Table.focusCellBackground"));
			}
		} else {
			setBorder(noFocusBorder);
		}
		// Runs after the selection branch, so the selection foreground set above never survives. A
		// non-null package then overrides it again with its state color.
		setForeground(UIManager.getColor("Table.foreground"));

		// Puts in a default text from the value, which the branches below replace for any non-null
		// package.
		setValue(value);

		if (value != null) {

			// Any non-null value must be a pkgBase, or the cast throws ClassCastException.
			pkgBase pkg = (pkgBase)value;
			setHorizontalAlignment(SwingConstants.CENTER);

			if (pkg.isInstalled()) {
                // The icon is cleared because the same renderer component is reused for every cell
                // it draws.
                setIcon( null);
				setText( DMessages.getString("installed"));
				setToolTipText(DMessages.getMessage("x_is_installed", pkg.pkgName()));
				super.setForeground( GUIValues.INSTALLED_FG);
				getAccessibleContext().setAccessibleDescription(
										new StringBuffer(pkg.pkgName()).append(":")
										.append(DMessages.getString("installed")).toString()
										);
			} else {
                setIcon( null);
				setText( DMessages.getString("not_installed"));
				setToolTipText(DMessages.getMessage("x_is_not_installed", pkg.pkgName()));
				super.setForeground( GUIValues.NOT_INSTALLED_FG);
				getAccessibleContext().setAccessibleDescription(
										new StringBuffer(pkg.pkgName()).append(":")
										.append(DMessages.getString("not_installed")).toString()
										);
			}
		}

		return this;
	}
}

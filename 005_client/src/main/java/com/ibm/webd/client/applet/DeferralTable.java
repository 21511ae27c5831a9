package com.ibm.webd.client.applet;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * The user's deferral data is displayed in a table. One row shows one
 * package. Each row has four columns:
 * 
 * The name of package
 * The interaction level
 * Whether the package triggers a reboot
 * The action, where the user can select the deferral time duration
 * 
 * Cell editors are supplied by the <code>DeferralTableModel</code>.
 */

public class DeferralTable extends JTable {
	
	/**
	 * Row height is fixed at 20 pixels so the combo box editor in the Action column fits each row.
	 */
	public DeferralTable(DeferralTableModel model) {
		super(model);

		setRowHeight(20);

	}
	/**
	 * Every column of a row gets that row's combo box editor; only the Action column is editable,
	 * so others never start editing.
	 */
	public TableCellEditor getCellEditor(int row, int column) {
		return ((DeferralTableModel) this.getModel()).getCellEditor(row,
				column);
	}
	
}

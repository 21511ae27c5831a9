/*
 * Keeps a row's CellBean cells by index, padding gaps with new empty cells.
 */
package com.ibm.uk.greenock.db;

import java.util.Vector;

public class RowBean {

	private Vector cells = new Vector();

	/**
	 * A read also pads: getCell(2) on an empty row leaves three cells.
	 */
	public CellBean getCell(int idx) {
		while (idx >= cells.size())
			cells.add(new CellBean());
		return (CellBean) cells.get(idx);

	}

	public void setCell(int idx, CellBean cell) {
		while (idx >= cells.size())
			cells.add(new CellBean());
		cells.set(idx, cell);
	}
}

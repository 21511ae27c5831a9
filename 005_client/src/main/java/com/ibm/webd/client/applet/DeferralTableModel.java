package com.ibm.webd.client.applet;

import com.ibm.webd.client.common.DMessages;
import com.ibm.webd.client.common.pkg.pkgBase;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;

/**
 * In the <code>DeferralTable</code>, every item has four columns:
 * 
 * Package name, Interaction Level, Reboot, Action
 * 
 */
public class DeferralTableModel extends AbstractTableModel {
	public static final String copyright = "(c) Copyright Sample Vendor 2005";
	// index of the Action column
	protected static final int ACTION_COLUMN = 3; 
	/**
	 * pkgVector and cellEditorVector run in parallel: row i's package sits at index i and its
	 * editor at index i, so both must grow and shrink together.
	 */
	protected Vector pkgVector = new Vector();
	protected Vector cellEditorVector = new Vector();
	
	protected Map licenseMap = new HashMap();
	
	//Table column identifiers
    protected Vector columnIdentifiers = new Vector();
    
	public DeferralTableModel(){
		columnIdentifiers.add(DMessages.getString("package_name"));
		columnIdentifiers.add(DMessages.getString("interaction"));
		columnIdentifiers.add(DMessages.getString("reboot"));
		columnIdentifiers.add(DMessages.getString("action"));		
		fireTableStructureChanged();
	}

	public void setLicenseMap(Map licenseMap) {
		this.licenseMap = licenseMap;
	}
	
	public Map getLicenseMap() {
		return this.licenseMap;
	}
	
	protected void addCellEditorFor(pkgBase pkg) {
		DefaultCellEditor mCellEditor = null	;
		DeferralComboBox mDeferralComboBox = null;
		// A package whose used deferrals have reached or passed its allowed number gets a combo
		// box built with zero, leaving no deferral choice.
		if (pkg.getDeferralNo() <= pkg.getDeferralsUsed()) {
			// No deferrals left: Action shows a zero length Combo Box
			mDeferralComboBox = new DeferralComboBox(0);
		} else {
			/* Action shows the deferral ComboBox. The ComboBox is configured
			 * by the package's deferral duration
			 */  
			mDeferralComboBox = new DeferralComboBox(pkg.getDeferralDuration());
		}
	
		mDeferralComboBox.setForeground(UIManager.getColor("Table.foreground"));
		mDeferralComboBox.setBackground(UIManager.getColor("Table.background"));
		mCellEditor = new DefaultCellEditor(mDeferralComboBox);
		cellEditorVector.add(mCellEditor);
	}
	
	protected void addCellEditorFor(Collection pkgCol) {
		Iterator mPkgIter = pkgCol.iterator();
		pkgBase mPkg = null;
		while (mPkgIter.hasNext()) { 
			mPkg = (pkgBase)mPkgIter.next();
			addCellEditorFor(mPkg);
		}
	}
	
	
	/**
	 * Append the package to the package <code>Vector</code>.
	 * 
	 * @param pkg
	 *            the package
	 */
	public void addPkg(pkgBase pkg) {
		pkgVector.add(pkg);
		addCellEditorFor(pkg);
		// The editor is added before the event fires, so a listener that repaints row
		// getRowCount() - 1 already finds its Action editor.
		fireTableChanged(new TableModelEvent(this, getRowCount() - 1, getRowCount() -1,  TableModelEvent.ALL_COLUMNS,  TableModelEvent.INSERT));
	}

	/**
	 * Append a collection of packages to the package <code>Vector</code>;
	 * 
	 * @param pkgCol
	 *            the collection contains packages
	 */
	public void addAllPkgs(Collection pkgCol) {
		// Row count is taken before appending, so with 3 rows and 2 new packages the insert event
		// covers rows 3 to 4. An empty collection yields rows 3 to 2.
		int num = getRowCount();
		pkgVector.addAll(pkgCol);
		addCellEditorFor(pkgCol);
		fireTableChanged(new TableModelEvent(this, num, getRowCount() -1,  TableModelEvent.ALL_COLUMNS,  TableModelEvent.INSERT));
	}

	public void clearPkgs() {
		pkgVector.clear();
		cellEditorVector.clear();
		// A plain event with only the source tells listeners that every row may have changed.
		fireTableChanged(new TableModelEvent(this));
	}


	public Vector getDataVector() {
		return this.pkgVector;
	}

	/**
	 * Gets the column count.
	 */
	public int getColumnCount() {
		return this.columnIdentifiers.size();
	}

	/**
	 * Gets the column name for a given column index.
	 * 
	 * Column names show Package Name, Interaction, Reboot, Action
	 * 
	 * @param column
	 *            index of column
	 */
	public String getColumnName(int column) {
		if (columnIdentifiers != null && (column < columnIdentifiers.size())
				&& (column >= 0)) {
			return (String) columnIdentifiers.get(column);
		}
		// Indexes outside the four identifiers fall back to the default letter names.
		return super.getColumnName(column);
	}

	/**
	 * Gets the row count
	 */
	public int getRowCount() {
		return pkgVector == null ? 0 : pkgVector.size();
	}

	/**
	 * Gets the value of the cell.
	 * 
	 * @param row
	 *            index of row
	 * @param column
	 *            index of column
	 * 
	 * @return the cell editor for the Action column, the package otherwise
	 */
	public Object getValueAt(int row, int column) {
		if(column == ACTION_COLUMN) {
			// The Action cell's value is the row's cell editor itself, not a stored choice; every
			// other column returns the whole package for the renderer to pick from.
			return cellEditorVector.get(row);
		} else {
			return pkgVector.elementAt(row);
		}
	}

	/**
	 * Check if cells are editable. Only Action column is editable.
	 * 
	 * @param row
	 *            row index
	 * @param column
	 *            column index
	 * 
	 * @return true if Action Column, false otherwise
	 */
	public boolean isCellEditable(int row, int column) {
		if (column != ACTION_COLUMN) {
			return false;
		}
		return true;
	}
	
	/**
	 * Values are not stored by the model.
	 */
	public void setValueAt(Object aValue, int row, int column){
		// Edits are never written back; the chosen value stays in the row's combo box.
		if(column != ACTION_COLUMN){
			return;
		}
	}
	
	public TableCellEditor getCellEditor(int row, int column) {
		return (TableCellEditor)cellEditorVector.get(row);
	}
	
	public Vector getCellEditorVector() {
		return cellEditorVector;
	}
}

package com.ibm.webd.client.applet;

import com.ibm.webd.client.common.DMessages;
import com.ibm.webd.client.common.pkg.pkgBase;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

/**
 * Table model to go with the license key table.
 */
public class LicenseTableModel extends AbstractTableModel {
	public static final String copyright = "(c) Copyright IBM Corporation 2004";
	
	/**
	 * Must equal the position of the "purchase_order" identifier, the fourth one added, and the
	 * column-3 check in LicenseColRenderer.
	 */
	private static final int LICENSE_ENTRY_COLUMN = 3;

	/**
	 * List of packages.
	 */
	protected Vector dataVector = new Vector();
	/**
	 * Columns in the table.
	 */
	protected Vector columnIdentifiers = new Vector();
	/**
	 * Map of license entries keyed by package part number; the value is the
	 * entered String or Boolean.TRUE once validated.
	 */
	protected Map licenseMap = new HashMap();

	/**
	 * Constructor for LicenseTableModel.
	 */
	public LicenseTableModel() {
		super();

		columnIdentifiers.add(
				com.ibm.webd.client.common.DMessages.getString("package_key"));
		columnIdentifiers.add(
				com.ibm.webd.client.common.DMessages.getString("package_name"));
		columnIdentifiers.add(
				com.ibm.webd.client.common.DMessages.getString("part_number"));
		columnIdentifiers.add(
				com.ibm
				.webd
				.client
				.common
				.DMessages
				.getString("purchase_order"));

		fireTableStructureChanged();
	}

	/**
	 * Sets the licenseMap attribute of the LicenseTableModel object
	 *
	 * @param licenseMap The new licenseMap value
	 */
	public void setLicenseMap(Map licenseMap) {
		// The map is kept by reference. Keys typed and Boolean.TRUE validations are written into
		// the same map the caller passed.
		this.licenseMap = licenseMap;
	}

	/**
	 * Gets the licenseMap attribute of the LicenseTableModel object
	 *
	 * @return The licenseMap value
	 */
	public Map getLicenseMap() {
		return licenseMap;
	}

	/**
	 * Adds a single data package to the licensing table.
	 *
	 * @param pkg pkgBase - encapsulates package data from the server
	 */
	public void addPkg(pkgBase pkg) {
		dataVector.add(pkg);
		// The event covers only the newly appended last row.
		fireTableChanged(new TableModelEvent(this, getRowCount() - 1,getRowCount() - 1,-1,TableModelEvent.INSERT));
	}

	/**
	 * Adds a set of data packages to the licensing table.
	 *
	 * @param packages Collection - the collection of packages
	 */
	public void addAllPkgs(Collection packages) {
		int last = getRowCount() - 1; // this is -1 if data vector is empty, don't worry
		dataVector.addAll(packages);
		fireTableChanged(new TableModelEvent(this,last,getRowCount() - 1,-1,TableModelEvent.INSERT));
	}

	/**
	 * Removes all wrapped packages from table.
	 */
	public void clearPkgs() {
		dataVector.clear();
		// Only packages are cleared; licenseMap keeps its entries. A package re-added with the
		// same part number shows its earlier key or validated state.
		fireTableChanged(new TableModelEvent(this));
	}

	/**
	 * Return data vector.
	 *
	 * @return Vector 
	 */
	public Vector getDataVector() {
		// Returns the live vector, which LicenseDialog iterates during validation.
		return dataVector;
	}

	/**
	 * Count columns
	 *
	 * @return int - number of columns in table
	 */
	public int getColumnCount() {
		return columnIdentifiers.size();
	}

	/**
	 * Name the <code>column</code> by index from <code>columnIdentifiers</code>.
	 *
	 * @param column int
	 * @return String - name of the column 
	 */
	public String getColumnName(int column) {
		if (columnIdentifiers != null && 
		column < columnIdentifiers.size() && 
		column >= 0) {
			return (String)columnIdentifiers.get(column);
		} else {
			return super.getColumnName(column);
		}
	}

	/**
	 * Count rows
	 *
	 * @return int - number of rows in table
	 */
	public int getRowCount() {
		return (dataVector == null) ? 0: dataVector.size();
	}

	/**
	 * Report <code>pkg</code> at <code>row</code>.
	 *
	 * @param row int
	 * @param column int
	 * @return Object
	 */
	public Object getValueAt(int row,int column) {
		// Every column receives the whole pkgBase; the renderer and editor pick the field they
		// show.
		return dataVector.elementAt(row);
	}

	/**
	 * Is <code>pkg</code> editable for <code>licenses</code>?
	 *
	 * @param row int
	 * @param column int
	 * @return boolean - returns true if the case given was valid
	 */
	public boolean isCellEditable(int row,int column) {
		if(column != LICENSE_ENTRY_COLUMN) {
			return false;
		}
		//here all the rows correspond to the packages that require license
		pkgBase p = (pkgBase)dataVector.elementAt(row);
		// License state is keyed by part number, so rows with the same part number share one entry
		// and one validation.
		Object check = licenseMap.get(p.getPartNumber());
		if(check == null) {
			return true; //license not checked yet
		} else if (check instanceof Boolean) {
			//already validated
			return false;
		} else {
			return true; //just entered but not validated
		}
	}

	/**
	 * Set license key value.
	 *
	 * @param val Object
	 * @param row int
	 * @param column int
	 */
	public void setValueAt(Object val,int row,int column) {
		if(column != LICENSE_ENTRY_COLUMN) {
			return;
		}
		//the value seems to come as string

		String license = val.toString();
		//here all the rows correspond to the packages that require license
		pkgBase pkg = (pkgBase)dataVector.elementAt(row);
		// Replaces any earlier unvalidated key for this part number. A validated Boolean entry
		// never gets here, because isCellEditable refuses that cell.
		licenseMap.put(pkg.getPartNumber(),license);
		fireTableChanged(new TableModelEvent(this,getRowCount() - 1,getRowCount() - 1,LICENSE_ENTRY_COLUMN));
	}
}

/*
 * Holds the package rows for the package table and also acts as that table's mouse listener. Rows
 * are pkgBase objects in a Vector. There are three columns: a selection mark, the package name and
 * the status. A release that lands on the cell that was pressed counts as a click. A click in
 * column 0 toggles the package's selected flag, a double-click on the name asks the enclosing
 * client to show details, and any other click toggles the row selection. Popup triggers show the
 * client's popup menu at the pointer.
 */
package com.ibm.webd.client.applet;

import com.ibm.webd.client.common.DMessages;
import com.ibm.webd.client.common.pkg.pkgBase;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

public class PkgTableModel extends AbstractTableModel implements MouseListener
{
	public static final String copyright = "(c) Copyright Sample Vendor 2004";

	protected Vector dataVector;
	protected Vector columnIdentifiers;
	/**
	 * -1 in either field means that no press is pending, so the next release is ignored.
	 */
	private int pressedCol = -1;
	private int pressedRow = -1;
	/**
	 * The enclosing client component, found once from the first mouse event and then reused.
	 */
	private client root = null;

	public PkgTableModel()
		{
			super();
			dataVector = new Vector();
			// default column identifiers
			Vector cIds = new Vector();
			cIds.add(" ");
			cIds.add(DMessages.getString("package_name"));
			cIds.add(DMessages.getString("status"));
			setColumnIdentifiers(cIds);
		}
	public void addPkg(pkgBase pkgData)
	   {
		dataVector.add(pkgData);
		// Fires an INSERT for the new last row: after the fifth package is added, the row count is
		// 5 and the event covers row 4.
		this.fireTableChanged(new TableModelEvent(this, getRowCount()-1, getRowCount()-1, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT));
		}
	public void clearPkgs()
		{
		// Replaces the Vector rather than emptying it, then tells the table that all of its data
		// changed.
		dataVector = new Vector();
		this.fireTableDataChanged();
		}
	public int getColumnCount()
		{
      		return columnIdentifiers.size();
		}
	public String getColumnName(int column)
		{
      		if (columnIdentifiers == null || columnIdentifiers.size() <= column)
			{
				// Falls back to AbstractTableModel's spreadsheet-style names ("A", "B", ...) when
				// no identifier exists for the column.
				return super.getColumnName(column);
			} 
      		
			Object id = columnIdentifiers.elementAt(column);
      		if (id == null)
			{
				return super.getColumnName(column);
      		} 
      		return id.toString();
		}
	public int getRowCount()
		{
		if (dataVector == null)
			return 0;
				return dataVector.size();
		}
	public Object getValueAt(int row, int col)
		{
		// Returns the row's whole pkgBase whatever the column, and the column renderers pick out
		// the part each one shows.
		return dataVector.elementAt(row);
		}
	public boolean isCellEditable(int row, int col)
		{
		// Nothing is edited in place; the selection mark is toggled by mouseReleased instead.
		return false;
		}
	public void refreshUI()
	{
		fireTableDataChanged();
	}
	public void setColumnIdentifiers(Vector newIdentifiers)
		{
		if (newIdentifiers != null) 
			columnIdentifiers = newIdentifiers;
		else
			columnIdentifiers = new Vector();
			
		fireTableStructureChanged();
		}
	
	client getRoot(MouseEvent mouseEvent)
	{
		if (root == null)
		{
			Component eventSource = (Component)mouseEvent.getSource();
			// Walks up the parents from the table until it reaches a component whose class name
			// contains "client.applet.client".
			while (eventSource.getClass().toString().indexOf("client.applet.client") < 0)
				eventSource = eventSource.getParent();
			root = (client)eventSource;
		}
		return root;
	}

	void doDoubleClick(MouseEvent mouseEvent, int row)
	{
		client theRoot = getRoot(mouseEvent);
		theRoot.displayDetails();
	}

	void doPopup(MouseEvent mouseEvent)
	{
		Point pt = ((Component)mouseEvent.getSource()).getLocationOnScreen();
		Point ppt = mouseEvent.getPoint();
		// Converts the click to screen coordinates: with the table at screen (300,200) and a click
		// at (10,40), the menu opens at (310,240).
		ppt.translate((int)pt.getX(), (int)pt.getY());
		
		JPopupMenu popupMenu = getRoot(mouseEvent).getPopupMenu();
		popupMenu.setLocation(ppt);
		popupMenu.setVisible(true);
	}

	public void mouseClicked(MouseEvent mouseEvent)
	{
	}


	public void mousePressed(MouseEvent mouseEvent)
	{
		// Every press first hides any popup that is still open.
		getRoot(mouseEvent).getPopupMenu().setVisible(false);
		

		JTable pkgTable = (JTable)mouseEvent.getSource();
		pressedCol = pkgTable.columnAtPoint(mouseEvent.getPoint());
		pressedRow = pkgTable.rowAtPoint(mouseEvent.getPoint());
		if (mouseEvent.isPopupTrigger())
		{
			doPopup(mouseEvent);
			pressedCol = -1;			// the release is no click
			pressedRow = -1;
		}
	}

	public void mouseReleased(MouseEvent mouseEvent)
	{
		int thisRow = -1;
		int thisCol = -1;
		final int selCol = 0;
		final int pkgNameCol = 1;

		JTable pkgTable = (JTable)mouseEvent.getSource();

		// The release must land on the same cell as the press; otherwise, as after a drag, the
		// action is cancelled.
		if (pressedCol < 0 || pressedRow < 0 ||
			pressedCol != pkgTable.columnAtPoint(mouseEvent.getPoint()) ||
			pressedRow != pkgTable.rowAtPoint(mouseEvent.getPoint()))
		{
			pressedCol = -1;			// cancel the action
			pressedRow = -1;
			return;
		}

		thisRow = pressedRow;
		thisCol = pressedCol;
		pressedCol = -1;			// ready for next mouse press
		pressedRow = -1;

		// The popup trigger is tested on release as well, for platforms that raise it there.
		if (mouseEvent.isPopupTrigger())
		{
			doPopup(mouseEvent);
			return;
		}
		else if (mouseEvent.getClickCount()==2 && thisCol==pkgNameCol)
		{
			// A double-click on the name selects the row before details are shown, so that the
			// details refer to the clicked package.
			pkgTable.setRowSelectionInterval(thisRow,thisRow);
			this.fireTableRowsUpdated(thisRow,thisRow);
			doDoubleClick(mouseEvent, thisRow);
			return;
		}

		else if (thisCol==selCol)
		{
			// Flips the package's selected flag, repaints just that cell and then asks the client
			// panel to refresh its package information.
			pkgBase pkg = (pkgBase)dataVector.get(thisRow);
			pkg.setSelected(pkg.isSelected()?false:true);
			this.fireTableChanged(new TableModelEvent(this, thisRow, thisRow, thisCol));
			getRoot(mouseEvent).getClientPanel().updatePackageInfo();
			return;
		}

		// A plain click toggles the row: clicking the row that is already selected clears the
		// selection, and any other row becomes the selection. Both the old row and the new row are
		// repainted.
		int lastSel = pkgTable.getSelectedRow();
		if (lastSel != thisRow)
		{
			pkgTable.setRowSelectionInterval(thisRow,thisRow);
		}
		else
			pkgTable.clearSelection();
		if (lastSel >=0 && lastSel != thisRow)
			this.fireTableRowsUpdated(lastSel, lastSel);
			
		this.fireTableRowsUpdated(thisRow, thisRow);
	}


	public void mouseEntered(MouseEvent mouseEvent)
	{
	}


	public void mouseExited(MouseEvent mouseEvent)
	{
		// Moving the pointer out of the table cancels a pending press, so a release outside it
		// does nothing.
		pressedRow = -1;
		pressedCol = -1;
	}

}

/*
 * Table model listing the packages of one chosen bundle. It also acts as the mouse and selection
 * listener of its own JTable. Each row is one pkgBase from the bundle's package list, and every
 * column returns that same object, so the renderers decide what is shown. A press records its
 * cell, and a release in the same cell counts as a click: a popup trigger shows the client's menu,
 * a double click on column 1 opens details, and a click on column 0 toggles selection. The
 * enclosing client is cached in root, found by walking up the component parents on the first
 * event.
 */
package com.ibm.webd.client.applet;

import com.ibm.webd.client.common.DBundle;
import com.ibm.webd.client.common.DMessages;
import com.ibm.webd.client.common.pkg.pkgBase;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

public class BundlePkgTableModel extends AbstractTableModel implements MouseListener, ListSelectionListener
{
    //Class Attributes

    public static final String copyright    = "(c) Copyright Example Corporation 2004";

    //Instance attributes
    protected DBundle       selectedBundle;
    /**
     * Header labels; the size of this vector is the column count.
     */
    protected Vector        columnIdentifiers;

    /**
     * Cell under the last press, or -1 when no press is pending; mouseReleased compares the
     * release cell against these.
     */
    private    int          pressedCol      = -1;
    private    int          pressedRow      = -1;

    /**
     * Set by setRoot, or found lazily by getRoot.
     */
    private    client   root = null;

    //Constructors

    public BundlePkgTableModel()
    {
        // Column 0 has a blank header and holds the checkbox, column 1 the package name, and
        // column 2 the status.
        Vector cols = new Vector();
        cols.add(" ");
        cols.add(DMessages.getString("package_name"));
        cols.add(DMessages.getString("status"));
        setColumnIdentifiers(cols);
    }

    //Access Methods
    public void setCurrentBundle(DBundle bnd)
    {
        selectedBundle = bnd;
        // A bundle that is not selectable forces every package to its own selected flag, so its
        // packages are all checked or all unchecked.
        if (selectedBundle != null && !selectedBundle.isSelectable())
        {//select or deselect the iFixs for a required bundle
            boolean selected = selectedBundle.isSelected();
            Vector pkgs = selectedBundle.getPkgList();
            for (int i=0; i<pkgs.size(); i++)
                ((pkgBase)pkgs.get(i)).setSelected(selected);
        }
        // The event names just the last row index as inserted; for example, with 4 packages it
        // reports rows 3 to 3.
        fireTableChanged(new TableModelEvent(this, getRowCount()-1, getRowCount()-1, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT));
    }

    public void clearBundle()
    {
        selectedBundle = null;
        fireTableDataChanged();
    }

    public int getColumnCount()
    {
        return columnIdentifiers.size();
    }

    /**
     * Falls back to AbstractTableModel's default spreadsheet-style letters when the index is past
     * the identifiers or the identifier is null.
     */
    public String getColumnName(int column)
    {
        Object id = null;
        if (columnIdentifiers != null && columnIdentifiers.size()>column)
        {
            id = columnIdentifiers.elementAt(column);
            if (id == null)
                return super.getColumnName(column);
            else
                return id.toString();
        }
        else
            return super.getColumnName(column);
    }

    public int getRowCount()
    {
       // With no bundle chosen, the table is empty.
       if (selectedBundle == null)
           return 0;
       return selectedBundle.getPkgList().size();
    }

    public Object getValueAt(int row, int column)
    {
        if (selectedBundle == null)
        return null;

        // A row past the end of the package list yields null instead of an exception.
        if (selectedBundle.getPkgList().size() <= row)
        return null;

        return selectedBundle.getPkgList().get(row);
    }

    public boolean isCellEditable(int row, int column)
    {
        return false;
    }

    public void refreshUI()
    {//this is done to force a repaint()
        fireTableDataChanged();
    }

    public void setColumnIdentifiers(Vector columns)
    {
        if (columns != null)
            columnIdentifiers = columns;
        else
            columnIdentifiers = new Vector();
        // Makes the JTable rebuild its columns from getColumnCount and getColumnName.
        fireTableStructureChanged();
    }

    public void setRoot(client root)
    {
        this.root = root;
    }

    /**
     * Unless root is already set, the event source must be a Component nested inside a client; the
     * first successful walk is cached, so later calls skip it.
     */
    client getRoot(EventObject evt)
    {
        if (root == null)
        {   //set the root
            Object source = evt.getSource();

            while (!(source instanceof client))
            {
                Component c = (Component)source;
                source = c.getParent();
            }
            root = (client)source;
        }
        return root;
    }

    void doDoubleClick(MouseEvent e, int row)
    {
        // The row is not used; by the time this is called, mouseReleased has already selected and
        // repainted it.
        getRoot(e).displayDetails();
    }

    void doPopup(MouseEvent e)
    {
        JPopupMenu popup = null;

        Component comp = (Component)e.getSource();
        Point compScreenLoc = comp.getLocationOnScreen();

        Point ptFromSource = e.getPoint(); //point is relative to the source (the table)
        // For example, a click at (10,20) in a table whose screen origin is (300,400) places the
        // menu at (310,420).
        ptFromSource.translate((int)compScreenLoc.getX(), (int)compScreenLoc.getY()); // move point to be relative to upper left corner of screen

        popup = getRoot(e).getPopupMenu();
        popup.setLocation(ptFromSource); // place the popup menu right under ptFromSource

        popup.setVisible(true);
    }

    //implements MouseListener
    public void mouseClicked(MouseEvent e)
    {
    }

    public void mousePressed(MouseEvent e)
    {
        getRoot(e).getPopupMenu().setVisible(false); // In case the popup menu is already visible, hide it
        JTable source  = (JTable) e.getSource();
        // Remembers the pressed cell so that mouseReleased can require the release to land in the
        // same cell.
        pressedCol = source.columnAtPoint(e.getPoint());
        pressedRow = source.rowAtPoint(e.getPoint());
        if (e.isPopupTrigger())
        {// platforms that raise the popup on press; the release is no click
           doPopup(e);
           // Clearing the pressed cell makes the matching release fail the same-cell test, so the
           // event is not handled twice.
           pressedCol = -1;
           pressedRow = -1;
        }
    }

    public void mouseReleased(MouseEvent e)
    {
        int  row=-1,col=-1;
        // Column indexes: 0 is the checkbox and 1 is the package name.
        final int selectedCol= 0;
        final int infoCol    = 1;

        JTable source  = (JTable) e.getSource();
        if ((pressedCol != source.columnAtPoint(e.getPoint())) || (pressedRow != source.rowAtPoint(e.getPoint())))
        {// only a press and release in the same cell is a valid click
            pressedCol = -1;
            pressedRow = -1;
            return;
        }

        row = pressedRow;
        col = pressedCol;

        // Reset before any handling, so a later release without a new press is ignored.
        pressedCol = -1;
        pressedRow = -1;

        // Covers platforms that raise the popup on release rather than on press.
        if (e.isPopupTrigger())
        {
           doPopup(e);
           return;
        }

        // A double click on the name column selects and repaints the row before the details open.
        if (e.getClickCount()==2 && col == infoCol)
        {
           source.setRowSelectionInterval(row, row);
           fireTableRowsUpdated(row, row);
           doDoubleClick(e, row);
           return;
        }

        if (col == selectedCol)
        {//clicked on the selected column; this means toggling the checked box
            int r1, r2;
            // For a selectable bundle only the clicked package flips; otherwise the bundle flips
            // and every package follows. For example, an unchecked required bundle with 3 packages
            // becomes checked with all 3 packages, and rows 0 to 2 repaint.
            if (selectedBundle.isSelectable())
            {
                pkgBase pkg = (pkgBase)selectedBundle.getPkgList().get(row);
                pkg.setSelected(!pkg.isSelected());
                r1 = row; r2 = row;
            }
            else
            {
                r1 = 0;
                Vector pkgs = selectedBundle.getPkgList();
                r2 = pkgs.size()-1;

                boolean selected = !selectedBundle.isSelected();
                selectedBundle.setSelected(selected);
                //select or deselect the iFixs for a required bundle
                for (int i=0; i<=r2; i++)
                    ((pkgBase)pkgs.get(i)).setSelected(selected);
            }
            // The update is limited to the checkbox column over the affected rows.
            fireTableChanged(new TableModelEvent(this, r1, r2, selectedCol));
            getRoot(e).getClientPanel().updatePackageInfo();
        }
        else
        {//clicked on the non-selected column; this means changing the selected row
            // Clicking the row that is already selected deselects it; any other row takes the
            // selection. For example, with row 2 selected, a click on row 5 repaints rows 2 and 5,
            // and a second click on row 5 clears the selection and repaints row 5.
            int prevRowI = source.getSelectedRow();
            if (prevRowI != row)
               source.setRowSelectionInterval(row,row);
            else
               source.clearSelection();

            if ( (prevRowI >=0) && (prevRowI != row) )
               fireTableRowsUpdated(prevRowI,prevRowI);
            fireTableRowsUpdated(row,row);
        }
        return;
    }
    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
        // Leaving the table cancels a pending press, so a release back inside the table is not
        // taken as a click.
        pressedRow = -1;
        pressedCol = -1;
    }

    //Implements ListSelectionListener
    public void valueChanged(ListSelectionEvent e)
    {
        // Keeps the client panel's package information in step with the selected row.
        getRoot(e).getClientPanel().updatePackageInfo();
    }
}

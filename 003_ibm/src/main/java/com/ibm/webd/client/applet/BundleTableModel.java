/*
 * Table model for the list of bundles, one DBundle per row, with the same object returned for
 * every column so the renderers pick what to show. It also listens to its JTable's mouse and
 * selection events. A release in the same cell as the press is a click: a popup trigger shows the
 * client's menu, a double click on column 1 switches the client panel's tabbed pane, and a click
 * on column 0 toggles the bundle together with, for required bundles, its packages. A selection
 * change refreshes the package information and the package table, through the client cached in
 * root.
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

public class BundleTableModel extends AbstractTableModel implements MouseListener, ListSelectionListener
{
    //Class Attributes

    public static final String copyright    = "(c) Copyright Example Corporation 2004";

    //Instance attributes
    protected Vector        dataVector;
    protected Vector        columnIdentifiers;

    private    int          pressedCol      = -1;
    private    int          pressedRow      = -1;

    /**
     * Column indexes: 0 is the checkbox and 1 is the bundle name.
     */
    private    static final int     selectedCol     = 0;
    private    static final int     bundleCol       = 1;

    private    client   root = null;

    public BundleTableModel()
    {
        dataVector = new Vector();
        Vector cols = new Vector();
        cols.add(" ");
        cols.add(DMessages.getString("bundle"));
        cols.add(DMessages.getString("type"));
        setColumnIdentifiers(cols);
    }

    public void addBundle(Object b)
    {
        dataVector.add(b);
        // Reports a single inserted row at the new last index; for example, adding a third bundle
        // reports rows 2 to 2.
        fireTableChanged(new TableModelEvent(this, getRowCount()-1,getRowCount()-1, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT));
    }

    public void addAllBundles(Vector bnds)
    {
        // The old size is taken before the add so that the event covers just the new rows; for
        // example, 3 rows plus 2 added reports rows 3 to 4.
        int row = getRowCount();
        dataVector.addAll(bnds);
        fireTableChanged(new TableModelEvent(this, row, getRowCount()-1,TableModelEvent.ALL_COLUMNS,TableModelEvent.INSERT));
    }

    public void clearBundles()
    {
        // Replaces the vector instead of emptying it, so a vector obtained earlier from
        // getDataVector keeps its old contents.
        dataVector = new Vector();
        fireTableDataChanged();
    }

    public Vector getDataVector()
    {
        return dataVector;
    }

    public int getColumnCount()
    {
        return columnIdentifiers.size();
    }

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
       if (dataVector == null)
           return 0;
       else
           return dataVector.size();
    }

    public Object getValueAt(int row, int column)
    {
        // Every column returns the row's DBundle; a row out of range makes Vector.elementAt throw
        // ArrayIndexOutOfBoundsException.
        return dataVector.elementAt(row);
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
        fireTableStructureChanged();
    }

    public void setRoot(client root)
    {
        this.root = root;
    }

    /**
     * Unless root is already set, the event source must be a Component nested inside a client; the
     * result of the first walk is cached.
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
        // The row is not used; a double click always selects tab index 2.
        getRoot(e).getClientPanel().getTabbedPane().setSelectedIndex(2);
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
        pressedCol = source.columnAtPoint(e.getPoint());
        pressedRow = source.rowAtPoint(e.getPoint());
        if (e.isPopupTrigger())
        {// platforms that raise the popup on press; the release is no click
           doPopup(e);
           // Clearing the pressed cell makes the matching release fail the same-cell test, so it
           // is not handled again.
           pressedCol = -1;
           pressedRow = -1;
        }
    }

    public void mouseReleased(MouseEvent e)
    {
        int  row=-1,col=-1;
        JTable source  = (JTable) e.getSource();
        if ((pressedCol != source.columnAtPoint(e.getPoint())) || (pressedRow != source.rowAtPoint(e.getPoint())))
        {// only a press and release in the same cell is a valid click
            pressedCol = -1;
            pressedRow = -1;
            return;
        }

        row = pressedRow;
        col = pressedCol;

        // Reset before handling, so a stray release without a new press is ignored.
        pressedCol = -1;
        pressedRow = -1;

        if (e.isPopupTrigger())
        {
           doPopup(e);
           return;
        }

        // A double click on the bundle column selects and repaints the row before the tab switch.
        if (e.getClickCount()==2 && col == bundleCol)
        {
           source.setRowSelectionInterval(row, row);
           fireTableRowsUpdated(row, row);
           doDoubleClick(e, row);
           return;
        }

        if (col == selectedCol)
        {//clicked on the selected column; this means toggling the checked box
            DBundle bnd = (DBundle)dataVector.get(row);

            // Flips the bundle; a bundle that is not selectable carries every package along. For
            // example, checking a required bundle with 4 packages sets all 4 packages to selected.
            boolean selected = !bnd.isSelected();
            bnd.setSelected(selected);

            if (!bnd.isSelectable())
            {//select or deselect the iFixs for a required bundle
                Vector pkgs = bnd.getPkgList();
                for (int i=0; i<pkgs.size(); i++)
                    ((pkgBase)pkgs.get(i)).setSelected(selected);
            }
            // Only this row repaints, since the packages appear in the other table.
            fireTableRowsUpdated(row,row);
            getRoot(e).getClientPanel().updatePackageInfo();
        }
        else
        {//clicked on the non-selected column; this means changing the selected row
            // Clicking the row that is already selected deselects it, and any other row takes the
            // selection; the old and new rows both repaint.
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
        // Leaving the table cancels a pending press.
        pressedRow = -1;
        pressedCol = -1;
    }

    //Implements ListSelectionListener
    public void valueChanged(ListSelectionEvent e)
    {
        // Package information is refreshed before the package table, and both are driven from the
        // client panel.
        getRoot(e).getClientPanel().updatePackageInfo();
        getRoot(e).getClientPanel().updateBundlePkgTable();
    }
}

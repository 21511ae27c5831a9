/*
 * Shows packages in a single-selection JTable inside a scroll pane and passes selection changes on
 * to registered PkgListPanelListener objects. initialize() builds the scroll pane, which builds
 * the table with a PkgTableModel, its column renderers and the model as its only mouse listener.
 * initConnections() then copies the table's selection model into selectionModel1 and listens to
 * it. Each change on that model reaches listeners through connEtoC1 and the multicaster. If the
 * table later gets a new selection model, its "selectionModel" property event re-copies it.
 * Packages are added, cleared and selected by delegating to the table and its PkgTableModel.
 */
package com.ibm.webd.client.applet;

import com.ibm.webd.client.common.DMessages;
import com.ibm.webd.client.common.GUIValues;
import com.ibm.webd.client.common.pkg.pkgBase;

import java.awt.Color;
import java.awt.event.MouseListener;
import java.util.EventObject;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;

public class PkgListPanel extends JPanel
{
	public static final String copyright = "(c) Copyright Sample Vendor 2004";

	private javax.swing.JScrollPane ivjJScrollPane1 = null;
	/**
	 * Null while no listener is registered; holds the listener itself when there is one, and a
	 * PkgListPanelListenerEventMulticaster chain when there are several.
	 */
	protected transient PkgListPanelListener fieldPkgListPanelListenerEventMulticaster = null;
	private javax.swing.JPanel ivjPkgListLabel = null;
	private javax.swing.JTable fieldpkgTable = null;
	// guards against re-entry while the table and selectionModel1 are being kept in sync
	private boolean ivjConnPtoP1Aligning = false;
	IvjEventHandler ivjEventHandler = new IvjEventHandler();
	/**
	 * Mirrors the table's current selection model so that this panel can listen for selection
	 * changes on it.
	 */
	private javax.swing.ListSelectionModel fieldselectionModel1 = null;

	public PkgListPanel(BaseClientPanel clientPanel)
	{
		super();
		initialize();
	}
	public void addPkg(pkgBase pkgInfo)
	{
		((PkgTableModel)getPkgTableModel()).addPkg(pkgInfo);
	}
	/**
	 * Adds the specified ListSelection listener to receive ListSelection events from this component.
	 * @param newListener com.ibm.webd.client.applet.PkgListPanelListener
	 */
	public void addPkgListPanelListener(PkgListPanelListener newListener)
	{
		// The multicaster returns newListener unchanged when the field is null, so the first
		// listener is stored directly with no wrapper.
		fieldPkgListPanelListenerEventMulticaster = PkgListPanelListenerEventMulticaster.add(fieldPkgListPanelListenerEventMulticaster, newListener);
	}
	public void clearPkgs()
	{
		((PkgTableModel)getPkgTableModel()).clearPkgs();
	}
	private void connEtoC1(javax.swing.event.ListSelectionEvent arg1)
	{
		try {
			// The ListSelectionEvent's indexes and adjusting flag are dropped; listeners get a
			// plain EventObject whose source is this panel, once for every change the selection
			// model reports.
			fireSelectionModel1ListSelection_valueChanged(new EventObject(this));
		} catch (java.lang.Throwable ivjExc) {
			handleException(ivjExc);
		}
	}

	/**
	 * connPtoP1SetSource:  (selectionModel1.this --> pkgTable.selectionModel)
	 */
	private void connPtoP1SetSource()
	{
		/* Set the source from the target */
		try {
			// The flag stops the loop where setting the table's model fires a property change that
			// would sync the field back again.
			if (!ivjConnPtoP1Aligning) {
				ivjConnPtoP1Aligning = true;
				if (getselectionModel1() != null)
					getpkgTable().setSelectionModel(getselectionModel1());
				ivjConnPtoP1Aligning = false;
			}
		} catch (java.lang.Throwable ivjExc) {
			// Clears the flag on failure, so that a single exception does not block every later
			// sync.
			ivjConnPtoP1Aligning = false;
			handleException(ivjExc);
		}
	}

	/**
	 * connPtoP1SetTarget:  (selectionModel1.this --> pkgTable.selectionModel)
	 */
	private void connPtoP1SetTarget()
	{
		/* Set the target from the source */
		try {
			if (!ivjConnPtoP1Aligning) {
				ivjConnPtoP1Aligning = true;
				// setselectionModel1 calls connPtoP1SetSource in turn, which sees the flag still
				// set and returns, so the sync goes only from table to field.
				setselectionModel1(getpkgTable().getSelectionModel());
				ivjConnPtoP1Aligning = false;
			}
		} catch (java.lang.Throwable ivjExc) {
			ivjConnPtoP1Aligning = false;
			handleException(ivjExc);
		}
	}

	/**
	 * Notifies listeners once a list selection change has finished adjusting.
	 * @param event javax.swing.event.ListSelectionEvent
	 */
	protected void fireListSelection_valueChanged(ListSelectionEvent event)
	{
		// Skips intermediate events, for example while a drag is in progress, so that listeners
		// are told once, after the selection settles.
		if (event.getValueIsAdjusting() == true)
		{
			return;
		}
		
		if (fieldPkgListPanelListenerEventMulticaster == null)
			return;
		
		fieldPkgListPanelListenerEventMulticaster.ListSelection_valueChanged(new EventObject(this));
	}
	protected void fireSelectionModel1ListSelection_valueChanged(EventObject event)
	{
		if (fieldPkgListPanelListenerEventMulticaster == null) {
			return;
		};
		fieldPkgListPanelListenerEventMulticaster.selectionModel1ListSelection_valueChanged(event);
	}
	/**
	 * Return the JScrollPane1 property value.
	 * @return javax.swing.JScrollPane
	 */
	private javax.swing.JScrollPane getJScrollPane1()
	{
		if (ivjJScrollPane1 == null)
		{
			try
			{
				// The pane is assigned to the field before setViewportView calls getpkgTable.
				// getpkgTable calls getJScrollPane1 again for its header, gets this same pane back
				// and so does not recurse.
				ivjJScrollPane1 = new javax.swing.JScrollPane();
				ivjJScrollPane1.getViewport().setBackground(Color.white);
				ivjJScrollPane1.setOpaque(true);
				ivjJScrollPane1.setName("JScrollPane1");
				ivjJScrollPane1.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
				ivjJScrollPane1.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
				ivjJScrollPane1.setViewportView(getpkgTable());
			}
			catch (Throwable ivjExc)
			{
				handleException(ivjExc);
			}
		}
		return ivjJScrollPane1;
	}
	private javax.swing.JPanel getPkgListLabel()
	{
		if (ivjPkgListLabel == null)
		{
			try
			{
				ivjPkgListLabel = new javax.swing.JPanel();
				ivjPkgListLabel.setLayout(new java.awt.BorderLayout());
				javax.swing.JLabel ivjlabel = new javax.swing.JLabel();
				ivjlabel.setName("PkgListLabel");
				ivjlabel.setOpaque(true);
				ivjlabel.setBorder(new DRaisedBorder());
				ivjlabel.setText(DMessages.getString("select_a_software_package"));
				ivjlabel.setBackground(new java.awt.Color(99,156,206));
				ivjlabel.setForeground(Color.white);
				ivjlabel.setPreferredSize(new java.awt.Dimension(45, 26));
				ivjPkgListLabel.add(ivjlabel, "Center");
			}
			catch (java.lang.Throwable ex)
			{
				handleException(ex);
			}
		}
		return ivjPkgListLabel;
	}
	/**
	 * Return the pkgTable property value.
	 * @return javax.swing.JTable
	 */
	public javax.swing.JTable getpkgTable()
	{
		if (fieldpkgTable == null)
		{
			try
			{
				fieldpkgTable = new javax.swing.JTable();
				fieldpkgTable.setBackground(GUIValues.DEFAULT_BG);
				fieldpkgTable.getTableHeader().setBackground(GUIValues.TABLE_HDR_BG);
				fieldpkgTable.getTableHeader().setForeground(GUIValues.TABLE_HDR_FG);
				fieldpkgTable.setName("pkgTable");
				fieldpkgTable.getTableHeader().setReorderingAllowed(false);
				fieldpkgTable.getAccessibleContext().setAccessibleDescription(DMessages.getString("select_a_software_package"));
				// Puts the table header into the pane's column-header area by hand, so that it
				// stays visible while rows scroll.
				getJScrollPane1().setColumnHeaderView(fieldpkgTable.getTableHeader());
				// The model must be set before the getColumn calls below, which find columns by
				// the same DMessages strings the model uses as column names. JTable.getColumn
				// throws if a name does not match.
				fieldpkgTable.setModel(new PkgTableModel());
				// Removes every mouse listener already on the table, including the UI's own
				// click-to-select handling. PkgTableModel then handles presses and releases
				// itself, selection included.
				MouseListener[] mouseListeners = fieldpkgTable.getMouseListeners();
				for (int i = 0; i < mouseListeners.length; i++)
					fieldpkgTable.removeMouseListener(mouseListeners[i]);
				fieldpkgTable.addMouseListener((PkgTableModel)fieldpkgTable.getModel());
				fieldpkgTable.setRowMargin(2);
				fieldpkgTable.setShowHorizontalLines(true);
				fieldpkgTable.setShowVerticalLines(false);
				// With this off, a later model change or structure event does not rebuild the
				// columns, so the widths and renderers set below stay.
				fieldpkgTable.setAutoCreateColumnsFromModel(false);
				fieldpkgTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
				fieldpkgTable.getColumn(DMessages.getString("status")).setPreferredWidth(100);
				fieldpkgTable.getColumn(DMessages.getString("status")).setCellRenderer(new StatusColRenderer());
				fieldpkgTable.getColumn(DMessages.getString("package_name")).setPreferredWidth(240);
				fieldpkgTable.getColumn(DMessages.getString("package_name")).setCellRenderer(new PkgNameColRenderer());
				// The first column is named with a single space and holds the per-package
				// selection check, toggled by PkgTableModel.mouseReleased.
				fieldpkgTable.getColumn(" ").setPreferredWidth(10);
				fieldpkgTable.getColumn(" ").setCellRenderer(new SelectedColRenderer());
			}
			catch (java.lang.Throwable ex)
			{
				handleException(ex);
			}
		}
		return fieldpkgTable;
	}
	public javax.swing.JTable getPkgTable()
	{
		return getpkgTable();
	}
	public javax.swing.table.TableModel getPkgTableModel()
	{
		return getpkgTable().getModel();
	}
	public pkgBase getSelectedValue()
	{
		if (getpkgTable().getSelectedRow() == -1)
			return null;
		else
			return (pkgBase) getpkgTable().getValueAt(getpkgTable().getSelectedRow(),0);
	}

	/**
	 * Returns the selectionModel1 property value.
	 * @return javax.swing.ListSelectionModel
	 */
	private javax.swing.ListSelectionModel getselectionModel1()
	{
		return fieldselectionModel1;
	}
	/**
	 * Called whenever an exception occurs in the panel.
	 * @param exception Throwable
	 */
	private void handleException(Throwable exception)
	{
		 // Exceptions are printed and swallowed, so a failed step in building the panel leaves it
		 // partly set up rather than failing the constructor.
		 exception.printStackTrace(System.out);
	}
	/**
	 * Initializes connections
	 * @exception java.lang.Exception The exception description.
	 */
	private void initConnections() throws java.lang.Exception
	{
		// Listens for the table's "selectionModel" property so that a replaced selection model is
		// picked up again.
		getpkgTable().addPropertyChangeListener(ivjEventHandler);
		// Copies the selection model the table has now into selectionModel1, which also registers
		// the handler on it.
		connPtoP1SetTarget();
	}
	/**
	 * Initialize the class.
	 */
	private void initialize()
	{
		try
		{
			setBackground(GUIValues.DEFAULT_BG);
			setName("pkgListPanel");
			setLayout(new java.awt.BorderLayout());
			// Gives the panel a minimum size of 499 x 413 through BaseClientPanel.
			BaseClientPanel.setLeastSize(this, new java.awt.Dimension(499, 413));
			add(getJScrollPane1(), "Center");
			initConnections();
		}
		catch (java.lang.Throwable ivjExc)
		{
			handleException(ivjExc);
		}
	}
	public static void main(java.lang.String[] args)
	{
		try
		{
			JFrame ivjFrame = new javax.swing.JFrame();
			PkgListPanel aPkgListPanel;
			// The constructor does not use its BaseClientPanel argument, so null is enough to show
			// the panel alone in a frame.
			aPkgListPanel = new PkgListPanel(null);
			ivjFrame.setContentPane(aPkgListPanel);
			ivjFrame.setSize(aPkgListPanel.getSize());
			ivjFrame.addWindowListener(new java.awt.event.WindowAdapter()
										{
											public void windowClosing(java.awt.event.WindowEvent e)
											{
												System.exit(0);
											};
										}
			);
			ivjFrame.setVisible(true);
		}

		catch (Throwable exception)
		{
			System.err.println("Exception occurred in main() of JPanel");
			exception.printStackTrace(System.out);
		}
	}
	public void refreshUI()
	{
		// A TableModelEvent carrying only the model means that all rows changed, so the table
		// repaints every row.
		getPkgTable().tableChanged(new TableModelEvent(getPkgTableModel()));
	}
	/**
	 * Removes the specified ListSelection listener so that it no longer receives ListSelection events from this component.
	 * @param newListener com.ibm.webd.client.applet.PkgListPanelListener
	 */
	public void removePkgListPanelListener(PkgListPanelListener newListener)
	{
		// Removing a listener that was never added leaves the chain unchanged; removing the last
		// one sets the field back to null.
		fieldPkgListPanelListenerEventMulticaster = PkgListPanelListenerEventMulticaster.remove(fieldPkgListPanelListenerEventMulticaster, newListener);
	}
	public void setListCellRenderer(ListCellRenderer c)
	{
	}
	public void setPkgTableModel(javax.swing.table.TableModel m)
	{
		getpkgTable().setModel(m);
	}
	/**
	 * Set the selectedValue property value.
	 * @param newValue pkgBase
	 */
	public void setSelectedValue(Object newValue)
	{
		// A null value returns at once and leaves the current selection unchanged.
		if (newValue == null)
			return;
		int rows = getpkgTable().getRowCount();
		for (int r = 0; r < rows; r++)
		{
			// Matches rows with equals on the row's pkgBase. Each match replaces the selection, so
			// if rows 2 and 5 both match, row 5 ends up selected.
			if (newValue.equals(getpkgTable().getValueAt(r,0)))
			{
				getpkgTable().setRowSelectionInterval(r,r);
			}
		}
	}

	/**
	 * Set the selectionModel1 to a new value.
	 * @param newValue javax.swing.ListSelectionModel
	 */
	private void setselectionModel1(javax.swing.ListSelectionModel newValue)
	{
		// Identity check, so setting the same model again neither re-registers the handler nor
		// re-triggers the sync.
		if (fieldselectionModel1 != newValue)
		{
			try
			{
				/* Stop listening for events from the current object */
				if (fieldselectionModel1 != null)
				{
					fieldselectionModel1.removeListSelectionListener(ivjEventHandler);
				}	
				fieldselectionModel1 = newValue;
	
				/* Listen for events from the new object */
				if (fieldselectionModel1 != null)
				{
					fieldselectionModel1.addListSelectionListener(ivjEventHandler);
				}	
				// Pushes the new model onto the table. When this is called from
				// connPtoP1SetTarget, the guard flag turns this into a no-op.
				connPtoP1SetSource();
			}
			catch (java.lang.Throwable ivjExc)
			{
				handleException(ivjExc);
			}		
		};
	}
	/**
	 * A single handler serves both jobs: property events from the table and selection events from
	 * selectionModel1.
	 */
	class IvjEventHandler implements java.beans.PropertyChangeListener, javax.swing.event.ListSelectionListener
	{
		public void propertyChange(java.beans.PropertyChangeEvent evt)
		{
			// JTable.setSelectionModel fires a property change named "selectionModel", which
			// starts the re-sync.
			if ((evt.getSource() == PkgListPanel.this.getpkgTable()) && (evt.getPropertyName().equals("selectionModel")))
			{
				connPtoP1SetTarget();
			}
		};
		public void valueChanged(javax.swing.event.ListSelectionEvent e)
		{
			// The source check ignores events from any model other than the one currently
			// mirrored, such as a model that was just replaced.
			if ((e.getSource() == PkgListPanel.this.getselectionModel1()))
			{
				connEtoC1(e);
			}
		};
	}
}

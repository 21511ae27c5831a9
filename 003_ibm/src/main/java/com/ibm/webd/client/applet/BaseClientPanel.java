package com.ibm.webd.client.applet;

import com.ibm.webd.client.common.Config;
import com.ibm.webd.client.common.DBundle;
import com.ibm.webd.client.common.DButton;
import com.ibm.webd.client.common.DMessages;
import com.ibm.webd.client.common.DTextField;
import com.ibm.webd.client.common.GUIValues;
import com.ibm.webd.client.common.pkg.pkgBase;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;

/**
 * The client's main panel: the filter bar, the tabs of packages, bundles and the packages of the
 * chosen bundle, the selected package information, the status area (cards "intro", "progress" and
 * "reboot") and the buttons. It holds the package and bundle lists that refreshPkgList hands it
 * and the views of them that the chosen platforms and the filters leave.
 */
public class BaseClientPanel extends DPanel {

	private final client root;

	private Vector packages = new Vector();
	private Vector bundles = new Vector();
	private Vector viewablePackages = new Vector();
	// copies of the bundles (DBundle.copy) that hold only their viewable packages
	private Vector viewableBundles = new Vector();
	// the bundle each of viewableBundles was copied from
	private Vector viewSources = new Vector();
	private String packageFilter;
	private String bundleFilter;
	private String bundlePackageFilter;

	private boolean instListRun = false;
	private DoInstallHandler instListHandler;

	private JTextField filterField;
	private JTabbedPane tabbedPane;
	private PkgListPanel pkgListPanel;
	private BundleTableModel bundleModel;
	private JTable bundleTable;
	private BundlePkgTableModel bundlePkgModel;
	private JTable bundlePkgTable;
	private SpiPanel spiPanel;

	private CardLayout statusLayout;
	private JPanel statusPanel;
	private JLabel progressLabel;
	private JLabel rebootLabel;
	private JLabel timeLabel;
	private JButton rebootNow;

	private DButton detailsButton;
	private DButton installButton;
	private DButton closeButton;

	private CredentialsDialog credentialsDialog;
	private LicenseDialog licenseDialog;
	private final Map detailsHandlers = new HashMap();

	public BaseClientPanel(client root) {
		super();
		this.root = root;
		setName("BaseClientPanel");
		setLayout(new BorderLayout());
		add(createFilterBar(), BorderLayout.NORTH);
		add(getTabbedPane(), BorderLayout.CENTER);

		Box south = Box.createVerticalBox();
		south.add(getSpiPanel());
		south.add(getStatusPanel());
		south.add(createButtonBar());
		add(south, BorderLayout.SOUTH);
	}

	/** Gives the component the given size, as its minimum and as its size until it is laid out. */
	public static void setLeastSize(Component c, Dimension d) {
		c.setMinimumSize(d);
		c.setSize(d);
	}

	private JComponent createFilterBar() {
		JPanel bar = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 3));
		bar.setBackground(GUIValues.DEFAULT_BG);
		JLabel label = new JLabel(DMessages.getString("filter"));
		bar.add(label);
		filterField = new DTextField(25, client.FIELD_FILTER, root);
		label.setLabelFor(filterField);
		bar.add(filterField);
		bar.add(new DButton(DMessages.getString("filter"), client.BUTTON_FILTER, root));
		bar.add(new DButton(DMessages.getString("clear"), client.BUTTON_CLEAR, root));
		return bar;
	}

	private JComponent createButtonBar() {
		JPanel bar = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 5));
		bar.setBackground(GUIValues.DEFAULT_BG);
		detailsButton = new DButton(DMessages.getString("details"), client.BUTTON_DETAILS, root);
		installButton = new DButton(DMessages.getString("install"), client.BUTTON_INSTALL, root);
		closeButton = new DButton(DMessages.getString("close"), client.BUTTON_CLOSE, root);
		bar.add(detailsButton);
		bar.add(installButton);
		bar.add(closeButton);
		return bar;
	}

	public JTabbedPane getTabbedPane() {
		if (tabbedPane == null) {
			tabbedPane = new JTabbedPane();

			pkgListPanel = new PkgListPanel(this);
			pkgListPanel.addPkgListPanelListener(new PkgListPanelListener() {
				public void ListSelection_valueChanged(EventObject event) {
					updatePackageInfo();
				}
				public void selectionModel1ListSelection_valueChanged(EventObject event) {
					updatePackageInfo();
				}
			});
			bindSpace(pkgListPanel.getPkgTable());
			tabbedPane.addTab(DMessages.getString("packages"), pkgListPanel);

			bundleModel = new BundleTableModel();
			bundleModel.setRoot(root);
			bundleTable = createTable(bundleModel);
			bundleTable.getColumn(" ").setPreferredWidth(10);
			bundleTable.getColumn(" ").setCellRenderer(new BundleSelectedColRenderer());
			bundleTable.getColumn(DMessages.getString("bundle")).setPreferredWidth(240);
			bundleTable.getColumn(DMessages.getString("bundle")).setCellRenderer(new BundleColRenderer());
			bundleTable.getColumn(DMessages.getString("type")).setPreferredWidth(100);
			bundleTable.getColumn(DMessages.getString("type")).setCellRenderer(new BundleRequiredColRenderer());
			bundleTable.getSelectionModel().addListSelectionListener(bundleModel);
			tabbedPane.addTab(DMessages.getString("bundles"), scroller(bundleTable));

			bundlePkgModel = new BundlePkgTableModel();
			bundlePkgModel.setRoot(root);
			bundlePkgTable = createTable(bundlePkgModel);
			bundlePkgTable.getColumn(" ").setPreferredWidth(10);
			bundlePkgTable.getColumn(" ").setCellRenderer(new SelectedColRenderer());
			bundlePkgTable.getColumn(DMessages.getString("package_name")).setPreferredWidth(240);
			bundlePkgTable.getColumn(DMessages.getString("package_name")).setCellRenderer(new PkgNameColRenderer());
			bundlePkgTable.getColumn(DMessages.getString("status")).setPreferredWidth(100);
			bundlePkgTable.getColumn(DMessages.getString("status")).setCellRenderer(new StatusColRenderer());
			bundlePkgTable.getSelectionModel().addListSelectionListener(bundlePkgModel);
			tabbedPane.addTab(DMessages.getString("bundle_packages"), scroller(bundlePkgTable));

			tabbedPane.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					updatePackageInfo();
				}
			});
		}
		return tabbedPane;
	}

	/**
	 * A table like the package table: its model alone handles the mouse, and the space key
	 * toggles the check box of the selected row.
	 */
	private JTable createTable(AbstractTableModel model) {
		JTable table = new JTable(model);
		table.setBackground(GUIValues.DEFAULT_BG);
		table.getTableHeader().setBackground(GUIValues.TABLE_HDR_BG);
		table.getTableHeader().setForeground(GUIValues.TABLE_HDR_FG);
		table.getTableHeader().setReorderingAllowed(false);
		MouseListener[] mouseListeners = table.getMouseListeners();
		for (int i = 0; i < mouseListeners.length; i++)
			table.removeMouseListener(mouseListeners[i]);
		table.addMouseListener((MouseListener)model);
		table.setRowMargin(2);
		table.setShowHorizontalLines(true);
		table.setShowVerticalLines(false);
		table.setAutoCreateColumnsFromModel(false);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		bindSpace(table);
		return table;
	}

	private JScrollPane scroller(JTable table) {
		JScrollPane sp = new JScrollPane(table);
		sp.getViewport().setBackground(GUIValues.DEFAULT_BG);
		sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		return sp;
	}

	private void bindSpace(JTable table) {
		BaseClientPanelClosure onSpace = new BaseClientPanelClosure(this);
		onSpace.putValue("bcp", this);
		table.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0), "bcp");
		table.getActionMap().put("bcp", onSpace);
	}

	public SpiPanel getSpiPanel() {
		if (spiPanel == null)
			spiPanel = new SpiPanel();
		return spiPanel;
	}

	public JPanel getStatusPanel() {
		if (statusPanel == null) {
			statusLayout = new CardLayout();
			statusPanel = new JPanel(statusLayout);
			statusPanel.setPreferredSize(new Dimension(300, 30));
			statusPanel.setMaximumSize(new Dimension(2000, 30));

			JLabel intro = new JLabel(DMessages.getString("select_a_software_package"));
			intro.setOpaque(true);
			intro.setBackground(GUIValues.BANNER_BG);
			statusPanel.add(intro, "intro");

			progressLabel = new JLabel();
			progressLabel.setOpaque(true);
			progressLabel.setBackground(GUIValues.INPROGRESS_BG);
			progressLabel.setForeground(GUIValues.INPROGRESS_FG);
			statusPanel.add(progressLabel, "progress");

			JPanel reboot = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 2));
			reboot.setBackground(GUIValues.INPROGRESS_BG);
			rebootLabel = new JLabel();
			rebootLabel.setForeground(GUIValues.INPROGRESS_FG);
			timeLabel = new JLabel();
			timeLabel.setForeground(GUIValues.INPROGRESS_FG);
			rebootNow = new JButton(DMessages.getString("reboot_now"));
			reboot.add(rebootLabel);
			reboot.add(timeLabel);
			reboot.add(rebootNow);
			statusPanel.add(reboot, "reboot");

			statusLayout.show(statusPanel, "intro");
		}
		return statusPanel;
	}

	public CardLayout getStatusLayout() {
		getStatusPanel();
		return statusLayout;
	}

	public JButton getRebootNow() {
		getStatusPanel();
		return rebootNow;
	}

	public void setRebootText(String text) {
		rebootLabel.setText(text);
	}

	public void setTimeRemaining(long seconds) {
		timeLabel.setText(DMessages.getMessage("x_hours_y_mins_z_seconds",
			new Integer((int)(seconds / 3600)), new Integer((int)(seconds % 3600 / 60)),
			new Integer((int)(seconds % 60))));
	}

	private DBundle currentBundle;

	public void setCurrentBundle(DBundle b) {
		currentBundle = b;
	}

	public void setCurrentPackage(pkgBase pkg) {
		if (pkg == null) {
			progressLabel.setText("");
			return;
		}
		String name = (currentBundle == null) ? pkg.pkgName() : currentBundle.getName() + " - " + pkg.pkgName();
		progressLabel.setText(DMessages.getMessage("installing_x", name));
	}

	public JButton getDetailsButton() {
		return detailsButton;
	}

	public JButton getInstallButton() {
		return installButton;
	}

	public JButton getCloseButton() {
		return closeButton;
	}

	public JTextField getFilterField() {
		return filterField;
	}

	public PkgListPanel getPkgListPanel() {
		getTabbedPane();
		return pkgListPanel;
	}

	public JTable getBundleTable() {
		getTabbedPane();
		return bundleTable;
	}

	public CredentialsDialog getCredentialsDialog() {
		if (credentialsDialog == null)
			credentialsDialog = new CredentialsDialog((JFrame)SwingUtilities.getAncestorOfClass(JFrame.class, this));
		return credentialsDialog;
	}

	public LicenseDialog getLicenseDialog() {
		if (licenseDialog == null)
			licenseDialog = new LicenseDialog((Frame)SwingUtilities.getAncestorOfClass(Frame.class, this));
		return licenseDialog;
	}

	public void setPackages(Vector v) {
		packages = v;
	}

	public Vector getPackages() {
		return packages;
	}

	public void setBundles(Vector v) {
		bundles = v;
	}

	public Vector getBundles() {
		return bundles;
	}

	public Vector getViewablePackages() {
		return viewablePackages;
	}

	public Vector getViewableBundles() {
		return viewableBundles;
	}

	public void setPackageFilter(String s) {
		packageFilter = s;
	}

	public void setBundleFilter(String s) {
		bundleFilter = s;
	}

	public void setBundlePackageFilter(String s) {
		bundlePackageFilter = s;
	}

	static boolean matches(String name, String filter) {
		if (filter == null || filter.trim().length() == 0) return true;
		return name != null && name.toLowerCase().indexOf(filter.trim().toLowerCase()) >= 0;
	}

	/** A package is viewable when it targets a chosen platform and its name passes the filter. */
	static boolean isViewable(pkgBase pkg, Set platforms, String filter) {
		return pkg.getTargetPlatformSet().containsAtLeastOne(platforms) && matches(pkg.pkgName(), filter);
	}

	/**
	 * Rebuilds the viewable packages and bundles from the chosen platforms and the filters and
	 * shows them. A bundle is shown with its viewable packages, and only if it has any.
	 */
	public void do_viewOptions_Changed(final EventObject e) {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					do_viewOptions_Changed(e);
				}
			});
			return;
		}
		Set platforms = root.getViewPlatformsSet();

		Vector pkgs = new Vector();
		for (int i = 0; i < packages.size(); i++) {
			pkgBase pkg = (pkgBase)packages.get(i);
			if (isViewable(pkg, platforms, packageFilter)) pkgs.add(pkg);
		}

		// the check marks made on the old copies go back to their bundles first
		for (int i = 0; i < viewableBundles.size(); i++) {
			if (bundles.contains(viewSources.get(i)))
				((DBundle)viewSources.get(i)).setSelected(((DBundle)viewableBundles.get(i)).isSelected());
		}
		Vector bnds = new Vector();
		Vector sources = new Vector();
		for (int i = 0; i < bundles.size(); i++) {
			DBundle b = (DBundle)bundles.get(i);
			if (!matches(b.getName(), bundleFilter)) continue;
			DBundle view = b.copy();
			for (int j = 0; j < b.getPkgList().size(); j++) {
				pkgBase pkg = (pkgBase)b.getPkgList().get(j);
				if (isViewable(pkg, platforms, bundlePackageFilter)) view.getPkgList().add(pkg);
			}
			if (view.getPkgList().size() > 0) {
				bnds.add(view);
				sources.add(b);
			}
		}
		viewablePackages = pkgs;
		viewableBundles = bnds;
		viewSources = sources;

		pkgListPanel.clearPkgs();
		for (int i = 0; i < pkgs.size(); i++)
			pkgListPanel.addPkg((pkgBase)pkgs.get(i));
		bundleModel.clearBundles();
		bundleModel.addAllBundles(bnds);
		bundlePkgModel.clearBundle();
		updatePackageInfo();
	}

	/** The object of the selected row in the tab shown, or null. */
	private Object getSelectedRowObject() {
		switch (getTabbedPane().getSelectedIndex()) {
			case 0:
				return pkgListPanel.getSelectedValue();
			case 1:
				int row = bundleTable.getSelectedRow();
				return (row < 0) ? null : bundleModel.getValueAt(row, 0);
			case 2:
				row = bundlePkgTable.getSelectedRow();
				return (row < 0) ? null : bundlePkgModel.getValueAt(row, 0);
		}
		return null;
	}

	/** The checked bundles and packages; if none is checked, the selected row. */
	private Vector getSelections() {
		Vector selections = new Vector();
		for (int i = 0; i < viewableBundles.size(); i++)
			if (((DBundle)viewableBundles.get(i)).isSelected()) selections.add(viewableBundles.get(i));
		for (int i = 0; i < viewablePackages.size(); i++)
			if (((pkgBase)viewablePackages.get(i)).isSelected()) selections.add(viewablePackages.get(i));
		if (selections.size() == 0) {
			Object o = getSelectedRowObject();
			if (o != null) selections.add(o);
		}
		return selections;
	}

	public void updatePackageInfo() {
		getSpiPanel().setSelectionInfo(getSelections());
	}

	/** Shows the packages of the bundle selected in the bundle table. */
	public void updateBundlePkgTable() {
		int row = bundleTable.getSelectedRow();
		if (row < 0)
			bundlePkgModel.clearBundle();
		else
			bundlePkgModel.setCurrentBundle((DBundle)bundleModel.getValueAt(row, 0));
	}

	public void do_ViewDetails() {
		Object o = getSelectedRowObject();
		if (!(o instanceof pkgBase)) {
			JOptionPane.showMessageDialog(root, DMessages.getString("no_package_selected"),
				DMessages.getString("details"), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		doDetailsHandler handler = (doDetailsHandler)detailsHandlers.get(o);
		if (handler == null) {
			handler = new doDetailsHandler((pkgBase)o);
			detailsHandlers.put(o, handler);
		}
		handler.actionPerformed(null);
	}

	public void do_install_now() {
		Vector queue = getSelections();
		if (queue.size() == 0) {
			JOptionPane.showMessageDialog(root, DMessages.getString("no_package_selected"),
				DMessages.getString("install"), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		// a bundle chosen only by its row is installed as if it were checked
		if (queue.size() == 1 && queue.get(0) instanceof DBundle)
			((DBundle)queue.get(0)).setSelected(true);
		new DoInstallHandler(queue, root).doInstall();
	}

	/** Toggles the check box of the selected row of the tab shown. */
	void onSpace() {
		switch (getTabbedPane().getSelectedIndex()) {
			case 0:
				JTable table = pkgListPanel.getPkgTable();
				int row = table.getSelectedRow();
				if (row < 0) return;
				pkgBase pkg = (pkgBase)table.getValueAt(row, 0);
				pkg.setSelected(!pkg.isSelected());
				((AbstractTableModel)table.getModel()).fireTableRowsUpdated(row, row);
				break;
			case 1:
				row = bundleTable.getSelectedRow();
				if (row < 0) return;
				DBundle b = (DBundle)bundleModel.getValueAt(row, 0);
				b.setSelected(!b.isSelected());
				bundleModel.fireTableRowsUpdated(row, row);
				break;
			case 2:
				row = bundlePkgTable.getSelectedRow();
				int brow = bundleTable.getSelectedRow();
				if (row < 0 || brow < 0) return;
				b = (DBundle)bundleModel.getValueAt(brow, 0);
				if (b.isSelectable()) {
					pkg = (pkgBase)bundlePkgModel.getValueAt(row, 0);
					pkg.setSelected(!pkg.isSelected());
				} else {
					b.setSelected(!b.isSelected());
				}
				bundlePkgModel.fireTableDataChanged();
				break;
		}
		updatePackageInfo();
	}

	public boolean hasInstListRunYet() {
		return instListRun;
	}

	/**
	 * Installs what the install list names (the list that a reboot in the middle of an install
	 * leaves, in the form of baseInstallHandler.getRunList: ":@alias" for a package, "@key" for a
	 * bundle, "@key:@alias" for a package of a selectable bundle).
	 */
	public void runInstList() {
		instListRun = true;
		String[] list = Config.getInstance().getInstList();
		if (list == null || list.length == 0) return;
		Vector queue = new Vector();
		for (int i = 0; i < list.length; i++) {
			String item = list[i].trim();
			int ind = item.indexOf(':');
			if (ind == 0) {
				pkgBase pkg = findPackage(packages, item.substring(2));
				if (pkg != null) queue.add(pkg);
				continue;
			}
			String key = (ind < 0) ? item.substring(1) : item.substring(1, ind);
			DBundle bundle = null;
			for (int j = 0; j < bundles.size(); j++)
				if (key.equals(((DBundle)bundles.get(j)).getKey())) bundle = (DBundle)bundles.get(j);
			if (bundle == null) continue;
			if (!queue.contains(bundle)) {
				if (bundle.isSelectable() && ind > 0) {
					for (int j = 0; j < bundle.getPkgList().size(); j++)
						((pkgBase)bundle.getPkgList().get(j)).setSelected(false);
				}
				bundle.setSelected(true);
				queue.add(bundle);
			}
			if (ind > 0) {
				pkgBase pkg = findPackage(bundle.getPkgList(), item.substring(ind + 2));
				if (pkg != null) pkg.setSelected(true);
			}
		}
		if (queue.size() == 0) return;
		instListHandler = new DoInstallHandler(queue, Config.getInstance().getPendingPkg(),
			Config.getInstance().shouldWait(), root);
		instListHandler.doInstall();
	}

	private static pkgBase findPackage(Vector pkgs, String alias) {
		for (int i = 0; i < pkgs.size(); i++) {
			pkgBase pkg = (pkgBase)pkgs.get(i);
			if (alias.equals(pkg.getPkgAlias())) return pkg;
		}
		return null;
	}

	/**
	 * Installs the mandatory bundles and packages that are not installed yet, after the install
	 * list has run.
	 */
	public void runMandatoryPkgs() {
		if (instListHandler != null) {
			try {
				instListHandler.waitForThread(0);
			} catch (InterruptedException ie) {
				return;
			}
		}
		Vector queue = new Vector();
		for (int i = 0; i < bundles.size(); i++) {
			DBundle b = (DBundle)bundles.get(i);
			if (b.getMandate() && !b.isInstalled()) {
				b.setSelected(true);
				queue.add(b);
			}
		}
		for (int i = 0; i < packages.size(); i++) {
			pkgBase pkg = (pkgBase)packages.get(i);
			if (pkg.getMandate() && !pkg.isInstalled() && pkg.isCompatibleOS()) queue.add(pkg);
		}
		if (queue.size() > 0) new DoInstallHandler(queue, root).doInstall();
	}
}

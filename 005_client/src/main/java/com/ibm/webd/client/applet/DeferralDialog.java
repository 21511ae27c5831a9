/*
 * Shows a modal dialog listing mandatory packages with a per-row deferral choice and a two-hour
 * countdown. initialize builds the banner, timer label, table and OK button, and creates the table
 * model that addPkg, addAllPkgs and clearPackages work on. Showing the dialog starts a timer
 * thread that counts secondsRemaining down once per second. Pressing OK, or the count reaching
 * zero, hides the dialog. Hiding it interrupts the timer thread.
 */
package com.ibm.webd.client.applet;

import com.ibm.webd.client.common.DMessages;
import com.ibm.webd.client.common.GUIValues;
import com.ibm.webd.client.common.log.logHeader;
import com.ibm.webd.client.common.pkg.esdPackage;
import com.ibm.webd.client.common.pkg.pkgBase;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

public class DeferralDialog extends JDialog implements ActionListener, Runnable {

  public static final String copyright = "(c) Copyright Sample Vendor 2004";

  public static final int  PACKAGE_NAME_WIDTH         = 260;
  public static final int  PACKAGE_INTERACTION_WIDTH  = 160;
  public static final int  PACKAGE_REBOOT_WIDTH       = 160;
  public static final int  PACKAGE_ACTION_WIDTH       = 250;

  /**
   * 260 + 160 + 160 + 250 gives a width of 830 pixels.
   */
  public static final int DIALOG_WIDTH = PACKAGE_NAME_WIDTH + PACKAGE_INTERACTION_WIDTH + PACKAGE_REBOOT_WIDTH + PACKAGE_ACTION_WIDTH;
  private static final int DIALOG_HEIGHT = 300;
  private static final Dimension DIALOG_SIZE = new Dimension(DIALOG_WIDTH, DIALOG_HEIGHT);

  private JTable deferralTable = null;
  private DeferralTableModel deferralTableModel;

  private JLabel timerLabel;
  private int secondsRemaining;
  private Thread timerThread;

  public DeferralDialog() {
    super((Frame)null, DMessages.getString("mandatory_packages"));
    initialize();

    Dimension screenSize = getToolkit().getScreenSize();
    // getBounds already reflects the size set in initialize, so this centres the dialog on the
    // screen.
    Rectangle screenRect = getBounds();
    int x = (screenSize.width - screenRect.width) / 2;
    int y = (screenSize.height - screenRect.height) / 2;
    setLocation(x, y);
  }
  public DeferralDialog(Frame frame) {
    super(frame, DMessages.getString("mandatory_packages"));
    initialize();
    setLocationRelativeTo(frame);
  }
  public void initialize() {
    // Being modal, setVisible(true) blocks the caller until the dialog is hidden by OK or by the
    // timer.
    setModal(true);
    setSize(DIALOG_SIZE);
    getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

    getContentPane().add(GUIValues.getDialogBanner());
    getContentPane().add(Box.createVerticalStrut(5));
    getContentPane().add(createUpperPanel());
    getContentPane().add(createTimerPanel());
    getContentPane().add(createDeferralTable());
    getContentPane().add(Box.createVerticalStrut(5));
    getContentPane().add(createButtonPanel());
    getContentPane().add(Box.createVerticalStrut(10));

    setResizable(true);
  }

    private java.awt.Component createTimerPanel() {
        JPanel panel = new JPanel( );
        panel.setLayout( new BoxLayout( panel , BoxLayout.X_AXIS ));

        panel.add( Box.createHorizontalGlue() );
        panel.add( getTimerLabel());
        panel.add( Box.createHorizontalStrut( 10 ));

        return( panel );
    }

    private synchronized java.awt.Component getTimerLabel() {
        if (timerLabel==null){
          timerLabel = new JLabel();
          
          // secondsRemaining is still 0 while the dialog is being built, so the label starts at
          // zero until setVisible(true) resets the count.
          timerLabel.setText( convertStoHHMMSS( secondsRemaining));
         }
        return( timerLabel);
    }

    private String convertStoHHMMSS ( int sec){
      
      // For example, 3725 seconds gives 1 hour, then 125 left over, which is 2 minutes and 5
      // seconds.
      int hours   = sec/3600;
      int tmp     = sec%3600;
      int minutes = tmp/60;
      int seconds = (tmp%60);
      
      return( DMessages.getMessage( "elapsed_hh_mm_ss", new Integer( hours), new Integer( minutes), new Integer( seconds)));
    } 
  protected java.awt.Component createUpperPanel() {
    JPanel upperPanel = new JPanel();
    upperPanel.setLayout(new BoxLayout(upperPanel, BoxLayout.X_AXIS));
    upperPanel.add(Box.createHorizontalGlue());
    upperPanel.add(new JLabel(DMessages.getString("following_packages_need_install")));
    upperPanel.add(Box.createHorizontalGlue());
    return(upperPanel);
  }
  protected java.awt.Component createDeferralTable() {
    JTable deferralTable = getDeferralTable();
    JScrollPane scrollPane = new JScrollPane(deferralTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    scrollPane.setColumnHeaderView(deferralTable.getTableHeader());
    return(scrollPane);
  }
  protected java.awt.Component createButtonPanel() {
    JPanel buttonBoxPanel = new JPanel();
    buttonBoxPanel.setLayout(new BoxLayout(buttonBoxPanel, BoxLayout.X_AXIS));

    JButton okButton = new JButton(DMessages.getString("ok"));
    okButton.addActionListener(this);

    buttonBoxPanel.add(Box.createHorizontalGlue());
    buttonBoxPanel.add(okButton);
    buttonBoxPanel.add(Box.createHorizontalStrut(10));
    return( buttonBoxPanel );
  }
  public JTable getDeferralTable() {
    if (deferralTable == null) {
      deferralTableModel = new DeferralTableModel();
      deferralTable = new DeferralTable(deferralTableModel);
      deferralTable.setName("deferralTable");
      deferralTable.getAccessibleContext().setAccessibleDescription(DMessages.getString("following_packages_need_install"));

      deferralTable.setRowMargin (2);

      // Table customizations
      deferralTable.setShowHorizontalLines(true);
      deferralTable.setShowVerticalLines(false);
      // Without this, a model structure change would rebuild the columns and drop the widths and
      // renderers set below.
      deferralTable.setAutoCreateColumnsFromModel(false);

      // getColumn looks each column up by its identifier, so the header text from these message
      // keys has to match what the table model reports for its columns.
      TableColumn column = deferralTable.getColumn(DMessages.getString("package_name"));
      DeferralCellRenderer renderer = new DeferralCellRenderer ();
      column.setPreferredWidth(PACKAGE_NAME_WIDTH);
      column.setCellRenderer(renderer);

      column = deferralTable.getColumn(DMessages.getString("interaction"));
      column.setPreferredWidth(PACKAGE_NAME_WIDTH);
      column.setCellRenderer(renderer);

      column = deferralTable.getColumn(DMessages.getString("reboot"));
      column.setPreferredWidth(PACKAGE_REBOOT_WIDTH);
      column.setCellRenderer(renderer);

      column = deferralTable.getColumn(DMessages.getString("action"));
      column.setPreferredWidth(PACKAGE_ACTION_WIDTH);
      column.setCellRenderer(renderer);
    }
    return(deferralTable);
  }
  public void addPkg(pkgBase pkg) {
    // The model exists only after initialize has run getDeferralTable, and both constructors do
    // this before returning.
    deferralTableModel.addPkg(pkg);
  }
  public void addAllPkgs(java.util.Collection packages) {
    deferralTableModel.addAllPkgs(packages);
  }
  public void clearPackages() {
    deferralTableModel.clearPkgs();
  }
  public java.util.Collection getDeferredPackages() {
    Vector packages = new Vector();
    return(packages);
  }

  public void actionPerformed(ActionEvent e) {
    try {
        // timerThread is null if the dialog was never shown. The NullPointerException is caught
        // for that case.
        timerThread.interrupt();
    }
    catch ( NullPointerException ex ) {}
    setVisible(false);
  }

  public void setVisible( boolean visible ){

    // When the timer thread itself hides the dialog at zero, it must not interrupt itself. Any
    // other caller stops the running countdown before a new one may start.
    if ( timerThread != null && timerThread != Thread.currentThread() ){
        timerThread.interrupt();
    }

    if ( visible ){
        final int _secsToDisplay = 7200;
        // 7200 seconds is a two-hour countdown, restarted each time the dialog is shown.
        secondsRemaining = _secsToDisplay;

        timerThread = new Thread( this );
        // The thread starts before super.setVisible because a modal show blocks this caller until
        // the dialog is hidden.
        timerThread.start();

    }

    super.setVisible(visible);
  }

  /**
   * Refreshes the label, then sleeps one second per step, so the label shows the remaining time
   * before each decrement. An interrupt from setVisible or OK ends the sleep and exits without
   * hiding the dialog again.
   */
  public void run () {
    try {
        while ( secondsRemaining > 0 ){
            timerLabel.setText( convertStoHHMMSS(secondsRemaining));
            Thread.sleep( 1000 );
            --secondsRemaining;
        }

        // Reached only when the count ran out uninterrupted. This hides the dialog and releases
        // the blocked modal caller.
        setVisible( false );
    }
    catch ( InterruptedException ex ) {}
  }
  /**
   * Builds one sample package, shows the dialog, and after it closes prints the deferral hours
   * chosen in the first row's combo box.
   */
  public static void main(String args[]) {
    pkgBase pkg = new esdPackage(new logHeader());
    pkg.setPkgName("Package 1");
    pkg.setSilent("true");
    pkg.setReboot("true");
    pkg.setDeferralDuration(72);
    pkg.setDeferralNo(2);
    pkg.setDeferralsUsed(1);
    DeferralDialog dialog = new DeferralDialog();
    dialog.addPkg(pkg);
    dialog.setVisible(true);
    // The combo box is fetched through the same editor-vector path the cell renderer uses for
    // column 3.
    DeferralComboBox comboBox = (DeferralComboBox)((DefaultCellEditor)((DeferralTableModel)dialog.getDeferralTable().getModel()).getCellEditorVector().get(0)).getComponent();
    System.err.println(comboBox.getSelectedHours());
    System.exit(0);

  }

}

/*
 * Shows a read-only HTML summary of whatever is selected, in a scrolling editor pane under a
 * titled border. setSelectionInfo routes the request. An empty selection clears the pane. A single
 * bundle goes to setBundleInfo and a single package to setPackageInfo. Several items get a
 * combined total. In every case temporary space is the largest single need and target-directory
 * space is the sum. All three setters replace the pane's whole text with a new HTML string built
 * from localized DMessages strings.
 */
package com.ibm.webd.client.applet;

import com.ibm.webd.client.common.Config;
import com.ibm.webd.client.common.DBundle;
import com.ibm.webd.client.common.DMessages;
import com.ibm.webd.client.common.GUIValues;
import com.ibm.webd.client.common.pkg.pkgBase;

import java.awt.Dimension;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class SpiPanel extends DPanel {
    public static final String copyright = "(c) Copyright Example Vendor 2004";
    /**
     * Created lazily and reused, so each setter overwrites what the previous one displayed.
     */
    private JEditorPane infoPane = null;

    /**
     * BoxLayout keeps the height fixed at 145 for the panel and 120 for the scroll pane, while the
     * width can range from 100 to 1000. Only width stretches, and the scroll pane stays 25 pixels
     * shorter than the panel.
     */
    final static private Dimension MIN_SPI_PANEL_SIZE = new Dimension(100,145);
    final static private Dimension MAX_SPI_PANEL_SIZE = new Dimension(1000,145);
    final static private Dimension PREF_SPI_PANEL_SIZE = new Dimension(300,145);

    final static private Dimension MIN_SCR_PANEL_SIZE = new Dimension(100,120);
    final static private Dimension MAX_SCR_PANEL_SIZE = new Dimension(1000,120);
    final static private Dimension PREF_SCR_PANEL_SIZE = new Dimension(300,120);

public SpiPanel() {
	super();
	initialize();
	return;
}
/**
 * Receives any Throwable thrown while initialize builds the panel and discards it, so a setup
 * failure leaves a partly built panel with no report.
 */
private void handleException(java.lang.Throwable e) {
}
private void initialize() {
	try {
		setBackground( GUIValues.DEFAULT_BG);
		setName("SpiPanel");
		setBorder(new javax.swing.border.TitledBorder( DMessages.getString("selected_package_info")));
		setLayout(new javax.swing.BoxLayout(this, javax.swing.BoxLayout.Y_AXIS));
        // Horizontal scrolling is off so the HTML wraps to the pane's width. A vertical bar
        // appears once the content is taller than the 120-pixel viewport.
        JScrollPane scroller = new JScrollPane(getInfoPane(), ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		this.setMinimumSize(MIN_SPI_PANEL_SIZE);
        scroller.setMinimumSize(MIN_SCR_PANEL_SIZE);
	    this.setMaximumSize(MAX_SPI_PANEL_SIZE);
        scroller.setMaximumSize(MAX_SCR_PANEL_SIZE);
        this.setPreferredSize(PREF_SPI_PANEL_SIZE);
        // Setting the actual size as well as the preferred size gives getSize a real value before
        // any layout runs; main relies on it to size its frame.
        this.setSize(PREF_SPI_PANEL_SIZE);
        scroller.setPreferredSize(PREF_SCR_PANEL_SIZE);
        this.add(scroller);
	} catch (java.lang.Throwable e) {
		handleException(e);
	}
}

/**
 * Return the InfoPane property value.
 * @return JEditorPane
 */
private JEditorPane getInfoPane() {
    if (infoPane == null) {
    	infoPane = new JEditorPane();
   		// The HTML content type makes setText render the built strings as markup instead of
   		// literal tags.
   		infoPane.setContentType("text/html");
   		infoPane.setEditable(false);	
    }
    return infoPane;
}

/**
 * This method was provided to view the panel alone in a Frame.
 */
public static void main(String[] args) {
	// The frame is first sized to the panel and then widened by its insets after show. Insets are
	// only known once the frame is displayed.
	try {
	    javax.swing.JFrame frame = new javax.swing.JFrame();
		SpiPanel aSpiPanel;
		aSpiPanel = new SpiPanel();
		frame.setContentPane(aSpiPanel);
		frame.setSize(aSpiPanel.getSize());
		frame.addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowClosing(java.awt.event.WindowEvent e) {
				System.exit(0);
			}
		});
		frame.show();
		java.awt.Insets insets = frame.getInsets();
		frame.setSize(frame.getWidth() + insets.left + insets.right, frame.getHeight() + insets.top + insets.bottom);
		frame.setVisible(true);
	} catch (Throwable e) {
		System.err.println("Exception occurred in main() of com.ibm.webd.DPanel");
		e.printStackTrace(System.out);
	}
}

public void setPackageInfo( pkgBase selection) {
    // A null selection clears the pane.
    if(selection==null) { 
    	getInfoPane().setText("");
        return;
    }
    // Layout: the name, then two indented lines with the temporary and target-directory space in
    // MB, then the silent and reboot notes and the platform list. The package icon goes in an
    // optional second cell.
    StringBuffer html = new StringBuffer("<html><table><tr><td>");
    html.append( selection.pkgName());   	
    html.append( "<br>&nbsp;&nbsp;&nbsp;&nbsp;");
    html.append( DMessages.getString("free_space_required"));
	html.append( "&nbsp;");
	html.append( DMessages.getMessage("x_mb", new Integer(selection.getTempFreeSpaceRequired())));
    html.append( "<br>&nbsp;&nbsp;&nbsp;&nbsp;");	
	html.append( DMessages.getString("target_directory"));
	html.append( "&nbsp;");
	html.append( DMessages.getMessage("x_mb", new Integer(selection.getTargetDirFreeSpaceRequired())));
	html.append( "<br>");
	if( selection.getSilent()) {
		html.append( DMessages.getString("silent"));
		html.append( "<br>");
	}
	// At most one reboot line is shown here, and auto reboot takes precedence over a forced client
	// reboot. setBundleInfo can show both.
	if(selection.isAutoReboot()) {
		html.append( DMessages.getString("package_reboot"));
    	html.append( "<br>");
	} else if(selection.needsForcedReboot()) {
		html.append( DMessages.getString("client_reboot"));
    	html.append( "<br>");
	}
    html.append( DMessages.getString("platforms"));
	html.append( "<br>");
	String[] targets = selection.getTargetPlatforms();
	// Each platform name is followed by spaces on a single line; getTargetPlatforms must return an
	// array, not null.
	for( int targetSlot=0; targetSlot<targets.length;targetSlot++) {
		html.append( targets[targetSlot]);
		html.append( " &nbsp; ");
	}
    /*
        Add the icon if there was one and the client isn't running locally.
    */
    if ((selection.getIcon() != null)
      && !"file".equals(Config.getInstance().getProtocol())) {
        // The icon goes in a second table cell to the right of the text.
        html.append( "</td><td><img src=\"");
        html.append( selection.getIcon());
        html.append( "\">");
    }
	html.append( "</td></tr></html>");
	getInfoPane().setText( html.toString());
	return;
} // setPackageInfo

public void setBundleInfo( DBundle selection) {
	if(selection==null) { 
		getInfoPane().setText("");
		return;
	}
	// Only packages that are selected and not yet installed count. Their target-directory space is
	// summed, and temporary space takes the largest value. Silent requires all counted packages to
	// be silent, while a reboot note needs only one. For example, counted packages with temp 50
	// and 80 and target 10 and 20 show 80 MB and 30 MB.
	Vector pkgs = selection.getPkgList();
	pkgBase pkg = null;
	int tdirfreespace = 0;
	int tempfreespace = 0;
	// Starts true for the AND across packages, so a bundle with no counted packages still gets the
	// silent line.
	boolean silent = true;
	boolean clientReboot = false;
	boolean autoReboot = false;
	// Every entry in the bundle's list is cast to pkgBase.
	for( int ii=0; ii<pkgs.size(); ii++) {
		pkg = (pkgBase) pkgs.get(ii);
		if(pkg.isSelected() && !pkg.isInstalled()) {
			tdirfreespace += pkg.getTargetDirFreeSpaceRequired();
			if(tempfreespace < pkg.getTempFreeSpaceRequired())
				tempfreespace = pkg.getTempFreeSpaceRequired();
			silent = silent && pkg.getSilent();
			clientReboot = clientReboot || pkg.needsForcedReboot();
			autoReboot = autoReboot || pkg.isAutoReboot();
		}
	}
    StringBuffer html = new StringBuffer("<html>");
    html.append( selection.getName());
    html.append( "<br>&nbsp;&nbsp;&nbsp;&nbsp;");
    html.append( DMessages.getString("free_space_required"));
	html.append( "&nbsp;");
	html.append( DMessages.getMessage("x_mb", new Integer(tempfreespace)));
    html.append( "<br>&nbsp;&nbsp;&nbsp;&nbsp;");	
	html.append( DMessages.getString("target_directory"));
	html.append( "&nbsp;");
	html.append( DMessages.getMessage("x_mb", new Integer(tdirfreespace)));
	html.append( "<br>");
	if( silent) {
		html.append( DMessages.getString("silent"));
		html.append( "<br>");
	}
	if(autoReboot) {
		html.append( DMessages.getString("package_reboot"));
    	html.append( "<br>");
	}
	if(clientReboot) {
		html.append( DMessages.getString("client_reboot"));
    	html.append( "<br>");
	}
    html.append( DMessages.getString("platforms"));
	html.append( "<br>");
	String[] targets = selection.getTargetPlatforms();
	for( int targetSlot=0; targetSlot<targets.length;targetSlot++) {
		html.append( targets[targetSlot]);
		html.append( " &nbsp; ");
	}
	html.append( "</html>");
	getInfoPane().setText( html.toString());
} // setBundleInfo

public void setSelectionInfo( Vector selections) {
	// A null or empty vector clears the pane through the null path of setPackageInfo.
	if(selections==null || selections.size() < 1 ) {
        setPackageInfo( null);
        return;
	}

	// First check for one selection and do the detailed .. etc coding ....
	if( selections.size() == 1){
		// A single element that is neither a DBundle nor a pkgBase leaves the pane showing its
		// previous text.
		if( selections.get(0) instanceof DBundle) {
			setBundleInfo( (DBundle) selections.get(0));
		} else if( selections.get(0) instanceof pkgBase) {
			setPackageInfo( (pkgBase) selections.get(0));
		}
		return;
	}
	
	// There is more that one so ....
	int tdirfreespace = 0;
	int tempfreespace = 0;
	Iterator ii = selections.iterator();
	pkgBase pkg = null;
	while( ii.hasNext()) {
		Object aso = ii.next();
		if(aso instanceof pkgBase) {
			pkg = (pkgBase) aso;
			tdirfreespace += pkg.getTargetDirFreeSpaceRequired();
			if(tempfreespace < pkg.getTempFreeSpaceRequired())
				tempfreespace = pkg.getTempFreeSpaceRequired();
		} else if( aso instanceof DBundle) {
			DBundle bp = (DBundle) aso;
			if(bp.isSelected()) {
				Iterator ti = bp.getPkgList().iterator();
				while( ti.hasNext()) {
					pkg = (pkgBase) ti.next();
					if( pkg.isSelected() && !pkg.isInstalled()) {
						tdirfreespace += pkg.getTargetDirFreeSpaceRequired();
						if(tempfreespace < pkg.getTempFreeSpaceRequired())
							tempfreespace = pkg.getTempFreeSpaceRequired();
					}
				}
			}
		}
	}
    // Several selected items show only the two space totals, with no flags or platform list.
    StringBuffer html = new StringBuffer("<html>");
    html.append( DMessages.getString("multiple_packages_selected"));
    html.append( "<br>&nbsp;&nbsp;&nbsp;&nbsp;");
    html.append( DMessages.getString("free_space_required"));
	html.append( "&nbsp;");
	html.append( DMessages.getMessage("x_mb", new Integer(tempfreespace)));
    html.append( "<br>&nbsp;&nbsp;&nbsp;&nbsp;");	
	html.append( DMessages.getString("target_directory"));
	html.append( "&nbsp;");
	html.append( DMessages.getMessage("x_mb", new Integer(tdirfreespace)));
	html.append( "<br>");
	html.append("</html>");
	getInfoPane().setText( html.toString());
} //setSelectionInfo
}

/*
 * Builds a two-item popup menu whose entries ask the shared SessionModel to install or uninstall
 * the remote utility. Callers set the two enable flags, then call buildMenu, then fetch the popup
 * with getSettingsMenu. The flags are read only while building, and each build replaces the popup
 * and both items.
 */
package com.ibm.uk.greenock.ayudame.controlui;

import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.app.SessionModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class SettingsMenu
{

    static String copyright() {
        return"\n\nCopyright Example Corp. 2007,2009.\n\n";
    }
    
    /**
     * Null until buildMenu runs, so getSettingsMenu returns null before the first build.
     */
    private JPopupMenu settingsMenu;
    private JMenuItem remoteInstallMenuItem;
    private JMenuItem remoteUninstallMenuItem;
    
    /**
     * Enable flags copied onto the items during buildMenu; both default to true, so the items
     * start enabled.
     */
    private boolean remoteInstallEnabled=true;
    private boolean remoteUninstallEnabled=true;
    
    /**
     * @return the settingsMenu
     */
    public JPopupMenu getSettingsMenu()
    {
        return settingsMenu;
    }
    
    public void buildMenu()
    {
        settingsMenu=new JPopupMenu();
        
        // Remote install menuitem
        remoteInstallMenuItem = new JMenuItem(Messages.getString("RemoteViewPanel.RemoteInstallMenuItem")); //$NON-NLS-1$
        // A non-opaque item skips painting its own background, letting the popup's background show
        // through.
        remoteInstallMenuItem.setOpaque(false);
        remoteInstallMenuItem.setEnabled(remoteInstallEnabled);
        remoteInstallMenuItem.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.RemoteInstallMenuItemAccessibleName")); //$NON-NLS-1$
        remoteInstallMenuItem.addActionListener(new ActionListener(){

            public void actionPerformed(ActionEvent e)
            {
                // Runs on the event thread when the item is chosen; the false argument is passed
                // unchanged to the shared model.
                SessionModel.INSTANCE.remoteUtilityInstall(false);
                
            }});
        
        settingsMenu.add(remoteInstallMenuItem);

        // Remote Uninstall menuitem
        remoteUninstallMenuItem = new JMenuItem(Messages.getString("RemoteViewPanel.RemoteUninstallMenuItem")); //$NON-NLS-1$
        remoteUninstallMenuItem.setOpaque(false);
        remoteUninstallMenuItem.setEnabled(remoteUninstallEnabled);
        remoteUninstallMenuItem.getAccessibleContext().setAccessibleName(Messages.getString("RemoteViewPanel.RemoteUninstallMenuItemAccessibleName")); //$NON-NLS-1$
        remoteUninstallMenuItem.addActionListener(new ActionListener(){

            public void actionPerformed(ActionEvent e)
            {
                SessionModel.INSTANCE.remoteUtilityUninstall(false);
                
            }});
        
        settingsMenu.add(remoteUninstallMenuItem);
        
    }
    
    /**
     * Changes only the stored flag, not an item already built; buildMenu must run again for the
     * change to show.
     */
    public void setRemoteInstallEnabled(boolean enabled)
    {
        this.remoteInstallEnabled=enabled;
    }
    public void setRemoteUninstallEnabled(boolean enabled)
    {
        this.remoteUninstallEnabled=enabled;
    }

}

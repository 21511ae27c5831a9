/*
 * Callback interface for install-panel events: install and details buttons in two forms each, view
 * options, and an in-progress label property change, each passed as an EventObject.
 */
package com.ibm.webd.client.applet;

import java.util.EventListener;
import java.util.EventObject;

public interface DInstallButtonPanelListener extends EventListener {
  public void topInstallScreenTopInstallScreen_installButtonAction_actionPerformed(EventObject e);

  public void topInstallScreenTopInstallScreen_detailsButtonAction_actionPerformed(EventObject e);

  public void viewOptions_actionPerformed(EventObject e);

  public void installButtonAction_actionPerformed(EventObject e);

  public void detailsButtonAction_actionPerformed(EventObject e);

  public void inProgressLabelPropertyChange_propertyChange(EventObject e);

}

/*
 * Chains DInstallButtonPanelListener instances into a binary tree in the manner of
 * AWTEventMulticaster, using its inherited a and b fields. Each callback passes the event to a and
 * then to b, so listeners fire in the order they were added. The static add returns the other
 * argument when one is null and otherwise builds a new node. The static remove walks the tree and
 * collapses any node that has lost a child. Callers keep a single field and reassign it, for
 * example field = add(field, l).
 */
package com.ibm.webd.client.applet;

import java.awt.AWTEventMulticaster;
import java.util.EventListener;
import java.util.EventObject;

public class DInstallButtonPanelListenerEventMulticaster 
	extends AWTEventMulticaster
	implements DInstallButtonPanelListener {

  protected DInstallButtonPanelListenerEventMulticaster(EventListener a, EventListener b) {
	super(a, b);
  }

  public void topInstallScreenTopInstallScreen_installButtonAction_actionPerformed(EventObject e) {
	((DInstallButtonPanelListener)a).topInstallScreenTopInstallScreen_installButtonAction_actionPerformed(e);
	((DInstallButtonPanelListener)b).topInstallScreenTopInstallScreen_installButtonAction_actionPerformed(e);
  }

  public void topInstallScreenTopInstallScreen_detailsButtonAction_actionPerformed(EventObject e) {
	((DInstallButtonPanelListener)a).topInstallScreenTopInstallScreen_detailsButtonAction_actionPerformed(e);
	((DInstallButtonPanelListener)b).topInstallScreenTopInstallScreen_detailsButtonAction_actionPerformed(e);
  }

  public void viewOptions_actionPerformed(EventObject e) {
	((DInstallButtonPanelListener)a).viewOptions_actionPerformed(e);
	((DInstallButtonPanelListener)b).viewOptions_actionPerformed(e);
  }

  public void installButtonAction_actionPerformed(EventObject e) {
	((DInstallButtonPanelListener)a).installButtonAction_actionPerformed(e);
	((DInstallButtonPanelListener)b).installButtonAction_actionPerformed(e);
  }

  public void detailsButtonAction_actionPerformed(EventObject e) {
	((DInstallButtonPanelListener)a).detailsButtonAction_actionPerformed(e);
	((DInstallButtonPanelListener)b).detailsButtonAction_actionPerformed(e);
  }

  public void inProgressLabelPropertyChange_propertyChange(EventObject e) {
	((DInstallButtonPanelListener)a).inProgressLabelPropertyChange_propertyChange(e);
	((DInstallButtonPanelListener)b).inProgressLabelPropertyChange_propertyChange(e);
  }

  /**
   * A direct child match returns the other child. Otherwise both subtrees are searched; if neither
   * changed, oldl is absent and this node is kept. If either changed, addInternal rebuilds the
   * node and drops an emptied side.
   */
  protected EventListener remove(DInstallButtonPanelListener oldl) {
      if (oldl == a)  return b;
      if (oldl == b)  return a;
      EventListener a2 = remove((DInstallButtonPanelListener)a, oldl);
      EventListener b2 = remove((DInstallButtonPanelListener)b, oldl);
      if (a2 == a && b2 == b) {
          return this;	// it's not here
      }
      return addInternal(a2, b2);
  }
  
  public static DInstallButtonPanelListener 
	add(DInstallButtonPanelListener a, DInstallButtonPanelListener b) {
      // The cast holds because addInternal returns one of its two listener arguments or a new
      // multicaster.
      return (DInstallButtonPanelListener)addInternal(a, b);
  }

  protected static EventListener 
	addInternal(EventListener a, EventListener b) {
      if (a == null)  return b;
      if (b == null)  return a;
      return new DInstallButtonPanelListenerEventMulticaster(a, b);
  }  
                                       
  public static DInstallButtonPanelListener 
	remove(DInstallButtonPanelListener l, DInstallButtonPanelListener oldl) {
      // Removing the only registered listener returns null, which empties the chain.
      if (l == oldl || l == null) {
          return null;
      }
      if (l instanceof DInstallButtonPanelListenerEventMulticaster) {
          return (DInstallButtonPanelListener)((DInstallButtonPanelListenerEventMulticaster)l).remove(oldl);
      }
      // A plain listener that is not oldl is kept as it is.
      return l;     // it's not here
  }


}

package com.ibm.webd.client.applet;

import java.util.EventListener;
import java.util.EventObject;

/**
 * @see: (PkgListPanelListener) com.ibm.webd.client.applet.PkgListPanel
 */
public class PkgListPanelListenerEventMulticaster extends java.awt.AWTEventMulticaster implements PkgListPanelListener {
  public static final String copyright = "(c) Copyright Sample Vendor 2004";
	protected PkgListPanelListenerEventMulticaster(EventListener a, EventListener b)
	{
		super(a, b);
	}
	/**
	 * @return com.ibm.webd.client.applet.PkgListPanelListener
	 * @param a com.ibm.webd.client.applet.PkgListPanelListener
	 * @param b com.ibm.webd.client.applet.PkgListPanelListener
	 */
	public static PkgListPanelListener add(PkgListPanelListener a, PkgListPanelListener b)
	{
		// A null result means no listeners are left; the caller keeps the returned chain in place
		// of the old one.
		return (PkgListPanelListener)addInternal(a, b);
	}
	/**
	 * Returns the resulting multicast listener from adding listener-a
	 * and listener-b together.  
	 * If listener-a is null, it returns listener-b;  
	 * If listener-b is null, it returns listener-a
	 * If neither are null, then it creates and returns
	 * a new PkgListPanelListenerEventMulticaster instance which chains a with b.
	 * @param a event listener
	 * @param b event listener
	 */
protected static EventListener addInternal(EventListener a, EventListener b)
    {
	if (a == null)  return b;
	if (b == null)  return a;
	return new PkgListPanelListenerEventMulticaster(a, b);
    }
	/**
	 * @param event java.util.EventObject
	 */
	public void ListSelection_valueChanged(EventObject event)
	{
		((PkgListPanelListener)a).ListSelection_valueChanged(event);
		((PkgListPanelListener)b).ListSelection_valueChanged(event);
	}
	/**
	 * @return java.util.EventListener
	 * @param oldl com.ibm.webd.client.applet.PkgListPanelListener
	 */
	protected EventListener remove(PkgListPanelListener oldl)
	{
		// Identity comparison: only the same instance that was added is removed.
		if (oldl == a)  return b;
		if (oldl == b)  return a;
	    EventListener a2 = remove((PkgListPanelListener)a, oldl);
	    EventListener b2 = remove((PkgListPanelListener)b, oldl);
	    // If neither branch changed, the original node is returned, so removing an absent listener
	    // allocates nothing.
	    if ((a2 == a) && (b2 == b))
	    	{
		    return this;	// it's not here
	    	}
	    return addInternal(a2, b2);

	}
	/**
	 * Static routine that takes in two listeners and returns one.
	 * @param l Listener chain to remove from.
	 * @param oldl The listener to remove.
	 */
	public static PkgListPanelListener remove(PkgListPanelListener l, PkgListPanelListener oldl)
	{
		// Removing from a single listener that is not oldl leaves it unchanged.
		if (l == oldl || l == null)
			return null;
		if (l instanceof PkgListPanelListenerEventMulticaster)
			return (PkgListPanelListener)((PkgListPanelListenerEventMulticaster)l).remove(oldl);
		return l;
	}
	public void selectionModel1ListSelection_valueChanged(EventObject event)
	{
		((PkgListPanelListener)a).selectionModel1ListSelection_valueChanged(event);
		((PkgListPanelListener)b).selectionModel1ListSelection_valueChanged(event);
	};
}

package com.ibm.webd.client.common;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.Vector;

public class FocusList extends FocusTraversalPolicy {

    private static final String copyright =
        "(c) Copyright Example Vendor 2004";

    Vector flist = new Vector();

    /**
     * The vector is copied, so later changes to the caller's vector do not affect traversal order.
     */
    public FocusList(Vector internalFocusList) {
        flist.addAll(internalFocusList);
    }

    /** Return the Component that should receive the focus after
     * aComponent in the list, wrapping around to the first one.
     * If aComponent is not in the list, the first Component is returned.
     */
    public Component getComponentAfter(
        Container myContainer,
        Component aComponent)
        throws IllegalArgumentException {

        Component rv = null;
        int pos = this.flist.indexOf(aComponent);
        // The last component and components not in the list both go to index 0, which wraps the
        // cycle.
        if (pos >= 0 && pos < this.flist.size() - 1) {
            rv = (Component) this.flist.get(pos + 1);
        } else {
            // Every getter here throws ArrayIndexOutOfBoundsException when the list is empty.
            rv = (Component) this.flist.get(0);
        }

        return rv;
    }

    /**
     * Return the Component that should receive the focus before aComponent
     * in the list, wrapping around to the last one.
     * If aComponent is not in the list, the first Component is returned.
     */
    public Component getComponentBefore(
        Container myContainer,
        Component aComponent)
        throws IllegalArgumentException {
        Component rv = null;
        int pos = this.flist.indexOf(aComponent);
        // The upper bound check is always true once indexOf finds the component; only pos < 0
        // reaches the else branch.
        if (pos >= 0 && pos < this.flist.size()) {
            if (pos == 0) {
                rv = (Component) this.flist.get(this.flist.size() - 1);
            } else {
                rv = (Component) this.flist.get(pos - 1);
            }
        } else {
            rv = (Component) this.flist.get(0);
        }

        return rv;
    }

    /**
     * Return the first Component in the focus list.
     */
    public Component getFirstComponent(Container myContainer)
        throws IllegalArgumentException {

        return (Component) this.flist.get(0);

    }

    /**
     * Return the last Component in the focus list.
     */
    public Component getLastComponent(Container myContainer)
        throws IllegalArgumentException {

        return (Component) this.flist.get(this.flist.size() - 1);
    }

    /**
     * Return the Component that should receive the focus by default,
     * which is the first Component in the focus list.
     */
    public Component getDefaultComponent(Container myContainer)
        throws IllegalArgumentException {

        return (Component) this.flist.get(0);
    }
}

/*
 * Swing action that, when fired, reads the panel stored under this action's "bcp" value key and
 * calls its onSpace method.
 */
package com.ibm.webd.client.applet;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class BaseClientPanelClosure extends AbstractAction {
    private final BaseClientPanel panel;

    BaseClientPanelClosure(BaseClientPanel basedclientpanel){ panel = basedclientpanel; }
    public void actionPerformed(ActionEvent actionevent){
        BaseClientPanel basedclientpanel = (BaseClientPanel)getValue("bcp");
        basedclientpanel.onSpace();
    }
}

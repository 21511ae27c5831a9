package com.ibm.uk.greenock.ayudame.app;

import com.ibm.uk.greenock.ayudame.exceptions.ForthException;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthConnection;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthPacket;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthTool;

import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JOptionPane;

/**
 * Runs the eGATHERer embedded in the target: the target lists it among the tools of its session
 * acceptance, and is asked to run it like any other tool.
 */
public class EGathController {
	private SessionController controller;
	private static final Logger logger = Logger.getLogger(EGathController.class.getName());

	public EGathController(SessionController controller) {
		this.controller = controller;
	}

	/**
	 * Asks the target to run its eGATHERer tool, or tells the user that the target has none.
	 */
	public void configureEgath() {
		ForthConnection connection = controller.getConnection();
		ForthTool[] tools = connection.getToolList();
		for (int i = 0; i < connection.getToolCount(); i++) {
			if (tools[i].getDescription().toLowerCase().indexOf("egather") >= 0) {
				ForthPacket packet = new ForthPacket();
				packet.setRunTool(tools[i].getId());
				try {
					connection.send(packet);
				} catch (ForthException e) {
					logger.log(Level.WARNING, Messages.getString("EGathController.LogMsgErrorRunEgatherer"), e);
				}
				return;
			}
		}
		JOptionPane.showMessageDialog(null, Messages.getString("EGathController.MsgDlgNoEgatherer"),
				CompileTimeConstants.getAppName(), JOptionPane.INFORMATION_MESSAGE);
	}
}

/*
 * Turns Swing mouse events on a remote view panel into packets sent over a ForthConnection. Each
 * handler maps the panel point back through the inverse of the optional transform, then picks what
 * to send from the panel's view mode. Mode 1 sends nothing on press, move or drag; on release it
 * records a guidance action and opens a menu. Modes 2 and 3 send guidance data with mode-specific
 * action words, and other modes send plain mouse press, release and move packets. The button
 * bitmask lives between press and release, and sendGuidanceAction relies on guidanceAction, which
 * only a mode 1 release creates.
 */
package com.ibm.uk.greenock.ayudame.input;

import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.exceptions.ForthConClosedException;
import com.ibm.uk.greenock.ayudame.exceptions.ForthConIOException;
import com.ibm.uk.greenock.ayudame.gui.RemoteViewPanel;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthConnection;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthGuidanceData;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthPacket;

import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.MouseInputAdapter;

/**
 * State variables for position and button state. Rather than using the current
 * button state to determine which button has been pressed.
 *  
 */
public class MouseInputListener extends MouseInputAdapter implements
		MouseWheelListener {

	private ForthConnection forthCon = null;
	private RemoteViewPanel view = null;
	/**
	 * One packet object is reused for every event; each handler overwrites its contents before
	 * sending it.
	 */
	private ForthPacket sendPkt = null;
	private byte sessionType;

	/**
	 * Last mapped pointer position, which getX and getY return; only mouseMoved updates it, and it
	 * starts at (10,10).
	 */
	private int x = 10;
	private int y = 10;
	/**
	 * BUTTON1 is 0x4, BUTTON2 is 0x2 and BUTTON3 is 0x1, so holding BUTTON1 and BUTTON3 gives 0x5.
	 */
	private int buttonsPressed = 0; /* bit mapped mouse buttons. */

	/* The transform used to map view coords to remote machine coords. */
	private AffineTransform transform = null;
	
	// The guidance action built on mouse release in view mode 1, sent by
	// sendGuidanceAction
	private ForthGuidanceData guidanceAction;

	private static Logger logger = Logger.getLogger(MouseInputListener.class
			.getName());

	/**
	 * Setup a mouse event listener sending events over the given connection. 
	 */
	public MouseInputListener(ForthConnection forthCon, AffineTransform tr,
			RemoteViewPanel view) {
		// Connection and view are required, but the transform may be null, in which case panel
		// coordinates are sent unchanged.
		if (forthCon == null || view == null) {
			throw new IllegalArgumentException();
		}

		this.forthCon = forthCon;
		this.view = view;
		sendPkt = new ForthPacket();
		this.transform = tr;
	}

	public synchronized void mousePressed(MouseEvent e) {
		Point2D dst = null;
	
		// Bits are ORed in so several held buttons accumulate; any other button leaves the mask
		// unchanged.
		switch (e.getButton()) {
		case MouseEvent.BUTTON1:
			buttonsPressed |= 0x4;
			break;
		case MouseEvent.BUTTON2:
			buttonsPressed |= 0x2;
			break;
		case MouseEvent.BUTTON3:
			buttonsPressed |= 0x1;
			break;
		}

		dst = new Point2D.Double(e.getX(), e.getY());
		if (transform != null) {
			try {
				// The inverse takes a panel point back to remote coordinates; with a 0.5 scale,
				// (100,40) becomes (200,80). If inversion fails, dst keeps the raw panel point and
				// the event is still sent.
				dst = transform.inverseTransform(dst, null);
			} catch (NoninvertibleTransformException ex) {
				logger.log(Level.WARNING, Messages
						.getString("MouseInputListener.LogMsgErrorTransformCoords"),
						ex);
			}
		}

		switch (view.getViewMode()) {
		// In mode 1 a press does nothing; the work happens on release.
		case 1:
			return;
		case 2:
			ForthGuidanceData gdata;
			gdata = new ForthGuidanceData();
			gdata.setXWord((int) dst.getX());
			gdata.setYWord((int) dst.getY());
			gdata.setButtonWord(buttonsPressed);
			// A press uses action word 4 in mode 2 and 6 in mode 3, the same words mouseDragged
			// uses.
			gdata.setActionWord(4);
			sendPkt.setGuidanceAction(gdata);
			break;
		case 3:
			gdata = new ForthGuidanceData();
			gdata.setXWord((int) dst.getX());
			gdata.setYWord((int) dst.getY());
			gdata.setButtonWord(buttonsPressed);
			gdata.setActionWord(6);
			sendPkt.setGuidanceAction(gdata);
			break;
		default:			
			// A click count above 1 marks the second press of a double click.
			if (e.getClickCount() > 1) {
				sendPkt.setMouseDoublePress((int) dst.getX(), (int) dst.getY(),
						buttonsPressed);
			} else {
				sendPkt.setMousePress((int) dst.getX(), (int) dst.getY(),
						buttonsPressed);
			}
		}
		
		// Send failures are only logged, so the event is dropped and later events still go out.
		try {
			forthCon.send(sendPkt);
		} catch (ForthConIOException ex) {
			logger.log(Level.WARNING, Messages
					.getString("MouseInputListener.LogMsgErrorSendMousePress"),
					ex);
		} catch (ForthConClosedException ex) {
			logger.log(Level.WARNING, Messages
					.getString("MouseInputListener.LogMsgErrorSendMousePress"),
					ex);
		}
	}

	
	public synchronized void mouseReleased(MouseEvent e) {
		// Stays 0 for unmapped buttons, so their release clears no bit in buttonsPressed.
		int button = 0;
		Point2D dst;

		switch (e.getButton()) {
		case MouseEvent.BUTTON1:
			button = 0x4;
			break;
		case MouseEvent.BUTTON2:
			button = 0x2;
			break;
		case MouseEvent.BUTTON3:
			button = 0x1;
			break;
		}

		dst = new Point2D.Float(e.getX(), e.getY());
		if (transform != null) {
			try {
				dst = transform.inverseTransform(dst, null);
			} catch (NoninvertibleTransformException ex) {
				logger.log(Level.WARNING, Messages
						.getString("MouseInputListener.LogMsgErrorTransformCoords"),
						ex);
			}
		}
		
		switch (view.getViewMode()) {
		case 1:
			// Stores the remote position and released button for sendGuidanceAction; the action
			// word is filled in later from the menu choice.
			guidanceAction = new ForthGuidanceData();
			guidanceAction.setXWord((int) dst.getX());
			guidanceAction.setYWord((int) dst.getY());
			guidanceAction.setButtonWord(button);			
			view.showGuidanceActionsMenu((int) dst.getX(), (int) dst.getY());
			break;
		// Modes 2 and 3 send nothing on release.
		case 2:
			break;
		case 3:
			break;
		default:
			// The release packet carries only the released button's bit, not the whole mask.
			sendPkt.setMouseRelease((int) dst.getX(), (int) dst.getY(), button);			
			try {
				forthCon.send(sendPkt);
			} catch (ForthConIOException ex) {
				logger.log(Level.WARNING, Messages
						.getString("MouseInputListener.LogMsgErrorSendMouseRelease"),
						ex);
			} catch (ForthConClosedException ex) {
				logger.log(Level.WARNING, Messages
						.getString("MouseInputListener.LogMsgErrorSendMouseRelease"),
						ex);
			}
			break;
		}

		// Runs in every mode after any send; with a mask of 0x5, releasing BUTTON1 leaves 0x1.
		buttonsPressed &= ~button;	
		
	}

	public void mouseMoved(MouseEvent e) {
		Point2D dst = null;

		dst = new Point2D.Float(e.getX(), e.getY());
		if (transform != null) {
			try {
				dst = transform.inverseTransform(dst, null);
			} catch (NoninvertibleTransformException ex) {
				logger.log(Level.WARNING, Messages
						.getString("MouseInputListener.LogMsgErrorTransformCoords"),
						ex);
			}
		}
		// Stored before the mode check, so getX and getY keep tracking the pointer even in mode 1.
		this.x = (int) dst.getX();
		this.y = (int) dst.getY();

		switch (view.getViewMode()) {
		case 1:
			return;
		case 2:
			ForthGuidanceData gdata = new ForthGuidanceData();
			// A move uses action word 3 in mode 2 and 5 in mode 3, with no button word.
			gdata.setActionWord(3);
			gdata.setXWord((int) dst.getX());
			gdata.setYWord((int) dst.getY());
			sendPkt.setGuidanceAction(gdata);
			break;
		case 3:
			gdata = new ForthGuidanceData();
			gdata.setActionWord(5);
			gdata.setXWord((int) dst.getX());
			gdata.setYWord((int) dst.getY());
			sendPkt.setGuidanceAction(gdata);
			break;
		default:
			sendPkt.setMouseMove((int) dst.getX(), (int) dst.getY());
			break;
		}
		
		try {
			forthCon.send(sendPkt);
		} catch (ForthConIOException ex) {
			logger.log(Level.WARNING, Messages
					.getString("MouseInputListener.LogMsgErrorSendMouseMoved"),
					ex);
		} catch (ForthConClosedException ex) {
			logger.log(Level.WARNING, Messages
					.getString("MouseInputListener.LogMsgErrorSendMouseMoved"),
					ex);
		}
	}

	public void mouseDragged(MouseEvent e) {
		Point2D dst = null;

		dst = new Point2D.Float(e.getX(), e.getY());
		if (transform != null) {
			try {
				// Passing dst as the destination reuses the point; unlike mouseMoved, dragging
				// does not update x and y.
				dst = transform.inverseTransform(dst, dst);
			} catch (NoninvertibleTransformException ex) {
				logger.log(Level.WARNING, Messages
						.getString("MouseInputListener.LogMsgErrorTransformCoords"),
						ex);
			}
		}

		switch (view.getViewMode()) {
		case 1:
			return;
		case 2:
			ForthGuidanceData gdata = new ForthGuidanceData();
			// Unlike a move, a drag carries the held-button mask and the press action words.
			gdata.setButtonWord(buttonsPressed);
			gdata.setActionWord(4);
			gdata.setXWord((int) dst.getX());
			gdata.setYWord((int) dst.getY());
			sendPkt.setGuidanceAction(gdata);
			break;
		case 3:
			gdata = new ForthGuidanceData();
			gdata.setButtonWord(buttonsPressed);
			gdata.setActionWord(6);
			gdata.setXWord((int) dst.getX());
			gdata.setYWord((int) dst.getY());
			sendPkt.setGuidanceAction(gdata);
			break;
		default:
			// Outside guidance modes a drag is sent as a plain move; the held buttons come from
			// the earlier press packet.
			sendPkt.setMouseMove((int) dst.getX(), (int) dst.getY());
			break;
		}
		
		try {
			forthCon.send(sendPkt);
		} catch (ForthConIOException ex) {
			logger.log(Level.WARNING, Messages
					.getString("MouseInputListener.LogMsgErrorSendMouseDragged"),
					ex);
		} catch (ForthConClosedException ex) {
			logger.log(Level.WARNING, Messages
					.getString("MouseInputListener.LogMsgErrorSendMouseDragged"),
					ex);
		}
	}

	/**
	 * Wheel events are accepted but ignored.
	 */
	public synchronized void mouseWheelMoved(MouseWheelEvent e) {
	}


	public AffineTransform getTransform() {
		return transform;
	}

	public void setTransform(AffineTransform tx) {
		this.transform = tx;
	}

	/**
	 * Maps menu choices 1 to 5 onto action words 0, 1, 2, 7 and 8, and any other value sends
	 * nothing. A mode 1 release must come first, since guidanceAction is null until then. Choice 1
	 * also clears the button word.
	 */
	public void sendGuidanceAction(int action) {
		switch (action) {
		case 1:
				guidanceAction.setButtonWord(0);
				guidanceAction.setActionWord(0);
			
			break;
		case 2:
			guidanceAction.setActionWord(1);
			break;
		case 3:
			guidanceAction.setActionWord(2);
			break;
		case 4:
			guidanceAction.setActionWord(7);
			break;
		case 5:
			guidanceAction.setActionWord(8);
			break;
		default:
			return;
		}
		// The same guidanceAction object is updated and resent, so repeated choices reuse the
		// recorded position.
		sendPkt.setGuidanceAction(guidanceAction);
		try {			
			forthCon.send(sendPkt);
		} catch (ForthConIOException ex) {
			logger.log(Level.WARNING, Messages
					.getString("MouseInputListener.LogMsgErrorSendMouseReleased"),
					ex);
		} catch (ForthConClosedException ex) {
			logger.log(Level.WARNING, Messages
					.getString("MouseInputListener.LogMsgErrorSendMouseReleased"),
					ex);
		}		
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

}

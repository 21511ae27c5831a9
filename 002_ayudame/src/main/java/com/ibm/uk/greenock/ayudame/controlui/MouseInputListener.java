/*
 * Turns Swing mouse events from the display panel into SessionModel press, release, move and drag
 * calls. Each point is first mapped through the inverse of the optional transform, then dropped if
 * boundaries are set and it falls outside them. Press and release keep a shared bit mask of held
 * buttons, which drag events reuse.
 */
package com.ibm.uk.greenock.ayudame.controlui;

import com.ibm.uk.greenock.ayudame.app.Messages;
import com.ibm.uk.greenock.ayudame.app.SessionModel;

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
 * Adapter to generate mouse specific events.
 */
public class MouseInputListener extends MouseInputAdapter implements
	MouseWheelListener {

	/**
	 * While false, every event is forwarded whatever its coordinates; setBoundaries turns the
	 * check on and clearBoundaries turns it off.
	 */
	private boolean areBoundariesSet = false;

	private int maxX;

	private int maxY;

	/**
	 * Last position from a mouse move in remote coordinates, starting at 10,10; presses and drags
	 * do not change it.
	 */
	private int x = 10;

	private int y = 10;

	private int localX = 0;

	private int localY = 0;

	private Point2D mousePoint;

	/**
	 * Bit mask of held buttons: BUTTON1 adds 4, BUTTON2 adds 2, BUTTON3 adds 1, so left and right
	 * held together give 5.
	 */
	private int buttonsPressed = 0x0;

	private AffineTransform transform = null;

	private static Logger logger = Logger.getLogger(MouseInputListener.class.getName());

	static String copyright() {
		return "\n\nCopyright Sample Holdings 2007,2009.\n\n";
	}

	/**
	 * Create a mouse listener.
	 * 
	 * @param inTransform
	 * The transform whose inverse is applied to mouse coordinates, or null.
	 */
	public MouseInputListener(AffineTransform inTransform) {
		transform = inTransform;
		mousePoint = new Point2D.Double(0, 0);
	}

	/**
	 * Default return function for mouse pressed events.
	 * 
	 * @param event
	 * The event that occurred.
	 */
	public synchronized void mousePressed(MouseEvent event) {
		switch (event.getButton()) {
		case MouseEvent.BUTTON1: {
			buttonsPressed |= 4;
			break;
		}
		case MouseEvent.BUTTON2: {
			buttonsPressed |= 2;
			break;
		}
		case MouseEvent.BUTTON3: {
			buttonsPressed |= 1;
			break;
		}
		}
		
		localX = event.getX();
		localY = event.getY();
		mousePoint.setLocation(localX, localY);
		if(transform != null) {
			try {
				// With a null destination a new point is returned; if the transform cannot be
				// inverted, mousePoint keeps the raw panel coordinates and the event is still
				// sent.
				mousePoint = transform.inverseTransform(mousePoint, null);
			} catch(NoninvertibleTransformException ex) {
				logger.log(Level.WARNING, Messages.getString("MouseInputListener.LogMsgErrorTransformCoords"), ex);
			}
		}
		
		
		// Any click count above one is reported as a double click.
		boolean doubleClicked = (event.getClickCount() > 1) ? true : false;
		// The bounds test is strict and checks only the upper edges: with maxX 800, x 799 is sent
		// but 800 is not.
		if (!areBoundariesSet
			|| (areBoundariesSet && mousePoint.getX() < maxX && mousePoint
				.getY() < maxY)) {
			// The cast truncates toward zero, so 12.7 is sent as 12. The whole mask goes out, so
			// any buttons already held are included.
			SessionModel.INSTANCE.sendMousePress((int)mousePoint.getX(), (int)mousePoint.getY(), buttonsPressed,
					doubleClicked);
		}
	}

	/**
	 * Default return function for mouse released events.
	 * 
	 * @param event
	 * The event that occurred.
	 */
	public synchronized void mouseReleased(MouseEvent event) {
		// Unlike a press, a release sends only the bit of the button released; a button other than
		// the first three gives 0.
		int button = 0x0;
		switch (event.getButton()) {
		case MouseEvent.BUTTON1: {
			button = 4;
			break;
		}
		case MouseEvent.BUTTON2: {
			button = 2;
			break;
		}
		case MouseEvent.BUTTON3: {
			button = 1;
			break;
		}
		}
		
		localX = event.getX();
		localY = event.getY();
		mousePoint.setLocation(localX, localY);
		if(transform != null) {
			try {
				mousePoint = transform.inverseTransform(mousePoint, null);
			} catch(NoninvertibleTransformException ex) {
				logger.log(Level.WARNING, Messages.getString("MouseInputListener.LogMsgErrorTransformCoords"), ex);
			}
		}
		if (!areBoundariesSet
			|| (areBoundariesSet && mousePoint.getX() < maxX && mousePoint
				.getY() < maxY)) {
			SessionModel.INSTANCE.sendMouseRelease((int)mousePoint.getX(), (int)mousePoint.getY(), button);
		}
		// The bit is cleared even when the release fell outside the bounds and was not sent, so a
		// button cannot stay marked as held.
		buttonsPressed &= ~button;
	}

	/**
	 * Default return function for mouse moved events.
	 * 
	 * @param event
	 * The event that occurred.
	 */
	public void mouseMoved(MouseEvent event) {
		
		localX = event.getX();
		localY = event.getY();
		mousePoint.setLocation(localX, localY);
		if(transform != null) {
			try {
				mousePoint = transform.inverseTransform(mousePoint, null);
			} catch(NoninvertibleTransformException ex) {
				logger.log(Level.WARNING, Messages.getString("MouseInputListener.LogMsgErrorTransformCoords"), ex);
			}
		}
		// These are what getX and getY return.
		x = (int) mousePoint.getX();
		y = (int) mousePoint.getY();
		
		if (!areBoundariesSet
				|| (areBoundariesSet && mousePoint.getX() < maxX && mousePoint
					.getY() < maxY)) {
				SessionModel.INSTANCE.sendMouseMove((int) mousePoint.getX(),
						(int) mousePoint.getY());
			}
		
	}

	/**
	 * Default return function for mouse dragged events.
	 * 
	 * @param event
	 * The event that occurred.
	 */
	public void mouseDragged(MouseEvent event) {
		
		localX = event.getX();
		localY = event.getY();
		mousePoint.setLocation(localX, localY);
	
		if(transform != null) {
			try {
				// Passing mousePoint as the destination overwrites it in place instead of
				// allocating a new point.
				mousePoint = transform.inverseTransform(mousePoint, mousePoint);
			} catch(NoninvertibleTransformException ex) {
				logger.log(Level.WARNING, Messages.getString("MouseInputListener.LogMsgErrorTransformCoords"), ex);
			}
		}
		if (!areBoundariesSet
			|| (areBoundariesSet && mousePoint.getX() < maxX && mousePoint
				.getY() < maxY)) {
			SessionModel.INSTANCE.sendMouseDrag((int)mousePoint.getX(), (int)mousePoint.getY(), buttonsPressed);
		}
	}

	/**
	 * Mouse wheel events are ignored.
	 * 
	 * @param event
	 * The event that occurred.
	 */
	public synchronized void mouseWheelMoved(MouseWheelEvent event) {
	}

	/**
	 * Get the {@link AffineTransform} used to transform mouse coordinates
	 * 
	 * @return AffineTransform
	 */
	public AffineTransform getTransform() {
		return transform;
	}

	/**
	 * Set the {@link AffineTransform} used to transform mouse coordinates
	 * 
	 * @param transform
	 */
	public void setTransform(AffineTransform transform) {
		this.transform = transform;
	}
	
	public int getX() {
		return x;
	}
	
	public int getY() {
		return y;
	}
	
	/**
	 * Points at or beyond maxX or maxY are dropped from now on.
	 */
	public void setBoundaries(int maxX, int maxY) {
		this.maxX = maxX;
		this.maxY = maxY;
		areBoundariesSet = true;
	}

	/**
	 * The old maximums are kept but no longer checked.
	 */
	public void clearBoundaries() {
		areBoundariesSet = false;
	}
	
	public int getLocalX() {
		return localX;
	}

	/**
	 * The value is overwritten by the next mouse event.
	 */
	public void setLocalX(int localX) {
		this.localX = localX;
	}

	public int getLocalY() {
		return localY;
	}

	public void setLocalY(int localY) {
		this.localY = localY;
	}
}

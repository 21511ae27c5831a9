package com.ibm.uk.greenock.ayudame.gui;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * This class can be used to implement the mouse looking system within
 * a component. The scrollable component must implement a suitable
 * method for scroilling as supported by a java.awt.Component. This
 * class generates the a swing Timer for repeated scrolling and
 * watches screen edges for the mouse movement.
 */
public class MouseLookScroller implements MouseMotionListener,
	MouseListener {

	/** The border size used to detect when the mouse is in that border  */
	public static final int BORDERSIZE = 50; // pixels

	/** The component that supports scrolling (i.e. implements the scrollRectToVisible method.  */
	private JComponent jScrollable = null;

	/** A timer used for continuous scrolling. */
	private Timer scrollingTimer;

	/** At any one time on task should be repeatedly called. */
	private ScrollTask currentScrollTask = null;

	// flag to show bar draws
	private boolean scrollingUp = false;
	/**
	 * These flags only tell the component which bars to paint. stop and mouseLook always reset all
	 * four together.
	 */
	private boolean scrollingRight = false;
	private boolean scrollingDown = false;
	private boolean scrollingLeft = false;


	/** Default constructor, no jScrollable set.  */
	public MouseLookScroller() {
		super();
	}

	public MouseLookScroller(JComponent scrollable) {
		super();
		this.jScrollable = scrollable;
	}

	/** In case the scrolling times is still running.  */
	protected void finalize() throws Throwable {
		// Stops the Swing timer if this listener is finalized while scrolling is still active.
		stop();
		super.finalize();
	}

	/** Stop scrolling and remove timer.  */
	public void stop() {

		// Repaints only when some bar was showing, so repeated calls while the mouse is away from
		// the edges cause no extra repaints.
		if (this.scrollingUp | this.scrollingDown | this.scrollingLeft | this.scrollingRight) {
			this.scrollingUp = (this.scrollingRight = (this.scrollingDown = (this.scrollingLeft = false)));
			if (this.jScrollable != null) this.jScrollable.repaint();
		}
		if (this.scrollingTimer != null) this.scrollingTimer.stop();
		// mouseLook treats a null timer as "no task running" and creates a fresh timer and task
		// the next time the mouse enters a border.
		this.scrollingTimer = null;
		this.currentScrollTask = null;
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
	 */
	public void mouseMoved(MouseEvent e) {
		// Moving and dragging both run the same edge check.
		this.mouseLook(e);
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
	 */
	public void mouseDragged(MouseEvent e) {
		this.mouseLook(e);
	}

	/*
	 * (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	public void mouseExited(MouseEvent e) {
		// Leaving the component always ends scrolling and hides the bars.
		this.stop();
	}

	// just empty functions
	public void mouseClicked(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}

	/**
	 * Gets the jScrollable component linked to this MouseLookScroller.
	 * @return the jScrollable linked to this MouseLookScroller.
	 */
	public JComponent getScrollable() {
		return jScrollable;
	}

	/**
	 * Sets the jScrollable component for this MouseLookScroller.
	 * @param scrollable the jScrollable to set.
	 */
	public void setScrollable(JComponent scrollable) {
		this.jScrollable = scrollable;
	}

	/**
	 * Calculates where the mouse is and if it is less than BORDERSIZE
	 * from the edges of the window then scrolling is needed, mouse
	 * listeners are called for each mouse move or drag...
	 * @param e the details of the MouseMoved/Dragged action.
	 */
	private void mouseLook(MouseEvent e) {

		if (this.jScrollable != null) {
			// make sure the rectangle is the rectangle that
			// we are actually see on the screen
			Rectangle rect = this.jScrollable.getVisibleRect();

			// calculate where the mouse is in relation to the scrollable
			int x = e.getX() - (int) rect.getMinX();
			// Event coordinates are in the component's full space; subtracting the visible origin
			// gives a position inside the visible area. With the view at y=400 and the mouse at
			// y=420, y is 20.
			int y = e.getY() - (int) rect.getMinY();

			// if the mouse is not near a border then make sure
			// no scrolling happens
			if (!(y < BORDERSIZE | y > rect.getHeight()-BORDERSIZE
				| x < BORDERSIZE | x > rect.getWidth()-BORDERSIZE)) {

				this.stop();

				// here we know the mouse could be hovering near an edge
			} else {

				// Cleared on every move, so only the edges the mouse is near now are flagged.
				this.scrollingUp = (this.scrollingRight = (this.scrollingDown = (this.scrollingLeft = false)));

				// handle the up/down scrolling
				if (y < BORDERSIZE ) {

					// see if we need to make a new timer
					if (this.scrollingTimer == null) {
						// y - BORDERSIZE is negative, and larger the nearer the mouse is to the
						// edge. For example, y=20 scrolls by -30 pixels per tick.
						this.currentScrollTask = new ScrollTask(0, y - BORDERSIZE);
						// Swing timers repeat by default and fire on the event thread, so this
						// scrolls every 100 ms. At -30 per tick that is 300 pixels a second.
						this.scrollingTimer = new Timer(100, this.currentScrollTask);
						this.scrollingTimer.start();
					} else {
						this.currentScrollTask.setAmountY(y - BORDERSIZE);
					}
					this.scrollingUp = true;

				} else if (y > rect.getHeight()-BORDERSIZE) {

					// see if we need to make a new timer
					if (this.scrollingTimer == null) {
						// The result is positive. With a height of 300 and y=290, the step is
						// 290-250=40 pixels down.
						this.currentScrollTask = new ScrollTask(0, y - ((int) rect.getHeight()-BORDERSIZE));
						this.scrollingTimer = new Timer(100, this.currentScrollTask);
						this.scrollingTimer.start();
					} else {
						this.currentScrollTask.setAmountY(y - ((int) rect.getHeight()-BORDERSIZE));
					}
					this.scrollingDown = true;

				} else if (this.scrollingTimer != null) {
					// When the mouse is on a side border only, vertical motion stops but the timer
					// keeps running for the horizontal scroll.
					this.currentScrollTask.setAmountY(0);
				}

				// handle left/right
				if (x < BORDERSIZE ) {

					// see if we need to make a new timer
					if (this.scrollingTimer == null) {
						// One task serves both axes. If the vertical branch already started a
						// timer, only amountX is updated below, so corners scroll diagonally.
						this.currentScrollTask = new ScrollTask(x - BORDERSIZE, 0);
						this.scrollingTimer = new Timer(100, this.currentScrollTask);
						this.scrollingTimer.start();
					} else {
						this.currentScrollTask.setAmountX(x - BORDERSIZE);
					}
					this.scrollingLeft = true;

				} else if (x > rect.getWidth()-BORDERSIZE) {

					// see if we need to make a new timer
					if (this.scrollingTimer == null) {
						this.currentScrollTask = new ScrollTask(x - ((int) rect.getWidth()-BORDERSIZE), 0);
						this.scrollingTimer = new Timer(100, this.currentScrollTask);
						this.scrollingTimer.start();
					} else {
						this.currentScrollTask.setAmountX(x - ((int) rect.getWidth()-BORDERSIZE));
					}
					this.scrollingRight = true;

				} else if (this.scrollingTimer != null) {
					this.currentScrollTask.setAmountX(0);
				}

				// let the jScrollable know that the scrolling bars need redrawing
				this.jScrollable.repaint();
			}
		}
	}

	/**
	 * Method to find out is the component should be drawing a bar for
	 * scrolling down.
	 * @return is this component should draw a scroll down bar.
	 */
	public boolean isScrollingDown() {
		return scrollingDown;
	}

	/**
	 * Method to find out is the component should be drawing a bar for
	 * scrolling left.
	 * @return is this component should draw a scroll left bar.
	 */
	public boolean isScrollingLeft() {
		return scrollingLeft;
	}

	/**
	 * Method to find out is the component should be drawing a bar for
	 * scrolling right.
	 * @return is this component should draw a scroll right bar.
	 */
	public boolean isScrollingRight() {
		return scrollingRight;
	}

	/**
	 * Method to find out is the component should be drawing a bar for
	 * scrolling up.
	 * @return is this component should draw a scroll up bar.
	 */
	public boolean isScrollingUp() {
		return scrollingUp;
	}

	/*
	 * This class implements the ActionListener for the timer and
	 * manages the scrolling.
	 */
	private class ScrollTask implements ActionListener {

		// scroll amounts
		private int amountX, amountY;

		/**
		 * Constructor for a ScrollTask that will scrolls by the
		 * specified amounts every time its actionPerformed method is fired.
		 * @param amountX amount to scroll left/right.
		 * @param amountY amount to scroll up/down.
		 */
		public ScrollTask(int amountX, int amountY) {
			super();
			this.amountX = amountX;
			this.amountY = amountY;
		}

		/*
		 * (non-Javadoc)
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent event) {
			// Shifts the current view by the amounts and asks the component to bring that area
			// into view. When both amounts are zero the timer still fires but nothing moves.
			Rectangle rect = jScrollable.getVisibleRect();
			rect.x += this.amountX;
			rect.y += this.amountY;
			jScrollable.scrollRectToVisible(rect);
		}

		/**
		 * @return the amountX
		 */
		public int getAmountX() {
			return amountX;
		}

		/**
		 * @param amountX the amountX to set
		 */
		public void setAmountX(int amountX) {
			this.amountX = amountX;
		}

		/**
		 * @return the amountY
		 */
		public int getAmountY() {
			return amountY;
		}

		/**
		 * @param amountY the amountY to set
		 */
		public void setAmountY(int amountY) {
			this.amountY = amountY;
		}
	}
}

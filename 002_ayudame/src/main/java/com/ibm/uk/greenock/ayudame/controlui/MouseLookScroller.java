package com.ibm.uk.greenock.ayudame.controlui;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * The MouseLookScroller can be attached to any JComponent that possesses
 * the ability to be "scrolled" in relation to its visible rectangle.
 *
 */
public class MouseLookScroller implements MouseMotionListener, MouseListener {
	/** Width in pixels of the scroll zones along each edge of the visible
	 * rectangle.
	 */
	public static final int BORDERSIZE = 50;

	/**
	 * May stay null; mouse events are then ignored and nothing scrolls.
	 */
	private JComponent scrollable = null;
	private Timer scrollingTimer;
	/**
	 * Non-null exactly while scrollingTimer is non-null; stop() clears both together.
	 */
	private ScrollTask currentScrollTask = null;
	
	/**
	 * These flags only tell painting which bars to show; they do not drive the timer.
	 */
	private boolean scrollingUp = false;
	private boolean scrollingRight = false;
	private boolean scrollingDown = false;
	private boolean scrollingLeft = false;

	
	/**
	 * Convenience method - returns the copyright string.
	 */
	static String copyright() {
		return "\n\nCopyright Sample Labs 2007,2009.\n\n";
	}
	

    /**
     * Constructs a new MouseLookScroller without a JComponent to listen
     * for "mouse look" for scrolling of the visible portion.
     */
    public MouseLookScroller() {
    }
    
    /**
     * Constructs a new MouseLookScroller specifying a JComponent to
     * listen for "mouse look".  This component is the one that is then
     * scrolled within its parent's JViewport.
     */
    public MouseLookScroller(JComponent scrollable) {
    	this.scrollable = scrollable;
    }
    
    
    /**
     * Attempts to make sure the Timer is stopped if the object is
     * garbage collected.
     */
    protected void finalize() throws Throwable {
    	// The Swing Timer keeps firing on its own thread until stopped, so dropping the reference
    	// alone would not halt scrolling.
    	this.stop();
    	super.finalize();
    }
    
    /**
     * Clears the internal timer reference and stops a timer that is still
     * running.
     */
    public void stop() {
    	// Repaint only when a bar was showing, so the bars are cleared without extra repaints
    	// otherwise.
    	if (scrollingUp || scrollingDown ||
    			scrollingLeft || scrollingRight) {
        	scrollingUp = false;
        	scrollingRight = false;
        	scrollingDown = false;
        	scrollingLeft = false;
        	if (this.scrollable != null) {
        		this.scrollable.repaint();
        	}
    	}
    	if (this.scrollingTimer != null) {
    		this.scrollingTimer.stop();
    	}
    	this.scrollingTimer = null;
    	this.currentScrollTask = null;
    }

    
    public void mouseMoved(MouseEvent e) {
    	this.mouseLook(e);
    }
    
    public void mouseDragged(MouseEvent e) {
    	this.mouseLook(e);
    }


	public void mouseClicked(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}

	/**
	 * Leaving the component ends any scrolling in progress.
	 */
	public void mouseExited(MouseEvent e) {
		this.stop();
	}
	
	

	public JComponent getScrollable() {
		return scrollable;
	}

	public void setScrollable(JComponent scrollable) {
		this.scrollable = scrollable;
	}

	private void mouseLook(MouseEvent e) {
		if (scrollable != null) {
			Rectangle visibleRect = scrollable.getVisibleRect();
			// Converts to coordinates relative to the visible rectangle, since event coordinates
			// are in the whole component.
			int x = e.getX() - (int) visibleRect.getMinX();
			int y = e.getY() - (int) visibleRect.getMinY();
			// Zones are BORDERSIZE wide; with a 400 high view, y below 50 scrolls up and y above
			// 350 scrolls down.
			if (y < BORDERSIZE || y > (visibleRect.getHeight() - BORDERSIZE) ||
			  x < BORDERSIZE || x > (visibleRect.getWidth() - BORDERSIZE)) {
				/* The mouse event was supposed to occur in one of the
				 * "scroll zones".
				 */
				this.scrollingUp = false;
				this.scrollingRight = false;
				this.scrollingDown = false;
				this.scrollingLeft = false;
				if (y < BORDERSIZE) {
					if (this.scrollingTimer == null) {
						// Speed grows with depth into the zone: y = 10 gives -40 pixels per tick,
						// y = 49 gives -1.
						this.currentScrollTask = new ScrollTask(
								0,
								y - BORDERSIZE);
						// One timer, ticking every 100 ms, is shared by both axes; later moves
						// only change the task amounts.
						this.scrollingTimer =
							new Timer(100, this.currentScrollTask);
						this.scrollingTimer.start();
					} else {
						this.currentScrollTask.setAmountY(y - BORDERSIZE);
					}
					this.scrollingUp = true;
				} else if (y > (visibleRect.getHeight() - BORDERSIZE)) {
					if (this.scrollingTimer == null) {
						this.currentScrollTask = new ScrollTask(
								0,
								y - ((int) visibleRect.getHeight() - BORDERSIZE));
						this.scrollingTimer =
							new Timer(100, this.currentScrollTask);
						this.scrollingTimer.start();
					} else {
						this.currentScrollTask.setAmountY(
								y - ((int) visibleRect.getHeight() - BORDERSIZE));
					}
					this.scrollingDown = true;
				} else if (scrollingTimer != null) {
					this.currentScrollTask.setAmountY(0);
				}
				if (x < BORDERSIZE) {
					if (this.scrollingTimer == null) {
						this.currentScrollTask = new ScrollTask(
								x - BORDERSIZE,
								0);
						this.scrollingTimer =
							new Timer(100, this.currentScrollTask);
						this.scrollingTimer.start();
					} else {
						this.currentScrollTask.setAmountX(x - BORDERSIZE);
					}
					this.scrollingLeft = true;
				} else if (x > (visibleRect.getWidth() - BORDERSIZE)) {
					if (this.scrollingTimer == null) {
						// With width 400, x = 390 gives 390 - 350 = 40 pixels right per tick.
						this.currentScrollTask = new ScrollTask(
								x - ((int) visibleRect.getWidth() - BORDERSIZE),
								0);
						this.scrollingTimer =
							new Timer(100, this.currentScrollTask);
						this.scrollingTimer.start();
					} else {
						this.currentScrollTask.setAmountX(
								x - ((int) visibleRect.getWidth() - BORDERSIZE));
					}
					this.scrollingRight = true;
				} else if (scrollingTimer != null) {
					this.currentScrollTask.setAmountX(0);
				}
				scrollable.repaint();
			} else {
				// Back in the central area: clears the flags and discards the timer.
				this.stop();
			}
		}
	}

	public boolean isScrollingDown() {
		return scrollingDown;
	}

	public boolean isScrollingLeft() {
		return scrollingLeft;
	}

	public boolean isScrollingRight() {
		return scrollingRight;
	}

	public boolean isScrollingUp() {
		return scrollingUp;
	}

	/**
	 * An ActionListener that will scroll the JComponent by a certain amount
	 * for every "tick" that goes by provided the user has the mouse "lingering"
	 * just inside the scroll zones.
	 */
	private class ScrollTask implements ActionListener {
		private int amountX;
		private int amountY;
		
		
		public ScrollTask(int amountX, int amountY) {
			this.amountX = amountX;
			this.amountY = amountY;
		}
		
		/**
		 * Runs on the event thread each tick; scrollRectToVisible on the shifted rectangle moves
		 * the enclosing viewport, which clamps at the edges.
		 */
		public void actionPerformed(ActionEvent e) {
			Rectangle newRect = scrollable.getVisibleRect();
			newRect.x += this.amountX;
			newRect.y += this.amountY;
			scrollable.scrollRectToVisible(newRect);
		}

		public int getAmountX() {
			return amountX;
		}

		public void setAmountX(int amountX) {
			this.amountX = amountX;
		}

		public int getAmountY() {
			return amountY;
		}

		public void setAmountY(int amountY) {
			this.amountY = amountY;
		}
	}
}

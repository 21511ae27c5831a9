/*
 * Paints one scroll-zone indicator inside the given bounds. It draws a thin solid line along the
 * edge opposite the chosen direction, then a chevron arrow centred in the bounds, then a
 * translucent gradient over the whole area that grows stronger toward that direction. The arrow is
 * a fixed path of three chevrons around the origin, and the other directions are rotated copies
 * built once in static fields and shared by every call.
 */
package com.ibm.uk.greenock.ayudame.controlui;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Paints the little arrows that appear in the "mouse look borders" as well as
 * the gradient boxes around them.  These indicate that the application can
 * be "scrolled" in one or more directions.
 *
 */
public class MouseLookBars {
	/**
	 * Both gradient colours have the same RGB and differ only in alpha (50 against 150), so the
	 * gradient fades in opacity rather than in hue; the arrow colour is partly transparent too.
	 */
	private static final Color STARTCOLOUR = new Color(71, 119, 187, 50);
	private static final Color ENDCOLOUR = new Color(71, 119, 187, 150);
	private static final Color ARROWCOLOUR = new Color(0, 30, 220, 175);
	
	private static final int LINETHICKNESS = 2;
	
	
	/** Paint the "up" bar. */
	public static final int UP = 0;
	/** Paint the "down" bar. */
	public static final int DOWN = 1;
	/** Paint the "left" bar. */
	public static final int LEFT = 2;
	/** Paint the "right" bar. */
	public static final int RIGHT = 3;
	
	
	/**
	 * Convenience method - returns the copyright string.
	 */
	static String copyright() {
		return "\n\nCopyright Sample Labs 2007,2009.\n\n";
	}
	
	/**
	 * Paints the scroll area, taking the given direction and supposed "bounds"
	 * into account.
	 */
    public static void paintBar(Graphics2D g, int direction, Rectangle bounds) {
    	
		g.setColor(ENDCOLOUR);
    	// The arrow shapes are centred on the origin, so translating to the centre of bounds
    	// centres them; for bounds (0,0,100,50) the arrow lands at (50,25), with integer division
    	// dropping odd halves.
    	AffineTransform transform = new AffineTransform();
    	transform.translate(bounds.x + (bounds.width / 2),
    			bounds.y + (bounds.height / 2));
    	
		// Every branch of the switch assigns this, so it is never null when it reaches setPaint.
		GradientPaint gradient = null;
    	switch (direction) {
    		case UP:
    	    	// The line lies on the bottom edge, opposite the upward arrow; each case puts it
    	    	// on the edge facing away from its direction.
    	    	g.fillRect(
    	    			bounds.x,
    	    			(int) (bounds.y + bounds.height - LINETHICKNESS),
    	    			bounds.width,
    	    			LINETHICKNESS);
    	    	g.setColor(ARROWCOLOUR);
    	    	g.fill(transform.createTransformedShape(Arrow.UPARROW));
				// Both points share the same x, so the gradient runs only vertically: faint at the
				// bottom and strong at the top, where the arrow points.
				gradient = new GradientPaint(
						(float) bounds.getMaxX(),
						(float) bounds.getMaxY(),
						STARTCOLOUR,
						(float) bounds.getMaxX(),
						(float) bounds.getMinY(),
						ENDCOLOUR);
    			break;
    		case DOWN:
    	    	g.fillRect(
    	    			bounds.x,
    	    			bounds.y,
    	    			bounds.width,
    	    			LINETHICKNESS);
    	    	g.setColor(ARROWCOLOUR);
    	    	g.fill(transform.createTransformedShape(Arrow.DOWNARROW));
				gradient = new GradientPaint(
						(float) bounds.getMinX(),
						(float) bounds.getMinY(),
						STARTCOLOUR,
						(float) bounds.getMinX(),
						(float) bounds.getMaxY(),
						ENDCOLOUR);
    			break;
    		case LEFT:
    	    	g.fillRect(
    	    			(int) (bounds.x + bounds.width - LINETHICKNESS),
    	    			bounds.y,
    	    			LINETHICKNESS,
    	    			bounds.height);
				g.setColor(ARROWCOLOUR);
				g.fill(transform.createTransformedShape(Arrow.LEFTARROW));
				// The gradient runs horizontally from faint at the right edge to strong at the
				// left, matching the left arrow.
				gradient = new GradientPaint(
						(float) bounds.getMaxX(),
						(float) bounds.getMaxY(),
						STARTCOLOUR,
						(float) bounds.getMinX(),
						(float) bounds.getMaxY(),
						ENDCOLOUR);
    			break;
    		case RIGHT:
    	    	g.fillRect(
    	    			bounds.x,
    	    			bounds.y,
    	    			LINETHICKNESS,
    	    			bounds.height);
				g.setColor(ARROWCOLOUR);
				g.fill(transform.createTransformedShape(Arrow.RIGHTARROW));
				gradient = new GradientPaint(
						(float) bounds.getMinX(),
						(float) bounds.getMinY(),
						STARTCOLOUR,
						(float) bounds.getMaxX(),
						(float) bounds.getMinY(),
						ENDCOLOUR);
    			break;
	    	// Any direction other than the four constants is painted exactly as UP.
	    	default:
    	    	g.fillRect(
    	    			bounds.x,
    	    			(int) (bounds.y + bounds.height - LINETHICKNESS),
    	    			bounds.width,
    	    			LINETHICKNESS);
    	    	g.setColor(ARROWCOLOUR);
    	    	g.fill(transform.createTransformedShape(Arrow.UPARROW));
				gradient = new GradientPaint(
						(float) bounds.getMaxX(),
						(float) bounds.getMaxY(),
						STARTCOLOUR,
						(float) bounds.getMaxX(),
						(float) bounds.getMinY(),
						ENDCOLOUR);
	    		break;
    	}
		// The gradient is filled last and covers the line and arrow, but its translucent colours
		// leave them visible underneath.
		g.setPaint(gradient);
		g.fill(bounds);
    }
    
    /**
     * Shape of three stacked chevrons pointing upwards.  The other
     * orientations are rotated copies of it, built once.
     */
    private static class Arrow implements Shape {
    	/** Arrow pointing up. */
    	private static final Shape UPARROW = new Arrow();
    	/** Arrow pointing left. */
    	private static final Shape LEFTARROW =
    		AffineTransform.getRotateInstance(-Math.PI / 2)
    		.createTransformedShape(new Arrow());
    	/** Arrow pointing down. */
    	private static final Shape DOWNARROW =
    		AffineTransform.getRotateInstance(Math.PI)
    		.createTransformedShape(new Arrow());
    	/** Arrow pointing right. */
    	private static final Shape RIGHTARROW =
    		AffineTransform.getRotateInstance(Math.PI / 2)
    		.createTransformedShape(new Arrow());
    	
    	
    	/**
    	 * Built once in the constructor; every Shape method below delegates to it.
    	 */
    	private GeneralPath path = null;
    	private Arrow() {
    		this.path = new GeneralPath();
    		// Each of the three sub-paths is a chevron 20 wide with its point toward negative y,
    		// which is up on screen; they are offset by 10, so the whole arrow spans x -10..10 and
    		// y -15..15 around the origin.
    		path.moveTo(0, 10);
    		path.lineTo(10, 15);
    		path.lineTo(10, 10);
    		path.lineTo(0, 5);
    		path.lineTo(-10, 10);
    		path.lineTo(-10, 15);
    		path.lineTo(0, 10);
    		path.moveTo(0, 0);
    		path.lineTo(10, 5);
    		path.lineTo(10, 0);
    		path.lineTo(0, -5);
    		path.lineTo(-10, 0);
    		path.lineTo(-10, 5);
    		path.lineTo(0, 0);
    		path.moveTo(0, -10);
    		path.lineTo(10, -5);
    		path.lineTo(10, -10);
    		path.lineTo(0, -15);
    		path.lineTo(-10, -10);
    		path.lineTo(-10, -5);
    		path.lineTo(0, -10);
    	}

		/**
		 * Forwarding to the path lets AffineTransform and Graphics2D treat an Arrow like any other
		 * Shape, which the rotated copies and paintBar rely on.
		 */
		public boolean contains(double x, double y) {
			return this.path.contains(x, y);
		}

		public boolean contains(double x, double y, double w, double h) {
			return this.path.contains(x, y, w, h);
		}

		public boolean contains(Point2D p) {
			return this.path.contains(p);
		}

		public boolean contains(Rectangle2D r) {
			return this.path.contains(r);
		}

		public Rectangle getBounds() {
			return this.path.getBounds();
		}

		public Rectangle2D getBounds2D() {
			return this.path.getBounds2D();
		}

		public PathIterator getPathIterator(AffineTransform at) {
			return this.path.getPathIterator(at);
		}

		public PathIterator getPathIterator(AffineTransform at, double flatness) {
			return this.path.getPathIterator(at, flatness);
		}

		public boolean intersects(double x, double y, double w, double h) {
			return this.path.intersects(x, y, w, h);
		}

		public boolean intersects(Rectangle2D r) {
			return this.path.intersects(r);
		}
    }
}

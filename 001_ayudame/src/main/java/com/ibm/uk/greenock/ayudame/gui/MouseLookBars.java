package com.ibm.uk.greenock.ayudame.gui;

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
 * Used to create a bar that can be used to allow scrolling in a
 * specified direction - a convenience class.
 */
public class MouseLookBars {

	/**
	 * Both bar colours share the same blue and differ only in alpha, 50 against 150, so each bar
	 * fades from faint to stronger towards the edge it scrolls to.
	 */
	private static final Color STARTCOLOUR = new Color(71,119,187,50);
	private static final Color ENDCOLOUR = new Color(71,119,187,150);
	private static final Color ARROWCOLOUR = new Color(0,30,220,175);
	/**
	 * Width in pixels of the solid line drawn on the side of the bar that faces the content,
	 * opposite the screen edge.
	 */
	private static final int LINETHICKNESS = 2;

	// scrolling directions
	/** Constant representing scrolling upwards.*/
	public static final int UP = 0;

	/** Constant representing scrolling downwards.*/
	public static final int DOWN = 1;

	/** Constant representing scrolling left.*/
	public static final int LEFT = 2;

	/** Constant representing scrolling right.*/
	public static final int RIGHT = 3;

	/**
	 * Paints a GradientPaint to the given graphics context to
	 * fill the specified scrolling bar for the given direction.
	 * @param g the graphics context used to fill the scrolling bars.
	 * @param direction the direction of the scrolling bar to paint.
	 * @param rectangle the area of the scrolling bar.
	 */
	public static void paintBar(Graphics2D g, int direction, Rectangle rectangle) {

		// Every branch, including default, assigns paint, so it is always set before setPaint
		// below.
		GradientPaint paint; // the colour of the bar
		// The baseline uses this colour; each branch switches to ARROWCOLOUR only after drawing
		// its baseline.
		g.setColor(ENDCOLOUR);

		// create an affine tranform for this graphics context so we
		// can draw the appropriate arror graphic
		AffineTransform tx = new AffineTransform();
		// The arrow shapes are centred on the origin, so moving the origin to the rectangle's
		// centre centres the arrow. For example, (0,0,100,50) gives (50,25), using integer
		// division.
		tx.translate(rectangle.x + (rectangle.width/2),
			rectangle.y + (rectangle.height/2));

		// take action based on the scrolling direction
		switch (direction) {
			// The gradient runs from faint at maxY to opaque at minY, so the top edge, the
			// scrolling edge, is the strongest.
			case UP:
				// draw the baseline, the arrow graphic and set the
				// translucent to more opaque blue gradient
				g.fillRect(rectangle.x,rectangle.y + rectangle.height - LINETHICKNESS,
					rectangle.width, LINETHICKNESS);
				g.setColor(ARROWCOLOUR);
				g.fill(tx.createTransformedShape(Arrow.UPARROW));
				paint = new GradientPaint((float) rectangle.getMaxX(), (float) rectangle.getMaxY(),
					STARTCOLOUR, (float) rectangle.getMaxX(), (float) rectangle.getMinY(), ENDCOLOUR);
				break;
			case DOWN:
				// draw the baseline, the arrow graphic and set the
				// translucent to more opaque blue gradient
				g.fillRect(rectangle.x,rectangle.y, rectangle.width, LINETHICKNESS);
				g.setColor(ARROWCOLOUR);
				g.fill(tx.createTransformedShape(Arrow.DOWNARROW));
				paint = new GradientPaint((float) rectangle.getMinX(), (float) rectangle.getMinY(),
					STARTCOLOUR, (float) rectangle.getMinX(), (float) rectangle.getMaxY(), ENDCOLOUR);
				break;
			case LEFT:
				// draw the baseline, the arrow graphic and set the
				// translucent to more opaque blue gradient
				g.fillRect(rectangle.x + rectangle.width - LINETHICKNESS,
					rectangle.y, LINETHICKNESS, rectangle.height);
				g.setColor(ARROWCOLOUR);
				g.fill(tx.createTransformedShape(Arrow.LEFTARROW));
				paint = new GradientPaint((float) rectangle.getMaxX(), (float) rectangle.getMaxY(),
					STARTCOLOUR, (float) rectangle.getMinX(), (float) rectangle.getMaxY(), ENDCOLOUR);
				break;
			case RIGHT:
				// draw the baseline, the arrow graphic and set the
				// translucent to more opaque blue gradient
				g.fillRect(rectangle.x, rectangle.y, LINETHICKNESS, rectangle.height);
				g.setColor(ARROWCOLOUR);
				g.fill(tx.createTransformedShape(Arrow.RIGHTARROW));
				paint = new GradientPaint((float) rectangle.getMinX(), (float) rectangle.getMinY(),
					STARTCOLOUR,(float) rectangle.getMaxX(), (float) rectangle.getMinY(), ENDCOLOUR);
				break;
			// Any direction value other than the four constants is drawn as UP.
			default:
				// draw the baseline, the arrow graphic and set the
				// translucent to more opaque blue gradient
				g.fillRect(rectangle.x,rectangle.y + rectangle.height - LINETHICKNESS,
					rectangle.width, LINETHICKNESS);
				g.setColor(ARROWCOLOUR);
				g.fill(tx.createTransformedShape(Arrow.UPARROW));
				paint = new GradientPaint((float) rectangle.getMaxX(), (float) rectangle.getMaxY(),
					STARTCOLOUR, (float) rectangle.getMaxX(), (float) rectangle.getMinY(), ENDCOLOUR);
				break;
		}

		// set the correct colour mapping to the graphics context and
		// fill it
		g.setPaint(paint);
		// The gradient fills last, over the baseline and arrow; because its colours are
		// translucent, both still show through.
		g.fill(rectangle);
	}

	/*
	 * This class is a Shape implementation of an arrow made of three
	 * stacked chevrons.
	 * Points for drawing the first chevron:
	 * point		coord
	 *   0			 0,10
	 *   1			10,15
	 *   2			10,10
	 *   3			 0, 5
	 *   4			-10,10
	 *   5			-10,15
	 *   6			 0,10
	 *
	 */
	private static class Arrow implements Shape {

		// static final shapes for each direction
		/** An arrow that points up.*/
		private static final Shape UPARROW = new Arrow();

		/** An arrow that points left.*/
		private static final Shape LEFTARROW = AffineTransform.getRotateInstance(-(Math.PI)/2)
			.createTransformedShape(new Arrow());

		/** An arrow that points down.*/
		private static final Shape DOWNARROW = AffineTransform.getRotateInstance(Math.PI)
			.createTransformedShape(new Arrow());

		/** An arrow that points right.*/
		private static final Shape RIGHTARROW = AffineTransform.getRotateInstance((Math.PI)/2)
			.createTransformedShape(new Arrow());

		/**
		 * Holds all three chevrons; every Shape method below delegates to it, so the rotated
		 * copies behave the same way.
		 */
		private GeneralPath p = null;

		/**
		 * Each chevron spans x from -10 to 10, and the three together span y from -15 to 15, so
		 * the arrow is centred on the origin. Rotating about the origin and then translating to
		 * the bar's centre depends on this. The tips sit at the smaller y, which is up on screen.
		 */
		private Arrow() {
			this.p = new GeneralPath();
			this.p.moveTo(0,10f);
			this.p.lineTo(10f,15f);
			this.p.lineTo(10f,10f);
			this.p.lineTo(0,5f);
			this.p.lineTo(-10f,10f);
			this.p.lineTo(-10f,15f);
			this.p.lineTo(0,10f);

			// Second chevron: the first one moved up by 10.
			this.p.moveTo(0,0);
			this.p.lineTo(10f,5f);
			this.p.lineTo(10f,0);
			this.p.lineTo(0,-5f);
			this.p.lineTo(-10f,0);
			this.p.lineTo(-10f,5f);
			this.p.lineTo(0,0);

			// Third chevron: the first one moved up by 20.
			this.p.moveTo(0,-10f);
			this.p.lineTo(10f,-5f);
			this.p.lineTo(10f,-10f);
			this.p.lineTo(0,-15f);
			this.p.lineTo(-10f,-10f);
			this.p.lineTo(-10f,-5f);
			this.p.lineTo(0,-10f);
		}

		public PathIterator getPathIterator(AffineTransform t) {
			return p.getPathIterator(t);
		}

		public PathIterator getPathIterator(AffineTransform t, double f) {
			return p.getPathIterator(t,f);
		}

		public boolean intersects(double x, double y, double w, double h) {
			return p.intersects(x,y,w,h);
		}

		public boolean intersects(Rectangle2D r2D) {
			return p.intersects(r2D);
		}

		public boolean contains(double x, double y) {
			return p.contains(x,y);
		}

		public boolean contains(double x, double y, double w, double h) {
			return p.contains(x,y,w,h);
		}

		public boolean contains(Point2D pD2D) {
			return p.contains(pD2D);
		}

		public boolean contains(Rectangle2D r2D) {
			return p.contains(r2D);
		}

		public Rectangle getBounds() {
			return p.getBounds();
		}

		public Rectangle2D getBounds2D() {
			return p.getBounds2D();
		}
	}
}

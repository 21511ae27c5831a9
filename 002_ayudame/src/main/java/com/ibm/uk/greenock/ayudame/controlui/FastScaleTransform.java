package com.ibm.uk.greenock.ayudame.controlui;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

/**
 * Quick implementation of an affine transformation to do simple scaling for
 * remote control.
 */
public class FastScaleTransform extends AffineTransform {

	/** default serialiser ID */
	private static final long serialVersionUID = 11231332987L;

	/** scaling factor in X */
	private double quickScaleX;
	/** scaling factor in Y */
	private double quickScaleY;
	
	/**
	 * @return embedded copyright string
	 */
	static String copyright() {
		return "\n\nCopyright Acme Works 2007,2009.\n\n"; //$NON-NLS-1$
	}
	
	/**
	 * @see java.awt.geom.AffineTransform#inverseTransform(java.awt.geom.Point2D,
	 * java.awt.geom.Point2D)
	 */
	public Point2D inverseTransform(Point2D ptSrc, Point2D ptDst) 
		throws NoninvertibleTransformException {
        // Inverse mapping divides by the stored factors instead of inverting the matrix, for
        // example a point at x 300 with a 0.5 scale maps back to 600; a zero factor gives
        // infinity, not the declared exception.
        double x = ptSrc.getX()/quickScaleX;
        double y = ptSrc.getY()/quickScaleY;
        if (ptDst == null) {
            ptDst = new Point2D.Double();
        }
        ptDst.setLocation(x, y);
        return ptDst;
    }
	
	/**
	 * Set the transform to have the scaling factor passed by the parameter.
	 * @param sx x scaling factor
	 * @param sy y scaling factor
	 */
	public void setToScale(double sx, double sy) {
		super.setToScale(sx, sy);
		
		// The factors are stored so inverseTransform can skip the general matrix inverse.
		quickScaleX = sx;
		quickScaleY = sy;
	}
}

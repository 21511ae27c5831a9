package com.ibm.uk.greenock.ayudame.recorder;

import com.ibm.uk.greenock.ayudame.controlui.ColourModel8Bit;
import com.ibm.uk.greenock.ayudame.display.ScreenUpdatesBuffer;
import com.ibm.uk.greenock.ayudame.gui.MouseLookBars;
import com.ibm.uk.greenock.ayudame.gui.MouseLookScroller;
import com.ibm.uk.greenock.ayudame.input.MouseInputListener;
import com.ibm.uk.greenock.ayudame.protocol.forthv1.ForthScreenUpdate;
import com.ibm.uk.greenock.ayudame.recorder.videoexport.PicsExportThread;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.event.MouseListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;
import java.awt.image.SinglePixelPackedSampleModel;
import java.awt.image.VolatileImage;
import java.awt.image.WritableRaster;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * This is the JPanel that does the graphics in the playback
 */
public class PlayerDisplayPane extends JPanel implements Runnable
{
	private static final long serialVersionUID = -8492784178349682071L;

	public static final int DEPTH_8BIT = 8;

	public static final int DEPTH_16BIT = 16;

	public static final int DEPTH_24BIT = 24;

	public static final int DEPTH_32BIT = 32;

	private int[] screenBufferInt;

	private byte[] screenBufferByte;

	private BufferedImage screenImage = null;

	private VolatileImage backBuffer = null;

	private final Object backBufferLock = new Object();

	private final Object updatesLock = new Object();

	private AffineTransform transform = new AffineTransform();

	private int resX;

	private int resY;

	private int depth;
	
	private int scaleX=-1;

	private int scaleY=-1;

	private boolean clearScreen = true;

	private MouseLookScroller mouseLook = null;
	
	private ScreenUpdatesBuffer updatesBuffer;
	
	private boolean stopUpdates=false;
	/**
	 * This is a line of text that contains who is in control of the recording
	 */
	private String user = "";

	private JLabel textLabel = new JLabel();

	private PicsExportThread videoExport;

	
	public void run()
	{
		stopUpdates=false;
		ScreenUpdatesBuffer buffer=getUpdatesBuffer();
		while (!stopUpdates)
		{
			// Null results from the buffer are skipped, and the loop re-checks the stop flag.
			ForthScreenUpdate fsu=buffer.getNextUpdate();
			if(fsu!=null)
			{
				update(fsu);
			}
		}
	}
	
	public void stopUpdates()
	{
		// The flag is set before readers are released, so a woken run loop sees it and exits.
		stopUpdates=true;
		synchronized(updatesLock)
		{
			if(updatesBuffer!=null)
			{
				updatesBuffer.releaseReaders();
				// Dropping the buffer means a later getUpdatesBuffer or newScreenUpdate starts a
				// new, empty one.
				updatesBuffer=null;
			}
		}
	}
	
	public void newScreenUpdate(ForthScreenUpdate fsu)
	{
		getUpdatesBuffer().addScreenUpdate(fsu);
	}

	private ScreenUpdatesBuffer getUpdatesBuffer()
	{
		// Lazily creates the buffer under updatesLock, so the update source and the run loop
		// always share one instance.
		synchronized(updatesLock)
		{
			if(updatesBuffer==null)
				updatesBuffer=new ScreenUpdatesBuffer();
			return updatesBuffer;
		}
	}
	
	/**
	 * Creates a new PlayerDisplayPane that can be updated with playable project or live team files
	 */
	public PlayerDisplayPane()
	{
		setOpaque(true);
		add(textLabel, BorderLayout.CENTER);
	}
	
/**
 * Used on exporting network records to pictures
 * @param videoExport
 */
	public void setVideoExport(PicsExportThread videoExport)
	{
		this.videoExport=videoExport;
	}

	/**
	 * This installs a navigation pane that allows scrolling around the screen with the mouse dragging the screen.
	 * This changes the 'mouse cursor'.
	 * Ensure the screen scale size has been set first
	 * @param mouseLook The scrolling mouse look
	 */
	public void setMouseLookScroller(MouseLookScroller mouseLook)
	{
		// just remove any existing mouse scroller this one is different
		if(this.mouseLook!=null)
		{
			removeMouseMotionListener(this.mouseLook);
			removeMouseListener(this.mouseLook);
		}
		this.mouseLook = mouseLook;
		addMouseMotionListener(this.mouseLook);
		addMouseListener(this.mouseLook);
	}
	
	/**
	 * Removes the mouse look scroller and its controls if required
	 */
	public void removeMouseLookScroller()
	{
		if(mouseLook!=null)
		{
			removeMouseMotionListener(mouseLook);
			removeMouseListener(mouseLook);
			mouseLook = null;
		}
	}

	/**
	 * Updates the screenBuffer with the changes to the screen and updates the backBuffer at the same time to
	 * ensure responsiveness. This can be updated with blocks of data/full screen data from recording files
	 * or from the socket based screen sharing
	 * @param update The package of screen updates
	 */
	public void update(ForthScreenUpdate update)
	{
		try
		{
		// A change in resolution or depth rebuilds the pixel arrays, image, back buffer and scale
		// before this update is applied. If the depth is not 8 or 24, the update is dropped.
		if (update.getResXWord() != resX || update.getResYWord() != resY || update.getDepthByte() != depth)
		{
			resX = update.getResXWord();
			resY = update.getResYWord();
			depth = update.getDepthByte();
			boolean ret=changeResOrDepth(update);
			if (!ret)
				return;
		}
		// 1 is a full screen update, 3 a block update
		if (clearScreen) 
		{
			if (update.getTypeByte() != 1)
				return;
		}

		if (update.getTypeByte() == 1)
		{
			copyFullScreenBuffer(update);
			updateBackBuffer(-1, -1, -1);
			repaint();
		}
		else if (update.getTypeByte() == 3)
		{
			if(screenImage!=null)
			{
				if(screenImage!=null)
				{
					int[] blkPos=copyBlocksToScreenBuffer(update);
					updateBackBuffer(blkPos[0], blkPos[1], blkPos[2]);
					repaint();
				}
			}
		}
		}
		catch(NullPointerException npe)
		{
			npe.printStackTrace();
		}

	}

/**
 * Used in export using playback
 * @param update
 * @param position
 */
	public void update(ForthScreenUpdate update, long position)
	{
		update(update);
		if(videoExport!=null)
		{
			// Each exported frame is a snapshot of the back buffer after this update, so it
			// carries the scale and quality hints set while video export is active.
			videoExport.addEntry(backBuffer.getSnapshot(), position);
		}

	}

	private void updateBackBuffer(int startX, int startY, int width)
	{
		synchronized(backBufferLock)
		{
		//Nothing to draw on until the backBuffer is set up
		if(backBuffer==null)
			return;
		do
		{
			if (backBuffer == null)
			{
				createBackBuffer();
			}

			// A back buffer that is incompatible with the current graphics configuration, or sized
			// differently from the requested scale, is rebuilt before drawing.
			int valid = backBuffer.validate(getGraphicsConfiguration());
			if (valid == VolatileImage.IMAGE_INCOMPATIBLE)
			{
				createBackBuffer();
			}
			else if(scaleX!=-1 && scaleY!=-1)
			{
				if(scaleX!=backBuffer.getWidth()||scaleY!=backBuffer.getHeight())
					createBackBuffer();
			}

			int i=0;
			// Waits at most 20 x 10 ms, about 200 ms, for a back buffer to exist.
			while(backBuffer==null)
			{
				if(i==20)
				{
					break;
				}
				try
				{
					Thread.sleep(10);
					i++;
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
					return;
				}
			}
			synchronized(backBuffer)
			{
				Graphics2D currentGraphics = backBuffer.createGraphics();
				
				if(backBuffer==null)
				{
					System.out.println("backBuffer==null - after createGraphics");
				}
				
				if (transform != null)
				{
					currentGraphics.setTransform(transform);
					if(videoExport!=null)
					{
						currentGraphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
						currentGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
						currentGraphics.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
						currentGraphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
						currentGraphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
						currentGraphics.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
						currentGraphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
						currentGraphics.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE);
					}
					else
					{
						currentGraphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
						currentGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
						currentGraphics.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION,RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
						currentGraphics.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
						currentGraphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
						currentGraphics.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_SPEED);
						currentGraphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
						currentGraphics.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
					}
				}
	
				// The whole image is redrawn every time. The block is drawn again only when a
				// 32-pixel square at its position lies fully inside resX x resY.
				currentGraphics.drawImage(screenImage, 0, 0, this);
				if (startX != -1)
				{
					if ((startY + width) <= resY && (startX + width) <= resX)
						currentGraphics.drawImage((screenImage.getSubimage(startX, startY, width, width)), startX, startY, this);
				}
				currentGraphics.dispose();
				if(backBuffer==null)
				{
					System.out.println("backBuffer==null at end of do loop");
				}
			}
		}
		while (backBuffer == null || backBuffer.contentsLost());
		}

	}

	public void scale(int scaleX, int scaleY)
	{
		if(this.scaleX==scaleX && this.scaleY==scaleY)
			return;
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		setScale();
	}
	
	private void setScale()
	{
		if(transform==null)
			transform=new AffineTransform();
		if(scaleX!=-1 && scaleY!=-1)
		{
			// The factor maps source pixels to the requested size. For example, resX 1024 with
			// scaleX 512 gives 0.5.
			transform.setToScale(((double)scaleX/(double)resX), ((double)scaleY/(double)resY));
			// Mouse input listeners get the same transform so pointer positions can be converted
			// between panel and screen coordinates.
			MouseListener[] ml = getMouseListeners();
			for (int i = 0; i < ml.length; i++)
			{
				if (ml[i] instanceof MouseInputListener)
				{
					((MouseInputListener) ml[i]).setTransform(transform);
				}
			}
	
			setPreferredSize(new Dimension(scaleX, scaleY));
		}
		else
		{
			transform.setToScale(1,1);
			setPreferredSize(new Dimension(resX, resY));
			MouseListener[] ml = getMouseListeners();
			for (int i = 0; i < ml.length; i++)
			{
				if (ml[i] instanceof MouseInputListener)
				{
					((MouseInputListener) ml[i]).setTransform(transform);
				}
			}
			// The unscaled back buffer is sized to resX x resY. The scaled case is instead resized
			// lazily in updateBackBuffer.
			createBackBuffer();
		}
		revalidate();
		updateBackBuffer(-1, -1, -1);
	}

	
	private boolean changeResOrDepth(ForthScreenUpdate fsu)
	{
		screenBufferInt = null;
		screenBufferByte = null;

		clearScreen = false;
		ColorModel cm = null;
		WritableRaster wr = null;
		if (fsu.getDepthByte() == DEPTH_8BIT)
		{
			screenBufferByte = new byte[resX * resY];
			cm = new ColourModel8Bit();
			DataBufferByte db = new DataBufferByte(screenBufferByte, screenBufferByte.length);
			SinglePixelPackedSampleModel sm = new SinglePixelPackedSampleModel(
					DataBuffer.TYPE_BYTE, 
					resX,
					resY, 
					new int[] {0xFFFF });
			wr = Raster.createWritableRaster(sm, db, null);
		}
		else if (fsu.getDepthByte() == DEPTH_24BIT)
		{
			// Pixels are packed as 0x00RRGGBB. The raster wraps screenBufferInt (and
			// screenBufferByte in the 8-bit case), so writes to these arrays show up in
			// screenImage without a copy.
			screenBufferInt = new int[resX * resY];
			cm = new DirectColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), 32,
					0x00FF0000, /* Red */
					0x0000FF00, /* Green */
					0x000000FF, /* Blue */
					0x0, /* Alpha */
					false, /* Alpha Premultiplied */
					Transparency.TRANSLUCENT); /* Transfer type int */
			DataBufferInt db = new DataBufferInt(screenBufferInt, screenBufferInt.length);
			SinglePixelPackedSampleModel sm = new SinglePixelPackedSampleModel(
					DataBuffer.TYPE_INT, 
					resX, 
					resY,
					resX,
					new int[] { 0x00FF0000, 0x0000FF00, 0x000000FF });
			wr = Raster.createWritableRaster(sm, db, null);
		}
		else
		{
			//This would only be encountered in a malformed screen update - shouldn't occur
			return false;
		}
		screenImage = new BufferedImage(cm, wr, false, null);
		createBackBuffer();
		// The transform is nulled so setScale builds a new one from the new resX/resY.
		transform=null;
		setScale();
		return true;

	}

	
	
	/**
	 * Updates the whole screen from a full screen update
	 * @param fsu
	 */
	public void copyFullScreenBuffer(ForthScreenUpdate fsu)
	{
		byte[] bb=fsu.getData().toByteArray();
		//Image scrBuffer is already init
		if (depth == 8)
		{
			// Copies only as many bytes as both sides hold. Short data leaves the rest of the
			// screen unchanged.
			System.arraycopy(bb, 0, screenBufferByte, 0, Math.min(bb.length, screenBufferByte.length));
		}
		else if(depth==24)
		{
			// Three bytes per pixel in R, G, B order. Stops when either the pixels or the data run
			// out, and 1 or 2 trailing bytes are ignored.
			for (int i = 0, j = 0; i < screenBufferInt.length && j + 2 < bb.length; i++, j += 3)
			{
				screenBufferInt[i] = (int) (((0x000000FF & bb[j]) << 16) | // Red
						((0x000000FF & bb[j + 1]) << 8) | // Green
						(0x000000FF & bb[j + 2])); // Blue
			}
		}
	}

	/**
	 * Uses data from a block update to update the screen display.
	 * @param fsu
	 * @return int[], the first two ints are the x and y pos of the first block drawn, the last is the block size
	 */
	private int[] copyBlocksToScreenBuffer(ForthScreenUpdate fsu)
	{
		// Bytes per block record: 2 header bytes (row, column) plus 32x32 pixels at depth/8 bytes
		// each. That is 2+1024 = 1026 at 8 bits and 2+3072 = 3074 at 24 bits.
		int pixels=2+(1024*((fsu.getDepthByte()/8)));
		int j=resX*resY;
		
		byte[] b=fsu.getData().toByteArray();
		
		boolean firstBlk=true;
		int firstBlkPosX=0;
		int firstBlkPosY=0;
		//Each block is 32x32
		for (int o=0;o<fsu.getCountWord();o++)
		{
			//First is the block row, then the block column
			int m=o*pixels;
			// Stops at the first block whose record would run past the end of the data, so a short
			// packet never reads beyond the array.
			if (m + pixels > b.length)
			{
				break;
			}
			// Header bytes are signed, so a row or column index of 128 or more gives a negative
			// start and that block's pixels take the skip branch. For example, row 3 starts at y =
			// 96.
			int startY=b[m++]*32;
			int startX=b[m++]*32;
			for(int k=0;k<32;k++)
			{	
				for(int l=0;l<32;l++)
				{	
		        	int pos=((startY+k)*fsu.getResXWord())+startX+l;
		        	// Pixels outside the screen still use up their bytes in the else branch, which
		        	// keeps m aligned with the next pixel and the next block header.
		        	if(startY>=0 && startX>=0 && pos>=0 && pos<j && startX+l<fsu.getResXWord())
					{	
						if(firstBlk)
						{
							firstBlkPosX=startX;
							firstBlkPosY=startY;
							firstBlk=false;
						}
						
						if (depth == 8)
						{
							screenBufferByte[((startY+k)*fsu.getResXWord())+startX+l]=b[m++];
						}
						else if (depth == 24)
						{
								int cb=((0x000000FF & b[m++])<<16)|((0x000000FF & b[m++])<<8)|(0x000000FF & b[m++]);
								screenBufferInt[((startY+k)*fsu.getResXWord())+startX+l]=cb;
		
						}
					}
					else
					{
						//Block position was out of range of the screen
						m+=depth/8;
					}
				}
			}
		}		
		// Only the first block actually written is reported, with a fixed size of 32. If nothing
		// was written, the result is 0,0,32.
		return new int[]{firstBlkPosX,firstBlkPosY,32};
	}


	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		//Nothing to paint until both screenImage and backBuffer are set up
		synchronized(backBufferLock)
		{
			if(backBuffer!=null && screenImage!=null)
			{
				do
				{
					int valid = backBuffer.validate(getGraphicsConfiguration());
					// IMAGE_RESTORED means the surface survived but its pixels were lost, so it is
					// refilled from screenImage before being shown.
					if (valid == VolatileImage.IMAGE_RESTORED)
					{
						updateBackBuffer(-1, -1, -1);
					}
					else if (valid == VolatileImage.IMAGE_INCOMPATIBLE)
					{
						createBackBuffer();
						updateBackBuffer(-1, -1, -1);
					}
					Graphics2D g2 = (Graphics2D)g;
					try
					{
						// draw backBuffer
						int x = 0;
						int y = 0;
						// A panel larger than the image centres it. For example, a 1200-wide panel
						// and a 1024-wide buffer give x = 88.
						if (getWidth() > backBuffer.getWidth())
						{
							x = (getWidth() - backBuffer.getWidth()) / 2;
						}
						if (getHeight() > backBuffer.getHeight())
						{
							y = (getHeight() - backBuffer.getHeight()) / 2;
						}
						g2.drawImage(backBuffer, x, y, this);
						paintUserInControl(g2, x, y);
					}
					catch(NullPointerException npe)
					{
						npe.printStackTrace();
					}
					if (mouseLook != null)
					{
						paintMouseLookBars(g2);
					}
				}
				while (backBuffer != null && backBuffer.contentsLost());
			}
		}		
	}

	/**
	 * Paints the coloured area on the screen, put over the Team Name text banner that shows who is controlling the recording
	 * It must work out where to put the banner (top center/ left most position) if zoomed or scrolled
	 * @param g2 the JPanel's graphics
	 * @param x the zoom x scroll position
	 * @param y the zoom y scroll position
	 */
	private void paintUserInControl(Graphics2D g2, int x, int y)
	{ 
		g2.setFont(new Font("Serif", Font.BOLD, 20));
		FontMetrics fm = g2.getFontMetrics();
		int scrollCompensation=0;
		// The bar height is 31, so this offset puts the banner's top edge at the top of the
		// visible area (visibleY-31+31) rather than above it.
		scrollCompensation+=(31);

		// 20 pixels of padding: the text is drawn 10 pixels in from the bar's left edge.
		int strWidth=fm.bytesWidth(user.getBytes(), 0, user.length())+20;
		if(scaleX==-1)
		{
			Rectangle visibleRect=this.getVisibleRect();

			g2.setColor(RecorderParameters.ENDCOLOUR);
			int visibleY=(int)(visibleRect.getMinY());
			GradientPaint gp = new GradientPaint(x, y+visibleY, RecorderParameters.STARTCOLOUR, 
					x, y+visibleY-31, RecorderParameters.ENDCOLOUR);
			g2.setPaint(gp);
			g2.fillRect(x, y+visibleY-31+scrollCompensation, (int)(resX), 31);
			g2.setColor(RecorderParameters.TEXTCOLOR);
			g2.drawString(user, (10+(int)(visibleRect.getMaxX()-visibleRect.getMinX())/2)-(strWidth/2), y+visibleY-10+scrollCompensation);
			
		}
		else
		{
			g2.setColor(RecorderParameters.ENDCOLOUR);
			Rectangle visibleRect=this.getVisibleRect();
			int visibleX=(int)(visibleRect.getMaxX());
			int visibleY=(int)(visibleRect.getMinY());
			
			// With x negated, the bar's right edge falls at the visible right edge minus the
			// centring offset.
			x*=-1;
	
			GradientPaint gp = new GradientPaint(
					(float)visibleX-strWidth+x, visibleY+y, 
					RecorderParameters.STARTCOLOUR, 
					(float)visibleX+x, visibleY+y+31,
					RecorderParameters.ENDCOLOUR);
			g2.setPaint(gp);
			//Fills the dark blue bar to width of message from the left
			g2.fillRect(visibleX-strWidth+x, visibleY+y, strWidth, 31);
			g2.setColor(RecorderParameters.TEXTCOLOR);
			// The baseline at 21 pixels sits the 20-point text inside the 31-pixel bar.
			g2.drawString(user, (visibleX-strWidth+x+10), (visibleY+y+21));
			

		}
	}

	/**
	 * Paints the Mouse Look Scroller controls over the video - basically blue bars strobing at the edge
	 * @param g2 the JPanel's graphics
	 */
	private void paintMouseLookBars(Graphics2D g2)
	{
		Rectangle visibleRect=this.getVisibleRect();
		
		// bar positions: 0 top, 1 bottom, 2 left, 3 right
		if(mouseLook.isScrollingDown())
		{
			// A bar is shown only when there is more content in that direction. The limits are
			// resX/resY, not the scaled size.
			if(visibleRect.getMaxY()<resY)
			{
				MouseLookBars.paintBar(g2, 1, new Rectangle((int)visibleRect.getMinX(), (int)visibleRect.getMaxY()-50, (int)visibleRect.getWidth(), 50));
			}
		}
		else if(mouseLook.isScrollingUp())
		{
			if(visibleRect.getMinY()>0)
			{
				MouseLookBars.paintBar(g2, 0, new Rectangle((int)visibleRect.getMinX(), (int)visibleRect.getMinY(), (int)visibleRect.getWidth(), 50));
			}
		}
		if(mouseLook.isScrollingLeft())
		{
			if(visibleRect.getMinX()>0)
			{
				MouseLookBars.paintBar(g2, 2, new Rectangle((int)visibleRect.getMinX(), (int)visibleRect.getMinY(), 50, (int)visibleRect.getHeight()));
			}
		}
		else if(mouseLook.isScrollingRight())
		{
			if(visibleRect.getMaxX()<resX)
			{
				MouseLookBars.paintBar(g2, 3, new Rectangle((int)visibleRect.getMaxX()-50, (int)visibleRect.getMinY(), 50, (int)visibleRect.getHeight()));
			}
		}
		
	}

	/**
	 * Does initial check and creates a VolatileImage for double buffering as backBuffer.
	 */
	public void createBackBuffer()
	{
		synchronized(backBufferLock)
		{
		if (backBuffer != null)
		{
			backBuffer.flush();
			backBuffer = null;
		}
		// Scaled sizes below 1 are clamped in the fields themselves, so a requested size of 0
		// stays as 1 afterwards.
		if(scaleX!=-1 && scaleY!=-1)
		{
			if(scaleX<1)
				scaleX=1;
			if(scaleY<1)
				scaleY=1;
			backBuffer = createVolatileImage(scaleX, scaleY);
		}
		else
		{
			// No back buffer is made while the resolution is unknown (0), for example after
			// clearScreen.
			if(resX*resY!=0)
				backBuffer = createVolatileImage(resX, resY);
		}
		}
	}

	/**
	 * Removes the backBuffer and sets the access to null, it clears the screen immediately.
	 * Set the file stuff to nothing eg ResX to 0
	 */
	public void clearScreen()
	{
		// Updates stop before the buffers are dropped. Resetting resX/resY/depth to 0 makes the
		// next update of any size go through changeResOrDepth.
		stopUpdates();
		screenBufferByte = null;
		screenBufferInt = null;
		screenImage = null;
		transform = null;
		if (backBuffer != null)
		{
			backBuffer.flush();
			backBuffer = null;
		}
		resX = 0;
		resY = 0;
		depth = 0;
		clearScreen = true;
		textLabel.setText("No Video");
		repaint();
	}
	
	
	/**
	 * Shows a centred text label on the background
	 * @param s The text to display. Generally this is no video
	 */
	public void setBackgroundText(String s)
	{
		setBackground(RecorderParameters.BGCOLOR);
    setLayout(new BorderLayout());
		textLabel.setHorizontalAlignment(SwingConstants.CENTER);
		textLabel.setVerticalAlignment(SwingConstants.CENTER);
    textLabel.setForeground(Color.BLACK);
		textLabel.setFont(new Font("SansSerif", Font.BOLD, 16));
		textLabel.setText(s);
	    add(textLabel, BorderLayout.CENTER);
	}

	/**
	 * Returns resX.
	 * @return int
	 */
	public int getResX()
	{
		return resX;
	}

	/**
	 * Returns resY.
	 * @return int
	 */
	public int getResY()
	{
		return resY;
	}

	/**
	 * Returns the depth, BITs per pixel.
	 */
	public int getDepth()
	{
		return depth;
	}
	
	public int getCount()
	{
		// Size of getData's output. For example, 1024x768 at 24 bits gives 2,359,296 bytes.
		return resX*resY*(depth/8);
	}

	public ByteArrayOutputStream getData()
	{
		ByteArrayOutputStream bb=new ByteArrayOutputStream();
		try
		{
		// Any depth other than 8 is written as 3 bytes per pixel in R, G, B order. This is the
		// same layout copyFullScreenBuffer reads for 24 bits.
		if(depth==8)
		{
			bb.write(screenBufferByte);
		}
		else
		{
			for(int i=0;i<screenBufferInt.length;i++)
			{
				byte b=(byte)((screenBufferInt[i]>>16)&0xFF);
				bb.write(b);
				b=(byte)((screenBufferInt[i]>>8)&0xFF);
				bb.write(b);
				b=(byte)(screenBufferInt[i]&0xFF);
				bb.write(b);
			}
		}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		return bb;
	}
	

	public AffineTransform getTransform()
	{
		return transform;
	}

	/**
	 * Returns clearScreen.
	 * @return boolean
	 */
	public boolean isClearScreen()
	{
		return clearScreen;
	}

	public int getScaleX()
	{
		return scaleX;
	}

	public int getScaleY()
	{
		return scaleY;
	}

	/**
	 * Sets the team user/or info text that gets displayed over the top of the screen in the center area top y.
	 * It is not editable
	 * @param string a user or some information text
	 */
	public void setUser(String string)
	{
		// Null becomes empty so painting and width measurement never see null.
		if(string==null)
		{
		    string="";
		}
		user = string;
	}
	
	/**
	 * Asks if the updates have been stopped
	 * @return boolean if process stopped
	 */
	public boolean isStopped()
	{
		return stopUpdates;
	}


}

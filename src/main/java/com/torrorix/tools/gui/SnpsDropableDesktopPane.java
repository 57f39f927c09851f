/*
 * Desktop pane that serves as its own drag-and-drop target, paints an optional background image in
 * one of several layouts and manages internal frames placed through addInternalFrame. Drags are
 * accepted only while the pane is enabled and the transfer offers a flavor from SupportedFlavors;
 * the drop itself is left to concrete subclasses. Added frames are cascaded by fixeCoordinates and
 * tracked in FrameList. On close, DesktopInternalFrameListener removes a frame and reselects the
 * last remaining one. The nested SnpsVAJDesktopManager chooses where iconified frames go.
 */
package com.torrorix.tools.gui;

import com.torrorix.tools.core.SnpsTools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultDesktopManager;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

public abstract class SnpsDropableDesktopPane
	extends      JDesktopPane
	implements   DropTargetListener
	{


	/**
	 * Values for setScaledType, read by paintComponent; a value outside this list takes the final
	 * branch there.
	 */
	public static final int NO_PAINT = -1;

	public static final int SCALED_HORIZONTAL = 0;

	public static final int SCALED_VECTICAL = 1;

	public static final int SCALED_BOTH = 2;

	public static final int MOSAIC = 3;

	public static final int NO_SCALE = 4;

	public static final int CENTER_SCALE = 5;


	/**
	 * Constructing the DropTarget with this pane as both component and listener routes drag events
	 * to the methods below.
	 */
	private DropTarget Target = new DropTarget(this, this);

	private Image Image = null;

	private int TileWidth;

	private int TileHeight;

	/**
	 * Captured in the constructor before any change, so callers can get back the initial
	 * background.
	 */
	private Color OriginalBackground;

	private int ScaledType = NO_SCALE;
	private DesktopInternalFrameListener DesktopFrameListener = new DesktopInternalFrameListener();
	/**
	 * Frames in the order they were added; getAllMainFrames returns them in this order and the
	 * last one is reselected when another closes.
	 */
	private List FrameList = new ArrayList();

	private static final int MIN_VISIBLE_XPART = 60;

	private static final int MIN_VISIBLE_YPART = 60;

	/**
	 * Order matters: getSupportedFlavorFor returns the first registered flavor the transfer
	 * supports.
	 */
	protected Collection SupportedFlavors = new ArrayList();

	private static final int XOFFSET = 30;

	private static final int XSTART = 10;

	private static final int YOFFSET = 30;

	private static final int YSTART = 10;


	public SnpsDropableDesktopPane()
	{
		this(null);
	}


	public SnpsDropableDesktopPane(Image background)
	{
		super();
		OriginalBackground = getBackground();

        setDesktopManager(new SnpsVAJDesktopManager());

		if (background != null)
			setImage(background);
	}


	public void addInternalFrame(JInternalFrame pFrame)
	{
		// The listener is attached first so that closing the frame also drops it from FrameList;
		// fixeCoordinates runs after add, so its scan of getAllFrames includes the new frame at
		// its current location.
		pFrame.addInternalFrameListener(DesktopFrameListener);
		add(pFrame);
		FrameList.add(pFrame);
		fixeCoordinates(pFrame);

		pFrame.setVisible(true);

		// A vetoed selection is ignored and the frame stays unselected.
		try
		{
			pFrame.setSelected(true);
		}
		catch (PropertyVetoException pve)
		{
		}
	}


	public void addSupportedFlavor(DataFlavor pFlavor)
	{
		SupportedFlavors.add(pFlavor);
	}


	public void dragEnter(DropTargetDragEvent dtde)
	{
		if (isAcceptableDrag(dtde))
		{
			dtde.acceptDrag(dtde.getDropAction());
		}
		else
		{
			dtde.rejectDrag();
		}
	}


	public void dragExit(DropTargetEvent dte)
	{
	}


	public void dragOver(DropTargetDragEvent dtde)
	{
		if (isAcceptableDrag(dtde))
		{
			dtde.acceptDrag(dtde.getDropAction());
		}
		else
		{
			dtde.rejectDrag();
		}
	}


	public void dropActionChanged(DropTargetDragEvent dtde)
	{
		dtde.acceptDrag(dtde.getDropAction());
	}


	public JInternalFrame[] getAllMainFrames()
	{
		// Callers get null, not an empty array, when no frame is tracked.
		if (!FrameList.isEmpty())
		{
			return (JInternalFrame[]) FrameList.toArray(new JInternalFrame[0]);
		}
		else
		{
			return null;
		}
	}


	public Image getImage()
	{
		return (Image);
	}


	public Color getOriginalBackground()
	{
		return (OriginalBackground);
	}


	public int getScaledType()
	{
		return ScaledType;
	}


	protected DataFlavor getSupportedFlavorFor(DropTargetDragEvent e)
	{
		for (Iterator i = SupportedFlavors.iterator(); i.hasNext(); )
		{
			DataFlavor f = (DataFlavor) i.next();

			if (e.isDataFlavorSupported(f))
			{
				return f;
			}
		}

		return null;
	}


	protected DataFlavor getSupportedFlavorFor(DropTargetDropEvent e)
	{
		for (Iterator i = SupportedFlavors.iterator(); i.hasNext(); )
		{
			DataFlavor f = (DataFlavor) i.next();

			if (e.isDataFlavorSupported(f))
			{
				return f;
			}
		}

		return null;
	}


	public boolean isAcceptableDrag(DropTargetDragEvent e)
	{
		// Used by both dragEnter and dragOver, so disabling the pane during a drag makes the next
		// drag event be rejected.
		if (isEnabled() && (getSupportedFlavorFor(e) != null))
		{
			return true;
		}
		else
		{
			return false;
		}
	}


	public boolean isAcceptableDrop(DropTargetDropEvent e)
	{
		if (isEnabled() && (getSupportedFlavorFor(e) != null))
		{
			return true;
		}
		else
		{
			return false;
		}
	}


	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);

		if (Image == null)
		{
			return;
		}

		Dimension d = getSize();
		int clientWidth = d.width;
		int clientHeight = d.height;
		int imageWidth = Image.getWidth(this);
		int imageHeight = Image.getHeight(this);

		if (getScaledType() == SCALED_HORIZONTAL)
		{
			g.drawImage(Image, 0, 0, clientWidth, imageHeight, this);
		}
		else if (getScaledType() == SCALED_VECTICAL)
		{
			g.drawImage(Image, 0, 0, imageWidth, clientHeight, this);
		}
		else if (getScaledType() == SCALED_BOTH)
		{
			g.drawImage(Image, 0, 0, clientWidth, clientHeight, this);
		}
		else if (getScaledType() == NO_SCALE)
		{
			// Centering without scaling; a larger image gets negative offsets and is cropped
			// equally on both sides.
			int x = (clientWidth - imageWidth) / 2;
			int y = (clientHeight - imageHeight) / 2;
			g.drawImage(Image, x, y, this);
		}
		else if (getScaledType() == CENTER_SCALE)
		{
			double newImageWidth;
			double newImageHeight;
			int centerImage = 0;
			// Scales to the client width keeping the aspect ratio, then centers vertically when
			// there is room. Example: a 400x300 image in an 800x900 pane gives ratio 0.5, size
			// 800x600 and a top offset of 150.
			double ratioWidth = (1.0 * imageWidth) / (1.0 * clientWidth);
			newImageWidth = imageWidth / ratioWidth;
			newImageHeight = imageHeight / ratioWidth;

			if (clientHeight > newImageHeight)
			{
				centerImage = Math.abs((clientHeight - (int)newImageHeight) / 2);
			}

			g.drawImage(Image, 0, centerImage, (int)newImageWidth, (int)newImageHeight, this);
		}
		else if (getScaledType() == MOSAIC)
		{
			// The image is drawn once at the origin and then copied from that area into every
			// other grid cell; the <= tests add a cell that is only partly visible, so a 100-pixel
			// image in a 250-pixel width fills columns at 0, 100 and 200.
			g.drawImage(Image, 0, 0, this);

			for (int i = 0; i * imageWidth <= clientWidth; i++)
			{
				for (int j = 0; j * imageHeight <= clientHeight; j++)
				{
					// Cell (0,0) already holds the drawn image.
					if ((i + j) > 0)
					{
						g.copyArea(0, 0, imageWidth, imageHeight, i * imageWidth, j * imageHeight);
					}
				}
			}
		}
		else if (getScaledType() == NO_PAINT)
		{
			return;
		}
		else
		{
			int y;
			int x;
			y = (clientWidth - imageWidth) / 2;
			clientHeight = imageHeight;
			x = imageHeight / 2;
			g.drawImage(Image, x, y, this);
		}

	}


	public void removeSupportedFlavor(DataFlavor pFlavor)
	{
		SupportedFlavors.remove(pFlavor);
	}


	public void setImage(Image newImage)
	{
		Image = newImage;

		MediaTracker mt = new MediaTracker(this);
		mt.addImage(Image, 0);

		try
		{
			// Waiting for the full load lets getWidth and getHeight below return real sizes rather
			// than -1; an interruption is printed and the sizes are read anyway.
			mt.waitForAll();
		}
		catch (InterruptedException ie)
		{
			ie.printStackTrace();
		}

		TileHeight = Image.getHeight(this);
		TileWidth = Image.getWidth(this);
	}


	public void setScaledType(int newScaledType)
	{
		ScaledType = newScaledType;
	}


	public void setSupportedFlavors(DataFlavor[] pFlavors)
	{
		// Null or an empty array leaves no flavors, so every later drag is rejected.
		SupportedFlavors.clear();

		if ((pFlavors != null) && (pFlavors.length > 0))
		{
			SupportedFlavors.addAll(Arrays.asList(pFlavors));
		}
	}




	// cascades the new frame to the first free position, falling back to the origin when it would leave the desktop
	private void fixeCoordinates(JInternalFrame pFrame)
	{
		int searchX = XSTART;
		int searchY = YSTART;

		JInternalFrame frames[] = getAllFrames();
		boolean find = false;

		// Each match moves the candidate one offset diagonally and rescans all frames; if it would
		// leave less than the minimum visible part, it falls back to the start point and stops there.
		while (!find)
		{
			find = true;

			if (frames != null)
			{
				for (int i = 0; i < frames.length; i++)
				{
					if ((frames[i].getX() == searchX) && (frames[i].getY() == searchY))
					{
						find = false;
						searchX += XOFFSET;
						searchY += YOFFSET;

						if (((searchX + MIN_VISIBLE_XPART) > getSize().getWidth()) || ((searchY + MIN_VISIBLE_YPART) > getSize().getHeight()))
						{
							find = true;
							searchX = XSTART;
							searchY = YSTART;
							break;
						}
					}
				}
			}
		}

		pFrame.setLocation(searchX, searchY);
	}


	private class DesktopInternalFrameListener extends InternalFrameAdapter
	{


		public void internalFrameClosed(InternalFrameEvent pEvent)
		{
			JInternalFrame frame = (JInternalFrame) pEvent.getSource();
			frame.removeInternalFrameListener(DesktopFrameListener);
			remove(frame);

			FrameList.remove(frame);

			try
			{
				// After removal, the most recently added remaining frame becomes selected; a veto
				// leaves the selection as it is.
				if (FrameList.size() > 0)
				{
					((JInternalFrame) FrameList.get(FrameList.size() - 1)).setSelected(true);
				}
			}
			catch (PropertyVetoException pve)
			{
			}
		}
	}


	public class SnpsVAJDesktopManager extends DefaultDesktopManager
	{
		protected boolean Resizing = false;
		protected JDesktopPane jDesktopPane;
		protected JInternalFrame jFrame;
		protected Dimension dim;
		protected Dimension dimFrame;


		/**
		 * Outside SnpsTools.isInVisualAge() the default placement is used. Otherwise the search
		 * starts at the bottom-left corner and, while another frame's icon overlaps the candidate
		 * rectangle, moves right by that icon's width, wrapping to the row above when the next
		 * icon would pass the right edge.
		 */
		protected Rectangle getBoundsForIconOf(final JInternalFrame f)
		{
			if (!SnpsTools.isInVisualAge())
			{

				return super.getBoundsForIconOf(f);
			}

			final Container c = f.getParent();
			final Rectangle parentBounds = c.getBounds();
			final Component comps[] = c.getComponents();
			final JInternalFrame.JDesktopIcon icon = f.getDesktopIcon();
			final Dimension prefSize = icon.getPreferredSize();
			Rectangle availableRectangle = null;
			JInternalFrame.JDesktopIcon currentIcon = null;
			final boolean leftToRight = true;

			int x = leftToRight ? 0 : (parentBounds.width - prefSize.width - 1);
			int y = parentBounds.height - prefSize.height - 1;
			final int w = prefSize.width;
			final int h = prefSize.height;
			boolean found = false;

			while (!found)
			{
				availableRectangle = new Rectangle(x, y, w, h);
				found = true;

				for (int i = 0; i < comps.length; i++)
				{
					currentIcon = null;

					if (comps[i] instanceof JInternalFrame)
					{
						currentIcon = ((JInternalFrame) comps[i]).getDesktopIcon();
					}
					else if (comps[i] instanceof JInternalFrame.JDesktopIcon)
					{
						currentIcon = (JInternalFrame.JDesktopIcon) comps[i];
					}

					// The icon being placed is skipped, as is any component without an icon; only
					// an overlap forces a new candidate.
					if (currentIcon == null || currentIcon.equals(icon) || !availableRectangle.intersects(currentIcon.getBounds()))
					{
						continue;
					}

					found = false;

					break;
				}

				// Example: in a 500-pixel-wide parent with 160-pixel icons, candidates are x = 0,
				// 160, 320; at 480 the icon would end at 640, so x resets to 0 and y moves up by
				// one icon height.
				if (currentIcon != null)
				{
					if (leftToRight)
					{
						x += currentIcon.getBounds().width;

						if (x + w > parentBounds.width)
						{
							x = 0;
							y -= h;
						}
					}
					else
					{
						x -= currentIcon.getBounds().width;

						if (x < 0)
						{
							x = parentBounds.width - prefSize.width;
							y -= h;
						}
					}
				}
			}

			return availableRectangle;
		}
	}

}

/*
 * Renders a tooltip whose text is split at line breaks and then cut into chunks of at most
 * mMaxLength characters, one chunk per row. getPreferredSize does the splitting and stores the
 * rows in mToolTipsLst, which paint then draws, so sizing must run for the current text before
 * painting.
 */
package com.torrorix.tools.gui.plaf;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicToolTipUI;

@SuppressWarnings("nls")
public class SnpsFixedWidthMultiLineToolTipUI extends BasicToolTipUI {
	private ArrayList mToolTipsLst = new ArrayList();
	
	private int mMaxLength = 0;

	/**
	 * pMaxLength must be positive, because getPreferredSize divides each line's length by it.
	 */
	public SnpsFixedWidthMultiLineToolTipUI(int pMaxLength) {
		this.mMaxLength = pMaxLength;
	}

	/* (non-Javadoc)
	 * @see javax.swing.plaf.basic.BasicToolTipUI#getPreferredSize(javax.swing.JComponent)
	 */
	public Dimension getPreferredSize(JComponent c) {
	    String tooltips = ((JToolTip) c).getTipText();
	    Font currentComponentFont = c.getFont();
	    FontMetrics theFontMatrics = c.getFontMetrics(currentComponentFont);
	    String line;
	    int width, maxWidth = 0;
	    int lines = 0;

	    mToolTipsLst.clear();

	    try {
	        if (tooltips != null && tooltips.length() > 0) {
	            BufferedReader br = new BufferedReader(new StringReader(tooltips));

	            while ((line = br.readLine()) != null) {
	            	// split the line into chunks of at most mMaxLength characters
	            	int nbLineParts = line.length() / this.mMaxLength;
	            	// Rounds the chunk count up: a 25-character line with mMaxLength 10 gives 2,
	            	// plus 1 for the 5-character remainder, so 3 chunks.
	            	if (line.length() % this.mMaxLength > 0) {
	            		nbLineParts++;
	            	}
	            	// An empty line yields zero chunks above, so it is forced to one empty row to
	            	// keep blank lines visible.
	            	if (line.equals("")) {
	            		nbLineParts = 1;
	            	}
	            	String[] lineParts = new String[nbLineParts];
	            	for (int i = 0, j = 0; i < nbLineParts; i++, j = j + this.mMaxLength) {
	            		// Only chunks with more text after them get a trailing newline; in the
	            		// 25-character example, chunks 0-10 and 10-20 take this branch and 20-25
	            		// takes the rest via substring(j).
	            		if (line.length() > j + this.mMaxLength) {
	            			lineParts[i] = line.substring(j, j + this.mMaxLength) + "\n";
	            		}
	            		else {
	            			if (line.equals("")) {
	            				lineParts[i] = line;
	            			}
	            			else {
		            			lineParts[i] = line.substring(j);
	            			}
	            		}	            		
	            	}

	            	for (int i = 0; i < lineParts.length; i++) {
		                width = SwingUtilities.computeStringWidth(theFontMatrics, lineParts[i]);

		                if (maxWidth < width) {
		                    maxWidth = width;
		                }
	                	mToolTipsLst.add(lineParts[i]);		   
		                lines++;            		
	            	}
	            	

	            }
	        }

	        // A null or empty tip text still reserves one row of height.
	        if (lines == 0) {
                lines = 1;
            }
	    } catch (java.io.IOException ex) {
	        ex.printStackTrace();
	    }

	    // Adds 10 pixels of width and 5 of height around the text; rows use the component's font
	    // height, while paint spaces them by the Graphics font height.
	    return new Dimension(maxWidth + 10, (theFontMatrics.getHeight() * lines) + 5);
	}

	public void paint(Graphics g, JComponent c) {
	    g.setColor(c.getBackground());
	    g.fillRect(0, 0, c.getWidth(), c.getHeight());
	    g.setColor(c.getForeground());
	    for (int i = 0; i < mToolTipsLst.size(); i++) {
	        g.drawString((String)mToolTipsLst.get(i), 5, g.getFontMetrics().getHeight() * (i + 1));
	    }

	}

}

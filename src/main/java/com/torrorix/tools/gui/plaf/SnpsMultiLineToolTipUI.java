/*
 * Renders a tooltip with one row per line break of its tip text, sized to the widest line.
 * getPreferredSize measures each line with the component's font and stores the rows in
 * mToolTipsLst, which paint draws, so painting shows the rows from the last sizing call.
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

public class SnpsMultiLineToolTipUI extends BasicToolTipUI {
    /**
     * Rows from the latest getPreferredSize call, cleared at the start of each call.
     */
    private ArrayList mToolTipsLst = new ArrayList();

    public SnpsMultiLineToolTipUI() {
    }

    /* (non-Javadoc)
     * @see javax.swing.plaf.basic.BasicToolTipUI#getPreferredSize(javax.swing.JComponent)
     */
    public Dimension getPreferredSize(JComponent c) {
        String tooltips = ((JToolTip) c).getTipText();
        Font currentComponentFont = c.getFont();
        FontMetrics theFontMatrix = c.getFontMetrics(currentComponentFont);
        String line;
        int width, maxWidth = 0;
        int lines = 0;

        mToolTipsLst.clear();

        try {
            if (tooltips != null && tooltips.length() > 0) {
                BufferedReader br = new BufferedReader(new StringReader(tooltips));

                while ((line = br.readLine()) != null) {
                        width = SwingUtilities.computeStringWidth(theFontMatrix, line);

                        if (maxWidth < width) {
                            maxWidth = width;
                        }

                    mToolTipsLst.add(line);

                    lines++;
                }
            }

            // Zero rows, from null or empty text, are counted as one so the tooltip keeps a
            // visible height.
            if (lines == 0) {
                lines = 1;
            }
        } catch (java.io.IOException ex) {
            ex.printStackTrace();
        }

        return new Dimension(maxWidth + 10, (theFontMatrix.getHeight() * lines) + 5);
    }

    public void paint(Graphics g, JComponent c) {
        g.setColor(c.getBackground());
        g.fillRect(0, 0, c.getWidth(), c.getHeight());
        g.setColor(c.getForeground());

        for (int i = 0; i < mToolTipsLst.size(); i++) {
            // Each row is drawn 5 pixels from the left with its baseline at (i+1) font heights, so
            // row 0 sits one line height down.
            g.drawString((String)mToolTipsLst.get(i), 5, g.getFontMetrics().getHeight() * (i + 1));
        }
    }
}

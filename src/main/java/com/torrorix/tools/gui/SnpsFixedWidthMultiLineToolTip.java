/*
 * Tooltip drawn by a UI delegate that receives the caller's maximum width.
 */
package com.torrorix.tools.gui;

import com.torrorix.tools.gui.plaf.SnpsFixedWidthMultiLineToolTipUI;

import javax.swing.JToolTip;

public class SnpsFixedWidthMultiLineToolTip extends JToolTip {
	public SnpsFixedWidthMultiLineToolTip (int pMaxWidth) {
		super ();
		// Runs after super(), so it replaces the default delegate.
		setUI (new SnpsFixedWidthMultiLineToolTipUI (pMaxWidth));
	}
}

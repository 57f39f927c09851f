/*
 * Tooltip that swaps in its own UI delegate, replacing the default one.
 */
package com.torrorix.tools.gui;

import com.torrorix.tools.gui.plaf.SnpsMultiLineToolTipUI;

import javax.swing.JToolTip;

public class SnpsMultiLineToolTip extends JToolTip {
	public SnpsMultiLineToolTip () {
		super ();
		setUI (new SnpsMultiLineToolTipUI());
	}
}

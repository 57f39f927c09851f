/*
 * Decides row by row whether a model row stays visible; the Filter in SortedTable returns true to
 * keep a row, and listeners learn when the rule changes.
 */
package com.torrorix.tools.gui.jtable;

import javax.swing.table.TableModel;

public
interface TableModelFilter {
    public
    boolean filter (TableModel model, int row);


    public
    void addTableModelFilterListener (TableModelFilterListener l);


    public
    void removeTableModelFilterListener (TableModelFilterListener l);
}

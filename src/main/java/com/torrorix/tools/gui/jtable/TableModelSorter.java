/*
 * Orders the rows of a table model by a sort column and direction, compares a row with a key row
 * as an int, and keeps listeners that are told of sort order changes.
 */
package com.torrorix.tools.gui.jtable;

import javax.swing.table.TableModel;

public
interface TableModelSorter {
    public
    int compare (TableModel model, int row, int keyRow);


    public
    int getSortColumn ();


    public
    boolean isSortAscending ();


    public
    void addTableModelSorterListener (TableModelSorterListener l);


    public
    void removeTableModelSorterListener (TableModelSorterListener l);


    public
    void setSortAscending (boolean a);


    public
    void setSortColumn (int c);
}

/*
 * Callback for a change of sort column or direction; both the header renderer and
 * SortedTableHelper implement it.
 */
package com.torrorix.tools.gui.jtable;

import java.util.EventListener;

public
interface TableModelSorterListener extends EventListener {
    public
    void sortOrderChanged (TableModelSorterEvent evt);
}

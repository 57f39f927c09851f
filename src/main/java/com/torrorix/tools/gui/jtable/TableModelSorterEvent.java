package com.torrorix.tools.gui.jtable;

import java.util.EventObject;

/**
 * Carries the sorter that changed, and its new sort column and direction.
 */
public
class TableModelSorterEvent extends EventObject {
    private int column;
    private boolean ascending;

    /**
     * Immutable: the column and direction are fixed when the event is built.
     */
    public
    TableModelSorterEvent (Object source, int column, boolean ascending) {
        super(source);
        this.column = column;
        this.ascending = ascending;
    }

    public
    int getColumn () {
        return column;
    }

    public
    boolean isAscending () {
        return ascending;
    }
}

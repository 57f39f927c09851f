/*
 * Callback through which a filter reports that its row rule changed.
 */
package com.torrorix.tools.gui.jtable;

import java.util.EventListener;

public
interface TableModelFilterListener extends EventListener {
    public
    void filterChanged (TableModelFilterEvent evt);
}

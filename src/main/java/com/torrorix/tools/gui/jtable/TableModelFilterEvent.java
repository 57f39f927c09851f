/*
 * Event sent to filter listeners; its source is the filter that changed.
 */
package com.torrorix.tools.gui.jtable;

import java.util.EventObject;

public
class TableModelFilterEvent extends EventObject {
    public
    TableModelFilterEvent (Object source) {
        super(source);
    }
}

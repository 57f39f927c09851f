package com.torrorix.tools.gui.jtable;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * A table model showing another one: every call goes to the wrapped model, and its changes are
 * passed on to the listeners of this one (with this model as source).
 */
public class TableModelAdapter extends AbstractTableModel implements TableModelListener {

    protected TableModel model;

    /**
     * The model must not be null. No previous model exists here, so nothing is unregistered.
     */
    public TableModelAdapter(TableModel model) {
        setModel(model);
    }

    public TableModel getModel() {
        return model;
    }

    /**
     * Wraps another model; this adapter stops listening to the previous one.
     */
    public void setModel(TableModel model) {
        // Without this the old model would keep updating this adapter.
        if (this.model != null) {
            this.model.removeTableModelListener(this);
        }
        this.model = model;
        model.addTableModelListener(this);
        // The new model may have other columns, so the table rebuilds them.
        fireTableStructureChanged();
    }

    public int getRowCount() {
        return model.getRowCount();
    }

    public int getColumnCount() {
        return model.getColumnCount();
    }

    public String getColumnName(int column) {
        return model.getColumnName(column);
    }

    public Class getColumnClass(int column) {
        return model.getColumnClass(column);
    }

    public Object getValueAt(int row, int column) {
        return model.getValueAt(row, column);
    }

    public void setValueAt(Object aValue, int row, int column) {
        model.setValueAt(aValue, row, column);
    }

    public boolean isCellEditable(int row, int column) {
        return model.isCellEditable(row, column);
    }

    public void tableChanged(TableModelEvent e) {
        // Re-sourced so listeners see this adapter as the source. Row and column indices are
        // passed on unchanged.
        fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType()));
    }
}

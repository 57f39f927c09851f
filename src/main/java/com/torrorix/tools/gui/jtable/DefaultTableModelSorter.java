package com.torrorix.tools.gui.jtable;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.table.TableModel;

public class DefaultTableModelSorter implements TableModelSorter {

    protected List listeners = new ArrayList();
    protected int column = -1;
    protected boolean ascending;
    protected boolean autoAscending = true;
    protected String configurableName;

    /** Constructs a new <code>DefaultTableModelSorter</code>. */
    public DefaultTableModelSorter() {
    }

    /** Constructs a new <code>DefaultTableModelSorter</code> with assigned configuration name. */
    public DefaultTableModelSorter(String name) {
        configurableName = name;
    }

    /**
     * Adds the specified <code>TableModelSorterListener</code> to the listener
     * list.
     *
     * @param listener the listener to be added
     */
    public void addTableModelSorterListener(TableModelSorterListener listener) {
        listeners.add(listener);
    }

    /**
     * Compares the values of the model in the rows
     * <code>row1</code> and
     * <code>row2</code> of the sort column. Returns a negative number, zero,
     * or a positive number indicating whether the value of
     * <code>row1</code> is less than, equal to, or greater
     * than the value of <code>row2</code>.
     *
     * @param model   the model from which values are compared
     * @param row1 the index of the first row to be compared
     * @param row2 the index of the second row to be compared
     * @return a negative number, zero, or a positive number indicating whether
     *         the value of
     *         <code>row1</code> is less than, equal to, or greater
     *         than the value of <code>row2</code>
     * @see java.lang.Comparable#compareTo
     * @see java.text.Collator#compare
     */
    public int compare(TableModel model, int row1, int row2) {
        int comparison = 0;

        // With no sort column set (-1) or a column outside the model, every pair compares equal,
        // so sorting keeps the existing order.
        if (model == null || column < 0 || column >= model.getColumnCount()) {
            return comparison;
        }

        model.getColumnClass(column);
        Object value1 = model.getValueAt(row1, column);
        Object value2 = model.getValueAt(row2, column);
        if (value1 != null && value2 != null) {
            // Same-class values use their natural order; a value that is not Comparable or whose
            // compareTo throws counts as equal.
            if (value1.getClass().equals(value2.getClass())) {
                try {
                    comparison = ((Comparable) value1).compareTo((Comparable) value2);
                } catch (Exception e) {
                    comparison = 0;
                }
            } else {
                // Mixed types fall back to locale-aware comparison of their text forms, e.g. an
                // Integer 10 against the String "9".
                comparison = Collator.getInstance().compare(value1.toString(), value2.toString());
            }
        } else if (value1 == null && value2 != null) {
            comparison = -1;
        } else if (value1 != null && value2 == null) {
            comparison = +1;
        } else {
            comparison = 0;
        }

        // Descending order is produced by negating, so ties stay ties in both directions.
        return (ascending) ? comparison : -comparison;
    }

    /**
     * Notifies all listeners that the sort order has changed.
     *
     * @param e the event representing the changed sort order
     */
    protected void fireSortOrderChanged(TableModelSorterEvent e) {
        // Listeners are copied to an array first so a listener may add or remove listeners while
        // being notified.
        TableModelSorterListener[] tms = (TableModelSorterListener[]) listeners.toArray(new TableModelSorterListener[0]);
        for (int i = tms.length - 1; i >= 0; i--) {
            tms[i].sortOrderChanged(e);
        }
    }

    /**
     * Returns the configuration name.
     *
     * @return the configuration name
     */
    public final String getConfigurableName() {
        return configurableName;
    }

    /**
     * Returns the configuration state (sort column and sort order).
     *
     * @return the configuration state
     */
    public Properties getConfigurableState() {
        Properties state = new Properties();
        // Stored as text so the state can go into Properties; setConfigurableState parses it back.
        state.put("column", "" + column);
        state.put("ascending", "" + ascending);
        return state;
    }

    /**
     * @return the sorting column index
     */
    public final int getSortColumn() {
        return column;
    }

    /**
     * Indicates whether the sort order is automatically reversed when the same column is sorted again.
     */
    public final boolean isAutoAscending() {
        return autoAscending;
    }

    /**
     * @return <code>true</code> for ascending order, <code>false</code> for
     *         descending order
     */
    public final boolean isSortAscending() {
        return ascending;
    }

    /**
     * Removes the specified <code>TableModelSorterListener</code> from the listener
     * list.
     *
     * @param listener the listener to be removed
     */
    public void removeTableModelSorterListener(TableModelSorterListener listener) {
        listeners.remove(listener);
    }

    /**
     * Sets whether the sort order is automatically reversed when the same column is sorted again.
     */
    public final void setAutoAscending(boolean auto) {
        autoAscending = auto;
    }

    /**
     * Sets the configuration name.
     *
     * @param name the configuration name
     */
    public final void setConfigurableName(String name) {
        configurableName = name;
    }

    /**
     * Sets the configuration state (sort column and sort order).
     *
     * @param state the configuration state
     */
    public void setConfigurableState(Properties state) {
        String col = state.getProperty("column");
        String asc = state.getProperty("ascending");
        // A state missing either key is ignored and leaves the current sort untouched.
        if (col == null || asc == null) {
            return;
        }

        try {
            boolean tmp = autoAscending;
            // Auto-reversal is switched off so the restored ascending flag is not flipped when the
            // saved column equals the current one.
            autoAscending = false;
            ascending = Boolean.valueOf(asc).booleanValue();
            setSortColumn(Integer.parseInt(col));
            autoAscending = tmp;
        } catch (NumberFormatException nfe) {
        }
    }

    /**
     * Changes the sort order to ascending or descending.
     *
     * @param ascending true for ascending order, false for descending order
     */
    public final void setSortAscending(boolean ascending) {
        this.ascending = ascending;
        fireSortOrderChanged(new TableModelSorterEvent(this, column, ascending));
    }

    /**
     * Sets the table model column to sort.
     *
     * @param column the column to sort
     */
    public final void setSortColumn(int column) {
        // With autoAscending, a second click on the same column toggles the order and a new column
        // always starts ascending.
        if (autoAscending) {
            if (this.column == column) {
                ascending = !ascending;
            } else {
                ascending = true;
            }
        }
        this.column = column;
        fireSortOrderChanged(new TableModelSorterEvent(this, column, ascending));
    }

}

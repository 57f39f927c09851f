/*
 * Ties a JTable to a FilteredAndSortedTableModel built around its model, a TableModelSorter and an
 * optional TableModelFilter. It keeps the header renderer, sorter and filter listeners registered
 * as any of them is swapped. After construction, prepareTable installs the wrapped model on the
 * table, registers listeners, pushes the current sort order to the header renderer, hands over the
 * selection model and adds the header click handler. Any change of filter or sort order cancels a
 * running cell edit. The setters unhook listeners from the old object before hooking the new one,
 * then resend the sort order so the header arrow stays current.
 */
package com.torrorix.tools.gui.jtable;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public
class SortedTableHelper implements TableModelFilterListener, TableModelSorterListener {
    // elements
    private JTable                       table;
    /**
     * The unwrapped model; sortedModel wraps it and is what the table shows after prepareTable.
     */
    private TableModel                   model;
    private FilteredAndSortedTableModel  sortedModel;
    private TableModelSorter             sorter;
    private TableModelFilter             filter;
    /**
     * When this is a SortedTableHeaderCellRenderer, it is reinitialised after every model change.
     */
    private TableCellRenderer            renderer;

    /**
     * Turns a plain left click on the header into a sort on the clicked column.
     */
    private class HeaderListener extends MouseAdapter {
        private DelayedAction delay = new DelayedAction(300);


        public
        void mouseClicked (MouseEvent evt) {
            // getColumnIndexAtX gives the view column under the pointer, or -1 outside all
            // columns; the sorter needs the model index.
            final int column = table.getColumnModel().getColumnIndexAtX(evt.getX());
            final int ccol = table.convertColumnIndexToModel(column);

            if (column != -1) {
                // Only a single click with button 1 and no modifier keys sorts. A double click, or
                // a click with Shift held, does not match exactly and cancels the pending action
                // instead.
                if (evt.getClickCount() == 1 && evt.getModifiers() == InputEvent.BUTTON1_MASK) {
                    if (sorter != null) {
                        // The sort is handed to delay, which a following click that is not a plain
                        // single click cancels.
                        delay.perform(new Runnable() {
                                public
                                void run () {
                                    sorter.setSortColumn(ccol);
                                }
                            });
                    }
                } else {
                    delay.cancel();
                }
            }
        }
    }


    /**
     * Uses no filter and a DefaultTableModelSorter, and starts sorted on model column 0.
     */
    public
    SortedTableHelper (JTable table) {
        this(table, null, new DefaultTableModelSorter());

        sorter.setSortColumn(0);
    }


    /**
     * Adopts the parts of an existing wrapped model; sortedModel is dereferenced here, so it
     * cannot be null.
     */
    public SortedTableHelper (JTable table, FilteredAndSortedTableModel sortedModel) {
        super();
        this.table = table;
        this.sortedModel = sortedModel;
        model = sortedModel.getModel();
        filter = sortedModel.getFilter();
        sorter = sortedModel.getSorter();
        renderer = new SortedTableHeaderCellRenderer(table);
    }


    /**
     * Either filter or sorter may be null. The wrapped model is built from the table's current
     * model, so this runs before the table is given the wrapped model.
     */
    public SortedTableHelper (JTable table, TableModelFilter filter, TableModelSorter sorter) {
        super();
        this.table = table;
        model = table.getModel();
        this.filter = filter;
        this.sorter = sorter;
        sortedModel = new FilteredAndSortedTableModel(model, this.filter, this.sorter);
        renderer = new SortedTableHeaderCellRenderer(table);
    }


    /**
     * Drops any edit in progress without saving, since the rows shown may change under the editor.
     */
    public
    void filterChanged (TableModelFilterEvent evt) {
        if (table.getCellEditor() != null) {
            table.getCellEditor().cancelCellEditing();
        }
    }


    public final
    TableCellRenderer getHeaderCellRenderer () {
        return renderer;
    }


    public final
    FilteredAndSortedTableModel getSortedTableModel () {
        return sortedModel;
    }


    public final
    TableModel getTableModel () {
        return model;
    }


    public final
    TableModelFilter getTableModelFilter () {
        return filter;
    }


    public final
    TableModelSorter getTableModelSorter () {
        return sorter;
    }


    public
    void prepareTable () {
        table.setModel(sortedModel);

        // The columns the table holds after setModel need the header renderer reattached.
        if (renderer instanceof SortedTableHeaderCellRenderer) {
            ((SortedTableHeaderCellRenderer)renderer).reinit();
        }

        if (sorter != null) {
            sorter.addTableModelSorterListener(this);
        }

        if (filter != null) {
            filter.addTableModelFilterListener(this);
        }

        // fire the current order
        if (sorter != null && renderer instanceof TableModelSorterListener) {
            // Pushing the current order at once lets the header show the arrow before any click.
            sorter.addTableModelSorterListener((TableModelSorterListener)renderer);
            ((TableModelSorterListener)renderer).sortOrderChanged(new TableModelSorterEvent(sorter, sorter.getSortColumn(), sorter.isSortAscending()));
        }

        // The table's selection model is handed to the wrapped model only when a sorter or filter
        // exists.
        if (sorter != null || filter != null) {
            saveSelection(true);
        }

        // Each call adds another header listener, so prepareTable is meant to run once per helper.
        table.getTableHeader().addMouseListener(new HeaderListener());
    }


    /**
     * true hands the table's selection model to the wrapped model and false removes it; missing
     * fields make the call do nothing.
     */
    public
    void saveSelection (boolean f) {
        if (f) {
            if (sortedModel != null && table != null) {
                sortedModel.setSavedSelectionModel(table.getSelectionModel());
            }
        } else {
            if (sortedModel != null) {
                sortedModel.setSavedSelectionModel(null);
            }
        }
    }


    public final
    void setHeaderCellRenderer (TableCellRenderer newRenderer) {
        // The old renderer always leaves the sorter's listeners, but it leaves the column model
        // only when a different renderer replaces it.
        if (sorter != null && renderer instanceof TableModelSorterListener) {
            sorter.removeTableModelSorterListener((TableModelSorterListener)renderer);
        }
        if (renderer != newRenderer && renderer instanceof TableColumnModelListener) {
            table.getColumnModel().removeColumnModelListener((TableColumnModelListener)renderer);
        }

        renderer = newRenderer;

        if (renderer instanceof SortedTableHeaderCellRenderer) {
            ((SortedTableHeaderCellRenderer)renderer).reinit();
        }

        // fire the current order
        if (sorter != null && renderer instanceof TableModelSorterListener) {
            sorter.addTableModelSorterListener((TableModelSorterListener)renderer);
            ((TableModelSorterListener)renderer).sortOrderChanged(new TableModelSorterEvent(sorter, sorter.getSortColumn(), sorter.isSortAscending()));
        }
    }


    /**
     * Moves the listeners from the old sorter and filter to those of newModel; the old wrapped
     * model is also removed from the old sorter. newModel cannot be null.
     */
    public
    void setSortedTableModel (FilteredAndSortedTableModel newModel) {
        if (sorter != null) {
            sorter.removeTableModelSorterListener(this);
            if (sortedModel != null) {
                sorter.removeTableModelSorterListener(sortedModel);
            }
            if (renderer instanceof TableModelSorterListener) {
                sorter.removeTableModelSorterListener((TableModelSorterListener)renderer);
            }
        }
        if (filter != null) {
            filter.removeTableModelFilterListener(this);
        }

        sortedModel = newModel;
        model = sortedModel.getModel();
        sorter = sortedModel.getSorter();
        if (sorter != null) {
            sorter.addTableModelSorterListener(this);
        }
        filter = sortedModel.getFilter();
        if (filter != null) {
            filter.addTableModelFilterListener(this);
        }

        // The edit is cancelled before the swap, so the editor does not write into the new model.
        if (table.getCellEditor() != null) {
            table.getCellEditor().cancelCellEditing();
        }

        table.setModel(sortedModel);

        if (renderer instanceof SortedTableHeaderCellRenderer) {
            ((SortedTableHeaderCellRenderer)renderer).reinit();
        }

        // fire the current order
        if (sorter != null && renderer instanceof TableModelSorterListener) {
            sorter.addTableModelSorterListener((TableModelSorterListener)renderer);
            ((TableModelSorterListener)renderer).sortOrderChanged(new TableModelSorterEvent(sorter, sorter.getSortColumn(), sorter.isSortAscending()));
        }
    }


    /**
     * Keeps the wrapper with its sorter and filter and only points it at newModel; the listeners
     * stay as they are.
     */
    public
    void setTableModel (TableModel newModel) {
        model = newModel;
        sortedModel.setModel(newModel);

        if (renderer instanceof SortedTableHeaderCellRenderer) {
            ((SortedTableHeaderCellRenderer)renderer).reinit();
        }
    }


    /**
     * Follows the same order as the other setters: unhook, hook, cancel the edit, then give the
     * filter to the wrapped model; null is accepted.
     */
    public final
    void setTableModelFilter (TableModelFilter newFilter) {
        if (filter != null) {
            filter.removeTableModelFilterListener(this);
        }

        filter = newFilter;

        if (filter != null) {
            filter.addTableModelFilterListener(this);
        }

        if (table.getCellEditor() != null) {
            table.getCellEditor().cancelCellEditing();
        }

        sortedModel.setFilter(filter);
    }


    /**
     * With null, the wrapped model gets no sorter, no listener is added and no order is pushed to
     * the renderer.
     */
    public final
    void setTableModelSorter (TableModelSorter newSorter) {
        if (sorter != null) {
            sorter.removeTableModelSorterListener(this);

            if (renderer instanceof TableModelSorterListener) {
                sorter.removeTableModelSorterListener((TableModelSorterListener)renderer);
            }
        }

        sorter = newSorter;

        if (table.getCellEditor() != null) {
            table.getCellEditor().cancelCellEditing();
        }

        sortedModel.setSorter(sorter);

        if (sorter != null) {
            sorter.addTableModelSorterListener(this);

            // fire the current order
            if (renderer instanceof TableModelSorterListener) {
                sorter.addTableModelSorterListener((TableModelSorterListener)renderer);
                ((TableModelSorterListener)renderer).sortOrderChanged(new TableModelSorterEvent(sorter, sorter.getSortColumn(), sorter.isSortAscending()));
            }
        }
    }


    /**
     * Cancels edits when rows are reordered, for the same reason as filterChanged.
     */
    public
    void sortOrderChanged (TableModelSorterEvent evt) {
        if (table.getCellEditor() != null) {
            table.getCellEditor().cancelCellEditing();
        }
    }


    /**
     * Builds a fresh renderer only when the current one is the built-in type, so a custom renderer
     * survives; the new one copies the header's current colors and font.
     */
    public
    void updateUI () {
        if (renderer instanceof SortedTableHeaderCellRenderer) {
            setHeaderCellRenderer(new SortedTableHeaderCellRenderer(table));
        }
    }
}

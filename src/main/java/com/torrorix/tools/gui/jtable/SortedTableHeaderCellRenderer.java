/*
 * Draws the header cells of one table as labels, with an arrow on the column the sorter reports.
 * It acts as a TableCellRenderer, a sorter listener and a column model listener at once. The arrow
 * icons load once per class. sortOrderChanged stores the sort column and direction and repaints
 * the header, and getTableCellRendererComponent reads them for each cell. initColumns attaches the
 * renderer to each column and to the column model, so columns added later get it too; reinit
 * repeats this after the table's columns change.
 */
package com.torrorix.tools.gui.jtable;

import java.awt.Component;
import java.net.URL;
import java.util.Enumeration;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.LookAndFeel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public
class SortedTableHeaderCellRenderer extends JLabel implements TableCellRenderer, TableModelSorterListener, TableColumnModelListener {
    /**
     * Set once the three icon lookups have run; a missing image leaves its icon null, and the cell
     * then shows no icon.
     */
    private static boolean initialized;
    private static Icon upArrow;
    private static Icon downArrow;
    private static Icon noArrow;

    private JTable table;
    private TableColumnModel columnModel;

    /**
     * Model column index of the sort key; -1 means no column shows an arrow.
     */
    private int sortColumn = -1;
    private boolean ascending = true;

    public SortedTableHeaderCellRenderer (JTable table) {
        super();

        initIcons();

        this.table = table;
        JTableHeader header = table.getTableHeader();

        if (header != null) {
            setForeground(header.getForeground());
            setBackground(header.getBackground());
            setFont(header.getFont());
        } else {
            // Used when the table has no header: colors and font come from the look and feel
            // defaults.
            LookAndFeel.installColorsAndFont(this, "TableHeader.background", "TableHeader.foreground", "TableHeader.font");
        }

        LookAndFeel.installBorder(this, "TableHeader.cellBorder");
        setOpaque(true);

        initColumns();
    }


    /**
     * getToIndex is the new column's position, so columns added after setup also get this
     * renderer.
     */
    public
    void columnAdded (TableColumnModelEvent e) {
        ((TableColumnModel)e.getSource()).getColumn(e.getToIndex()).setHeaderRenderer(this);
    }


    public
    void columnMarginChanged (ChangeEvent e) {
    }


    public
    void columnMoved (TableColumnModelEvent e) {
    }


    public
    void columnRemoved (TableColumnModelEvent e) {
    }


    public
    void columnSelectionChanged (ListSelectionEvent e) {
    }


    public
    Component getTableCellRendererComponent (JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        setHorizontalTextPosition(SwingConstants.LEFT);
        setText(value.toString());

        // sortColumn holds a model index, so the view index is converted first. After the user
        // drags model column 2 to the front, view column 0 maps to 2.
        int idx = table.convertColumnIndexToModel(column);
        if (idx == sortColumn) {
            // Ascending order shows downArrow and descending order shows upArrow.
            setIcon(ascending? downArrow : upArrow);
        } else {
            setIcon(noArrow);
        }

        return this;
    }


    private
    void initColumns () {
        columnModel = table.getColumnModel();

        Enumeration e = columnModel.getColumns();
        while (e.hasMoreElements()) {
            TableColumn col = (TableColumn)e.nextElement();

            col.setHeaderRenderer(this);
        }

        columnModel.addColumnModelListener(this);
    }


    /**
     * Synchronized and guarded by the flag, so constructors on different threads load the images
     * only once.
     */
    private static
    synchronized
    void initIcons () {
        if (!initialized) {
            URL res;

            res = SortedTableHeaderCellRenderer.class.getResource("/com/torrorix/tools/gif/uparrow.gif");
            if (res != null) {
                upArrow = new ImageIcon(res);
            }

            res = SortedTableHeaderCellRenderer.class.getResource("/com/torrorix/tools/gif/downarrow.gif");
            if (res != null) {
                downArrow = new ImageIcon(res);
            }

            res = SortedTableHeaderCellRenderer.class.getResource("/com/torrorix/tools/gif/noarrow.gif");
            if (res != null) {
                noArrow = new ImageIcon(res);
            }

            initialized = true;
        }
    }


    /**
     * Detaches from the old column model before initColumns attaches to the table's current one,
     * so the renderer is not registered twice.
     */
    public
    void reinit () {
        if (columnModel != null) {
            columnModel.removeColumnModelListener(this);
        }
        initColumns();
    }


    public
    void sortOrderChanged (TableModelSorterEvent evt) {
        sortColumn = evt.getColumn();
        ascending = evt.isAscending();

        // Repaints the whole header so every cell is redrawn with the new arrow state.
        table.getTableHeader().repaint();
    }
}

/*
 * Builds a demo window in which a JTable shows a DefaultTableModel through a SortedTableHelper. A
 * combo box picks one of five row filters, and buttons add random rows and print the selection.
 * The static Filter and helper fields are shared by main and every SortedTable instance, so the
 * button listeners of every open window reach the helper of the window built last. Changes made in
 * the combo box go to Filter.setFilterType, which notifies the filter's listeners; header clicks
 * are handled inside the helper. The helper gets its filter before prepareTable, so prepareTable
 * registers the helper with that filter when it installs the wrapped model.
 */
package com.torrorix.tools.gui.jtable;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public
class SortedTable {
    /**
     * Replaced by the model passed to the constructor; the Add row listener in createFrame appends
     * to whatever this field holds when it runs.
     */
    private DefaultTableModel model = new DefaultTableModel();
    /**
     * Seed rows for main. Column 0 holds an Integer, 1 a one-letter String, 2 a Double in [0,1)
     * and 3 a Boolean, matching the column indexes Filter.filter casts and the classes main's
     * model reports.
     */
    private static Object[][] tableData = {
        {new Integer(0), "A", new Double(Math.random()), new Boolean(true)},
        {new Integer(1), "C", new Double(Math.random()), new Boolean(false)},
        {new Integer(2), "D", new Double(Math.random()), new Boolean(false)},
        {new Integer(3), "B", new Double(Math.random()), new Boolean(true)},
    };
    private static String[] tableHeaders = {"Number", "Letter", "Random", "Flag"};
    /**
     * An entry's position is passed directly to Filter.setFilterType, so this order must match the
     * case numbers in Filter.filter.
     */
    private static String[] filterNames = {"No Filter", "Even Numbers", "Only C or D", "Random > 0.5", "True Flag"};
    /**
     * One filter for all windows; it is static because main and the combo listeners reach it
     * without an instance.
     */
    private static Filter filter = new Filter();
    /**
     * Set during each window's setup; the Add row and Dump listeners read it when they run, not
     * when they are created.
     */
    private static SortedTableHelper helper;

    /**
     * Row filter whose mode is an int chosen in the combo box; it keeps its own listener list and
     * tells every registered listener on each mode change.
     */
    private
    static
    class Filter implements TableModelFilter {
        /**
         * Modes 0 to 4 match the combo entries; any other value lets every row through, the same
         * as 0.
         */
        private int filterType;
        /**
         * Guarded by the synchronized add and remove methods and by the lock taken in
         * fireFilterChanged.
         */
        private Vector listeners = new Vector();

        public Filter () {
            super();
        }


        public
        void setFilterType (int t) {
            filterType = t;
            fireFilterChanged();
        }


        /**
         * Returns true to keep the given model row. Example for mode 1: a row whose Number is 3
         * gives 3 % 2 = 1 and is dropped, while 2 gives 0 and is kept.
         */
        public
        boolean filter (TableModel tableModel, int row) {
            switch (filterType) {
            case 0: // no filter
                return true;

            case 1: // even numbers only
                return (((Integer)tableModel.getValueAt(row, 0)).intValue() % 2 == 0);

            case 2: // only C D
            {
                // For "C" the combined condition is false, so true is returned; for "A" both
                // inequalities hold, so the row is dropped.
                String val = (String)tableModel.getValueAt(row, 1);
                return (!val.equals("C") && !val.equals("D"))? false : true;
            }

            case 3:
                // The comparison is strict, so a value of exactly 0.5 is filtered out.
                return ((Double)tableModel.getValueAt(row, 2)).doubleValue() > 0.5;

            case 4:
                return ((Boolean)tableModel.getValueAt(row, 3)).booleanValue();

            default:
                return true;
            }
        }


        /**
         * A second add of the same object is ignored. The helper is registered both by
         * setTableModelFilter and by prepareTable, but still gets one call per change.
         */
        public synchronized
        void addTableModelFilterListener (TableModelFilterListener l) {
            if (!listeners.contains(l)) {
                listeners.addElement(l);
            }
        }


        public synchronized
        void removeTableModelFilterListener (TableModelFilterListener l) {
            listeners.removeElement(l);
        }


        private
        void fireFilterChanged () {
            Vector listenersCopy;
            // The list is copied under the lock and listeners are called without it. A listener
            // can then add or remove listeners during the call without disturbing this loop, and
            // no lock is held while listener code runs.
            synchronized (this) {
                listenersCopy = (Vector)listeners.clone();
            }

            // One event object is shared by all listeners of this change.
            TableModelFilterEvent evt = new TableModelFilterEvent(this);
            Enumeration enumeration = listenersCopy.elements();
            while (enumeration.hasMoreElements()) {
                ((TableModelFilterListener)enumeration.nextElement()).filterChanged(evt);
            }
        }
    }


    /**
     * Builds and shows a window around the given model; unlike main, column classes and
     * editability come from the supplied model.
     */
    public SortedTable (final DefaultTableModel model) {
        super();

        this.model = model;

        // Create and set up the content pane.
        createFrame();
    }

    /**
     * Lays out the table in the center, the filter combo box on top, and a checkbox above a row of
     * buttons at the bottom, then shows the frame.
     */
    public void createFrame() {
        JFrame frame = new JFrame("Sorted table demo");
        frame.setName("Main");
        // Closing the window ends the whole JVM, not only this frame.
        frame.addWindowListener(new WindowAdapter() {
            public
            void windowClosing (WindowEvent evt) {
                System.exit(0);
            }
        });
        JPanel pane = new JPanel();
        pane.setLayout(new BorderLayout());
        pane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        frame.setContentPane(pane);

        // After an edit finishes, scrolls the selected row back into view; nothing is scrolled
        // when no row is selected (index -1).
        JTable table = new JTable(model) {
            public
            void editingStopped (ChangeEvent e) {
                super.editingStopped(e);

                if (getSelectedRow() >= 0) {
                    scrollRectToVisible(getCellRect(getSelectedRow(), getEditingColumn(), true));
                }
            }
        };
        table.setName("Table");
        table.getTableHeader().setName("TableHeader");
        // The helper is built while the table still holds the plain model. Its constructor wraps
        // that model and sets the sort column to 0.
        helper = new SortedTableHelper(table);

        // The filter is set before prepareTable. prepareTable then installs the wrapped model on
        // the table and registers the helper and the header renderer as listeners.
        helper.setTableModelFilter(filter);
        helper.prepareTable();
        // Replaces the header renderer with a fresh one and shows the current sort column's arrow.
        helper.updateUI();

        pane.add(new JScrollPane(table));
        JComboBox combo = new JComboBox(filterNames);

        combo.setName("Filters");
        // Index 0 is selected before the item listener exists, so setFilterType is not called
        // here.
        combo.setSelectedIndex(0);
        pane.add(combo, BorderLayout.NORTH);

        combo.addItemListener(new ItemListener() {
            public
            void itemStateChanged (ItemEvent evt) {
                // JComboBox reports both the deselected and the newly selected item, so one change
                // calls setFilterType twice with the new index.
                filter.setFilterType(((JComboBox)evt.getSource()).getSelectedIndex());
            }
        });

        JCheckBox auto = new JCheckBox("Sort automatically");

        auto.setName("auto");
        auto.addActionListener(new ActionListener() {
            public
            void actionPerformed (ActionEvent evt) {
            }
        });

        JButton nrows = new JButton("Add row");

        nrows.setName("Add row");
        nrows.addActionListener(new ActionListener() {
            public
            void actionPerformed (ActionEvent evt) {
                // val ranges from 0 to 4, so new rows may repeat numbers that already exist.
                int val = (int)Math.floor(Math.random() * 5);
                // Adds 0 to 25 to the code of 'A', giving an upper-case letter from A to Z.
                char c = (char)(65 + (int)Math.floor(Math.random() * 26));

                // The flag is true when the random value is at least 0.5, so about half of the new
                // rows get true.
                Object[] row = {new Integer(val), "" + c, new Double(Math.random()), new Boolean(Math.random() >= 0.5)};

                // The record of added rows is cleared first, so getAddedRows afterwards reports
                // only the row this click adds.
                helper.getSortedTableModel().clearAddedRows();
                model.addRow(row);

                // The first reported index is used as a view row to select; when none is reported,
                // the selection is cleared.
                int[] idx = helper.getSortedTableModel().getAddedRows();
                if (idx.length > 0) {
                    table.setRowSelectionInterval(idx[0], idx[0]);
                } else {
                    table.clearSelection();
                }
            }
        });

        JButton dump = new JButton("Dump");

        dump.setName("Dump");
        dump.addActionListener(new ActionListener() {
            public
            void actionPerformed (ActionEvent evt) {
                // Prints the selected view rows, then what getMappedRow gives for each, to
                // standard error; nothing is printed when no row is selected.
                int[] l = table.getSelectedRows();

                if (l != null && l.length > 0) {
                    System.err.print("Selected:");
                    for (int i = 0; i < l.length; i++) {
                        System.err.print(" " + l[i]);
                    }
                    System.err.println();

                    System.err.print(" Maps to:");
                    for (int i = 0; i < l.length; i++) {
                        System.err.print(" " + helper.getSortedTableModel().getMappedRow(l[i]));
                    }
                    System.err.println();
                }
            }
        });

        JButton exit = new JButton("Exit");

        exit.setName("Exit");

        JPanel panel = new JPanel();
        panel.add(nrows);
        panel.add(dump);
        panel.add(exit);

        Box box = Box.createVerticalBox();
        box.add(auto);
        box.add(panel);

        frame.getContentPane().add(box, BorderLayout.SOUTH);

        frame.setSize(300, 220);
        frame.setLocation(300, 100);

        //Display the window.
        frame.show();
    }

    /**
     * Builds the same window as createFrame, but around a model made from tableData whose column
     * classes and editability are defined here.
     */
    public static
    void main (String[] args) {
        // Create and set up the window.
        JFrame frame = new JFrame("Sorted table demo");
        frame.setName("Main");
        frame.addWindowListener(new WindowAdapter() {
            public
            void windowClosing (WindowEvent evt) {
                System.exit(0);
            }
        });
        JPanel pane = new JPanel();
        pane.setLayout(new BorderLayout());
        pane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        frame.setContentPane(pane);

        // Reporting a class per column lets JTable choose renderers and editors by type, such as a
        // checkbox for the Boolean Flag column.
        final DefaultTableModel model =
            new DefaultTableModel(tableData, tableHeaders) {
                public
                Class getColumnClass(int columnIndex) {
                    switch (columnIndex) {
                    case 0:
                        return Integer.class;

                    case 1:
                        return String.class;

                    case 2:
                        return Double.class;

                    case 3:
                        return Boolean.class;

                    default:
                        return Object.class;
                    }
                }


                public
                boolean isCellEditable(int row, int col) {
                    // Only the Letter (1) and Flag (3) columns can be edited; the Number and
                    // Random values stay fixed.
                    if (((col != 1) && (col != 3))) {
                        return false;
                    } else {
                        return true;
                    }
                }
            };

        JTable table = new JTable(model) {
            public
            void editingStopped (ChangeEvent e) {
                super.editingStopped(e);

                if (getSelectedRow() >= 0) {
                    scrollRectToVisible(getCellRect(getSelectedRow(), getEditingColumn(), true));
                }
            }
        };
        table.setName("Table");
        table.getTableHeader().setName("TableHeader");
        // The same order as in createFrame: build the helper, set the filter, call prepareTable,
        // then call updateUI.
        helper = new SortedTableHelper(table);

        helper.setTableModelFilter(filter);
        helper.prepareTable();
        helper.updateUI();

        pane.add(new JScrollPane(table));
        JComboBox combo = new JComboBox(filterNames);

        combo.setName("Filters");
        combo.setSelectedIndex(0);
        pane.add(combo, BorderLayout.NORTH);

        combo.addItemListener(new ItemListener() {
            public
            void itemStateChanged (ItemEvent evt) {
                filter.setFilterType(((JComboBox)evt.getSource()).getSelectedIndex());
            }
        });

        JCheckBox auto = new JCheckBox("Sort automatically");

        auto.setName("auto");
        auto.addActionListener(new ActionListener() {
            public
            void actionPerformed (ActionEvent evt) {
            }
        });

        JButton nrows = new JButton("Add row");

        nrows.setName("Add row");
        nrows.addActionListener(new ActionListener() {
            public
            void actionPerformed (ActionEvent evt) {
                int val = (int)Math.floor(Math.random() * 5);
                char c = (char)(65 + (int)Math.floor(Math.random() * 26));

                Object[] row = {new Integer(val), "" + c, new Double(Math.random()), new Boolean(Math.random() >= 0.5)};

                helper.getSortedTableModel().clearAddedRows();
                // model is the captured local, so the row goes into the raw model, not into the
                // wrapped model the table now shows.
                model.addRow(row);

                int[] idx = helper.getSortedTableModel().getAddedRows();
                if (idx.length > 0) {
                    table.setRowSelectionInterval(idx[0], idx[0]);
                } else {
                    table.clearSelection();
                }
            }
        });

        JButton dump = new JButton("Dump");

        dump.setName("Dump");
        dump.addActionListener(new ActionListener() {
            public
            void actionPerformed (ActionEvent evt) {
                int[] l = table.getSelectedRows();

                if (l != null && l.length > 0) {
                    System.err.print("Selected:");
                    for (int i = 0; i < l.length; i++) {
                        System.err.print(" " + l[i]);
                    }
                    System.err.println();

                    System.err.print(" Maps to:");
                    for (int i = 0; i < l.length; i++) {
                        // helper is read from the static field at click time.
                        System.err.print(" " + helper.getSortedTableModel().getMappedRow(l[i]));
                    }
                    System.err.println();
                }
            }
        });

        JButton exit = new JButton("Exit");

        exit.setName("Exit");

        JPanel panel = new JPanel();
        panel.add(nrows);
        panel.add(dump);
        panel.add(exit);

        Box box = Box.createVerticalBox();
        box.add(auto);
        box.add(panel);

        frame.getContentPane().add(box, BorderLayout.SOUTH);

        frame.setSize(300, 220);
        frame.setLocation(300, 100);

        //Display the window.
        frame.show();
    }
}

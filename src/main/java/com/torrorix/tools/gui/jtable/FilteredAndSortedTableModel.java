/*
 * Presents a wrapped TableModel as a filtered and sorted view, in which indexMap lists the shown
 * model rows in view order. validateMap builds the map lazily: it applies the filter, then sorts
 * if mustSort is set, and reverseMap is rebuilt from the map on demand. tableChanged patches small
 * model changes into the map, inserting by binary search and deleting runs of view rows. Large
 * changes, unsorted maps and filter or sorter changes instead drop the map and fire a full
 * refresh. Around each change, the selection of an attached ListSelectionModel is saved as model
 * rows and mapped back to view rows afterwards.
 */
package com.torrorix.tools.gui.jtable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

public class FilteredAndSortedTableModel extends com.torrorix.tools.gui.jtable.TableModelAdapter implements
        com.torrorix.tools.gui.jtable.TableModelSorterListener, com.torrorix.tools.gui.jtable.TableModelFilterListener {

    protected TableModelFilter filter;
    protected TableModelSorter sorter;
    protected SorterCompare sorterCompare = new SorterCompare();
    // view row -> model row
    public List indexMap;
    /**
     * True while indexMap holds the right rows but not yet in sorter order; validateMap sorts them
     * and clears the flag.
     */
    protected boolean mustSort;
    // model row -> view row, -1 when filtered out
    public int[] reverseMap;
    /**
     * Spare slots requested when reverseMap was built; buildReverseMap keeps the existing array
     * when the requested extra does not exceed this value.
     */
    public int reverseExtra;

    /**
     * View rows inserted since the last clearAddedRows, kept ascending; fireAdded and fireRemoved
     * shift them so they keep naming the same rows.
     */
    private List addedRows = new ArrayList();
    private ListSelectionModel savedSelectionModel;

    /**
     * Selected rows saved as model row indices, excluding the lead, which savedLead holds
     * separately; savedAnchor likewise holds a model row, and -1 means none.
     */
    private List savedRows = new ArrayList();
    private int savedLead = -1, savedAnchor = -1;
    /**
     * Set by saveSelection and cleared by restoreSavedSelection, so repeated saves before a
     * restore keep the first snapshot.
     */
    private boolean selectionSaved;

    // above this share of changed rows the whole map is rebuilt instead of patched
    private double criticalSizeFactor = 0.3;

    /**
     * Orders Integer model rows by the sorter's comparison of those rows in the wrapped model;
     * indexMap is in this order once it is sorted.
     */
    private class SorterCompare implements Comparator {

        public int compare(Object o1, Object o2) {
            int i1 = ((Integer) o1).intValue();
            int i2 = ((Integer) o2).intValue();
            return sorter.compare(model, i1, i2);
        }

    }

    private class IntegerCompare implements Comparator {

        public int compare(Object o1, Object o2) {
            int i1 = ((Integer) o1).intValue();
            int i2 = ((Integer) o2).intValue();
            return (i1 == i2) ? 0 : (i1 < i2) ? -1 : +1;
        }

    }

    public FilteredAndSortedTableModel(TableModel model) {
        super(model);
    }

    /**
     * Registers as listener of the filter and the sorter and sets mustSort, so the first access
     * sorts; with a null sorter validateMap ignores the flag.
     */
    public FilteredAndSortedTableModel(TableModel model, TableModelFilter filter,
            TableModelSorter sorter) {
        super(model);
        this.filter = filter;
        if (filter != null)
            filter.addTableModelFilterListener(this);
        this.sorter = sorter;
        if (sorter != null)
            sorter.addTableModelSorterListener(this);
        mustSort = true;
    }

    /**
     * Needs indexMap already in the comparator's order. A miss returns -(insertion point) - 1, so
     * -3 becomes position 2; on a match, the new row goes at the found index, ahead of the equal
     * entry. The returned value is the new view row.
     */
    private int addRow(Integer idx) {
        int newIdx;
        if (sorter == null)
            newIdx = Collections.binarySearch(indexMap, idx, new IntegerCompare());
        else
            newIdx = Collections.binarySearch(indexMap, idx, sorterCompare);
        if (newIdx < 0)
            newIdx = -newIdx - 1;
        indexMap.add(newIdx, idx);
        return newIdx;
    }

    /**
     * Keeps the model rows that pass the filter, or all rows when there is none, in ascending
     * model order; sorting is left to validateMap.
     */
    private void buildMap() {
        int count = model.getRowCount();
        indexMap = new ArrayList();
        for (int i = 0; i < count; i++) {
            if (filter == null || filter.filter(model, i))
                indexMap.add(new Integer(i));
        }
    }

    /**
     * The length is model.getRowCount() + extra because after a delete the model already has fewer
     * rows while indexMap still holds the old indices. Removing rows 8..9 of 10 leaves 8 rows, so
     * extra 2 gives length 10. Rows not shown stay -1.
     */
    private void buildReverseMap(int extra) {
        if (reverseMap == null || extra > reverseExtra) {
            reverseMap = new int[model.getRowCount() + extra];
            for (int i = 0; i < reverseMap.length; i++)
                reverseMap[i] = -1;
            for (int i = 0; i < indexMap.size(); i++)
                reverseMap[((Integer) indexMap.get(i)).intValue()] = i;
        }
    }

    public void clearAddedRows() {
        addedRows.clear();
    }

    /**
     * Expects view rows in ascending order and skips -1 entries, which are rows that were not
     * shown. Walking from the end keeps the lower indices valid during removal, and adjacent rows
     * merge into one event: [-1, 3, 4, 7] fires 7..7, then 3..4.
     */
    private void deleteRows(List removed) {
        int oldstart = -2, oldend = -2;
        for (int i = removed.size() - 1; i >= 0; i--) {
            int idx = ((Integer) removed.get(i)).intValue();
            if (idx >= 0) {
                indexMap.remove(idx);
                if (idx != oldstart - 1) {
                    if (oldstart >= 0)
                        fireRemoved(oldstart, oldend);
                    oldstart = oldend = idx;
                } else
                    oldstart--;
            }
        }
        if (oldstart >= 0)
            fireRemoved(oldstart, oldend);
    }

    public void filterChanged(TableModelFilterEvent event) {
        if (filter == event.getSource()) {
            saveSelection();
            indexMap = null;
            mustSort = sorter != null;
            invalidateMap();
        }
    }

    /**
     * Translates model rows start..end to view rows through reverseMap, which must already cover
     * end; rows not shown give -1, which sorts first.
     */
    private List findFilteredAndSortedPart(int start, int end) {
        List list = new ArrayList();
        for (int i = start; i <= end; i++) {
            int idx = reverseMap[i];
            list.add(new Integer(idx));
        }
        Collections.sort(list, new IntegerCompare());
        return list;
    }

    /**
     * Inserts from..to before the first entry at or past from and raises the later entries by the
     * count, so [2, 5] with 4..5 becomes [2, 4, 5, 7]; the insert event follows.
     */
    private void fireAdded(int from, int to) {
        int num = to - from + 1;
        boolean done = false;
        ListIterator i = addedRows.listIterator();
        while (i.hasNext()) {
            int idx = ((Integer) i.next()).intValue();
            if (idx >= from) {
                i.previous();
                for (int j = from; j <= to; j++)
                    i.add(new Integer(j));
                while (i.hasNext()) {
                    idx = ((Integer) i.next()).intValue();
                    i.set(new Integer(idx + num));
                }
                done = true;
                break;
            }
        }
        if (!done)
            for (int i1 = from; i1 <= to; i1++)
                addedRows.add(new Integer(i1));
        super.tableChanged(new TableModelEvent(this, from, to, TableModelEvent.ALL_COLUMNS, TableModelEvent.INSERT));
    }

    /**
     * Drops entries inside from..to and lowers the later ones by the count, so [2, 4, 5, 7] minus
     * 4..5 becomes [2, 5].
     */
    private void fireRemoved(int from, int to) {
        int num = to - from + 1;
        ListIterator i = addedRows.listIterator();
        int idx;
        while (i.hasNext()) {
            idx = ((Integer) i.next()).intValue();
            if (idx >= from) {
                if (idx <= to)
                    i.remove();
                else {
                    i.set(new Integer(idx - num));
                    while (i.hasNext()) {
                        idx = ((Integer) i.next()).intValue();
                        i.set(new Integer(idx - num));
                    }
                    break;
                }
            }
        }
        super.tableChanged(new TableModelEvent(this, from, to, TableModelEvent.ALL_COLUMNS, TableModelEvent.DELETE));
    }

    public int[] getAddedRows() {
        int[] ret = new int[addedRows.size()];
        for (int i = 0; i < ret.length; i++)
            ret[i] = ((Integer) addedRows.get(i)).intValue();
        return ret;
    }

    public final TableModelFilter getFilter() {
        return filter;
    }

    /**
     * Returns rows in sorter order when a sorter is set and ascending otherwise, so rows that
     * insertRows places one after another tend to fall into adjacent view rows.
     */
    private List getFilteredAndSortedPart(int start, int end) {
        List list = new ArrayList();
        for (int i = start; i <= end; i++) {
            if (filter == null || filter.filter(model, i))
                list.add(new Integer(i));
        }
        if (sorter != null)
            Collections.sort(list, sorterCompare);
        return list;
    }

    public int getMappedRow(int row) {
        validateMap();
        if (row < 0 || row >= indexMap.size())
            return -1;
        return ((Integer) indexMap.get(row)).intValue();
    }

    public int getRowCount() {
        // Without a filter every model row is shown, so the count comes from the model without
        // building the map.
        if (filter == null)
            return model.getRowCount();
        validateMap();
        return indexMap.size();
    }

    public final TableModelSorter getSorter() {
        return sorter;
    }

    public Object getValueAt(int row, int column) {
        validateMap();
        return model.getValueAt(((Integer) indexMap.get(row)).intValue(), column);
    }

    /**
     * Each model row is placed by binary search, and consecutive resulting view rows are grouped
     * into one event: positions 5, 6, then 2 fire 5..6, then 2..2.
     */
    private void insertRows(List added) {
        int oldstart = -2, oldend = -2;
        for (int i = 0; i < added.size(); i++) {
            Integer modelRow = (Integer) added.get(i);
            int idx = addRow(modelRow);
            if (idx != oldend + 1) {
                if (oldstart >= 0)
                    fireAdded(oldstart, oldend);
                oldstart = oldend = idx;
            } else
                oldend++;
        }
        if (oldstart >= 0)
            fireAdded(oldstart, oldend);
    }

    /**
     * Clears only derived state and fires a full data-change event; callers drop indexMap when a
     * rebuild is needed. A pending saved selection forces validateMap now so that the selection
     * can be restored.
     */
    private void invalidateMap() {
        reverseMap = null;
        addedRows.clear();
        super.tableChanged(new TableModelEvent(this));
        if (savedSelectionModel != null && selectionSaved) {
            validateMap();
            restoreSavedSelection();
        }
    }

    public boolean isCellEditable(int row, int column) {
        validateMap();
        if (row >= indexMap.size())
            return false;
        return model.isCellEditable(((Integer) indexMap.get(row)).intValue(), column);
    }

    /**
     * Moves every stored model row at or past start by num; the view order stays the same because
     * the rows keep their relative order.
     */
    private void moveIndices(int start, int num) {
        if (indexMap == null)
            return;
        ListIterator i = indexMap.listIterator();
        while (i.hasNext()) {
            int idx = ((Integer) i.next()).intValue();
            if (idx >= start)
                i.set(new Integer(idx + num));
        }
    }

    /**
     * Rows the filter now hides are dropped. The lead is added last so the selection model makes
     * it the lead, and the anchor is set once adjusting ends.
     */
    private void restoreSavedSelection() {
        if (savedSelectionModel == null || !selectionSaved)
            return;
        buildReverseMap(0);
        savedSelectionModel.clearSelection();
        savedSelectionModel.setValueIsAdjusting(true);
        for (ListIterator i = savedRows.listIterator(); i.hasNext();) {
            int idx = ((Integer) i.next()).intValue();
            if (reverseMap[idx] >= 0)
                savedSelectionModel.addSelectionInterval(reverseMap[idx], reverseMap[idx]);
        }
        if (savedLead >= 0 && reverseMap[savedLead] >= 0)
            savedSelectionModel.addSelectionInterval(reverseMap[savedLead], reverseMap[savedLead]);
        savedSelectionModel.setValueIsAdjusting(false);
        if (savedAnchor >= 0 && reverseMap[savedAnchor] >= 0)
            savedSelectionModel.setAnchorSelectionIndex(reverseMap[savedAnchor]);
        savedRows.clear();
        selectionSaved = false;
    }

    /**
     * Saved rows at or past start are raised by the inserted count so they keep naming the same
     * data.
     */
    private void rowsAdded(int start, int end, TableModelEvent e) {
        int num = end - start + 1;
        if (savedSelectionModel != null) {
            for (ListIterator i = savedRows.listIterator(); i.hasNext();) {
                int idx = ((Integer) i.next()).intValue();
                if (idx >= start)
                    i.set(new Integer(idx + num));
            }
            if (savedLead >= start)
                savedLead += num;
            if (savedAnchor >= start)
                savedAnchor += num;
        }

        // Inserts are patched unless the map is missing or unsorted; existing entries are shifted
        // before the new rows are placed.
        if (indexMap == null || mustSort) {
            indexMap = null;
            mustSort = sorter != null;
            invalidateMap();
        } else {
            moveIndices(start, num);
            List added = getFilteredAndSortedPart(start, end);
            insertRows(added);
        }
    }

    /**
     * Saved rows inside the removed range are dropped, a removed lead or anchor becomes -1, and
     * later rows are lowered by the count.
     */
    private void rowsRemoved(int start, int end, TableModelEvent e) {
        int num = end - start + 1;
        if (savedSelectionModel != null) {
            for (ListIterator i = savedRows.listIterator(); i.hasNext();) {
                int idx = ((Integer) i.next()).intValue();
                if (idx >= start) {
                    if (idx <= end)
                        i.remove();
                    else
                        i.set(new Integer(idx - num));
                }
            }
            if (savedLead >= start)
                if (savedLead <= end)
                    savedLead = -1;
                else
                    savedLead -= num;

            if (savedAnchor >= start)
                if (savedAnchor <= end)
                    savedAnchor = -1;
                else
                    savedAnchor -= num;

        }

        // The threshold uses the count after removal: with 20 rows left, removing 7 exceeds 6 and
        // forces a rebuild. The patch maps the old rows to view rows before deleting them, then
        // lowers the indices past end.
        if (indexMap == null || mustSort || num > model.getRowCount() * criticalSizeFactor) {
            indexMap = null;
            mustSort = sorter != null;
            invalidateMap();
        } else {
            buildReverseMap(end - start + 1);
            List removed = findFilteredAndSortedPart(start, end);
            deleteRows(removed);
            moveIndices(end + 1, -num);
        }
    }

    private void rowsUpdated(int start, int end, TableModelEvent e) {
        // This test uses end - start, one less than the count: with 10 rows, updating 0..3 gives 3
        // >= 3, and the map is rebuilt.
        if (indexMap == null || mustSort || end - start >= model.getRowCount() * criticalSizeFactor) {
            indexMap = null;
            mustSort = sorter != null;
            invalidateMap();
        } else {
            buildReverseMap(0);
            List updated = findFilteredAndSortedPart(start, end);
            List added = new ArrayList();
            List removed = new ArrayList();
            // Newly passing rows are added and newly filtered rows removed. With a sorter, a row
            // that stays shown is removed and re-added so it lands at its new sorted place;
            // without one it only gets an update event for the event's column.
            for (int i = start; i <= end; i++) {
                boolean filtered = filter != null && !filter.filter(model, i);
                Integer mapped = new Integer(reverseMap[i]);
                if (mapped.intValue() == -1) {
                    if (!filtered)
                        added.add(new Integer(i));
                } else if (filtered)
                    removed.add(mapped);
                else if (sorter != null) {
                    removed.add(mapped);
                    added.add(new Integer(i));
                } else
                    super.tableChanged(new TableModelEvent(this, mapped.intValue(), mapped.intValue(), e.getColumn()));
            }

            // Removals go first, in ascending view order as deleteRows expects; added model rows
            // are then sorted ascending and placed by binary search.
            Collections.sort(removed, new IntegerCompare());
            deleteRows(removed);
            Collections.sort(added, new IntegerCompare());
            insertRows(added);
        }
    }

    /**
     * When the map is missing or unsorted, view rows cannot be translated, so an empty selection
     * is recorded. Otherwise the selected view rows are stored as model rows; the lead is kept
     * only if it is selected, and the anchor whenever it lies inside the view.
     */
    private void saveSelection() {
        if (selectionSaved)
            return;
        if (savedSelectionModel != null) {
            if (indexMap == null || mustSort) {
                savedLead = -1;
                savedAnchor = -1;
                savedRows.clear();
            } else {
                savedLead = savedSelectionModel.getLeadSelectionIndex();
                savedAnchor = savedSelectionModel.getAnchorSelectionIndex();
                savedRows.clear();
                int idx1 = savedSelectionModel.getMinSelectionIndex();
                int idx2 = savedSelectionModel.getMaxSelectionIndex();
                if (idx1 >= 0)
                    for (int i = idx1; i <= idx2; i++)
                        if (i != savedLead && savedSelectionModel.isSelectedIndex(i) && i < indexMap.size())
                            savedRows.add(indexMap.get(i));
                if (savedLead >= 0 && savedSelectionModel.isSelectedIndex(savedLead) && savedLead < indexMap
                        .size())
                    savedLead = ((Integer) indexMap.get(savedLead)).intValue();
                else
                    savedLead = -1;
                if (savedAnchor >= 0 && savedAnchor < indexMap.size())
                    savedAnchor = ((Integer) indexMap.get(savedAnchor)).intValue();
                else
                    savedAnchor = -1;
            }
            selectionSaved = true;
        }
    }

    public void setFilter(TableModelFilter filter) {
        if (this.filter != null)
            this.filter.removeTableModelFilterListener(this);
        saveSelection();
        this.filter = filter;
        if (filter != null)
            filter.addTableModelFilterListener(this);
        indexMap = null;
        mustSort = sorter != null;
        invalidateMap();
    }

    public void setSavedSelectionModel(ListSelectionModel model) {
        savedSelectionModel = model;
    }

    /**
     * Removing a sorter discards indexMap, because addRow then assumes ascending model order; a
     * new sorter keeps the rows and only marks them for sorting.
     */
    public void setSorter(TableModelSorter sorter) {
        saveSelection();
        if (this.sorter != null) {
            this.sorter.removeTableModelSorterListener(this);
            if (sorter == null)
                indexMap = null;
        }
        this.sorter = sorter;
        if (sorter != null) {
            sorter.addTableModelSorterListener(this);
            mustSort = true;
        } else
            mustSort = false;
        invalidateMap();
    }

    public void setValueAt(Object aValue, int row, int column) {
        validateMap();
        model.setValueAt(aValue, ((Integer) indexMap.get(row)).intValue(), column);
    }

    /**
     * Any sorter event triggers a resort; the set of shown rows is unchanged, so only mustSort is
     * set.
     */
    public void sortOrderChanged(TableModelSorterEvent e) {
        saveSelection();
        mustSort = true;
        invalidateMap();
    }

    public void tableChanged(TableModelEvent e) {
        int start = e.getFirstRow();
        int end = e.getLastRow();

        // A header-row event signals a structure change: all state is dropped, saved selection
        // included, and the event is passed on without any restore.
        if (start == TableModelEvent.HEADER_ROW) {
            indexMap = null;
            addedRows.clear();
            reverseMap = null;
            mustSort = sorter != null;
            selectionSaved = false;
            super.tableChanged(new TableModelEvent(this, TableModelEvent.HEADER_ROW));
            return;
        }
        // An update from row 0 to at least the row count counts as all data changed, so the map is
        // rebuilt instead of patched row by row.
        if (start == 0 && end >= model.getRowCount() && e.getType() == TableModelEvent.UPDATE) {
            indexMap = null;
            addedRows.clear();
            reverseMap = null;
            mustSort = sorter != null;
            selectionSaved = false;
            invalidateMap();
            return;
        }

        saveSelection();
        switch (e.getType()) {
        case TableModelEvent.DELETE:
            rowsRemoved(start, end, e);
            break;
        case TableModelEvent.UPDATE:
            rowsUpdated(start, end, e);
            break;
        case TableModelEvent.INSERT:
            rowsAdded(start, end, e);
            break;
        }
        // The patches leave reverseMap out of date, so it is cleared before the saved selection is
        // mapped back.
        reverseMap = null;
        if (savedSelectionModel != null && selectionSaved) {
            validateMap();
            restoreSavedSelection();
        }
    }

    /**
     * Builds the map, then sorts it; each step clears reverseMap because the view positions
     * change.
     */
    private void validateMap() {
        if (indexMap == null) {
            buildMap();
            reverseMap = null;
        }
        if (sorter != null && mustSort) {
            Collections.sort(indexMap, sorterCompare);
            mustSort = false;
            reverseMap = null;
        }
    }

}

package com.torrorix.tools.core;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * A vector kept sorted by its comparator (or the natural order of its elements): add() inserts each element at its place.
 */
public class SnpsSortedVector<T> extends Vector<T> {

  private final Comparator<? super T> mComparator;

  /** Sorted by the natural order of the elements. */
  public SnpsSortedVector() {
    this(null);
  }

  public SnpsSortedVector(Comparator<? super T> pComparator) {
    mComparator = pComparator;
  }

  @Override
  public synchronized boolean add(T pElement) {
    // Raw cast for natural order: the elements must then be Comparable, else ClassCastException.
    int pos = mComparator == null ? Collections.binarySearch((Vector) this, pElement)
                                  : Collections.binarySearch(this, pElement, mComparator);
    // binarySearch gives -(insertion point) - 1 when the element is absent. Among equal elements,
    // the new one goes at whichever match the search hits.
    super.add(pos < 0 ? -pos - 1 : pos, pElement);
    return true;
  }

  @Override
  public synchronized void addElement(T pElement) {
    // Routed through add, so this path keeps the order too.
    add(pElement);
  }

  /** Sorts the elements again by the comparator (or their natural order), after they have changed. */
  public synchronized void sort() {
    // A null comparator sorts by natural order.
    super.sort(mComparator);
  }
}

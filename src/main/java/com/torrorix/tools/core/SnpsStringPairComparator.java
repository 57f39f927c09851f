package com.torrorix.tools.core;

import java.util.Comparator;

/**
 * Orders string pairs by name, longest names first so that a name is replaced before a shorter name
 * it starts with; names of the same length in alphabetical order.
 */
public class SnpsStringPairComparator implements Comparator<SnpsStringPair> {

  public SnpsStringPairComparator() {
  }

  public int compare(SnpsStringPair p1, SnpsStringPair p2) {
    // "ABC" comes before "AB", and "AB" before "AC". Null names throw NullPointerException.
    int diff = p2.getName().length() - p1.getName().length();
    return diff != 0 ? diff : p1.getName().compareTo(p2.getName());
  }
}

// Stand-in for the distributed cache API: a single-member (this JVM) cache; unique id of a member.
package com.tangosol.util;

import java.io.Serializable;
import java.util.UUID;

public final class UID implements Serializable {
  private final String mId = UUID.randomUUID().toString();

  @Override
  public boolean equals(Object pOther) { return pOther instanceof UID && mId.equals(((UID) pOther).mId); }

  @Override
  public int hashCode() { return mId.hashCode(); }

  @Override
  public String toString() { return mId; }
}

// Stand-in for the distributed cache API: a single-member (this JVM) cache; a cluster member.
package com.tangosol.net;

import com.tangosol.util.UID;

public class Member {
  private final UID mUid = new UID();

  public UID getUid() { return mUid; }
}

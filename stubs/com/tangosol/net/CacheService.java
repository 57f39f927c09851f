// Stand-in for the distributed cache API: a single-member (this JVM) cache; the service of the caches. With one member, no other member ever joins or leaves.
package com.tangosol.net;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CacheService {
  static final CacheService LOCAL = new CacheService();

  private final List<MemberListener> mMemberListeners = new CopyOnWriteArrayList<MemberListener>();

  public Cluster getCluster() { return Cluster.LOCAL; }

  public void addMemberListener(MemberListener pListener) { mMemberListeners.add(pListener); }
}

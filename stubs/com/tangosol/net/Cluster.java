// Stand-in for the distributed cache API: a single-member (this JVM) cache; the cluster, made of this JVM alone.
package com.tangosol.net;

public class Cluster {
  static final Cluster LOCAL = new Cluster();

  private final Member mLocalMember = new Member();

  public Member getLocalMember() { return mLocalMember; }
}

// Stand-in for the distributed cache API: a single-member (this JVM) cache; a member joining or leaving.
package com.tangosol.net;

import java.util.EventObject;

public class MemberEvent extends EventObject {
  private final Member mMember;

  public MemberEvent(Object pSource, Member pMember) {
    super(pSource);
    mMember = pMember;
  }

  public Member getMember() { return mMember; }
}

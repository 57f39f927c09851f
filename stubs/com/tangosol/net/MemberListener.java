// Stand-in for the distributed cache API: a single-member (this JVM) cache; listener of members joining and leaving.
package com.tangosol.net;

import java.util.EventListener;

public interface MemberListener extends EventListener {
  void memberJoined(MemberEvent pEvent);
  void memberLeaving(MemberEvent pEvent);
  void memberLeft(MemberEvent pEvent);
}

// Stand-in for the web-service policy manager (its policy store is not rebuilt; reaching it fails clearly): names of policy intents.
package oracle.wsm.policy.constants;

import javax.xml.namespace.QName;

public final class IntentConstants {
  public static final class IntentQNames {
    public static final QName ORAWSP_REST_HTTP = new QName("urn:wsm:intent", "rest-http");

    private IntentQNames() {
    }
  }

  private IntentConstants() {
  }
}

// Stand-in for the web-service policy manager (its policy store is not rebuilt; reaching it fails clearly): something that provides intents.
package oracle.wsm.policy.model;

import java.util.List;

import javax.xml.namespace.QName;

public interface IProvidesIntents {
  List<QName> getProvidedIntents();
}

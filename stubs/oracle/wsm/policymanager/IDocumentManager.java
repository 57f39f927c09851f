// Stand-in for the web-service policy manager (its policy store is not rebuilt; reaching it fails clearly): reads policy documents.
package oracle.wsm.policymanager;

import java.util.Map;

public interface IDocumentManager {
  Map<String, String> retrieveDocuments(String pSubjectExpression, Map<String, String> pFlags) throws Exception;
}

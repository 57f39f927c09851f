// Stand-in for the web-service policy manager (its policy store is not rebuilt; reaching it fails clearly): document manager over a repository.
package oracle.wsm.policymanager.bean;

import java.util.Map;

import oracle.wsm.policymanager.IDocumentManager;
import oracle.wsm.repository.IRepository;

public class DocumentManagerBean implements IDocumentManager {
  private final IRepository mRepository;

  public DocumentManagerBean(IRepository pRepository) {
    mRepository = pRepository;
  }

  @Override
  public Map<String, String> retrieveDocuments(String pSubjectExpression, Map<String, String> pFlags) {
    throw new UnsupportedOperationException("The web-service policy manager is not available in this build" + " (" + mRepository + ")");
  }
}

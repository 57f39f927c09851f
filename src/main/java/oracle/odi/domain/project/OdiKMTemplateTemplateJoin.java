/*
 * Records that one KM template refers to another: kmTemplate holds the referring template and
 * kmTemplateRef the one it points at, both kept in EclipseLink value holders.
 * OdiKMTemplate.addOdiKMTemplateReference builds these links with itself as the first argument and
 * keeps them in its join list. The constructor refuses null for either end.
 */
package oracle.odi.domain.project;

import java.io.Serializable;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.support.AbstractRepositoryEntity;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;
import org.springframework.util.Assert;

public class OdiKMTemplateTemplateJoin extends AbstractRepositoryEntity {

   private ValueHolderInterface kmTemplate = new ValueHolder();
   private ValueHolderInterface kmTemplateRef = new org.eclipse.persistence.indirection.ValueHolder();

   private OdiKMTemplateTemplateJoin() {
   }

   OdiKMTemplateTemplateJoin(OdiKMTemplate kmTemplate, OdiKMTemplate kmTemplateRef) {
      Assert.notNull(kmTemplate, "KM Template");
      Assert.notNull(kmTemplateRef, "KM Template Reference");
      this.kmTemplate.setValue(kmTemplate);
      this.kmTemplateRef.setValue(kmTemplateRef);
   }

   OdiKMTemplate getKMTemplate() {
      return (OdiKMTemplate)ValueHolderHelper.getValue(kmTemplate);
   }

   OdiKMTemplate getReferencedKMTemplate() {
      return (OdiKMTemplate)ValueHolderHelper.getValue(kmTemplateRef);
   }

   @Override
   public Serializable getInternalId() {
      // The id is the pair of the referring and referenced template ids, in that order.
      return new Serializable[]{getKMTemplate().getTemplateId(),
                                getReferencedKMTemplate().getTemplateId()};
   }

   @Override
   public IRepositoryEntity getSecurityContainer() {
      // Delegates to the referring template, and OdiKMTemplate.getSecurityContainer returns null.
      return getKMTemplate().getSecurityContainer();
   }

   public void setGlobalId(String guid) {
      initGlobalId(guid);
   }
}

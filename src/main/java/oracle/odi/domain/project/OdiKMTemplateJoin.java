/*
 * Links a knowledge module to a KM template, holding both ends in EclipseLink value holders that
 * the getters unwrap through ValueHolderHelper. OdiKMTemplate.getKms walks these links to list its
 * modules. The package-private constructor rejects a null module or template through Spring's
 * Assert, and the id and security container are both taken from the linked ends.
 */
package oracle.odi.domain.project;

import java.io.Serializable;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.support.AbstractRepositoryEntity;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;
import org.springframework.util.Assert;

public class OdiKMTemplateJoin extends AbstractRepositoryEntity {

   private ValueHolderInterface km = new ValueHolder();
   private ValueHolderInterface kmTemplate = new org.eclipse.persistence.indirection.ValueHolder();

   private OdiKMTemplateJoin() {
   }

   OdiKMTemplateJoin(AbstractComponentKM km, OdiKMTemplate kmTemplate) {
      Assert.notNull(km, "KM");
      Assert.notNull(kmTemplate, "KM Template");
      this.km.setValue(km);
      this.kmTemplate.setValue(kmTemplate);
   }

   AbstractComponentKM getKM() {
      return (AbstractComponentKM)ValueHolderHelper.getValue(km);
   }

   OdiKMTemplate getKMTemplate() {
      return (OdiKMTemplate)ValueHolderHelper.getValue(kmTemplate);
   }

   @Override
   public Serializable getInternalId() {
      // The id is a pair made of the module's procedure id and the template's id; both ends must
      // be set, since each getter's result is dereferenced here.
      return new Serializable[]{getKM().getProcedureId(),
                                getKMTemplate().getTemplateId()};
   }

   @Override
   public IRepositoryEntity getSecurityContainer() {
      return getKM().getSecurityContainer();
   }

   public void setGlobalId(String guid) {
      initGlobalId(guid);
   }
}

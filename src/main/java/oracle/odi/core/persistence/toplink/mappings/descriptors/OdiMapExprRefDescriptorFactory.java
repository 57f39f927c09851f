/*
 * Builds the EclipseLink descriptor for MapExpressionXRef, stored as rows of SNP_MAP_EXPR_REF. It
 * uses the same cache and listener setup as the expression descriptor. It then adds one-to-one
 * links to the owning expression, a referenced MapReference, MapComponent or MapAttribute, and a
 * scoping connector point. It finishes with a batch-fetched list of ReferencePathPoint rows and
 * direct columns for the reference key, the reference text and a validity flag.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.CompatibleMappingEditionHandler;
import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.handlers.ShortcutableDeletionHandler;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapComponent;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapReference;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.xreference.MapExpressionXRef;
import oracle.odi.domain.mapping.xreference.ReferencePathPoint;

import org.eclipse.persistence.annotations.BatchFetchType;
import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.mappings.OneToManyMapping;

public class OdiMapExprRefDescriptorFactory extends AbstractClassDescriptorFactory {

   public ClassDescriptor createClassDescriptor() throws Exception {

      RelationalDescriptor descriptor = new RelationalDescriptor();

      descriptor.setJavaClass(MapExpressionXRef.class);
      descriptor.addTableName("SNP_MAP_EXPR_REF");
      descriptor.addPrimaryKeyFieldName("SNP_MAP_EXPR_REF.I_MAP_EXPR_REF");
      descriptor.useSoftCacheWeakIdentityMap();
      descriptor.setIdentityMapSize(100);
      descriptor.setAlias("OdiMapExprRef");
      descriptor.getQueryManager().checkCacheForDoesExist();
      descriptor.getDescriptorEventManager().addListener(new CompatibleMappingEditionHandler());
      descriptor.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());
      descriptor.getDescriptorEventManager().addListener(new ShortcutableDeletionHandler());
      addSecondClassMappings(descriptor);
      descriptor.addMapping(createDirectToFieldMapping("mInternalId", "SNP_MAP_EXPR_REF.I_MAP_EXPR_REF"));

      // The owner link reads I_OWNER_MAP_EXPR. The expression descriptor joins on that same column
      // for its mCrossReferences list, so both sides see the same row pairing.
      addOneToOneNonOwnedMapping
      (
            descriptor,
            "mOwner",
            MapExpression.class,
            new String [][]{{"SNP_MAP_EXPR_REF.I_OWNER_MAP_EXPR"
                  ,"SNP_MAP_EXPR.I_MAP_EXPR"}}
      );

      // Three separate columns can hold a referenced object's key, one per target table:
      // SNP_MAP_REF, SNP_MAP_COMP and SNP_MAP_ATTR. Each is mapped independently of the others.
      addOneToOneNonOwnedMapping
      (
            descriptor,
            "mRefObjectRef",
            MapReference.class,
            new String [][]{{"SNP_MAP_EXPR_REF.I_REF_MAP_REF"
                  ,"SNP_MAP_REF.I_MAP_REF"}}
      );

      addOneToOneNonOwnedMapping
      (
            descriptor,
            "mRefObjectComp",
            MapComponent.class,
            new String [][]{{"SNP_MAP_EXPR_REF.I_REF_MAP_COMP"
                  ,"SNP_MAP_COMP.I_MAP_COMP"}}
      );

      addOneToOneNonOwnedMapping
      (
            descriptor,
            "mRefObjectAttr",
            MapAttribute.class,
            new String [][]{{"SNP_MAP_EXPR_REF.I_REF_MAP_ATTR"
                  ,"SNP_MAP_ATTR.I_MAP_ATTR"}}
      );

      // The scoping connector point uses its own column here, I_SCOPING_MAP_CP, while the
      // expression table keeps its connector point key in I_MAP_CP.
      addOneToOneNonOwnedMapping
      (
            descriptor,
            "mScopingInputPoint",
            MapConnectorPoint.class,
            new String [][]{{"SNP_MAP_EXPR_REF.I_SCOPING_MAP_CP"
                  ,"SNP_MAP_CP.I_MAP_CP"}}
      );

      // Path points are SNP_MAP_REF_PP rows whose I_OWNER_EXPR_REF holds this reference's key. The
      // helper is given mPosition here, where the expression's cross-reference list passes
      // mInternalId.
      OneToManyMapping exprRefToRefPathPointMapping = createOneToManyMapping(
                              "mRefPathPoints",
                              ReferencePathPoint.class,
                              true,
                              false,
                              null,
                              new String [][]{ {"SNP_MAP_REF_PP.I_OWNER_EXPR_REF",
                                                "SNP_MAP_EXPR_REF.I_MAP_EXPR_REF"}},
                              new String[]{ "mPosition" },
                              true);
      // Loads the path points of many references in one query that lists their keys in an IN
      // clause.
      exprRefToRefPathPointMapping.setBatchFetchType(BatchFetchType.IN);
      descriptor.addMapping(exprRefToRefPathPointMapping);

      // REF_KEY and REF_TEXT are plain column values kept on the row alongside the object links
      // above.
      descriptor.addMapping(createDirectToFieldMapping("mRefKey", "SNP_MAP_EXPR_REF.REF_KEY"));
      descriptor.addMapping(createDirectToFieldMapping("mRefText", "SNP_MAP_EXPR_REF.REF_TEXT"));
      descriptor.addMapping(createBooleanMapping("mIsValid", "SNP_MAP_EXPR_REF.IS_VALID"));

      return descriptor;
   }
}

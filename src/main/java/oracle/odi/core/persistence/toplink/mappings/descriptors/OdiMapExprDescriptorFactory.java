/*
 * Builds the EclipseLink relational descriptor that persists MapExpression objects in the
 * SNP_MAP_EXPR table, keyed by I_MAP_EXPR. createClassDescriptor first sets up caching, existence
 * checks and three event listeners. It then adds direct, boolean and enum column mappings,
 * one-to-one links to a connector point, a map reference, a property and an attribute, and a
 * batch-fetched one-to-many list of MapExpressionXRef rows.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.CompatibleMappingEditionHandler;
import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.handlers.ShortcutableDeletionHandler;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapReference;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.properties.Property;
import oracle.odi.domain.mapping.xreference.MapExpressionXRef;

import org.eclipse.persistence.annotations.BatchFetchType;
import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.mappings.OneToManyMapping;

public class OdiMapExprDescriptorFactory extends AbstractClassDescriptorFactory 
{
   public ClassDescriptor createClassDescriptor() throws Exception 
   {
      RelationalDescriptor descriptor = new RelationalDescriptor();

      descriptor.setJavaClass(MapExpression.class);
      descriptor.addTableName("SNP_MAP_EXPR");
      descriptor.addPrimaryKeyFieldName("SNP_MAP_EXPR.I_MAP_EXPR");
      // Every cached expression is held weakly, and the most recently used ones, up to the size
      // set next (100), are also held through soft references, so they stay cached until memory
      // runs short.
      descriptor.useSoftCacheWeakIdentityMap();
      descriptor.setIdentityMapSize(100);
      descriptor.setAlias("OdiMapExpr");
      // Existence checks are answered from the identity map rather than by a database query, so an
      // expression missing from the cache is treated as new.
      descriptor.getQueryManager().checkCacheForDoesExist();
      // The three listeners receive this descriptor's lifecycle events in the order they are
      // registered here. Every factory in this package that adds them uses the same order.
      descriptor.getDescriptorEventManager().addListener(new CompatibleMappingEditionHandler());
      descriptor.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());
      descriptor.getDescriptorEventManager().addListener(new ShortcutableDeletionHandler());
      addSecondClassMappings(descriptor);
      // The primary key column is also mapped to mInternalId, so the object carries its own
      // identifier.
      descriptor.addMapping(createDirectToFieldMapping("mInternalId", "SNP_MAP_EXPR.I_MAP_EXPR"));

      descriptor.addMapping(createDirectToFieldMapping("hiddenPropertyFor11gBackwardCompatibility", "SNP_MAP_EXPR.PROP_VALUES"));

      descriptor.addMapping(createDirectToFieldMapping("mText", "SNP_MAP_EXPR.TXT"));
      descriptor.addMapping(createDirectToFieldMapping("mTextHash", "SNP_MAP_EXPR.TEXT_HASH"));
      descriptor.addMapping(createDirectToFieldMapping("mParsedText", "SNP_MAP_EXPR.PARSED_TXT"));
      descriptor.addMapping(createBooleanMapping("mIsParsed", "SNP_MAP_EXPR.IS_PARSED"));
      // Stores the execution hint as a one-letter code. For example, TARGET is written as T, and a
      // T read back becomes TARGET. The physical node factory pairs NO_HINT with null instead of N
      // for its own hint column.
      descriptor.addMapping(createEnumMapping("mExecuteOnHint","SNP_MAP_EXPR.EXEC_ON_HINT",
            MapExpression.ExecuteOnLocation.NO_HINT,
            new Object[][]
            {
                  {MapExpression.ExecuteOnLocation.NO_HINT,    "N"},
                  {MapExpression.ExecuteOnLocation.SOURCE,     "S"},
                  {MapExpression.ExecuteOnLocation.STAGING,    "G"},
                  {MapExpression.ExecuteOnLocation.TARGET,     "T"}
            }
      ));    
      // Each pair names the local foreign key column first and the target table's primary key
      // second. Here SNP_MAP_EXPR.I_MAP_CP holds the key of a SNP_MAP_CP row.
      addOneToOneNonOwnedMapping(descriptor,"mScopingInputPoint",MapConnectorPoint.class,
            new String [][]{{"SNP_MAP_EXPR.I_MAP_CP","SNP_MAP_CP.I_MAP_CP"}});

      addOneToOneNonOwnedMapping(descriptor,"mExecuteOnLocation",MapReference.class,
            new String [][]{{"SNP_MAP_EXPR.I_EX_ON_LS_REF","SNP_MAP_REF.I_MAP_REF"}});

      addOneToOneNonOwnedMapping(descriptor,"mExprOwnerProp",Property.class,
            new String [][]{{"SNP_MAP_EXPR.I_OWNER_MAP_PROP","SNP_MAP_PROP.I_MAP_PROP"}});

      addOneToOneNonOwnedMapping(descriptor,"mExprOwnerAttr",MapAttribute.class,
            new String [][]{{"SNP_MAP_EXPR.I_OWNER_MAP_ATTR","SNP_MAP_ATTR.I_MAP_ATTR"}});

      // Child rows of SNP_MAP_EXPR_REF point back through I_OWNER_MAP_EXPR. The reference
      // descriptor joins on that same column for its mOwner link, so this list and that field are
      // two sides of one relation.
      OneToManyMapping exprToExprXRefMapping = createOneToManyMapping(
                              "mCrossReferences",
                              MapExpressionXRef.class,
                              true,
                              false,
                              null,
                              new String [][]{
                                          {"SNP_MAP_EXPR_REF.I_OWNER_MAP_EXPR","SNP_MAP_EXPR.I_MAP_EXPR"}},
                              new String[]{
                                          "mInternalId"},
                              true);

      // IN batch fetching loads the cross references of many expressions with one query whose IN
      // clause lists their keys, instead of issuing one query per expression.
      exprToExprXRefMapping.setBatchFetchType(BatchFetchType.IN);
      descriptor.addMapping(exprToExprXRefMapping);

      descriptor.addMapping(createBooleanMapping("mNoParse", "SNP_MAP_EXPR.TEXT_ONLY"));

      return descriptor;
   }
}

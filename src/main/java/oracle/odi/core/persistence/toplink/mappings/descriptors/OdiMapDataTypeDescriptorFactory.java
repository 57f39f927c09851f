/*
 * Builds the EclipseLink descriptor that persists MappingDataType objects in table
 * SNP_MAP_DATA_TYPE, keyed by I_MAP_DATA_TYPE. createClassDescriptor sets a bounded cache and
 * registers three event listeners. It then adds the base-class mappings, followed by plain column
 * mappings for names, description, id, the capability and type-kind flags and the icon letter. No
 * relationship mappings are defined, so a data type loads without touching other tables.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.handlers.ShortcutableDeletionHandler;
import oracle.odi.domain.mapping.MappingDataType;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiMapDataTypeDescriptorFactory
  extends AbstractClassDescriptorFactory
{
  @Override
  public ClassDescriptor createClassDescriptor()
    throws Exception
  {
    RelationalDescriptor descriptor = new RelationalDescriptor();
    descriptor.setJavaClass(MappingDataType.class);
    descriptor.addTableName("SNP_MAP_DATA_TYPE");

    descriptor.addPrimaryKeyFieldName("SNP_MAP_DATA_TYPE.I_MAP_DATA_TYPE");

    // In a soft-cache weak identity map, up to 100 recently used data types are held through soft
    // references. The rest are held only weakly and can be garbage collected once nothing else
    // refers to them.
    descriptor.useSoftCacheWeakIdentityMap();
    descriptor.setIdentityMapSize(100);

    descriptor.setAlias("OdiMapDataType");
    // Of the descriptors built here, only this one sets the hasIndChange property and registers
    // InsertUpdateDeleteHandler.
    descriptor.setProperty("hasIndChange", true);
    descriptor.getQueryManager().checkCacheForDoesExist();

    // InsertUpdateDeleteHandler is registered first, so it is notified before the two deletion
    // handlers.
    descriptor.getDescriptorEventManager().addListener(
      new InsertUpdateDeleteHandler());
    descriptor.getDescriptorEventManager().addListener(
      new MissingRefDeletionHandler());
    descriptor.getDescriptorEventManager().addListener(
      new ShortcutableDeletionHandler());

    addSecondClassMappings(descriptor);

    descriptor.addMapping(createDirectToFieldMapping
      ("mName", "SNP_MAP_DATA_TYPE.NAME"));
    descriptor.addMapping(createDirectToFieldMapping             ("mBusinessName",             "SNP_MAP_DATA_TYPE.BUSINESS_NAME"));
    descriptor.addMapping(createDirectToFieldMapping             ("mDescription",             "SNP_MAP_DATA_TYPE.DESCRIPT"));
    descriptor.addMapping(createDirectToFieldMapping             ("mInternalId",             "SNP_MAP_DATA_TYPE.I_MAP_DATA_TYPE"));



    // Flag columns go through createBooleanMapping rather than a direct mapping, so the base-class
    // helper converts between the stored column value and the Java boolean.
    descriptor.addMapping(createBooleanMapping("mIsLengthSupported", "SNP_MAP_DATA_TYPE.IS_LENG_SUPP"));
    descriptor.addMapping(createBooleanMapping("mIsPrecisionSupported", "SNP_MAP_DATA_TYPE.IS_PREC_SUPP"));
    descriptor.addMapping(createBooleanMapping("mIsScaleSupported", "SNP_MAP_DATA_TYPE.IS_SCALE_SUPP"));
    descriptor.addMapping(createBooleanMapping("mIsNumericType", "SNP_MAP_DATA_TYPE.IS_NUM_TYPE"));
    descriptor.addMapping(createBooleanMapping("mIsCharacterType", "SNP_MAP_DATA_TYPE.IS_CHAR_TYPE"));
    descriptor.addMapping(createBooleanMapping("mIsDateType", "SNP_MAP_DATA_TYPE.IS_DATE_TYPE"));
    descriptor.addMapping(createDirectToFieldMapping("mIconLetter", "SNP_MAP_DATA_TYPE.ICON_LETTER"));
    return descriptor;
  }
}

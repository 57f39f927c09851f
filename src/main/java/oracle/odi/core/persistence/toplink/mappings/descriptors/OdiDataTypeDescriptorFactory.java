/*
 * Maps OdiDataType onto SNP_DT rows, keyed by I_DT, with the lengths, scales, DDL patterns and
 * driver codes kept per type. Unlike the data-store descriptor, it opts into a protected shared
 * cache backed by OdiFullIdentityMap. It registers two listeners, adds the shared base mappings,
 * then the direct and boolean columns. Last come the owning technology and the list of conversions
 * for which this type is the source. The conversion class is loaded by name, so a missing class
 * fails the whole call with the exception it throws.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.DataTypeDeletionHandler;
import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.core.persistence.toplink.support.OdiIndirectList;
import oracle.odi.domain.topology.OdiDataType;
import oracle.odi.domain.topology.OdiTechnology;

import org.eclipse.persistence.config.CacheIsolationType;
import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.mappings.DatabaseMapping;
import org.eclipse.persistence.mappings.DirectToFieldMapping;

public class OdiDataTypeDescriptorFactory extends AbstractClassDescriptorFactory {

  public OdiDataTypeDescriptorFactory() {
    
  }

  @Override
  public ClassDescriptor createClassDescriptor() throws Exception {
    RelationalDescriptor descriptor = new RelationalDescriptor();
    descriptor.setJavaClass(OdiDataType.class);
    descriptor.addTableName("SNP_DT");
    descriptor.addPrimaryKeyFieldName("SNP_DT.I_DT");

    // The useL2Cache property, protected isolation and the OdiFullIdentityMap class are set
    // together here, in place of the soft-cache weak map and size used by the data-store and
    // format-type factories.
    descriptor.setProperty("useL2Cache", Boolean.TRUE);    
    descriptor.setCacheIsolation(CacheIsolationType.PROTECTED);
    descriptor.getCachePolicy().setIdentityMapClass(OdiFullIdentityMap.class);
    
    descriptor.setAlias("OdiDataType");
    // Existence is decided from the cache, so a data type not in the cache is treated as new when
    // written.
    descriptor.getQueryManager().checkCacheForDoesExist();

    // Descriptor Events

    descriptor.getDescriptorEventManager().addListener(
        new InsertUpdateDeleteHandler());

    // The generic insert/update/delete handler is registered first and the data-type deletion
    // handler second, on the same event manager.
    descriptor.getDescriptorEventManager().addListener(
        new DataTypeDeletionHandler());

    addFirstClassMappings(descriptor);

    DirectToFieldMapping codeMapping =
      createDirectToFieldMapping("code", "SNP_DT.DT_SOURCE");
    descriptor.addMapping(codeMapping);

    DirectToFieldMapping driverCodeMapping =
      createDirectToFieldMapping("driverCode", "SNP_DT.DT_DRIVER");
    descriptor.addMapping(driverCodeMapping);

    // dataTypeId maps the primary-key column I_DT, so it always equals the row's identity.
    DirectToFieldMapping dataTypeIdMapping =
      createDirectToFieldMapping("dataTypeId", "SNP_DT.I_DT");
    descriptor.addMapping(dataTypeIdMapping);

    DirectToFieldMapping ddlPatternMapping =
      createDirectToFieldMapping("ddlPattern", "SNP_DT.DT_CRE_TAB");
    descriptor.addMapping(ddlPatternMapping);

      DirectToFieldMapping writablePatternMapping =
          createDirectToFieldMapping("writablePattern", "SNP_DT.WRITABLE_DT");
      descriptor.addMapping(writablePatternMapping);


    DirectToFieldMapping iconLetterMapping =
      createDirectToFieldMapping("iconLetter", "SNP_DT.ICON_LETTER");
    descriptor.addMapping(iconLetterMapping);

    DirectToFieldMapping nameMapping =
      createDirectToFieldMapping("name", "SNP_DT.DT_NAME");
    descriptor.addMapping(nameMapping);

    DirectToFieldMapping defaultLengthMapping =
      createDirectToFieldMapping("defaultLength", "SNP_DT.LENGTH_DEFAULT");
    descriptor.addMapping(defaultLengthMapping);

    DirectToFieldMapping minLengthMapping =
      createDirectToFieldMapping("minLength", "SNP_DT.LENGTH_MIN");
    descriptor.addMapping(minLengthMapping);

    DirectToFieldMapping maxLengthMapping =
      createDirectToFieldMapping("maxLength", "SNP_DT.LENGTH_MAX");
    descriptor.addMapping(maxLengthMapping);

    DirectToFieldMapping defaultScaleMapping =
      createDirectToFieldMapping("defaultScale", "SNP_DT.SCALE_DEFAULT");
    descriptor.addMapping(defaultScaleMapping);

    DirectToFieldMapping minScaleMapping =
      createDirectToFieldMapping("minScale", "SNP_DT.SCALE_MIN");
    descriptor.addMapping(minScaleMapping);

    DirectToFieldMapping maxScaleMapping =
      createDirectToFieldMapping("maxScale", "SNP_DT.SCALE_MAX");
    descriptor.addMapping(maxScaleMapping);

    // isWritable reads IND_WRITE and passes true as the third argument. This is separate from
    // writablePattern above, which maps the WRITABLE_DT text.
    DatabaseMapping isWritableMapping = createBooleanMapping("isWritable",
                                                             "SNP_DT.IND_WRITE",
                                                             true);                                                      
    descriptor.addMapping(isWritableMapping);

    // Each type belongs to one technology, joined from SNP_DT.I_TECHNO to SNP_TECHNO.I_TECHNO.
    org.eclipse.persistence.mappings.DatabaseMapping technologyMapping =
      createOneToOneMapping("technology",
                            OdiTechnology.class, false,
                            new String[][] {
          { "SNP_DT.I_TECHNO", "SNP_TECHNO.I_TECHNO" } }, false, false,
                            (String[][])null, null);
    descriptor.addMapping(technologyMapping);


    // Conversions are SNP_CONV_DT rows whose SRC_DT equals this type's I_DT, so only conversions
    // starting from this type are listed. Class.forName throws ClassNotFoundException if
    // TypeConversion cannot be loaded, and that exception leaves through the method's throws
    // clause.
    org.eclipse.persistence.mappings.DatabaseMapping conversionsMapping =
      createOneToManyMapping("conversions",
                             Class.forName("oracle.odi.domain.topology.TypeConversion"),
                             true, true, OdiIndirectList.class,
                             new String[][] {
          { "SNP_CONV_DT.SRC_DT", "SNP_DT.I_DT" } },
                             null, false, false);
    descriptor.addMapping(conversionsMapping);


  return descriptor;
  }
}

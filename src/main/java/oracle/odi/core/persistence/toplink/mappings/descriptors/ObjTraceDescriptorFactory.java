/*
 * Maps ObjTrace records stored in SNP_OBJ_TRACE, each holding an entity name, date, message,
 * severity and type. Each record also carries the interface it concerns and the entity class
 * recorded in I_OBJECT.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.interfaces.ObjTrace;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

/**
 * Descriptor factory for ObjTrace objects.
 */
public class ObjTraceDescriptorFactory extends AbstractClassDescriptorFactory
{
	/**
	 * Creates descriptor.
	 * 
	 * @return the descriptor.
	 * 
	 * @throws Exception
	 *             if error occurs creating the descriptor.
	 */
	@Override
	public ClassDescriptor createClassDescriptor() throws Exception
	{
		RelationalDescriptor descriptor = new RelationalDescriptor();
		
		descriptor.setJavaClass(ObjTrace.class);
		
		descriptor.addTableName("SNP_OBJ_TRACE");
		descriptor.addPrimaryKeyFieldName("SNP_OBJ_TRACE.I_OBJ_TRACE");
		
		descriptor.useSoftCacheWeakIdentityMap();
		descriptor.setIdentityMapSize(100);
		
		descriptor.setAlias("ObjTrace");
		
		descriptor.getQueryManager().checkCacheForDoesExist();
		
		addSecondClassMappings(descriptor);
		
		descriptor.addMapping(createDirectToFieldMapping("entityName", "SNP_OBJ_TRACE.OBJ_NAME"));
		
		descriptor.addMapping(createDirectToFieldMapping("traceDate", "SNP_OBJ_TRACE.ERR_DATE"));
		
		// traceId is read from the same I_OBJ_TRACE column that serves as the primary key.
		descriptor.addMapping(createDirectToFieldMapping("traceId", "SNP_OBJ_TRACE.I_OBJ_TRACE"));
		
		descriptor.addMapping(createDirectToFieldMapping("traceMessage", "SNP_OBJ_TRACE.ERR_MESS"));
		
		// I_INSTANCE is matched against SNP_POP.I_POP to resolve the OdiInterface the trace
		// concerns.
		descriptor.addMapping(createOneToOneMapping("odiInterface", OdiInterface.class, 
			false, new String[][]{{"SNP_OBJ_TRACE.I_INSTANCE","SNP_POP.I_POP"}}, 
				false, false, (String[][]) null, null));
		
		// Each constant is stored as its single-letter code, so a WARNING trace is written as "W"
		// in IND_SEVERITY and "W" reads back as WARNING.
		descriptor.addMapping(createEnumMapping("traceSeverity", "IND_SEVERITY", 
				ObjTrace.TraceSeverity.TRACE, new Object[][] 
				{
			{ObjTrace.TraceSeverity.ERROR, "E"},
			{ObjTrace.TraceSeverity.WARNING, "W"},
			{ObjTrace.TraceSeverity.TRACE, "T"}
				}));
		
		descriptor.addMapping(createOdiEntityClassToIObjectsMapping("entityClass", "I_OBJECT"));
		
		// Trace type uses the same scheme: REVERSE is stored as "R" in ERR_TYPE, and "R" reads
		// back as REVERSE.
		descriptor.addMapping(createEnumMapping("traceType", "ERR_TYPE", 
				ObjTrace.TraceType.INTERFACE, new Object[][] 
				{
			{ObjTrace.TraceType.INTERFACE, "I"},
			{ObjTrace.TraceType.REVERSE, "R"},
			{ObjTrace.TraceType.CHECK, "C"}
				}));
		
		return descriptor;
	}
	
}

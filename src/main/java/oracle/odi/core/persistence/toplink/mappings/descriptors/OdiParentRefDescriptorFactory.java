/*
 * Builds the EclipseLink descriptor for OdiParentRef, stored in SNP_DIM_PAR_REF and keyed by
 * I_DIM_PAR_REF. Each reference links two SNP_DIM_LEVEL rows, its owning level and its parent
 * level. It also holds the SNP_DIM_REF_MEM member rows that point back to it and stores an SCD2
 * role code. Only a missing-reference deletion listener is attached.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.support.OdiIndirectList;
import oracle.odi.domain.dimension.OdiLevel;
import oracle.odi.domain.dimension.OdiParentRef;
import oracle.odi.domain.dimension.OdiRefMember;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;

public class OdiParentRefDescriptorFactory extends
		AbstractClassDescriptorFactory {
	
	/**
	 * These are non-final package-level flags, read each time createClassDescriptor runs. Both
	 * level mappings pass them in the same argument positions, so changing either flag changes
	 * both mappings.
	 */
	static boolean USE_INDIRECTION = false;
	static boolean NOT_PRIVATELY_OWNED = false;
			
	@Override
	public ClassDescriptor createClassDescriptor() throws Exception {
		RelationalDescriptor rd = new RelationalDescriptor();
		rd.setJavaClass(OdiParentRef.class);

		rd.addTableName("SNP_DIM_PAR_REF");
		rd.addPrimaryKeyFieldName("I_DIM_PAR_REF");

		rd.useSoftCacheWeakIdentityMap();
		rd.setIdentityMapSize(100);
		rd.setAlias("ParentReference");

		rd.getQueryManager().checkCacheForDoesExist();

		rd.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());

		// first level mappings
		rd.addMapping(createDirectToFieldMapping("internalId", "I_DIM_PAR_REF"));
		
		addSecondClassMappings(rd);

		rd.addMapping(createDirectToFieldMapping("name", "NAME"));

		rd.addMapping(createDirectToFieldMapping("description",
				"DESCRIPTION"));

		rd.addMapping(createOneToOneMapping("level", OdiLevel.class,
				NOT_PRIVATELY_OWNED,
				new String[][] { { "SNP_DIM_PAR_REF"
						+ ".I_OWNER_DIM_LEVEL",
						"SNP_DIM_LEVEL" + ".I_DIM_LEVEL" } },
				USE_INDIRECTION, false, (String[][]) null, null));

		rd.addMapping(createOneToOneMapping("parentLevel", OdiLevel.class,
				NOT_PRIVATELY_OWNED,
				new String[][] { { "SNP_DIM_PAR_REF"
						+ ".I_PAR_DIM_LEVEL",
						"SNP_DIM_LEVEL" + ".I_DIM_LEVEL" } },
				USE_INDIRECTION, false, (String[][]) null, null));

		// Members are the SNP_DIM_REF_MEM rows whose I_OWNER_DIM_PAR_REF matches this reference's
		// key; they are held in an OdiIndirectList.
		rd.addMapping(createOneToManyMapping("refMembers", OdiRefMember.class,
				true, true, OdiIndirectList.class, new String[][] { {
						"SNP_DIM_REF_MEM"
								+ ".I_OWNER_DIM_PAR_REF",
						"SNP_DIM_PAR_REF" + ".I_DIM_PAR_REF" } },
				null, false));

		// The pairs convert between the enum and SCD2_ROLE: a row holding "T" loads as
		// SCD2_TRIGGER, and a null column loads as NONE, the value also passed as the third
		// argument.
		rd.addMapping(createEnumMapping("parentRefScd2Type", 
				"SNP_DIM_PAR_REF" + ".SCD2_ROLE", 
				OdiParentRef.SCD2ParentRefType.NONE, 
				new Object[][]{{OdiParentRef.SCD2ParentRefType.NONE, null},
							{OdiParentRef.SCD2ParentRefType.SCD2_TRIGGER,"T"}}));		

		return rd;
	}

}

/*
 * Builds the EclipseLink relational descriptor that maps OdiModel to the SNP_MODEL table, keyed by
 * I_MOD. createClassDescriptor first sets the table, key, cache and alias, then registers three
 * event listeners, then adds the mappings: direct columns, one-to-one references, filtered and
 * plain one-to-many collections, converted columns, and the shared mappings from the base factory.
 * The two sub-model collections share one foreign key and are told apart only by extra criteria on
 * SNP_SUB_MODEL. The inner converter turns the model's collection of reverse object types into a
 * ";"-joined string of short codes and back, using two fixed lookup maps.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.odi.core.persistence.toplink.handlers.InsertUpdateDeleteHandler;
import oracle.odi.core.persistence.toplink.handlers.MissingRefDeletionHandler;
import oracle.odi.core.persistence.toplink.handlers.ModelDeletionHandler;
import oracle.odi.core.persistence.toplink.support.OdiIndirectList;
import oracle.odi.domain.model.OdiGlobalSubModel;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.model.OdiModelFolder;
import oracle.odi.domain.model.OdiSubModel;
import oracle.odi.domain.project.OdiCKM;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiJKM;
import oracle.odi.domain.project.OdiRKM;
import oracle.odi.domain.project.OdiSKM;
import oracle.odi.domain.project.StepModel;
import oracle.odi.domain.texts.WorkText;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiLogicalAgent;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiTechnology;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.mappings.DatabaseMapping;
import org.eclipse.persistence.mappings.OneToManyMapping;
import org.eclipse.persistence.mappings.converters.Converter;
import org.eclipse.persistence.sessions.Session;

/**
 * TopLink Descriptor Builder for OdiModel object and all methods to
 * interact with it.
 */
public class OdiModelDescriptorFactory extends AbstractClassDescriptorFactory {

    /**
     * Builds the class descriptor for OdiModel.
     * 
     * @return The descriptor for the class.
     * 
     * @throws Exception
     *             in case of failure to create the descriptor
     */
    @Override
    public ClassDescriptor createClassDescriptor() throws Exception
    {
        // A new descriptor is built on each call, so every caller gets its own mapping set.
        RelationalDescriptor descriptor = new RelationalDescriptor();
        
        descriptor.setJavaClass(OdiModel.class);
        descriptor.addTableName("SNP_MODEL");
        // The key column I_MOD is also mapped to the 'modelId' attribute below, so the attribute
        // carries the row's identity.
        descriptor.addPrimaryKeyFieldName("SNP_MODEL.I_MOD");
        // EclipseLink keeps a bounded set of recently used models through soft references and the
        // rest through weak ones; the size set next bounds that soft set to 100.
        descriptor.useSoftCacheWeakIdentityMap();
        descriptor.setIdentityMapSize(100);
        descriptor.setAlias("OdiModel");

        // These properties are read by name from the descriptor; the "parentName" value equals the
        // attribute name of the 'parentModelFolder' mapping added below, so the two strings must
        // change together.
        descriptor.setProperty("hasIndChange", true);
        descriptor.setProperty("parentName", "parentModelFolder");
        
        // Existence checks for a model are answered from the identity cache rather than by a
        // database query.
        descriptor.getQueryManager().checkCacheForDoesExist();

        // Add, update and remove handler
        descriptor.getDescriptorEventManager().addListener(new InsertUpdateDeleteHandler());
        // Each listener is attached to the same event manager, so all three receive this
        // descriptor's events.
        descriptor.getDescriptorEventManager().addListener(new MissingRefDeletionHandler());
        
        // Remove model handler
        descriptor.getDescriptorEventManager().addListener(new ModelDeletionHandler());

        ///// ONE-TO-ONE MAPPINGS

        addFirstClassMappings(descriptor);
        
        // Direct To Field Mappings
        // 'code'
        descriptor.addMapping(createDirectToFieldMapping("code", "SNP_MODEL.COD_MOD"));
        
        // 'dataServiceDataSourceName'
        descriptor.addMapping(createDirectToFieldMapping("dataServiceDataSourceName", "SNP_MODEL.WS_DATA_SOURCE"));
        
        // 'dataServiceName'
        descriptor.addMapping(createDirectToFieldMapping("dataServiceName", "SNP_MODEL.WS_NAME"));
        
        // 'dataServiceNamespace'
        descriptor.addMapping(createDirectToFieldMapping("dataServiceNamespace", "SNP_MODEL.WS_NAME_SPACE"));
        
        // 'dataServicePackageName'
        descriptor.addMapping(createDirectToFieldMapping("dataServicePackageName", "SNP_MODEL.WS_JAVA_PACKAGE"));
        
        // 'journalizingMethod'
        descriptor.addMapping(createDirectToFieldMapping("journalizingMethod", "SNP_MODEL.IND_JRN_METHOD"));

        // 'modelId'
        descriptor.addMapping(createDirectToFieldMapping("modelId", "SNP_MODEL.I_MOD"));

        // 'name'
        descriptor.addMapping(createDirectToFieldMapping("name", "SNP_MODEL.MOD_NAME"));
        
        // 'releaseTag'
        descriptor.addMapping(createDirectToFieldMapping("releaseTag", "SNP_MODEL.RELEASE_TAG"));

        // 'reverseAliasLength'
        descriptor.addMapping(createDirectToFieldMapping("reverseAliasLength", "SNP_MODEL.ALIAS_LENGTH"));
        
        // 'reverseAliasTrim'
        descriptor.addMapping(createDirectToFieldMapping("reverseAliasTrim", "SNP_MODEL.REV_ALIAS_LTRIM"));
        
        // 'reverseObjectMask'
        descriptor.addMapping(createDirectToFieldMapping("reverseObjectMask", "SNP_MODEL.REV_OBJ_PATT"));
        
        // 'ckm' 
        descriptor.addMapping(this.createOneToOneMapping("ckm", OdiCKM.class, false,
                new String[][] { { "SNP_MODEL.I_TRT_KCM", "SNP_TRT.I_TRT" }} , true, false, (String[][]) null, null));
        
        // 'dataServiceContainer' 
        descriptor.addMapping(this.createOneToOneMapping("dataServiceContainer", OdiLogicalSchema.class, false,
                new String[][] { { "SNP_MODEL.WS_LSCHEMA_NAME", "SNP_LSCHEMA.LSCHEMA_NAME" }} , false, false, (String[][]) null, null));
        
        // 'description' 
        descriptor.addMapping(this.createOneToOneMapping("description", WorkText.class, true,
                new String[][] { { "SNP_MODEL.I_TXT_MOD", "SNP_TXT_HEADER.I_TXT" }} , false, false, (String[][]) null, null));
        
        // 'jkm' 
        descriptor.addMapping(this.createOneToOneMapping("jkm", OdiJKM.class, false,
                new String[][] { { "SNP_MODEL.I_TRT_KJM", "SNP_TRT.I_TRT" }} , true, false, (String[][]) null, null));
        
        // 'logicalSchema' 
        descriptor.addMapping(this.createOneToOneMapping("logicalSchema", OdiLogicalSchema.class, false,
                new String[][] { { "SNP_MODEL.LSCHEMA_NAME", "SNP_LSCHEMA.LSCHEMA_NAME" }} , false, false, (String[][]) null, null));
        
        // 'parentModelFolder' 
        descriptor.addMapping(this.createOneToOneMapping("parentModelFolder", OdiModelFolder.class, false,
                new String[][] { { "SNP_MODEL.I_MOD_FOLDER", "SNP_MOD_FOLDER.I_MOD_FOLDER" }} , false, false, (String[][]) null, null));
        
        // 'reverseAgent' 
        descriptor.addMapping(this.createOneToOneMapping("reverseAgent", OdiLogicalAgent.class, false,
                new String[][] { { "SNP_MODEL.LAGENT_NAME", "SNP_LAGENT.LAGENT_NAME" }} , false, false, (String[][]) null, null));
        
        // 'reverseContext' 
        descriptor.addMapping(this.createOneToOneMapping("reverseContext", OdiContext.class, false,
                new String[][] { { "SNP_MODEL.REV_CONTEXT", "SNP_CONTEXT.CONTEXT_CODE" }} , false, false, (String[][]) null, null));
        
        // 'rkm' 
        descriptor.addMapping(this.createOneToOneMapping("rkm", OdiRKM.class, false,
                new String[][] { { "SNP_MODEL.I_TRT_KDM", "SNP_TRT.I_TRT" }} , true, false, (String[][]) null, null));
        
        // 'skm' 
        descriptor.addMapping(this.createOneToOneMapping("skm", OdiSKM.class, false,
                new String[][] { { "SNP_MODEL.I_TRT_SKM", "SNP_TRT.I_TRT" }} , true, false, (String[][]) null, null));
        
        // 'technology' 
        descriptor.addMapping(this.createOneToOneMapping("technology", OdiTechnology.class, false,
                new String[][] { { "SNP_MODEL.TECH_INT_NAME", "SNP_TECHNO.TECH_INT_NAME" }} , false, false, (String[][]) null, null));
        
        ////// ONE-TO-MANY MAPPINGS

        // 'globalSubModel'
        // Build the selection criteria 
        OneToManyMapping oneToManyMapping = createOneToManyMapping("globalSubModel",
                OdiGlobalSubModel.class, false, true,
                OdiIndirectList.class,
                new String[][] { { "SNP_SUB_MODEL.I_MOD", "SNP_MODEL.I_MOD"} },
                null, false);
        // The generated criteria holds the join SNP_SUB_MODEL.I_MOD = SNP_MODEL.I_MOD; its builder
        // is reused below so the extra field tests apply to the same sub-model row.
        Expression selectionCriteria = oneToManyMapping.buildSelectionCriteria();
        ExpressionBuilder builder = selectionCriteria.getBuilder();
        // In EclipseLink, equal(null) renders as IS NULL, which keeps only top-level sub-models
        // that have no parent sub-model.
        Expression parentSubModelCriteria = builder.getField("SNP_SUB_MODEL.I_SMOD_PARENT").equal(null ); 
        // Only rows whose SMOD_TYPE is "D" go into 'globalSubModel'; "U" rows go to 'subModels'
        // below.
        Expression genericSubModelCriteria = builder.getField("SNP_SUB_MODEL.SMOD_TYPE").equal("D"); 
        Expression additionnalCriteria = parentSubModelCriteria.and(genericSubModelCriteria);
        // The result is I_MOD = model key AND I_SMOD_PARENT IS NULL AND SMOD_TYPE = 'D'; it
        // replaces the default join, so it must keep the join term.
        Expression finalCriteria = selectionCriteria.and(additionnalCriteria);
        // Setting the criteria before the mapping is added means the descriptor only ever holds
        // the filtered form.
        oneToManyMapping.setSelectionCriteria(finalCriteria);
        
        descriptor.addMapping(oneToManyMapping );

        // 'subModels'
        // Build the selection criteria 
        oneToManyMapping = createOneToManyMapping("subModels",
                OdiSubModel.class, false, true,
                OdiIndirectList.class,
                new String[][] { { "SNP_SUB_MODEL.I_MOD", "SNP_MODEL.I_MOD"} },
                null, false);
        // A fresh join is built for the second mapping, so its builder does not share state with
        // the 'globalSubModel' criteria.
        selectionCriteria = oneToManyMapping.buildSelectionCriteria();
        builder = selectionCriteria.getBuilder();
        parentSubModelCriteria = builder.getField("SNP_SUB_MODEL.I_SMOD_PARENT").equal(null ); 
        // With "D" above and "U" here, a top-level sub-model row lands in exactly one of the two
        // collections, and rows with another type or with a parent sub-model land in neither.
        genericSubModelCriteria = builder.getField("SNP_SUB_MODEL.SMOD_TYPE").equal("U"); 
        additionnalCriteria = parentSubModelCriteria.and(genericSubModelCriteria);
        finalCriteria = selectionCriteria.and(additionnalCriteria);
        // The criteria is I_MOD = model key AND I_SMOD_PARENT IS NULL AND SMOD_TYPE = 'U'.
        oneToManyMapping.setSelectionCriteria(finalCriteria);

        descriptor.addMapping(oneToManyMapping);

        // 'stepModels'
        OneToManyMapping stepMapping = createOneToManyMapping("stepModels",
                StepModel.class, false, true,
                JPACascade.NO, 
                OdiIndirectList.class,
                new String[][] { { "SNP_STEP.I_MOD", "SNP_MODEL.I_MOD"} },
                null, false, true);
        // This overload takes a JPACascade argument and an extra trailing flag; 'nonGenericModels'
        // below is built the same way.
        descriptor.addMapping(stepMapping);

        ////// TRANSFORMATION MAPPINGS
        
        // 'actualMetadataChangeDisplayRequired'
        descriptor.addMapping(createBooleanMapping("actualMetadataChangeDisplayRequired", "IND_EVO_JDBC"));
        
        // 'reverseType'
        descriptor.addMapping(createEnumMapping("reverseType",
                "REV_TYPE", OdiModel.ReverseType.STANDARD, new Object[][] {
                        { OdiModel.ReverseType.CUSTOMIZED, "C" },
                        { OdiModel.ReverseType.STANDARD, "S" } }));

        // 'reverseObjectTypes'
        descriptor.addMapping(createDirectToFieldMapping("reverseObjectTypes",
                "REV_OBJ_TYPE", false, null, new ReverseObjectTypeConverter()));
        
        ////// ADDITIONAL MAPPINGS
        
        // 'extractProcesses'
        descriptor.addMapping(createOneToManyMapping("extractProcesses", Class
                .forName("oracle.odi.domain.model.OdiModel$ModelExtract"), true, true, OdiIndirectList.class,
                new String[][] {{ "SNP_MODEL_EXTRACT.I_MOD", "SNP_MODEL.I_MOD" }}, 
                null, false ));
        
        // 'replicatProcesses'
        descriptor.addMapping(createOneToManyMapping("replicatProcesses", Class
                .forName("oracle.odi.domain.model.OdiModel$ModelReplicat"), true, true, OdiIndirectList.class,
                new String[][] {{ "SNP_MODEL_REPLICAT.I_MOD", "SNP_MODEL.I_MOD" }}, 
                null, false ));
        
        // 'overridenOptionList'
        addOverridenOptionsMapping(descriptor,"overridenOptionList");
        
        // 'overridenFlexFieldValues'
        addWorkOverridenFlexFieldValuesMapping(descriptor,"overridenFlexFieldValues");
        
        // 'nonGenericModels'
        descriptor.addMapping(createOneToManyMapping("nonGenericModels", OdiModel.class,
                false, true, JPACascade.NO, OdiIndirectList.class, new String[][] {
                        { "SNP_MODEL.I_GENERIC_MODEL", "SNP_MODEL.I_MOD" } },
                null, false, true));
        
        // 'genericModel'
        addOneToOneNonOwnedMapping(descriptor, "genericModel", OdiModel.class,
                new String[][] { { "SNP_MODEL.I_GENERIC_MODEL", "SNP_MODEL.I_MOD" } });
        
        // 'defaultFolder'
        descriptor.addMapping(this.createOneToOneMapping("defaultFolder", OdiFolder.class, false,
                new String[][] { { "SNP_MODEL.I_DEF_FOLDER", "SNP_FOLDER.I_FOLDER" }} , false, false, (String[][]) null, null));
        
        // The descriptor is returned with all mappings added, for the session to register and
        // initialize.
        return descriptor;
    }

    /**
     * Converter that interacts between the state of the object state in
     * memory consisting of a collection of the reverse object types managed
     * in OdiModel and the one represented in the persistance layer.
     * It is managed using a single attribute, from which collection of 
     * reverse object types is identified using a code.
     * The code is used to read/store the Reverse Object Type information of
     * the model in the database.
     * The format of the Reverse Object Types in the database is a list of the
     * object type codes separated by ";".
     */
    private class ReverseObjectTypeConverter implements Converter {

        /** Reverse Object Type code mapping */
        private Map<OdiModel.ReverseObjectType, String> codeMapping;

        /** Reverse Object Type mapping */
        private Map<String, OdiModel.ReverseObjectType> typeMapping;

        /**
         * Constructor for the converter.
         * Prepared the maps between object in-memory and database representation.
         */
        private ReverseObjectTypeConverter() {
            // initialization map ReverseObjectType to SNP_MODEL REV_OBJ_TYPE representation 
            codeMapping = new LinkedHashMap<OdiModel.ReverseObjectType, String>(6);

            // Codes are written in the order of the attribute collection, not the order of this
            // map; for example, [TABLE, VIEW] is stored as "T;V".
            codeMapping.put(OdiModel.ReverseObjectType.QUEUE, "Q");
            codeMapping.put(OdiModel.ReverseObjectType.SYNONYM, "SY");
            codeMapping.put(OdiModel.ReverseObjectType.SYSTEM_TABLE, "ST");
            codeMapping.put(OdiModel.ReverseObjectType.TABLE, "T");
            codeMapping.put(OdiModel.ReverseObjectType.TABLE_ALIAS, "AT");
            codeMapping.put(OdiModel.ReverseObjectType.VIEW, "V");
        
            // initialize the map code to ReverseObjectType, reverted from the previous map
            typeMapping = new LinkedHashMap<String, OdiModel.ReverseObjectType>(6);

            // This map must stay the exact inverse of codeMapping: a type added to one needs its
            // code in the other, or a value will not survive a round trip.
            typeMapping.put("Q", OdiModel.ReverseObjectType.QUEUE);
            typeMapping.put("SY", OdiModel.ReverseObjectType.SYNONYM);
            typeMapping.put("ST", OdiModel.ReverseObjectType.SYSTEM_TABLE);
            typeMapping.put("T", OdiModel.ReverseObjectType.TABLE);
            typeMapping.put("AT", OdiModel.ReverseObjectType.TABLE_ALIAS);
            typeMapping.put("V", OdiModel.ReverseObjectType.VIEW);
            
        }

        /**
         * The converter reports the converted value as immutable, which EclipseLink uses when
         * deciding whether to copy the attribute for change comparison.
         */
        public boolean isMutable()
        {
            return false;
        }

        /**
         * Nothing is needed here because both maps are filled in the constructor and neither the
         * mapping nor the session is used.
         */
        @Override
        public void initialize(DatabaseMapping mapping, Session session)
        {
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object convertObjectValueToDataValue(Object pAttrValue, Session pSess)
        {
            // A separator goes before every code except the first, so an empty collection gives ""
            // and a single TABLE gives "T".
            StringBuffer types = new StringBuffer("");
            // The attribute is cast without a check; it must be a collection of ReverseObjectType,
            // and a null value fails when the loop starts.
            Collection<OdiModel.ReverseObjectType> objTypes = (Collection<OdiModel.ReverseObjectType>) pAttrValue ;
            for (OdiModel.ReverseObjectType objType : objTypes) {
                if (types.length()>0) {
                    types.append(";");
                }
                // A type with no entry in codeMapping makes get return null, which StringBuffer
                // appends as the text "null".
                types.append(codeMapping.get(objType));
            }
            return types.toString();
        }

        @Override
        public Object convertDataValueToObjectValue(Object pFieldValue, Session session)
        {
            // A null column value gives an empty list, never null, so the model always receives a
            // collection.
            Collection<OdiModel.ReverseObjectType> reverseObjectTypes = new ArrayList<OdiModel.ReverseObjectType>();
            if ( pFieldValue != null ) {
                // For example, "T;SY" splits into "T" and "SY", which become TABLE and SYNONYM; an
                // empty string yields one "" element.
                String[] types = ((String) pFieldValue ).split(";");
                for (String type : types) {
                    // An unknown or empty code has no entry in typeMapping, so a null element is
                    // added; duplicate codes give duplicate entries.
                    reverseObjectTypes.add(typeMapping.get(type));
                }
            }
            return reverseObjectTypes;
        }
    }
}

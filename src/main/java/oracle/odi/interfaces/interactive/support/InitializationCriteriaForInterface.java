/*
 * Decides which persistence relationships get initialized when an interface is loaded. The
 * constructor fills a fixed set of target classes once, and shouldInitializeRelationship then
 * tests each relationship descriptor in turn: first its source class, then its target class
 * against the folder and project classes and that set, returning false when nothing matches.
 */
package oracle.odi.interfaces.interactive.support;

import java.util.HashSet;
import java.util.Set;

import oracle.odi.core.persistence.IInitializationCriteria;
import oracle.odi.core.persistence.IRelationshipDescriptor;
import oracle.odi.domain.model.OdiColumn;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiKey;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.procusage.OverridenOption;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiProcedureLine;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.OdiSequence;
import oracle.odi.domain.project.OdiUserFunction;
import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.project.ProcedureOption;
import oracle.odi.domain.project.interfaces.IInterfaceSubComponent;
import oracle.odi.domain.texts.MasterText;
import oracle.odi.domain.texts.WorkText;
import oracle.odi.domain.texts.WorkTextCrossRef;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiDataType;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiTechnology;

public class InitializationCriteriaForInterface implements  IInitializationCriteria {
    
    /**
     * Holds exact classes: targets are compared with equals, so a subclass of a listed class does
     * not match.
     */
    private Set<Class<?>> mClassesToInitialize = new HashSet<Class<?>>();
    public InitializationCriteriaForInterface ()
    {
        mClassesToInitialize.add(OdiDataStore.class);
        mClassesToInitialize.add(OdiKey.class);
        mClassesToInitialize.add(OdiColumn.class);
        mClassesToInitialize.add(OdiModel.class);
        mClassesToInitialize.add(OdiLogicalSchema.class);
        mClassesToInitialize.add(OdiTechnology.class);
        mClassesToInitialize.add(OdiDataType.class);
        mClassesToInitialize.add(OdiContext.class);
        mClassesToInitialize.add(OdiVariable.class);
        mClassesToInitialize.add(OdiSequence.class);
        mClassesToInitialize.add(OdiUserFunction.class);
        mClassesToInitialize.add(ProcedureOption.class);
        mClassesToInitialize.add(OverridenOption.class);
        mClassesToInitialize.add(OdiProcedureLine.class);
        mClassesToInitialize.add(WorkText.class);
        mClassesToInitialize.add(WorkTextCrossRef.class);
        mClassesToInitialize.add(MasterText.class);
    }
    
    @Override
    public boolean shouldInitializeRelationship(
            IRelationshipDescriptor pRelationshipDescriptor) {
        // isAssignableFrom accepts IInterfaceSubComponent and every subtype, so any relationship
        // starting from a sub-component is initialized whatever its target.
        if (IInterfaceSubComponent.class.isAssignableFrom(pRelationshipDescriptor.getSourceClass()))
            return true;
        // Folder and project targets are tested directly rather than through the set, with the
        // same exact-class rule.
        if (pRelationshipDescriptor.getTargetClass().equals(OdiFolder.class) ||
                pRelationshipDescriptor.getTargetClass().equals(OdiProject.class))
            return true;
        // Linear scan over the set; for example, a relationship targeting OdiColumn returns true
        // here, while a target class not in the set falls through to false.
        for (Class<?> currentClazz : mClassesToInitialize) {
            if (pRelationshipDescriptor.getTargetClass().equals(currentClazz))
                return true;
        }
        return false;
    }

}

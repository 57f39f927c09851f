/*
 * Describes the kind of object that owns an overridden option. Each of five constants copies the
 * id, name, table and column of one SnpUeOrig entry, and a lookup picks one from the owner's
 * class. Model and interface match by exact class, while procedure, step and source set match by
 * assignability, so their subclasses also match. Checks run in that order, and any other class
 * throws DomainRuntimeException.
 */
package oracle.odi.domain.procusage;

import com.torrorix.dwg.dbobj.SnpUeOrig;

import oracle.odi.domain.DomainRuntimeException;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.OdiProcedure;
import oracle.odi.domain.project.Step;
import oracle.odi.domain.project.interfaces.SourceSet;
import oracle.odi.domain.resources.Messages;

public class OverridenOptionOrig {

    private Number id;
    private String name;
    private String table;
    private String col;
    
    public static final OverridenOptionOrig MODEL = 
        new OverridenOptionOrig(SnpUeOrig.MODEL_ORIG);
    public static final OverridenOptionOrig INTERFACE = 
        new OverridenOptionOrig(SnpUeOrig.POP_ORIG);
    public static final OverridenOptionOrig PROCEDURE = 
        new OverridenOptionOrig(SnpUeOrig.PROCEDURE_KM_ORIG);
    public static final OverridenOptionOrig SOURCE_SET = 
        new OverridenOptionOrig(SnpUeOrig.SOURCE_SET_ORIG);
    public static final OverridenOptionOrig STEP = 
        new OverridenOptionOrig(SnpUeOrig.STEP_ORIG);

    public static OverridenOptionOrig getOverridenOptionOrig(
            Class pProcedureUserClass){
        // Example: a subclass of OdiModel fails this equals test and throws at the end unless it
        // is also a procedure, step or source set.
        if( pProcedureUserClass.equals(OdiModel.class) ){
            return MODEL;
        } else if( pProcedureUserClass.equals(OdiInterface.class) ){
            return INTERFACE;
        } else if( OdiProcedure.class.isAssignableFrom(pProcedureUserClass) ){
            return PROCEDURE;
        } else if( Step.class.isAssignableFrom(pProcedureUserClass) ){
            return STEP;
        } else if( SourceSet.class.isAssignableFrom(pProcedureUserClass) ){
            return SOURCE_SET;
        }
        throw new DomainRuntimeException(Messages.ERR_PROCUSAGE_CLASS_HAS_NO_MATCHING);
    }

    protected OverridenOptionOrig(SnpUeOrig pUeOrig){
        // The values are read once here; there are no setters, so a constant's values stay fixed
        // afterwards.
        this.id    = pUeOrig.getIUeOrig().getLongValue();
        this.name  = pUeOrig.getOrigName();
        this.table = pUeOrig.getSnpsTable();
        this.col   = pUeOrig.getSnpsCol();
        
    }

    public Number getId() {
        return id;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the table
     */
    public String getTable() {
        return table;
    }

    /**
     * @return the col
     */
    public String getCol() {
        return col;
    }
}

/*
 * Holds the target attribute expressions and target attribute names for a store step, along with
 * string keys for its properties; it has type STORE and is neither a selector nor a decorator.
 * Copying from another StoreCmd either shares the source's lists or, when deep, copies their
 * elements into new lists.
 */
package oracle.odi.mapping.generation;

import java.util.ArrayList;
import java.util.List;

import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;

public class StoreCmd extends CustomizableCommand {
    /**
     * Both lists start null and stay null until set, so callers of the getters must expect null.
     */
    private List<MapExpression> tgtAttrExprs = null;
    private List<String> tgtAttrNames = null;

    public static final String PIG_PROPKEY_DIRECTORY = "DIRECTORY";
    public static final String PIG_PROPKEY_STORE_FUNCTION = "STORE_FUNCTION";
    public static final String PIG_PROPKEY_STORE_FUNC_ARGS = "STORE_FUNC_ARGS";
    public static final String PIG_PROPKEY_FLATTEN_INPUT = "FLATTEN_INPUT";
    public static final String PIG_PROPKEY_FLATTEN_FIELD_LISTS = 
        "FLATTEN_FIELD_LISTS";
    public static final String PIG_PROPKEY_DELETE_RESULT_DIR = 
        "DELETE_RESULT_DIR";
    
    public StoreCmd(
            TemplateUtils templateUtils,
            MapPhysicalNode physicalNode) {
        super( templateUtils, physicalNode );
    }

    public List<MapExpression> getTgtAttrExprs() {
        return tgtAttrExprs;
    }

    public void setTgtAttrExprs(List<MapExpression> tgtAttrExprs) {
        this.tgtAttrExprs = tgtAttrExprs;
    }

    public List<String> getTgtAttrNames() {
        return tgtAttrNames;
    }

    public void setTgtAttrNames(List<String> tgtAttrNames) {
        this.tgtAttrNames = tgtAttrNames;
    }
    
    public CommandType getTypeEnum() {
        return CommandType.STORE;
    }
    public boolean isSelector() {
        return false;
    }
    public boolean isDecorator() {
        return false;
    }
    
    protected void copyFrom(
            Command fromCmd,
            boolean deep) throws GenerationException {
        // Nothing is copied when the source is not a StoreCmd, not even the base-class state.
        if ( fromCmd instanceof StoreCmd ) {
            super.copyFrom( fromCmd, deep );
            StoreCmd fromStoreCmd = (StoreCmd)fromCmd;
            // In a shallow copy, this command and the source share the same list objects, so a
            // change made through either one is seen by both.
            if ( !deep ) {
                setTgtAttrExprs( fromStoreCmd.getTgtAttrExprs() );
                setTgtAttrNames( fromStoreCmd.getTgtAttrNames() );
            } else {
                // A deep copy makes new lists that hold the same elements, so the elements
                // themselves are still shared; a null source list stays null instead of becoming
                // an empty list.
                List<MapExpression> clonedTgtAttrExprs = null;
                if ( fromStoreCmd.getTgtAttrExprs() != null ) {
                    clonedTgtAttrExprs = new ArrayList<MapExpression>();
                    clonedTgtAttrExprs.addAll( fromStoreCmd.getTgtAttrExprs() );
                }
                setTgtAttrExprs( clonedTgtAttrExprs );
                List<String> clonedTgtAttrNames = null;
                if ( fromStoreCmd.getTgtAttrNames() != null ) {
                    clonedTgtAttrNames = new ArrayList<String>();
                    clonedTgtAttrNames.addAll( fromStoreCmd.getTgtAttrNames() );
                }
                setTgtAttrNames( clonedTgtAttrNames );
            }
        }
    }
}

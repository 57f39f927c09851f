/*
 * Keeps a logical mapping graph in step with edits made to an interface's data sets, filters,
 * joins, lookups, target mappings and distinct setting. Graph edits go to the reusable mapping
 * used for shape when the interface has one, otherwise to its own mapping; the sink is that
 * reusable mapping's output signature, otherwise the target datastore. With one data set, the data
 * set feeds the target, optionally through a DISTINCT. A second data set inserts a SET before the
 * target, and distinct mode then places a DISTINCT between each data set and the SET and one after
 * the SET. Whenever a component is inserted or removed, its expressions are copied one step along
 * and the downstream attribute is rewritten to "COMPONENT.ATTRIBUTE", so every hop references the
 * component directly above it.
 */
package oracle.odi.domain.project.interfaces.compatibility;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapComponent;
import oracle.odi.domain.mapping.MapComponentHelper;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.MapRootContainer;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.ReusableMapping;
import oracle.odi.domain.mapping.component.Aggregate11gComponent;
import oracle.odi.domain.mapping.component.DataStorageDelegate;
import oracle.odi.domain.mapping.component.Dataset;
import oracle.odi.domain.mapping.component.DatasetX;
import oracle.odi.domain.mapping.component.DatastoreComponent;
import oracle.odi.domain.mapping.component.DistinctComponent;
import oracle.odi.domain.mapping.component.FilterComponent;
import oracle.odi.domain.mapping.component.JoinComponent;
import oracle.odi.domain.mapping.component.LookupComponent;
import oracle.odi.domain.mapping.component.OutputSignature;
import oracle.odi.domain.mapping.component.ReusableMappingComponent;
import oracle.odi.domain.mapping.component.SetComponent;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.expression.MapExpression.ExecuteOnLocation;
import oracle.odi.domain.mapping.physical.MapPhysicalColumn;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.mapping.xreference.MapExpressionXRef;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.Filter;
import oracle.odi.domain.project.interfaces.Join;
import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.project.interfaces.TargetColumn;
import oracle.odi.domain.project.interfaces.TargetMapping;
import oracle.odi.domain.xrefs.CrossRef;
import oracle.odi.domain.xrefs.expression.Expression;

/**
 * Helper methods for OdiInterface.
 */

public class InterfaceToMappingHelper {

    /**
     * Shares the interface class's logger; here it only receives the debug output written by
     * printCompDetails.
     */
    private static Logger JAVA_LOGGER =
        OdiInterface.JAVA_LOGGER;
    
    /**
     * The interface being helped; each method reaches the mapping, data sets and target datastore
     * through it. The constructor sets it and calls get12cMappingObject on it straight away, so a
     * null argument fails at once.
     */
    private OdiInterface odiInterface = null;
    /**
     * Key under which handleTempIndex stores a filter's index type on the filter's physical node;
     * joins instead key the property by the upstream node's name.
     */
    private static final String TEMP_INDEX_PROP_NAME_FOR_FILTER =
        "INDEX_TYPE_1";

    /**
     * Most public methods that return void catch their exceptions and pass them here, so callers
     * are not sent those exceptions. They go to the interface's own handler, or to the static
     * logger when no interface is set.
     */
    private void handleException(Exception e) {
        if (odiInterface == null) {
            OdiInterface.logException(e);
        } else {
            odiInterface.handleException(e);
        }
    }

    /**
     * Constructor.
     *
     * @param odiInterface the interface this instance is helping
     */
    public InterfaceToMappingHelper(OdiInterface odiInterface){
        super();
        this.odiInterface = odiInterface;
        // Every graph operation below starts from this mapping, so construction is refused without
        // one.
        if (odiInterface.get12cMappingObject()==null) {
            throw new RuntimeException("Mapping is null!");        
        }
    }

    /**
     * Logs only when 12c debugging is on: each output attribute's name, its expression text and
     * parsed text, and the full name of the attribute behind the first cross-reference, when there
     * is one.
     */
    private void printCompDetails(IMapComponent comp) throws Exception {
        if (OdiInterface.isDebugFor12c()) {
            JAVA_LOGGER.info("----downstream of dataset=" +
                                                comp.getName());
            for (MapAttribute attr : comp.getOutputAttributes()) {
                JAVA_LOGGER.info("----attr name=" +
                                                attr.getName());
                if (attr.getExpression() != null) {
                    JAVA_LOGGER.info("----expression text=" +
                                                        attr.getExpression().getText());
                    JAVA_LOGGER.info("----parsed text=" +
                                                        attr.getExpression().getParsedText());
                    if (attr.getExpression().getCrossReferences().size()>0) {
                        JAVA_LOGGER.info("----ref0=" +
                                                            attr.getExpression().getCrossReferences().get(0).getReferencedAttribute().getFullName());
                    }
                }
            }
        }
    }

    /**
     * Lookup joins have no join component of their own, so their condition text comes from the
     * lookup component. The rebuilt expression has an empty cross-reference array and the CONSTANT
     * group, so only the text is carried over.
     */
    private void refresh11gJoinsNonPersistSQL(DataSet ds11g) throws
        Exception {
        // copy the 12c join condition text back into the 11g join sql
        for (Join join : ds11g.getJoins()) {
            if (join.isLookup()) {
                join.updateSqlExpression(new Expression(join.getLookupObject().getJoinConditionText(),
                                                        new CrossRef[] {},
                                                        Expression.SqlGroupType.CONSTANT));
            } else {
                join.updateSqlExpression(new Expression(join.get12cObject().getJoinConditionText(),
                                                        new CrossRef[] {},
                                                        Expression.SqlGroupType.CONSTANT));
            }
        }
    }

    /**
     * Same as for joins: the filter component's condition text is wrapped with no
     * cross-references, replacing the filter's current SQL expression.
     */
    private void refresh11gFilterNonPersist(Filter filter11g) throws
        Exception {
        // copy the 12c filter condition text back into the 11g filter sql
        filter11g.updateSqlExpression(new Expression(filter11g.get12cFilterObject().getFilterConditionText(),
                                                     new CrossRef[] {},
                                                     Expression.SqlGroupType.CONSTANT));
    }

    /**
     * For each data set, finds the attribute of its DatasetX whose name matches the attribute
     * owning mapExpr, and maps the data set to that attribute's expression. LinkedHashMap keeps
     * the data sets in list order. For example, with data sets DS1 and DS2 and an expression owned
     * by AMOUNT, the result is {DS1 -> DS1's AMOUNT expression, DS2 -> DS2's AMOUNT expression}.
     * An empty list gives an empty map.
     */
    public Map<DataSet, MapExpression> getCorrespondingMapExpressionForTargetMapping(List<DataSet> dataSets,
                                                                                     MapExpression mapExpr) throws Exception {

        // Null, rather than an empty map, for a null expression, null text or zero-length text;
        // callers must test for null.
        if (mapExpr == null || mapExpr.getText() == null ||
            mapExpr.getText().length() == 0)
            return null;
        Map<DataSet, MapExpression> exprMap = new LinkedHashMap<DataSet, MapExpression>();
        for (DataSet dataSet : dataSets) {
            // Every data set's 12c object is cast to DatasetX; any other type raises
            // ClassCastException here.
            DatasetX ds12c = (DatasetX)dataSet.get12cObject();
            String attrName = mapExpr.getOwner().getName();
            MapAttribute attr = ds12c.findOutputAttribute(attrName);
            if (attr != null) { // found the assoc map expression
                exprMap.put(dataSet, attr.getExpression());
            } else {
                // try the generated valid name
                attr = ds12c.findOutputAttribute(MappingUtils.generateValidName(attrName, false,
                                                                                true, MapAttribute.NAME_MAX_LENGTH));
                // The second lookup uses the name MappingUtils.generateValidName derives from the
                // owner name, capped at MapAttribute.NAME_MAX_LENGTH. If that fails too, the whole
                // call fails.
                if (attr != null) {
                    exprMap.put(dataSet, attr.getExpression());
                } else {
                    // The message lists the full name of every DatasetX attribute, one per line,
                    // after the name that was not found.
                    List<MapAttribute> dsxAttrs = ds12c.getAttributes();
                    String longMsg =
                        "Available DSX attributes:\n";
                    for (MapAttribute dsxAttr : dsxAttrs) {

                        longMsg = longMsg + dsxAttr.getFullName() + "\n";
                    }
                    throw new Exception("Invalid Mapping, cannot find attribute: " +
                                        attrName + "\n" + longMsg);
                }
            }
        }
        return exprMap;

    }

    /**
     * True when the shape holds no SET component at all, however many data set components exist.
     */
    public boolean hasSingleDataSet() throws Exception {
        List<IMapComponent> datasets =
            getMappingForShape().getAllComponentsOfType("SET");
        return datasets.size() == 0;
    }

    /**
     * True only when the shape has more than one DATASET component and exactly one SET; two data
     * sets without a SET give false.
     */
    public boolean hasMultiDataSet() throws Exception {
        List<IMapComponent> datasets =
            getMappingForShape().getAllComponentsOfType("DATASET");
        List<IMapComponent> sets =
            getMappingForShape().getAllComponentsOfType("SET");
        return datasets.size() > 1 && sets.size() == 1;
    }


    /**
     * Moves the target's expressions into the SET for input point cp. The SET must have exactly
     * one downstream leaf, the target side, or "Invalid Mapping!" is thrown. For example, target
     * AMOUNT holding "DS1.AMOUNT" with a SET named SET_COMP gives the SET attribute AMOUNT
     * "DS1.AMOUNT" on cp, and the target becomes "SET_COMP.AMOUNT" with no hint. The dataset12c
     * argument is not read in the body.
     */
    private void moveDownstreamAttrToSet(DatasetX dataset12c, SetComponent set,
                                         MapConnectorPoint cp) throws MappingException, AdapterException,
                                                                      MapComponentException, Exception {
        List<IMapComponent> dsDownstreamComps =
            set.getDownstreamConnectedLeafComponents();
        if (dsDownstreamComps.size() != 1) {
            throw new Exception("Invalid Mapping!");


        }
        // getDelegate unwraps the leaf so that the OutputSignature instanceof test sees the
        // concrete component.
        IMapComponent targetComp = dsDownstreamComps.get(0).getDelegate();
        List<MapAttribute> targetAttrList = null;
        // An output signature carries its attributes on its input point; other targets expose them
        // as output attributes.
        if ( targetComp instanceof OutputSignature)
            targetAttrList = targetComp.getInputPoint().getAttributes();
        else {
            targetAttrList = targetComp.getOutputAttributes();
        }
        
        
        for (MapAttribute targetAttr : targetAttrList) {

            // Attributes hinted to run on the target keep their expression where it is and never
            // get a SET attribute.
            if (targetAttr.getExecuteOnHint() == ExecuteOnLocation.TARGET) {
                continue;
            }
            if (!targetAttr.isActive()) {
                continue;
            }
            // Also requires that the target datastore has a column of the same name and that this
            // column is enabled; getColumn's result is used without a null test.
            if (targetAttr.getExpression() != null &&
                (targetAttr.getExpression() != null && targetAttr.getExpression().getText()!=" ") &&
                odiInterface.getTargetDataStore().getColumn(targetAttr.getName()).isEnable()) {

                String strExpression = targetAttr.getExpression().getText();
                MapAttribute setAttr =
                    set.findOutputAttribute(targetAttr.getName());

                // A new SET attribute takes the target's data type, size and scale, and its single
                // expression is scoped to cp. An existing one only gets its text for cp replaced.
                if (setAttr == null) {
                    setAttr =
                            set.addSetAttribute(targetAttr.getName(), new String[] { strExpression });
                    setAttr.setDataType(targetAttr.getDataType(),
                                        targetAttr.getSize(),
                                        targetAttr.getScale());
                    setAttr.getExpression().setScopingInputPoint(cp);
                } else {
                    setAttr.setExpressionText(cp, strExpression);
                }

                // A target with no hint puts its copy in STAGING, the same location
                // createSetComponent gives the SET itself.
                ExecuteOnLocation loc = targetAttr.getExecuteOnHint();
                if (loc == ExecuteOnLocation.NO_HINT) {
                    loc = ExecuteOnLocation.STAGING;
                }
                setAttr.getExpression().setExecuteOnHint(loc);

                // Once the SET holds the real expression, the target just references the SET
                // output by name, and its hint is cleared because the location now lives on the
                // SET attribute.
                if (targetAttr.getExpression() != null) {
                    targetAttr.getExpression().setText(set.getName() + "." +
                                                       targetAttr.getName());
                    targetAttr.getExpression().setExecuteOnHint(ExecuteOnLocation.NO_HINT);
                }
            }

        }
        // Puts the SET's output attributes in the target's attribute order.
        reorderAttributes(set, targetComp);
    }

    /**
     * Creates a SET in STAGING and splices it between the target and whatever fed it, so the
     * former feeder becomes the SET's first input.
     */
    private SetComponent createSetComponent() throws Exception {
        SetComponent set =
            (SetComponent)getMappingForShape().createComponent("SET",
                                                               "SET_COMP");
        set.setExecuteOnHint(ExecuteOnLocation.STAGING);
        
        // Must run before the target's connections are removed, because it reads the target's
        // single upstream component and throws "Internal Error!" when there is none.
        IMapComponent upstreamComponent = findUpstreamCompOfTargetDatastore();
        IMapComponent nextComponent = getRealTargetComponent();

        // Detaching the target first lets the SET become its only upstream component.
        nextComponent.removeAllConnections();
        printCompDetails(nextComponent);
        upstreamComponent.connectTo(set);
        set.connectTo(nextComponent);

        return set;
    }

    /**
     * Wires a newly created data set into the graph. The branch depends on how many other data
     * sets exist: the count is the data set list size, minus one when existingDataSet says the new
     * one is already in that list. For example, two listed data sets with existingDataSet true
     * give a count of 1, so the SET is created.
     */
    public void dataSetCreated(DataSet dataset, boolean existingDataSet) throws Exception {

        // get12cObject is called for every data set only for its effect, before any graph change
        // below.
        List<DataSet> datasets = odiInterface.getDataSets();
        for (DataSet ds : datasets) {
            // make sure the 12c object exists for every data set
            ds.get12cObject();
        }
        int existing11gDataSetCount = odiInterface.getDataSets().size();
        if (existingDataSet){
            existing11gDataSetCount--;
        }
        // First data set: it feeds the target directly.
        if ( existing11gDataSetCount == 0) {
            dataset.get12cObject().connectTo(getRealTargetComponent());
        } else if (existing11gDataSetCount==1){

            // Second data set: the SET is spliced in, and its input 0 is connected to whatever
            // previously fed the target.
            SetComponent set = createSetComponent();
            MapConnectorPoint cp = set.getInputConnectorPoint(0);
            
            // In distinct mode the chain was DatasetX, DISTINCT, target. So input 0 of the new SET
            // is fed by that DISTINCT, and the previous DatasetX is the component feeding the
            // DISTINCT.
            if (hasDistinctComponent()) {
                IMapComponent distinctComp =
                    cp.getUpstreamConnectedComponents().get(0).getDelegate();
                DatasetX previousDS =
                    (DatasetX)distinctComp.getInputPoint().getUpstreamConnectedComponents().get(0).getDelegate();
                // The target's expressions, which reference the DISTINCT, move into the SET for
                // input 0 before the new data set is attached.
                moveDownstreamAttrToSet(previousDS, set, cp);
                
                dataset.get12cObject().connectTo(set);
                
                // The new data set's only downstream point is the SET input just created. It gets
                // empty STAGING expressions so that each SET attribute has an entry for it.
                initialExprForSetInputConnectorPoint(set, dataset.get12cObject().getOutputPoint().getDownstreamConnectedPoints().get(0));
                
                // The new data set gets its own DISTINCT in front of the SET. The SET's
                // expressions for that input move into it and are replaced by references to the
                // DISTINCT.
                DistinctComponent newAddedDistinct = createDistinctComponent (dataset.get12cObject());
                moveSetMapExpressionToDistinctComp (newAddedDistinct, set);
                newAddedDistinct.setExecuteOnHint(ExecuteOnLocation.STAGING);    
                
                // If the component after the SET is not already a DISTINCT, one is added there and
                // takes over the target's expressions.
                IMapComponent setDownstreamComp = set.getOutputConnectorPoint(0).getDownstreamConnectedComponents().get(0).getDelegate();
                 
                if (!setDownstreamComp.getTypeName().equals("DISTINCT")) {
                    createDistinctComponentAfter(set);
                }    
            } else {                            
                // Without distinct mode, input 0 of the SET is fed by the previous DatasetX
                // directly.
                DatasetX previousDS =
                    (DatasetX)cp.getUpstreamConnectedComponents().get(0).getDelegate();
                moveDownstreamAttrToSet(previousDS, set, cp);
                dataset.get12cObject().connectTo(set);

            }

        } else {
            // Third or later data set: it becomes one more input of the first SET in the shape.
            SetComponent set =
                (SetComponent)getMappingForShape().getAllComponentsOfType("SET").get(0);
            dataset.get12cObject().connectTo(set);
            
            // In distinct mode the new input gets its own DISTINCT as well. Where the SET has no
            // expression for that input yet, the DISTINCT attribute gets empty text.
            if (hasDistinctComponent()) {
                DistinctComponent newAddedDistinct = createDistinctComponent (dataset.get12cObject());
                moveSetMapExpressionToDistinctComp (newAddedDistinct, set);                
            }
        }
    }
    
    
    /**
     * For every SET output attribute, writes empty text for the given input point and hints it
     * STAGING. The hint step reads the expression map entry that setExpressionText has just
     * created for that point.
     */
    private void initialExprForSetInputConnectorPoint(SetComponent set, MapConnectorPoint mapConnectorPoint) throws Exception{
        List<MapAttribute> setAttrList = set.getOutputAttributes();
        for (MapAttribute setAttr: setAttrList){
            setAttr.setExpressionText(mapConnectorPoint, "");
            setAttr.getExpressionMap().get(mapConnectorPoint).setExecuteOnHint(ExecuteOnLocation.STAGING);
        }    
    }

    /**
     * True adds the DISTINCT components that fit the current shape; false removes them all.
     */
    public void distinctSeted(boolean isCreated) throws Exception{
        if (isCreated) {
            addAllDistinctComponents();
        } else {
            removeAllDistinctComponents();
        } 
    }    
    
    /**
     * In set-based mappings there is one distinct per data set, between the data set and the SET,
     * and one after the SET. The loop removes the former, then the one after the SET is removed
     * and its expressions go back to the target. In the single shape, the one DISTINCT before the
     * target is removed and its expressions go back to the target.
     */
    private void removeAllDistinctComponents() throws Exception {
        // A SET in the shape means the multi data set layout; otherwise exactly one DISTINCT is
        // expected before the target.
        boolean isMultiDistinctComp = hasSetComponent();
        if (isMultiDistinctComp) {
            for (DataSet ds11g : odiInterface.getDataSets()) {
                // The first leaf below each data set's most downstream component is taken to be
                // that data set's DISTINCT. Its expressions go back into the SET input it feeds
                // before it is deleted, and deletion reconnects the data set to that same input
                // point.
                DistinctComponent distComp = (DistinctComponent)(ds11g.getMostDownstreamComponent().getDownstreamConnectedLeafComponents().get(0)).getDelegate();
                SetComponent set = (SetComponent)getMappingForShape().getAllComponentsOfType("SET").get(0);
        
                moveDistinctExpressionBackToSetComp(distComp, set);
                deleteDistinctComponent(distComp);
            }
            // Re-read after the loop; the DISTINCT after the SET, if any, gives its expressions
            // back to the target before it is deleted.
            SetComponent setComp = (SetComponent)getMappingForShape().getAllComponentsOfType("SET").get(0);
            IMapComponent setDownstreamComp = setComp.getOutputConnectorPoint(0).getDownstreamConnectedComponents().get(0).getDelegate();
            if (setDownstreamComp.getTypeName().equals("DISTINCT")) {
                moveDistinctExpressionBackToTargetDatastore((DistinctComponent)setDownstreamComp);
                deleteDistinctComponent((DistinctComponent)setDownstreamComp);
            }
        } else {
            // The first DISTINCT in the shape; if there is none, get(0) throws
            // IndexOutOfBoundsException.
            DistinctComponent distComp = (DistinctComponent)getMappingForShape().getAllComponentsOfType("DISTINCT").get(0);
            moveDistinctExpressionBackToTargetDatastore(distComp);
            deleteDistinctComponent(distComp);
        }    
    }
    
    /**
     * Copies each DISTINCT attribute's text and hint into the same-named SET attribute for the SET
     * input fed by the DISTINCT. A SET without that attribute raises an exception. Because the
     * data set takes the DISTINCT's place on that input, copied text that references the data set
     * still resolves.
     */
    private void moveDistinctExpressionBackToSetComp(DistinctComponent distComp, SetComponent set) throws Exception{
        MapConnectorPoint cp = distComp.getDownstreamConnectedPoints().get(0);
        List<MapAttribute> distAttrList = distComp.getOutputAttributes();
        for (MapAttribute distAttr: distAttrList){
            MapExpression expr = distAttr.getExpression(); 
            MapAttribute setAttr = set.findOutputAttribute(distAttr.getName());
            if (setAttr == null) {
                throw new Exception("Invalid Mapping!! target Attribute is null!!");
            }
            setAttr.setExpressionText(cp, expr.getText());
            setAttr.getExpressionMap().get(cp).setExecuteOnHint(expr.getExecuteOnHint());
        }    
    }
    
    private void moveDistinctExpressionBackToTargetDatastore(DistinctComponent distComp) throws Exception{
        IMapComponent targetDS = getRealTargetComponent();
        // Both attribute maps of the target are rebuilt before the same-named target attributes
        // are looked up and overwritten.
        targetDS.getOutputPoint().initAttributeMap();
        targetDS.getInputPoint().initAttributeMap();
        List<MapAttribute> distAttrList = distComp.getOutputAttributes();
        for (MapAttribute distAttr: distAttrList){
            MapExpression expr = distAttr.getExpression();
            MapAttribute targetAttr = findMapAttribute(targetDS,distAttr.getName());
            if (targetAttr == null) {
                throw new Exception("Invalid Mapping!! target Attribute is null!!");
            }
            targetAttr.setExpressionText(expr.getText());
            targetAttr.getExpression().setExecuteOnHint(expr.getExecuteOnHint());
        }   
    }
    
    /**
     * Overwrites each target attribute with the text and hint the SET holds for input point cp,
     * matching by SET attribute name. This leaves the target reading what that one input fed the
     * SET, for use before the SET is deleted.
     */
    private void moveSetExpressionBackToTargetDatastore(SetComponent setComp, MapConnectorPoint cp) throws Exception{
        IMapComponent targetDS = getRealTargetComponent();
        targetDS.getOutputPoint().initAttributeMap();
        targetDS.getInputPoint().initAttributeMap();
        List<MapAttribute> setAttrList = setComp.getOutputAttributes();
        for (MapAttribute setAttr: setAttrList){
            // A SET attribute with no expression for cp gives null here, and the getText call that
            // follows then fails.
            MapExpression expr = setAttr.getExpressionMap().get(cp);
            MapAttribute targetAttr = findMapAttribute(targetDS, setAttr.getName());
            if (targetAttr == null) {
                throw new Exception("Invalid Mapping!! target Attribute is null!!");
            }
            targetAttr.setExpressionText(expr.getText());
            targetAttr.getExpression().setExecuteOnHint(expr.getExecuteOnHint());            
        }
    }
    
    
    /**
     * Inserts a STAGING DISTINCT right after beforeComp and hands it the target's expressions, so
     * the target then references the DISTINCT.
     */
    private IMapComponent createDistinctComponentAfter (IMapComponent beforeComp) throws Exception{
        DistinctComponent distCompAfterSet =  createDistinctComponent(beforeComp);
        distCompAfterSet.setExecuteOnHint(ExecuteOnLocation.STAGING);
        
        moveTargetMapExpressionToDistinctComp(distCompAfterSet);
                
        return distCompAfterSet;  
    }
    
    /**
     * With a SET, each data set first gets a DISTINCT between its DatasetX and the SET, taking
     * over that SET input's expressions; then one more goes after the SET. Without a SET, a single
     * DISTINCT follows the first data set's most downstream component and takes over the target's
     * expressions.
     */
    private void addAllDistinctComponents() throws MappingException,
                                                    Exception,
                                                    MapComponentException,
                                                    AdapterException {
        boolean isMultiDistinctCompCreated = hasSetComponent();
        if (isMultiDistinctCompCreated) {
            SetComponent set = (SetComponent)getMappingForShape().getAllComponentsOfType("SET").get(0);
            for (DataSet ds11g : odiInterface.getDataSets()) {

                DistinctComponent distComp = createDistinctComponent (ds11g.get12cObject());
                distComp.setExecuteOnHint(ExecuteOnLocation.STAGING);
                
                moveSetMapExpressionToDistinctComp(distComp, set);                
            }       
            createDistinctComponentAfter(set);
                        
        } else {
            
            DataSet ds11g = odiInterface.getDataSets().get(0);
            DistinctComponent distComp = createDistinctComponent (ds11g.getMostDownstreamComponent());
            distComp.setExecuteOnHint(ExecuteOnLocation.STAGING);
            
            moveTargetMapExpressionToDistinctComp(distComp);
        }
    }
    
    /**
     * The DISTINCT has just been connected to the SET input point the data set used to feed, so
     * that point selects each SET attribute's expression for this branch. For example, SET
     * attribute AMOUNT holding "DS2.AMOUNT" there gives the DISTINCT attribute AMOUNT
     * "DS2.AMOUNT", and the SET side becomes "<distinct name>.AMOUNT".
     */
    private void moveSetMapExpressionToDistinctComp (DistinctComponent distComp, SetComponent set) throws Exception{
        MapConnectorPoint currentConnectorPoint = distComp.getDownstreamConnectedPoints().get(0);
        List<MapAttribute> setAttrList = set.getOutputAttributes();    
        for (MapAttribute setAttr: setAttrList){            
            MapExpression expr = setAttr.getExpressionMap().get(currentConnectorPoint);
                        
            MapAttribute distAttr = distComp.findOutputAttribute(setAttr.getName() );
                        
            if (distAttr==null){
                // A missing expression gives empty text; the new DISTINCT attribute copies the SET
                // attribute's data type, size and scale.
                distAttr = distComp.addAttribute(setAttr.getName(), expr==null?"":expr.getText() , setAttr.getDataType(), setAttr.getSize(), setAttr.getScale());
            } else {
                distAttr.setExpressionText(expr==null?"":expr.getText());
            }
            distAttr.getExpression().setExecuteOnHint(ExecuteOnLocation.STAGING);
            
            if (expr != null) {
                // Only an existing SET expression is rewritten to reference the DISTINCT; for a
                // missing one nothing is created on the SET side.
                expr.setText(distComp.getName()+ "."+ setAttr.getName());
            }
        }
        
        // The DISTINCT's attributes follow the SET's order.
        reorderAttributes(distComp, set);
    }

    /**
     * Moves target expressions into the DISTINCT and points the target at it. Skipped are
     * attributes hinted to TARGET, inactive ones, and names that the SET, or the first DatasetX
     * when there is no SET, does not output.
     */
    private void moveTargetMapExpressionToDistinctComp (DistinctComponent distComp) throws Exception{
        IMapComponent targetDS = getRealTargetComponent();
        List<MapAttribute> targetAttrList = getMapAttributes(targetDS);
        for (MapAttribute targetAttr : targetAttrList) {
            if (targetAttr.getExecuteOnHint() == ExecuteOnLocation.TARGET) {
                continue;
            }
            if (!targetAttr.isActive()) {
                continue;
            }
            if (!checkExistingTargetMapping(targetAttr.getName())) {
                continue;
            }
            
            // A null expression or null text becomes empty text, and its location falls back from
            // NO_HINT to STAGING.
            MapExpression expr = targetAttr.getExpression();
            String exprText = "";
            if ( expr!=null && expr.getText()!=null){
                exprText = expr.getText();
            }
            MapAttribute distAttr = distComp.findOutputAttribute(targetAttr.getName() );
            if (distAttr==null){
                distAttr = distComp.addAttribute(targetAttr.getName(), exprText, targetAttr.getDataType(), targetAttr.getSize(), targetAttr.getScale());
            } else {
                distAttr.setExpressionText(exprText);
            }
            ExecuteOnLocation loc= ((expr==null)?ExecuteOnLocation.NO_HINT:expr.getExecuteOnHint());
            if (loc == ExecuteOnLocation.NO_HINT) {
                loc = ExecuteOnLocation.STAGING;
            }
            
            distAttr.getExpression().setExecuteOnHint(loc);
            
            // The target keeps only a reference to the DISTINCT attribute, with no hint; a null
            // target expression is left untouched.
            if ( expr!=null) {
                expr.setText(distComp.getName()+ "."+ targetAttr.getName());
                expr.setExecuteOnHint(ExecuteOnLocation.NO_HINT);
            }
        }
        reorderAttributes(distComp, targetDS);
    }     
    
    /**
     * True when the component that the target mapping comes from outputs an attribute with this
     * name: the first SET in the shape, otherwise the first DATASETX.
     */
    private boolean checkExistingTargetMapping(String name) throws Exception{
        IMapComponent targetMappingContainerComp = null;
        if (hasSetComponent()) {
            targetMappingContainerComp = getMappingForShape().getAllComponentsOfType("SET").get(0);    
        } else {
            targetMappingContainerComp = getMappingForShape().getAllComponentsOfType("DATASETX").get(0);    
        }
        if (targetMappingContainerComp.findOutputAttribute(name)!=null){
            return true;
        }
        
        return false;
    }
    
    /**
     * Creates a DISTINCT and splices it between upstreamComponent and its first downstream point.
     * The component must already have at least one downstream connection, and only the first is
     * re-routed.
     */
    private DistinctComponent createDistinctComponent(IMapComponent upstreamComponent) throws Exception{
        DistinctComponent distComp = (DistinctComponent)getMappingForShape().createComponent("DISTINCT",
                                                                   "DIST_COMP");
        MapConnectorPoint nextConnectorPoint = upstreamComponent.getDownstreamConnectedPoints().get(0);
        // Clearing the point first leaves the DISTINCT as its only source once it is reconnected.
        nextConnectorPoint.removeAllConnections();
        upstreamComponent.connectTo(distComp);
        distComp.connectTo(nextConnectorPoint);                    
        
        return distComp;    
    }
    
    /**
     * Undoes createDistinctComponent: the DISTINCT's single upstream owner is wired straight to
     * the DISTINCT's first downstream point, and only then is the DISTINCT removed.
     */
    private void deleteDistinctComponent(DistinctComponent distComp) throws Exception{
        IMapComponent upstreamComponent = distComp.getUpstreamConnectedPoints().get(0).getOwningComponent();
        MapConnectorPoint nextConnectorPoint = distComp.getDownstreamConnectedPoints().get(0);
       
        nextConnectorPoint.removeAllConnections();  
        upstreamComponent.connectTo(nextConnectorPoint);
       
        getMappingForShape().removeComponent(distComp);    
    }
    
    /**
     * Same bypass as for a DISTINCT, but only the owner behind the SET's first upstream point is
     * reconnected; any other inputs are dropped with the SET. removeDataSet calls it once one
     * input remains.
     */
    private void deleteSetComponent(SetComponent setComp) throws Exception{
        IMapComponent upstreamComponent = setComp.getUpstreamConnectedPoints().get(0).getOwningComponent();
        MapConnectorPoint nextConnectorPoint = setComp.getDownstreamConnectedPoints().get(0);
       
        nextConnectorPoint.removeAllConnections();  
        upstreamComponent.connectTo(nextConnectorPoint);
       
        getMappingForShape().removeComponent(setComp);    
    }

    /**
     * Returns the target's only upstream component, provided it is a DATASET, DATASETX, AGGREGATE,
     * JOIN or DISTINCT; any other count or type throws "Internal Error!".
     */
    private IMapComponent findUpstreamCompOfTargetDatastore() throws Exception {
        IMapComponent target = getRealTargetComponent();
        List<MapComponent> upComponents =
            target.getInputPoint().getUpstreamConnectedComponents();
        if (upComponents.size() == 1) {
            IMapComponent result = upComponents.get(0);
            if (result.getDelegate().isOfType("DATASET") ||
                result.getDelegate().isOfType("DATASETX") ||
                result.getDelegate().isOfType("AGGREGATE")||
                result.getDelegate().isOfType("JOIN")||
                result.getDelegate().isOfType("DISTINCT")) {
                return result;
            }
        }
        throw new Exception("Internal Error!");
    }

    /**
     * Sets the SET operation for the SET input fed by the data set's most downstream component. It
     * acts only when the data set's own interface mapping holds exactly one SET; the shape used
     * elsewhere is not consulted.
     */
    public void setOperatorForDataSet(DataSet dataset,
                                      String operator) throws Exception {

        Mapping mapping =
            dataset.getInterface().get12cMappingObject();
        List<IMapComponent> sets = mapping.getAllComponentsOfType("SET");
        if (sets.size() > 0 && sets.size() == 1) {
            SetComponent set = (SetComponent)sets.get(0);
            MapConnectorPoint cp =
                dataset.getMostDownstreamComponent().getDownstreamConnectedPoints().get(0);
            set.setSetOperationType(cp, operator);
        }
    }


    /**
     * Moves each data set's SET input to its index in the list, so the SET inputs follow list
     * order. For example, [B, A] puts B's input at 0 and A's at 1. The list must not be empty,
     * because its first element supplies the mapping.
     */
    public void reconnectDataSetToSet(List<DataSet> datasets) throws Exception {
        Mapping mapping =
            datasets.get(0).getInterface().get12cMappingObject();
        List<IMapComponent> sets = mapping.getAllComponentsOfType("SET");
        if (sets.size() > 0 && sets.size() == 1) {
            SetComponent set = (SetComponent)sets.get(0);
            Iterator<DataSet> iter = datasets.iterator();
            int i = 0;
            while (iter.hasNext()) {
                DataSet ds11g = iter.next();
                MapConnectorPoint cp =
                    ds11g.getMostDownstreamComponent().getDownstreamConnectedPoints().get(0);
                set.reorderInputConnectorPoint(cp, i);
                i++;
            }
        }
    }

    /**
     * Counts SET components in the shape; several other methods use this to choose between the
     * single and multi data set layouts.
     */
    public boolean hasSetComponent() throws Exception {
        return getMappingForShape().getAllComponentsOfType("SET").size() != 0;
    }

    public boolean hasDistinctComponent() throws Exception {
        return getMappingForShape().getAllComponentsOfType("DISTINCT").size() != 0;
    }
 
    /*
     * A filter whose condition references nothing yet is inserted after the
     * first datastore or reusable mapping of the data set its condition resolves against.
     */
    public void handleFilterConnection(Filter filter) throws Exception{
        FilterComponent filter12c = filter.get12cFilterObject();
        // Filters whose condition already resolves to cross-references are left where they are.
        if (filter12c.getFilterCondition().getCrossReferences().size()==0){
            Dataset ds12c = filter.getDataSet().get12cObject();
            connectToValidComponent (filter12c, ds12c);
        } 
        
    }
    
    /**
     * Removes a target mapping's attribute from the data set and from every downstream step. The
     * attribute owning the mapping's expression is looked up first; if it has no owner, the method
     * returns at once. The target column's attribute name, when available, serves as a second name
     * to find the target attribute under.
     */
    public void removeTargetMapping(TargetMapping mapping) throws Exception{
        Dataset ds12c = mapping.getParentDataSet().get12cObject();
        String baseName = "";
        MapAttribute mapAttr = (MapAttribute)mapping.get12cObject().getOwner();
        if (mapAttr.getOwner()==null)
            return;
        if (mapping.getTargetColumn()!=null && mapping.getTargetColumn().get12cObject()!=null)
            baseName = mapping.getTargetColumn().get12cObject().getName();
        else 
            baseName = mapAttr.getName();
        // Downstream cleanup runs while the data set attribute still exists, because the SET step
        // finds its input through that attribute's owning connector point.
        removeAttrFromDownStreamSetComp( mapAttr);
        
        removeAttrFromDownStreamDistComp(mapAttr);
        
        resetExprforDownStreamTargetDatastore(mapAttr, baseName);
        
        // Looked up again by name in the data set, and removed only if found.
        MapAttribute attrToBeDeleted = ds12c.findOutputAttribute ( mapAttr.getName());
        if (attrToBeDeleted != null)
            ds12c.getOutputPoint().removeAttribute(attrToBeDeleted);       
    }
    
    /**
     * Clears this data set's expression on the same-named SET attribute, found through the point
     * downstream of the attribute's owner. The SET attribute is removed only once all its
     * expressions are empty. For example, inputs holding "DS1.X" and "" leave both empty after
     * DS1's is cleared, so X is removed; "DS2.X" on the other input would keep it.
     */
    private void removeAttrFromDownStreamSetComp(MapAttribute upStreamDeletingAttr) throws Exception{
        List<IMapComponent> sets = getMappingForShape().getAllComponentsOfType("SET");
        
        if (sets.size() > 0) {
             SetComponent set = (SetComponent)sets.get(0);
             MapConnectorPoint cp = upStreamDeletingAttr.getOwningConnectorPoint().getDownstreamConnectedPoints().get(0);
             
             MapAttribute attrToBeDeleted= set.findOutputAttribute(upStreamDeletingAttr.getName());
             if (attrToBeDeleted==null)
                 throw new Exception ("Invalid Mapping!");
             MapExpression mapExpression = attrToBeDeleted.getExpressionMap().get(cp);
             mapExpression.setText("");
             boolean existValidExpr = false;
             // Every expression's text is compared with equals, so a null text here would raise
             // NullPointerException.
             for (MapExpression tempExpr : attrToBeDeleted.getExpressions()) {
                 if ( tempExpr.getText().equals("")== false) {
                    existValidExpr = true;
                    break;
                }
             }
             if (existValidExpr == false ) {
                set.getOutputPoint().removeAttribute(attrToBeDeleted);
             }
        }   
     }
    
    
    /**
     * Only the first DISTINCT in the shape is checked; a missing attribute is not an error.
     */
    private void removeAttrFromDownStreamDistComp(MapAttribute upStreamDeletingAttr) throws Exception{
        List<IMapComponent> distinctComps = getMappingForShape().getAllComponentsOfType("DISTINCT");
        if (distinctComps.size() > 0) {
            DistinctComponent distComp = (DistinctComponent)distinctComps.get(0) ;
            MapAttribute attrToBeDeleted= distComp.findOutputAttribute(upStreamDeletingAttr.getName());
            if (attrToBeDeleted!=null){
                distComp.getOutputPoint().removeAttribute(attrToBeDeleted);
            }
        }       
     }    
    
    /**
     * Finds the target attribute by the deleted attribute's name, then by baseName. If neither
     * matches, it throws. The target's expressions are removed only when the text is exactly
     * "OWNER.ATTRIBUTE" for the deleted attribute; any other text is kept.
     */
    private MapAttribute resetExprforDownStreamTargetDatastore(MapAttribute upStreamDeletingAttr, String baseName) throws Exception{
        IMapComponent targetDS = getRealTargetComponent();
        MapAttribute targetDSAttr = findMapAttribute(targetDS, upStreamDeletingAttr.getName());
        if (targetDSAttr==null && upStreamDeletingAttr.getName().equals(baseName)==false){
            targetDSAttr = findMapAttribute(targetDS, baseName);
        }
        if (targetDSAttr==null)
            throw new Exception("Invalid Mapping!!");
        if (upStreamDeletingAttr.getOwningComponent()!=null){
            String txt =upStreamDeletingAttr.getOwningComponent().getName()+"."+ upStreamDeletingAttr.getName();
            if (txt.equals(targetDSAttr.getExpression().getText()))
                targetDSAttr.removeExpressions();
        } else {
            int i = 0;
        }    
        return targetDSAttr;
    }    
    /**
     * create a map expression for the given data set that will go to the given target column
     * The MapExpression is required to set or edit the derived select expressions as well as for properties dialogs in the 12c model
     * 
     * @param pDataSet the data set owning the expression
     * @param pTargetColumn the target column the expression is mapped to
     * @return the map expression of the data set attribute
     * @throws Exception if the mapping is invalid
     */
    public MapExpression createMapExpressionFor(DataSet pDataSet, TargetColumn pTargetColumn) throws  Exception {        
        MapExpression mapExpression = null;
        
        Dataset ds12c = pDataSet.get12cObject();
        MapAttribute targetAttr = pTargetColumn.get12cObject();
        // A new DatasetX attribute gets single-space text and the column's enabled state. It is
        // then carried down the chain: the DISTINCT before the SET, the SET, the DISTINCT after
        // it, then the target. Each step returns the attribute the next step must reference.
        // Without SET or DISTINCT, every step hands back the DatasetX attribute, and the target
        // gets "<DatasetX name>.<column>".
        MapAttribute datasetXAttr = ds12c.findOutputAttribute(targetAttr.getName());
        if (datasetXAttr==null){
            // Creating the attribute requires the data set's 12c object to be a DatasetX.
            datasetXAttr = ((DatasetX)ds12c).addAttribute(targetAttr.getName(), " ", targetAttr.getDataType(), targetAttr.getSize(), targetAttr.getScale());
            datasetXAttr.setActive(pTargetColumn.isEnable());
            mapExpression = datasetXAttr.getExpression();
            MapAttribute upStreamAttr = datasetXAttr;
            MapAttribute beforeSetDistinctAttr = updateExprforDownStreamDistComp(true, upStreamAttr);
            MapAttribute setAttr = updateExprforDownStreamSetComp(beforeSetDistinctAttr);
            MapAttribute afterSetDistinctAttr = updateExprforDownStreamDistComp(false, setAttr);
            
            updateExprforDownStreamTargetDatastore(afterSetDistinctAttr, targetAttr.getName());
            
        } else {
            // An existing attribute only has its text reset to a single space and its active flag
            // set; downstream steps are left alone.
            datasetXAttr.setExpressionText(" ");
            datasetXAttr.setActive(pTargetColumn.isEnable());
            mapExpression = datasetXAttr.getExpression();
        }
        
        // In both branches the target attribute's hint is cleared.
        targetAttr.setExecuteOnHint(ExecuteOnLocation.NO_HINT);
        
        return mapExpression;        
    }
    
    /**
     * Gives the data set's DatasetX the target's attribute order, then passes the order down the
     * chain one hop at a time. The DISTINCT follows the DatasetX; with a SET, the SET follows that
     * DISTINCT and the DISTINCT after the SET follows the SET. Each hop takes the first downstream
     * component.
     */
    public void reorderDataSetAttributes(DataSet ds) throws Exception{
        
        Dataset ds12c = ds.get12cObject();
        IMapComponent targetComp = getRealTargetComponent();
        reorderAttributes (ds12c, targetComp);
        
        boolean hasDist = hasDistinctComponent();
        boolean hasSet = hasSetComponent();
        if (hasDist) {
            DistinctComponent distComp = (DistinctComponent)ds12c.getOutputPoint().getDownstreamConnectedComponents().get(0).getDelegate();
            reorderAttributes(distComp, ds12c);
            if (hasSet){
                SetComponent setComp = (SetComponent)distComp.getOutputPoint().getDownstreamConnectedComponents().get(0).getDelegate();     
                reorderAttributes(setComp, distComp);
                distComp = (DistinctComponent)setComp.getOutputPoint().getDownstreamConnectedComponents().get(0).getDelegate();     
                reorderAttributes(distComp, setComp);
            }                
        } else if (hasSet) {
            // Without distinct mode, the SET comes directly after the DatasetX and follows its
            // order.
            SetComponent setComp = (SetComponent)ds12c.getOutputPoint().getDownstreamConnectedComponents().get(0).getDelegate();
            reorderAttributes(setComp, ds12c);        
        }        
    }
    
    /**
     * Attributes of an output signature live on its input point, so that point is the order
     * reference; other components use their output point.
     */
    private void reorderAttributes(IMapComponent toBeOrderedComp, IMapComponent baseComp) throws Exception{
        MapConnectorPoint baseCP = null;
        if ( baseComp instanceof OutputSignature)
            baseCP = baseComp.getInputPoint();
        else {
            baseCP = baseComp.getOutputPoint();
        }        
        reorderAttributes(toBeOrderedComp.getOutputPoint(), baseCP);        
    }
 
    /**
     * Walks the reference point's attributes in order and moves each same-named attribute to that
     * attribute's position. Names present on only one side are skipped.
     */
    private void reorderAttributes(MapConnectorPoint toBeOrderedCP, MapConnectorPoint goldCP) throws Exception{
        List<MapAttribute> attrList = goldCP.getAttributes();
        for (MapAttribute attr: attrList){
            MapAttribute toBeOrderedAttr = toBeOrderedCP.findAttribute(attr.getName());
            if (toBeOrderedAttr!=null)
                toBeOrderedCP.reorderAttribute(toBeOrderedAttr, attr.getPosition());
        }
    }

    /**
     * Change the active attribute for upstream DatasetX(s)
     * 
     * @param pTargetColumn the target column whose attributes are changed
     * @param pActive the new active state
     * @throws Exception if the mapping cannot be updated
     */
    public void setActiveForUpstreamDatasetX(TargetColumn pTargetColumn, boolean pActive) throws Exception {
        MapAttribute targetAttr = pTargetColumn.get12cObject();
        // The first DatasetX's output point later serves as the order reference for attributes
        // added to DISTINCT components.
        MapConnectorPoint goldCP = null;        
        
        // The active flag changes on the same-named attribute of every DatasetX in the shape.
        List<IMapComponent> datasetXList = getMappingForShape().getAllComponentsOfType("DATASETX");
        for (IMapComponent datasetX: datasetXList){
            if (goldCP==null)
                goldCP = datasetX.getOutputPoint();
            MapAttribute datasetXAttr = datasetX.findOutputAttribute(targetAttr.getName());
            if  (datasetXAttr!=null)
                datasetXAttr.setActive(pActive);
        }     
        List<IMapComponent> distinctList = getMappingForShape().getAllComponentsOfType("DISTINCT");
        // First pass covers the DISTINCT components that have no SET among their upstream leaves,
        // that is, one per data set or the single one.
        for  (IMapComponent distComp : distinctList){
            boolean distOverSet = false;
            for (IMapComponent upstreamComp:distComp.getUpstreamConnectedLeafComponents()){
                if (upstreamComp.getComponentTypeName().equals("SET")){
                    distOverSet =true;
                    break;                    
                }
            }
            if ( distOverSet ) {
                continue;
            }
            MapAttribute distinctAttr = distComp.findOutputAttribute(targetAttr.getName());
            // Activating adds the attribute if missing, referencing the component feeding input 0
            // as "<upstream name>.<attribute>". Deactivating removes it.
            if (distinctAttr ==null && pActive==true) {
                String exprText = 
                           distComp.getInputConnectorPoint(0).getUpstreamConnectedPoints().get(0).getOwningComponent().getName()+"."
                            +targetAttr.getName();              
                MapAttribute distAttr = ((DistinctComponent)distComp).addAttribute(targetAttr.getName(), exprText, targetAttr.getDataType(), targetAttr.getSize(), targetAttr.getScale());
                reorderAttributes(distAttr.getOwningConnectorPoint(), goldCP);                
            }
            if (distinctAttr!=null && pActive==false){
                distComp.getOutputPoint().removeAttribute(distinctAttr);
            }
            
        }
                 
        // A SET attribute is added only when activating and the target attribute is not hinted to
        // TARGET. It gets one expression slot per upstream point, then each input's expression is
        // set to reference that input's own component.
        List<IMapComponent> setList = getMappingForShape().getAllComponentsOfType("SET");
        for (IMapComponent setComp: setList) {
            MapAttribute setAttr =  setComp.findOutputAttribute(targetAttr.getName());
            if (setAttr==null && pActive==true && targetAttr.getExecuteOnHint() != ExecuteOnLocation.TARGET){
                List<MapConnectorPoint> upstreamCPList = setComp.getUpstreamConnectedPoints();
                // The array holds one null entry per input; the loop below writes real text for
                // each input.
                setAttr = ((SetComponent)setComp).addSetAttribute(targetAttr.getName(), new String[upstreamCPList.size()]);
                reorderAttributes(setAttr.getOwningConnectorPoint(), targetAttr.getOwningConnectorPoint());
                setAttr.setDataType(targetAttr.getDataType(), targetAttr.getSize(), targetAttr.getScale());
                for (MapConnectorPoint upstreamCP: upstreamCPList){
                    String exprText = upstreamCP.getOwningComponent().getName()+"."+ targetAttr.getName() ;
                    setAttr.setExpressionText(upstreamCP.getDownstreamConnectedPoints().get(0), exprText);
                }      
            }            
            // Deactivating drops the SET attribute outright, with all its per-input expressions.
            if (setAttr!=null && pActive==false){
                setComp.getOutputPoint().removeAttribute(setAttr);
            }

        }
               
        // Second pass covers the DISTINCT that does have a SET upstream, the one after the SET,
        // after the SET itself has been handled.
        for (IMapComponent distComp : distinctList) {
            for (IMapComponent upstreamComp : distComp.getUpstreamConnectedLeafComponents()) {
                if (upstreamComp.getComponentTypeName().equals("SET")) {
                    MapAttribute distinctAttr =
                        distComp.findOutputAttribute(targetAttr.getName());
                    if (distinctAttr == null && pActive == true) {
                        String exprText =
                            distComp.getUpstreamConnectedPoints().get(0).getOwningComponent().getName() +
                            "." + targetAttr.getName();                       
                        MapAttribute distAttr =
                            ((DistinctComponent)distComp).addAttribute(targetAttr.getName(),
                                                                       exprText,
                                                                       targetAttr.getDataType(),
                                                                       targetAttr.getSize(),
                                                                       targetAttr.getScale());
                        reorderAttributes(distAttr.getOwningConnectorPoint(),
                                          goldCP);
                    }
                    if (distinctAttr != null && pActive == false) {
                        distComp.getOutputPoint().removeAttribute(distinctAttr);
                    }
                }
            }
        }                                         

        // When activating, the target attribute's current text is written back to it unchanged.
        if (pActive && targetAttr.getExpression()!=null)
            targetAttr.setExpressionText(targetAttr.getExpression().getText());
    }
    
    /**
     * Points the target attribute, found by name or else by baseName, at the upstream attribute as
     * "OWNER.ATTRIBUTE" with no hint. If neither name matches, it throws.
     */
    private MapAttribute updateExprforDownStreamTargetDatastore(MapAttribute upStreamAttr, String baseName) throws Exception{
        IMapComponent targetDS = getRealTargetComponent();
        MapAttribute targetDSAttr = findMapAttribute(targetDS, upStreamAttr.getName());
        if (targetDSAttr==null){
            targetDSAttr = findMapAttribute(targetDS, baseName);
        }          
        String expectedExprText = upStreamAttr.getOwningComponent().getName()+"." + upStreamAttr.getName();
        if (targetDSAttr==null)
            throw new Exception("Invalid Mapping!!");
        targetDSAttr.setExpressionText(expectedExprText);
        targetDSAttr.getExpression().setExecuteOnHint(ExecuteOnLocation.NO_HINT);
        return targetDSAttr;
    }    

    /**
     * Before the SET, a DISTINCT step happens whenever any DISTINCT exists. After the SET, it
     * needs both a SET and a DISTINCT. The DISTINCT used is the first component downstream of the
     * upstream attribute's point. An inactive attribute, or a shape with no such step, is returned
     * unchanged.
     */
    private MapAttribute updateExprforDownStreamDistComp(boolean beforeSet,MapAttribute upStreamAttr) throws Exception{
        if (upStreamAttr.isActive()==false)
            return upStreamAttr;
        boolean hasDist = hasDistinctComponent();
        boolean hasSet = hasSetComponent();
        if ((beforeSet && hasDist) || (beforeSet==false && hasSet && hasDist)) {
            DistinctComponent distComp = (DistinctComponent)upStreamAttr.getOwningConnectorPoint().getDownstreamConnectedComponents().get(0).getDelegate();
            MapAttribute distAttr = distComp.findOutputAttribute(upStreamAttr.getName());
            String expectedExprText = upStreamAttr.getOwningComponent().getName()+"." + upStreamAttr.getName();               
            if (distAttr == null){
                distAttr = distComp.addAttribute(upStreamAttr.getName(), expectedExprText, upStreamAttr.getDataType(), upStreamAttr.getSize(), upStreamAttr.getScale());    
            } else {
                distAttr.setExpressionText(expectedExprText);
            }                
            // The DISTINCT attribute's expression is always hinted STAGING, whether it was just
            // added or only updated.
            distAttr.getExpression().setExecuteOnHint(ExecuteOnLocation.STAGING);
            return distAttr;
        }
        return upStreamAttr;
    }

    /**
     * Writes "OWNER.ATTRIBUTE" into the first SET's expression for the input fed by the upstream
     * attribute's point, hinted STAGING. A missing SET attribute is created with no initial
     * expressions and the upstream data type. With no SET, or for an inactive attribute, the input
     * attribute is returned unchanged.
     */
    private MapAttribute updateExprforDownStreamSetComp(MapAttribute upStreamAttr) throws Exception{
        if (upStreamAttr.isActive()==false)
            return upStreamAttr;
        List<IMapComponent> sets = getMappingForShape().getAllComponentsOfType("SET");
        if (sets.size() > 0) {
            SetComponent set = (SetComponent)sets.get(0);
            MapConnectorPoint cp = upStreamAttr.getOwningConnectorPoint().getDownstreamConnectedPoints().get(0);             
            MapAttribute mapAttr = set.findOutputAttribute(upStreamAttr.getName());
            String expectedExprText = upStreamAttr.getOwningComponent().getName()+"." + upStreamAttr.getName();
            if (mapAttr == null){
                 mapAttr = set.addSetAttribute(upStreamAttr.getName(), new String[0]);
                 mapAttr.setDataType(upStreamAttr.getDataType(), upStreamAttr.getSize(), upStreamAttr.getScale());
            }                               
            mapAttr.setExpressionText(cp, expectedExprText);
            mapAttr.getExpressionMap().get(cp).setExecuteOnHint(ExecuteOnLocation.STAGING);
            return mapAttr;
        }
        return upStreamAttr;
    }
 
    /**
     * Tries each DATASTORE component of the data set, then each REUSABLEMAPPING. Each is connected
     * to the filter, and the condition text is set again so it resolves against that connection.
     * The first one that yields a cross-reference gets the filter properly inserted after it. For
     * example, with A then B where the text resolves only against B, A's trial link is dropped and
     * the filter follows B.
     */
    private void connectToValidComponent(FilterComponent filter12c, Dataset ds) throws Exception{
        List<IMapComponent> list = ds.getAllComponentsOfType("DATASTORE");
        list.addAll(ds.getAllComponentsOfType("REUSABLEMAPPING"));
        for (IMapComponent component : list) {
            component.connectTo(filter12c);
            filter12c.setFilterCondition(filter12c.getFilterConditionText());
            if (filter12c.getFilterCondition().getCrossReferences().size()>0){
                filter12c.removeAllConnections();
                MapComponentHelper.insertComponentAfter(component, filter12c);                
                return;
            }
            // A failed trial is disconnected before the next one; if no component resolves the
            // condition, the filter stays unconnected and the method throws.
            filter12c.removeAllConnections();
        }
        throw new Exception("Invalid Mapping!!");
    }
    
        
    

    /**
     * Turns a join into a lookup within the data set. The driver is attached datastore 1, and
     * datastore 2's component becomes the lookup table. The join's first downstream point is
     * recorded before anything is removed. Failures go to handleException and are not rethrown.
     */
    public void constructLookupComponent(Join join, DataSet ds11g) {

        try {
            IMapComponent upstreamDriveComp =
                join.getAttachedDataStore1().get12cMapComponent();
            SourceDataStore datastore = join.getAttachedDataStore2();
            IMapComponent originalLookupTableComp =
                join.getAttachedDataStore2().get12cMapComponent();

            JoinComponent originalJoin = join.get12cObject();

            MapConnectorPoint cp = null;
            if (originalJoin.getDownstreamConnectedPoints().size() > 0) {
                cp =
 originalJoin.getDownstreamConnectedPoints().get(0);
            }

            LookupComponent lookup =
                (LookupComponent)ds11g.get12cObject().createComponent("LOOKUP",
                                                                      "LOOKUP_COMP");

            // Must run before the join's 12c object is set to null, because it reads the join
            // component.
            setLookupPropFromJoin(lookup, join);
            join.setLookupObject(lookup);
            join.set12cObject(null);

            setDatastorePropForLookup(lookup, originalLookupTableComp,
                                      datastore);

            // The source datastore is rebound to the delegate of the lookup's LOOKUP role, as a
            // data storage or as a reusable mapping component.
            if (datastore.get12cReusableMappingComponent() == null) {
                datastore.set12cDataStorageDele((DataStorageDelegate)lookup.getComponentForRole("LOOKUP").getDelegate());
            } else {
                datastore.set12cReusableMappingComponent((ReusableMappingComponent)lookup.getComponentForRole("LOOKUP").getDelegate());
            }

            // Derived joins are removed first, then the original join and the old lookup table
            // component.
            List<JoinComponent> derivedJoins =
                originalJoin.getDerivedJoins(null);
            if (derivedJoins.size() > 0) {
                for (JoinComponent j : derivedJoins) {
                    ds11g.get12cObject().removeComponent(j);
                }
            }
            ds11g.get12cObject().removeComponent(originalJoin);
            ds11g.get12cObject().removeComponent(originalLookupTableComp);
            // The driver feeds the lookup's driver point, and the recorded downstream point, when
            // there was one, is cleared and fed by the lookup.
            upstreamDriveComp.connectTo(lookup.getDriverConnectorPoint());
            if (cp != null) {
                cp.removeAllConnections();
                lookup.connectTo(cp);
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Reverses constructLookupComponent. The LOOKUP role's component becomes datastore 2's
     * component again and takes the datastore's alias; any type other than DATASTORE or FILE is
     * treated as a reusable mapping. A new join is built from the join's SQL. Failures go to
     * handleException.
     */
    public void removeLookupComponent(Join join, DataSet ds11g) {
        try {
            LookupComponent lookup = join.getLookupObject();

            SourceDataStore datastore = join.getAttachedDataStore2();
            IMapComponent newDatastore =
                lookup.getComponentForRole("LOOKUP").getDelegate();
            newDatastore.setAlias(datastore.getAlias());
            if (!newDatastore.isOfType("DATASTORE") &&
                !newDatastore.isOfType("FILE")) {
                datastore.set12cReusableMappingComponent((ReusableMappingComponent)newDatastore);
            } else {
                datastore.set12cDataStorageDele((DataStorageDelegate)newDatastore);
            }
            datastore.setLookupObject (null);
            // The ANSI flag is read while the lookup is still attached.
            boolean isANSI = lookup.isGenerateANSISyntax();
            JoinComponent newJoin =
                ds11g.get12cObject().addJoin(join.getSql());
            // Reads the join's lookup object, so it must come before that object is cleared two
            // lines below.
            setJoinPropFromLookup(newJoin, join, isANSI);    
            join.set12cObject(newJoin);
            join.setLookupObject(null);

            IMapComponent upstreamComp =
                lookup.getComponentForRole("DRIVER");

            // The downstream point is captured before the lookup is removed; afterwards the DRIVER
            // role component is connected to it.
            MapConnectorPoint downCP = null;
            if (lookup.getDownstreamConnectedPoints().size() != 0)
                downCP = lookup.getDownstreamConnectedPoints().get(0);  

            ds11g.get12cObject().removeComponent(lookup);


            if (downCP != null) {
                upstreamComp.connectTo(downCP);
            }
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Gives the lookup's LOOKUP role the identity of the datastore it replaces. Map change event
     * handling is switched off around each rename, and back on only if it was on before. The old
     * datastore is renamed first, to a prefix plus the hex of its hash code, so the two never
     * carry its alias at the same time.
     */
    private void setDatastorePropForLookup(LookupComponent lookup,
                                           IMapComponent oldDataStore,
                                           SourceDataStore datastore) throws
        Exception {
        String oldName = oldDataStore.getAlias();
        boolean mapChangeHandlingEnabled =
            oldDataStore.isMapChangeEventHandlingEnabled();
        if (mapChangeHandlingEnabled) {
            oldDataStore.disableMapChangeEventHandling();
        }
        oldDataStore.setName("ODI_" +
                             Integer.toHexString(oldDataStore.hashCode()));
        if (mapChangeHandlingEnabled) {
            oldDataStore.enableMapChangeEventHandling();
        }

        IMapComponent lookupComp =
            lookup.getComponentForRole("LOOKUP");
        mapChangeHandlingEnabled =
                lookupComp.isMapChangeEventHandlingEnabled();
        if (mapChangeHandlingEnabled) {
            lookupComp.disableMapChangeEventHandling();
        }
        lookupComp.setName(oldName);
        lookupComp.setDescription(oldDataStore.getDescription());
        if (mapChangeHandlingEnabled) {
            lookupComp.enableMapChangeEventHandling();
        }

            // Select lookups use EXPRESSION_IN_SELECT; all others use LEFT_OUTER.
            if (datastore.isSelectLookup())
                        lookup.setJoinType("EXPRESSION_IN_SELECT");
            else
                lookup.setJoinType("LEFT_OUTER");
        datastore.setLookupObject(lookup);
        
        // A plain datastore keeps its datastore order and hidden properties. A reusable mapping
        // copies the hidden properties and takes its sub-select flag from the old component's
        // SUBSELECT_ENABLED property.
        if (datastore.get12cReusableMappingComponent() == null) {
            DataStorageDelegate ds = ((DataStorageDelegate)lookup.getComponentForRole("LOOKUP").getDelegate());
            ds.setDatastoreOrder(((DataStorageDelegate)oldDataStore).getDatastoreOrder());
            
            IncompatiblePropUtil.copyHiddenProps( oldDataStore.getConcreteComponent(), ds.getConcreteComponent());
        } else {
            ReusableMappingComponent rmc =
                (ReusableMappingComponent)lookup.getComponentForRole("LOOKUP").getDelegate();
            IncompatiblePropUtil.copyHiddenProps(oldDataStore.getConcreteComponent(), rmc.getConcreteComponent());
            boolean isSubSelect = oldDataStore.getConcreteComponent().getBooleanPropertyValue(
                                      "SUBSELECT_ENABLED");
            rmc.setSubSelect(isSubSelect);    
        }
    }

    /**
     * Copies the join's business rule, condition text, execute-on hint and join order into the
     * lookup; the last two are written as raw string property values.
     */
    private void setLookupPropFromJoin(LookupComponent lookup,
                                       Join join) throws Exception {
        JoinComponent jcmp = join.get12cObject();
        lookup.setDescription(join.getBusinessRule());
        lookup.setJoinConditionText(jcmp.getJoinConditionText());
        lookup.getConcreteComponent().internalSetPropertyValue("EXECUTE_ON_HINT",
                                                               jcmp.getExecuteOnHint().toString());
        lookup.getConcreteComponent().internalSetPropertyValue("JOIN_ORDER",
                                                               Integer.toString(jcmp.getJoinOrder()));
        // A data storage datastore supplies its shortcut when it has one, otherwise its datastore.
        // Anything else supplies the reusable mapping bound to its component.
        if (join.getAttachedDataStore2().get12cDataStorageDele() != null) {
            SourceDataStore lookupDatastore = join.getAttachedDataStore2();
            
            lookup.setLookupTable(lookupDatastore.hasUnderlyingShortcut() ?
                                      lookupDatastore.getUnderlyingOdiDataStoreShortcut() :
                                      lookupDatastore.getUnderlyingOdiDataStore());
        } else {
            lookup.setLookupTable((ReusableMapping)join.getAttachedDataStore2().get12cReusableMappingComponent().getBoundObject());
        }

    }

    /**
     * Copies the lookup's condition, hint and join order into the new join.
     */
    private void setJoinPropFromLookup(JoinComponent join12c, Join join, boolean isANSI) throws Exception{        
        join12c.setDescription(join.getBusinessRule());
        join12c.setGenerateANSISyntax(isANSI);
        join12c.setJoinConditionText(join.getLookupObject().getJoinConditionText());
        // ALL_ROWS, ERROR_WHEN_MULTIPLE_ROW and EXPRESSION_IN_SELECT all become LEFT_OUTER; any
        // other type passes through unchanged. For example, a select lookup turns back into a
        // LEFT_OUTER join.
        String lookupJoinType = join.getLookupObject().getJoinType();
        if ("ALL_ROWS".equals(lookupJoinType)){
            lookupJoinType = "LEFT_OUTER";
        } else if ("ERROR_WHEN_MULTIPLE_ROW".equals(lookupJoinType)){
            lookupJoinType = "LEFT_OUTER";
        } else if ("EXPRESSION_IN_SELECT".equals(lookupJoinType)){
            lookupJoinType = "LEFT_OUTER";
        }
        join12c.setJoinType(lookupJoinType);
        join12c.setExecuteOnHint(join.getLookupObject().getExecuteOnHint());
        join12c.setJoinOrder(join.getLookupObject().getJoinOrder());      
    }

    /**
     * Switches the lookup between EXPRESSION_IN_SELECT and LEFT_OUTER; failures go to
     * handleException.
     */
    public void setSelectLookup(Join join, boolean selectLookup){
        try{
            if (selectLookup){
                join.getLookupObject().setJoinType("EXPRESSION_IN_SELECT");
            } else {
                join.getLookupObject().setJoinType("LEFT_OUTER");
            }       
        } catch (Exception e){
            handleException(e);
        }
    }

    /**
     * Output attributes of the first SET in the shape; without a SET, get(0) throws
     * IndexOutOfBoundsException.
     */
    public List<MapAttribute> getSetOutputAttributes() throws Exception{
        SetComponent set =(SetComponent) getMappingForShape().getAllComponentsOfType("SET").get(0);
        return set.getOutputAttributes();
    }

    /**
     * Internal helper method to get the physical node for the logical component
     * @param pLogicalComponent the logical component to look up
     * @return a non-AP physical node or null if no physical node exists for the component
     */
    private MapPhysicalNode getPhysicalNodeByLogicalComponent(IMapComponent pLogicalComponent) throws Exception {
        // Uses the mapping's first physical design and skips AP nodes and nodes without a logical
        // component.
        List<MapPhysicalNode> nodes = odiInterface.get12cMappingObject().getPhysicalDesign(0, false).getPhysicalNodes();
        for (MapPhysicalNode node: nodes) {
            if (node.isAPNode()) {
                continue;
            }
            if (node.getLogicalComponent()==null) {
                continue;
            }

            IMapComponent logicalComponent = node.getLogicalComponent();
            // Delegates are compared on both sides, so a wrapper and its delegate match the same
            // node.
            if (logicalComponent !=null && logicalComponent.getDelegate().equals(pLogicalComponent.getDelegate()))
                return node;
        }
        return null;
    }

    /**
     * Writes temporary index settings onto physical nodes. A filter with an index type stores its
     * code under the fixed filter key on its own node. A non-lookup join stores codes on its own
     * node, keyed by the name of each upstream AP or datastore node that carries one of its
     * datastores. A missing node throws.
     */
    public void handleTempIndex() throws Exception {
        odiInterface.get12cMappingObject().getPhysicalDesign(0, false);
        for (DataSet ds : odiInterface.getDataSets()) {
            for (Filter filter : ds.getFilters()) {
                if (filter.getIndexType1()== null)
                    continue;
                MapPhysicalNode node = getPhysicalNodeByLogicalComponent(filter.get12cObject());
                if (node == null) {
                    throw new Exception("Setting TempIndex: no physicalNode found");
                }
                node.setTemporaryIndexPropertyValue(TEMP_INDEX_PROP_NAME_FOR_FILTER, filter.getIndexType1().getCode());
            }
            // Lookup joins are skipped here.
            for (Join join : ds.getJoins()) {
                if (join.isLookup())
                    continue;

                MapPhysicalNode node =
                    getPhysicalNodeByLogicalComponent(join.get12cObject());
                if (node == null) {
                    throw new Exception("Setting TempIndex: no physicalNode found");
                }
                // pick the upstream node which has a relationship with each attr1 and attr2 of join
                for (MapPhysicalNode upstreamNode : node.getInScopeUpstreamPAPAndDatastoreNodes()) {
                    // An AP node counts for a datastore when any of its physical columns
                    // references an attribute owned by that datastore's component. The column scan
                    // stops once both datastores are found.
                    boolean foundNodeForDataStore1 = false;
                    boolean foundNodeForDataStore2 = false;
                    if (upstreamNode.isAPNode()) {
                        for (MapPhysicalColumn physicalCol : upstreamNode.getPhysicalColumns()) {
                            IMapComponent logicalComp =
                                physicalCol.getReferencedAttribute().getOwningComponent();
                            if (logicalComp != null &&
                                logicalComp.getDelegate().equals(join.getAttachedDataStore1().get12cMapComponent().getDelegate())) {
                                foundNodeForDataStore1 = true;
                                if (foundNodeForDataStore2) {
                                    // we are done, no need to continue to check same upstream node for datastore2 found also
                                    break;
                                }
                            }
                            if (logicalComp != null &&
                                logicalComp.getDelegate().equals(join.getAttachedDataStore2().get12cMapComponent().getDelegate())) {
                                foundNodeForDataStore2 = true;
                                if (foundNodeForDataStore1) {
                                    // we are done, no need to continue to check same upstream node for datastore1 found also
                                    break;
                                }
                            }
                        }
                    } else { // using datastore node
                        // A datastore node counts when its own logical component is that
                        // datastore's component.
                        if (join.getAttachedDataStore1()!=null)
                        if (upstreamNode.getLogicalComponent().getDelegate().equals(join.getAttachedDataStore1().get12cMapComponent().getDelegate())) {
                            foundNodeForDataStore1 = true;
                        }
                        if (join.getAttachedDataStore2()!=null)
                        if (upstreamNode.getLogicalComponent().getDelegate().equals(join.getAttachedDataStore2().get12cMapComponent().getDelegate())) {
                                foundNodeForDataStore2 = true;
                            }
                    }
                    
                    // Both settings use the upstream node's name as key. A node carrying both
                    // datastores, with both index types set, ends up with the second type's code.
                    if (foundNodeForDataStore1 && join.getIndexType1()!=null) {
                        // set the temp index property for this upstream node name to the first index type of the join
                        node.setTemporaryIndexPropertyValue(upstreamNode.getName(),
                                                            join.getIndexType1().getCode());
                    }
                    if (foundNodeForDataStore2 && join.getIndexType2()!=null) {
                        // set the temp index property for this upstream node name to the second index type of the join
                        node.setTemporaryIndexPropertyValue(upstreamNode.getName(),
                                                            join.getIndexType2().getCode());
                    }
                }
                
            }
        }
    }
    
    
    /**
     * Each journalized DATASTORE in the shape that has a physical node gets the
     * use-journalized-data-only flag set on that node.
     */
    public void handleJournalizedSources() throws Exception{
        for (IMapComponent comp : getMappingForShape().getAllComponentsOfType(
                      "DATASTORE")) {
            if (((DatastoreComponent)comp).isJournalized()){
                MapPhysicalNode node = getPhysicalNodeByLogicalComponent(comp);
                if (node!=null)
                    DatastoreComponent.setUseJournalizedDataOnly(node, true);
            }            
        }
    }

    
    /**
     * A failure to bypass the filter is handled, and the filter is still removed from the data
     * set.
     */
    public void removeFilter(Filter filter) {
        try {
            Dataset ds12c = filter.getDataSet().get12cObject();
            try {
                connectUpStreamCompToDownStreamComp(filter.get12cObject());
            } catch (Exception e) {
                handleException(e);        
            }
            ds12c.removeComponent(filter.get12cObject());
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * A lookup join bypasses and removes its lookup component; any other join bypasses and removes
     * its join component. A failed bypass does not stop the removal.
     */
    public void removeJoin(Join join){
        try{
        Dataset ds12c = join.getDataSet().get12cObject();
        
        if (join.isLookup()) {
            try {
                connectUpStreamCompToDownStreamComp(join.getLookupObject());
            } catch (Exception e) {
                handleException(e);
            }
            ds12c.removeComponent(join.getLookupObject());
        } else {
            try {
                connectUpStreamCompToDownStreamComp(join.get12cObject());
            } catch (Exception e) {
                handleException(e);
            }
            ds12c.removeComponent(join.get12cObject());
        }        
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Same bypass-then-remove sequence for a source datastore's component.
     */
    public void removeSourceDataStore(SourceDataStore sourceDataStore) {
        try {
            Dataset ds12c =
                sourceDataStore.getDataSet().get12cObject();
            try {
                connectUpStreamCompToDownStreamComp(sourceDataStore.get12cMapComponent());
            } catch (Exception e) {
                handleException(e);
            }
            ds12c.removeComponent(sourceDataStore.get12cMapComponent());
        } catch (Exception e) {
            handleException(e);
        }
    }

    /**
     * Links a component's single upstream point to its single downstream point, then leaves the
     * component detached. More than one connection on either side throws "Wrong delete Order!!"
     * before anything changes. For example, A→F→B becomes A→B, while a component with no upstream
     * is only detached.
     */
    private void connectUpStreamCompToDownStreamComp(IMapComponent comp) throws Exception{
        List<MapConnectorPoint> cpList = comp.getUpstreamConnectedPoints();
        if (cpList.size() > 1)
            throw new Exception ("Wrong delete Order!!");
        
        MapConnectorPoint upstreamPoint = null;
        if (cpList.size() == 1)
            upstreamPoint = cpList.get(0);
            
        cpList = comp.getDownstreamConnectedPoints();
        
        if (cpList.size() > 1)
            throw new Exception ("Wrong delete Order!!");
        
        MapConnectorPoint downstreamPoint = null;
        if (cpList.size() == 1)
            downstreamPoint = cpList.get(0); 
            
        comp.removeAllConnections();      
                
        if (upstreamPoint!=null && downstreamPoint!=null)
            upstreamPoint.connectTo(downstreamPoint);        
    }

    /**
     * Removes a data set and tidies the shape it leaves. A DISTINCT directly below it is deleted
     * first, and its first leaf is read again. What follows depends on the number of DATASETX
     * components in the interface's own mapping. Failures go to handleException.
     */
    public void removeDataSet(DataSet dataSet){
        try {
            Dataset ds12c = dataSet.get12cObject();
            IMapComponent tempComp = ds12c.getDownstreamConnectedLeafComponents().get(0);
            if (tempComp.getDelegate().isOfType("DISTINCT")) {
               deleteDistinctComponent ((DistinctComponent)tempComp.getDelegate());
               tempComp = ds12c.getDownstreamConnectedLeafComponents().get(0);
            }
            
            if (tempComp.getDelegate().isOfType("SET")) {
                SetComponent set = (SetComponent)tempComp.getDelegate();
                int dsSize =
                    odiInterface.get12cMappingObject().getAllComponentsOfType("DATASETX").size();
                MapConnectorPoint cp =
                    ds12c.getDownstreamConnectedPoints().get(0);
                // More than two data sets: this input's expressions, its connections and its SET
                // input point are removed, then the DatasetX.
                if (dsSize > 2) {
                    
                    removeExpressionsFromSet(set, cp);
                    cp.removeAllConnections();  
                    
                    set.removeInputConnectorPoint(cp);
                    
                    
                    odiInterface.get12cMappingObject().removeComponent(ds12c);
                } else if (dsSize == 2) {                    
                    // Two data sets: after this one is removed, the SET is dissolved. Its input
                    // fed by the remaining branch is located, skipping that branch's DISTINCT if
                    // it has one, and the target takes the expressions held for that input.
                    removeExpressionsFromSet(set, cp);
                    
                    cp.removeAllConnections();
                    odiInterface.get12cMappingObject().removeComponent(ds12c);
                    Dataset remainingDS12c =
                        (Dataset)odiInterface.get12cMappingObject().getAllComponentsOfType("DATASETX").get(0);
                    MapConnectorPoint remainingcp =
                        remainingDS12c.getDownstreamConnectedPoints().get(0);  
                    IMapComponent remainingNextComp = remainingcp.getOwningComponent().getDelegate();
                    if (remainingNextComp.isOfType("DISTINCT")) {
                        remainingcp = remainingNextComp.getDownstreamConnectedPoints().get(0);
                    }
                    // Captured before the SET is deleted, since afterwards the SET has no
                    // downstream connection to follow.
                    IMapComponent setNextComp = set.getOutputConnectorPoint(0).getDownstreamConnectedComponents().get(0).getDelegate();
                    
                    moveSetExpressionBackToTargetDatastore(set, remainingcp);    
                    // The remaining branch takes the SET's place, and a DISTINCT after the SET is
                    // then bypassed too.
                    deleteSetComponent(set);
                    if (setNextComp.isOfType("DISTINCT")) {
                        deleteDistinctComponent((DistinctComponent)setNextComp);
                    }
                } else if (dsSize == 1) {
                    throw new Exception ("Invalid Mapping!!!");
                }
            }
            // A data set feeding a DATASTORE or FILE directly is the only one and is simply
            // removed.
            if (tempComp.getDelegate().isOfType("DATASTORE") || tempComp.getDelegate().isOfType("FILE")) {
                odiInterface.get12cMappingObject().removeComponent(ds12c);                        
            }
        } catch (Exception e) {
            handleException(e);
        }         
    }
    
    /**
     * Every SET attribute drops the expressions scoped to that input point.
     */
    private void removeExpressionsFromSet(SetComponent set, MapConnectorPoint cp) throws Exception{
        List<MapAttribute> setAttrList = set.getOutputAttributes();
        for (MapAttribute setAttr: setAttrList){
            setAttr.removeExpressionsForScopingInputPoint(cp);                       
        }
    }

    /**
     * When the interface has a reusable mapping for shape, the target is that mapping's first
     * OUTPUTSIGNATURE component; otherwise it is the target datastore object.
     */
    private IMapComponent getRealTargetComponent() throws
        MappingException {
        IMapComponent targetDS = odiInterface.get12cTargetDatastoreObject();
        if (odiInterface.getReusableMappingForShape() != null) {
            ReusableMapping rms = odiInterface.getReusableMappingForShape();
            return rms.getAllComponentsOfType("OUTPUTSIGNATURE").get(0);
        }
        return targetDS;
    }

    /**
     * Datastore and file targets expose their attributes as output attributes, while an output
     * signature exposes them as input attributes.
     */
    private MapAttribute findMapAttribute(IMapComponent mapComp,
                                          String name) throws MappingException,
                                                              AdapterException {
        if (mapComp instanceof DataStorageDelegate) {
            // target is either file or datastore
            return mapComp.findOutputAttribute(name);
        } else if (mapComp instanceof OutputSignature) {
            return mapComp.findInputAttribute(name);
        }

        // should never get here
        return null;
    }

    /**
     * List counterpart of findMapAttribute with the same split; other component types give null.
     */
    private List<MapAttribute> getMapAttributes(IMapComponent mapComp) throws
        MappingException,
                                                                              AdapterException {
        if (mapComp instanceof DataStorageDelegate) {
            // target is either file or datastore
            return mapComp.getOutputAttributes();
        } else if (mapComp instanceof OutputSignature) {
            return mapComp.getInputPoint().getAttributes();
        }

        // should never get here
        return null;
    }

    /**
     * Component searches and edits in this class go through here, except setOperatorForDataSet,
     * reconnectDataSetToSet, removeDataSet and the physical design lookups, which use the
     * interface's mapping directly.
     */
    private MapRootContainer getMappingForShape() {
        if (odiInterface.getReusableMappingForShape() != null) {
            return odiInterface.getReusableMappingForShape();
        }
        return odiInterface.get12cMappingObject();
    }

    public void reset12cObjectforNonPersistedTargetColumn(TargetColumn nonPersisted) {
        // clear the description and the user defined properties of the 12c attribute
        MapAttribute attribute = nonPersisted.get12cObject();

        attribute.setDescription("");
        // UD_1 to UD_10 are removed in order; the first PropertyException stops the remaining
        // removals and goes to handleException.
        try {
            attribute.removeProperty("UD_1");
            attribute.removeProperty("UD_2");
            attribute.removeProperty("UD_3");
            attribute.removeProperty("UD_4");
            attribute.removeProperty("UD_5");
            attribute.removeProperty("UD_6");
            attribute.removeProperty("UD_7");
            attribute.removeProperty("UD_8");
            attribute.removeProperty("UD_9");
            attribute.removeProperty("UD_10");
        } catch (PropertyException e) {
            handleException(e);
        }       
    }

    /**
     * Moves each data set's filters and joins, and every target mapping, to the SOURCE location.
     * The first SET and every AGGREGATE11G and DISTINCT component get SOURCE as well.
     */
    public void resetSourceExecuteOnHint() {

        try{
            //For Filter/Join and the expressions of each data set
            for (DataSet dataSet : odiInterface.getDataSets()) {
                for(Filter filter : dataSet.getFilters()) {
                    filter.setExecutionLocation(OdiInterface.ExecutionLocation.SOURCE);    
                }

                for(Join join : dataSet.getJoins()) {
                    join.setExecutionLocation(OdiInterface.ExecutionLocation.SOURCE);
                    
                }

                //clear the execute on hint of all data set expressions
                DatasetX dsx =
                    (DatasetX)dataSet.get12cObject();
                
                // Every expression of the data set's terminating expression component loses its
                // hint.
                List<MapExpression> allExprs =
                    dsx.getTerminatingExprComponent().getAllExpressions();
                
                for (MapExpression expr : allExprs) {
                    expr.setExecuteOnHint(ExecuteOnLocation.NO_HINT);            
                }

        }

            //For Set operator
            List<IMapComponent> sets = getMappingForShape().getAllComponentsOfType("SET");
            if (sets.size() > 0) {
                SetComponent set = (SetComponent)sets.get(0);
                set.setExecuteOnHint(ExecuteOnLocation.SOURCE);    
            }

            //For Aggregate
            List<IMapComponent> aggs= getMappingForShape().getAllComponentsOfType("AGGREGATE11G");
            for(IMapComponent agg : aggs){
                ((Aggregate11gComponent)agg).setExecuteOnHint(ExecuteOnLocation.SOURCE);
            }

            //For Distinct
            List<IMapComponent> distincts = getMappingForShape().getAllComponentsOfType("DISTINCT");
            for(IMapComponent distinct : distincts){
                ((DistinctComponent)distinct).setExecuteOnHint(ExecuteOnLocation.SOURCE);
            }

            //For TargetColumn
            //set the execution location of every target mapping of the target datastore to SOURCE
            for(TargetColumn tcolumn : odiInterface.getTargetDataStore().getColumns()) {
                for(TargetMapping tmapping : tcolumn.getTargetMappings()) {
                    tmapping.setExecutionLocation(OdiInterface.ExecutionLocation.SOURCE);
                }
            }
        } catch (Exception e){
            // The first failure ends the whole reset, leaving later items unchanged, and goes to
            // handleException.
            handleException(e);
        }
    }


}

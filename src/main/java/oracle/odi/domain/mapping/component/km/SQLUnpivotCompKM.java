/*
 * Builds the SQL for an unpivot component, turning each source row into one output row per
 * transform key. setBinding stores the component, physical node and generator context that SELECT
 * and its helpers read. SELECT builds a row generator of N numbered rows with UNION ALL, where N
 * is the number of transform keys, and cross joins it with a wrap query over the source. Each
 * output attribute is then a CASE on the generated ID that picks the key value, the matching
 * value-locator column or the plain source column. buildWrapQuery selects each needed expression
 * once and maps attributes to column aliases, and journal columns are added at each query level.
 */
package oracle.odi.domain.mapping.component.km;

import groovy.lang.Binding;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.relational.IColumn;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.component.UnpivotComponent;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.generator.GeneratorContext;
import oracle.odi.domain.mapping.generator.GroovyComponentGeneratorDelegateBase;
import oracle.odi.domain.mapping.generator.KMGeneratorDelegateRegistry;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.mapping.properties.Property;
import oracle.odi.domain.odireference.OdiDataSetRef;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.ArrayExpression;
import oracle.odi.mapping.generation.Expression;
import oracle.odi.mapping.generation.FromClause;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.ISelectItem;
import oracle.odi.mapping.generation.JoinTable;
import oracle.odi.mapping.generation.MappingGenerationUtils;
import oracle.odi.mapping.generation.NestedSqlQuery;
import oracle.odi.mapping.generation.SetQuery;
import oracle.odi.mapping.generation.SqlQuery;
import oracle.odi.mapping.generation.StringExpression;

/**
 * Registers this class as the generator delegate for components of type UNPIVOT.
 */
@KMGeneratorDelegateRegistry.GeneratorDelegateClass(componentType = "UNPIVOT", descriptionKey = "GeneratorDelegateClass.SQLUnpivotCompKM")
public class SQLUnpivotCompKM extends GroovyComponentGeneratorDelegateBase {
    /**
     * Filled by setBinding; SELECT and its helpers use component, physicalNode and
     * generatorContext directly, so a binding holding them must be set before SELECT runs.
     */
    protected UnpivotComponent component;
    protected Object connector;
    protected MapPhysicalNode physicalNode;
    protected GeneratorContext generatorContext = null;

    private Binding mBinding = null;

    public SQLUnpivotCompKM() {
        super();
    }

    @Override
    public void setBinding(Binding binding) {
        // Only variables present in the binding are read; any field whose variable is absent keeps
        // its earlier value, and generatorContext stays null if it was never bound.
        mBinding = binding;

        @SuppressWarnings("unchecked")
        Map<String, Object> mapping = binding.getVariables();

        if (mapping.containsKey("component")) {
            component = (UnpivotComponent)mBinding.getVariable("component");
        }
        if (mapping.containsKey("connector")) {
            connector = mBinding.getVariable("connector");
        }
        if (mapping.containsKey("physicalNode")) {
            physicalNode = (MapPhysicalNode)mBinding.getVariable("physicalNode");
        }
        if (mapping.containsKey("generatorContext")) {
            generatorContext =
                    (GeneratorContext)mBinding.getVariable("generatorContext");
        }
    }
    
    /**
     * Produces the source-side query for the unpivot.
     */
    @AbstractSyntaxTree.ASTProducerMethod(processingType = IKnowledgeModule.ProcessingType.SOURCE, producedASTType = oracle.odi.mapping.generation.SqlQuery.class, styleKey = "ProcessingStyleKey.SQLUnpivot.SELECT")
    public AbstractSyntaxTree SELECT(SqlQuery rawQuery) throws Throwable {
        Collection<Property> transKeyList = component.getTransformKeys();
        // With no transform keys there is nothing to unpivot, and the raw query is returned
        // unchanged at the else branch.
        if (transKeyList.size() > 0) {
        // get the journalized columns from journalized source node
        List<String> jrnColumns = getJrnColumnNames(rawQuery);

        String jrnNodeName = "";
        if(rawQuery.getJournalizedSource() != null)
        {
            jrnNodeName = rawQuery.getJournalizedSource().getName();
        }
        // Makes sure the raw query selects every journal column, prefixed with the journalized
        // source name, so the later levels can pass them through.
        enrichJrnColumns(rawQuery, jrnColumns, jrnNodeName + ".");

        List<MapAttribute> topAttributes = component.getAttributes();
        // This limit applies to column aliases; the query aliases below use the separate max alias
        // name length.
        int maxLength = generatorContext.getMaxColumnAliasLength(physicalNode.getExecutionTechnology());
        // replace each top attribute name, as unpivot generator doesn't need them, avoid duplicate names
        Set<String> aliasSet = new HashSet<String>();
        Map<MapAttribute, String> attrToAliasMap = new HashMap<MapAttribute, String>();
        for (MapAttribute attr : topAttributes) {
            // aliasSet is passed to every call so each new alias can be checked against the ones
            // already handed out to earlier attributes.
            attrToAliasMap.put(attr, MappingGenerationUtils.getUniqueAlias(attr.getName(), maxLength, aliasSet));
        }
        rawQuery.generateUniqueAliases();
        // construct the set operation query
        SqlQuery upgQuery = null;
        List<String> setOperations = new ArrayList<String>();
        for(int idx = 0; idx<transKeyList.size(); idx++){
            if(idx == 0){
                // The first set branch has no operator before it; each later branch is joined with
                // UNION ALL, so N keys give one "<blank>" followed by N-1 UNION ALLs.
                setOperations.add("<blank>");
            }else{
                setOperations.add("UNION ALL");
            }
        }
        List<StringExpression> attrNamesStringExpression = new ArrayList<StringExpression>();
        // The row generator's single output column is named ID; the CASE expressions below test
        // this column.
        attrNamesStringExpression.add(new StringExpression(quote("ID"), null));
        List<SqlQuery> setInputQueries = new ArrayList<SqlQuery>();
        for(int idx = 0; idx<transKeyList.size(); idx++){
            // Branch idx selects the constant idx, so for two keys the generator yields the rows 0
            // and 1.
            setInputQueries.add(queryInteger(rawQuery, idx));
        }
        upgQuery = new SetQuery(physicalNode.getTemplateUtils(), setOperations,
                                        null, 
                                        attrNamesStringExpression, 
                                        setInputQueries, 
                                        new ArrayList(),
                                        generatorContext.getAliasSet());
        // construct the select query
        Map<MapAttribute, Collection<MapExpression>> vLocatorExprs = getValueLocators(transKeyList);
        Map<MapAttribute, List<String>> aliasMap = new HashMap<MapAttribute, List<String>>();
        // Fills aliasMap with, for each attribute, the wrap-query column aliases it reads from.
        SqlQuery wrapQuery = buildWrapQuery(topAttributes, rawQuery, aliasMap, vLocatorExprs, jrnColumns);
        SqlQuery theQuery = new SqlQuery(
                physicalNode.getTemplateUtils(), new ArrayList(), new ArrayList(), new ArrayList());
        ITechnology techno = physicalNode.getExecutionTechnology();
        int maxAliasNameLength = generatorContext.getMaxAliasNameLength(techno);
        // The set query is placed in the FROM of an otherwise empty query under its own alias so
        // it can take part in the join below; the wrap query gets the same treatment next.
        String upgQueryAlias = generatorContext.generateUniqueAlias(quote("UNPIVOT_ROW_GENERATOR"), maxAliasNameLength, techno);
        theQuery.addFrom(new FromClause(upgQuery, upgQueryAlias));
        upgQuery = theQuery;
        theQuery = new SqlQuery(
                physicalNode.getTemplateUtils(), new ArrayList(), new ArrayList(), new ArrayList());
        String wrapQueryAlias = generatorContext.generateUniqueAlias(quote(component.getAlias()+"_src"), maxAliasNameLength, techno);
        theQuery.addFrom(new FromClause(wrapQuery, wrapQueryAlias));
        wrapQuery = theQuery;
        // construct the joined query with cross join
        ArrayExpression[] joinConditionHolder = new ArrayExpression[1];
        joinConditionHolder[0] = null; 
        // A cross join with no condition pairs every generator row with every source row, so each
        // source row appears once per transform key.
        SqlQuery fromQuery = upgQuery.addJoin(
                physicalNode, 
                JoinTable.JoinType.CROSS, 
                wrapQuery,
                joinConditionHolder, 
                true, 
                true, 
                new SqlQuery.SelectMapContainer(), 
                null,
                null,
                null,
                null,
                false,
                new HashSet());
        // add the select attributes
        MapAttribute rowLocator = component.getRowLocator();
        // Key order here matches the idx used for the generator rows, so branch idx of each CASE
        // belongs to key idx.
        Property[] transKeyArray = transKeyList.toArray(new Property[0]);
        for(MapAttribute attr : topAttributes){
            StringBuffer strBuffer = new StringBuffer();
            strBuffer.append(" CASE");
            for(int idx = 0; idx < transKeyArray.length; idx++){
                strBuffer.append(
                        " WHEN " + upgQueryAlias + "." + quote("ID") + " = "+idx +
                        " THEN ");
                // For the row locator the key's value text is placed into the SQL as is, e.g. for
                // keys Q1 and Q2 the CASE returns Q1 when ID = 0 and Q2 when ID = 1.
                if(attr.equals(rowLocator)){
                    strBuffer.append(transKeyArray[idx].getValue().toString());
                }else if(vLocatorExprs.containsKey(attr)){
                    // Picks the idx-th recorded expression alias, so the attribute's list is
                    // expected to hold one entry per transform key in key order.
                    strBuffer.append(wrapQueryAlias + "." + aliasMap.get(attr).get(idx));
                }else{
                    // for none value locate values, using the default one for every column
                    strBuffer.append(wrapQueryAlias + "." + aliasMap.get(attr).get(0));
                }
            }
            // Example for two keys and a plain attribute: " CASE WHEN G.ID = 0 THEN S.c WHEN G.ID
            // = 1 THEN S.c END alias".
            strBuffer.append(" END " + quote(attrToAliasMap.get(attr)));
            fromQuery.addSelect(new StringExpression(strBuffer.toString(), attr));
        }
        // add the journalized columns
        enrichJrnColumns(fromQuery, jrnColumns, "");
        // final query
        SqlQuery topQuery = new NestedSqlQuery(
                physicalNode.getTemplateUtils(), physicalNode, new ArrayList(), 
                new ArrayList(), new ArrayList());
        // The outer query wraps the joined query so the CASE results can be referenced by their
        // aliases, as the WHERE clause below does.
        String topQueryAlias = generatorContext.generateUniqueAlias(physicalNode);
        topQuery.addFrom(new FromClause(fromQuery, topQueryAlias));

        for(MapAttribute attr : topAttributes) {
            topQuery.addSelect(new StringExpression(topQueryAlias + "." + attrToAliasMap.get(attr), attr, attr));
        }
        // add the journalized columns
        enrichJrnColumns(topQuery, jrnColumns, topQueryAlias + ".");
        // add the exclude_null's related where clauses
        if(!component.isIncludeNulls()){
            topQuery.setWhereList(new ArrayList());
            for(MapAttribute attr : topAttributes) {
                if(vLocatorExprs.containsKey(attr)){
                    // add exclude null 
                    String expr = topQueryAlias + "." + attrToAliasMap.get(attr) + " IS NOT NULL";
                    topQuery.addWhereCondition(new ArrayExpression(physicalNode, 
                            new MapExpression(attr, expr), topQuery));
                }
            }
        }
        // Carries the journalized source forward so later generation steps still see it on the
        // returned query.
        topQuery.setJournalizedSource(rawQuery.getJournalizedSource());
        return topQuery;
        }else{
            return rawQuery;
        }
    }

    /**
     * Retrieve the value locator expression map
     */
    protected Map<MapAttribute, Collection<MapExpression>> getValueLocators(Collection<Property> transKeyList) throws MappingException {
        // add select for each transformation
        Map<MapAttribute, Collection<MapExpression>> vLocatorExprs = new HashMap<MapAttribute, Collection<MapExpression>>();
        // Groups transform expressions by target attribute, keeping the order of the transform
        // keys; a key that has no expression for an attribute adds nothing to that attribute's
        // list.
        for (Property transKey : transKeyList) {
            for (Map.Entry<MapAttribute, MapExpression> pair : 
                component.getTransformExpressions(transKey).entrySet()) {
                if(!vLocatorExprs.containsKey(pair.getKey())){
                    vLocatorExprs.put(pair.getKey(), new ArrayList<MapExpression>());
                }
                vLocatorExprs.get(pair.getKey()).add(pair.getValue());
            }
        }
        return vLocatorExprs;
    }
    
    /**
     * Construct the wrap query for the set operation.
     * The wrap query requires all the top attributes and the values locators.
     */
    protected SqlQuery buildWrapQuery(List<MapAttribute> topAttributes, 
                                   SqlQuery rawQuery, 
                                   Map<MapAttribute, List<String>> aliasMap, 
                                   Map<MapAttribute, Collection<MapExpression>> vLocatorExprs,
                                   List<String> jrnColumns) throws MappingException, GenerationException {
        // the wrap query is only needed when an expression isn't already selected by the raw query
        boolean wrapEnabled = false;
        // The wrap query selects from the raw query turned into an inline view; inputSelectMap
        // tracks the view's select items and is reassigned after each column rewrite so later
        // items see earlier changes.
        SqlQuery wrapQuery = rawQuery.createQuery();
        SqlQuery inlineView = rawQuery.createInlineView();
        HashMap<ISelectItem, List<ISelectItem>> inputSelectMap = 
            inlineView.createSelectMap(new HashMap<ISelectItem, List<ISelectItem>>()); 
        inlineView.updateAliasList(inputSelectMap);
        String inlineViewAlias = inlineView.getAliasName();
        // set from list to wrap query
        ArrayList<FromClause> newFromList = new ArrayList<FromClause>();
        newFromList.add(new FromClause(inlineView, inlineViewAlias));
        wrapQuery.setFromList(newFromList);
        // collect the list of top attributes and value locators
        Map<String, Integer> existedExprIdxMap = new HashMap<String, Integer>();
        Map<MapAttribute, List<String>> rawAliasMap = 
            new HashMap<MapAttribute,List<String>>();
        Map<String, Integer> rawExprIdxMap = new HashMap<String, Integer>();
        List<ISelectItem> wrapQuerySelectList = new ArrayList<ISelectItem>();
        // Keys are the select items' text; if two items have the same text the later index
        // overwrites the earlier one.
        for(int idx = 0; idx<rawQuery.getSelectList().size(); idx++){
            rawExprIdxMap.put(rawQuery.getSelectList().get(idx).getText(rawQuery.getTemplateUtils()), idx);
        }
        for(MapAttribute attr : topAttributes){
            // The row locator's value comes from the transform keys, and value locators are
            // handled by the vLocatorExprs loop below, so neither needs a column here.
            if(attr.equals(component.getRowLocator())){
                // nothing needed for row locator
                continue;
            }
            if(component.getValueLocators().contains(attr)) {
                // nothing needed for value locator
                continue;
            }
            // normal attribute, add it to wrap query
            String strExpr = attr.getExpression().getText();
            // Expressions with the same text share one wrap column, e.g. attributes A and B both
            // using SRC.X are both recorded at index 0.
            Integer existedIdx = existedExprIdxMap.get(strExpr);
            if(existedIdx == null){
                existedIdx = wrapQuerySelectList.size();
                ArrayExpression wrapSeletectItem= 
                    new ArrayExpression(physicalNode, attr.getExpression(), inlineView);
                // modify column expression with alias in inline view and update input map
                inputSelectMap = wrapSeletectItem.modifyColumnExpressionWithAlias(inputSelectMap, inlineViewAlias);
                Expression newWrapExpr = wrapSeletectItem.getExpForInlineView();
                newWrapExpr.setRefObject(attr);
                wrapQuerySelectList.add(newWrapExpr);
                existedExprIdxMap.put(strExpr, existedIdx);
            }
            // record the index for the attribute
            if(!aliasMap.containsKey(attr)){
                aliasMap.put(attr, new ArrayList<String>());
            }
            // Indexes are kept as strings here and replaced with the real alias text once the
            // final query's aliases are generated.
            aliasMap.get(attr).add(""+existedIdx);
            // record the aliases if we don't need the wrap query
            Integer rawIdx = rawExprIdxMap.get(strExpr);
            if(rawIdx != null){
                if(!rawAliasMap.containsKey(attr)){
                    rawAliasMap.put(attr, new ArrayList<String>());
                }
                rawAliasMap.get(attr).add(""+rawIdx);
            }else{
                // Any expression the raw query doesn't already select forces use of the wrap
                // query.
                wrapEnabled = true;
            }
        }
        // add attributes from value locators
        for (Map.Entry<MapAttribute, Collection<MapExpression>> pair : vLocatorExprs.entrySet()) {
            for(MapExpression vExpr:pair.getValue()){
                String strExpr = vExpr.getText();
                Integer existedIdx = existedExprIdxMap.get(strExpr);
                if(existedIdx == null){
                    existedIdx = wrapQuerySelectList.size();
                    ArrayExpression wrapSeletectItem= 
                        new ArrayExpression(physicalNode, vExpr, inlineView);
                    // modify column expression with alias in inline view and update input map
                    inputSelectMap = wrapSeletectItem.modifyColumnExpressionWithAlias(inputSelectMap, inlineViewAlias);
                    Expression newWrapExpr = wrapSeletectItem.getExpForInlineView();
                    wrapQuerySelectList.add(newWrapExpr);
                    existedExprIdxMap.put(strExpr, existedIdx);
                }
                // record the index for the value locator's attribute
                if(!aliasMap.containsKey(pair.getKey())){
                    aliasMap.put(pair.getKey(), new ArrayList<String>());
                }
                // One index is appended per transform expression, in key order, which is the order
                // SELECT reads back with get(idx).
                aliasMap.get(pair.getKey()).add(""+existedIdx);
                
                // record the aliases if we don't need the wrap query 
                Integer rawIdx = rawExprIdxMap.get(strExpr);
                if(rawIdx != null){
                    if(!rawAliasMap.containsKey(pair.getKey())){
                        rawAliasMap.put(pair.getKey(), new ArrayList<String>());
                    }
                    rawAliasMap.get(pair.getKey()).add(""+rawIdx);
                }else{
                    wrapEnabled = true;
                }
            }
        }
        // add pre-calculated select list to wrap query
        wrapQuery.setSelectList(wrapQuerySelectList);
        if(wrapEnabled){
            // add the journalized columns
            enrichJrnColumns(wrapQuery, jrnColumns, inlineViewAlias + ".");
        }else{
            // no wrap query, reset wrap query
            wrapQuery = rawQuery;
            aliasMap.clear();
            aliasMap.putAll(rawAliasMap);
        }
        // generate aliases and build new map for wrap query
        wrapQuery.generateUniqueAliases();
        // get aliases from wrap query
        List<StringExpression> srcAlias = wrapQuery.getAliasList();
        for (Map.Entry<MapAttribute, List<String>> pair : aliasMap.entrySet()) {
            for(int idx = 0; idx < pair.getValue().size(); idx++){
                int pos = Integer.valueOf(pair.getValue().get(idx));
                // Turns each stored index into alias text, e.g. "0" becomes the text of the first
                // alias in the chosen query.
                pair.getValue().set(idx, srcAlias.get(pos).getText());
            }
        }
        return wrapQuery;
    }

    public String quote(String input){
        // String.replace treats its first argument as a literal character sequence, not a pattern,
        // so an input such as "ID" is returned as "ID".
        return input.replace("/^[a-z|A-Z|0-9|_]/","_");
    }
    
    /**
     * Retrieve the journalized columns from origin query.
     */
    protected List<String> getJrnColumnNames(SqlQuery rawQuery) throws MappingException, AdapterException {
        List<String> jrnColumns = new ArrayList<String>();
        // When there is no journal info, or it reports no journal, the list stays empty and
        // enrichJrnColumns then adds nothing.
        OdiDataSetRef.JRNInfo jrnInfo = OdiDataSetRef.getJRNInfo(
                rawQuery, 
                physicalNode.getExecutionTechnology());
        if(jrnInfo!=null && jrnInfo.hasJrn()){
            for(IColumn col:jrnInfo.getJRNVirtualColumns()){
                jrnColumns.add(col.getName());
            }
        }
        return jrnColumns;
    }

    /**
     * Add journalized columns to current query
     */
    protected void enrichJrnColumns(SqlQuery tgtQuery, 
                                    List<String> jrnColumns, 
                                    String jrnQueryAlias){
        // get aliases (or column names) from target query
        List<String> aliases = new ArrayList<String>();
        if (tgtQuery.getSelectList() != null) {
            for (ISelectItem expr : tgtQuery.getSelectList()) {
                // Existing select items are compared by their toString text against the prefixed
                // column name, so a journal column already selected with that exact text is not
                // added twice.
                String alias = expr.toString();
                aliases.add(alias);
            }
        }
        for (String jrnColumn : jrnColumns) {
            // The prefix differs per level: the source name plus a dot for the raw query, nothing
            // for the joined query, and the query alias plus a dot for the wrap and outer queries.
            String jrnColumnWithTable = jrnQueryAlias + jrnColumn;
            if (!aliases.contains(jrnColumnWithTable))
                tgtQuery.addSelect(new StringExpression(jrnColumnWithTable, null));
        }
    }

    /**
     * Construct the query for each index.
     */
    protected SqlQuery queryInteger(SqlQuery rawQuery, int idx) throws GenerationException, MappingException, AdapterException{
        SqlQuery iQuery = new SqlQuery(
                physicalNode.getTemplateUtils(), new ArrayList(), new ArrayList(), new ArrayList());
        // DISTINCT makes the branch return the single constant idx once, however many rows its
        // FROM yields.
        iQuery.addSelect(new StringExpression("DISTINCT("+idx+")", component));
        // Reuses the raw query's first FROM entry as the branch source, so the raw query must have
        // at least one FROM entry.
        FromClause fromClause = rawQuery.getFromList().get(0);
        iQuery.addFrom(fromClause);
        return iQuery;
    }
    
}

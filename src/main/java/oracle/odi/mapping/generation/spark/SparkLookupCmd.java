/*
 * Builds the template placeholders for a Spark lookup step that joins a driver input (input schema
 * 0) with a lookup input (input schema 1). getPlaceholderMap adds the following to the superclass
 * map: aliases and shapes, key and order-by lists, the row-selection settings, code that creates
 * default values, and cache options. getJoinExprLists parses the component's join condition once
 * and caches the result as key-expression groups. getPlaceholderMap, getLookupKeyExpressions and
 * isSimpleEqualLookup all read that cache. The two flags are set from outside, and copyFrom
 * carries over only returnDefaultIfNthMissing.
 */
package oracle.odi.mapping.generation.spark;

import com.torrorix.tools.core.SnpsStringTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.odi.domain.adapter.AdapterException;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.component.LookupComponent;
import oracle.odi.domain.mapping.exception.MapComponentException;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.mapping.xreference.MapExpressionXRef;
import oracle.odi.mapping.generation.AbstractSyntaxTree;
import oracle.odi.mapping.generation.GenerationException;
import oracle.odi.mapping.generation.MapAttributeWithPath;
import oracle.odi.mapping.generation.TemplateUtils;
import oracle.odi.mapping.generation.parser.TemplateParser;

import org.apache.commons.lang.StringUtils;

@AbstractSyntaxTree.ASTClass
@AbstractSyntaxTree.KMTemplate(name = "SparkLookupCmd")
@AbstractSyntaxTree.SubstitutionVariable(name = "CMD", type = SparkLookupCmd.class)
public class SparkLookupCmd extends SparkCommand {

    /**
     * Starts false and can only be switched to true, through setKeyBasedQueryAttached; copyFrom
     * does not carry it to a copy.
     */
    private boolean isKeyBasedQueryAttached;

    /**
     * Passed to the template as RETURN_DEFAULT_IF_NTH_MISSING and carried over by copyFrom.
     */
    private boolean returnDefaultIfNthMissing;

	/**
	 * Template rendered once per distinct lookup field prefix to produce the default-value code
	 * that is spliced into the lookup shape.
	 */
	private static final String DEFAULT_VALUE_CREATION_TEMPLATE = "LookupDefaultValueCreation";
    
	public SparkLookupCmd(TemplateUtils templateUtils, MapPhysicalNode physicalNode) {
		super(templateUtils, physicalNode);
	}

	@Override
	@AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkLookupCmd.getTypeEnum")
	public SparkCommandType getTypeEnum() {
		return SparkCommandType.LOOKUP;
	}
	
	@Override
	protected SparkCommand createNewCommand() {
		// The new command shares the template utilities and physical node; copyFrom fills in the
		// rest of its state afterwards.
		return new SparkLookupCmd(getTemplateUtils(), getPhysicalNode());
	}

	@Override
	protected boolean isSelector() {
		return true;
	}

	@Override
	protected boolean isDecorator() {
		return false;
	}
	
	@Override
	protected Map<String, Object> getPlaceholderMap() throws GenerationException {
	    Map<String, Object> placeholderMap = super.getPlaceholderMap();

		try {
			// Relies on input order: index 0 is the driver and index 1 is the lookup. With fewer
			// than two inputs, get throws, and the outer catch wraps the error as
			// FailedProcessForTemplate.
			SparkSchema driverSchema = getParentScript().getInputSchemas().get(0);
			SparkSchema lookupSchema = getParentScript().getInputSchemas().get(1);
			placeholderMap.put("DRIVER_ALIAS", driverSchema.getName());
			placeholderMap.put("LOOKUP_ALIAS", lookupSchema.getName());
			placeholderMap.put("DRIVER_RDD_SHAPE", driverSchema.getRddShape());
			placeholderMap.put("LOOKUP_RDD_SHAPE", lookupSchema.getRddShape());
			
			LookupComponent lookupComp = (LookupComponent)getPhysicalNode().getLogicalComponent().getDelegate();
			placeholderMap.put("LOOKUP_POSTFIX", SnpsStringTools.toJavaIdentifier(lookupComp.getAlias()));

			String joinType = lookupComp.getJoinType();
			String noMatch = lookupComp.getNoMatchRows().toString();

			MapExpression lookupCond = lookupComp.getJoinCondition();
			boolean qualified = true;
			// When SQL expressions are used, DataFrame texts are rendered unqualified.
			if (useSQLExpressions()) {
				qualified = false;
			}
			// generate the following fields in target schema
			//    * source fields to be populated for target 
			//    * lookup fields with their default value
			placeholderMap.put("LOOKUP_COND_DF", getExprTextDF(null, lookupCond, true, qualified));

			String targetSchema = getParentScript().getOutputSchema().getName();
			// These three lists are parallel: first one entry per driver field, then one per
			// lookup field, in schema field order. For example, a driver field with prefix D and
			// raw name ID under output schema TGT gives "D_ID" and "TGT.D_ID", with "" as its
			// expression.
			List<String> prefixedSrcAttrNames = new ArrayList<String>();
			List<String> quilifiedSrcAttrNames = new ArrayList<String>();
			List<String> srcAttrExpr = new ArrayList<String>();
			
			try {
                for (SparkField field: driverSchema.getFields()) {
                    srcAttrExpr.add("");
                    
                    String prefixedName = field.getPrefix() + "_" + field.getRawName();
                    prefixedSrcAttrNames.add(prefixedName);
                    quilifiedSrcAttrNames.add(targetSchema + "." + prefixedName);
                }
                for (SparkField field: lookupSchema.getFields()) {
                    String defaultValue = lookupComp.getLookupAttributeDefaultValue(field.getSourceAttrSpec().getAttr().getName());
                    // A lookup field with a null or empty default keeps "" here, the same as a
                    // driver field, so the expression list stays aligned with the name lists.
                    String defaultValueConverted = "";
                    if (defaultValue != null && !defaultValue.isEmpty()) {
                        MapExpression expr = new MapExpression(lookupCond.getOwningProperty(), defaultValue);
                        defaultValueConverted = getExprTextDF(null, expr, true, qualified, targetSchema);
                    }
                    srcAttrExpr.add(defaultValueConverted);
    
                    String prefixedName = field.getPrefix() + "_" + field.getRawName();
                    prefixedSrcAttrNames.add(prefixedName);
                    quilifiedSrcAttrNames.add(targetSchema + "." + prefixedName);
                }
			} catch (Exception e) {
			    // Any failure while listing fields is reported under this key; the outer catch
			    // then wraps it again.
			    throw new GenerationException("SparkLookupCmd.InvalidOutputSchema", e);
			}
			placeholderMap.put("SRC_ATTRNAMES_DF", prefixedSrcAttrNames);
			placeholderMap.put("SRC_QATTRNAMES_DF", quilifiedSrcAttrNames);
			placeholderMap.put("SRC_ATTREXPR_DF", srcAttrExpr);

		    List<String> lookupKeysDF = new ArrayList<String>();
		    List<String> lookupKeysPrefDF = new ArrayList<String>();
		    List<String> driverKeysDF = new ArrayList<String>();
		    
            // Each attribute referenced by the join condition is sorted by comparing its owning
            // component's name to the lookup schema name. Lookup-side references are rendered
            // twice, once qualified per the setting and once unqualified. Every other reference
            // counts as a driver key and is rendered unqualified only.
            List<MapExpressionXRef> joinXRefs = lookupCond.getCrossReferences();
            for (MapExpressionXRef xref: joinXRefs) {
                MapAttribute referencedMapAttr = xref.getReferencedAttribute();
                MapExpression expr = new MapExpression(lookupCond.getOwningProperty(), referencedMapAttr.getSQLAccessName());
                
                if (referencedMapAttr.getOwningComponent().getName().equals(lookupSchema.getName())) {
                    String attrNamePref = getExprTextDF(null, expr, true, qualified, targetSchema);
                    lookupKeysPrefDF.add(attrNamePref);

                    String attrName = getExprTextDF(null, expr, true, false, targetSchema);
                    lookupKeysDF.add(attrName);
                } else {
                    String attrName = getExprTextDF(null, expr, true, false, targetSchema);
                    driverKeysDF.add(attrName);                    
                }
            }
			placeholderMap.put("LOOKUP_KEYS_DF", lookupKeysPrefDF);
			placeholderMap.put("LOOKUP_KEYS_NO_PREF_DF", lookupKeysDF);
            placeholderMap.put("DRIVER_KEYS_DF", driverKeysDF);
            
            SparkSchema outSchema = getParentScript().getOutputSchema();
			
		    List<String> lookupOrderByExprs = new ArrayList<String>();
		    List<String> orderByTypes = new ArrayList<String>();
		    List<String> orderByTypesMapSide = new ArrayList<String>();
		    List<String> lookupRDDs = new ArrayList<String>();
			
	        List<String> lookupOrderByExprsDF = new ArrayList<String>();
	        List<String> orderByTypesDF = new ArrayList<String>();

            // Only lookup fields with a non-blank order-by value add entries, so all six order-by
            // lists grow together and stay index-aligned. Any value other than exactly "ASC" is
            // treated as descending.
            for (SparkField f: lookupSchema.getFields()) {
                // the orderby attributes are picked up from the lookup schema
                String orderByType = lookupComp.getLookupAttributeOrderBy(f.getSourceAttrSpec().getAttr().getName());
                if (StringUtils.isNotBlank(orderByType)) {
                    lookupOrderByExprs.add(f.getName());
                    lookupOrderByExprsDF.add(lookupSchema.getName() + "_" + f.getRawName());
        
                    orderByTypes.add(orderByType.equals("ASC") ? "True":"False");

                    // For LAST_ROW the DataFrame direction is flipped (ASC becomes "desc"). This
                    // pairs with NTHROW_DF being 1 for LAST_ROW below, so the row taken first is
                    // the last row in the requested order.
                    if (LookupComponent.LookupType.LAST_ROW.name().equals(joinType)) {
                        orderByTypesDF.add(orderByType.equals("ASC") ? "desc":"asc");
                    } else {
                        orderByTypesDF.add(orderByType.equals("ASC") ? "asc":"desc");
                    }
    
                    // map-side sort direction is the reverse of the requested order
                    orderByTypesMapSide.add(orderByType.equals("ASC") ? "False":"True");
    
                    lookupRDDs.add(lookupSchema.getRddShape());
                }
            }
		    
            // Only the RDD expression and type lists are reversed, and they stay aligned with each
            // other. The DataFrame lists, the map-side types and the RDD shapes keep field order.
            Collections.reverse(lookupOrderByExprs);
            Collections.reverse(orderByTypes);
            
		    placeholderMap.put("ORDERBY_EXPRS", lookupOrderByExprs);
		    placeholderMap.put("ORDERBY_TYPES", orderByTypes);
		    placeholderMap.put("ORDERBY_TYPES_MAP_SIDE", orderByTypesMapSide);
		    placeholderMap.put("LOOKUP_RDD_SHAPES", lookupRDDs);
		    placeholderMap.put("ORDERBY_EXPRS_DF", lookupOrderByExprsDF);
		    placeholderMap.put("ORDERBY_TYPES_DF", orderByTypesDF);

		    // An equality lookup is one whose condition parsed into at least one key group.
		    // LOOKUP_COND is preset to "" so the key is always present, and the full condition
		    // text is rendered only when the lookup is not an equality lookup.
		    List<List<MapExpression>> joinExprLists = getJoinExprLists();
		    boolean isEqualLookup = joinExprLists != null && !joinExprLists.isEmpty();
		    
            placeholderMap.put("LOOKUP_COND", "");
		    placeholderMap.put("SIMPLE_EQUL_LOOKUP", isEqualLookup);
		    if (!isEqualLookup) {
		        placeholderMap.put("LOOKUP_COND", getExprText(null, lookupComp.getJoinCondition(), true));
		    } else {
		        List<String> driverKeys = new ArrayList<String>();
		        List<String> lookupKeys = new ArrayList<String>();
		        // The side of each key is decided from its first cross reference, by resolving it
		        // to an input field and matching that field's schema name against the driver
		        // schema. Several keys are comma-joined and wrapped in parentheses: keys a and b
		        // give "(a,b)", while a single key a stays "a".
		        for (List<MapExpression> keyByFields: getJoinExprLists()) {
		            for (MapExpression keyExpr: keyByFields) {
		                MapAttributeWithPath refAttr = keyExpr.getCrossReferences().get(0).getReferencedAttributeWithPath();
		                SparkField f = getParentScript().getInputField(refAttr);
		                if (f.getSchema().getName().equals(driverSchema.getName())) {
		                    driverKeys.add(getExprText(driverSchema.getConnectorPoint(), keyExpr));
		                } else {
		                    lookupKeys.add(getExprText(lookupSchema.getConnectorPoint(), keyExpr));
		                }
		            }
		        }
		        String driverKeysTemplate = StringUtils.join(driverKeys.toArray(new String[0]), ",");
		        String lookupKeysTemplate = StringUtils.join(lookupKeys.toArray(new String[0]), ",");
		        
                placeholderMap.put("DRIVER_KEY", driverKeys.size() > 1 ? "(" + driverKeysTemplate + ")":driverKeysTemplate);
		        placeholderMap.put("LOOKUP_KEY", lookupKeys.size() > 1 ? "(" + lookupKeysTemplate + ")":lookupKeysTemplate);
		    }
		    
		    // NTHROW feeds the RDD template and NTHROW_DF the DataFrame template. ANY_ROW and
		    // FIRST_ROW give 1/1. LAST_ROW gives 0/1, where DataFrame relies on the flipped sort
		    // above. NTH_ROW uses the component's number for both. Any other type gives -1/-1,
		    // except that ERROR_WHEN_MULTIPLE_ROW is then overridden to 1/1 with the error flag
		    // set.
		    int nthRowNumber;
		    int nthRowNumberDF;
		    
		    boolean throwError = false;
		    boolean isAnyRow = false;
		    if (LookupComponent.LookupType.ANY_ROW.name().equals(joinType) || LookupComponent.LookupType.FIRST_ROW.name().equals(joinType)) {
		        // taking first is like getting first row for each group
		    	nthRowNumber = 1;
		        nthRowNumberDF = 1;
		    } else if (LookupComponent.LookupType.LAST_ROW.name().equals(joinType)) {
                nthRowNumber = 0; // take last item
                nthRowNumberDF = 1; // take last item
		    } else if (LookupComponent.LookupType.NTH_ROW.name().equals(joinType)) {
	            nthRowNumber = lookupComp.getNthRowNumber();
	            nthRowNumberDF = lookupComp.getNthRowNumber();
		    } else {
	            nthRowNumber = -1;
	            nthRowNumberDF = -1;
		    }
		    
            if (LookupComponent.LookupType.ANY_ROW.name().equals(joinType)) {
                isAnyRow = true;
            }

            if (LookupComponent.LookupType.ERROR_WHEN_MULTIPLE_ROW.name().equals(joinType)) {
                throwError = true;
                nthRowNumber = 1;
                nthRowNumberDF = 1;
            }
		    
		    placeholderMap.put("NTHROW", nthRowNumber);
		    placeholderMap.put("NTHROW_DF", nthRowNumberDF);
		    placeholderMap.put("NO_MATCH", noMatch);
		    placeholderMap.put("ERROR_WHEN_MULTIPLE_ROW", throwError);
		    placeholderMap.put("ANY_ROW", isAnyRow);
		    
            placeholderMap.put("RETURN_DEFAULT_IF_NTH_MISSING", isReturnDefaultIfNthMissing());
            
            List<String> default_expr = new ArrayList<String>();
            List<String> default_field = new ArrayList<String>();
            // Groups lookup fields by prefix. Each value is a two-element array: [0] holds the
            // rendered defaults and [1] the raw field names, appended in the same order so they
            // pair by index.
            Map<String, List[]> defaultValueMap = new HashMap<String, List[]>();
            
		    for (SparkField f: lookupSchema.getFields()) {
		        List[] defaultKVPair  = defaultValueMap.get(f.getPrefix());
        		if (defaultKVPair == null) {
        			defaultKVPair = new List[]{new ArrayList<String>(), new ArrayList<String>()};
        			defaultValueMap.put(f.getPrefix(), defaultKVPair);
        		}
		    	String defaultValue = lookupComp.getLookupAttributeDefaultValue(f.getSourceAttrSpec().getAttr().getName());
		    	if (StringUtils.isBlank(defaultValue)) {
		    		// The literal text None is used for a lookup field with a blank default.
		    		defaultValue = "None";
		    	} else {
		    		MapExpression defaultValueExpr = new MapExpression(lookupCond.getOwningProperty(), defaultValue);
		    		defaultValue = getParentScript().getExprText(null, defaultValueExpr, true);
		    	}
		    	defaultKVPair[0].add(defaultValue);
		    	defaultKVPair[1].add(f.getRawName());
		    }
		    
		    // Starts from the lookup RDD shape text and replaces every occurrence of each prefix
		    // with the rendered default-value template for that prefix. If no lookup fields exist,
		    // the shape is returned unchanged.
		    String defaultValue = lookupSchema.getRddShape();
		    for (String srcRdd: defaultValueMap.keySet()) {
	    		Map<String, Object> inMap = new HashMap<String, Object>();
	    		inMap.put("DEFAULT_VALUE_EXPRS", defaultValueMap.get(srcRdd)[0]);
	    		inMap.put("DEFAULT_VALUE_FILEDS", defaultValueMap.get(srcRdd)[1]);
	    		defaultValue = defaultValue.replace(srcRdd, TemplateParser.mainCodeParser(getTemplateUtils(), 
	    					inMap, getTemplateUtils().getTemplateText(DEFAULT_VALUE_CREATION_TEMPLATE)).trim());
		    }
    		placeholderMap.put("DEFAULT_VALUE_CREATION", defaultValue);
		    
		    // These option values are passed to the template as they are, without parsing.
		    placeholderMap.put("CACHE_MODE", getOptionValue("CACHE_RELOAD"));
		    placeholderMap.put("CACHE_BASED_ON_KEYS", getOptionValue("KEY_BASED_LOOKUP"));
		    placeholderMap.put("CACHE_RELOAD_INTERVAL", getOptionValue("CACHE_RELOAD_INTERVAL"));
		    placeholderMap.put("IS_MAP_SIDE", isMapSide());
		    
		}catch (Exception e) {
			// Every failure above, including the InvalidOutputSchema error, surfaces under this
			// single key.
			throw new GenerationException("SparkLookupCmd.FailedProcessForTemplate", e);
		}
		
		return placeholderMap;
	}

	@Override
	protected void copyFrom(SparkCommand fromCmd, boolean deep) throws GenerationException {
		// A source that is not a lookup command is ignored entirely, including the superclass
		// copy. The cached join lists and the key-based flag are not copied, so the copy parses
		// its own condition when first asked.
		if (fromCmd instanceof SparkLookupCmd) {
			super.copyFrom(fromCmd, deep);
			SparkLookupCmd fromSparkLookupCmd = (SparkLookupCmd)fromCmd;
			setReturnDefaultIfNthMissing(fromSparkLookupCmd.isReturnDefaultIfNthMissing());
		}
	}

    @AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkLookupCmd.getLookupKeyExpressions")
    public List<MapExpression> getLookupKeyExpressions() throws GenerationException { //NOPMD
        List<MapExpression> lookupKeys = new ArrayList<MapExpression>();
        
        try {
            SparkSchema lookupSchema = getParentScript().getInputSchemas().get(1);
            for (List<MapExpression> keyByFields: getJoinExprLists()) {
                for (MapExpression keyExpr: keyByFields) {
                    MapAttributeWithPath refAttr = keyExpr.getCrossReferences().get(0).getReferencedAttributeWithPath();
                    SparkField f = getParentScript().getInputField(refAttr);
                    if (f.getSchema().getName().equals(lookupSchema.getName())) {
                        lookupKeys.add(keyExpr);
                    }
                }
            }
            return lookupKeys;
        } catch (AdapterException | MappingException e) {
            throw new GenerationException("Cannot get lookup key from lookup condition", e);
        }
    }

    @AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkLookupCmd.isSimpleEqualLookup")
	public boolean isSimpleEqualLookup() throws GenerationException {
        // Drives the same decision as SIMPLE_EQUL_LOOKUP in getPlaceholderMap.
        List<List<MapExpression>> joinExprList = getJoinExprLists();
        return (joinExprList != null && !joinExprList.isEmpty());
	}

	/**
	 * Lazy cache of the parsed join condition. It is null until the first successful parse, so a
	 * failed parse leaves it null and the next call tries again.
	 */
	private List<List<MapExpression>> joinExprLists = null;
	protected List<List<MapExpression>> getJoinExprLists() throws GenerationException {
	    if (joinExprLists == null) {
	        try {
	            LookupComponent lookupComp = (LookupComponent)getPhysicalNode().getLogicalComponent().getDelegate();
	            joinExprLists = convertToJoinByExprs(lookupComp.getInputConnectorPoints(), lookupComp.getJoinCondition());
	        } catch (MapComponentException | PropertyException e) {
	            throw new GenerationException("Failed to parse lookup condtion expresion", e);
	        }
	    }
	    return joinExprLists;
	}
	
	@AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkLookupCmd.isKeyBasedQueryAttached")
	public boolean isKeyBasedQueryAttached() {
		return isKeyBasedQueryAttached;
	}
	
	/**
	 * The flag can only be set, never cleared.
	 */
	public void setKeyBasedQueryAttached() {
		isKeyBasedQueryAttached = true;
	}
	
	@AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkLookupCmd.isMapSide")
	public Boolean isMapSide() throws GenerationException {
		// The non-short-circuit | means the checkpoint setting is always queried. The result is
		// true when the MAP_SIDE option reads as "true" (ignoring case) or checkpointing is
		// enabled.
		return Boolean.valueOf(getOptionValue("MAP_SIDE")) | getParentScript().isCheckpointEnabled();
	}

	@AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkLookupCmd.isReturnDefaultIfNthMissing")
    public boolean isReturnDefaultIfNthMissing() {
        return returnDefaultIfNthMissing;
    }

    @AbstractSyntaxTree.SubstitutionAPIMethod(descKey = "SubstitutionAPIMethod.SparkLookupCmd.setReturnDefaultIfNthMissing")
    public void setReturnDefaultIfNthMissing(boolean pReturnDefaultIfNthMissing) {
        returnDefaultIfNthMissing = pReturnDefaultIfNthMissing;
    }
}

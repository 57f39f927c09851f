package oracle.odi.mapping.generation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.di.util.DiLogger;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.mapping.generation.parser.ParseException;
import oracle.odi.mapping.generation.parser.TemplateParser;

/**
 * A JoinTable is a part of the from clause in a query.
 * Each instance represents a relation join, either between two tables (and/or queries).
 * It can represent a single relation join or consecutive relation joins.  
 * Join types are ANSI join types
 */
@AbstractSyntaxTree.ASTClass 
@AbstractSyntaxTree.KMTemplate(name = "JoinTable")
@AbstractSyntaxTree.SubstitutionVariable(name = "JOIN", type = JoinTable.class)
public class JoinTable extends QueryClause 
{
    public enum JoinType {INNER,LEFT_OUTER,RIGHT_OUTER, FULL_OUTER, NATURAL, CROSS} ;
  
    /**
     * Shared placeholder whose two sides are the same dummy reference; it is built once and shared
     * by every caller.
     */
    public static JoinTable DUMMY_JOIN_TABLE = new JoinTable(TableQueryReference.DUMMY_TABLE_QUERY_REF
                                                    ,TableQueryReference.DUMMY_TABLE_QUERY_REF
                                                    ,JoinType.INNER
                                                    ,new ArrayExpression("Dummy Template", new LinkedHashMap() , null),false);
    
    private TableQueryReference leftTableQueryRef = null;
    private TableQueryReference rightTableQueryRef = null;
    private JoinTable leftJoinTable = null;
    private JoinTable rightJoinTable = null;
    private JoinType joinType;
    private ArrayExpression predicate;
    private ArrayExpression joinConditionForWhere;
    /**
     * When false, INNER and CROSS joins render as a comma list and any join condition must go into
     * the WHERE clause instead.
     */
    private boolean orderedJoin;    // instead of "cartesian product" syntax ", "
    private boolean addParen = true;

    // TODO: move these to Templates
    private static final String INNER_ORDERED = " INNER JOIN ";
    private static final String NON_ORDERED = ", ";
    private static final String LEFT_OUTER_ORDERED = " LEFT OUTER JOIN ";
    private static final String RIGHT_OUTER_ORDERED = " RIGHT OUTER JOIN ";
    private static final String FULL_OUTER = " FULL OUTER JOIN ";
    private static final String NATURAL = " NATURAL JOIN ";
    private static final String CROSS = " CROSS JOIN ";
    private static final String UNKNOWN = " UNKNOWN JOIN ";

    /**
     * Constructor of Join 
     * 
     * @param leftRef
     * 						the left table query reference of this object
     * @param rightRef
     * 						the right table query reference of this object
     * @param joinTp
     * 						the join type of this object
     * @param pred
     * 						"ON" predicate of this object
     * @param ordered
     * 						whether this is an ordered joined. If false, this join will be treated as 
     * 						"cartesian product"
     */
    public JoinTable(TableQueryReference leftRef, TableQueryReference rightRef,
                        JoinType joinTp, ArrayExpression pred, boolean ordered)
    {
        this.leftTableQueryRef = leftRef;
        addChild(leftTableQueryRef);
        this.rightTableQueryRef = rightRef;
        addChild(rightTableQueryRef);
        this.joinType = joinTp;
        this.predicate = pred;       
        this.orderedJoin = ordered;
    }

    /**
     * Constructor of Join
     * 
     * @param leftRef
     *            sub-join of this object, which will be on the left side of this object.
     * @param rightRef
     *            the right table query reference of this object
     * @param joinTp
     *            the join type of this object
     * @param pred
     *            "ON" predicate of this object
     * @param ordered
     *            whether this is an ordered joined. If false, this join will be treated as 
     *            "cartesian product"
     */
    public JoinTable(JoinTable leftRef, TableQueryReference rightRef, JoinType joinTp,
                        ArrayExpression pred, boolean ordered)
    {
        this.leftJoinTable = leftRef;
        addChild(leftJoinTable);
        this.rightTableQueryRef = rightRef;
        addChild(rightTableQueryRef);
        this.joinType = joinTp;
        this.predicate = pred;
        this.orderedJoin = ordered;
    }

    /**
     * This constructor is used in {@link #cloneAST()}
     * @param otherJoinTable
     */
    public JoinTable(JoinTable otherJoinTable){
        // Every child is cloned rather than shared, so changes to the copy never reach the
        // original tree.
        super(otherJoinTable);
        
        this.leftTableQueryRef = otherJoinTable.leftTableQueryRef == null ? null : (TableQueryReference)otherJoinTable.leftTableQueryRef.cloneAST();
        addChild(leftTableQueryRef);
        this.rightTableQueryRef = otherJoinTable.rightTableQueryRef == null ? null : (TableQueryReference)otherJoinTable.rightTableQueryRef.cloneAST();
        addChild(rightTableQueryRef);
        this.leftJoinTable = otherJoinTable.leftJoinTable == null ? null : (JoinTable)otherJoinTable.leftJoinTable.cloneAST();        
        addChild(leftJoinTable);
        this.rightJoinTable = otherJoinTable.rightJoinTable == null ? null : (JoinTable)otherJoinTable.rightJoinTable.cloneAST();
        addChild(rightJoinTable);
        this.joinType = otherJoinTable.joinType;
        this.predicate = otherJoinTable.predicate == null ? null : (ArrayExpression)otherJoinTable.predicate.cloneSelectItem();
        this.joinConditionForWhere = otherJoinTable.joinConditionForWhere == null ? null : (ArrayExpression)otherJoinTable.joinConditionForWhere.cloneSelectItem();
        this.orderedJoin = otherJoinTable.orderedJoin;
        this.addParen = otherJoinTable.addParen;
    }
    
    @Override
    public AbstractSyntaxTree cloneAST()
    {
        JoinTable clonedAST = new JoinTable(this);
        
        return clonedAST;
    }

    /**
     * Constructor of Join
     * 
     * @param leftRef
     *            the left table query reference of this object
     * @param rightRef
     *            sub-join of this object, which will be on the right side of this object. 
     *            Not null.
     * @param joinTp
     *            the join type of this object
     * @param pred
     *            "ON" predicate of this object
     * @param ordered
     * 						whether this is an ordered joined. If false, this join will be treated as 
     * 						"cartesian product"
     */
    public JoinTable(TableQueryReference leftRef, JoinTable rightRef, JoinType joinTp,
                        ArrayExpression pred, boolean ordered)
    {
        this.leftTableQueryRef = leftRef;
        addChild(leftTableQueryRef);
        this.rightJoinTable = rightRef;
        addChild(rightJoinTable);
        this.joinType = joinTp;
        this.predicate = pred;
        this.orderedJoin = ordered;
    }

    /**
     * Constructor of Join
     * 
     * @param leftRef
     *            sub-join of this object, which will be on the left side of this object. 
     *            The ROJ of this join can be calculated out from this sub-join. Not null.
     * @param rightRef
     *            sub-join of this object, which will be on the right side of this object.
     *            Not null.
     * @param joinTp
     *            the join type of this object
     * @param pred
     *            "ON" predicate of this object
     * @param ordered
     *            whether this is an ordered joined. If false, this join will be treated as 
     *            "cartesian product"
     */
    public JoinTable(JoinTable leftRef, JoinTable rightRef, JoinType joinTp, 
                        ArrayExpression pred,  boolean ordered)
    {
        this.leftJoinTable = leftRef;
        addChild(leftJoinTable);
        this.rightJoinTable = rightRef;
        addChild(rightJoinTable);
        this.joinType = joinTp;
        this.predicate = pred;
        this.orderedJoin = ordered;
    }

    public TableQueryReference getLeftTableQueryRef()
    {
        return leftTableQueryRef;
    }

    public TableQueryReference getRightTableQueryRef()
    {
        return rightTableQueryRef;
    }

    public JoinTable getLeftJoinTable()
    {
        return leftJoinTable;
    }

    public JoinTable getRightJoinTable()
    {
        return rightJoinTable;
    }
    
    /**
     * Exactly one of the table reference and the sub-join is expected to be set on each side; if
     * both are null this throws NullPointerException. The left side wins when both sides can
     * resolve the name.
     */
    public TableReference getSourceTable(String baseName) {
        TableReference leftResult;
        
        if (leftTableQueryRef != null) {
            leftResult = leftTableQueryRef.getSourceTable(baseName);
        } else {
            leftResult = leftJoinTable.getSourceTable(baseName);
        }
        
        if (leftResult != null) {
            return leftResult;
        }
        
        TableReference rightResult;
        
        if (rightTableQueryRef != null) {
            rightResult = rightTableQueryRef.getSourceTable(baseName);
        } else {
            rightResult = rightJoinTable.getSourceTable(baseName);
        }
        
        return rightResult;            
    }

    /**
     * A LinkedHashSet keeps first-seen order and drops a table reached through both sides. A table
     * reference with no table, query or table function adds nothing.
     */
    public Collection<Table> getSourceTables() {
        Collection<Table> resultSet = new LinkedHashSet<Table>();
        
        if (leftTableQueryRef != null) {
            if (leftTableQueryRef.getTable() != null) {
                resultSet.add(leftTableQueryRef.getTable().getTable());
            } else if (leftTableQueryRef.getQuery() != null) {
                resultSet.addAll(leftTableQueryRef.getQuery().getSourceTables());
            } else if (leftTableQueryRef.getTableFunction() != null) {
                resultSet.addAll(leftTableQueryRef.getTableFunction().getSourceTables());
            }
        } else {
            resultSet.addAll(leftJoinTable.getSourceTables());
        }
        
        if (rightTableQueryRef != null) {
            if (rightTableQueryRef.getTable() != null) {
                resultSet.add(rightTableQueryRef.getTable().getTable());
            } else if (rightTableQueryRef.getQuery() != null) {
                resultSet.addAll(rightTableQueryRef.getQuery().getSourceTables());
            } else if (rightTableQueryRef.getTableFunction() != null) {
                resultSet.addAll(rightTableQueryRef.getTableFunction().getSourceTables());
            }
        } else {
            resultSet.addAll(rightJoinTable.getSourceTables());
        }
        
        return resultSet;
    }

    /**
     * Collects the expressions of both sides of this join.
     */
    @Override
    public List<Expression> getExpressions() {
        List<Expression> result = new ArrayList<Expression>();
        if (leftTableQueryRef != null) {
            result.addAll(leftTableQueryRef.getExpressions());
        }
        if (rightTableQueryRef != null) {
            result.addAll(rightTableQueryRef.getExpressions()); 
        }
        if (leftJoinTable != null){
            result.addAll(leftJoinTable.getExpressions());
        }
        if (rightJoinTable != null) {
            result.addAll(rightJoinTable.getExpressions());
        }
        return result;    
    }    

    public JoinType getJoinType() {
		return joinType;
	}

	@Override
	public Map<String, Object> getTemplateSubstitutionMap() {
		Map<String, Object> templateVar = new LinkedHashMap<String, Object>();
		templateVar.put("JOIN", this); 
		return templateVar;
	}
	
	private String getText(TableQueryReference child) throws GenerationException {
		child.setTemplateUtils(getTemplateUtils());
		return child.getText();
	}

	private String getText(TemplateUtils templateUtils, JoinTable child) throws GenerationException {		
		return child.getText(templateUtils);
	}
	
	/**
	 * The technology is taken from the ON predicate first, then from the WHERE condition; with
	 * neither, fixed ANSI keywords are used.
	 */
	public String getJoinTypeText() {
		ITechnology nodeTech = null;
		if (predicate != null) {
		    nodeTech = predicate.getTechnology();
		} else if (joinConditionForWhere != null) {
		    nodeTech = joinConditionForWhere.getTechnology();
		}
		
		// TODO: these should be expressed in templates.
		if (joinType == JoinType.INNER) {
			if (orderedJoin) {
				return nodeTech != null ? " " + nodeTech.getJoinInnerKeyword() + " " : INNER_ORDERED;
			}
			// An unordered INNER join renders as ", ", so its condition has to come from
			// getJoinConditionForWhereText.
			return NON_ORDERED;
		}
		if (joinType == JoinType.LEFT_OUTER) {
			if (orderedJoin) {
				return nodeTech != null ? " " + nodeTech.getJoinLeftOuterKeyword() + " " : LEFT_OUTER_ORDERED;
			}
			return NON_ORDERED;
		}
		if (joinType == JoinType.RIGHT_OUTER) {
			if (orderedJoin) {
				return nodeTech != null ? " " + nodeTech.getJoinRightOuterKeyword() + " " : RIGHT_OUTER_ORDERED;
			}
			return NON_ORDERED;
		}
		if (joinType == JoinType.FULL_OUTER) {
			if (orderedJoin) {
				return nodeTech != null ? " " + nodeTech.getJoinFullKeyword() + " " : FULL_OUTER;
			}
			// A FULL OUTER join has no comma form, so an unordered one renders as UNKNOWN JOIN.
			return UNKNOWN;
		}
		if (joinType == JoinType.NATURAL) {
			// NATURAL ignores orderedJoin and always renders with its keyword.
			return nodeTech != null ? " " + nodeTech.getJoinNaturalKeyword() + " " : NATURAL;
		}
		if (joinType == JoinType.CROSS) {
			if (orderedJoin) {
				return nodeTech != null ? " " + nodeTech.getJoinCrossKeyword() + " " : CROSS;
			}
			return NON_ORDERED;
		}
		return UNKNOWN;
	}
	
	public ArrayExpression getPredicate() {
		return predicate;	    
	}	
	
	/**
	 * A predicate whose text is exactly "NULL" is replaced with the always-true "1=1". A null
	 * predicate stays null and makes this return null.
	 */
	public String getPredicateText() {	    
	    StringExpression newPredicate = new StringExpression("1=1", getMapPhysicalNode());
	    
	    boolean predicateNotNull = true;
	    
	    if (predicate != null && predicate.getText().equals("NULL")) {
	    	predicateNotNull = false;
	    }
	    
	    Expression resultExpr = predicateNotNull ? predicate : newPredicate;
	    
	    return resultExpr == null ? null : resultExpr.getText();
	}	
	
	public String getLeftText() throws GenerationException {	    
	    // TODO: derived tables probably require parens
	    String leftText = "";
	    
	    if (leftTableQueryRef != null) {
		    // A constant source contributes no FROM text, so its side stays as an empty string.
		    if (!leftTableQueryRef.isConstantSource()) {
		    	leftText = getText(leftTableQueryRef);
		    }
	    } else {
	        leftText = getText(getTemplateUtils(), leftJoinTable); 
	        
	        // Only an ordered sub-join is put in parentheses, for example "(A INNER JOIN B)"; a
	        // comma-form sub-join is inlined as it is.
	        if (leftJoinTable.isOrderedJoin() && addParen) {
	            leftText = "(" + leftText + ")";
	        }
	    }
	    
	    return leftText;
	}

	public String getRightText() throws GenerationException {	    
	    // TODO: derived tables require parens
	    String rightText = "";
	    
	    if (rightTableQueryRef != null) {	        
		    if (!rightTableQueryRef.isConstantSource()) {
		    	rightText = getText(rightTableQueryRef);
		    	
		    }
	    } else {
	        rightText = getText(getTemplateUtils(), rightJoinTable); 
	        
	        if (rightJoinTable.isOrderedJoin() && addParen) {
	            rightText = "(" + rightText + ")";
	        }
	    }	    
	    
	    return rightText;
	}	
	
	public boolean isCrossOrNatural() {
		boolean isCrossOrNatural = false;
		
		if (joinType == JoinType.CROSS || joinType == JoinType.NATURAL) {
			isCrossOrNatural = true;
		}
		
		return isCrossOrNatural;
	}
	

	/**
	 * Generates the text of this join from the JoinTable template.
	 * If exactly one side is a constant source, only the text of the other side is returned.
	 */
	@Override
	public String getText(TemplateUtils templateUtils) throws GenerationException {	
		// Template utils are stored first because getLeftText and getRightText pass them on to the
		// children.
		setTemplateUtils(templateUtils);
		
	    boolean leftIsConstant = false;
        boolean rightIsConstant = false;
		
        if (leftTableQueryRef != null && leftTableQueryRef.isConstantSource()) {
            leftIsConstant = true;
        }
        
        if (rightTableQueryRef != null && rightTableQueryRef.isConstantSource()) {
            rightIsConstant = true;
        }
        
        // When exactly one side is constant, the template and join keyword are skipped and only
        // the other side's text is returned. When both sides are constant, the full template is
        // still rendered.
        if (leftIsConstant && !rightIsConstant) {
            return getRightText();
        }
        
        if (rightIsConstant && !leftIsConstant) {
            return getLeftText();
        }        
        
        String template = templateUtils.getTemplateText("JoinTable");
        Map templateVar = getTemplateSubstitutionMap();
        templateVar = templateUtils.addVariablesToCurrentFrame(templateVar);
        // This pushes a variable frame, and the finally block pops it even when parsing fails,
        // which keeps the stack balanced.
        templateUtils.recalculateVarsAndPush();
        Map templateOptionMap = templateUtils.getTemplateOptionMap("JoinTable");
        // Template options are added after the substitution variables, so an option with the same
        // name overrides a variable.
        templateVar.putAll(templateOptionMap); 
        
        try {
            return TemplateParser.mainCodeParser(templateUtils, templateVar, template);
        } catch (ParseException e) {
            DiLogger.logStackTrace(MappingUtils.JAVA_LOGGER, Level.WARNING, e);
            throw new GenerationException("Error when parsing JoinTable template",e);
        }
        finally{
            templateUtils.popVariableStackFrame();
        }	
	}

	@Override
	public AbstractSyntaxTree combineTree(AbstractSyntaxTree tree) throws GenerationException {
		return null;
	}

	@Override
	public List<AbstractSyntaxTree> getChildren() {
		// Returns null rather than the children added by the constructors, so callers must handle
		// a null list.
		return null;
	}

	@Override
	public String getType() {
		return getClass().getName();
	}

    public Map<Object, List<ISelectItem>> getRefRedirectionMap(boolean hasUpstreamSplitPath)
    {
        Map<Object, List<ISelectItem>> result = new LinkedHashMap<Object, List<ISelectItem>>();
        
        if (leftJoinTable != null){
            ArrayExpression.putAllRedirectionMapItems(result, leftJoinTable.getRefRedirectionMap(hasUpstreamSplitPath), hasUpstreamSplitPath);
        }
        if (rightJoinTable != null){
            ArrayExpression.putAllRedirectionMapItems(result, rightJoinTable.getRefRedirectionMap(hasUpstreamSplitPath), hasUpstreamSplitPath);
        }
        if (leftTableQueryRef != null) {
            ArrayExpression.putAllRedirectionMapItems(result, leftTableQueryRef.getRefRedirectionMap(hasUpstreamSplitPath), hasUpstreamSplitPath);
        }
        
        if (rightTableQueryRef != null) {
            ArrayExpression.putAllRedirectionMapItems(result, rightTableQueryRef.getRefRedirectionMap(hasUpstreamSplitPath), hasUpstreamSplitPath);
        }
        
        return result;
    }

    public void setSuffix(String suffix) throws GenerationException
    {
        if (leftJoinTable != null) {
            leftJoinTable.setSuffix(suffix);
        }
        if (rightJoinTable != null) {
            rightJoinTable.setSuffix(suffix);
        }
        
        if (leftTableQueryRef != null){
            leftTableQueryRef.setSuffix(suffix);
        }
        if (rightTableQueryRef != null){
            rightTableQueryRef.setSuffix(suffix);
        }
    }

	public boolean isOrderedJoin() {
		return orderedJoin;
	}	
	
	public void setJoinConditionForWhere(ArrayExpression joinConditionForWhere) {
		// This setter only takes effect on unordered joins; on an ordered join it is silently
		// ignored.
		if (!isOrderedJoin()) {
			this.joinConditionForWhere = joinConditionForWhere;
		}
	}
	
	public ArrayExpression getJoinConditionForWhere() {
		return joinConditionForWhere;
	}	
	
	public String getJoinConditionForWhereText() {
		return !isOrderedJoin() && joinConditionForWhere!=null ? joinConditionForWhere.getText():"";
	}

	/**
	 * An alias is unique only if every leaf on both sides agrees; evaluation stops at the first
	 * side that reports it is not.
	 */
	protected boolean isUniqueAlias(String pAlias) {
	    boolean result = true;
	    
	    if (leftTableQueryRef != null) {
	        result = result && leftTableQueryRef.isUniqueAlias(pAlias);
	    } else {
	        result = result && leftJoinTable.isUniqueAlias(pAlias);
	    }
	    
	    if (rightTableQueryRef != null) {
	        result = result && rightTableQueryRef.isUniqueAlias(pAlias);
	    } else {
	        result = result && rightJoinTable.isUniqueAlias(pAlias);
	    }
	    
	    return result;
	}

	/**
	 * Aliases are listed left to right across the whole tree, and duplicates are kept.
	 */
	protected List<String> getAliasList() {
		List<String> result = new ArrayList<String>();
		
		if (leftTableQueryRef != null) {
	        result.add(leftTableQueryRef.getAlias());
	    } else {
	        result.addAll(leftJoinTable.getAliasList());
	    }
	    
	    if (rightTableQueryRef != null) {
	        result.add(rightTableQueryRef.getAlias());
	    } else {
	        result.addAll(rightJoinTable.getAliasList());
	    }
		
		return result;
	}

    public void setAddParen(boolean pAddParen) {
        this.addParen = pAddParen;
    }

    public boolean isAddParen() {
        return addParen;
    }

    protected boolean getAddParen() {
        return isAddParen();
    }	
	
}

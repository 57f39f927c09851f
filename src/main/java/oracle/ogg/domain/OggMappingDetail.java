/*
 * Serves as the abstract base for one step of a table mapping, ordered by an integer and expressed
 * either as a function URI or as a comparison or logical operator. Setting one of these two clears
 * the other, so at most one is non-null after each setter call. The detail links to its table
 * mapping through a value holder and keeps two collections of expression parameters: those for
 * which it is the parent expression and those that reference it. The add methods move a parameter
 * away from its previous detail and set the back-reference, while the remove methods accept only
 * parameters linked to this detail. Security checks are delegated to the table mapping.
 */
package oracle.ogg.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public abstract class OggMappingDetail extends AbstractRepositoryEntity
{
	private Number mappingDetailId;
	/**
	 * Stored as given; nothing here validates or renumbers it.
	 */
	private int order;
	private String functionURI;
	private OperatorType operatorType;
	private ValueHolderInterface tableMapping;
	private Collection<OggExpressionParameter> parentExpressions;
	private Collection<OggExpressionParameter> referenceExpressions;
	
	// ==========================================
	//
	//   Structured comparison expression/function
	//
	// ==========================================
	


	public enum OperatorType
	{
		EQUALS,
		NOT_EQUALS,
		GREATER_THAN,
		LESS_THAN,
		LESS_THAN_OR_EQUALS,
		GREATER_THAN_OR_EQUALS,
		OR,
		AND,
		NOT
	}
	


	/**
	 * Creates the value holder and both collections; this runs before any table mapping
	 * registration.
	 */
	protected OggMappingDetail()
	{
		super();
		tableMapping = new ValueHolder();
		parentExpressions = new ArrayList<OggExpressionParameter>();
		referenceExpressions = new ArrayList<OggExpressionParameter>();
	}
	


	/**
	 * this() runs first so the holder and collections exist before tableMapping.addMappingDetail
	 * receives this detail.
	 */
	protected OggMappingDetail(OggTableMapping tableMapping)
	{
		this();
		
		Assert.notNull(tableMapping, "tableMapping");
		tableMapping.addMappingDetail(this);
	}
	


	public int getOrder()
	{
		return order;
	}



	public void setOrder(int order)
	{
		this.order = order;
	}
	


	public String getFunctionURI()
	{
		return functionURI;
	}
	


	/**
	 * A non-null URI clears the operator, so setFunctionURI("x") leaves operatorType null; passing
	 * null leaves the operator unchanged, and the nested call with null never recurses back.
	 */
	public void setFunctionURI(String functionURI)
	{
		if (functionURI != null){
			setOperatorType(null);
		}
		
		this.functionURI = functionURI;
	}
	


	public OperatorType getOperatorType()
	{
		return operatorType;
	}
	


	/**
	 * A non-null operator clears the function URI; passing null clears only the operator.
	 */
	public void setOperatorType(OperatorType operatorType)
	{
		if (operatorType != null){
			setFunctionURI(null);
		}
		
		this.operatorType = operatorType;
	}
	


	public OggTableMapping getTableMapping()
	{
		return (OggTableMapping) ValueHolderHelper.getValue(tableMapping);
	}
	


	protected void setTableMapping(OggTableMapping tableMapping)
	{
		this.tableMapping.setValue(tableMapping);
	}
	
	
	
	public Collection<OggExpressionParameter> getParentExpressions()
	{
		return Collections.unmodifiableCollection(parentExpressions);
	}
	

	
	/**
	 * A parameter linked to another detail is removed straight from that detail's list, skipping
	 * its ownership assertion, before being relinked here.
	 */
	public void addParentExpression(OggExpressionParameter expressionParameter)
	{
		Assert.notNull(expressionParameter, "expressionParameter");
		// Do nothing if the relation is already set.
		if (expressionParameter.getParentExpression() != null){
			if (expressionParameter.getParentExpression().equals(this)){
				return;
			}
			else{
				expressionParameter.getParentExpression().parentExpressions.remove(expressionParameter);
			}
		}
		
		expressionParameter.setParentExpression(this);
		parentExpressions.add(expressionParameter);
	}
	
	
	
	/**
	 * Only the current parent may detach a parameter; its back-reference is cleared before the
	 * list entry is removed.
	 */
	public  void removeParentExpression(OggExpressionParameter expressionParameter)
	{
		Assert.notNull(expressionParameter, "expressionParameter");
		Assert.isTrue((expressionParameter.getParentExpression() != null && expressionParameter.getParentExpression().equals(this)), Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG, new Object[]{expressionParameter, "OggMappingDetail"});
		
		expressionParameter.setParentExpression(null);
		parentExpressions.remove(expressionParameter);
	}
	
	
	
	public Collection<OggExpressionParameter> getReferenceExpressions()
	{
		return Collections.unmodifiableCollection(referenceExpressions);
	}
	

	
	/**
	 * Mirrors addParentExpression for the reference side: a parameter already referencing this
	 * detail is left alone, and one referencing another detail is moved.
	 */
	public void addReferenceExpression(OggExpressionParameter expressionParameter)
	{
		Assert.notNull(expressionParameter, "expressionParameter");
		// Do nothing if the relation is already set.
		if (expressionParameter.getReferenceExpression() != null){
			if (expressionParameter.getReferenceExpression().equals(this)){
				return;
			}
			else{
				expressionParameter.getReferenceExpression().referenceExpressions.remove(expressionParameter);
			}
		}
		
		expressionParameter.setReferenceExpression(this);
		referenceExpressions.add(expressionParameter);
	}
	
	
	
	public void removeReferenceExpression(OggExpressionParameter expressionParameter)
	{
		Assert.notNull(expressionParameter, "expressionParameter");
		Assert.isTrue((expressionParameter.getReferenceExpression() != null && expressionParameter.getReferenceExpression().equals(this)), Messages.ERR_GENERAL_PARAMETER_DOESNT_BELONG, new Object[]{expressionParameter, "OggMappingDetail"});
		
		expressionParameter.setReferenceExpression(null);
		referenceExpressions.remove(expressionParameter);
	}



	public Number getMappingDetailId()
	{
		return mappingDetailId;
	}



	@Override
    public Serializable getInternalId()
	{
		return getMappingDetailId();
	}
	


	/**
	 * Requires a table mapping; when none is set, the call fails on null.
	 */
	@Override
    public IRepositoryEntity getSecurityContainer()
	{
		return getTableMapping().getSecurityContainer();
	}
}

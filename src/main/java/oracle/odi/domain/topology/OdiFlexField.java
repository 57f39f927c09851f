/*
 * Models a typed extra field that one kind of repository object (the flex field user class) can
 * carry, with a code, a display name, an order, an optional technology and a default value. The
 * field type decides how the default is stored. setDefaultValue passes the value through
 * FlexFieldHelper and spreads it over three typed columns (short text, numeric, long text), and
 * getDefaultValue rebuilds it from those columns using the same type. Both directions read the
 * current flexFieldType, so the type must be set before the default. The technology reference is
 * kept in a lazy value holder and read through ValueHolderHelper.
 */
package oracle.odi.domain.topology;

import java.io.Serializable;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IMasterOdiEntity;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.adapter.flexfields.IFlexFieldUser;
import oracle.odi.domain.adapter.topology.IFlexField;
import oracle.odi.domain.flexfields.FlexFieldHelper;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.support.AbstractOdiEntity;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class OdiFlexField extends AbstractOdiEntity implements IMasterOdiEntity, IFlexField
{

	public enum FlexFieldType
	{
		NUMERIC, SHORT_TEXT, LONG_TEXT;
	}

	private Number flexFieldId;

	private String name;

	private String code;

	private Class<? extends IFlexFieldUser> flexFieldUserClass;

	private ValueHolderInterface technology;

	private String defaultShortTextValue;

	private Long defaultNumericValue;

	private String defaultLongTextValue;

	private int order;

	private FlexFieldType flexFieldType;

	/**
	 * Creates the technology holder and sets SHORT_TEXT as the starting type. The public
	 * constructor chains here, so both exist before the code and name are assigned.
	 */
	private OdiFlexField()
	{
		super();
		technology = new ValueHolder();
		flexFieldType = FlexFieldType.SHORT_TEXT;
	}

	public OdiFlexField(Class<? extends IFlexFieldUser> pFlexFieldUserClass, String pCode)
	{
		this();
		// When the user class is OdiInterface and OdiInterface.isRedirectMode() returns true,
		// Mapping.class is stored instead. getFlexFieldUserClass then reports Mapping for such
		// fields.
		if (pFlexFieldUserClass.equals(OdiInterface.class) && OdiInterface.isRedirectMode() )
			flexFieldUserClass = Mapping.class;
		else
			flexFieldUserClass = pFlexFieldUserClass;

		this.setCode(pCode);

		// The name starts out equal to the code. Both values must pass Assert.hasText, and setName
		// can replace the name later.
		this.setName(pCode);
	}

	public void setName(String pName)
	{
		Assert.hasText(pName, "Name");
		this.name = pName;
	}

	public String getName()
	{
		return this.name;
	}

	private void setCode(String pCode)
	{
		Assert.hasText(pCode, "code");
		this.code = pCode;
	}

	public String getCode()
	{
		return code;
	}

	public FlexFieldType getFlexFieldType()
	{
		return flexFieldType;
	}

	public void setFlexFieldType(FlexFieldType pFlexFieldType)
	{
		Assert.notNull(pFlexFieldType, "FlexFieldType");
		flexFieldType = pFlexFieldType;
	}

	public Number getFlexFieldId()
	{
		return flexFieldId;
	}
	
	public Class<? extends IFlexFieldUser> getFlexFieldUserClass()
	{
		return flexFieldUserClass;
	}

	public OdiTechnology getTechnology()
	{
		return (OdiTechnology) ValueHolderHelper.getValue(technology);
	}

	public void setTechnology(OdiTechnology pTechnology)
	{
		technology.setValue(pTechnology);
	}

	public int getOrder()
	{
		return order;
	}

	public void setOrder(int pOrder)
	{
		this.order = pOrder;
	}

	/**
	 * The conversion uses the type in force at call time; changing the type afterwards does not
	 * convert the columns already stored. All three column setters run on every call, so whatever
	 * an earlier default left in a column is replaced by what FlexFieldHelper returns for the new
	 * value.
	 */
	public void setDefaultValue(Object pDefaultValue)
	{
		Object checkedValue = FlexFieldHelper.checkValueType(pDefaultValue,
				this.flexFieldType);

		this.setDefaultShortTextValue(FlexFieldHelper.getShortTextValue(checkedValue,
				this.flexFieldType));
		this.setDefaultNumericValue(FlexFieldHelper.getNumericValue(checkedValue,
				this.flexFieldType));
		this.setDefaultLongTextValue(FlexFieldHelper.getLongTextValue(checkedValue,
				this.flexFieldType));
	}

	public Object getDefaultValue()
	{
		return FlexFieldHelper.getValue(this.flexFieldType, this
				.getDefaultShortTextValue(), this.getDefaultNumericValue(), this
				.getDefaultLongTextValue());
	}

	protected Long getDefaultNumericValue()
	{
		return defaultNumericValue;
	}

	protected void setDefaultNumericValue(Long pDefaultNumberValue)
	{
		this.defaultNumericValue = pDefaultNumberValue;
	}

	protected String getDefaultShortTextValue()
	{
		return defaultShortTextValue;
	}

	protected void setDefaultShortTextValue(String pDefaultStringValue)
	{
		defaultShortTextValue = pDefaultStringValue;
	}

	protected String getDefaultLongTextValue()
	{
		return defaultLongTextValue;
	}

	protected void setDefaultLongTextValue(String pDefaultLongTextValue)
	{
		this.defaultLongTextValue = pDefaultLongTextValue;
	}

	/**
	 * Returns the same Number as getFlexFieldId, used as this entity's key.
	 */
	public Serializable getInternalId()
	{
		return flexFieldId; 
	}

	
	/**
	 * Always returns null, so no containing entity is reported for this field.
	 */
	public IRepositoryEntity getSecurityContainer()
	{
		return null;
	}

	

}

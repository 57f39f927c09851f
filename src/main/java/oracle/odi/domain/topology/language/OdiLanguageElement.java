package oracle.odi.domain.topology.language;

import java.io.Serializable;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IMasterOdiEntity;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.adapter.topology.ILanguageElement;
import oracle.odi.domain.adapter.topology.ILanguageElementImpl;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.support.AbstractOdiEntity;
import oracle.odi.domain.texts.MasterText;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/** 
 * A language element. Implements a generic function, keyword or operator that 
 * can be used in an expression.
 */

public class OdiLanguageElement extends AbstractOdiEntity implements
		ILanguageElement,
		IMasterOdiEntity
{

	private Number languageElementId;

	private String name;

	private boolean standard;

	private boolean acceptsSqlGroup;

	private boolean universal;

	private String expression;

	private ValueHolderInterface helpText;

	private ValueHolderInterface subLanguage;
	
	private OdiLanguageElement()
	{
		super();

		// Both holders start empty so the getters work before the entity is loaded or attached.
		this.helpText = new ValueHolder();
		this.subLanguage = new ValueHolder();
	}
	
	public OdiLanguageElement(OdiSubLanguage parentSubLanguage)
	{
		this();
		
		// Sets the parent so getQualifiedName and sub-language matching can use it.
		this.subLanguage.setValue(parentSubLanguage);
	}

	public Serializable getInternalId()
	{
		return getLanguageElementId();
	}

	/**
	 * Returns the languageElementId of this language element.
	 * 
	 * @return the languageElementId.
	 */
	public Number getLanguageElementId()
	{
		return this.languageElementId;
	}

	public IRepositoryEntity getSecurityContainer()
	{
		return null;
	}

	/**
	 * Returns the name of this language element.
	 * 
	 * @return the name.
	 */
	public String getName()
	{
		return this.name;
	}

	/**
	 * Returns the standard of this language element.
	 * 
	 * @return the standard.
	 */
	public boolean isStandard()
	{
		return this.standard;
	}

	/**
	 * Returns the acceptsSqlGroup of this language element.
	 * 
	 * @return the acceptsSqlGroup.
	 */
	public boolean isGroupFunction()
	{
		return this.acceptsSqlGroup;
	}

	/**
	 * Returns the universal of this language element.
	 * 
	 * @return the universal.
	 */
	public boolean isUniversal()
	{
		return this.universal;
	}

	/**
	 * Returns the expression of this language element.
	 * 
	 * @return the expression.
	 */
	public String getExpression()
	{
		return this.expression;
	}

	/**
	 * Returns the helpText of this language element.
	 * 
	 * @return the helpText.
	 */
	public String getHelpText()
	{
		// The help text sits in a lazily loaded holder and is resolved to its string here.
		return MasterText.getText(this.helpText);
	}

	/**
	 * Returns the subLangage of this language element .
	 * 
	 * @return the subLangage.
	 */
	public OdiSubLanguage getSubLanguage()
	{
		return (OdiSubLanguage) ValueHolderHelper.getValue(this.subLanguage);
	}

	public String getDomainInterfaceType()
	{
		return ILanguageElement.class.getName();
	}

	public String getQualifiedName()
	{
		String result = "";

		// Without a sub-language the qualified name is just the element name; with one it is,
		// e.g., "SQL.Functions.UPPER".
		if (getSubLanguage() != null)
		{
			result = getSubLanguage().getLanguage().getName() + "." + getSubLanguage().getName() + ".";
		}

		result = result + getName();

		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see oracle.odi.domain.adapter.topology.ILanguageElement#getImplementation(oracle.odi.domain.adapter.topology.ITechnology)
	 */
	public ILanguageElementImpl getImplementation(ITechnology techno)
	{
		// Lookup is delegated to the technology, which holds the per-technology implementations.
		return techno.findLanguageElementImpl(this);
	}

}

package oracle.odi.domain.topology.language;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IMasterRepositoryEntity;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.adapter.topology.ILanguage;
import oracle.odi.domain.adapter.topology.ILanguageElement;
import oracle.odi.domain.adapter.topology.ILanguageElementImpl;
import oracle.odi.domain.adapter.topology.ILanguageImpl;
import oracle.odi.domain.adapter.topology.ISubLanguage;
import oracle.odi.domain.adapter.topology.ITechnology;
import oracle.odi.domain.support.AbstractRepositoryEntity;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/** 
 * A sub-language groups several language elements together.
 */

public class OdiSubLanguage extends AbstractRepositoryEntity implements
		ISubLanguage,
		IMasterRepositoryEntity
{
	/**
	 * Display names are looked up in this bundle; names without a key are shown as they are.
	 */
	private static ResourceBundle repo = ResourceBundle
			.getBundle("com/torrorix/res/repository");

	private Number subLanguageId;

	private String name;

	private String type;

	private boolean canBeUsedInFilter;

	private boolean canBeUsedInFrom;

	private boolean canBeUsedInTask;

	private boolean canBeUsedInMapping;

	private ValueHolderInterface language;

	private Collection<OdiLanguageElement> elements;

	/**
	 * Creates a new Odi sub langage .
	 */
	private OdiSubLanguage()
	{
		super();

		this.language = new ValueHolder();
		this.elements = new ArrayList<OdiLanguageElement>();
	}

	public Serializable getInternalId()
	{
		return subLanguageId;
	}

	public IRepositoryEntity getSecurityContainer()
	{
		return null;
	}

	/**
	 * Returns the name of this Odi sub langage .
	 * 
	 * @return the name.
	 */
	public String getName()
	{
		return name;
	}

	public String getDisplayName()
	{
		// Falls back to the raw name when the bundle has no key, e.g. a custom sub-language.
		return (OdiSubLanguage.repo.containsKey(this.name)) ? OdiSubLanguage.repo.getString(this.name)
				: this.name;
	}

	/**
	 * Returns the type of this Odi sub langage .
	 * 
	 * @return the type.
	 */
	public String getType()
	{
		return type;
	}

	/**
	 * Returns the canBeUsedInFilter of this Odi sub langage .
	 * 
	 * @return the canBeUsedInFilter.
	 */
	public boolean canBeUsedInFilter()
	{
		return canBeUsedInFilter;
	}

	/**
	 * Returns the canBeUsedInFrom of this Odi sub langage .
	 * 
	 * @return the canBeUsedInFrom.
	 */
	public boolean canBeUsedInFrom()
	{
		return canBeUsedInFrom;
	}

	/**
	 * Returns the canBeUsedInTask of this Odi sub langage .
	 * 
	 * @return the canBeUsedInTask.
	 */
	public boolean canBeUsedInTask()
	{
		return canBeUsedInTask;
	}

	/**
	 * Returns the canBeUsedInMapping of this Odi sub langage .
	 * 
	 * @return the canBeUsedInMapping.
	 */
	public boolean canBeUsedInMapping()
	{
		return canBeUsedInMapping;
	}

	/**
	 * Returns the language of this Odi sub langage .
	 * 
	 * @return the language.
	 */
	public OdiLanguage getLanguage()
	{
		return (OdiLanguage) ValueHolderHelper.getValue(this.language);
	}

	/**
	 * Returns the language elements mapped with this sub language .
	 * 
	 * @return an unmodifiable Collection of ILanguageElement.
	 */
	public Collection<OdiLanguageElement> getLanguageElements()
	{
		return Collections.unmodifiableCollection(this.elements);
	}

	public String getDomainInterfaceType()
	{

		return ISubLanguage.class.getName();
	}

	public String getQualifiedName()
	{
		// Requires a language to be set; a null language here throws a NullPointerException.
		return getLanguage().getName() + "." + getName();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see oracle.odi.domain.adapter.topology.ISubLanguage#getLanguageElementsForTechnology(oracle.odi.domain.adapter.topology.ITechnology)
	 */
	public List<ILanguageElement> getLanguageElementsForTechnology(ITechnology techno)
	{
		// Language elements
		Collection<OdiLanguageElement> allElems = getLanguageElements();

		// Implementation retrieval optimization 
		Collection<? extends ILanguageImpl> langImpls = techno.getImplementedLanguages();
		// Maps element name to implementation so each element is matched in one lookup instead of
		// a scan per element.
		Map<String, ILanguageElementImpl> elementImplMap = new LinkedHashMap<String, ILanguageElementImpl>();
		ILanguage theLanguage = getLanguage();
		boolean isCompatible = false;

		for (ILanguageImpl langImpl : langImpls)
		{
			// Skips implementations of other languages; only the one overriding this language
			// matters.
			if (!langImpl.getOverriddenLanguage().equals(theLanguage))
			{
				continue;
			}

			// Compatibility comes only from the matching implementation; with no match it stays
			// false.
			isCompatible = langImpl.isCompatible();

			Collection<? extends ILanguageElementImpl> langElemImpls = langImpl.getImplementedElements();
			for (ILanguageElementImpl langElemImpl : langElemImpls)
			{
				// Keeps only implementations of elements that belong to this sub-language.
				if (!langElemImpl.getLanguageElement().getSubLanguage().equals(this))
				{
					continue;
				}

				// Keyed by name, so a later implementation with the same name replaces an earlier
				// one.
				elementImplMap.put(langElemImpl.getLanguageElement().getName(), langElemImpl);
			}

			// Only the first matching language implementation is used
			break;
		}

		// Now extract the applicable elements
		List<ILanguageElement> result = new ArrayList<ILanguageElement>();

		for (OdiLanguageElement elem : allElems)
		{
			ILanguageElementImpl elemImpl = elementImplMap.get(elem.getName());

			// Retrieve the implementation
			if (elemImpl != null)
			{
				// An explicit implementation decides alone: an exception hides the element even if
				// it is universal or standard.
				if (!elemImpl.isException())
				{
					result.add(elem);
				}

				// Skips the universal/standard fallback below for elements that have an explicit
				// entry.
				continue;
			}

			// If no implementation information, either universal or standard and compatible
			if (elem.isUniversal() || (isCompatible && elem.isStandard()))
			{
				result.add(elem);
			}
		}

		return result;
	}
}

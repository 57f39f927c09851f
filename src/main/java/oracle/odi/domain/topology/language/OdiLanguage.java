package oracle.odi.domain.topology.language;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import oracle.odi.domain.IMasterOdiEntity;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.adapter.topology.ILanguage;
import oracle.odi.domain.adapter.topology.ILanguageElement;
import oracle.odi.domain.support.AbstractOdiEntity;

/** A language. Describes the language capabilities (sub languages, case sensitivity, delimiters...)
 */

public class OdiLanguage extends AbstractOdiEntity implements
		ILanguage,
		IMasterOdiEntity
{

	private Number languageId;

	private String name;

	private boolean keywordsCaseSensitive;

	private boolean objectNamesCaseSensitive;

	private String wordSeparators;

	private String objectDelimiters;

	private String literalDelimeters;

	private Collection<OdiSubLanguage> subLanguages;

	/**
	 * Creates a new Odi language .
	 */
	private OdiLanguage()
	{
		super();

		// Starts with an empty list so getSubLanguages and getAllElements never see null.
		subLanguages = new ArrayList<OdiSubLanguage>();
	}

	public Serializable getInternalId()
	{
		return getLanguageId();
	}

	public IRepositoryEntity getSecurityContainer()
	{
		// Languages have no security container; this returns null unconditionally.
		return null;
	}

	/**
	 * Returns the languageId of this Odi language .
	 * 
	 * @return the languageId.
	 */
	public Number getLanguageId()
	{
		return this.languageId;
	}

	/**
	 * Returns the name of this Odi language .
	 * 
	 * @return the name.
	 */
	public String getName()
	{
		return this.name;
	}

	/**
	 * Returns the keywordsCaseSensitive of this Odi language .
	 * 
	 * @return the keywordsCaseSensitive.
	 */
	public boolean isKeywordsCaseSensitive()
	{
		return this.keywordsCaseSensitive;
	}

	/**
	 * Returns the objectNamesCaseSensitive of this Odi language .
	 * 
	 * @return the objectNamesCaseSensitive.
	 */
	public boolean isObjectNamesCaseSensitive()
	{
		return this.objectNamesCaseSensitive;
	}

	/**
	 * Returns the wordSeparators of this Odi language .
	 * 
	 * @return the wordSeparators.
	 */
	public char[] getWordSeparators()
	{
		// Each call returns a new array from the stored string, so callers cannot change the
		// language; null stays null.
		return (this.wordSeparators == null) ? null : this.wordSeparators.toCharArray();
	}

	/**
	 * Returns the objectDelimiters of this Odi language .
	 * 
	 * @return the objectDelimiters.
	 */
	public char[] getObjectDelimeters()
	{
		return (this.objectDelimiters == null) ? null : this.objectDelimiters.toCharArray();
	}

	/**
	 * Returns the literalDelimeters of this Odi language .
	 * 
	 * @return the literalDelimeters.
	 */
	public char[] getLiteralDelimeters()
	{
		return (this.literalDelimeters == null) ? null : this.literalDelimeters.toCharArray();
	}

	/**
	 * Returns the sub languages mapped with this ILanguage.
	 * 
	 * @return an unmodifiable Collection of ISubLanguage.
	 */
	public Collection<OdiSubLanguage> getSubLanguages()
	{
		// Callers get a read-only view; the backing list can only change inside this class.
		return Collections.unmodifiableCollection(this.subLanguages);
	}

	public String getDomainInterfaceType()
	{

		return ILanguage.class.getName();
	}

	public String getQualifiedName()
	{
		return getName();
	}

	public boolean isDefault()
	{
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see oracle.odi.domain.adapter.topology.ILanguage#getAllElements()
	 */
	public List<ILanguageElement> getAllElements()
	{
		// Flattens the elements of every sub-language in iteration order; duplicates across
		// sub-languages are kept.
		List<ILanguageElement> result = new ArrayList<ILanguageElement>();

		Collection<OdiSubLanguage> subLangs = getSubLanguages();
		for (OdiSubLanguage subLang : subLangs)
		{
			Collection<OdiLanguageElement> langElems = subLang.getLanguageElements();
			result.addAll(langElems);
		}

		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see oracle.odi.domain.adapter.topology.ILanguage#getOverriddenLanguage()
	 */
	public OdiLanguage getOverriddenLanguage()
	{
		// A base language overrides nothing, so it reports itself; sub-language matching relies on
		// this equality.
		return this;
	}
	
}

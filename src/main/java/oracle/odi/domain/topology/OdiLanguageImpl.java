/*
 * Holds a technology's own settings for a language: case-sensitivity, compatibility and default
 * flags, plus optional word-separator, object-delimiter and literal-delimiter strings, with the
 * technology and the overridden language kept in value holders. Each character getter returns the
 * local string's characters when one is stored, and otherwise asks the overridden language. Name,
 * sub-languages and elements always come from the overridden language. Identity is the pair of
 * technology id and overridden language id, so both holders must hold objects before the id, name
 * or qualified name is read.
 */
package oracle.odi.domain.topology;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.adapter.topology.ILanguage;
import oracle.odi.domain.adapter.topology.ILanguageElement;
import oracle.odi.domain.adapter.topology.ILanguageImpl;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.topology.language.OdiLanguage;
import oracle.odi.domain.topology.language.OdiSubLanguage;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Domain Class OdiLanguageImpl
 */
public class OdiLanguageImpl extends AbstractRepositoryEntity implements ILanguageImpl
{
  /**
   * Property defaultImpl
   * 
   */
  private boolean defaultImpl;

  /**
   * Property compatible
   * 
   */
  private boolean compatible;

  /**
   * Property keywordsCaseSensitive
   * 
   */
  private boolean keywordsCaseSensitive;

  /**
   * Property objectNamesCaseSensitive
   * 
   */
  private boolean objectNamesCaseSensitive;

  /**
   * Property wordSeparators
   * 
   */
  private String wordSeparators;

  /**
   * Property objectDelimeters
   * 
   */
  private String objectDelimiters;

  /**
   * Property literalDelimeters
   * 
   */
  private String literalDelimeters;

  /**
   * OdiLanguageImplDetail
   * 
   */
  private ValueHolderInterface overriddenLanguage = new ValueHolder();;

  /**
   * OdiLanguageImplDetail
   * 
   */
  private ValueHolderInterface technology = new ValueHolder();;

  /**
   * OdiLanguageImplDetail
   * 
   */
  private Collection<OdiLanguageElementImpl> implementedElements = new ArrayList<OdiLanguageElementImpl>();


  /**
   * Starts with empty value holders and an empty element list, so the technology and overridden
   * language must be filled before dependent getters are used.
   */
  private OdiLanguageImpl()
  {
    super();
  }

  public Serializable getInternalId()
  {
    // Two instances for the same technology and language build equal ids through
    // OdiLanguageImplId.equals, though each call returns a new key object.
    return new OdiLanguageImplId(getTechnology().getTechnologyId(), getOverriddenLanguage().getLanguageId());
  }

  public IRepositoryEntity getSecurityContainer()
  {
    return null;
  }

  public boolean isKeywordsCaseSensitive()
  {
    return keywordsCaseSensitive;
  }

  public void setKeywordsCaseCensitive(boolean pKeywordsCaseSensitive)
  {
    this.keywordsCaseSensitive = pKeywordsCaseSensitive;
  }

  public boolean isObjectNamesCaseSensitive()
  {
    return objectNamesCaseSensitive;
  }

  public void setObjectNamesCaseSensitive(boolean pObjectNamesCaseSensitive)
  {
    this.objectNamesCaseSensitive = pObjectNamesCaseSensitive;
  }

  public char[] getWordSeparators()
  {
    // A null field means nothing is set locally. Any non-null string, even an empty one, stops the
    // fallback, so an empty local value returns an empty array.
    if (wordSeparators != null)
    {
      return wordSeparators.toCharArray();
    }
    else
    {
      return getOverriddenLanguage().getWordSeparators();
    }
  }

  public void setWordSeparators(char[] pWordSeparators)
  {
    // Storing as a String means each getter call returns a new array from toCharArray, so callers
    // can change it without touching the stored value.
    this.wordSeparators = String.valueOf(pWordSeparators);
  }

  public char[] getObjectDelimeters()
  {
    if (objectDelimiters != null)
    {
      return objectDelimiters.toCharArray();
    }
    else
    {
      return getOverriddenLanguage().getObjectDelimeters();
    }
  }

  public void setObjectDelimeters(char[] pObjectDelimeters)
  {
    this.objectDelimiters = String.valueOf(pObjectDelimeters);
  }

  public char[] getLiteralDelimeters()
  {
    if (literalDelimeters != null)
    {
      // If literalDelimeters is set, the local characters win over the overridden language's.
      return literalDelimeters.toCharArray();
    }
    else
    {
      return getOverriddenLanguage().getLiteralDelimeters();
    }
  }

  /**
   * The characters of each row of the two-dimensional array are appended in order and stored as
   * one string; the getter returns those characters. Null stores null and falls back.
   */
  public void setLiteralDelimeters(char[][] pLiteralDelimeters)
  {
    if (pLiteralDelimeters == null)
    {
      this.literalDelimeters = null;
      return;
    }
    // Row boundaries are lost: {{'\''},{'"'}} becomes the two-character string '" and the getter
    // returns ['\'','"'].
    StringBuilder sb = new StringBuilder();
    for (char[] row : pLiteralDelimeters)
    {
      sb.append(row);
    }
    this.literalDelimeters = sb.toString();
  }

  public boolean isCompatible()
  {
    return compatible;
  }

  public void setCompatible(boolean pCompatible)
  {
    this.compatible = pCompatible;
  }

  public boolean isDefault()
  {
    return defaultImpl;
  }

  public void setDefault(boolean pDefault)
  {
    this.defaultImpl = pDefault;
  }

  /**
   * Get value for Overridden Language
   * 
   * @return Overridden Language
   */
  public OdiLanguage getOverriddenLanguage()
  {
    // The cast assumes the holder contains an OdiLanguage; a holder of another type throws
    // ClassCastException.
    return (OdiLanguage) ValueHolderHelper.getValue(overriddenLanguage);
  }

  /**
   * Get value for Technology
   * 
   * @return Technology
   */
  public OdiTechnology getTechnology()
  {
    return (OdiTechnology) ValueHolderHelper.getValue(technology);
  }

  /**
   * Get value for Implemented Elements
   * 
   * @return Implemented Elements
   */
  public Collection<OdiLanguageElementImpl> getImplementedElements()
  {
    // Read-only view over the live list: callers cannot add or remove, but later changes to the
    // backing list show through.
    return Collections.unmodifiableCollection(implementedElements);
  }

  /**
   * Composite key of technology id and language id used as this entity's internal id.
   */
  public static class OdiLanguageImplId implements Serializable
  {

    private Number technologyId;

    private Number languageId;

    public Number getTechnologyId()
    {
      return technologyId;
    }

    public Number getLanguageId()
    {
      return languageId;
    }

    private OdiLanguageImplId()
    {}

    public OdiLanguageImplId(Number pTechnologyId, Number pLanguageId)
    {
      technologyId = pTechnologyId;
      languageId = pLanguageId;
    }

    @Override
    public int hashCode()
    {
      final int prime = 31;
      int result = 1;
      // A null id adds 0, so a key with both ids null hashes to 31 * (31 * 1 + 0) + 0 = 961.
      result = prime * result + ((languageId == null) ? 0 : languageId.hashCode());
      result = prime * result + ((technologyId == null) ? 0 : technologyId.hashCode());
      return result;
    }

    @Override
    public boolean equals(Object obj)
    {
      if (this == obj) return true;
      if (obj == null) return false;
      // Exact class match, so a subclass instance is never equal to this class's instance.
      if (getClass() != obj.getClass()) return false;
      OdiLanguageImplId other = (OdiLanguageImplId) obj;
      if (languageId == null)
      {
        if (other.languageId != null) return false;
      }
      else if (!languageId.equals(other.languageId)) return false;
      if (technologyId == null)
      {
        if (other.technologyId != null) return false;
      }
      else if (!technologyId.equals(other.technologyId)) return false;
      return true;
    }

  }

  @Override
  public String getDomainInterfaceType()
  {
    return ILanguage.class.getName();
  }

  @Override
  public String getQualifiedName()
  {
    // Joins the technology's internal name and the overridden language's name with a dot, for
    // example internal name ORACLE and language SQL give ORACLE.SQL.
    return getTechnology().getInternalName() + "." + getName();
  }

  @Override
  public String getName()
  {
    return getOverriddenLanguage().getName();
  }

  @SuppressWarnings("unchecked")
  @Override
  public Collection<OdiSubLanguage> getSubLanguages()
  {
    return getOverriddenLanguage().getSubLanguages();
  }

  @Override
  public List<ILanguageElement> getAllElements()
  {
    return getOverriddenLanguage().getAllElements();
  }

}

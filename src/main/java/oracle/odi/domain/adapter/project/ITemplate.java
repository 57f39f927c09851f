package oracle.odi.domain.adapter.project;

import oracle.odi.domain.adapter.IModelObject;

/**
 * ITF adapter interface to model a template for a given base language & technology ID combination.
 */
public interface ITemplate extends IModelObject
{
  /**
   * Base language of the language and technology pair this template is for.
   */
  public String getBaseLanguageName();

  /**
   * Technology half of the language and technology pair this template is for.
   */
  public String getTechnologyName();

  /**
   * Template body text.
   */
  public String getTemplateText();

  /**
   * True when this template is generic rather than tied to a specific technology.
   */
  public boolean isGeneric();

  public boolean isDefault();

  public boolean isFromInclude();

  /**
   * True when newlines in the template text are to be replicated.
   */
  public boolean isReplicateNewlines();
}

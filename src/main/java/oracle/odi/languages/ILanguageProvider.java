package oracle.odi.languages;

import com.torrorix.language.SnpsLanguage;

/**
 * Interface for manipulating SnpsLanguage from SnmTech object
 *
 */
public interface ILanguageProvider
{

  /**
   * Get the snpsLanguage for this SnmTech
   *
   * @param pTechnoName Technology internal name
   * @return the related SnpsLanguage
   */
  SnpsLanguage getSnpsLanguageByTechnologyName(String pTechnoName);

  /**
   * Get the snpsLanguage for this SnmTech
   *
   * @param pTechnoName Technology internal name
   * @param pLanguageName Implementation language name
   * @return the related SnpsLanguage
   */
  SnpsLanguage getSnpsLanguageByTechnologyNameAndLanguageName(
      String pTechnoName, String pLanguageName);

  /**
   * Get the default SnpsLanguage
   *
   * @return a SnpsLanguage
   */
  SnpsLanguage getDefaultSnpsLanguage();

  /**
   * Get the SnpsLanguage for the SnmLang whose name is <code>pLangName</code>
   *
   * @param pLangName language name
   * @return the related SnpsLanguage
   */
  SnpsLanguage getSnpsLanguageByLanguageName(String pLangName);
}

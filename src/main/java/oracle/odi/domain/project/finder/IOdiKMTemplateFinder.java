package oracle.odi.domain.project.finder;

import java.util.Collection;

import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.project.OdiKMTemplate;

/**
 * The <code>IOdiKMTemplateFinder</code> class is generic finder to return the knowledge module templates in the
 * repository.
 */
public interface IOdiKMTemplateFinder extends IFinder {

  /**
   * This method returns the knowledge module templates which matches the specified name.
   * <p>
   * The returned value may be an empty collection.
   * </p>
   * @param pName is the name of the KM template
   * @return a collection of OdiKMTemplate objects.
   */
  Collection<OdiKMTemplate> findByName(String pName);

  /**
   * This method returns the knowledge module template which matches the specified name, language and technology.
   * <p>
   * The returned value may be null.
   * </p>
   * @param pName is the name of the KM template.
   * @param pLanguage is the programming language of the KM.
   * @param pTechnology is the source technology of the KM template.
   * @return OdiKMTemplate object
   */
  OdiKMTemplate findKMTemplate(String pName, String pLanguage, String pTechnology);

  /**
   * This method returns the knowledge module templates which matches the specified name and language.
   * <p>
   * The returned value may be an empty collection.
   * </p>
   * @param pName is the name of the KM template.
   * @param pLanguage is the programming language of the KM.
   * @return a collection of OdiKMTemplate objects.
   */
  Collection<OdiKMTemplate> findByNameAndLanguage(String pName, String pLanguage);

  /**
   * This method returns the knowledge module templates which matches the specified name and technology.
   * <p>
   * The returned value may be an empty collection.
   * </p>
   * @param pName is the name of the KM template.
   * @param pTechnology is the source technology of the KM template.
   * @return a collection of OdiKMTemplate objects.
   */
  Collection<OdiKMTemplate> findByNameAndTechnology(String pName, String pTechnology);

  /**
   * This method returns the knowledge module templates of a specific language.
   * <p>
   * The returned value may be an empty collection.
   * </p>
   * @param pLanguage is the programming language of the KM.
   * @return a collection of OdiKMTemplate objects
   */
  Collection<OdiKMTemplate> findByLanguage(String pLanguage);

  /**
   * This method returns the knowledge module templates which matches the specified source technology.
   * <p>
   * The returned value may be an empty collection.
   * </p>
   * @param pSourceTechnology is the source technology of the KM Template.
   * @return a collection of OdiKMTemplate objects.
   */
  Collection<OdiKMTemplate> findByTechnology(String pSourceTechnology);
}

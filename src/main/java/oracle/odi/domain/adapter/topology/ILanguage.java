/*
 * Describes a language's lexical rules: keyword and object-name case sensitivity, word separators,
 * and object and literal delimiters. It also groups the language's elements into sub-languages and
 * can point to a language it overrides.
 */
package oracle.odi.domain.adapter.topology;

import java.util.Collection;
import java.util.List;

import oracle.odi.domain.adapter.IModelObject;

public interface ILanguage extends IModelObject
{
    @Override
    String getName();
    
    boolean isKeywordsCaseSensitive();

    boolean isObjectNamesCaseSensitive();
    
    char[] getWordSeparators();
    
    char[] getObjectDelimeters();

    char[] getLiteralDelimeters();
    
    Collection<? extends ISubLanguage> getSubLanguages();
    
    List<ILanguageElement> getAllElements();

    boolean isDefault();
    
    ILanguage getOverriddenLanguage();
}

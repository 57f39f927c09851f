/*
 * Decides whether a language override fits a technology. A null language is always accepted, a
 * null technology rejects any non-null language, and otherwise the technology's language
 * implementations are searched for one with the same non-null name.
 */
package oracle.odi.domain.project;

import java.util.List;

import oracle.odi.domain.adapter.topology.ILanguage;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.language.OdiLanguage;

/**
 * General Utility functions used by ComponentKM objects.
 *
 */
class OdiComponentKMUtil
{
    static boolean validateLanguageOverride(OdiLanguage pLanguage,
                                            OdiTechnology pTechnology)
    {
        if (pLanguage == null)
        {
            return true;    // Null is valid value for language.
        }

        if(pTechnology == null)
        {
            return false;
        }

        List<ILanguage>  implList = pTechnology.getLanguageImpls();

        // Names are compared exactly, and a null name on either side never matches.
        for (ILanguage languageImpl : implList) {
          if (pLanguage.getName() != null &&
              languageImpl.getName() != null &&
              pLanguage.getName().equals(languageImpl
                                          .getName())) {
            return true;
          }
        }

        return false;
    }
}

package com.torrorix.language.translator;

import java.util.List;

import com.torrorix.interaction.SnpsAnswer;
import com.torrorix.interaction.SnpsInteractor;
import com.torrorix.interaction.SnpsQuestion;
import com.torrorix.language.parser.SnpsLangParser;

/**
 * Translates a text written in the language of a logical technology into the language of a
 * physical one: the parser finds the elements, the mapper rewrites them.
 */
public class SnpsTranslatorLang {

    /** Interactor that answers every question with its first choice, so that nothing waits. */
    private static final SnpsInteractor FAIL_SAFE_INTERACTOR = new SnpsInteractor() {
        // Every call returns a new answer with code 1 and no answer string.
        public SnpsAnswer interact(SnpsQuestion pQuestion) {
            return new SnpsAnswer() {
                public int getAnswerCode() {
                    return 1;
                }

                public String getAnswerString() {
                    return null;
                }
            };
        }
    };

    private final SnpsLangParser mParser;
    private final SnpsExprTagMapperLanguage mMapper;
    private final SnpsInteractor mInteractor;

    public SnpsTranslatorLang(SnpsLangParser pParser, SnpsExprTagMapperLanguage pMapper, SnpsInteractor pInteractor) {
        mParser = pParser;
        mMapper = pMapper;
        mInteractor = pInteractor;
    }

    public static SnpsInteractor getFailSafeInteractor() {
        return FAIL_SAFE_INTERACTOR;
    }

    /**
     * @param pText the text in the source language
     * @param pTargetTechIntName the internal name of the target technology
     * @return the text in the target language
     */
    public String translate(String pText, String pTargetTechIntName) {
        if (pText == null) {
            return null;
        }
        // The names come in text order and do not overlap, so the text between them is copied
        // unchanged.
        List<int[]> names = mParser.findDelimitedNames(pText);
        StringBuilder res = new StringBuilder();
        int pos = 0;
        for (int[] name : names) {
            // Copies the text from the end of the previous name up to the opening delimiter of
            // this one.
            res.append(pText, pos, name[0]);
            res.append(mMapper.mapDelimitedName(pText.substring(name[0], name[1])));
            pos = name[1];
        }
        // Text after the last name, or the whole text when no names are found.
        return res.append(pText.substring(pos)).toString();
    }
}

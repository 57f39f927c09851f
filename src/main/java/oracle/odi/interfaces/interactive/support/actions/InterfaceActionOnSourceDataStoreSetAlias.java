package oracle.odi.interfaces.interactive.support.actions;

import com.torrorix.tools.core.SnpsStringTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import oracle.odi.domain.project.interfaces.SourceDataStore;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.util.Assert;
import oracle.odi.domain.xrefs.AliasedColumnCrossRef;
import oracle.odi.domain.xrefs.CrossRef;
import oracle.odi.domain.xrefs.expression.Expression;
import oracle.odi.domain.xrefs.expression.ExpressionStringBuilder;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;
import oracle.odi.interfaces.interactive.support.IExecutableTextHolder;
import oracle.odi.interfaces.interactive.support.IReference;
import oracle.odi.interfaces.interactive.support.actions.internal.InterfaceActionOnExecutableSetSql;

public class InterfaceActionOnSourceDataStoreSetAlias extends InterfaceActionOnSourceDataStoreAbstract {

    /** The new alias of the SourceDataStore */
    private String mAlias;

    /**
     * Constructor of the interface action
     * 
     * @param pSourceDataStore the target SourceDataStore
     * @param pAlias the new alias of the SourceDataStore
     */
    public InterfaceActionOnSourceDataStoreSetAlias(SourceDataStore pSourceDataStore, String pAlias) {
        this(pSourceDataStore, pAlias, true);
    }

    /**
     * Constructor of the interface action
     * 
     * @param pSourceDataStore the target SourceDataStore
     * @param pAlias the new alias of the SourceDataStore
     * @param pNormalize if true, normalize the alias in upper case, otherwise convert it keeping dollar characters
     */
    public InterfaceActionOnSourceDataStoreSetAlias(SourceDataStore pSourceDataStore, String pAlias, boolean pNormalize) {
        // initialize common part
        super(pSourceDataStore);
        // check the alias
        Assert.hasText(pAlias, "pAlias");
        // The length limit applies to the raw input, before normalization.
        Assert.isTrue(pAlias.length() <= 128, Messages.ERR_GENERAL_PARAMETER_MUST_NOT_EXCEED_MAX_LENGTH,
                        new Object[] { "pAlias", Integer.valueOf(128) });

        // The reverse action uses the two-argument constructor, so the old alias is normalized
        // again on undo.
        if (pNormalize) {
            // create a valid alias
            mAlias = SnpsStringTools.strToAlphanum(pAlias).toUpperCase();
        } else {
            mAlias = SnpsStringTools.strToAlphanumDollar(pAlias);
        }
    }

    /**
     * {@inheritDoc}
     * <p>
     * Checks the new alias and updates it. Also updates all the expressions referencing the old alias.
     */
    public void performAction(IInterfaceActionListener pInterfaceActionListener, IInterfaceUndoListener pInterfaceUndoListener, IActionHelper pActionHelper) {
        String oldAlias = mSourceDataStore.getAlias();

        // Setting the same alias does nothing; the comparison is case-sensitive.
        if (!mAlias.equals(oldAlias)) {
            // check that the alias is not already used in the DataSet
            InterfaceActionAddSourceDataStore.checkAlias(mSourceDataStore.getDataSet(), mSourceDataStore, mAlias);

            // proceed with the change

            // look for all dependencies of this SourceDataStore
            IReference[] referencers = pActionHelper.getReferenceManagerToDataStoreXRefs().getReferencesTo(mSourceDataStore);
            // Each expression that references this datastore is rewritten before the alias itself
            // changes, and each rewrite is its own undoable SQL action.
            for (int i = 0; i < referencers.length; i++) {
                IExecutableTextHolder textHolder = referencers[i].getReferencer();
                // fix the dependency
                Expression sqlExpression = textHolder.getSqlExpressionInMemory();
                String oldString = sqlExpression.getAsString();

                CrossRef[] oldXRefs = sqlExpression.getCrossRefs();
                // A text holder whose expression has no cross references is left unchanged.
                if (oldXRefs != null) {
                    List<AliasedColumnCrossRef> xRefs = new ArrayList<AliasedColumnCrossRef>();
                    for (int j = 0; j < oldXRefs.length; j++) {
                        // Only aliased column references with a non-null alias are rewritten;
                        // every other reference stays in the plain text copied between them.
                        if (oldXRefs[j] instanceof AliasedColumnCrossRef && ((AliasedColumnCrossRef) oldXRefs[j]).getAlias() != null) {
                            xRefs.add((AliasedColumnCrossRef) oldXRefs[j]);
                        }
                    }

                    // The copy below walks the text left to right, so references must be in
                    // position order; otherwise substring would get an end before its start.
                    Collections.sort(xRefs, new Comparator<CrossRef>() {
                        public int compare(CrossRef pXRef1, CrossRef pXRef2) {
                            return new Integer(pXRef1.getPosition()).compareTo(new Integer(pXRef2.getPosition()));
                        }
                    });

                    ExpressionStringBuilder sb = new ExpressionStringBuilder(pActionHelper.getLanguageForTextHolder(textHolder));

                    // Example: "A.COL + 1" with one reference at position 0 whose element "A.COL"
                    // has length 5: copy "", append the column with the new alias, jump to 5, then
                    // copy " + 1" up to length 9.
                    int posInString = 0, futurePos, iXRef = 0;
                    while (posInString < oldString.length()) {
                        futurePos = iXRef >= xRefs.size() ? oldString.length() : xRefs.get(iXRef).getPosition();
                        sb.append(oldString.substring(posInString, futurePos));
                        if (iXRef < xRefs.size()) {
                            AliasedColumnCrossRef xref = xRefs.get(iXRef);
                            String alias = xref.getAlias();
                            // Aliases match case-insensitively; other aliases are written back
                            // unchanged.
                            if (alias != null && alias.equalsIgnoreCase(oldAlias)) {
                                alias = mAlias;
                            }
                            sb.append(xref.getReferencedObject(), alias);
                            futurePos += xRefs.get(iXRef++).getExpressionElement().length();
                        }
                        posInString = futurePos;
                    }
                    InterfaceActionOnExecutableSetSql actionSql = new InterfaceActionOnExecutableSetSql(textHolder, sb.toString());
                    actionSql.performAction(pInterfaceActionListener, pInterfaceUndoListener, pActionHelper);
                }
            }

            // The alias is set only after all dependent expressions are rewritten.
            mSourceDataStore.setAlias(mAlias);

            pInterfaceUndoListener.addReverseAction(new InterfaceActionOnSourceDataStoreSetAlias(mSourceDataStore, oldAlias));
            pInterfaceActionListener.objectRenamed(mSourceDataStore, oldAlias, mAlias);
        }
    }
}

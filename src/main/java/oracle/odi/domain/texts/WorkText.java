/*
 * Holds a text string together with the cross references embedded in it, and converts between a
 * domain Expression and the stored list of WorkTextCrossRef entries. setExpression replaces the
 * cross refs, then the SQL group type, then the text; getExpression rebuilds an Expression from
 * those three parts. Replaced cross refs are parked in a map keyed by position and object type, so
 * a later ref with the same key rebinds the parked instance instead of creating a new one.
 * refactor rewrites variable references after a rename, shifting the text offsets of later refs by
 * the accumulated length change. The static helpers read or write the text through a value holder
 * and create a WorkText on demand.
 */
package oracle.odi.domain.texts;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.project.OdiSequence;
import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.project.interfaces.JournalizedSourceColumn;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.util.Assert;
import oracle.odi.domain.xrefs.AliasedColumnCrossRef;
import oracle.odi.domain.xrefs.CrossRef;
import oracle.odi.domain.xrefs.OdiSequenceCrossRef;
import oracle.odi.domain.xrefs.OdiUserFunctionCrossRef;
import oracle.odi.domain.xrefs.OdiVariableCrossRef;
import oracle.odi.domain.xrefs.expression.Expression;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

@SuppressWarnings("nls")
public class WorkText extends AbstractRepositoryEntity {
    /**
     * Identity used by equals, hashCode and getInternalId; nothing in this class assigns it, and
     * while it is null equals and hashCode fall back to identity-like behaviour.
     */
    private Number id;

    private String text;
    /**
     * Id of the WorkTextOrig given at construction; only the id is kept, not the object.
     */
    private Number iOrigTxt;

    //meta data of text
    private Expression.SqlGroupType sqlGroupType = Expression.SqlGroupType.CONSTANT;

    //encryption
    private boolean encrypted;
    /**
     * Encryption fields are only stored and returned by this class; the text itself is never
     * transformed here.
     */
    private String encryptionKey;
    private String encryptionKeyVector;

    /**
     * Current cross refs of the text, kept in the order the input array supplied them; getTxtXRefs
     * hands out this live collection.
     */
    private Collection<WorkTextCrossRef> txtXRefs = new ArrayList<WorkTextCrossRef>();

    /**
     * Cross refs removed from the text, kept by (position/type) so that they
     * can be rebound instead of being recreated.
     */
    private Map<CrossRefKey, WorkTextCrossRef> txtXRefGarbage = new LinkedHashMap<CrossRefKey, WorkTextCrossRef>();

    /**
     * Leaves text null, so hasLenght returns false and getExpression returns null until setText is
     * called.
     */
    @SuppressWarnings("unused")
    private WorkText() {
    }

    public WorkText(WorkTextOrig pOrigTxt) {
        // Delegates with an empty string so the text is non-null but has no length.
        this(pOrigTxt, "");
    }

    /**
     * pOrigTxt must be non-null; pString goes through setText, so a null string throws as well.
     */
    public WorkText(WorkTextOrig pOrigTxt, String pString) {
        Assert.notNull(pOrigTxt, "pOrigTxt");
        iOrigTxt = pOrigTxt.getOrigTxtId();
        setText(pString);
    }

    /**
     * True only for a non-null, non-empty text; getExpression uses it to return null for "" even
     * when cross refs exist.
     */
    public boolean hasLenght() {
        return (text != null ? text.length() > 0 : false);
    }

    public String getText() {
        return text;
    }

    /**
     * Sets the text.
     * @param pText
     * @throws IllegalArgumentException if text is null
     */
    public void setText(String pText) {
        Assert.notNull(pText, "text");
        text = pText;
    }

    public Number getId() {
        return id;
    }

    public Number getOrigTxtId() {
        return iOrigTxt;
    }

    public void setExpression(Expression pExpression) {
        // Cross refs are replaced first, so the previous refs are parked and any new ref with the
        // same position and type reuses one of them.
        setCrossRefs(pExpression.getCrossRefs());
        setSqlGroupType(pExpression.getSqlGroupType());
        setText(pExpression.getAsString());
    }

    public Expression getExpression() {
        // An empty text yields null rather than an Expression with no content.
        if (hasLenght()) {
            return new Expression(getText(), getCrossRefs(), getSqlGroupType());
        }
        return null;
    }

    /**
     * Returns null instead of an empty array when there are no refs; each call builds fresh
     * CrossRef objects through createCrossRef.
     */
    private CrossRef<?>[] getCrossRefs() {
        if (txtXRefs.isEmpty()) {
            return null;
        }
        Collection<CrossRef<?>> xrefs = new ArrayList<CrossRef<?>>();
        for (WorkTextCrossRef txtXRef : txtXRefs) {
            xrefs.add(txtXRef.createCrossRef());
        }
        return xrefs.toArray(new CrossRef<?>[xrefs.size()]);
    }

    /**
     * Moves every current ref into the garbage map; two refs with the same position and type share
     * a key, so only the last one survives there. Entries stay parked across calls until a
     * matching key claims them.
     */
    private void clearXRefs() {
        for (WorkTextCrossRef xref : txtXRefs) {
            txtXRefGarbage.put(CrossRefKey.createKey(xref), xref);
        }
        txtXRefs.clear();
    }

    /**
     * Journalized source column refs are skipped and never stored. For example, if a variable ref
     * at position 12 was parked and the new array again has a variable at 12, that parked instance
     * is removed from the map and bound to the new ref.
     */
    private void setCrossRefs(CrossRef<?>[] pCrossRefs) {
        clearXRefs();

        if (pCrossRefs != null) {
            for (CrossRef<?> xref : pCrossRefs) {
                if (! (xref.getReferencedObject() instanceof JournalizedSourceColumn)) {
                    CrossRefKey key = CrossRefKey.createKey(xref);
                    WorkTextCrossRef txtXRef;
                    if (txtXRefGarbage.containsKey(key)) {
                        txtXRef = txtXRefGarbage.remove(key).bind(xref);
                    }
                    else {
                        txtXRef = new WorkTextCrossRef(this, xref);
                    }

                    this.txtXRefs.add(txtXRef);
                }
            }
        }
    }

    /**
     * Overload for refs that are already WorkTextCrossRef objects. On a key match the parked
     * instance copies the incoming ref's values and is stored in its place; otherwise the incoming
     * object itself is stored.
     */
    void setCrossRefs(WorkTextCrossRef[] pWorkTextCrossRef) {
        clearXRefs();

        if (pWorkTextCrossRef != null) {
            for (WorkTextCrossRef xref : pWorkTextCrossRef) {
                CrossRefKey key = CrossRefKey.createKey(xref);
                if (txtXRefGarbage.containsKey(key)) {
                    xref = txtXRefGarbage.remove(key).bind(xref);
                }

                txtXRefs.add(xref);
            }
        }
    }

    /**
     * Returns cross refs.
     */
    public Collection<WorkTextCrossRef> getTxtXRefs() {
        // Callers receive the internal collection, so changes they make act on this text directly.
        return txtXRefs;
    }

    /**
     * Indicates the group type of the SQL which must be interpreted on the target technology.
     */
    void setSqlGroupType(Expression.SqlGroupType pSqlGroupType) {
        // Null is rejected; the field keeps its previous value if the assertion throws.
        Assert.notNull(pSqlGroupType, "SqlGroupType");
        this.sqlGroupType = pSqlGroupType;
    }

    Expression.SqlGroupType getSqlGroupType() {
        return this.sqlGroupType;
    }

    //--------------------------------------------------------------------------
    // Equality
    //--------------------------------------------------------------------------

    @Override
    public boolean equals(Object pObj) {
        // Equality depends only on id; text, group type and cross refs are ignored.
        if (pObj instanceof WorkText) {
            if (pObj == this) {
                return true;
            }

            return new EqualsBuilder().append(this.id, ((WorkText) pObj).id).isEquals();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A null id falls back to the superclass hash.
        if (id != null) {
            return id.hashCode();
        }
        return super.hashCode();
    }

    /**
     * A null pText empties the holder. Otherwise a WorkText is created from pOrigTxt only when the
     * holder is empty, and pOrigTxt is ignored when one already exists. Existing cross refs are
     * left untouched.
     */
    public static void setText(ValueHolderInterface pWorkTextValueHolder, WorkTextOrig pOrigTxt, String pText) {
        if (pText == null) {
            pWorkTextValueHolder.setValue(null);
            return;
        }

        if (ValueHolderHelper.getValue(pWorkTextValueHolder) == null) {
            pWorkTextValueHolder.setValue(new WorkText(pOrigTxt));
        }

        WorkText text = (WorkText) ValueHolderHelper.getValue(pWorkTextValueHolder);
        // Written directly to the field, so text stored this way is always marked CONSTANT, even
        // if an earlier setExpression set another group type.
        text.sqlGroupType = Expression.SqlGroupType.CONSTANT;
        text.setText(pText);
    }

    /**
     * Returns null for an empty holder; a non-WorkText value fails the assertion.
     */
    public static String getText(ValueHolderInterface pWorkTextValueHolder) {
        if (ValueHolderHelper.getValue(pWorkTextValueHolder) != null) {
            Assert.isInstanceOf(WorkText.class, ValueHolderHelper.getValue(pWorkTextValueHolder),
                    "pWorkTextValueHolder's value");

            return ((WorkText) ValueHolderHelper.getValue(pWorkTextValueHolder)).getText();
        }
        return null;
    }

    /**
     * Identifies a cross ref by its position and object type.
     */
    private static class CrossRefKey {
        /**
         * Together with mPosition, this forms the lookup key for parked refs; equals and hashCode
         * both use the two fields, so HashMap lookups match on position and type.
         */
        private String mObjectType;
        private int mPosition;

        private CrossRefKey(int pPosition, String pObjectType) {
            super();
            this.mPosition = pPosition;
            this.mObjectType = pObjectType;
        }

        /**
         * Uses WorkTextCrossRef.getObjectType, which throws for an unsupported CrossRef kind.
         */
        public static CrossRefKey createKey(CrossRef<?> pXRef) {
            return new CrossRefKey(pXRef.getPosition(), WorkTextCrossRef.getObjectType(pXRef));
        }

        /**
         * bind(CrossRef) sets position and objectType the same way getObjectType does, so this key
         * equals the key built from the CrossRef the stored ref came from.
         */
        public static CrossRefKey createKey(WorkTextCrossRef pXRef) {
            return new CrossRefKey(pXRef.getPosition(), pXRef.getObjectType());
        }

        @Override
        public boolean equals(Object pObject) {
            if (this == pObject) {
                return true;
            }

            if (pObject instanceof CrossRefKey) {
                CrossRefKey key = (CrossRefKey) pObject;

                return new EqualsBuilder()
                .append(this.mPosition, key.mPosition)
                .append(this.mObjectType, key.mObjectType)
                .isEquals();
            }
            return false;
        }

        @Override
        public int hashCode() {
            return new HashCodeBuilder()
            .append(this.mPosition)
            .append(this.mObjectType)
            .toHashCode();
        }

    }


    @Override
    public Serializable getInternalId() {
        return id;
    }

    @Override
    public IRepositoryEntity getSecurityContainer() {
        // A work text reports no security container.
        return null;
    }

    @Override
    public String toString() {
        // May return null for an instance built by the no-arg constructor.
        return this.text ;
    }

    /**
     * Renames variable references from oldName to newName, both in the text and in the refs. It
     * only rewrites a variable ref whose element ends with oldName and whose variable is already
     * named newName. Refs are processed in ascending position order because each replacement
     * shifts every later offset by delta. For example, with oldName "A" and newName "ABC" (delta
     * 2), a second matching ref at position 20 is edited at 20 plus its name offset plus 2.
     */
    public void refactor(String oldName, String newName) {

        //Update text property
        StringBuilder textToProcess = new StringBuilder(new String(this.getText()));

        //Create list of update CrossRefs
        List<CrossRef> crossRefList = new LinkedList();
        //XRefs updated for this workText
        List<CrossRef> outcrossRefList = new LinkedList();

        // Without refs there is nothing to rename, and the text is left as it is.
        if (txtXRefs.isEmpty()) {
            return;
        }

        for (WorkTextCrossRef txtXRef : txtXRefs) {
            crossRefList.add(txtXRef.createCrossRef());
        }
        //Sort CrossRef list
        Collections.sort(crossRefList, new Comparator<CrossRef>() {
            // Ascending position order is what lets a single running counter give the offset of
            // every later ref.
            public int compare(final CrossRef pO1, final CrossRef pO2) {
                return pO1.getPosition() - pO2.getPosition();
            }
        });
        //Update XRef
        int nbCrossRefReplaced = 0;
        for (CrossRef crossRef : crossRefList) {
            // Negative when the name gets shorter; it is the same value on every iteration.
            int delta = newName.length() - oldName.length();
            // Start of the ref after earlier replacements; the ref's own start does not move
            // because the name follows its symbol. For example, position 30 after two earlier
            // replacements with delta -1 becomes 28.
            int newIndexForXRef = crossRef.getPosition() + delta * nbCrossRefReplaced;
            // The leading symbol of the element; an empty element makes substring throw.
            String varSymbolUsed = crossRef.getExpressionElement().substring(0, 1); //one char is ok

            if (crossRef instanceof OdiVariableCrossRef
                    && crossRef.getExpressionElement().endsWith(oldName)
                    && ((OdiVariableCrossRef) crossRef).getReferencedObject().getName().equals(newName)) {
                //Rebuild update expression
                String varSymbolAvailable = "#:";
                // Only these two leading symbols are accepted for a rewritten variable ref.
                Assert.isTrue(varSymbolAvailable.contains(varSymbolUsed), "Erroneous cross ref during refactoring process");

                //Treat only variable cross ref with the proper oldname
                int idxShift = crossRef.getExpressionElement().lastIndexOf(oldName);

                // With an empty newName the text is not edited, but the rebuilt ref and the
                // counter below still change.
                if (newName.length() > 0) {
                    textToProcess.replace(crossRef.getPosition() + idxShift + delta * nbCrossRefReplaced,
                            crossRef.getPosition() + idxShift + oldName.length() + delta * nbCrossRefReplaced,
                            newName);
                }

                //Create updated cross ref
                outcrossRefList.add(new OdiVariableCrossRef(newIndexForXRef, varSymbolUsed + newName, (OdiVariable) crossRef.getReferencedObject()));
                // Drives the offset applied to every ref that comes after this one.
                nbCrossRefReplaced++;
            } else {
                //one generic condition per XRef type

                //in case of variable
                if (crossRef instanceof OdiVariableCrossRef) {
                    // Refs that are not renamed are rebuilt unchanged except for their shifted
                    // position; ref kinds outside these four branches are not carried into the new
                    // list.
                    outcrossRefList.add(new OdiVariableCrossRef(newIndexForXRef, crossRef.getExpressionElement(), (OdiVariable) crossRef.getReferencedObject()));
                }
                //in case of sequence
                else if (crossRef instanceof OdiSequenceCrossRef) {
                    outcrossRefList.add(new OdiSequenceCrossRef(newIndexForXRef, crossRef.getExpressionElement(), (OdiSequence) crossRef.getReferencedObject()));
                }
                //in case of user fonction
                else if (crossRef instanceof OdiUserFunctionCrossRef) {
                    OdiUserFunctionCrossRef ufXref = (OdiUserFunctionCrossRef) crossRef;
                    outcrossRefList.add(new OdiUserFunctionCrossRef(newIndexForXRef, ufXref.getExpressionElement(), ufXref.getReferencedObject(), ufXref.getTechnologyName()));
                }
                //in case of aliased column
                else if (crossRef instanceof AliasedColumnCrossRef) {
                    AliasedColumnCrossRef acXref = (AliasedColumnCrossRef) crossRef;
                    outcrossRefList.add(new AliasedColumnCrossRef(newIndexForXRef, acXref.getExpressionElement(), acXref.getReferencedObject(), acXref.getAlias(), acXref.getColumnType(), acXref.getGlobalId()));
                }
            }
        }

        // Refs go through setCrossRefs, so old instances are parked and reused by key; the text is
        // then replaced with the edited buffer.
        this.setCrossRefs(outcrossRefList.toArray(new CrossRef[outcrossRefList.size()]));
        this.setText(new String(textToProcess.toString()));
    }

    /**
     * @return true if the text is encrypted
     */
    public boolean isEncrypted() {
        return encrypted;
    }

    /**
     * @param encrypted true to set the text as encrypted
     */
    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    /**
     * @return the encryption key, if any
     */
    public String getEncryptionKey() {
        return encryptionKey;
    }

    /**
     * @param encryptionKey the encryption key
     */
    public void setEncryptionKey(String encryptionKey) {
        this.encryptionKey = encryptionKey;
    }

    /**
     * @return the vector key of the encryption
     */
    public String getEncryptionKeyVector() {
        return encryptionKeyVector;
    }

    /**
     * @param encryptionKeyVector the vector key of the encryption
     */
    public void setEncryptionKeyVector(String encryptionKeyVector) {
        this.encryptionKeyVector = encryptionKeyVector;
    }

}

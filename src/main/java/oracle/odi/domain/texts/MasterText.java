/*
 * Persistent text entity held in a value holder and tagged with the numeric id of the
 * MasterTextOrig it comes from. Owning entities use the static setText and getText helpers.
 * setText with null clears the holder. Otherwise it creates a MasterText tagged with the given
 * origin on first use, and afterwards only replaces the text, keeping the existing origin tag.
 */
package oracle.odi.domain.texts;

import java.io.Serializable;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Master text, tagged with the {@link MasterTextOrig} it originates from.
 * 
 * 
 */
public class MasterText extends AbstractRepositoryEntity {
    private Number id;
    private String text;
    /**
     * Copied from MasterTextOrig.getIOrigTxt in the constructor and not changed anywhere in this
     * class.
     */
    private Number iMasterOrigTxt;

    //
    // Constructors
    //
    private MasterText() {

    }

    protected MasterText(MasterTextOrig pIOrigTxt) {
        this.iMasterOrigTxt = pIOrigTxt.getIOrigTxt();
    }

    //
    // Utility methods called by entities
    //
    public static void setText(ValueHolderInterface pTextValueHolder, MasterTextOrig pOrigTxt, String pText) {
        if (pText == null) {
            pTextValueHolder.setValue(null);
            return;
        }
        // The origin argument is used only here; when a text already exists, a different origin
        // passed later has no effect.
        if (ValueHolderHelper.getValue(pTextValueHolder) == null) {
            pTextValueHolder.setValue(new MasterText(pOrigTxt));
        }
        MasterText text = (MasterText) ValueHolderHelper.getValue(pTextValueHolder);
        text.setText(pText);
    }

    public static String getText(ValueHolderInterface pTextValueHolder) {
        if (ValueHolderHelper.getValue(pTextValueHolder) != null) {
            return ((MasterText) ValueHolderHelper.getValue(pTextValueHolder)).getText();
        } else {
            return null;
        }
    }

    protected String getText() {
        return text;
    }

    protected void setText(String pText) {
        Assert.notNull(pText, "text");
        this.text = pText;
    }

    //
    // Entity methods
    //

    @Override
    public Serializable getInternalId() {
        return id;
    }

    @Override
    public IRepositoryEntity getSecurityContainer() {
        return null;
    }

    @Override
    public String toString() {
        return text;
    }
}

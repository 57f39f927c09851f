/*
 * Persistent text entity reached through a value holder, with static helpers that let owning
 * entities read and write the text without handling the holder themselves. Writing null clears the
 * holder. Writing a string creates an ExpText on first use and afterwards updates that object in
 * place, so one holder keeps a single text object.
 */
package oracle.odi.domain.texts;

import java.io.Serializable;

import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.support.AbstractRepositoryEntity;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Text entity held through a value holder.
 * 
 * 
 */
public class ExpText extends AbstractRepositoryEntity {
    private Number id;

    private String text;

    private ExpText() {
    }

    @Override
    public Serializable getInternalId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public void setText(String pText) {
        Assert.notNull(pText, "string");
        text = pText;
    }

    /**
     * False for null or empty text; for "a" it returns true.
     */
    public boolean hasLenght() {
        return text != null ? text.length() > 0 : false;
    }

    public static void setText(ValueHolderInterface pTextValueHolder, String pText) {
        if (pText == null) {
            pTextValueHolder.setValue(null);
            return;
        }
        // Reuses an existing ExpText so that its id is kept; a new one is created only when the
        // holder is empty.
        if (ValueHolderHelper.getValue(pTextValueHolder) == null) {
            pTextValueHolder.setValue(new ExpText());
        }
        ExpText text = (ExpText) ValueHolderHelper.getValue(pTextValueHolder);
        text.setText(pText);
    }

    public static String getText(ValueHolderInterface pTextValueHolder) {
        if (ValueHolderHelper.getValue(pTextValueHolder) != null) {
            return ((ExpText) ValueHolderHelper.getValue(pTextValueHolder)).getText();
        } else {
            return null;
        }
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

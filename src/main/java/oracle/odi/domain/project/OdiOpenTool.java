package oracle.odi.domain.project;

import java.io.Serializable;

import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.support.AbstractOdiEntity;
import oracle.odi.domain.texts.MasterText;
import oracle.odi.domain.texts.MasterTextOrig;
import oracle.odi.domain.util.Assert;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

public class OdiOpenTool extends AbstractOdiEntity {

    private Number openToolId;

    private ValueHolderInterface className = new ValueHolder();

    private OdiOpenTool()
    {
    }

    public OdiOpenTool(final String pClassName)
    {
        // An empty or blank class name is rejected before anything is stored.
        Assert.hasText(pClassName, "pClassName");
        // The class name is kept as master text in a value holder, not as a plain string field.
        MasterText.setText(className, MasterTextOrig.OPEN_TOOL_CLASS_NAME, pClassName);
    }

    /**
     * Returns the open tool identifier
     *
     * @return Number The open tool identifier
     */
    public Number getOpenToolId()
    {
        return openToolId;
    }

    /**
     * Returns the class name
     *
     * @return String class name
     */
    public String getClassName()
    {
        return MasterText.getText(className);
    }

    @Override
    public Serializable getInternalId()
    {
        return getOpenToolId();
    }

    /**
     * An open tool has no security container.
     */
    @Override
    public IRepositoryEntity getSecurityContainer()
    {
        // Returning null means no container-level security applies to open tools.
        return null;
    }

}

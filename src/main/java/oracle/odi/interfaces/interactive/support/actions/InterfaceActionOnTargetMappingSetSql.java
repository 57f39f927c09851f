package oracle.odi.interfaces.interactive.support.actions;

import oracle.odi.core.audit.support.OdiAuditor;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.interfaces.DataSet;
import oracle.odi.domain.project.interfaces.TargetColumn;
import oracle.odi.domain.project.interfaces.TargetMapping;
import oracle.odi.interfaces.interactive.IActionHelper;
import oracle.odi.interfaces.interactive.IInterfaceActionListener;
import oracle.odi.interfaces.interactive.IInterfaceUndoListener;
import oracle.odi.interfaces.interactive.exceptions.InterfaceExceptionMsgHandle;
import oracle.odi.interfaces.interactive.exceptions.VetoActionException;
import oracle.odi.interfaces.interactive.support.IExecutableTextHolder;
import oracle.odi.interfaces.interactive.support.actions.internal.InterfaceActionOnExecutableSetSql;
import oracle.odi.interfaces.interactive.support.textholder.ExecutableTextHolderFactory;

import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

/**
 * This class defines the behavior of editing mapping or global mapping sql
 * expression. In fact , depending on the current mode, the sql is not edited on
 * the same object.
 * <ul>
 * <li>If moved on target or don't care (when no location set on target column)
 * then the sql is edited on the global mapping</li>
 * <li>If move in a dataset, the sql is edited on a line mapping.</li>
 * </ul>
 * <p>
 * Also this class can create expression on a different location: the location
 * is then set to dataset.
 * </p>
 */
public class InterfaceActionOnTargetMappingSetSql extends InterfaceActionOnTargetMappingAbstract
{
    private String mSql;

    /**
     * Constructor to set a expression to a mapping located on a given dataset
     * 
     * @param pColumnName column whom mapping is to be filled
     * @param pSql expression sql to set in mapping
     * @param pDataSet dataset on which mapping is to be created or edited
     */
    public InterfaceActionOnTargetMappingSetSql(String pColumnName, String pSql, DataSet pDataSet)
    {
        super(pColumnName, pDataSet);
        // The column must already exist on the target datastore of the dataset's interface,
        // otherwise construction is vetoed.
        TargetColumn col = pDataSet.getInterface().getTargetDataStore().getColumn(pColumnName);
        
        if (col == null)
        {
            throw new VetoActionException(new InterfaceExceptionMsgHandle("SET_SQL_COL_NOTFOUND"), pColumnName);
        }
        
        OdiInterface.ExecutionLocation execLoc = col.getExecutionLocation();
        if (execLoc == null || execLoc.equals(OdiInterface.ExecutionLocation.TARGET))
        {
            Assert.notNull(pDataSet, "Dataset must not be null when setting a mapping elsewhere than on target");
        }
        mSql = pSql;
    }

    @Override
    public void performAction(IInterfaceActionListener pInterfaceActionListener, IInterfaceUndoListener pInterfaceUndoListener,
        IActionHelper pActionHelper)
    {
        TargetColumn targetColumn = getTargetColumn(pActionHelper);
        /* Default mapping location is source */
        boolean isEmptyUpdatedToNotEmpty = false;
        // Giving a disabled column a non-empty expression enables it first and then moves its
        // mapping to source, so the expression is written to a per-dataset mapping.
        if (  ! targetColumn.isEnable()  &&  StringUtils.hasText(mSql)  )
        {
            isEmptyUpdatedToNotEmpty = true;
            
            /* Column is disabled. Enable it !  (before defining execution location )*/
            new InterfaceActionOnTargetColumnSetEnabled(getColumnName(), true).performAction(pInterfaceActionListener, pInterfaceUndoListener, pActionHelper);

            /* Set location to source */
            new InterfaceActionOnTargetMappingSetLocation(targetColumn.getName(), OdiInterface.ExecutionLocation.SOURCE, getDataSet()).performAction(pInterfaceActionListener,
                    pInterfaceUndoListener, pActionHelper);
        }

        IExecutableTextHolder target;
        // The target of the edit depends on the column location at this point, after any location
        // change made above.
        if (targetColumn.getExecutionLocation() == null)
        {
            Assert.notNull(getDataSet(), "DataSet cannot be null on a mapping that is not executed on target");
            target = ExecutableTextHolderFactory.getExecutableTextHolderFor(getDataSet().getMapping(getColumnName()));
        }
        else
        {
            target = ExecutableTextHolderFactory.getExecutableTextHolderFor(targetColumn);
        }

        new InterfaceActionOnExecutableSetSql(target, mSql).performAction(pInterfaceActionListener, pInterfaceUndoListener, pActionHelper);
        
        if (StringUtils.hasText(mSql))
        {
            OdiAuditor auditor = new OdiAuditor();
            // The audit event is only recorded for a non-empty expression; clearing an expression
            // is not audited.
            auditor.auditEvent("Updated", pActionHelper.getOdiInterface(), pActionHelper.getOdiInstance().getSecurityManager(), "Expression has been added or updated as:" + mSql);
        }
        
       /* Can the column be disabled ? Only if updated to empty  */
        if (  targetColumn.isEnable()  && !StringUtils.hasText(mSql)  )
        {
            // Clearing an expression can disable the column, but only when no mapping still holds
            // any text.
            boolean  disableColumn = false;
            
            /* if global mapping updated to empty, then disabled */
            if (targetColumn.getTargetMappings().size() > 1 )
            {
                // With more than one mapping, a single non-empty mapping keeps the column enabled.
                disableColumn = true;
                /* If every local mapping is empty       
                 * then  disabled column  */
                for (TargetMapping  tm  : targetColumn.getTargetMappings())
                {
                    if (  StringUtils.hasText(tm.getSql()) ) 
                    {
                        disableColumn = false;
                        break;
                    }
                }
                
            }
            else // localmapping
            {
                // With one mapping or none, clearing this expression leaves nothing, so the column
                // is disabled.
                disableColumn = true;
            }
       
            if (disableColumn) // everything as empty
            {
                /* Column is enabled and with every mapping empty. Disable it !  */
                new InterfaceActionOnTargetColumnSetEnabled(getColumnName(), false).performAction(pInterfaceActionListener, pInterfaceUndoListener, pActionHelper);
            }
        }

    }
}

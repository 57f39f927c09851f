package oracle.odi.interfaces.interactive.support.issues.fixes;

import com.torrorix.tools.core.SnpsPrintfFormat;

import java.util.ResourceBundle;

import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.interfaces.Filter;
import oracle.odi.domain.project.interfaces.GenericClause;
import oracle.odi.domain.project.interfaces.Join;
import oracle.odi.domain.project.interfaces.TargetColumn;
import oracle.odi.domain.project.interfaces.TargetMapping;
import oracle.odi.interfaces.interactive.IInterfaceAction;
import oracle.odi.interfaces.interactive.support.IExecutableTextHolder;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionOnGenericClauseSetExecutionLocation;
import oracle.odi.interfaces.interactive.support.actions.InterfaceActionOnTargetMappingSetLocation;

/**
 * Fix for an issue on a component's executable.
 * It proposes to switch the execution location to another location.
 */
public class IssueFixSwitchExecutableToAnotherLocation
        extends IssueFixBasic {

    /**
     * The res bundle.
     */
    private static ResourceBundle resodi_interface = ResourceBundle.getBundle("oracle/odi/interfaces/resource/odi_interface");

    /**
     * Constructor.
     *
     * @param pExecutableTextHolder the holder of the executable.
     * @param pExecutionLocation    the location where to execute it.
     */
    public IssueFixSwitchExecutableToAnotherLocation(
            IExecutableTextHolder pExecutableTextHolder,
            OdiInterface.ExecutionLocation pExecutionLocation) {
        // super call
        super(createActions(pExecutableTextHolder, pExecutionLocation), createText(pExecutableTextHolder, pExecutionLocation));
    }

    /**
     * Factory method to build the description of the fix.
     *
     * @param pExecutableTextHolder the holder of the executable.
     * @param pExecutionLocation    the location where to execute it.
     * @return the corresponding description.
     */
    private static String createText(
            IExecutableTextHolder pExecutableTextHolder,
            OdiInterface.ExecutionLocation pExecutionLocation) {
        // construct the executable type
        String executableType;
        // The order of the checks sets the label: both TargetMapping and TargetColumn share the
        // Mapping text, and anything not matched falls back to the Unknown text instead of
        // failing.
        if (pExecutableTextHolder.getInterfaceSubComponent() instanceof Join)
            executableType = resodi_interface.getString("IssueFixSwitchExecutable.Type.Join");
        else if (pExecutableTextHolder.getInterfaceSubComponent() instanceof Filter)
            executableType = resodi_interface.getString("IssueFixSwitchExecutable.Type.Filter");
        else if (pExecutableTextHolder.getInterfaceSubComponent() instanceof TargetMapping)
            executableType = resodi_interface.getString("IssueFixSwitchExecutable.Type.Mapping");
        else if (pExecutableTextHolder.getInterfaceSubComponent() instanceof TargetColumn)
            executableType = resodi_interface.getString("IssueFixSwitchExecutable.Type.Mapping");
        else executableType = resodi_interface.getString("IssueFixSwitchExecutable.Type.Unknown");
        // get the location type
        String executionLocationType = OdiInterface.getExecutionLocationDescription(pExecutionLocation);
        // return the text
        return new SnpsPrintfFormat(resodi_interface.getString("IssueFixSwitchExecutable.Switch")).sprintf(new Object[]{executableType, executionLocationType});
    }

    /**
     * Factory method to build the actions that the fix contains.
     *
     * @param pExecutableTextHolder the holder of the executable.
     * @param pExecutionLocation    the location where to execute it.
     * @return the corresponding actions.
     */
    private static IInterfaceAction[] createActions(
            IExecutableTextHolder pExecutableTextHolder,
            OdiInterface.ExecutionLocation pExecutionLocation) {
        // if it is a generic clause, build on
        if (pExecutableTextHolder.getInterfaceSubComponent() instanceof Join
                || pExecutableTextHolder.getInterfaceSubComponent() instanceof Filter) {
            // Join and Filter are both handled as GenericClause here, so the cast relies on them
            // being GenericClause subtypes; each case yields a single action.
            return new IInterfaceAction[] {new InterfaceActionOnGenericClauseSetExecutionLocation((GenericClause)pExecutableTextHolder.getInterfaceSubComponent(), pExecutionLocation)};
            // of the executable is a target mapping, build the corresponding action
        } else if (pExecutableTextHolder.getInterfaceSubComponent() instanceof TargetMapping) {
            TargetMapping mapping = (TargetMapping)pExecutableTextHolder.getInterfaceSubComponent();
            // For a TargetMapping the column name and data set come from the mapping itself, not
            // from the holder.
            return new IInterfaceAction[] {new InterfaceActionOnTargetMappingSetLocation(mapping.getTargetColumn().getName(), pExecutionLocation, mapping.getParentDataSet())};
            // if the exectuable is a target column
        } else if (pExecutableTextHolder.getInterfaceSubComponent() instanceof TargetColumn) {
            TargetColumn mapping = (TargetColumn)pExecutableTextHolder.getInterfaceSubComponent();
            // A TargetColumn carries no data set of its own here, so the holder's data set is used
            // instead.
            return new IInterfaceAction[] {new InterfaceActionOnTargetMappingSetLocation(mapping.getName(), pExecutionLocation, pExecutableTextHolder.getDataSet())};
            // else, the executable is not supported
        } else {
            // An unsupported executable gets an empty action array rather than null, while
            // createText still builds a description with the Unknown label.
            return new IInterfaceAction[0];
        }
    }

}

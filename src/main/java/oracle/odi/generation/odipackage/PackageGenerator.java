/*
 * Turns an ODI package into an Oozie workflow directory holding one workflow.xml.
 * generateOozieWorkflow creates a directory named after the workflow under the script path and
 * refuses to run if that directory already exists. It then turns each ODI command step into a Java
 * action through createAction and marks the step flagged first as the start action. Finally it
 * marshals the workflow with JAXB, behind an XML comment that carries the package id, and writes
 * the result to the file.
 */
package oracle.odi.generation.odipackage;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import oracle.odi.domain.project.OdiPackage;
import oracle.odi.domain.project.Step;
import oracle.odi.domain.project.StepOdiCommand;
import oracle.odi.generation.workflow.OozieAction;
import oracle.odi.generation.workflow.OozieGenerationException;
import oracle.odi.generation.workflow.OozieJavaAction;
import oracle.odi.generation.workflow.OozieWorkflow;

import org.eclipse.persistence.jaxb.JAXBContextFactory;

public class PackageGenerator {

    /**
     * Set at the start of each generateOozieWorkflow call and read only during that call.
     */
    private OdiPackage mPackage = null;

    /**
     * Builds a new instance on every call, so callers never share the mPackage state.
     */
    public static PackageGenerator getInstance() {
        return new PackageGenerator();
    }

    public void generateOozieWorkflow(OdiPackage pOdiPackage, String pWorkflowName, String pScriptPath) 
            throws OozieGenerationException {
        
        mPackage = pOdiPackage;
        String scriptPath = pScriptPath;
        // A separator is added only when one is missing, so "/tmp" or "/tmp/" with workflow "wf"
        // both give "/tmp/wf". A null pScriptPath fails here, outside the try block, so it is not
        // wrapped.
        if (!scriptPath.endsWith(System.getProperty("file.separator"))) {
            scriptPath = scriptPath + System.getProperty("file.separator");
        }
        scriptPath = scriptPath + pWorkflowName;

        File dir = new File(scriptPath);
        // This check runs before the try block, so the exception reaches the caller as it is and
        // no existing workflow.xml is overwritten. mkdir creates only the last path level, so the
        // parent directory must already exist.
        if (dir.exists()) {
            throw new OozieGenerationException(null, "Directory already exists.  Workflow not generated");
        } else {
            dir.mkdir();
        }
        try {
            // create the workflow object
            OozieWorkflow workflow = createWorkflow(pWorkflowName);
            // iterate through package step and build workflow
            for (Step step : mPackage.getSteps()) {
                // Only ODI command steps become actions. Steps of any other type add nothing to
                // the workflow.
                if (step instanceof StepOdiCommand) {
                    StepOdiCommand odiCmdStep = (StepOdiCommand) step;
                    OozieAction action = createAction(odiCmdStep);
                    workflow.addAction(action);
                    // setStartAction is called for each step flagged as first, in the order
                    // getSteps returns them.
                    if (odiCmdStep.isFirstStep()) {
                        workflow.setStartAction(action.getName());
                    }
                }
            }
            // finally we can write the workflow file.
            String scriptHeader = "<!-- I_PACKAGE." + mPackage.getPackageId() + " -->\n";
            // The header goes into the writer before marshalling, so the comment comes first in
            // the file. JAXB_FRAGMENT leaves out the XML declaration, which would otherwise have
            // to come before the comment.
            StringWriter sw = new StringWriter();
            sw.append(scriptHeader);

            // The EclipseLink factory builds the context for OozieWorkflow only, with no extra
            // properties (null map).
            JAXBContext jaxbContext = JAXBContextFactory.createContext(new Class[]{ OozieWorkflow.class }, null);
            System.out.println(jaxbContext.getClass().getName());
            Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
            // output pretty printed
            jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            // don't output the header
            jaxbMarshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);

            // Marshalling appends to the same writer, directly after the header.
            jaxbMarshaller.marshal(workflow, sw);
            String script = sw.toString();

            File file = new File(dir, "workflow.xml");
            if (!file.exists()) {
                file.createNewFile();
            }
            // FileWriter truncates any existing content and uses the platform default charset.
            // Closing the BufferedWriter flushes it and also closes the FileWriter.
            FileWriter fw = new FileWriter(file.getAbsoluteFile());
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(script);
            bw.close();

        } catch (Exception e) {
            // Any failure inside the try, whether JAXB, I/O or a step lookup, is wrapped with the
            // cause's own message. The directory created above is left in place.
            throw new OozieGenerationException(e, e.getMessage());
        }
    }

    private OozieWorkflow createWorkflow(String workflowName) {
        return new OozieWorkflow(workflowName);
    }

    /**
     * Spaces become underscores in both the action name and its ok and error targets, so
     * transitions match action names; for example "Load Sales" becomes "Load_Sales". A null next
     * step leaves that node unset. The command expression text is passed as the only argument.
     */
    private OozieAction createAction(StepOdiCommand odiCmdStep) {
        String actionName = odiCmdStep.getName().replace(' ', '_');
        OozieJavaAction action = new OozieJavaAction(actionName, 0L);
        if (odiCmdStep.getNextStepAfterSuccess() != null) {
            action.setOkNode(odiCmdStep.getNextStepAfterSuccess().getName().replace(' ', '_'));
        }
        if (odiCmdStep.getNextStepAfterFailure() != null) {
            action.setErrorNode(odiCmdStep.getNextStepAfterFailure().getName().replace(' ', '_'));
        }
        action.addArgument(odiCmdStep.getCommandExpression().getAsString());
        return action;
    }
}

/*
 * Generates the Axis2-specific parts of a data service deployment and deploys the result to a
 * remote Axis2 server. Framework classes are copied next to the generated code, and WSDL files and
 * services.xml are written under META-INF of the generation path. services.xml gets one service
 * per table, plus one model-level service when hasToGenerateConsistant allows it. The archive is
 * named after the model code, and specificDeploy deciphers the connection's stored password and
 * hands that archive to Axis2Uploader. Subclasses supply only the message receiver class used for
 * the table services.
 */
package oracle.odi.dataservices.axis2.gen;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpModel;
import com.torrorix.dwg.dbobj.SnpTable;
import com.torrorix.tools.core.exception.SnpsRuntimeException;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collection;
import java.util.Iterator;

import oracle.odi.dataservices.gen.AbstractWSGenerator;
import oracle.odi.dataservices.gen.ResourcesExtractor;
import oracle.odi.dataservices.gen.WSGenerationException;

public abstract class AbstractWSGenerator4Axis2 extends AbstractWSGenerator
{
    /**
     * Both the WSDL files and services.xml resolve here, so everything descriptive for the service
     * group sits under META-INF, where Axis2 looks for services.xml inside an aar.
     */
    protected File getMetaInfDir()
    {
        return new File(getGenerationPath(), "META-INF");
    }
    
    @Override
    protected File getWSDLFile(SnpTable pTable)
    {
        // getWsName can throw the checked SecurityAccessException, which this override cannot
        // declare, so it is rethrown unchecked; a table whose ws name is CUSTOMER maps to
        // META-INF/CUSTOMER.wsdl.
        try
        {
            return new File(getMetaInfDir(), pTable.getWsName() + ".wsdl");
        }
        catch (SecurityAccessException e)
        {
            throw new SnpsRuntimeException(e);
        }
    }

    @Override
    protected File getWSDLFile(SnpModel pSnpModel)
    {
        try
        {
            return new File(getMetaInfDir(), pSnpModel.getWsName() + ".wsdl");
        }
        catch (SecurityAccessException e)
        {
            throw new SnpsRuntimeException(e);
        }
    }

    
    /**
     * Sub classes specify which message receiver to use for this specific stack. 
     * @return
     */
    protected abstract String getMessageReceiverClass();
    
    /**
     * Returns the javac source level to use to compile
     * Data Services generated from this generator.
     * Returns null by default
     * @return
     */
    @Override
    protected String getSourceLevel()
    {
        return null;
    }    
    
    @Override
    protected void generateWSStackSpecificArtifacts() throws WSGenerationException
    {
        try
        {
            // The package is located through a class loaded by name, so a missing framework class
            // surfaces as ClassNotFoundException and is turned into a WSGenerationException below;
            // the classes land in the generation path because getDataServiceJavaBaseDir returns
            // it.
            ResourcesExtractor.extractPackageClasses(
                    getClass().getClassLoader(),
                    Class.forName("oracle.odi.dataservices.axis2.fwk.DataServicesMessageReceiver"), 
                    getDataServiceJavaBaseDir(), false);

            
            generateDeploymentDescriptorsXML();
        }
        catch (ClassNotFoundException cnfe)
        {
            throw new WSGenerationException(cnfe);
        }        
    }

    /**
     * Generates the services.xml descriptor. 
     * @throws WSGenerationException
     */
    private void generateDeploymentDescriptorsXML() throws WSGenerationException
    {
        try
        {
            File servicesXMLFile = new File(getMetaInfDir(), "services.xml");
            // META-INF may not exist yet, and FileOutputStream fails on a missing parent
            // directory, so it is created first.
            servicesXMLFile.getParentFile().mkdirs();
            FileOutputStream fos = new FileOutputStream(servicesXMLFile);
            try
            {
                // The group is named after the model code, the same value that names the .aar
                // archive.
                ServicesXMLGenerator sxGen = new ServicesXMLGenerator(getServiceGroup());
                
                // table data services
                Collection tables = getTableList();
                Iterator iter = tables.iterator();
                while (iter.hasNext())
                {
                    SnpTable table = (SnpTable) iter.next();
                    // Table services are registered in the order getTableList iterates, each using
                    // the receiver class chosen by the concrete subclass.
                    sxGen.addService(
                            table.getWsName(), 
                            getDataServiceClassFullName(table), getMessageReceiverClass());
                }
                
                // consistant data service
                SnpModel model = getSnpModel();
                // The model-level service is registered with DataServicesMessageReceiver named
                // directly rather than through getMessageReceiverClass, so it gets that receiver
                // whichever subclass runs.
                if ( hasToGenerateConsistant (model))
                {
                    sxGen.addService(
                            model.getWsName(), 
                            getDataServiceClassFullName(model), "oracle.odi.dataservices.axis2.fwk.DataServicesMessageReceiver");
                }
                
                // save it
                sxGen.generate(fos);
            }
            finally
            {
                // Closing in finally releases the file handle even when adding services or writing
                // the XML throws.
                fos.close();
            }
        }
        catch (Throwable e)
        {
             // Catching Throwable also captures the unchecked SnpsRuntimeException that
             // ServicesXMLGenerator.generate raises, so callers see only WSGenerationException.
             throw new WSGenerationException("Error while generating deployement descriptors", e);
        }        
    }


    @Override
    public void specificDeploy(SnpConnect pDeployConnection) throws WSGenerationException
    {
        try
        {
            String axisBase = pDeployConnection.getWsAxis2Url();
            String axisUser = pDeployConnection.getWsAxis2User();
            String axisPass = pDeployConnection.getWsAxis2Pass();
            // The password is stored enciphered and is deciphered against the connection's
            // instance before it is sent in the login form.
            axisPass = DwgObject.snpsDecypher(axisPass, pDeployConnection.getOdiInstance());
            
            Axis2Uploader uploader = new Axis2Uploader(getArchiveFile(), axisBase, axisUser, axisPass);
            uploader.upload();
        }
        catch (Throwable e)
        {
            throw new WSGenerationException(e);
        }
    }

    @Override
    protected File getArchiveFile() throws WSGenerationException
    {
        // With a model code of SALES, the archive is <root path>/SALES.aar.
        return new File(getRootPath(),
                    getServiceGroup() + ".aar");
    }
    
    protected String getServiceGroup() throws WSGenerationException
    {
        try
        {
            // Any failure reading the model, including a null model, is rethrown as
            // WSGenerationException.
            return getSnpModel().getCodMod();
        }
        catch (Throwable e)
        {
            throw new WSGenerationException(e);
        }        
    }

    @Override
    protected File getDataServiceJavaBaseDir()
    {
        return getGenerationPath();
    }
}

/*
 * Builds the JAX-WS variant of a generated data service web application.
 * generateWSStackSpecificArtifacts runs the steps in order. It writes one provider source per
 * table, plus one for the model when hasToGenerateConsistant allows it, and extracts the invoker
 * framework classes beside them. It then copies jaxws-api.jar into a temporary lib folder,
 * extracts scripting libraries when a BSF language is used, compiles with that jar on the
 * classpath and finally writes WEB-INF/web.xml. Generated paths hang off the generation path:
 * WEB-INF/classes for sources, WEB-INF/wsdl for WSDLs, WEB-INF/lib for scripting libraries.
 */
package oracle.odi.dataservices.jaxws.gen;

import com.torrorix.core.SecurityAccessException;
import com.torrorix.dwg.dbobj.SnpConnect;
import com.torrorix.dwg.dbobj.SnpModel;
import com.torrorix.dwg.dbobj.SnpTable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.Collection;
import java.util.Iterator;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.dataservices.fwk.IDataService;
import oracle.odi.dataservices.gen.AbstractWSGenerator;
import oracle.odi.dataservices.gen.JavaCompiler;
import oracle.odi.dataservices.gen.ResourcesExtractor;
import oracle.odi.dataservices.gen.WSDLGenerator;
import oracle.odi.dataservices.gen.WSGenerationException;
import oracle.odi.dataservices.jaxws.fwk.DataServiceInvoker;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileSystemManager;
import org.apache.commons.vfs.VFS;
import org.apache.tools.ant.types.FileSet;
import org.apache.tools.ant.types.Path;

public class WSGenerator4JAXWS extends AbstractWSGenerator
{
	/**
	 * Provider template text, loaded lazily by getProviderTemplate and reused for every provider
	 * class.
	 */
	private String mTemplate;

	@Override
	protected void generateWSStackSpecificArtifacts() throws WSGenerationException
	{
		String jaxwsApiJarFileName = "jaxws-api.jar";
		// Provider sources must be written before the compile step below, because the compiler's
		// source directory is the same classes directory.
		generateJAXWSProviderClasses();
		// Puts the classes of the DataServiceInvoker package into the same base directory so the
		// generated providers compile against them.
		ResourcesExtractor.extractPackageClasses(getClass().getClassLoader(), DataServiceInvoker.class,
				getDataServiceJavaBaseDir(), false);
		FileOutputStream fos = null;
		ReadableByteChannel rbc = null;
		try
		{
			VFS.getManager();

			File jaxWSJar = new File(getAdditionalLibPath(), jaxwsApiJarFileName);
			File parentDir = jaxWSJar.getParentFile();
			// The tempLib folder may not exist yet; FileOutputStream cannot create missing parent
			// directories.
			if (!parentDir.exists())
			{
				parentDir.mkdirs();
			}

			URL jaxWsApiJarUrl = new URL(ResourcesExtractor.getFileForRes(this.getClass().getClassLoader(), "oracle/odi/dataservices/jaxws/fwk/jaxws-api.jar.res"));

			rbc = Channels.newChannel(jaxWsApiJarUrl.openStream());
			fos = new FileOutputStream(jaxWSJar);
			// A count of Long.MAX_VALUE makes the copy run until the blocking source stream is
			// exhausted.
			fos.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);

		}
		catch (IOException e)
		{
			throw new OdiRuntimeException(e);
		}
		finally
		{
			// Both channels are closed here whether the copy succeeded or not.
			try
			{
				if (fos != null)
					fos.close();
				if (rbc != null)
					rbc.close();
			}
			catch (IOException e)
			{
				throw new OdiRuntimeException(e);
			}
		}
		// Scripting libraries are only needed when at least one BSF language is in use.
		if (!getBSFLanguageUsed().isEmpty())
		{
			extractScriptingLibs(getScriptingLibDir());
		}

		JavaCompiler compiler = new JavaCompiler(getSourceLevel());
		compiler.setSourceDir(getDataServiceJavaBaseDir().toString());
		Path classPath = compiler.getJavacTask().createClasspath();

		// The classpath holds the source directory, so the extracted framework classes are
		// visible, plus the jaxws-api jar copied above, which is the same file as jaxWSJar.
		classPath.add(compiler.getJavacTask().getSrcdir());
		FileSet jaxWSApiJarFileSet = new FileSet();

		File jaxWSjarFile = new File(getAdditionalLibPath(), jaxwsApiJarFileName);
		jaxWSApiJarFileSet.setFile(jaxWSjarFile);
		classPath.addFileset(jaxWSApiJarFileSet);
		compiler.compile();
		// web.xml is written last, after compilation succeeds.
		generateWebXML();

	}

	protected FileObject getScriptingLibDir() {
		try
		{
			FileSystemManager fsManager = VFS.getManager();
			// Resolves WEB-INF/lib under the generation path; Commons VFS createFolder does
			// nothing when the folder already exists.
			FileObject webInfLibDir = fsManager.resolveFile(getWebInfDir(), "lib");
			webInfLibDir.createFolder();
			return webInfLibDir;
		}
		catch (FileSystemException e)
		{
			throw new OdiRuntimeException(e);
		}

	}

	@Override
	protected String getSourceLevel()
	{
		return "8";
	}

	private void generateWebXML() throws WSGenerationException
	{
		File webxml = new File(getWebInfDir(), "web.xml");
		try
		{
			OutputStream out = new FileOutputStream(webxml);
			try
			{
				XMLOutputFactory factory = XMLOutputFactory.newInstance();
				// UTF8 and UTF-8 are both Java names for the same charset, so the stream encoding
				// matches the declaration.
				XMLStreamWriter writer = factory.createXMLStreamWriter(out, "UTF8");
				try
				{
					writer.writeStartDocument("UTF-8", "1.0");
					writer.writeStartElement("web-app"); // NOI18N
					writer.writeAttribute("version", "2.5");
					// The element was started without a namespace, so the default namespace comes
					// only from this literal xmlns attribute.
					writer.writeAttribute("xmlns", "http://java.sun.com/xml/ns/javaee");
					writer.writeAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
					writer.writeAttribute("xsi:schemaLocation", "http://java.sun.com/xml/ns/javaee http://java.sun.com/xml/ns/javaee/web-app_2_5.xsd");
					generateDataSourceRef(writer);
					generateServletElements(writer);
					writer.writeEndElement();
					writer.writeEndDocument();
					writer.flush();

				}

				finally
				{
					writer.close();
				}
			}
			finally
			{
				try
				{
					out.close();
				}
				catch (IOException e)
				{
					// Ignored
				}
			}
		}

		catch (Throwable e)
		{
			// Any failure, including XML stream and I/O errors, is reported as a
			// WSGenerationException.
			throw new WSGenerationException("Error while generating web.xml", e);
		}
	}

	/**
	 * All servlet elements are written first and all mappings after, each pass going through
	 * tables and then the model in the same order. For tables A and B plus model M, the output is
	 * servlet A, B, M, then mappings A, B, M.
	 */
	private void generateServletElements(XMLStreamWriter pWriter) throws XMLStreamException
	{
		Iterator tableIter = getTableList().iterator();
		while (tableIter.hasNext())
		{
			SnpTable table = (SnpTable) tableIter.next();
			generateServletElement(pWriter, table.getWsName(), getProviderFullClassName(table));
		}
		if (hasToGenerateConsistant(getSnpModel()))
		{
			generateServletElement(pWriter, getSnpModel().getWsName(), getProviderFullClassName(getSnpModel()));
		}
		Iterator tableIter1 = getTableList().iterator();
		while (tableIter1.hasNext())
		{
			SnpTable table = (SnpTable) tableIter1.next();
			generateServletMapping(pWriter, table.getWsName());
		}
		if (hasToGenerateConsistant(getSnpModel()))
		{
			generateServletMapping(pWriter, getSnpModel().getWsName());
		}
	}

	private void generateServletMapping(XMLStreamWriter pWriter, String pServletName) throws XMLStreamException
	{
		pWriter.writeStartElement("servlet-mapping");
		pWriter.writeStartElement("servlet-name");
		pWriter.writeCharacters(pServletName);
		pWriter.writeEndElement();
		pWriter.writeStartElement("url-pattern");
		// The URL pattern is the servlet name with a leading slash, e.g. Orders maps to /Orders.
		pWriter.writeCharacters("/" + pServletName);
		pWriter.writeEndElement();
		pWriter.writeEndElement();

	}

	private void generateServletElement(XMLStreamWriter pWriter, String pWsName, String pProviderFullClassName) throws XMLStreamException
	{
		pWriter.writeStartElement("servlet");
		pWriter.writeStartElement("servlet-name");
		pWriter.writeCharacters(pWsName);
		pWriter.writeEndElement();
		pWriter.writeStartElement("servlet-class");
		pWriter.writeCharacters(pProviderFullClassName);
		pWriter.writeEndElement();
		pWriter.writeStartElement("load-on-startup");
		// A value of 0 asks the container to load the servlet at startup rather than on the first
		// request.
		pWriter.writeCharacters("0");
		pWriter.writeEndElement();
		pWriter.writeEndElement();

	}

	private void generateDataSourceRef(XMLStreamWriter pWriter) throws XMLStreamException
	{
		String dataSourceName = getSnpModel().getWsDataSource();
		String JAVA_COMP_ENV = "java:comp/env/";
		// res-ref-name is relative to the java:comp/env context, so java:comp/env/jdbc/ds becomes
		// jdbc/ds; names without the prefix pass through unchanged.
		if (dataSourceName.startsWith(JAVA_COMP_ENV))
			dataSourceName = dataSourceName.substring(JAVA_COMP_ENV.length());

		pWriter.writeStartElement("resource-ref");
		pWriter.writeStartElement("res-ref-name");
		pWriter.writeCharacters(dataSourceName);
		pWriter.writeEndElement();
		pWriter.writeStartElement("res-type");
		pWriter.writeCharacters("javax.sql.DataSource");
		pWriter.writeEndElement();
		pWriter.writeStartElement("res-auth");
		pWriter.writeCharacters("Container");
		pWriter.writeEndElement();
		pWriter.writeStartElement("res-sharing-scope");
		pWriter.writeCharacters("Shareable");
		pWriter.writeEndElement();
		pWriter.writeEndElement();
	}

	private String getRelativePath(String pFullPath)
	{
		// Drops the generation path plus one separator and turns backslashes into slashes. With
		// generation path /gen, /gen/WEB-INF/wsdl/Orders.wsdl becomes WEB-INF/wsdl/Orders.wsdl;
		// the full path must start with the generation path.
		return pFullPath.substring(getGenerationPath().toString().length() + 1).replace('\\', '/');
	}

	protected String getProviderClassName(SnpModel pModel)
	{
		try
		{
			// Appends a fixed suffix, e.g. Orders becomes OrdersJAXWSProvider; the checked
			// security exception is rethrown unchecked.
			return pModel.getWsName() + "JAXWSProvider";
		}
		catch (SecurityAccessException e)
		{
			throw new OdiRuntimeException(e);
		}
	}

	protected String getProviderClassName(SnpTable pTable)
	{
		try
		{
			return pTable.getWsName() + "JAXWSProvider";
		}
		catch (SecurityAccessException e)
		{
			throw new OdiRuntimeException(e);
		}
	}

	protected String getProviderFullClassName(SnpTable pTable)
	{
		// This fully qualified name is what web.xml uses as servlet-class.
		return getJavaPackage() + "." + getProviderClassName(pTable);
	}

	protected String getProviderFullClassName(SnpModel pModel)
	{
		return getJavaPackage() + "." + getProviderClassName(pModel);
	}

	@Override
	protected File getArchiveFile()
	{
		try
		{
			// The archive is named after the model code, with a .war extension, under the root
			// path.
			return new File(getRootPath(), getSnpModel().getCodMod() + ".war");
		}
		catch (SecurityAccessException e)
		{
			throw new OdiRuntimeException(e);
		}
	}

	@Override
	protected void specificDeploy(SnpConnect pDeployConnection) throws WSGenerationException
	{
		// Deployment through a connection is rejected for this stack.
		throw new WSGenerationException("Unsupported Deployement mode");
	}

	protected File getWebInfDir()
	{
		return new File(getGenerationPath(), "WEB-INF");
	}
	
	protected File getAdditionalLibPath() {
		// The jar copy lives under the root path, outside WEB-INF, and is used only on the compile
		// classpath.
		return new File(getRootPath(), "tempLib");
	}

	@Override
	protected File getDataServiceJavaBaseDir()
	{
		return new File(getWebInfDir(), "classes");
	}

	protected File getWSDLDir()
	{
		return new File(getWebInfDir(), "wsdl");
	}

	@Override
	protected File getWSDLFile(SnpTable pTable)
	{
		try
		{
			return new File(getWSDLDir(), pTable.getWsName() + ".wsdl");
		}
		catch (SecurityAccessException e)
		{
			throw new OdiRuntimeException(e);
		}
	}

	@Override
	protected File getWSDLFile(SnpModel pSnpModel)
	{
		try
		{
			return new File(getWSDLDir(), pSnpModel.getWsName() + ".wsdl");
		}
		catch (SecurityAccessException e)
		{
			throw new OdiRuntimeException(e);
		}
	}

	private void generateJAXWSProviderClasses()
	{
		Collection tables = getTableList();
		Iterator iter = tables.iterator();

		while (iter.hasNext())
		{
			SnpTable table = (SnpTable) iter.next();
			generateProviderClass(table);
		}
		if (hasToGenerateConsistant(getSnpModel()))
		{
			generateModelProviderClass();
		}
	}

	private File getProviderFile(SnpModel pModel)
	{
		// The source file path is derived from the provider's fully qualified name, placed under
		// WEB-INF/classes with a .java extension.
		return new File(getDataServiceJavaBaseDir(), getPathFromPackage(getJavaPackage() + "." + getProviderClassName(pModel)) + ".java");
	}

	private File getProviderFile(SnpTable pTable)
	{
		return new File(getDataServiceJavaBaseDir(), getPathFromPackage(getJavaPackage() + "." + getProviderClassName(pTable)) + ".java");
	}

	private void generateProviderClass(SnpTable pTable)
	{
		File providerFile = getProviderFile(pTable);
		String wsProviderName = getProviderClassName(pTable);
		String wsDataServiceClassFullName = getDataServiceClassFullName(pTable);
		String javaPackage = getJavaPackage();
		String wsName = pTable.getWsName();
		// The data service class must be loadable at this point, since its metadata supplies the
		// target namespace.
		IDataService dataService = getDataService(wsDataServiceClassFullName);
		String targetNamespace = dataService.getMetaData().getServiceWSDLNamespace();
		// The WSDL location is stored relative to the generation path so the provider can refer to
		// it inside the web application.
		String wsdlLocation = getRelativePath(getWSDLFile(pTable).toString());
		generateProviderClass(providerFile, wsProviderName,wsDataServiceClassFullName,javaPackage,wsName,
				targetNamespace,wsdlLocation);
	}

	private void generateModelProviderClass()
	{
		SnpModel model = getSnpModel();
		File providerFile = getProviderFile(model);
		String wsProviderName = getProviderClassName(model);
		String wsDataServiceClassFullName = getDataServiceClassFullName(model);
		String javaPackage = getJavaPackage();
		String wsName = model.getWsName();
		IDataService dataService = getDataService(wsDataServiceClassFullName);
		String targetNamespace = dataService.getMetaData().getServiceWSDLNamespace();
		String wsdlLocation = getRelativePath(getWSDLFile(model).toString());
		generateProviderClass(providerFile, wsProviderName,wsDataServiceClassFullName,javaPackage,wsName,
				targetNamespace,wsdlLocation);
	}

	private void generateProviderClass(File pProviderClassFile,
			String pProviderClassName,
			String pDataServiceClassFullName,
			String pProviderJavaPackage,
			String pWebServiceName,
			String pTargetNamespace,
			String pWsdlLocation) 
	{
		// String.replace substitutes every occurrence of each placeholder; a placeholder absent
		// from the template simply has no effect.
		String template = getProviderTemplate ();
		template = template.replace ("$$WS_PROVIDER_NAME$$",pProviderClassName);
		template = template.replace ("$$DATASERVICE_CLASS_FULLNAME$$",pDataServiceClassFullName);
		template = template.replace ("$$WS_JAVA_PACKAGE$$",pProviderJavaPackage);
		template = template.replace ("$$SERVICE_NAME$$",pWebServiceName);
		template = template.replace ("$$PORT_NAME$$",WSDLGenerator.getSOAPPortName(pWebServiceName));
		template = template.replace ("$$TARGET_NAMESPACE$$",pTargetNamespace);
		template = template.replace ("$$WSDL_LOCATION$$",pWsdlLocation);

		FileOutputStream fos = null;
		try
		{
			// Creates the package directories before the source file is opened.
			pProviderClassFile.getParentFile().mkdirs();
			fos = new FileOutputStream (pProviderClassFile);
			PrintStream ps = new PrintStream (fos);
			ps.print(template);
			// PrintStream swallows write errors; checkError flushes and is the only way to detect
			// that the write failed.
			if (ps.checkError())
				throw new IOException("Error while writing " + pProviderClassFile);
			fos.close ();
		}
		catch (IOException e)
		{
			// Close errors are ignored here so that the original write failure is the exception
			// that propagates.
			if (fos!=null)
				try
			{
					fos.close();
				}
			catch (IOException e1)
			{
			}
			throw new OdiRuntimeException(e);
		}
	}

	private String getProviderTemplate ()
	{
		if (mTemplate==null) {

			InputStream is = null;
			try {
				is = WSGenerator4JAXWS.class.getResource("DataServicesProviderTemplate.tpl").openStream ();
				BufferedReader breader = new BufferedReader(new InputStreamReader(is, "UTF8"));
				StringBuffer result = new StringBuffer ();
				String line = breader.readLine ();
				while (line != null)
				{
					result.append(line);
					// Each line is rejoined with a newline, so the cached template always uses
					// newline endings whatever its source used.
					result.append("\n");
					line = breader.readLine();
				}
				mTemplate = result.toString();
			}
			catch (IOException e)
			{
				throw new OdiRuntimeException ("Error while reading JAX-WS Provider template",e);
			}
			finally
			{
				if (is!=null)
				{
					try
					{
						is.close();
					}
					catch (Exception e)
					{
						// ignore
					}
				}
			}
		}
		return mTemplate;
	}


}

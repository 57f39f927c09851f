/*
 * Turns scripting XML into repository objects: knowledge modules with their lines, options and
 * option groups, logical mappings with components, attributes and connections, physical designs
 * with their KM choices, and generated sessions whose text is compared with stored results. As a
 * SAX handler it checks attributes while parsing and queues most repository work as
 * ITransactionCallback objects on m_currentTxn; startElement opens state, characters adds captured
 * text, and endElement applies and clears it. The queued callbacks share the fields and stacks
 * below, each reading what an earlier one left, so they rely on running in the order they were
 * queued and on start and end elements staying balanced.
 */
package oracle.odi.scripting.odixml;

import com.torrorix.sql.DbInt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;
import java.util.logging.Level;

import oracle.odi.adapter.GlobalObjectHelper;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.persistence.toplink.ITopLinkOdiEntityManager;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.adapter.IModelObject;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.project.IOptionValue;
import oracle.odi.domain.adapter.project.IProcedureOption;
import oracle.odi.domain.adapter.topology.IContext;
import oracle.odi.domain.adapter.topology.ILanguage;
import oracle.odi.domain.mapping.IMapComponent;
import oracle.odi.domain.mapping.MapAttribute;
import oracle.odi.domain.mapping.MapComponentOwner;
import oracle.odi.domain.mapping.MapConnectorPoint;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.MappingUtils;
import oracle.odi.domain.mapping.ReusableMapping;
import oracle.odi.domain.mapping.TestUtils;
import oracle.odi.domain.mapping.component.Dataset;
import oracle.odi.domain.mapping.component.InputSignature;
import oracle.odi.domain.mapping.component.OutputSignature;
import oracle.odi.domain.mapping.component.registration.ComponentRegistryService;
import oracle.odi.domain.mapping.component.registration.OdiComponent;
import oracle.odi.domain.mapping.exception.MappingException;
import oracle.odi.domain.mapping.expression.MapExpression;
import oracle.odi.domain.mapping.finder.IMappingFinder;
import oracle.odi.domain.mapping.finder.IReusableMappingFinder;
import oracle.odi.domain.mapping.generator.GenerationUtils;
import oracle.odi.domain.mapping.generator.MappingGenerator;
import oracle.odi.domain.mapping.physical.MapPhysicalDesign;
import oracle.odi.domain.mapping.physical.MapPhysicalNode;
import oracle.odi.domain.procusage.OptionHelper;
import oracle.odi.domain.project.ComponentKM;
import oracle.odi.domain.project.ComponentKMLine;
import oracle.odi.domain.project.ExecutionUnitKM;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiIKMLine;
import oracle.odi.domain.project.OdiLKMLine;
import oracle.odi.domain.project.OdiPackage;
import oracle.odi.domain.project.OdiProcedureLine;
import oracle.odi.domain.project.OdiProcedureLineCmd;
import oracle.odi.domain.project.OdiUserProcedure;
import oracle.odi.domain.project.ProcedureOption;
import oracle.odi.domain.project.ProcedureOptionGroup;
import oracle.odi.domain.resources.Messages;
import oracle.odi.domain.root.DefinitionParser;
import oracle.odi.domain.root.IPropertyOwner;
import oracle.odi.domain.root.NamedObject;
import oracle.odi.domain.root.RootIssue;
import oracle.odi.domain.runtime.common.ExecutableHelper;
import oracle.odi.domain.runtime.common.IExecutableStep;
import oracle.odi.domain.runtime.common.IStepTask;
import oracle.odi.domain.runtime.session.OdiSession;
import oracle.odi.domain.runtime.session.OdiSessionTaskLog;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiLanguageImpl;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.util.Assert;
import oracle.odi.domain.xrefs.CrossRef;
import oracle.odi.domain.xrefs.expression.Expression;
import oracle.odi.scripting.ETLHelper;

import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReadAllQuery;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * SAX parser that builds knowledge modules, mappings and related objects
 * from scripting XML, doing the repository work in transaction callbacks.
 */
public class MappingBuilderXMLParser extends OdiXMLParser
{

    /**
     * Delegates to the superclass no-argument constructor. Every callback below reaches the
     * repository through getETLHelper() and getAdapter(), so they work with whatever helper and
     * adapter the superclass provides for a parser built this way.
     */
    public MappingBuilderXMLParser()
    {
        super();
    }

    /**
     * Hands the ETL helper to the superclass. The callbacks use it for finders, for finding or
     * creating KMs, lines, mappings and contexts, and to get the OdiInstance that is injected into
     * the component registry service before that service is used.
     */
    public MappingBuilderXMLParser(ETLHelper helper)
    {
        super(helper);
    }

    /**
     * KM whose option groups, options and lines are being defined. The ekm and componentkm
     * callbacks set it; the procedureOptionGroup, procedureOption and line callbacks read it, so
     * those elements need an enclosing KM element whose callback has already run. The componentkm
     * end callback clears m_currentComponentKM but leaves this field set.
     */
    IKnowledgeModule m_currentKM = null;
    ProcedureOptionGroup m_currentOptionGroup = null;
    /**
     * Set while parsing, not inside a callback, so the global id error messages thrown for option
     * groups and options can name the enclosing KM as "KM.option".
     */
    String m_currentKMName = "";
    /**
     * Execution KM opened by the ekm callback; the ekm end callback reads it to prune leftover
     * lines of a seeded EKM and then sets it to null.
     */
    ExecutionUnitKM m_currentEKM = null;
    /**
     * Component KM opened by the componentkm callback. The characters callbacks add variable
     * definition, class declaration and delegate script text to it, and the componentkm end
     * callback applies seeded-KM pruning to it before setting it to null.
     */
    ComponentKM m_currentComponentKM = null;
    /**
     * Option being defined by the current procedureOption element. The procedureOption callback
     * reuses it when it is still set, and the procedureOption end callback applies the collected
     * help text and sets it back to null.
     */
    ProcedureOption m_currentProcedureOption = null;
    /**
     * Upper-cased names of every option listed in the current component KM, filled by the
     * procedureOption callback. At the end of a seeded componentkm, options whose upper-cased
     * names are missing here are removed, so name matching there is case-insensitive.
     */
    List<String> m_currentSeededProcedureOptionNames = new ArrayList<String>();
    /**
     * Upper-cased names of the option groups listed in the current component KM; at the end of a
     * seeded componentkm, groups whose names are missing here are removed from the KM.
     */
    List<String> m_currentSeededProcedureOptionGroupNames = new ArrayList<String>();
    /**
     * Upper-cased names of options declared inside some procedureOptionGroup. The group end
     * callback detaches options not named here; the list is cleared only when a componentkm
     * starts, so names listed under an earlier group of the same KM also count.
     */
    List<String> m_currentSeededProcedureOptionNamesInGroup = new ArrayList<String>();
    /**
     * Starts as the KM's top-level lines and loses each line that a line element reuses. Whatever
     * remains when the KM element ends is treated as no longer defined by the script and, for
     * seeded KMs, is removed.
     */
    List<ComponentKMLine> m_unusedComponentKMLines = new ArrayList<ComponentKMLine>();
    /**
     * Line being defined by the current componentkmline or ekmline element. The proclinecmd end
     * callback attaches its commands here, and the characters callback sends variableDefText to it
     * ahead of the KM; the line end callback sets it to null.
     */
    ComponentKMLine m_currentComponentKMLine = null;
    /**
     * Lines that carried neither an order nor useBaseOrder=true, kept in script order. The seeded
     * componentkm end callback moves them so their relative order in the KM matches this list.
     */
    List<ComponentKMLine> m_noOrderComponentKMLines = new ArrayList<ComponentKMLine>();
    OdiProcedureLineCmd m_currentProcLineCmd = null;
    /**
     * Collects the expression CDATA of one proclinecmd element. The proclinecmd start callback
     * empties it, the characters callback appends to it, and the proclinecmd end callback turns it
     * into an Expression and empties it again.
     */
    StringBuffer m_currentExpressionTextBuffer = new StringBuffer();
    /**
     * Tracks whether characters() is inside a CDATA section; characters() sets and clears it by
     * looking at the text around each chunk.
     */
    boolean m_cdataCaptureInProgress = false;
    /**
     * Help text of the current option. A new buffer is made by each procedureOption callback, the
     * help attribute and help CDATA are appended, and the option's help is set from it when the
     * element ends.
     */
    private StringBuffer currentProcedureOptionHelp;
    /**
     * Description of the current component KM. Each componentkm callback makes a new buffer, the
     * description attribute and description CDATA are appended, and only seeded KMs get their
     * description set from it when the element ends.
     */
    private StringBuffer currentComponentKMDescription;

    /**
     * Mapping or reusable mapping opened by the mapping or reusable_mapping callback. Components,
     * datasets, connections, checks and physical work all act on it, and callbacks that need
     * physical designs cast it to Mapping.
     */
    private MapComponentOwner m_currentMapping = null;
    /**
     * Physical design chosen by a physical_design or physical_node callback; physical_node looks
     * up the node it names inside this design.
     */
    private MapPhysicalDesign m_currentPhysicalDesign = null;
    /**
     * Physical node chosen by the physical_node callback. The km and km_option callbacks set KMs
     * and option values on it, so they need an enclosing physical_node whose callback has run.
     */
    private MapPhysicalNode m_currentMapPhysicalNode = null;
    /**
     * Components whose map_component element is open, innermost on top. map_connector_point,
     * map_attribute and the connection end callback read the top; each map_component end callback
     * pops one.
     */
    private Stack<IMapComponent> m_mapComponentStack = new Stack<IMapComponent>();
    /**
     * Last component handled by a map_component callback. A connection start pushes it as the
     * fallback source, so a connect_to nested in a component connects from that component when
     * nothing more specific is found.
     */
    private IMapComponent m_mostRecentComponent = null;
    /**
     * One entry per open connection, pushed at its start and popped at its end, holding the
     * component that was most recent when the connection started.
     */
    private Stack<IMapComponent> m_connectSourceComponentStack = new Stack<IMapComponent>();
    /**
     * Components and datasets created or found while a connection is open. The connection end
     * callback uses the top one as the target and pops it.
     */
    private Stack<IMapComponent> m_currentTargetMapComponentStack = new Stack<IMapComponent>();
    /**
     * Connector points whose map_connector_point element is open; the connection end callback and
     * map_attribute read the top one.
     */
    private Stack<MapConnectorPoint> m_mapConnectorPointStack = new Stack<MapConnectorPoint>();
    private MapAttribute m_currentMapAttribute = null;
    /**
     * Model object set from outside through setCurrentModelObject. The next map_component callback
     * binds its component to it instead of resolving a boundObject path, then sets it back to
     * null.
     */
    private IModelObject m_currentModelObject = null;
    /**
     * Innermost open mapping, dataset, component, connector point or attribute. map_property
     * writes to the top entry, and map_attribute and the connection end callback inspect its type
     * to pick a connector point; every start callback that pushes has an end callback that pops,
     * so the stack must stay balanced.
     */
    private Stack<IPropertyOwner> m_mapPropOwnerStack = new Stack<IPropertyOwner>();
    private Dataset m_currentDataset = null;
    /**
     * Session produced by generate_session; map_checkresults_session reads its task commands and
     * fails when it is still null.
     */
    private OdiSession m_currentSession = null;

    /**
     * True from a connection's start callback until its end callback. While true, components are
     * looked up and created on the mapping instead of the dataset and are pushed as connection
     * targets; the end callback sets it to false even when an outer connection is still open.
     */
    private boolean m_connectionInProgress = false;
    /**
     * Non-null only during a split connection. Each component handled inside it adds its first
     * input connector point, and the connection end connects the source to every point collected.
     */
    private List<MapConnectorPoint> m_splitConnectInputCPList = null;
    /**
     * True during a join connection; while set, new components do not add their output points to
     * the join source list.
     */
    private boolean m_joinConnectInProgress = false;
    /**
     * First output connector point of each component handled outside a join. A join connection
     * connects those that are still unconnected to its target; the list is cleared at the end of
     * the join and of the mapping.
     */
    private List<MapConnectorPoint> m_joinConnectOutputCPList = new ArrayList<MapConnectorPoint>();
    /**
     * Name rejected for compName in unregister_component and for compName when componentKM is
     * given, so those operations must name one component.
     */
    private static String ALLCOMPONENTS = "ALL";

    /**
     * Dispatches on the tag name. Attribute rules are checked now and break parsing with a
     * SAXException, while repository work is wrapped in a callback that captures final copies of
     * the attributes. Each callback first stores the locator captured at parse time in
     * m_txnLocatorInfo, so problems raised during deferred work are tied to the element's position
     * in the script.
     */
    public void startElement(String pUri, String pLocalName, String pName,
            Attributes pAttributes) throws SAXException
    {
        // The superclass goes first; it may abort the element or already have handled it, and in
        // both cases this class must not treat the element as unknown.
        super.startElement(pUri, pLocalName, pName, pAttributes);
        if (m_startElementAborted)
        {
            return;
        }
        // Remembers whether the superclass handled the element before marking it handled here; the
        // final else branch restores the flag to false only when neither class handled it.
        boolean isProcessedBySuperClass = m_elementStack.peek().isProcessedByStart();
        m_elementStack.peek().setIsProcessedByStart(true);

        // Mapping-related elements read attributes from this converted map, while KM elements read
        // the raw SAX attributes.
        final HashMap<String, String> convertedAttrs = convertAttributes(pAttributes);

        // pName is the tag
        if (pName.equals("unregister_component"))
        {
            // The component name is required, may not be empty and may not be the reserved "ALL";
            // these are checked while parsing, before anything is queued.
            final String compName = getAttributeNoErr(pAttributes, pName, "name");
            if (compName == null || compName.equals("") || compName.equals(ALLCOMPONENTS))
            {
                throw new SAXException("The parameter 'name' must be Valid.");
            }
            // The locator moves on as parsing continues, so its current position is copied now for
            // the callback to report later.
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            final ITransactionCallback callback = new ITransactionCallback()
            {
                public Object doInTransaction(ITransactionStatus pStatus)
                {
                    m_txnLocatorInfo = locInfo; // Set the locator for
                                                // tracking
                    try
                    {
                        // The registry service is obtained for the adapter and then given the
                        // OdiInstance before it unregisters anything, since its repository work
                        // needs that instance.
                        ComponentRegistryService serviceInstance = ComponentRegistryService
                                .getInstance(getAdapter());
                        serviceInstance.setOdiInstance(getETLHelper().getOdiInstance()); // inject
                                                                                         // the
                                                                                         // odi
                                                                                         // instance
                        boolean componentUnregistered = serviceInstance
                                .unregisterComponentFromRepository(compName);
                        // A failed unregistration throws inside the try, so the catch below turns
                        // it into a RuntimeException that keeps only the message text.
                        if (componentUnregistered == false)
                        {
                            throw new SAXException("Component " + compName
                                    + " not found or cannot be unregistered in the repository . Contact your administrator ");

                        }
                        return null;
                    } catch (Exception e)
                    {
                        throw new RuntimeException(e.getMessage());
                    }
                }
            };
            // Add the callback as a transaction callback.
            m_currentTxn.addCallback(callback);
            // Returns at once, skipping the rest of the dispatch and the final flag restore, so
            // the element stays marked as handled.
            return;

        }
        if (pName.equals("definitionfile"))
        {
            // With compName the component is loaded through the component
            // registry; otherwise the definition file given by resourceName
            // or pathName is parsed.
            final String resourceName = getAttributeNoErr(pAttributes, pName, "resourceName");
            // At least one of resourceName, pathName or compName must be present. compName and
            // pathName may not be empty, and a componentKM needs a valid compName other than
            // "ALL"; for example compName="X" with componentKM="" is rejected.
            final String pathName = getAttributeNoErr(pAttributes, pName, "pathName");
            final String compName = getAttributeNoErr(pAttributes, pName, "compName");
            final String workDir = getAttributeNoErr(pAttributes, pName, "workDir");
            final String componentKM = getAttributeNoErr(pAttributes, pName, "componentKM");

            if (resourceName != null || compName != null || pathName != null)
            {
                if (compName != null && compName.equals(""))
                {
                    throw new SAXException("The parameter compName cannot be an emptry String.");
                }
                if (pathName != null && pathName.equals(""))
                {
                    throw new SAXException("The parameter pathName cannot be an empty String.");
                }
                if (componentKM != null)
                {
                    if (componentKM.equals(""))
                    {
                        throw new SAXException(
                                "The parameter componentKM cannot be an empty String.");
                    }
                    if (compName == null || compName.equals("") || compName.equals(ALLCOMPONENTS))
                    {
                        throw new SAXException("The parameter compName must be Valid.");
                    }
                }
                // pathName is not null, then check if it's valid path
                if (pathName != null)
                {
                    // pathName must exist on disk. With compName it is the directory where
                    // components are looked up, otherwise it is the XML file to parse, and the
                    // error message names which of the two was expected.
                    File f = new File(pathName);
                    if (!f.exists())
                    {
                        String dirOrFile = compName != null ? "directory." : "xml file.";
                        String errorMsg = "The pathName " + pathName + " must be a valid "
                                + dirOrFile;
                        throw new SAXException(errorMsg);
                    }
                }
            } else
            {
                throw new SAXException("The xmlfile element must have either a resourceName or compName attribute.");
            }

            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            final ITransactionCallback callback = new ITransactionCallback()
            {
                public Object doInTransaction(ITransactionStatus pStatus)
                {
                    m_txnLocatorInfo = locInfo; // Set the locator for
                                                // tracking
                    if (compName != null)
                    {
                        try
                        {
                            ComponentRegistryService serviceInstance = ComponentRegistryService
                                    .getInstance(getAdapter());
                            serviceInstance.setOdiInstance(getETLHelper().getOdiInstance()); // inject
                                                                                             // the
                                                                                             // odi
                                                                                             // instance
                            serviceInstance.setComponentExtractedDirectory(workDir);
                            serviceInstance.setComponentLookupDirectory(pathName);
                            serviceInstance.loadMapComponents(compName, componentKM);
                        } catch (RuntimeException e)
                        {
                            JAVA_LOGGER.log(Level.SEVERE,
                                    "Cannot proceed with Registration due to Errors", e);
                            throw new RuntimeException(e);
                        } catch (Exception e)
                        {
                            JAVA_LOGGER.log(Level.WARNING, "", e);
                        }
                        return null;
                    }

                    // resourceName takes precedence over pathName when both are present.
                    // Class.getResourceAsStream resolves a name without a leading slash relative
                    // to this class's package, so the class loader lookup is tried next for names
                    // given from the classpath root.
                    InputStream xmlStream = null;
                    if (resourceName != null)
                    {
                        // get the input stream (by XML file name)
                        xmlStream = this.getClass().getResourceAsStream(resourceName);
                        // if not found, do another look up
                        if (xmlStream == null)
                        {
                            xmlStream = this.getClass().getClassLoader()
                                    .getResourceAsStream(resourceName);
                        }
                        if (xmlStream == null)
                        {
                            throw new RuntimeException("The xml file resource is not found: "
                                    + resourceName);
                        }
                    } else
                    {
                        // Only reached with a pathName, since the earlier validation requires one
                        // of the three attributes and compName returned already.
                        File xmlFile = new File(pathName);
                        try
                        {
                            xmlStream = new FileInputStream(xmlFile);
                        } catch (FileNotFoundException e)
                        {
                            e.printStackTrace();
                            throw new RuntimeException("The xml file is not found: " + pathName);
                        }
                    }
                    // The public id carries the resource or path name so the definition parser can
                    // identify the source it is reading.
                    InputSource xmlSource = new InputSource(xmlStream);
                    // identify the source by its resource or path name
                    xmlSource.setPublicId(resourceName == null ? pathName : resourceName);
                    // call parser
                    DefinitionParser.getInstance(getAdapter(), true).parseXML(xmlSource);
                    return null;
                }
            };
            // Add the callback as a transaction callback.
            m_currentTxn.addCallback(callback);
        } else if (pName.equals("upgrademapping"))
        {
            // Upgrades the usages of the named component type in the given
            // mapping, using the component definitions found in searchPath.
            final String compName = getAttributeNoErr(pAttributes, pName, "compName") == null ? null
                    : getAttributeNoErr(pAttributes, pName, "compName").trim();
            String searchPath = getAttributeNoErr(pAttributes, pName, "searchPath");
            final String searchDir = searchPath == null ? null : searchPath.trim();
            final String mappingName = getAttributeNoErr(pAttributes, pName, "mappingName");

            if (compName == null)
            {
                throw new SAXException("The 'upgrademapping' element must have a compName attribute.");
            }
            if (compName.trim().equals(""))
            {
                throw new SAXException("The parameter compName cannot be an emptry String.");
            }
            if (mappingName == null)
            {
                throw new SAXException("The 'upgrademapping' element must have a mappingName attribute.");
            }
            // A non-empty mappingName must match, case-sensitively, the name of some Mapping or,
            // failing that, some ReusableMapping in the repository; both are found by scanning
            // findAll. An empty mappingName passes this check without a lookup.
            if (mappingName != null && mappingName.isEmpty() == false)
            {
                boolean found = false;

                IMappingFinder finder = (IMappingFinder)getAdapter().getEntityManager().getFinder(Mapping.class);
                Collection<Mapping> mappings = finder.findAll();
                for (Mapping mapping : mappings)
                {
                    if (mapping.getName().equals(mappingName))
                    {
                        found = true;
                        break;
                    }
                }
                if (found == false)
                {
                    IReusableMappingFinder rmFinder = (IReusableMappingFinder)getAdapter().getEntityManager()
                                .getFinder(ReusableMapping.class);
                    Collection<ReusableMapping> rms = rmFinder.findAll();
                    for (ReusableMapping rm : rms)
                    {
                        if (rm.getName().equals(mappingName))
                        {
                            found = true;
                            break;
                        }
                    }                            
                }

                if (found == false)
                {
                    throw new SAXException(
                            "Invalid parameter mappingName: cannot find mapping named"
                            + " '" + mappingName + "' in repository.");
                }
            }
            // searchPath is trimmed, must not be empty and must be an existing directory; the
            // error message shows the untrimmed value.
            if (searchDir != null)
            {
                if (searchDir.equals(""))
                {
                    throw new SAXException(
                            "The parameter searchPath cannot be an empty String.");
                }
                File f = new File(searchDir);
                if (f.exists() == false || f.isDirectory() == false)
                {
                    throw new SAXException("The searchPath: '" + searchPath
                            + "' is not a valid directory.");
                }
            }

            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            final ITransactionCallback callback = new ITransactionCallback()
            {
                public Object doInTransaction(ITransactionStatus pStatus)
                {
                    m_txnLocatorInfo = locInfo; // Set the locator for
                                                // tracking
                    try
                    {
                        boolean found = false;
                        ComponentRegistryService registryService = ComponentRegistryService
                                .getInstance(getAdapter());
                        registryService.setOdiInstance(getETLHelper().getOdiInstance()); // inject
                                                                                         // the
                                                                                         // odi
                                                                                         // instance
                        registryService.setComponentLookupDirectory(searchDir);
                        // Lists the component definitions found in the search directory and
                        // upgrades the usages in the named mapping for every one whose name
                        // matches compName ignoring case, so several matches each run an upgrade.
                        List<OdiComponent> comps = registryService.getMapComponentsFromJar();
                        for (OdiComponent compInJar : comps)
                        {
                            if (compName.equalsIgnoreCase(compInJar.getName())) // yes,
                                                                                // case
                                                                                // insensitive
                            {
                                found = true;
                                registryService.getCompUpgService().upgradeComponentTypeUsages(compInJar, mappingName);
                            }
                        }
                        // No matching definition raises a RuntimeException; it is caught by the
                        // RuntimeException handler below, logged as severe and wrapped once more.
                        if (found == false)
                        {
                            throw new RuntimeException(
                                    "Invalid 'compName' or cannot find component definition for '"
                                            + compName + "'.");
                        }
                    } catch (RuntimeException e)
                    {
                        JAVA_LOGGER.log(Level.SEVERE,
                                "Cannot proceed with registration due to errors", e);
                        throw new RuntimeException(e);
                    } catch (Exception e)
                    {
                        JAVA_LOGGER.log(Level.WARNING, "", e);
                    }

                    return null;
                }
            };

            // Add the callback as a transaction callback.
            m_currentTxn.addCallback(callback);
        } else if (pName.equals("ekm"))
        {
            // An ekm must sit under a project or design element.
            assertTxn(pName);
            this.assertProcessingParents(pName, new String[] { "project", "design" });

            final String name = getAttribute(pAttributes, pName, "name");
            final String variableDefText = getAttributeNoErr(pAttributes, pName, "variableDefText");
            final String version = getAttributeNoErr(pAttributes, pName, "version");
            final String isDefault = getAttributeNoErr(pAttributes, pName, "isDefault");
            // multiConnect is read as required, so its value can be compared without a null check
            // in the callback.
            final String multiConnect = getAttribute(pAttributes, pName, "multiConnect");
            final String sourceTechnoStr = getAttributeNoErr(pAttributes, pName,
                    new String[] { "sourceTechno", "sourceTechnoCode" });
            final String targetTechnoStr = getAttributeNoErr(pAttributes, pName,
                    new String[] { "targetTechno", "targetTechnoCode" });
            final String generateMTI = getAttributeNoErr(pAttributes, pName, "generateMTI");
            final String isSeededStr = getAttributeNoErr(pAttributes, pName, "isSeeded");
            boolean isSeeded = "TRUE".equalsIgnoreCase(isSeededStr);
            final String globalId = getAttributeNoErr(pAttributes, pName, "globalId");

            m_currentKMName = name;
            // When global ids are required, a KM without one is rejected while parsing, before any
            // callback is queued.
            if (isGlobalIdRequired() && globalId == null)
            {
                throw new SAXException("A seeded global id is required for seeded KM definition: " + name);
            }

            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            final ITransactionCallback callback = new ITransactionCallback()
            {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus)
                {
                    m_txnLocatorInfo = locInfo; // Set the locator for tracking

                    // Looks the EKM up by project, name and global id; only when that fails is it
                    // found or created and persisted. A KM found through its global id under
                    // another name is renamed to the script's name.
                    m_currentEKM = getETLHelper().findEKM(m_currentProject,
                            name, globalId);
                    if (m_currentEKM == null)
                    {
                        m_currentEKM = getETLHelper()
                                .findOrCreateEKM(m_currentProject, name, globalId);
                        getAdapter().persist(m_currentEKM);
                    } else
                    {
                        if (!name.equals(m_currentEKM.getName()))
                        {
                            // change name, to match ID
                            m_currentEKM.setName(name);
                        }
                    }
                    m_currentKM = m_currentEKM;

                    if (version != null)
                    {
                        m_currentEKM.setKMBuildNumber(version);
                    }

                    // isSeeded is applied only when the attribute is present, but any globalId
                    // marks the KM seeded and records its name as a seeded KM, whatever isSeeded
                    // says.
                    if (isSeededStr != null)
                    {
                        m_currentEKM.setIsSeeded(isSeeded);
                        if (isSeeded == true)
                        {
                            GlobalObjectHelper.addSeededComponentKMName(m_currentEKM.getName());
                        }
                    }
                    if (globalId != null)
                    {
                        m_currentEKM.setGlobalId(globalId);
                        m_currentEKM.setIsSeeded(true);
                        GlobalObjectHelper.addSeededComponentKMName(m_currentEKM.getName()); 
                    }
                    // An absent isDefault gives false, because equalsIgnoreCase returns false for
                    // null; multiConnect is always present here.
                    m_currentEKM.setDefaultKM("TRUE".equalsIgnoreCase(isDefault));
                    m_currentEKM.setMultiConnectionSupported(multiConnect.equalsIgnoreCase("TRUE"));
                    if (sourceTechnoStr != null)
                    {
                        OdiTechnology sourceTechno = getETLHelper()
                                .findTechnology(sourceTechnoStr);
                        if (sourceTechno != null)
                        {
                            m_currentEKM.setDefaultSourceTechnology(sourceTechno);
                        }
                    }
                    if (targetTechnoStr != null)
                    {
                        OdiTechnology targetTechno = getETLHelper()
                                .findTechnology(targetTechnoStr);
                        if (targetTechno != null)
                        {
                            m_currentEKM.setDefaultTargetTechnology(targetTechno);
                        }
                    }

                    if (variableDefText != null)
                    {
                        m_currentEKM.setVariableDefScriptText(variableDefText);
                    }
                    if (generateMTI != null)
                    {
                        m_currentEKM.setGenerateMTI(generateMTI
                                .equalsIgnoreCase("TRUE"));
                    }
                    // Now, get the top level lines, we'll start looking for
                    // the lines to find with these.
                    m_unusedComponentKMLines = m_currentEKM.getTopLevelLines();

                    return null;
                }
            };
            m_currentTxn.addCallback(callback);

        } else if (pName.equals("ekmline") || pName.equals("componentkmline"))
        {
            assertTxn(pName);
            // Lines may only appear inside an ekm or componentkm element, whose callback sets
            // m_currentKM for the line callback to use.
            this.assertProcessingParents(pName, new String[] { "ekm",
                    "componentkm" });

            final String name = getAttribute(pAttributes, pName, "name");
            final String lineType = getAttribute(pAttributes, pName, "lineType");
            final String lineClassName = getAttributeNoErr(pAttributes, pName,
                    "lineClassName");
            final String variableDefText = getAttributeNoErr(pAttributes, pName,
                    "variableDefText");
            final String ignoreError = getAttributeNoErr(pAttributes, pName,
                    "ignoreError");
            final String executionOptionStr = getAttributeNoErr(pAttributes, pName,
                    "executeOptionType");
            final String alwaysGenerated = getAttributeNoErr(pAttributes, pName,
                    "alwaysGenerated");
            final String subtypes = getAttributeNoErr(pAttributes, pName, "subtypes");
            final String generationConditions = getAttributeNoErr(pAttributes, pName,
                    "generationConditions");
            final String temporaryIndexLocation = getAttributeNoErr(pAttributes, pName,
                    "temporaryIndexLocation");
            final String generateIfJournalizedSourceStr = getAttributeNoErr(pAttributes, pName,
                    "generateIfJournalizedSource");
            final String order = getAttributeNoErr(pAttributes, pName, "order"); 
            final String globalId = getAttributeNoErr(pAttributes, pName,
                    "globalId");
            final String referenceLine = getAttributeNoErr(pAttributes, pName,
                    "referenceLine"); // qualified line name (km.line)
            final String logCounter = getAttributeNoErr(pAttributes, pName,
                    "logCounter");
            final String useBaseOrderStr = getAttributeNoErr(pAttributes, pName,
                    "useBaseOrder");

            // As for KMs, a missing globalId is rejected during parsing when global ids are
            // required.
            if (isGlobalIdRequired() && globalId == null)
            {
                throw new SAXException("A seeded global id is required for seeded KM line: " + name);
            }

            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            final ITransactionCallback callback = new ITransactionCallback()
            {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus)
                {
                    m_txnLocatorInfo = locInfo; // Set the locator for tracking
                    ComponentKMLine sameLine = null;

                    // A candidate whose global id equals globalId wins and stops the search;
                    // otherwise the first candidate with the same name is kept. For example,
                    // candidates A (id G1, name X) and B (name Y) with name=Y and globalId=G1 pick
                    // A.
                    for (ComponentKMLine unusedLine : m_unusedComponentKMLines)
                    {
                        if (globalId != null
                                && unusedLine.getGlobalId().equals(globalId))
                        {
                            sameLine = unusedLine;
                            break;
                        } else if (sameLine == null
                                && unusedLine.getName().equals(name))
                        {
                            sameLine = unusedLine;
                        }
                    }
                    // Giving the matched line the script's global id lets the following
                    // find-or-create call find it by that id, so a renamed line keeps its
                    // identity.
                    if (sameLine != null && globalId != null)
                    {
                        // we found a line in the KM with this name and now
                        // need to set its global ID
                        callSetGlobalId(sameLine, globalId);
                        // Note, code further down will find this by global ID
                    }
                    m_currentComponentKMLine = (ComponentKMLine) getETLHelper()
                            .findOrCreatComponentKMLine(m_currentKM,
                                    lineClassName, name, globalId);
                    if (globalId != null)
                    {
                        // this should now find the pre-existing line from the
                        // pre-existing KM
                        callSetGlobalId(m_currentComponentKMLine, globalId);
                    }                    
                    String fullName = m_currentComponentKMLine
                            .getComponentKM().getName()
                            + "." + m_currentComponentKMLine.getName();
                    // The reused line is no longer a leftover and so is not deleted when the KM
                    // element ends.
                    m_unusedComponentKMLines.remove(m_currentComponentKMLine);
                    m_currentComponentKMLine.setLineType(lineType);
                    if (name != null
                            && !m_currentComponentKMLine.getName().equals(name))
                    {
                        m_currentComponentKMLine.setName(name);
                    }

                    if (ignoreError != null)
                    {
                        m_currentComponentKMLine.setIgnoreError(ignoreError
                                .equalsIgnoreCase("TRUE"));
                    }
                    // executeOptionType must name an ExecuteOptions constant. alwaysGenerated is
                    // applied afterwards and wins: executeOptionType=CONDITIONAL with
                    // alwaysGenerated=true ends as ALWAYS.
                    if (executionOptionStr != null)
                    {
                        OdiProcedureLine.ExecuteOptions execOption = executionOptionStr == null ? OdiProcedureLine.ExecuteOptions.CONDITIONAL
                                : OdiProcedureLine.ExecuteOptions.valueOf(executionOptionStr);
                        m_currentComponentKMLine.setExecutionOptionType(execOption);
                    }
                    if (alwaysGenerated != null)
                    {
                        if (alwaysGenerated.equalsIgnoreCase("TRUE"))
                        {
                            m_currentComponentKMLine
                                    .setExecutionOptionType(OdiProcedureLine.ExecuteOptions.ALWAYS);
                        } else
                        {
                            m_currentComponentKMLine
                                    .setExecutionOptionType(OdiProcedureLine.ExecuteOptions.CONDITIONAL);
                        }
                    }
                    // Each comma-separated name is looked up as an option of m_currentKM exactly
                    // as split, without trimming; names that match no option are skipped without
                    // error.
                    if (generationConditions != null)
                    {
                        String[] generationCondArray = generationConditions.split(",");
                        if (generationCondArray != null && generationCondArray.length > 0)
                        {
                            for (String generationCond : generationCondArray)
                            {
                                oracle.odi.domain.project.IProcedureOption opt = (oracle.odi.domain.project.IProcedureOption) m_currentKM
                                        .getProcedureOption(generationCond);
                                if (opt != null)
                                {
                                    m_currentComponentKMLine.addGenerationConditionOption(opt);
                                }
                            }
                        }
                    }
                    if (m_currentComponentKMLine != null)
                    {
                        // A reused line keeps its old text and commands, so they are cleared
                        // before being rebuilt from attributes, variableDefText CDATA and the
                        // proclinecmd end callbacks.
                        m_currentComponentKMLine.setVariableDefScriptText("");
                        m_currentComponentKMLine.setOnSourceCommand(null);
                        m_currentComponentKMLine.setOnTargetCommand(null);
                        if (variableDefText != null)
                        {
                            m_currentComponentKMLine
                                    .setVariableDefScriptText(variableDefText);
                        }
                        if (subtypes != null)
                        {
                            m_currentComponentKMLine.setSubtypes(subtypes);
                        }
                        if (temporaryIndexLocation != null)
                        {
                            m_currentComponentKMLine.setTemporaryIndexLocationByString(temporaryIndexLocation);
                        }
                        // generateIfJournalizedSource defaults to false. An IKM line stores it as
                        // its staging-area flag with the interface flag set to false, an LKM line
                        // stores it as its source-set flag, and other line types ignore it.
                        boolean generateIfJournalizedSource = false;
                        if (generateIfJournalizedSourceStr != null)
                        {
                            generateIfJournalizedSource = generateIfJournalizedSourceStr
                                    .equalsIgnoreCase("true");
                        }
                        // logCounter must be the exact name of a LogCounter constant; anything
                        // else throws from valueOf.
                        if (logCounter != null)
                        {
                            m_currentComponentKMLine
                                    .setLogCounter(OdiProcedureLine.LogCounter
                                            .valueOf(logCounter));
                        }
                        if (m_currentComponentKMLine instanceof OdiIKMLine)
                        {
                            OdiIKMLine ikmLine = (OdiIKMLine) m_currentComponentKMLine;
                            ikmLine.setGeneratedIfJrnTableInInterface(false);
                            ikmLine.setGeneratedIfJrnTableInStagingArea(generateIfJournalizedSource);
                        } else if (m_currentComponentKMLine instanceof OdiLKMLine)
                        {
                            OdiLKMLine lkmLine = (OdiLKMLine) m_currentComponentKMLine;
                            lkmLine.setGeneratedIfJrnTableInSourceSet(generateIfJournalizedSource);
                        }
                        // Order should be included in the line creation,
                        // so search for it. If it is not specified,
                        // we will remember it, then sort it later,
                        // so they sort in the place that they were found.
                        if (order != null && !order.isEmpty())
                        {
                            try
                            {
                                m_currentComponentKMLine.setOrder(Integer
                                        .valueOf(order));
                            } catch (NumberFormatException e)
                            {
                                // Ok.. just don't set it.
                            }
                        } else
                        {
                            if (useBaseOrderStr == null 
                                    || "false".equalsIgnoreCase(useBaseOrderStr)) // implied false, when skipped
                            {
                                // add the line to the list of lines we need
                                // to sort. they need to be added in the order
                                // they were found
                                m_noOrderComponentKMLines.add(m_currentComponentKMLine);
                            }
                        }
                        // referenceLine has the form KM.LINE and must split into exactly two
                        // parts, so "LKM A.Load" gives KM "LKM A" and line "Load", while a KM name
                        // containing a period fails the assertion.
                        if (referenceLine != null && !referenceLine.isEmpty())
                        {
                            String[] kmParts = referenceLine.split("\\."); // escape the reg x period!
                            Assert.isTrue(kmParts.length == 2,
                                    Messages.ERR_INVALID_QUALIFIED_KM_NAME,
                                    new Object[] { referenceLine });

                            String referenceKMName = kmParts[0];
                            String referenceKMLineName = kmParts[1];
                            // The referenced KM is found by name alone, and every line of it,
                            // including nested ones, is searched for the line name; the first
                            // match becomes the included line.
                            ComponentKM referenceKM = getETLHelper().findComponentKM(null,
                                    referenceKMName, null, null);
                            Assert.notNull(referenceKM,
                                    Messages.ERR_KM_NOT_FOUND,
                                    new Object[] { referenceKMName });

                            // Search for all lines in the referenced KM
                            List<ComponentKMLine> lines = referenceKM
                                    .getAllLines(true);
                            ComponentKMLine referenceKMLine = null;
                            for (ComponentKMLine line : lines)
                            {
                                if (line.getName().equals(referenceKMLineName))
                                {
                                    referenceKMLine = line;
                                    m_currentComponentKMLine.setIncludedKMLine(line);
                                    // With useBaseOrder=true and no order, the line's own order is
                                    // set to 0. With an empty order it is set to 0 only when the
                                    // base line's order is above 0.
                                    if (useBaseOrderStr != null 
                                            && "true".equalsIgnoreCase(useBaseOrderStr))
                                    {
                                        if (order == null || (order.isEmpty() && line.getOrder() > 0) )
                                        {
                                            m_currentComponentKMLine.setOrder(0);
                                        }
                                    }
                                    break;
                                }
                            }
                            // A reference that names no existing line fails here, after the search
                            // loop.
                            Assert.notNull(referenceKMLine,
                                    Messages.ERR_KM_LINE_NOT_FOUND,
                                    new Object[] { referenceKMLineName });
                        }
                    }
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);

        }
        else if (pName.equals("proclinecmd"))
        {
            // A command belongs inside a line element. Its start callback only empties the
            // expression buffer; the command is built in the end callback once all CDATA has been
            // collected.
            assertTxn(pName);
            this.assertProcessingParents(pName, new String[] {
                    "ekmline", "componentkmline" });

            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            final ITransactionCallback callback = new ITransactionCallback()
            {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus)
                {
                    m_txnLocatorInfo = locInfo; // Set the locator for tracking
                    try
                    {
                        if (m_currentExpressionTextBuffer != null)
                        {
                            m_currentExpressionTextBuffer.setLength(0);
                        }
                        
                        return null;
                    } catch (Exception ex)
                    {
                        throw new RuntimeException(ex);
                    }
                }
            };
            m_currentTxn.addCallback(callback);

        } else if (pName.equals("componentkm"))
        {
            // A componentkm sits under a project or design element, like an ekm.
            assertTxn(pName);
            this.assertProcessingParents(pName, new String[] { "project", "design" });

            // CDATA text within the element may add to the
            // variableDefText, classDeclarationText and templateText.
            final String name = getAttribute(pAttributes, pName, "name");
            final String componentType = getAttribute(pAttributes, pName, "componentType");
            final String description = getAttributeNoErr(pAttributes, pName,
                    "description");
            final String baseComponentKMName = getAttributeNoErr(pAttributes, pName,
                    "baseComponentKM"); // Needs to exist already
            final String integrationType = getAttributeNoErr(pAttributes, pName,
                    "integrationType"); // defaults to Select if not set
            final String targetTechnoStr = getAttributeNoErr(pAttributes, pName,
                    new String[] { "techno","technoCode","targetTechno", "targetTechnoCode" });
            final String sourceTechnoStr = getAttributeNoErr(pAttributes, pName,
                    new String[] { "sourceTechno", "sourceTechnoCode" });
            final String sourceLanguageStr = getAttributeNoErr(pAttributes, pName,
                    new String[] { "sourceLanguage", "sourceLanguageCode" });
            final String targetLanguageStr = getAttributeNoErr(pAttributes, pName,
                    new String[] { "targetLanguage", "targetLanguageCode" });
            final String delegateScriptText = getAttributeNoErr(pAttributes, pName, "delegateScriptText");
            final String variableDefText = getAttributeNoErr(pAttributes, pName,
                    "variableDefText");
            final String importText = getAttributeNoErr(pAttributes, pName,
                    "classDeclarationText");
            final String delegateStaticClassName = getAttributeNoErr(pAttributes, pName,
                    new String[] { "delegateStaticClassName", "delegateClassName" });
            final String delegateGroovyClassFilePath = getAttributeNoErr(pAttributes, pName,
                    "delegateGroovyClassFilePath");
            final String expectedASTClass = getAttributeNoErr(pAttributes, pName,
                    "expectedASTClass");
            final String autoGenerateLoadingTask = getAttributeNoErr(pAttributes, pName,
                    "autoGenerateLoadingTask");
            final String producedASTClass = getAttributeNoErr(pAttributes, pName,
                    "producedASTClass");
            // At least one of expectedASTClass and producedASTClass is required; asking
            // getAttribute for both names reports the missing attribute.
            if (producedASTClass == null && expectedASTClass == null)
            {
                getAttribute(pAttributes, pName, new String[] { "expectedASTClass", "producedASTClass" }); // fails,
                                                                                             // since
                                                                                             // one
                                                                                             // of
                                                                                             // these
                                                                                             // is
                                                                                             // required
            }
            final String subtype = getAttributeNoErr(pAttributes, pName, new String[] { "subtype", "subType" });
            final String kmTypeStr = getAttributeNoErr(pAttributes, pName, "kmType");
            final String processingTypeStr = getAttributeNoErr(pAttributes, pName,
                    "processingType");
            final String LKMTypeStr = getAttributeNoErr(pAttributes, pName, "lkmType");
            final String isDefaultStr = getAttributeNoErr(pAttributes, pName, "isDefault");
            final String isSeededStr = getAttributeNoErr(pAttributes, pName, "isSeeded");
            boolean isSeeded = "TRUE".equalsIgnoreCase(isSeededStr);
            final String globalId = getAttributeNoErr(pAttributes, pName, "globalId");
            final String generateMTI = getAttributeNoErr(pAttributes, pName, "generateMTI");
            getAttributeNoErr(pAttributes, pName, "supportsMultiConnect");
            final String isHiddenStr = getAttributeNoErr(pAttributes, pName, "isHidden");
            final String useSubtypeForInheritanceStr = getAttributeNoErr(pAttributes, pName, "useSubtypeForInheritance");
            m_currentKMName = name;
            if (isGlobalIdRequired() && globalId == null)
            {
                throw new SAXException("A seeded global id is required for seeded KM definition: " + name);
            }

            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            final ITransactionCallback callback = new ITransactionCallback()
            {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus)
                {
                    m_txnLocatorInfo = locInfo; // Set the locator for tracking
                    // A new description buffer is made for every component KM, so description text
                    // of an earlier KM never carries over.
                    currentComponentKMDescription = new StringBuffer();
                    try
                    {
                        if (name.indexOf("LKM Hive to File Direct") >= 0)
                        {
                            int i = 0;
                        }
                        m_currentComponentKM = null;
                        // An explicit kmType wins. Otherwise componentType "AP" gives LKM unless
                        // processingType is "NONE", and everything else stays COMPONENT_KM; for
                        // example componentType=AP with no processingType gives LKM.
                        IKnowledgeModule.KMType kmType = IKnowledgeModule.KMType.COMPONENT_KM;
                        if (kmTypeStr != null)
                        {
                            kmType = IKnowledgeModule.KMType.valueOf(kmTypeStr);
                        } else if (!"NONE".equals(processingTypeStr))
                        {
                            if (componentType.equals("AP"))
                            {
                                kmType = IKnowledgeModule.KMType.LKM;
                            }
                        }

                        m_currentComponentKM = getETLHelper().findComponentKM(
                                m_currentProject, name, globalId, kmType);
                        
                        // A KM found under the same name or id but of another type is discarded,
                        // so the find-or-create call that follows works with the requested type.
                        if (m_currentComponentKM != null // we found one..
                                && kmType != m_currentComponentKM.getKMType()) // types do
                                                                               // not
                                                                               // match..
                                                                               // reject
                                                                               // it
                        {
                            m_currentComponentKM = null;
                        }
                        if (m_currentComponentKM == null)
                        {
                            m_currentComponentKM = getETLHelper()
                                    .findOrCreateComponentKM(m_currentProject,
                                            name, globalId, kmType);
                            getAdapter().persist(m_currentComponentKM);
                        } else
                        {
                            if (!name.equals(m_currentComponentKM.getName()))
                            {
                                // change name, to match ID
                                m_currentComponentKM.setName(name);
                            }
                        }

                        // Name lists from the previous KM are cleared here, so the removal checks
                        // at this KM's end only see names listed inside this element.
                        m_currentSeededProcedureOptionNames.clear();
                        m_currentSeededProcedureOptionGroupNames.clear();
                        m_currentSeededProcedureOptionNamesInGroup.clear();

                        if (isSeededStr != null)
                        {
                            m_currentComponentKM.setIsSeeded(isSeeded);
                            if (isSeeded == true)
                            {
                                GlobalObjectHelper.addSeededComponentKMName(m_currentComponentKM.getName());
                            }
                        }
                        // A globalId marks the KM seeded and records its name, just like
                        // isSeeded=true.
                        if (globalId != null)
                        {
                            callSetGlobalId(m_currentComponentKM, globalId);
                            m_currentComponentKM.setIsSeeded(true);
                            GlobalObjectHelper.addSeededComponentKMName(m_currentComponentKM.getName()); 
                        }
                        if (description != null)
                        {
                            currentComponentKMDescription.append(description);
                        }
                        // An explicit isHidden wins; otherwise the KM is hidden when the isSeeded
                        // attribute is true. A KM made seeded only through its globalId stays
                        // visible unless isHidden says otherwise.
                        if (isHiddenStr != null)
                        {
                            m_currentComponentKM.setIsHidden(
                                    "TRUE".equalsIgnoreCase(isHiddenStr));
                        } else if (isSeeded == true)
                        {
                            m_currentComponentKM.setIsHidden(true);
                        } else
                        {
                            m_currentComponentKM.setIsHidden(false);
                        }
                        if (useSubtypeForInheritanceStr != null)
                        {
                            m_currentComponentKM.setIsSubtypeUsedForInheritance(
                                    "TRUE".equalsIgnoreCase(useSubtypeForInheritanceStr));
                        } else 
                        {   // defaults to true when the attribute is absent
                            m_currentComponentKM.setIsSubtypeUsedForInheritance(true);
                        }                        
                        m_currentComponentKM.setComponentType(componentType);
                        // The base KM must already exist in the KM's own project; if it does not,
                        // the SAXException is wrapped in a RuntimeException by the catch below.
                        if (baseComponentKMName != null)
                        {
                            ComponentKM baseComponentKM = getETLHelper()
                                    .findComponentKM(m_currentComponentKM.getProject(),
                                            baseComponentKMName, null, null);
                            if (baseComponentKM == null)
                            {
                                throw new SAXException(
                                        "A base component KM is specified for KM, but it is not found.  KM: "
                                                + m_currentComponentKM.getName()
                                                + " Base KM: "
                                                + baseComponentKMName);

                            }
                            m_currentComponentKM.setBaseComponentKM(baseComponentKM);
                        }

                        if (generateMTI != null)
                        {
                            m_currentComponentKM.setGenerateMTI(generateMTI.equalsIgnoreCase("TRUE"));
                        }
                        // wipe these out, in case we are overwriting a KM that
                        // is being changed.
                        m_currentComponentKM.setVariableDefScriptText("");
                        // Existing script texts are emptied before the attributes and CDATA add
                        // the new text back.
                        m_currentComponentKM.setClassDeclarationText("");
                        m_currentComponentKM.setDelegateScriptText("");
                        m_currentKM = m_currentComponentKM;
                        // An absent integrationType gives "SELECT".
                        m_currentComponentKM.setIntegrationType(integrationType == null ? "SELECT" : integrationType);

                        if (subtype != null)
                        {
                            m_currentComponentKM.setSubtype(subtype);
                        }
                        // With a target technology, the target language is the implementation
                        // whose name equals targetLanguage or, without that attribute, the
                        // technology's default one. A technology code that finds nothing changes
                        // neither value.
                        if (targetTechnoStr != null)
                        {
                            OdiTechnology techno = getETLHelper()
                                    .findTechnology(targetTechnoStr);
                            if (techno != null)
                            {
                                m_currentComponentKM.setTargetTechnology(techno);

                                if (targetLanguageStr != null)
                                {
                                    ILanguage languageImpl;
                                    for (Iterator<ILanguage> iter = techno
                                            .getLanguageImpls().iterator(); iter
                                            .hasNext();)
                                    {
                                        languageImpl = iter.next();
                                        if (targetLanguageStr.equals(languageImpl
                                                .getName()))
                                        {
                                            m_currentComponentKM
                                                    .setTargetLanguage(((OdiLanguageImpl) languageImpl)
                                                            .getOverriddenLanguage());
                                            break;
                                        }
                                    }
                                } else
                                {
                                    ILanguage langImpl = techno
                                            .getDefaultLanguageImpl();
                                    if (langImpl != null)
                                    {
                                        m_currentComponentKM
                                                .setTargetLanguage(((OdiLanguageImpl) langImpl)
                                                        .getOverriddenLanguage());
                                    }
                                }
                            }
                        } else
                        {
                            // reset the values, in case we are running into a
                            // pre-existing old KM
                            m_currentComponentKM.setDefaultTargetTechnology(null);
                            m_currentComponentKM.setTargetLanguage(null);

                        }
                        // A found source technology makes every KM other than an XKM support
                        // multiple connections, and the source language is chosen the same way as
                        // the target language.
                        if (sourceTechnoStr != null)
                        {
                            OdiTechnology sourceTechno = getETLHelper()
                                    .findTechnology(sourceTechnoStr);
                            if (sourceTechno != null)
                            {
                                if (IKnowledgeModule.KMType.XKM != m_currentComponentKM.getKMType())
                                {
                                    m_currentComponentKM.setMultiConnectionSupported(true);
                                }
                                m_currentComponentKM.setSourceTechnology(sourceTechno);

                                if (sourceLanguageStr != null)
                                {
                                    ILanguage languageImpl;
                                    for (Iterator<ILanguage> iter = sourceTechno
                                            .getLanguageImpls().iterator(); iter
                                            .hasNext();)
                                    {
                                        languageImpl = iter.next();
                                        if (sourceLanguageStr.equals(languageImpl
                                                .getName()))
                                        {
                                            m_currentComponentKM
                                                    .setSourceLanguage(((OdiLanguageImpl) languageImpl)
                                                            .getOverriddenLanguage());
                                            break;
                                        }
                                    }
                                } else
                                {
                                    ILanguage langImpl = sourceTechno
                                            .getDefaultLanguageImpl();
                                    if (langImpl != null)
                                    {
                                        m_currentComponentKM
                                                .setSourceLanguage(((OdiLanguageImpl) langImpl)
                                                        .getOverriddenLanguage());
                                    }
                                }
                            }
                        } else
                        {
                            // reset the values, in case we are running into a
                            // pre-existing old KM
                            if (m_currentComponentKM.getKMType() != IKnowledgeModule.KMType.XKM)
                            {
                                m_currentComponentKM.setMultiConnectionSupported(true);
                                m_currentComponentKM.setSourceLanguage(null);
                            }
                            m_currentComponentKM.setMultiConnectionSupported(false);
                        }
                        // lkmType and processingType must be exact enum constant names; anything
                        // else makes valueOf throw, and the catch wraps it.
                        if (LKMTypeStr != null)
                        {
                            m_currentComponentKM
                                    .setLKMType(IKnowledgeModule.LKMType.valueOf(LKMTypeStr));
                        }
                        if (processingTypeStr != null)
                        {
                            m_currentComponentKM
                                    .setProcessingType(IKnowledgeModule.ProcessingType.valueOf(processingTypeStr));
                        }
                        // Seeded KMs get generateMTI even without the attribute, which makes it
                        // false; the same rule is applied again further down.
                        if (generateMTI != null || m_currentComponentKM.isSeeded())
                        {
                            m_currentComponentKM.setGenerateMTI("TRUE".equalsIgnoreCase(generateMTI));
                        }

                        if (delegateScriptText != null)
                        {
                            m_currentComponentKM
                                    .setDelegateScriptText(delegateScriptText);
                        }                      

                        if (variableDefText != null)
                        {
                            m_currentComponentKM
                                    .setVariableDefScriptText(variableDefText);
                        }
                        if (importText != null)
                        {
                            m_currentComponentKM
                                    .setClassDeclarationText(importText);
                        }
                        if (autoGenerateLoadingTask != null)
                        {
                            m_currentComponentKM.setAutoGenerateLoadingTask(
                                    "TRUE".equalsIgnoreCase(autoGenerateLoadingTask));
                        } else
                        {
                            m_currentComponentKM.setAutoGenerateLoadingTask(true);
                        }
                        // For seeded KMs these values are written even when absent, so a null
                        // overwrites whatever an older version of the KM held.
                        if (expectedASTClass != null || m_currentComponentKM.isSeeded()) // Seeded
                                                                                         // KMs
                                                                                         // can
                                                                                         // have
                                                                                         // null
                                                                                         // values
                        {
                            m_currentComponentKM
                                    .setExpectedUpstreamASTClassName(expectedASTClass);
                        }
                        if (producedASTClass != null || m_currentComponentKM.isSeeded())
                        {
                            m_currentComponentKM
                                    .setProducedASTClassName(producedASTClass);
                        }
                        if (delegateStaticClassName != null)
                        {
                            m_currentComponentKM
                                    .setDelegateClassName(delegateStaticClassName);
                        }
                        if (delegateGroovyClassFilePath != null 
                                || m_currentComponentKM.isSeeded()) // seeded KMs can have null values here
                        {
                            m_currentComponentKM
                                    .setGroovyDelegateScriptPath(delegateGroovyClassFilePath);
                        }
                        // On a seeded KM an absent isDefault writes false, because
                        // equalsIgnoreCase returns false for null.
                        if (isDefaultStr != null || m_currentComponentKM.isSeeded()) // seeded
                                                                                     // KMs
                                                                                     // can
                                                                                     // have
                                                                                     // null
                                                                                     // values
                                                                                     // here
                        {
                            boolean isDefault = "TRUE"
                                    .equalsIgnoreCase(isDefaultStr);
                            m_currentComponentKM.setDefaultKM(isDefault);
                        }
                        if (generateMTI != null  
                                || m_currentComponentKM.isSeeded()) 
                        {
                            m_currentComponentKM.setGenerateMTI(
                                    "TRUE".equalsIgnoreCase(generateMTI));
                        }
                        // Now, get the top level lines, we'll start looking for
                        // the lines to find with these.
                        m_unusedComponentKMLines = m_currentComponentKM
                                .getTopLevelLines();
                        // The KM becomes the value returned for this element.
                        setReturnValue(m_currentComponentKM);
                        return null;
                    } catch (Exception ex)
                    {
                        throw new RuntimeException(ex);
                    }
                }
            };
            m_currentTxn.addCallback(callback);

        } else if (pName.equals("description"))
        {
            // A description element only checks its parent; its text is collected by characters().
            assertProcessingParents(pName, new String[] { "componentkm" });

        } else if (pName.equals("remove_km"))
        {
            assertTxn(pName);
            this.assertProcessingParents(pName, new String[] { "project", "design" });

            final String name = getAttribute(pAttributes, pName, "name");
            // The type attribute here is spelled "kmtype" and defaults to COMPONENT_KM.
            final String kmTypeStr = getAttributeNoErr(pAttributes, pName, "kmtype");

            if (name == null || name.trim().isEmpty())
            {
                throw new SAXException("Parameter name cannot be null or blank.");
            }

            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            final ITransactionCallback callback = new ITransactionCallback()
            {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus)
                {
                    m_txnLocatorInfo = locInfo; // Set the locator for tracking
                    try
                    {
                        IKnowledgeModule.KMType kmType = IKnowledgeModule.KMType.COMPONENT_KM;
                        if (kmTypeStr != null)
                        {
                            kmType = IKnowledgeModule.KMType.valueOf(kmTypeStr);
                        }
                        // The KM is found by name and type in the current project. A KM with a
                        // project is removed from that project, one without a project through the
                        // global object helper, and a missing KM only produces a warning.
                        m_currentComponentKM = getETLHelper().findComponentKM(
                                m_currentProject, name, null, kmType);
                        if (m_currentComponentKM != null)
                        {
                            if (m_currentComponentKM.getProject() != null)
                            {
                                m_currentComponentKM.getProject().removeComponentKM(m_currentComponentKM);
                            } else
                            {
                                ((GlobalObjectHelper) getAdapter()
                                        .getGlobalObjectHelper())
                                        .removeGlobalKM(m_currentComponentKM);
                            }
                        } else
                        {
                            JAVA_LOGGER.warning("Component KM " + name
                                    + " does not exist in the repository, it cannot be removed.");
                        }
                        return null;
                    } catch (Exception ex)
                    {
                        throw new RuntimeException(ex);
                    }
                }
            };
            m_currentTxn.addCallback(callback);
        } else if (pName.equals("procedureOptionGroup"))
        {
            // Option groups belong directly to a componentkm or ekm element and do not check for a
            // transaction.
            this.assertProcessingParents(pName, new String[] { "componentkm", "ekm" });

            final String name = getAttribute(pAttributes, pName, "name");
            final String globalId = getAttributeNoErr(pAttributes, pName, "globalId");

            if ((isGlobalIdRequired()) && (globalId == null))
            {
                throw new SAXException(
                        "A seeded global id is required for seeded KM procedure option group: " + m_currentKMName + "." + name);
            }

            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            final ITransactionCallback callback = new ITransactionCallback()
            {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus)
                {
                    m_txnLocatorInfo = locInfo; // Set the locator for tracking
                    ProcedureOptionGroup optionGroup = null;                    
                    try
                    {
                        // The group is reused by name or added to m_currentKM. Its upper-cased
                        // name is recorded so the seeded-KM cleanup keeps it, and it becomes the
                        // group for the options that follow.
                        optionGroup = (ProcedureOptionGroup) m_currentKM.getOptionGroup(name);
                        if (optionGroup == null)
                        {
                            optionGroup = (ProcedureOptionGroup) m_currentKM.addOptionGroup(name);
                        } 
                        if (globalId != null && optionGroup instanceof ProcedureOptionGroup)
                        {
                            callSetGlobalId(optionGroup, globalId);
                        }
                        m_currentSeededProcedureOptionGroupNames.add(name.toUpperCase());  

                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        throw new RuntimeException(
                                "can not create procedure otpion group " + e);
                    }                    
                    
                    m_currentOptionGroup = optionGroup;
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);

        } else if (pName.equals("procedureOption"))
        {
            this.assertProcessingParents(pName, new String[] { "componentkm", "ekm",
                    "procedureOptionGroup" });

            getAttributeNoErr(pAttributes, pName, "optionId");
            final String name = getAttribute(pAttributes, pName, "name");
            final String description = getAttributeNoErr(pAttributes, pName, "description");
            final String defaultValueStr = getAttributeNoErr(pAttributes, pName,
                    "defaultValue");
            final String help = getAttributeNoErr(pAttributes, pName, "help");
            final String optionTypeStr = getAttribute(pAttributes, pName, "optionType");
            final String globalId = getAttributeNoErr(pAttributes, pName,
                    "globalId");
            final String choiceOptionValuesStr = getAttributeNoErr(pAttributes, pName,
                    "choiceOptionValues");
            final String conditionExpression = getAttributeNoErr(pAttributes, pName,
                    "conditionExpression");

            // Choice values are converted to a set while parsing and reused both when the option
            // is created and when its default value is set.
            final Set<String> optionValueSet = OptionHelper.convertToSetFormat(choiceOptionValuesStr);

            if ((isGlobalIdRequired()) && (globalId == null))
            {
                throw new SAXException(
                        "A seeded global id is required for seeded KM procedure option: " + m_currentKMName + "." + name);
            }

            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            final ITransactionCallback callback = new ITransactionCallback()
            {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus)
                {
                    m_txnLocatorInfo = locInfo; // Set the locator for tracking
                    currentProcedureOptionHelp = new StringBuffer();
                    try
                    {
                        // A CHECKBOX default is stored as a Boolean parsed from the text, so
                        // "TRUE" becomes true and any other text false; other types keep the
                        // string.
                        Object defaultValue = defaultValueStr;
                        if ("CHECKBOX".equalsIgnoreCase(optionTypeStr)
                                && defaultValueStr != null)
                        {
                            defaultValue = Boolean.parseBoolean(defaultValueStr);
                        }

                        // An unknown optionType name is reported and SHORT_TEXT is used.
                        ProcedureOption.OptionType optType = ProcedureOption.OptionType.SHORT_TEXT;
                        try
                        {
                            optType = ProcedureOption.OptionType.valueOf(optionTypeStr);
                        } catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                        
                        // If we have a global ID, see if this might be
                        // establishing a relationship after a name change.
                        for (IProcedureOption ao : m_currentKM.getProcedureOptions())
                        {
                            ProcedureOption o = (ProcedureOption)ao;
                            if (o.getGlobalId().equals(globalId))
                            {
                                m_currentProcedureOption = o;
                                break;
                            }                            
                        }
                        if (m_currentProcedureOption == null)
                        {
                            m_currentProcedureOption = (ProcedureOption) m_currentKM.getProcedureOption(name);
                        }
                        if (m_currentProcedureOption == null)
                        {
                            m_currentProcedureOption = (ProcedureOption) m_currentKM.addProcedureOption(
                                    name, optType, defaultValue, optionValueSet);
                        } else    // just make sure these values are set.
                        {
                            // An existing option is renamed to the script name and gets the new
                            // default value, and a CHOICE option also gets its allowed values.
                            m_currentProcedureOption.setName(name);
                            if (defaultValue != null)
                            {
                                if (ProcedureOption.OptionType.CHOICE.equals(optType))
                                {
                                    m_currentProcedureOption.setDefaultValue(defaultValue, optionValueSet);
                                } else
                                {
                                    m_currentProcedureOption.setDefaultValue(defaultValue);
                                }
                            }                                           
                            
                        }
                        if (globalId != null && m_currentProcedureOption instanceof ProcedureOption)
                        {
                            callSetGlobalId(m_currentProcedureOption, globalId);                         
                        }             
                        // Every option is assigned to the current group, which is null outside a
                        // procedureOptionGroup, so an option declared outside any group is
                        // detached from its old one.
                        m_currentProcedureOption.setOptionGroup(m_currentOptionGroup);    
                        if (m_currentOptionGroup != null)
                        {
                            m_currentSeededProcedureOptionNamesInGroup.add(name.toUpperCase());
                        }
                        // Every option name is recorded, upper-cased, so the seeded-KM cleanup at
                        // the end of the KM keeps it.
                        m_currentSeededProcedureOptionNames.add(name.toUpperCase()); 
                    } catch (Exception ex)
                    {
                        ex.printStackTrace();
                        throw new RuntimeException(
                                "Cannot create procedure option.", ex);
                    }
                    if (description != null)
                    {
                        m_currentProcedureOption.setDescription(description);
                    }
                    // The help attribute is only buffered; CDATA in a help element is appended to
                    // the same buffer.
                    if (help != null)
                    {
                        // the help text is set when the element ends
                        currentProcedureOptionHelp.append(help);
                    }
                    if (conditionExpression != null)
                    {
                            m_currentProcedureOption.setConditionExpression(conditionExpression);
                    }
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        } else if (pName.equals("help"))
        {
            assertProcessingParents(pName, new String[] { "procedureOption" });

        } else if (pName.equals("variableDefText"))
        {
            // variableDefText is allowed inside KMs and their lines; characters() sends the text
            // to the open line if there is one, otherwise to the component KM.
            assertTxn(pName);
            assertProcessingParents(pName, new String[] { "ekm", "ekmline",
                    "componentkm", "componentkmline" });

            // The text comes from CDATA and is added in characters().
        } else if (pName.equals("expression"))
        {
            // The text is gathered in m_currentExpressionTextBuffer and becomes an Expression when
            // proclinecmd ends.
            assertProcessingParents(pName, new String[] {"proclinecmd"});
            // Built up in CDATA. It will be converted
            // to an expression object in the end-element
            // of proclinecmd.
        } else if (pName.equals("template"))
        {
            assertTxn(pName);
            assertProcessingParents(pName, new String[] { "design" });

        } else if (pName.equals("mapping"))
        {
            assertTxn(pName);
            // A mapping belongs to a folder. The context code is upper-cased, so "dev" and "DEV"
            // name the same context.
            assertProcessingParent(pName, "folder");
            String name = getAttribute(convertedAttrs, pName, "name");
            String description = getAttributeNoErr(convertedAttrs, pName, new String[] { "description", "desc" });
            String contextCodeStr = getAttributeNoErr(convertedAttrs, pName, "contextcode");
            final String contextcode = (contextCodeStr == null) ? null : contextCodeStr.toUpperCase();
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            final ITransactionCallback callback = new ITransactionCallback()
            {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus)
                {
                    m_txnLocatorInfo = locInfo; // Set the locator for tracking
                    {
                        // The mapping is found or created in the current folder and pushed as the
                        // property owner for map_property elements; the mapping end callback pops
                        // it.
                        m_currentMapping = getETLHelper().findOrCreateMapping(m_currentFolder, 
                                name, description, contextcode);
                        m_mapPropOwnerStack.push(m_currentMapping);
                        setReturnValue(m_currentMapping);
                    }
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        } else if (pName.equals("map_dataset"))
        {
            assertTxn(pName);
            // A dataset belongs to a mapping or reusable mapping. An existing DATASET component of
            // that name is reused, and a MappingException from the lookup only means there is none
            // yet.
            assertProcessingParents(pName, new String[] { "mapping", "reusable_mapping" });

            final String name = getAttribute(convertedAttrs, pName, "name");
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            final ITransactionCallback callback = new ITransactionCallback()
            {

                @Override
                public Object doInTransaction(ITransactionStatus pStatus)
                {
                    m_txnLocatorInfo = locInfo; 
                    try
                    {
                        try
                        {
                            IMapComponent datasetComp = m_currentMapping
                                    .findComponentOfType(name, "DATASET");
                            if (datasetComp != null)
                            {
                                m_currentDataset = (Dataset) datasetComp.getDelegate();
                            }
                        } catch (MappingException e)
                        {
                        } // ok, no dataset

                        boolean isNew = false;
                        if (m_currentDataset == null)
                        {
                            m_currentDataset = (Dataset) m_currentMapping
                                    .createComponent("DATASET", name);
                            isNew = false;
                        }
                        if (!isNew)
                        {
                            m_currentDataset.setName(name);
                        }
                        // If inside a connection.. push it here,
                        // and pop it at the end of the connection
                        if (m_connectionInProgress)
                        {
                            m_currentTargetMapComponentStack.push(m_currentDataset);
                        }
                        m_mapPropOwnerStack.push(m_currentDataset);
                        setReturnValue(m_currentDataset);
                    } catch (Exception e)
                    {
                        JAVA_LOGGER.log(Level.SEVERE,
                                "Exception while adding dataset: " + name, e);
                        throw new RuntimeException(e);
                    }                    
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        } else if (pName.equals("dataset_join_condition"))
        {
            assertTxn(pName);
            // The join condition is added to the dataset opened by the enclosing map_dataset
            // callback, and a MappingException from addJoin is ignored.
            assertProcessingParents(pName, new String[] { "map_dataset" });

            final String condition = getAttribute(convertedAttrs, pName, "condition");
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            final ITransactionCallback callback = new ITransactionCallback()
            {

                @Override
                public Object doInTransaction(ITransactionStatus pStatus)
                {
                    m_txnLocatorInfo = locInfo; 
                    try
                    {
                        try
                        {
                            if (m_currentDataset != null)
                            {
                                m_currentDataset.addJoin(condition);
                            }
                        } catch (MappingException e)
                        {
                        } // ok, no such component
                        
                    } catch (Exception e)
                    {
                        JAVA_LOGGER.log(Level.SEVERE,
                                "Exception while adding dataset join condition: " + condition, e);
                        throw new RuntimeException(e);
                    }                    
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        } else if (pName.equals("map_component"))
        {
            assertTxn(pName);
            assertProcessingParents(pName, new String[] { "mapping", "map_dataset",
                    "reusable_mapping", "connect_to" });

            // Components are found or created either through a bound object or, without one, by
            // name; the bound object is m_currentModelObject when set and the boundObject path
            // otherwise.
            final String name = getAttributeNoErr(convertedAttrs, pName, "name");
            final String type = getAttribute(convertedAttrs, pName, "type");
            final String boundObjectPath = getAttributeNoErr(convertedAttrs, pName, "boundObject");
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            final ITransactionCallback callback = new ITransactionCallback()
            {

                @Override
                public Object doInTransaction(ITransactionStatus pStatus)
                {
                    m_txnLocatorInfo = locInfo; 
                    try
                    {
                        IMapComponent currentMapComponent = null;
                        List<IMapComponent> currentMapComponents = null;
                        if ((boundObjectPath != null && !boundObjectPath.isEmpty())
                                || m_currentModelObject != null)
                        {
                            IModelObject boundObject = null;
                            if (m_currentModelObject == null)
                            { // no model object was set, so resolve the bound object path
                                // A reusable mapping path has exactly three parts, project code,
                                // folder name and reusable mapping name, split on colons when the
                                // path has one and on periods otherwise. The first folder found by
                                // that name in that project is searched.
                                if ("REUSABLEMAPPING".equals(type))
                                {
                                    String[] paths = null;
                                    if (boundObjectPath.indexOf(":") > 0)
                                    {
                                        paths = boundObjectPath.split(":");
                                    } else
                                    {
                                        paths = boundObjectPath.split("\\.");
                                    }
                                    if (paths.length != 3)
                                    {
                                        throw new RuntimeException(
                                                "Bound object path for reusable mapping shall be"
                                                        + " <project code>.<folder name>.<reusable mapping name>");
                                    }
                                    Collection<OdiFolder> folders = getETLHelper().getFolderFinder()
                                                .findByName(paths[1], paths[0]); //projectCode.fldrName
                                    if (folders == null || folders.size() == 0 )
                                    {
                                        throw new RuntimeException("Folder of name " + paths[1]
                                                + " of project code " + paths[0] + " cannot be found");
                                    }
                                    boundObject = getETLHelper().findReusableMapping(folders.iterator().next(), paths[2]);
                                } else
                                {
                                    // For a datastore the last segment is the datastore name and
                                    // the one before it is the model code, upper-cased. For
                                    // example "PRJ.model_a.CUSTOMERS" looks up CUSTOMERS in model
                                    // MODEL_A, and "PRJ:model_a:CUSTOMERS" gives the same with
                                    // colons.
                                    char separatorChar = '.';
                                    if (boundObjectPath.indexOf(":") > 0)
                                    {                                    
                                        separatorChar = ':';
                                    } 
                                    int lastSep = boundObjectPath.lastIndexOf(separatorChar);
                                    String storeName = boundObjectPath.substring(lastSep + 1);
                                    String path = boundObjectPath.substring(0, lastSep);
                                    String modelCode = path
                                            .substring(path.lastIndexOf(separatorChar) + 1).toUpperCase();
                                    boundObject = getETLHelper().findDataStore(modelCode, storeName);
                                }
                            } else
                            {
                                boundObject = m_currentModelObject;
                            }
                            if (boundObject == null)
                            {
                                throw new RuntimeException(
                                        "Cannot find bound object for path: " + boundObjectPath);
                            }
                            boolean isNew = false;
                            // Inside a dataset and outside a connection the component is looked up
                            // among the dataset's components, otherwise among the mapping's. With
                            // a name the last component bound to the object with that name wins,
                            // without a name the first one bound to it.
                            if (m_currentDataset != null
                                    && !m_connectionInProgress)
                            {
                                currentMapComponents = m_currentDataset
                                        .findComponentsBoundTo(boundObject);
                                if (currentMapComponents.size() > 0)
                                {
                                    if (name != null)
                                    {
                                        for (IMapComponent currentComp : currentMapComponents)
                                        {
                                            if (name.equals(currentComp.getName()))
                                            {
                                                currentMapComponent = currentComp;
                                            }
                                        }
                                    } else
                                    {
                                        currentMapComponent = currentMapComponents.get(0);
                                    }
                                }
                                if (currentMapComponent == null)
                                {
                                    currentMapComponent = m_currentDataset.createComponent(
                                            type, boundObject);
                                    isNew = true;
                                }
                            } else
                            {
                                currentMapComponents = m_currentMapping
                                        .findComponentsBoundTo(boundObject);
                                if (currentMapComponents.size() > 0)
                                {
                                    if (name != null)
                                    {
                                        for (IMapComponent currentComp : currentMapComponents)
                                        {
                                            if (name.equals(currentComp.getName()))
                                            {
                                                currentMapComponent = currentComp;
                                            }
                                        }
                                    } else
                                    {
                                        currentMapComponent = currentMapComponents.get(0);
                                    }
                                }
                                if (currentMapComponent == null)
                                {
                                    currentMapComponent = m_currentMapping.createComponent(
                                            type, boundObject);
                                    isNew = true;
                                }
                            }
                            // The model object serves a single component, so it is cleared once
                            // used.
                            m_currentModelObject = null; // clear this, as it
                                                         // has been used to
                                                         // create the component
                            if (name != null && !name.isEmpty())
                            {
                                currentMapComponent.setName(name);
                            }
                        } else
                        { // no bound object, so find or create the component
                          // by name
                            if (name != null && !name.isEmpty())
                            {
                                boolean isNew = false;
                                // Without a bound object the component needs a name. Inside a
                                // dataset an existing component with that name but another type
                                // raises an error; on the mapping the lookup already filters by
                                // type, and a MappingException from either lookup means none
                                // exists.
                                if (m_currentDataset != null
                                        && !m_connectionInProgress)
                                {
                                    try
                                    {
                                        currentMapComponent = m_currentDataset
                                                .findComponent(name);
                                        if (currentMapComponent != null 
                                                && type != null
                                                && !currentMapComponent.getComponentTypeName().equals(type))
                                        {
                                            throw new RuntimeException(
                                                    "Attempt to create an explicitly named map_component "
                                                            + name
                                                            + ", with type "
                                                            + type
                                                            + ", but a component with that name already exists, and is of type: "
                                                            + currentMapComponent.getComponentTypeName());
                                        }
                                    } catch (MappingException e)
                                    {
                                    }
                                    if (currentMapComponent == null)
                                    {
                                        currentMapComponent = m_currentDataset
                                                .createComponent(type, name);
                                        isNew = true;
                                    }
                                } else
                                {
                                    try
                                    {
                                        currentMapComponent = m_currentMapping
                                                .findComponentOfType(name, type);
                                    } catch (MappingException e)
                                    {
                                    }
                                    if (currentMapComponent == null)
                                    {
                                        currentMapComponent = m_currentMapping
                                                .createComponent(type, name);
                                        isNew = true;
                                    }
                                }
                                if (isNew == true)
                                {
                                    currentMapComponent.setName(name);
                                }
                            }
                        }
                        // If inside a connection.. push it here,
                        // and pop it at the end of the connection
                        if (m_connectionInProgress)
                        {
                            m_currentTargetMapComponentStack.push(currentMapComponent);
                        }
                        m_mapPropOwnerStack.push(currentMapComponent);
                        m_mapComponentStack.push(currentMapComponent);
                        m_mostRecentComponent = currentMapComponent;
                        // During a split the component's first input point is collected for the
                        // split. Outside a join its first output point is collected as a possible
                        // join source.
                        if (currentMapComponent.getInputConnectorPointCount() > 0)
                        {
                            if (m_splitConnectInputCPList != null)
                            {
                                m_splitConnectInputCPList
                                        .add(currentMapComponent.getInputConnectorPoint(0));
                            }
                        }
                        if ((!m_joinConnectInProgress))
                        {
                            if (currentMapComponent.getOutputConnectorPointCount() > 0)
                            {
                                m_joinConnectOutputCPList.add(currentMapComponent
                                        .getOutputConnectorPoint(0));
                            }
                        }
                        setReturnValue(currentMapComponent);
                    } catch (Exception e)
                    {
                        JAVA_LOGGER.log(Level.SEVERE,
                                "Exception while adding component mapping: " + type + "," + name, e);
                        throw new RuntimeException(e);
                    }                    
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);

        } else if (pName.equals("map_connection") || pName.equals("connect_to"))
        {
            // A connection may be nested in mappings, datasets, components or connector points,
            // which decides what the end callback picks as its source.
            assertProcessingParents(pName, new String[] { "mapping",
                    "reusable_mapping", "map_component", "map_connector_point",
                    "map_connection_point", "map_dataset", "mapping" });

            // Starts a connection: the most recent component becomes the
            // connection source. For a split, the input connector points of
            // the components inside are collected; for a join, the output
            // connector points collected so far are connected to the target.
            // The connection itself is made when the element ends.
            final String split = getAttributeNoErr(convertedAttrs, pName, "split");
            final String join = getAttributeNoErr(convertedAttrs, pName, "join");
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            final ITransactionCallback callback = new ITransactionCallback()
            {

                @Override
                public Object doInTransaction(ITransactionStatus pStatus)
                {
                    m_txnLocatorInfo = locInfo;
                    // Only sets up state: split and join mode and the fallback source; the
                    // connections themselves are made in the end callback.
                    m_connectionInProgress = true;
                    if ("TRUE".equalsIgnoreCase(split))
                    {
                        m_splitConnectInputCPList = new ArrayList<MapConnectorPoint>();
                    }
                    if ("TRUE".equalsIgnoreCase(join))
                    {
                        m_joinConnectInProgress = true;
                    }
                    m_connectSourceComponentStack.push(m_mostRecentComponent);
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);

        }
        else if (pName.equals("map_property"))
        {
            assertTxn(pName);
            // A property goes to the innermost open owner, a mapping, component, connector point
            // or attribute; the stack must hold one, since an empty stack leaves no owner to write
            // to.
            assertProcessingParents(pName, new String[] { "mapping", "reusable_mapping",
                    "map_component", "map_connector_point", "map_attribute" });

            final String name = getAttribute(convertedAttrs, pName, "name");
            final String value = getAttribute(convertedAttrs, pName, "value");
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            final ITransactionCallback callback = new ITransactionCallback()
            {

                @Override
                public Object doInTransaction(ITransactionStatus pStatus)
                {
                    m_txnLocatorInfo = locInfo; 
                    try
                    {                        
                        IPropertyOwner currentMapPropOwner = (m_mapPropOwnerStack.isEmpty()) ? null
                                : m_mapPropOwnerStack.peek();
                        currentMapPropOwner.setPropertyValue(name, value);
                    } catch (Exception e)
                    {
                        JAVA_LOGGER.log(Level.SEVERE,
                                "Exception while adding property: " + name + "=" + value, e);
                        throw new RuntimeException(e);
                    }                      
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        } else if (pName.equals("reusable_mapping"))
        {
            assertTxn(pName);
            // A reusable mapping is found or created in the current folder and then handled like a
            // mapping by the component, dataset and connection elements.
            assertProcessingParent(pName, "folder");
            final String name = getAttribute(convertedAttrs, pName, "name");
            final String description = getAttributeNoErr(convertedAttrs, pName, new String[] { "description", "desc" });
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            final ITransactionCallback callback = new ITransactionCallback()
            {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus)
                {
                    m_txnLocatorInfo = locInfo; // Set the locator for tracking
                    {
                        m_currentMapping = getETLHelper()
                                .findOrCreateReusableMapping(m_currentFolder, name, description);
                        m_mapPropOwnerStack.push(m_currentMapping);
                        setReturnValue(m_currentMapping);
                    }
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        } else if (pName.equals("map_attribute"))
        {
            assertTxn(pName);
            assertProcessingParents(pName, new String[] { "map_component",
                    "map_connection_point", "map_connector_point" });

            // isInput only matters when the attribute sits directly in a component: true uses its
            // first input point, anything else its first output point.
            final String name = getAttribute(convertedAttrs, pName, "name");
            final String expr = getAttributeNoErr(convertedAttrs, pName, "expression");
            final String datatype = getAttributeNoErr(convertedAttrs, pName, "datatype");
            final String length = getAttributeNoErr(convertedAttrs, pName, new String[] { "length", "size" });
            final String isInputAttrStr = getAttributeNoErr(convertedAttrs, pName, "isInput");
            final boolean isInput = "TRUE".equalsIgnoreCase(isInputAttrStr);
                
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            final ITransactionCallback callback = new ITransactionCallback()
            {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus)
                {
                    m_txnLocatorInfo = locInfo; 
                    // Here, see if there is a map component or a connection
                    // point we are in.
                    
                    MapConnectorPoint mcp = null;

                    MapConnectorPoint currentMapConnectorPoint = (m_mapConnectorPointStack
                            .isEmpty()) ? null : m_mapConnectorPointStack.peek();
                    IMapComponent currentMapComponent = (m_mapComponentStack.isEmpty()) ? null
                            : m_mapComponentStack.peek();
                    IPropertyOwner currentPropOwner = (m_mapPropOwnerStack.isEmpty()) ? null
                            : m_mapPropOwnerStack.peek();
                    try
                    {
                        // The connector point is chosen in this order: an open connector point as
                        // owner, the output of an input signature, the input of an output
                        // signature, the owning component's input or output, then the innermost
                        // open connector point, then a component's only output point.
                        if (currentPropOwner instanceof MapConnectorPoint)
                        {
                            mcp = (MapConnectorPoint) currentPropOwner;
                        } else if (currentMapComponent instanceof InputSignature)
                        {
                            mcp = currentMapComponent.getOutputConnectorPoint(0);
                        } else if (currentMapComponent instanceof OutputSignature)
                        {
                            mcp = currentMapComponent.getInputConnectorPoint(0);
                        } else if (currentPropOwner instanceof IMapComponent)
                        { 
                            if (isInput)
                            {
                                mcp = ((IMapComponent) currentPropOwner).getInputConnectorPoint(0);
                            } else
                            {
                                mcp = ((IMapComponent) currentPropOwner).getOutputConnectorPoint(0);
                            }
                        } else
                        {
                            if (currentMapConnectorPoint != null)
                            {
                                mcp = currentMapConnectorPoint;
                            } else
                            {
                                if (currentMapComponent.getOutputConnectorPointCount() == 1)
                                {
                                    mcp = currentMapComponent.getOutputConnectorPoint(0);
                                } else
                                {
                                    // no single connector point to add the attribute to
                                    mcp = null;
                                }
                            }
                        }                          
                        if (mcp != null)
                        {
                            m_currentMapAttribute = mcp.findAttribute(name);
                        } else
                        {
                            throw new RuntimeException(
                                    "parseXML: Cannot find input or output signature for "
                                            + currentMapComponent.getFullName());
                        }
    
                        // A missing attribute is created only where the point's role allows
                        // attributes not bound to a source; otherwise an OdiRuntimeException is
                        // raised.
                        if (m_currentMapAttribute == null)
                        {
                            if (!mcp.getRole().isCreateUnboundAttributeAllowed())
                            {
                                throw new OdiRuntimeException(
                                        "Attempt to create an unbound attribute for a component connector point "
                                                + "that does not allow it: "
                                                + mcp.getFullName());
                            }
                            m_currentMapAttribute = mcp.createAttribute(name);
                        }
                        // Loop through code to set expressions
                        if (expr != null)
                        {
                            // {{expr1},{expr2}}
                            if (expr.length() > 4 && expr.startsWith("{{")
                                    && expr.endsWith("}}") && expr.indexOf(",") >= 0)
                            {
                                String exprList = expr.substring(2);
                                exprList = exprList.substring(0, exprList.length() - 2);
                                String[] exprTextArray = exprList
                                        .split("\\s*\\}\\s*,\\s*\\{");
                                IMapComponent comp = m_currentMapAttribute
                                        .getOwningComponent();
                                List<MapConnectorPoint> inputPoints = m_currentMapAttribute
                                        .getOwningComponent().getInputConnectorPoints();
                                int inputPointCount = inputPoints.size();
                                int inputPointIndex = 0;
                                for (String exprText : exprTextArray)
                                {
                                    MapConnectorPoint scopingInputPoint = null;
                                    if (inputPointIndex >= inputPointCount)
                                    {
                                        scopingInputPoint = comp
                                                .createInputConnectorPoint("INPUT");
                                    } else
                                    {
                                        scopingInputPoint = inputPoints
                                                .get(inputPointIndex);
                                    }
                                    MapExpression expr1 = new MapExpression(
                                            m_currentMapAttribute, exprText);
                                    m_currentMapAttribute.setExpression(
                                            scopingInputPoint, expr1);
                                    inputPointIndex++;
                                }
                            } else
                            {
                                m_currentMapAttribute.setExpressionText(expr);
                            }
                        }
                        if (datatype != null)
                        {
                            m_currentMapAttribute.setDataTypeString(datatype);
                        }
                        if (length != null)
                        {
                            // length, or its alias size, must be an integer, or parseInt throws
                            // and the catch wraps it.
                            m_currentMapAttribute.setSize(Integer.parseInt(length));
                        }
                        // The attribute becomes the property owner for nested map_property
                        // elements until its end element pops it.
                        m_mapPropOwnerStack.push(m_currentMapAttribute);
                    } catch (Exception e)
                    {
                        JAVA_LOGGER.log(Level.SEVERE,
                                "Exception while adding attribute: " + name, e);
                        throw new RuntimeException(e);
                    }                       
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        } else if (pName.equals("map_connection_point")
                || pName.equals("map_connector_point"))
        {
            assertTxn(pName);
            assertProcessingParent(pName, "map_component");
            final String name = getAttribute(convertedAttrs, pName, "name");
            final String direction = getAttribute(convertedAttrs, pName, "direction");
            // direction must be exactly INPUT or OUTPUT and is checked while parsing.
            if (!("INPUT".equals(direction) || "OUTPUT".equals(direction)))
            {
                throw new SAXException(
                        "Illegal direction specified for connection point (INPUT or OUTPUT expected) : "
                                + name);
            }
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            final ITransactionCallback callback = new ITransactionCallback()
            {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus)
                {
                    m_txnLocatorInfo = locInfo; 

                    // Here, see if there is a map component or a connection
                    // point we are in.
                    try
                    {
                        IMapComponent currentMapComponent = m_mapComponentStack
                                .isEmpty() ? null : m_mapComponentStack.peek();

                        MapConnectorPoint currentMapConnectorPoint = null;
                        // An existing point with that name and direction is used first; otherwise
                        // the component supplies its next available point of that direction for
                        // the name.
                        if ("INPUT".equals(direction))
                        {
                            currentMapConnectorPoint = currentMapComponent
                                    .findConnectorPoint(name,
                                            MapConnectorPoint.Direction.INPUT);
                            if (currentMapConnectorPoint == null)
                            {
                                currentMapConnectorPoint = currentMapComponent
                                        .getNextAvailableInput(name);
                            }
                        } else if ("OUTPUT".equals(direction))
                        {
                            currentMapConnectorPoint = currentMapComponent
                                    .findConnectorPoint(name,
                                            MapConnectorPoint.Direction.OUTPUT);
                            if (currentMapConnectorPoint == null)
                            {
                                currentMapConnectorPoint = currentMapComponent
                                        .getNextAvailableOutput(name);
                            }
                        }
                        
                        // The point is pushed on both stacks, so nested attributes and properties
                        // attach to it; the end callback pops both.
                        m_mapConnectorPointStack.push(currentMapConnectorPoint);
                        m_mapPropOwnerStack.push(currentMapConnectorPoint);
                    } catch (MappingException e)
                    {
                        throw new RuntimeException(e);
                    }                  
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        } else if (pName.equals("map_checkresults"))
        {
            assertTxn(pName);
            assertProcessingParents(pName, new String[] { "mapping", "reusable_mapping" });
            // spec_index must be present even though the logical check does not take it.
            getAttribute(convertedAttrs, pName, "spec_index"); // required attribute
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            final ITransactionCallback callback = new ITransactionCallback()
            {

                @Override
                public Object doInTransaction(ITransactionStatus pStatus)
                {
                    m_txnLocatorInfo = locInfo; // Set the locator for tracking
                    try
                    {
                        // Compares the mapping with stored expected results through TestUtils,
                        // keyed by the first calling class outside the scripting package.
                        checkResults(m_currentMapping);
                        return null;
                    } catch (Exception e)
                    {
                        throw new RuntimeException(e);
                    }                  
                }
            };
            m_currentTxn.addCallback(callback);
        } else if (pName.equals("map_checkresults_physical"))
        {
            assertTxn(pName);
            assertProcessingParents(pName, new String[] { "mapping", "reusable_mapping" });

            // The physical check works on the design at spec_index, 0 when absent, and needs a
            // Mapping rather than a reusable mapping.
            final String specIndexStr = getAttributeNoErr(convertedAttrs, pName, "spec_index"); // defaults to 0
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            final ITransactionCallback callback = new ITransactionCallback()
            {

                @Override
                public Object doInTransaction(ITransactionStatus pStatus)
                {
                    m_txnLocatorInfo = locInfo; // Set the locator for tracking
                    try                    {
                        int specIndex = 0;
                        if (specIndexStr != null) {
                            specIndex = Integer.parseInt(specIndexStr); 
                        }
                        checkResults(((Mapping) m_currentMapping)
                                .getPhysicalDesign(specIndex));
                        return null;
                    } catch (Exception e)
                    {
                        throw new RuntimeException(e);
                    }                    
                }
            };
            m_currentTxn.addCallback(callback);
        } else if (pName.equals("physical_node"))
        {
            assertTxn(pName);
            assertProcessingParent(pName, "mapping");
            // A physical node is named either by its own name or by its logical component; at
            // least one must be given.
            final String specIndexStr = getAttributeNoErr(convertedAttrs, pName, "spec_index"); // defaults to 0
            final String physicalNodeName = getAttributeNoErr(convertedAttrs, pName, "name");
            final String logicalComponentName = getAttributeNoErr(convertedAttrs, pName,
                    "logical_component");

            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            final ITransactionCallback callback = new ITransactionCallback()
            {

                @Override
                public Object doInTransaction(ITransactionStatus pStatus)
                {
                    m_txnLocatorInfo = locInfo;
                    try
                    {
                        int specIndex = 0;
                        if (specIndexStr != null)
                        {
                            specIndex = Integer.parseInt(specIndexStr);
                        }

                        m_currentPhysicalDesign = ((Mapping) m_currentMapping)
                                .getPhysicalDesign(specIndex);
                        if (m_currentPhysicalDesign == null)
                        {
                            throw new RuntimeException("Physical design not found");
                        }

                        // With only logical_component the node is the one the design holds for
                        // that component; a missing component or node raises an error.
                        if (physicalNodeName == null || physicalNodeName.isEmpty())
                        {
                            if (logicalComponentName == null
                                    || logicalComponentName.isEmpty())
                            {
                                throw new RuntimeException(
                                        "No physical node name or logical component name.");
                            }

                            IMapComponent logicalComponent = m_currentMapping
                                    .findComponent(logicalComponentName);
                            if (logicalComponent == null)
                            {
                                throw new RuntimeException("Map component "
                                        + logicalComponentName + " not found.");
                            }
                            m_currentMapPhysicalNode = m_currentPhysicalDesign
                                    .findNode(logicalComponent);
                            if (m_currentMapPhysicalNode == null)
                            {
                                throw new RuntimeException("Physical node for component "
                                        + logicalComponentName + " not found.");
                            }
                        } else
                        {
                            // A node name is tried first as a physical node name and then as a
                            // logical component name, so name="TARGET" also finds the node of a
                            // component called TARGET.
                            m_currentMapPhysicalNode = m_currentPhysicalDesign
                                    .findNodeByName(physicalNodeName);
                            if (m_currentMapPhysicalNode == null)
                            {
                                IMapComponent logicalComponent = m_currentMapping
                                        .findComponent(physicalNodeName);
                                if (logicalComponent != null)
                                {
                                    m_currentMapPhysicalNode = m_currentPhysicalDesign
                                            .findNode(logicalComponent);
                                }
                            }
                            if (m_currentMapPhysicalNode == null)
                            {
                                throw new RuntimeException("Physical node "
                                        + physicalNodeName + " not found.");
                            }
                        }
                        return null;
                    } catch (Exception e)
                    {
                        throw new RuntimeException(e);
                    }                   
                }
            };
            m_currentTxn.addCallback(callback);
        } else if (pName.equals("physical_design"))
        {
            assertTxn(pName);
            assertProcessingParent(pName, "mapping");
            // index selects an existing design and fails when none exists; name finds a design or
            // leads to creating one with that name; with neither, design 0 is used, and when it is
            // missing one called "PHYSICAL" is created.
            final String physDesignIndexStr = getAttributeNoErr(convertedAttrs, pName, "index");
            final String name = getAttributeNoErr(convertedAttrs, pName, "name");
            final String contextCodeStr = getAttributeNoErr(convertedAttrs, pName, "contextcode");
            final String skipValidationStr = getAttributeNoErr(convertedAttrs, pName,
                    "skipValidation");
            final boolean skipValidation = "TRUE".equalsIgnoreCase(skipValidationStr);
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            final ITransactionCallback callback = new ITransactionCallback()
            {

                @Override
                public Object doInTransaction(ITransactionStatus pStatus)
                {
                    m_txnLocatorInfo = locInfo; 
                    try
                    {
                        int physDesignIndex = 0;
                        if (physDesignIndexStr != null)
                        {
                            physDesignIndex = Integer.parseInt(physDesignIndexStr);
                        }
                        IContext ctx = null;
                        // The context is looked up only when contextcode is given and is passed
                        // only when a design has to be created, together with skipValidation.
                        if (contextCodeStr != null)
                        {
                            ctx = getETLHelper().getContextFinder().findByCode(contextCodeStr);
                        }
                        m_currentPhysicalDesign = null;
                        if (physDesignIndexStr != null)
                        {
                            m_currentPhysicalDesign = ((Mapping) m_currentMapping)
                                    .internalGetPhysicalDesign(physDesignIndex);
                            if (m_currentPhysicalDesign == null)
                            {
                                throw new RuntimeException("Physical design not found");
                            }
                        } else if (name != null)
                        {
                            m_currentPhysicalDesign = ((Mapping) m_currentMapping)
                                    .findPhysicalDesign(name);

                        } else {
                            m_currentPhysicalDesign = ((Mapping) m_currentMapping)
                                    .getPhysicalDesign(0);
                        }
                        if (m_currentPhysicalDesign == null)
                        {
                            String newPhysDesignName = name;
                            if (newPhysDesignName == null)
                            {
                                newPhysDesignName = "PHYSICAL";
                            }
                            m_currentPhysicalDesign = ((Mapping) m_currentMapping)
                                    .createPhysicalDesign(
                                            newPhysDesignName,
                                            ctx, skipValidation);
                        }
                        setReturnValue(m_currentPhysicalDesign);
                        return null;
                    } catch (Exception e)
                    {
                        throw new RuntimeException(e);
                    }                    
                }
            };
            m_currentTxn.addCallback(callback);
        } else if (pName.equals("km"))
        {
            assertTxn(pName);
            assertProcessingParent(pName, "physical_node");
            final String name = getAttribute(convertedAttrs, pName, "name");
            // km_type IKM, LKM and CKM select those types, and XKM or any other value gives
            // COMPONENT_KM; processing_type SOURCE selects the source side and anything else the
            // target side.
            final String kmType = getAttribute(convertedAttrs, pName, "km_type");
            final String processingType = getAttributeNoErr(convertedAttrs, pName, "processing_type");

            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            final ITransactionCallback callback = new ITransactionCallback()
            {

                @Override
                public Object doInTransaction(ITransactionStatus pStatus)
                {
                    m_txnLocatorInfo = locInfo;
                    try
                    {
                        IKnowledgeModule.ProcessingType ptype = IKnowledgeModule.ProcessingType.TARGET;
                        IKnowledgeModule.KMType ktype = IKnowledgeModule.KMType.COMPONENT_KM;
                        if (kmType.equals("IKM"))
                        {
                            ktype = IKnowledgeModule.KMType.IKM;
                        } else if (kmType.equals("LKM"))
                        {
                            ktype = IKnowledgeModule.KMType.LKM;
                        } else if (kmType.equals("XKM"))
                        {
                            ktype = IKnowledgeModule.KMType.COMPONENT_KM;
                        } else if (kmType.equals("CKM"))
                        {
                            ktype = IKnowledgeModule.KMType.CKM;
                        }
                        if ("SOURCE".equals(processingType))
                        {
                            ptype = IKnowledgeModule.ProcessingType.SOURCE;
                        }
                        // A CKM is set as the node's check KM; every other type is set by name
                        // with its processing type.
                        if (ktype.equals(IKnowledgeModule.KMType.CKM))
                        {
                            m_currentMapPhysicalNode.setCheckKMByName(name);
                        } else
                        {
                            m_currentMapPhysicalNode.setKMByName(name, ktype,
                                    ptype);
                        }
                        return null;
                    } catch (Exception e)
                    {
                        throw new RuntimeException(e);
                    }                    
                }
            };
            m_currentTxn.addCallback(callback);
        } else if (pName.equals("km_option"))
        {
            assertTxn(pName);
            assertProcessingParent(pName, "physical_node");
            final String name = getAttribute(convertedAttrs, pName, "name");
            final String value = getAttribute(convertedAttrs, pName, "value");
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            final ITransactionCallback callback = new ITransactionCallback()
            {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus)
                {
                    m_txnLocatorInfo = locInfo;
                    try
                    {
                        // Options are looked up only among the node's target-side option values,
                        // and an unknown name raises an error instead of being created.
                        IOptionValue createTargetOption = m_currentMapPhysicalNode
                                .getOptionValue(
                                        IKnowledgeModule.ProcessingType.TARGET,
                                        name);
                        if (createTargetOption != null)
                        {
                            createTargetOption.setValue(value);
                        } else
                        {
                            throw new RuntimeException("KM option " + name
                                    + " not found.");
                        }
                        return null;
                    } catch (Exception e)
                    {
                        throw new RuntimeException(e);
                    }                    
                }
            };
            m_currentTxn.addCallback(callback);
        } else if (pName.equals("generate_session"))
        {
            assertTxn(pName);
            assertProcessingParents(pName, new String[] { "mapping", "folder" });

            final String procName = getAttributeNoErr(convertedAttrs, pName, "procedureName");
            final String packageName = getAttributeNoErr(convertedAttrs, pName, "packageName");
            final String contextCode = getAttributeNoErr(convertedAttrs, pName, "contextCode");
            final String specIndex = getAttributeNoErr(convertedAttrs, pName,
                    new String[] { "spec_index", "physDesignIndex" });
            // Inside a mapping the mapping is generated; inside a folder a user procedure or
            // package of that folder is generated.
            final boolean isMapping = getProcessingParent().equalsIgnoreCase("mapping");

            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            final ITransactionCallback callback = new ITransactionCallback()
            {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus)
                {
                    m_txnLocatorInfo = locInfo; 
                    OdiContext context = null;
                    try
                    {
                        // A given context code must exist, otherwise generation stops with an
                        // error.
                        if (contextCode != null)
                        {
                            context = getETLHelper().getContextFinder().findByCode(contextCode);
                            if (context == null)
                            {
                                throw new RuntimeException("Cannot find context : " + contextCode);
                            }
                        }
                        if (isMapping)
                        {
                            // The mapping's physical design at the given index, 0 by default, is
                            // turned into a session, and any issue of error or fatal level stops
                            // with all issues shown.
                            MappingGenerator generator = MappingGenerator.getInstance();
                            int index = 0;
                            if (specIndex != null)
                            {
                                index = Integer.parseInt(specIndex);
                            }
                            MapPhysicalDesign spec = ((Mapping) m_currentMapping)
                                    .getPhysicalDesign(index);
                            m_currentSession = generator.generateSession(
                                    getETLHelper().getOdiInstance(), spec, context);
                            List<RootIssue> generationIssues = generator.getNewIssues();
                            if (RootIssue.isErrorOrFatal(generationIssues))
                            {
                                throw new RuntimeException(RootIssue.displayIssues(
                                        generationIssues, false));
                            }
                        } else
                        {
                            IOdiEntity odiEntity = null;
                            // procedureName takes precedence over packageName. The first procedure
                            // or package with that name whose folder is the current folder is
                            // used, and none found raises an error.
                            if (procName != null)
                            {
                                Collection<OdiUserProcedure> procs = getETLHelper()
                                        .getUserProcedureFinder().findByName(procName);
                                for (OdiUserProcedure proc : procs)
                                {
                                    if (proc.getFolder().equals(
                                            m_currentFolder))
                                    {
                                        odiEntity = proc;
                                        break;
                                    }
                                }
                                if (odiEntity == null)
                                {
                                    throw new RuntimeException(
                                            "Cannot find user procedure: " + procName);
                                }
                            } else
                            {
                                Collection<OdiPackage> pkgs = getETLHelper().getPackageFinder()
                                        .findByName(packageName);
                                for (OdiPackage pkg : pkgs)
                                {
                                    if (pkg.getParentFolder().equals(
                                            m_currentFolder))
                                    {
                                        odiEntity = pkg;
                                        break;
                                    }
                                }
                                if (odiEntity == null)
                                {
                                    throw new RuntimeException("Cannot find package: "
                                            + packageName);
                                }
                            }
                            // Without a context code the default context is used.
                            if (context == null)
                            {
                                context = getETLHelper().getContextFinder()
                                        .findDefaultContext();
                            }
                            // The helper returns the new session id as a DbInt, which is converted
                            // to a long and boxed as a Number to load the session.
                            DbInt sessionId = (DbInt) getETLHelper()
                                    .generatePackage(odiEntity, context, "NORMAL", 5);
                            long sessionIdLong = sessionId.getLongValue();
                            Number sessionIdNum = sessionIdLong;
                            m_currentSession = (OdiSession) getETLHelper().getSessionFinder()
                                    .findById(sessionIdNum);
                        }
                        // The session id is published as the user-defined property "sessionId" for
                        // the rest of the script.
                        if (m_currentSession != null)
                        {
                            // expose the session id as a user-defined property
                            String sessionId = m_currentSession.getSessionId().toString();
                            m_currentUserDefinedProperties.put("sessionId", sessionId);
                        }
                        setReturnValue(m_currentSession);
                        return m_currentSession;
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        throw new RuntimeException(e);
                    }                   
                }
            };
            m_currentTxn.addCallback(callback);
            } else if (pName.equals("map_checkresults_session"))
            {
                assertTxn(pName);
                // Checks the command text of a task of the session generated earlier, either as
                // planned before execution or as logged after it.
                assertProcessingParents(pName, new String[] { "mapping",
                        "generate_session" });
    
                // The task name is the one of the task where this takes place.
                final String taskName = getAttribute(convertedAttrs, pName, "task_name");
                final String resultsName = getAttributeNoErr(convertedAttrs, pName, "results_name");
                final String isSourceStr = getAttributeNoErr(convertedAttrs, pName, "check_source_text");
                final String isPreExecutionStr = getAttributeNoErr(convertedAttrs, pName, "pre_execution");
                final String substitutionKey = getAttributeNoErr(convertedAttrs, pName, "substitution_key");
                final String substitutionValue = getAttributeNoErr(convertedAttrs, pName, "substitution_value");                
                
                final LocatorInfo locInfo = new LocatorInfo(m_locator);
                final ITransactionCallback callback = new ITransactionCallback()
                {
                    @Override
                    public Object doInTransaction(ITransactionStatus pStatus)
                    {
                        m_txnLocatorInfo = locInfo; // Set the locator for tracking
                        
                        try
                        {
                            if (m_currentSession == null)
                            {                        
                                throw new MappingException(
                                        "No current session is defined when attempting to check session results.");
                            }
                            String resultsText = "";
                            // Only pre_execution=FALSE reads the executed session: the session is
                            // reloaded by id and the task log with that name supplies the source
                            // command when check_source_text is TRUE, otherwise the target
                            // command.
                            if ((isPreExecutionStr != null)   
                            && isPreExecutionStr.equalsIgnoreCase("FALSE"))
                            {
                                m_currentSession = getETLHelper().getSessionFinder()
                                        .findBySessionId(m_currentSession.getSessionId());
                                OdiSessionTaskLog taskLog = ExecutableHelper
                                        .findTaskLogByName(m_currentSession, taskName);
                                if (taskLog == null)
                                {
                                    throw new MappingException(
                                            "The task '"
                                            + taskName
                                            + "' is not found in the session when attempting to check session results.");
                                } else
                                {
                                    if ((isSourceStr != null)
                                        && isSourceStr.equalsIgnoreCase("TRUE"))
                                    {
                                        resultsText = taskLog.getSourceCommand();
                                    } else
                                    {
                                        resultsText = taskLog.getTargetCommand();
                                    }
                                }                                    
                            } else          // pre execution
                            {            
                                // Before execution the task is searched under the first step of
                                // the session blueprint, and the command is chosen the same way.
                                IExecutableStep rootStep = (m_currentSession
                                        .getSessionBlueprint().getSteps().get(0));
                                    IStepTask subselectTask = ExecutableHelper.findTaskByName(rootStep,
                                            taskName);
                                    if (subselectTask == null)
                                    {
                                        throw new MappingException(
                                                "The task '"
                                                + taskName
                                                + "' is not found in the session when attempting to check session results.");
                                    } else
                                    {
                                        if ((isSourceStr != null)
                                                && isSourceStr.equalsIgnoreCase("TRUE"))
                                        {
                                            resultsText = subselectTask
                                                    .getSourceCommand();
                                        } else
                                        {
                                            resultsText = subselectTask
                                                    .getTargetCommand();
                                        }
                                    }                                    
                            }
                            // The results are stored under results_name, or under the task name
                            // when absent.
                            String checkResultsName = resultsName;
                            if (resultsName == null)
                            {
                                checkResultsName = taskName;
                            }
                            // "{MAPPINGID}" is replaced by the current mapping's numeric id before
                            // comparing, followed by the one optional key and value pair; the
                            // linked map keeps that order.
                            Map<String, String> goldFileSubstitutionMap = new LinkedHashMap<String, String>();
                            if (m_currentMapping != null)
                            {
                                goldFileSubstitutionMap.put("{MAPPINGID}", m_currentMapping.getBigNumericId().toString());
                            }
                            if ((substitutionKey != null) && (substitutionValue != null))
                            {
                                // Add current substitutionKVP to goldFileSubstitutionMap
                                goldFileSubstitutionMap.put(substitutionKey, substitutionValue);
                            }

                            TestUtils.checkResultsText(getCallingClass(), checkResultsName,
                                    resultsText, "", true, goldFileSubstitutionMap);
                            
                        } catch (Exception e)
                        {
                            throw new RuntimeException(e);
                        }
                    return null;
                    } 
                };
                m_currentTxn.addCallback(callback);
            } else
        {
            // Elements neither class knows are marked as not handled at start.
            if (!isProcessedBySuperClass)
            {
                // Not handled here; restore the flag set by the super class.
                m_elementStack.peek().setIsProcessedByStart(false); 
            }
        }
    }// startElement

    // ---------------------------- CHARACTERS
    // -------------------------------------
    public void characters(char[] ch, int start, int length) throws SAXException
    {
        String chunk = new String(ch, start, length);
        String previous = null, following = null;

        if (start > 8)
        {
            previous = new String(ch, start - 9, 9);
        }
        if (ch.length > start + length + 3)
        {
            following = new String(ch, start + length, 3);
        }
        if (previous == null || previous.equals("<![CDATA["))
        {
            m_cdataCaptureInProgress = true;
        }
        if (!m_cdataCaptureInProgress)
        {
            return;
        }
        if (following == null || following.equals("]]>"))
        {
            m_cdataCaptureInProgress = false;
        }
        final String cdata = chunk;
        // Only text inside these elements is used, and what is done with it waits in a callback
        // because the KM, line or option it belongs to exists only once earlier callbacks have
        // run.
        final String qName = m_elementStack.peek().getName();
        if (qName.equals("variableDefText")
                || qName.equals("classDeclarationText")
                || qName.equals("templateText")
                || qName.equals("expression")
                || qName.equals("componentkmline") || qName.equals("ekmline")
                || qName.equals("description") || qName.equals("help"))
        {
            String text = "";
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            final ITransactionCallback callback = new ITransactionCallback()
            {
                public Object doInTransaction(ITransactionStatus pStatus)
                {
                    m_txnLocatorInfo = locInfo; // Set the locator for the
                    // transaction.
                    try
                    {
                        if (qName.equals("variableDefText"))
                        {
                            if (cdata.indexOf("hiveLSchema") >= 0)
                            {
                                int i = 0;
                            }
                            // Inside a line the text goes to the line; after the line ends
                            // m_currentComponentKMLine is null, so KM-level text goes to the
                            // component KM.
                            if (m_currentComponentKMLine != null)
                            {
                                m_currentComponentKMLine
                                        .addVariableDefScriptText(cdata);
                            } else if (m_currentComponentKM != null)
                            {
                                m_currentComponentKM.addVariableDefScriptText(cdata);
                            }
                        } else if (qName.equals("classDeclarationText"))
                        {
                            if (m_currentComponentKM != null)
                            {
                                m_currentComponentKM.addClassDeclarationText(cdata);
                            }
                        } else if (qName.equals("templateText"))
                        {
                            // Template text goes to the open component KM's delegate script text,
                            // otherwise it is appended to the current KM template's text.
                            if (m_currentComponentKM != null)
                            {
                                m_currentComponentKM.addDelegateScriptText(cdata);
                            } else if (m_currentKMTemplate != null)
                            {
                                String newText = m_currentKMTemplate.getTemplateText();
                                newText += cdata;
                                m_currentKMTemplate.setTemplateText(newText);
                            }
                        } else if (qName.equals("expression"))
                        {
                            // Expression text accumulates across chunks until the proclinecmd end
                            // callback consumes it.
                            m_currentExpressionTextBuffer.append(cdata);
                            if (m_currentComponentKMLine != null
                                    && m_currentComponentKMLine.getName().equals("Create database link to target"))
                            {
                                int i = 0;
                            }
                        } else if (qName.equals("description"))
                        {
                            // Description and help text are appended to buffers and applied when
                            // the KM or option ends.
                            if (m_currentComponentKM != null)
                            {
                                currentComponentKMDescription.append(cdata);                           
                            }
                        } else if (qName.equals("help"))
                        {
                            if (m_currentProcedureOption != null)
                            {
                                currentProcedureOptionHelp.append(cdata);
                            }
                        }

                        return null;
                    } catch (Exception ex)
                    {
                        throw new RuntimeException(ex);
                    }
                }
            };
            m_currentTxn.addCallback(callback);
        }
    }

    // ---------------------------- END ELEMENT
    // -------------------------------------
    public void endElement(String uri, String localName, String qName)
            throws SAXException
    {
        boolean doContinue = endElementPreprocessing(uri, localName, qName);
        if (doContinue == false)
        {
            return;
        }

        if (qName.equals("ekm"))
        {
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            final ITransactionCallback callback = new ITransactionCallback()
            {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus)
                {
                    m_txnLocatorInfo = locInfo; // Set the locator for tracking

                    // seeded KMs lose the lines that the script no longer defines
                    if (m_currentEKM != null && m_currentEKM.isSeeded())
                    {
                        for (ComponentKMLine unusedLine : m_unusedComponentKMLines)
                        {
                            m_currentEKM.removeLine(unusedLine);
                        }
                    }
                    m_currentEKM = null;
                    m_unusedComponentKMLines.clear();
                    m_noOrderComponentKMLines.clear();

                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        } else if (qName.equals("ekmline") || qName.equals("componentkmline"))
        {
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            final ITransactionCallback callback = new ITransactionCallback()
            {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus)
                {
                    m_txnLocatorInfo = locInfo; // Set the locator for tracking
                    // Clearing the current line makes variableDefText after the line go to the KM,
                    // and no command can attach to a closed line.
                    m_currentComponentKMLine = null;
 
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        } else if (qName.equals("proclinecmd"))
        {
            // The command attributes are read here rather than at start, from the attributes kept
            // for this element, because the command is built only after its CDATA has been
            // collected.
            final String isSourceCmdStr = getAttributeNoErr(m_currentAttributes, qName,
                    "isSourceCmd");
            final String commitModeStr = getAttributeNoErr(m_currentAttributes, qName,
                    "commitMode");
            final String transactionChannelStr = getAttributeNoErr(m_currentAttributes, qName,
                    "transactionChannel");
            final String autoCommitModeStr = getAttributeNoErr(m_currentAttributes, qName,
                    "autoCommitMode");
            final String isolationLevelStr = getAttributeNoErr(m_currentAttributes, qName,
                    "isolationLevel");
            final String executionContextStr = getAttributeNoErr(m_currentAttributes, qName,
                    "executionContext");
            final String technoCodeStr = getAttributeNoErr(m_currentAttributes, qName, new String[] { "techno","technoCode"});
            final String locationStr = getAttributeNoErr(m_currentAttributes, qName,
                    "location");
            final String expressionStr = getAttributeNoErr(m_currentAttributes, qName,
                    "expression");

            final boolean isSourceCmd = isSourceCmdStr == null ? false
                    : isSourceCmdStr.equalsIgnoreCase("TRUE");
            // language sets both sides; without it, sourceLineLanguage and targetLineLanguage are
            // read separately.
            final String languageStr = getAttributeNoErr(m_currentAttributes, qName,
                    "language");  // one attr for both source and target
            final String sourceLineLanguageStr = languageStr == null 
                    ? getAttributeNoErr(m_currentAttributes, qName, "sourceLineLanguage")
                    : languageStr; // otherwise separate attributes for source and target
            final String targetLineLanguageStr = languageStr == null 
                    ? getAttributeNoErr(m_currentAttributes, qName, "targetLineLanguage") 
                    : languageStr; // one attr used for both source and target

            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            final ITransactionCallback callback = new ITransactionCallback()
            {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus)
                {
                    m_txnLocatorInfo = locInfo; // Set the locator for tracking

                    // Defaults: commit mode COMMIT, channel 0, auto-commit true and
                    // READ_COMMITTED. The channel uses Integer.decode, so "0x10" gives 16.
                    OdiProcedureLineCmd.CommitMode commitMode = commitModeStr == null ? OdiProcedureLineCmd.CommitMode.COMMIT
                            : OdiProcedureLineCmd.CommitMode.valueOf(commitModeStr);
                    Integer transactionChannel = transactionChannelStr == null ? Integer
                            .valueOf(0) : Integer.decode(transactionChannelStr);
                    boolean autoCommitMode = autoCommitModeStr == null ? true
                            : autoCommitModeStr.equalsIgnoreCase("TRUE");
                    OdiProcedureLineCmd.IsolationLevel isolationLevel = isolationLevelStr == null ? OdiProcedureLineCmd.IsolationLevel.READ_COMMITTED
                            : OdiProcedureLineCmd.IsolationLevel.valueOf(isolationLevelStr);
                    OdiContext executionContext = null;
                    if (executionContextStr != null)
                    {
                        // The execution context is found or created with its code used as both
                        // code and name.
                        executionContext = getETLHelper().findOrCreateContext(executionContextStr,
                                executionContextStr);
                    }
                    OdiTechnology techno = null;
                    if (technoCodeStr != null)
                    {
                        techno = getETLHelper().findTechnology(technoCodeStr);
                    }
                    OdiLogicalSchema logSchema = null;
                    // A logical schema is looked up only when the technology was found and a
                    // location is given.
                    if (techno != null && locationStr != null
                            && locationStr.length() > 0)
                    {
                        logSchema = getETLHelper().findLogicalSchema(locationStr);
                    }
                    Expression.SqlGroupType sqlGroupType = Expression.SqlGroupType.NONE;
                    Expression expression = null;
                    // Buffered CDATA takes precedence over the expression attribute, and the
                    // buffer is emptied so the next command starts clean.
                    if (m_currentExpressionTextBuffer.length() > 0)
                    {
                        expression = new Expression(
                                m_currentExpressionTextBuffer.toString(),
                                new CrossRef[] {}, sqlGroupType);
                        m_currentExpressionTextBuffer.setLength(0);
                    } else if (expressionStr != null && expressionStr.length() > 0)
                    {
                        expression = new Expression(expressionStr,
                                new CrossRef[] {}, sqlGroupType);
                    }

                    m_currentProcLineCmd = new OdiProcedureLineCmd(commitMode,
                            transactionChannel, autoCommitMode, isolationLevel,
                            executionContext, techno, logSchema, expression);

                    // isSourceCmd=TRUE makes this the line's source command, otherwise its target
                    // command; either way the command needs an open line.
                    if (isSourceCmd)
                    {
                        m_currentComponentKMLine
                                .setOnSourceCommand(m_currentProcLineCmd);
                        if (m_currentProcLineCmd != null)
                        {
                            OdiTechnology lineSourceTechno = m_currentProcLineCmd
                                    .getTechnology();
                            if (lineSourceTechno != null)
                            {
                                // The line's source language is the implementation of the
                                // command's technology whose name matches, or the technology's
                                // default implementation when no language is given.
                                if (sourceLineLanguageStr != null)
                                {
                                    ILanguage languageImpl;
                                    for (Iterator<ILanguage> iter = lineSourceTechno
                                            .getLanguageImpls().iterator(); iter
                                            .hasNext();)
                                    {
                                        languageImpl = iter.next();
                                        if (sourceLineLanguageStr.equals(languageImpl
                                                .getName()))
                                        {
                                            m_currentComponentKMLine
                                                    .setSourceLanguage(((OdiLanguageImpl) languageImpl)
                                                            .getOverriddenLanguage());
                                            break;
                                        }
                                        m_currentProcLineCmd = null;
                                    }

                                } else
                                {
                                    ILanguage langImpl = lineSourceTechno
                                            .getDefaultLanguageImpl();
                                    if (langImpl != null)
                                    {
                                        m_currentComponentKMLine
                                                .setSourceLanguage(((OdiLanguageImpl) langImpl)
                                                        .getOverriddenLanguage());
                                    }
                                }
                            }
                        }
                    } else
                    {
                        if (m_currentComponentKMLine == null) {
                            int i = 0;
                        }
                        m_currentComponentKMLine
                                .setOnTargetCommand(m_currentProcLineCmd);
                        if (m_currentProcLineCmd != null)
                        {
                            OdiTechnology lineTargetTechno = m_currentProcLineCmd
                                    .getTechnology();
                            if (lineTargetTechno != null)
                            {
                                // The target language is chosen from the command's technology in
                                // the same way.
                                if (targetLineLanguageStr != null)
                                {
                                    ILanguage languageImpl;
                                    for (Iterator<ILanguage> iter = lineTargetTechno
                                            .getLanguageImpls().iterator(); iter
                                            .hasNext();)
                                    {
                                        languageImpl = iter.next();
                                        if (targetLineLanguageStr.equals(languageImpl
                                                .getName()))
                                        {
                                            m_currentComponentKMLine
                                                    .setTargetLanguage(((OdiLanguageImpl) languageImpl)
                                                            .getOverriddenLanguage());
                                            break;
                                        }
                                        m_currentProcLineCmd = null;
                                    }
                                } else
                                {
                                    ILanguage langImpl = lineTargetTechno
                                            .getDefaultLanguageImpl();
                                    if (langImpl != null)
                                    {
                                        m_currentComponentKMLine
                                                .setTargetLanguage(((OdiLanguageImpl) langImpl)
                                                        .getOverriddenLanguage());
                                    }
                                }
                            }
                        }
                    }
                    m_currentProcLineCmd = null;
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        } else if (qName.equals("componentkm"))
        {
            final String delegateStaticClassName = getAttributeNoErr(m_currentAttributes, qName,
                    new String[] {"delegateStaticClassName", "delegateClassName" });
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            final ITransactionCallback callback = new ITransactionCallback()
            {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus)
                {
                    m_txnLocatorInfo = locInfo; // Set the locator for tracking
                    if (m_currentComponentKM != null)
                    {                                               
                        // so now, if the class name is not provided, but the delegate
                        // script text exists, try using the generated class name
                        if (delegateStaticClassName == null 
                                && m_currentComponentKM.hasDelegateScriptText(true)) 
                        {
                            m_currentComponentKM
                                .setDelegateClassName(
                                    GenerationUtils.getGroovyScriptDelegateClassName(m_currentComponentKM));
                        }
                        // The cleanup below runs only for seeded KMs, whose definition in the
                        // script replaces the stored one; the collected description replaces the
                        // stored one.
                        if (m_currentComponentKM.isSeeded())
                        {
                            m_currentComponentKM.setDescription(currentComponentKMDescription.toString());
                        	
                            // Remove the options that are no longer part of
                            // the seeded KM definition.
                            List<ProcedureOption> topLevelOpts = m_currentComponentKM.getOptions();
                            // Options whose upper-cased names were not declared in this KM element
                            // are removed, with a warning for each.
                            for (ProcedureOption opt : topLevelOpts)
                            {
                                String optName = opt.getName();
                                if (m_currentSeededProcedureOptionNames.contains(optName.toUpperCase()) == false)
                                {
                                    JAVA_LOGGER.warning(
                                        "Procedure option will be removed: "
                                        + optName);
                                    m_currentComponentKM.removeOption(opt);
                                }
                            }

                            // Remove the lines of the old version of this KM
                            // that the script did not use.
                            for (ComponentKMLine unusedLine : m_unusedComponentKMLines)
                            {
                                deleteKMLine(unusedLine, getETLHelper().getOdiInstance());
                            }

                            // Each unordered line at position i of the script list is moved before
                            // the line of that list that is i-th in the KM's current order. For
                            // script order A,B,C and KM order C,A,B: A moves before C giving
                            // A,C,B, B moves before C giving A,B,C, and C is already in place.
                            for (ComponentKMLine noOrderLine : m_noOrderComponentKMLines)
                            {
                                int targetIndex = m_noOrderComponentKMLines.indexOf(noOrderLine);
                                int sourceIndex = -1;
                                List<ComponentKMLine> orderedComponentKMLines = m_currentComponentKM.getTopLevelLines();
                                for (ComponentKMLine sourceLine : orderedComponentKMLines)
                                {
                                    if (m_noOrderComponentKMLines.contains(sourceLine))
                                    {
                                        sourceIndex++;
                                        // Reaching the line itself first means it is already at or
                                        // before its script position, so it stays.
                                        if (noOrderLine.equals(sourceLine))
                                        {
                                            break;
                                        }
                                        if (sourceIndex == targetIndex)
                                        {
                                            // By putting the one that does not have the order, in front of
                                            // the one we are at in the current list, it should be inserted
                                            // and put it in the same relative position as in the script.
                                            m_currentComponentKM.moveLineBefore(noOrderLine, sourceLine);
                                            break;
                                        }
                                    }                            
                                }
                            }

                            // Remove the option groups that are no longer
                            // part of the seeded KM definition.
                            List<ProcedureOptionGroup> groups =  m_currentComponentKM.getOptionGroups();
                            // Option groups not declared in this KM element are removed, with a
                            // warning for each.
                            for (ProcedureOptionGroup group : groups) {
                            	
                                if (m_currentSeededProcedureOptionGroupNames.contains(group.getName().toUpperCase()) == false)
                                {
                                    JAVA_LOGGER.warning(
                                        "Procedure option group will be removed: "
                                        + group.getName());
                                    m_currentComponentKM.removeOptionGroup(group);
                                
                                }
                            }
                        }

                    }

                    // The KM state is reset so leftovers and unordered lines of this KM cannot
                    // affect the next one.
                    m_currentComponentKM = null;
                    m_unusedComponentKMLines.clear();
                    m_noOrderComponentKMLines.clear();
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        } else if (qName.equals("procedureOptionGroup"))
        {
            LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback()
            {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus)
                {
                    m_txnLocatorInfo = locInfo; // Set the locator for tracking
                    // Options of the group that the script did not list
                    // are detached from it.
                    List<ProcedureOption> options = m_currentOptionGroup.getOptions();
                    for (ProcedureOption option : options)
                    {
                        if (m_currentSeededProcedureOptionNamesInGroup.contains(option
                                .getName().toUpperCase()) == false)
                        {
                            option.setOptionGroup(null);
                        }
                    }
                    m_currentOptionGroup = null;
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        } else if (qName.equals("procedureOption"))
        {
            new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback()
            {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus)
                {
                    // The option's help becomes the buffered text, which is empty when neither a
                    // help attribute nor help text was given.
                    if (m_currentProcedureOption != null)
                    {      
                        m_currentProcedureOption.setHelp(currentProcedureOptionHelp.toString());                        
                    }
                    m_currentProcedureOption = null;
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        }
        else if (qName.equals("mapping"))
        {
            LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback()
            {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus)
                {
                    m_txnLocatorInfo = locInfo;
                    // The join sources and the mapping pushed as property owner are dropped when
                    // the mapping ends.
                    m_joinConnectOutputCPList.clear();
                    m_mapPropOwnerStack.pop();

                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        } else if (qName.equals("reusable_mapping"))
        {
            LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback()
            {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus)
                {
                    m_txnLocatorInfo = locInfo;
                    m_joinConnectOutputCPList.clear();
                    m_mapPropOwnerStack.pop();

                    return null;
                }

            };
            m_currentTxn.addCallback(callback);
        } else if (qName.equals("map_connection_point")
                || qName.equals("map_connector_point"))
        {
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback()
            {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus)
                {
                    m_txnLocatorInfo = locInfo; 
                    // Pops the point pushed by its start callback from both stacks.
                    m_mapConnectorPointStack.pop();
                    m_mapPropOwnerStack.pop();

                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        } else if (qName.equals("map_component"))
        {
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            final ITransactionCallback callback = new ITransactionCallback()
            {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus)
                {
                    m_txnLocatorInfo = locInfo; 
                    // Pops the component pushed at start from both the component and property
                    // owner stacks.
                    m_mapComponentStack.pop();
                    m_mapPropOwnerStack.pop();

                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        } else if (qName.equals("map_attribute"))
        {
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            final ITransactionCallback callback = new ITransactionCallback()
            {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus)
                {
                    m_txnLocatorInfo = locInfo; 
                    // Pops the attribute so later properties go to the enclosing owner.
                    m_currentMapAttribute = null;
                    m_mapPropOwnerStack.pop();
                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        } else if (qName.equals("map_dataset"))
        {
            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            final ITransactionCallback callback = new ITransactionCallback()
            {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus)
                {
                    m_txnLocatorInfo = locInfo; 
                    // The dataset is no longer the property owner, and later components are
                    // created on the mapping again.
                    m_mapPropOwnerStack.pop();
                    m_currentDataset = null;

                    return null;
                }
            };
            m_currentTxn.addCallback(callback);
        } else if (qName.equals("map_connection") || qName.equals("connect_to"))
        {

            assertTxn(qName);
            // Attributes are read at the end because the connection is made only once the
            // components nested inside it exist.
            final String srcName = getAttributeNoErr(m_currentAttributes, qName, "source");
            final String tgtName = getAttributeNoErr(m_currentAttributes, qName, "target");
            final String srcCPName = getAttributeNoErr(m_currentAttributes, qName, "sourceCP");
            final String tgtCPName = getAttributeNoErr(m_currentAttributes, qName, "targetCP");
            final String srcAttrList = getAttributeNoErr(m_currentAttributes, qName, "srcAttrList");
            final String tgtAttrList = getAttributeNoErr(m_currentAttributes, qName, "tgtAttrList");
            final String cloneAttrsStr = getAttributeNoErr(m_currentAttributes, qName, "cloneAttributes");
            final String split = getAttributeNoErr(m_currentAttributes, qName, "split");
            final String join = getAttributeNoErr(m_currentAttributes, qName, "join");
            final String createSourceAttrsStr = getAttributeNoErr(m_currentAttributes, qName, "createSourceAttrs");
            final boolean createSourceAttrs = createSourceAttrsStr == null ? false
                    : "true".equalsIgnoreCase(createSourceAttrsStr);
            final String automapByNameStr = getAttributeNoErr(m_currentAttributes, qName, "automapByName");          

            // If source is a component, connect its
            // default output connection point.
            // If source is a connection point, connect it.
            // Without a source, the component that was current
            // when the connection started is used.

            // Likewise, if target is a component, connect to its
            // default input connection point.
            // If target is connection point, connect it

            final LocatorInfo locInfo = new LocatorInfo(m_locator);
            ITransactionCallback callback = new ITransactionCallback()
            {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus)
                {
                    m_txnLocatorInfo = locInfo; 
                    try
                    {
                        IMapComponent srcComp = null;
                        MapConnectorPoint srcCP = null;
                        MapConnectorPoint tgtCP = null;
                        MapConnectorPoint currentMapConnectorPoint = (m_mapConnectorPointStack
                                .isEmpty()) ? null : m_mapConnectorPointStack.peek();
                        IMapComponent currentMapComponent = (m_mapComponentStack.isEmpty()) ? null
                                : m_mapComponentStack.peek();
                        IPropertyOwner currentMapPropOwner = (m_mapPropOwnerStack.isEmpty()) ? null
                                : m_mapPropOwnerStack.peek();
                        IMapComponent connectSourceComponent = (m_connectSourceComponentStack
                                .isEmpty()) ? null : m_connectSourceComponentStack.pop();

                        // The source is, in order: the open connector point as owner, the
                        // innermost open component, the open dataset, the component named by
                        // source, or a connector point when that dotted name is not a component,
                        // then the component that was current when the connection started.
                        if (currentMapPropOwner instanceof MapConnectorPoint)
                        {
                            srcCP = currentMapConnectorPoint;
                        } else if (currentMapComponent != null)
                        { // this is because the map_component is down a level
                          // from map_dataset..
                            srcComp = currentMapComponent;
                        } else if (currentMapPropOwner instanceof Dataset)
                        {
                            srcComp = m_currentDataset;
                        } else if (srcName != null)
                        {
                            srcComp = m_currentMapping.findComponent(srcName);
                            if (srcComp == null && srcName.contains("."))
                            {
                                srcCP = m_currentMapping.findConnectorPointByName(srcName);
                            }
                        } else if (connectSourceComponent != null)
                        {
                            srcComp = connectSourceComponent;
                        }
                        // sourceCP picks an output point of the source component by name and needs
                        // a source component.
                        if (srcCPName != null)
                        {
                            srcCP = srcComp.findConnectorPoint(srcCPName, MapConnectorPoint.Direction.OUTPUT);
                        }
                        IMapComponent tgtComp = null;

                        IMapComponent currentTargetMapComponent = (m_currentTargetMapComponentStack
                                .isEmpty()) ? null : m_currentTargetMapComponentStack.peek();
                        // A component created inside the connection is the target; otherwise
                        // target names a component, or a connector point whose component becomes
                        // the target.
                        if (currentTargetMapComponent != null)
                        {
                            tgtComp = currentTargetMapComponent;
                        }

                        else if (tgtName != null)
                        {
                            tgtComp = m_currentMapping.findComponent(tgtName);
                            if (tgtComp == null && tgtName.contains("."))
                            {
                                tgtCP = m_currentMapping.findConnectorPointByName(tgtName);
                                if (tgtCP != null)
                                {
                                    tgtComp = tgtCP.getOwningComponent();
                                }
                            }
                        }

                        boolean isSplitConnect = "TRUE".equalsIgnoreCase(split);
                        boolean isJoinConnect = "TRUE".equalsIgnoreCase(join);
                        // Only a split may end without a target, since its targets are the
                        // collected input points.
                        if (tgtComp == null && isSplitConnect == false)
                        {
                            throw new RuntimeException(
                                    "connect_to or map_connection element executed, but no target found.");
                        }
                        if (tgtCPName != null)
                        {
                            tgtCP = tgtComp
                                    .findConnectorPoint(tgtCPName, MapConnectorPoint.Direction.INPUT);
                        }

                        if (isJoinConnect)
                        {
                            // Only join sources that are still unconnected are used. With three of
                            // them, change handling is disabled before the first connects and
                            // enabled again before the third connects; with one source it is
                            // disabled and re-enabled before that single connect.
                            List<MapConnectorPoint> joinSources = new ArrayList<MapConnectorPoint>();
                            for (MapConnectorPoint srcJoinCP : m_joinConnectOutputCPList)
                            {
                                if (srcJoinCP.isConnected() == false)
                                {
                                    joinSources.add(srcJoinCP);
                                }
                            }
                            int index = 0;
                            int joinSourceCount = joinSources.size();
                            for (MapConnectorPoint srcJoinCP : joinSources)
                            {
                                if (joinSourceCount > 0 && index == 0)
                                {
                                    // suspend change events while the join
                                    // sources are connected
                                    srcJoinCP.getMapRootContainer()
                                            .disableMapChangeEventHandling();
                                }
                                if (joinSourceCount > 0 && index == joinSourceCount - 1)
                                {
                                    srcJoinCP.getMapRootContainer()
                                            .enableMapChangeEventHandling();
                                }
                                if (tgtCP != null)
                                {
                                    srcJoinCP.connectTo(tgtCP);
                                } else if (tgtComp != null)
                                {
                                    srcJoinCP.connectTo(tgtComp);
                                }
                                index++;
                            }
                        } else
                        {
                            // A source point connects to every split input, to the target point,
                            // or to the target component, after which the target's first input
                            // point is used for the attribute work below.
                            if (srcCP != null)
                            {
                                if (isSplitConnect)
                                {
                                    for (MapConnectorPoint tgtSplitCP : m_splitConnectInputCPList)
                                    {
                                        srcCP.connectTo(tgtSplitCP);
                                    }
                                } else
                                {
                                    if (tgtCP != null)
                                    {
                                        srcCP.connectTo(tgtCP);
                                    } else
                                    {
                                        srcCP.connectTo(tgtComp);
                                        tgtCP = tgtComp.getInputConnectorPoint(0);
                                    }
                                }
                            } else
                            {
                                // srcCP == null, so the source is the
                                // component found above
                                if (isSplitConnect)
                                {
                                    for (MapConnectorPoint tgtSplitCP : m_splitConnectInputCPList)
                                    {
                                        srcComp.connectTo(tgtSplitCP);
                                    }
                                } else if (tgtCP != null)
                                {
                                    srcComp.connectTo(tgtCP);
                                } else
                                {
                                    tgtCP = tgtComp.getNextAvailableInput(null);
                                    if (tgtCP != null)
                                    {
                                        srcComp.connectTo(tgtCP);
                                    }

                                }
                            }
                        }

                        // Split and join state end here, so a later connection starts without
                        // collected points.
                        if (isSplitConnect)
                        {
                            m_splitConnectInputCPList = null;
                        }
                        if (isJoinConnect)
                        {
                            m_joinConnectInProgress = false;
                            m_joinConnectOutputCPList.clear();

                        }
                        if ("true".equalsIgnoreCase(cloneAttrsStr))
                        {
                            // The cloned attributes are connected when
                            // 1) the target has one input/output pair and its
                            // output allows unbound attributes (attributes
                            // are created there), or
                            // 2) the clone target is an input point.

                            boolean connectClonedAttrs = false;
                            MapConnectorPoint cloneTargetCP;
                            // When cloning, a source component with exactly one output supplies
                            // that output as the source point.
                            if (srcCP == null && srcComp != null
                                    && srcComp.getOutputConnectorPointCount() == 1)
                            {
                                srcCP = srcComp.getOutputConnectorPoint(0);
                            }
                            cloneTargetCP = tgtCP;
                            // A target with one input and one output whose output allows unbound
                            // attributes receives the clones on its output, connected; otherwise
                            // clones are connected only when the clone target is an input point,
                            // and nothing is cloned when either point is missing.
                            if (tgtComp != null 
                                    && tgtComp.getOutputConnectorPointCount() == 1
                                    && tgtComp.getInputConnectorPointCount() == 1 
                                    && tgtComp.getOutputConnectorPoint(0).getRole()
                                        .isCreateUnboundAttributeAllowed())  
                            {
                                // the target's output allows unbound
                                // attributes, so create the attrs there
                                connectClonedAttrs = true;
                                cloneTargetCP = tgtComp.getOutputConnectorPoint(0);
                            } else
                            {
                                if (cloneTargetCP != null && cloneTargetCP.isInputPoint())
                                {
                                    connectClonedAttrs = true;
                                }
                            }
                            if (srcCP != null && cloneTargetCP != null)
                            {
                                MappingUtils.cloneAttributes(srcCP, cloneTargetCP,
                                        connectClonedAttrs);
                            }
                        } else if (createSourceAttrs)
                        {
                            // For each attribute of the target point a matching source attribute
                            // is created and connected to it; defaults are the target's first
                            // input and the source's first output.
                            if (tgtCP == null)
                            {
                                // This occurs when there is 1 input/output
                                // pair
                                tgtCP = tgtComp.getInputConnectorPoint(0);
                            }
                            if (srcCP == null)
                            {
                                // This occurs when it is 1 input/output pair
                                srcCP = srcComp.getOutputConnectorPoint(0);
                            }
                            List<MapAttribute> tgtAttrs = tgtCP.getAttributes();
                            for (MapAttribute tgtAttr : tgtAttrs)
                            {
                                MapAttribute srcAttr = srcCP.createAttribute(tgtAttr);
                                srcAttr.connectTo(tgtAttr);
                            }
                        } else if ("TRUE".equalsIgnoreCase(automapByNameStr))
                        {
                            if (tgtCP == null)
                            {
                                // This occurs when there is 1 input/output
                                // pair
                                tgtCP = tgtComp.getInputConnectorPoint(0);
                            }
                            if (srcCP == null)
                            {
                                // This occurs when it is 1 input/output pair
                                srcCP = srcComp.getOutputConnectorPoint(0);
                            }
                            // Source attributes are connected to target attributes of the same
                            // name where both exist. An empty input of a component with one input
                            // and one output is matched against that component's output attributes
                            // instead.
                            List<MapAttribute> tgtAttrs = null;
                            // An empty input point of a component with one
                            // input/output pair maps to the output attributes
                            if (tgtCP.isInputPoint() 
                                    && tgtCP.getAttributeCount() == 0 
                                    && tgtComp.getInputConnectorPointCount() == 1
                                    && tgtComp.getOutputConnectorPointCount() == 1)
                            {
                                tgtAttrs = tgtComp.getOutputConnectorPoint(0).getAttributes();
                            } else
                            {
                                tgtAttrs = tgtCP.getAttributes();
                            }
                            for (MapAttribute tgtAttr : tgtAttrs)
                            {
                                MapAttribute srcAttr = srcCP.findAttribute(tgtAttr.getName());
                                if (srcAttr != null) { // this is an "as needed" 
                                                       // thing. not 1 by 1
                                                       // correspondence
                                    srcAttr.connectTo(tgtAttr);
                                }
                            }
                       }                        
                        // The lists are paired by position and trimmed: "A, B, C" with "X,Y"
                        // connects A to X and B to Y and ignores C. Names not found are logged as
                        // warnings and skipped.
                        if (srcAttrList != null && tgtAttrList != null)
                        { 
                            // comma separated lists of attribute names
                            String[] srcAttrNames = srcAttrList.split(",");
                            String[] tgtAttrNames = tgtAttrList.split(",");

                            if (srcCP == null && srcComp != null)
                            {
                                srcCP = srcComp.getOutputConnectorPoint(0);
                            }
                            if (tgtCP == null && tgtComp != null)
                            {
                                tgtCP = tgtComp.getInputConnectorPoint(0);
                            }
                            if (srcCP != null && tgtCP != null)
                            {
                                int tgtAttrCount = tgtAttrNames.length;
                                int srcAttrCount = srcAttrNames.length;
                                for (int i = 0; i < srcAttrCount; i++)
                                {
                                    String srcAttrName = srcAttrNames[i].trim();
                                    if (i >= tgtAttrCount)
                                    {
                                        break; // simplify the loop a little
                                    }
                                    MapAttribute srcAttr = srcCP.findAttribute(srcAttrName);
                                    if (srcAttr != null)
                                    {
                                        String tgtAttrName = tgtAttrNames[i].trim();
                                        {
                                            MapAttribute tgtAttr = tgtCP
                                                    .findAttribute(tgtAttrName);
                                            if (tgtAttr != null)
                                            {
                                                srcAttr.connectTo(tgtAttr);
                                            } else {
                                                JAVA_LOGGER.warning(
                                                    "In map_connection element, cannot find target attribute: "
                                                    + tgtAttrName + " in CP: " 
                                                    + tgtCP.toString());
                                            }
                                        }
                                    } else {
                                        JAVA_LOGGER.warning(
                                            "In map_connection element, cannot find source attribute: "
                                                + srcAttrName + " in CP: " 
                                                + srcCP.toString());
                                    }
                                }
                            }
                        }

                        // Pops the target pushed inside this connection and ends the connection.
                        if (m_currentTargetMapComponentStack.size() > 0)
                        {
                            m_currentTargetMapComponentStack.pop();
                        }
                        m_connectionInProgress = false;
                        return null;
                    } catch (Exception e)
                    {
                        JAVA_LOGGER.log(Level.SEVERE,
                                "Exception while adding connection: " + srcName + "->" + tgtName , e);
                        throw new RuntimeException(e);
                    }                    
                }
            };
            m_currentTxn.addCallback(callback);

        }
        else if (qName.equals("templateText") 
                || qName.equals("variableDefText") 
                || qName.equals("templateText") 
                || qName.equals("expression") 
                || qName.equals("componentkmline") || qName.equals("ekmline")) {
            // these elements are fully handled by this parser
        } else {
            // Any other element is marked as not handled at end before the superclass sees it.
            m_elementStack.peek().setIsProcessedByEnd(false); 
        }
        super.endElement(uri, localName, qName);

    } // endElement

    /**
     * Deletes the line's dependent lines depth first and then the line itself, saving its KM after
     * each removal, but only when isDeletable allows it for the whole chain.
     */
    private void deleteKMLine(ComponentKMLine kmLine, OdiInstance odiInstance)
    {
        boolean isDeletable = isDeletable(kmLine, odiInstance);
        if (isDeletable)
        {
            Vector<ComponentKMLine> dependentLines = getDirectDependencies(kmLine, odiInstance);
            for (int i = 0; i < dependentLines.size(); i++)
            {
                 deleteKMLine(dependentLines.get(i), odiInstance);
            }
            ComponentKM km=kmLine.getComponentKM();
            km.removeLine(kmLine);
            odiInstance.saveEntity(km);
        }
    }

    /**
     * A line with no dependents can be deleted. A dependent in an unseeded KM blocks deletion at
     * once; otherwise every dependent must itself be deletable, so A included by B of a seeded KM,
     * with B included by C of an unseeded KM, is kept.
     */
    private boolean isDeletable(ComponentKMLine kmLine, OdiInstance odiInstance)
    {
        Vector<ComponentKMLine> dependentLines = getDirectDependencies(kmLine, odiInstance);
        if (dependentLines.size() == 0)
        {
            return true;
        } else
        {
            boolean isDeletable = true;
            for (int i = 0; i < dependentLines.size(); i++)
            {
                if (!(dependentLines.get(i).getComponentKM().isSeeded()))
                {
                    // A line that is included by a line of an unseeded KM
                    // is kept.
                    return false;
                }
                isDeletable = isDeletable
                        && isDeletable(dependentLines.get(i), odiInstance);
            }
            return isDeletable;
        }
    }

    /**
     * Finds the lines that include this line, matched on the line id of their included line,
     * excluding lines sharing this line's global id, by running an EclipseLink ReadAllQuery
     * through the transactional entity manager.
     */
    private Vector<ComponentKMLine> getDirectDependencies(
            ComponentKMLine unusedLine, OdiInstance odiInstance)
    {
        org.eclipse.persistence.expressions.Expression exp = new ExpressionBuilder();
        org.eclipse.persistence.expressions.Expression finalExp = exp.get("mIncludedKMLine").get("lineId").equal(
                unusedLine.getInternalId()).and(
                exp.get("globalId").notEqual(unusedLine.getGlobalId()));
        ReadAllQuery query = new ReadAllQuery(ComponentKMLine.class, finalExp);
        query.setSelectionCriteria(finalExp);

        return (Vector) ((ITopLinkOdiEntityManager) odiInstance
                .getTransactionalEntityManager()).executeQuery(query);
    }

    /**
     * Walks the current stack trace and returns the first class whose name does not contain
     * "oracle.odi.scripting", which is the code that ran the script; if every frame is inside that
     * package, the last frame's class is returned.
     */
    public String getCallingClassName() {
        StackTraceElement[] traceElements = new Throwable().fillInStackTrace().getStackTrace();
        String callingClassName = "";
        // Find the first stack element whose class is outside
        // the scripting package.
        for (StackTraceElement traceElem : traceElements) {
            callingClassName = traceElem.getClassName();
            if (callingClassName.indexOf("oracle.odi.scripting") < 0) {
                break;
            }
        }
        return callingClassName;
    }

    /**
     * Loads the calling class found above, throwing ClassNotFoundException when it cannot be
     * loaded.
     */
    public Class getCallingClass() throws ClassNotFoundException {
        String callingClassName = getCallingClassName();
        return Class.forName(callingClassName);
    }
    
    /**
     * Compares the object with stored expected results through TestUtils, keyed by the calling
     * class.
     */
    public void checkResults(NamedObject namedObj) throws Exception {
        String callingClassName = getCallingClassName();
        Class callingClass = Class.forName(callingClassName);
        TestUtils.checkResults(callingClass, namedObj, null);        
    }

    /**
     * Returns null while a reusable mapping or nothing is open.
     */
    public Mapping getCurrentMapping()
    {
       return (m_currentMapping instanceof Mapping)
               ? (Mapping)m_currentMapping
               :null; 
    }
    
    /**
     * Returns null while a regular mapping or nothing is open.
     */
    public ReusableMapping getCurrentReusableMapping()
    {
        return (m_currentMapping instanceof ReusableMapping)
                ? (ReusableMapping)m_currentMapping
                :null; 
     }

    public Dataset getCurrentDataset()
    {
        return m_currentDataset;
    }
    
    /**
     * The next map_component callback binds its component to this object and clears it. The value
     * is read when that callback runs, not when the element is parsed, so it must be set before
     * the callback runs.
     */
    public void setCurrentModelObject(IModelObject modelObj)
    {
        m_currentModelObject = modelObj;
    }

    public IModelObject getCurrentModelObject()
    {
        return m_currentModelObject;
    }

}

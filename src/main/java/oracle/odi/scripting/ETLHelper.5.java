package oracle.odi.scripting;
import com.torrorix.dwg.DwgObject;
import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.dwg.dbobj.SnpModel;
import com.torrorix.dwg.dbobj.SnpTable;
import com.torrorix.security.DwgSecurityManager;
import java.util.Collection;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.persistence.IOdiEntityManager;
import oracle.odi.core.persistence.dwgobject.DwgRepositoryConnectConnectionUtils;
import oracle.odi.core.persistence.dwgobject.bridge.DwgObjectBridgeRegistry;
import oracle.odi.core.persistence.dwgobject.bridge.IDwgObjectBridge;
import oracle.odi.core.repository.MasterRepository;
import oracle.odi.core.repository.WorkRepository;
import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.finder.IFinder;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.ReusableMapping;
import oracle.odi.domain.model.OdiDataStore;
import oracle.odi.domain.model.OdiModel;
import oracle.odi.domain.project.OdiFolder;
import oracle.odi.domain.project.OdiInterface;
import oracle.odi.domain.project.OdiPackage;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.OdiSequence;
import oracle.odi.domain.project.OdiUserProcedure;
import oracle.odi.domain.project.OdiVariable;
import oracle.odi.domain.project.Step;
import oracle.odi.domain.project.StepInterface;
import oracle.odi.domain.project.StepOdiCommand;
import oracle.odi.domain.project.StepOsCommand;
import oracle.odi.domain.project.StepProcedure;
import oracle.odi.domain.project.StepVariable;
import oracle.odi.domain.runtime.scenario.OdiScenario;
import oracle.odi.domain.runtime.scenario.finder.IOdiScenarioFinder;
import oracle.odi.domain.topology.OdiContext;
import oracle.odi.domain.topology.OdiContextualSchemaMapping;
import oracle.odi.domain.topology.OdiDataServer;
import oracle.odi.domain.topology.OdiLogicalSchema;
import oracle.odi.domain.topology.OdiPhysicalSchema;
import oracle.odi.domain.xrefs.expression.Expression;

public class ETLHelper {


    /**
     * Returns the context flagged as default, otherwise the last context iterated, or null when
     * there are no contexts.
     */
    public OdiContext getDefaultContext() {
        Collection<OdiContext> contexts = getContextFinder().findAll();
        OdiContext randomContext = null;
        for (OdiContext context: contexts) {
            if (context.isDefaultContext()) {
                return context;
            }
            // otherwise just make sure that we have a context to return
            randomContext = context;
        }
        return randomContext;
    }

    public OdiDataStore duplicateDataStore(OdiDataStore datastore, OdiModel parentModel) throws Exception {
        MasterRepository masterRepository = getOdiInstance().getMasterRepository();
        WorkRepository workRepository = getOdiInstance().getWorkRepository();
        // The master connection is opened first because the work connection is derived from it.
        DwgConnectConnection masterRepConn = DwgRepositoryConnectConnectionUtils.doGetMasterDwgConnectConnection(masterRepository.getDataSource(), masterRepository.getLegacyConnectionDef(), false);
        DwgConnectConnection workRepConn = DwgRepositoryConnectConnectionUtils.doGetWorkDwgConnectConnection(masterRepConn, workRepository.getDataSource(), workRepository.getLegacyConnectionDef(), false);
        DwgSecurityManager securityManager = getOdiInstance().getSecurityManager().getCurrentAuthentication().getDwgSecurityManager();
        return duplicateDataStore(datastore, parentModel, masterRepConn, workRepConn, securityManager);
    }

    public OdiDataStore duplicateDataStore(OdiDataStore datastore, OdiModel parentModel, DwgConnectConnection masterRepConn, DwgConnectConnection workRepConn, DwgSecurityManager securityManager)
           throws Exception {
       IDwgObjectBridge bridge = mBridgeRegistry.getDwgObjectBridge(datastore.getClass());
       DwgObject dwgSourceObject = bridge.getDwgObject((IRepositoryEntity) datastore, masterRepConn, workRepConn, securityManager);
       // The bridge's object for a datastore is expected to be an SnpTable and the model's an
       // SnpModel; any other type fails the cast.
       SnpTable snpDataStore = (SnpTable)dwgSourceObject;
       IDwgObjectBridge bridge2 = mBridgeRegistry.getDwgObjectBridge(parentModel.getClass());
       DwgObject dwgParentModelObject = bridge2.getDwgObject((IRepositoryEntity) parentModel, masterRepConn, workRepConn, securityManager);
       SnpModel snpModel = (SnpModel)dwgParentModelObject;
       SnpTable dupDataStore = (SnpTable)snpDataStore.duplicate(snpModel, workRepConn, masterRepConn, securityManager, null, null) ;
       // Flush pending changes before looking the copy up by global id, so the finder returns the
       // duplicate as a domain entity rather than the legacy SnpTable.
       getOdiInstance().getTransactionalEntityManager().flush();
       OdiDataStore result = (OdiDataStore) getDataStoreFinder().findByGlobalId(dupDataStore.getGlobalId());
       return result;
    }

    public IOdiEntity duplicateEntity(IOdiEntity entity, IOdiEntity parentEntity) throws Exception {
        MasterRepository masterRepository = getOdiInstance().getMasterRepository();
        WorkRepository workRepository = getOdiInstance().getWorkRepository();
        DwgConnectConnection masterRepConn = DwgRepositoryConnectConnectionUtils.doGetMasterDwgConnectConnection(masterRepository.getDataSource(), masterRepository.getLegacyConnectionDef(), false);
        DwgConnectConnection workRepConn = DwgRepositoryConnectConnectionUtils.doGetWorkDwgConnectConnection(masterRepConn, workRepository.getDataSource(), workRepository.getLegacyConnectionDef(), false);
        DwgSecurityManager securityManager = getOdiInstance().getSecurityManager().getCurrentAuthentication().getDwgSecurityManager();
        return duplicateEntity(entity, parentEntity, masterRepConn, workRepConn, securityManager);
    }

    /**
     * A null parentEntity duplicates the entity with a null parent object; only the source
     * entity's type is checked for a bridge.
     */
    public IOdiEntity duplicateEntity(IOdiEntity entity,
                                      IOdiEntity parentEntity, 
                                      DwgConnectConnection masterRepConn, 
                                      DwgConnectConnection workRepConn, 
                                      DwgSecurityManager securityManager) throws Exception {
        IDwgObjectBridge bridge = mBridgeRegistry.getDwgObjectBridge(entity.getClass());
        if (bridge == null) {
            throw new IllegalArgumentException("The entity type cannot be duplicated: " + entity.getClass().getName());
        }
        DwgObject dwgSourceObject =
            bridge.getDwgObject(entity, masterRepConn, workRepConn, securityManager);
        DwgObject dwgParentObject = null;
        if (parentEntity != null) {
            IDwgObjectBridge bridge2 = mBridgeRegistry.getDwgObjectBridge(parentEntity.getClass());
            dwgParentObject = bridge2.getDwgObject(parentEntity, masterRepConn, workRepConn, securityManager);
        }
        DwgObject dupObject = dwgSourceObject.duplicate(dwgParentObject, workRepConn, masterRepConn,
                                                           securityManager, null, null);
        getOdiInstance().getTransactionalEntityManager().flush();
        // The finder is picked from the source entity's class, so the copy is expected to be of
        // the same type as the original.
        IFinder finder = getOdiInstance().getFinder(entity.getClass());
        IOdiEntity result = finder.findByGlobalId(dupObject.getGlobalId());
        return result;
    }

    /**
     * Removes every scenario found; does nothing when there are none.
     */
    public void removeAllScenarios() {
        IOdiScenarioFinder finder = getScenarioFinder();
        Collection<OdiScenario> scens = finder.findAll();
        IOdiEntityManager em = getAdapter().getEntityManager();
        for (OdiScenario scen: scens) {
            em.remove(scen);
        }
    }

    /**
     * Does nothing when no data server has this name.
     */
    public void removeDataServer(String dsName, boolean cascade) {
        OdiDataServer ds = getDataServerFinder().findByName(dsName);
        if (ds == null) {
           return;
        }
        IOdiEntityManager em = getAdapter().getEntityManager();
        // Cascade removes every schema mapping whose physical schema belongs to this server,
        // together with that physical schema and its logical schema; the server itself is removed
        // last.
        if (cascade) {
            // find all schema mappings that use the data server
            getContextFinder().findAll();
            Collection<OdiContextualSchemaMapping> ctxSchemaMaps = getContextualSchemaMappingFinder().findAll();
            for (OdiContextualSchemaMapping ctxSchemaMap: ctxSchemaMaps) {
               OdiPhysicalSchema physSchema = ctxSchemaMap.getPhysicalSchema();

               // Mappings with no physical schema are skipped.
               if (physSchema != null && physSchema.getDataServer().equals(ds)) {
                  OdiLogicalSchema logSchema = ctxSchemaMap.getLogicalSchema();
                  // remove mapping, physical schema and logical schema
                  em.remove(ctxSchemaMap);
                  em.remove(physSchema);
                  em.remove(physSchema);
                  if (logSchema != null)
                  em.remove(logSchema);
               }
            }
        }
        em.remove(ds);
   }

   /**
    * Does nothing when no logical schema has this name.
    */
   public void removeLogicalSchema(String logicalSchemaName) {
       OdiLogicalSchema lSchema = getLogicalSchemaFinder().findByName(logicalSchemaName);
       if (lSchema == null) {
           return;
       }
       IOdiEntityManager em = getAdapter().getEntityManager();
       em.remove(lSchema);
   }

    /**
     * A missing mapping is created with a context found or created from contextCode, which is used
     * as both code and name; a null contextCode gives a null context. A non-null description is
     * applied to found and new mappings alike.
     */
    public Mapping findOrCreateMapping(OdiFolder folder, String mappingName, String description, String contextCode) {
        Mapping map = findMapping(folder, mappingName);
        if (map == null) {
            OdiContext context = null;
            if (contextCode != null) {
               context = findOrCreateContext(contextCode, contextCode);
            }

            try {
               map = new Mapping(mappingName, folder, context);
               getAdapter().persist(map);
           } catch (Exception ex) {
             // Checked failures from construction or persist are rethrown unchecked.
             throw new OdiRuntimeException(ex);
           }
           // Cached under the folder's qualified name so findMapping in the same transaction
           // returns it before the finder can.
           addToTxnCache(Mapping.class.getName(), mappingName, folder.getQualifiedName(), map);
       }

        if (map != null && description != null) {
            map.setDescription(description);
        }
        return map;
    }

    /**
     * Throws when the project or folder is missing; returns null when only the mapping is missing.
     */
    public Mapping findMapping(String projectCode, String folderName, String mappingName) {
        OdiProject proj = findProject(projectCode);
        if (proj == null) {
            throw new OdiRuntimeException("Cannot find project: " + projectCode);
        }
        OdiFolder folder = findFolder(proj, folderName);
        if (folder == null) {
           throw new OdiRuntimeException("Cannot find folder: " + folderName);
        }
        return findMapping(folder, mappingName);
    }

    public Mapping findMapping(OdiFolder folder, String mappingName) {
        // The transaction cache is checked first so objects created earlier in this transaction
        // are found.
        Mapping map = (Mapping) getFromTxnCache(Mapping.class.getName(), mappingName, folder.getQualifiedName());
        if (map != null) {
            return map;
        }

        Mapping mapping = getMappingFinder().findByName(folder, mappingName);
        return mapping;
    }

    public ReusableMapping findOrCreateReusableMapping(OdiFolder folder, String mappingName, String description) {


        ReusableMapping map = findReusableMapping(folder, mappingName);
        if (map == null) {
          try {
                map = new ReusableMapping(mappingName, folder);
                getAdapter().persist(map);
            } catch (Exception ex) {
                throw new OdiRuntimeException(ex);
            }
           addToTxnCache(ReusableMapping.class.getName(), mappingName, folder.getQualifiedName(), map);
        }

        if (map != null && description != null) {
            map.setDescription(description);
        }
        return map;
    }

    public ReusableMapping findReusableMapping(OdiFolder folder, String mappingName) {
        ReusableMapping map = (ReusableMapping) getFromTxnCache(ReusableMapping.class.getName(), mappingName, folder.getQualifiedName());
        if (map != null) {
            return map;
        }

        ReusableMapping mapping = getReusableMappingFinder().findByName(folder, mappingName);
        return mapping;
    }

    public ReusableMapping findReusableMapping(OdiProject project, String mappingName) {
         // Project-scoped reusable mappings are cached under the project name.
         ReusableMapping map = (ReusableMapping) getFromTxnCache(ReusableMapping.class.getName(), mappingName, project.getName());
         if (map != null) {
             return map;
         }

         ReusableMapping mapping = getReusableMappingFinder().findByName(project, mappingName);
         return mapping;
     }

    public ReusableMapping findGlobalReusableMapping(String mappingName) {
        // Global reusable mappings use a null scope key in the cache.
        ReusableMapping map = (ReusableMapping) getFromTxnCache(ReusableMapping.class.getName(), mappingName, null);
        if (map != null) {
            return map;
        }
        ReusableMapping mapping = getReusableMappingFinder().findGlobalByName(mappingName);
        return mapping;
    }

    public OdiPackage findOrCreatePackage(OdiFolder folder, String packageName, String description) {
        OdiPackage pkg = findPackage(folder, packageName);

        // A new package is only cached here, not persisted; persistPackage writes it. The cache
        // key is the folder's simple name, not its qualified name.
        if (pkg == null) {
            pkg = new OdiPackage(folder, packageName);
            addToTxnCache(OdiPackage.class.getName(), packageName, folder.getName(), pkg);
        }

        if (pkg != null && description != null) {
            pkg.setDescription(description);
        }
        return pkg;
    }

    public void persistPackage(OdiPackage pkg) {
        getAdapter().getEntityManager().persist(pkg);
    }

    public OdiPackage findPackage(OdiFolder folder, String packageName) {
        OdiPackage pkg = (OdiPackage) getFromTxnCache(OdiPackage.class.getName(), packageName, folder.getName());
        if (pkg != null) {
            return pkg;
        }

        // The finder searches by project code, so a package with this name in any folder of the
        // project can match; the loop keeps only an exact name match and returns the first one, or
        // null when none matches.
        Collection<OdiPackage> pkgs = getPackageFinder().findByName(packageName, folder.getProject().getCode());
        for (OdiPackage pkg2: pkgs) {
            if (pkg2.getName().equals(packageName)) {
                return pkg2;
            }
        }
        return null;
    }

    /**
     * The duplicate methods look up, per entity class, the bridge to the legacy object here.
     */
    private DwgObjectBridgeRegistry mBridgeRegistry = DwgObjectBridgeRegistry.getInstance();

    /**
     * An existing step is reused only when both its name and its exact class for the given type
     * match; name must be non-null. An unrecognised type creates nothing and returns null.
     */
    public Step findOrCreateStep(OdiPackage pkg, String name, String type, String objectName) {
        Step result = null;
        Collection<Step> steps = pkg.getSteps();
        for (Step step: steps) {
           if (name.equals(step.getName()) &&
               getClassTypeForStepType(type).getName().equals(step.getClass().getName())) {
                return step;
            }
        }

        if ("INTERFACE".equalsIgnoreCase(type)) {
             OdiFolder folder = pkg.getParentFolder();
             OdiInterface iface = findInterface(folder, objectName);
             result = new StepInterface(pkg, iface, name);
         } else if ("ODICOMMAND".equalsIgnoreCase(type)) {
             // The command steps take only objectName; the step name argument is not passed to
             // these constructors.
             result = new StepOdiCommand(pkg, objectName);
         } else if ("PROCEDURE".equalsIgnoreCase(type)) {
            Collection<OdiUserProcedure> userProcs = getUserProcedureFinder().findByName(objectName, pkg.getParentFolder().getProject().getCode());
            if(userProcs == null || userProcs.isEmpty()) {
               throw new OdiRuntimeException("Attempt to add procedure " + objectName + " as step to package " + pkg.getName() + ", but a procedure with this name does not exist.");
            }
            // When several procedures share the name within the project, the first one returned is
            // used.
            result = new StepProcedure(pkg, userProcs.iterator().next(), name);
          } else if ("OSCOMMAND".equalsIgnoreCase(type)) {
              result = new StepOsCommand(pkg, objectName);
          } else if ("VARIABLE".equalsIgnoreCase(type)) {
              OdiVariable variable = findVariable(pkg.getParentFolder().getProject().getCode(), objectName);
              if(variable == null) {
                throw new OdiRuntimeException("Attempt to add variable " + objectName + " as step to package " + pkg.getName() + ", but a variable with this name does not exist.");
              }
              result = new StepVariable(pkg, variable, name);
          }
          return result;
         }
    
    /**
     * The type is compared case-insensitively; an unknown or null type yields Step.class.
     */
    protected Class getClassTypeForStepType(String type) {
                Class result = Step.class;
                if ("INTERFACE".equalsIgnoreCase(type)) {
                    result = StepInterface.class;
                } else if ("ODICOMMAND".equalsIgnoreCase(type)) {
                    result = StepOdiCommand.class;
                } else if ("PROCEDURE".equalsIgnoreCase(type)) {
                    result = StepProcedure.class;
                } else if ("OSCOMMAND".equalsIgnoreCase(type)) {
                    result = StepOsCommand.class;
                } else if("VARIABLE".equalsIgnoreCase(type)) {
                    result = StepVariable.class;
                }
            return result;
            }

    /**
     * A null name returns null. A null projectCode means a global sequence; a non-null code that
     * matches no project throws. Only newly created sequences are persisted and cached, and only
     * they get the STANDARD type set here.
     */
    public OdiSequence findOrCreateStandardSequence(String projectCode, String sequenceName, int incrementValue) {
        if (sequenceName == null) {
           return null;
        }
        OdiSequence seq = (OdiSequence) getFromTxnCache(OdiSequence.class.getName(), sequenceName, projectCode);
        if (seq != null) {
            return seq;
        }

        OdiProject project = null;
        if (projectCode != null) {
           project = findProject(projectCode);
           if (project == null) {
               throw new OdiRuntimeException("Cannot find project with code '" + projectCode + "' when creating sequence " +  sequenceName + ".");
           }
           seq = getSequenceFinder().findByName( sequenceName, projectCode);
        } else {
           seq = getSequenceFinder().findGlobalByName( sequenceName);
        }
        if (seq != null) {
            return seq;
        }
        seq  = new OdiSequence(project, sequenceName, incrementValue);
        seq.setType(OdiSequence.SequenceType.STANDARD);

        getAdapter().getEntityManager().persist(seq);
        addToTxnCache(OdiSequence.class.getName(), sequenceName, projectCode, seq);
        return seq;
    }

    public OdiSequence findOrCreateSpecificSequence(String projectCode, String sequenceName, int incrementValue,String pLogicalSchemaName, String pTableName, 
		                                            String pColumnName, String pRowFilter) {
        // The sequence is found or created as STANDARD, then switched to SPECIFIC with these
        // settings, so an existing sequence of that name is converted. sequenceName must be
        // non-null here, since the call returns null for a null name.
        OdiSequence sequence = findOrCreateStandardSequence(projectCode, sequenceName, incrementValue);
        sequence.setType(OdiSequence.SequenceType.SPECIFIC);
        sequence.setLogicalSchemaName(pLogicalSchemaName);
        
        sequence.setColumnName(pColumnName);
        sequence.setRowFilter(pRowFilter);
        sequence.setTableName(pTableName);
                
        return sequence;
    }

    public OdiSequence findOrCreateNativeSequence(String projectCode, String sequenceName, int incrementValue,String pLogicalSchemaName, String pNativeSequenceName) {
        // The sequence is reused or created, then switched to NATIVE, overwriting the type of an
        // existing sequence of that name.
        OdiSequence sequence  = findOrCreateStandardSequence(projectCode, sequenceName, incrementValue);
        sequence.setType(OdiSequence.SequenceType.NATIVE);
        sequence.setLogicalSchemaName(pLogicalSchemaName);
        sequence.setNativeSequenceName(pNativeSequenceName);
        return sequence;
    }

    /**
     * Same lookup as findOrCreateStandardSequence but never creates; returns null when nothing
     * matches.
     */
    public OdiSequence findSequence(String projectCode, String sequenceName) {
        if (sequenceName == null) {
          return null;
       }
       OdiSequence seq = (OdiSequence) getFromTxnCache(OdiSequence.class.getName(), sequenceName, projectCode);
       if (seq != null) {
           return seq;
       }

       OdiProject project = null;
       if (projectCode != null) {
          project = findProject(projectCode);
          if (project == null) {
              throw new OdiRuntimeException("Cannot find project with code '" + projectCode + "' when finding sequence " +  sequenceName + ".");
          }
          seq = getSequenceFinder().findByName( sequenceName, projectCode);
       } else {
          seq = getSequenceFinder().findGlobalByName( sequenceName);
       }
       return seq;
   }

   /**
    * An existing variable is returned as found; the other arguments are only applied to a newly
    * created one.
    */
   public OdiVariable findOrCreateVariable(String projectCode, String variableName, String dataType,
                                           String action, String defaultValue, String refreshQuery,
                                           String logicalSchemaName, String description) {
       if (variableName == null) {
          return null;
       }
       OdiVariable var = (OdiVariable) getFromTxnCache(OdiVariable.class.getName(), variableName, projectCode);
       if (var != null) {
           return var;
       }

       OdiProject project = null;
       if (projectCode != null) {
           project = findProject(projectCode);
           if (project == null) {
               throw new OdiRuntimeException("Cannot find project with code '" + projectCode + "' when creating variable " +  variableName + ".");
           }
           var = getVariableFinder().findByName(variableName, projectCode);
       } else {
           var = getVariableFinder().findGlobalByName(variableName);
       }
       if (var != null) {
           return var;
       }
       var  = new OdiVariable(project, variableName);
       OdiVariable.DataType dType = getVariableDataType(dataType);
       var.setDataType(dType);
       if (defaultValue != null) {
           // The default value is converted according to the resolved data type.
           var.setDefaultValue(getDefaultValue(defaultValue, dType));
       }
       var.setAction(getAction(action));
       if (description != null) {
           var.setDescription(description);
       }
       if (logicalSchemaName != null) {
           OdiLogicalSchema logicalSchema = findLogicalSchema(logicalSchemaName);
           var.setLogicalSchema(logicalSchema);
       }
       if (refreshQuery != null) {
           // The refresh query expression is built against the new variable before it is
           // persisted.
           Expression refreshQueryEx = getExpression(var, refreshQuery);
           var.setRefreshQuery(refreshQueryEx);
       }


       getAdapter().getEntityManager().persist(var);
       // Cached under projectCode, with null for global variables, so later lookups in this
       // transaction skip the finder.
       addToTxnCache(OdiVariable.class.getName(), variableName, projectCode, var);
       return var;
   }

   /**
    * Same lookup as findOrCreateVariable without creating; a non-null projectCode matching no
    * project throws.
    */
   public OdiVariable findVariable(String projectCode, String variableName) {
       if (variableName == null) {
          return null;
       }
       OdiVariable var = (OdiVariable) getFromTxnCache(OdiVariable.class.getName(), variableName, projectCode);
       if (var != null) {
           return var;
       }

       OdiProject project = null;
       if (projectCode != null) {
           project = findProject(projectCode);
           if (project == null) {
               throw new OdiRuntimeException("Cannot find project with code '" + projectCode + "' when finding variable " +  variableName + ".");
           }
           var = getVariableFinder().findByName(variableName, projectCode);
       } else {
           var = getVariableFinder().findGlobalByName(variableName);
       }
       return var;
   }



}

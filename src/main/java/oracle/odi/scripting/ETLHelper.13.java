package oracle.odi.scripting;
import com.torrorix.dwg.codeinterpretor.SnpGeneratorSQLCIT;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.domain.adapter.project.IKnowledgeModule;
import oracle.odi.domain.adapter.project.IProcedureLine;
import oracle.odi.domain.adapter.project.IProject;
import oracle.odi.domain.project.ComponentKM;
import oracle.odi.domain.project.ComponentKMLine;
import oracle.odi.domain.project.ExecutionUnitKM;
import oracle.odi.domain.project.OdiCKM;
import oracle.odi.domain.project.OdiCKMLine;
import oracle.odi.domain.project.OdiIKM;
import oracle.odi.domain.project.OdiIKMLine;
import oracle.odi.domain.project.OdiKMTemplate;
import oracle.odi.domain.project.OdiLKM;
import oracle.odi.domain.project.OdiLKMLine;
import oracle.odi.domain.project.OdiProject;
import oracle.odi.domain.project.OdiXKM;
import oracle.odi.domain.project.OdiXKMLine;
import oracle.odi.domain.runtime.loadplan.OdiCaseWhen;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlanElement;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlanStep;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlanStepCase;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlanStepContainer;
import oracle.odi.domain.runtime.loadplan.OdiLoadPlanStepRunScenario;
import oracle.odi.domain.runtime.scenario.Tag;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.language.OdiLanguage;
import oracle.odi.generation.IOdiScenarioGenerator;
import oracle.odi.generation.OdiScenarioGeneratorException;

// ================================================================================

public class ETLHelper
{
    private OdiInstance mOdiInstance = null;
    protected String            odiPassword = null;

    
    // ------------------------------------------------------------------------

    /**
     * Find an EKM knowledge module
     */
    public ExecutionUnitKM<ComponentKMLine> findEKM(IProject project, String name, String globalId)
    {
        ExecutionUnitKM<ComponentKMLine> exUnitKM = (ExecutionUnitKM<ComponentKMLine>)getFromTxnCache(ExecutionUnitKM.class.getName(), name, null);
        // findProjectKM only returns a KM of the requested type, so a local KM of another type is
        // skipped.
        if (project != null && exUnitKM == null)
        {
            exUnitKM = (ExecutionUnitKM<ComponentKMLine>)findProjectKM(project, name, IKnowledgeModule.KMType.EKM);
        }
        if (exUnitKM == null)
        {
            exUnitKM = (ExecutionUnitKM<ComponentKMLine>)getOdiAdapter().getGlobalObjectHelper().findKM(IKnowledgeModule.KMType.EKM, name);
        }
        if (exUnitKM == null && globalId != null)
        {
            exUnitKM = (ExecutionUnitKM<ComponentKMLine>)getOdiAdapter().getKMFinder().findByGlobalId(globalId);
            
            if (exUnitKM != null)
            {
                // Cache under both the stored name and the requested name, so a later lookup by
                // either name hits the cache. Project-local and global hits are not cached.
                addToTxnCache(ExecutionUnitKM.class.getName(), exUnitKM.getName(), null, exUnitKM);
                addToTxnCache(ExecutionUnitKM.class.getName(), name, null, exUnitKM);
            }
        }

        return exUnitKM;
    }
    
    // ------------------------------------------------------------------------

    /**
     * Create an EKM knowledge module
     */
    public ExecutionUnitKM<ComponentKMLine> createEKM(IProject project, String name)
    {
        ExecutionUnitKM<ComponentKMLine> exUnitKM;
        
        exUnitKM = new ExecutionUnitKM<ComponentKMLine>(project, name);
        
        // Caching under the name makes findEKM return this KM in the same transaction instead of
        // searching the repository.
        addToTxnCache(ExecutionUnitKM.class.getName(), name, null, exUnitKM);
        
        return exUnitKM;
    }

    // ------------------------------------------------------------------------
    
    /**
     * Find or create a KM line by name within a Knowledge Module.
     */
    public IProcedureLine findOrCreatComponentKMLine(IKnowledgeModule km, String name)
    {
        return findOrCreatComponentKMLine(km, null, name, null);
    }

    // ------------------------------------------------------------------------
    
    /**
     * Find or create some type of KM line within a Knowledge Module.
     */
    public IProcedureLine findOrCreatComponentKMLine(
        IKnowledgeModule km,
        String lineClassName,
        String name,
        String globalId)
    {
        Class lineClass = ComponentKM.class;
        ComponentKMLine.KMLineClassType lineClassType = ComponentKMLine.KMLineClassType.XKM;
        
        if (name.startsWith("generate headers"))
        {
            int i = 0;
        }
        
        // The KM's own type decides the line class. lineClassName only applies when the KM is none
        // of LKM, IKM, CKM or XKM, and an unknown or null name gives a plain ComponentKMLine.
        if (km instanceof OdiLKM)
        {
            lineClass = OdiLKMLine.class;
            lineClassType = ComponentKMLine.KMLineClassType.LKM;
        }
        else if (km instanceof OdiIKM)
        {
            lineClass = OdiIKMLine.class;
            lineClassType = ComponentKMLine.KMLineClassType.IKM;
        }
        else if (km instanceof OdiCKM)
        {
            lineClass = OdiCKMLine.class;
            lineClassType = ComponentKMLine.KMLineClassType.CKM;
        }
        else if (km instanceof OdiXKM)
        {
            lineClass = OdiXKMLine.class;
            lineClassType = ComponentKMLine.KMLineClassType.XKM;
        }
        else if ("OdiIKMLine".equals(lineClassName))
        {
            lineClass = OdiIKMLine.class;
            lineClassType = ComponentKMLine.KMLineClassType.IKM;
        }
        else if ("OdiLKMLine".equals(lineClassName))
        {
            lineClass = OdiLKMLine.class;
            lineClassType = ComponentKMLine.KMLineClassType.LKM;
        }
        else if ("OdiCKMLine".equals(lineClassName))
        {
            lineClass = OdiCKMLine.class;
            lineClassType = ComponentKMLine.KMLineClassType.CKM;
        }
        else if ("OdiXKMLine".equals(lineClassName) || "ComponentKMLine".equals(lineClassName))
        {
            lineClass = OdiXKMLine.class;
            lineClassType = ComponentKMLine.KMLineClassType.XKM;
        }
        else
        {
            lineClass = ComponentKMLine.class;
            lineClassType = ComponentKMLine.KMLineClassType.XKM;
        }
        
        List<IProcedureLine> lines = km.getProcedureLines();
        
        for (IProcedureLine line: lines)
        {
            // Match by global ID when one is given, otherwise by name.
            if ((globalId != null && line.getGlobalId().equals(globalId)) || (globalId == null && line.getName().equals(name)))
            {
                if (lineClass == null || line.getClass().equals(lineClass))
                {
                    ((ComponentKMLine)line).setKMLineClassType(lineClassType);
                    return line;
                }
                
                break;
            }
        }
        
        // The new line always takes the given name, even when the lookup was by global ID.
        IProcedureLine result = km.addProcedureLine(lineClass, name);
        return result;
    }
    
    // ------------------------------------------------------------------------
    
    /**
     * Find a Knowledge Module local to a project.
     */
    public IKnowledgeModule findProjectKM(IProject project, String name, IKnowledgeModule.KMType kmType)
    {
        if (project == null)
        {
            return null;
        }
        
        IKnowledgeModule compKM = null;
        List<? extends IKnowledgeModule> kms = project.getAllKMs();
        
        for (IKnowledgeModule km: kms)
        {
            if (km.getName().equals(name) &&
                km.getKMType() == kmType)
            {
                compKM = km;
                break;
            }
        }
        
        return compKM;
    }
    
    // ------------------------------------------------------------------------
    
    /**
     * Find or create a ComponentKM knowledge module
     */
    public ComponentKM findOrCreateComponentKM(IProject project, String name, String globalId, IKnowledgeModule.KMType kmType)
    {
        // Check the cache first.
        ComponentKM compKM = 
            (ComponentKM)getFromTxnCache(ComponentKM.class.getName(), name, null);
        
        // Next, check locally
        if (compKM == null)
        {
            compKM = (ComponentKM)findProjectKM(project, name, kmType);
        }
        
        // Next, check the global repository.
        if (compKM == null)
        {
            compKM = (ComponentKM)getOdiAdapter().getGlobalObjectHelper().findKM(kmType, name);
        }

        if (compKM == null && globalId != null)
        {
            compKM = (ComponentKM)getOdiAdapter().getKMFinder().findByGlobalId(globalId);
            
            // Adopt the stored name so that a KM created later uses the repository's name rather
            // than the requested one.
            if (compKM != null)
            {
                name = compKM.getName();
            }
        }

        // If we found a component KM, but not of the right type,
        // then change it.
        if (compKM != null && kmType != compKM.getKMType())
        {
            compKM.setKMType(kmType);
        }
        
        if (compKM == null)
        {
            // Finally, create it if necessary.
            try
            {
                // IKM, LKM and CKM need an OdiProject. Any other project type fails the cast, and
                // the catch below wraps that failure. Every other kmType, including EKM and XKM,
                // becomes a plain ComponentKM.
                if (kmType == IKnowledgeModule.KMType.IKM)
                    compKM = new OdiIKM((OdiProject)project, name);
                else if (kmType == IKnowledgeModule.KMType.LKM)
                    compKM = new OdiLKM((OdiProject)project, name);
                else if (kmType == IKnowledgeModule.KMType.CKM)
                    compKM = new OdiCKM((OdiProject)project, name);
                else
                    compKM = new ComponentKM<ComponentKMLine>(project, name);
            }
            catch (Exception ex)
            {
                throw new RuntimeException(ex);
            }
            
            // Only newly created KMs are cached here. KMs found by a lookup are not added to the
            // cache.
            addToTxnCache(ComponentKM.class.getName(), name, null, compKM);
        }
        
        return compKM;
    }
    
    // ------------------------------------------------------------------------
    
    /**
     * Find a ComponentKM knowledge module
     */
    public ComponentKM findComponentKM(IProject project, String name, String globalId, IKnowledgeModule.KMType kmType)
    {
        ComponentKM compKM = (ComponentKM)getFromTxnCache(ComponentKM.class.getName(), name, null);
        
        if (project != null && compKM == null)
        {
            compKM = (ComponentKM)findProjectKM(project, name, kmType);
        }
        if (compKM == null)
        {
            compKM = (ComponentKM)getOdiAdapter().getGlobalObjectHelper().findKM(kmType, name);
        }
        if (compKM == null && globalId != null)
        {
            compKM = (ComponentKM)getOdiAdapter().getKMFinder().findByGlobalId(globalId);
            
            if (compKM != null)
            {
                // Same double caching as in findEKM. Unlike findOrCreateComponentKM, this method
                // never changes the KM type.
                addToTxnCache(ComponentKM.class.getName(), compKM.getName(), null, compKM);
                addToTxnCache(ComponentKM.class.getName(), name, null, compKM);
            }
        }
        
        return compKM;
    }
    
    // ------------------------------------------------------------------------
    
    /**
     * Create a ComponentKM knowledge module
     */
    public ComponentKM createComponentKM(IProject project, String name)
    {
        ComponentKM compKM = null;
        try
        {
            // This always creates a new KM, even when one with this name already exists, and it
            // replaces any cached entry for that name.
            compKM = new ComponentKM<ComponentKMLine>(project, name);
        }
        catch (Exception ex)
        {
            throw new RuntimeException(ex);
        }
        
        addToTxnCache(ComponentKM.class.getName(), name, null, compKM);
        
        return compKM;
    }
    
    // ------------------------------------------------------------------------
    
    /**
     * Find a KM Template
     */
    public OdiKMTemplate findKMTemplate(String name, String technoCode, String languageName)
    {
        // Empty strings are treated as null, so "" and null give the same cache key and the same
        // finder arguments.
        if (technoCode != null && technoCode.length() == 0)
            technoCode = null;
        if (languageName != null && languageName.length() == 0)
            languageName = null;
        
        // Look for the template in the cache, then in our template finder.
        OdiKMTemplate template = 
            (OdiKMTemplate)getFromTxnCache(OdiKMTemplate.class.getName(), name + "_" + (technoCode == null ? "GENERIC" : technoCode) + "_" + (languageName == null ? "NONE" : languageName), null);
        
        if (template == null)
        {
            // A template found by the finder is not cached.
            template = getKMTemplateFinder().findKMTemplate(name, technoCode, languageName);
        }
        
        return template;
    }

    // ------------------------------------------------------------------------
    
    /**
     * Create a KM Template
     */
    public OdiKMTemplate createKMTemplate(String name, String technoCode, String languageName)
    {
        if (technoCode != null && technoCode.length() == 0)
            technoCode = null;
        if (languageName != null && languageName.length() == 0)
            languageName = null;
        
        OdiKMTemplate template = null;
        
        try
        {
            OdiTechnology techno = null;
            if (technoCode != null)
                techno = findTechnology(technoCode);
            
            OdiLanguage language = null;
            if (languageName != null)
                language = findLanguage(languageName);
            
            template =new OdiKMTemplate(name, techno, language);            
        }
        catch (Exception ex)
        {
            throw new RuntimeException(ex);
        }
            
        // The template is persisted before it is cached. Lookup and construction failures are
        // wrapped in RuntimeException, but persist failures propagate as thrown.
        getAdapter().getEntityManager().persist(template);
                
        // Cache the template.
        addToTxnCache(OdiKMTemplate.class.getName(), name + "_" + (technoCode == null ? "GENERIC" : technoCode) + "_" + (languageName == null ? "NONE" : languageName), null, template);
                
        return template;
    }

    // ------------------------------------------------------------------------
    
    /**
     * Collect all scenario tags that a load plan element contains.
     */
    public List<Tag> collectLoadPlanScenarioTags(OdiLoadPlanElement pElement)
    {
        List<Tag> scenarioTagList = new ArrayList<Tag>();
        // Only a run-scenario step or a container is searched. A case step or any other element
        // passed here gives an empty list.
        if (pElement instanceof OdiLoadPlanStepRunScenario)
        {
            collectTag((OdiLoadPlanStepRunScenario) pElement, scenarioTagList);
        }
        else if (pElement instanceof OdiLoadPlanStepContainer)
        {
            collectTags((OdiLoadPlanStepContainer) pElement, scenarioTagList);
        }
        
        return scenarioTagList;
    }

    // ------------------------------------------------------------------------
    
    /**
     * Collect all scenario tags that a load plan step container contains.
     */
    public void collectTags(OdiLoadPlanStepContainer stepContainer)
    {
        HashSet<Tag> scenarioTagList = new HashSet<Tag>();
        collectTags(stepContainer, scenarioTagList);
    }

    // ------------------------------------------------------------------------
    
    /**
     * Collect the scenario tags in a load plan step container.
     */
    protected void collectTags(OdiLoadPlanStepContainer stepContainer,
        Collection<Tag> scenarioTagList)
    {
        for (OdiLoadPlanStep regenerateStep : stepContainer.getChildrenSteps())
        {
            // Containers are tested before case steps, so anything that is both is walked as a
            // container.
            if (regenerateStep instanceof OdiLoadPlanStepContainer)
            {
                collectTags((OdiLoadPlanStepContainer) regenerateStep,
                    scenarioTagList);
            }
            else if (regenerateStep instanceof OdiLoadPlanStepCase)
            {
                collectTags((OdiLoadPlanStepCase) regenerateStep,
                    scenarioTagList);
            }
            else if (regenerateStep instanceof OdiLoadPlanStepRunScenario)
            {
                collectTag((OdiLoadPlanStepRunScenario) regenerateStep,
                    scenarioTagList);
            }
            else
            {
                // Any other step type aborts the whole collection. Tags already gathered stay in
                // the caller's collection.
                throw new RuntimeException("Scenario step type not found during load plan regeneration: " +
                        regenerateStep.toString());
            }
        }
    }

    // ------------------------------------------------------------------------
    
    /**
     * Collect scenario tags in a load plan case when step
     */
    protected void collectTags(OdiLoadPlanStepCase stepCase,
        Collection<Tag> scenarioTagList)
    {
        for (OdiCaseWhen odicaseWhen : stepCase.getCaseWhenList())
        {
            // Tags come from each "when" branch in list order and then from the else branch, which
            // may be absent.
            collectTags(odicaseWhen.getRootStep(), scenarioTagList);
        }

        // Add the case else steps to the list of impacted scenarios for
        // regeneration.
        if (stepCase.getCaseElse() != null)
        {
            collectTags(stepCase.getCaseElse().getRootStep(), scenarioTagList);
        }
    }

    // ------------------------------------------------------------------------
    
    /**
     * Collect scenario tags in a load plan run scenario step
     */
    protected void collectTag(OdiLoadPlanStepRunScenario step,
        Collection<Tag> scenarioTagList)
    {
        // This check keeps a List free of duplicates, which relies on Tag equality. With a Set it
        // changes nothing.
        if (!scenarioTagList.contains(step.getScenarioTag()))
        {
            scenarioTagList.add(step.getScenarioTag());
        }
    }

    // ------------------------------------------------------------------------
    
    /**
     * Do the regeneration of a particular scenario tag inside a transaction.
     * A version of "-1" regenerates the latest scenario of that name.
     */
    public void regenerate(
        final Tag pScenarioTag,
        final OdiLoadPlanStep.RegenerationMode pRegenerationMode,
        final IOdiScenarioGenerator pScenarioGenerator)
    {
        OdiInstance instanceForCallback = mOdiInstance;

        // The regeneration runs as a single transaction on mOdiInstance, so that field must be set
        // before this is called.
        new TransactionTemplate(mOdiInstance.getTransactionManager())
            .execute(new ITransactionCallback()
            {
                @Override
                public Object doInTransaction(ITransactionStatus pStatus)
                {
                    try
                    {
                        // The version string "-1" selects the latest scenario by name. Any other
                        // version regenerates exactly this tag.
                        if (pScenarioTag.getVersion().equals("-1"))
                        {
                            pScenarioGenerator
                                .regenerateLatestScenario(pScenarioTag
                                    .getName());
                        }
                        else
                        {
                            pScenarioGenerator.regenerateScenario(pScenarioTag);
                        }
                    }
                    catch (OdiScenarioGeneratorException ex)
                    {
                        // post regeneration exception detected.
                        SnpGeneratorSQLCIT.logToScenarioGenLogger(ex);
                    }
                    return null;
                }
            });
    }

    // -------------------------------------------------------------------------
    // CONNECTION INFORMATION HELPERS
    // -------------------------------------------------------------------------
    
    public static class OptionPair
    {
        public String optionName;
        public Object optionValue;
        
        public OptionPair(String name, Object value)
        {
            optionName = name;
            optionValue = value;
        }
    }
    
    public static class ConnectionInfo
    {
        public String mJdbcDriver = null;
        public String mUrl = null;
        public String mUser = null;
        public String mPassword = null;

        public ConnectionInfo()
        {
        }


        public ConnectionInfo(String jdbcdriver, String url, String user, String password)
        {
            this.mJdbcDriver = jdbcdriver;
            this.mUrl = url;
            this.mUser = user;
            this.mPassword = password;
        }

        public boolean isComplete()
        {
            // All four values must be non-null and non-empty. A connection with an empty password
            // counts as incomplete.
            return (mJdbcDriver != null && (mJdbcDriver.length() > 0)) && 
                   (mUrl        != null && (mUrl.length() > 0)) &&
                   (mUser       != null && (mUser.length() > 0)) && 
                   (mPassword   != null && (mPassword.length() > 0));
        }

        @Override
        public String toString()
        {
            // The password is masked so that this string can be logged.
            return mUser + "/******@" + mUrl;
        }
    }

    // ========================================================================
    // ODI user info.  Includes Odi user name and password
    // ========================================================================
    public static class OdiUserInfo
    {
        public String mOdiUser      = null;
        public String mOdiPassword  = null;

        public OdiUserInfo()
        {
        }

        public OdiUserInfo(String name, String password)
        {
            this.mOdiUser      = name;
            this.mOdiPassword  = password;
        }

        @Override
        public String toString()
        {
            // The password is masked so that this string can be logged.
            return mOdiUser + "/*****";
        }

    }



    // ########################################################################
    // ########################################################################
    // Administrator

    // ========================================================================
    // SqlLine information for user creation/destruction
    // ========================================================================
    /**
     * SQLLine information so we have a single place to keep our list of
     * user creation and destruction information.
     */
    public static class SqlLineInfo
    {
        /**
         * Each flag below controls how the command is run and logged. The constructor sets all of
         * them, so the field defaults only describe intent.
         */
        public String     m_sqlLine;        // the sqlline command
        public boolean    m_ignoreError = false; // ignore errors raised by this command
        public boolean    m_exitOnError = false; // exit with an error if this command fails
        public boolean    m_onSuccess = false;    // execute this command on successful completion of execution
        public boolean    m_loggingEnabled = true; // enable logging of this command

        public SqlLineInfo(String sqlLine, boolean ignoreError, boolean exitOnError, boolean onSuccess, boolean loggingEnabled)
        {
            this.m_sqlLine         = sqlLine;
            this.m_ignoreError     = ignoreError;
            this.m_exitOnError     = exitOnError;
            this.m_onSuccess       = onSuccess;
            this.m_loggingEnabled  = loggingEnabled;
        }

    }


    public static class AdminConnectionInfo extends ConnectionInfo
    {
        public List<SqlLineInfo> m_sqlLineList = null;

        public boolean          m_isReposUserCreation = false;

        public AdminConnectionInfo()
        {
        }

        /**
         * Copies the four connection fields. The SQL line list stays null until the first
         * addSqlLine call.
         */
        public AdminConnectionInfo(ConnectionInfo info)
        {
            this.mJdbcDriver = info.mJdbcDriver;
            this.mUrl = info.mUrl;
            this.mUser = info.mUser;
            this.mPassword = info.mPassword;
        }

        public void addSqlLine(String line, boolean ignoreError)
        {
            if (m_sqlLineList == null)
            {
                m_sqlLineList = new ArrayList<SqlLineInfo>();
            }

            // exitOnError is always the opposite of ignoreError. onSuccess is always false and
            // logging is always on.
            SqlLineInfo info = new SqlLineInfo(line, ignoreError, !ignoreError, false, true);
            m_sqlLineList.add(info);
        }

    }

    // ########################################################################
    // ########################################################################
    // Agent

    public static class AgentInfo
    {
        public String m_name;
        public String m_url;
        /**
         * Stays 0 unless the five-argument constructor is used.
         */
        public int    m_port;
        public String m_odiUser;
        public String m_odiPassword;

        public String m_path = null;


        public String m_masterRepoSignature = null;


        public AgentInfo(String name)
        {
            this.m_name = name;
        }

        public AgentInfo(String name, String odiUser, String odiPassword)
        {
            this.m_name = name;
            this.m_odiUser = odiUser;
            this.m_odiPassword = odiPassword; 
        }

        public AgentInfo(String name, String url, int port, String odiUser, String odiPassword)
        {
            this.m_name = name;
            this.m_url = url;
            this.m_port = port;
            this.m_odiUser = odiUser;
            this.m_odiPassword = odiPassword; 
        }

        public void setPath(String path)
        {
            this.m_path = path;
        }

        public void setMasterRepoSignature(String masterRepoSignature)
        {
            this.m_masterRepoSignature = masterRepoSignature;
        }

    }

}

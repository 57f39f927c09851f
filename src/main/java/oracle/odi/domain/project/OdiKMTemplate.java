package oracle.odi.domain.project;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.odi.core.audit.support.IAuditableFirstClassObject;
import oracle.odi.core.persistence.toplink.support.ValueHolderHelper;
import oracle.odi.domain.IRepositoryEntity;
import oracle.odi.domain.IWorkDevelopmentOdiEntity;
import oracle.odi.domain.adapter.project.ITemplate;
import oracle.odi.domain.impexp.IExportable;
import oracle.odi.domain.support.AbstractOdiEntity;
import oracle.odi.domain.topology.OdiTechnology;
import oracle.odi.domain.topology.language.OdiLanguage;
import oracle.odi.domain.util.Assert;
import oracle.odi.impexp.smartie.ISmartExportable;

import org.eclipse.persistence.indirection.ValueHolder;
import org.eclipse.persistence.indirection.ValueHolderInterface;

/**
 * Knowledge-module template entity. Its technology and base language sit in lazy value holders,
 * and it tracks outgoing links to other templates plus the links that point back at it.
 */
public class OdiKMTemplate extends AbstractOdiEntity
    implements IWorkDevelopmentOdiEntity, IExportable, ISmartExportable,
                   IAuditableFirstClassObject, ITemplate {

    public static final String LANGUAGE_NONE = "NONE";
    public static final String TECHNO_GENERIC = "GENERIC";

    private Number templateId;
    private String templateName;
    /**
     * Reads go through ValueHolderHelper rather than the holder directly; a null here means the
     * template is generic.
     */
    private ValueHolderInterface technology = new ValueHolder();
    /**
     * A null base language means no language; the name methods report it as LANGUAGE_NONE.
     */
    private ValueHolderInterface baseLanguage = new ValueHolder();
    private boolean isSeeded;
    private String templateText;
    private List<OdiKMTemplateJoin> kmTemplateJoinList;
    private boolean isReplicateNewline;

    /**
     * Links where this template is the owner; addOdiKMTemplateReference and
     * removeOdiKMTemplateReference change only this list.
     */
    private List<OdiKMTemplateTemplateJoin> odiKMTemplateTemplateJoinList =
        new ArrayList<OdiKMTemplateTemplateJoin>();
    /**
     * Links where this template is the referenced side; nothing in this class adds to or removes
     * from it.
     */
    private List<OdiKMTemplateTemplateJoin> odiKMTemplateTemplateJoinRefList =
        new ArrayList<OdiKMTemplateTemplateJoin>();
    
    /**
     * Private so callers must go through a constructor that sets the name.
     */
    private OdiKMTemplate() {
    }

    /**
     * Creates a template with no technology and no language, so it qualifies as GENERIC with
     * language NONE.
     */
    public OdiKMTemplate(String templateName) {
        this.templateName = templateName;
        this.technology.setValue(null);
        this.baseLanguage.setValue(null);
    }

    public OdiKMTemplate(String templateName, OdiTechnology technology,
                                      OdiLanguage baseLanguage) {
        this.templateName = templateName;
        this.technology.setValue(technology);
        this.baseLanguage.setValue(baseLanguage);
    }

    /**
     * @return the templateId
     */
    public Number getTemplateId() {
        return templateId;
    }

    /**
     * @return the templateName
     */
    public String getTemplateName() {
        return templateName;
    }

    @Override
    public String getName() {
        return templateName;
    }

    /**
     * @param templateName the templateName to set
     */
    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    /**
     * @return the technology
     */
    public OdiTechnology getTechnology() {
        return (OdiTechnology)ValueHolderHelper.getValue(technology);
    }

    /**
     * @param technology the technology to set
     */
    public void setTechnology(OdiTechnology technology) {
        this.technology.setValue(technology);
    }

    /**
     * @return the baseLanguage
     */
    public OdiLanguage getBaseLanguage() {
        return (OdiLanguage)ValueHolderHelper.getValue(baseLanguage);
    }

    /**
     * @param baseLanguage the baseLanguage to set
     */
    public void setBaseLanguage(OdiLanguage baseLanguage) {
        this.baseLanguage.setValue(baseLanguage);
    }

    /**
     * @return the isSeeded
     */
    public boolean isSeeded() {
        return isSeeded;
    }

    /**
     * @param value the isSeeded to set
     */
    public void setIsSeeded(boolean value) {
        this.isSeeded = value;
    }

    /**
     * @return the templateText
     */
    @Override
    public String getTemplateText() {
        return templateText;
    }

    /**
     * @param templateText the templateText to set
     */
    public void setTemplateText(String templateText) {
        this.templateText = templateText;
    }

    public void setIsReplicateNewlines(boolean value) {
        this.isReplicateNewline = value;
    }

    /**
     * Returns a snapshot of the KMs linked through kmTemplateJoinList; later changes to the joins
     * do not show up in the returned read-only list.
     */
    public List<AbstractComponentKM> getKms() {
        List<AbstractComponentKM> kmList = new ArrayList<AbstractComponentKM>();
        for (OdiKMTemplateJoin kmTemplateJoin : this.kmTemplateJoinList) {
            kmList.add(kmTemplateJoin.getKM());
        }
        return Collections.unmodifiableList(kmList);
    }

    @Override
    public Serializable getInternalId() {
        return getTemplateId();
    }

    @Override
    public IRepositoryEntity getSecurityContainer() {
        // A template has no security container, and the template-to-template links inherit this
        // null.
        return null;
    }

    @Override
    public String getQualifiedName() {
        // Null parts fall back to the same defaults as getBaseLanguageName and getTechnologyName.
        // For example, language "X", no technology and name "T" give "X.GENERIC.T".
        String baseLanguageName =
            getBaseLanguage() == null ? LANGUAGE_NONE : getBaseLanguage().getName();
            
        String technoName =
            getTechnology() == null ? TECHNO_GENERIC : getTechnology().getInternalName();
            
        return  baseLanguageName +
                "." +
                technoName +
                "." +
                templateName;
    }

    @Override
    public String getDomainInterfaceType() {
        return ITemplate.class.getSimpleName();
    }

    @Override
    public boolean isGeneric() {
        // Compares the technology's internal name with TECHNO_GENERIC, so a set technology whose
        // internal name is "GENERIC" also counts as generic.
        return getTechnology() == null ||
               (getTechnology().getInternalName() != null &&
               getTechnology().getInternalName().equals(TECHNO_GENERIC));
    }
    
    @Override
    public boolean isFromInclude() {
        return false;
    }
  
    @Override
    public boolean isReplicateNewlines() {
        return this.isReplicateNewline;
    }

    @Override
    public String toString() {
        // Null parts print as empty text here, not as the NONE or GENERIC defaults used in the
        // qualified name.
        return "OdiKMTemplate: " +
               this.templateName +
               ", lang=" +
               (getBaseLanguage() != null ? getBaseLanguage().getName() : "") +
               ", techno=" +
               (getTechnology() != null ? getTechnology().getInternalName() : "");
    }

    @Override
    public boolean isDefault() {
        return false;
    }

    @Override
    public String getBaseLanguageName() {
        // The language name defaults to LANGUAGE_NONE when no base language is set.
        if (getBaseLanguage() != null) {
            return getBaseLanguage().getName();     
        }
        return LANGUAGE_NONE;
    }

    @Override
    public String getTechnologyName() {
        // The technology name defaults to TECHNO_GENERIC when no technology is set.
        if (getTechnology() != null) {
            return getTechnology().getInternalName();     
        }
        return TECHNO_GENERIC;
    }
    
    /**
     * Method for adding a OdiKMTemplate reference in the Odi KM Template. A link between
     * <code>this</code> instance and the <code>odiKMTemplate</code> is created.
     *
     * @param odiKMTemplate  the odiKMTemplate to refer.
     *
     * @return the created link, or null if no link was created.
     * */
     public OdiKMTemplateTemplateJoin addOdiKMTemplateReference(OdiKMTemplate odiKMTemplate) {
        // Creates at most one link per existing match. When a matching link is found, nothing is
        // added and null is returned.
        Assert.notNull(odiKMTemplate, "odiKMTemplate");
        OdiKMTemplateTemplateJoin join = null;
        if (getKMTemplateJoinFromReferencedList(odiKMTemplate) == null) {
            join = new OdiKMTemplateTemplateJoin(this, odiKMTemplate);
            // Only this template's outgoing list is updated; the referenced template's
            // back-reference list is left unchanged.
            odiKMTemplateTemplateJoinList.add(join);
        }
        return join;
    }

    /**
     * Returns the odiKMTemplateJoin whose KM Template is the given one.
     *
     * @param kmTemplate
     *
     * @return the odiKMTemplateJoin to return (null if not found)
     *
     */
    private OdiKMTemplateTemplateJoin getKMTemplateJoinFromList(OdiKMTemplate kmTemplate) {
        // Compares each link's owning template with the argument using equals.
        for(OdiKMTemplateTemplateJoin odiKMTemplateJoin: odiKMTemplateTemplateJoinList) {
            if (odiKMTemplateJoin.getKMTemplate().equals(kmTemplate)) {
                return odiKMTemplateJoin;
            }
        }
        return null;
    }

    /**
     * Returns the odiKMTemplateJoin whose referenced KM Template is the given one.
     *
     * @param kmTemplate
     *
     * @return the odiKMTemplateJoin to return (null if not found)
     *
     */
    private OdiKMTemplateTemplateJoin getKMTemplateJoinFromReferencedList(OdiKMTemplate kmTemplate) {
        // Searches the outgoing list by the referenced side of each link.
        for(OdiKMTemplateTemplateJoin odiKMTemplateJoin: odiKMTemplateTemplateJoinList) {
            if (odiKMTemplateJoin.getReferencedKMTemplate().equals(kmTemplate)) {
                return odiKMTemplateJoin;
            }
        }
        return null;
    }

    /**
     * Method for getting a OdiKMTemplate list from the Link between the Odi KM Template and OdiKMTemplate.
     * <br>
     */
    public List<OdiKMTemplate> getOdiKMTemplateReferenceList() {
        // Read-only snapshot of the templates this one refers to, in link order.
        List<OdiKMTemplate> odiKMTemplateList = new ArrayList<OdiKMTemplate>();
        for (OdiKMTemplateTemplateJoin odiKMTemplateJoin: odiKMTemplateTemplateJoinList) {
            odiKMTemplateList.add(odiKMTemplateJoin.getReferencedKMTemplate());
        }
        return Collections.unmodifiableList(odiKMTemplateList);
    }

    /**
     * Get the list of reffered odiKMTemplates from the  OdiKMTemplateTemplateJoin
     *
     * @return the referring KM Templates.
     */
    public List<OdiKMTemplate> getOdiKMTemplateRefferedList() {
        // Read-only snapshot of the owners of links that point at this template.
        List<OdiKMTemplate> odiKMTemplateList = new ArrayList<OdiKMTemplate>();
        for (OdiKMTemplateTemplateJoin odiKMTemplateJoin: odiKMTemplateTemplateJoinRefList) {
            odiKMTemplateList.add(odiKMTemplateJoin.getKMTemplate());
        }
        return Collections.unmodifiableList(odiKMTemplateList);
    }

    /**
     * Get the list of referred odiKMTemplates from the  OdiKMTemplateTemplateJoin
     *
     * @return the referring KM Templates.
     */
    public List<OdiKMTemplate> getOdiKMTemplateReferredList() {
        // Builds the same result as getOdiKMTemplateRefferedList.
        List<OdiKMTemplate> odiKMTemplateList = new ArrayList<OdiKMTemplate>();
        for (OdiKMTemplateTemplateJoin odiKMTemplateJoin: odiKMTemplateTemplateJoinRefList) {
            odiKMTemplateList.add(odiKMTemplateJoin.getKMTemplate());
        }
        return Collections.unmodifiableList(odiKMTemplateList);
    }

    /**
     * Method to remove an OdiKMTemplate reference.
     *
     * @param odiKMTemplate  the KM Template to remove.
     */
    public OdiKMTemplateTemplateJoin removeOdiKMTemplateReference(OdiKMTemplate odiKMTemplate) {
        Assert.notNull(odiKMTemplate, "odiKMTemplate");
        // When no link refers to the template, join is null. The remove call then leaves the list
        // unchanged, and null is returned.
        OdiKMTemplateTemplateJoin join = getKMTemplateJoinFromReferencedList(odiKMTemplate);
        odiKMTemplateTemplateJoinList.remove(join);
        return join;
    }
}

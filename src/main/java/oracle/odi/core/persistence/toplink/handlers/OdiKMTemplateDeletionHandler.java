/*
 * Blocks deletion of a KM template while anything still refers to it. Before the delete runs, it
 * checks the KMs built on the template and then the templates that refer to it. It throws an
 * integrity violation naming the first non-empty group of referrers.
 */
package oracle.odi.core.persistence.toplink.handlers;

import com.torrorix.res.SnpResObject;

import oracle.odi.core.repository.RepositoryIntegrityViolationException;
import oracle.odi.core.resources.Messages;
import oracle.odi.domain.project.AbstractComponentKM;
import oracle.odi.domain.project.OdiKMTemplate;

import org.eclipse.persistence.descriptors.DescriptorEvent;
import org.eclipse.persistence.descriptors.DescriptorEventAdapter;

public class OdiKMTemplateDeletionHandler extends DescriptorEventAdapter
{
    public void preDelete(DescriptorEvent pEvent)
    {
        checkForTemplateReferences(pEvent);
    }
    
    private void checkForTemplateReferences(DescriptorEvent pEvent)
    {
        Object obj = pEvent.getObject();
        
        // Any other object type is left alone, and its deletion proceeds.
        if(!(obj instanceof OdiKMTemplate))
        {
            return ;
        }
        
        OdiKMTemplate pToPersist = (OdiKMTemplate) obj;
        if(pToPersist.getKms().size() > 0)
        {
            String referenceKM = "";
            // Builds the referrer list as bracketed qualified names, each followed by a space; KMs
            // A and B give "[A] [B] ".
            for (AbstractComponentKM km : pToPersist.getKms())
            {
                referenceKM += "[" + km.getQualifiedName() + "] ";
            }
            throw new RepositoryIntegrityViolationException(Messages.ERROR_OBJECT_CANNOT_BE_REMOVED_REFERENCED, 
                    SnpResObject.getString("displayablename.Template"), pToPersist.getQualifiedName(), referenceKM);
        }
        // Reached only when no KM uses the template, so an error reports KMs in preference to
        // referring templates.
        if(pToPersist.getOdiKMTemplateReferredList().size() > 0)
        {
            String refferedTemplate = "";
            for (OdiKMTemplate template : pToPersist.getOdiKMTemplateReferredList())
            {
                refferedTemplate += "[" + template.getQualifiedName() + "] ";
            }
            throw new RepositoryIntegrityViolationException(Messages.ERROR_OBJECT_CANNOT_BE_REMOVED_REFERENCED, 
                    SnpResObject.getString("displayablename.Template"), pToPersist.getQualifiedName(), refferedTemplate);
        }
    }
}

/*
 * Builds an aggregate EclipseLink descriptor for Tag, which holds a name and a version.
 */
package oracle.odi.core.persistence.toplink.mappings.descriptors;

import oracle.odi.domain.runtime.scenario.Tag;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.mappings.DirectToFieldMapping;

public class TagDescriptorFactory
    extends AbstractClassDescriptorFactory
{
    public ClassDescriptor createClassDescriptor()
        throws Exception
    {
        RelationalDescriptor desc = new RelationalDescriptor();

        // As an aggregate, Tag has no table or primary key of its own. Its rows live inside
        // whatever owning object embeds it.
        desc.descriptorIsAggregate();
        desc.setJavaClass(Tag.class);
        desc.setAlias("Tag");

        // A field name with no table, such as "name->DIRECT", is a placeholder that the owning
        // aggregate mapping translates to one of its own columns.
        DirectToFieldMapping nameMap =
            this.createDirectToFieldMapping("name", "name->DIRECT");

        desc.addMapping(nameMap);

        DirectToFieldMapping versionMap =
            this.createDirectToFieldMapping("version", "version->DIRECT");

        desc.addMapping(versionMap);
        return desc;
    }
}

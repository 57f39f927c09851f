/*
 * A named rule whose constructor keeps only its name and ignores the owner component, so getOwner
 * returns null for every instance.
 */
package oracle.odi.domain.mapping;

import oracle.odi.domain.mapping.properties.PropertyException;
import oracle.odi.domain.root.IPropertyOwner;
import oracle.odi.domain.root.NamedObject;

public class ReferenceLookupRule extends NamedObject
{
	public ReferenceLookupRule(MapComponent owner, String name) throws PropertyException
    {
    	super(name);
	}

	@Override
	public IPropertyOwner getOwner()
	{
		return null;
	}

	@Override
	public String getDisplayableTypeName() {
		return MappingUtils.getTranslatedString("Mapping_Reference_Lookup_Rule");//$NON-NLS-1$
	}
}

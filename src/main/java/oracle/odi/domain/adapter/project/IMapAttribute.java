/*
 * Marker type for mapping attributes, adding no members to IModelObject.
 */
package oracle.odi.domain.adapter.project;

import oracle.odi.domain.adapter.IModelObject;

public interface IMapAttribute extends IModelObject
{
}

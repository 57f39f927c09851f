package oracle.odi.domain.adapter.project;

import oracle.odi.domain.adapter.IModelObject;

/**
 * ITF adapter interface to model a connector point attached to a mapping component.
 *
 */
public interface IMapConnectorPoint extends IModelObject
{
}

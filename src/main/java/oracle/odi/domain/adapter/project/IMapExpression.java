package oracle.odi.domain.adapter.project;

import oracle.odi.domain.adapter.IModelObject;

/**
 * ITF adapter interface to model a Mapping Expression ( A join condition, the expression of an attribute ...)
 *
 */
public interface IMapExpression extends IModelObject
{
}

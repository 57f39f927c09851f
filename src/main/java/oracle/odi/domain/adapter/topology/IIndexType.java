/*
 * Describes an index type by its code and its type clause text.
 */
package oracle.odi.domain.adapter.topology;

import oracle.odi.domain.adapter.IModelObject;

/**
 * IIndexType.
 */

public interface IIndexType extends IModelObject
{

    String getCode();

    String getTypeClauseText();
}

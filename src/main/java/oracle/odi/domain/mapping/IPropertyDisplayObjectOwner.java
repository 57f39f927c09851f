/*
 * Lets an owner expose its property layout display objects as a list and accept new ones one at a
 * time.
 */
package oracle.odi.domain.mapping;

import java.util.List;

/**
 * Property Display Object Owners
 * 
 * @see PropertyLayout.PropertyDisplayObject
 */
public interface IPropertyDisplayObjectOwner 
{
    List<PropertyLayout.PropertyDisplayObject> getDisplayObjects();
    
    void addDisplayObject(PropertyLayout.PropertyDisplayObject gui);
}

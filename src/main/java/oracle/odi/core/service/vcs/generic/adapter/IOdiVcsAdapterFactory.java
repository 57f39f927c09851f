/*
 * Creates an adapter for the given adapter type or throws OdiVcsAdapterException; implementations
 * may narrow the Object return type.
 */
package oracle.odi.core.service.vcs.generic.adapter;

import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsAdapterException;

/**
 * Factory class to create adapter instances. 
 *
 */
public interface IOdiVcsAdapterFactory {
  
  Object createVcsAdapter(OdiVcsAdapterType pOdiVcsType) 
                                              throws OdiVcsAdapterException;  
}

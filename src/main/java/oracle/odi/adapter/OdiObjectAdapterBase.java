package oracle.odi.adapter;

import oracle.odi.domain.adapter.ObjectAdapterBase;

/**
 * Base class of the adapters that present ODI repository objects as model objects.
 */
public abstract class OdiObjectAdapterBase extends ObjectAdapterBase
{
  public OdiObjectAdapterBase(String adapterInterfaceType)
  {
    // The adapter interface type is passed to the base class as it is.
    super(adapterInterfaceType);
  }
}

package oracle.odi.debugfwk.core;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Binds a value declared through an interface as a plain object, so that it is written with its
 * actual type and read back as that type.
 */
public class AnyTypeAdapter extends XmlAdapter<Object, Object>
{
    /**
     * Returns the value unchanged both ways; declaring it as Object is what lets the binding keep
     * its actual type.
     */
    @Override
    public Object unmarshal(Object v)
    {
        return v;
    }

    @Override
    public Object marshal(Object v)
    {
        return v;
    }
}

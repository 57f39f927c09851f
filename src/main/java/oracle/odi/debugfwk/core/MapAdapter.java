/*
 * Converts a string-to-string map to and from a list of entries, each carrying key and value
 * attributes, which JAXB writes and reads. A null map gives null entries and the other way round.
 * Writing follows the map's iteration order, while reading builds a HashMap, so entry order is not
 * kept.
 */
package oracle.odi.debugfwk.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Binds a map of string attributes (such as those of an {@link ILocation}) as a list of
 * key/value entries.
 */
public class MapAdapter extends XmlAdapter<MapAdapter.MapEntries, Map<String, String>>
{
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class MapEntries
    {
        /**
         * The field name makes each item an entry element.
         */
        @XmlElement public List<MapEntry> entry = new ArrayList<MapEntry>();
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    public static class MapEntry
    {
        @XmlAttribute public String key;
        @XmlAttribute public String value;
    }

    @Override
    public MapEntries marshal(Map<String, String> pMap)
    {
        if (pMap == null)
            return null;
        MapEntries entries = new MapEntries();
        for (Map.Entry<String, String> e : pMap.entrySet())
        {
            MapEntry entry = new MapEntry();
            entry.key = e.getKey();
            entry.value = e.getValue();
            entries.entry.add(entry);
        }
        return entries;
    }

    @Override
    public Map<String, String> unmarshal(MapEntries pEntries)
    {
        if (pEntries == null)
            return null;
        Map<String, String> map = new HashMap<String, String>();
        // Entries are put in list order, so with a duplicate key the last value wins; a null key
        // or value is stored as null.
        for (MapEntry e : pEntries.entry)
            map.put(e.key, e.value);
        return map;
    }
}

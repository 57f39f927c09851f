package com.torrorix.dwg.impexp.upgrade.upgrades;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

import com.torrorix.dwg.impexp.upgrade.AbstractExportXmlUpgrade;

/**
 * Upgrade of an export XML from repository version 04.03.03.02 to 04.03.03.06: the objects are
 * kept as they are, and the base class sets the repository version to the new one.
 */
public class V04_03_03_02To04_03_03_06 extends AbstractExportXmlUpgrade {

    public V04_03_03_02To04_03_03_06() {
        super(null);
    }

    public String getFromVersion() {
        return "04.03.03.02";
    }

    public String getToVersion() {
        return "04.03.03.06";
    }

    protected void processEvent(XMLEvent pEvent) throws XMLStreamException {
        // Every event is passed on exactly as read, so this step changes no object or attribute of
        // the exported XML, only what the base class writes.
        eventProcessed(pEvent);
    }
}

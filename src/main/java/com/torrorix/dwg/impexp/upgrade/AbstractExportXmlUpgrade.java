/*
 * Base class for one upgrade step over an export XML stream, stacked as a filter on top of another
 * event reader. hasNext pulls events from the parent and hands each one to the subclass's
 * processEvent, which queues whatever output it wants through eventProcessed or the field, object
 * and whitespace helpers. nextEvent then hands out the queued events in order, so callers must
 * call hasNext before each nextEvent. On the way out, nextEvent writes the target version into the
 * Admin tag's RepositoryVersion attribute and into the export summary's RepositoryVersion field,
 * once for each. Repository connections are opened on first use and then reused.
 */
package com.torrorix.dwg.impexp.upgrade;

import com.torrorix.dwg.dbobj.DwgConnectConnection;
import com.torrorix.security.DwgSecurityManager;

import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;
import javax.xml.stream.util.EventReaderDelegate;

import oracle.odi.core.persistence.dwgobject.DwgRepositoryConnectConnectionUtils;

import org.springframework.util.Assert;

public abstract class AbstractExportXmlUpgrade extends EventReaderDelegate {

    /**
     * Set once the first Admin start tag has been rebuilt; any later Admin tags pass through
     * unchanged.
     */
    private boolean                   isAdminVersionUpdated   = false;

    private boolean                   isVersionUpdated        = false;

    /**
     * Together with the next flag, this tracks progress: a summary Object is seen, then its
     * RepositoryVersion Field, then that field's text is replaced.
     */
    private boolean                   isExportSummaryObjectFound = false;

    private boolean                   isVersionFieldFound     = false;

    /**
     * FIFO queue that eventProcessed fills and nextEvent drains. One input event may give zero,
     * one or many queued events.
     */
    private Deque<XMLEvent>           eventCache              = new LinkedList<XMLEvent>();

    /**
     * May be null; the two connection getters assert that it is set before they use it.
     */
    private DwgSecurityManager        SecurityToken;
    private DwgConnectConnection      masterRepositoryConnection;
    private DwgConnectConnection      workRepositoryConnection;

    public AbstractExportXmlUpgrade(DwgSecurityManager pSecurityToken) {
        super();
        SecurityToken = pSecurityToken;
    }

    public abstract String getFromVersion();

    public abstract String getToVersion();

    /*
     * (non-Javadoc)
     * 
     * @see javax.xml.stream.util.EventReaderDelegate#nextEvent()
     */
    @Override
    public final XMLEvent nextEvent() throws XMLStreamException {
        // The queue is filled only by hasNext, so calling nextEvent without it throws here even
        // when the parent still has events.
        if (eventCache.isEmpty()) {
            throw new XMLStreamException("No events to read");
        }

        XMLEvent event = eventCache.poll();

        // Once both versions are written, start tags are handed out without being inspected.
        if (event.isStartElement() && (!isAdminVersionUpdated || !isVersionUpdated)) {
            StartElement startElement = event.asStartElement();
            String tagName = event.asStartElement().getName().getLocalPart();

            if (!isAdminVersionUpdated && ExportXmlUpgradeRunner.ADMIN_TAG_NAME.equals(tagName)) {
                ArrayList<Attribute> attrs = new ArrayList<Attribute>();
                Iterator<Attribute> iterator = startElement.getAttributes();
                while (iterator.hasNext()) {
                    Attribute attr = iterator.next();
                    if (ExportXmlUpgradeRunner.REPOSITORY_VERSION_ATTR_NAME.equals(attr.getName().getLocalPart())) {
                        // The version attribute is replaced by one with no namespace that carries
                        // the target version. If the Admin tag has no such attribute, none is
                        // added.
                        attrs.add(getEventFactory().createAttribute(new QName(
                                ExportXmlUpgradeRunner.REPOSITORY_VERSION_ATTR_NAME), getToVersion()));
                    } else {
                        // made anew: a parsed attribute may report itself as not specified, and
                        // the rebuilt tag would then leave it out
                        attrs.add(getEventFactory().createAttribute(attr.getName(), attr.getValue()));
                    }
                }
                // The tag is rebuilt with a plain, unprefixed name and no namespace declarations.
                event = getEventFactory().createStartElement(new QName(ExportXmlUpgradeRunner.ADMIN_TAG_NAME),
                        attrs.iterator(), null);
                isAdminVersionUpdated = true;
            }

            // Only a Field that follows the DwgExportSummary Object is marked. The characters that
            // follow are rewritten in the branch below.
            if (!isVersionUpdated) {
                if ("Object".equals(tagName)
                        && "com.torrorix.dwg.DwgExportSummary".equals(startElement.getAttributeByName(new QName("class"))
                                .getValue())) {
                    isExportSummaryObjectFound = true;
                } else if (isExportSummaryObjectFound && "Field".equals(tagName)
                        && "RepositoryVersion".equals(startElement.getAttributeByName(new QName("name")).getValue())) {
                    isVersionFieldFound = true;
                }
            }

        } else if (event.isCharacters() && isVersionFieldFound) {
            // Only the first text event after the marked Field start is replaced. Resetting the
            // flags stops later fields from being touched.
            event = getEventFactory().createCharacters(getToVersion());
            isExportSummaryObjectFound = false;
            isVersionFieldFound = false;
            isVersionUpdated = true;
        }

        return event;
    }

    /**
     * Обработка входящего эвента (замена, удаление и т.д.). Все эвенты, которые должны попасть в результирующую XML, нужно
     * добавить через {@link #eventProcessed(XMLEvent)}; неизмененный эвент тоже нужно добавить. Для добавления эвентов можно
     * использовать методы {@link #addField(String, String, String, boolean, boolean)}, {@link #addNewLine()},
     * {@link #startObject(String, boolean)}, {@link #endObject(boolean)}.
     * 
     * @param pEvent
     * @throws XMLStreamException
     */
    protected abstract void processEvent(XMLEvent pEvent) throws XMLStreamException;

    /**
     * Подтверждает обработку эвента. Этот же эвент будет отдан в последствие методом
     * {@link #nextEvent()}
     */
    protected void eventProcessed(XMLEvent pEvent) {
        eventCache.add(pEvent);
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.xml.stream.util.EventReaderDelegate#hasNext()
     */
    @Override
    public final boolean hasNext() {
        try {
            // processEvent may queue nothing, which drops the event, so reading goes on until
            // something is queued. The method gives false only when the parent is exhausted and
            // the queue is empty.
            while (eventCache.isEmpty() && getParent().hasNext()) {
                processEvent(getParent().nextEvent());
            }
        } catch (XMLStreamException e) {
            // hasNext cannot throw a checked exception, so parse and processing errors come out
            // unchecked.
            throw new RuntimeException(e);
        }
        return !eventCache.isEmpty();
    }

    protected XMLEventFactory getEventFactory() {
        return ExportXmlUpgradeRunner.getEventFactory();
    }

    /**
     * For example, addField("String", "X", "a", true, true) queues five events: a tab, a Field
     * start with name and type attributes, the text "a", the Field end, and a newline.
     */
    protected void addField(String pType, String pName, String pValue, boolean pIntertNewColumn, boolean pAppendNewLine) {
        if (pIntertNewColumn) {
            addNewColumn();
        }

        List<Attribute> attributes = new ArrayList<Attribute>();
        attributes.add(getEventFactory().createAttribute("name", pName));
        attributes.add(getEventFactory().createAttribute("type", pType));

        eventProcessed(getEventFactory().createStartElement("", null, "Field", attributes.iterator(), null));
        // null values are written as the literal text "null"
        eventProcessed(getEventFactory().createCharacters(pValue == null ? "null" : pValue));
        eventProcessed(getEventFactory().createEndElement("", null, "Field"));

        if (pAppendNewLine) {
            addNewLine();
        }
    }

    /**
     * Opens an Object element without closing it. A matching endObject call must follow the
     * object's fields.
     */
    protected void startObject(String objectClass, boolean pAppendNewLine) {
        List<Attribute> attributes = new ArrayList<Attribute>();
        attributes.add(getEventFactory().createAttribute("class", objectClass));

        eventProcessed(getEventFactory().createStartElement("", null, "Object", attributes.iterator(), null));
        if (pAppendNewLine) {
            addNewLine();
        }

    }

    protected void endObject(boolean pAppendNewLine) {
        eventProcessed(getEventFactory().createEndElement("", null, "Object"));
        if (pAppendNewLine) {
            addNewLine();
        }
    }

    protected void addNewLine() {
        eventProcessed(getEventFactory().createCharacters("\n"));
    }

    protected void addNewColumn() {
        eventProcessed(getEventFactory().createCharacters("\t"));
    }
    
    protected DwgSecurityManager getSecurityToken() {
        return SecurityToken;
    }

    protected DwgConnectConnection getMasterConnection() {
        // Spring's Assert throws IllegalArgumentException when the token is null. The connection
        // is created on the first call and cached on this instance.
        Assert.notNull(SecurityToken, "Security token is null");

        if (masterRepositoryConnection == null) {
            masterRepositoryConnection = DwgRepositoryConnectConnectionUtils.doGetMasterDwgConnectConnection(SecurityToken
                    .getOdiInstance().getMasterRepository(), false);
        }

        return masterRepositoryConnection;
    }

    /**
     * Opened lazily on the work repository through the master connection, and reused afterwards.
     */
    protected DwgConnectConnection getWorkConnection() {
        Assert.notNull(SecurityToken, "Security token is null");

        if (workRepositoryConnection == null) {
            workRepositoryConnection = DwgRepositoryConnectConnectionUtils.doGetWorkDwgConnectConnection(getMasterConnection(),
                    SecurityToken.getOdiInstance().getWorkRepository(), false);
        }

        return workRepositoryConnection;
    }
}

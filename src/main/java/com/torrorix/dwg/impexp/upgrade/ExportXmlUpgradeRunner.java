package com.torrorix.dwg.impexp.upgrade;

import com.torrorix.dwg.impexp.upgrade.upgrades.V04_03_03_02To04_03_03_06;
import com.torrorix.repository.manager.RepositoryVersions;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventFactory;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.StartDocument;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.xml.sax.InputSource;

/**
 * Finds the repository version of an export XML, chains the upgrades needed, and writes the result
 * to a temp file.
 */
public class ExportXmlUpgradeRunner {

    public static final String ADMIN_TAG_NAME               = "Admin";

    public static final String REPOSITORY_VERSION_ATTR_NAME = "RepositoryVersion";

    private static XMLEventFactory mEventFactory            = null;

    private List<AbstractExportXmlUpgrade> mAvailableUpgrades = new ArrayList<AbstractExportXmlUpgrade>();

    /**
     * Every known upgrade is registered here. getUpgradesToRun sorts them, so the order of adding
     * does not matter.
     */
    public ExportXmlUpgradeRunner() throws IOException {
        mAvailableUpgrades.add(new V04_03_03_02To04_03_03_06());
    }

    /**
     * Апгрейд XML'ки экспорта до текущей версии репозитория. В случае ошибки бросает {@link ExportXmlUpgradeException}
     * 
     * @param pSource исходная XML
     * @return модифицированная XML (если апгрейды были выполнены) или исходная XML (если апгрейдов не было)
     */
    public InputSource upgrade(InputSource pSource) throws ExportXmlUpgradeException {

        String exportRepoVersion = null;
        XMLEventReader reader = null;
        BufferedWriter writer = null;

        try {
            reader = getEventReader(pSource);
            if (reader == null)
                // реадер из pSource получить не удалось - возвращаем исходную XML
                return pSource;

            // эвенты, прочитанные до определения версии
            List<XMLEvent> readedEvents = new ArrayList<XMLEvent>();

            // Reads ahead only until the first Object or Admin start tag. The events before it are
            // buffered and written out unchanged later, ahead of the upgrade chain; that tag itself
            // is only peeked at, so the upgrade chain reads it.
            while (reader.hasNext()) {
                XMLEvent event = reader.peek();

                if (event.getEventType() != XMLStreamConstants.START_ELEMENT) {
                    readedEvents.add(reader.nextEvent());
                    if (event.getEventType() == XMLStreamConstants.START_DOCUMENT)
                        // перевод строки после объявления XML
                        readedEvents.add(getEventFactory().createCharacters("\n"));

                    continue;
                }

                // ok, we've found something to process...
                StartElement startElement = event.asStartElement();
                // An Object before any Admin tag marks the oldest format, which is taken as
                // V04_03_03_02.
                if ("Object".equals(startElement.getName().getLocalPart())) {
                    // old xml data without Admin tag
                    exportRepoVersion = RepositoryVersions.V04_03_03_02;
                    break;

                } else if (ExportXmlUpgradeRunner.ADMIN_TAG_NAME.equals(startElement.getName().getLocalPart())) {
                    // admin tag exists, take the version from it; a smart export's Admin tag has none
                    Attribute versionAttr = startElement.getAttributeByName(new QName(
                            ExportXmlUpgradeRunner.REPOSITORY_VERSION_ATTR_NAME));
                    exportRepoVersion = versionAttr == null ? null : versionAttr.getValue();
                    break;
                }
                readedEvents.add(reader.nextEvent());
            }

            List<AbstractExportXmlUpgrade> upgradesToRun = getUpgradesToRun(exportRepoVersion);
            // With nothing to run and a file-backed source, the original is returned. A stream
            // source is still copied to a temp file, because its stream has already been partly
            // read.
            if (upgradesToRun.isEmpty() && pSource.getSystemId() != null)
                return pSource;

            // Each upgrade wraps the previous reader, so the first upgrade in sorted order reads
            // the raw parser, and the last one is read here.
            for (AbstractExportXmlUpgrade upgrade : upgradesToRun) {
                upgrade.setParent(reader);
                reader = upgrade;
            }

            File outputFile = getOutputFile(pSource);
            // The output is written in the encoding its XML declaration names (UTF-8 when it names
            // none), and writeAsEncodedUnicode escapes markup characters.
            StartDocument startDocument = (StartDocument) readedEvents.get(0);
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputFile),
                    startDocument.encodingSet() ? startDocument.getCharacterEncodingScheme() : "UTF-8"));

            // processing events readed in previews loop
            for (XMLEvent event : readedEvents) {
                event.writeAsEncodedUnicode(writer);
            }

            //ok, traverse whole file
            while (reader.hasNext()) {
                XMLEvent event = reader.nextEvent();
                switch (event.getEventType()) {
                // Non-whitespace text is rewritten as CDATA, while whitespace between elements is
                // kept as text. The buffered read-ahead events are not converted.
                case XMLEvent.CHARACTERS: //replace characters to CData
                    Characters chars = event.asCharacters();
                    if (!chars.isWhiteSpace())
                        event = getEventFactory().createCData(chars.getData());
                    break;
                }
                event.writeAsEncodedUnicode(writer);
            }
            return new InputSource(outputFile.toURI().toString()); // the result points to the temp file

        } catch (Exception e) {
            throw new ExportXmlUpgradeException(exportRepoVersion, RepositoryVersions.CURRENT, "Failed to upgrade XML",
                    e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (XMLStreamException e) {
                }
            }
        }
    }

    private List<AbstractExportXmlUpgrade> getUpgradesToRun(String pFromVersion) {
        List<AbstractExportXmlUpgrade> upgrades = new ArrayList<AbstractExportXmlUpgrade>();
        if (pFromVersion != null) {
            for (AbstractExportXmlUpgrade upgrade : mAvailableUpgrades) {
                if (pFromVersion.compareTo(upgrade.getFromVersion()) <= 0) {
                    upgrades.add(upgrade);
                }
            }
            // Sorted by from-version so the chain runs from the oldest step to the newest.
            Collections.sort(upgrades, new Comparator<AbstractExportXmlUpgrade>() {
                @Override
                public int compare(AbstractExportXmlUpgrade o1, AbstractExportXmlUpgrade o2) {
                    return o1.getFromVersion().compareTo(o2.getFromVersion());
                }
            });

            validateUpgradeList(upgrades, pFromVersion);
            return upgrades;
        }

        return upgrades;

    }

    /**
     * Each upgrade must start at or after the version the previous one produced. A gap is allowed,
     * but an overlap is rejected.
     */
    private void validateUpgradeList(List<AbstractExportXmlUpgrade> pUpgrades, String pFromVersion) {
        if (pUpgrades.isEmpty())
            return;

        String currentVersion = pFromVersion;
        for (AbstractExportXmlUpgrade upgrade : pUpgrades) {
            if (currentVersion.compareTo(upgrade.getFromVersion()) > 0) {
                throw new RuntimeException(
                        MessageFormat
                                .format("Upgrades inconsistency: next upgrade''s \"from\" version {1} is less than current upgrade''s \"to\" version {0}",
                                        currentVersion, upgrade.getFromVersion()));
            }
            currentVersion = upgrade.getToVersion();
        }
    }

    private XMLEventReader getEventReader(InputSource pSource) {
        try {
            XMLInputFactory inputFactory = XMLInputFactory.newInstance();
            // Turns off external entity resolution for the untrusted import file.
            inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            if (pSource.getCharacterStream() != null) {
                return inputFactory.createXMLEventReader(pSource.getCharacterStream());
            }

            if (pSource.getByteStream() != null) {
                return inputFactory.createXMLEventReader(pSource.getByteStream(), pSource.getEncoding());
            }

            // consider there is File in SystemId
            if (pSource.getSystemId() == null) {
                return null;
            }

            // A system id is read as a file URI in the encoding its XML declaration names. Any
            // failure gives null, and the caller then returns the source unchanged.
            return inputFactory.createXMLEventReader(new FileInputStream(new File(new URI(pSource.getSystemId()))),
                    null);

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Создает временный файл для выгрузки обновленной XML. Файл удаляется при завершении JVM.
     * 
     * @param pSource исходная XML
     * @return временный файл
     * @throws IOException
     */
    private File getOutputFile(InputSource pSource) throws IOException {
        File outputFile = null;
        if (outputFile == null) {
            // Uses the last path segment of the system id as the temp-file prefix, or "ODI_" plus
            // the current time. File.createTempFile needs at least 3 characters in the prefix.
            String prefix = pSource.getSystemId() != null ? pSource.getSystemId().substring(
                    pSource.getSystemId().lastIndexOf('/') + 1) : "ODI_" + Long.toString(System.currentTimeMillis());
            outputFile = File.createTempFile(prefix, null);
            outputFile.deleteOnExit();
        }
        return outputFile;
    }

    /**
     * Lazy shared factory. The check is not synchronized, so concurrent first calls may each
     * create one, and the last assignment wins.
     */
    static XMLEventFactory getEventFactory() {
        if (ExportXmlUpgradeRunner.mEventFactory == null) {
            ExportXmlUpgradeRunner.mEventFactory = XMLEventFactory.newInstance();
        }
        return ExportXmlUpgradeRunner.mEventFactory;
    }

}

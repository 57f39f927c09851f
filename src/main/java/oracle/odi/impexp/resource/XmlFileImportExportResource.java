package oracle.odi.impexp.resource;

import java.io.File;
import java.text.MessageFormat;

import org.springframework.util.Assert;

/**
 * This resource corresponds to an XML file
 */
public class XmlFileImportExportResource implements ISingleImportExportResource {

    /** The xml file used as a resource */
    private File mXmlFile;

    /**
     * @return Returns the XML file
     */
    public File getXmlFile() {
        return mXmlFile;
    }

    /**
     * Set the XML file. Must exist and be a file.
     * @param pXmlFile the XML file to set
     */
    public void setXmlFile(File pXmlFile) {
        Assert.notNull(pXmlFile, "File can't be null");
        Assert.isTrue(pXmlFile.exists(), MessageFormat.format("File {0} does not exist", pXmlFile));
        // isFile() rejects directories; the exists() check above gives missing files their own
        // message.
        Assert.isTrue(pXmlFile.isFile(), MessageFormat.format("File {0} is not a file (it might be a directory)", pXmlFile));
        // Only reached after all checks pass; a failed Assert throws IllegalArgumentException and
        // keeps the previous file.
        mXmlFile = pXmlFile;
    }

    /**
     * Creates a resource for an XML file
     * @param pXmlFile the xml file
     */
    public XmlFileImportExportResource(File pXmlFile) {
        super();
        // Constructor validates through the setter.
        setXmlFile(pXmlFile);
    }
}

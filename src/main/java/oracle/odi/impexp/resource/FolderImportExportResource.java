package oracle.odi.impexp.resource;

import java.io.File;
import java.text.MessageFormat;

import org.springframework.util.Assert;

/**
 * An import/export resource based on a folder
 */
public class FolderImportExportResource implements IMassImportExportResource {
    
    /** The folder resource */
    private File mFolder;
    /**
     * @return Returns the folder
     */
    public File getFolder() {
        return mFolder;
    }
    /**
     * Sets the folder. The folder must be an existing directory
     * @param pFolder the folder to set, null not allowed
     */
    public void setFolder(File pFolder) {
        // Null is checked first; exists() below would otherwise throw NullPointerException.
        Assert.notNull(pFolder, "File can't be null");
        Assert.isTrue(pFolder.exists(), MessageFormat.format("File {0} does not exist", pFolder));
        Assert.isTrue(pFolder.isDirectory(), MessageFormat.format("File {0} is not a directory", pFolder));
        // Only reached after all checks pass; a rejected folder leaves the previous value.
        mFolder = pFolder;
    }

    /**
     * Creates a new resource
     * @param pFolder the folder that will provide object data
     */
    public FolderImportExportResource(File pFolder) {
        super();
        // Same validation applies at construction.
        setFolder(pFolder);
    }

}

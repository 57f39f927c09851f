package oracle.odi.impexp.resource;

import java.io.File;
import java.text.MessageFormat;

import org.springframework.util.Assert;

/**
 * An import/export resource based on a ZIP file
 */
public class ZipFileImportExportResource implements IMassImportExportResource {
    
    /** The zip file resource */
    private File mZipFile;

    /**
     * @return Returns the zip file
     */
    public File getZipFile() {
        return mZipFile;
    }

    /**
     * Sets the zip file. The zip file must be an existing file and not a directory
     * @param pFile the zip file to set, null not allowed
     */
    public void setZipFile(File pFile) {
        Assert.notNull(pFile, "File can't be null");
        Assert.isTrue(pFile.exists(), MessageFormat.format("File {0} does not exist", pFile));
        // A directory passes exists() but fails here.
        Assert.isTrue(pFile.isFile(), MessageFormat.format("File {0} is not a file (it might be a directory)", pFile));
        // Assignment follows all checks, so a rejected file throws IllegalArgumentException and
        // leaves the previous value.
        mZipFile = pFile;
    }

    /**
     * Creates a new resource
     * @param pZipFile the file that will provide object data
     */
    public ZipFileImportExportResource(File pZipFile) {
        super();
        // Routed through the setter so construction validates too.
        setZipFile(pZipFile);
    }
    
    
}

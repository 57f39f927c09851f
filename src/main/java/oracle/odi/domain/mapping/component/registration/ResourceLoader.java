package oracle.odi.domain.mapping.component.registration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.apache.commons.io.IOUtils;

/**
 * Extracts the resources of a component jar file into a work directory.
 */
public class ResourceLoader {

    /**
     * Gets the file of a jar entry in the work directory, extracting it first if it is not there.
     * @param pJarFile path of the jar file
     * @param pJarEntry name of the entry in the jar
     * @param pExtractWorkDir work directory
     * @return the extracted file
     * @throws IOException if the jar or the entry cannot be read, or the file cannot be written
     */
    public static File extractOrGetResourceFile(String pJarFile, String pJarEntry, String pExtractWorkDir)
        throws IOException {
        // An entry name with "/" becomes subdirectories under the work directory.
        File file = new File(pExtractWorkDir, pJarEntry);
        // Returned without reading the jar, even if the jar has changed since it was extracted.
        if (file.exists()) {
            return file;
        }
        JarFile jar = new JarFile(pJarFile);
        try {
            ZipEntry entry = jar.getEntry(pJarEntry);
            // Checked before anything is written, so a missing entry leaves no file behind.
            if (entry == null) {
                throw new IOException("No entry " + pJarEntry + " in " + pJarFile);
            }
            // If the directories cannot be made, opening the output file below throws.
            file.getParentFile().mkdirs();
            InputStream in = jar.getInputStream(entry);
            OutputStream out = new FileOutputStream(file);
            try {
                IOUtils.copy(in, out);
            } finally {
                out.close();
                in.close();
            }
        } finally {
            // Closed on every path, a failed copy included.
            jar.close();
        }
        return file;
    }
}

package com.torrorix.dwg.smartie;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import oracle.odi.impexp.smartie.IOdiImportObject;
import oracle.odi.impexp.smartie.IOdiObject;
import oracle.odi.impexp.smartie.OdiSmartImportException;

/**
 * Writes the response file of a smart import: the export file it answers (FileInfo) and the import
 * action chosen for each object (ActionOverride, the object by type and id), so that a later smart
 * import of the file makes the same choices.
 */
public class ResponseFileUtil {

    private ResponseFileUtil() {
    }

    public static void saveResponseFile(IOdiImportObject pImportHierarchy, String pResponseFileName, String pFileName,
                                        boolean pForceOverwrite) throws OdiSmartImportException, IOException {
        File file = new File(pResponseFileName);
        // Without pForceOverwrite an existing file is never replaced. The check runs before the
        // file is opened, so in that case nothing is written.
        if (!pForceOverwrite && file.exists()) {
            throw new OdiSmartImportException("The response file " + pResponseFileName + " already exists");
        }
        // Writes UTF-8 so the bytes agree with the encoding declared on the next line.
        Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        try {
            w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            w.write("<ODISmartImportResponses>\n");
            w.write("<FileInfo ExportFileName=\"" + escape(pFileName) + "\"/>\n");
            writeActions(w, pImportHierarchy);
            w.write("</ODISmartImportResponses>\n");
        } finally {
            w.close();
        }
    }

    private static void writeActions(Writer pWriter, IOdiImportObject pObj) throws IOException {
        // The root has no type and writes no element, but its children are still walked. The walk
        // is depth-first, parent before children, in the hierarchy's current order.
        if (pObj.getObjectType() != null) {
            pWriter.write("<ActionOverride ObjectType=\"" + escape(pObj.getObjectType()) + "\" ObjectId=\""
                          + escape(pObj.getObjectId()) + "\" Action=\"" + pObj.getImportAction() + "\"/>\n");
        }
        for (IOdiObject child : pObj.getChildObjs()) {
            writeActions(pWriter, (IOdiImportObject) child);
        }
    }

    private static String escape(String pValue) {
        // The & is replaced first so the entities added after it are not escaped a second time. A
        // null becomes an empty attribute. Example: a"b gives a&quot;b.
        return pValue == null ? "" : pValue.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }
}

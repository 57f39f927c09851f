package com.torrorix.graphical.userparam;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * The user parameters known to the product, with their values. The parameters and their default
 * values are read from the class path file {@value #DEFAULTS_RESOURCE} (a properties file: name =
 * default value).
 */
public class SnpsUserParamList {

    public static final String DEFAULTS_RESOURCE = "com/torrorix/graphical/userparam/userparams.properties";

    private static SnpsUserParamList sInstance;

    /**
     * A TreeMap keeps the names sorted, so the XML file lists the parameters in name order.
     */
    private Map<String, SnpsUserParam> mParams = new TreeMap<String, SnpsUserParam>();

    private SnpsUserParamList() {
        Properties defaults = new Properties();
        InputStream in = SnpsUserParamList.class.getClassLoader().getResourceAsStream(DEFAULTS_RESOURCE);
        // A missing resource leaves the list empty rather than failing.
        if (in != null) {
            try {
                try {
                    // Properties.load reads ISO-8859-1, so other characters in the defaults file
                    // must be unicode escapes.
                    defaults.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        for (String name : defaults.stringPropertyNames()) {
            mParams.put(name, new SnpsUserParam(name, defaults.getProperty(name)));
        }
    }

    /**
     * @return the list, loaded on first use.
     */
    public static synchronized SnpsUserParamList getInstance() {
        if (sInstance == null) {
            // The method is synchronized so that concurrent first calls build a single instance. A
            // failing load throws and is tried again on the next call.
            sInstance = new SnpsUserParamList();
        }
        return sInstance;
    }

    /**
     * @return the parameter of the name, or null if there is none.
     */
    public SnpsUserParam getUserParam(String pName) {
        return mParams.get(pName);
    }

    /**
     * Writes the parameters and their current values to an XML file, as
     * &lt;UserParameters&gt;&lt;Parameter Name="..." Value="..."/&gt;...&lt;/UserParameters&gt;.
     */
    public void toXml(String pFileName) throws IOException {
        // The file is overwritten, not appended to.
        Writer writer = new OutputStreamWriter(new FileOutputStream(pFileName), "UTF-8");
        try {
            writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<UserParameters>\n");
            for (Iterator<SnpsUserParam> i = mParams.values().iterator(); i.hasNext();) {
                SnpsUserParam param = i.next();
                // A null value is written as an empty Value attribute.
                writer.write("  <Parameter Name=\"" + escape(param.getName()) + "\" Value=\""
                        + escape(param.getValue() == null ? "" : param.getValue()) + "\"/>\n");
            }
            writer.write("</UserParameters>\n");
        } finally {
            writer.close();
        }
    }

    private static String escape(String pText) {
        // & is replaced first; otherwise the & of the entities added by the later replacements
        // would be escaped again.
        return pText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

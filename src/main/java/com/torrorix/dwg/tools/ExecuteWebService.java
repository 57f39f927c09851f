/*
 * Calls one operation of a SOAP web service described by a WSDL and optionally writes the reply to
 * an XML file. Settings arrive as named properties through actionSetProperty. verifyProperty fills
 * defaults for the file mode, both charsets and the purge flag, and rejects a missing URL, port,
 * method or output-parameter value. actionExecute parses the WSDL, builds the request for the port
 * and method, fills it from InputParams through parseInputParams and the two setMessagePart
 * overloads, sends it and hands the reply to a formatter. actionExecute needs FileMode to be
 * non-null, which verifyProperty ensures by defaulting it.
 */
package com.torrorix.dwg.tools;

import com.torrorix.dwg.function.SnpsFunctionBase;
import com.torrorix.dwg.function.SnpsFunctionParam;
import com.torrorix.dwg.function.SnpsMapForComboBoxHelper;
import com.torrorix.res.Function;
import com.torrorix.sql.SnpsMissingParametersException;
import com.torrorix.tools.core.SnpsStringTools;
import com.torrorix.wsinvocation.SnpsWSInvocationException;
import com.torrorix.wsinvocation.client.WebServiceClient;
import com.torrorix.wsinvocation.client.WebServiceFactory;
import com.torrorix.wsinvocation.client.WebServiceMessage;
import com.torrorix.wsinvocation.client.WebServiceMessagePart;
import com.torrorix.wsinvocation.client.WebServiceParser;
import com.torrorix.wsinvocation.client.formatter.SnpsExecuteWebServiceFormatter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.w3c.dom.Document;

public class ExecuteWebService
        extends SnpsFunctionBase
{
    /**
     * Target file for the reply. Backslashes are turned into forward slashes when it is set.
     */
    private String XmlResultFile;
    private String WsdlUrl;
    private String MethodName;
    private String PortName;
    /**
     * Defaults to an empty string, which yields no tokens in parseInputParams, so no input values
     * are applied.
     */
    private String InputParams = "";
    private String OutputParams = "";
    private String FileMode;
    /**
     * Defaults to "YES", and verifyProperty resets it to "YES" when blank. It can be read and
     * written as -PURGE but is not listed among the function parameters.
     */
    private String Purge = "YES";

    /**
     * Property names are compared with the upper-cased caller name, so they must stay in upper
     * case.
     */
    public static String PARAM_FILE = "-FILE"; //$NON-NLS-1$
    public static String PARAM_URL = "-URL"; //$NON-NLS-1$
    public static String PARAM_PORT = "-PORT"; //$NON-NLS-1$
    public static String PARAM_METHOD = "-METHOD"; //$NON-NLS-1$
    public static String PARAM_INPUT_PARAMS = "-INPUT_PARAMS"; //$NON-NLS-1$
    public static String PARAM_OUTPUT_PARAMS = "-OUTPUT_PARAMS"; //$NON-NLS-1$
    public static String PARAM_FILE_MODE = "-FILE_MODE";
    public static String PARAM_XML_CHARSET = "-XML_CHARSET";
    public static String PARAM_JAVA_CHARSET = "-JAVA_CHARSET";
    public static String PARAM_PURGE = "-PURGE";

    /**
     * Allowed FileMode values. getMode offers them as choices, and actionExecute compares against
     * them case-sensitively.
     */
    public static final String FILE_MODE_NO_FILE = "NO_FILE";
    public static final String FILE_MODE_NEW_FILE = "NEW_FILE";
    public static final String FILE_MODE_APPEND = "APPEND";


    /**
     * Labels and help texts are loaded once from the resource bundle when the class loads.
     */
    private static String PARAM_FILE_LABEL = Function.getString("EXECUTEWEBSERVICE_FILE_LABEL");

    private static String PARAM_URL_LABEL = Function.getString("EXECUTEWEBSERVICE_URL_LABEL");

    private static String PARAM_PORT_LABEL = Function.getString("EXECUTEWEBSERVICE_PORT_LABEL");

    private static String PARAM_METHOD_LABEL = Function.getString("EXECUTEWEBSERVICE_METHOD_LABEL");

    private static String PARAM_INPUT_PARAMS_LABEL = Function.getString("EXECUTEWEBSERVICE_INPUT_PARAMS_LABEL");

    private static String PARAM_OUTPUT_PARAMS_LABEL = Function.getString("EXECUTEWEBSERVICE_OUTPUT_PARAMS_LABEL");

    private static String PARAM_FILE_MODE_LABEL = Function.getString("EXECUTEWEBSERVICE_FILE_MODE_LABEL");
    private static String PARAM_XML_CHARSET_LABEL = Function.getString("EXECUTEWEBSERVICE_XML_CHARSET_LABEL");
    private static String PARAM_JAVA_CHARSET_LABEL = Function.getString("EXECUTEWEBSERVICE_JAVA_CHARSET_LABEL");


    private static String PARAM_FILE_HELP = Function.getString("EXECUTEWEBSERVICE_FILE_HELP");

    private static String PARAM_URL_HELP = Function.getString("EXECUTEWEBSERVICE_URL_HELP");

    private static String PARAM_PORT_HELP = Function.getString("EXECUTEWEBSERVICE_PORT_HELP");

    private static String PARAM_METHOD_HELP = Function.getString("EXECUTEWEBSERVICE_METHOD_HELP");

    private static String PARAM_INPUT_PARAMS_HELP = Function.getString("EXECUTEWEBSERVICE_INPUT_PARAMS_HELP");

    private static String PARAM_OUTPUT_PARAMS_HELP = Function.getString("EXECUTEWEBSERVICE_OUTPUT_PARAMS_HELP");

    private static String PARAM_FILE_MODE_HELP = Function.getString("EXECUTEWEBSERVICE_FILE_MODE_HELP");
    private static String PARAM_XML_CHARSET_HELP = Function.getString("EXECUTEWEBSERVICE_XML_CHARSET_HELP");
    private static String PARAM_JAVA_CHARSET_HELP = Function.getString("EXECUTEWEBSERVICE_JAVA_CHARSET_HELP");

    /**
     * InputParams separators: "|" between entries and ";" between the four fields of one entry.
     */
    public static String DUO_AND_TRIPLETS_PARAMETERS_SEPARATOR = ";";
    public static String PARAMETERS_SEPARATOR = "|";
    /**
     * Separator between the segments of an element path such as "order.address.city".
     */
    private static final String PART_SEP = ".";

    /**
     * Both defaults name the same character set, once in Java's naming and once in XML encoding
     * naming.
     */
    public static String DEFAULT_JAVA_CHARSET = "ISO8859_1";
    public static String DEFAULT_XML_CHARSET = "ISO-8859-1";
    /**
     * Set through properties or defaulted in verifyProperty, then passed to the formatter when the
     * reply is written.
     */
    private String JavaCharset;
    private String XMLCharset;


    @Override
    public void actionExecute()
            throws Exception
    {
        // SOAP Client
        //
        WebServiceClient soapClient = WebServiceFactory.getClientInstance();

        // Parsing du wsdl
        //
        WebServiceParser parser = WebServiceFactory.getParserIstance(WsdlUrl);

        // Construction du webServiceMessage
        //
        WebServiceMessage webServiceMessage = parser.getWebServiceRequestByOperation(PortName, MethodName);
        // When the operation has more than one output part type, the formatter treats the reply as
        // wrapped.
        boolean outputWrapped = parser.getOutputPartTypes(PortName, MethodName).size() > 1;
        // Input values must be applied before sending; normalize runs inside this call after all
        // of them.
        this.initWebServiceMessage(webServiceMessage);

        // The one-way flag comes from the WSDL operation and is passed to requestReply together
        // with the fixed value 15000.
        boolean isOneWay = parser.isOneWayOperation(PortName, MethodName);

        // Lancer le web service et recuperer le resultat
        //
        Document response = soapClient.requestReply(webServiceMessage, 15000, isOneWay);

        // The comparison is exact and case-sensitive: "NO_FILE" skips writing, "APPEND" appends,
        // and any other value, such as "NEW_FILE" or "append", writes with append false.
        if(!FileMode.equals(FILE_MODE_NO_FILE)){
            // Ecrire le resultat dans un fichier xml
        //
        boolean append = FileMode.equals(FILE_MODE_APPEND);
        // Writes the reply document with both charsets to XmlResultFile, appending only in APPEND
        // mode.
        new SnpsExecuteWebServiceFormatter(outputWrapped).format2File(response, this.XMLCharset, this.JavaCharset, XmlResultFile, append);
    }
    }

    /**
     * One input assignment parsed from InputParams, holding the target part name, the dotted
     * element path and the value. As an inner class, each instance belongs to an ExecuteWebService
     * instance.
     */
    protected class ElementDef
    {
        private String mPartName;
        private String mElementPath;
        private String mValue;


        public ElementDef(String pPartName, String pElementPath, String pValue)
        {
            mPartName = pPartName;
            mElementPath = pElementPath;
            mValue = pValue;

        }


        protected String getElementPath()
        {
            return mElementPath;
        }


        protected void setElementPath(String pElementPath)
        {
            mElementPath = pElementPath;
        }


        protected String getPartName()
        {
            return mPartName;
        }


        protected void setPartName(String pPartName)
        {
            mPartName = pPartName;
        }


        protected String getValue()
        {
            return mValue;
        }


        protected void setValue(String pValue)
        {
            mValue = pValue;
        }
    }


    /**
     * Affecte les valeurs en entrée du web service.
     * 
     * @param pWebServiceMessage
     * @throws SnpsWSInvocationException
     */
    private void initWebServiceMessage(WebServiceMessage pWebServiceMessage)
            throws SnpsWSInvocationException
    {
        // Traitement des paramètres en entrées à la fonction.
        if (this.InputParams != null)
        {
            // Entries are applied one by one in the order they appear in InputParams.
            List elementValueList = this.parseInputParams(InputParams);
            Iterator iter = elementValueList.listIterator();

            ElementDef elValue;
            while (iter.hasNext())
            {
                elValue = (ElementDef) iter.next();
                this.setMessagePart(pWebServiceMessage, elValue);
            }
        }
        // Runs after every value has been applied, and also when InputParams is null.
        pWebServiceMessage.normalize();
    }


    /**
     * Retourne une liste de {@link ElementDef} à partir de la chaine des
     * paramètres. Chaque paramètre, séparé par '|', comporte quatre éléments
     * séparés par ';' : le nom de la partie, un élément non utilisé, le chemin
     * de l'élément et sa valeur.
     * 
     * @param pInputParams Chaine des paramètres d'entrées versus Xsd.
     * @return la liste des définitions d'éléments
     */
    private List parseInputParams(String pInputParams)
            throws SnpsWSInvocationException
    {
        List elementValueList = new ArrayList();

        // StringTokenizer skips empty tokens, so "a;b;c;d||e;f;g;h" gives two entries and a
        // trailing "|" adds none. A value that contains '|' is split into two entries.
        StringTokenizer inputParamsTokenizer = new StringTokenizer(InputParams, PARAMETERS_SEPARATOR);
        String[] elementValueParts;

        while (inputParamsTokenizer.hasMoreTokens())
        {
            elementValueParts = SnpsStringTools.tokenizeToStringArray(inputParamsTokenizer.nextToken(), DUO_AND_TRIPLETS_PARAMETERS_SEPARATOR);
            // Each entry must split into exactly four fields. An entry such as "req;x;req.id",
            // which has no value, aborts the whole parse.
            if (elementValueParts.length != 4)
            {
                throw new SnpsWSInvocationException("Invalid INPUT_PARAMS");
            }
            else
            {
                // Field 1 is skipped, so "req;x;req.city;Paris" becomes part "req", path
                // "req.city" and value "Paris".
                elementValueList.add(new ElementDef(elementValueParts[0], elementValueParts[2], elementValueParts[3]));
            }
        }

        return elementValueList;

    }


    /**
     * Affect la valeur d'une partie du message du web service invoqué.
     * 
     * @param pWebServiceMessage objet constitué du WSDL.
     * @param pElementDef Definition du paramètre InputParams.
     * @throws SnpsWSInvocationException
     */
    private void setMessagePart(WebServiceMessage pWebServiceMessage, ElementDef pElementDef)
            throws SnpsWSInvocationException
    {
        WebServiceMessagePart messagePart = null;
        // Valeur à affecter
        String value = pElementDef.getValue();
        String path = null;

        // On contrôle s'il s'agit de la valeur de la partie
        messagePart = pWebServiceMessage.getMessagePart(pElementDef.getPartName());
        // Direct hit: the entry's part name is a top-level part of the message.
        if (messagePart != null)
        {
            // Cas si le message n'a pas de enfants
            if (!messagePart.hasChild()
                && pElementDef.getPartName().equals(pElementDef.getElementPath()))
            {
                // A leaf part whose path is just its own name takes the value itself, as with part
                // "id" and path "id".
                messagePart.setValue(value);
            }
            else
            {
                // The path, without the part's own name when it begins with it, is resolved
                // against the part's children.
                path = pElementDef.getElementPath();
                // With part "req", both "req.addr.city" and "addr.city" reach the children as
                // "addr.city".
                if (path.startsWith(pElementDef.getPartName() + PART_SEP))
                {
                    path = this.getSubPath(path);
                }
                this.setMessagePart(messagePart, path, value);
            }
        }
        else
        {
            // On retrouve à partir du chemin la partie
            messagePart = pWebServiceMessage.getMessagePart(this.getPartName(pElementDef.getElementPath()));
            // Fallback when the part name did not match: the first segment of the path names the
            // part. For example, name "x" with path "req.city" finds part "req" and then child
            // "city". The error message reports the entry's part name.
            if (messagePart == null)
            {
                throw new SnpsWSInvocationException("Invalid Part Name : " + pElementDef.getPartName());
            }

            // A path without a '.' gives null, so the value goes on the top-level part itself, as
            // with path "req".
            path = this.getSubPath(pElementDef.getElementPath());
            if (path == null)
            {
                // On affecte la valeur
                messagePart.setValue(value);
            }
            else
            {
                this.setMessagePart(messagePart, path, value);
            }
        }
    }


    /**
     * Affecte la valeur de la partie complexe ou de sa sous partie.
     * 
     * @param pMessagePart objet de partie du message.
     * @param pElementPath Chemin du composant à positionner.
     * @param pValue Valeur à affecter.
     * @throws SnpsWSInvocationException
     */
    private void setMessagePart(WebServiceMessagePart pMessagePart,
                                String pElementPath,
                                String pValue)
            throws SnpsWSInvocationException
    {
        // Resolves one segment per call. "addr.city" finds child "addr", then recurses with
        // "city", whose child gets the value. Any missing segment throws with that segment's name.
        String partName = this.getPartName(pElementPath);

        WebServiceMessagePart part = pMessagePart.getChildPart(partName);
        if (part != null)
        {
            String subPath = this.getSubPath(pElementPath);
            // No segment is left, so this child is the target and recursion stops.
            if (subPath != null)
            {
                this.setMessagePart(part, subPath, pValue);
            }
            else
            {
                part.setValue(pValue);
            }
        }
        else
        {
            // Cas ou le chemin d'accès à la partie n'a pas été trouvé
            throw new SnpsWSInvocationException("Invalid Part Name : " + partName);
        }
    }


    /**
     * Returns the text before the first '.', or the whole path: "a.b.c" gives "a", and "a" gives
     * "a".
     */
    private String getPartName(String pPath)
    {
        int idx = pPath.indexOf(PART_SEP);
        if (idx != -1)
        {
            return pPath.substring(0, idx);
        }
        return pPath;
    }


    /**
     * Returns the text after the first '.', or null when there is none: "a.b.c" gives "b.c", "a"
     * gives null, and "a." gives an empty string rather than null.
     */
    private String getSubPath(String pPath)
    {
        int idx = pPath.indexOf(PART_SEP);
        if (idx != -1)
        {
            return pPath.substring(idx + 1);
        }
        return null;
    }

    /**
     * Permet d'obtenir une proprieté de l'outil.
     * 
     * @param ppropertyname Nom de la propriété.
     * 
     * @return Objet de la proprieté ou NULL si la proprieté n'existe pas.
     * 
     */
    @Override
    public Object actionGetProperty(String ppropertyname)
            throws Exception
    {

        // The name is upper-cased but not trimmed, and null is returned for unknown names. "-file"
        // returns XmlResultFile in its slash-converted form.
        if (ppropertyname.toUpperCase().equals(PARAM_FILE))
        {
            return this.XmlResultFile;
        }
        else if (ppropertyname.toUpperCase().equals(PARAM_METHOD))
        {
            return this.MethodName;
        }
        else if (ppropertyname.toUpperCase().equals(PARAM_PORT))
        {
            return this.PortName;
        }
        else if (ppropertyname.toUpperCase().equals(PARAM_URL))
        {
            return this.WsdlUrl;
        }
        else if (ppropertyname.toUpperCase().equals(PARAM_INPUT_PARAMS))
        {
            return this.InputParams;
        }
        else if (ppropertyname.toUpperCase().equals(PARAM_OUTPUT_PARAMS))
        {
            return this.OutputParams;
        }
        else if (ppropertyname.toUpperCase().equals(PARAM_FILE_MODE))
        {
            return this.FileMode;
        }
        else if (ppropertyname.toUpperCase().equals(PARAM_XML_CHARSET))
        {
            return this.XMLCharset;
        }
        else if (ppropertyname.toUpperCase().equals(PARAM_JAVA_CHARSET))
        {
            return this.JavaCharset;
        }
        else if (ppropertyname.toUpperCase().equals(PARAM_PURGE))
        {
            return this.Purge;
        }
        else
        {
            return null;
        }
    }

    /**
     * The reply is delivered only through the file written by actionExecute, so nothing is
     * returned here.
     */
    @Override
    public void actionGetResult()
            throws Exception
    {
        // On ne retourne pas de résultat
    }


    /**
     * Permet de définir une proprieté de l'outil.
     * 
     * @param paramname Nom de la proprieté
     * @param paramvalue Valeur de la proprieté
     * 
     * @return true si la proprieté existe dans l'objet et est affectable,
     *         false sinon.
     */
    @Override
    public boolean actionSetProperty(String paramname,
                                     String paramvalue)
    {

        // Names are upper-cased but not trimmed. An unknown name leaves every field unchanged and
        // returns false.
        boolean knowparam = false;

        if (paramname.toUpperCase().equals(PARAM_FILE))
        {
            // "C:\out\r.xml" becomes "C:/out/r.xml". The value must be non-null here, whereas the
            // other properties store whatever is given.
            this.XmlResultFile = paramvalue.replace('\\', '/');
            knowparam = true;
        }
        else if (paramname.toUpperCase().equals(PARAM_URL))
        {
            this.WsdlUrl = paramvalue;
            knowparam = true;
        }
        else if (paramname.toUpperCase().equals(PARAM_PORT))
        {
            this.PortName = paramvalue;
            knowparam = true;
        }
        else if (paramname.toUpperCase().equals(PARAM_METHOD))
        {
            this.MethodName = paramvalue;
            knowparam = true;
        }
        else if (paramname.toUpperCase().equals(PARAM_INPUT_PARAMS))
        {
            this.InputParams = paramvalue;
            knowparam = true;
        }
        else if (paramname.toUpperCase().equals(PARAM_OUTPUT_PARAMS))
        {
            this.OutputParams = paramvalue;
            knowparam = true;
        }
        else if (paramname.toUpperCase().equals(PARAM_FILE_MODE))
        {
            this.FileMode = paramvalue;
            knowparam = true;
        }
        else if (paramname.toUpperCase().equals(PARAM_XML_CHARSET))
        {
            this.XMLCharset = paramvalue;
            knowparam = true;
        }
        else if (paramname.toUpperCase().equals(PARAM_JAVA_CHARSET))
        {
            this.JavaCharset = paramvalue;
            knowparam = true;
        }
        else if (paramname.toUpperCase().equals(PARAM_PURGE))
        {
            this.Purge = paramvalue;
            knowparam = true;
        }
        return knowparam;
    }


    /** Liste des paramètres de cette fonction */
    @Override
    public List getFunctionParams()
    {
        // liste des paramètres
        List fctParamLst = new ArrayList();
        // Nine parameters are listed in this order, and -PURGE is not among them. URL, PORT,
        // METHOD, OUTPUT_PARAMS, FILE_MODE and FILE carry true in their boolean argument.
        fctParamLst.add(new SnpsFunctionParam(PARAM_URL, PARAM_URL_LABEL, PARAM_URL_HELP,
                                              0, true));
        fctParamLst.add(new
                SnpsFunctionParam(PARAM_PORT, PARAM_PORT_LABEL,
                                  PARAM_PORT_HELP,
                                  0,
                                  true));
        fctParamLst.add(new SnpsFunctionParam(PARAM_METHOD, PARAM_METHOD_LABEL,
                                              PARAM_METHOD_HELP,
                                              0,
                                              true));
        fctParamLst.add(new SnpsFunctionParam(PARAM_INPUT_PARAMS, PARAM_INPUT_PARAMS_LABEL,
                                              PARAM_INPUT_PARAMS_HELP,
                                              0,
                                              false));

        fctParamLst.add(new SnpsFunctionParam(PARAM_OUTPUT_PARAMS, PARAM_OUTPUT_PARAMS_LABEL,
                                              PARAM_OUTPUT_PARAMS_HELP,
                                              0,
                                              true));
        // The file mode takes its fixed choices from getMode.
        fctParamLst.add(new SnpsFunctionParam(PARAM_FILE_MODE, PARAM_FILE_MODE_LABEL, PARAM_FILE_MODE_HELP,
                                              2, true, this.getMode()));
        fctParamLst.add(new SnpsFunctionParam(PARAM_FILE, PARAM_FILE_LABEL, PARAM_FILE_HELP,
                                              5, true));
        fctParamLst.add(new SnpsFunctionParam(PARAM_XML_CHARSET, PARAM_XML_CHARSET_LABEL, PARAM_XML_CHARSET_HELP,
                                              0, false));
        fctParamLst.add(new SnpsFunctionParam(PARAM_JAVA_CHARSET, PARAM_JAVA_CHARSET_LABEL, PARAM_JAVA_CHARSET_HELP,
                                              0, false));
        return fctParamLst;
    }


    /**
     * Builds three fixed choices, NO_FILE, NEW_FILE and APPEND in that order, passing each mode
     * name twice.
     */
    private List getMode()
    {
        List lst = new ArrayList();

        lst.add(SnpsMapForComboBoxHelper.BuildFixList(FILE_MODE_NO_FILE, FILE_MODE_NO_FILE));
        lst.add(SnpsMapForComboBoxHelper.BuildFixList(FILE_MODE_NEW_FILE, FILE_MODE_NEW_FILE));
        lst.add(SnpsMapForComboBoxHelper.BuildFixList(FILE_MODE_APPEND, FILE_MODE_APPEND));

        return lst;
    }

    /**
     * Vérifie la cohérence des paramètres.
     * 
     * @throws SnpsMissingParametersException Si au moins un paramètre
     *             obligatoire n'est pas renseigné.
     */
    @Override
    public void verifyProperty()
            throws SnpsMissingParametersException
    {
        // Defaults are applied before the required checks, so even a failing call leaves FileMode,
        // both charsets and Purge filled. A value counts as blank when replaceNVL turns it into an
        // empty string.
        if (SnpsStringTools.replaceNVL(this.FileMode).equals(""))
        {
            this.FileMode = FILE_MODE_NEW_FILE;
        }
        if (SnpsStringTools.replaceNVL(this.XMLCharset).equals(""))
        {
            this.XMLCharset = DEFAULT_XML_CHARSET;
        }
        if (SnpsStringTools.replaceNVL(this.JavaCharset).equals(""))
        {
            this.JavaCharset = DEFAULT_JAVA_CHARSET;
        }
        if (SnpsStringTools.replaceNVL(this.Purge).equals(""))
        {
            this.Purge = "YES";
        }
        // SI le paramètre URL n'est pas renseigné
        if (this.WsdlUrl == null)
        {
            throw new SnpsMissingParametersException(SnpsFunctionBase.MSG_OBLIGATORY_PARAMETER + PARAM_URL);
        }
        // SI le paramètre PORT n'est pas renseigné
        if (this.PortName == null)
        {
            throw new SnpsMissingParametersException(SnpsFunctionBase.MSG_OBLIGATORY_PARAMETER + PARAM_PORT);
        }

        // SI le paramètre METHOD n'est pas renseigné
        if (this.MethodName == null)
        {
            throw new SnpsMissingParametersException(SnpsFunctionBase.MSG_OBLIGATORY_PARAMETER + PARAM_METHOD);
        }
        // The required values are tested for null only, so an empty string passes. OutputParams
        // starts as "" and fails this check only when it is set to null.
        if (this.OutputParams == null)
        {
            throw new SnpsMissingParametersException(SnpsFunctionBase.MSG_OBLIGATORY_PARAMETER + PARAM_OUTPUT_PARAMS);
        }
    }
}

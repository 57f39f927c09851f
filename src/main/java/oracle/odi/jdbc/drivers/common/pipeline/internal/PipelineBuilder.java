/*
 * Builds chains of input and output stages for a data server from a parsed pipeline configuration,
 * with a built-in terminal stage when none is configured. getInputPipeline and getOutputPipeline
 * each create the terminal stage first, then the configured junction stages in reverse order. They
 * wrap every stage in a decorator around the one built before it. createStage turns each stage
 * definition into an instance: it compiles inline Groovy code, loads a Groovy script from a file
 * or the classpath, or loads a named Java class. createStageFromClass then calls the class's
 * eight-argument constructor. The connection URL, server properties, Java encoding and logger
 * passed to the constructor reach every stage unchanged.
 */
package oracle.odi.jdbc.drivers.common.pipeline.internal;

import groovy.lang.GroovyClassLoader;
import groovy.lang.GroovyCodeSource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.Charset;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import oracle.odi.internal.util.ErrorMessageUtils;
import oracle.odi.jdbc.drivers.common.pipeline.api.InputStage;
import oracle.odi.jdbc.drivers.common.pipeline.api.JunctionStreamInputStage;
import oracle.odi.jdbc.drivers.common.pipeline.api.OutputStage;
import oracle.odi.jdbc.drivers.common.pipeline.api.Stage;
import oracle.odi.jdbc.drivers.common.pipeline.generated.CodeDefinitionType;
import oracle.odi.jdbc.drivers.common.pipeline.generated.Pipeline;
import oracle.odi.jdbc.drivers.common.pipeline.generated.PipelineStagesType;
import oracle.odi.jdbc.drivers.common.pipeline.generated.PropsType;
import oracle.odi.jdbc.drivers.common.pipeline.generated.StageType;
import oracle.odi.jdbc.drivers.common.pipeline.internal.impl.DefaultTerminalInputStage;
import oracle.odi.jdbc.drivers.common.pipeline.internal.impl.DefaultTerminalOutputStage;
import oracle.odi.jdbc.drivers.common.pipeline.internal.support.InputDecorator;
import oracle.odi.jdbc.drivers.common.pipeline.internal.support.OutputDecorator;

import org.apache.commons.codec.binary.Base64;
import org.codehaus.groovy.control.CompilationFailedException;
import org.codehaus.groovy.control.CompilerConfiguration;
import org.springframework.util.StringUtils;

public class PipelineBuilder {

    /**
     * Parsed pipeline configuration; may be null, in which case each pipeline holds only its
     * default terminal stage.
     */
    private Pipeline mPipelineConfig;

    private String mDataserverJdbcUrl;

    private Properties mDataserverProperties;

    private Logger mLogger;

    /**
     * Encoding handed to every stage's constructor; "UTF8" when the constructor receives null.
     */
    private String mJavaEncoding;

    /**
     * Charset used to turn the Base64 text of an inline code element back into bytes before
     * decoding; "UTF8" when the constructor receives null.
     */
    private String mXmlEncoding;

    public PipelineBuilder(Properties pDataserverProperties, String pDataserverJdbcUrl,
            String pJavaEncoding, String pXmlEncoding, Logger pLogger, Pipeline pPipelineConfig) {
        mDataserverJdbcUrl = pDataserverJdbcUrl;
        mDataserverProperties = pDataserverProperties;
        mPipelineConfig = pPipelineConfig;
        mLogger = pLogger;
        mJavaEncoding = (pJavaEncoding == null) ? "UTF8" : pJavaEncoding;
        mXmlEncoding = (pXmlEncoding == null) ? "UTF8" : pXmlEncoding;
    }

    /**
     * Returns the outermost decorator of the input chain; pSrcFile is passed only to a default
     * terminal input stage.
     */
    public InputDecorator getInputPipeline(String pSrcFile) {
        List<InputStage> inputStageList = new ArrayList<InputStage>();
        // With no configuration, or no input-stages element, the chain is just the default
        // terminal stage reading pSrcFile.
        if ((mPipelineConfig == null) || (mPipelineConfig.getInputStages() == null)) {
            inputStageList.add(new DefaultTerminalInputStage(new Properties(), mDataserverJdbcUrl,
                    mDataserverProperties, mJavaEncoding, mLogger, null, null, pSrcFile));
        }

        if (mPipelineConfig != null) {

            PipelineStagesType inputStages = mPipelineConfig.getInputStages();

            if (inputStages != null) {

                InputStage inputStage = null;
                StageType terminalInputStage = inputStages.getIoStage();

                // A configured io-stage replaces the default terminal; it must be a class that
                // implements InputStage, or the cast below throws ClassCastException.
                if (terminalInputStage != null) {
                    inputStage =
                        ((InputStage) createStage(terminalInputStage));
                } else {
                    inputStage =
                            new DefaultTerminalInputStage(new Properties(), mDataserverJdbcUrl,
                                    mDataserverProperties, mJavaEncoding, mLogger, null, null,
                                    pSrcFile);
                }

                // The terminal is always the first list entry, so it ends up innermost in the
                // decorator chain.
                inputStageList.add(inputStage);

                List<StageType> junctionStages = new ArrayList<StageType>();
                // getStage() creates its list on first access, so it never returns null; copying
                // it keeps the reverse below from reordering the configuration object's own live
                // list.
                junctionStages.addAll(inputStages.getStage());

                // reverse order, connect last to first (source)
                Collections.reverse(junctionStages);

                if ((junctionStages != null) && (!junctionStages.isEmpty())) {
                    for (StageType stageDefn : junctionStages) {
                        // Each junction stage must produce an InputStage; failures from
                        // createStage propagate as RuntimeException and stop the whole build.
                        inputStage = (InputStage) createStage(stageDefn);
                        inputStageList.add(inputStage);
                    }
                }
            }
        }

        // Each pass wraps the previous decorator, so for configured stages [A, B] the list is
        // [terminal, B, A] and the result is InputDecorator(InputDecorator(InputDecorator(null,
        // terminal), B), A), with A outermost.
        InputDecorator id = null;
        for (int i = 0; i < inputStageList.size(); i++) {
            InputStage in = inputStageList.get(i);
            id = new InputDecorator(id, in);
        }
        inputStageList.clear();
        return id;
    }

    /**
     * Same construction as the input pipeline, using output-stages, OutputStage and
     * OutputDecorator; pTgtFile is passed only to a default terminal output stage.
     */
    public OutputDecorator getOutputPipeline(String pTgtFile) {

        List<OutputStage> outputStageList = new ArrayList<OutputStage>();
        if ((mPipelineConfig == null) || (mPipelineConfig.getOutputStages() == null)) {
            outputStageList.add(new DefaultTerminalOutputStage(new Properties(),
                    mDataserverJdbcUrl, mDataserverProperties, mJavaEncoding, mLogger, null, null,
                    pTgtFile));

        }

        if (mPipelineConfig != null) {

            OutputStage inputStage = null;
            PipelineStagesType outputStages = mPipelineConfig.getOutputStages();

            if (outputStages != null) {

                StageType terminalOutputStage = outputStages.getIoStage();

                // A configured io-stage must implement OutputStage; otherwise the cast throws
                // ClassCastException.
                if (terminalOutputStage != null) {
                    inputStage =
                        ((OutputStage) createStage(terminalOutputStage));
                } else {
                    inputStage =
                            new DefaultTerminalOutputStage(new Properties(), mDataserverJdbcUrl,
                                    mDataserverProperties, mJavaEncoding, mLogger, null, null,
                                    pTgtFile);
                }

                outputStageList.add(inputStage);

                List<StageType> junctionStages = new ArrayList<StageType>();
                // Copy of the live list so the reverse does not alter the configuration.
                junctionStages.addAll(outputStages.getStage());

                // reverse order, connect target to DB
                Collections.reverse(junctionStages);

                if ((junctionStages != null) && (!junctionStages.isEmpty())) {
                    for (StageType stageDefn : junctionStages) {
                        inputStage = (OutputStage) createStage(stageDefn);
                        outputStageList.add(inputStage);
                    }
                }
            }
        }

        // For configured stages [A, B] this yields
        // OutputDecorator(OutputDecorator(OutputDecorator(null, terminal), B), A), with A
        // outermost.
        OutputDecorator od = null;
        for (int i = 0; i < outputStageList.size(); i++) {
            OutputStage os = outputStageList.get(i);
            od = new OutputDecorator(od, os);
        }
        return od;
    }

    /*
     * Can throw:
     *
     * 1. compiler exceptions 2. constructor not found (runtime) 3. constructor
     * exception (runtime)
     */
    private Stage createStage(StageType pStageDefn) {
        // The stage must carry a codeDefinition; a null one makes hasSomeCodeDefinition throw
        // NullPointerException.
        CodeDefinitionType codeDefn = pStageDefn.getCodeDefinition();
        String stageName = pStageDefn.getName();

        // Sources are checked in a fixed order: Base64 code, then plaintextCode, then
        // groovyScript, then javaClass. Only the first non-blank source is used, and the rest are
        // ignored.
        if (hasSomeCodeDefinition(codeDefn)) {

            Properties stageProps = getStageProperties(pStageDefn.getProps());
            // Debug location is the debugOutput element's value, or null when the element is
            // absent.
            String debugLocation =
                ((pStageDefn.getDebugOutput() == null) ? null : pStageDefn.getDebugOutput()
                        .getValue());

            // Debug encoding falls back to "UTF8" when the debugOutput element or its encoding
            // attribute is missing.
            String debugEncoding =
                (((pStageDefn.getDebugOutput() != null)
                && (pStageDefn.getDebugOutput().getEncoding() != null)) ? pStageDefn
                        .getDebugOutput().getEncoding() : "UTF8");

            Stage stage = null;
            // The encoding attribute of codeDefinition applies both to decoded Base64 bytes and to
            // classpath scripts; blank or missing means "UTF8".
            String codeEncoding =
                    (StringUtils.hasText(codeDefn.getEncoding())) ? codeDefn.getEncoding() : "UTF8";

            // A non-blank code element wins over plaintextCode, so a definition holding both
            // compiles only the Base64 one.
            String base64OrPlainTextGrvyCode =
                (StringUtils.hasText(codeDefn.getCode()) ? codeDefn.getCode() : codeDefn
                        .getPlaintextCode());

            if (StringUtils.hasText(base64OrPlainTextGrvyCode)) {

                // inline groovy code
                try {

                    final ClassLoader parent = this.getClass().getClassLoader();
                    // A new GroovyClassLoader is made per stage, with this class's loader as
                    // parent, so the compiled stage can see the pipeline API classes.
                    GroovyClassLoader loader =
                            AccessController.doPrivileged(new PrivilegedAction<GroovyClassLoader>() {

                                public GroovyClassLoader run() {
                                    return new GroovyClassLoader(parent,
                                            CompilerConfiguration.DEFAULT);
                                }
                            });

                    String groovyCode = null;

                    if (StringUtils.hasText(codeDefn.getCode())) {

                        // Two charsets are involved: the Base64 text is encoded with mXmlEncoding,
                        // decoded to raw bytes, and those bytes are read as source text with
                        // codeEncoding.
                        byte[] decoded =
                                Base64.decodeBase64(codeDefn.getCode().getBytes(
                                        Charset.forName(mXmlEncoding)));

                        groovyCode = new String(decoded, Charset.forName(codeEncoding));
                    } else {
                        groovyCode = codeDefn.getPlaintextCode();
                    }

                    // The stage name serves as the Groovy file name for the compiled class.
                    Class<?> clazz = loader.parseClass(groovyCode, pStageDefn.getName());
                    stage = createStageFromClass(clazz, stageProps, debugLocation, debugEncoding, stageName);
                } catch (CompilationFailedException cfe) {
                    throw new RuntimeException(ErrorMessageUtils.buildErrorMessage("oracle.odi.jdbc.drivers.common.resources.drivercommon",
                                    "PipelineBuilderErrorCompilingInlineGroovy",
                                    pStageDefn.getName()), cfe);
                }

            } else if (StringUtils.hasText(codeDefn.getGroovyScript())) {
                try {
                    // groovyScript is tried first as a filesystem path; only if no such file
                    // exists is it looked up as a classpath resource.
                    File groovyFile = new File(codeDefn.getGroovyScript());
                    
                    
                    final ClassLoader parent = this.getClass().getClassLoader();
                    GroovyClassLoader loader =
                            AccessController.doPrivileged(new PrivilegedAction<GroovyClassLoader>() {

                            public GroovyClassLoader run() {
                                return new GroovyClassLoader(parent,
                                        CompilerConfiguration.DEFAULT);
                            }
                        });

                    Class<?> clazz = null;
                    if (groovyFile.exists()) {
                        clazz = loader.parseClass(groovyFile);
                    } else {

                        final InputStream is =
                            this.getClass().getResourceAsStream(codeDefn.getGroovyScript());
                        if (is == null) {
                            throw new RuntimeException(ErrorMessageUtils.buildErrorMessage("oracle.odi.jdbc.drivers.common.resources.drivercommon",
                                            "PipelineBuilderDidNotFindGroovyCode",
                                            pStageDefn.getName(), codeDefn.getGroovyScript()));
                        } else {
                            GroovyCodeSource groovySource =
                                    AccessController.doPrivileged(new PrivilegedAction<GroovyCodeSource>() {

                                        public GroovyCodeSource run() {
                                            try {
                                                // The resource is read with codeEncoding and
                                                // compiled under the stage name with the fixed code
                                                // base "/groovy/shell"; an unknown encoding name
                                                // raises UnsupportedEncodingException, which is
                                                // wrapped in a RuntimeException.
                                                return new GroovyCodeSource(
                                                        new InputStreamReader(is, codeEncoding),
                                                        pStageDefn.getName(), "/groovy/shell");
                                            } catch (UnsupportedEncodingException usee) {
                                                throw new RuntimeException(ErrorMessageUtils.buildErrorMessage("oracle.odi.jdbc.drivers.common.resources.drivercommon",
                                                                    "PipelineBuilderErrorMakingGroovySource",
                                                                    pStageDefn.getName()), usee);
                                            }
                                        }
                                    });

                            if (groovySource == null) {
                                throw new RuntimeException(ErrorMessageUtils.buildErrorMessage("oracle.odi.jdbc.drivers.common.resources.drivercommon",
                                                "PipelineBuilderGroovyCodeSourceNull",pStageDefn
                                                .getName()));

                            } else {
                                // The false argument asks GroovyClassLoader not to cache the
                                // parsed class.
                                clazz = loader.parseClass(groovySource, false);
                            }
                        }
                    }
                    stage = createStageFromClass(clazz, stageProps, debugLocation, debugEncoding, stageName);
                } catch (IOException ioe) {
                    throw new RuntimeException(ErrorMessageUtils.buildErrorMessage("oracle.odi.jdbc.drivers.common.resources.drivercommon",
                                    "PipelineBuilderCannotParseGroovyScript",
                                    pStageDefn.getName()), ioe);
                } catch (CompilationFailedException cfe) {
                    throw new RuntimeException(ErrorMessageUtils.buildErrorMessage("oracle.odi.jdbc.drivers.common.resources.drivercommon",
                                    "PipelineBuilderErrorCompilingGroovyScript",
                                    pStageDefn.getName()), cfe);
                }
            } else if (StringUtils.hasText(codeDefn.getJavaClass())) {
                try {
                    // Class.forName uses this class's defining loader, so the named class must be
                    // visible to it.
                    Class<?> clazz = Class.forName(codeDefn.getJavaClass());
                    stage = createStageFromClass(clazz, stageProps, debugLocation, debugEncoding, stageName);
                } catch (ExceptionInInitializerError eiie) {
                    throw new RuntimeException(ErrorMessageUtils.buildErrorMessage("oracle.odi.jdbc.drivers.common.resources.drivercommon",
                                    "PipelineBuilderJavaClassInitializationError",
                                    codeDefn.getJavaClass(), pStageDefn.getName()), eiie);

                } catch (LinkageError le) {
                    throw new RuntimeException(ErrorMessageUtils.buildErrorMessage("oracle.odi.jdbc.drivers.common.resources.drivercommon",
                                    "PipelineBuilderJavaClassLinkageError",
                                    codeDefn.getJavaClass(), pStageDefn.getName()), le);
                } catch (ClassNotFoundException cnfe) {
                    throw new RuntimeException(ErrorMessageUtils.buildErrorMessage("oracle.odi.jdbc.drivers.common.resources.drivercommon",
                                    "PipelineBuilderCouldNotFindJavaClass",
                                    codeDefn.getJavaClass(), pStageDefn.getName()), cnfe);
                }
            }

            // Each branch either assigns the stage or throws, and hasSomeCodeDefinition ensures
            // one branch runs, so the result is not null here.
            return stage;

        } else {
            // Reached when all four sources are null, empty or whitespace only.
            throw new RuntimeException(ErrorMessageUtils.buildErrorMessage("oracle.odi.jdbc.drivers.common.resources.drivercommon",
                            "PipelineBuilderInvalidStageDefn", pStageDefn.getName()));
        }
    }

    /**
     * Instantiates a stage class through its constructor taking (Properties, String, Properties,
     * String, Logger, String, String, String), in that order: stage properties, connection URL,
     * server properties, Java encoding, logger, debug location, debug encoding and stage name.
     */
    private Stage createStageFromClass(Class<?> pClzz, Properties pStageProps,
            String pDebugLocation, String pDebugEncoding, String pStageName) {

        try {
            // getDeclaredConstructor also finds non-public constructors, but calling one this code
            // cannot access throws IllegalAccessException, which is reported below.
            Constructor<?> cons =
                    pClzz.getDeclaredConstructor(new Class[] { Properties.class, String.class,
                            Properties.class, String.class, Logger.class, String.class,
                            String.class, String.class });

            Object instance =
                    cons.newInstance(new Object[] { pStageProps, mDataserverJdbcUrl,
                            mDataserverProperties, mJavaEncoding, mLogger, pDebugLocation,
                            pDebugEncoding, pStageName });

            // A class whose constructor matches but which does not implement Stage fails here with
            // an uncaught ClassCastException.
            return ((Stage) instance);

        } catch (NoSuchMethodException nsme) {
            // Builds the expected signature for the error message from JunctionStreamInputStage's
            // first declared constructor, for example "(java.util.Properties, java.lang.String,
            // ...)".
            Class<?>[] expectedParams =
                    JunctionStreamInputStage.class.getDeclaredConstructors()[0].getParameterTypes();
            StringBuilder result = new StringBuilder("(");
            for (Class<?> param : expectedParams) {
                result.append(param.getName()).append(", ");
            }
            // Drops the trailing ", " left after the last parameter name.
            result.delete(result.length() - 2, result.length());
            result.append(")");

            throw new RuntimeException(ErrorMessageUtils.buildErrorMessage("oracle.odi.jdbc.drivers.common.resources.drivercommon",
                            "PipelineBuilderConstructorNotFound", pStageName, result), nsme);
        } catch (InvocationTargetException ite) {
            throw new RuntimeException(ErrorMessageUtils.buildErrorMessage("oracle.odi.jdbc.drivers.common.resources.drivercommon",
                            "PipelineBuilderErrorInstantiatingStage", pStageName), ite);
        } catch (IllegalAccessException iae) {
            throw new RuntimeException(ErrorMessageUtils.buildErrorMessage("oracle.odi.jdbc.drivers.common.resources.drivercommon",
                            "PipelineBuilderErrorInstantiatingStage", pStageName), iae);
        } catch (InstantiationException ie) {
            throw new RuntimeException(ErrorMessageUtils.buildErrorMessage("oracle.odi.jdbc.drivers.common.resources.drivercommon",
                            "PipelineBuilderErrorInstantiatingStage", pStageName), ie);
        }

    }

    /**
     * Converts the props element into a Properties object; an absent or empty element gives an
     * empty set, never null.
     */
    private Properties getStageProperties(PropsType pProps) {
        Properties result = new Properties();
        if (pProps != null) {
            List<PropsType.Property> properties = pProps.getProperty();
            if ((properties != null) && (!properties.isEmpty())) {
                for (PropsType.Property prop : properties) {
                    // Properties is a Hashtable, so a property with a null name or value throws
                    // NullPointerException; for a repeated name the later entry wins, so a=1 then
                    // a=2 leaves a=2.
                    result.put(prop.getName(), prop.getValue());
                }
            }
        }
        return result;
    }

    /**
     * StringUtils.hasText is true only for a non-null string holding at least one non-whitespace
     * character, so "  " counts as absent.
     */
    private boolean hasSomeCodeDefinition(CodeDefinitionType pCodeDef) {
        return (StringUtils.hasText(pCodeDef.getCode())
                || StringUtils.hasText(pCodeDef.getPlaintextCode())
                || StringUtils.hasText(pCodeDef.getGroovyScript())
                || StringUtils.hasText(pCodeDef.getJavaClass()));
    }
}

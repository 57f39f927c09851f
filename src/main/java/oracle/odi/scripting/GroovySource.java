package oracle.odi.scripting;

import groovy.lang.Binding;
import groovy.lang.GroovyClassLoader;
import groovy.lang.GroovyObject;
import groovy.lang.GroovyShell;
import groovy.lang.MissingMethodException;
import groovy.ui.Console;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.Writer;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import oracle.odi.core.OdiInstance;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.security.Authentication;
import oracle.odi.domain.mapping.Mapping;
import oracle.odi.domain.mapping.generator.KMScriptClassBase;
import oracle.odi.logging.OdiLevels;

import org.codehaus.groovy.control.CompilationFailedException;
import org.codehaus.groovy.control.CompilerConfiguration;

/**
 * Class to compile and run Groovy source text and files.
 *
 */
public class GroovySource {

    public static java.util.logging.Logger JAVA_LOGGER = Logger.getLogger(GroovySource.class.getName());

    /**
     * getSourceText(true) puts this text in front of the source, and getGroovyObject compiles it
     * with the source.
     */
    private String mImportText = null; // statements (imports) added before source
    private String mSourceText; // Source text to compile/run
    /**
     * Cleared by setSourceText, addSourceText and loadSourceFromFile; setImportText leaves an
     * existing instance in place.
     */
    private KMScriptClassBase mCompiledObject = null; // Compiled source object
    private String sourceFilePath;
  

    /**
     * Default constructor
     */
    public GroovySource() {
    }

    /**
     * Constructor with source text to set
     *
     * @param sourceText source text to save
     */
    public GroovySource(String sourceText) {
        setSourceText(sourceText);
    }


    /**
     * Set the source text
     *
     * @param sourceText text to set
     */
    public void setSourceText(String sourceText) {
        mSourceText = sourceText;
        mCompiledObject = null; //invalidate any compiled object
    }

    /**
     * Set the import text (that's added before the regular source)
     *
     * @param headerText text to set/save
     */
    public void setImportText(String headerText) {
        mImportText = headerText;
    }

    /**
     * Set import text to be added
     *
     * @param importText additional text to be added
     */
    public void addImportText(String importText) {
        // Starts from "" so that the first append does not produce a leading "null".
        if (mImportText == null)
            mImportText = "";
        mImportText += importText;
    }

    /**
     * Add source text to the source source
     *
     * @param sourceText text to add
     */
    public void addSourceText(String sourceText) {
        // Starts from "" so that the first append does not produce a leading "null".
        if (mSourceText == null) {
            mSourceText = "";
        }
        mSourceText += sourceText;
        mCompiledObject = null; //invalidate any compiled object
    }


    /**
     * Get the source text
     *
     * @return source text
     */
    public String getSourceText() {
        return getSourceText(true);
    }

    /**
     * Get the source text with imports
     *
     * @param includeImports if true, results will include the imports
     * @return source text
     */
    public String getSourceText(boolean includeImports) {
        // A null source is appended as the literal text "null", so imports "import a.B\n" with no
        // source give "import a.B\nnull".
        String result = "";
        if (includeImports && mImportText != null)
            result += mImportText;
        result += mSourceText;
        return result;
    }

    /**
     * Return true if source has not been set.
     *
     * @return true if blank
     */
    public boolean isBlank() {
        // Import text is ignored here, and whitespace-only source does not count as blank.
        return mSourceText == null || mSourceText.length() == 0;
    }
    
    /**
     * Returns the source file path used to load the source, if any.
     * 
     * @return path to the source file or null
     */
    public String getSourceFilePath() {
      return sourceFilePath;
    }
    
    protected void setSourceFilePath(String filePath) {
      this.sourceFilePath = filePath;
    }
    
    /**
     * Get (create an instance if necessary) a compiled groovy class.
     *
     * @param variables variable bindings
     * @return instantiated groovy object (null if no source text)
     * @throws GroovyScriptingException if cannot parse or instantiate Groovy class object
     */
    public GroovyObject getGroovyObject(Binding variables) throws GroovyScriptingException {

        // Null or empty source returns null without compiling anything.
        if (mSourceText != null && mSourceText.length() != 0) {

            // Return instanced object if alreay got it
            if (mCompiledObject != null && mCompiledObject.getBinding().equals(variables))
                return mCompiledObject;

            // Create a Groovy classloader that can later parse scripts
            ClassLoader parentClassLoader = this.getClass().getClassLoader();
            // Each compile uses a new loader, so every recompilation defines a fresh class.
            GroovyClassLoader loader = new GroovyClassLoader(parentClassLoader);

            // Create class object from groovy script source text
            Class<?> groovyClass = null;
            try {
                // When the source came from a file, its path is passed as the script file name.
                if(sourceFilePath != null && !sourceFilePath.isEmpty()) {
                  groovyClass = loader.parseClass(getSourceText(), sourceFilePath);
                } else {
                  groovyClass = loader.parseClass(getSourceText());
                }
            } catch (Exception ex) {
                throw new GroovyScriptingException("Cannot parse groovy class", ex);
            }

            // Instantiate the class object
            try {
                // The script must compile to a KMScriptClassBase subclass; any other class fails
                // the cast and is reported as an instantiation failure.
                mCompiledObject = (KMScriptClassBase)groovyClass.newInstance();
              // With null variables the object keeps its own binding, and the cache check's
              // equals(null) is false, so every call recompiles.
              if(variables != null)
                // Pass the variables to the object as a "binding"
                mCompiledObject.setBinding(variables);
            } catch (Exception ex) {
                throw new GroovyScriptingException("Cannot instantiate groovy object", ex);
            }
            // Success
            return mCompiledObject;
        }
        // No source text
        return null;
    }
    /**
     * Create a Groovy shell using the ODI SDK class loader.
     *
     * @param variables variable bindings
     * @return new shell
     */
    public GroovyShell getGroovyShell(Binding variables) {
      CompilerConfiguration compiler  = new CompilerConfiguration();
      // Uses the loader that loaded Mapping, so scripts can see the ODI SDK classes.
      return new GroovyShell(Mapping.class.getClassLoader(), variables,compiler);
    }
    
    /**
     * Each call to run(String, String, String[]) first sets the captured authentication on the
     * thread that runs the script; a null secMgr skips this. Other run overloads are not
     * overridden.
     */
    public static GroovyShell getGroovyShellWithODIAuthentication(final Binding variables,
      final oracle.odi.core.security.SecurityManager secMgr, final Authentication auth) {
      CompilerConfiguration compiler  = new CompilerConfiguration();
      GroovyShell shell = new GroovyShell(Mapping.class.getClassLoader(), variables,compiler) {
        public Object run(String scriptText, String fileName, String[] args) throws CompilationFailedException {
          
          if(secMgr!=null) {
            secMgr.setCurrentThreadAuthentication(auth);
          }
          return super.run(scriptText, fileName, args);
        }
      };
      return shell;
    }

    /**
     * Run the Groovy script with the "main" function.
     *
     * @param variables variable bindings
     * @throws GroovyScriptingException if cannot run Groovy class object
     */
    public void run(Binding variables) throws GroovyScriptingException {
        // Calls "main" with no arguments.
        String methodName = "main";
        run(methodName, null, variables);
    }

    /**
     * Run the given method of the Groovy script.
     *
     * @param variables variable bindings
     * @return Object value return by method (maybe null)
     * @throws GroovyScriptingException if cannot run Groovy class object
     */
    public Object run(String methodName, Object[] pArgs, Binding variables) throws GroovyScriptingException {

        GroovyObject groovyObject = null;
        try {
            // Get an instance of the groovy class
            groovyObject = getGroovyObject(variables);
        } catch (RuntimeException ex) {
            // A runtime failure is logged and then rethrown unchanged.
            JAVA_LOGGER.log(Level.SEVERE,
                            "Cannot load groovy object.",
                            ex);
            throw ex;
        }

        // A null object means the source was blank, and null is returned.
        if (groovyObject != null) {
            // Run the compiled text
            return run(groovyObject, methodName, pArgs);
        }
        // Nothing to run
        return null;
    }

    /**
     * Load groovy text from a file.
     *
     * @param pathName path to file
     * @throws GroovyScriptingException if cannot get source text
     */
    public void loadSourceFromFile(String pathName) throws GroovyScriptingException {
        // The path is recorded only after the text is read, so a failed read keeps the previous
        // path.
        mSourceText = getFileText(pathName);
        sourceFilePath = pathName;
        mCompiledObject = null; //invalidate any compiled object
      
    }

    /**
     * Get text from a file. The pathName can be path to a java resource or any local file accesssible
     * via the URI scheme: "file://".
     *
     * @param pathName pathname for source text
     * @return text from the file
     * @throws GroovyScriptingException unable to get the text
     */
    public static String getFileText(String pathName) throws GroovyScriptingException {

        URL groovyFileURL = null;
        String groovyFilePath = null;

        // Try to read the groovy file using the local classpath as java resource
        try {
            // Create a Groovy classloader to parse the text
            ClassLoader parentClassLoader = GroovySource.class.getClassLoader();
            // This loader is used only for the getResource lookup.
            GroovyClassLoader loader = new GroovyClassLoader(parentClassLoader);

            // Get URL from java resource in the classpath
            groovyFileURL = loader.getResource(pathName);

        } catch (Exception ex) {
            JAVA_LOGGER.log(java.util.logging.Level.INFO,
                            "Cannot find java resource for " + pathName);
        }

        // If cannot reading the groovy file as a resource
        InputStream groovyStream = null;
        if (groovyFileURL == null) {

            // Try to read the groovy file as a regular file
            try {
                // Get an input stream from a regular file
                groovyFileURL = new URL("file://" + pathName);
            } catch (Exception ex) {
                JAVA_LOGGER.log(java.util.logging.Level.INFO,
                                "Cannot find file " + pathName + ": " + ex.getMessage());
            }
            groovyFilePath = pathName;
        }


        // Get file contents
        byte[] groovyBytes = null;
        // If neither lookup gave a URL, openStream throws and the failure is reported as "Cannot
        // open groovy file". Bytes are decoded with the platform default charset.
        try {
            // Open a stream for the content
            groovyStream = groovyFileURL.openStream();

            // Get the file path
            groovyFilePath = groovyFileURL.getPath();
          File f = new File(groovyFilePath);
            f.getName();
            JAVA_LOGGER.log(Level.INFO,
                            "Script file path = '" + groovyFilePath + "'.");

            // Read the file into an array of bytes
            ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = groovyStream.read(buffer)) != -1)
                bytesOut.write(buffer, 0, count);
            groovyBytes = bytesOut.toByteArray();

        } catch (Exception ex) {
            // Could not open the groovy source file
            throw new GroovyScriptingException("Cannot open groovy file: " + pathName);
        }

        // Return the file content
        return new String(groovyBytes);
    }

    /**
     * Run the given method in a groovy object.
     *
     * @param groovyObject object to run
     * @return object returned by the groovy object's method
     */
    public static Object run(GroovyObject groovyObject, String methodName, Object[] pArgs) {
        // Null arguments become an empty array, so a no-argument call is made.
        if(pArgs == null)
          pArgs = new Object[0];
        try {
            // Any Throwable, including Errors, is logged and wrapped in OdiRuntimeException. The
            // cause chain is searched for a missing-method error to log an extra hint.
            return groovyObject.invokeMethod(methodName, pArgs);
        } catch (Throwable ex) {
            JAVA_LOGGER.log(OdiLevels.ERROR, "Exception thrown when running groovy script: ", ex);
            MissingMethodException mmEx = getMissingMethodException(ex);
            if (mmEx != null) {
                String method = mmEx.getMethod();               
                JAVA_LOGGER.log(OdiLevels.ERROR,
                                "The method '" + method +
                                "' used in the script is not defined, or the calling syntax is incorrect.");
            }
            
            throw new OdiRuntimeException(ex);
        }
    }

    public static Thread mEDTThread = null;
    /**
     * Opens the console on the source as it is, with no method call appended.
     */
    public void runConsole(final Binding variables, final String headerLine,
                        final OdiInstance odiInstance) {
        runConsole(variables, headerLine, null,null, odiInstance);
    }
    
    /**
     * Writes the header and the source with its imports to a new temporary file in
     * java.io.tmpdir, then opens a Groovy Console on that text.
     */
    protected void runConsole(final Binding variables, final String headerLine, final String methodName, final Object[] args,
               final OdiInstance odiInstance) {
      try {
      final GroovySource groovySource = this;
        String tempDir = System.getProperty("java.io.tmpdir");
        final File tempScriptFile = File.createTempFile("tempGroovySrc", ".groovy", new File(tempDir));
        tempScriptFile.deleteOnExit();
        FileWriter fWriter = new FileWriter(tempScriptFile);
        Writer writer = new BufferedWriter(fWriter);
        if(headerLine != null)        
          writer.append(headerLine+"\n\n");
        writer.append(groovySource.getSourceText());
        // Appends a call line. For methodName "build" and two args this is "return build(arg0
        // ,arg1)", with arg0 and arg1 set as binding variables.
        if(methodName != null) {
          writer.append("\n");
          writer.append("return " + methodName + "(");
          if(args != null) {
            int argCount = args.length;
            for(int argIndex=0; argIndex < argCount; argIndex++) {
              String argName = "arg" + argIndex;
              // variables must be non-null whenever args are given.
              variables.setVariable(argName, args[argIndex]);
              if(argIndex > 0)
                writer.append(" ,");
              writer.append(argName);
            }
          }
          writer.append(")");
        }
        writer.append( "\n\n");
        writer.flush();
        writer.close();
        
        // odiInstance must be non-null. Its current authentication is captured on this thread so
        // the console's shell can set it on the thread that runs the script.
        final oracle.odi.core.security.SecurityManager secMgr = odiInstance.getSecurityManager();
        final Authentication auth = secMgr.getCurrentAuthentication();
        JAVA_LOGGER.info("Starting groovy console - could take a few minutes...");
         // On the event dispatch thread the console is queued with invokeLater and this method
         // returns at once. On any other thread it starts a thread and blocks, polling every
         // second until that thread ends.
         boolean isEDT = isEventDispatchThread();
         final boolean sdkThread = !isEDT;
         Runnable consoleRunnable = new Runnable() {
          public void run() {
            Console console = new Console();
            console.setShell(getGroovyShellWithODIAuthentication(variables, secMgr, auth));
            console.run(); 
            // Once the console is up, its input area is replaced with the temp file's text.
            groovyConsoleSetTextBugWorkaround(console, tempScriptFile);             
            // Runs automatically only when a method call was appended.
            if(methodName != null)
              console.runScript();
            
            // Keep this thread alive while the console window is showing
            if(sdkThread)
              while(true) {
                // Only off the event dispatch thread: polls every second and ends once the frame's
                // content pane stops showing or the thread is interrupted, which releases the
                // waiting caller.
                try {
                  Thread.sleep(1000);
                } catch(InterruptedException ex) {
                  break;
                }
                if(!console.getFrame().getContentPane().isShowing())
                  break;
              }
            
          }
          // If the file cannot be read, the text stays empty and the input area is cleared.
          public synchronized void groovyConsoleSetTextBugWorkaround(Console console, File file) {
            // Load the script file content into the console input area
            String text="";
            try {
              text = getFileText(file.getPath());
            } catch (GroovyScriptingException e1) {
              e1.printStackTrace();
            }
            final JTextPane inputArea = console.getInputArea();
            Document doc = inputArea.getDocument();
            try {
              synchronized (inputArea.getTreeLock()) {
                // Remove and insert run under the input area's tree lock. Afterwards the console
                // is marked unmodified and the caret goes to the start.
                doc.remove(0,doc.getLength());
                doc.insertString(0, text, null);
              }

            } catch (BadLocationException e) {
                JAVA_LOGGER.warning("Exception while setting source! "+e.getMessage());
            }
            console.setDirty(false);
            inputArea.setCaretPosition(0);
            inputArea.requestFocusInWindow();
          }
      };
        if(isEDT)
          SwingUtilities.invokeLater(consoleRunnable);
        else {
          Thread consoleThread = new Thread(consoleRunnable);
          consoleThread.start();
          while(true) {
            try {
              Thread.sleep(1000);
            } catch(InterruptedException ex) {
              break;
            }
            boolean alive = consoleThread.isAlive();
            if(!alive)
              break;
          }
        }
      } catch(Exception consEx) {
        // Any failure, such as writing the temp file, is only printed; this method never throws.
        consEx.printStackTrace();
      }
        
    }
    
    public String getMethodCallName(Method m) {
      return m.getName();
    }    
    
    /**
     * Walks the cause chain and returns the first MissingMethodException, or null if there is
     * none.
     */
    protected static MissingMethodException getMissingMethodException(Throwable ex) {
      // Return the missing method details if available
      if (ex instanceof MissingMethodException)
        return (MissingMethodException)ex;
      if (ex.getCause() != null)
        return getMissingMethodException(ex.getCause());
      return null;
    }
    
    /**
     * Any Throwable from the check is printed and treated as "not the event dispatch thread".
     */
    public static boolean isEventDispatchThread() {
      //check if this is the event dispatch thread
      boolean isEDT = false;                                 
      try {
          isEDT = SwingUtilities.isEventDispatchThread();
      } catch(Throwable ex2) {
          ex2.printStackTrace();                                          
      }                  
      return isEDT;
    }
    
}

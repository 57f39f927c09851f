/*
 * Command-line tool that stores a username and password as a password credential in the JPS
 * bootstrap credential store. main starts JPS, then reads the username, the password and, when
 * needed, an identity-store service name, each from the arguments in that order or else from
 * console prompts. It looks up the map and key names on that identity store in the JPS config file
 * and writes the credential there, replacing any existing one. Args is one shared cursor over the
 * arguments, so every read consumes the next one. User-facing text comes from a resource bundle
 * through format.
 */
package oracle.odi.core.security;

import java.io.Console;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import oracle.security.jps.JpsContext;
import oracle.security.jps.JpsContextFactory;
import oracle.security.jps.JpsStartup;
import oracle.security.jps.service.credstore.CredentialFactory;
import oracle.security.jps.service.credstore.CredentialStore;
import oracle.security.jps.service.credstore.PasswordCredential;
import oracle.security.jps.v11_1.config.jaxb.JpsConfig;
import oracle.security.jps.v11_1.config.jaxb.JpsConfigSerializer;
import oracle.security.jps.v11_1.config.jaxb.JpsContextType;
import oracle.security.jps.v11_1.config.jaxb.JpsContextsType;
import oracle.security.jps.v11_1.config.jaxb.PropertyType;
import oracle.security.jps.v11_1.config.jaxb.ServiceInstanceRefType;
import oracle.security.jps.v11_1.config.jaxb.ServiceInstanceType;
import oracle.security.jps.v11_1.config.jaxb.ServiceProviderType;
import oracle.security.jps.v11_1.config.jaxb.ServiceType;

/**
 * Tool to add username password to JPS store.
 */
public class JPSContextCredTool {

  /**
   * Name of the JPS context whose credential store main writes to.
   */
  static final String DEFAULT_BOOTSTRAP_CONTEXT = "bootstrap_credstore_context";
  static final String DEFAULT_CONTEXT = "default";
  /**
   * Relative path, so it resolves against the working directory when the system property is unset.
   */
  static final String DEFAULT_JPS_FILENAME = "./config/jps-config.xml"; 
  static final String JPS_FILENAME_PROPNAME = "oracle.security.jps.config"; 
  /**
   * Names of the properties on the chosen identity-store instance that hold the credential map
   * name and key name.
   */
  static final String MAP_PROP_NAME = "bootstrap.security.principal.map";
  static final String KEY_PROP_NAME = "bootstrap.security.principal.key";
  
   public static void main(String[] args) {
      // The target context is fixed; no argument changes it.
      String context = DEFAULT_BOOTSTRAP_CONTEXT;

      // More than five arguments prints the usage text and exits with status 1; at most three are
      // ever consumed.
      if (args.length!=0 && args.length>5) {
         System.out.println(format("CredTool.usage",JPSContextCredTool.class.getName()));
         System.exit(1);
      }

      // Any failure below prints its stack trace and exits with status 1, so the success
      // instructions print only after the credential has been stored.
      try {
        // JPS config file from system property or revert to default
        String filename = System.getProperty(JPS_FILENAME_PROPNAME,DEFAULT_JPS_FILENAME);
        // getMapKeyJpsConfigFile reads the same property again, so both use this file unless the
        // property changes between the calls.
        System.out.println(format("CredTool.usingJpsConfigFile",new File(filename).getAbsolutePath()));

        JPSContextCredTool x = new JPSContextCredTool();
        // Args is an inner, non-static class, so an enclosing instance is needed to create it.
        Args arguments = x.new Args(args);

        try {
           // JPS must be started before manageJPSContextCred looks up the context; a startup
           // failure is rewrapped with a config-error message.
           JpsStartup js =  new JpsStartup();
           js.start();
        } catch (Exception e) {
           throw new Exception(format("CredTool.errorWithJpsConfig"),e);
        }
           
        // ******* get credentials from user
        String userName = getText(arguments,format("CredTool.usernamePrompt"),
            format("CredTool.defaultUser"));
        // Username, then password, then service name is the positional argument order, because
        // each read advances the same cursor.
        char [] password = getPassword(arguments,format("CredTool.passwordPrompt"));
        
        String [] mapKeyNames = getMapKeyJpsConfigFile(arguments);
        String mapName = mapKeyNames[0];
        String keyName = mapKeyNames[1];

        // store credentials
        manageJPSContextCred(context, mapName, keyName, userName, password);
        
        // overwrite password with dummy value
        for(int i = 0; i<password.length; i++) password[i] = 0;

      } catch ( Exception e ) {
         e.printStackTrace();
         System.exit(1);        
      }

      System.out.println(format("CredTool.successInstructions"));
   }
   
   /**
    * Scans the JPS config file and finds mapName and keyName values.
    * 
    * @param arguments
    *          command line arguments given to the CredTool.
    * @return String[] with {mapName, keyName}.
    * @throws Exception
    *           if problem occurs, including CredTool specific
    */
   public static String [] getMapKeyJpsConfigFile(Args arguments) throws Exception { 
      String mapName, serviceName = null;
      String keyName;

      // JPS config file from system property or revert to default
      String filename = System.getProperty(JPS_FILENAME_PROPNAME,DEFAULT_JPS_FILENAME);
      JpsConfigSerializer jpsSerializer = new JpsConfigSerializer();
      JpsConfig jps = jpsSerializer.unmarshall(filename);

      // find the default context
      JpsContextsType contexts = jps.getJpsContexts();
      List<JpsContextType> contextList = contexts.getJpsContext();
      String defaultName = contexts.getDefault();

      // collect the identity store service instances of the default context
      ArrayList<ServiceInstanceRefType> idStoreVec = new ArrayList<ServiceInstanceRefType>();
      // Every context named as the default contributes; within it only service instances whose
      // provider type is identity store are kept, in file order.
      for (JpsContextType ctx : contextList) {
         if (defaultName.equals(ctx.getName())) {
            List<ServiceInstanceRefType> siList = ctx.getServiceInstanceRef();
            for (ServiceInstanceRefType siRef : siList) {
               ServiceInstanceType si = (ServiceInstanceType) siRef.getRef();
               ServiceProviderType p = (ServiceProviderType) si.getProvider();
               if (p.getType().equals(ServiceType.IDENTITY_STORE)) {
                  idStoreVec.add(siRef);
               }
            }
         }
      }

      // choose based on number of identity store service instances in default context
      ServiceInstanceRefType siRef = null;
      StringBuffer list = new StringBuffer();
      // Without an identity store in the default context there is nowhere to read the map and key
      // names from.
      if (idStoreVec.size() == 0) { {
            throw new Exception(format("CredTool.noServiceFoundException"));
         }
         
      } else if (idStoreVec.size() == 1) {
         ServiceInstanceType si = (ServiceInstanceType) idStoreVec.get(0).getRef();
         serviceName = si.getName();

         // if only one service, save a step asking
         // but if one of same name still given, accept it
         if (arguments.hasNext()) {
            // The extra argument is consumed either way; a different name fails the run, quoting
            // both names.
            String argService = arguments.getText();
            if (!argService.equals(serviceName)) {
               throw new Exception(format("CredTool.onlyServiceIsException",
                     argService,serviceName));
            }
         }
      } else if (idStoreVec.size() > 1) { {
           // Builds the choices text for prompts and errors, e.g. stores idA and idB give "( idA,
           // idB )".
           list.append("( ");
            for (int i=0; i<idStoreVec.size(); i++) {
               if (i!=0) list.append(", ");
               ServiceInstanceType si = (ServiceInstanceType) idStoreVec.get(i).getRef();
               list.append(si.getName()); 
            }
            list.append(" )");
            // if more than one, must choose one
            if (arguments.size()>0 && arguments.size()<=arguments.index()) {
               // enough arguments given, but not service name
               throw new Exception(format("CredTool.mustSpecifyServiceException",list.toString()));
            }
            // Reached only when no arguments were given or one is still left, since the check
            // above throws when arguments were given but all consumed; getText then takes that
            // argument or prompts with the first store as default.
            serviceName = getText(arguments,format("CredTool.serviceNamePrompt",list.toString()),
                  ((ServiceInstanceType) idStoreVec.get(0).getRef()).getName());
         }
      } 
      
      // Maps the chosen name back to its instance; if names repeat, the last match wins.
      for (int i=0; i<idStoreVec.size(); i++) {
         if (((ServiceInstanceType) idStoreVec.get(i).getRef()).getName().equals(serviceName)) {
            siRef = idStoreVec.get(i);         
         }
      }

      // Reached when a typed or passed name matches none of the stores.
      if (siRef==null) {
         throw new Exception(
            format("CredTool.serviceNotFoundException",serviceName,list.toString()));
      }

      // iterate through props to find mapName and keyName
      mapName = null;
      keyName = null;
      ServiceInstanceType si = (ServiceInstanceType) siRef.getRef();
      List<PropertyType> props = si.getProperty();
      // A later property with the same name overrides an earlier one.
      for (int i=0; i<props.size(); i++) {
         PropertyType entry = props.get(i);
         if (entry.getName( ).equals(MAP_PROP_NAME)) {
            mapName = entry.getValue();
         }
         if (entry.getName( ).equals(KEY_PROP_NAME)) {
            keyName = entry.getValue();
         }
      }

      // Both bootstrap properties must be set on the chosen store.
      if (mapName==null || keyName==null) {
         throw new Exception(
            format("CredTool.bootstrapPropertiesNotPresent",MAP_PROP_NAME,KEY_PROP_NAME));     
      }
      
      return new String[]{mapName, keyName};  
   }

   /**
    * Stores or replaces a password credential in the credential store of a JPS context.
    * @param context name of context
    * @param map name of map
    * @param key name of key
    * @param userName name of user
    * @param password password
    * @throws Exception
    */
   public static void manageJPSContextCred(String context, String map, String key, String userName, char[] password) throws Exception{
     PasswordCredential pc = null;
     JpsContextFactory ctxFactory = JpsContextFactory.getContextFactory();

     JpsContext ctx = ctxFactory.getContext(context);
     if (ctx == null) {
         throw new Exception(format("CredTool.contextNotFoundException",context));
     }
     
     CredentialStore store = 
        ctx.getServiceInstance(CredentialStore.class);
     // A context without a credential-store service cannot hold the credential.
     if (store == null) {
         throw new Exception(format("CredTool.storeNotFoundException"));
     }

     pc = CredentialFactory.newPasswordCredential(userName, password);

     // Adds a new entry or replaces the existing one, so rerunning for the same map and key
     // updates the stored user and password.
     if (!store.containsCredential(map, key)) {
         store.setCredential(map, key, pc);
     } else {
         store.resetCredential(map, key,pc);
     }
   }

   // get argument from user as String
   static String getText(Args args, String key, String ... defaultText 
         ) { {
            String text = null;
            try {
               // Only the first default is used; a call with no defaults gets null.
               String defaultValue = (defaultText!=null && defaultText.length>0) ? 
                     defaultText[0]: null;
               if (args.hasNext()) {
                  text = args.getText();
               } else if (!args.empty() && defaultText != null ) {
                  // When arguments were given but are used up, the default is taken without
                  // prompting, so a partial argument list never waits for input.
                  text = defaultValue;
               } else {                   
                  // The prompt shows the default in brackets, or a note that pressing Enter gives
                  // none.
                  String prompt = key;
                  if (defaultValue!=null) { 
                     prompt += "[" + defaultValue +"] " ;
                  } else { 
                     prompt += "(" + format("CredTool.enterForNone") +")" ;
                  } 
                  System.out.print(prompt);

                  // System.console() is null when no interactive console is attached, so prompting
                  // cannot proceed.
                  Console console = System.console();                 
                  if (console == null) {
                     throw new IllegalArgumentException(format("CredTool.noConsoleException"));
                  }
                  text = console.readLine();
               }
               // An empty answer or argument falls back to the default, which may be null; a null
               // line from readLine makes this check throw, and the catch below turns that into
               // IllegalArgumentException.
               if (text.length() == 0) {
                  text = defaultValue;
               }
            } catch (Exception e) {
               // Every failure, including the missing console, becomes IllegalArgumentException
               // naming the prompt, with the original as cause.
               throw new IllegalArgumentException(
                  format("CredTool.gettingArgumentException",key),e);
            }

            return text;
         }
      }

   // get argument from user as char []
   static char [] getPassword(Args args, String key) {
      {
         char [] text = null;
         try {
            // Unlike getText there is no default or silent fallback: once arguments run out, the
            // password is always prompted for.
            if (args.hasNext()) {
               text = args.getPassword();
            } else { 
               String prompt = key;
               System.out.print(prompt);               
               Console console = System.console();
               if (console == null) {
                  throw new IllegalArgumentException(format("CredTool.noConsoleException"));
               }
               text = console.readPassword();
            }
         } catch (Exception e) {
            throw new IllegalArgumentException(
               format("CredTool.gettingArgumentException",key),e);
         }
         return text;
      }
   }

   // Sequential access to the command-line arguments
   class Args {
      String [] args;
      int index;

      public Args(String[] pArgs) {
         this.args = pArgs;
         this.index = 0;
      }

      public int index() {
         return index;
      }
      /**
       * size and index together tell whether arguments were given but all consumed.
       */
      public int size() {
         return args.length;
      }
      public boolean empty() {
         return (args==null || args.length==0);
      }
      public boolean hasNext() {
         return (args!=null && index<args.length);
      }
      /**
       * Returns the current argument and advances; callers check hasNext first, since past the end
       * the array access throws.
       */
      public String getText() {
         return args[index++];
      }
      /**
       * Uses the same cursor as getText, so a password argument takes one position.
       */
      public char [] getPassword() {
         return getText().toCharArray();
      }
   }

   // multi-language message handling

   private static ResourceBundle msg = 
        ResourceBundle.getBundle("com/torrorix/res/security");

   private static String format(String key, String ... args) {
      try {
         MessageFormat mf = new MessageFormat(msg.getString(key));   
         return mf.format(args);
      } catch (Exception e) {  // e.g. key not found
         // A missing key or bad pattern does not stop the tool: a warning goes to stderr and the
         // key with its arguments is returned, e.g. key X with args a and b gives "X( a b )".
         System.err.println("Warning: "+e);
         StringBuffer sb = new StringBuffer(key);
         sb.append("( ");
         for (String s: args) {
            sb.append(s+" ");
         }
         sb.append(")");  
         return sb.toString();
      }
   }  
}

/*
 * Compares text that tests produce against stored gold files and reports the differences. A caller
 * passes in either a NamedObject, whose validation issues are dumped into a results file, or raw
 * text or a list, which is written to a results file under mResultFileBaseDir. The matching gold
 * file is then found in a package-derived directory or on the classpath and compared line by line,
 * with '~' as a one-character wildcard and with optional text substitutions. Each mismatch or
 * missing gold file appends shell commands to two fix scripts and then either throws a
 * RuntimeException or, when mCollectExceptions is set, queues it until testEnd or
 * throwCollectedExceptions rethrows it. All state lives in static fields, so setters and resets
 * affect every later call in the same JVM.
 */
package oracle.odi.domain.mapping;

import com.torrorix.tools.core.SnpsStringTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.URL;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import junit.framework.Assert;
import junit.framework.TestCase;

import oracle.odi.domain.IOdiEntity;
import oracle.odi.domain.root.NamedObject;
import oracle.odi.domain.root.PropertyOwner;
import oracle.odi.domain.root.Root;
import oracle.odi.domain.root.RootIssue;

/**
 * Every member is static and the class keeps no instance state; configuration and collected
 * failures are shared by all callers.
 */
public class TestUtils
{
  protected static Logger TEST_LOGGER = Logger.getLogger(TestUtils.class.getName());
  /**
   * When false, the package-resolving checkResults adds substitutions that map Global context
   * strings to Development ones, so a gold file written with Global compares equal to results that
   * say Development.
   */
  public static boolean IS_GLOBAL_CONTEXT = false;
  
  // Assumes this is called from the class you are checking results.
  public static File checkResults(NamedObject namedObj) throws Exception {
    /*
     * Retrieves class object for calling class (this method assumes it was called from the test client, this may not be true if called
     * from a helper class)
     */
    Class callingClass = null;
    // Frame 0 of a fresh stack trace is this method and frame 1 is its caller. That class is
    // loaded only when mGoldFileDir is null, because checkResults dereferences the test class only
    // in that case, so a null class is acceptable otherwise.
    if (mGoldFileDir == null) {
      String callingClassName =
          new java.lang.Throwable().fillInStackTrace().getStackTrace()[1].getClassName();
      callingClass = Class.forName(callingClassName);
    }
    // A null suffix gives objectName_RESULTS.txt and objectName_GOLD.res, with nothing between the
    // name and the fixed ending.
    return checkResults(callingClass, namedObj, null);
  }
  
  public static void checkResults(NamedObject namedObj, File goldFile) throws Exception {
    /*
     * Retrieves class object for calling class (this method assumes it was called from the test client, this may not be true if called
     * from a helper class)
     */
    Class callingClass = null;
    if (mGoldFileDir == null) {
      String callingClassName =
          new java.lang.Throwable().fillInStackTrace().getStackTrace()[1].getClassName();
      callingClass = Class.forName(callingClassName);
    }
    // Unlike the other NamedObject overloads, this one raises no validation error and compares
    // against the exact gold path given, bypassing the package and classpath lookup.
    File resultsFile = TestUtils.dumpObjectToResultsFile(namedObj, "");
    // dumpObjectToResultsFile is called with an empty suffix, so the results file is named
    // objectName_RESULTS.txt.
    TestUtils.checkResults(TestUtils.getTestObjectName(namedObj), resultsFile.getPath(), goldFile.getPath(), false, null);
  }
  
  public static void checkResults(NamedObject namedObj, String suffix) throws Exception {
  /*
   * Retrieves class object for calling class (this method assumes it was called from the test client, this may not be true if called
   * from a helper class)
   */
  Class callingClass = null;
  if(mGoldFileDir == null) {
    String callingClassName = new java.lang.Throwable().fillInStackTrace().getStackTrace()[1].getClassName();
    callingClass = Class.forName(callingClassName);
  }
  // A null suffix and an empty one produce the same file names.
  checkResults(callingClass, namedObj, suffix);
}
  
  public static void checkResults(Class<? extends TestCase> testClass, NamedObject namedObj) throws Exception
  {
    checkResults(testClass, namedObj, null);
  }

  public static File checkResults(Class<? extends TestCase> testClass, NamedObject namedObj, String suffix) throws Exception {
    List<RootIssue> issues = new ArrayList<RootIssue>();
    // validate fills issues and returns true when errors exist. The flag is acted on only after
    // the gold comparison, so when exceptions are not collected a gold mismatch is thrown before
    // any validation error.
    boolean foundError = namedObj.validate(issues, true);
    File resultsFile = dumpObjectToResultsFile(namedObj, suffix);
    if(resultsFile != null) {
      TestUtils.checkResults (testClass, getTestObjectName(namedObj),
                                       resultsFile.getPath(),
                                       suffix,
                                       false /* ignoreWhitespace */,
                                       null);
    }
    // In collect mode both a gold failure and a validation failure can be queued for the same
    // object.
    if(foundError) {
      String msg = "Mapping error issues detected:\n";
      msg += RootIssue.displayIssues(issues, false);
      if(!mCollectExceptions) {
        throw new RuntimeException (msg);
      } else {
        mCollectedExceptions.add(new RuntimeException(msg));
      }
    } else {
      TEST_LOGGER.info("No XInterface error issues detected!!!");
    }
    return resultsFile;
  }

  public static void createResultFileBaseDirIfNeeded() throws SecurityException {
    // mkdirs creates any missing parents and returns false when the directory already exists, so
    // it can safely run before every write.
    new File(mResultFileBaseDir).mkdirs();
  }
  
  public static File dumpObjectToResultsFile(NamedObject namedObj, String suffix) throws FileNotFoundException {
    List<RootIssue> issues = new ArrayList<RootIssue>();
    // Validation runs again here, independent of any validation by the caller, to get the issue
    // list that becomes the results text.
    namedObj.validate(issues, true);
    File resultsFile = null;
    String objectName = getTestObjectName(namedObj);
    // Example: object M1.FILTER with suffix _v2 is written to M1.FILTER_v2_RESULTS.txt.
    String resultsFileName = objectName + ((suffix == null) ? "" : suffix)+"_RESULTS.txt";
    String resultsFilePath = mResultFileBaseDir + File.separator + resultsFileName;
    resultsFile = new File(resultsFilePath);
    createResultFileBaseDirIfNeeded();
    // Only a non-empty issue list is written; with no issues this call writes nothing to the
    // returned path.
    if(issues.size() > 0) {
      PrintStream ps = new PrintStream(resultsFile);
      PropertyOwner.displayIssues(issues, ps, true);
      ps.close();
      // The same issues are also logged at FINE.
      Root.displayIssues(issues, true, Level.FINE);
    }
    return resultsFile;
  }
  
  public static File dumpStringToResultsFile(String objectName,
                                             String suffix,
                                             String resultsStr) {
    String resultsFileName = objectName + ((suffix == null) ? "" : suffix)+"_RESULTS.txt";
    String resultsFilePath = mResultFileBaseDir + File.separator + resultsFileName;
    File resultsFile = new File(resultsFilePath);
    createResultFileBaseDirIfNeeded();
    // Write failures are printed and swallowed, so the File is returned whether or not the write
    // succeeded.
    try {
      FileWriter fw = new FileWriter(resultsFile);
      fw.write(resultsStr);
      fw.close();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return resultsFile;
  }
  
  public static void checkResultsText(Class testClass, String objectName,
                                      String resultsText, String suffix, boolean ignoreWhitespace) throws Exception {
    checkResultsText(testClass, objectName, resultsText, suffix, ignoreWhitespace, null);
  }
  
  public static void checkResultsText(Class testClass, String objectName,
                                      String resultsText, String suffix, boolean ignoreWhitespace,
                                      Map<String, String> goldFileSubstitutionMap) throws Exception {
      String resultsFileName = objectName + ((suffix == null) ? "" : suffix)+"_RESULTS.txt";
      String resultsFilePath = mResultFileBaseDir + File.separator + resultsFileName;
      File resultsFile = new File(resultsFilePath);
      // This overload does not call createResultFileBaseDirIfNeeded, so mResultFileBaseDir must
      // already exist or FileWriter throws.
      FileWriter fw = new FileWriter(resultsFile);
      fw.write(resultsText);
      fw.flush();
      fw.close();
      checkResults(testClass, objectName, resultsFilePath, suffix, ignoreWhitespace, goldFileSubstitutionMap);
  }
  
  public static void checkResultsText(Class testClass, String objectName,
                                      String resultsText, String suffix, boolean ignoreWhitespace,
                                      Map<String, String> goldFileSubstitutionMap, boolean checkForIntersection) throws Exception {
      String resultsFileName = objectName + ((suffix == null) ? "" : suffix)+"_RESULTS.txt";
      String resultsFilePath = mResultFileBaseDir + File.separator + resultsFileName;
      File resultsFile = new File(resultsFilePath);
      FileWriter fw = new FileWriter(resultsFile);
      fw.write(resultsText);
      fw.flush();
      fw.close();
      // checkForIntersection is passed on to diffFiles, which switches from an ordered diff to a
      // check that each gold line appears somewhere in the results.
      checkResults(testClass, objectName, resultsFilePath, suffix, ignoreWhitespace, goldFileSubstitutionMap, checkForIntersection);
  }
  
  public static void checkResultsText(String objectName,
                                      String resultsText, boolean ignoreWhitespace) throws Exception {
    /*
     * Retrieves class object for calling class (this method assumes it was called from the test client, this may not be true if called
     * from a helper class)
     */
    Class callingClass = null;
    // Same caller lookup as in checkResults(NamedObject): frame 1 is the method that called this
    // overload.
    if (mGoldFileDir == null) {
      String callingClassName =
          new java.lang.Throwable().fillInStackTrace().getStackTrace()[1].getClassName();
      callingClass = Class.forName(callingClassName);
    }
    checkResultsText(callingClass, objectName, resultsText, null, ignoreWhitespace);
  }
  
  public static void checkResultsText(String objectName,
                                      String resultsText) throws Exception {
  /*
   * Retrieves class object for calling class (this method assumes it was called from the test client, this may not be true if called
   * from a helper class)
   */
  Class callingClass = null;
  if (mGoldFileDir == null) {
    String callingClassName =
        new java.lang.Throwable().fillInStackTrace().getStackTrace()[1].getClassName();
    callingClass = Class.forName(callingClassName);
  }
  // Whitespace is compared exactly and no suffix is added to the file names.
  checkResultsText(callingClass, objectName, resultsText, null, false);
}
  
  public static void checkResultsList(String objectName,
                                      String[] resultList) throws Exception {
    // Items are joined with single newlines and no trailing one: {"a","b"} becomes a\nb, and an
    // empty array gives an empty results file.
    String resultListStr = "";
    for (String item : resultList) {
      if (resultListStr.length() > 0) {
        resultListStr += '\n';
      }
      resultListStr += item;
    }
    // The frame is read here, in the method called directly by the test, so frame 1 is still that
    // test.
    Class callingClass = null;
    if (mGoldFileDir == null) {
      String callingClassName =
          new java.lang.Throwable().fillInStackTrace().getStackTrace()[1].getClassName();
      callingClass = Class.forName(callingClassName);
    }
    checkResultsText(callingClass, objectName, resultListStr, null, false);
  }
  
  public static void checkResultsText(String objectName, String resultsText, String suffix, boolean ignoreWhitespace) throws Exception {
    /*
     * Retrieves class object for calling class (this method assumes it was called from the test client, this may not be true if called
     * from a helper class)
     */
    Class callingClass = null;
    if (mGoldFileDir == null) {
      String callingClassName =
          new java.lang.Throwable().fillInStackTrace().getStackTrace()[1].getClassName();
      callingClass = Class.forName(callingClassName);
    }
    // The suffix goes into both the results and the gold file names.
    checkResultsText(callingClass, objectName, resultsText, suffix, ignoreWhitespace);
  }
  
  public static void checkResultsText(String objectName, String resultsText, String suffix, boolean ignoreWhitespace, Map<String, String> goldFileSubstitutionMap) throws Exception {
    Class callingClass = null;
    if (mGoldFileDir == null) {
        String callingClassName =
            new java.lang.Throwable().fillInStackTrace().getStackTrace()[1].getClassName();
        callingClass = Class.forName(callingClassName);
      }
      // The substitution map is passed on and later gets the context entries added to it.
      checkResultsText(callingClass, objectName, resultsText, suffix, ignoreWhitespace, goldFileSubstitutionMap);
  }
  
  public static void checkResultsText(String objectName, String resultsText, String suffix) throws Exception {
    Class callingClass = null;
    if (mGoldFileDir == null) {
      String callingClassName =
          new java.lang.Throwable().fillInStackTrace().getStackTrace()[1].getClassName();
      callingClass = Class.forName(callingClassName);
    }
    // Whitespace is compared exactly here.
    checkResultsText(callingClass, objectName, resultsText, suffix, false);
  }
  
  public static void checkResults(Class<? extends TestCase> testClass, String objectName, String resultsFilePath, String suffix, boolean ignoreWhitespace) throws Exception {
    checkResults(testClass, objectName, resultsFilePath, suffix, ignoreWhitespace, null);
  }
  
  /**
   * Java does not expand the $-prefixed variable in this literal; it stays part of the path text.
   * The classpath lookup in checkResults does not depend on this value.
   */
  public static String mGoldFileBaseDir = "$ADE_VIEW_ROOT/odi/src/javadev/odi.core/test";
  /**
   * When non-null, this directory replaces the package-derived gold directory, and the
   * caller-class lookups are skipped.
   */
  public static String mGoldFileDir = null;
  
  public static void setGoldFileBaseDir(String path) {
    mGoldFileBaseDir = path;
  }
  
  public static void resetGoldFileBaseDir() {
    // Restores the same literal that mGoldFileBaseDir starts with.
    mGoldFileBaseDir = "$ADE_VIEW_ROOT/odi/src/javadev/odi.core/test";
  }
  
  public static void setGoldFileDir(String path) {
    mGoldFileDir = path;
  }
  
  public static void resetGoldFileDir() {
    mGoldFileDir = null;
  }
  
  /**
   * If the variable is unset, getenv returns null and the string null becomes the first path
   * segment. Results files, .corrected files and both fix scripts are written under this
   * directory.
   */
  public static String mResultFileBaseDir = System.getenv("ADE_VIEW_ROOT")+"/oracle/work/goldfile_results";
  
  public static void checkResults(Class<? extends TestCase> testClass,
                                  String objectName,
                                  String resultsFilePath, String suffix, boolean ignoreWhitespace,
                                  Map<String, String> goldFileSubstitutionMap) throws Exception {
    checkResults(testClass, objectName, resultsFilePath, suffix, ignoreWhitespace, goldFileSubstitutionMap, false);
  }

  public static void checkResults(Class<? extends TestCase> testClass,
                                  String objectName,
                                  String resultsFilePath, String suffix, boolean ignoreWhitespace,
                                  Map<String, String> goldFileSubstitutionMap, boolean checkForIntersection) throws Exception {
    // Example: objectName MAP1 with suffix _v2 looks for MAP1_v2_GOLD.res.
    String goldFileName = objectName + ((suffix == null) ? "" : suffix)+"_GOLD.res";
    // A new map is created when none is given, so from here on the map is never null; a map passed
    // in by the caller is modified by the puts below.
    if (goldFileSubstitutionMap == null) {
        goldFileSubstitutionMap = new HashMap<String, String>();
      }
      // unless a global context is requested, gold files are compared against the development context
      if (!IS_GLOBAL_CONTEXT) {
        // Gold lines get key-to-value replacement in diffFiles, so a gold line reading default
        // context='Global' is compared as default context='Development'.
        goldFileSubstitutionMap.put("default context=\'Global\'", "default context=\'Development\'");
        goldFileSubstitutionMap.put("optimizationContext=[Global]", "optimizationContext=[Development]");
        IS_GLOBAL_CONTEXT = false;
      }
      // With mGoldFileDir set, packageDir is empty and testClass is never touched, so it may be
      // null. Otherwise package a.b becomes a/b under mGoldFileBaseDir.
      String packageDir = (mGoldFileDir == null) ? testClass.getPackage().getName().replace(".", File.separator) : "";
      String goldFileDir = (mGoldFileDir == null) ? (mGoldFileBaseDir + File.separator + packageDir) :  mGoldFileDir;
      String goldFilePath = goldFileDir + File.separator + goldFileName;
      // The classpath is searched for packageDir plus the gold file name, independent of
      // mGoldFileBaseDir.
      URL goldFileURL = TestUtils.class.getClassLoader().getResource(packageDir + File.separator + goldFileName);
      boolean callCheckResults = true;
      // A classpath hit takes precedence over the directory path. Its URL path has test-classes
      // rewritten to test, so the comparison reads the file at that rewritten location.
      if(goldFileURL != null) {
        goldFilePath = goldFileURL.getPath(); // "file:/" not part of path
        goldFilePath = goldFilePath.replace("test-classes", "test");
        
      }
      else {
        // With no gold file, the results file is diffed against itself only to fill
        // correctedTextArray. Reverse substitution turns default context='Development' in the
        // results back into default context='Global', giving text that, once copied in as the gold
        // file, compares equal after forward substitution.
        String newResultsFilePath = resultsFilePath;
        //check if substitutions needs to be applied to generate correct results
        if (goldFileSubstitutionMap != null && goldFileSubstitutionMap.size() > 0) {
          //diff file
          String[] correctedTextArray = {null};
          diffFiles(resultsFilePath, resultsFilePath, ignoreWhitespace, goldFileSubstitutionMap, correctedTextArray, checkForIntersection);
          //getting corrected results and writing it in a file
          String correctedText = correctedTextArray[0];
          String correctedResultsFilePath = null;
          if (correctedText != null && correctedText.length() > 0) {
            // The corrected text goes to the results path plus .corrected, and the fix command
            // then copies that file instead of the raw results.
            correctedResultsFilePath = resultsFilePath + ".corrected";
            try {
              FileWriter writer = new FileWriter(correctedResultsFilePath);
              writer.write(correctedText);
              writer.close();
            } catch (Exception ex) {
              ex.printStackTrace();
            }
            boolean hasCorrectedText = true;
            newResultsFilePath = correctedResultsFilePath;
          }
        }
        // fixMsg holds two shell commands: a cp of the results into the expected gold path, then a
        // second command on that same path.
        String fixMsg = ("cp " + newResultsFilePath +" "+ goldFilePath +"\n");
        fixMsg += ("ade mkelem -nc "+goldFilePath+"\n");
        TEST_LOGGER.severe("Gold file not found.  To fix test:\n"+fixMsg);
        try {
          // Both scripts are opened in append mode. Only clearFixGoldFileScript truncates
          // fixGoldFiles.sh, and nothing in this class ever truncates fixAllGoldFiles.sh.
          String fixGoldScriptPath = mResultFileBaseDir + File.separator + "fixGoldFiles.sh";
          String fixAllGoldScriptPath = mResultFileBaseDir + File.separator + "fixAllGoldFiles.sh";
          File fixGoldScriptFile = new File(fixGoldScriptPath);
          FileWriter fw = new FileWriter(fixGoldScriptFile, true); // append
          fw.append(fixMsg+"\n");
          fw.close();
          File fixAllGoldScriptFile = new File(fixAllGoldScriptPath);
          FileWriter fwAll = new FileWriter(fixAllGoldScriptFile, true); // append
          fwAll.append(fixMsg+"\n");
          fwAll.close();
          TEST_LOGGER.severe("Gold file fix script has been created at: " + fixGoldScriptPath);
          TEST_LOGGER.severe("Cumulative gold file fix script has been created at: " + fixAllGoldScriptPath+", this will accumulate indefinitely, must be manually cleared.");
        } catch (Exception ex) {
          ex.printStackTrace();
        }
        // In collect mode the missing gold file is queued and the method returns without
        // comparing; otherwise the throw ends the method.
        if(!mCollectExceptions) {
          throw new RuntimeException("Gold file not found.  To fix test:\n"+fixMsg);
        } else {
          mCollectedExceptions.add(new RuntimeException("Gold file not found.  To fix test:\n"+fixMsg));
        }
        callCheckResults = false;
      }
      if(callCheckResults) {
        checkResults(objectName, resultsFilePath, goldFilePath, ignoreWhitespace, goldFileSubstitutionMap, checkForIntersection);
      }
    }
  
  public static String getGoldFilePath(Class<?> testClass, String resultName){
    // Unlike checkResults, this ignores mGoldFileDir and the classpath, and resultName is used as
    // the whole file name with no _GOLD.res added.
    String packageDir = testClass.getPackage().getName().replace(".", File.separator);
    String goldFilePath = mGoldFileBaseDir + File.separator + packageDir + File.separator + resultName;
    return goldFilePath;
  }
  
  public static void checkResultsConent(Class<? extends TestCase> testClass, String objectName, String[] resultFilePaths, String suffix, boolean ignoreWhitespace) throws Exception {
    // Files are concatenated in array order with no separator, so a file without a trailing
    // newline runs into the first line of the next one.
    StringBuilder sb = new StringBuilder();
    for(String path : resultFilePaths){
      sb.append(TestUtils.readFullFile(path));
    }
    File resultFile = TestUtils.dumpStringToResultsFile(objectName, suffix, sb.toString());
    String goldFileName = objectName + ((suffix == null) ? "" : suffix)+"_GOLD.res";
    // The gold location ignores mGoldFileDir, and a classpath hit is used without the test-classes
    // rewrite.
    String packageDir = testClass.getPackage().getName().replace(".", File.separator);
    String goldFilePath = mGoldFileBaseDir + File.separator + packageDir + File.separator + goldFileName;
    URL goldFileURL = TestUtils.class.getClassLoader().getResource(packageDir + File.separator + goldFileName);

    boolean callCheckResults = true;
    if(goldFileURL != null) {
      goldFilePath = goldFileURL.getPath(); // "file:/" not part of path
    }
    else {
      String fixMsg = ("cp " + resultFile.getAbsolutePath() +" "+ goldFilePath +"\n");
      fixMsg += ("ade mkelem -nc "+goldFilePath+"\n");
      TEST_LOGGER.severe("Gold file not found.  To fix test:\n"+fixMsg);
      try {
        String fixGoldScriptPath = mResultFileBaseDir + File.separator + "fixGoldFiles.sh";
        String fixAllGoldScriptPath = mResultFileBaseDir + File.separator + "fixAllGoldFiles.sh";
        File fixGoldScriptFile = new File(fixGoldScriptPath);
        FileWriter fw = new FileWriter(fixGoldScriptFile, true); // append
        fw.append(fixMsg+"\n");
        fw.close();
        File fixAllGoldScriptFile = new File(fixAllGoldScriptPath);
        FileWriter fwAll = new FileWriter(fixAllGoldScriptFile, true); // append
        fwAll.append(fixMsg+"\n");
        fwAll.close();
        TEST_LOGGER.severe("Gold file fix script has been created at: " + fixGoldScriptPath);
        TEST_LOGGER.severe("Cumulative gold file fix script has been created at: " + fixAllGoldScriptPath+", this will accumulate indefinitely, must be manually cleared.");
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      if(!mCollectExceptions) {
        throw new RuntimeException("Gold file not found.  To fix test:\n"+fixMsg);
      } else {
        mCollectedExceptions.add(new RuntimeException("Gold file not found.  To fix test:\n"+fixMsg));
      }
      callCheckResults = false;
    }
    if(callCheckResults) {
      // compareFiles does the content check and ignores line order.
      checkResultsContent(objectName, resultFile.getAbsolutePath(), goldFilePath, ignoreWhitespace);
    }
  }

  public static void checkResults(String objectName, String resultsFilePath, String goldFilePath, boolean ignoreWhitespace) throws Exception {
    checkResults(objectName, resultsFilePath, goldFilePath, ignoreWhitespace, null);
  }
  
  public static String getTestObjectName(NamedObject namedObj)
  {
      // Example: a non-entity named FILTER owned by M1 gives M1.FILTER. Such objects need a
      // non-null owner.
      if(namedObj instanceof IOdiEntity) {
          return namedObj.getName();
      }
     // return owner_ObjectName to be unique.
      return namedObj.getOwner().getName()+"."+namedObj.getName();
  }

  /**
   * When true, failures from the gold, content and validation checks are added to
   * mCollectedExceptions instead of thrown, so a test can record several mismatches and fail once
   * at testEnd.
   */
  public static boolean mCollectExceptions = false;
  /**
   * Shared by all tests in the JVM until throwCollectedExceptions clears it.
   */
  private static List<RuntimeException> mCollectedExceptions = new ArrayList<RuntimeException>();
  
  public static void checkResults(String objectName, String resultsFilePath, String goldFilePath, boolean ignoreWhitespace, Map<String, String> goldFileSubstitutionMap) throws Exception {
    checkResults(objectName, resultsFilePath, goldFilePath, ignoreWhitespace, goldFileSubstitutionMap, false);
  }

  public static void checkResults(String objectName, String resultsFilePath, String goldFilePath, boolean ignoreWhitespace, Map<String, String> goldFileSubstitutionMap, boolean checkForIntersection) throws Exception {
    String[] correctedTextArray = {null};
    // path1 is the gold file, so gold lines receive the substitutions and are reported with <,
    // while result lines get >. A null return means no differences.
    String diff = diffFiles(goldFilePath, resultsFilePath, ignoreWhitespace, goldFileSubstitutionMap, correctedTextArray, checkForIntersection);
    String correctedText = correctedTextArray[0];
    //getting corrected results and writing it in a file
    String newResultsFilePath = resultsFilePath;
    String correctedResultsFilePath = null;
    // An empty corrected text leaves the raw results path in the messages.
    if (correctedText != null && correctedText.length() > 0) {
        correctedResultsFilePath = resultsFilePath + ".corrected";
        try {
          FileWriter writer = new FileWriter(correctedResultsFilePath);
          writer.write(correctedText);
          writer.close();
        } catch (Exception ex) {
          ex.printStackTrace();
        }
        boolean hasCorrectedText = true;
        newResultsFilePath = correctedResultsFilePath;
    }
    
    // A null or empty diff means the results match, and nothing is written or thrown.
    if(diff != null && diff.length() > 0) {
        String msg = "Results checking diff for object "+objectName + ": \n";
        // The messages show the gold path with /classes rewritten to /test next to the path as
        // found, and the fix commands copy the results to both.
        msg += "ade diff -gui "+goldFilePath.replace("/classes", "/test")+" "+newResultsFilePath+"\n";
        String fixMsg = "";
        fixMsg += ("ade co -nc "+goldFilePath.replace("/classes", "/test")+"\n");
        fixMsg += ("cp " + newResultsFilePath +" "+ goldFilePath.replace("/classes", "/test") +"\n");
        fixMsg += ("cp " + newResultsFilePath +" "+ goldFilePath +"\n");
        msg += fixMsg+"\n";
        // Diffs longer than 1000 characters are cut by SnpsStringTools.truncate and end with ...;
        // the full text is not kept in the message.
        if(diff.length() > 1000) {
            msg += SnpsStringTools.truncate(diff, 1000)+"...";
        } else {
            msg += diff;
        }
        try {
          String fixGoldScriptPath = mResultFileBaseDir + File.separator + "fixGoldFiles.sh";
          String fixAllGoldScriptPath = mResultFileBaseDir + File.separator + "fixAllGoldFiles.sh";
          File fixGoldScriptFile = new File(fixGoldScriptPath);
          FileWriter fw = new FileWriter(fixGoldScriptFile, true); // append
          fw.append(fixMsg+"\n");
          fw.close();
          File fixAllGoldScriptFile = new File(fixAllGoldScriptPath);
          FileWriter fwAll = new FileWriter(fixAllGoldScriptFile, true); // append
          fwAll.append(fixMsg+"\n");
          fwAll.close();
          TEST_LOGGER.severe("Gold file fix script has been created at: " + fixGoldScriptPath);
          TEST_LOGGER.severe("Cumulative gold file fix script has been created at: " + fixAllGoldScriptPath+", this will accumulate indefinitely, must be manually cleared.");
        } catch (Exception ex) {
          ex.printStackTrace();
        }
        if(!mCollectExceptions) {
            throw new RuntimeException(msg);
        }
        else {
            mCollectedExceptions.add(new RuntimeException(msg));
        }
    }
  }
  
  public static void checkResultsContent( String objectName, String resultsFilePath, String goldFilePath, boolean ignoreWhitespace) throws Exception {
    // compareFiles passes when both files have the same line count and each gold line has a match
    // somewhere in the results, so reordered lines still pass.
    boolean identical = compareFiles(goldFilePath, resultsFilePath, ignoreWhitespace);
    if (!identical) {
      String msg = "Results content checking for object "+objectName + ": \n";
      // No diff text is built here; the message carries only the compare and fix commands.
      msg += "ade diff -gui "+goldFilePath.replace("/classes", "/test")+" "+resultsFilePath+"\n";
      String fixMsg = "";
      fixMsg += ("ade co -nc "+goldFilePath.replace("/classes", "/test")+"\n");
      fixMsg += ("cp " + resultsFilePath +" "+ goldFilePath.replace("/classes", "/test") +"\n");
      fixMsg += ("cp " + resultsFilePath +" "+ goldFilePath +"\n");
      msg += fixMsg+"\n";
      try {
        String fixGoldScriptPath = mResultFileBaseDir + File.separator + "fixGoldFiles.sh";
        String fixAllGoldScriptPath = mResultFileBaseDir + File.separator + "fixAllGoldFiles.sh";
        File fixGoldScriptFile = new File(fixGoldScriptPath);
        FileWriter fw = new FileWriter(fixGoldScriptFile, true); // append
        fw.append(fixMsg+"\n");
        fw.close();
        File fixAllGoldScriptFile = new File(fixAllGoldScriptPath);
        FileWriter fwAll = new FileWriter(fixAllGoldScriptFile, true); // append
        fwAll.append(fixMsg+"\n");
        fwAll.close();
        TEST_LOGGER.severe("Gold file fix script has been created at: " + fixGoldScriptPath);
        TEST_LOGGER.severe("Cumulative gold file fix script has been created at: " + fixAllGoldScriptPath+", this will accumulate indefinitely, must be manually cleared.");
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      if(!mCollectExceptions){
        throw new RuntimeException(msg);
      }
      else {
        mCollectedExceptions.add(new RuntimeException(msg));
      }
    }
  }

  public static void throwCollectedExceptions() {
    if(mCollectedExceptions.size() > 0) {
      // Each queued exception's stack trace is printed so that none goes unseen. Clearing the list
      // before the throw leaves it empty for the next test.
      int lExIdx = mCollectedExceptions.size();
      for (int exIdx = 0; exIdx < lExIdx; exIdx++){
        RuntimeException ex = mCollectedExceptions.get(exIdx);
        ex.printStackTrace();
      }
      // only the first collected exception is rethrown
      RuntimeException ex = mCollectedExceptions.get(0);
      mCollectedExceptions.clear();
      throw ex;
    }
  }
  
  public static void testEnd(){
    // The timestamp line has to be appended before throwCollectedExceptions, because its throw
    // would end this method.
    copyFixGoldFileScript();
    throwCollectedExceptions();
  }
  
    public static void copyFixGoldFileScript()
    {
      try
      {
                  // Appends one comment line, # Gold file fix script text added on followed by the
                  // current timestamp, to fixAllGoldFiles.sh and prints the same timestamp to
                  // standard output. Any failure is printed and swallowed.
                  String fixAllGoldScriptPath = mResultFileBaseDir + File.separator + "fixAllGoldFiles.sh";
            File fixAllGoldScriptFile = new File(fixAllGoldScriptPath);
            createResultFileBaseDirIfNeeded();
           FileOutputStream os;            
           String timeStampStr = "Gold file fix script text added on ";
                  os = new FileOutputStream(fixAllGoldScriptFile, true);
                  PrintWriter pw = new PrintWriter(os);
                  java.util.Date date = new java.util.Date();
                  System.out.println(new Timestamp(date.getTime()));
                  pw.println("# "+timeStampStr+new Timestamp(date.getTime()));
                  pw.close();                         
            TEST_LOGGER.severe("Cumulative gold file fix script has been created at: " + fixAllGoldScriptPath+", this will accumulate indefinitely, must be manually cleared.");
      }
      catch (Exception ex)
      {
            ex.printStackTrace();
      }            
    }

  public static void clearFixGoldFileScript() {
    // The cumulative script gets its timestamp line first; then fixGoldFiles.sh is reopened with
    // append set to false, which truncates it to empty.
    copyFixGoldFileScript();
    try {
      String fixGoldScriptPath = mResultFileBaseDir + File.separator + "fixGoldFiles.sh";
      File fixGoldScriptFile = new File(fixGoldScriptPath);
      createResultFileBaseDirIfNeeded();
      FileWriter fw = new FileWriter(fixGoldScriptFile, false); // trunc
      fw.close();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  
  public static String diffFiles(String path1, String path2,
                                       boolean ignoreWhitespace, Map<String, String> file1SubstitutionMap, String[] correctedFile1Text) throws FileNotFoundException
    {
        return diffFiles(path1, path2, ignoreWhitespace, file1SubstitutionMap, correctedFile1Text, false);
    }

  public static String diffFiles(String path1, String path2,
                                       boolean ignoreWhitespace, Map<String, String> file1SubstitutionMap, String[] correctedFile1Text,
                                       Boolean checkForIntersection) throws FileNotFoundException
  {
    StringBuilder result = new StringBuilder();
          // path1 is read into x and path2 into y. Splitting on \n drops trailing empty strings,
          // so a final newline adds no line, while an empty file gives a single empty line.
          // Carriage returns stay part of the lines.
          String[] x = readFullFile(path1).split("\\n");
          String[] y = readFullFile(path2).split("\\n");
          int yStart = 0;
          // With yStart at 1, both the LCS table and the walk begin at y[1], so the results header
          // line never appears in the diff.
          if(y[0].startsWith("^^^") && x[0].startsWith("^^^") == false) {
            // skip a leading ^^^ line present only in the second file
            yStart = 1;
          }
          int M = x.length;
          int N = y.length;
          //do the substitutions
          if (file1SubstitutionMap != null) {
            // Only lines from the first file are substituted; the lines of the second file stay as
            // read.
            for (int i = 0; i < M; i++) {
              x[i] = doSubstitution(x[i], file1SubstitutionMap, false);
            }
            // correctedFile1Text[0] receives the second file with each line reverse-substituted,
            // except lines whose same-index first-file line contains ~, which are copied
            // unchanged. Lines are paired by index, not by LCS alignment, the text is built before
            // whitespace filtering, and it always ends with a newline.
            if (correctedFile1Text != null && correctedFile1Text.length > 0) {
              StringBuffer correctionBuff = new StringBuffer();
                  for (int i = 0; i < N; i++) {
                    if (i < M && (x[i].indexOf("~") >= 0)) {
                        correctionBuff.append(y[i]+"\n");
                    } else {
                        correctionBuff.append(doSubstitution(y[i], file1SubstitutionMap, true)+"\n");
                    }
                  }            
              correctedFile1Text[0] = correctionBuff.toString();
            }
          }
          // if ignoreWhitespace is true, compare only non-empty lines and trim lines
          if (ignoreWhitespace) {
            // Blank lines are dropped and the rest are normalised by trimWhitespace, so after this
            // the indexes no longer match line numbers in the files.
            Vector<String> xVector = new Vector<String>();
            for (int i=0; i < M; i++) {
              if (!SnpsStringTools.isEmptyOrBlank(x[i])) {
                xVector.add(trimWhitespace(x[i]));
              }
            }
            x = new String[xVector.size()];
            xVector.copyInto(x);
            M = x.length;
            Vector<String> yVector = new Vector<String>();
            for (int i=0; i < N; i++) {
              if (!SnpsStringTools.isEmptyOrBlank(y[i])) {
                yVector.add(trimWhitespace(y[i]));
              }
            }
            y = new String[yVector.size()];
            yVector.copyInto(y);
            N = y.length;
          }
          // opt[i][j] = length of the longest common subsequence of lines x[i..] and y[j..]
          int[][] opt = new int[M+1][N+1];
          // compute length of LCS and all subproblems via dynamic programming
          for (int i = M-1; i >= 0; i--) {
            // Row M and column N stay 0 as base cases. Columns below yStart are never filled, and
            // the walk never reads them.
            for (int j = N-1; j >= yStart; j--) {
              // Example: x = a,b and y = a,c gives opt[0][0] = 1 from the a/a match, and every
              // other cell is 0.
              if (lineEquals(x[i],y[j]))
                opt[i][j] = opt[i+1][j+1] + 1;
              else 
                opt[i][j] = Math.max(opt[i+1][j], opt[i][j+1]);
            }
          }
    if(!checkForIntersection) {
          // recover LCS itself and collect the non-matching lines
          int i = 0, j = yStart;
          while(i < M && j < N) {
              if (lineEquals(x[i],y[j])) {
                  i++;
                  j++;
              }
              else if (opt[i+1][j] >= opt[i][j+1]) {
                result.append("< " + x[i++]+"\n");
              } else {
                result.append("> " + y[j++]+"\n");
              }
          }
          // Once one side runs out, every line left on the other side is reported.
          while(i < M || j < N) {
              if (i == M) {
                  result.append("> " + y[j++]+"\n");
              } else if (j == N) {
                  result.append("< " + x[i++]+"\n");
              }
          }
    } else {
        //comparison logic for checking intersection between result and gold file
        int loc = 0;
        Vector<String> yVector = new Vector<String>(Arrays.asList(y));
        // In intersection mode, a gold line only has to match some line of the results. loc
        // remembers where the last found line sat. When a line is missing and the previous gold
        // line was at loc, the result line after it, if any, is reported as its counterpart.
        for ( int i = 0; i < M; i++) {
            // Example: gold a,x,b against results a,b. a is found at 0; x is missing, so < x is
            // reported, and because a sits at loc 0, > b from index 1 follows; b is then found at
            // 1.
            int found = indexOfLine(yVector, x[i]);
            if (found >= 0) {
                loc = found;
            } else {
                result.append("< " + x[i]+"\n");
                // indexOfLine returns the first match, so repeated lines resolve to their
                // earliest position.
                if (i > 0 && loc == indexOfLine(yVector, x[i-1]) && loc + 1 < y.length) {
                    result.append("> " + y[loc+1]+"\n");
                }
            }
        }
    }
    // null, not an empty string, signals that no difference was found.
    if (result.length() == 0)
    {
      return null;
    }
    else
      return result.toString();
  }
  
  public static boolean compareFiles(String path1, String path2,
                                       boolean ignoreWhitespace) throws FileNotFoundException
  {
      // No substitutions and no skipping of a ^^^ header apply in this comparison.
      String[] x = readFullFile(path1).split("\\n");
          String[] y = readFullFile(path2).split("\\n");
          int M = x.length;
          int N = y.length;
          if (ignoreWhitespace) {
            Vector<String> xVector = new Vector<String>();
            for (int i=0; i < M; i++) {
              if (!SnpsStringTools.isEmptyOrBlank(x[i])) {
                xVector.add(trimWhitespace(x[i]));
              }
            }
            x = new String[xVector.size()];
            xVector.copyInto(x);
            M = x.length;
            Vector<String> yVector = new Vector<String>();
            for (int i=0; i < N; i++) {
              if (!SnpsStringTools.isEmptyOrBlank(y[i])) {
                yVector.add(trimWhitespace(y[i]));
              }
            }
            y = new String[yVector.size()];
            yVector.copyInto(y);
            N = y.length;
          }

          //difference in lines
          if (M != N) {
              return false;
          }
          
          // Each gold line is searched across all result lines, so neither order nor repeat counts
          // are checked: gold a,a against results a,b returns true.
          for (int i = 0; i < M; i++) {
              //values dont exist in other file
              int j = 0;
              //go through all the lines of the other file
              while (j < N && !lineEquals(x[i], y[j])){
                  j++;
              }
              if(j == N)
              {
                  return false;
              }
          }
          // if we haven't yet returned false, the files are identical
          return true;  
  }
  
  private static String doSubstitution(String text, Map<String, String> substitutionMap, boolean reverse) {
    String oldText = text;
    String newText = text;
    // Replacements run in the map's iteration order, each on the output of the one before, so with
    // overlapping keys the result depends on that order, which a HashMap does not define. reverse
    // swaps the direction and replaces values with their keys.
    for (String key : substitutionMap.keySet()) {
      String value = substitutionMap.get(key);
      if (reverse) {
        newText = oldText.replace(value, key);
      } else {
        newText = oldText.replace(key, value);
      }
      oldText = newText;
    }
    return newText;
  }
  
  private static int indexOfLine(Vector<String> lines, String line) {
    // Returns the first index whose line matches under lineEquals, or -1 when none does.
    for (int k = 0; k < lines.size(); k++) {
      if (lineEquals(line, lines.get(k))) {
        return k;
      }
    }
    return -1;
  }

  private static boolean lineEquals(String line1, String line2) {
    // A ~ in either line matches any single character at that position, but the lengths must still
    // be equal: id=~~ matches id=42 but not id=4.
    char[] chars1 = line1.toCharArray();
      char[] chars2 = line2.toCharArray();
      //String equality
      if (chars1.length != chars2.length) {
          return false;
      }
      for (int i = 0; i < chars1.length; i++) {
          //if not equal and not a tilde value, then return false
          if (chars1[i] != '~' && chars2[i] != '~' && chars1[i] != chars2[i]) {
              return false;
          }
      }
      return true;
  }
  
  public static String trimWhitespace(String str) {
      // Example: "  a  ,\tb   c " trims to "a  ,\tb   c", loses the blanks before the comma to
      // give "a,\tb   c", then collapses runs to "a, b c".
      String result = str.trim();
    result = result.replaceAll("[ \t]+,", ",");
    result = result.replaceAll("[ \t]+", " ");
    return result;
  }
  
  public static String readFullFile(String pathName) throws FileNotFoundException {
    // \A matches only at the start of input, so next() returns the whole stream as one token. An
    // empty file has no line and returns an empty string instead of hitting the
    // NoSuchElementException that next() would throw.
    Scanner scanner = new Scanner(new FileInputStream(pathName));
    if (!scanner.hasNextLine()){
      return "";
    }
    return scanner.useDelimiter("\\A").next();
  }
  
  public static boolean equalsIgnoreWhitespace(String s1, String s2) {
    // Returns false on a difference instead of failing an assertion.
    return TestUtils.diffWhitespace(s1, s2, false);
  }
  
  
  public static void diffWhitespace(String s1, String s2) {
      // Fails through the junit Assert at the first difference; the boolean result is discarded.
      TestUtils.diffWhitespace(s1, s2, true);
    }
  
  public static boolean diffWhitespace(String s1, String s2, boolean throwAssertFailure) {
    if(s1 == null) {
      s1 = "";
    }
    if(s2 == null) {
      s2 = "";
    }

    int i1=0;
    int i2=0;
    while(true) {
      i1=skipWhitespaces(s1, i1);
      i2=skipWhitespaces(s2, i2);
    // if no more characters
      if (i1>=s1.length()) {
        if(i2>=s2.length()) {
          return true; // success
        }
        else {
          if(throwAssertFailure) {
            Assert.fail("Extra characters encountered in s2: "+s2.substring(i2));
          }
          else {
            return false;
          }
        }
      }
      else {
        if(i2>=s2.length()) {
          if(throwAssertFailure) {
            Assert.fail("Extra characters encountered in s1: "+s1.substring(i1));
          }
          else{
            return false;
          }
        }
      }

      if ( s1.charAt(i1) == s2.charAt(i2)) { 
        i1++;
        i2++;
        // continue to scan the String
      }
      else {
        // This stack trace is printed on every mismatch, including when only false is returned.
        new RuntimeException("Results checking diff.").printStackTrace();
        if(throwAssertFailure) {
          Assert.fail("difference in the 2 strings: "+s1+" "+s2);
        }
        else {
          return false;
        }
      }
    }
  }
  
  private static int skipWhitespaces(String s, int i) {
    // just white spaces  and comments
    String whiteSpace = " \t\r\n";
    // Returns the index of the next significant character, or s.length(). A / not followed by * is
    // stepped over too, so it never reaches the comparison.
    while( i < s.length() ) {
      if ( whiteSpace.indexOf(s.charAt(i)) != -1 ) {
          i++;
        }
      else if ( '/' == s.charAt(i) ) {
        // check whether a /* comment starts here
        if (i+1 < s.length() && '*' == s.charAt(i+1)) {
          i += 2;
          while (i < s.length()) {
            // caught the end of comment
            if (s.charAt(i++) == '*' && i < s.length() && s.charAt(i) == '/') {
              i++;
              break;
            }
          }
          // check reaching the end but not meet '/'
          if(i >= s.length() && s.charAt(i-1) != '/'){
            Assert.fail("could not find the end of comment at position "+i+" in String "+s);
          }
        }
        else {
          i++;
        }
      }
      else {
        return i;
      }
    }

    return i;
  }
}

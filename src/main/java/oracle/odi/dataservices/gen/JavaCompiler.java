package oracle.odi.dataservices.gen;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.logging.CoreUtilLogger;
import oracle.odi.logging.OdiLevels;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Target;
import org.apache.tools.ant.taskdefs.Javac;
import org.apache.tools.ant.taskdefs.compilers.CompilerAdapterFactory;
import org.apache.tools.ant.types.Path;

/**
 * Runs Ant's javac in-process and turns build failures into CompileException carrying the compiler
 * output.
 */
public class JavaCompiler
{
  private Javac mJavacTask;

  private ByteArrayOutputStream mOutput;
  private PrintStream mOldOut;
  private PrintStream mOldErr;

  private String mSourceLevel;

  public class CompileException extends OdiRuntimeException
  {
    public CompileException(String pCompilerOutput)
    {
      super("Exception occured while compiling. Compiler output : \n" + pCompilerOutput);
    }

    public CompileException(BuildException pE)
    {
      super(pE);
    }

  }

  /**
   * A null source level leaves source and target to the compiler's defaults.
   */
  public JavaCompiler(String pSourceLevel)
  {
    mJavacTask = new Javac();
    mSourceLevel = pSourceLevel;
    Project p = new Project();
    mJavacTask.setProject(p);
    mJavacTask.setTaskType("javac");
    mJavacTask.setTaskName("javac");
    // Create a target
    mJavacTask.setOwningTarget(new Target());

    // Sources are read as UTF-8 whatever the platform default encoding is.
    mJavacTask.setEncoding("UTF-8");

    if (null != mSourceLevel)
    {
      mJavacTask.setSource(mSourceLevel);
      mJavacTask.setTarget(mSourceLevel);
    }

  }

  /**
   * Set the path where java files are compiled. compile will compile java file
   * present in this path and it's subdirectories
   * 
   * @param pSourceDir
   */
  public void setSourceDir(String pSourceDir)
  {
    mJavacTask.setSrcdir(new Path(mJavacTask.getProject(), pSourceDir));
  }

  public Javac getJavacTask()
  {
    return mJavacTask;
  }

  /**
   * Compile the java source files A UTF-8 encoding is used Build errors are
   * returned to the user.
   * 
   * @throws CompileException
   */
  public void compile()
  {
    try
    {
      // compile
      mOutput = new ByteArrayOutputStream();

      // System.out and System.err are swapped for the whole JVM while compiling, so output from
      // other threads is captured too.
      mOldOut = System.out;
      PrintStream ps = new PrintStream(mOutput);
      System.setOut(ps);
      mOldErr = System.err;
      System.setErr(ps);

      mJavacTask.perform();
    }
    catch (BuildException e)
    {
      // without captured output, wrap the build exception itself
      String output = mOutput.toString();
      // Empty captured output means the failure message lives only in the BuildException.
      if (output.length() == 0)
      {
        throw new CompileException(e);
      }
      throw new CompileException(output);
    }
    finally
    {
      // Restored in finally so a failed compile never leaves the process streams redirected.
      System.setOut(mOldOut);
      System.setErr(mOldErr);
    }

  }

  /**
   * Sometimes we cannot use the default compiler. Try to fix it.
   */
  private void checkCompiler()
  {
    // Asking the factory for an adapter is a probe only; it throws BuildException when the
    // configured compiler cannot be loaded.
    try
    {
      CompilerAdapterFactory.getCompiler(mJavacTask.getCompiler(), mJavacTask);
    }
    catch (BuildException e)
    {
      if (CoreUtilLogger.LOGGER.isLoggable(OdiLevels.FINE))
      {
        CoreUtilLogger.LOGGER.log(OdiLevels.FINE, "Unable to use Compiler: " + mJavacTask.getCompiler(), e);
      }

      // The original exception is rethrown when the fallback adapter is not available either.
      if (!useCompiler("org.eclipse.jdt.core.JDTCompilerAdapter"))
      {
        throw e;
      }
    }
  }

  /**
   * Check if pCompiler can be used. If yes makes it the current compiler for
   * this task and returns true, otherwise returns false.
   * 
   * @param pCompiler
   * @return
   */
  private boolean useCompiler(String pCompiler)
  {
    try
    {
      // The compiler setting stays changed even when the probe below fails.
      mJavacTask.setCompiler(pCompiler);
      CompilerAdapterFactory.getCompiler(mJavacTask.getCompiler(), mJavacTask);
      if (CoreUtilLogger.LOGGER.isLoggable(OdiLevels.FINER))
      {
        CoreUtilLogger.LOGGER.log(OdiLevels.FINER, "JavaCompiler will use compiler {0}", mJavacTask.getCompiler());
      }
      return true;
    }
    catch (BuildException e)
    {
      return false;
    }

  }

  /**
   * Check that a compiler is available for the given source level
   * 
   * @param pSourceLevel
   *          source level to check against
   * @throws NoCompilerException
   */
  public static void assertCanCompile(String pSourceLevel) throws NoCompilerException
  {
    // Checks an adapter can be loaded without compiling anything.
    JavaCompiler javac = new JavaCompiler(pSourceLevel);
    try
    {
      javac.checkCompiler();
    }
    catch (BuildException e)
    {
      throw new NoCompilerException("Can't find a valid compiler", e);
    }
  }

  public static void assertCanCompile() throws NoCompilerException
  {
    assertCanCompile(null);
  }

}

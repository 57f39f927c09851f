/*
 * Wraps Ant's Jar task so it can run outside an Ant build. The constructor attaches a fresh
 * initialized Project and an empty Target, and createJar then sets the base folder and destination
 * before performing the task.
 */
package oracle.odi.dataservices.gen;

import java.io.File;
import java.io.IOException;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.Target;
import org.apache.tools.ant.taskdefs.Jar;

public class JarPackager extends Jar
{
  private boolean mExcludeJava = true;
  
  public JarPackager()
  {
    super();
    setProject( new Project() );
    getProject().init();
    setTaskType("jar");
    setTaskName("jar");
    setOwningTarget( new Target() );
  }
  
  /**
  * Creates a jar file.
  * @param pDestFile
  * @param pContentBasedir
  * @throws IOException
  */
  public void createJar(File pDestFile, File pContentBasedir) throws IOException
  {
    if( !pDestFile.getParentFile().exists() )
      pDestFile.getParentFile().mkdir();
    setBasedir( pContentBasedir );
    setDestFile( pDestFile );
    // The pattern matches .java files at any depth under the base folder, so by default only the
    // other files, such as compiled classes, are packaged.
    if( mExcludeJava )
      setExcludes("**/*.java");
    perform();
  }

  public boolean isExcludeJava()
  {
    return mExcludeJava;
  }

  public void setExcludeJava(boolean pExcludeJava)
  {
    mExcludeJava = pExcludeJava;
  }

}

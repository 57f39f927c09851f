package oracle.odi.dataservices.gen;

import com.torrorix.dwg.dbobj.SnpModel;
import com.torrorix.tools.task.ISnpsUnpredictableProgressListener;

import java.io.File;

/**
 * Builds a web service into a local folder; configureGenerator supplies the folder, service name
 * and model used by generate.
 */
public interface IWSGenerator
{

  /**
   * Generate web service in a local directory.
   * 
   * @param pTaskListener
   * @param pGenerateJava
   * @param pCompile
   * @param pPackageJar
   * @throws WSGenerationException
   */
  void generate(ISnpsUnpredictableProgressListener pTaskListener, boolean pGenerateJava, boolean pCompile,
      boolean pPackageJar) throws WSGenerationException;

  /**
   * Sets the output folder, service name and model that a later generate call works from.
   */
  void configureGenerator(File pOutputFolder, String pServiceName, SnpModel pModel) throws WSGenerationException;

}

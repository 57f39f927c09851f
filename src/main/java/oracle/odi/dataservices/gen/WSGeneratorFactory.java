package oracle.odi.dataservices.gen;

import com.torrorix.dwg.dbobj.SnpLschema;
import com.torrorix.dwg.dbobj.SnpModel;
import com.torrorix.dwg.dbobj.SnpTechno;

import org.springframework.util.Assert;

/**
 * <p>
 * Factory that creates the correct instance of IWSGenerator (the interface implemented 
 * by the Web Service generators) depending on the technology of the deployment
 * logical schema. The Deployment logical schema is set in the properties of the 
 * model that contains the data services. 
 * </p>
 * 
 */
public abstract class WSGeneratorFactory {
  
  /**
   * <p>
   * This method provides the correct WS Generator, based on the technology of 
   * the deployment logical schema.
   * </p>
   * @param pSnpModel the SNPS model which contains the data services
   * @param pTryToGenerate10gCompliantWSDL whether or not, the generator should attempt
   * to create a WS 10G compliant deployement
   * @return IWSGenerator the web service generator
   * @throws WSGenerationException
   */
  public static IWSGenerator createWSGenerator(
      SnpModel pSnpModel
      , boolean pTryToGenerate10gCompliantWSDL) 
      throws WSGenerationException {
    try {
      SnpLschema deployementLogicalSchema = SnpLschema.getLschemaByName(
          pSnpModel.getWsLschemaName(), 
          pSnpModel.getSecurityConnection(), 
          pSnpModel.getSecurityConnection(), 
          pSnpModel.getSecurityToken());
      
      SnpTechno deployementTechno = (SnpTechno) deployementLogicalSchema.getLinkLschemaTechno().getInstance();
      
      // The execution channel of the deployment technology chooses the generator: "A" selects one
      // of the two Axis2 generators depending on the compliance flag, and "X" selects the JAX-WS
      // generator.
      if (deployementTechno.getExeChanel().equals("A")) {
        if (pTryToGenerate10gCompliantWSDL) {
          return create10GCompliantAxis2Generator();
        } else {
          return createAxis2BPCompliantGenerator();
        }
      } else if (deployementTechno.getExeChanel().equals("X")) {
        return createJAXWSWSGenerator();
      } else {
        // Any other channel is refused, and the outer catch wraps the error together with any
        // lookup failure, such as a missing logical schema, into a WSGenerationException.
        throw new IllegalArgumentException(
            "The selected deployement logical schema is associated to a technology" +
            " which is not a web service container");
      }
    } catch (Throwable e) {
      throw new WSGenerationException("Error while creating the WSGenerator", e);
    }
  }

  /**
   * Generators are loaded by class name through reflection, so this factory does not need them at
   * compile time; a class that is missing or of the wrong type surfaces here as a
   * WSGenerationException.
   */
  private static IWSGenerator createWSGenerator(String pGeneratorClassName) throws WSGenerationException {
    Assert.hasText(pGeneratorClassName, "pGeneratorClassName must have text");
    try {
      Class wsGenerator = Class.forName(pGeneratorClassName);
      IWSGenerator generator = (IWSGenerator) wsGenerator.newInstance();
      return generator;
    } catch (Throwable e) {
      throw new WSGenerationException("Error while creating IWSGenerator. ", e);
    }
  }
  
  private static IWSGenerator createJAXWSWSGenerator() throws WSGenerationException {
    return createWSGenerator("oracle.odi.dataservices.jaxws.gen.WSGenerator4JAXWS");
  }

  private static IWSGenerator create10GCompliantAxis2Generator() throws WSGenerationException {
    return createWSGenerator("oracle.odi.dataservices.axis2.gen.WSGenerator4Axis2");
  }
  
  private static IWSGenerator createAxis2BPCompliantGenerator()  throws WSGenerationException{
    return createWSGenerator("oracle.odi.dataservices.axis2.gen.WSGenerator4Axis2BPCompliant");
  }
}

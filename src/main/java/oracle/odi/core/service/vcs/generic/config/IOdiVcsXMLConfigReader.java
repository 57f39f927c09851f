package oracle.odi.core.service.vcs.generic.config;

import java.io.InputStream;
import java.io.OutputStream;

import oracle.odi.core.service.vcs.generic.exceptions.OdiVcsXMLConfigException;

/**
 * Converts configuration objects to XML and back over caller-supplied streams. Stream ownership is
 * left to the implementation.
 */
public interface IOdiVcsXMLConfigReader {

  /**
   * Serializes Configuration Object to XML Format.
   * @param configObject
   *          configuration object to be marshalled
   * @param outputStream
   *          outputstream to write serialized object
   * @throws OdiVcsXMLConfigException
   */
  public void marshal(Object configObject, OutputStream outputStream)
      throws OdiVcsXMLConfigException;


  /**
   * DeSerializes XML to Configuration Object.
   * @param inputStream
   *          XML inputStream to parse
   * @return Object configuration object based on the input stream
   * @throws OdiVcsXMLConfigException
   */
  public Object unmarshal(InputStream inputStream) throws OdiVcsXMLConfigException;

}

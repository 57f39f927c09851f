package oracle.odi.scripting.odibuilder;

import oracle.odi.scripting.odixml.ISettableLocator;

/**
 * Reports where the builder was called from by reading the current stack instead of an XML
 * document position.
 */
public class JOdiBuilderLocator
  implements ISettableLocator
{
    String m_publicId = "Unknown";
    int m_lineNumber = -1;
    int m_columnNumber = -1;
   
    JOdiBuilderLocator()
    {
    }
    
    public void initLineNumber()
    {
      // Find the first stack frame outside the builder classes and use its
      // file name and line number as the current location.
      Exception ex = new Exception();
      // The stack is walked from the innermost frame. The first frame whose file is neither
      // JOdiBuilder.java nor the locator itself is taken as the calling script.
      StackTraceElement[] elements = ex.getStackTrace();
      StackTraceElement lastElement = null;
      // If no frame qualifies, the line stays -1 and the public id keeps its earlier value.
      m_lineNumber = -1;
      for(StackTraceElement element : elements)
      {
        if(element == null)
        {
          break;
        }
        String fileName = element.getFileName();
        element.getMethodName();
        // Frames with no file name, or an empty one, are skipped, as are those of the Groovy
        // builder and of the Java and Groovy runtime that call it from a script.
        String className = element.getClassName();
        if(fileName != null && fileName.length() != 0 && !fileName.equals("JOdiBuilder.java") && !fileName.startsWith("JOdiBuilderLocator")
           && !fileName.equals("OdiBuilder.groovy") && !className.startsWith("java.") && !className.startsWith("jdk.")
           && !className.startsWith("sun.") && !className.startsWith("groovy.") && !className.startsWith("org.codehaus.groovy."))
        {
          m_lineNumber = element.getLineNumber();
          m_publicId = element.getFileName();
          lastElement = element;
          break;
        }
      }
      if (m_lineNumber == -1 && lastElement != null)
      {
        m_lineNumber = lastElement.getLineNumber();
        m_publicId = lastElement.getFileName();
      }
      // A stack frame carries no column, so 0 is used.
      m_columnNumber = 0;
    }
    
    /**
     * Return the invocation column.
     * @return The method column number.
     * @see org.xml.sax.Locator#getColumnNumber
     */
     public int getColumnNumber() 
     {
       return m_columnNumber;        
     }

    /**
     * Return the invocation line number.
     * @return The method line number.
     * @see org.xml.sax.Locator#getLineNumber
     */
    public int getLineNumber() 
    {
      return m_lineNumber;        
    }
    
    /**
     * Return the public identifier for the current document event.
     *
     * <p>This is the file name of the calling stack frame found by
     * {@link #initLineNumber()}, unless set otherwise.</p>
     *
     * @return A string containing the public identifier.
     * @see org.xml.sax.Locator#getPublicId
     */
     public String getPublicId() 
     {
      return m_publicId;
     }
         
     /**
      * Return the system identifier for the current document event.
      * @return The system identifier.
      * @see org.xml.sax.Locator#getSystemId
      */
     public String getSystemId() 
     {
       return "OdiBuilder";
     }     
 
     /**
     * Sets the methods current invocation column number.
     * @param value The new current invocation column number
     */
 public void setColumnNumber(int value)
    {
      m_columnNumber = value;
    }

    /**
     * Sets the methods current invocation line number.
     * @param value The object that represents the new current invocation line number
     */
 public void setLineNumber(int value)
    {
      m_lineNumber = value;
    }

    /**
     * Sets the public identifier for the current document event.
     * @param value The object that represents the new current public identifier.
     */
 public void setPublicId(String value)
    {
      m_publicId = value;
    }
}

/*
 * Command-line generator that turns message definition XML files into generated resource files.
 * main parses the options into paired lists of input names and class names. It hands them to run,
 * which sends error inputs and then event inputs through generateFiles. A GeneratorDefinition
 * couples one XML reader with an ordered list of output writers. generate reads one XML file into
 * a list of AgentMessage objects and passes that same list to each writer, and each writer appends
 * its own suffix to the shared base path.
 */
package oracle.odi.agent.logging.resources.generator;

import java.io.File;
import java.util.ArrayList;

import oracle.odi.agent.logging.resources.generator.strategies.AgentErrorXMLReaderStrategy;
import oracle.odi.agent.logging.resources.generator.strategies.AgentEventXMLReaderStrategy;
import oracle.odi.agent.logging.resources.generator.strategies.AgentMessage;
import oracle.odi.agent.logging.resources.generator.strategies.AgentMessageFileStrategy;
import oracle.odi.agent.logging.resources.generator.strategies.ErrorCSVFileStrategy;
import oracle.odi.agent.logging.resources.generator.strategies.ErrorKeyFileStrategy;
import oracle.odi.agent.logging.resources.generator.strategies.EventCSVFileStrategy;
import oracle.odi.agent.logging.resources.generator.strategies.EventKeyFileStrategy;
import oracle.odi.agent.logging.resources.generator.strategies.FileStrategy;
import oracle.odi.agent.logging.resources.generator.strategies.MessageReaderStrategy;

/**
 * Generates the AgentError keys, AgentMessage properties file(s) and the
 * CSV file(s) from XML files.
 */

public class AgentResourceBuilder
{
  static final String XML_SUFFIX = "xml";

  public static void main(String[] arg)
  {
    try
    {
      String rootPath = ".";
      String tmpPath = ".";
      ArrayList<String> errorFiles = new ArrayList<String>();
      ArrayList<String> eventFiles = new ArrayList<String>();
      ArrayList<String> errorClasses = new ArrayList<String>();
      ArrayList<String> eventClasses = new ArrayList<String>();

      // Each option that takes a value reads the next token through arg[++i], so the loop skips
      // that token. A token that starts without a dash and is not consumed as a value is ignored.
      // An option given last with no value indexes past the end and throws, and the catch below
      // turns that into exit status 1.
      for (int i = 0; i < arg.length; i++)
      {
        if ("-outdir".equals(arg[i])) {
          tmpPath = arg[++i];
        }
        else if ("-indir".equals(arg[i])) {
          rootPath = arg[++i];
        }
        else if ("-errors".equals(arg[i])) {
          // The -errors and -errorclass values are collected separately and paired by position.
          // With -errors A -errors B -errorclass X -errorclass Y, A gets class X and B gets class
          // Y.
          errorFiles.add(arg[++i]);
        }
        else if ("-events".equals(arg[i])) {
          eventFiles.add(arg[++i]);
        }
        else if ("-errorclass".equals(arg[i])) {
          errorClasses.add(arg[++i]);
        }
        else if ("-eventclass".equals(arg[i])) {
          eventClasses.add(arg[++i]);
        }
        else if (arg[i].startsWith("-")) {
          throw new Exception("unknown argument: " + arg[i]);
        }
      }
      if ((errorFiles.size() == 0) && (eventFiles.size() == 0)) {
        throw new Exception(
          "at least one -errors argument or one -events must be specfied");
      }
      if (errorFiles.size() != errorClasses.size()) {
        throw new Exception(
          "must specify the same number of -errorclass arguments as -errors arguments");
      }
      if (eventFiles.size() != eventClasses.size()) {
        throw new Exception(
          "must specify the same number of -eventclass arguments as -events arguments");
      }
      
      for (int i = 0; i < errorFiles.size(); i++) {
        System.out.println("errors: " + errorFiles.get(i) + " errorclass: " + errorClasses.get(i));
      }
      for (int i = 0; i < eventFiles.size(); i++) {
        System.out.println("events: " + eventFiles.get(i) + " eventclass: " + eventClasses.get(i));
      }
      
      new AgentResourceBuilder().run(rootPath,
        tmpPath,
        errorFiles.toArray(new String[0]),
        errorClasses.toArray(new String[0]),
        eventFiles.toArray(new String[0]),
        eventClasses.toArray(new String[0]));
    }
    catch (Exception e)
    {
      // Any option or validation failure prints its trace and exits with status 1. Exceptions for
      // a single file do not reach here, because generateFiles catches them.
      e.printStackTrace();
      System.exit(1);
    }
  }

  /**
   * Run the builder for the error files and the event files
   */
  private void run(String rootPath,
                   String tmpPath,
                   String[] errorFiles,
                   String[] errorClasses,
                   String[] eventFiles, String[] eventClasses)
  {
    // Error definitions are processed before event definitions. Each call gets a fresh definition,
    // whose writer list is then reused for every file in that call.
    generateFiles(rootPath, tmpPath, new ErrorGeneratorDefinition(),
      errorFiles, errorClasses);
    generateFiles(rootPath, tmpPath, new MessageGeneratorDefinition(),
      eventFiles, eventClasses);
  }

  void generateFiles(String rootPath,
                     String tmpPath,
                     GeneratorDefinition generator,
                     String[] files, String[] classes)
  {
    int i = 0;
    for (String file : files)
    {
      // The class index advances only when a class array is supplied. With null, every file gets a
      // null class, which ErrorKeyFileStrategy replaces with the output file's base name.
      String clazz = (classes != null) ? classes[i++] : null;
      try
      {
        // With rootPath in, tmpPath out and file Foo, the input is in/Foo.xml and the writers
        // receive the base path out/Foo.
        String xmlFile = String.format("%s/%s.%s", rootPath, file, XML_SUFFIX);
        if (new File(xmlFile).exists()) {
          generate(xmlFile, tmpPath + "/" + file, generator, clazz);
        }
        else {
          System.out.format("File not found (%s)\n", xmlFile);
        }
      }
      catch (Exception e)
      {
        // A failure on one file is reported and the loop goes on to the next file.
        System.out.format("File Skipped (%s)\n", file);
        e.printStackTrace();
      }
    }
  }

  /**
   * The whole XML file is read first, then the same list goes to every writer in list order. An
   * exception from the reader or from any writer propagates, and the writers after a failing one
   * do not run.
   */
  public void generate(String sourceFile, 
      String tmpFile,
      GeneratorDefinition generator,
      String clazz) throws Exception
  {
    ArrayList<AgentMessage> AgentMessages = generator.
      getReaderStrategy().
        createMessageList(sourceFile);

    for (FileStrategy f : generator.getOutputStrategies()) {
      f.write(AgentMessages, tmpFile, clazz);
    }
  }

  private interface GeneratorDefinition
  {
    public MessageReaderStrategy getReaderStrategy();

    public ArrayList<FileStrategy> getOutputStrategies();

  }

  private class ErrorGeneratorDefinition
    implements GeneratorDefinition
  {
    private ArrayList<FileStrategy> outputStrategies = null;

    public MessageReaderStrategy getReaderStrategy()
    {
      return new AgentErrorXMLReaderStrategy();
    }

    public ArrayList<FileStrategy> getOutputStrategies()
    {
      // The writer list is built on the first call and cached in the field, so later calls return
      // the same instances. The reader, by contrast, is created anew on every call.
      if (outputStrategies == null)
      {
        outputStrategies = new ArrayList<FileStrategy>();
        outputStrategies.add(new ErrorKeyFileStrategy());
        outputStrategies.add(new AgentMessageFileStrategy());
        outputStrategies.add(new ErrorCSVFileStrategy());
      }

      return outputStrategies;
    }
  }

  private class MessageGeneratorDefinition
    implements GeneratorDefinition
  {
    private ArrayList<FileStrategy> outputStrategies = null;

    public MessageReaderStrategy getReaderStrategy()
    {
      return new AgentEventXMLReaderStrategy();
    }

    public ArrayList<FileStrategy> getOutputStrategies()
    {
      if (outputStrategies == null)
      {
        outputStrategies = new ArrayList<FileStrategy>();
        outputStrategies.add(new EventKeyFileStrategy());
        outputStrategies.add(new AgentMessageFileStrategy());
        outputStrategies.add(new EventCSVFileStrategy());
      }

      return outputStrategies;
    }
  }

}

/*
 * Writes an XML file holding one error into a temporary folder and runs the builder's command-line
 * entry point with that folder as both input and output. It then checks the generated .keys and
 * .msg files for the key constant, the parameter list and the message, id and cause entries.
 */
package oracle.odi.agent.logging.resources.generator;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Generating the agent's message resources from their XML source.
 */
public class AgentResourceBuilderTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void errorsXmlGivesKeysAndMessageFiles() throws Exception {
    File dir = tmp.getRoot();
    FileWriter w = new FileWriter(new File(dir, "SessionErrors.xml"));
    // The id 1217 is expected back twice: as the constant's third argument and as the ODI-1217
    // message id.
    w.write("<ERRORS><ERROR><KEY>TABLE_MISSING</KEY><ID>1217</ID><TEXT>Table {0} is missing</TEXT>"
        + "<SEVERITY>ERROR</SEVERITY><CAUSE>dropped</CAUSE><ACTION>create it</ACTION>"
        + "<PARAMETER><NAME>table</NAME><ORDER>0</ORDER></PARAMETER></ERROR></ERRORS>");
    w.close();

    // The -errors base name picks the input SessionErrors.xml and names both outputs; -errorclass
    // is the type of the generated constants.
    AgentResourceBuilder.main(new String[] {"-indir", dir.getPath(), "-outdir", dir.getPath(),
        "-errors", "SessionErrors", "-errorclass", "AgentExceptionKey"});

    String keys = read(new File(dir, "SessionErrors.keys"));
    assertTrue(keys, keys.contains(
        "public static final AgentExceptionKey TABLE_MISSING = new AgentExceptionKey(\"TABLE_MISSING\", ERROR, 1217);"));
    assertTrue(keys, keys.contains("// Parameters:  table"));
    String msg = read(new File(dir, "SessionErrors.msg"));
    assertTrue(msg, msg.contains("TABLE_MISSING = Table {0} is missing"));
    assertTrue(msg, msg.contains("TABLE_MISSING.MSGID = ODI-1217"));
    assertTrue(msg, msg.contains("TABLE_MISSING.CAUSE = dropped"));
  }

  private static String read(File f) throws Exception {
    return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
  }
}

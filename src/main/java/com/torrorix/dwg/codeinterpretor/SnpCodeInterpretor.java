package com.torrorix.dwg.codeinterpretor;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import bsh.EvalError;
import bsh.Interpreter;
import bsh.TargetError;

import com.torrorix.dwg.snpreference.SnpReference;

import oracle.odi.scripting.BSFUtils;

/**
 * Interprets the code blocks of a text: each block between the begin and end tags (by default
 * "<%" and "%>") is Java code run by BeanShell, "<%=expr%>" prints the value of the expression, and
 * the text around the blocks is printed as it stands. The substitution reference is bound as
 * "snpRef" and "odiRef". Instances are kept by name so that the tasks of a session share one.
 */
public class SnpCodeInterpretor {

    /** Suffix of the instance name of the task-name interpreter of a session. */
    public static final String INSTANCE_NAME_TASKNAME = "TASKNAME";

    /** Which data server's classpath the interpreted code may use. */
    public enum ClasspathSource {
        NONE, SRC_DATASERVER, TGT_DATASERVER
    }

    /**
     * Instances stay registered until removeInstance, so callers release them in a finally block.
     * The map itself is the lock.
     */
    private static final Map<String, SnpCodeInterpretor> INSTANCES = new HashMap<String, SnpCodeInterpretor>();

    protected final String mInstanceName;
    protected final Interpreter mInterpreter = new Interpreter();
    protected SnpReference mSnpReference;
    protected ClasspathSource mClasspathSource;
    private String mTagDebut = "<%";
    private String mTagFin = "%>";

    protected SnpCodeInterpretor(String pInstanceName, SnpReference pSnpReference, ClasspathSource pClasspathSource) {
        mInstanceName = pInstanceName;
        mSnpReference = pSnpReference;
        mClasspathSource = pClasspathSource;
    }

    /**
     * Returns the interpreter of the given name, created on first use; the reference given replaces
     * the one it held.
     */
    public static SnpCodeInterpretor getInstance(String pInstanceName, SnpReference pSnpReference,
                                                 ClasspathSource pClasspathSource) {
        synchronized (INSTANCES) {
            SnpCodeInterpretor res = INSTANCES.get(pInstanceName);
            if (res == null) {
                res = new SnpCodeInterpretor(pInstanceName, pSnpReference, pClasspathSource);
                INSTANCES.put(pInstanceName, res);
            }
            // An existing instance takes the latest reference and classpath source. Its tags and
            // its interpreter's variables are kept from earlier use.
            res.mSnpReference = pSnpReference;
            res.mClasspathSource = pClasspathSource;
            return res;
        }
    }

    /** Releases the interpreter of the given name. */
    public static void removeInstance(String pInstanceName) {
        synchronized (INSTANCES) {
            INSTANCES.remove(pInstanceName);
        }
    }

    /** Releases this interpreter. */
    public void remove() {
        removeInstance(mInstanceName);
    }

    public void setTagDebut(String pTagDebut) {
        mTagDebut = pTagDebut;
    }

    public void setTagFin(String pTagFin) {
        mTagFin = pTagFin;
    }

    public String getTagDebut() {
        return mTagDebut;
    }

    public String getTagFin() {
        return mTagFin;
    }

    /**
     * Runs the code blocks of the text once and returns the text with each block replaced by what it
     * printed.
     * @param pCode the text holding the blocks
     * @param pTaskName the name of the task, used in error messages
     * @return the transformed text
     * @throws Exception if the code fails
     */
    public String transform(String pCode, String pTaskName) throws Exception {
        // Text with no begin tag comes back unchanged, and null stays null. The interpreter is not
        // run.
        if (pCode == null || pCode.indexOf(mTagDebut) < 0) {
            return pCode;
        }
        String script = convert(pCode);
        // The thread's loader is saved and restored in finally, so the BeanShell loader does not
        // stay on the thread.
        ClassLoader previous = Thread.currentThread().getContextClassLoader();
        // One evaluation at a time per instance, because out and the references are shared
        // bindings of the interpreter.
        synchronized (mInterpreter) {
            try {
                Thread.currentThread().setContextClassLoader(BSFUtils.getClassLoader());
                mInterpreter.setClassLoader(BSFUtils.getClassLoader());
                StringWriter sw = new StringWriter();
                PrintWriter out = new PrintWriter(sw);
                // The cast selects the Object overload of set.
                mInterpreter.set("snpRef", (Object) mSnpReference);
                mInterpreter.set("odiRef", (Object) mSnpReference);
                // A fresh writer per call keeps earlier output out of the result. Variables
                // defined by earlier blocks still persist in the interpreter.
                mInterpreter.set("out", out);
                bindVariables(mInterpreter);
                mInterpreter.eval(script);
                out.flush();
                return sw.toString();
            } catch (TargetError e) {
                // An exception thrown by the interpreted code is rethrown as it stands. Any other
                // Throwable is wrapped with the task name.
                Throwable target = e.getTarget();
                if (target instanceof Exception) {
                    throw (Exception) target;
                }
                throw new Exception(pTaskName + ": " + e.getMessage(), e);
            } catch (EvalError e) {
                // Parse and evaluation errors include the whole generated script so the failing
                // block can be found.
                throw new Exception(pTaskName + ": " + e.getMessage() + "\n" + script, e);
            } finally {
                Thread.currentThread().setContextClassLoader(previous);
            }
        }
    }

    /** Binds more names for the code; none here. */
    protected void bindVariables(Interpreter pInterpreter) throws EvalError {
    }

    /**
     * Turns the text into one script: text outside the blocks becomes out.print calls, "=expr"
     * blocks print the expression, and other blocks are copied as code.
     */
    private String convert(String pInput) {
        StringBuilder sb = new StringBuilder();
        int position = 0;
        while (true) {
            int start = pInput.indexOf(mTagDebut, position);
            if (start == -1) {
                sb.append(printText(pInput.substring(position)));
                break;
            }
            if (start > position) {
                sb.append(printText(pInput.substring(position, start)));
            }
            // The search starts after the begin tag, so with "<?" and "?>" the text "<?>" is not
            // taken as an empty block.
            int end = pInput.indexOf(mTagFin, start + mTagDebut.length());
            if (end == -1) {
                // An unclosed block fails the whole conversion.
                throw new RuntimeException("Missing end token: " + mTagFin);
            }
            String code = pInput.substring(start + mTagDebut.length(), end);
            if (code.startsWith("=")) {
                // "<%=x%>" becomes out.print(x);.
                sb.append("out.print(").append(code.substring(1)).append(");");
            } else {
                sb.append(code);
                // a line comment at the end of the block must not swallow the next print
                if (code.indexOf("//") >= 0) {
                    sb.append('\n');
                }
            }
            position = end + mTagFin.length();
        }
        return sb.toString();
    }

    /**
     * Makes the text a Java string literal. a"b plus a newline becomes out.print("a\"b\n");. Only
     * these five characters are escaped.
     */
    private static String printText(String pText) {
        StringBuilder buf = new StringBuilder("out.print(\"");
        for (int i = 0; i < pText.length(); i++) {
            char c = pText.charAt(i);
            switch (c) {
                case '\n':
                    buf.append("\\n");
                    break;
                case '\r':
                    buf.append("\\r");
                    break;
                case '\t':
                    buf.append("\\t");
                    break;
                case '"':
                    buf.append("\\\"");
                    break;
                case '\\':
                    buf.append("\\\\");
                    break;
                default:
                    buf.append(c);
            }
        }
        return buf.append("\");").toString();
    }
}

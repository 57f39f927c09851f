package oracle.odi.jdbc.drivers.common.pipeline;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Constants shared by the stages of a pipeline: the types of stage, and the thread pool that all
 * the stages share (held by a single instance).
 */
public final class StageConstants
{
  /** The types of Stream and Stage. */
  public enum StageTypeDefinition
  {
    STREAM_TERMINAL_IN, STREAM_TERMINAL_OUT, STREAM_JN_IN, STREAM_JN_OUT
  }

  /**
   * The instance is created eagerly when the class loads, so there is one pool per class loader.
   */
  private static final StageConstants INSTANCE = new StageConstants();

  /** The thread pool shared by every stage. */
  private final ExecutorService mExecutorService = Executors.newCachedThreadPool();

  /**
   * The constructor is private; use getInstance().
   */
  private StageConstants()
  {
  }

  public static StageConstants getInstance()
  {
    return INSTANCE;
  }

  /**
   * The pool is cached: it creates threads as tasks need them and reuses idle ones.
   */
  public ExecutorService getExecutorService()
  {
    return mExecutorService;
  }
}

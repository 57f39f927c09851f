/*
 * Holds an in-memory model of one load plan run: steps keyed by step id, a root step, variables
 * keyed by name, and log and keyword settings. Steps link to their parent, children, exception
 * step and owning instance. The nested enums parse the short codes and operators stored for them,
 * and most of them throw IllegalArgumentException on unknown values. OrderComparator sorts a
 * parent's children by order value with the Else step last, and rejects duplicate orders or two
 * Else children.
 */
package oracle.odi.runtime.agent.loadplan;

import java.sql.Types;
import java.text.MessageFormat;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import oracle.odi.domain.runtime.loadplan.OdiLoadPlan;

/**
 * Model class for load plan runtime information.
 *
 */
public class LoadPlanInstance
{
  /**
   * Loaded once at class initialization; its pattern receives the step name and id in
   * Step.toString.
   */
  private static final String STEP_NAME_INTERNAL_ID = ResourceBundle.getBundle("com/torrorix/res/object").getString("LoadPlanInstance.Step.name_internalID");

  String loadPlanName;
  /**
   * LinkedHashMap keeps steps in the order they were added; adding a second step with the same id
   * replaces the first.
   */
  Map<Long,Step> stepsMap = new LinkedHashMap<Long,Step>();
  Step rootStep;
  /**
   * Keyed by variable name, so a variable with a repeated name replaces the earlier one.
   */
  Map<String,Variable> varsMap = new LinkedHashMap<String,Variable>();

  OdiLoadPlan.SessionLogsBehavior sessLog;
  OdiLoadPlan.SessionStepLogsBehavior stepLog;
  String keywords;
  Integer taskLogLevel; // Can be null

  LoadPlanInstance()
  {
    super();
  }

  void addStep(long stepId, Step step)
  {
    stepsMap.put(stepId, step);
  }

  Step getStep(long stepId)
  {
    // Returns null when no step has this id.
    return stepsMap.get(stepId);
  }
  
  void addVariable(Variable var)
  {
    varsMap.put(var.name, var);
  }

  Variable getVariable(String name)
  {
    return varsMap.get(name);
  }


  /**
   * Model class for a loadplan step.
   *
   */
  public static class Step
  {

    public enum Type
    {
      CE,  // Else case step
      CS,  // Case step
      CW,  // When case step
      EX,  // Exception step
      PA,  // Parallel step
      RS,  // Run Scenario step
      SE;  // Serial step

      /**
       * Matches only the exact two-letter codes; null or any other string, including lower case,
       * throws IllegalArgumentException.
       */
      public static Type forString(String str)
      {
        if ("RS".equals(str)) return RS;
        if ("SE".equals(str)) return SE;
        if ("PA".equals(str)) return PA;
        if ("EX".equals(str)) return EX;
        if ("CW".equals(str)) return CW;
        if ("CS".equals(str)) return CS;
        if ("CE".equals(str)) return CE;

        throw new IllegalArgumentException("No constant defined for value: " + str);
      }


      public String toDisplayText()
      {
        switch (this)
        {
          case SE: return "Serial";
          case PA: return "Parallel";
          case RS: return "Run Scenario";
          case EX: return "Exception";
          case CS: return "Case";
          case CW: return "When";
          case CE: return "Else";
          default: return toString();
        }
      }
    }

    enum Restart
    {
      PA,
      PF,
      RN,
      RS,
      RT,
      SC,
      SF;
      
      /**
       * Unlike the other parsers, this one maps null to null rather than throwing.
       */
      public static Restart forString(String str)
      {
        if (str == null) return null;
        if ("PA".equals(str)) return PA;
        if ("PF".equals(str)) return PF;
        if ("RN".equals(str)) return RN;
        if ("RS".equals(str)) return RS;
        if ("RT".equals(str)) return RT;
        if ("SC".equals(str)) return SC;
        if ("SF".equals(str)) return SF;

        throw new IllegalArgumentException("No constant defined for value: " + str);
      }
    }

    enum Operator
    {
      LESS_THAN,          // <
      LESS_THAN_OR_EQUAL, // <=
      DIFFERENT,          // <>
      EQUALS,             // =
      GREATER_THAN,       // >
      GREATER_THAN_OR_EQUAL, // >=
      IS_NOT_NULL,        // is not null
      IS_NULL;            // is null
      
      /**
       * Matching is exact and case sensitive, so "is null" throws while "Is Null" maps to IS_NULL.
       */
      static Operator forString(String str)
      {
        if ("<".equals(str)) return LESS_THAN;
        if ("<=".equals(str)) return LESS_THAN_OR_EQUAL;
        if ("<>".equals(str)) return DIFFERENT;
        if ("=".equals(str)) return EQUALS;
        if (">".equals(str)) return GREATER_THAN;
        if (">=".equals(str)) return GREATER_THAN_OR_EQUAL;
        if ("Is Not Null".equals(str)) return IS_NOT_NULL;
        if ("Is Null".equals(str)) return IS_NULL;

        throw new IllegalArgumentException("No constant defined for value: " + str);
      }
    }
    
    enum ExceptionBehavior
    {
      I,
      /** Default, also used when no value is given. */
      R;
      
      /**
       * Example: null and "R" both give R, "I" gives I, and "X" throws.
       */
      static ExceptionBehavior forString(String str)
      {

        if ("I".equals(str)) return I;
        if ("R".equals(str) || str == null) return R;

        throw new IllegalArgumentException("No constant defined for value: " + str);
      }
      
    }

    LoadPlanInstance loadPlan;
    long id;
    String name;
    Type type;
    Step parent;
    List<Step> children;
    String agentName;
    String contextCode;
    Restart restart;
    long order;
    long priority;
    long timeout;
    long maxParErrors;
    String scenarioName;
    String scenarioVersion;
    Variable var;
    Operator varOperator;
    String varValue;
    Step exceptionStep;
    ExceptionBehavior exceptionBehavior;
    String keywords;

    List<StepVar> stepVar;


    Step(LoadPlanInstance lp)
    {
      super();
      loadPlan = lp;
    }

    // checks if this is a container step
    boolean isContainerStep()
    {
      // Every type except RS counts as a container, including Case, When, Else and Exception
      // steps.
      return type != Type.RS;
    }
    
    // checks if this step is a Case/When or Case/Else step
    boolean isWhenElseStep()
    {
      return type == Type.CW || type == Type.CE;
    }

    @Override
    public String toString()
    {
      // The id goes through String.valueOf so MessageFormat prints it as plain digits rather than
      // as a grouped number.
      return MessageFormat.format(STEP_NAME_INTERNAL_ID, name, String.valueOf(id));
    }

    static class OrderComparator implements Comparator<Step>
    {
      private Step parent;

      OrderComparator(Step parent)
      {
        this.parent = parent;
      }

      /**
       * Example: children with orders 3 and 1 plus an Else step sort as 1, 3, Else. Two Else
       * children, or two other children with the same order, throw IllegalArgumentException naming
       * the parent.
       */
      public int compare(Step s1, Step s2)
      {
        // The else step is sorted to the end of the list.
        if (s1.type == Type.CE)
        {
          if (s2.type == Type.CE)
          {
            throw new IllegalArgumentException("Steps '" + s1 + "' and '" + s2 + "' are both of type '" + Type.CE.toDisplayText() + "' and are both children of the same parent step: " + parent);
              
          }
          return 1;
        }
        else if (s2.type == Type.CE)
        {
          return -1;
        }

        if (s1.order == s2.order)
        {
          throw new IllegalArgumentException("Steps '" + s1 + "' and '" + s2 + "' are both children"
                                             + " of step '" + parent + "' (of type '" + parent.type.toDisplayText()
                                             + "') but they have the same order value: " + s1.order);
        }

        // Compares rather than subtracting, which avoids long overflow and narrowing to int.
        return s1.order < s2.order ? -1 : 1; 
      }

    }
  }

  static class Variable
  {
    enum DataType
    {
      A, D, N, T;

      static DataType forString(String str)
      {
        if ("A".equals(str)) return A;
        if ("D".equals(str)) return D;
        if ("N".equals(str)) return N;
        if ("T".equals(str)) return T;

        throw new IllegalArgumentException("No constant defined for value: " + str);
      }

      /**
       * Maps each type to a java.sql.Types code: A and T both give VARCHAR, D gives DATE and N
       * gives NUMERIC.
       */
      public int getJavaDatatype()
      {
        switch (this)
        {
          case A:
            return Types.VARCHAR;
          case D:
            return Types.DATE;
          case N:
            return Types.NUMERIC;
          case T:
            return Types.VARCHAR;
          default:
            throw new RuntimeException("Unhandled datatype: " + this.toString());
        }
      }
    }

    String name;
    String logicalSchemaName;
    String txtSql;
    DataType dataType;
    String value;
    String txtValue;

    /**
     * Clearing txtValue keeps an old text value from staying next to the newly set value.
     */
    void setValue(String value)
    {
      this.value = value;
      this.txtValue = null;
    }
    
    public String toString()
    {
      return "Name: " + this.name + ", type: " + this.dataType + ", default: " + this.value + ", txtSql:" + this.txtSql + ", txtValue:" + this.txtValue;
    }
  }
  
  /**
   * Holds a per-step variable setting: a name, its value and text value, and a refresh flag.
   */
  static class StepVar
  {
    String name;
    String value;
    String txtValue;
    boolean refresh;
    
    public String toString()
    {
      return "Name: " + this.name + ", value: " + this.value + ", refresh: " + this.refresh + ", txtValue:" + this.txtValue;
    }
    
  
  }

}

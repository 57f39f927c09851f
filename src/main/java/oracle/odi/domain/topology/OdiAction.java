package oracle.odi.domain.topology;

import oracle.odi.domain.IMasterOdiEntity;

/**
 * <pre>
 * 
 * 
 * An action is an abstract interface dealing with either simple actions
 * &#064;see SimpleAction or actions based on knowledge modules (options and
 * tasks). &#064;see TechnologyAction
 * 
 * The different actions (options and tasks) are the basic bricks for
 * developping an action (procedure, knowledge modules). They are the ancestors
 * of both lines in knowledge modules and elements in procedures (custom
 * options. &#064;see OdiProcedureOption).
 * </pre>
 */
public abstract class OdiAction implements IMasterOdiEntity {

}

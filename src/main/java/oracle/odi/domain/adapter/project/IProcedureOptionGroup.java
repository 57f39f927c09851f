package oracle.odi.domain.adapter.project;

/**
 * Interface for a group of options in a procedure.
 * 
 */
public interface IProcedureOptionGroup {}

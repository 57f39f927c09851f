package oracle.odi.domain.project.finder;

import oracle.odi.domain.project.ExecutionUnitKM;

/**
 * This is the finder interface used to retrieve the ExecutionUnitKMs in the repository.
 */
public interface IExecutionUnitKMFinder extends IOdiKMFinder<ExecutionUnitKM> {

}

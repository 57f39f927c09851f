package com.torrorix.repository.manager;

/**
 * Thrown when a repository is to be created in a schema that already holds one, and may not be
 * replaced.
 */
public class ExistantRepositoryException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param pRepositoryName the name of the repository to create.
     */
    public ExistantRepositoryException(String pRepositoryName) {
        // The message names the repository that is not created, not the one already in the schema.
        super("The schema already holds a repository; " + pRepositoryName + " is not created");
    }
}

import oracle.odi.core.persistence.transaction.support.ITransactionCallback
import oracle.odi.domain.project.OdiProcedureLineCmd
import oracle.odi.domain.project.OdiUserProcedure
import oracle.odi.domain.topology.OdiLogicalSchema
import oracle.odi.domain.topology.OdiTechnology
import oracle.odi.domain.xrefs.expression.Expression

/**
 * Builds the project SCRIPTPROJ, its folder SCRIPTFOLDER and there the procedure SCRIPT_PROC of
 * one line running an SQL statement on a logical schema; then runs it as a session. Starts the
 * journalizing of a datastore.
 */
class BuildProcedure {

    def main(odiInstance, String logicalSchema, String sql) {
        def b = new OdiBuilder(odiInstance)
        b.design {
            transaction {
                project(name: "Script project", code: "SCRIPTPROJ") {
                    folder(name: "SCRIPTFOLDER") {
                        doInTransaction({ status ->
                            def em = odiInstance.transactionalEntityManager
                            def techno = em.getFinder(OdiTechnology).findByCode("HYPERSONIC_SQL")
                            def proc = new OdiUserProcedure(b.parser.currentFolder, "SCRIPT_PROC")
                            proc.addLine("run", new OdiProcedureLineCmd(null, null, true, null, null, techno,
                                    em.getFinder(OdiLogicalSchema).findByName(logicalSchema),
                                    new Expression(sql, null, Expression.SqlGroupType.NONE)), null, null)
                            em.persist(proc)
                            return null
                        } as ITransactionCallback)
                    }
                }
            }
        }
    }

    /** Generates the session of SCRIPT_PROC and runs it on the agent of this process. */
    def runProcedure(odiInstance, String password) {
        def b = new OdiBuilder(odiInstance)
        b.design {
            transaction {
                project(name: "Script project", code: "SCRIPTPROJ") {
                    folder(name: "SCRIPTFOLDER") {
                        generate_session(procedureName: "SCRIPT_PROC")
                    }
                }
            }
        }
        b.execution {
            executionparams(contextcode: "GLOBAL", synchronous: "true")
            agent(name: "local") {
                odiuser(name: "SUPERVISOR", password: password)
            }
            execute_session()
        }
    }

    /** Starts the simple journalizing of a datastore for a subscriber; its session runs on the agent of this process. */
    def startJournal(odiInstance, String password, String model, String datastore, String subscriber) {
        def b = new OdiBuilder(odiInstance)
        b.execution {
            executionparams(contextcode: "GLOBAL", synchronous: "true")
            agent(name: "local") {
                odiuser(name: "SUPERVISOR", password: password)
            }
            journalize(model: model, datastore: datastore, operation: "START_JOURNALISATION_SIMPLE", subscriber: subscriber)
        }
    }

    /** A project outside a transaction: the builder fails on this line. */
    def misplacedProject(odiInstance) {
        def b = new OdiBuilder(odiInstance)
        b.design {
            project(name: "Script project", code: "SCRIPTPROJ")
        }
    }

    /** Registers a mapping component type from the component jars of a directory. */
    def registerComponent(odiInstance, String name, String jarDir, String workDir) {
        def b = new OdiBuilder(odiInstance)
        b.design {
            transaction {
                definitionfile(compName: name, pathName: jarDir, workDir: workDir)
            }
        }
    }

    /** Sets the join capabilities of an existing technology, each from its own attribute. */
    def technologyJoins(odiInstance, String code) {
        def b = new OdiBuilder(odiInstance)
        b.topology {
            transaction {
                technology(name: code, orderdjoin: "true", nonorderdjoin: "true", mixedjoin: "true", nestedjoinsubselect: "false")
            }
        }
    }
}

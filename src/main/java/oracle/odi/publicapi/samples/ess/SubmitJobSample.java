/*
 * Submits one scheduled job request for an ODI scenario or load plan through an enterprise
 * scheduler, driven entirely by positional command-line arguments. main opens a repository
 * connection through SimpleOdiInstanceHandle, finds or creates the named OdiEnterpriseScheduler,
 * and binds every repository and service it builds to that one scheduler and OdiInstance. It then
 * ensures a schedule and a job definition exist, each in its own transaction and each tolerating
 * an existing definition, before reading both back by name. A further transaction submits the
 * request against those two metadata ids and prints the request status, and the handle is released
 * in a finally block whatever the outcome.
 */
package oracle.odi.publicapi.samples.ess;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.as.scheduler.JobDefinition;
import oracle.as.scheduler.Recurrence;
import oracle.as.scheduler.RecurrenceFields;
import oracle.as.scheduler.Schedule;
import oracle.odi.core.OdiInstance;
import oracle.odi.core.exception.OdiRuntimeException;
import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.TransactionCallbackWithoutResult;
import oracle.odi.core.persistence.transaction.support.TransactionTemplate;
import oracle.odi.domain.runtime.ess.DuplicateJobDefinitionException;
import oracle.odi.domain.runtime.ess.DuplicateScheduleDefinitionException;
import oracle.odi.domain.runtime.ess.IJobDefinitionRepository;
import oracle.odi.domain.runtime.ess.IJobRequestRepository;
import oracle.odi.domain.runtime.ess.IScheduleDefinitionRepository;
import oracle.odi.domain.runtime.ess.ISchedulingService;
import oracle.odi.domain.runtime.ess.JobDefinitionNotFoundException;
import oracle.odi.domain.runtime.ess.JobRequestNotFoundException;
import oracle.odi.domain.runtime.ess.JobRequestSubmissionException;
import oracle.odi.domain.runtime.ess.ScheduleDefinitionNotFoundException;
import oracle.odi.domain.runtime.ess.support.JobDefinitionRepositoryImpl;
import oracle.odi.domain.runtime.ess.support.JobRequestRepositoryImpl;
import oracle.odi.domain.runtime.ess.support.ScheduleDefinitionRepositoryImpl;
import oracle.odi.domain.runtime.ess.support.SchedulingServiceImpl;
import oracle.odi.domain.runtime.startup.LoadPlanStartupParameters;
import oracle.odi.domain.runtime.startup.StartupParametersBuilder;
import oracle.odi.domain.topology.OdiEnterpriseScheduler;
import oracle.odi.domain.topology.finder.IOdiEnterpriseSchedulerFinder;
import oracle.odi.publicapi.samples.SimpleOdiInstanceHandle;

/**
 * Holds only static code; main is the entry point and createOrGetSchedule is reusable by other
 * callers that already hold an OdiInstance and a schedule repository.
 */
public class SubmitJobSample {

    /*
     * All args are positional and optional (indexes 0 to 29); missing ones fall back to defaults.
    */
    public static void main(String[] args) {

              // Each argument is read only when the array is long enough to contain its index, so
              // passing three arguments sets driver, url and masterUsername while indexes 3 to 29
              // keep their defaults.
              String driver                  		= (args.length >0) ? args[0] :  "oracle.jdbc.driver.OracleDriver";
              String url                     		= (args.length >1) ? args[1] :  "jdbc:oracle:thin:@localhost:1521:orcl";
              String masterUsername          	    = (args.length >2) ? args[2] :  "ESS_ODI11GMASTER";
              String masterPassword          		= (args.length >3) ? args[3] :  "abcd1234";
              String odiUsername             		= (args.length >4) ? args[4] :  "SUPERVISOR";
              String odiPassword             		= (args.length >5) ? args[5] :  "supervisor";
              String workRepositoryName            = (args.length >6) ? args[6] :  "WORKREP";
              String schdulerName                  = (args.length >7) ? args[7] :  "OES_dadvmh_20173_02";
              String schDefName                   	=( args.length >8) ? args[8] :  "TestScheduleForOdi";
              String jobDefName                    = (args.length > 9 ) ? args[9] :  "StartASync888";
              String scenarioName                 = (args.length > 10) ? args[10] :  "MYINTERFACE1";
              String scenarioVersion            	= (args.length > 11) ? args[11] :  "002";
              String logicalAgentName            = (args.length > 12) ? args[12] :  "standalone-logical";
              String contextName                  = (args.length > 13) ? args[13] :  "GLOBAL";
              // The literal string "null" maps to a real null, which lets a caller skip this
              // position yet still supply later ones; for example, args[14] = "null" with args[15]
              // = "async" leaves runAsId null.
              String runAsId                       = (args.length > 14 && !"null".equals(args[14])) ? args[14] :  null;
              // Only the exact value "async" gives true when the argument is present, so "ASYNC"
              // or "sync" both give false; with no argument the default is true.
              boolean async    = (args.length >15) ? args[15].equals("async") : true;
              // Only the exact value "loadplan" selects the load-plan job definition; any other
              // value, or no value, keeps the scenario path.
              boolean loadplan  = (args.length > 16) ? args[16].equals("loadplan") :false;
              String essInitialContextFactory  =(args.length > 17) ? args[17] :"weblogic.jndi.WLInitialContextFactory";
              String  essUrl                  =(args.length > 18) ? args[18] :  "t3://ess-host.example:20713";
              // Indexes 19, 20, 23 and 24 use the same "null" convention, so the scheduler
              // credentials can be left unset while later positions are still given.
              String essUsername                  =(args.length > 19 && !"null".equals(args[19])) ? args[19]  :                    null;
    		  String essPassword                  =(args.length > 20 && !"null".equals(args[20])) ? args[20] :                    null;
    		  String essJndiMetadata             =(args.length > 21) ? args[21] :"oracledischeduler/metadataservice";
              String essJndiRuntime              =(args.length > 22) ? args[22] :"oracledischeduler/runtimeservice";//jndi name of the Runtime service.
              String essRtUsername        =(args.length > 23 && !"null".equals(args[23]))? args[23] :              null;              
              String essRtPassword                  =(args.length > 24 &&  !"null".equals(args[24])) ? args[24] :               null;
              String essJndiAsync                 =(args.length > 25) ? args[25] : "oracledischeduler/asyncrequest";              
              // Only the exact string "true" enables passing agent, context and startup parameters
              // at submission time instead of relying on the job definition alone.
              boolean   setAgentLater            = (args.length > 26 ) ? args[26].equals("true")  :false;
    		  // When the name stays null no execution variable is added to the job definition; a
    		  // value given without a name is therefore ignored there.
    		  String executionVariableName = (args.length > 27 && !("null".equals(args[27]))) ? args[27] :null;  
              String executionVariableValue          =(args.length > 28 && !("null".equals(args[28]))) ? args[28] :null;
              String credentialMapKey     =(args.length > 29 && !("null".equals(args[29]))) ? args[29] :null;


        // print out the args (passwords masked)
          System.out.println(" 0 driver " +       driver );
          System.out.println(" 1 url " +          url );
          System.out.println(" 2 masterUsername " +   masterUsername );
          // Password values are replaced by asterisks in the echo; a null is still printed as null
          // so an unset credential is visible.
          System.out.println(" 3 masterPassword " +   (masterPassword == null ? null : "****")  );
          System.out.println(" 4 odiUsername " +      odiUsername );
          System.out.println(" 5 odiPassword " +      (odiPassword == null ? null : "****")  );
          System.out.println(" 6 workRepositoryName " +   workRepositoryName );
          System.out.println(" 7 schdulerName " +         schdulerName );
          System.out.println(" 8 schDefName " +           schDefName );
          System.out.println(" 9 jobDefName " +           jobDefName );
          System.out.println("10 scenarioName " +         scenarioName );
          System.out.println("11 scenarioVersion " +      scenarioVersion );
          System.out.println("12 logicalAgentName " +     logicalAgentName );
          System.out.println("13 contextName " +          contextName );
          System.out.println("14 runAsId " +               runAsId );
          System.out.println("15 async " +                  (async ? "async" : "notasync") );
          System.out.println("16 loadplan " +              (loadplan ? "loadplan" : "notloadplan") );
          System.out.println("17 essInitialContextFactory " +  essInitialContextFactory );
          System.out.println("18 essUrl " +                     essUrl );
          System.out.println("19 essUsername " +                essUsername );
          System.out.println("20 essPassword " +                 (essPassword == null ? null : "****") );
          System.out.println("21 essJndiMetadata " +            essJndiMetadata );
          System.out.println("22 essJndiRuntime " +             essJndiRuntime );
          System.out.println("23 essRtUsername " +             essRtUsername );
          System.out.println("24 essRtPassword " +              (essRtPassword == null ? null : "****") );
          System.out.println("25 essJndiAsync " +               essJndiAsync );
          System.out.println("26 setAgentLater " +              setAgentLater);
          System.out.println("27 executionVariableName " +                   executionVariableName );    
          System.out.println("28 executionVariableValue " +               executionVariableValue );
          System.out.println("29 credentialMapKey " +              credentialMapKey);

        
          

        // The handle owns the repository connection for the whole run and must be released, which
        // the finally block at the end of main guarantees.
        SimpleOdiInstanceHandle odiInstanceHandle = SimpleOdiInstanceHandle.create( url, driver, masterUsername, masterPassword, workRepositoryName,
                                                                                    odiUsername, odiPassword);
        try {
            // see if the Scheduler already exists in the repository. If it does, use that instance.
            IOdiEnterpriseSchedulerFinder enterpriseSchedulerFinder =
                (IOdiEnterpriseSchedulerFinder) odiInstanceHandle.getOdiInstance().getTransactionalEntityManager().getFinder(OdiEnterpriseScheduler.class);
            // findByName returns null when no scheduler has this name; only then are the scheduler
            // arguments at indexes 17 to 25 used, otherwise the stored definition wins and those
            // arguments are ignored.
            OdiEnterpriseScheduler enterpriseScheduler = enterpriseSchedulerFinder.findByName(schdulerName);
            if (enterpriseScheduler == null) {

                          // The created scheduler becomes the shared target for every repository
                          // and service built below, so it must exist before any of them is
                          // constructed.
                          enterpriseScheduler = CreateEnterpriseSchedulerSample.createEnterpiseScheduler(odiInstanceHandle.getOdiInstance(),
                                                                                                           schdulerName,
                                                                                                           essInitialContextFactory,
                                                                                                           essUrl,
                                                                                                           essUsername,
                                                                                                           essPassword, essJndiMetadata,
                                                                                                           essJndiRuntime, essRtUsername,
                                                                                                           essRtPassword,
                                                                                                           essJndiAsync);
            } else {
                // Attach to the existing OdiEnterpriseScheduler
                System.out.println(MessageFormat.format(">>>>>>>>>> A Scheduler already exists with name {0}. The properties of the existing definition will be used.",
                                                       schdulerName));
            }
            // create the repositories for using the repository domain APIs
            IScheduleDefinitionRepository schDefRepository =
                new ScheduleDefinitionRepositoryImpl(odiInstanceHandle.getOdiInstance(), enterpriseScheduler);
            // The schedule is resolved in its own transaction before the job definition is
            // touched, so sch is a committed definition by the time the request is submitted.
            final Schedule sch = createOrGetSchedule(odiInstanceHandle.getOdiInstance(), schDefRepository, schDefName);
            IJobDefinitionRepository jobDefRepository =
                new JobDefinitionRepositoryImpl(odiInstanceHandle.getOdiInstance(), enterpriseScheduler);
            // One TransactionTemplate is reused for two separate execute calls, so the job
            // definition is committed before the later lookup and submission run.
            TransactionTemplate tx =
                new TransactionTemplate(odiInstanceHandle.getOdiInstance().getTransactionManager());
            // Creates the job definition inside a transaction; the anonymous callback captures
            // loadplan, jobDefName and the other locals, which is why they must stay effectively
            // final.
            tx.execute(new TransactionCallbackWithoutResult() {
                                       @Override
                                       protected void doInTransactionWithoutResult(ITransactionStatus pStatus) {
                                           try {
                                               if (loadplan) {
                                                  
                                                       // LinkedHashMap keeps insertion order for the
                                                       // load-plan variables; with this code it holds at
                                                       // most one entry, or none when executionVariableName
                                                       // is null.
                                                       Map<String, String> map = new LinkedHashMap<String, String>();
                                                       if(executionVariableName != null)
                                                       {
                                                         // The value may still be null when index 28 is
                                                         // absent, so a named variable can be stored without
                                                         // a value.
                                                         map.put(  executionVariableName,  executionVariableValue);
                                                         
                                                       }
                                                       LoadPlanStartupParameters lpParams = new LoadPlanStartupParameters(map);
                                                       // The load-plan variant takes no scenarioVersion or
                                                       // async flag; scenarioName is passed as the
                                                       // load-plan name and the Integer 4 is passed
                                                       // unchanged in both branches.
                                                       jobDefRepository.createNewJobDefinitionLoadPlan(jobDefName, scenarioName, lpParams, 
                                                                                                               new Integer(4),logicalAgentName, 
                                                                                                               contextName, runAsId, credentialMapKey);
                                                
                                            } else {
                                                // create an instance of StartupParameters - this needs to be filled based on the scenario
                                                StartupParametersBuilder varBuilder = new StartupParametersBuilder();
                                               if(executionVariableName != null)
                                               {
                                                 varBuilder.setString( executionVariableName,  executionVariableValue);
                                                 
                                               }
                                                
                                                // The scenario variant carries scenarioVersion and
                                                // the async flag read from indexes 11 and 15.
                                                jobDefRepository.createNewJobDefinition(jobDefName, scenarioName, scenarioVersion,
                                                                                                   varBuilder.toStartupParameters(), new Integer(4), logicalAgentName,contextName,
                                                                                                    runAsId, async,  credentialMapKey);
                                            }
                                              } catch (DuplicateJobDefinitionException  e) {
                                                  // Handle duplicate Job Definition (already there)
                e.printStackTrace();

                // The duplicate is reported and swallowed, so the transaction completes normally
                // and the existing definition is kept as is; changed arguments such as a different
                // scenario do not update it.
                System.out.println(MessageFormat.format(">>>>>>>>>> An ODI Job Defintion already exist with name {0}. The properties of the existing definition will be used.",
                                                                        jobDefName));
                                            }
                                        }
                                    });
            // need to get the Job Definition object in order to submit a job request.
            JobDefinition jobDef;
            try {
                // The lookup is by name and runs after the first transaction, so it returns either
                // the new definition or the one that already existed.
                jobDef = jobDefRepository.getJobDefinitionForName(jobDefName);
            } catch (JobDefinitionNotFoundException e) {
                System.out.println(MessageFormat.format("The ODI Job Defintion did not get created in MDS with name {0}",
                                                       jobDefName));
                // Wrapping in an unchecked exception ends main; the finally block still releases
                // the handle first.
                throw new RuntimeException(e.getLocalizedMessage(), e);
            }

            // Both services share the OdiInstance and scheduler used for the definitions, so
            // request ids and metadata ids refer to the same scheduler.
            final ISchedulingService schedulingService =
                new SchedulingServiceImpl(odiInstanceHandle.getOdiInstance(), enterpriseScheduler);
            final IJobRequestRepository jobReqRepository =
                new JobRequestRepositoryImpl(odiInstanceHandle.getOdiInstance(), enterpriseScheduler);

            // Submission and the status read run together in a second transaction, after both
            // definitions are committed.
            tx.execute(new TransactionCallbackWithoutResult() {
                                       @Override
                                       protected void doInTransactionWithoutResult(ITransactionStatus pStatus) {
                                           // Every path through the first try either assigns
                                           // requestId or throws, so it is definitely assigned
                                           // before the status lookup below.
                                           long requestId; //The job request to get
                                           try {
                                               // the request ends one minute from now
                                               Calendar end = Calendar.getInstance();
                                               // end is the current time plus one minute; for a
                                               // submission at 10:00 the request end passed to the
                                               // scheduler is 10:01.
                                               end.add(Calendar.MINUTE, 1);
                                               // Without setAgentLater the request uses only the
                                               // job definition and schedule ids, so agent, context
                                               // and variables come from the stored definition.
                                               if (!setAgentLater) {
                                               
                                               requestId =
                                                   schedulingService.submitJobRequest(jobDef.getMetadataObjectId(), sch.getMetadataObjectId(),
                                                                                      null, end);
                                                                   } else {
                                               
                                                                   // A fresh builder is filled from indexes 27 and 28,
                                                                   // independently of what was stored in the job
                                                                   // definition.
                                                                   StartupParametersBuilder varBuilder = new StartupParametersBuilder();
                                               varBuilder.setString(  executionVariableName,  executionVariableValue);
                                                                   
                                                                   // This overload additionally passes the logical
                                                                   // agent, context and startup parameters at
                                                                   // submission time, with two further positions left
                                                                   // null.
                                                                   requestId =
                                                                   schedulingService.submitJobRequest(jobDef.getMetadataObjectId(), sch.getMetadataObjectId(),
                                                                                      null, end, logicalAgentName, contextName, null, 
                                                                                      null, varBuilder.toStartupParameters());
                                                                   
                                                                   
                                                               }
                                               
                                           } catch (JobRequestSubmissionException e) {
                                               // The failure is logged, then rethrown as an
                                               // unchecked OdiRuntimeException that leaves execute
                                               // and main, with the handle still released.
                                               System.out.println(MessageFormat.format("Error in submitting schedule request {0}",
                                                                                      e.getLocalizedMessage()));
                                               throw new OdiRuntimeException(e.getLocalizedMessage(), e);
                                           }
                                                               try {
                                               // The returned request object is printed through
                                               // string concatenation, so the printed status text
                                               // depends on its toString.
                                               System.out.println("Request Status is : " + jobReqRepository.getJobRequestForId(requestId));
                                                               } catch (JobRequestNotFoundException e) {
                                               System.out.println(MessageFormat.format("Error in retrieving request details: {0}" ,
                                                                                       e.getLocalizedMessage()));
                                         // A request that was submitted but cannot be read back is
                                         // treated as a failure of the whole run.
                                         throw new OdiRuntimeException(e.getLocalizedMessage(), e);
                                                               }
                                       }
                                   });

        } finally {
            // Runs on success and on every exception above, so the repository connection is never
            // left open by main.
            odiInstanceHandle.release();
        }
    }

    /**
     * This method either creates a new Schedule with a given name, or gets a Schedule with that name if it already
     * exists. It executes within its own transaction on the passed in OdiInstance. It returns the Schedule instance.
     * @param pOdiInstance The odi instance to execute in.
     * @param pScheduleDefinitionRepository The schedule repository
     * @param pSchName Name of the Schedule
     * @return The Schedule instance
     */
    public static Schedule createOrGetSchedule(OdiInstance pOdiInstance,
                                               final IScheduleDefinitionRepository pScheduleDefinitionRepository,
                                               final String pSchName) {
        // Uses its own TransactionTemplate so the schedule is committed independently of any
        // caller transaction logic.
        TransactionTemplate tx = new TransactionTemplate(pOdiInstance.getTransactionManager());
        tx.execute(new TransactionCallbackWithoutResult() {
                       @Override
                       protected void doInTransactionWithoutResult(ITransactionStatus pStatus) {
                                   // need to create the Schedule
                                   try {
                                       // A minutely recurrence with interval 1 and its count set
                                       // to 1 limits the schedule to a single occurrence.
                                       Recurrence recur =
                                           new Recurrence(RecurrenceFields.FREQUENCY.MINUTELY, 1);
                                       recur.setCount(1);
                                       // The name is the caller's pSchName; the description text
                                       // is fixed for every schedule this method creates.
                                       Schedule sch = new Schedule(pSchName, "Sample schedule created from ODI SDK.", recur);
                                       // When a schedule with this name already exists the add
                                       // throws, the message is printed and the existing
                                       // definition is kept unchanged.
                                       pScheduleDefinitionRepository.addScheduleDefinition(sch);
                                   } catch (DuplicateScheduleDefinitionException e) {
                                       // Handle duplicate Schedule Definition (already there)
                                       System.out.println(MessageFormat.format(">>>>>>>>>> A Schedule Defintion already exist with name {0}. The properties of the existing definition will be used",
                                                                              pSchName));
                                   }
                           }
                   });
        // The schedule is always read back by name after the transaction, so new and pre-existing
        // schedules are returned the same way.
        Schedule schl = null;
        try {
            schl = pScheduleDefinitionRepository.getScheduleDefinitionForName(pSchName);
        } catch (ScheduleDefinitionNotFoundException e) {
            System.out.println(MessageFormat.format("The Schedule Defintion did not get created in MDS with name {0}",
                                                   pSchName));
            // A missing schedule after the create step becomes an unchecked OdiRuntimeException,
            // so callers never receive null.
            throw new OdiRuntimeException(e.getLocalizedMessage(), e);
        }
        return schl;
    }

    /**
     * Returns null only for the exact string "null"; any other input, including an actual null or
     * "NULL", is returned unchanged, so "null" gives null and "abc" gives "abc".
     */
    private static String nullIfnull(final String s)
    {
        if("null".equals(s))
        {
            return null;
        }
        return s;
        
    }

    
    
    
}

/*
 * Transaction callback that writes the agent settings held by an odiConfigAgent into the
 * repository through the ODI entity manager rather than through SQL. It looks the agent up by its
 * old name. It then either persists a new agent under the new name, or renames and updates the
 * existing one and merges it.
 */
package oracle.odi.util;

import oracle.odi.core.persistence.transaction.ITransactionStatus;
import oracle.odi.core.persistence.transaction.support.ITransactionCallback;
import oracle.odi.domain.topology.OdiPhysicalAgent;

class OdiConfigAgentClosure implements ITransactionCallback
{

    /**
     * Source of every value written; its odiInstance must be set, because both the finder and the
     * entity manager come from it.
     */
    final odiConfigAgent configAgent;

    OdiConfigAgentClosure(odiConfigAgent configAgent)
    {
        this.configAgent = configAgent;
    }

    @Override
    public Object doInTransaction(ITransactionStatus pStatus)
    {

          OdiPhysicalAgent lAgent =  configAgent.getAgentFinder().findByName(configAgent.oldAgentName);

       

        if (lAgent == null)
        {
            System.out.println("Agent " + configAgent.oldAgentName + " configuration does not exist in the repository. Hence creating...");
            lAgent = new OdiPhysicalAgent(configAgent.newAgentName);
            lAgent.setHostName(configAgent.hostName);
            // Integer.parseInt throws NumberFormatException for a non-numeric port, and that
            // exception propagates out of the transaction callback.
            lAgent.setHostPort(Integer.parseInt(configAgent.hostPort));
            lAgent.setApplicationName(configAgent.applicationName);
            lAgent.setProtocol(configAgent.protocol);
            configAgent.odiInstance.getTransactionalEntityManager().persist(lAgent);

            
            
            System.out.println("Agent creation successful");
        }
        else
        {
            // Update the existing agent
        	OdiPhysicalAgent agent = configAgent.getAgentFinder().findByName(configAgent.oldAgentName);
            System.out.println("Agent " + configAgent.oldAgentName + " configuration exists in the repository. Hence updating...");            
            // Setting the new name renames the agent when it differs from the name it was found
            // under.
            agent.setName(configAgent.newAgentName);
            agent.setHostName(configAgent.hostName);
            agent.setHostPort(Integer.parseInt(configAgent.hostPort));
            agent.setApplicationName(configAgent.applicationName);
            agent.setProtocol(configAgent.protocol);
            configAgent.odiInstance.getTransactionalEntityManager().merge(agent);


            System.out.println("Agent successfully updated");

        }
        
        // No result is needed; the effect is the persisted or merged entity.
        return null;
    }

}

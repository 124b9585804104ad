/*
 * Supplies template values for message-driven-bean deployments. It reads
 * NdMDBDeploymentEnvironmentDetails from the model to choose the vendor template directory, to
 * emit or skip template blocks by the reply setting and the request domain type, and to pick the
 * Sender/Receiver or Publisher/Subscriber style names. Each method casts the deployment
 * environment to that type, so the model must carry MDB details.
 */
package com.quarilix.server.qdeployer.filegen;

import com.quarilix.server.qdeployer.NdMDBDeploymentEnvironmentDetails;
import com.quarilix.server.qdeployer.NdQDeployerModel;
import com.quarilix.util.NdGenerator;

import java.util.Vector;

public class NdQDeployerMDBFileGeneratorImpl
    extends NdQDeployerEJBFileGeneratorImpl
{
    @Override
    protected void appendTemplateDirectories(NdQDeployerModel dep_model, Vector paths)
    {
        String base = dep_model.getDeploymentEnvironmentDirectory();
        String server = dep_model.getDeploymentCode().getDirFromServerClass();
        String vendor = ((NdMDBDeploymentEnvironmentDetails) dep_model.getDeploymentEnvironment()).getVendor();
        paths.addElement(base + "/" + server + "/vendor/" + vendor);
    }

    public String ifReplyType(NdGenerator.GeneratorSource gs, NdGenerator.CommandAttributes cattrs)
    {
        String returnVal = "";

        String checkValueS = getAttribute(cattrs.getProperty("value"), "true");
        // Boolean(String) is true only for "true" in any case, so any other text selects the false
        // branch.
        Boolean checkValue = new Boolean(checkValueS);

		String reply = ((NdMDBDeploymentEnvironmentDetails) getDeploymentDetails().getDeploymentEnvironment()).getReply();
		// The body is generated when the flag matches whether reply is exactly "true"; for
		// example, value "false" with reply "no" generates it.
		if (checkValue.booleanValue() == reply.equals("true"))
		{
			returnVal = generate(gs);
		}

		return returnVal;
    }

    public String requestDomainType(NdGenerator.CommandAttributes cattrs)
    {
        String domainType = deploymentRequestDomainType();
        String devt = cattrs.getProperty("toLower");
        // Lowercasing applies only when toLower is exactly "true".
        if (devt != null && devt.equals("true"))
        {
            domainType = domainType.toLowerCase();
        }
        return domainType;
    }

    private String deploymentRequestDomainType()
    {
        NdQDeployerModel model = getDeploymentDetails();
        NdMDBDeploymentEnvironmentDetails medd = (NdMDBDeploymentEnvironmentDetails) model.getDeploymentEnvironment();
        return medd.getRequestDomainType();
    }

    public String requestDomainTypeReceiverSubscriber()
    {
        String returnVal = "Subscriber";

        NdQDeployerModel model = getDeploymentDetails();
        NdMDBDeploymentEnvironmentDetails medd = (NdMDBDeploymentEnvironmentDetails) model.getDeploymentEnvironment();
        String domainType = medd.getRequestDomainType();
        // The comparison is case-sensitive, so "queue" gets the topic-side name, while
        // requestIsQueue ignores case.
        if (domainType.equals("Queue"))
        {
            returnVal = "Receiver";
        }

        return returnVal;
    }

    public String requestDomainTypeSenderPublisher()
    {
        String returnVal = "Publisher";

        NdQDeployerModel model = getDeploymentDetails();
        NdMDBDeploymentEnvironmentDetails medd = (NdMDBDeploymentEnvironmentDetails) model.getDeploymentEnvironment();
        String domainType = medd.getRequestDomainType();
        if (domainType.equals("Queue"))
        {
            returnVal = "Sender";
        }

        return returnVal;
    }

    public String requestDomainTypeSendPublish()
    {
        String returnVal = "publish";

        NdQDeployerModel model = getDeploymentDetails();
        NdMDBDeploymentEnvironmentDetails medd = (NdMDBDeploymentEnvironmentDetails) model.getDeploymentEnvironment();
        String domainType = medd.getRequestDomainType();
        if (domainType.equals("Queue"))
        {
            returnVal = "send";
        }

        return returnVal;
    }

    public String requestIsQueue(NdGenerator.GeneratorSource gs)
    {
        String returnVal = "";

        String domainType = deploymentRequestDomainType();
        // A domain type that is neither queue nor topic makes both requestIsQueue and
        // requestIsTopic return an empty string.
        if (domainType.toLowerCase().equals("queue"))
        {
            returnVal = generate(gs);
        }

        return returnVal;
    }

    public String requestIsTopic(NdGenerator.GeneratorSource gs)
    {
        String returnVal = "";

        String domainType = deploymentRequestDomainType();
        if (domainType.toLowerCase().equals("topic"))
        {
            returnVal = generate(gs);
        }

        return returnVal;
    }
}

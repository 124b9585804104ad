/*
 * Manages rule service session management beans on top of the service session beans of the
 * superclass, grouping them into one dispatcher per client context id, where a null id forms its
 * own group. Beans come from the configured factories when publish runs, or from
 * createRuleSessionMgmtBean, and each is added to the dispatcher for its context before its
 * publisher is published. A new dispatcher is installed through the superclass and also added as a
 * listener on the managed monitored service agent; dismounting undoes both.
 */
package com.quarilix.server.management;

import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdService;
import com.quarilix.server.local.NdLocalService;
import com.quarilix.server.management.config.NdMgmtBeanPublisherFactory;
import com.quarilix.server.management.config.NdRuleServiceSessionMgmtBeanFactory;

import java.util.Enumeration;
import java.util.Objects;
import java.util.Vector;

public abstract class NdDefaultServiceMgmtBeanRuleSessionBeanBase extends NdDefaultServiceMgmtBeanSessionBeanBase {

    private NdRuleServiceSessionMgmtBeanFactory[] ruleServiceSessionMgmtBeanFactories;
    /**
     * Holds NdRuleServiceSessionBeanDispatcher elements, at most one per client context id as
     * compared by Objects.equals; null until the first dispatcher is requested and again after all
     * are removed.
     */
    private Vector ruleServiceSessionBeanDispatchers;

    public NdDefaultServiceMgmtBeanRuleSessionBeanBase(NdServer server, NdService service, NdMgmtBeanPublisherFactory publisher) {
        super(server, service, publisher);
    }

    /**
     * The superclass publishes this bean and its configured service session beans first, so the
     * rule session beans are created after them.
     */
    public void publish() {
        super.publish();
        createConfiguredRuleSessionMgmtBeans();

    }

    /**
     * Rule dispatchers are removed before the superclass disposes.
     */
    public void dispose() {
        removeAllRuleServiceSessionBeanDispatchers();
        super.dispose();
    }

    public void createRuleSessionMgmtBean(String clientContextId) {
        NdRuleServiceSessionMgmtBeanFactory factory = new NdRuleServiceSessionMgmtBeanFactory();
        // A null or blank id becomes a null context, so " " and null both put the bean in the
        // dispatcher shared by beans without a context id.
        if (clientContextId == null || clientContextId.trim().length() == 0) {
            factory.setClientContextId(null);
        }
        else {
            factory.setClientContextId(new String[] { clientContextId });
        }
        addRuleSessionMgmtBeans(factory.newNdRuleServiceSessionManagementBean(getServer(), getService()));
    }

    public void removeAllSessionMgmtBeans() {
        removeAllRuleServiceSessionBeanDispatchers();
        super.removeAllSessionMgmtBeans();
    }

    public void deleteRuleSessionMgmtBean(NdRuleServiceSessionMgmtBean ssmb) {

        // The dispatcher is looked up by the bean's own context id; one left without beans is
        // dropped and dismounted, so no empty group stays registered as a listener.
        NdRuleServiceSessionBeanDispatcher r = findRuleServiceSessionBeanDispatcher(ssmb.getClientContextId());
        if (r != null) {
            r.removeMgmtBean(ssmb);
            if (r.isEmpty()) {
                removeRuleServiceSessionBeanDispatcher(r);
            }
        }
    }

    private NdRuleServiceSessionBeanDispatcher findRuleServiceSessionBeanDispatcher(String clientContextId) {

        NdRuleServiceSessionBeanDispatcher r = null;

        // Reads the current list directly, so it expects the list to exist. Each mismatch resets r
        // to null: with dispatchers for null and "A", looking up "B" returns null, while looking
        // up null finds the first.
        for (Enumeration beans = ruleServiceSessionBeanDispatchers.elements(); beans.hasMoreElements();) {
            r = (NdRuleServiceSessionBeanDispatcher) beans.nextElement();
            if (Objects.equals(r.getClientContextId(), clientContextId)) {
                break;
            }
            r = null;
        }

        return r;
    }

    /**
     * Unlike removeAllSessionMgmtBeans, this leaves the superclass's service session dispatchers
     * in place.
     */
    public void removeAllRuleSessionMgmtBeans() {
        removeAllRuleServiceSessionBeanDispatchers();
    }

    public String[] getRuleServiceSessionMgmtBeanNames() {
        return getServiceSessionMgmtBeanNames(ruleServiceSessionBeanDispatchers);
    }

    private void removeAllRuleServiceSessionBeanDispatchers() {
        if (ruleServiceSessionBeanDispatchers != null) {

            NdRuleServiceSessionBeanDispatcher r;

            for (Enumeration beans = ruleServiceSessionBeanDispatchers.elements(); beans.hasMoreElements();) {

                r = (NdRuleServiceSessionBeanDispatcher) beans.nextElement();
                // Beans are removed before each dispatcher is dismounted; the list is then emptied
                // and set to null so the next lookup starts a new one.
                r.removeAllMgmtBeans();
                _dismountRuleServiceSessionBeanDispatcher(r);
            }
            ruleServiceSessionBeanDispatchers.removeAllElements();
            ruleServiceSessionBeanDispatchers = null;
        }
    }

    private void removeRuleServiceSessionBeanDispatcher(NdRuleServiceSessionBeanDispatcher r) {
        synchronized (this) {
            ruleServiceSessionBeanDispatchers.removeElement(r);
            _dismountRuleServiceSessionBeanDispatcher(r);
        }
    }

    protected void _dismountRuleServiceSessionBeanDispatcher(NdRuleServiceSessionBeanDispatcher r) {
        // Removal from the agent uses a null context id array, whatever context the dispatcher was
        // installed with.
        super.dismountServiceSessionBeanDispatcher(r);
        ((NdLocalService) getService()).getManagedMonitoredServiceAgent(null).removeNdServiceAgentListener(r);
    }

    private void createConfiguredRuleSessionMgmtBeans() {
        if (getRuleServiceSessionMgmtBeanFactory() != null) {
            for (int i = 0; i < getRuleServiceSessionMgmtBeanFactory().length; i++) {
                addRuleSessionMgmtBeans(getRuleServiceSessionMgmtBeanFactory(i).newNdRuleServiceSessionManagementBean(getServer(), getService()));
            }
        }
    }

    private void addRuleSessionMgmtBeans(NdServiceSessionMgmtBean[] serviceSessionBeans) {

        for (int i = 0; i < serviceSessionBeans.length; i++) {
            getRuleServiceSessionBeanDispatcher(serviceSessionBeans[i].getClientContextId()).addMgmtBean(serviceSessionBeans[i]);
            ((NdMgmtBean) serviceSessionBeans[i]).getPublisher().publish();
        }
    }

    protected NdRuleServiceSessionBeanDispatcher getRuleServiceSessionBeanDispatcher(String clientContextId) {

        if (ruleServiceSessionBeanDispatchers == null) {
            ruleServiceSessionBeanDispatchers = new Vector();
        }

        NdRuleServiceSessionBeanDispatcher r = null;
        boolean found = false;

        // When the loop ends without a match, r still holds the last element, so the found flag,
        // not r, decides whether a new dispatcher is created.
        for (Enumeration beans = ruleServiceSessionBeanDispatchers.elements(); beans.hasMoreElements();) {
            r = (NdRuleServiceSessionBeanDispatcher) beans.nextElement();
            if (Objects.equals(r.getClientContextId(), clientContextId)) {
                found = true;
                break;
            }
        }

        if (!found) {
            r = new NdRuleServiceSessionBeanDispatcher(clientContextId);
            ruleServiceSessionBeanDispatchers.addElement(r);
            installRuleServiceSessionBeanDispatcher(r);
        }

        return r;
    }

    protected void installRuleServiceSessionBeanDispatcher(NdRuleServiceSessionBeanDispatcher r) {
        super.installServiceSessionBeanDispatcher(r);
        String[] contextIds = null;
        // The agent is fetched with a null id array for a dispatcher without context id and with a
        // one-element array otherwise.
        if (r.getClientContextId() != null) {
            contextIds = new String[1];
            contextIds[0] = r.getClientContextId();
        }
        ((NdLocalService) getService()).getManagedMonitoredServiceAgent(contextIds).addNdServiceAgentListener(r);
    }

    public void setRuleServiceSessionMgmtBeanFactory(NdRuleServiceSessionMgmtBeanFactory[] factory) {
        ruleServiceSessionMgmtBeanFactories = factory;
    }

    public NdRuleServiceSessionMgmtBeanFactory[] getRuleServiceSessionMgmtBeanFactory() {
        return ruleServiceSessionMgmtBeanFactories;
    }

    public void setRuleServiceSessionMgmtBeanFactory(int i, NdRuleServiceSessionMgmtBeanFactory factory) {
        // Needs the array set through setRuleServiceSessionMgmtBeanFactory(array) first and i
        // within its length.
        ruleServiceSessionMgmtBeanFactories[i] = factory;
    }

    public NdRuleServiceSessionMgmtBeanFactory getRuleServiceSessionMgmtBeanFactory(int i) {
        return ruleServiceSessionMgmtBeanFactories[i];
    }
}

/*
 * Keeps the service session management beans of a service, grouped into one dispatcher per client
 * context id, with null as its own group. publish runs the superclass publish and then builds
 * beans from the configured factories; createSessionMgmtBean adds beans for one given id. Each new
 * dispatcher is registered on the local service as session, question, print and user-defined event
 * listener for its context, and dismounting removes it from each of those. The protected lookup,
 * install, dismount and name helpers are reused by the rule session subclass with its own
 * dispatcher list.
 */
package com.quarilix.server.management;

import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdService;
import com.quarilix.server.local.NdLocalService;
import com.quarilix.server.management.config.NdMgmtBeanPublisherFactory;
import com.quarilix.server.management.config.NdServiceSessionMgmtBeanFactory;

import java.util.Enumeration;
import java.util.Objects;
import java.util.Vector;

public abstract class NdDefaultServiceMgmtBeanSessionBeanBase extends NdDefaultServiceMgmtBeanLoggerBase implements NdServiceMgmtBean {

    /**
     * Factories read by publish; null means none are configured.
     */
    private NdServiceSessionMgmtBeanFactory[] serviceSessionMgmtBeanFactories;

    /**
     * Holds NdServiceSessionBeanDispatcher elements, at most one per client context id as compared
     * with Objects.equals; created on first request and set to null when all dispatchers are
     * removed.
     */
    private Vector serviceSessionBeanDispatchers;

    public NdDefaultServiceMgmtBeanSessionBeanBase(NdServer server, NdService service, NdMgmtBeanPublisherFactory publisher) {
        super(server, service, publisher);
    }

    public void publish() {
        super.publish();
        createConfiguredServiceSessionMgmtBeans();
    }

    public void dispose() {
        // Dispatchers are emptied and unregistered before the superclass disposes.
        removeAllServiceSessionBeanDispatchers();
        super.dispose();
    }

    public void createSessionMgmtBean(String clientContextId) {
        NdServiceSessionMgmtBeanFactory factory = new NdServiceSessionMgmtBeanFactory();
        // Null or blank ids become a null context, so such beans share one dispatcher.
        if (clientContextId == null || clientContextId.trim().length() == 0) {
            factory.setClientContextId(null);
        }
        else {
            factory.setClientContextId(new String[] { clientContextId });
        }
        addServiceSessionMgmtBeans(factory.newNdServiceSessionManagementBean(getServer(), getService()));
    }

    public void deleteSessionMgmtBean(NdServiceSessionMgmtBean ssmb) {

        // A dispatcher left with no beans is removed and dismounted, so no empty group stays
        // registered as a listener.
        NdServiceSessionBeanDispatcher r = findServiceSessionBeanDispatcher(ssmb.getClientContextId());
        if (r != null) {
            r.removeMgmtBean(ssmb);
            if (r.isEmpty()) {
                removeServiceSessionBeanDispatcher(r);
            }
        }
    }

    private NdServiceSessionBeanDispatcher findServiceSessionBeanDispatcher(String clientContextId) {

        NdServiceSessionBeanDispatcher r = null;

        // Expects the list to exist; r is reset to null after each mismatch, so null is returned
        // when no dispatcher has the id, while a null id matches the dispatcher whose id is null.
        for (Enumeration beans = serviceSessionBeanDispatchers.elements(); beans.hasMoreElements();) {
            r = (NdServiceSessionBeanDispatcher) beans.nextElement();
            if (Objects.equals(r.getClientContextId(), clientContextId)) {
                break;
            }
            r = null;
        }

        return r;
    }

    public void removeAllSessionMgmtBeans() {
        removeAllServiceSessionBeanDispatchers();
    }

    public String[] getServiceSessionMgmtBeanNames() {
        return getServiceSessionMgmtBeanNames(serviceSessionBeanDispatchers);
    }

    protected String[] getServiceSessionMgmtBeanNames(Vector dispatchers) {

        // Returns null, not an empty array, when the list is null or empty.
        if ((dispatchers != null) && (dispatchers.size() != 0)) {

            NdServiceSessionMgmtBean[] beans = null;
            Vector vec = null;
            String[] names = null;

            // Beans are copied under the lock on this, the same monitor
            // removeServiceSessionBeanDispatcher holds; dispatchers whose getBeans returns null
            // are skipped. With two dispatchers holding two beans and one bean, vec ends with
            // three beans in list order.
            synchronized (this) {

                vec = new Vector();

                for (Enumeration enames = dispatchers.elements(); enames.hasMoreElements();) {
                    beans = ((NdServiceSessionBeanDispatcher) enames.nextElement()).getBeans();
                    if (beans == null) {
                        continue;
                    }
                    for (int i = 0; i < beans.length; i++) {
                        vec.addElement(beans[i]);
                    }
                }
            }
            if (vec != null) {
                names = new String[vec.size()];
                names = getMgmtBeanNames(vec);
            }
            return names;
        }
        return null;
    }

    private void createConfiguredServiceSessionMgmtBeans() {
        if (getServiceSessionMgmtBeanFactory() != null) {
            for (int i = 0; i < getServiceSessionMgmtBeanFactory().length; i++) {
                addServiceSessionMgmtBeans(getServiceSessionMgmtBeanFactory(i).newNdServiceSessionManagementBean(getServer(), getService()));
            }
        }
    }

    private void addServiceSessionMgmtBeans(NdServiceSessionMgmtBean[] serviceSessionBeans) {
        for (int i = 0; i < serviceSessionBeans.length; i++) {
            // Each bean goes to the dispatcher for its own context id, created if needed, before
            // its publisher publishes it.
            getServiceSessionBeanDispatcher(serviceSessionBeans[i].getClientContextId()).addMgmtBean(serviceSessionBeans[i]);
            ((NdMgmtBean) serviceSessionBeans[i]).getPublisher().publish();
        }
    }

    protected NdServiceSessionBeanDispatcher getServiceSessionBeanDispatcher(String clientContextId) {

        if (serviceSessionBeanDispatchers == null) {
            serviceSessionBeanDispatchers = new Vector();
        }

        NdServiceSessionBeanDispatcher r = null;
        boolean found = false;

        // If the loop ends without a match, r still refers to the last element, so the found flag
        // decides whether a new dispatcher is made, added and installed.
        for (Enumeration beans = serviceSessionBeanDispatchers.elements(); beans.hasMoreElements();) {
            r = (NdServiceSessionBeanDispatcher) beans.nextElement();
            if (Objects.equals(r.getClientContextId(), clientContextId)) {
                found = true;
                break;
            }
        }

        if (!found) {
            r = new NdServiceSessionBeanDispatcher(clientContextId);
            serviceSessionBeanDispatchers.addElement(r);
            installServiceSessionBeanDispatcher(r);
        }

        return r;
    }

    protected void installServiceSessionBeanDispatcher(NdServiceSessionBeanDispatcher r) {
        // The context id array is null for a dispatcher without id and holds the single id
        // otherwise; the session manager listener is added without it.
        String[] contextIds = null;
        if (r.getClientContextId() != null) {
            contextIds = new String[1];
            contextIds[0] = r.getClientContextId();
        }
        ((NdLocalService) getService()).getManagedMonitoredServiceSessionManager().addNdServiceSessionListener(r);
        ((NdLocalService) getService()).getManagedIteractiveServiceSession(contextIds).addNdServiceQuestionsListener(r);
        ((NdLocalService) getService()).getManagedMonitoredServiceSession(contextIds).addNdServicePrintListener(r);
        ((NdLocalService) getService()).getManagedMonitoredServiceSession(contextIds).addNdServiceUserDefinedEventListener(r);
    }

    private void removeAllServiceSessionBeanDispatchers() {

        if (serviceSessionBeanDispatchers != null) {

            NdServiceSessionBeanDispatcher r;

            for (Enumeration beans = serviceSessionBeanDispatchers.elements(); beans.hasMoreElements();) {

                r = (NdServiceSessionBeanDispatcher) beans.nextElement();
                // Each dispatcher drops its beans before being dismounted; the list is then
                // emptied and nulled so the next lookup starts a new one.
                r.removeAllMgmtBeans();
                dismountServiceSessionBeanDispatcher(r);
            }
            serviceSessionBeanDispatchers.removeAllElements();
            serviceSessionBeanDispatchers = null;
        }
    }

    private void removeServiceSessionBeanDispatcher(NdServiceSessionBeanDispatcher r) {
        synchronized (this) {
            serviceSessionBeanDispatchers.removeElement(r);
            dismountServiceSessionBeanDispatcher(r);
        }
    }

    /**
     * Listeners are removed from the sessions obtained with a null context id array, regardless of
     * the context the dispatcher was installed with.
     */
    protected void dismountServiceSessionBeanDispatcher(NdServiceSessionBeanDispatcher r) {
        ((NdLocalService) getService()).getManagedMonitoredServiceSessionManager().removeNdServiceSessionListener(r);
        ((NdLocalService) getService()).getManagedIteractiveServiceSession(null).removeNdServiceQuestionsListener(r);
        ((NdLocalService) getService()).getManagedMonitoredServiceSession(null).removeNdServicePrintListener(r);
        ((NdLocalService) getService()).getManagedMonitoredServiceSession(null).removeNdServiceUserDefinedEventListener(r);
    }

    public void setServiceSessionMgmtBeanFactory(NdServiceSessionMgmtBeanFactory[] factory) {
        serviceSessionMgmtBeanFactories = factory;
    }

    public NdServiceSessionMgmtBeanFactory[] getServiceSessionMgmtBeanFactory() {
        return serviceSessionMgmtBeanFactories;
    }

    public void setServiceSessionMgmtBeanFactory(int i, NdServiceSessionMgmtBeanFactory factory) {
        // Requires the array set by setServiceSessionMgmtBeanFactory(array) and i within its
        // length.
        serviceSessionMgmtBeanFactories[i] = factory;
    }

    public NdServiceSessionMgmtBeanFactory getServiceSessionMgmtBeanFactory(int i) {
        return serviceSessionMgmtBeanFactories[i];
    }
}

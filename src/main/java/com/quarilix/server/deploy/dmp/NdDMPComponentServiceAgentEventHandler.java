/*
 * Service agent event handler that forwards rule-firing events to a listener loaded by reflection,
 * so the listener class is needed only at runtime. init must run before any event arrives, since
 * it sets the listener and the two flags that control printing and forwarding.
 */
package com.quarilix.server.deploy.dmp;

import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceAgentEvent;
import com.quarilix.server.base.NdServiceAgentListener;
import com.quarilix.util.NdWrappedRuntimeException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NdDMPComponentServiceAgentEventHandler implements NdDMPServiceAgentEventHandler {

    @Override
    public void init(NdServer server,NdService service){
        loggingEnabled = NdDMPUtil.isDebugDmp();
        inDmpComponent = NdDMPUtil.isInDmpComponent();
        try {
            // Class loading, constructor lookup, construction and the setEnabled call all happen
            // here, and any reflective failure is wrapped in NdWrappedRuntimeException, so a
            // missing or mismatched listener class makes init fail.
            Class listenerClass = Class.forName("com.fico.dmp.comp.blazedmp.event.RuleFiredListener");
            Constructor<NdServiceAgentListener> listenerClassConstructor = listenerClass.getConstructor(new Class[] { NdServer.class,
                NdService.class });
            listener = listenerClassConstructor.newInstance(new Object[] { server, service });
            Method m = listenerClass.getMethod("setEnabled", new Class[] { Boolean.TYPE });
            // Passing a null target means setEnabled is a static method, which switches the
            // listener class on as a whole.
            m.invoke(null, new Object[] { Boolean.TRUE });
        } catch (ClassNotFoundException e) {
            throw new NdWrappedRuntimeException(e);
        } catch (NoSuchMethodException e) {
            throw new NdWrappedRuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new NdWrappedRuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new NdWrappedRuntimeException(e);
        } catch (InstantiationException e) {
            throw new NdWrappedRuntimeException(e);
        }
    }

    /* (non-Javadoc)
     * @see com.quarilix.server.base.NdServiceAgentListener#onServiceAgentEvent(com.quarilix.server.base.NdServiceAgentEvent)
     */
    @Override
    public void onServiceAgentEvent(NdServiceAgentEvent event) {
        // Output goes to standard output only when the debug flag was set in init.
        if (loggingEnabled){
            System.out.println("Firing rule logging event: "+event);
        }
        // Events reach the listener only inside a DMP component, even though init creates the
        // listener in every case.
        if (inDmpComponent){
            listener.onServiceAgentEvent(event);
        }
    }

    private NdServiceAgentListener listener;
    private boolean loggingEnabled;
    private boolean inDmpComponent;
}

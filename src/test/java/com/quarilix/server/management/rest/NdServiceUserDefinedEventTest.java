/*
 * Round-trips a REST user-defined event through JSON and checks how its user data is rebuilt. The
 * event carries the data together with its class name, and getUserData loads that class again when
 * it is read. A class named in JSON that did not come from an event built in this process is
 * refused.
 */
package com.quarilix.server.management.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quarilix.server.base.NdServerId;
import com.quarilix.server.base.NdServiceId;
import com.quarilix.server.deploy.webservice.java.rest.NdRESTUtil;
import com.quarilix.util.NdWrappedRuntimeException;

import org.junit.jupiter.api.Test;

/** The REST form of a user-defined event: its user data comes back as its own class from JSON. */
class NdServiceUserDefinedEventTest
{
    @Test
    void userDataReadBackFromJsonIsOfItsOriginalClass() throws Exception
    {
        Quote quote = new Quote();
        quote.customer = "Ada";
        quote.quantity = 12;
        // The REST event is built by wrapping the base event, which holds the service id, event
        // type, message and the quote as user data.
        NdServiceUserDefinedEvent event = new NdServiceUserDefinedEvent(new com.quarilix.server.base.NdServiceUserDefinedEvent(
            new NdServiceId(new NdServerId("Pricing"), "Pricing"), null, null, "Quote", "priced", quote));

        // The object is serialized with toJSON and parsed back with fromJSON, so every field shown
        // afterwards has passed through JSON text.
        NdServiceUserDefinedEvent read = NdRESTUtil.fromJSON(NdRESTUtil.toJSON(event), NdServiceUserDefinedEvent.class);

        Quote data = assertInstanceOf(Quote.class, read.getUserData());
        assertEquals("Ada", data.customer);
        assertEquals(12, data.quantity);
        // The expected text joins the event type, the message and, in parentheses, the user data's
        // own toString, which is "customer x quantity".
        assertEquals("Quote: priced (Ada x 12)", read.toString());
    }

    @Test
    void userDataIsLoadedBackOnlyAsAClassThatThisProcessSent() throws Exception
    {
        // This JSON is written by hand and names Order, a class that is on the class path but was
        // never sent as user data by this process.
        String json = "{\"eventType\":\"Quote\",\"message\":\"priced\",\"userData\":{\"customer\":\"Ada\",\"quantity\":12},"
            + "\"userDataClassName\":\"" + Order.class.getName() + "\"}";

        NdServiceUserDefinedEvent read = NdRESTUtil.fromJSON(json, NdServiceUserDefinedEvent.class);

        // The refusal only surfaces when getUserData is called, and it comes wrapped, with a
        // ClassNotFoundException as its source.
        NdWrappedRuntimeException e = assertThrows(NdWrappedRuntimeException.class, read::getUserData);
        assertInstanceOf(ClassNotFoundException.class, e.getSourceThrowable());
    }

    public static class Order
    {
        public String customer;
        public int quantity;
    }

    public static class Quote
    {
        public String customer;
        public int quantity;

        @Override
        public String toString()
        {
            return customer + " x " + quantity;
        }
    }
}

package com.quarilix.server.deploy.com;

import com.quarilix.objects.com.NdCOMSupportException;
import com.quarilix.objects.com.ms.VariantConverter;
import com.ms.com.Dispatch;
import com.ms.com.IUnknown;
import com.ms.com._Guid;

import java.util.Hashtable;

/**
 * Creates NdComWrappers around Java objects. This class maintains an internal mapping
 * from Java Class to the _Guid of the COM class that wraps instances of it, and caches
 * the lookups made for concrete classes.
 */
public class ComWrapperFactory {

    ComWrapperFactory() {
    }

    /**
     * Register the COM class id used to wrap instances of the given class.
     */
    void register(Class wrappedClass, _Guid guid) {
        // A later registration for the same class replaces the earlier id.
        guidByClass.put(wrappedClass, guid);
        // Cached lookups may have resolved a subclass to a superclass id; clearing them lets a
        // new, closer registration take effect.
        guidCache.clear();
    }

    /**
     * Wrap an object with an NdComWrapper. The return value
     * should also be a wrapper on the same object.
     * @param obj the object to wrap.
     */
    public NdComWrapper wrap(Object obj)
                    throws NdComWrapperRuntimeException, ClassCastException {
        if (obj == null) {
            return null;
        }
        // The lookup walks superclasses only, so registered interfaces are never matched here.
        Class cls = obj.getClass();
        _Guid guid = (_Guid)guidCache.get(cls);
        // For example, with only Throwable registered, a RuntimeException is checked as
        // RuntimeException, then Exception, then Throwable, and RuntimeException is then cached to
        // the Throwable id.
        while (guid == null && cls != null) {
            guid = (_Guid)guidByClass.get(cls);
            if (guid != null) {
                // Save the class -> guid in order to speed up accessing
                guidCache.put(obj.getClass(), guid);
                break;
            }
            cls = cls.getSuperclass();
        }
        if (guid == null) {
            throw new NdComWrapperRuntimeException(NdStrings.formatOne(
                                "NoComWrapperRegisteredForClass", obj.getClass()));
        }
        // After a cache hit cls is still the concrete class, and after the walk it is the
        // registered ancestor; either way obj is an instance of it.
        return createWrapper(cls, guid, obj);
    }

    /**
     * Wrap an object with an NdComWrapper. The return value
     * should also be a wrapper on the same object. This object must
     * be an instance of the given "asClass".
     * @param obj the object to wrap.
     * @param asClass The given class which the object must implement.
     */
    public NdComWrapper wrapAs(Object obj, Class asClass)
                    throws NdComWrapperRuntimeException, ClassCastException {
        if (obj == null) {
            return null;
        }
        // Only the exact class is looked up: no superclass walk and no cache.
        _Guid guid = (_Guid)guidByClass.get(asClass);
        if (guid == null) {
            throw new NdComWrapperRuntimeException(NdStrings.formatOne(
                                "NoComWrapperRegisteredForClass", asClass));
        }
        return createWrapper(asClass, guid, obj);
    }

    /**
     * Creates the COM object for the id, gets its Java-side wrapper, and connects it to obj and to
     * this factory, so nested objects use the same registrations.
     */
    private NdComWrapper createWrapper(Class cls, _Guid guid, Object obj)
                    throws NdComWrapperRuntimeException, ClassCastException {

        // Throws ClassCastException when wrapAs is given an object that is not an instance of
        // asClass.
        if (!cls.isInstance(obj))
            throw new ClassCastException(NdStrings.formatTwo(
                                "CannotCreateComWrapperWithSpecifiedClass",
                                obj.getClass().getName(), cls));
        IUnknown comObj = null;
        try {
            comObj = VariantConverter.createInstance(guid);
        } catch (NdCOMSupportException x) {
            throw new NdComWrapperRuntimeException(NdStrings.formatTwo(
                                "FailedToInstantiateComWrapper", cls, obj), x);
        } catch (RuntimeException x) {
            // Runtime failures are reported the same way as COM support failures, with the cause
            // kept.
            throw new NdComWrapperRuntimeException(NdStrings.formatTwo(
                                "FailedToInstantiateComWrapper", cls, obj), x);
        }

        try {
            NdComWrapper comWrapper = (NdComWrapper)Dispatch.call(
                                                    comObj, "getComWrapper").toObject();
            comWrapper.connect(obj, this);
            return comWrapper;
        } catch (RuntimeException x) {
            // A dispatch failure, a wrong result type or a failing connect all surface as a
            // connect failure.
            throw new NdComWrapperRuntimeException(NdStrings.formatTwo(
                                "FailedToConnectComWrapper", cls, obj), x);
        }
    }

    private Hashtable guidByClass = new Hashtable();
    private Hashtable guidCache = new Hashtable();
}

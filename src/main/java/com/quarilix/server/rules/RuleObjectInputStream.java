/*
 * Decodes a tagged encoding of rule objects from a stream, using the base stream's primitive and
 * object reads. Each value starts with a negative integer code. readObjectByCode dispatches on
 * that code to readers that resolve external classes, methods and properties through the import
 * context, or that rebuild arrays and Externalizable instances. The public typed readers accept
 * only the codes that fit their result type and map -1 to null. New arrays and externalizables are
 * appended to two lists, so that later back-reference codes (-19, -17) can fetch them by index.
 * resetState empties those lists and the object table; the constructor, WjHBtHH and close all call
 * it.
 */
package com.quarilix.server.rules;

import com.quarilix.engines.rules.WjHBtKK;
import com.quarilix.engines.rules.WjHBxqK;
import com.quarilix.engines.rules.WjHCaIY;
import com.quarilix.objects.base.NdAmbiguousMethodException;
import com.quarilix.objects.base.NdClassImportException;
import com.quarilix.objects.base.NdEnvironment;
import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalClassMapper;
import com.quarilix.objects.base.NdExternalCollectionClass;
import com.quarilix.objects.base.NdExternalEnumerationClass;
import com.quarilix.objects.base.NdExternalIndexedProperty;
import com.quarilix.objects.base.NdExternalMethod;
import com.quarilix.objects.base.NdExternalProperty;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.objects.base.NdExternalValueProperty;
import com.quarilix.objects.base.NdTypeConverter;
import com.quarilix.objects.base.WjHztVD;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.java2.NdDefaultClassLoadingContext;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdClassLoadingContextProvider;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedClassNotFoundException;
import com.quarilix.util.NdWrappedIOException;
import com.quarilix.util.NdWrappedRuntimeException;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InputStream;
import java.io.NotSerializableException;
import java.io.ObjectStreamClass;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.lang.reflect.Array;
import java.util.Hashtable;
import java.util.Vector;

public class RuleObjectInputStream extends WjHBtKK implements WjHBxqK {

    /**
     * Exposed through WjHBtDD; resetState replaces it with a new empty table rather than clearing
     * it.
     */
    private Hashtable cache;
    /**
     * Filled by WjHBtII with a count-prefixed run of values. It is null before that and after
     * every reset.
     */
    private Object[] objectTable;
    /**
     * Passed to lookupMethod when resolving methods. It is created once in the constructor and
     * survives resets.
     */
    private NdExternalClassMapper classMapper;
    /**
     * Holds the import context. getImportContext casts it to WjHCaIY, so storing any other kind of
     * object through WjHBtzV makes later class lookups fail with ClassCastException.
     */
    private Object contextObject;
    /**
     * Externalizable instances in creation order. Code -17 is followed by an index into this list,
     * so index 0 is the first externalizable created since the last reset.
     */
    private Vector externalizables;
    /**
     * Arrays in creation order. Code -19 is followed by an index into this list.
     */
    private Vector objects;
    /**
     * Used as a set, with each class mapped to itself. It records classes whose stream description
     * has already been checked, so each class's description is read at most once between resets.
     */
    private Hashtable externalizableClasses;
    /**
     * Only stored and returned here, through WjHBtGG and WjHBtFF; resetState sets it back to
     * false.
     */
    private boolean dataMode;
    /**
     * Becomes true only after WjHBtII has read every entry of the object table.
     */
    private boolean objectsRead;
    /**
     * Written by the package-private setFlag and read through WjHFxCD; unlike most state,
     * resetState leaves it alone.
     */
    private boolean flag;
    /**
     * Captured once per instance. When set, every public reader prints the stack trace of a
     * failure before rethrowing it unchanged.
     */
    private final boolean debugMode = NdSystemProperties.isDebugModeEnabled();
    /**
     * Lazily filled by validateExternalizableClass, using lookupClass, and then shared by all
     * instances.
     */
    static Class externalizableClass;

    /**
     * Each collection is replaced with a fresh instance instead of being cleared, so a table
     * previously handed out by WjHBtDD keeps its old contents. classMapper, contextObject and flag
     * are not touched.
     */
    private void resetState()
    {
        cache = new Hashtable();
        objectTable = null;
        dataMode = false;
        objectsRead = false;
        externalizables = new Vector();
        objects = new Vector();
        externalizableClasses = new Hashtable();
    }

    /**
     * Resolves a descriptor through the import context. An import failure is wrapped in
     * NdWrappedClassNotFoundException and a null result becomes a ClassNotFoundException, so
     * callers never receive null.
     */
    private NdExternalClass findExternalClass(NdExternalTypeDescriptor descriptor)
        throws ClassNotFoundException
    {
        NdExternalClass nec;
        try
        {
            nec = getImportContext().WjHCaHX(descriptor);
        }
        catch(NdClassImportException e)
        {
            throw new NdWrappedClassNotFoundException(NdStrings.SiPpkVR("UnableToFindExternalClass", WjHztVD.WjHztSA(descriptor)), e);
        }
        if(nec == null)
            throw new ClassNotFoundException(NdStrings.SiPpkVR("UnableToFindExternalClass", WjHztVD.WjHztSA(descriptor)));
        else
            return nec;
    }

    // Checks that the stream's class description matches the local class, including its externalizable superclasses.
    private void validateExternalizableClass(Class c)
        throws IOException, ClassNotFoundException, OptionalDataException
    {
        // A class already checked consumes nothing from the stream, so the writer must likewise
        // omit the description on repeats, or the stream falls out of step.
        if(externalizableClasses.containsKey(c))
            return;
        // A description must begin with the marker -20; any other value is treated as corruption.
        switch(readInt())
        {
        default:
            throw streamCorrupted();

        case -20:
            // lookup returns null for a class that is not Serializable, which is reported before
            // anything more is read.
            ObjectStreamClass osc = ObjectStreamClass.lookup(c);
            if(osc == null)
                throw new NotSerializableException(NdStrings.SiPpkVR("ClassNotSerializable", c.getName()));
            long serialVersionUID = osc.getSerialVersionUID();
            // The stream holds the class name and then the serialVersionUID. Both must match the
            // local class exactly.
            String s = (String)readObject();
            String name = c.getName();
            if(!name.equals(s))
                throw new IOException(NdStrings.SiPpkWS("IncompatibleExternalizableClassNames", s, name));
            long readLong = readLong();
            if(readLong != serialVersionUID)
                throw new IOException(NdStrings.SiPpkXT("IncompatibleSerialVersionUID", s, Long.toString(readLong), Long.toString(serialVersionUID)));
            // Name of the writer's externalizable superclass, or null if it had none.
            String s1 = (String)readObject();
            Class c1;
            if(s1 == null)
                c1 = null;
            else
                c1 = NdDefaultClassLoadingContext.classForName(getImportContext(), s1);
            Class superclass = c.getSuperclass();
            Class c2;
            // c2 is the local superclass only when that superclass itself implements
            // Externalizable. The Externalizable class object is looked up by name once and cached
            // in the static field.
            if(NdBaseObject.isAssignableFrom(externalizableClass == null ? (externalizableClass = lookupClass("java.io.Externalizable")) : externalizableClass, superclass))
                c2 = superclass;
            else
                c2 = null;
            // Both sides must agree on whether an externalizable superclass exists at all.
            if(c1 == null && c2 != null || c1 != null && c2 == null)
                throw new IOException(NdStrings.SiPpkVR("IncompatibleExternalizableSuperclass", s));
            if(c1 != null && c2 != null)
            {
                if(!c1.getName().equals(c2.getName()))
                    throw new IOException(NdStrings.SiPpkXT("IncompatibleExternalizableSuperclassNames", s, c1.getName(), c2.getName()));
                // c is recorded before recursing, and each catch below removes it again, so a
                // failed check leaves no entry behind. Example: for C extends B extends A, where
                // only A implements Externalizable directly, the stream holds -20 "C" uid "B",
                // then -20 "B" uid "A", then -20 "A" uid null.
                externalizableClasses.put(c, c);
                try
                {
                    // The superclass description follows immediately in the stream and goes
                    // through the same checks.
                    validateExternalizableClass(c2);
                }
                catch(IOException e)
                {
                    externalizableClasses.remove(c);
                    throw e;
                }
                catch(ClassNotFoundException e)
                {
                    externalizableClasses.remove(c);
                    throw e;
                }
                catch(RuntimeException e)
                {
                    externalizableClasses.remove(c);
                    throw e;
                }
            } else
            {
                // With no externalizable superclass on either side, the class is accepted and
                // nothing further is read.
                externalizableClasses.put(c, c);
            }
            break;
        }
    }

    /**
     * Mapper handed to lookupMethod. Only getExternalClassForImplementation does real work: it
     * resolves through the enclosing stream's current import context and rethrows import failures
     * as NdWrappedRuntimeException. The other methods return null.
     */
    private final class ExternalClassMapperImpl
        implements NdExternalClassMapper
    {

        public NdEnvironment getEnvironment()
        {
            return null;
        }

        public NdExternalClass getExternalClassForImplementation(NdExternalTypeDescriptor descriptor)
        {
            try
            {
                return RuleObjectInputStream.this.getImportContext().WjHCaHX(descriptor);
            }
            catch(NdClassImportException e)
            {
                throw new NdWrappedRuntimeException(e);
            }
        }

        public NdExternalClass getExternalClass(String s)
        {
            return null;
        }

        public Object getInternalInfo(NdExternalClass nec)
        {
            return null;
        }

        public NdTypeConverter getTypeConverter()
        {
            return null;
        }

        private ExternalClassMapperImpl()
        {
            super();
        }

    }

    /**
     * Single factory for corruption failures, which a subclass can override to supply its own
     * exception.
     */
    protected StreamCorruptedException streamCorrupted()
    {
        return new StreamCorruptedException();
    }

    // Returns false for a null marker (-1), true for the expected code, and fails on anything else.
    private boolean readOptionalMarker(int i)
        throws IOException
    {
        int j;
        j = readInt();
        if(j == -1)
            return false;
        if(j == i)
            return true;
        throw streamCorrupted();
    }

    /**
     * The typed readers read their codes through this hook and readOptionalTypeCode, so overriding
     * them changes only those readers. WjHBtzZ calls readInt directly.
     */
    protected int readTypeCode()
        throws IOException
    {
        return readInt();
    }

    protected boolean readOptionalTypeCode(int i)
        throws IOException
    {
        return readOptionalMarker(i);
    }

    /**
     * Static so that it can be evaluated inside the super call. A null import context yields null;
     * a non-null one must also implement NdClassLoadingContextProvider, or the cast fails.
     */
    private static NdClassLoadingContext classLoadingContextOf(WjHCaIY importContext)
    {
        NdClassLoadingContext context = null;
        if(importContext != null)
            context = ((NdClassLoadingContextProvider)importContext).getClassLoadingContext();
        return context;
    }

    /**
     * State is reset and the import context is stored before the mapper is built, because the
     * mapper and every lookup go through getImportContext.
     */
    public RuleObjectInputStream(InputStream stream, WjHCaIY importContext)
        throws IOException, StreamCorruptedException
    {
        super(stream, classLoadingContextOf(importContext));
        resetState();
        WjHBtzV(importContext);
        classMapper = new ExternalClassMapperImpl();
    }

    // Returns the context object.
    public Object WjHBtzU()
    {
        return contextObject;
    }

    // Sets the context object.
    public void WjHBtzV(Object obj)
    {
        contextObject = obj;
    }

    protected WjHCaIY getImportContext()
    {
        return (WjHCaIY)WjHBtzU();
    }

    /**
     * Codes handled: -19 array back-reference, -18 new array, -17 externalizable back-reference,
     * -16 new externalizable, -15 to -7 external classes and members, -41 is-contained property,
     * -2 delegated to NdDotNETLib.readObjectHelper, and -1 null. Everything else is corruption,
     * including -3 to -6 and the class-description marker -20.
     */
    protected Object readObjectByCode(int i)
        throws IOException, ClassNotFoundException, OptionalDataException
    {
        Object obj;
        switch(i)
        {
        default:
            throw streamCorrupted();

        case -19:
            obj = readCachedObject();
            break;

        case -18:
            obj = readNewArray();
            break;

        case -17:
            obj = readExternalizableReference();
            break;

        case -16:
            obj = readNewExternalizable();
            break;

        case -15:
            obj = readValueProperty();
            break;

        case -14:
            obj = readExternalProperty();
            break;

        case -13:
            obj = readCollectionEnumerationMethod();
            break;

        case -12:
            obj = readCollectionContainsMethod();
            break;

        case -11:
            obj = readEnumerationHasNextMethod();
            break;

        case -10:
            obj = readEnumerationNextMethod();
            break;

        case -9:
            obj = readPropertyMethod();
            break;

        case -8:
            obj = readExternalMethod();
            break;

        case -7:
            obj = readExternalClass();
            break;

        case -1:
            obj = null;
            break;

        case -2:
            obj = NdDotNETLib.readObjectHelper(this);
            break;

        case -41: 
            obj = readCollectionIsContainedProperty();
            break;
        }
        return obj;
    }

    /**
     * The index is taken as written; an index outside the list makes Vector.elementAt throw
     * ArrayIndexOutOfBoundsException, which is a runtime exception rather than an IOException.
     */
    protected Externalizable readExternalizableReference()
        throws IOException, ClassNotFoundException, OptionalDataException
    {
        int i = readInt();
        return (Externalizable)externalizables.elementAt(i);
    }

    /**
     * Layout: the class name as an object, followed by whatever the instance's readExternal
     * consumes. The class is loaded through the import context and must implement Externalizable;
     * null from classForName is reported the same way as a wrong type.
     */
    protected Externalizable readNewExternalizable()
        throws IOException, ClassNotFoundException, OptionalDataException
    {
        String s = (String)readObject();
        Class c = NdDefaultClassLoadingContext.classForName(getImportContext(), s);
        if(c == null || !Externalizable.class.isAssignableFrom(c))
            throw new IOException(NdStrings.SiPpkVR("UnableToCastToExternalizable", s));
        Externalizable externalizable;
        try
        {
            // Class.newInstance needs an accessible no-argument constructor. Each reflective
            // failure is rethrown as NdWrappedIOException.
            externalizable = (Externalizable)c.newInstance();
        }
        catch(SecurityException e)
        {
            throw new NdWrappedIOException(e);
        }
        catch(IllegalAccessException e)
        {
            throw new NdWrappedIOException(e);
        }
        catch(InstantiationException e)
        {
            throw new NdWrappedIOException(e);
        }
        catch(NoSuchMethodError e)
        {
            throw new NdWrappedIOException(NdStrings.SiPpkVR("UnableToInstantiateExternalizable", s), e);
        }
        catch(ClassCastException e)
        {
            throw new NdWrappedIOException(NdStrings.SiPpkVR("UnableToCastToExternalizable", s), e);
        }
        // Registering before readExternal lets data nested inside this object refer back to it
        // with code -17 and its index, receiving the partly read instance.
        externalizables.addElement(externalizable);
        externalizable.readExternal(this);
        return externalizable;
    }

    // Reads an externalizable object: a back reference, a new instance, a plain serialized object or null.
    public Externalizable WjHBtzW()
        throws IOException, ClassNotFoundException, OptionalDataException
    {
        Externalizable ret;
        try
        {
            Externalizable externalizable;
            switch(readTypeCode())
            {
            case -18:
            case -15:
            case -14:
            case -13:
            case -12:
            case -11:
            case -10:
            case -9:
            case -8:
            case -7:
            case -6:
            case -5:
            case -4:
            case -3:
            default:
                throw streamCorrupted();

            case -2:
                // Code -2 here goes to the base stream's readObject, not to the helper used by
                // readObjectByCode, and the result is cast to Externalizable.
                externalizable = (Externalizable)readObject();
                break;

            case -1:
                externalizable = null;
                break;

            case -17:
                externalizable = readExternalizableReference();
                break;

            case -16:
                externalizable = readNewExternalizable();
                break;
            }
            ret = externalizable;
        }
        catch(RuntimeException e)
        {
            if(debugMode)
                e.printStackTrace();
            throw e;
        }
        catch(ClassNotFoundException e)
        {
            if(debugMode)
                e.printStackTrace();
            throw e;
        }
        catch(IOException e)
        {
            if(debugMode)
                e.printStackTrace();
            throw e;
        }
        return ret;
    }

    protected Object readCachedObject()
        throws IOException, ClassNotFoundException, OptionalDataException
    {
        // Only arrays are added to objects here, so this code yields one of the arrays created
        // earlier.
        int i = readInt();
        return objects.elementAt(i);
    }

    /**
     * Layout: the component class name, the length, and then one tagged value per element.
     * Example: "java.lang.String", 2, -1, -1 gives a two-element array of nulls.
     */
    protected Object readNewArray()
        throws IOException, ClassNotFoundException, OptionalDataException
    {
        String s = (String)readObject();
        Class c = NdDefaultClassLoadingContext.classForName(getImportContext(), s);
        int i = readInt();
        Object obj;
        try
        {
            // A negative length surfaces as NdWrappedIOException instead of
            // NegativeArraySizeException.
            obj = Array.newInstance(c, i);
        }
        catch(SecurityException e)
        {
            throw new NdWrappedIOException(e);
        }
        catch(NegativeArraySizeException e)
        {
            throw new NdWrappedIOException(e);
        }
        // The array is registered before its elements are read, so an element written as -19 with
        // this array's index refers to the array itself.
        objects.addElement(obj);
        for(int j = 0; j < i; j++)
            Array.set(obj, j, WjHBtzZ());

        return obj;
    }

    // Reads an array (new or back reference), a plain serialized object or null.
    public Object WjHBtzX()
        throws IOException, ClassNotFoundException, OptionalDataException
    {
        Object obj;
        try
        {
            Object obj1;
            switch(readTypeCode())
            {
            case -17:
            case -16:
            case -15:
            case -14:
            case -13:
            case -12:
            case -11:
            case -10:
            case -9:
            case -8:
            case -7:
            case -6:
            case -5:
            case -4:
            case -3:
            default:
                throw streamCorrupted();

            case -2:
                obj1 = readObject();
                break;

            case -18:
                obj1 = readNewArray();
                break;

            case -1:
                obj1 = null;
                break;

            case -19:
                obj1 = readCachedObject();
                break;
            }
            obj = obj1;
        }
        catch(RuntimeException e)
        {
            if(debugMode)
                e.printStackTrace();
            throw e;
        }
        catch(ClassNotFoundException e)
        {
            if(debugMode)
                e.printStackTrace();
            throw e;
        }
        catch(IOException e)
        {
            if(debugMode)
                e.printStackTrace();
            throw e;
        }
        return obj;
    }

    /**
     * The descriptor is decoded by the same helper used for code -2 and then resolved. Every
     * member reader below starts with this step.
     */
    protected NdExternalClass readExternalClass()
        throws IOException, ClassNotFoundException, OptionalDataException
    {
        return findExternalClass((NdExternalTypeDescriptor)NdDotNETLib.readObjectHelper(this));
    }

    // Reads an external class, or null.
    public NdExternalClass WjHBtzY()
        throws IOException, ClassNotFoundException, OptionalDataException
    {
        NdExternalClass nec;
        try
        {
            // Only -1 or -7 is accepted here; any other code is corruption.
            nec = readOptionalTypeCode(-7) ? readExternalClass() : null;
        }
        catch(RuntimeException e)
        {
            if(debugMode)
                e.printStackTrace();
            throw e;
        }
        catch(ClassNotFoundException e)
        {
            if(debugMode)
                e.printStackTrace();
            throw e;
        }
        catch(IOException e)
        {
            if(debugMode)
                e.printStackTrace();
            throw e;
        }
        return nec;
    }

    /**
     * Layout: class descriptor, method name, and an array of parameter type descriptors.
     * Ambiguous, absent and null lookups all produce the same message, which includes the
     * parameter count.
     */
    protected NdExternalMethod readExternalMethod()
        throws IOException, ClassNotFoundException, OptionalDataException
    {
        NdExternalClass nec = readExternalClass();
        String s = (String)readObject();
        NdExternalTypeDescriptor descriptors[] = (NdExternalTypeDescriptor[])(NdExternalTypeDescriptor[])readObject();
        NdExternalMethod nem;
        try
        {
            nem = nec.lookupMethod(classMapper, s, descriptors);
        }
        catch(NdAmbiguousMethodException e)
        {
            throw new NdWrappedIOException(NdStrings.SiPpkXT("UnableToFindMatchingExternalMethod", nec.getName(), s, Integer.toString(descriptors.length)), e);
        }
        catch(NoSuchMethodException e)
        {
            throw new NdWrappedIOException(NdStrings.SiPpkXT("UnableToFindMatchingExternalMethod", nec.getName(), s, Integer.toString(descriptors.length)), e);
        }
        if(nem == null)
            throw new IOException(NdStrings.SiPpkXT("UnableToFindMatchingExternalMethod", nec.getName(), s, Integer.toString(descriptors.length)));
        else
            return nem;
    }

    /**
     * The property is a full tagged value read by WjHBtBB, followed by a boolean: true selects the
     * read method, false the write method. A missing accessor is reported as an IOException.
     */
    protected NdExternalMethod readPropertyMethod()
        throws IOException, ClassNotFoundException, OptionalDataException
    {
        NdExternalProperty nep = WjHBtBB();
        boolean flag = readBoolean();
        NdExternalMethod nem;
        if(flag)
            nem = nep.getReadMethod();
        else
            nem = nep.getWriteMethod();
        if(nem == null)
        {
            if(flag)
                throw new IOException(NdStrings.SiPpkWS("UnableToFindPropertyReadMethod", nep.getDeclaringClass().getName(), nep.getName()));
            else
                throw new IOException(NdStrings.SiPpkWS("UnableToFindPropertyWriteMethod", nep.getDeclaringClass().getName(), nep.getName()));
        } else
        {
            return nem;
        }
    }

    /**
     * The class is used as an enumeration unless it is a collection class that is not also an
     * enumeration class; in that case its enumeration class is used. A class of neither kind fails
     * the cast with ClassCastException.
     */
    protected NdExternalMethod readEnumerationNextMethod()
        throws IOException, ClassNotFoundException, OptionalDataException
    {
        NdExternalClass nec = readExternalClass();
        NdExternalEnumerationClass neec;
        if((nec instanceof NdExternalEnumerationClass) || !(nec instanceof NdExternalCollectionClass))
            neec = (NdExternalEnumerationClass)nec;
        else
            neec = ((NdExternalCollectionClass)nec).getEnumerationClass();
        NdExternalMethod nextMethod = neec.getNextMethod();
        if(nextMethod == null)
            throw new IOException(NdStrings.SiPpkVR("UnableToFindEnumerationNextMethod", nec.getName()));
        else
            return nextMethod;
    }

    /**
     * Uses the same enumeration-class choice as readEnumerationNextMethod, but returns the
     * has-next method.
     */
    protected NdExternalMethod readEnumerationHasNextMethod()
        throws IOException, ClassNotFoundException, OptionalDataException
    {
        NdExternalClass nec = readExternalClass();
        NdExternalEnumerationClass neec;
        if((nec instanceof NdExternalEnumerationClass) || !(nec instanceof NdExternalCollectionClass))
            neec = (NdExternalEnumerationClass)nec;
        else
            neec = ((NdExternalCollectionClass)nec).getEnumerationClass();
        NdExternalMethod hasNextMethod = neec.getHasNextMethod();
        if(hasNextMethod == null)
            throw new IOException(NdStrings.SiPpkVR("UnableToFindEnumerationHasNextMethod", nec.getName()));
        else
            return hasNextMethod;
    }

    /**
     * The class must be a collection class. Its contains method is the read method of the
     * is-contained indexed property, and a missing property or missing read method both raise the
     * same IOException.
     */
    protected NdExternalMethod readCollectionContainsMethod()
        throws IOException, ClassNotFoundException, OptionalDataException
    {
        NdExternalClass nec = readExternalClass();
        NdExternalIndexedProperty property = ((NdExternalCollectionClass)nec).getIsContainedProperty();
        NdExternalMethod nem = property == null ? null : property.getReadMethod();
        if(nem == null)
            throw new IOException(NdStrings.SiPpkVR("UnableToFindCollectionContainsMethod", nec.getName()));
        else
            return nem;
    }

    /**
     * Returns the is-contained property itself (code -41) rather than its read method, failing if
     * the collection has none.
     */
    protected NdExternalIndexedProperty readCollectionIsContainedProperty()
        throws IOException, ClassNotFoundException, OptionalDataException
    {
        NdExternalClass nec = readExternalClass();
        NdExternalIndexedProperty property = ((NdExternalCollectionClass)nec).getIsContainedProperty();
        if(property == null)
            throw new IOException(NdStrings.SiPpkVR("UnableToFindCollectionIsContainedProperty", nec.getName()));
        else
            return property;
    }

    /**
     * The class must be a collection class. A missing enumeration method is reported as an
     * IOException.
     */
    protected NdExternalMethod readCollectionEnumerationMethod()
        throws IOException, ClassNotFoundException, OptionalDataException
    {
        NdExternalClass nec = readExternalClass();
        NdExternalMethod enumerationMethod = ((NdExternalCollectionClass)nec).getEnumerationMethod();
        if(enumerationMethod == null)
            throw new IOException(NdStrings.SiPpkVR("UnableToFindCollectionEnumerationMethod", nec.getName()));
        else
            return enumerationMethod;
    }

    // Reads a type code and the value it announces.
    public Object WjHBtzZ()
        throws IOException, ClassNotFoundException, OptionalDataException
    {
        Object ret;
        try
        {
            // The code is read with readInt rather than readTypeCode, so the set of accepted codes
            // is exactly the one in readObjectByCode.
            ret = readObjectByCode(readInt());
        }
        catch(RuntimeException e)
        {
            if(debugMode)
                e.printStackTrace();
            throw e;
        }
        catch(ClassNotFoundException e)
        {
            if(debugMode)
                e.printStackTrace();
            throw e;
        }
        catch(IOException e)
        {
            if(debugMode)
                e.printStackTrace();
            throw e;
        }
        return ret;
    }

    // Reads an external method, or null.
    public NdExternalMethod WjHBtAA()
        throws IOException, ClassNotFoundException, OptionalDataException
    {
        NdExternalMethod nem;
        try
        {
            NdExternalMethod nem1;
            // Accepts only the method codes -8 to -13 and -1.
            switch(readTypeCode())
            {
            case -18:
            case -17:
            case -15:
            case -14:
            case -7:
            case -6:
            case -5:
            case -4:
            case -3:
            case -2:
            default:
                throw streamCorrupted();

            case -13: 
                nem1 = readCollectionEnumerationMethod();
                break;

            case -12: 
                nem1 = readCollectionContainsMethod();
                break;

            case -11: 
                nem1 = readEnumerationHasNextMethod();
                break;

            case -10: 
                nem1 = readEnumerationNextMethod();
                break;

            case -9: 
                nem1 = readPropertyMethod();
                break;

            case -8: 
                nem1 = readExternalMethod();
                break;

            case -1: 
                nem1 = null;
                break;
            }
            nem = nem1;
        }
        catch(RuntimeException e)
        {
            if(debugMode)
                e.printStackTrace();
            throw e;
        }
        catch(ClassNotFoundException e)
        {
            if(debugMode)
                e.printStackTrace();
            throw e;
        }
        catch(IOException e)
        {
            if(debugMode)
                e.printStackTrace();
            throw e;
        }
        return nem;
    }

    /**
     * Layout: class descriptor, property name, and a boolean. false looks up an instance property
     * and true a static property; each has its own error message.
     */
    protected NdExternalProperty readExternalProperty()
        throws IOException, ClassNotFoundException, OptionalDataException
    {
        NdExternalClass nec = readExternalClass();
        String s = (String)readObject();
        NdExternalProperty nep;
        if(!readBoolean())
        {
            nep = nec.lookupProperty(s);
            if(nep == null)
                throw new IOException(NdStrings.SiPpkWS("UnableToFindExternalProperty", nec.getName(), s));
        } else
        {
            nep = nec.lookupStaticProperty(s);
            if(nep == null)
                throw new IOException(NdStrings.SiPpkWS("UnableToFindStaticExternalProperty", nec.getName(), s));
        }
        return nep;
    }

    /**
     * Only a class descriptor follows; the result is that class's value property.
     */
    protected NdExternalValueProperty readValueProperty()
        throws IOException, ClassNotFoundException, OptionalDataException
    {
        NdExternalClass nec = readExternalClass();
        NdExternalValueProperty envp = nec.lookupValueProperty();
        if(envp == null)
            throw new IOException(NdStrings.SiPpkVR("UnableToFindExternalValueProperty", nec.getName()));
        else
            return envp;
    }

    // Reads an external property, or null.
    public NdExternalProperty WjHBtBB()
        throws IOException, ClassNotFoundException, OptionalDataException
    {
        Object obj;
        try
        {
            Object obj1;
            // Accepts -14, -15, -41 and -1. Each branch produces a property object, which is cast
            // to NdExternalProperty on return.
            switch(readTypeCode())
            {
            case -17:
            case -16:
            case -13:
            case -12:
            case -11:
            case -10:
            case -9:
            case -8:
            case -7:
            case -6:
            case -5:
            case -4:
            case -3:
            case -2:
            default:
                throw streamCorrupted();

            case -14:
                obj1 = readExternalProperty();
                break;

            case -15:
                obj1 = readValueProperty();
                break;

            case -1:
                obj1 = null;
                break;

            case -41: 
                obj1 = readCollectionIsContainedProperty();
                break;
            }
            obj = obj1;
        }
        catch(RuntimeException e)
        {
            if(debugMode)
                e.printStackTrace();
            throw e;
        }
        catch(ClassNotFoundException e)
        {
            if(debugMode)
                e.printStackTrace();
            throw e;
        }
        catch(IOException e)
        {
            if(debugMode)
                e.printStackTrace();
            throw e;
        }
        return (NdExternalProperty)obj;
    }

    // Reads an external value property, or null.
    public NdExternalValueProperty WjHBtCC()
        throws IOException, ClassNotFoundException, OptionalDataException
    {
        NdExternalValueProperty envp;
        try
        {
            // Only -1 or -15 is accepted here.
            envp = readOptionalTypeCode(-15) ? readValueProperty() : null;
        }
        catch(RuntimeException e)
        {
            if(debugMode)
                e.printStackTrace();
            throw e;
        }
        catch(ClassNotFoundException e)
        {
            if(debugMode)
                e.printStackTrace();
            throw e;
        }
        catch(IOException e)
        {
            if(debugMode)
                e.printStackTrace();
            throw e;
        }
        return envp;
    }

    /**
     * Returns the value last given to setFlag; resets do not change it.
     */
    public boolean WjHFxCD()
    {
        return flag;
    }

    void setFlag(boolean flag)
    {
        this.flag = flag;
    }

    /**
     * Returns the live table, so callers see the table created by the most recent reset.
     */
    public Hashtable WjHBtDD()
    {
        return cache;
    }

    /**
     * Returns the stored array itself rather than a copy; it is null until WjHBtII runs.
     */
    public Object[] WjHBtEE()
    {
        return objectTable;
    }

    // Whether the object table has been read.
    public boolean WjHPEQM()
    {
        return objectsRead;
    }

    /**
     * Reports the mode last set through WjHBtGG; this class does not otherwise consult it.
     */
    public boolean WjHBtFF()
    {
        return dataMode;
    }

    public void WjHBtGG(boolean flag)
    {
        dataMode = flag;
    }

    // Clears all reading state.
    public void WjHBtHH()
    {
        resetState();
    }

    // Reads the object table: a count followed by that many values.
    public void WjHBtII()
        throws IOException, OptionalDataException, ClassNotFoundException
    {
        try
        {
            // The array is assigned before any entry is read, so a failure part way leaves WjHBtEE
            // showing a partly filled table while objectsRead stays false. A negative count throws
            // NegativeArraySizeException. Example: 2, -1, -7 plus a descriptor gives a null entry
            // followed by the resolved class.
            int i = readInt();
            objectTable = new Object[i];
            for(int j = 0; j < i; j++)
            {
                Object obj = WjHBtzZ();
                objectTable[j] = obj;
            }

            objectsRead = true;
        }
        catch(RuntimeException e)
        {
            if(debugMode)
                e.printStackTrace();
            throw e;
        }
        catch(ClassNotFoundException e)
        {
            if(debugMode)
                e.printStackTrace();
            throw e;
        }
        catch(IOException e)
        {
            if(debugMode)
                e.printStackTrace();
            throw e;
        }
    }

    // Validates the class description of the given externalizable against the stream.
    public void WjHBtJJ(Externalizable externalizable)
        throws IOException, ClassNotFoundException, OptionalDataException
    {
        // Validation uses the runtime class of the instance, so the stream must describe the
        // concrete class first and then its externalizable superclasses.
        Class c = externalizable.getClass();
        validateExternalizableClass(c);
    }

    /**
     * State is dropped before the underlying stream closes, releasing the references to everything
     * read so far.
     */
    public void close()
        throws IOException
    {
        resetState();
        super.close();
    }

    /**
     * Used to fill externalizableClass. A missing class becomes NoClassDefFoundError, an Error
     * that the readers' catch blocks do not handle.
     */
    static Class lookupClass(String s)
    {
        Class obj;
        try
        {
            obj = Class.forName(s);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return obj;
    }


}

/*
 * Deserializes server-side rules objects from a stream in which each value is preceded by an int
 * tag. readJavaObject(int) and the typed readers (readExternalizable, readArray,
 * readExternalMethod, readExternalProperty and others) switch on that tag and either read a new
 * value or read an int index back into one of three tables filled in read order. Externalizable
 * objects, arrays and strings are added to referencedObjects, arrayObjects and stringTable when
 * first read, so later references by index return the same instance. External classes, methods and
 * properties arrive as type descriptors and are resolved through the LibraryLoadingContext given
 * at construction. resetState, run by the constructor, clear and close, replaces all tables and
 * the engine node state, so indices read after a reset refer only to values read after it.
 */
package com.quarilix.server.rules;

import com.quarilix.engines.rules.NdRulesObjectInputStream;
import com.quarilix.engines.rules.LibraryLoadingContext;
import com.quarilix.engines.rules.EngineNodeInput;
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
import com.quarilix.objects.base.TypeDescriptorNames;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.java2.NdDefaultClassLoadingContext;
import com.quarilix.util.NdArrayList;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdClassLoadingContextProvider;
import com.quarilix.util.NdHashMap;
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

/** This class is used to deserialize rules objects on the server side. */
public class NdServerRulesObjectInputStream extends NdRulesObjectInputStream 
  implements EngineNodeInput
{
  /** Get the private engine nodes table. */
  public Hashtable getEngineNodesTable()
  {
    // Returns the live table, not a copy; resetState installs a new empty Hashtable, so a caller
    // holding this reference across clear or close keeps the discarded instance.
    return engineNodesTable;
  }

  /** Get the private engine nodes list. */
  public Object[] getEngineNodesList()
  {
    // Null until readEngineNodes allocates it and null again after resetState; if readEngineNodes
    // fails partway, this is the array sized by the count with the unread slots still null.
    return engineNodesList;
  }

  /** Specify whether the engine nodes have been read and can be validated. */
  public boolean canValidateEngineNodes()
  {
    // True only after readEngineNodes has read all nodes without an exception; resetState sets it
    // back to false.
    return engineNodesValidated;
  }

  /** Specify whether engine node validation has been registered. */
  public boolean isEngineNodeValidationRegistered()
  {
    return engineNodeValidationRegistered;
  }

  /** Register engine node validation. */
  public void setEngineNodeValidationRegistered(boolean b)
  {
    // resetState sets this back to false, so registration has to be recorded again after clear or
    // close.
    engineNodeValidationRegistered = b;
  }

  /** Reset the private state of this stream. */
  public void clear()
  {
    // Discards the back-reference tables and the engine node state without closing the underlying
    // stream, so reading can continue with a fresh set of indices.
    resetState();
  }

  /** Read the engine nodes contained in this stream. */
  public void readEngineNodes()
    throws IOException, OptionalDataException, ClassNotFoundException
  {
    try
      {
        // The count prefix sizes the array; a negative count makes the allocation throw
        // NegativeArraySizeException, which propagates through the RuntimeException handler below.
        int count = readInt();
        engineNodesList = new Object[count];

        for (int i = 0; i < count; ++i)
          {
            // Each node is a full tagged value, so a node may be a string, an Externalizable, an
            // array, an external member or null, and may refer by index to values read for earlier
            // nodes.
            Object node = readJavaObject();

            engineNodesList[i] = node;
          }

        // engine nodes have been read.
        engineNodesValidated = true;
      }
    catch (RuntimeException e)
      {
        // Each of the three handlers prints the trace only in debug mode and rethrows the same
        // exception unchanged; most public readers below repeat this pattern.
        if (debugMode)
          e.printStackTrace();

        throw e;
      }
    catch (ClassNotFoundException e)
      {
        if (debugMode)
          e.printStackTrace();

        throw e;
      }
    catch (IOException e)
      {
        if (debugMode)
          e.printStackTrace();

        throw e;
      }
  }

  /** Validates an Externalizable object. It checks that the class has
   * the same structure on the writing side of the stream. */
  public void checkExternalizableClass(Externalizable extObj)
    throws IOException, ClassNotFoundException, OptionalDataException
  {
    // Reads a class check record for the object's runtime class from this stream, but only the
    // first time that class is verified after a reset, because verifyExternalizableClass returns
    // early for classes already in classRegistry.
    verifyExternalizableClass(extObj.getClass());
  }

  /** Reset and close this stream. */
  @Override
  public void close()
    throws IOException
  {
    // The tables are replaced before the underlying stream is closed, so the state is cleared even
    // if super.close throws.
    resetState();

    super.close();
  }

  /**
   * Read once, when the class is initialized, from the nd.debugSer system property.
   */
  private static boolean debugSerialization =
    NdSystemProperties.getBooleanSystemProperty("nd.debugSer");

  /** Construct a stream to deserialize server objects. */
  public NdServerRulesObjectInputStream(InputStream in, LibraryLoadingContext constructInfo)
    throws IOException, StreamCorruptedException
  {
    // The class loading context is derived from constructInfo inside the super call, so a null
    // constructInfo passes a null context to the superclass.
    super(in, classLoadingContextOf(constructInfo));

    // Turns on the resolveObject hook, so ExternalizableRef placeholders that arrive through the
    // inherited object reading path are replaced with objects from referencedObjects.
    enableResolveObject(true);

    // The tables must exist before any tagged value is read, and constructInfo must be set before
    // any class lookup, hence this order.
    resetState();
    setConstructInfo(constructInfo);
    // The mapper is passed to lookupMethod when external methods are resolved; of its methods,
    // only getExternalClassForImplementation does real work, importing through this stream's
    // construct info.
    classMapper = new ProviderClassMapper();
  }

  /**
   * Lets the superclass resolve first and substitutes only when that left the object unchanged and
   * it is an ExternalizableRef. Example: a ref with index 2 becomes the third Externalizable that
   * readUntaggedExternalizable created since the last reset.
   */
  @Override
  protected Object resolveObject(Object object)
    throws IOException
  {
    Object resolvedObject = super.resolveObject(object);

    if ((resolvedObject == object) &&
        (object instanceof NdServerRulesObjectOutputStream.ExternalizableRef))
      {
        resolvedObject = referencedObjects
          .elementAt(((NdServerRulesObjectOutputStream.ExternalizableRef)object).index);
      }

    return resolvedObject;
  }

  public Object getConstructInfo()
  {
    return constructInfo;
  }

  /**
   * Accepts any object, but getClassProviderProvider casts it to LibraryLoadingContext, so any
   * other type makes later class resolution throw ClassCastException.
   */
  public void setConstructInfo(Object constructInfo)
  {
    this.constructInfo = constructInfo;
  }

  /**
   * Class loading for Externalizables, array element types and superclass checks, and all external
   * class imports, go through this cast; when constructInfo is null, the importExternalClass calls
   * on the result throw NullPointerException.
   */
  protected LibraryLoadingContext getClassProviderProvider()
  {
    return (LibraryLoadingContext)getConstructInfo();
  }

  /**
   * The two failures, an import exception and a null result, carry the same
   * UnableToFindExternalClass message built from the descriptor; for the import exception the
   * original is kept as the cause.
   */
  private NdExternalClass resolveExternalClass
    (NdExternalTypeDescriptor descriptor)
    throws ClassNotFoundException
  {
    NdExternalClass externalClass;

    try
      {
        externalClass = getClassProviderProvider()
          .importExternalClass(descriptor);
      }
    catch (NdClassImportException e)
      {
        throw new NdWrappedClassNotFoundException
          (NdStrings.formatOne("UnableToFindExternalClass",
                               TypeDescriptorNames.describe(descriptor)),
           e);
      }

    if (externalClass == null)
      {
        throw new ClassNotFoundException
          (NdStrings.formatOne("UnableToFindExternalClass",
                               TypeDescriptorNames.describe(descriptor)));
      }

    return externalClass;
  }

  /**
   * Checks one class record against the local class: after an int tag that must be -22, it reads
   * the class name, the serialVersionUID and the superclass name, compares each with the local
   * class, and recurses on the superclass when both sides have an Externalizable one. A class goes
   * into classRegistry once it validates, so the reader expects a record only the first time each
   * class is verified after a reset.
   */
  private void verifyExternalizableClass(Class ndCls)
    throws IOException, ClassNotFoundException, OptionalDataException
  {
    // skip validation for classes already verified.
    if (classRegistry.containsKey(ndCls))
      {
        return;
      }

    // Any tag other than -22, including -1, is treated as a corrupted stream, so a class record
    // can never be null.
    switch (readInt())
      {
      case -22:
        {
          // ObjectStreamClass.lookup returns null for a class that does not implement
          // Serializable; Externalizable extends Serializable.
          ObjectStreamClass jdkClassDescriptor =
            ObjectStreamClass.lookup(ndCls);

          if (jdkClassDescriptor == null)
            throw new NotSerializableException
              (NdStrings.formatOne("ClassNotSerializable", ndCls.getName()));

          // The UID comes from the local class, either declared or computed by the JDK, and must
          // equal the long read from the stream.
          long jdkUID = jdkClassDescriptor.getSerialVersionUID();

          String sdkName = readString();

          // validate className.
          String ndName = ndCls.getName();

          // Names are compared exactly, so a class that has a different name or package on either
          // side fails here even when the UIDs match.
          if (!ndName.equals(sdkName))
            throw new IOException
              (NdStrings.formatTwo("IncompatibleExternalizableClassNames",
                                   sdkName, ndName));

          long sdkUID = readLong();

          // validate serialVersion
          if (sdkUID != jdkUID)
            throw new IOException
              (NdStrings.formatThree("IncompatibleSerialVersionUID", sdkName,
                                     Long.toString(sdkUID),
                                     Long.toString(jdkUID)));

          String sdkSuperClassName = readString();

          Class sdkSuperClass;

          // A null name, such as one read from a -1 tag by readString, is treated as no
          // Externalizable superclass; any other name must load through the construct info.
          if (sdkSuperClassName == null)
            sdkSuperClass = null;
          else
            sdkSuperClass =
              NdDefaultClassLoadingContext
              .classForName(getClassProviderProvider(), sdkSuperClassName);

          Class ndSuperClass = ndCls.getSuperclass();

          // The local superclass counts only if it is itself Externalizable. Example: a class
          // extending Object directly ends up with ndSuperClass null, which matches a null
          // superclass name from the stream.
          if (!NdBaseObject.isAssignableFrom(Externalizable.class,
                                             ndSuperClass))
            {
              ndSuperClass = null;
            }

          // Exactly one side having a superclass is a mismatch.
          if ((sdkSuperClass == null && ndSuperClass != null) ||
              (sdkSuperClass != null && ndSuperClass == null))
            throw new IOException
              (NdStrings.formatOne("IncompatibleExternalizableSuperclass",
                                   sdkName));

          if (sdkSuperClass != null && ndSuperClass != null)
            {
              // Superclasses are compared by name rather than by Class identity, so a superclass
              // loaded through the construct info matches even when it is a distinct Class object.
              if (!sdkSuperClass.getName().equals(ndSuperClass.getName()))
                throw new IOException
                  (NdStrings.formatThree("IncompatibleExternalizableSuperclassNames",
                                         sdkName, sdkSuperClass.getName(),
                                         ndSuperClass.getName()));

              /* Register current class before validating the superclass
               * so that it is known to be valid even in case of a
               * superclass cycle.
               */
              classRegistry.put(ndCls, ndCls);

              // Removing this class again on any failure in the superclass chain means a later
              // verification reads and checks its record anew instead of relying on a partial
              // result.
              try
                {
                  // check the superclass as well.
                  verifyExternalizableClass(ndSuperClass);
                }
              catch (IOException e)
                {
                  // the superclass did not validate, so unregister this class.
                  classRegistry.remove(ndCls);

                  throw e;
                }
              catch (ClassNotFoundException e)
                {
                  classRegistry.remove(ndCls);

                  throw e;
                }
              catch (RuntimeException e)
                {
                  classRegistry.remove(ndCls);

                  throw e;
                }
            }
          else
            classRegistry.put(ndCls, ndCls);
        }

          break;

      default:
        throw corruptedException();
      }
  }

  /**
   * All tag mismatches in this class are raised through this protected factory, so overriding it
   * changes the exception for each of them.
   */
  protected StreamCorruptedException corruptedException()
  {
    return new StreamCorruptedException();
  }

  /**
   * Reads one tag and returns false for -1 and true when it equals the expected tag, and throws
   * for anything else. Example: with tag -9 expected, a stream holding -9 gives true, -1 gives
   * false and -10 throws.
   */
  private boolean checkTagValue(int tag)
    throws IOException
  {
    int currentTag = readInt();

    switch (currentTag)
      {
      case -1:
        return false;

      default:
        if (currentTag == tag)
          return true;

        throw corruptedException();
      }
  }

  /**
   * Overriding this affects only readExternalizable, readArray, readExternalMethod and
   * readExternalProperty; readJavaObject, readString, readEngineNodes and checkTagValue read their
   * tags with readInt directly.
   */
  protected int readTag()
    throws IOException
  {
    return readInt();
  }

  /**
   * Used by readExternalClass and readExternalValueProperty, which turn a false result into a null
   * return.
   */
  protected boolean checkTag(int tag)
    throws IOException
  {
    return checkTagValue(tag);
  }

  private Hashtable engineNodesTable;
  private Object[] engineNodesList;
  private NdExternalClassMapper classMapper;
  private Object constructInfo;
  /**
   * Externalizables in the order readUntaggedExternalizable created them; tag -19 indices and
   * ExternalizableRef placeholders both index into this list.
   */
  private NdArrayList referencedObjects;
  /**
   * Strings in the order readUntaggedString read them; tag -8 carries an index into this list.
   */
  private NdArrayList stringTable;
  /**
   * Arrays in the order readUntaggedArray created them; tag -21 carries an index into this list.
   */
  private NdArrayList arrayObjects;
  /**
   * Used as a set of classes already verified by verifyExternalizableClass, with each class stored
   * as both key and value.
   */
  private NdHashMap classRegistry;
  private boolean engineNodeValidationRegistered;
  private boolean engineNodesValidated;
  private boolean remoteDebugging;
  /**
   * Chooses between readUTF and the helper for new strings, so the stream must have been written
   * with the matching string encoding; resetState sets it from the nd.useUTFStringSerialization
   * property, default false.
   */
  private boolean utfStringSerialization;

  /**
   * Central dispatch for a tag already read: each case reads the matching payload, and -1 yields
   * null. It accepts the tags of all the typed readers, except that here -2 goes to
   * NdDotNETLib.readObjectHelper, whereas readExternalizable and readArray call the inherited
   * readObject for it.
   */
  protected Object readJavaObject(int tag)
    throws IOException, ClassNotFoundException, OptionalDataException
  {
    switch (tag)
      {
      case -43:
        return readUntaggedExternalCollectionIsContainedProperty();

      case -21:
        return readUntaggedArrayIndex();

      case -20:
        return readUntaggedArray();

      case -19:
        return readUntaggedExternalizableIndex();

      case -18:
        return readUntaggedExternalizable();

      case -17:
        return readUntaggedExternalValueProperty();

      case -16:
        return readUntaggedExternalProperty();

      case -15:
        return readUntaggedExternalCollectionEnumerationMethod();

      case -14:
        return readUntaggedExternalCollectionContainsMethod();

      case -13:
        return readUntaggedExternalEnumerationHasNextMethod();

      case -12:
        return readUntaggedExternalEnumerationNextMethod();

      case -11:
        return readUntaggedExternalPropertyAccessMethod();

      case -10:
        return readUntaggedExternalMethod();

      case -9:
        return readUntaggedExternalClass();

      case -8:
        return readUntaggedStringIndex();

      case -7:
        return readUntaggedString();

      case -2:
        return NdDotNETLib.readObjectHelper(this);

      case -1:
        return null;

      default:
        throw corruptedException();
      }
  }

  /**
   * An index of -1 gives null; any other index selects an Externalizable already created since the
   * last reset, so index 0 is the first one readUntaggedExternalizable created.
   */
  protected Externalizable readUntaggedExternalizableIndex()
    throws IOException, ClassNotFoundException, OptionalDataException
  {
    int index = readInt();

    if (index == -1)
      return null;

    return (Externalizable)referencedObjects.elementAt(index);
  }

  /**
   * Reads a class name, loads the class through the construct info, requires it to implement
   * Externalizable and creates it with Class.newInstance. The object is registered before
   * readExternal runs with this stream, so values nested inside it share the same tables and a -19
   * index inside it can point back to the object while it is still being filled.
   */
  protected Externalizable readUntaggedExternalizable()
    throws IOException, ClassNotFoundException, OptionalDataException
  {

    String clsName = readString();

    Class cls =
      NdDefaultClassLoadingContext.classForName(getClassProviderProvider(),
                                                clsName);

    // The assignability check runs before newInstance, so no constructor runs for a class that is
    // not Externalizable.
    if (cls == null || !Externalizable.class.isAssignableFrom(cls))
      throw new IOException
        (NdStrings.formatOne("UnableToCastToExternalizable", clsName));

    Externalizable o;

    try
      {
        // Each of the caught instantiation failures is rethrown as NdWrappedIOException; the two
        // with messages name the class.
        o = (Externalizable)cls.newInstance();
      }
    catch (SecurityException e)
      {
        throw new NdWrappedIOException(e);
      }
    catch (IllegalAccessException e)
      {
        throw new NdWrappedIOException(e);
      }
    catch (InstantiationException e)
      {
        throw new NdWrappedIOException(e);
      }
    catch (NoSuchMethodError e)
      {
        throw new NdWrappedIOException
          (NdStrings.formatOne("UnableToInstantiateExternalizable", clsName),
           e);
      }
    catch (ClassCastException e)
      {
        throw new NdWrappedIOException
          (NdStrings.formatOne("UnableToCastToExternalizable", clsName),
           e);
      }

    // register the newly deserialized object in case other similar references
    // are found while deserializing this object.
    referencedObjects.addElement(o);

    // read my state
    o.readExternal(this);

    return o;
  }

  /**
   * Reads a tag first: -19 is a back-reference, -18 a new object, -2 a value from the inherited
   * readObject, and -1 gives null.
   */
  public Externalizable readExternalizable()
    throws IOException, ClassNotFoundException, OptionalDataException
  {
    try
      {
        Externalizable o = null;

        switch (readTag())
          {
          case -19:
            o = readUntaggedExternalizableIndex();

            break;

          case -18:
            o = readUntaggedExternalizable();

            break;

          case -2:
            // A value that is not Externalizable fails this cast with ClassCastException, which
            // the RuntimeException handler below rethrows.
            o = (Externalizable)readObject();

            break;

          case -1:
            o = null;

            break;

          default:
            throw corruptedException();
          }

        return o;
      }
    catch (RuntimeException e)
      {
        if (debugMode)
          e.printStackTrace();

        throw e;
      }
    catch (ClassNotFoundException e)
      {
        if (debugMode)
          e.printStackTrace();

        throw e;
      }
    catch (IOException e)
      {
        if (debugMode)
          e.printStackTrace();

        throw e;
      }
  }

  /**
   * Unlike the Externalizable index, -1 has no special meaning here; the int is used directly as a
   * position in arrayObjects.
   */
  protected Object readUntaggedArrayIndex()
    throws IOException, ClassNotFoundException, OptionalDataException
  {
    int index = readInt();

    return arrayObjects.elementAt(index);
  }

  /**
   * Reads the element class name and the length, creates an array of that component type,
   * registers it and then fills each slot with readJavaObject. Example: with element class
   * java.lang.String and length 2, two more tagged values are read into slots 0 and 1, and a value
   * of the wrong type makes Array.set throw IllegalArgumentException.
   */
  protected Object readUntaggedArray()
    throws IOException, ClassNotFoundException, OptionalDataException
  {
    String elementClassName = readString();

    Class elementClass =
      NdDefaultClassLoadingContext.classForName(getClassProviderProvider(),
                                                elementClassName);

    int length = readInt();
    Object array;

    try
      {
        // A negative length is reported as NdWrappedIOException rather than as a runtime
        // exception.
        array = Array.newInstance(elementClass, length);
      }
    catch (SecurityException e)
      {
        throw new NdWrappedIOException(e);
      }
    catch (NegativeArraySizeException e)
      {
        throw new NdWrappedIOException(e);
      }

    // register the newly deserialized object in case other similar references
    // are found while deserializing this object.
    arrayObjects.addElement(array);

    // The array is already in arrayObjects when this loop runs, so an element tagged -21 may point
    // back to this array.
    for (int i = 0; i < length; ++i)
      {
        Array.set(array, i, readJavaObject());
      }

    return array;
  }

  /**
   * Uses the same tag scheme as readExternalizable, with -21 and -20 for arrays; a -2 value comes
   * from the inherited readObject and is returned without a cast, so it need not be an array.
   */
  public Object readArray()
    throws IOException, ClassNotFoundException, OptionalDataException
  {
    try
      {
        Object o = null;

        switch (readTag())
          {
          case -21:
            o = readUntaggedArrayIndex();

            break;

          case -20:
            o = readUntaggedArray();

            break;

          case -2:
            o = readObject();

            break;

          case -1:
            o = null;

            break;

          default:
            throw corruptedException();
          }

        return o;
      }
    catch (RuntimeException e)
      {
        if (debugMode)
          e.printStackTrace();

        throw e;
      }
    catch (ClassNotFoundException e)
      {
        if (debugMode)
          e.printStackTrace();

        throw e;
      }
    catch (IOException e)
      {
        if (debugMode)
          e.printStackTrace();

        throw e;
      }
  }

  /**
   * The class arrives as a type descriptor decoded by NdDotNETLib.readObjectHelper, not as a
   * tagged string, and is resolved again on each read, since this stream keeps no table of
   * external classes.
   */
  protected NdExternalClass readUntaggedExternalClass()
    throws IOException, ClassNotFoundException, OptionalDataException
  {
    NdExternalTypeDescriptor descriptor =
      (NdExternalTypeDescriptor) NdDotNETLib.readObjectHelper(this);
    return resolveExternalClass(descriptor);
  }

  /**
   * Through checkTag(-9), a -1 tag returns null and any other tag throws.
   */
  public NdExternalClass readExternalClass()
    throws IOException, ClassNotFoundException, OptionalDataException
  {
    try
      {
        return checkTag(-9)
          ? readUntaggedExternalClass()
          : null;
      }
    catch (RuntimeException e)
      {
        if (debugMode)
          e.printStackTrace();

        throw e;
      }
    catch (ClassNotFoundException e)
      {
        if (debugMode)
          e.printStackTrace();

        throw e;
      }
    catch (IOException e)
      {
        if (debugMode)
          e.printStackTrace();

        throw e;
      }
  }

  /**
   * The record holds a class descriptor, a method name read with readString and a parameter
   * descriptor array from the inherited readObject. Ambiguity, absence and a null result are each
   * reported as an IOException naming the class, the method and the parameter count; with three
   * parameter descriptors, the count shown is 3.
   */
  protected NdExternalMethod readUntaggedExternalMethod()
    throws IOException, ClassNotFoundException, OptionalDataException
  {
    NdExternalClass cls = readUntaggedExternalClass();
    String methodName = readString();

    NdExternalTypeDescriptor[] parameters =
      (NdExternalTypeDescriptor[])readObject();

    NdExternalMethod method;

    try
      {
        method = cls.lookupMethod(classMapper, methodName, parameters);
      }
    catch (NdAmbiguousMethodException e)
      {
        throw new NdWrappedIOException
          (NdStrings.formatThree("UnableToFindMatchingExternalMethod",
                                 cls.getName(),
                                 methodName,
                                 Integer.toString(parameters.length)), e);
      }
    catch (NoSuchMethodException e)
      {
        throw new NdWrappedIOException
          (NdStrings.formatThree("UnableToFindMatchingExternalMethod",
                                 cls.getName(),
                                 methodName,
                                 Integer.toString(parameters.length)), e);
      }

    if (method == null)
      throw new IOException
        (NdStrings.formatThree("UnableToFindMatchingExternalMethod",
                               cls.getName(), methodName,
                               Integer.toString(parameters.length)));

    return method;
  }

  /**
   * Reads a full tagged property through readExternalProperty, then a boolean that selects its
   * read accessor when true and its write accessor when false; a missing accessor gets a message
   * for its direction.
   */
  protected NdExternalMethod readUntaggedExternalPropertyAccessMethod()
    throws IOException, ClassNotFoundException, OptionalDataException
  {
    NdExternalProperty property = readExternalProperty();
    boolean isReadMethod = readBoolean();

    NdExternalMethod method;

    if (isReadMethod)
      method = property.getReadMethod();
    else
      method = property.getWriteMethod();

    if (method == null)
      {
        if (isReadMethod)
          throw new IOException
            (NdStrings.formatTwo("UnableToFindPropertyReadMethod",
                                 property.getDeclaringClass().getName(),
                                 property.getName()));

        throw new IOException
          (NdStrings.formatTwo("UnableToFindPropertyWriteMethod",
                               property.getDeclaringClass().getName(),
                               property.getName()));
      }

    return method;
  }

  /**
   * The class may be an enumeration class itself or a collection class whose enumeration class
   * supplies the method; any other class still goes through the cast to
   * NdExternalEnumerationClass, which then throws ClassCastException.
   */
  protected NdExternalMethod readUntaggedExternalEnumerationNextMethod()
    throws IOException, ClassNotFoundException, OptionalDataException
  {
    NdExternalClass cls = readUntaggedExternalClass();
    NdExternalEnumerationClass enumerationClass;

    if (cls instanceof NdExternalEnumerationClass)
      enumerationClass = (NdExternalEnumerationClass)cls;
    else if (cls instanceof NdExternalCollectionClass)
      enumerationClass = ((NdExternalCollectionClass)cls)
        .getEnumerationClass();
    else
      enumerationClass = (NdExternalEnumerationClass)cls;

    NdExternalMethod method = enumerationClass.getNextMethod();

    if (method == null)
      throw new IOException
        (NdStrings.formatOne("UnableToFindEnumerationNextMethod",
                             cls.getName()));

    return method;
  }

  /**
   * Resolves the enumeration class the same way as readUntaggedExternalEnumerationNextMethod, but
   * returns the hasNext accessor.
   */
  protected NdExternalMethod readUntaggedExternalEnumerationHasNextMethod()
    throws IOException, ClassNotFoundException, OptionalDataException
  {
    NdExternalClass cls = readUntaggedExternalClass();
    NdExternalEnumerationClass enumerationClass;

    if (cls instanceof NdExternalEnumerationClass)
      enumerationClass = (NdExternalEnumerationClass)cls;
    else if (cls instanceof NdExternalCollectionClass)
      enumerationClass = ((NdExternalCollectionClass)cls)
        .getEnumerationClass();
    else
      enumerationClass = (NdExternalEnumerationClass)cls;

    NdExternalMethod method = enumerationClass.getHasNextMethod();

    if (method == null)
      throw new IOException
        (NdStrings.formatOne("UnableToFindEnumerationHasNextMethod",
                             cls.getName()));

    return method;
  }

  /**
   * Requires a collection class; the method returned is the read accessor of its is-contained
   * indexed property, and a missing property or missing accessor gives the same error.
   */
  protected NdExternalMethod readUntaggedExternalCollectionContainsMethod()
    throws IOException, ClassNotFoundException, OptionalDataException
  {
    NdExternalClass cls = readUntaggedExternalClass();
    NdExternalIndexedProperty property =
      ((NdExternalCollectionClass)cls)
      .getIsContainedProperty();
    NdExternalMethod method =
      (property == null) ? null : property.getReadMethod();

    if (method == null)
      throw new IOException
        (NdStrings.formatOne("UnableToFindCollectionContainsMethod",
                             cls.getName()));

    return method;
  }

  /**
   * Uses the same descriptor and cast as readUntaggedExternalCollectionContainsMethod but returns
   * the property itself, so tags -43 and -14 differ only in whether the property or its read
   * method is produced.
   */
  protected NdExternalIndexedProperty
    readUntaggedExternalCollectionIsContainedProperty()
    throws IOException, ClassNotFoundException, OptionalDataException
  {
    NdExternalClass cls = readUntaggedExternalClass();

    NdExternalIndexedProperty property =
      ((NdExternalCollectionClass)cls)
      .getIsContainedProperty();

    if (property == null)
      throw new IOException
        (NdStrings.formatOne("UnableToFindCollectionIsContainedProperty",
                             cls.getName()));

    return property;
  }

  /**
   * Returns the collection class's enumeration method; a class that is not a collection class
   * fails the cast with ClassCastException.
   */
  protected NdExternalMethod readUntaggedExternalCollectionEnumerationMethod()
    throws IOException, ClassNotFoundException, OptionalDataException
  {
    NdExternalClass cls = readUntaggedExternalClass();
    NdExternalMethod method =
      ((NdExternalCollectionClass)cls).getEnumerationMethod();

    if (method == null)
      throw new IOException
        (NdStrings.formatOne("UnableToFindCollectionEnumerationMethod",
                             cls.getName()));

    return method;
  }

  /**
   * Reads the tag with readInt rather than readTag and passes it to readJavaObject(int).
   */
  public Object readJavaObject()
    throws IOException, ClassNotFoundException, OptionalDataException
  {
    try
      {
        return readJavaObject(readInt());
      }
    catch (RuntimeException e)
      {
        if (debugMode)
          e.printStackTrace();

        throw e;
      }
    catch (ClassNotFoundException e)
      {
        if (debugMode)
          e.printStackTrace();

        throw e;
      }
    catch (IOException e)
      {
        if (debugMode)
          e.printStackTrace();

        throw e;
      }
  }

  /**
   * -8 reuses a string read earlier, -7 reads and records a new one, -1 gives null and any other
   * tag throws.
   */
  public String readString()
    throws IOException, ClassNotFoundException, OptionalDataException
  {
    return readString(readInt());
  }

  protected String readString(int tag)
    throws IOException, ClassNotFoundException, OptionalDataException
  {
    switch (tag)
      {
      case -8:
        return readUntaggedStringIndex();

      case -7:
        return readUntaggedString();

      case -1:
        return null;

      default:
        throw corruptedException();
      }
  }

  /**
   * Each new string, on either path, is appended to stringTable, so the Nth new string since the
   * last reset is later referenced by index N-1.
   */
  protected String readUntaggedString()
    throws IOException, ClassNotFoundException
  {
    String str = null;

    if (utfStringSerialization)
      {
        str = readUTF();
      }
    else
      {
        str = (String)NdDotNETLib.readObjectHelper(this);
      }

    stringTable.addElement(str);

    return str;
  }

  /**
   * The index must refer to a string already appended by readUntaggedString since the last reset.
   */
  protected String readUntaggedStringIndex()
    throws IOException
  {
    int index = readInt();

    return (String)stringTable.elementAt(index);
  }

  /**
   * Accepts only the method tags -15 through -10 and -1; a property tag such as -16 is treated as
   * corruption, even though readJavaObject accepts it.
   */
  public NdExternalMethod readExternalMethod()
    throws IOException, ClassNotFoundException, OptionalDataException
  {
    try
      {
        NdExternalMethod method;

        switch (readTag())
          {
          case -15:
            method = readUntaggedExternalCollectionEnumerationMethod();

            break;

          case -14:
            method = readUntaggedExternalCollectionContainsMethod();

            break;

          case -13:
            method = readUntaggedExternalEnumerationHasNextMethod();

            break;

          case -12:
            method = readUntaggedExternalEnumerationNextMethod();

            break;

          case -11:
            method = readUntaggedExternalPropertyAccessMethod();

            break;

          case -10:
            method = readUntaggedExternalMethod();

            break;

          case -1:
            method = null;

            break;

          default:
            throw corruptedException();
          }

        return method;
      }
    catch (RuntimeException e)
      {
        if (debugMode)
          e.printStackTrace();

        throw e;
      }
    catch (ClassNotFoundException e)
      {
        if (debugMode)
          e.printStackTrace();

        throw e;
      }
    catch (IOException e)
      {
        if (debugMode)
          e.printStackTrace();

        throw e;
      }
  }

  /**
   * The record holds a class descriptor, a property name and a boolean that selects static lookup
   * when true and instance lookup when false; each path has its own not-found message.
   */
  protected NdExternalProperty readUntaggedExternalProperty()
    throws IOException, ClassNotFoundException, OptionalDataException
  {
    NdExternalClass cls = readUntaggedExternalClass();
    String name = readString();
    NdExternalProperty property;

    if (!readBoolean())
      {
        property = cls.lookupProperty(name);

        if (property == null)
          throw new IOException
            (NdStrings.formatTwo("UnableToFindExternalProperty",
                                 cls.getName(),
                                 name));
      }
    else
      {
        property = cls.lookupStaticProperty(name);

        if (property == null)
          throw new IOException
            (NdStrings.formatTwo("UnableToFindStaticExternalProperty",
                                 cls.getName(),
                                 name));
      }

    return property;
  }

  /**
   * The value property is looked up without a name, so its record carries only the class
   * descriptor.
   */
  protected NdExternalValueProperty readUntaggedExternalValueProperty()
    throws IOException, ClassNotFoundException, OptionalDataException
  {
    NdExternalClass cls = readUntaggedExternalClass();
    NdExternalValueProperty property = cls.lookupValueProperty();

    if (property == null)
      throw new IOException
        (NdStrings.formatOne("UnableToFindExternalValueProperty",
                             cls.getName()));

    return property;
  }

  /**
   * The untagged readers return different property types, so the result is cast to
   * NdExternalProperty only at the end; a -1 tag returns null.
   */
  public NdExternalProperty readExternalProperty()
    throws IOException, ClassNotFoundException, OptionalDataException
  {
    try
      {
        Object o;

        switch (readTag())
          {
          case -43:
            o = readUntaggedExternalCollectionIsContainedProperty();

            break;

          case -16:
            o = readUntaggedExternalProperty();

            break;

          case -17:
            o = readUntaggedExternalValueProperty();

            break;

          case -1:
            o = null;

            break;

          default:
            throw corruptedException();
          }

        return (NdExternalProperty)o;
      }
    catch (RuntimeException e)
      {
        if (debugMode)
          e.printStackTrace();

        throw e;
      }
    catch (ClassNotFoundException e)
      {
        if (debugMode)
          e.printStackTrace();

        throw e;
      }
    catch (IOException e)
      {
        if (debugMode)
          e.printStackTrace();

        throw e;
      }
  }

  /**
   * Accepts only tag -17 or -1, unlike readExternalProperty, which also accepts -16 and -43.
   */
  public NdExternalValueProperty readExternalValueProperty()
    throws IOException, ClassNotFoundException, OptionalDataException
  {
    try
      {
        return checkTag(-17)
          ? readUntaggedExternalValueProperty()
          : null;
      }
    catch (RuntimeException e)
      {
        if (debugMode)
          e.printStackTrace();

        throw e;
      }
    catch (ClassNotFoundException e)
      {
        if (debugMode)
          e.printStackTrace();

        throw e;
      }
    catch (IOException e)
      {
        if (debugMode)
          e.printStackTrace();

        throw e;
      }
  }

  public boolean isRemoteDebuggingEnabled()
  {
    return remoteDebugging;
  }

  /**
   * Package-private, so only code in this package can set the flag; resetState leaves it alone, so
   * it survives clear and close.
   */
  void setRemoteDebugging(boolean remoteDebugging)
  {
    this.remoteDebugging = remoteDebugging;
  }

  /**
   * Installs a fresh instance of each table instead of emptying the existing one, so a table or
   * array handed out earlier keeps its contents. The UTF string setting is fetched again on each
   * reset, not once per class.
   */
  private void resetState()
  {
    engineNodesTable = new Hashtable();
    engineNodesList = null;
    engineNodeValidationRegistered = false;
    engineNodesValidated = false;
    referencedObjects = new NdArrayList();
    arrayObjects = new NdArrayList();
    stringTable = new NdArrayList();
    classRegistry = new NdHashMap();
    utfStringSerialization =
      NdSystemProperties.getBooleanSystemProperty("nd.useUTFStringSerialization",
                                                  false);
  }

  /**
   * Static because it runs inside the super call, before instance fields are set; a non-null
   * constructInfo must also implement NdClassLoadingContextProvider, or the cast throws
   * ClassCastException.
   */
  private static NdClassLoadingContext classLoadingContextOf
    (LibraryLoadingContext constructInfo)
  {
    NdClassLoadingContext classLoadingContext = null;

    if (constructInfo != null)
      classLoadingContext = ((NdClassLoadingContextProvider)constructInfo)
        .getClassLoadingContext();

    return classLoadingContext;
  }

  // Maps external type descriptors to external classes through the
  // construct information of this stream.

  private final class ProviderClassMapper implements NdExternalClassMapper
  {
    public NdExternalClass getExternalClass(String className)
    {
      // not supported.
      return null;
    }

    /**
     * This method, getTypeConverter and getEnvironment all return null; only
     * getExternalClassForImplementation does real work.
     */
    public Object getInternalInfo(NdExternalClass externalClass)
    {
      return null;
    }

    public NdTypeConverter getTypeConverter()
    {
      return null;
    }

    public NdEnvironment getEnvironment()
    {
      return null;
    }

    /**
     * Performs the same import as resolveExternalClass, but an import failure is wrapped in the
     * unchecked NdWrappedRuntimeException, since this method declares no checked exceptions, and a
     * null result is returned as is.
     */
    public NdExternalClass getExternalClassForImplementation
      (NdExternalTypeDescriptor descriptor)
    {
      try
        {
          return getClassProviderProvider()
            .importExternalClass(descriptor);
        }
      catch (NdClassImportException e)
        {
          throw new NdWrappedRuntimeException(e);
        }
    }
  }

  /**
   * Evaluated once per stream, when the instance is initialized; it controls stack trace printing
   * in the catch blocks of the readers.
   */
  private final boolean debugMode = NdSystemProperties.isDebugModeEnabled();
}

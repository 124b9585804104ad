/*
 * Writes rule-related values to a tagged stream, in which each record starts with a negative int
 * tag and -1 stands for null. writeValue chooses a writer by the value's runtime type. External
 * classes, methods and properties are written as references: the declaring implementation class
 * plus a name, or a tag for a special role such as iterator step, containment test, enumeration or
 * property accessor. Externalizable objects, and arrays whose innermost type is external or
 * Externalizable, get per-stream handles, so writing the same one again gives only a
 * back-reference. Objects passed through replaceObject are recorded and go through the plain
 * object path instead. finish writes the deferred objects, flushes and clears every table, so the
 * stream can be used again with handles starting from zero.
 */
package com.quarilix.server.rules;

import com.quarilix.engines.rules.NdAdvisorPrimitiveJavaTypeDescriptor;
import com.quarilix.engines.rules.WjHBhdK;
import com.quarilix.engines.rules.WjHBxqK;
import com.quarilix.objects.base.NdAmbiguousMethodException;
import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalClassMapper;
import com.quarilix.objects.base.NdExternalCollectionClass;
import com.quarilix.objects.base.NdExternalEnumerationClass;
import com.quarilix.objects.base.NdExternalIndexedProperty;
import com.quarilix.objects.base.NdExternalMethod;
import com.quarilix.objects.base.NdExternalMethodSignatureDescriptor;
import com.quarilix.objects.base.NdExternalParameter;
import com.quarilix.objects.base.NdExternalProperty;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.objects.base.NdExternalValueProperty;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdSerializableValue;

import java.io.Externalizable;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.util.Hashtable;
import java.util.Vector;

public class RulesObjectOutputStream extends WjHBhdK
	implements WjHBxqK, NdServerRulesSerializationVersionInfo
{
	/**
	 * Resolved through classForName the first time they are needed, then cached statically for all
	 * instances.
	 */
	private static Class externalizableClass;
	private static Class externalClassClass;
	private static Class externalMethodClass;
	private static Class externalPropertyClass;

	/**
	 * Reported through getMajorVersion and getMinorVersion.
	 */
	private static final int MAJOR_VERSION = 1;
	private static final int MINOR_VERSION = 0;

	/**
	 * Only handed out by getHandles; resetState replaces it with an empty table.
	 */
	private Hashtable handles;
	private Vector deferredObjects;
	/**
	 * True from construction or reset until finish begins writing the deferred objects.
	 */
	private boolean writing;
	/**
	 * Maps each NdSerializableValue to the first equal instance seen in this session; the lookup
	 * uses equals and hashCode.
	 */
	private Hashtable canonicalValues;
	/**
	 * Used as a set, with each key mapped to itself, of objects produced by replaceObject; values
	 * found here skip handle tracking.
	 */
	private Hashtable replacedObjects;

	/**
	 * Handles count from 0 in the order of first write and restart at each reset. Because the key
	 * is a Hashtable key, objects that are equal under equals share one handle.
	 */
	private Hashtable externalizableHandles;
	private int nextExternalizableHandle;

	/**
	 * Array keys compare by identity, so each distinct array instance gets its own handle.
	 */
	private Hashtable arrayHandles;
	private int nextArrayHandle;

	/**
	 * Keyed by Class; each entry's index comes from nextClassInfoIndex when the entry is created.
	 */
	private Hashtable classInfos;
	private int nextClassInfoIndex;

	private NdExternalClassMapper classMapper;

	/**
	 * Results of propertyAccessKind.
	 */
	private static final int KIND_NONE = 1;
	private static final int KIND_READ = 2;
	private static final int KIND_WRITE = 3;

	/**
	 * Recurses through nested component types, e.g. String[][] to String[] to String. The argument
	 * must be an array class, because getComponentType returns null for any other class.
	 */
	private static Class innermostComponentType(Class clazz)
	{
		Class componentClass = clazz.getComponentType();
		if (componentClass.isArray())
			componentClass = RulesObjectOutputStream.innermostComponentType(componentClass);
		return componentClass;
	}

	/**
	 * Called by the constructor and at the end of finish; all tables start empty and all handle
	 * counters start at 0.
	 */
	private void resetState()
	{
		this.handles = new Hashtable();
		this.deferredObjects = new Vector();
		this.canonicalValues = new Hashtable();
		this.replacedObjects = new Hashtable();

		this.externalizableHandles = new Hashtable();
		this.nextExternalizableHandle = 0;
		this.arrayHandles = new Hashtable();
		this.nextArrayHandle = 0;
		this.classInfos = new Hashtable();
		this.nextClassInfoIndex = 0;

		this.writing = true;
	}

	/**
	 * Checks the enumeration's next method first, then its has-next method, against the signature.
	 * On a match it writes -10 or -11 followed by the class. It returns null and writes nothing
	 * when neither method matches.
	 */
	private NdExternalMethod findIteratorMethod(NdExternalEnumerationClass enumerationClass,
			NdExternalClass externalClass, NdExternalMethod externalMethod,
			NdExternalMethodSignatureDescriptor descriptor) throws IOException
	{
		NdExternalMethod nextMethod = null;
		NdExternalMethod method = enumerationClass.getNextMethod();

		if ((method != null) && (descriptor.equals(NdExternalMethodSignatureDescriptor.createDescriptor(method))))
		{
			nextMethod = method;
			writeTag(-10, externalMethod);
			writeClass(externalClass);
		}

		if (nextMethod == null)
		{
			method = enumerationClass.getHasNextMethod();
			if ((method != null) && (descriptor.equals(NdExternalMethodSignatureDescriptor.createDescriptor(method))))
			{
				nextMethod = method;
				writeTag(-11, externalMethod);
				writeClass(externalClass);
			}
		}

		return nextMethod;
	}

	/**
	 * A matching getter wins over a matching setter, and the getter is only tried when checkGetter
	 * is set.
	 */
	private int propertyAccessKind(NdExternalProperty externalProperty,
			NdExternalMethodSignatureDescriptor descriptor, boolean checkGetter)
	{
		int kind = KIND_NONE;
		NdExternalMethod method;

		if (checkGetter)
		{
			method = externalProperty.getReadMethod();
			if ((method != null) && (descriptor.equals(NdExternalMethodSignatureDescriptor.createDescriptor(method))))
				kind = KIND_READ;
		}

		if (kind == KIND_NONE)
		{
			method = externalProperty.getWriteMethod();
			if ((method != null) && (descriptor.equals(NdExternalMethodSignatureDescriptor.createDescriptor(method))))
				kind = KIND_WRITE;
		}

		return kind;
	}

	/**
	 * Last resort for writing a method: finds the property whose accessor has this signature and
	 * writes the method as that property with a read or write flag. Static methods search only the
	 * static properties, and instance methods search only the instance properties.
	 */
	private void writeMethodAsProperty(NdExternalMethod externalMethod, String methodName,
			NdExternalTypeDescriptor[] parms, NdExternalClass externalClass,
			NdExternalMethodSignatureDescriptor descriptor) throws IOException
	{
		NdExternalProperty[] properties;

		if (externalMethod.isStatic())
			properties = externalClass.getDeclaredStaticProperties();
		else
			properties = externalClass.getDeclaredProperties();
		
		NdExternalProperty externalProperty = null;
		boolean checkGetter = false;
		// Only a method returning a value can be a property getter
		if (!externalMethod.getReturnType().equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_VOID))
			checkGetter = true;
		boolean readProperty = false;
		// The first property whose getter or setter matches wins, in declared order.
		for (int i = 0, n = properties.length; i < n; i++)
		{
			int kind = propertyAccessKind(properties[i], descriptor, checkGetter);
			if (kind == KIND_READ)
			{
				externalProperty = properties[i];
				readProperty = true;
				break;
			}
			else if (kind == KIND_WRITE)
			{
				externalProperty = properties[i];
				break;
			}
		}

		// Only instance methods can fall back to the class's value property.
		if ((externalProperty == null) && !externalMethod.isStatic())
		{
			NdExternalValueProperty valueProperty = externalClass.getDeclaredValueProperty();
			if (valueProperty != null)
			{
				int kind = propertyAccessKind(valueProperty, descriptor, checkGetter);
				if (kind == KIND_READ)
				{
					externalProperty = valueProperty;
					readProperty = true;
				}
				else if (kind == KIND_WRITE)
					externalProperty = valueProperty;
			}
		}

		// No property matched, so the method cannot be written; the message carries the class
		// name, the method name and the parameter count.
		if (externalProperty == null)
			throw new NotSerializableException((NdStrings.SiPpkXT("ExternalMethodSerializationFailure",
				externalClass.getName(), methodName, Integer.toString(parms.length))));

		// The property record, with its own tag, follows the -9 tag, and the read flag comes last.
		writeTag(-9, externalMethod);
		writePropertyValue(externalProperty);
		writeBoolean(readProperty);
	}

	/**
	 * Writes the count taken before the loop, then each entry through writeValue.
	 */
	private void writeDeferredObjects() throws IOException
	{
		int numDeferred = this.deferredObjects.size();
		writeInt(numDeferred);
		for (int i = 0; i < numDeferred; i++)
			writeValue(this.deferredObjects.elementAt(i));
	}

	/**
	 * ObjectStreamClass.lookup returns null for classes that are not serializable. The superclass
	 * is kept only if it is itself Externalizable. The empty if branch keeps it, and the else
	 * branch clears it, which ends the chain.
	 */
	private ExternalizableClassInfo createClassInfo(Class clazz) throws IOException
	{
		ObjectStreamClass objectStreamClass = ObjectStreamClass.lookup(clazz);
		if (objectStreamClass == null)
			throw new NotSerializableException((NdStrings.SiPpkVR("ClassNotSerializable", clazz.getName())));
		long svUID = objectStreamClass.getSerialVersionUID();
		Class superClass = clazz.getSuperclass();
		if (NdBaseObject.isAssignableFrom((externalizableClass != null)? externalizableClass :
				(externalizableClass = RulesObjectOutputStream.classForName("java.io.Externalizable")), superClass));
		else
			superClass = null;

		ExternalizableClassInfo classInfo = new ExternalizableClassInfo(clazz,
			svUID, superClass, nextClassInfoIndex);
		// Indexes follow the order of creation within this session.
		nextClassInfoIndex++;
		return classInfo;
	}

	/**
	 * Writes the class info once per class per session, then follows the Externalizable superclass
	 * chain. For C extends B extends A, all Externalizable, the first call writes C, B and A; A's
	 * superclass is dropped when it is not Externalizable, and later calls for any of the three
	 * write nothing.
	 */
	private void writeExternalizableClassInfo(Class clazz) throws IOException
	{
		if(!(NdBaseObject.isAssignableFrom((externalizableClass != null)? externalizableClass :
			(externalizableClass = RulesObjectOutputStream.classForName("java.io.Externalizable")), clazz)))
		throw new NotSerializableException(NdStrings.SiPpkVR("ClassNotExternalizable",
			clazz.getName()));
		
		ExternalizableClassInfo classInfo = (ExternalizableClassInfo)this.classInfos.get(clazz);
		if (classInfo == null)
		{
			classInfo = createClassInfo(clazz);
			// The info is stored before the superclass is written, so a class already in the chain
			// is never written twice.
			this.classInfos.put(clazz, classInfo);
			writeTag(-20, classInfo);
			writeClassInfo(classInfo);

			if (classInfo.superclass != null)
				writeExternalizableClassInfo(classInfo.superclass);
		}
	}

	/**
	 * Writes the class name, serialVersionUID and superclass name, or null in place of the name
	 * when there is no Externalizable superclass.
	 */
	private void writeClassInfo(ExternalizableClassInfo classInfo) throws IOException
	{
		writeObject(classInfo.clazz.getName());
		writeLong(classInfo.serialVersionUID);
		if (classInfo.superclass == null)
			writeObject(null);
		else
			writeObject(classInfo.superclass.getName());
	}

	/**
	 * Writes tag -2, or -1 for null; the body is written only for non-null objects.
	 */
	protected void writeObjectValue(Object object) throws IOException
	{
		writeTag(-2, object);
		if (object != null)
			NdDotNETLib.writeObjectHelper(this, object);
	}

	/**
	 * Writes the given tag only for a non-null object, otherwise -1, and returns whether the tag
	 * was written. This makes -1 mean null for every record type.
	 */
	protected boolean writeTag(int tag, Object serializedObject) throws IOException
	{
		boolean returnValue;

		if (serializedObject != null)
		{
			writeInt(tag);
			returnValue = true;
		}
		else 
		{
			writeInt(-1);
			returnValue = false;
		}

		return returnValue;
	}

	/**
	 * Writes the implementation class behind the external class rather than the external wrapper
	 * itself. The argument must not be null.
	 */
	protected void writeClass(NdExternalClass externalClass) throws IOException
	{
		NdDotNETLib.writeObjectHelper(this, externalClass.getImplementationClass());
	}

	/**
	 * The handle is recorded before writeExternal runs. If writeExternal writes this same object
	 * again through writeExternalizableValue, that write becomes a -17 back-reference instead of
	 * recursing.
	 */
	protected void writeExternalizable(Externalizable externalizable) throws IOException
	{
		this.externalizableHandles.put(externalizable, new Integer(nextExternalizableHandle));
		nextExternalizableHandle++;

		writeObject(externalizable.getClass().getName());
		externalizable.writeExternal(this);
	}

	/**
	 * The handle is recorded before the elements for the same reason. The immediate component type
	 * name is written, e.g. "[Lcom.quarilix.objects.base.NdExternalClass;" for a two-level array,
	 * then the length, then each element through writeValue, which handles nested arrays in turn.
	 */
	protected void writeArray(Object array) throws IOException
	{
		this.arrayHandles.put(array, new Integer(nextArrayHandle));
		nextArrayHandle++;

		writeObject(array.getClass().getComponentType().getName());
		int numElements = Array.getLength(array);
		writeInt(numElements);
		for (int i = 0; i < numElements; i++)
			writeValue(Array.get(array, i));
	}

	public RulesObjectOutputStream(OutputStream out, NdExternalClassMapper classMapper)
	throws IOException, SecurityException
	{
		super(out);
		// Turns on the replaceObject hook, which fills replacedObjects and canonicalValues.
		enableReplaceObject(true);
		this.classMapper = classMapper;
		this.resetState();
	}

	/**
	 * The order of checks decides the format: an object that is both an external class and
	 * Externalizable is written as a class. Arrays of other element types end up on the plain
	 * object path through writeArrayValue.
	 */
	public void writeValue(Object value) throws IOException
	{
		if (value == null)
			writeInt(-1);
		else if (value instanceof NdExternalClass)
			writeClassValue((NdExternalClass)value);
		else if (value instanceof NdExternalMethod)
			writeMethodValue((NdExternalMethod)value);
		else if (value instanceof NdExternalProperty)
			writePropertyValue((NdExternalProperty)value);
		else if (value instanceof Externalizable)
			writeExternalizableValue((Externalizable)value);
		else if (value.getClass().isArray())
			writeArrayValue(value);
		else
		{
			// Write an object
			writeObjectValue(value);
		}
	}

	/**
	 * Arrays whose innermost type is NdExternalClass, NdExternalMethod, NdExternalProperty or
	 * Externalizable are written element by element under -18 with a new handle. A repeat of the
	 * same array gives -19 and its handle; for example, the first such array written twice gives
	 * -18 and its elements, then -19 and 0. All other arrays, and replaced ones, are written as
	 * plain objects.
	 */
	public void writeArrayValue(Object value) throws IOException
	{
		if (value != null)
		{
			// Objects produced by replaceObject bypass handle tracking.
			if (!this.replacedObjects.containsKey(value))
			{
				Integer existingHandle = (Integer)this.arrayHandles.get(value);
				if (existingHandle == null)
				{
					Class innermostComponentType;
					// Compute the innermost component type of the array
					innermostComponentType = RulesObjectOutputStream.innermostComponentType(value.getClass());
					if (NdBaseObject.isAssignableFrom((externalClassClass != null)? externalClassClass :
						(externalClassClass = RulesObjectOutputStream.classForName("com.quarilix.objects.base.NdExternalClass")), innermostComponentType))
					{
						writeTag(-18, value);
						writeArray(value);
					}
					else if (NdBaseObject.isAssignableFrom((externalMethodClass != null)? externalMethodClass :
						(externalMethodClass = RulesObjectOutputStream.classForName("com.quarilix.objects.base.NdExternalMethod")), innermostComponentType))
					{
						writeTag(-18, value);
						writeArray(value);
					}
					else if (NdBaseObject.isAssignableFrom((externalPropertyClass != null)? externalPropertyClass :
						(externalPropertyClass = RulesObjectOutputStream.classForName("com.quarilix.objects.base.NdExternalProperty")), innermostComponentType))
					{
						writeTag(-18, value);
						writeArray(value);
					}
					else if (NdBaseObject.isAssignableFrom((externalizableClass != null)? externalizableClass :
						(externalizableClass = RulesObjectOutputStream.classForName("java.io.Externalizable")), innermostComponentType))
					{
						writeTag(-18, value);
						writeArray(value);
					}
					else
					{
						writeObjectValue(value);
					}

				}
				else
				{
					writeTag(-19, value);
					writeInt(existingHandle.intValue());
				}
			}
			else // Write the value as an object
				writeObjectValue(value);
		}
		else
			writeInt(-1);
	}

	/**
	 * A new Externalizable gives -16, its class name and its external data. A repeat gives -17 and
	 * its handle, and a replaced object gives the plain -2 object record.
	 */
	public void writeExternalizableValue(Externalizable value) throws IOException
	{
		if (value != null)
		{
			if (!this.replacedObjects.containsKey(value))
			{
				Integer existingHandle = (Integer)this.externalizableHandles.get(value);
				if (existingHandle == null)
				{
					writeTag(-16, value);
					writeExternalizable(value);
				}
				else
				{
					writeTag(-17, value);
					writeInt(existingHandle.intValue());
				}
			}
			else // Write the value as an object
				writeObjectValue(value);
		}
		else
			writeInt(-1);
	}

	/**
	 * Writes -7 and the implementation class, or only -1 for null.
	 */
	public void writeClassValue(NdExternalClass value) throws IOException
	{
		writeTag(-7, value);
		if (value != null)
			writeClass(value);
	}

	/**
	 * Prefers a fully qualified record (-8, class, name, parameter types) when looking up the name
	 * and parameter types returns a method with the same return type. Otherwise it tries, in
	 * order, the enumeration iterator methods, the collection's containment getter (-12), its
	 * enumeration method (-13), the iterator methods of its enumeration class, and finally
	 * property accessors. A null method gives -1.
	 */
	public void writeMethodValue(NdExternalMethod externalMethod) throws IOException
	{
		if (externalMethod != null)
		{
			NdExternalClass externalClass = externalMethod.getDeclaringClass();
			String methodName = externalMethod.getName();
			NdExternalParameter[] parms = externalMethod.getParameters();
			NdExternalTypeDescriptor[] parmDescriptors = new NdExternalTypeDescriptor[parms.length];
			for (int i = 0; i < parms.length; i++)
				parmDescriptors[i] = parms[i].getType();

			NdExternalMethod matchingMethod = null;
			try
			{
				matchingMethod = externalClass.lookupMethod(classMapper, methodName, parmDescriptors);
				// A same-named method with the same parameters but a different return type counts
				// as no match.
				if ((matchingMethod != null) && (!matchingMethod.getReturnType().equals(externalMethod.getReturnType())))
					matchingMethod = null;
			}

			catch (NdAmbiguousMethodException e)
			{
			}
			catch (NoSuchMethodException e)
			{
			}

			if (matchingMethod != null)
			{
				// Write a fully qualified method
				writeTag(-8, externalMethod);
				writeClass(externalClass);
				writeObject(methodName);
				writeObject(parmDescriptors);
			}
			else
			{
				NdExternalMethodSignatureDescriptor descriptor =
					NdExternalMethodSignatureDescriptor.createDescriptor(methodName, parmDescriptors);

				NdExternalMethod method = null;

				if(externalClass instanceof NdExternalEnumerationClass)
				{
					method = this.findIteratorMethod((NdExternalEnumerationClass)externalClass,
						externalClass, externalMethod, descriptor);
				}

				if ((method == null) && (externalClass instanceof NdExternalCollectionClass))
				{
					NdExternalCollectionClass collectionClass = (NdExternalCollectionClass)externalClass;

					NdExternalIndexedProperty isContainedProperty = collectionClass.getIsContainedProperty();
					if (isContainedProperty != null)
					{
						NdExternalMethod method0 = isContainedProperty.getReadMethod();
						if (descriptor.equals(NdExternalMethodSignatureDescriptor.createDescriptor(method0)))
						{
							method = method0;
							writeTag(-12, externalMethod);
							writeClass(externalClass);
						}
					}

					if (method == null)
					{
						NdExternalMethod enumerationMethod = collectionClass.getEnumerationMethod();
						if ((enumerationMethod != null) &&
							(descriptor.equals(NdExternalMethodSignatureDescriptor.createDescriptor(enumerationMethod))))
						{
							method = enumerationMethod;
							writeTag(-13, externalMethod);
							writeClass(externalClass);
						}
					}
					
					if (method == null)
					{
						NdExternalEnumerationClass enumerationClass = collectionClass.getEnumerationClass();
						if (enumerationClass != null)
						{
							method = this.findIteratorMethod(enumerationClass,
								externalClass, externalMethod, descriptor);
						}
					}
				}

				if (method == null)
				{
					this.writeMethodAsProperty(externalMethod, methodName, parmDescriptors, externalClass, descriptor);
				}
			}
		}
		else
			writeTag(-8, externalMethod);
	}

	/**
	 * A null property gives -1, and a value property gives -15 and its class. A property of a
	 * collection class whose getter has the same signature as the containment getter gives -41 and
	 * the class. Any other property gives -14, the class, the name and the static flag.
	 */
	public void writePropertyValue(NdExternalProperty property) throws IOException
	{
		if (property == null)
			writeTag(-14, property);
		else if (property instanceof NdExternalValueProperty)
			writeValuePropertyValue((NdExternalValueProperty)property);
		else
		{
			NdExternalIndexedProperty isContainedProperty = null;
			NdExternalClass externalClass = property.getDeclaringClass();
			if (externalClass instanceof NdExternalCollectionClass)
			{
				NdExternalIndexedProperty property0 = ((NdExternalCollectionClass)externalClass).getIsContainedProperty();
				if (property0 != null)
				{	
					NdExternalMethod getter = property.getReadMethod();
					if (getter != null)
					{
						if(NdExternalMethodSignatureDescriptor.createDescriptor(getter).equals(
							NdExternalMethodSignatureDescriptor.createDescriptor(property0.getReadMethod())))
						{
							isContainedProperty = property0;
							writeTag(-41, property);
							writeClass(externalClass);
						}
					}
				}
			}

			if (isContainedProperty == null)
			{
				writeTag(-14, property);
				if (property != null)
				{
					writeClass(externalClass);
					writeObject(property.getName());
					writeBoolean(property.isStatic());
				}
			}
		}
	}

	/**
	 * Writes -15 and the declaring class, or only -1 for null.
	 */
	public void writeValuePropertyValue(NdExternalValueProperty property) throws IOException
	{
		writeTag(-15, property);
		if (property != null)
			writeClass(property.getDeclaringClass());
	}

	/**
	 * Returns the live table; after finish the stream holds a new one, so an earlier reference no
	 * longer tracks it.
	 */
	public Hashtable getHandles()
	{
		return this.handles;
	}

	/**
	 * Returns the live vector, so entries added through it before finish are written by
	 * writeDeferredObjects. finish then replaces it.
	 */
	public Vector getDeferredObjects()
	{
		return this.deferredObjects;
	}

	/**
	 * Writes the class info chain for the object's runtime class.
	 */
	public void writeExternalizableClass(Externalizable externalizable) throws IOException
	{
		writeExternalizableClassInfo(externalizable.getClass());
	}

	/**
	 * False only while finish writes the deferred objects and flushes.
	 */
	public boolean isWriting()
	{
		return this.writing;
	}

	/**
	 * This writer always reports non-compatibility mode.
	 */
	public boolean isCompatibilityMode()
	{
		return false;
	}

	/**
	 * The order matters: writing is turned off before the deferred objects are written, and the
	 * tables are cleared only after the flush. If writing the deferred objects throws, no reset
	 * happens and writing stays false.
	 */
	public void finish() throws IOException
	{
		this.writing = false;
		writeDeferredObjects();
		flush();
		resetState();
	}

	/**
	 * finish runs first so the deferred objects are written; the finally block closes the
	 * underlying stream even if finish throws.
	 */
	public void close() throws IOException
	{
		try
		{
			finish();
		}
		finally
		{
			super.close();
		}
	}

	/**
	 * The first instance seen of each equal group becomes canonical. If equal values A and then B
	 * pass through, both come back as A.
	 */
	private NdSerializableValue canonicalize(NdSerializableValue value)
	{
		NdSerializableValue canonicalValue = (NdSerializableValue)this.canonicalValues.get(value);
		if (canonicalValue == null)
		{
			this.canonicalValues.put(value, value);
			canonicalValue = value;
		}
		return canonicalValue;
	}
	/**
	 * The superclass replacement is canonicalized when it is an NdSerializableValue. The
	 * replacement before canonicalization is what gets recorded in replacedObjects, and null
	 * replacements are not recorded.
	 */
	protected Object replaceObject(Object object) throws IOException
	{
		Object replaced = super.replaceObject(object);
		Object result = replaced;
		if (replaced instanceof NdSerializableValue)
			result = canonicalize((NdSerializableValue)replaced);
		if (replaced != null)
			this.replacedObjects.put(replaced, replaced);
		return result;
	}

	public int getMajorVersion()
	{
		return MAJOR_VERSION;
	}

	public int getMinorVersion()
	{
		return MINOR_VERSION;
	}

	/**
	 * Turns ClassNotFoundException into the unchecked NoClassDefFoundError, so the cached Class
	 * fields can be filled inside expressions.
	 */
	static Class classForName(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	/**
	 * Per-class record: the class, its serialVersionUID, its Externalizable superclass or null,
	 * and the order in which it was created in the session.
	 */
	private static class ExternalizableClassInfo
	{
		public Class clazz;
		public long serialVersionUID;
		public Class superclass;
		public int index;
		public ExternalizableClassInfo(Class clazz, long serialVersionUID, Class superclass, int index)
		{
			super();
			this.clazz = clazz;
			this.serialVersionUID = serialVersionUID;
			this.superclass = superclass;
			this.index = index;
		}
	}
}

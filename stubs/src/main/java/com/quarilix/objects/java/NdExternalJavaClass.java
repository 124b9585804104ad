/* Stand-in for the rule engine's external object model (not rebuilt here). */
package com.quarilix.objects.java;

import com.quarilix.objects.base.NdAmbiguousMethodException;
import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalClassMapper;
import com.quarilix.objects.base.NdExternalConstructor;
import com.quarilix.objects.base.NdExternalMethod;
import com.quarilix.objects.base.NdExternalMethodInvoker;
import com.quarilix.objects.base.NdExternalParameter;
import com.quarilix.objects.base.NdExternalProperty;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.objects.base.NdExternalValueProperty;
import com.quarilix.objects.dotnet.NdJavaConstructorReflector;
import com.quarilix.objects.dotnet.NdJavaMethodReflector;
import com.quarilix.objects.java5.JavaTypeDescriptor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A Java class described through reflection: its public methods and constructors, and its bean
 * properties (public getX/isX and setX accessors; static ones form the static properties).
 */
public class NdExternalJavaClass implements NdExternalClass {
    private final Class javaClass;

    public NdExternalJavaClass(Class javaClass) {
        this.javaClass = javaClass;
    }

    public Class getJavaClass() {
        return javaClass;
    }

    public String getName() {
        return javaClass.getSimpleName();
    }

    public NdExternalTypeDescriptor getImplementationClass() {
        return new JavaTypeDescriptor(javaClass);
    }

    public NdExternalClass getSuperclass() {
        Class superclass = javaClass.getSuperclass();
        return superclass == null ? null : new NdExternalJavaClass(superclass);
    }

    public boolean isHidden() {
        return !Modifier.isPublic(javaClass.getModifiers());
    }

    public boolean isInstantiable() {
        return !javaClass.isInterface() && !Modifier.isAbstract(javaClass.getModifiers()) && !javaClass.isPrimitive()
                && !javaClass.isArray();
    }

    public boolean isAssignableFrom(NdExternalClass other) {
        return other instanceof NdExternalJavaClass
                && javaClass.isAssignableFrom(((NdExternalJavaClass) other).javaClass);
    }

    public NdExternalMethod[] getDeclaredMethods() {
        List<NdExternalMethod> methods = new ArrayList<>();
        for (Method m : javaClass.getDeclaredMethods()) {
            if (Modifier.isPublic(m.getModifiers()) && !m.isSynthetic()) {
                methods.add(new JavaMethod(m));
            }
        }
        return methods.toArray(new NdExternalMethod[0]);
    }

    public NdExternalMethod[] getAllDeclaredMethods() {
        List<NdExternalMethod> methods = new ArrayList<>(List.of(getDeclaredMethods()));
        for (Constructor c : javaClass.getConstructors()) {
            methods.add(new JavaConstructor(c));
        }
        return methods.toArray(new NdExternalMethod[0]);
    }

    public NdExternalProperty[] getDeclaredProperties() {
        return properties(false);
    }

    public NdExternalProperty[] getDeclaredStaticProperties() {
        return properties(true);
    }

    /** Java classes have no value property. */
    public NdExternalValueProperty getDeclaredValueProperty() {
        return null;
    }

    public NdExternalValueProperty lookupValueProperty() {
        return null;
    }

    /** A Java class is bound to itself. */
    public NdExternalClass getRuntimeBinding() {
        return this;
    }

    public NdExternalProperty lookupProperty(String name) {
        return lookupProperty(name, false);
    }

    public NdExternalProperty lookupStaticProperty(String name) {
        return lookupProperty(name, true);
    }

    /**
     * Public methods (declared or inherited) with that name whose parameters accept the Java classes
     * of the given types; among several, the one taking exactly those classes wins.
     */
    public NdExternalMethod lookupMethod(NdExternalClassMapper mapper, String name, NdExternalTypeDescriptor[] types)
            throws NdAmbiguousMethodException, NoSuchMethodException {
        List<Method> found = new ArrayList<>();
        List<Method> exact = new ArrayList<>();
        for (Method m : javaClass.getMethods()) {
            if (m.getName().equals(name) && !m.isBridge() && accepts(m.getParameterTypes(), types, false)) {
                found.add(m);
                if (accepts(m.getParameterTypes(), types, true)) {
                    exact.add(m);
                }
            }
        }
        if (found.isEmpty()) {
            throw new NoSuchMethodException(javaClass.getName() + "." + name);
        }
        if (found.size() > 1 && exact.size() != 1) {
            throw new NdAmbiguousMethodException(javaClass.getName() + "." + name + ": " + found);
        }
        return new JavaMethod(found.size() == 1 ? found.get(0) : exact.get(0));
    }

    public boolean equals(Object o) {
        return o instanceof NdExternalJavaClass && ((NdExternalJavaClass) o).javaClass == javaClass;
    }

    public int hashCode() {
        return javaClass.hashCode();
    }

    public String toString() {
        return javaClass.getName();
    }

    private static boolean accepts(Class[] parameters, NdExternalTypeDescriptor[] types, boolean exactly) {
        if (parameters.length != types.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (!(types[i] instanceof NdExternalJavaType)) {
                return false;
            }
            Class parameter = NdJavaTypes.getBoxedType(parameters[i]);
            Class argument = NdJavaTypes.getBoxedType(((NdExternalJavaType) types[i]).getJavaClass());
            if (exactly ? parameter != argument : !parameter.isAssignableFrom(argument)) {
                return false;
            }
        }
        return true;
    }

    private NdExternalProperty lookupProperty(String name, boolean isStatic) {
        for (NdExternalClass c = this; c != null; c = c.getSuperclass()) {
            for (NdExternalProperty p : isStatic ? c.getDeclaredStaticProperties() : c.getDeclaredProperties()) {
                if (p.getName().equals(name)) {
                    return p;
                }
            }
        }
        return null;
    }

    /** Groups the public accessors of this class by property name: [read, write]. */
    private NdExternalProperty[] properties(boolean isStatic) {
        Map<String, Method[]> accessors = new TreeMap<>();
        for (Method m : javaClass.getDeclaredMethods()) {
            int modifiers = m.getModifiers();
            if (!Modifier.isPublic(modifiers) || m.isSynthetic() || Modifier.isStatic(modifiers) != isStatic) {
                continue;
            }
            String n = m.getName();
            Class type = m.getReturnType();
            int params = m.getParameterCount();
            String property;
            int slot = 0;
            if (n.length() > 3 && n.startsWith("get") && params == 0 && type != void.class) {
                property = n.substring(3);
            } else if (n.length() > 2 && n.startsWith("is") && params == 0 && type == boolean.class) {
                property = n.substring(2);
            } else if (n.length() > 3 && n.startsWith("set") && params == 1 && type == void.class) {
                property = n.substring(3);
                slot = 1;
            } else {
                continue;
            }
            accessors.computeIfAbsent(Character.toLowerCase(property.charAt(0)) + property.substring(1),
                    k -> new Method[2])[slot] = m;
        }
        List<NdExternalProperty> result = new ArrayList<>();
        accessors.forEach((name, rw) -> result.add(new JavaProperty(this, name, rw[0], rw[1], isStatic)));
        return result.toArray(new NdExternalProperty[0]);
    }

    /** What public methods and constructors of a Java class share as external methods. */
    private interface JavaMember extends NdExternalMethod {
        Executable member();

        default String getName() {
            return member().getName();
        }

        default NdExternalClass getDeclaringClass() {
            return new NdExternalJavaClass(member().getDeclaringClass());
        }

        default boolean isStatic() {
            return Modifier.isStatic(member().getModifiers());
        }

        default NdExternalTypeDescriptor[] getParameterTypes() {
            Class[] classes = member().getParameterTypes();
            NdExternalTypeDescriptor[] types = new NdExternalTypeDescriptor[classes.length];
            for (int i = 0; i < classes.length; i++) {
                types[i] = new JavaTypeDescriptor(classes[i]);
            }
            return types;
        }

        default NdExternalParameter[] getParameters() {
            NdExternalTypeDescriptor[] types = getParameterTypes();
            NdExternalParameter[] parameters = new NdExternalParameter[types.length];
            for (int i = 0; i < types.length; i++) {
                NdExternalTypeDescriptor type = types[i];
                parameters[i] = () -> type;
            }
            return parameters;
        }
    }

    /** A public method; it is its own invoker. */
    private static class JavaMethod extends NdJavaMethodReflector implements JavaMember {
        private final Method method;

        JavaMethod(Method method) {
            super(method);
            this.method = method;
        }

        public Executable member() {
            return method;
        }

        public NdExternalTypeDescriptor getReturnType() {
            return new JavaTypeDescriptor(method.getReturnType());
        }

        public NdExternalMethodInvoker getRuntimeBinding() {
            return this;
        }

        public boolean equals(Object o) {
            return o instanceof JavaMethod && ((JavaMethod) o).method.equals(method);
        }

        public int hashCode() {
            return method.hashCode();
        }

        public String toString() {
            return method.toString();
        }
    }

    /** A public constructor, named after its class: it needs no target and returns a new instance. */
    private static class JavaConstructor extends NdJavaConstructorReflector
            implements JavaMember, NdExternalConstructor {
        private final Constructor constructor;

        JavaConstructor(Constructor constructor) {
            super(constructor);
            this.constructor = constructor;
        }

        public Executable member() {
            return constructor;
        }

        public String getName() {
            return constructor.getDeclaringClass().getSimpleName();
        }

        public boolean isStatic() {
            return true;
        }

        public NdExternalTypeDescriptor getReturnType() {
            return new JavaTypeDescriptor(constructor.getDeclaringClass());
        }

        public NdExternalMethodInvoker getRuntimeBinding() {
            return this;
        }

        public boolean equals(Object o) {
            return o instanceof JavaConstructor && ((JavaConstructor) o).constructor.equals(constructor);
        }

        public int hashCode() {
            return constructor.hashCode();
        }

        public String toString() {
            return constructor.toString();
        }
    }

    private static class JavaProperty implements NdExternalProperty {
        private final NdExternalClass declaringClass;
        private final String name;
        private final Method read;
        private final Method write;
        private final boolean isStatic;

        JavaProperty(NdExternalClass declaringClass, String name, Method read, Method write, boolean isStatic) {
            this.declaringClass = declaringClass;
            this.name = name;
            this.read = read;
            this.write = write;
            this.isStatic = isStatic;
        }

        public String getName() {
            return name;
        }

        public NdExternalClass getDeclaringClass() {
            return declaringClass;
        }

        public boolean isStatic() {
            return isStatic;
        }

        public NdExternalMethod getReadMethod() {
            return read == null ? null : new JavaMethod(read);
        }

        public NdExternalMethod getWriteMethod() {
            return write == null ? null : new JavaMethod(write);
        }
    }
}

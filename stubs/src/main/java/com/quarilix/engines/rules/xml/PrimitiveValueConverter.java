/* Stand-in for the rule engine (not rebuilt here): converts primitive engine values to a requested Java class. */
package com.quarilix.engines.rules.xml;

import com.quarilix.objects.java.NdJavaTypes;

import java.math.BigDecimal;

public class PrimitiveValueConverter
{
    /**
     * The value as an instance of clazz (a primitive class stands for its wrapper): numbers convert
     * between the numeric classes, anything converts to String; otherwise IllegalArgumentException.
     */
    public static Object convertPrimitive(Object value, Class clazz)
    {
        if (value == null) {
            if (clazz.isPrimitive())
                throw new IllegalArgumentException("null for " + clazz.getName());
            return null;
        }
        Class<?> c = NdJavaTypes.getBoxedType(clazz);
        if (c.isInstance(value))
            return value;
        if (c == String.class)
            return value.toString();
        if (value instanceof Number) {
            Number n = (Number) value;
            if (c == Integer.class) return n.intValue();
            if (c == Long.class) return n.longValue();
            if (c == Double.class) return n.doubleValue();
            if (c == Float.class) return n.floatValue();
            if (c == Short.class) return n.shortValue();
            if (c == Byte.class) return n.byteValue();
            if (c == BigDecimal.class) return new BigDecimal(n.toString());
        }
        throw new IllegalArgumentException(value + " cannot be converted to " + clazz.getName());
    }
}

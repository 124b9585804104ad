/* Stand-in for the rule engine (not rebuilt here): parses the XML text of primitive values. */
package com.quarilix.engines.rules.xml;

import com.quarilix.engines.rules.NdAdvisorPrimitiveJavaTypeDescriptor;
import com.quarilix.engines.rules.NdScriptContext;
import com.quarilix.objects.base.NdIllegalReturnValueException;

public final class XmlValueConverter
{
    private XmlValueConverter() { }

    /** The value of an xsd:long, xsd:double, xsd:string or xsd:boolean text; the stand-in parses no other types. */
    public static Object toAdvisorPrimitiveValue(NdScriptContext context, String text, NdAdvisorPrimitiveJavaTypeDescriptor type)
        throws NdIllegalReturnValueException
    {
        String t = text.trim();
        try {
            if (type.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_INTEGER))
                return Long.valueOf(t);
            if (type.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_REAL))
                return Double.valueOf(t);
            if (type.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_STRING))
                return text;
            if (type.equals(NdAdvisorPrimitiveJavaTypeDescriptor.DESC_BOOLEAN) && (t.equals("true") || t.equals("1") || t.equals("false") || t.equals("0")))
                return t.equals("true") || t.equals("1");
        }
        catch (NumberFormatException e) {
            throw new NdIllegalReturnValueException("'" + text + "' is not a " + type);
        }
        throw new NdIllegalReturnValueException("cannot read '" + text + "' as " + type);
    }
}

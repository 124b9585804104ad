/* Stand-in for the rule engine (not rebuilt here): descriptors of the engine's primitive value types, by their Java value class. */
package com.quarilix.engines.rules;

import com.quarilix.objects.java.NdDate;
import com.quarilix.objects.java.NdDuration;
import com.quarilix.objects.java.NdMoneyAmount;
import com.quarilix.objects.java.NdPrimitiveJavaTypeDescriptor;
import com.quarilix.objects.java.NdTime;
import com.quarilix.objects.java.NdTimestamp;

public class NdAdvisorPrimitiveJavaTypeDescriptor extends NdPrimitiveJavaTypeDescriptor implements NdAdvisorExternalPrimitiveType
{
    public static final NdAdvisorPrimitiveJavaTypeDescriptor DESC_INTEGER = new NdAdvisorPrimitiveJavaTypeDescriptor(Long.class);
    public static final NdAdvisorPrimitiveJavaTypeDescriptor DESC_REAL = new NdAdvisorPrimitiveJavaTypeDescriptor(Double.class);
    public static final NdAdvisorPrimitiveJavaTypeDescriptor DESC_STRING = new NdAdvisorPrimitiveJavaTypeDescriptor(String.class);
    public static final NdAdvisorPrimitiveJavaTypeDescriptor DESC_BOOLEAN = new NdAdvisorPrimitiveJavaTypeDescriptor(Boolean.class);
    public static final NdAdvisorPrimitiveJavaTypeDescriptor DESC_DATE = new NdAdvisorPrimitiveJavaTypeDescriptor(NdDate.class);
    public static final NdAdvisorPrimitiveJavaTypeDescriptor DESC_TIME = new NdAdvisorPrimitiveJavaTypeDescriptor(NdTime.class);
    public static final NdAdvisorPrimitiveJavaTypeDescriptor DESC_TIMESTAMP = new NdAdvisorPrimitiveJavaTypeDescriptor(NdTimestamp.class);
    public static final NdAdvisorPrimitiveJavaTypeDescriptor DESC_DURATION = new NdAdvisorPrimitiveJavaTypeDescriptor(NdDuration.class);
    public static final NdAdvisorPrimitiveJavaTypeDescriptor DESC_MONEY = new NdAdvisorPrimitiveJavaTypeDescriptor(NdMoneyAmount.class);
    public static final NdAdvisorPrimitiveJavaTypeDescriptor DESC_VOID = new NdAdvisorPrimitiveJavaTypeDescriptor(Void.TYPE);

    private NdAdvisorPrimitiveJavaTypeDescriptor(Class<?> javaClass) { super(javaClass); }
}

/*
 * A base encoder that splits every typed element write into two steps: encodeElement marks the
 * descriptor and index, then the matching single-value encoder writes the value. Subclasses supply
 * the value encoders, encodeElement, encodeSerializableValue and the serializer factories, and
 * this class only routes calls between them. The element methods check for a null descriptor
 * before anything is written, so a failed check leaves no partial element. Char elements and
 * beginStructure2 go through a cast to o_2, so the concrete subclass must also be an o_2.
 */
package app.codec;

import java.util.List;

import kotlin.collections.EmptyList;

import nf.e;

import rf.o_2;

import kotlin.jvm.internal.Intrinsics;

public abstract class AbstractEncoder implements Encoder, CompositeEncoder {

    public abstract void encodeBoolean(boolean value);
    public abstract void encodeDouble(double value);
    public abstract void encodeFloat(float value);
    public abstract void encodeLong(long value);
    public abstract void encodeString(String value);
    public abstract void encodeInt(int value);
    public abstract void encodeShort(short value);
    public abstract void encodeByte(byte value);

    /**
     * By default a null writes nothing. A subclass whose format needs an explicit null marker must
     * override this.
     */
    @Override
    public void encodeNull() {}

    public abstract void encodeSerializableValue(mf.e serializer, Object value);
    public abstract void encodeElement(e descriptor, int index);
    public abstract mf.e createObjectSerializer(ef.b_2 descriptor, Object value);
    public abstract mf.b_2 createSerializer(ef.b_2 descriptor, List asList);
    public abstract mf.a_2 createNamedSerializer(ef.b_2 descriptor, String name);

    /**
     * Calls createSerializer with EmptyList.INSTANCE in place of asList, so the result never
     * depends on the list, i or o that is passed in.
     */
    public static mf.b_2 createSerializerDefault(AbstractEncoder encoder, ef.b_2 descriptor, List asList, int i, Object o) {
        return encoder.createSerializer(descriptor, EmptyList.INSTANCE);
    }

    @Override
    public void encodeSerializableElement(e descriptor, int index, mf.e serializer, Object value) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        Intrinsics.checkNotNullParameter(serializer, "serializer");
        // encodeElement runs before the value is written, and every element method here keeps that
        // same order.
        encodeElement(descriptor, index);
        encodeSerializableValue(serializer, value);
    }

    @Override
    public CompositeEncoder beginStructure2(e descriptor) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        // Throws ClassCastException if this instance is not an o_2. The result is whatever that
        // beginStructure returns.
        return ((o_2)this).beginStructure(descriptor);
    }

    @Override
    public void encodeCharElement(e descriptor, int index, char value) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        encodeElement(descriptor, index);
        ((o_2)this).encodeString(String.valueOf(value));
    }

    @Override
    public void encodeIntElement(e descriptor, int index, int value) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        encodeElement(descriptor, index);
        encodeInt(value);
    }

    public void encodeStringElement(e descriptor, String value) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        Intrinsics.checkNotNullParameter(value, "value");
        // This method has no index parameter, so the element marker is always written for index 0.
        encodeElement(descriptor, 0);
        encodeString(value);
    }

    @Override
    public void encodeDoubleElement(e descriptor, int index, double value) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        encodeElement(descriptor, index);
        encodeDouble(value);
    }

    @Override
    public void encodeLongElement(e descriptor, int index, long value) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        encodeElement(descriptor, index);
        encodeLong(value);
    }

    @Override
    public void encodeShortElement(e descriptor, int index, short value) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        encodeElement(descriptor, index);
        encodeShort(value);
    }

    @Override
    public void encodeBooleanElement(e descriptor, int index, boolean value) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        encodeElement(descriptor, index);
        encodeBoolean(value);
    }

    @Override
    public void encodeFloatElement(e descriptor, int index, float value) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        encodeElement(descriptor, index);
        encodeFloat(value);
    }

    @Override
    public void encodeByteElement(e descriptor, int index, byte value) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        encodeElement(descriptor, index);
        encodeByte(value);
    }
}

/*
 * Declares element writes for a structure opened by Encoder.beginStructure. Each write takes the
 * descriptor and an element index, and endStructure closes the structure.
 */
package app.codec;

import nf.e;

public interface CompositeEncoder {

    void encodeIntElement(e descriptor, int index, int value);

    void endStructure(e descriptor);

    /**
     * Unlike the other methods this one takes no index, and AbstractEncoder writes it at index 0.
     */
    void encodeStringElement(e descriptor, String value);

    void encodeDoubleElement(e descriptor, int index, double value);

    <T> void encodeSerializableElement(e descriptor, int index, mf.e<? super T> serializer, T value);

    void encodeLongElement(e descriptor, int index, long value);

    void encodeCharElement(e descriptor, int index, char value);

    void encodeShortElement(e descriptor, int index, short value);

    void encodeBooleanElement(e descriptor, int index, boolean value);

    void encodeFloatElement(e descriptor, int index, float value);

    void encodeByteElement(e descriptor, int index, byte value);
}

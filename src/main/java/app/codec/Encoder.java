/*
 * Declares single-value writes for primitives, strings, chars and nulls. It also declares entry
 * points for structures, inline values and serializer-driven values, and a flush.
 */
package app.codec;

import nf.e;

public interface Encoder {
    void encodeLong(long value);

    void encodeString(String value);

    CompositeEncoder beginStructure(e descriptor);

    AbstractEncoder getEncoder();

    Encoder encodeInline(e descriptor);

    void flush();

    void encodeDouble(double value);

    void encodeShort(short value);

    void encodeByte(byte value);

    void encodeBoolean(boolean value);

    void encodeFloat(float value);

    void encodeChar(char value);

    void encodeNull();

    void encodeNullableMark(e descriptor, int index);

    <T> void encodeSerializableValue(mf.e<? super T> serializer, T value);

    /**
     * AbstractEncoder implements this by casting itself and forwarding to beginStructure.
     */
    CompositeEncoder beginStructure2(e descriptor);

    void encodeInt(int value);
}

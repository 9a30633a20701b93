/*
 * Declares single-value reads that mirror Encoder, along with a not-null mark check, enum and
 * inline reads, and beginStructure, which hands element-wise reading to a CompositeDecoder.
 */
package app.codec;

import nf.e;

public interface Decoder {
    short decodeShort();

    float decodeFloat();

    double decodeDouble();

    CompositeDecoder beginStructure(e descriptor);

    Decoder decodeInline(e descriptor);

    boolean decodeBoolean();

    char decodeChar();

    int decodeEnum(e enumDescriptor);

    int decodeInt();

    void decodeNull();

    String decodeString();

    long decodeLong();

    boolean decodeNotNullMark();

    <T> T decodeSerializableValue(mf.a_2<T> deserializer) ;

    byte decodeByte();
}

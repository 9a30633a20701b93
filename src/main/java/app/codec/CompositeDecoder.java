/*
 * Declares element reads for each type, addressed by descriptor and index and mirroring
 * CompositeEncoder. It also declares a collection size query and endStructure, which closes the
 * structure being read.
 */
package app.codec;

import nf.e;

public interface CompositeDecoder {

    int decodeIntElement(e descriptor, int index);

    void endStructure(e descriptor);

    boolean decodeBooleanElement(e descriptor, int index);

    byte decodeByteElement(e descriptor, int index);

    short decodeShortElement(e descriptor, int index);

    String decodeStringElement(e descriptor, int index);

    <T> T decodeSerializableElement(e descriptor, int index, mf.a_2<T> serializer, T previousValue);

    float decodeFloatElement(e descriptor, int index);

    /**
     * Returns an AbstractEncoder, the same type that Encoder.getEncoder returns.
     */
    AbstractEncoder getEncoder();

    long decodeLongElement(e descriptor, int index);

    char decodeCharElement(e descriptor, int index);

    int decodeCollectionSize(e descriptor);

    double decodeDoubleElement(e descriptor, int index);

    void decodeNothing();
}

// Stand-in for junrar's UnrarHeadertype (com.github.junrar; the served jars don't fit the app, see
// RarException): the block types of a RAR (v1.5-4) archive, with the type byte of the block header
// as the RAR format defines it.
package com.github.junrar.rarfile;

public enum UnrarHeadertype {
    MarkHeader((byte) 0x72),
    MainHeader((byte) 0x73),
    FileHeader((byte) 0x74),
    CommHeader((byte) 0x75),
    AvHeader((byte) 0x76),
    SubHeader((byte) 0x77),
    ProtectHeader((byte) 0x78),
    SignHeader((byte) 0x79),
    NewSubHeader((byte) 0x7a),
    EndArcHeader((byte) 0x7b);

    private final byte headerByte;

    UnrarHeadertype(byte headerByte) {
        this.headerByte = headerByte;
    }

    public byte getHeaderByte() {
        return headerByte;
    }

    /** The type of a block header's type byte, or null. */
    public static UnrarHeadertype findType(byte headerType) {
        for (UnrarHeadertype t : values()) {
            if (t.headerByte == headerType) {
                return t;
            }
        }
        return null;
    }
}

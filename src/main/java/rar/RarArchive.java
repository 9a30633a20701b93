package rar;

import android.content.SharedPreferences;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.UnrarHeadertype;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import blocks.ArchiveEntryInfo;
import blocks.ArchiveHeader;
import blocks.DataBlock;
import blocks.EightByteBlock;
import blocks.EightByteSubBlock;
import blocks.EndBlock;
import blocks.MarkHeader;
import blocks.RarBlock;
import blocks.SevenByteBlock;
import blocks.SixByteBlock;
import blocks.SkippedDataBlock;
import blocks.SubBlock;
import blocks.TenByteSubBlock;
import blocks.VariableSubBlock;

import unpack.ExtractionIO;
import unpack.Unpacker;

import model.Allocator;
import model.Model;

import app.utils3.FileUriUtils;

import seekable.RandomReader;
import seekable.SeekableFile;

import com.fenlerel.registration2.ResponseForwarder;

public final class RarArchive implements Closeable {
    public static final Logger logger = Logger.getLogger(RarArchive.class.getName());
    public final ArrayList headers = new ArrayList();
    public final ExtractionIO decompressor;
    public Unpacker decoder;
    public RandomReader stream;
    public MarkHeader markHeader = null;
    public ArchiveHeader archiveHeader = null;
    public ArchiveVolume volume;
    public final ResponseForwarder volumeProvider;
    @NonNull
    public final Uri uri;
    public int volumeIndex;

    public RarArchive(File file) throws RarException, IOException {
        Uri uriFromFile = Uri.fromFile(file);
        Uri uri = Uri.EMPTY;
        ResponseForwarder forwarder = new ResponseForwarder(file);
        this.volumeProvider = forwarder;
        this.uri = uriFromFile;
        openVolume(forwarder.nextVolume(this, null));
        this.decompressor = new ExtractionIO(this);
    }

    public final void extractFile(ArchiveEntryInfo archiveEntryInfo, PipedOutputStream pipedOutputStream) throws RarException, IOException {
        ExtractionIO io = this.decompressor;
        io.output = pipedOutputStream;
        io.processedSize = 0L;
        io.packedCrc = -1L;
        io.unpackedCrc = -1L;
        io.entry = null;
        io.prepare(archiveEntryInfo);
        io.unpackedCrc = !this.markHeader.oldFormat ? -1L : 0L;
        if (this.decoder == null) {
            this.decoder = new Unpacker(io);
        }
        // Non-solid entries start with a fresh window
        if ((archiveEntryInfo.flags & 16) == 0) {
            Unpacker freshDecoder = this.decoder;
            freshDecoder.window = new byte[4194304];
            freshDecoder.windowPosition = 0;
            freshDecoder.init(false);
        }
        Unpacker unpacker = this.decoder;
        unpacker.unpackVersion = archiveEntryInfo.unpackVersion;
        try {
            unpacker.unpack(archiveEntryInfo.unpackedSize, (archiveEntryInfo.flags & 16) != 0);
            ArchiveEntryInfo entry = io.entry;
            long splitFlag = entry.flags & 2;
            long crc = splitFlag == 0 ? io.unpackedCrc : io.packedCrc;
            if (~crc != entry.fileCrc) {
                throw new RarException("Expected:" + entry.fileCrc + " Actual:" + ~crc);
            }
        } catch (OutOfMemoryError e) {
            Unpacker failedDecoder = this.decoder;
            Model model = failedDecoder.model;
            if (model != null) {
                Allocator allocator = model.allocator;
                if (allocator != null) {
                    allocator.release();
                }
            }
            throw new RarException(new Exception(e));
        } catch (Exception e16) {
            Unpacker failedDecoder = this.decoder;
            Model model = failedDecoder.model;
            if (model != null) {
                Allocator allocator = model.allocator;
                if (allocator != null) {
                    allocator.release();
                }
            }
            e16.printStackTrace();
            if (e16 instanceof RarException) {
                throw ((RarException) e16);
            }
            throw new RarException(e16);
        }
    }

    public final void extract(ArchiveEntryInfo archiveEntryInfo, PipedOutputStream pipedOutputStream) throws RarException {
        try {
            extractFile(archiveEntryInfo, pipedOutputStream);
        } catch (Exception e) {
            if (e instanceof RarException) {
                throw ((RarException) e);
            }
            throw new RarException(e);
        }
    }

    @Override
    public final void close() throws IOException {
        Allocator allocator;
        Unpacker unpacker = this.decoder;
        if (unpacker != null) {
            Model model = unpacker.model;
            if (model == null) {
                allocator = null;
            } else {
                allocator = model.allocator;
            }
            if (allocator != null) {
                allocator.release();
            }
        }
        RandomReader randomReader = this.stream;
        if (randomReader != null) {
            randomReader.close();
            this.stream = null;
        }
    }

    public final void readHeaders(long limit) throws IOException, RarException {
        this.markHeader = null;
        this.archiveHeader = null;
        ArrayList list = this.headers;
        list.clear();
        this.volumeIndex = 0;
        while (true) {
            byte[] baseBytes = new byte[7];
            long filePointer = ((SeekableFile) this.stream).getFilePointer();
            if (filePointer >= limit) {
                return;
            }
            ((SeekableFile) this.stream).readFully(baseBytes, 0, 7);
            RarBlock block = new RarBlock(0);
            block.crc = 0;
            block.type = (byte) 0;
            block.flags = (short) 0;
            block.size = (short) 0;
            block.crc = FileUriUtils.readShortLE(0, baseBytes);
            block.type = (byte) (baseBytes[2] & 255);
            block.flags = FileUriUtils.readShortLE(3, baseBytes);
            block.size = FileUriUtils.readShortLE(5, baseBytes);
            block.position = filePointer;
            int headerOrdinal = block.getHeaderType().ordinal();
            if (headerOrdinal != 0) {
                if (headerOrdinal != 1) {
                    if (headerOrdinal != 3) {
                        if (headerOrdinal != 4) {
                            if (headerOrdinal != 7) {
                                if (headerOrdinal != 9) {
                                    byte[] dataSizeBytes = new byte[4];
                                    ((SeekableFile) this.stream).readFully(dataSizeBytes, 0, 4);
                                    DataBlock dataBlock = new DataBlock(block, dataSizeBytes);
                                    int dataOrdinal = dataBlock.getHeaderType().ordinal();
                                    if (dataOrdinal == 2 || dataOrdinal == 8) {
                                        byte[] entryBytes = new byte[remainingLength(dataBlock.size, 11, 1)];
                                        ((SeekableFile) this.stream).readFully(entryBytes, 0, entryBytes.length);
                                        ArchiveEntryInfo archiveEntryInfo = new ArchiveEntryInfo(dataBlock, entryBytes);
                                        list.add(archiveEntryInfo);
                                        long entryPosition = archiveEntryInfo.position;
                                        // Skip the packed data that follows the entry header
                                        seekForward(filePointer, entryPosition + archiveEntryInfo.size + archiveEntryInfo.packedSize);
                                    } else if (dataOrdinal == 5) {
                                        byte[] subBytes = new byte[3];
                                        ((SeekableFile) this.stream).readFully(subBytes, 0, 3);
                                        SubBlock subBlock = new SubBlock(dataBlock, subBytes);
                                        subBlock.parse();
                                        int subOrdinal = subBlock.getSubType().ordinal();
                                        if (subOrdinal == 0) {
                                            byte[] tenBytes = new byte[10];
                                            ((SeekableFile) this.stream).readFully(tenBytes, 0, 10);
                                            TenByteSubBlock tenByteSubBlock = new TenByteSubBlock(subBlock, tenBytes);
                                            tenByteSubBlock.parse();
                                            list.add(tenByteSubBlock);
                                        } else if (subOrdinal == 1) {
                                            byte[] variableBytes = new byte[remainingLength(subBlock.size, 14, 0)];
                                            ((SeekableFile) this.stream).readFully(variableBytes, 0, variableBytes.length);
                                            VariableSubBlock variableSubBlock = new VariableSubBlock(subBlock, variableBytes);
                                            variableSubBlock.parse();
                                            list.add(variableSubBlock);
                                        } else if (subOrdinal == 2) {
                                            byte[] eightBytes = new byte[8];
                                            ((SeekableFile) this.stream).readFully(eightBytes, 0, 8);
                                            EightByteSubBlock eightByteSubBlock = new EightByteSubBlock(subBlock, eightBytes);
                                            eightByteSubBlock.parse();
                                            list.add(eightByteSubBlock);
                                        }
                                    } else if (dataOrdinal == 6) {
                                        byte[] skippedBytes = new byte[remainingLength(dataBlock.size, 11, 7)];
                                        ((SeekableFile) this.stream).readFully(skippedBytes, 0, skippedBytes.length);
                                        SkippedDataBlock skippedDataBlock = new SkippedDataBlock(dataBlock);
                                        byte firstByte = skippedBytes[0];
                                        FileUriUtils.readShortLE(0, skippedBytes);
                                        FileUriUtils.readIntLE(2, skippedBytes);
                                        byte seventhByte = skippedBytes[6];
                                        long nextPosition = skippedDataBlock.position + skippedDataBlock.size + skippedDataBlock.dataSize;
                                        seekForward(filePointer, nextPosition);
                                    } else {
                                        logger.warning("Unknown Header");
                                        throw new RarException(RarException.RarExceptionType.notRarArchive);
                                    }
                                } else {
                                    int extraSize = 4;
                                    short endFlags = block.flags;
                                    if ((endFlags & 2) == 0) {
                                        extraSize = 0;
                                    }
                                    if ((endFlags & 8) != 0) {
                                        extraSize += 2;
                                    }
                                    EndBlock endBlock;
                                    if (extraSize > 0) {
                                        byte[] endBytes = new byte[extraSize];
                                        ((SeekableFile) this.stream).readFully(endBytes, 0, extraSize);
                                        endBlock = new EndBlock(block, endBytes);
                                    } else {
                                        endBlock = new EndBlock(block, null);
                                    }
                                    list.add(endBlock);
                                    return;
                                }
                            } else {
                                byte[] eightBytes = new byte[8];
                                ((SeekableFile) this.stream).readFully(eightBytes, 0, 8);
                                EightByteBlock eightByteBlock = new EightByteBlock(block);
                                FileUriUtils.readIntLE(0, eightBytes);
                                FileUriUtils.readShortLE(4, eightBytes);
                                FileUriUtils.readShortLE(6, eightBytes);
                                list.add(eightByteBlock);
                            }
                        } else {
                            byte[] sevenBytes = new byte[7];
                            ((SeekableFile) this.stream).readFully(sevenBytes, 0, 7);
                            list.add(new SevenByteBlock(block));
                        }
                    } else {
                        byte[] sixBytes = new byte[6];
                        ((SeekableFile) this.stream).readFully(sixBytes, 0, 6);
                        RarBlock sixByteBlock = new SixByteBlock(block);
                        FileUriUtils.readShortLE(0, sixBytes);
                        FileUriUtils.readShortLE(4, sixBytes);
                        list.add(sixByteBlock);
                        long blockPosition = sixByteBlock.position;
                        seekForward(filePointer, blockPosition + sixByteBlock.size);
                    }
                } else {
                    MarkHeader header = new MarkHeader(block);
                    header.oldFormat = false;
                    this.markHeader = header;
                    byte[] signature = new byte[7];
                    FileUriUtils.writeShortLE(signature, 0, header.crc);
                    signature[2] = header.type;
                    FileUriUtils.writeShortLE(signature, 3, header.flags);
                    FileUriUtils.writeShortLE(signature, 5, header.size);
                    SharedPreferences prefs = MarkHeader.prefs;
                    // "RE~^" marks the old format, "Rar!\u001a\u0007" followed by 0 the supported one, by 1 RAR5
                    boolean valid;
                    if (signature[0] == 82) {
                        byte second = signature[1];
                        if (second == 69 && signature[2] == 126 && signature[3] == 94) {
                            header.oldFormat = true;
                            valid = true;
                        } else if (second != 97 || signature[2] != 114 || signature[3] != 33 || signature[4] != 26 || signature[5] != 7) {
                            valid = false;
                        } else {
                            byte version = signature[6];
                            if (version != 0) {
                                if (version == 1) {
                                    prefs.edit().putBoolean("rar5", true).apply();
                                }
                                valid = false;
                            } else {
                                header.oldFormat = false;
                                valid = true;
                            }
                        }
                    } else {
                        valid = false;
                    }
                    if (!prefs.contains(this.uri.toString())) {
                        prefs.edit().putBoolean(this.uri.toString(), true).apply();
                    }
                    if (!valid) {
                        throw new RarException(RarException.RarExceptionType.badRarArchive);
                    }
                    list.add(this.markHeader);
                }
            } else {
                byte[] mainBytes = new byte[(block.flags & 512) != 0 ? 7 : 6];
                ((SeekableFile) this.stream).readFully(mainBytes, 0, mainBytes.length);
                ArchiveHeader header = new ArchiveHeader(block);
                FileUriUtils.readShortLE(0, mainBytes);
                FileUriUtils.readIntLE(2, mainBytes);
                if ((header.flags & 512) != 0) {
                    byte extraByte = mainBytes[6];
                }
                list.add(header);
                this.archiveHeader = header;
                if ((header.flags & 128) != 0) {
                    throw new RarException(RarException.RarExceptionType.rarEncryptedException);
                }
            }
        }
    }

    private static int remainingLength(int headerSize, int consumed, int minimum) throws RarException {
        int length = headerSize - consumed;
        if (length < minimum) {
            throw new RarException(RarException.RarExceptionType.badRarArchive);
        }
        return length;
    }

    private void seekForward(long current, long position) throws IOException, RarException {
        if (position <= current) {
            throw new RarException(RarException.RarExceptionType.badRarArchive);
        }
        ((SeekableFile) this.stream).seek(position);
    }

    public final void openVolume(ArchiveVolume archiveVolume) throws IOException {
        this.volume = archiveVolume;
        SeekableFile seekableFile = archiveVolume.openChannel();
        long length = archiveVolume.getLength();
        close();
        this.stream = seekableFile;
        try {
            readHeaders(length);
        } catch (Exception e) {
            Level level = Level.WARNING;
            logger.log(level, "exception in archive constructor maybe file is encrypted or corrupt", (Throwable) e);
        }
        for (RarBlock block : (ArrayList<RarBlock>) this.headers) {
            if (block.getHeaderType() == UnrarHeadertype.FileHeader) {
                ArchiveEntryInfo archiveEntryInfo = (ArchiveEntryInfo) block;
            }
        }
    }
}

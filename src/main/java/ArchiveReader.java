/*
 * Loads an archive held in a byte array: the constructors wrap the bytes in a DataInputStream and
 * readEntries reads a leading index block, which parseArchive consumes, then one block per group,
 * which is stored in groupData. Each block is a compression byte and a four-byte length, plus four
 * more bytes when the compression byte is nonzero. The static label and renderer fields are filled
 * by the static initializer, and reset nulls all of them. describeTrace turns a throwable into a
 * one-line stack summary, and runtime exceptions are rethrown through ErrorWrapper tagged with the
 * call's arguments.
 */
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;

final class ArchiveReader extends Archive {

    static i pendingLabel;
    static MapRenderer renderer;

    // Builds a compact one-line summary of the throwable's stack trace.
    static final String describeTrace(Throwable throwable, int mode) throws IOException {
        try {
            String prefix = "";
            // A wrapper contributes its message first, and the trace is then taken from its cause.
            if (throwable instanceof WrappedException) {
                WrappedException ec = (WrappedException) throwable;
                prefix = ec.message + " | ";
                throwable = ec.cause;
            }
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            throwable.printStackTrace(pw);
            pw.close();
            String traceStr = sw.toString();

            BufferedReader br = new BufferedReader(new StringReader(traceStr));
            String firstLine = br.readLine();
            if (mode != -1) {
                pendingLabel = null;
            }
            while (true) {
                String line = br.readLine();
                if (line == null) {
                    break;
                }
                int openParen = line.indexOf('(');
                int closeParen = line.indexOf(')', 1 + openParen);
                // Both comparisons hold only when the index is 0 or more, so the branch needs an
                // opening and a later closing parenthesis.
                if (-1 >= ~openParen && -1 >= ~closeParen) {
                    String location = line.substring(1 + openParen, closeParen);
                    int colon = location.indexOf(".java:");
                    if (colon >= 0) {
                        String filename = location.substring(0, colon) + location.substring(5 + colon);
                        prefix = prefix + filename + ' ';
                        continue;
                    }
                    line = line.substring(0, openParen);
                }
                // Frames without a usable location keep only the last space- or tab-separated
                // token.
                line = line.trim();
                int afterSpace = 1 + line.lastIndexOf(' ');
                line = line.substring(afterSpace);
                int tab = line.lastIndexOf('\t');
                line = line.substring(1 + tab);
                prefix = prefix + line + ' ';
            }
            return prefix + "| " + firstLine;
        } catch (RuntimeException rte) {
            throw rte;
        }
    }

    static i overviewLabel;
    static i spiceShopLabel;

    private final void readEntries(DataInputStream dis, boolean clearRaw, byte flags) throws IOException {
        try {
            // Because the compression byte and length are written back into the buffer, the buffer
            // holds the whole block, with five header bytes ahead of the payload.
            int compression = dis.read();
            int rawLen = dis.readInt();
            int decompLen = rawLen;
            // A compressed block carries four extra bytes after the length.
            if (0 != compression) {
                rawLen += 4;
            }
            // This rejects a negative length or one larger than the remaining input before any
            // buffer is allocated.
            checkLength(dis, rawLen);
            PacketBuffer buf = new PacketBuffer(rawLen + 5);
            buf.writeByte(false, compression);
            buf.writeInt(decompLen, 0);
            dis.readFully(buf.data, buf.pos, rawLen);
            parseArchive(106, buf.data);
            if (flags != 56) {
                reset((byte) 84);
            }
            int i = 0;
            // The loop runs while i < groupCount, and each stored block lands at the slot named by
            // groupIds[i].
            while (~groupCount < ~i) {
                int compressionType = dis.read();
                int remainingLen = dis.readInt();
                int origLen = remainingLen;
                if (compressionType != 0) {
                    remainingLen += 4;
                }
                checkLength(dis, remainingLen);
                PacketBuffer entryBuf = new PacketBuffer(5 + remainingLen);
                entryBuf.writeByte(false, compressionType);
                entryBuf.writeInt(origLen, 0);
                // Large entries are read in chunks of at most 32 MiB
                while (remainingLen > 33554432) {
                    dis.readFully(entryBuf.data, entryBuf.pos, 33554432);
                    remainingLen -= 33554432;
                    entryBuf.pos += 33554432;
                    if (mapview.debugFlag != 0) break;
                }
                dis.readFully(entryBuf.data, entryBuf.pos, remainingLen);
                // Depending on the field, the block is kept as raw bytes or passed through
                // IntHashTable.wrapBytes.
                if (clearRawAfterDecode) {
                    groupData[groupIds[i]] = entryBuf.data;
                    if (mapview.debugFlag != 0) {
                        groupData[groupIds[i]] = IntHashTable.wrapBytes(entryBuf.data, -106, false);
                    }
                } else {
                    groupData[groupIds[i]] = IntHashTable.wrapBytes(entryBuf.data, -106, false);
                }
                i++;
                if (mapview.debugFlag != 0) break;
            }
        } catch (RuntimeException rte) {
            throw ErrorWrapper.wrap(rte, "ha.C(" + (dis != null ? "{...}" : "null") + ',' + clearRaw + ',' + flags + ')');
        }
    }

    ArchiveReader(byte[] data, boolean decodeFlag, boolean decompressFlag) throws IOException {
        this(data, decodeFlag, decompressFlag, false);
    }

    /**
     * Throws EOFException when len is negative or exceeds dis.available(), for example a length of
     * 10 with 6 bytes left.
     */
    private static void checkLength(DataInputStream dis, int len) throws IOException {
        if (len < 0 || len > dis.available()) {
            throw new EOFException();
        }
    }

    static {
        overviewLabel = ResourceLoader.createString(-29049, "Overview");
        spiceShopLabel = ResourceLoader.createString(-29049, "Spice Shop");
    }

    /**
     * All four static fields end up null whatever flag is, because renderer is cleared again
     * unconditionally.
     */
    public static void reset(byte flag) {
        try {
            if (flag != -97) {
                renderer = null;
            }
            overviewLabel = null;
            spiceShopLabel = null;
            pendingLabel = null;
            renderer = null;
        } catch (RuntimeException rte) {
            throw ErrorWrapper.wrap(rte, "ha.A(" + flag + ')');
        }
    }

    /**
     * Passes 56 so readEntries does not call reset.
     */
    private ArchiveReader(byte[] data, boolean hashFlag, boolean compressFlag, boolean decompressFlag) throws IOException {
        super(hashFlag, compressFlag);
        try {
            DataInputStream dataIn = new DataInputStream(new ByteArrayInputStream(data));
            readEntries(dataIn, decompressFlag, (byte) 56);
        } catch (RuntimeException rte) {
            throw ErrorWrapper.wrap(rte, "ha.<init>(" + (data != null ? "{...}" : "null") + ','
                    + hashFlag + ',' + compressFlag + ',' + decompressFlag + ')');
        }
    }
}

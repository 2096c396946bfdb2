package com.share.shareapp.codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;

/****************************************************************************
 * This is the base class for all decoders, and provides the basic mechanisms
 * of translating an input stream into an output stream using the algorithm
 * defined by the subclass.
 *
 * The BaseDecoder processes the input line by line. The class provides
 * hooks for the subclasses to process prefix and suffix data.
 *
 ***************************************************************************/
public abstract class BaseDecoder {


    /**
     * Returns the number of bytes that constitute a single atom of
     * information.
     */
    protected abstract int bytesPerAtom();


    /**
     * Returns the maximum number of bytes that constitute a
     * single line of information.
     */
    protected abstract int bytesPerLine();


    /**
     * Decodes buffer prefix out of the stream.  This defaults to doing
     * nothing, but subclasses may override this method if they need to
     * handle information before the encoded data.
     */
    protected void decodeBufferPrefix(PushbackInputStream aps, OutputStream ops) {
    }

    /**
     * Decodes buffer suffix out of the stream.  This defaults to doing
     * nothing, but subclasses may override this method if they need to
     * handle information after the encoded data.
     */
    protected void decodeBufferSuffix(PushbackInputStream aps, OutputStream ops) {
    }


    /**
     * Decodes a line prefix out of the stream and returns the number of
     * bytes in this line. Subclasses may use it to handle line level
     * preambles. Defaults to bytesPerLine().
     */
    protected int readLineLength(PushbackInputStream aps, OutputStream ops) {
        return bytesPerLine();
    }


    /**
     * Decodes a single data atom of bpa bytes and writes it to the output
     * stream. This default implementation throws StreamExhaustedException,
     * which ends decoding.
     */
    protected void decodeBytes(PushbackInputStream aps, OutputStream ops, int bpa) throws IOException {
        // The default throws on the first atom, so a subclass that does not override this decodes
        // nothing.
        throw new StreamExhaustedException();
    }


    /**
     * Decodes the suffix of the line.  This defaults to doing nothing.
     */
    protected void decodeLineSuffix(PushbackInputStream aps, OutputStream ops) {
    }


    /**
     * Reads up to len bytes into a buffer, setting them starting at the
     * specified offset. Returns the number of bytes read, which may be
     * less when EOF has been reached, or -1 if EOF is reached before
     * any byte was read.
     */
    protected int readBytes(InputStream is, byte[] buf, int offset, int len) throws IOException {
        // Reads one byte at a time; a len of 0 returns 0 without reading.
        for (int i = 0; i < len; ++i) {
            int c = is.read();
            if (c == -1) {
                return (i == 0) ? -1 : i;
            }
            buf[i + offset] = (byte) c;
        }
        return len;
    }

    /**
     * Decodes the InputStream into it's OutputStream.
     */
    public void decode(InputStream is, OutputStream os) throws IOException {
        // The default pushback buffer holds one byte, so subclasses can unread a single byte.
        PushbackInputStream ps = new PushbackInputStream(is);
        int bytesLeft = 0;

        /**
         * Decode any leading data that precedes all of the lines.
         */
        decodeBufferPrefix(ps, os);

        // The line loop has no exit other than StreamExhaustedException. Any other IOException
        // skips decodeBufferSuffix and propagates.
        try {
            /**
             * For each consecutive line, decode it's prefix (the length),
             * all the atoms and the suffix.
             */
            do {
                int i = 0;
                // The atom loop stops while an atom still remains, so the last atom of each line
                // always goes through the check below. With 3-byte atoms and 10 bytes: atoms at 0,
                // 3 and 6, then 1 byte at 9. With 9 bytes: atoms at 0 and 3, then a full atom at
                // 6.
                bytesLeft = readLineLength(ps, os);

                /**
                 * Decode whole atoms as long as more than bytesPerAtom() bytes are left.
                 */
                for (i = 0; i + bytesPerAtom() < bytesLeft; i += bytesPerAtom()) {
                    decodeBytes(ps, os, bytesPerAtom());
                    bytesPerAtom();
                }

                /**
                 * The remaining bytes are either a whole atom or a partial one.
                 */
                if (i + bytesPerAtom() == bytesLeft) {
                    decodeBytes(ps, os, bytesPerAtom());
                    bytesPerAtom();
                } else {
                    // A partial atom of bytesLeft - i bytes; a line length of 0 arrives here with
                    // 0.
                    decodeBytes(ps, os, bytesLeft - i);
                }
                decodeLineSuffix(ps, os);
            } while (true);
        } catch (StreamExhaustedException ex) {
            /**
             * Exhausting the stream ends the loop.
             */
        }

        decodeBufferSuffix(ps, os);
    }


    /**
     * Decodes the text in the given string and returns the decoded bytes.
     */
    public byte[] decodeString(String string) throws IOException {
        byte[] bytes = new byte[string.length()];
        // This String.getBytes form keeps only the low eight bits of each char, so characters
        // above 255 lose their high byte.
        string.getBytes(0, string.length(), bytes, 0);
        ByteArrayInputStream is = new ByteArrayInputStream(bytes);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        decode(is, os);
        return os.toByteArray();
    }

}

/*
 * Tests how BaseEncoder and BaseDecoder cut input into lines and atoms, using subclasses whose
 * hooks only print or copy the bytes they receive, so the output string spells out the framing.
 * The encoder tests check the per-line length prefix, the atom split inside a line, the line
 * separators and the closing suffix. The decoder tests check whole-atom reads, the short rest of a
 * line, the suffix hook at the end of the stream, and that other decode errors reach the caller.
 */
package com.share.shareapp.codec;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** Line and atom framing of the codec bases, seen through subclasses that write what they are handed. */
public class CodecTest {

    /** 4-byte lines of 3-byte atoms; writes "len:" per line and "[atom]" per atom. */
    static class FramingEncoder extends BaseEncoder {
        /**
         * With 4-byte lines and 3-byte atoms, each full line holds one 3-byte atom and one 1-byte
         * atom, so "abcd" becomes "[abc][d]".
         */
        protected int bytesPerAtom() { return 3; }
        protected int bytesPerLine() { return 4; }
        /**
         * Prints through the inherited out field rather than the os parameter, and so does
         * encodeAtom.
         */
        protected void encodeLinePrefix(OutputStream os, int len) { out.print(len + ":"); }
        protected void encodeAtom(OutputStream os, byte[] buf, int off, int len) {
            out.print("[" + new String(buf, off, len) + "]");
        }
        /**
         * Flushes out after the final "." so every printed piece reaches the underlying stream
         * before the encoded string is read.
         */
        protected void encodeBufferSuffix(OutputStream os) { out.print("."); out.flush(); }
    }

    /** 10-byte lines of 3-byte atoms; copies each atom and writes "|" after it. */
    static class FramingDecoder extends BaseDecoder {
        /**
         * Set only by decodeBufferSuffix, so it tells a test whether decoding reached its normal
         * end.
         */
        boolean suffixSeen;
        protected int bytesPerAtom() { return 3; }
        protected int bytesPerLine() { return 10; }
        /**
         * Reads up to n bytes; readBytes returning -1 marks the end of input and is reported as
         * StreamExhaustedException, otherwise only the bytes actually read are copied, followed by
         * a '|' marker.
         */
        protected void decodeBytes(PushbackInputStream in, OutputStream os, int n) throws IOException {
            byte[] b = new byte[n];
            int got = readBytes(in, b, 0, n);
            if (got == -1) throw new StreamExhaustedException();
            os.write(b, 0, got);
            os.write('|');
        }
        protected void decodeBufferSuffix(PushbackInputStream in, OutputStream os) { suffixSeen = true; }
    }

    @Test
    public void encoderSplitsLinesAndAtomsAndLeavesTheShortLastLineUnended() {
        String sep = System.lineSeparator();
        // Ten bytes make lines of 4, 4 and 2 bytes; each full line is followed by a separator,
        // while the short last line runs straight into the ".".
        assertEquals("4:[abc][d]" + sep + "4:[efg][h]" + sep + "2:[ij].",
                new FramingEncoder().encodeToString("abcdefghij".getBytes()));
    }

    @Test
    public void encoderEndsAnExactMultipleWithoutAnEmptyLine() {
        String sep = System.lineSeparator();
        // Four bytes fill exactly one line, so the output has its separator and then the ".", with
        // no "0:" line for the empty remainder.
        assertEquals("4:[abc][d]" + sep + ".", new FramingEncoder().encodeToString("abcd".getBytes()));
    }

    @Test
    public void decoderReadsWholeAtomsThenTheLineRestUntilTheStreamEnds() throws IOException {
        FramingDecoder decoder = new FramingDecoder();
        // A 13-byte input with 10-byte lines gives the atoms abc, def and ghi, then the single
        // byte j that is left of the first line, then klm from the second line, after which the
        // stream ends.
        assertEquals("abc|def|ghi|j|klm|", new String(decoder.decodeString("abcdefghijklm")));
        assertEquals(true, decoder.suffixSeen);
    }

    @Test
    public void decoderWithoutAtomDecodingDecodesNothing() throws IOException {
        // Only the sizes are overridden, so the base's own atom decoding stays in place; for six
        // input bytes it writes nothing.
        BaseDecoder decoder = new BaseDecoder() {
            protected int bytesPerAtom() { return 3; }
            protected int bytesPerLine() { return 9; }
        };
        assertEquals(0, decoder.decodeString("abcdef").length);
    }

    @Test
    public void otherDecodeErrorsPassOutAndSkipTheSuffix() {
        // The first atom throws, and the test expects that CodecException to reach the caller as
        // the IOException it catches, with its message unchanged.
        FramingDecoder decoder = new FramingDecoder() {
            protected void decodeBytes(PushbackInputStream in, OutputStream os, int n) throws IOException {
                throw new CodecException("bad atom");
            }
        };
        try {
            decoder.decode(new java.io.ByteArrayInputStream(new byte[3]), new ByteArrayOutputStream());
            fail();
        } catch (IOException e) {
            assertEquals("bad atom", e.getMessage());
        }
        // Unlike the normal end of the stream, a failing atom stops decoding before
        // decodeBufferSuffix is called.
        assertEquals(false, decoder.suffixSeen);
    }
}

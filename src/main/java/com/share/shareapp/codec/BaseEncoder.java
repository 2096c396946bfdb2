package com.share.shareapp.codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/****************************************************************************
 * This is the base class for all encoders, and provides the basic mechanisms
 * of translating an input stream into an output stream using the algorithm
 * defined by the subclass.
 *
 * The BaseEncoder processes the input in lines. The class provides hooks
 * for the subclasses to process line prefix and buffer suffix data.
 *
 ***************************************************************************/
public abstract class BaseEncoder {

    /**
     * Set by initOutput and needed by endLine, which is why encode calls initOutput before any
     * line.
     */
    protected PrintStream out;

    /**
     * Encode the suffix that ends the entire encoded output.  Defaults to
     * having no suffix.
     */
    protected void encodeBufferSuffix(OutputStream os) {
    }

    /**
     * Encode the prefix that starts every output "line".
     * This method defaults to having no prefix.
     */
    protected void encodeLinePrefix(OutputStream os, int i) {
    }


    /**
     * Encodes an atom.
     */
    protected abstract void encodeAtom(OutputStream os, byte[] buf, int off, int len) throws IOException;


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
     * Sets up a PrintStream over the output stream for the encoder.
     */
    protected void initOutput(OutputStream os) {
        out = new PrintStream(os);
    }


    /**
     * Ends a single line.  The default method writes a line
     * separator to the print stream.
     */
    protected void endLine(OutputStream os) {
        out.println();
    }


    /**
     * Reads as many bytes as possible into the specified byte array,
     * and returns the number of bytes that are read in.
     * <p/>
     * Guaranteed to read as many bytes as possible, only stopping short
     * when EOF is reached.
     */
    protected int readChunk(InputStream is, byte[] data) throws IOException {
        // Returns less than data.length only at end of input; encode treats a short count as the
        // last line.
        for (int i = 0; i < data.length; ++i) {
            int j = is.read();

            if (j == -1) {
                return i;
            }
            data[i] = (byte) j;
        }
        return data.length;
    }


    /**
     * Encodes the InputStream data into the OutputStream.
     * For each line read with readChunk(), encodeLinePrefix() is called
     * once and encodeAtom() once for each atom; full lines are ended
     * with endLine(), and encodeBufferSuffix() is called at the end.
     */
    public void encode(InputStream is, OutputStream os) throws IOException {
        // The buffer holds exactly one line, so each readChunk call yields one output line.
        int chunksize = bytesPerLine();
        byte[] buffer = new byte[chunksize];
        int siz = 0;

        initOutput(os);

        do {
            siz = readChunk(is, buffer);

            // Empty input, or input that is an exact multiple of a line, ends here without another
            // line prefix.
            if (siz == 0) {
                break;
            }
            encodeLinePrefix(os, siz);
            for (int j = 0; j < siz; j += bytesPerAtom()) {
                if ((j + bytesPerAtom()) <= siz) {
                    encodeAtom(os, buffer, j, bytesPerAtom());
                } else {
                    encodeAtom(os, buffer, j, (siz) - j);
                }
            }

            // A short chunk is the last line and gets no endLine. With 57-byte lines and 3-byte
            // atoms, 100 bytes give one full line ended by endLine, then 43 bytes as 14 atoms plus
            // one 1-byte atom, left unterminated.
            if (siz < bytesPerLine()) {
                break;
            }

            endLine(os);
        } while (true);

        encodeBufferSuffix(os);
    }

    /**
     * Encodes the given bytes and returns the result as an
     * ISO-8859-1 string.
     */
    public String encodeToString(byte[] bytes) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        ByteArrayInputStream is = new ByteArrayInputStream(bytes);
        try {
            encode(is, os);
            // "8859_1" maps each byte to one char, which the low-byte conversion in decodeString
            // reverses.
            return os.toString("8859_1");
        } catch (Exception e) {
            // Any failure, checked or not, is rethrown as an Error, so callers see no checked
            // exception.
            throw new Error("CharacterEncoder.encode internal error");
        }
    }

}

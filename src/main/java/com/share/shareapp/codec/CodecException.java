/*
 * Reports a codec error as an IOException that carries a message.
 */
package com.share.shareapp.codec;

import java.io.IOException;

public class CodecException extends IOException {

    public CodecException(String s) {
        super(s);
    }
}

/*
 * Marks the end of input; BaseDecoder.decode catches it to stop reading lines.
 */
package com.share.shareapp.codec;

import java.io.IOException;

public class StreamExhaustedException extends IOException {
}

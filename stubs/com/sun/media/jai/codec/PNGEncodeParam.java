// Stand-in for JAI's com.sun.media.jai.codec.PNGEncodeParam: only the type, which the
// PNGImageEncoder constructor takes (this project passes null).
package com.sun.media.jai.codec;

public abstract class PNGEncodeParam {
}

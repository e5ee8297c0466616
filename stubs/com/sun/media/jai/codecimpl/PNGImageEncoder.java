// Stand-in for JAI's com.sun.media.jai.codecimpl.PNGImageEncoder: only the members this project
// calls; the PNG writing is handed on to javax.imageio.
package com.sun.media.jai.codecimpl;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import com.sun.media.jai.codec.PNGEncodeParam;

public class PNGImageEncoder {
	private final OutputStream output;

	/** param is accepted for the signature only; the image is written with ImageIO's defaults. */
	public PNGImageEncoder(OutputStream output, PNGEncodeParam param) {
		this.output = output;
	}

	/** Writes im to the stream as PNG; the stream is flushed, not closed. */
	public void encode(RenderedImage im) throws IOException {
		if (!ImageIO.write(im, "png", output))
			throw new IOException("No PNG writer for this image");
		output.flush();
	}
}

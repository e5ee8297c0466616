/*
 * Checks that ImageTransfer reports failure and writes no file when the target format cannot
 * encode the source image.
 */
package com.telbenia.common.util;

import static org.junit.Assert.assertFalse;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

public class ImageTransferTest {

	@Test
	public void anImageNoWriterTakesFailsTheTransfer() throws Exception {
		File src = Files.createTempDirectory("src").toFile();
		File dst = Files.createTempDirectory("dst").toFile();
		// jpg takes no alpha
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB), "png", new File(src, "a.png"));
		ImageTransfer transfer = new ImageTransfer();
		transfer.setSrcDirectory(src.getPath());
		transfer.setDstDirectory(dst.getPath());
		transfer.setFormat("jpg");
		// A 4x4 ARGB PNG cannot be written as JPEG, so transfer must return false and leave no
		// a.jpg behind.
		assertFalse(transfer.transfer());
		assertFalse(new File(dst, "a.jpg").exists());
	}
}

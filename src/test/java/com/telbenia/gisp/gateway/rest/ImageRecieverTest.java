/*
 * Posts a form field data, URL-encoded Base64, to ImageReciever twice and checks each reply URL.
 * The URL must lie under a yyyy/MM/dd folder for the current date, end in .jpg and differ between
 * the two uploads. It must also map to a file under target/captures that holds the decoded bytes.
 */
package com.telbenia.gisp.gateway.rest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

import com.telbenia.WebApp;

public class ImageRecieverTest {

	private static String upload() throws Exception {
		WebApp.Reply reply = WebApp.request("/ImageReciever", "application/x-www-form-urlencoded", "data=SGVsbG8%3D".getBytes());
		assertEquals(200, reply.status);
		return new String(reply.body, "UTF-8");
	}

	@Test
	public void storesTheDecodedCaptureUnderTodaysFolderAndAnswersItsUrl() throws Exception {
		String prefix = "http://localhost:8080/captures/" + new SimpleDateFormat("yyyy/MM/dd/").format(new Date());
		String url = upload();
		String other = upload();
		assertTrue(url, url.startsWith(prefix) && url.endsWith(".jpg"));
		assertNotEquals(url, other);
		for (String u : new String[] { url, other }) {
			// The part of the URL after the captures base is the file's path under
			// target/captures.
			String file = "target/captures/" + u.substring("http://localhost:8080/captures/".length());
			assertArrayEquals("Hello".getBytes(), Files.readAllBytes(Paths.get(file)));
		}
	}
}

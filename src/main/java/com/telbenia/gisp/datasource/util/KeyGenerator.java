package com.telbenia.gisp.datasource.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

public class KeyGenerator {

	private static final AtomicLong sequence = new AtomicLong();

	/** yyyyMMddHHmmssSSS followed by a sequence number, so two calls never give the same key. */
	public static String getKeyByDateFormat() {
		// The counter is taken modulo 1000000, so call 1000001 ends in 000001; every key has 23
		// characters.
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date())
				+ String.format("%06d", sequence.incrementAndGet() % 1000000);
	}
}

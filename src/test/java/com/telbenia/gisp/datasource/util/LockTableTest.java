package com.telbenia.gisp.datasource.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

public class LockTableTest {

	@Test
	public void locksOfSeveralRequestsStayApart() throws Exception {
		// releasing the gmlIDs of a lock id that is not (or no longer) in the table
		new LockTable().DelLockID("99", "roads.1", "roads.2");
		assertEquals(null, LockTable.gettable().get("99"));

		// an early release: the expiry of the first lock must not remove the second one on the same id
		LockTable first = new LockTable("roads.1", 200);
		String id = first.SetRequest();
		first.start();
		// Released before it expires, so the id is free again.
		first.DelLockID(id);
		LockTable second = new LockTable("roads.2", 60000);
		// The released id is handed out again, now to the second lock.
		assertEquals(id, second.SetRequest());
		// Waits for the first lock's expiry to pass.
		first.join();
		// The first lock's expiry left the second one's gmlID under the shared id.
		assertEquals(Arrays.asList("roads.2"), LockTable.gettable().get(id));
		second.DelLockID(id);

		// requests of separate instances at the same time: each id and gmlID goes to one lock only
		ExecutorService pool = Executors.newFixedThreadPool(8);
		List<Future<String>> ids = new ArrayList<Future<String>>();
		for (int i = 0; i < 400; i++)
			ids.add(pool.submit(new Callable<String>() {
				public String call() {
					// 400 requests from separate instances, all for the same gmlID at once.
					return new LockTable("roads.7", 0).SetRequest();
				}
			}));
		Set<String> distinct = new HashSet<String>();
		int holders = 0;
		for (Future<String> f : ids) {
			distinct.add(f.get());
			// Summing the gmlIDs held across all ids: exactly one request may get roads.7.
			holders += LockTable.gettable().get(f.get()).size();
		}
		pool.shutdown();
		assertEquals(400, distinct.size());
		assertEquals(1, holders);
		// Released so the static table holds none of these ids for later tests.
		for (String lockId : distinct)
			new LockTable().DelLockID(lockId);
	}
}

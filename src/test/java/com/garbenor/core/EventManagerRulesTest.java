/*
 * Exercises AndroidEventManager directly, with runners and listeners registered on codes 100001 to
 * 100005, one code per test, so no test is told of another's events. Runners are plugged in with
 * registerEventRunner. Events come in through pushEvent, pushEventEx, pushEventDelayed or
 * runEvent, and OnEventListener implementations are told through onEventRunEnd. Listeners are told
 * on the main looper, which Robolectric does not advance on its own. await therefore idles that
 * looper repeatedly while worker threads finish.
 */
package com.garbenor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.jivesoftware.smack.XMPPException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ConnectException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The rules of the app's event bus that every job rests on: a pushed event runs on a worker and
 * is told on the main thread, runEvent runs where it is called, same requests of a single-running
 * code are merged, once-listeners can be taken back, delayed pushes can be cancelled, and a
 * runner's exception becomes the event's failure.
 */
@RunWith(RobolectricTestRunner.class)
public class EventManagerRulesTest {

	/**
	 * Shared singleton, which is why each test keeps to its own event code.
	 */
	private final AndroidEventManager mgr = AndroidEventManager.getInstance();

	/** Remembers the events told to it and the threads it was told on. */
	static class Told implements EventManager.OnEventListener {
		/**
		 * Synchronized lists, since the listener may be told on a thread other than the one
		 * reading the counts.
		 */
		final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());
		final List<Thread> threads = Collections.synchronizedList(new ArrayList<Thread>());

		@Override
		public void onEventRunEnd(Event event) {
			events.add(event);
			threads.add(Thread.currentThread());
		}
	}

	/** Runs the main looper until the count of events told reaches n. */
	static void await(Told told, int n) throws Exception {
		// A 5 second deadline turns a missing notice into a failure that reports how many of n
		// arrived, instead of a hung test.
		long end = System.currentTimeMillis() + 5000;
		while (told.events.size() < n) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("told " + told.events.size() + " of " + n);
			}
			// The sleep lets worker threads progress. idle then runs whatever they posted to the
			// main looper, where listener calls are delivered.
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void pushRunsOnAWorkerAndTellsOnTheMainThreadWhileRunEventRunsInPlace() throws Exception {
		final List<Thread> ranOn = new ArrayList<Thread>();
		mgr.registerEventRunner(100001, new EventManager.OnEventRunner() {
			@Override
			public void onEventRun(Event event) {
				ranOn.add(Thread.currentThread());
				event.addReturnParam("got " + event.getParamAtIndex(0));
				event.setSuccess(true);
			}
		});
		Told told = new Told();
		mgr.addEventListener(100001, told, false);
		// The main looper's thread is the one this test runs on, as the runEvent check below
		// shows.
		Thread main = Looper.getMainLooper().getThread();

		mgr.pushEvent(100001, "a");
		// pushEvent returns at once. The runner works on another thread, and the notice only
		// arrives once await idles the main looper.
		await(told, 1);
		assertNotSame(main, ranOn.get(0));
		assertSame(main, told.threads.get(0));
		assertEquals("got a", told.events.get(0).getReturnParamAtIndex(0));
		assertTrue(told.events.get(0).isSuccess());

		Event e = mgr.runEvent(100001, "b");
		assertSame(main, ranOn.get(1));
		// runEvent tells the listener before it returns, without any idling, and the event told is
		// the very object returned.
		assertEquals(2, told.events.size());
		assertSame(e, told.events.get(1));
		assertEquals("got b", e.getReturnParamAtIndex(0));
	}

	@Test
	public void sameRequestsOfASingleRunningCodeRunOnceAndEveryCallerIsTold() throws Exception {
		final CountDownLatch release = new CountDownLatch(1);
		final AtomicInteger runs = new AtomicInteger();
		// Marks the code so that pushes with equal parameters share one run while a run is in
		// progress.
		mgr.registerSingleRunningEventCode(100002);
		mgr.registerEventRunner(100002, new EventManager.OnEventRunner() {
			@Override
			public void onEventRun(Event event) throws Exception {
				runs.incrementAndGet();
				// Holding every run until release keeps the first dept1 run busy when the second
				// dept1 push arrives, so the two merge. dept2 differs and gets its own run: 2 runs
				// for 3 pushes.
				release.await(5, TimeUnit.SECONDS);
			}
		});
		Told a = new Told();
		Told b = new Told();
		Told other = new Told();
		// pushEventEx takes a once-listener that is told of this push's event only.
		mgr.pushEventEx(100002, a, "dept1", "list");
		mgr.pushEventEx(100002, b, "dept1", "list");
		mgr.pushEventEx(100002, other, "dept2", "list");
		release.countDown();
		await(a, 1);
		await(b, 1);
		await(other, 1);
		assertEquals(2, runs.get());
		// Merged callers receive the same Event object.
		assertSame(a.events.get(0), b.events.get(0));
		assertNotSame(a.events.get(0), other.events.get(0));

		// a once-listener is told of its own event only
		mgr.pushEventEx(100002, other, "dept1", "list");
		await(other, 2);
		// a heard the earlier dept1 event only. The new dept1 push started after that run ended,
		// so it is a separate event.
		assertEquals(1, a.events.size());
	}

	@Test
	public void onceListenersTakenBackAreNotTold() throws Exception {
		// Counts to two, so both pushes are known to be running before their listeners are taken
		// back.
		final CountDownLatch started = new CountDownLatch(2);
		final CountDownLatch release = new CountDownLatch(1);
		mgr.registerEventRunner(100003, new EventManager.OnEventRunner() {
			@Override
			public void onEventRun(Event event) throws Exception {
				started.countDown();
				release.await(5, TimeUnit.SECONDS);
			}
		});
		Told all = new Told();
		mgr.addEventListener(100003, all, false);
		Told view = new Told();
		Told screen = new Told();
		mgr.pushEventEx(100003, view, "menu");
		mgr.pushEventEx(100003, screen, "user1");
		assertTrue(started.await(5, TimeUnit.SECONDS));
		// the view goes away, the screen of user1 closes
		mgr.removeListenerUserOnce(100003, view);
		// Takes back by code and parameter, which reaches the once-listener of the "user1" push.
		mgr.removeEventEx(100003, "user1");
		release.countDown();
		// The permanent listener still hears both events, so the runs finished while the
		// taken-back listeners stayed silent.
		await(all, 2);
		assertEquals(0, view.events.size());
		assertEquals(0, screen.events.size());
	}

	@Test
	public void delayedPushesRunAfterTheirDelayUnlessAllEventsAreCancelled() throws Exception {
		final List<Object> ran = Collections.synchronizedList(new ArrayList<Object>());
		mgr.registerEventRunner(100004, new EventManager.OnEventRunner() {
			@Override
			public void onEventRun(Event event) {
				ran.add(event.getParamAtIndex(0));
			}
		});
		Told told = new Told();
		mgr.addEventListener(100004, told, false);
		// The delay is counted on the main looper's clock, which idleFor moves forward without
		// real waiting.
		mgr.pushEventDelayed(100004, 1000, "cancelled");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// Cancelling at 500 of 1000 ms removes the pending push, and the further 1000 ms pass
		// without it running.
		mgr.cancelAllEvent();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

		mgr.pushEventDelayed(100004, 1000, "kept");
		// At 999 ms nothing has run. One more millisecond starts the run, and await then waits for
		// the worker and the notice.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
		assertTrue(ran.isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		await(told, 1);
		// Only "kept" reached the runner.
		assertEquals(Collections.<Object>singletonList("kept"), ran);
	}

	@Test
	public void aRunnersExceptionFailsTheEventAsANetworkFailureWhenTheNetCausedIt() throws Exception {
		mgr.registerEventRunner(100005, new EventManager.OnEventRunner() {
			@Override
			public void onEventRun(Event event) throws Exception {
				String kind = event.getParamAtIndex(0);
				if ("reason".equals(kind)) {
					// An XMPPException with no cause fails the event, but not as a network
					// failure.
					throw new XMPPException("must specify another manager");
				} else if ("net".equals(kind)) {
					// The same exception wrapping a ConnectException is marked as failed by the
					// net, so the cause decides, as the two results below show.
					throw new XMPPException("Could not connect to 127.0.0.1:1.", new ConnectException());
				}
			}
		});
		// runEvent returns normally: the runner's exception is caught and recorded on the event.
		Event reason = mgr.runEvent(100005, "reason");
		assertFalse(reason.isSuccess());
		assertFalse(reason.isFailByNet());

		Event net = mgr.runEvent(100005, "net");
		assertFalse(net.isSuccess());
		assertTrue(net.isFailByNet());
	}
}

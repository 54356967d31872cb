/*
 * Holds a fixed set of subjects, registered once by init under their fully qualified class names,
 * and forwards observer and notify calls to the matching subject. Each method locks this manager
 * before the subject takes its own lock, so calls run one at a time in that lock order.
 * Unregistered names, including every name before init, are ignored; only addObserver logs the
 * miss.
 */
package sgt.utils.website.internal;

import android.os.Bundle;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import sgt.utils.device.RemoteLogger;
import sgt.utils.website.internal.observer.BinaryMessageSubject;
import sgt.utils.website.internal.observer.BinaryPushSubject112;
import sgt.utils.website.internal.observer.BinaryPushSubject1008;
import sgt.utils.website.internal.observer.BinaryPushSubject133;
import sgt.utils.website.internal.observer.BinaryPushSubject137;
import sgt.utils.website.internal.observer.BinaryResponseSubject;
import sgt.utils.website.internal.observer.BulletinSubject;
import sgt.utils.website.internal.observer.FdsGroupSubject;
import sgt.utils.website.internal.observer.GameLMSubject;
import sgt.utils.website.internal.observer.GroupSeatSubject;
import sgt.utils.website.internal.observer.JpInfoSubject;
import sgt.utils.website.internal.observer.KeepOnlineSubject;
import sgt.utils.website.internal.observer.MarqueeSubject;
import sgt.utils.website.internal.observer.MarqueeSubject2;
import sgt.utils.website.internal.observer.MemberReserveSeatSubject;
import sgt.utils.website.internal.observer.PaymentEnableSubject;
import sgt.utils.website.internal.observer.PeriodicRequestSubject;
import sgt.utils.website.internal.observer.TreasureReminder;
import sgt.utils.website.observer.IObserver;

public class SubjectManagerImpl implements SubjectManager {
	/**
	 * One thread shared by every subject constructed with it, so any work they schedule there runs
	 * one task at a time.
	 */
	private ScheduledExecutorService executor;
	private HashMap<String, ObserverSubject> subjects;
	/**
	 * Set inside the lock before the subjects are created, so a repeated init returns without
	 * adding anything.
	 */
	private volatile boolean initialized;

	public SubjectManagerImpl() {
		this.executor = Executors.newScheduledThreadPool(1);
		this.subjects = new HashMap<String, ObserverSubject>();
		this.initialized = false;
	}

	public void init() {
		synchronized (this) {
			if (this.initialized == false) {
				RemoteLogger.debug("Observer", "SubjectManager init.");
				this.initialized = true;

				// Keys are Class.getName values, so callers must pass that exact fully qualified
				// string, e.g. KeepOnlineSubject.class.getName().
				this.subjects.put(KeepOnlineSubject.class.getName(), new KeepOnlineSubject(executor));
				// Subjects constructed without an argument do not get the shared executor.
				this.subjects.put(BinaryPushSubject112.class.getName(), new BinaryPushSubject112());
				this.subjects.put(BinaryPushSubject133.class.getName(), new BinaryPushSubject133());
				this.subjects.put(BinaryResponseSubject.class.getName(), new BinaryResponseSubject());
				this.subjects.put(GameLMSubject.class.getName(), new GameLMSubject(executor));
				this.subjects.put(FdsGroupSubject.class.getName(), new FdsGroupSubject(executor));
				this.subjects.put(TreasureReminder.class.getName(), new TreasureReminder(executor));
				this.subjects.put(GroupSeatSubject.class.getName(), new GroupSeatSubject(executor));
				this.subjects.put(MarqueeSubject2.class.getName(), new MarqueeSubject2(executor));
				this.subjects.put(PeriodicRequestSubject.class.getName(), new PeriodicRequestSubject(executor));
				this.subjects.put(JpInfoSubject.class.getName(), new JpInfoSubject(executor));
				this.subjects.put(MemberReserveSeatSubject.class.getName(), new MemberReserveSeatSubject(executor));
				this.subjects.put(BulletinSubject.class.getName(), new BulletinSubject(executor));
				this.subjects.put(MarqueeSubject.class.getName(), new MarqueeSubject(executor));
				this.subjects.put(PaymentEnableSubject.class.getName(), new PaymentEnableSubject(executor));
				this.subjects.put(BinaryPushSubject137.class.getName(), new BinaryPushSubject137());
				this.subjects.put(BinaryPushSubject1008.class.getName(), new BinaryPushSubject1008());
				this.subjects.put(BinaryMessageSubject.class.getName(), new BinaryMessageSubject());
			}
		}
	}

	@Override
	public void addObserver(String subjectName, IObserver observer, Bundle arguments) {
		RemoteLogger.debug("Observer", "SubjectManager addObserver...");
		synchronized (this) {
			final ObserverSubject subject = this.subjects.get(subjectName);
			if (subject != null) {
				subject.addObserver(observer, arguments);
			} else {
				// Before init every lookup misses and ends here.
				RemoteLogger.debug("Observer", "can't find subject : " + subjectName);
			}
		}
	}

	@Override
	public void removeObserver(String subjectName, IObserver observer, Bundle arguments) {
		synchronized (this) {
			final ObserverSubject subject = this.subjects.get(subjectName);
			if (subject != null) {
				subject.removeObserver(observer, arguments);
			}
		}
	}

	@Override
	public void notifySubject(String subjectName, Bundle arguments) {
		synchronized (this) {
			final ObserverSubject subject = this.subjects.get(subjectName);
			if (subject != null) {
				// Goes through notifyChanged, which runs the subject's onChanged under its
				// observer lock.
				subject.notifyChanged(arguments);
			}
		}
	}
}

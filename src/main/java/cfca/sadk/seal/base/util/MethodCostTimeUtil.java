/*
 * Logs how long method calls take and how often each method name has been started. recordStartTime
 * counts the call in a global per-name counter, stores the start time in a per-thread table under
 * the id "<name>_<count>" and returns that id. recordEndTime must be given that id, not the plain
 * name, to find the entry, log the elapsed milliseconds and remove it. Timing happens only when
 * info logging is on, and errors are logged, not thrown.
 */
package cfca.sadk.seal.base.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class MethodCostTimeUtil {

	private static Logger businessLog = LoggerFactory
			.getLogger(MethodCostTimeUtil.class);

	private static ThreadLocal<Hashtable<String, MethodTime>> mts = new ThreadLocal<Hashtable<String, MethodTime>>();

	/**
	 * Holds the call count for each method name; it is shared by all threads and never reset.
	 */
	private static ConcurrentHashMap<String, AtomicInteger> methodCallMap = new ConcurrentHashMap<String, AtomicInteger>();

	private static int MAX_SIZE = 1000;

	public static String recordStartTime(String methodName) {

		businessLog.info(methodName + " begin...");

		String uniid = null;
		try {
			if (!businessLog.isInfoEnabled()) {
				// With info logging off the returned id is null.
				return uniid;
			}
			Hashtable<String, MethodTime> map = mts.get();

			if (map == null) {
				map = new Hashtable<String, MethodTime>();
			}
			// When more than 1000 timings are pending, the whole table is dropped, so those calls
			// never log a cost.
			if (map.size() > MAX_SIZE) {
				map.clear();
				mts.remove();
				mts.set(map);
			}

			MethodTime mt = map.get(methodName);

			if (mt == null) {

				AtomicInteger callTimes = methodCallMap.get(methodName);

				if (callTimes == null) {
					// putIfAbsent keeps a single counter per name when threads race; the thread
					// that loses uses the counter already stored.
					AtomicInteger earlier = methodCallMap.putIfAbsent(methodName, callTimes = new AtomicInteger());
					callTimes = earlier != null ? earlier : callTimes;
				}

				// The third start of "sign" gets count 3 and the id "sign_3".
				mt = new MethodTime(methodName, callTimes.incrementAndGet());

				// unique id of this call: "<methodName>_<callCount>"
				uniid = mt.getmethodName();

				map.put(uniid, mt);

				mts.set(map);
			}
		} catch (Exception e) {
			businessLog.error("recordStartTime", e);
		}

		return uniid;
	}

	public static void recordEndTime(
			String methodName) {

		try {

			if (!businessLog.isInfoEnabled()) {
				return;
			}

			Hashtable<String, MethodTime> map = mts.get();

			if (map == null || map.size() == 0) {
				return;
			}

			MethodTime mt = map.get(methodName);

			if (mt != null && mt.getmethodName().equals(methodName)) {
				map.remove(methodName);

				mts.set(map);

				businessLog.info(methodName + " cost:"
						+ (System.currentTimeMillis() - mt.getTime()) + " ms");
			}

		} catch (Exception e) {
			businessLog.error("recordEndTime", e);
		}
	}

	public static void printMethodCallsInfo() {

		if (businessLog.isInfoEnabled()) {

			try {
				Set<String> set = methodCallMap.keySet();
				Iterator<String> iterator = set.iterator();

				StringBuilder builder = new StringBuilder();

				while (iterator.hasNext()) {
					String key = iterator.next();
					// Appends each name, a label and its count, with no separator between entries.
					builder.append(key + "方法调用次数="
							+ methodCallMap.get(key));
				}

				businessLog.info(builder.toString());
			} catch (Exception e) {
				businessLog.error("printMethodCallsInfo", e);
			}
		}
	}

}

/*
 * Holds a method name, its call number and its creation time in milliseconds, which together make
 * up one pending timing.
 */
package cfca.sadk.seal.base.util;

class MethodTime {

	private String methodName;
	private long time;
	private int callTimes = 0;

	public MethodTime(String methodName, int callTimes) {
		super();
		this.methodName = methodName;
		this.callTimes = callTimes;
		this.time = System.currentTimeMillis();
	}

	/**
	 * Returns the name plus "_" plus the call number; the timing table uses this as its key, not
	 * the bare name.
	 */
	public String getmethodName() {
		return methodName + "_" + this.callTimes;
	}

	public void setmethodName(String methodName) {
		this.methodName = methodName;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getCallTimes() {
		return callTimes;
	}

	@Override
	public String toString() {
		return "MethodTime [methodName=" + methodName + ", callTimes="
				+ callTimes + "]";
	}

}

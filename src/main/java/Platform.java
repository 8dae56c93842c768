final class Platform {

	/**
	 * Read once at class load; null if the property is unset.
	 */
	static String vendor = System.getProperty("java.vendor");
	// Set by a host that knows the keyboard layout; null otherwise.
	static String keyLayoutHint;
}

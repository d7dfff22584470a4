/*
 * Holds four integer resource identifiers as compile-time constants, which Java inlines into every
 * class that reads them.
 */
package app.resources;

	public final class ResourceIdBank {
		public static final int resIdA = 2131755013;
		public static final int resIdB = 2131755413;
		public static final int resIdC = 2131755425;
		public static final int resIdD = 2131755426;
	}

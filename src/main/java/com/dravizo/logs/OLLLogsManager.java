/*
 * Static logging hub. logPrintln wraps each message in a LogEntry stamped with the current time.
 * It hands the entry to LOGS_RECEIVER whenever one is set, and prints it through LOGS_PRINTER only
 * when the verbosity allows. LOGS_VERBOSE_LEVEL starts at none, which also turns off the
 * object-count forwarding to OLLLogsObjectsCounter. The three public static fields are mutable and
 * can be swapped at runtime.
 */
package com.dravizo.logs;

public final class OLLLogsManager {
	
	
	// ---------------------------------------------------------------------------
	// Constants
	// ---------------------------------------------------------------------------
	
	private static final int VERBOSE_LEVEL_NONE = 0, VERBOSE_LEVEL_BASIC = 1, VERBOSE_LEVEL_ADVANCED = 2;
	
	// -- Logs results
	public static int LOGS_VERBOSE_LEVEL = VERBOSE_LEVEL_NONE;
	/**
	 * Default printer: warnings go to standard error with print, which adds no newline, and other
	 * entries go to standard output with println.
	 */
	public static OLLLogsPrinter LOGS_PRINTER = new OLLLogsPrinter() {
		@Override
		public void printLog(LogEntry entry) {
			if (entry.isWarning)
			{
				System.err.print(entry.logStr);
			}
			else 
			{
				System.out.println(entry.logStr);
			}
		}
	};
	
	/**
	 * When set, the receiver gets every entry whatever the verbosity level; null means no
	 * receiver.
	 */
	public static OLLLogsReceiver LOGS_RECEIVER = null;
	
	/**
	 * Each category carries the minimum verbosity level at which its non-warning entries are
	 * printed: 1 for basic, 2 for advanced.
	 */
	public static enum LogCategory {
		
		// Logs categories of level 1
		GCM(VERBOSE_LEVEL_BASIC),
		SCHEDULE_SYNC(VERBOSE_LEVEL_BASIC),
		WS_API_SESSION_CALLS(VERBOSE_LEVEL_BASIC),
		ANALYTICS_AMP(VERBOSE_LEVEL_BASIC),
		ANALYTICS_OLL(VERBOSE_LEVEL_BASIC),
		
		
		ANALYTICS_OLL_ADVANCED(VERBOSE_LEVEL_ADVANCED),
		WS_API_CALLS(VERBOSE_LEVEL_ADVANCED),
		SCHEDULE_DB(VERBOSE_LEVEL_BASIC),
		CHAT_BASIC(VERBOSE_LEVEL_BASIC),
		CHAT_ADVANCED(VERBOSE_LEVEL_ADVANCED),
		
		
		MISC(VERBOSE_LEVEL_BASIC),
		WEBVIEW(VERBOSE_LEVEL_BASIC),
		SCHEDULE_MANAGER(VERBOSE_LEVEL_BASIC),
		;
		
		
		
		public final int importanceLevel;
		
		private LogCategory(int importanceLevel) {
			this.importanceLevel = importanceLevel;
		}
		
	}
	
	
	// ---------------------------------------------------------------------------
	// Objects counting
	// ---------------------------------------------------------------------------
	
	public static void constructorCalled(Class<?> objectClass) {
		// At level none, counting is skipped, so the counters only reflect calls made while
		// logging was on.
		if (OLLLogsManager.LOGS_VERBOSE_LEVEL == VERBOSE_LEVEL_NONE)
		{
			return;
		}
		OLLLogsObjectsCounter.constructorCalled(objectClass);
	}
	
	public static void finalizeCalled(Class<?> objectClass) {
		if (OLLLogsManager.LOGS_VERBOSE_LEVEL == VERBOSE_LEVEL_NONE)
		{
			return;
		}
		OLLLogsObjectsCounter.finalizeCalled(objectClass);
	}
	
	
	// ---------------------------------------------------------------------------
	// Logs Printing
	// ---------------------------------------------------------------------------
	
	/**
	 * Logs the given log string into the given logCategory
	 * @param log
	 * @param logCategory
	 */
	public static void logPrintln(LogCategory logCategory, String log) {
		// Non-warning form of the three-argument overload.
		OLLLogsManager.logPrintln(logCategory, log, false);
	}
	
	/**
	 * Logs the given log string into the given logCategory
	 * @param log
	 * @param logCategory
	 */
	public static void logPrintln(LogCategory logCategory, String log, boolean isWarning) {
		// The timestamp is taken before either the receiver or the printer runs.
		LogEntry entry = new LogEntry(logCategory, System.currentTimeMillis(), log, isWarning);
		if (OLLLogsManager.LOGS_RECEIVER != null) {
			OLLLogsManager.LOGS_RECEIVER.logReceived(entry);
		}
		
		// A non-warning entry prints when its category level is at most the global level, and a
		// warning prints at any level above none. Example: at level 1, a WS_API_CALLS entry (level
		// 2) prints only as a warning, while a SCHEDULE_DB entry (level 1) prints either way. At
		// level 0 nothing prints.
		if (logCategory.importanceLevel <= OLLLogsManager.LOGS_VERBOSE_LEVEL || (isWarning && OLLLogsManager.LOGS_VERBOSE_LEVEL != VERBOSE_LEVEL_NONE))
		{
			OLLLogsManager.LOGS_PRINTER.printLog(entry);
		}
	}
	
	
	// ---------------------------------------------------------------------------
	// OLLLogsPrinter - Interface
	// ---------------------------------------------------------------------------
	public static interface OLLLogsPrinter {
		public void printLog(LogEntry log);
	}
	
	// ---------------------------------------------------------------------------
	// OLLLogsReceiver - Interface
	// ---------------------------------------------------------------------------
	public static interface OLLLogsReceiver {
		public void logReceived(LogEntry log);
	}
	
	// ---------------------------------------------------------------------------
	// LogEntry
	// ---------------------------------------------------------------------------
	public static final class LogEntry {
		/**
		 * Immutable record shared by the printer and the receiver.
		 */
		public final LogCategory logCategory;
		public final long logTime;
		public final String logStr;
		public final boolean isWarning;
		
		public LogEntry(LogCategory logCategory, long logTime, String logStr, boolean isWarning) {
			super();
			this.logCategory = logCategory;
			this.logTime = logTime;
			this.logStr = logStr;
			this.isWarning = isWarning;
		}
		
	}
	
}

/*
 * Sets the static logger's verbose level from the white-label settings, swaps its printer and
 * receiver for lambdas that collect each entry's text, logs three entries of different categories,
 * and compares the two lists. The fields keep the static settings the test replaces so tearDown
 * can put them back.
 */
package app.core;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.dravizo.logs.OLLLogsManager;
import com.dravizo.logs.OLLLogsManager.LogCategory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** At the verbose level the white-label settings give (basic), basic entries and warnings print, advanced ones don't; the receiver gets all. */
@RunWith(RobolectricTestRunner.class)
public class LogLevelsTest {

	/**
	 * JUnit builds a new instance for each test method, so these capture the static values before
	 * the test body changes them.
	 */
	private final int level = OLLLogsManager.LOGS_VERBOSE_LEVEL;
	private final OLLLogsManager.OLLLogsPrinter printer = OLLLogsManager.LOGS_PRINTER;
	private final OLLLogsManager.OLLLogsReceiver receiver = OLLLogsManager.LOGS_RECEIVER;

	@After
	public void tearDown() {
		// These are statics; without restoring them, the lambdas and level set here would stay in
		// force for later tests.
		OLLLogsManager.LOGS_VERBOSE_LEVEL = level;
		OLLLogsManager.LOGS_PRINTER = printer;
		OLLLogsManager.LOGS_RECEIVER = receiver;
	}

	@Test
	public void onlyEntriesWithinTheVerboseLevelPrint() {
		Context app = RuntimeEnvironment.getApplication();
		final List<String> printed = new ArrayList<>();
		final List<String> received = new ArrayList<>();
		// as J's MainActivity sets the logger up
		OLLLogsManager.LOGS_VERBOSE_LEVEL = WhiteLabelConfig.getVerboseLogLevel(app);
		OLLLogsManager.LOGS_PRINTER = entry -> printed.add(entry.logStr);
		OLLLogsManager.LOGS_RECEIVER = entry -> received.add(entry.logStr);

		OLLLogsManager.logPrintln(LogCategory.MISC, "basic");
		OLLLogsManager.logPrintln(LogCategory.WS_API_CALLS, "advanced");
		OLLLogsManager.logPrintln(LogCategory.CHAT_ADVANCED, "advanced warning", true);

		// List equality also checks order, so each entry must reach the printer in the order it
		// was logged.
		assertEquals(List.of("basic", "advanced warning"), printed);
		assertEquals(List.of("basic", "advanced", "advanced warning"), received);
	}
}

/*
 * Builds an OLLViewPagerWrapper with three text pages in setUp, after swapping the static
 * AnalyticsHandler.HANDLER for a RecordingHandler that keeps the value of every page-select
 * action; tearDown restores the handler. One test clicks a tab and expects the pager to show that
 * page, the tab selection to move and one selection recorded with the page index as its value. The
 * other sets the page from code and expects the tab selection to follow with nothing recorded. The
 * tab helper reaches the tab views through the tab layout's first child and checks there are
 * exactly three.
 */
package com.dravizo.androidutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.dravizo.androidutils.view.uicomponents.tabview.OLLViewPagerWrapper;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The tabs of a pager wrapper follow its pages both ways; a page chosen by the user is recorded in the analytics. */
@RunWith(RobolectricTestRunner.class)
public class SlidingTabsFollowPagerTest {

	/**
	 * The id RecordingHandler gives its page-select action and the only id it records; every other
	 * action it hands out has id 0, so the two cannot be confused.
	 */
	private static final int PAGE_SELECT_ACTION_ID = 42;

	/**
	 * Captured when the instance is built, before setUp replaces it, so tearDown can put it back.
	 */
	private final AnalyticsHandler defaultHandler = AnalyticsHandler.HANDLER;
	// the values of the page selections recorded
	private final List<Integer> recordedPageSelections = new ArrayList<>();
	private OLLViewPagerWrapper wrapper;

	@Before
	public void setUp() {
		// Installed before the wrapper is built and used, so each analytics call made in the test
		// reaches the recorder.
		AnalyticsHandler.HANDLER = new RecordingHandler();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// style 1: text tabs on top of the pages
		wrapper = new OLLViewPagerWrapper(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.ollViewPagerWrapperStyle, "1").build());
		for (String title : new String[] { "News", "Events", "Groups" }) {
			TextView page = new TextView(activity);
			page.setText(title);
			// Each TextView is one page and its title the tab label, giving tab indices 0 to 2.
			wrapper.addTabView(page, title);
		}
		activity.setContentView(wrapper, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() {
		AnalyticsHandler.HANDLER = defaultHandler;
	}

	private View tab(int index) {
		// The first child of the tab layout view holds one child per tab; the lookup depends on
		// that layout.
		ViewGroup tabStrip = (ViewGroup) ((ViewGroup) wrapper.findViewById(com.dravizo.androidutils.R.id.component_view_pager_wrapper_tablayout)).getChildAt(0);
		assertEquals(3, tabStrip.getChildCount());
		return tabStrip.getChildAt(index);
	}

	@Test
	public void clickOnATabShowsItsPageAndRecordsTheSelection() {
		tab(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Index 2 is the third page, "Groups".
		assertEquals(2, wrapper.getCurrentPageByIndex());
		assertTrue(tab(2).isSelected());
		assertFalse(tab(0).isSelected());
		assertEquals(1, recordedPageSelections.size());
		// The recorded value is the index of the page chosen.
		assertEquals(Integer.valueOf(2), recordedPageSelections.get(0));
	}

	@Test
	public void pageSetFromCodeMovesTheTabSelectionWithoutRecordingIt() {
		wrapper.setCurrentPageByIndex(1);
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(tab(1).isSelected());
		assertFalse(tab(0).isSelected());
		assertTrue(recordedPageSelections.isEmpty());
	}

	/**
	 * A minimal action whose id decides whether RecordingHandler records it; its name is built
	 * from the id.
	 */
	private static final class Action implements IAnalyticsAppAction {
		private final int id;

		Action(int id) {
			this.id = id;
		}

		@Override
		public String getFriendlyName() {
			return "action " + id;
		}

		@Override
		public int getId() {
			return id;
		}
	}

	private class RecordingHandler extends AnalyticsHandler {

		private final IAnalyticsAppAction pageSelect = new Action(PAGE_SELECT_ACTION_ID);
		/**
		 * Handed out for every action other than page select, so onUIActionCompletedImpl ignores
		 * them all.
		 */
		private final IAnalyticsAppAction none = new Action(0);

		@Override
		protected void onUIActionCompletedImpl(View sourceView, IAnalyticsAppScreen fromAppScreen, IAnalyticsAppAction action, IAnalyticsAppScreen toAppScreen, Integer value) {
			// Only page-select completions are kept; their value goes to the list the tests check.
			if (action.getId() == PAGE_SELECT_ACTION_ID) {
				recordedPageSelections.add(value);
			}
		}

		@Override
		protected IAnalyticsAppAction getActionForPageSelectImpl() {
			return pageSelect;
		}

		/**
		 * Exceptions and app events are dropped; the tests check only UI action completions.
		 */
		@Override
		protected void logExceptionWithGAImpl(Throwable e) {
		}

		@Override
		protected void recordNewAppEventImpl(Context context, IAnalyticsAppScreen fromAppScreen, IAnalyticsAppAction analyticsAppAction, IAnalyticsAppScreen toAppScreen, Integer value) {
		}

		@Override
		protected IAnalyticsAppAction getActionForDialogOkYesImpl() {
			return none;
		}

		@Override
		protected IAnalyticsAppAction getActionForDialogNoImpl() {
			return none;
		}

		@Override
		protected IAnalyticsAppAction getActionForDialogCancelImpl() {
			return none;
		}

		@Override
		protected IAnalyticsAppAction getActionForTextViewLinkClickImpl() {
			return none;
		}

		@Override
		protected IAnalyticsAppAction getActionForTextBoxFocusImpl() {
			return none;
		}

		@Override
		protected IAnalyticsAppAction getActionForTextBoxChangeImpl() {
			return none;
		}

		@Override
		protected IAnalyticsAppAction getActionForTextBoxClearImpl() {
			return none;
		}

		@Override
		protected IAnalyticsAppAction getVerticalScrollAppActionImpl() {
			return none;
		}

		@Override
		protected IAnalyticsAppAction getPullDownToRefreshAppActionImpl() {
			return none;
		}

		@Override
		protected IAnalyticsAppScreen getCurrentAnalyticsContextImpl(Context context) {
			// No screen is given; nothing in these tests checks one.
			return null;
		}
	}
}

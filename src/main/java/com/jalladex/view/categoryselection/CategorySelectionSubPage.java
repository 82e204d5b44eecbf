/*
 * Provides a full-page category picker and the title-bar filter button that opens it. A
 * CategoryProvider tied to a host page adds that button and keeps a locked category list. When a
 * page is given, the list starts with an entry that has a null id and the provider's name.
 * Subclasses supply createSubPage and doRefresh. While a picker page is alive it is the provider's
 * change listener, so setCategories rebuilds its rows on the UI thread; kill removes it. Choosing
 * a row records the id, sets the host page's title, calls onCategorySelected and closes the
 * picker.
 */
package com.jalladex.view.categoryselection;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import app.core.ui.ViewUtils;
import app.core.ui.accessibility.AccessibilityUtils;
import app.core.ui.theme.ThemeUtils;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.RowSelectionListener;
import com.dravizo.androidutils.view.uicomponents.OLLRippleFrameLayout;
import com.dravizo.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.jalladex.androidutils.view.uicomponents.listview.ListCellViews;
import com.jalladex.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.utils.Utils;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.BasePage;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.uicomponents.uiblock.UIBListItemWithCheckMark;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;

import java.util.ArrayList;
import java.util.List;

public abstract class CategorySelectionSubPage extends SubPage {
	
	/**
	 * A null id marks the provider's leading entry. toString returns the name so default adapter
	 * rendering shows it.
	 */
	public static class Category {
		public final @Nullable Integer id;
		public final @NonNull String name;
		
		public Category(@Nullable Integer id, @NonNull String name) {
			this.id   = id;
			this.name = name;
		}

		@Override
		public @NonNull String toString() {
			return name;
		}
	}
	
	public static abstract class CategoryProvider {
		
		private final MainViewManager  host;
		/**
		 * May be null. In that case no filter button is added and no leading entry is kept.
		 */
		private final BasePage subPage;
		
		final String name;
		
		final private List<Category> categories;
		
		/**
		 * Set by a live picker page and cleared in its kill; setCategories copies it to a local
		 * before calling it.
		 */
		private CategoryChangeListener changeListener;
		
		protected CategoryProvider(MainViewManager host, BasePage subPage, String name) {
			this.host = host;
			this.subPage = subPage;
			
			if (subPage != null) {
				// The click opens the picker and completes the callback immediately, without
				// waiting for a selection.
				addFilterButtonView(host, subPage, new ActionClickListener(OLLAAppAction.PAGE_TITLE_CATEGORY_DROPDOWN) {
					@Override
					public void onClickImpl(View view, final @NonNull ClickCallback callback) {
						openCategoryPicker();
						callback.complete();
					}
				}, getButtonSize());
			}
			
			this.name = name;
			
			categories = new ArrayList<>();
			
			if (subPage != null) {
				categories.add(new Category(null, name));
			}
		}
		
		@UiThread
		private void setFilterButtonEnabled(boolean enabled) {
			// Needs a non-null subPage whose view already holds the button. The first child is the
			// icon added by addFilterButtonView; enabling it too makes its disabled paint color
			// apply.
			View buttonView = subPage.getView().findViewById(R.id.header_filter_button);
			buttonView.setEnabled(enabled);
			if (buttonView instanceof ViewGroup) {
				ViewGroup buttonViewGroup = ((ViewGroup) buttonView);
				if (buttonViewGroup.getChildCount() > 0) {
					buttonViewGroup.getChildAt(0).setEnabled(enabled);
				}
			}
		}
		
		void openCategoryPicker() {
			host.showPage(createSubPage());
		}
		
		public void setCategories(List<Category> categories) {
			// Clearing and refilling happen under the list's lock, so getCategories never sees a
			// half-built list. The leading entry is re-added so index 0 stays the provider's
			// entry.
			synchronized (this.categories) {
				this.categories.clear();
				if (subPage != null) {
					this.categories.add(new Category(null, name));
				}
				this.categories.addAll(categories);
			}
			
			// The listener is called outside the lock; the picker only posts a rebuild to the UI
			// thread.
			CategoryChangeListener listener = changeListener;
			if (listener != null) {
				listener.onCategoriesChanged();
			}
		}
		
		protected abstract CategorySelectionSubPage createSubPage();
		
		public List<Category> getCategories() {
			synchronized (this.categories) {
				// A copy is returned so callers can iterate without holding the lock.
				return new ArrayList<>(this.categories);
			}
		}
		
		protected float getButtonSize() {
			// In dp; addFilterButtonView uses it as the title parent's right margin.
			return 48;
		}
		
		BasePage getSubPage() {
			return subPage;
		}
		
		void setChangeListener(CategoryChangeListener changeListener) {
			this.changeListener = changeListener;
		}
		
		/**
		 * May be called from any thread; the view change is posted to the UI thread.
		 */
		public void setFilterEnabledAsync(final boolean enabled) {
			host.getHost().getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setFilterButtonEnabled(enabled);
				}
			});
		}
		
		public void refresh() {
			doRefresh();
		}
		
		protected abstract void doRefresh();
		
	}
	
	interface CategoryChangeListener {
		void onCategoriesChanged();
	}
	
	private static OLLArrayAdapter<Category> createCategoryAdapter(
			final MainActivity mainActivity,
			final @Nullable CategorySelectionSubPage categorySelectionSubPage
	) {
		// Null items are separator rows. Other rows get a check mark when their id matches the
		// page's selectedCategoryId under Utils.isObjectsEqual, so with a null selection the
		// leading entry is the one checked.
		return new OLLArrayAdapter<Category>(mainActivity, android.R.layout.simple_list_item_1) {
			@Override
			public @NonNull View ollGetView(int position, View convertView, ViewGroup parent) {
				Category category = getItem(position);
				if (category == null) {
					return ListCellViews.getSeparatorView(mainActivity, convertView, parent);
				} else {
					AbstractUIB holder = UIBlocksContainer.getAsViewHolder(mainActivity,
							new UIBListItemWithCheckMark.Params(mainActivity)
							.setHasCheckMark(categorySelectionSubPage != null && Utils.isObjectsEqual(category.id, categorySelectionSubPage.selectedCategoryId))
							.setTitle(category.name), convertView);
					return holder.getInflatedView();
				}
			}
			
			@Override
			public int getViewTypeCount() {
				// Must agree with getItemViewType so a recycled separator view is never handed to
				// a category row, or the reverse.
				return 2;
			}
			
			@Override
			public int getItemViewType(int position) {
				return getItem(position) == null ? 0 : 1;
			}
			
			@Override
			protected boolean ollIsEnabled(int position) {
				// Separator rows are disabled.
				return getItem(position) != null;
			}
		};
	}
	
	@NonNull
	private final CategoryProvider categoryProvider;
	private final View             headerView;
	
	@Nullable
	private Integer    selectedCategoryId;
	
	protected CategorySelectionSubPage(
			@NonNull MainViewManager viewManager,
			@NonNull CategoryProvider categoryProvider,
			@Nullable Integer selectedCategoryId
	) {
		super(viewManager);
		this.categoryProvider = categoryProvider;
		headerView = createHeaderView();
		this.selectedCategoryId = selectedCategoryId;
	}

	private View createHeaderView() {
		return null;
	}
	
	@Override
	public @Nullable Integer getAccTravFirstBodyViewId() {
		return R.id.subpage_category_selection_listview;
	}
	
	@Override
	public @NonNull OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CATEGORY_SELECTION;
	}
	
	@Override
	public int getInAnimation() {
		return BasePage.ANIMATION_TOP_PAGE_SLIDES_DOWN;
	}
	
	@Override
	public final int getLayoutID() {
		return R.layout.subpage_category_selection;
	}
	
	@Override
	public int getOutAnimation() {
		return BasePage.ANIMATION_TOP_PAGE_SLIDES_UP;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.categories;
	}

	private ListView listView;
	private OLLArrayAdapter<Category> adapter;
	
	@Override
	public final void initComponents(View inflatedContentView) {
		listView = (ListView) inflatedContentView.findViewById(R.id.subpage_category_selection_listview);
		if (headerView != null) {
			listView.addHeaderView(headerView);
		}
		
		adapter = createCategoryAdapter(controller.getActivity(), this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new RowSelectionListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, final @NonNull ClickCallback callback) {
				// ListView positions count header views, so their number is subtracted to get the
				// adapter index.
				final Category category = adapter.getItem(position - listView.getHeaderViewsCount());
				selectedCategoryId = category.id;
				BasePage basePage = categoryProvider.getSubPage();
				
				if (basePage != null) {
					basePage.setTitleComponentText(category.name);
				}
				
				// The subclass hears of the selection before the page closes; the click callback
				// then reports the id.
				onCategorySelected(category.id);
				closeSubPage();
				callback.completeWithId(category.id);
			}
		});
		
		// Registered before the first refresh, so categories set after this point are also shown.
		categoryProvider.setChangeListener(new CategoryChangeListener() {
			@Override
			public void onCategoriesChanged() {
				refreshCategories();
			}
		});
		
		refreshCategories();
	}
	
	protected abstract void onCategorySelected(Integer categoryId);
	
	private void refreshCategories() {
		controller.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateListItems();
			}
		});
	}
	
	@Override
	public synchronized void kill() {
		super.kill();
		
		// Detaching stops the provider from posting rebuilds to a dead page.
		categoryProvider.setChangeListener(null);
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		ViewUtils.hideKeyboard(controller.getActivity(), view);
	}
	
	/**
	 * Rows become separator, first category, separator, then the rest. A provider list [Any(null),
	 * A, B] becomes [sep, Any, sep, A, B]. An empty list yields no rows.
	 */
	private void updateListItems() {
		adapter.clear();
		List<Category> categories = categoryProvider.getCategories();
		if (categories.size() > 0) {
			Category mainCategory = categories.get(0);
			adapter.add(null);
			adapter.add(mainCategory);
			adapter.add(null);
		}
		for (int i = 1; i < categories.size(); i++) {
			Category category = categories.get(i);
			adapter.add(category);
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Gives pages without a provider the same button, with a fixed 48 dp size.
	 */
	public static void addFilterButton(MainViewManager viewManager, BasePage basePage, ActionClickListener actionClickListener) {
		float buttonSize = 48;
		addFilterButtonView(viewManager, basePage, actionClickListener, buttonSize);
		
	}
	
	private static void addFilterButtonView(
		MainViewManager viewManager,
		BasePage basePage,
		ActionClickListener actionClickListener,
		float buttonSize
	) {
		Context context = viewManager.getHost().getActivity();
		TextView basePageTitleView = basePage.getTitleView();
		// The title's parent must use MarginLayoutParams. Its right margin is set to buttonSize
		// dp, while the button itself is always 48 by 48 dp with a centered 24 dp icon.
		ViewGroup basePageTitleParentView = (ViewGroup) basePageTitleView.getParent();
		
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) basePageTitleParentView.getLayoutParams();
		params.rightMargin = ViewUtils.dpToPx(context, buttonSize);
		basePageTitleParentView.setLayoutParams(params);
		
		// The click area.
		OLLRippleFrameLayout refl = new OLLRippleFrameLayout(context);
		// setFilterButtonEnabled finds the button later by this id.
		refl.setId(R.id.header_filter_button);
		AccessibilityUtils.setAccessibilityHint(refl, context.getString(R.string.accessibility_filter_button_hint));
		ViewWithFlatScaledBackground viewWithFlatScaledBackground = new ViewWithFlatScaledBackground(context);
		viewWithFlatScaledBackground.setBackgroundResource(R.drawable.ic_filter);
		// Pressed and normal share the theme color; only the disabled state turns light gray.
		viewWithFlatScaledBackground.setPaintColor(ThemeUtils.getThemeColor(context));
		viewWithFlatScaledBackground.setPaintPressedColor(ThemeUtils.getThemeColor(context));
		viewWithFlatScaledBackground.setPaintDisabledColor(ViewUtils.getColor(context, R.color.light_gray));
		
		FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(
			ViewUtils.dpToPx(context, 24),
			ViewUtils.dpToPx(context, 24)
		);
		layoutParam.gravity = Gravity.CENTER;
		refl.addView(viewWithFlatScaledBackground, layoutParam);
		
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
			ViewUtils.dpToPx(context, 48),
			ViewUtils.dpToPx(context, 48)
		);
		layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		basePageTitleParentView.addView(refl, layoutParams);
		// The 48 dp right padding keeps the title text from running under the button.
		basePageTitleView.setPadding(ViewUtils.dpToPx(context, 8), basePageTitleView.getPaddingTop(), ViewUtils.dpToPx(context, 48), basePageTitleView.getPaddingBottom());
		refl.setOnClickListener(actionClickListener);
	}
	
}

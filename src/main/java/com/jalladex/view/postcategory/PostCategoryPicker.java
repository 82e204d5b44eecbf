/*
 * Shows the school's postable social post categories as a list and opens a post-writing page for
 * the one the user taps. loadCategoryItems reads the categories from the model's school session
 * and keeps only postable ones. It inserts one null marker before the first category without a
 * hint prompt, then turns each entry into a separator or an image row that carries its category.
 * The list is built at init and rebuilt on every model update. Row labels come from PostPrompt,
 * and sending a post from the opened page closes this picker.
 */
package com.jalladex.view.postcategory;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.utils.tuple.Tuple2;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage2.ListSubPage;
import com.jalladex.view.social.group.GroupFeedPage;
import com.jalladex.view.uicomponents.UIBlockAdapter;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBHorizontalSeparator;
import com.jalladex.view.uicomponents.uiblock.UIBImageRowItem;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import app.core.model.listener.ModelListener;

import java.util.ArrayList;
import java.util.List;

public class PostCategoryPicker extends ListSubPage<AbstractUIBParams> {
    public PostCategoryPicker(@NonNull MainViewManager mainViewManager) {
        super(mainViewManager);
    }

    @NonNull
    static PostPrompt findPromptType(@Nullable SocialPostCategory category) {
        if (category == null) return PostPrompt.DEFAULT_CTA;
        for (PostPrompt postPrompt : PostPrompt.values()) {
            if (postPrompt.categoryId == category.id) return postPrompt;
        }
        return PostPrompt.DEFAULT_CTA;
    }

    /**
     * find the prompt for a given category, if any
     *
     * @param category    category to look up
     * @return            string resource ID, or null if the category has none
     */
    @Nullable
    private static Integer getPromptTextResId(@NonNull SocialPostCategory category) {
        // Only STUDENT_FEED (id 1) and BUY_AND_SELL (id 4) have a non-null hint, so every other
        // id, including unmatched ones, yields null here.
        return findPromptType(category).hintResId;
    }

    /**
     * Returns (title, description): with a hint, id 4 gets the sell_something text as title and
     * in_channel_x filled with the category name as description; without one, the title is the
     * name and the description is null.
     */
    private Tuple2<String, String> makeCategoryLabels(@NonNull SocialPostCategory category) {
        Integer promptResId = getPromptTextResId(category);
        if (promptResId == null) {
            return new Tuple2<>(category.name, null);
        } else {
            return new Tuple2<>(
                    controller.getMainActivity().getString(promptResId),
                    controller.getMainActivity().getString(R.string.in_channel_x, category.name)
            );
        }
    }

    @Override
    protected boolean isNullItemAllowed() {
        return false;
    }

    @Override
    @NonNull
    protected UIBlockAdapter createAdapter() {
        // The adapter is given the two param classes that loadCategoryItems builds: separators and
        // image rows.
        return new UIBlockAdapter(controller.getMainActivity(), UIBHorizontalSeparator.Params.class, UIBImageRowItem.Params.class);
    }

    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.WRITE_POST_CATEGORY_SELECTION;
    }

    @Override
    protected int getTitleStringResId() {
        return R.string.new_post;
    }

    @Override
    protected void initComponents(View mainView) {
        super.initComponents(mainView);
        // Rebuilds the whole list from the model whenever it changes, so added, removed or newly
        // unpostable categories show up.
        addModelListener(new ModelListener() {
            @Override
            public void onModelUpdated() {
                loadCategoryItems();
            }
        });
        // The first build happens right away rather than waiting for a model update.
        loadCategoryItems();
    }

    private void loadCategoryItems() {
        List<SocialPostCategory> categories = controller.getModel().getSchoolSession().getSocialPostCategories();
        List<SocialPostCategory> postableCategories = new ArrayList<>();
        for (SocialPostCategory category : categories) {
            if (category.is_postable) postableCategories.add(category);
        }
        // Inserting at i moves the current category to i+1, so without the break the next pass
        // would find the same category and insert again without end; e.g. ids [1, 4, 7, 8] become
        // [1, 4, null, 7, 8].
        for (int i = 0; i < postableCategories.size(); i++) {
            if (getPromptTextResId(postableCategories.get(i)) == null) {
                postableCategories.add(i, null);
                break;  // a single separator goes before the first category without a prompt
            }
        }
        ArrayList<AbstractUIBParams> categoryItems = new ArrayList<>();
        for (SocialPostCategory category : postableCategories) {
            AbstractUIBParams categoryItem;
            // The null marker becomes the separator row that splits prompted categories from the
            // rest.
            if (category == null) {
                categoryItem = new UIBHorizontalSeparator.Params(controller.getMainActivity());
            } else {
                AndroidImageLoaderUtils.OLLLoadableImage categoryIcon = GroupFeedPage.categoryIconFor(category);
                Tuple2<String, String> labels = makeCategoryLabels(category);
                // Unlimited title and description lines keep long hint texts whole, and the
                // associated category is what onItemClicked reads back.
                categoryItem = new UIBImageRowItem.Params(controller.getMainActivity())
                        .setImage(categoryIcon)
                        .setHasImageOutline(false)
                        .setTitle(labels.get1())
                        .setDescription(labels.get2())
                        .setTitleMaxLines(Integer.MAX_VALUE)
                        .setDescriptionMaxLines(Integer.MAX_VALUE)
                        .setAssociatedObject(category);
            }
            categoryItems.add(categoryItem);
        }
        showItems(categoryItems);
    }

    @Override
    protected void onItemClicked(@Nullable AbstractUIBParams item) {
        SocialPostCategory category = (SocialPostCategory) AbstractUIBParams.getAssociatedObject(item);
        // A row with no category, such as the separator, ends the click without opening a page.
        if (category == null) return;
        mainView.showPage(new CampusWallPostPage(mainView, category) {
            @Override
            protected void onPostSent() {
                // Closing the picker once the post is sent means the user does not come back to
                // the category list.
                PostCategoryPicker.this.closeSubPage();
            }
        });
    }

    /**
     * Links a category id to an optional hint string, used by the picker as a row title, and a
     * title string; DEFAULT_CTA, with id -1, is the fallback for null or unknown categories.
     */
    public enum PostPrompt {
        DEFAULT_CTA(-1, null, R.string.whats_on_your_mind_question),
        STUDENT_FEED(1, R.string.share_something, R.string.whats_on_your_mind_question),
        BUY_AND_SELL(4, R.string.sell_something, R.string.describe_the_item),
        LOST_AND_FOUND(5, null, R.string.describe_the_item),
        HOUSING(6, null, R.string.whats_on_your_mind_question),
        NEWS(7, null, R.string.whats_new),
        RIDE_SHARING(8, null, R.string.going_somewhere_question);

        final int categoryId;
        @Nullable
        final Integer hintResId;
        public final int titleResId;

        PostPrompt(int categoryId, @Nullable Integer hintResId, int titleResId) {
            this.categoryId = categoryId;
            this.hintResId = hintResId;
            this.titleResId = titleResId;
        }
    }
}

/*
 * Inflates one of two layouts into this LinearLayout, chosen by a boolean styleable attribute that
 * defaults to scrollable, and keeps its main and bottom-docked containers. Blocks are built by
 * reflection: the block class is read from the generic type parameter of a params class, a
 * one-argument constructor that accepts the activity is invoked, and the params are then applied.
 * Every public add overload ends in the private addUIBlockItem taking UIBAddParams, which attaches
 * the block's view and optionally a separator. Static helpers also reuse blocks as list view
 * holders through the view tag.
 */
package com.jalladex.view.uicomponents.uiblock;

import app.core.StyleableAttrs;
import app.core.ui.ViewUtils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.controller.mainactivity.MainActivity;
import com.dravizo.utils.Utils;

import java.lang.reflect.Constructor;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBlocksContainer extends LinearLayout{
    
    private LinearLayout mainContainer;
    private LinearLayout bottomDockedContainer;

    public UIBlocksContainer(final Context context) {
        super(context);
        init(null);
    }
    
    public UIBlocksContainer(final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }
    
    public UIBlocksContainer(final Context context, @Nullable final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }
    
    /**
     * Core add path. The item's inflated view goes into the bottom-docked container or the main
     * one. With separatorAfter, the separator is built through the class overload with only
     * bottomDocked copied, so its own separatorAfter is false and recursion stops after one level.
     * It is then registered on the item through addAssociatedVisibilityUIB.
     */
    private <T extends AbstractUIB> T addUIBlockItem(@NonNull final MainActivity activity, final T item, @NonNull final UIBAddParams addParams) {
        final View itemView = item.getInflatedView();
        addViewAsUIBlock(addParams.bottomDocked ? bottomDockedContainer : mainContainer, itemView);
        if (addParams.separatorAfter) {
            // The separator is added to the same container as the item, right after it.
            final UIBHorizontalSeparator separator = addUIBlockItem(activity, UIBHorizontalSeparator.class, new UIBAddParams().setBottomDocked(addParams.bottomDocked));
            item.addAssociatedVisibilityUIB(separator);
        }
        return item;
    }
    
    // Using this as UIBlock
    private void addViewAsUIBlock(final LinearLayout container, final View view) {
        // Each block takes the container's full width and its own content height.
        container.addView(view, new LinearLayout.LayoutParams((LayoutParams.MATCH_PARENT), (LayoutParams.WRAP_CONTENT)));
    }
    
    @SuppressWarnings("unchecked")
    @NonNull 
    public static <T extends AbstractUIB> T createUIBlock(@NonNull final MainActivity activity, @NonNull final AbstractUIBParams<T> params) {
        // For a params class declared as SomeParams extends AbstractUIBParams<SomeUIB>, the type
        // parameter yields SomeUIB, which is instantiated before the params are applied to it.
        final AbstractUIB item = createUIBlock(activity, (Class<? extends AbstractUIB>)Utils.getClassGenericTypeParameter(params.getClass()));
        ((AbstractUIBParams)params).applyToUIBlock(item);
        return (T)item;
    }

    @SuppressWarnings("unchecked")
    @NonNull 
    public static <T extends AbstractUIB> T createUIBlock(@NonNull final MainActivity activity, @NonNull final Class<T> uibClass) {
        try {
            // If no constructor matches, findConstructor returns null and the NullPointerException
            // from the next line is caught below like any other failure.
            final Constructor<T> constructor = findConstructor(activity, uibClass.getDeclaredConstructors());
            if (!constructor.isAccessible())
                constructor.setAccessible(true); // making it accessible, in case it's private or protected
            return constructor.newInstance(activity);
        }
        catch (final Throwable th) {th.printStackTrace();}
        // Reached only after an exception during lookup or instantiation; the stack trace is
        // printed and null is returned.
        return null;
    }
    
    /**
     * Scans in declared order and returns the first constructor with exactly one parameter whose
     * type is the activity's runtime class or a supertype of it; null entries are skipped.
     */
    private static <T extends AbstractUIB> Constructor<T> findConstructor(@NonNull final MainActivity activity, @NonNull final Constructor<?>[] declaredConstructors) {
        for (final Constructor<?> crt : declaredConstructors) {
            if (crt == null) continue;
            final Class<?>[] ctorParamClasses = crt.getParameterTypes();
            if (ctorParamClasses.length == 1 && ctorParamClasses[0].isAssignableFrom(activity.getClass()))
                return (Constructor<T>)crt;
        }
        return null;
    }
    
    @NonNull 
    public static AbstractUIB createUIBlockFromParamsClass(@NonNull final MainActivity activity, @NonNull final Class<? extends AbstractUIBParams> paramsClass) {
        // Same class lookup as the params overload of createUIBlock, but no params are applied to
        // the new block.
        return createUIBlock(activity, (Class<? extends AbstractUIB>)Utils.getClassGenericTypeParameter(paramsClass));
    }
    
    /*
     * Convenient when you want to use an list view adapter : in getView(int position, View convertView, ViewGroup parent)
     */
    @SuppressWarnings("unchecked")
    @NonNull 
    public static <T extends AbstractUIB> T getAsViewHolder(@NonNull final MainActivity activity, @NonNull final AbstractUIBParams<T> params, @Nullable final View view) {
        final AbstractUIB item;
        // A null view means nothing to recycle, so a fresh block is built and stored as the tag of
        // its own view. Otherwise the view must be one returned from here earlier, since its tag
        // is cast back to the block and the params are reapplied to refresh it.
        if (view == null) {
            item = createUIBlock(activity, params);
            item.getInflatedView().setTag(item); // reused as view holder when the view is recycled
        }
        else {
            item = (AbstractUIB)view.getTag();
            ((AbstractUIBParams)params).applyToUIBlock(item);
        }
        return (T)item;
    }
    
    @NonNull 
    public static <T extends AbstractUIB> T getAsViewHolder(@NonNull final MainActivity activity, @NonNull final Class<T> uibClass, @Nullable final View view) {
        final AbstractUIB item;
        if (view == null) {
            item = createUIBlock(activity, uibClass);
            item.getInflatedView().setTag(item); // reused as view holder when the view is recycled
        }
        else {
            // Unlike the params overload, nothing is reapplied here; the caller must update the
            // recycled block itself.
            item = (AbstractUIB)view.getTag();
        }
        return (T)item;
    }
    
    private void init(@Nullable AttributeSet attrs) {
        // Index 0 of the styleable set is read as a boolean that falls back to true when attrs is
        // null or the attribute is absent. The TypedArray is recycled in finally even if reading
        // throws.
        final TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, StyleableAttrs.UIBlocksContainer, 0, 0);
        final boolean scrollable;
        try {
            scrollable = a.getBoolean(0, true);
        } finally {
            a.recycle();
        }
        final int layoutId = scrollable ? R.layout.component_ui_block_scrollable : R.layout.component_ui_block;
        // attachToRoot is true, so the layout becomes this view's child and the findViewById calls
        // below can locate both containers. Every constructor runs this before any add.
        ViewUtils.getLayoutInflater(getContext()).inflate(layoutId, this, true);
        
        mainContainer = (LinearLayout)findViewById(R.id.component_ui_block_main_container);
        bottomDockedContainer = (LinearLayout)findViewById(R.id.component_ui_block_bottom_docked_container);
    }
    
    public <T extends AbstractUIB> T addUIBlockItem(@NonNull final MainActivity activity, final T item) {
        return addUIBlockItem(activity, item, new UIBAddParams()); // using default add params
    }
    
    public <T extends AbstractUIB> T addUIBlockItem(@NonNull final MainActivity activity, @NonNull final AbstractUIBParams<T> params) {
        return addUIBlockItem(activity, params, new UIBAddParams()); // using default add params
    }
    
    @SuppressWarnings("unchecked")
    public <T extends AbstractUIB> T addUIBlockItem(@NonNull final MainActivity activity, @NonNull final AbstractUIBParams<T> params, @NonNull final UIBAddParams addParams) {
        // Same steps as the static params-based createUIBlock, then the block goes through the
        // core add path with the given placement.
        final AbstractUIB item = createUIBlock(activity, (Class<? extends AbstractUIB>)Utils.getClassGenericTypeParameter(params.getClass()));
        ((AbstractUIBParams)params).applyToUIBlock(item);
        return (T)addUIBlockItem(activity, item, addParams);
    }

    @NonNull 
    public <T extends AbstractUIB> T addUIBlockItem(@NonNull final MainActivity activity, Class<T> itemClass) {
        return addUIBlockItem(activity, itemClass, new UIBAddParams()); // using default add params
    }
    
    public <T extends AbstractUIB> T addUIBlockItem(@NonNull final MainActivity activity, Class<T> itemClass, @NonNull final UIBAddParams addParams) {
        final T item = createUIBlock(activity, itemClass);
        return addUIBlockItem(activity, item, addParams);
    }
    
    /**
     * Adds an arbitrary view to the main container as a UI block.
     */
    public void addViewAsUIBlock(final View view) {
        addViewAsUIBlock(mainContainer, view);
    }
    
    /**
     * Empties only the two inner containers and keeps the inflated layout, so blocks can be added
     * again afterwards.
     */
    public void clearContent() {
        mainContainer.removeAllViews();
        bottomDockedContainer.removeAllViews();
    }
    
    @Deprecated
    @Override
    public void removeAllViews() {
        super.removeAllViews();
    }
    
    /**
     * Placement options for one add. Both default to false, meaning the main container and no
     * separator, and the setters return this so calls can be chained.
     */
    public static final class UIBAddParams {
        private boolean bottomDocked = false;
        private boolean separatorAfter = false;
        
        public UIBAddParams setBottomDocked(final boolean bottomDocked) {
            this.bottomDocked = bottomDocked;
            return this;
        }

        public UIBAddParams setSeparatorAfter(final boolean separatorAfter) {
            this.separatorAfter = separatorAfter;
            return this;
        }
    }
}

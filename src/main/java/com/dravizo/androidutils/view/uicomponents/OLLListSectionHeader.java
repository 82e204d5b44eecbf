/*
 * Shows a list section header, a text view with optional separators above and below it, inflated
 * from a layout into this linear layout. init inflates the layout, finds the three child views and
 * reads the text, caps and separator flags from XML. It applies them through the public setters,
 * which callers can also use afterwards.
 */
package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.R;

public class OLLListSectionHeader extends LinearLayout {
    private View topSeparator;
    private View bottomSeparator;
    private TextView textView;


    public OLLListSectionHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(attrs);
    }
    public OLLListSectionHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(attrs);
    }
    public OLLListSectionHeader(Context context) {
        super(context);
        this.init(null);
    }

    private void init(@Nullable AttributeSet attrs) {
        // Inflating with this view as the root attaches the layout's views to this header, so the
        // lookups below can find them.
        AndroidUtils.getLayoutInflaterFromContext(this.getContext()).inflate(R.layout.component_list_section_header, this);

        this.topSeparator = this.findViewById(R.id.component_list_section_header_top_separator);
        this.textView = (TextView) this.findViewById(R.id.component_list_section_header_textview);
        this.bottomSeparator = this.findViewById(R.id.component_list_section_header_bottom_separator);

        TypedArray typedArray = this.getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.OLLListSectionHeader, 0, 0);

        CharSequence text = null;
        boolean textAllCaps = false;
        boolean hasTopSeparator = false;
        boolean hasBottomSeparator = false;
        try {
            text = typedArray.getText(R.styleable.OLLListSectionHeader_text);
            textAllCaps = typedArray.getBoolean(R.styleable.OLLListSectionHeader_caps, false);

            hasTopSeparator = typedArray.getBoolean(R.styleable.OLLListSectionHeader_has_top_separator, false);
            hasBottomSeparator = typedArray.getBoolean(R.styleable.OLLListSectionHeader_has_bottom_separator, false);
        }
        catch (Throwable t) {
            // Any error while reading attributes is printed, and the defaults stay in place: no
            // text, no caps and no separators.
            t.printStackTrace();
        }
        finally {
            typedArray.recycle();
        }

        // A missing text attribute comes back as null and is replaced by an empty string.
        if (text == null) {
            text = "";
        }

        this.setTopSeparatorVisible(hasTopSeparator);
        this.setText(text);
        this.setTextAllCaps(textAllCaps);
        this.setBottomSeparatorVisible(hasBottomSeparator);
    }

    public void setBottomSeparatorVisible(boolean isBottomSeparatorVisible) {
        // GONE is used rather than INVISIBLE, so a hidden separator takes up no space.
        this.bottomSeparator.setVisibility(isBottomSeparatorVisible ? VISIBLE : GONE);
    }
    public void setText(@Nullable CharSequence text) {
        // findViewById returns null when the layout has no view with that id, and then the text
        // setters do nothing.
        if (this.textView == null) {
            return;
        }
        if (text == null) {
            this.textView.setText("");
        }
        else {
            this.textView.setText(text);
        }
    }
    public void setTextAllCaps(boolean allCaps) {
        if (this.textView == null) {
            return;
        }
        // Caps change only how the text is shown. The stored text stays as it was set.
        this.textView.setAllCaps(allCaps);
    }
    public void setTopSeparatorVisible(boolean isTopSeparatorVisible) {
        this.topSeparator.setVisibility(isTopSeparatorVisible ? VISIBLE : GONE);
    }
}

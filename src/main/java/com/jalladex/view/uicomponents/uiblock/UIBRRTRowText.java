/*
 * Turns a text row into a styled Spanned and shows it in a text view with the row's alignment and
 * padding. The row content holds ordered child spans. textContentToSpannable joins their text,
 * then walks them again with a running offset to put size, style, underline, colors and links over
 * each child's range. A linked child gets the accent color, an underline and a ClickableSpan that
 * calls handleCampusLinkClick, and its own bold, italic, underline, color and background are
 * skipped. initView installs LinkMovementMethod so those spans receive taps.
 */
package com.jalladex.view.uicomponents.uiblock;

import app.core.ActivityHelper;
import app.core.ui.ViewUtils;
import app.core.ui.theme.ThemeUtils;
import app.action.MainController;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.jalladex.androidutils.view.uicomponents.RETextView;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.jalladex.studentlifemobileapi.resource.subresource.RRTRow;
import com.jalladex.studentlifemobileapi.resource.subresource.RRTRowTextContent;
import com.jalladex.studentlifemobileapi.resource.subresource.RRTRowTextContentSpan;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.jalladex.utils.analytics.client.action.params.AnalyticsParams;
import com.jalladex.view.campuslinks.CampusLinkListPage;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBRRTRowText extends AbstractUIB<UIBRRTRowText.Params> {
    
    public static class Params extends AbstractUIBParams<UIBRRTRowText> {
        /**
         * Holds the whole row, including padding and alignment, not only its text content.
         */
        private @Nullable RRTRow textContent;
        /**
         * Optional value passed to the analytics event recorded when a link in the text is tapped.
         */
        private @Nullable Integer linkClickAnalyticsExtraInt;

        public Params(@NonNull Context context) {
            super(context);
        }
         
        public Params setLinkClickAnalyticsExtraInt(@Nullable Integer linkClickAnalyticsExtraInt) {
            this.linkClickAnalyticsExtraInt = linkClickAnalyticsExtraInt;
            return this;
        }
        
        public Params setTextContent(@Nullable RRTRow textContent) {
            this.textContent = textContent;
            return this;
        }
        
    }
    
    //==============================================================================================
  
    private RETextView textView;
    
    public UIBRRTRowText(@NonNull Context context) {
        super(context);
    }
     
    /**
     * A background is added only to non-link children, and only when background_color parses.
     * Otherwise nothing is added.
     */
    private static void applyBackgroundColorIfNeeded(@NonNull SpannableString outSpannableString, int start, int end, @NonNull RRTRowTextContentSpan spanContent) {
        if (spanContent.link_data != null) {
            return;
        }
        
        Integer colorInt = ViewUtils.parseColor(spanContent.background_color);
        if (colorInt == null) {
            return;
        }
        
        BackgroundColorSpan spannable = new BackgroundColorSpan(colorInt);
        outSpannableString.setSpan(spannable, start, end, Spanned.SPAN_COMPOSING);
    }
    
    private static void applyBoldItalicIfNeeded(@NonNull SpannableString outSpannableString, int start, int end, @NonNull RRTRowTextContentSpan spanContent) {
        if (spanContent.link_data != null) {
            return;
        }
        
        Integer styleToUse;
        // Both flags give BOLD_ITALIC. With neither flag no StyleSpan is added.
        if (spanContent.is_bold && spanContent.is_italic) {
            styleToUse = Typeface.BOLD_ITALIC;
        } else if (spanContent.is_bold) {
            styleToUse = Typeface.BOLD;
        } else if (spanContent.is_italic) {
            styleToUse = Typeface.ITALIC;
        } else {
            styleToUse = null;
        }
         
        if (styleToUse == null) {
            return;
        }
        
        StyleSpan spannable = new StyleSpan(styleToUse);
        outSpannableString.setSpan(spannable, start, end, Spanned.SPAN_COMPOSING);
    }
     
    private static void applyHyperlinkIfNeeded(@NonNull final Context _context, @NonNull SpannableString outSpannableString, int start, int end, @NonNull RRTRowTextContentSpan spanContent, @Nullable final Integer _linkClickAnalyticsExtraInt) {
        @Nullable CampusLink spanInternalCampusLink = spanContent.link_data;
        if (spanInternalCampusLink == null) {
            return;
        }
        
        // Link color and underline come from the theme accent and are always applied, whatever the
        // child's text_color or is_underlined say.
        ForegroundColorSpan foregroundColorSpannable = new ForegroundColorSpan(ThemeUtils.getAccentColor(_context));
        outSpannableString.setSpan(foregroundColorSpannable, start, end, Spanned.SPAN_COMPOSING);
        
        UnderlineSpan underlineSpannable = new UnderlineSpan();
        outSpannableString.setSpan(underlineSpannable, start, end, Spanned.SPAN_COMPOSING);
        
        // A null action type makes handleCampusLinkClick fall back to the default link-click
        // action.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override public void onClick(@NonNull View widget) {
                UIBRRTRowText.handleCampusLinkClick(_context, spanInternalCampusLink, null, _linkClickAnalyticsExtraInt);
            }
        };
        
        outSpannableString.setSpan(clickableSpan, start, end, Spanned.SPAN_COMPOSING);
    }
    
    /**
     * The row is passed as is, even when null, and the row gravity applies to the whole text view.
     */
    private void applyTextAlign(@Nullable RRTRow textContent) {
        textView.setGravity(ActivityHelper.getRowGravity(textContent));
    }
    
    private static void applyTextColorIfNeeded(@NonNull SpannableString outSpannableString, int start, int end, @NonNull RRTRowTextContentSpan spanContent) {
        if (spanContent.link_data != null) {
            return;
        }

        Integer colorInt = ViewUtils.parseColor(spanContent.text_color);
        // A missing or unparsable text_color falls back to #333333, with Color.BLACK as
        // parseColor's default, so every non-link child gets a foreground color.
        if (colorInt == null) {
            colorInt = ViewUtils.parseColor("#333333", Color.BLACK);
        }
        
        ForegroundColorSpan spannable = new ForegroundColorSpan(colorInt);
        outSpannableString.setSpan(spannable, start, end, Spanned.SPAN_COMPOSING);
    }
    
    private void applyTextPadding(@Nullable RRTRow textContent) {
        // With no row, or when the text view's layout params carry no margins, the current margins
        // are left unchanged.
        if (textContent == null) {
            return;
        }

        ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
        if (!(layoutParams instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;

        marginLayoutParams.topMargin = Math.round(ViewUtils.dpToPx(context, textContent.padding_top));
        marginLayoutParams.leftMargin = Math.round(ViewUtils.dpToPx(context, textContent.padding_left));
        marginLayoutParams.bottomMargin = Math.round(ViewUtils.dpToPx(context, textContent.padding_bottom));
        marginLayoutParams.rightMargin = Math.round(ViewUtils.dpToPx(context, textContent.padding_right));

        textView.setLayoutParams(marginLayoutParams);
    }
    
    private static void applyTextSize(@NonNull Context _context, @NonNull SpannableString outSpannableString, int start, int end, @NonNull RRTRowTextContentSpan spanContent) {
        // The size is clamped twice: first the number to 8..40, then the pixel size after sp
        // conversion to 8..40dp, so a large system font scale cannot go past 40dp. Example:
        // text_size 50 becomes 40. At density 2 and font scale 1.3 that is 104px, which is capped
        // to 80px. text_size 4 becomes 8.
        int text_size = spanContent.text_size;
        
        //clamp the requested size between 8 and 40
        if (text_size < 8) {
            text_size = 8;
        }
        
        if (text_size > 40) {
            text_size = 40;
        }
        
        float minimumSizePixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, _context.getResources().getDisplayMetrics());
        float maximumSizePixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, _context.getResources().getDisplayMetrics());
        
        float actualSizePixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, text_size, _context.getResources().getDisplayMetrics());
        if (actualSizePixels < minimumSizePixels) {
            actualSizePixels = minimumSizePixels;
        }
        if (actualSizePixels > maximumSizePixels) {
            actualSizePixels = maximumSizePixels;
        }

        // AbsoluteSizeSpan takes pixels here, so the clamped pixel value is rounded to an int.
        AbsoluteSizeSpan spannable = new AbsoluteSizeSpan(Math.round(actualSizePixels));
        outSpannableString.setSpan(spannable, start, end, Spanned.SPAN_COMPOSING);
    }
    
    private static void applyUnderlineToSpanIfNeeded(@NonNull SpannableString outSpannableString, int start, int end, @NonNull RRTRowTextContentSpan spanContent) {
        if (spanContent.link_data != null) {
            return;
        }
        
        // Only non-link children underline by flag, because links already get an underline in
        // applyHyperlinkIfNeeded.
        if (!spanContent.is_underlined) {
            return;
        }
        
        UnderlineSpan spannable = new UnderlineSpan();
        outSpannableString.setSpan(spannable, start, end, Spanned.SPAN_COMPOSING);
    }

    /**
     * Does nothing without a controller. Otherwise it opens the link through the page navigator
     * and then records one event, using the given action or the default link-click action, with
     * the optional extra int. The first analytics context is read before openLink and the second
     * after it, so any change openLink makes is seen only by the second.
     */
    public static void handleCampusLinkClick(@NonNull Context context, @NonNull CampusLink campusLink, @Nullable OLLAAppAction analyticsExtraActionType, @Nullable Integer _linkClickAnalyticsExtraInt) {
        MainController controller = MainController.fromContext(context);
        if (controller == null) {
            return;
        }
        OLLAAppContext analyticsContext = (OLLAAppContext) AnalyticsHandler.getCurrentAnalyticsContext(controller.getActivity());
        
        CampusLinkListPage.openLink(controller.getPageNavigator(), campusLink);
        AnalyticsHandler.recordNewAppEvent(controller.getPageNavigator().getPagesContainer(), analyticsContext,
                analyticsExtraActionType != null ? analyticsExtraActionType : AnalyticsHandler.getTextViewLinkClickAnalyticsAction(),
                AnalyticsHandler.getCurrentAnalyticsContext(controller.getActivity()), _linkClickAnalyticsExtraInt);
    }
    
    
    private static @Nullable Spanned textContentToSpannable(@NonNull Context context, @Nullable RRTRow textContent, @Nullable Integer _linkClickAnalyticsExtraInt) {
        // A null row or any other content type gives null, which clears the text view.
        if (textContent == null || !((textContent.content) instanceof RRTRowTextContent))  {
            return null;
        }
        
        RRTRowTextContent textContentData = (RRTRowTextContent)textContent.content;
        
        // The first pass builds the full string so that one SpannableString can hold every child's
        // ranges.
        StringBuilder fullTextStr = new StringBuilder();
        for (RRTRowTextContentSpan spanContent : textContentData.children) {
            fullTextStr.append(spanContent.text);
        }
        
        SpannableString outSpannableString = new SpannableString(fullTextStr.toString());
        
        // Each child starts where the previous one ended, so the ranges tile the string in order.
        // Example: "Hello " and "world" give [0,6) and [6,11).
        int offsetInFullText = 0;
        for (RRTRowTextContentSpan spanContent : textContentData.children) {
            int start = offsetInFullText;
            int end = offsetInFullText + spanContent.text.length();
            
            // Size goes on every child. The other helpers decide for themselves whether to add a
            // span, and a link is added last.
            applyTextSize(context, outSpannableString, start, end, spanContent);
            applyBoldItalicIfNeeded(outSpannableString, start, end, spanContent);
            applyUnderlineToSpanIfNeeded(outSpannableString, start, end, spanContent);
            applyTextColorIfNeeded(outSpannableString, start, end, spanContent);
            applyBackgroundColorIfNeeded(outSpannableString, start, end, spanContent);
            applyHyperlinkIfNeeded(context, outSpannableString, start, end, spanContent, _linkClickAnalyticsExtraInt);
            
            offsetInFullText = end;
        }
        
        return outSpannableString;
    }

    @Override
    protected void applyParams(@NonNull Params _params) {
        super.applyParams(_params);
        
        // The text is set first, then the row's alignment and margins are applied to the same
        // view.
        textView.setText(textContentToSpannable(context, _params.textContent, _params.linkClickAnalyticsExtraInt));
        applyTextAlign(_params.textContent);
        applyTextPadding(_params.textContent);
     }

    @Override
    protected int getLayoutResId() {
        return R.layout.ui_block_rrt_row_text;
    }
    
    @Override
    @NonNull protected View getOnClickListenerTargetView() {
        return textView;
    }

    @Override
    protected void initView(View view) {
        textView = view.findViewById(R.id.ui_block_rrt_row_text_textview);
        // ClickableSpan taps are delivered only when this movement method is installed.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        
        textView.setHandleLinkClickAnalytics(false);//we handle this ourselves above
    }
   
}

/*
 * Styles Android widgets from an LLUITheme. The upper methods pick which font, text color and
 * background colors of the theme belong to one screen element. They then pass those to the lower
 * helpers, which do the actual work on the widget: setting a flat background color, tinting an
 * existing background or image with a SRC_ATOP color filter, building rounded GradientDrawable
 * shapes, or wrapping normal and pressed drawables in a StateListDrawable with a 400 ms exit fade.
 * No state is kept between calls; each call changes the passed view or the drawables it already
 * holds.
 */
package com.dorvomex.sdk.llprivate;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/*
    Apply the theme to a UI element by decomposing the theme into elements related to that UI element.
    The difference between these and the more low level functions is that these decide which theme elements
    to apply to a specific UI element.   The low level functions would typically be used to apply a theme element to
    a widget on the screen.
*/
public final class LLUIThemeLogicKt {

    public static final void applyLLUIThemeToEstimatedTimeTextView(LLUITheme llUITheme, TextView estimatedTimeTextView) {
        applyLLUIThemeToTextView(llUITheme.getH3Regular(), llUITheme.getStatusOnTimeAndOpenText(), estimatedTimeTextView);
        // Tints the background the view already has instead of replacing it, so a shape set in
        // layout keeps its outline and only takes the wait-time color.
        applyLLUIThemeToViewBackgroundColorFilter(llUITheme.getStatusWaitTimeBackground(), estimatedTimeTextView);
    }

    public static final void applyLLUIThemeToClosedTextView(LLUITheme llUITheme, TextView closedTextView) {
        applyLLUIThemeToTextView(llUITheme.getH4Medium(), llUITheme.getStatusClosedDepartedArrivedOccupiedText(), closedTextView);
        applyLLUIThemeToViewBackgroundColorFilter(llUITheme.getStatusClosedDepartedArrivedOccupiedBackground(), closedTextView);
    }

    /**
     * The one flag picks both the text color and the fill, so text and background always come from
     * the matching primary or secondary pair of theme entries.
     */
    public static final void applyLLUIThemeToNavigationGetDirectionsButton(LLUITheme llUITheme, Button buttonView, boolean shouldBePrimaryGetDirectionsButton) {
        applyLLUIThemeToTextView(llUITheme.getH2Medium(), shouldBePrimaryGetDirectionsButton ? llUITheme.getGlobalPrimaryButtonText() : llUITheme.getGlobalSecondaryButtonText(), buttonView);
        applyLLUIThemeToViewBackgroundColor(shouldBePrimaryGetDirectionsButton ? llUITheme.getGlobalPrimaryButton() : llUITheme.getGlobalSecondaryButton(), buttonView);
    }

    public static final void applyLLUIThemeToLevelStatus(LLUITheme llUITheme, View llLevelStatus, TextView llLevelStatusTextView) {
        // Uses the rounded background with no pressed color, so the selector holds only the normal
        // state.
        applyLLUIThemeToRoundedView(llUITheme.getMapNavBackground(), llLevelStatus);
        applyLLUIThemeToTextView(llUITheme.getH5Medium(), llUITheme.getMapNavText(), llLevelStatusTextView);
    }

    public static final void applyLLUIThemeToBottomSheetTopRim(LLUITheme llUITheme, View llBottomSheetHeaderTopRimBackgroundDropShadow, View llBottomSheetHeaderTopRimBackground, ImageView llBottomSheetHeaderSelectorCloseControl) {
        // The drop-shadow view takes the overlay color, the rim takes the global background, and
        // the close icon is tinted with the global secondary color.
        applyLLUIThemeToViewBackgroundColorFilter(llUITheme.getGlobalOverlay(), llBottomSheetHeaderTopRimBackgroundDropShadow);
        applyLLUIThemeToViewBackgroundColorFilter(llUITheme.getGlobalBackground(), llBottomSheetHeaderTopRimBackground);
        applyLLUIThemeToImageView(llUITheme.getGlobalSecondary(), llBottomSheetHeaderSelectorCloseControl);
    }

    public static final void applyLLUIThemeToPOIInformationSectionTitle(LLUITheme llUITheme, TextView textView) {
        applyLLUIThemeToTextView(llUITheme.getH5Medium(), llUITheme.getGlobalPrimaryText(), textView);
        applyLLUIThemeToViewBackgroundColorFilter(llUITheme.getGlobalPrimary(), textView);
        // Lowers only the background drawable's alpha, to the value for 0.05, so the title strip
        // shows a faint wash of the primary color while the text stays fully opaque.
        textView.getBackground().setAlpha(DataTransformationLogicKt.floatAlphaToIntAlpha(.05f));
    }

    public static final void applyLLUIThemeToPOIInformationDivider(LLUITheme llUITheme, View llDivider) {
        applyLLUIThemeToViewBackgroundColor(llUITheme.getGlobalPrimaryText(), llDivider);
    }

    public static final void applyLLUIThemeToPOIInformationTextView(LLUITheme llUITheme, View llDivider, TextView textView) {
        // The divider and the text both use the global primary text color.
        applyLLUIThemeToPOIInformationDivider(llUITheme, llDivider);
        applyLLUIThemeToTextView(llUITheme.getH2Regular(), llUITheme.getGlobalPrimaryText(), textView);
    }

    /**
     * The header text sits on the primary fill, with a divider in the primary text color above it
     * and another below it.
     */
    public static final void applyLLUIThemeToSearchResultSectionHeader(LLUITheme llUITheme, View llSearchResultSectionHeaderTopDivider, View llSearchResultSectionHeaderBackground, TextView llSearchResultSectionHeaderTextView, View llSearchResultSectionHeaderBottomDivider) {
        applyLLUIThemeToViewBackgroundColor(llUITheme.getGlobalPrimaryText(), llSearchResultSectionHeaderTopDivider);
        applyLLUIThemeToViewBackgroundColor(llUITheme.getGlobalPrimary(), llSearchResultSectionHeaderBackground);
        applyLLUIThemeToTextView(llUITheme.getH5Medium(), llUITheme.getGlobalPrimaryText(), llSearchResultSectionHeaderTextView);
        applyLLUIThemeToViewBackgroundColor(llUITheme.getGlobalPrimaryText(), llSearchResultSectionHeaderBottomDivider);
    }

    public static final void applyLLUIThemeToRoundedView(int backgroundColor, View buttonView) {
        // The borderWidth argument has no effect here: borderColor is null, and
        // createRoundedViewWithBorder adds a stroke only when a border color is given.
        applyLLUIThemeToRoundedViewWithBorder(backgroundColor, null, null, -11.123457F, buttonView);
    }

    public static final void applyLLUIThemeToRoundedView(int backgroundColor, int pressedColor, View buttonView) {
        applyLLUIThemeToRoundedViewWithBorder(backgroundColor, Integer.valueOf(pressedColor), null, -11.123457F, buttonView);
    }

    public static final void applyLLUIThemeToRoundedViewWithBorder(int backgroundColor, Integer pressedColor, Integer borderColor, float borderWidth, View view) {
        // Fixes the corner radius at 100 before the dpToPx conversion; GradientDrawable clamps the
        // radius to half the shorter side, so most views get fully rounded ends.
        applyLLUIThemeToRoundedViewWithBorder(backgroundColor, pressedColor, borderColor, 100.0F, borderWidth, view);
    }

    public static final void applyLLUIThemeToRoundedViewWithBorder(int backgroundColor, Integer pressedColor, Integer borderColor, float cornerRadius, float borderWidth, View view) {
        // Both states share the same border and radius, and only the fill differs; when
        // pressedColor is null, the selector gets just the normal drawable.
        Drawable backgroundDrawable = createRoundedViewWithBorder(view.getContext(), backgroundColor, borderColor, cornerRadius, borderWidth);

        Drawable pressedDrawable = null;
        if (pressedColor != null) {
            pressedDrawable = createRoundedViewWithBorder(view.getContext(), pressedColor, borderColor, cornerRadius, borderWidth);
        }

        applyLLUIThemeSelectorToViewBackground(backgroundDrawable, pressedDrawable, view);
    }

    public static final Drawable createRoundedViewWithBorder(Context context, int backgroundColor, Integer borderColor, float cornerRadius, float borderWidth) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(DataTransformationLogicKt.dpToPx(context, cornerRadius));
        drawable.setColor(backgroundColor);
        if (borderColor != null) {
            // The stroke width goes through the same dpToPx conversion as the radius; without a
            // border color, the shape is drawn with a fill only.
            drawable.setStroke(DataTransformationLogicKt.dpToPx(context, borderWidth), borderColor.intValue());
        }
        return drawable;
    }

    public static final void applyLLUIThemeToDrawable(int color, Drawable drawable) {
        // SRC_ATOP paints the color only where the drawable already has pixels, keeping its shape
        // and transparency; for example, an arrow icon on a transparent ground becomes an arrow in
        // the theme color.
        drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
    }

    public static final void applyLLUIThemeToImageView(int color, ImageView imageView) {
        // With no drawable yet, ImageView.setColorFilter(int) sets a SRC_ATOP filter on the view
        // itself, so an image set later is also tinted.
        if (imageView.getDrawable() != null) {
            applyLLUIThemeToDrawable(color, imageView.getDrawable());
        } else {
            imageView.setColorFilter(color);
        }
    }

    public static final void applyLLUIThemeToImageViewBackground(int color, ImageView imageView) {
        applyLLUIThemeToDrawable(color, imageView.getBackground());
    }

    public static final void applyLLUIThemeToTextView(LLUIFont llUIFont, int textColor, TextView textView) {
        textView.setTypeface(llUIFont.getTypeface());
        // The SP unit makes the size follow the user's font-scale setting.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, llUIFont.getTextSizeSP());
        textView.setTextColor(textColor);
        // The array has four slots (start, top, end, bottom), and empty slots are null; each icon
        // that is present takes the text color, so it matches the text.
        for (Drawable it : textView.getCompoundDrawablesRelative()) {
            if (it != null) {
                applyLLUIThemeToDrawable(textColor, it);
            }
        }
    }

    public static final void applyLLUIThemeSelectorToRecyclerViewRowViewBackground(LLUITheme llUITheme, View view) {
        // A transparent normal state lets whatever is behind the row show through until it is
        // pressed.
        ColorDrawable normalDrawable = new ColorDrawable(Color.TRANSPARENT);
        normalDrawable.setAlpha(DataTransformationLogicKt.floatAlphaToIntAlpha(1.0f));

        ColorDrawable pressedDrawable = new ColorDrawable(llUITheme.getGlobalPrimary());
        pressedDrawable.setAlpha(DataTransformationLogicKt.floatAlphaToIntAlpha(.05f));

        StateListDrawable drawable = new StateListDrawable();
        // When the pressed state ends, the old drawable fades out over 400 ms instead of vanishing
        // at once.
        drawable.setExitFadeDuration(400);
        drawable.setAlpha(DataTransformationLogicKt.floatAlphaToIntAlpha(.5f));
        // StateListDrawable uses the first added state set that matches the view's state, so
        // pressed is added before normal to be checked first.
        drawable.addState(ConstantsKt.getSTATE_LIST_DRAWABLE_PRESSED(), pressedDrawable);
        drawable.addState(ConstantsKt.getSTATE_LIST_DRAWABLE_NORMAL(), normalDrawable);

        view.setBackground(drawable);
    }

    public static final void applyLLUIThemeSelectorToExpandableListViewRowViewBackground(int normalBackground, float normalAlpha, int pressedBackground, float pressedAlpha, View view) {
        applyLLUIThemeSelectorToViewBackground(normalBackground, normalAlpha, pressedBackground, pressedAlpha, view);
    }

    public static final void applyLLUIThemeSelectorToViewBackground(int normalColor, float normalAlpha, int pressedColor, float pressedAlpha, View view) {
        ColorDrawable normalDrawable = new ColorDrawable(normalColor);
        normalDrawable.setAlpha(DataTransformationLogicKt.floatAlphaToIntAlpha(normalAlpha));

        ColorDrawable pressedDrawable = new ColorDrawable(pressedColor);
        pressedDrawable.setAlpha(DataTransformationLogicKt.floatAlphaToIntAlpha(pressedAlpha));

        StateListDrawable drawable = new StateListDrawable();
        drawable.setExitFadeDuration(400);
        drawable.setAlpha(DataTransformationLogicKt.floatAlphaToIntAlpha(normalAlpha));
        drawable.addState(ConstantsKt.getSTATE_LIST_DRAWABLE_PRESSED(), pressedDrawable);
        drawable.addState(ConstantsKt.getSTATE_LIST_DRAWABLE_NORMAL(), normalDrawable);

        view.setBackground(drawable);
    }

    public static final void applyLLUIThemeSelectorToViewBackground(Drawable normalDrawable, Drawable pressedDrawable, View view) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.setExitFadeDuration(400);
        // Without a pressed drawable, only the normal state is registered, so pressing changes
        // nothing.
        if (pressedDrawable != null) {
            drawable.addState(ConstantsKt.getSTATE_LIST_DRAWABLE_PRESSED(), pressedDrawable);
        }
        drawable.addState(ConstantsKt.getSTATE_LIST_DRAWABLE_NORMAL(), normalDrawable);

        view.setBackground(drawable);
    }

    public static final void applyLLUIThemeSelectorToImageView(int normalColor, int pressedColor, ImageView imageView) {
        // separate copies of the drawable so each state gets its own color filter
        Drawable pressedDrawable = imageView.getDrawable().getConstantState().newDrawable();
        pressedDrawable.setColorFilter(new PorterDuffColorFilter(pressedColor, PorterDuff.Mode.SRC_ATOP));

        Drawable normalDrawable = imageView.getDrawable().getConstantState().newDrawable();
        normalDrawable.setColorFilter(new PorterDuffColorFilter(normalColor, PorterDuff.Mode.SRC_ATOP));

        StateListDrawable drawable = new StateListDrawable();
        drawable.setExitFadeDuration(400);
        drawable.addState(ConstantsKt.getSTATE_LIST_DRAWABLE_PRESSED(), pressedDrawable);
        drawable.addState(ConstantsKt.getSTATE_LIST_DRAWABLE_NORMAL(), normalDrawable);

        // The selector replaces the view's image, so getDrawable afterwards returns the
        // StateListDrawable rather than the original icon.
        imageView.setImageDrawable(drawable);
    }

    public static final void applyLLUIThemeToViewBackgroundColor(int color, View view) {
        // A background that is not a ColorDrawable, such as a rounded shape, is replaced by a flat
        // rectangle of this color.
        view.setBackgroundColor(color);
    }

    public static final void applyLLUIThemeToViewBackgroundColorFilter(int color, View view) {
        // The filter sits on the current background drawable only; a background set later is not
        // tinted.
        view.getBackground().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
    }
}

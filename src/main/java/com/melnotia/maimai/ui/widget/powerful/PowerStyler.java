/*
 * Declares the styling contract that the text view and plain view in this package both implement.
 * It covers size standard and ratio, border, background, gradients, clipping, corner radii, press
 * feedback and shadow. Most properties come as a pair: a plain setter and a WithRefresh variant
 * that takes an extra boolean. Both implementers forward every call unchanged to a single
 * delegate.
 */
package com.melnotia.maimai.ui.widget.powerful;

/**
 * Package-private, so only types in this package can name it.
 */
interface PowerStyler {
    void setStandard(int standard);

    void setStandardWithRefresh(int standard, boolean refresh);

    void setRatio(float ratio);

    void setRatioWithRefresh(float ratio, boolean refresh);

    void setBorderColor(int color);

    void setBorderColorWithRefresh(int color, boolean refresh);

    void setBorderWidth(int width);

    void setBorderWidthWithRefresh(int width, boolean refresh);

    void setBgColor(int color);

    void setBgColorWithRefresh(int color, boolean refresh);

    void setClip(boolean clip);

    void setClipWithRefresh(boolean clip, boolean refresh);

    void setBorderGradientColor(int[] gradientColor);

    void setBorderGradientColorWithRefresh(int[] gradientColor, boolean refresh);

    void setBorderGradientDirection(int direction);

    void setBorderGradientDirectionWithRefresh(int direction, boolean refresh);

    void setBgGradientColor(int[] gradientColor);

    void setBgGradientColorWithRefresh(int[] gradientColor, boolean refresh);

    void setBgGradientDirection(int direction);

    void setBgGradientDirectionWithRefresh(int direction, boolean refresh);

    void setRoundRadius(int size);

    void setRoundRadiusWithRefresh(int size, boolean refresh);

    /**
     * Array overload of the single-radius setter. Its refresh form has its own name,
     * setRoundRadiusArrayWithRefresh, instead of reusing the int version's name.
     */
    void setRoundRadius(int[] size);

    void setRoundRadiusArrayWithRefresh(int[] size, boolean refresh);

    /**
     * Unlike the other properties, the three press settings have no WithRefresh variant.
     */
    void setCanPress(boolean canPress);

    void setPressColor(int color);

    void setPressAlpha(int alpha);

    void setShowShadow(boolean showShadow);

    void setShowShadowWithRefresh(boolean showShadow, boolean refresh);

    void setShadowWidth(int width);

    void setShadowWidthWithRefresh(int width, boolean refresh);

    void setShadowColor(int color);

    void setShadowColorWithRefresh(int color, boolean refresh);

}

/*
 * Loads six typefaces from the app's assets and returns one for an integer font index. Text
 * widgets create the single shared instance in the static appTypeFace the first time they need it,
 * so the assets are read once per instance. getTypeface turns the index from the widgets' FontType
 * attribute into one of the loaded typefaces.
 */
package com.zenrabex.wellbing.widgets.textview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

public class AppTypeFace {

    /**
     * These are the indices getTypeface accepts. The widgets pass their attribute integer in
     * unchanged.
     */
    public static final int FONT_TYPE_NORMAL = 0;
    public static final int FONT_TYPE_BOLD = 1;
    public static final int FONT_TYPE_MEDIUM = 2;
    public static final int FONT_TYPE_LIGHT = 3;
    public static final int FONT_TYPE_GOBOLD_THIN = 4;
    public static final int FONT_TYPE_LATO_REGULAR = 5;

    /**
     * Null until a widget assigns it. This class never assigns it itself.
     */
    public static AppTypeFace appTypeFace;
    public Typeface robotoBold;
    public Typeface robotoNormal;
    public Typeface robotoLight;
    public Typeface robotoMedium;
    public Typeface goboldThin;
    public Typeface latoRegular;

    public AppTypeFace(Context context) {
        String fontName = "Roboto-";
        String goboldFontName = "Gobold-";
        String latoFontName = "Lato-";

        // Logs at error level every time an instance is built.
        Log.e("INITIALISING", "CONTEXT: " + context + " " + context.getAssets() + "name " + fontName);


        // Each path is "fonts/" plus family and weight, e.g. "fonts/Roboto-Bold.ttf".
        robotoBold = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName + "Bold.ttf");
        robotoNormal = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName + "Regular.ttf");
        robotoLight = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName + "Light.ttf");
        robotoMedium = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName + "Medium.ttf");
        goboldThin = Typeface.createFromAsset(context.getAssets(), "fonts/" + goboldFontName + "Thin.ttf");

        latoRegular = Typeface.createFromAsset(context.getAssets(), "fonts/" + latoFontName + "Regular.ttf");

    }

    /**
     * Any index outside 0 to 5, such as -1 or 7, falls back to Roboto regular.
     */
    public Typeface getTypeface(int type) {
        Typeface typeface;
        switch (type) {

            case FONT_TYPE_NORMAL:
                typeface = robotoNormal;
                break;
            case FONT_TYPE_BOLD:
                typeface = robotoBold;
                break;
            case FONT_TYPE_LIGHT:
                typeface = robotoLight;
                break;
            case FONT_TYPE_MEDIUM:
                typeface = robotoMedium;
                break;
            case FONT_TYPE_GOBOLD_THIN:
                typeface = goboldThin;
                break;
            case FONT_TYPE_LATO_REGULAR:
                typeface = latoRegular;
                break;
            default:
                typeface = robotoNormal;
        }
        return typeface;
    }
}

package com.zenrabex.wellbing.utils;

import android.content.Context;
import android.util.Log;

import com.zenrabex.wellbing.constants.AppConstants;

import java.text.DecimalFormat;

/**
 * Utility methods for unit conversions and saved preference values
 */

public class AppUtils {

    /**
     * get the saved bg unit
     * @return the "app_bg_unit" preference, or "mg/dl" (AppConstants.BG_UNIT[0]) when none is saved
     */
    public static String getSettingBgUnit(Context context) {
        return AppPreference.getString("app_bg_unit", AppConstants.BG_UNIT[0], context);
    }

    /**
     * Check the saved bs unit and return true if the unit is mg/dl, and false for mmol/l
     * @param context {@link android.content.Context}
     * @return true if the unit is mg/dl and false for any other
     */
    public static boolean isMgDlUnit(Context context) {
        // The match ignores case, so "mg/dl" and "mg/dL" are treated alike.
        String savedBGUnit = AppUtils.getSettingBgUnit(context);
        return savedBGUnit.equalsIgnoreCase(AppConstants.BG_UNIT[0])?true:false;
    }

    /**
     * Each default comes from a constants pair: index 0 for the min, index 1 for the max.
     */
    public static float getSelectedPreMealBgMinValueInMMGL(Context context) {
        return AppPreference.getFloat("selected_pre_meal_min_mgdl", AppConstants.PRE_MEAL_MG_DL_BG_MIN_MAX[0], context);
    }

    public static float getSelectedPreMealBgMaxValueInMMGL(Context context) {
        return AppPreference.getFloat("selected_pre_meal_max_mgdl", AppConstants.PRE_MEAL_MG_DL_BG_MIN_MAX[1], context);
    }

    /**
     * Unlike the pre-meal and bed-time values, this one is stored as an int and defaults to the
     * pair's first value.
     */
    public static int getSelectedPostMealBgValueInMMGL(Context context) {
        return AppPreference.getInt("post_meal_selected_mgdl_value", AppConstants.POST_MEAL_MG_DL_BG_MIN_MAX[0], context);
    }

    public static float getSelectedBedTimeBgMinValueInMMGL(Context context) {
        return AppPreference.getFloat("selected_bed_time_min_mgdl", AppConstants.BED_TIME_MG_DL_BG_MIN_MAX[0], context);
    }

    public static float getSelectedBedTimeBgMaxValueInMMGL(Context context) {
        return AppPreference.getFloat("selected_bed_time_max_mgdl", AppConstants.BED_TIME_MG_DL_BG_MIN_MAX[1], context);
    }

    /**
     * get the saved HBA1C percentage value
     *
     * @param context {@link android.content.Context}
     * @return HBA1C percentage value
     */
    public static int getHBA1CSelectedValue(Context context) {
        return AppPreference.getInt("hba1c_selected_percentage_value", AppConstants.HBA1C_PERCENTAGE_MIN_MAX[0], context);
    }

    /**
     * Convert the mgdl units to mmol/l
     *
     * @param bgValue bs unit value in mgdl
     * @return converted mmol value
     */
    public static float convertMGDLToMMOl(float bgValue) {
        // Factor 18. For example, 180 mg/dL → 10.0 mmol/L, and 5.5 mmol/L → 99 mg/dL.
        return (bgValue / 18.0f);
    }

    /**
     * Convert the mmol/L units to mgdl
     *
     * @param bgValue bs unit value in mmol/l
     * @return converted mgdl value
     */
    public static float convertMMOLToMGDL(float bgValue) {
        return (18.0f * bgValue);
    }

    /**
     * format the bs value according to saved unit
     * [mg/dl - 0 decimal]
     * [mmol/l - decimal point 1]
     *
     * @param bgValue bs unit value
     * @param isMgdl  true for mg/dl and false for mmol/l
     * @return formatted value according to saved unit
     */
    public static String bGValueFormat(float bgValue, boolean isMgdl) {
        // DecimalFormat rounds half-even and drops trailing zeros. For example, 98.5 → "98", 99.5
        // → "100", 5.25 → "5.2" and 6.0 → "6".
        String s;
        if (isMgdl) {
            DecimalFormat df = new DecimalFormat("#");
            s = df.format(bgValue);
        } else {
            DecimalFormat df = new DecimalFormat("#.#");
            s = df.format(bgValue);
        }
        return s;
    }

    /**
     * Convert the HBA1C Percentage into mmol/mol
     * Formula = 10.93 * HBA1C Percentage(Percentage value) - 23.5
     * @param percentage HBA1C Percentage value
     * @return Converted mmol value in float
     */
    public static float convertHBA1CPercentageToMMOL(float percentage){
        // For example, 7% → 10.93 × 7 − 23.5 = 53.01 mmol/mol.
        return  (float) (10.93 * percentage - 23.5);
    }

    public static double convertHBA1CMMOLToPercentage(int mmol){
        // 23.5 is a double, so the sum is never integer-truncated. For example, 53 → 76.5 / 10.93
        // ≈ 6.999%.
        return (mmol + 23.5) / 10.93;
    }
    /**
     * get the carbo food value in grams
     *
     * @param context {@link android.content.Context}
     * @return Carbs value in grams(or 0 if not found)
     */
    public static int getCarbsValueInGrams(Context context) {
        // The key contains a space and must match setCarbsValueInGrams character for character.
        return AppPreference.getInt("carbo_selected grams_value", 0, context);
    }

    /**
     * set the carbo food value in grams
     *
     * @param context {@link android.content.Context}
     * @param value carbs value in grams
     */
    public static void setCarbsValueInGrams(Context context, int value) {
        AppPreference.putInt("carbo_selected grams_value", value, context);
        Log.i("****", "Carbs value saved: " + value);
    }

    /**
     * get the activity minutes value in mins
     *
     * @param context {@link android.content.Context}
     * @return activity value in mins(or 0 if not found)
     */
    public static int getActivityValueInMins(Context context) {
        return AppPreference.getInt("activity_selected_minutes_value", 0, context);
    }

    /**
     * set the activity minutes value in mins
     *
     * @param context {@link android.content.Context}
     * @param value activity value in mins
     */
    public static void setActivityValueInMins(Context context, int value) {
        AppPreference.putInt("activity_selected_minutes_value", value, context);
        Log.i("****", "Activity value saved: " + value);
    }

    /**
     * Converts feet and inches to centimeters
     * @param feetValue the feet part
     * @param inchesRemainValue the remaining inches part
     * @return the converted value in cms
     */
    public static String ftInchesToCms(String feetValue, String inchesRemainValue) {
        double ft = 0.0, inches = 0.0;
        //format to 1 decimal pt
        DecimalFormat df = new DecimalFormat("#.#");

        try {
            // A null or blank part counts as 0. If parsing fails, that part and any part not yet
            // parsed stay 0.
            if ((feetValue != null) && (feetValue.trim().length() != 0)) {
                ft = Double.parseDouble(feetValue);
            }
            if((inchesRemainValue != null) && (inchesRemainValue.trim().length() != 0)) {
                inches = Double.parseDouble(inchesRemainValue);
            }
        } catch (NumberFormatException nfe) {
            //ignore
        }
        // For example, 5 ft 10 in → 152.4 + 25.4 = 177.8 → "177.8".
        double cms = (ft * 30.48) + (inches * 2.54);
        return df.format(cms);
    }

    /**
     * converts centimeters to feet and inches
     * @param cmValue the value in cms
     * @return the converted value as "feet.inches"
     */
    public static String cmsToFt(String cmValue) {
        // A null or non-numeric input throws here, and nothing catches it.
        double cms = Double.parseDouble(cmValue);
        int feet = 0, inches = 0;

        if ((String.valueOf(cms) != null) && (String.valueOf(cms).trim().length() != 0)) {
            //cm to ft conversion
            feet = (int) Math.floor(((cms / 2.54) / 12));
            //cm to remaining inches
            inches = (int) Math.ceil((cms / 2.54) - (feet * 12));
            if (inches == 12) {
                feet++;
                inches = 0;
            }
        }

        // Whole feet and whole inches are joined by a dot, so the result is not a decimal number.
        // For example, 180 cm → 70.87 in → 5 ft, ceil(10.87) = 11 → "5.11".
        return String.valueOf(feet) + "." + String.valueOf(inches);
    }

    /**
     * converts the kgs to lbs
     * @param pK the weight in kgs
     * @return the converted Lbs (imperial) value
     */
    public static String kToLbs(String pK) {

        float kilos = Float.parseFloat(pK);
        // Factor 2.2. For example, "70" → "154".
        double pounds = kilos * 2.2;
        //formating values
        DecimalFormat df = new DecimalFormat("#.#");

        return df.format(pounds);
    }

    /**
     * converts the lbs to kg
     * @param imperial the weight in lbs
     * @return the converted kgs (metric) value
     */
    public static String lbsToK(String imperial){

        float pounds = Float.parseFloat(imperial);
        // Factor 0.453 is not the exact inverse of 2.2. For example, 154 → 69.762 → "69.8", so
        // converting kg → lbs → kg drifts.
        double kilos = pounds * 0.453;
        //formating values
        DecimalFormat df = new DecimalFormat("#.#");

        return df.format(kilos);
    }
}

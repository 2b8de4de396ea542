/*
 * Holds further app-wide literals: a log tag and database settings, counts and request codes, card
 * type numbers, key strings for stream items, messages for empty entry lists, and per-unit target
 * ranges for blood pressure, lipids, HbA1c, weight and waist. The class has no behaviour; every
 * member is a compile-time constant read directly.
 */
package com.zenrabex.wellbing.constants;

public class Constants {
    public static final String LOG_TAG = "Wellbing";
    public static final String DATABASE_NAME = "db.wellbing";
    public static final int DATABASE_VERSION = 1;
    public static final int NO_OF_MED_PER_ROW = 8;
    /**
     * DB_PATH ends in "/", so appending DATABASE_NAME gives
     * /data/data/com.android.wellbing/databases/db.wellbing.
     */
    public static final String DB_PATH = "/data/data/com.android.wellbing/databases/";

    public static final int NO_OF_BG_LOG = 6;
    public static final String BG_DATE_IN_MILS = "bg_date_in_mils";

    public static final int MAX_DEFF_DAY = 100;
    public static final int SPLASH_TIME_OUT = 3000;

    /**
     * Card types run 0 to 10 without gaps or repeats, so each value names one card kind and all 11
     * fit an index range of that size.
     */
    public static final int CARD_TYPE_DATE = 0;
    public static final int CARD_TYPE_BEFORE_FOOD = 1;
    public static final int CARD_TYPE_FOOD = 2;
    public static final int CARD_TYPE_EXERCISE = 3;
    public static final int CARD_TYPE_MEDICINE = 4;
    public static final int CARD_TYPE_SYMPTOM = 5;
    public static final int CARD_TYPE_HBA1C = 6;
    public static final int CARD_TYPE_BP = 7;
    public static final int CARD_TYPE_HD = 8;
    public static final int CARD_TYPE_WEIGHT = 9;
    public static final int CARD_TYPE_WAIST=10;

    public static final String STREAM_MONTH_YEAR = "stream_month_and_year";
    /**
     * These two medicine request codes differ from each other and from AppConstants' 1001 to 1030
     * codes.
     */
    public static final int ADD_MEDICINE_REQUEST_CODE = 543;
    public static final int EDIT_MEDICINE_REQUEST_CODE = 1060;

    public static final String BG_TIME_MILLS = "bg_time_mills";
    public static final String BG_EDIT_INSTANCE = "edit_bg_instance";
    public static final String BG_EDIT_INSTANCE_IDX = "bg_edit_instance_idx";
    public static final String BG_SELECTED_UNIT = "bg_selected_unit";

    public static final String EDIT_MEDICATION_FROM_STREAM_INSTANCE = "edit_medication_from_stream_instance";
    public static final String EDIT_ACTIVITY_PHYSICAL_FROM_STREAM_INSTANCE = "edit_activity_physical_from_stream_instance";
    public static final String EDIT_CARBS_FROM_STREAM_INSTANCE = "edit_carbs_from_stream_instance";
    public static final String EDIT_HD_FROM_STREAM_INSTANCE = "edit_hd_from_stream_instance";
    /**
     * Each STREAM_HASH_OBJECT_TYPE_* value is distinct, so the string alone tells one item type
     * from another.
     */
    public static final String STREAM_HASH_OBJECT_TYPE_CARBS = "stream_hash_object_type_carbs";
    public static final String STREAM_HASH_OBJECT_TYPE_ACTIVITY = "stream_hash_object_type_activity";
    public static final String STREAM_HASH_OBJECT_TYPE_MEDICINE = "stream_hash_object_type_medicine";
    public static final String STREAM_HASH_OBJECT_TYPE_HEALTH_DATA_LOGGING = "stream_hash_object_type_hd";
    public static final String STREAM_HASH_OBJECT_TYPE_BLOODGLUCOSE = "stream_hash_object_type_bg";
    public static final String STREAM_HASH_OBJECT_TYPE_HBA1C = "stream_hash_object_type_hba1c";
    public static final String STREAM_HASH_OBJECT_TYPE_CHOLESTROL = "stream_hash_object_type_cholestrol";
    public static final String STREAM_HASH_OBJECT_TYPE_TRIG = "stream_hash_object_type_trig";
    public static final String STREAM_HASH_OBJECT_TYPE_HDL = "stream_hash_object_type_hdl";
    public static final String STREAM_HASH_OBJECT_TYPE_LDL = "stream_hash_object_type_ldl";

    public static final String STREAM_HASH_OBJECT_TYPE_BLOOD_PRESSURE = "stream_hash_object_type_bp";
    public static final String STREAM_HASH_OBJECT_TYPE_WEIGHT = "stream_hash_object_type_weight";
    public static final String STREAM_HASH_OBJECT_TYPE_WAIST = "stream_hash_object_type_waist";

    /**
     * Message strings for the empty case of blood glucose, meal and activity entries.
     */
    public static final String NO_BG_LOGGED_MSG = "No BG logged";
    public static final String NO_CARBS_LOGGED_MSG = "No meals logged";
    public static final String NO_ACTIVITIES_LOGGED_MSG = "No activities logged";


    /**
     * Target ranges in the stated unit, each Min below its Max, e.g. systolic 110 to 170 and
     * diastolic 70 to 110 mmHg.
     */
    public static final int diastolicMmhgMin = 70;
    public static final int diastolicMmhgMax = 110;
    public static final int systolicMmhgMin = 110;
    public static final int systolicMmhgMax = 170;

    /**
     * Lipid targets in mg/dl, e.g. total cholesterol 116 to 310 and triglycerides 88 to 443.
     */
    public static final int CholestrolMgMin = 116;
    public static final int CholestrolMgMax = 310;
    public static final int ldlMgdlMin = 38;
    public static final int ldlMgdlMax = 194;
    public static final int hdlMgdlMin = 38;
    public static final int hdlMgdlMax = 155;
    public static final int triglycerideMgMin = 88;
    public static final int triglycerideMgMax = 443;


    /**
     * The mmol/l lipid bounds are whole numbers except HDL's, which need doubles for 0.5 and 4.
     */
    public static final int CholestrolMmolMin = 3;
    public static final int CholestrolMmolMax = 8;
    public static final int ldlMmolMin = 1;
    public static final int ldlMmolMax = 5;
    public static final double hdlMmolMin = 0.5;
    public static final double hdlMmolMax = 4;
    public static final int triglycerideMmolMin = 1;
    public static final int triglycerideMmolMax = 5;

    /**
     * HbA1c bounds in mmol/mol and percent; the percent pair 5 to 12 equals
     * HBA1C_PERCENTAGE_MIN_MAX in AppConstants.
     */
    public static final int hba1cMmolMin = 30;
    public static final int hba1cMmolMax = 100;
    public static final int hba1cPerctMin = 5;
    public static final int hba1cPerctMax = 12;

    public static final int weightKgMin = 2;
    public static final int weightKgMax = 300;


    public static final int weightLbsMin = 4;
    public static final int weightLbsMax = 550;

    public static final int waistInchesMin = 5;
    public static final int waistInchesMax = 50;

}

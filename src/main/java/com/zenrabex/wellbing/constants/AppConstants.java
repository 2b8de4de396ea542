/*
 * Gathers app-wide constants in one holder: server address parts and endpoint paths, key strings,
 * unit labels, value limits per unit, medication and insulin enums, event labels with default
 * times, and two read-only meal lookup tables. Only the static block does work; it fills two
 * Hashtables and wraps them as unmodifiable maps when the class loads. Every other member is a
 * literal read straight from its field.
 */
package com.zenrabex.wellbing.constants;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;

public class AppConstants
{
    public static final String HOST             = "app.healthlog.example";
    public static final String PORT             = "80";
    public static final String PROTOCOL         = "http://";

    public static final String REGISTER_API     = "/v1/register";
    public static final String LOGIN_API        = "/v1/login";
    public static final String PROFILE_API      = "/v1/profile/";
    public static final String STREAM_GET_API   = "/v1/stream_get/";
    public static final String COACH_CHAT_POST_API   = "/v1/coach/patient-chat-api/";
    /**
     * Holds the same path string as DOC_ACTIVATE.
     */
    public static final String DOCTOR_PROFILE_API  = "/v1/doctor/activate/";
    public static final String GROUP_API        = "/v1/group_api/";
    public static final String SEARCH_MED_NAME  = "/v1/search-drugs/";
    public static final String GET_HEALTH_TIP = "/v1/healthtip/";
    public static final String RECOVERY_API = "/v1/recover/";
    public static final String BG_LOG_API = "/v1/bloodglucose/";
    public static final String LIPID_LOG_API ="/v1/lipid/";
    public static final String HB_LOG_API = "/v1/hba1c/";
    public static final String WEIGHT_LOG_API ="/v1/weight/";
    public static final String BP_LOG_API ="/v1/bp/";
    public static final String GOAL_API = "/v1/goal/";
    public static final String CALENDAR_API = "/v1/calendar_get/";
    public static final String SEND_REPORT_API = "/v1/report/";
    public static final String DATA_REPORT_API = "/v1/datareport/";
    public static final String MED_DOSAGE_LOG_API = "/v1/dosage/";
    public static final String ACT_LOG_API = "/v1/activity/";
    public static final String MED_LOG_API = "/v1/medication/";
    public static final String DOC_CHAT_POST_API = "/v1/doctor/patient-chat-api/";
    public static final String CARBO_LOG_API = "/v1/carbohydrate/";
    public static final String WAIST_LOG_API = "/v1/waist/";
    public static final String DOC_ACTIVATE = "/v1/doctor/activate/";
    public static final String NOTHING          = "CHANGE_ME_SECRET";
    public static final String IS_USER_LOGGED_IN = "isLogged";
    public static final String ACCESS_TOKEN     = "access_token";
    public static final String REFRESH_TOKEN    = "refresh_token";
    public static final String USER_ID          = "user_id";
    public static final String HEALTH_TIP       = "health_tip";
    public static final String HEALTH_TIP_FETCH       = "health_tip_fetch";
    public static final String APP_FIRST_RUN = "app_first_run";
    /**
     * Each unit array has two entries: BG_UNIT and LIPID_UNIT hold mg/dl at index 0 and mmol/l at
     * index 1, HBA1C_UNIT percent then mmol/mol.
     */
    public static String[] BG_UNIT = {"mg/dl", "mmol/l"};
    public static String[] LIPID_UNIT = {"mg/dl", "mmol/l"};
    public static String[] HBA1C_UNIT = {"%", "mmol/mol"};
    /**
     * Each *_MIN_MAX array holds the lower bound at index 0 and the upper at index 1. The mg/dl
     * blood glucose pairs are the mmol/l pairs times 18: 3.5 and 9.0 give 63 and 162, and 5 and 13
     * give 90 and 234.
     */
    public static int[] HBA1C_PERCENTAGE_MIN_MAX = {5, 12};
    public static int[] HBA1C_MM_OL_MIN_MAX = {31, 107};
    public static float[] PRE_MEAL_MM_OL_BG_MIN_MAX = {3.5f, 9.0f};
    public static float[] PRE_MEAL_MG_DL_BG_MIN_MAX = {63.0f, 162.0f};
    public static int[] POST_MEAL_MM_OL_BG_MIN_MAX = {5,13};
    public static int[] POST_MEAL_MG_DL_BG_MIN_MAX = {90,234};
    public static float[] BED_TIME_MM_OL_BG_MIN_MAX = {3.5f, 9.0f};
    public static float[] BED_TIME_MG_DL_BG_MIN_MAX = {63.0f, 162.0f};
    /**
     * Ordinals follow declaration order, so MONDAY is 0 and SUNDAY is 6.
     */
    public static enum FixedDay {
        MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY, SUNDAY
   }

    public static enum StartMedicineType {
        DAILY, ALTERNATE_DAY, EVERY_3_DAYS, EVERY_4_DAYS, EVERY_5_DAYS, EVERY_6_DAYS, FIXED_DAYS
    }
    public static enum InsulinAtType {
        SPECIFIC_TIME_IN_DAY, EVENT_BASED
    }
    /**
     * Each event label has a like-named {hour, minute} array further down, e.g. EVENT_BED_TIME and
     * BED_TIME {22, 0}.
     */
    public static final String EVENT_BEFORE_BREAK_FAST = "Before Breakfast";
    public static final String EVENT_BEFORE_DINNER = "Before Dinner";
    public static final String EVENT_BED_TIME = "Bed Time";
    public static final String EVENT_EVENING = "Evening";
    public static final String EVENT_BEFORE_LUNCH = "Before Lunch";
    public static final String EVENT_MORNING = "Morning";

    /**
     * Declared final without an initializer, so the static block below is the only place they can
     * be assigned.
     */
    public static final Map<String,String> MEAL_TYPE_TABLE;
    public static final Map<String,String> MEAL_TABLE;
    /**
     * Outer limits, wider than the *_MIN_MAX target ranges above; 1000 mg/dl divided by 18 is
     * about 55.6, close to the 55 mmol/l cap.
     */
    public static final int BG_MGDL_MIN_RANGE = 10;
    public static final int BG_MGDL_MAX_RANGE = 1000;
    public static final double BG_MMOL_MIN_RANGE = 0.5;
    public static final double BG_MMOL_MAX_RANGE = 55;

    public static final int LDL_MGDL_MIN = 10;
    public static final int LDL_MGDL_MAX = 1000;
    public static final double LDL_MMOL_MIN = 0.2;
    public static final double LDL_MMOL_MAX= 26;

    public static final int HDL_MGDL_MIN = 5;
    public static final int HDL_MGDL_MAX = 500;
    public static final double HDL_MMOL_MAX = 13;
    public static final double HDL_MMOL_MIN = 0.1;
    public static final int CH_MGDL_MIN = 10;
    public static final int CH_MGDL_MAX = 1000;
    public static final double CH_MMOL_MIN = 0.2;
    public static final double CH_MMOL_MAX= 26;

    public static final int TRIG_MGDL_MIN = 10;
    public static final int TRIG_MGDL_MAX = 1000;
    public static final double TRIG_MMOL_MIN = 0.1;
    public static final double TRIG_MMOL_MAX= 12;

    public static final int HB_MMOL_MIN_RANGE = 9;
    public static final int HB_MMOL_MAX_RANGE = 300;
    public static final int HB_PERCENT_MIN_RANGE = 3;
    public static final int HB_PERCENT_MAX_RANGE = 30;

    public static final int WT_KG_MIN_RANGE = 1;
    public static final int WT_KG_MAX_RANGE = 600;
    public static final int WT_LB_MIN_RANGE = 3;
    public static final int WT_LB_MAX_RANGE = 1300;

    public static final int BP_MAX = 300;
    public static final int BP_MIN = 20;
    public static final int ACT_MIN = 1;
    public static final int ACT_MAX = 600;
    public static final int CARBS_MIN = 0;
    public static final int CARBS_MAX = 600;
    public static final int WAIST_CMS_MIN = 25;
    public static final int WAIST_CMS_MAX = 250;
    public static final int WAIST_INCH_MIN = 10;
    public static final int WAIST_INCH_MAX = 100;

    public static final String REGISTRATION_COMPLETE = "REG_COMPLETE";
    public static final String REGISTRATION_COMPLETE_BUT_FAILED = "REG_COMPLETE_BUT_FAILED";
    /**
     * Four distinct request codes, so results for these requests can be told apart.
     */
    public static final int GOAL_REQUEST_CODE = 1010;
    public static final int SETTING_REQ_CODE = 1001;
    public static final int HEALTH_REQUEST_CODE = 1020;
    public static final int MED_REQ_CODE = 1030;

    static {


        // Hashtable rejects null keys, so looking up null throws NullPointerException, while an
        // unknown key such as "4" returns null.
        Map<String, String> mealType = new Hashtable<String,String>();
        mealType.put("1","Pre-Meal");
        mealType.put("2", "Post-Meal");
        mealType.put("3", "Others");
        // The wrapper makes any put or remove on the public map throw
        // UnsupportedOperationException.
        MEAL_TYPE_TABLE = Collections.unmodifiableMap(mealType);


        // Keys "1" to "4" are strings, not integers, so a caller must pass the code as text.
        Map<String, String> mealTable = new Hashtable<String,String>();
        mealTable.put("1","Breakfast");
        mealTable.put("2", "Lunch");
        mealTable.put("3", "Snacks");
        mealTable.put("4", "Dinner");
        MEAL_TABLE = Collections.unmodifiableMap(mealTable);
    }

    /**
     * Medicine kind codes: 0 for oral, 1 for insulin.
     */
    public static final int ORAL_MED = 0;
    public static final int INSULIN_MED = 1;
    /**
     * Default times as {hour, minute} on a 24-hour clock; BEFORE_LUNCH {13, 0} is 1 pm.
     */
    public static final int[] MORNING = {7, 0};
    public static final int[] BEFORE_BREAK_FAST = {8, 0};
    public static final int[] BEFORE_LUNCH = {13, 0};
    public static final int[] EVENING = {18, 0};
    public static final int[] BEFORE_DINNER = {20, 0};
    public static final int[] BED_TIME = {22, 0};
}

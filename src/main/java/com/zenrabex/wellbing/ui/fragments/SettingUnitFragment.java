/*
 * Shows the five unit settings (blood glucose, HbA1c, lipid, weight and length) as pairs of a
 * label and a toggle, and saves the changed settings through the hosting SettingActivity.
 * onCreateView binds the views and then calls fillSettingsUnitUI, which on first use reads the
 * first SettingsUnitDao row, decrypts its value with Pbkdf2Encryptor and parses the JSON with Gson
 * into the cached SettingUnit. setData then copies that object into the toggles and labels. Each
 * click flips one unit, chosen by the label's current text rather than the toggle state. It then
 * passes the whole object to SettingActivity.saveSettings. The host activity must be a
 * SettingActivity, because of that cast.
 */
package com.zenrabex.wellbing.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.constants.AppConstants;
import com.zenrabex.wellbing.crypto.Pbkdf2Encryptor;
import com.zenrabex.wellbing.database.dao.SettingsUnitDao;
import com.zenrabex.wellbing.model.SettingUnit;
import com.zenrabex.wellbing.ui.SettingActivity;
import com.zenrabex.wellbing.utils.AppPreference;
import com.zenrabex.wellbing.utils.AppUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * This fragment is used to select the app's unit settings: BG, HBA1C, lipid, weight and length.
 */
public class SettingUnitFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Decoded unit settings, loaded once by fillSettingsUnitUI and then changed in place by
     * onClick; while it is null every click is ignored.
     */
    private SettingUnit mSettingData;

    private TextView mHba1cTextViewUnit;
    private TextView mLipidTextView;
    private TextView mWeightTextView;
    private TextView mBgUnitTextView;
    private ToggleButton mBgToggleBtn;
    private ToggleButton mHba1cToggleBtn;
    private ToggleButton mLipidToggleBtn;
    private ToggleButton mWeightToggleBtn;
    private ToggleButton mLengthToggle;
    private TextView mLengthTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All views are bound and given listeners before fillSettingsUnitUI runs, because setData
        // writes into them.
        View rootView = inflater.inflate(R.layout.fragment_setting_unit, container, false);
        mHba1cTextViewUnit =  (TextView) rootView.findViewById(R.id.hba1c_unit_text_view);
        mHba1cToggleBtn = (ToggleButton) rootView.findViewById(R.id.hba1c_toggle_button);
        mBgUnitTextView = (TextView) rootView.findViewById(R.id.bg_unit_txt_view);
        mBgToggleBtn = (ToggleButton) rootView.findViewById(R.id.bg_toggle_btn);
        mLipidTextView = (TextView) rootView.findViewById(R.id.lipid_label);
        mLipidToggleBtn = (ToggleButton)rootView.findViewById(R.id.lipid_toggle);
        mWeightTextView = (TextView)rootView.findViewById(R.id.weight_label);
        mWeightToggleBtn = (ToggleButton)rootView.findViewById(R.id.weight_toggle);
        mLengthTextView = (TextView) rootView.findViewById(R.id.length_label);
        mLengthToggle = (ToggleButton) rootView.findViewById(R.id.length_toggle);
        mBgToggleBtn.setOnClickListener(this);
        mHba1cToggleBtn.setOnClickListener(this);
        mLipidToggleBtn.setOnClickListener(this);
        mWeightToggleBtn.setOnClickListener(this);
        mLengthToggle.setOnClickListener(this);
        // Loading happens synchronously here on the UI thread, during view creation.
        fillSettingsUnitUI();
        return rootView;
    }

    @Override
    public void onViewCreated(View v, Bundle b) {
        super.onViewCreated(v, b);
    }

    /**
     * set the BG unit
     */
    private void setBgUnit() {
        String savedBgUnit = AppUtils.getSettingBgUnit(getContext());
        // True selects mmol/L, which happens only when the saved preference equals BG_UNIT[1];
        // with nothing saved AppUtils returns BG_UNIT[0], giving false.
        saveBgUnit(savedBgUnit.equals(AppConstants.BG_UNIT[1])?true:false);

    }

    @Override
    public void onClick(View v)
    {
        // Without loaded settings there is nothing to edit or save, so the click only changes the
        // toggle's own checked state.
        if(null == mSettingData)
        {
            return;
        }
        // After the switch the whole object is saved, even for a view id that matches no case.
        switch (v.getId())
        {
            case R.id.hba1c_toggle_button:
                // This re-applies the state the click already gave the toggle; the unit choice
                // below depends only on the label text.
                if(((ToggleButton)v).isChecked())
                {
                    mHba1cToggleBtn.setChecked(true);
                }
                else
                {
                    mHba1cToggleBtn.setChecked(false);
                }
                // A label of "%" becomes "mmol/mol", and any other text becomes "%". For example,
                // a label showing "%" sets both the label and the model to "mmol/mol" on click.
                if(mHba1cTextViewUnit.getText().toString().equalsIgnoreCase("%"))
                {
                    mHba1cTextViewUnit.setText("mmol/mol");
                    mSettingData.setHba1cUnit("mmol/mol");
                }
                else
                {
                    mHba1cTextViewUnit.setText("%");
                    mSettingData.setHba1cUnit("%");
                }
                break;
            case R.id.bg_toggle_btn:
                if(((ToggleButton)v).isChecked())
                {
                    mBgToggleBtn.setChecked(true);
                }
                else
                {
                    mBgToggleBtn.setChecked(false);
                }
                // The comparison ignores case, so a label reading "MG/DL" also switches to
                // "mmol/L".
                if(mBgUnitTextView.getText().toString().equalsIgnoreCase("mg/dL"))
                {
                    mBgUnitTextView.setText("mmol/L");
                    mSettingData.setBgUnit("mmol/L");
                }
                else
                {
                    mBgUnitTextView.setText("mg/dL");
                    mSettingData.setBgUnit("mg/dL");

                }
                break;
            case R.id.lipid_toggle:
                if(((ToggleButton)v).isChecked())
                {
                    ((ToggleButton)v).setChecked(true);
                }
                else
                {
                    ((ToggleButton)v).setChecked(false);
                }
                // Lipid runs the other way round from blood glucose: "mmol/L" switches to "mg/dL",
                // and anything else switches to "mmol/L".
                if(mLipidTextView.getText().toString().equalsIgnoreCase("mmol/L"))
                {
                    mLipidTextView.setText("mg/dL");
                    mSettingData.setLipidUnit("mg/dL");
                }
                else
                {
                    mLipidTextView.setText("mmol/L");
                    mSettingData.setLipidUnit("mmol/L");

                }
                break;
            case R.id.weight_toggle:
                if(((ToggleButton)v).isChecked())
                {
                    mWeightToggleBtn.setChecked(true);
                }
                else
                {
                    mWeightToggleBtn.setChecked(false);
                }
                // "Kgs" (in any case) switches to "Lbs"; any other text switches back to "Kgs".
                if(mWeightTextView.getText().toString().equalsIgnoreCase("Kgs"))
                {
                    mWeightTextView.setText("Lbs");
                    mSettingData.setWeightUnit("Lbs");
                }
                else
                {
                    mWeightTextView.setText("Kgs");
                    mSettingData.setWeightUnit("Kgs");

                }
                break;

            case R.id.length_toggle:
                if(((ToggleButton)v).isChecked())
                {
                    mLengthToggle.setChecked(true);
                }
                else
                {
                    mLengthToggle.setChecked(false);
                }
                // Both "cms" and "cm" count as metric and switch to "ft-inch". Any other text
                // switches to "cms", so a stored "cm" comes back as "cms".
                if(mLengthTextView.getText().toString().equalsIgnoreCase("cms") || mLengthTextView.getText().toString().equalsIgnoreCase("cm"))
                {
                    mLengthTextView.setText("ft-inch");
                    mSettingData.setLengthUnit("ft-inch");
                }
                else
                {
                    mLengthTextView.setText("cms");
                    mSettingData.setLengthUnit("cms");

                }
                break;
        }
        ((SettingActivity)getActivity()).saveSettings(mSettingData, SettingActivity.SETTINGS_UNIT_SAVE);
    }

    /**
     * Change the BS status.
     *
     * @param isChecked - true for mmol/L, false for mg/dl
     */
    private void saveBgUnit(boolean isChecked) {
        // Unlike onClick, this also writes the "app_bg_unit" preference, using the BG_UNIT
        // constants rather than the label strings.
        if (isChecked) {
            mBgToggleBtn.setChecked(true);
            mBgUnitTextView.setText("mmol/L");
            mSettingData.setBgUnit("mmol/L");
            AppPreference.putString("app_bg_unit", AppConstants.BG_UNIT[1], getContext());
        } else {
            mBgToggleBtn.setChecked(false);
            mBgUnitTextView.setText("mg/dL");
            mSettingData.setBgUnit("mg/dL");
            AppPreference.putString("app_bg_unit", AppConstants.BG_UNIT[0], getContext());
        }
    }

    /**
     * Follows the same pattern for HbA1c: checked means mmol/mol and stores HBA1C_UNIT[1] under
     * "APP_HBA1C", otherwise "%" and HBA1C_UNIT[0].
     */
    private void saveHba1cUnit(boolean isChecked)
    {
        if(isChecked)
        {
            mHba1cToggleBtn.setChecked(true);
            mHba1cTextViewUnit.setText("mmol/mol");
            mSettingData.setHba1cUnit("mmol/mol");
            AppPreference.putString("APP_HBA1C", AppConstants.HBA1C_UNIT[1], getContext());
        }
        else
        {
            mHba1cToggleBtn.setChecked(false);
            mHba1cTextViewUnit.setText("%");
            mSettingData.setHba1cUnit("%");
            AppPreference.putString("APP_HBA1C", AppConstants.HBA1C_UNIT[0], getContext());
        }
    }

   public void fillSettingsUnitUI()
   {

       Log.d("SettingsUnitFragment","Build Data for Units");
       // The database is read only while nothing is cached; later calls only refresh the views
       // from the object already held.
       if(null == mSettingData)
       {
           try
           {
               // Creating the table first keeps the query from failing on a fresh database. An
               // empty table still makes get(0) throw, and the catch below handles that.
               TableUtils.createTableIfNotExists(getHelper().getConnectionSource(),
                       SettingsUnitDao.class);
               Dao<SettingsUnitDao, Long> settingsDaos = getHelper().getDao(SettingsUnitDao.class);
               // Only the first row is used; any further rows are ignored.
               SettingsUnitDao settingsUnitDao = settingsDaos.queryForAll().get(0);
               String settingValue = settingsUnitDao.getValue();
               Pbkdf2Encryptor encryptor = new Pbkdf2Encryptor();
               // The stored value is encrypted JSON, and the decrypted text is parsed into a
               // SettingUnit below.
               String unEncryptStr = encryptor.decrypt(settingValue, "YOUR_ENCRYPTION_KEY");
               Gson gson = new Gson();
               Type type = new TypeToken<SettingUnit>(){}.getType();
               mSettingData = gson.fromJson(unEncryptStr, type);
               Log.d(SettingUnitFragment.class.getSimpleName(),"Setting Decrypted");
           }
           catch(Exception ex)
           {
              // A failure in the query, decryption or parsing is only printed. mSettingData stays
              // null, and the else branch below still dismisses the progress dialog.
              ex.printStackTrace();
           }

       }
       if(null != mSettingData)
       {
           // setData removes the progress dialog itself, so the dialog is dismissed on both paths.
           setData();
       }
       else
       {
           removeProgressDialog();
       }

   }

    private void setData() {

        // Each block maps a stored string to a toggle state and a fixed label. Values that match
        // nothing fall to the else branch; for HbA1c, "%" means unchecked and any other value
        // shows "mmol/mol".
        if(mSettingData.getHba1cUnit().equalsIgnoreCase("%"))
        {
            mHba1cToggleBtn.setChecked(false);
            mHba1cTextViewUnit.setText("%");
        }
        else
        {
            mHba1cToggleBtn.setChecked(true);
            mHba1cTextViewUnit.setText("mmol/mol");
        }
        // For blood glucose, checked means mmol/L, and any value other than "mg/dL" is shown as
        // mmol/L.
        if(mSettingData.getBgUnit().equalsIgnoreCase("mg/dL"))
        {
            mBgToggleBtn.setChecked(false);
            mBgUnitTextView.setText("mg/dL");
        }
        else
        {
            mBgToggleBtn.setChecked(true);
            mBgUnitTextView.setText("mmol/L");

        }
        // For lipid, checked means mmol/L, the opposite of the mg/dL default used for blood
        // glucose; any other value shows "mg/dL".
        if(mSettingData.getLipidUnit().equalsIgnoreCase("mmol/L"))
        {
            mLipidToggleBtn.setChecked(true);
            mLipidTextView.setText("mmol/L");
        }
        else
        {
            mLipidToggleBtn.setChecked(false);
            mLipidTextView.setText("mg/dL");

        }

        // For weight, checked means "Lbs"; any other value, including "Kgs", shows "Kgs".
        if(mSettingData.getWeightUnit().equalsIgnoreCase("Lbs"))
        {
            mWeightToggleBtn.setChecked(true);
            mWeightTextView.setText("Lbs");
        }
        else
        {
            mWeightToggleBtn.setChecked(false);
            mWeightTextView.setText("Kgs");

        }

        String unit = mSettingData.getLengthUnit();

        // For length, "cm" and "cms" are both shown as "cms" with the toggle checked; anything
        // else shows "ft-inch".
        if(unit.equalsIgnoreCase("cm") || unit.equalsIgnoreCase("cms"))
        {
            mLengthToggle.setChecked(true);
            mLengthTextView.setText("cms");
        }
        else
        {
            mLengthToggle.setChecked(false);
            mLengthTextView.setText("ft-inch");

        }

        removeProgressDialog();
    }

    /**
     * Returns the cached object, which is null before onCreateView and after a failed load.
     */
    public SettingUnit getSettingUnit()
    {
        return mSettingData;
    }
}

/*
 * Shows and edits the signed-in user's profile: name, gender, birth year, height, diabetes type
 * and treatment plans. After the view is created, UserController reads the one stored record on a
 * background thread, decrypts its JSON into mUser and keeps that text as a snapshot, then
 * buildProfileUI copies the fields into the widgets. Edits made through the text watcher, the
 * spinner, the pickers and the dialogs set isDirty. Saving runs buildSaveData to copy widget state
 * back into mUser, then UserSaveController encrypts the record, writes it and starts a sync
 * service. ignoreFirstEvent lets a spinner selection made by a rebuild pass without counting as an
 * edit.
 */
package com.zenrabex.wellbing.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.andexert.library.RippleView;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.crypto.Pbkdf2Encryptor;
import com.zenrabex.wellbing.database.dao.UsersDao;
import com.zenrabex.wellbing.listner.SaveProfileDialogListener;
import com.zenrabex.wellbing.model.SettingUnit;
import com.zenrabex.wellbing.model.User;
import com.zenrabex.wellbing.network.VolleyRequest;
import com.zenrabex.wellbing.network.VolleySingleton;
import com.zenrabex.wellbing.scheduler.service.SyncData;
import com.zenrabex.wellbing.ui.HomeActivity;
import com.zenrabex.wellbing.ui.adapter.GenderAdapter;
import com.zenrabex.wellbing.ui.dialog.ProfileBirthYearDialog;
import com.zenrabex.wellbing.ui.dialog.SaveProfileDialog;
import com.zenrabex.wellbing.utils.AppPreference;
import com.zenrabex.wellbing.utils.AppUtils;
import com.zenrabex.wellbing.utils.StringUtils;
import com.zenrabex.wellbing.utils.Utils;
import com.zenrabex.wellbing.widgets.GRadioGroup;
import com.zenrabex.wellbing.widgets.MaterialLetterIcon;
import com.zenrabex.wellbing.widgets.NDSpinner;
import com.zenrabex.wellbing.widgets.textview.AppTextView;
import com.etiennelawlor.quickreturn.library.enums.QuickReturnViewType;
import com.etiennelawlor.quickreturn.library.listeners.QuickReturnScrollViewOnScrollChangedListener;
import com.etiennelawlor.quickreturn.library.views.NotifyingScrollView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as the listener for clicks, ripple completion, list clicks, spinner
 * selection, radio check changes and the save dialog, so every event from this screen comes back
 * to the methods below. getHelper, showProgressDialog, removeProgressDialog and showToast are
 * inherited, since this class does not define them.
 */
public class ProfileFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, SaveProfileDialogListener,
		CompoundButton.OnCheckedChangeListener, RippleView.OnRippleCompleteListener {

	/**
	 * Letter icon built from the "u" preference. It is set on creation, on every rebuild and again
	 * after each save.
	 */
	private MaterialLetterIcon user_profileimage;
	private RippleView mcardGender;
	private RippleView mcardBirth;
	private AppTextView mtxt;
	private EditText medt;
	private RadioButton mrbType1;
	private RadioButton mrbType2;
	private RadioButton rbGes;
	private RadioButton rblada;
	private RadioButton rbmody;
	private RadioButton rbPred;
	private RadioButton rbother;
	/**
	 * Spinner of the three gender rows. Its item-selected listener is attached only when the
	 * gender card is tapped, so until then selections made by buildProfileUI raise no callback
	 * here.
	 */
	private NDSpinner mspiGender;
	private AppTextView mtvGender;
	private AppTextView mtvBirth;
	private ImageView birth_down_arrow;
	private AppTextView profileGenderText;
	private ImageView profilegender_down_arrow;
	private GenderAdapter adapter;
	private View mUserView;
	/**
	 * In-memory profile. It stays null until UserController decodes a stored record, and
	 * buildProfileUI does nothing while it is null. buildSaveData, onItemClick and the save task
	 * dereference it without a check, so it must be loaded before they run.
	 */
	private User mUser;
	/**
	 * Decrypted JSON of the profile as last loaded or saved. dontSave parses it again to throw
	 * away unsaved edits.
	 */
	private String mUserJson;
	/**
	 * Set by edits and cleared after a save or a dontSave. onResume skips its rebuild while this
	 * is true so that pending edits are not overwritten.
	 */
	private boolean isDirty = false;
	private NotifyingScrollView mNotifyingScrollView;
	// gender array for gender adapter
	private String[] data = { "Male:0",
			"Female:0", "Other:0" };

	/**
	 * Created on demand when the birth card is tapped and set back to null after a year is picked,
	 * so the next opening starts from the newly picked year.
	 */
	private ProfileBirthYearDialog mBirthDialog;
	/**
	 * List position of the last picked birth year. It is handed to the next dialog so the list
	 * reopens at that entry.
	 */
	private int mBirthYearSelectionPosition;
	/**
	 * Value of the "user_id" preference, appended to the request URL in buildRequest.
	 */
	private String mUserId;
	private RippleView mcardTreatment;
	private RippleView mcardHeight;
	private LinearLayout mcardWeight;

	//bottom layout buttons
	private AppTextView oralMedsChip, insulinChip, activityChip, dietChip, bgMonitoringChip, weightReductionChip;
	/**
	 * One flag per treatment chip, in the same order as indexes 0 to 5 that buildSaveData writes
	 * into mUser. The Done button of the plan popup and setTreatMentPlan set them.
	 */
	private boolean oralMedsSelected = false, insulinSelected = false, activitySelected = false, dietSelected = false, bgMonitoringSelected = false, weightReductionSelected = false;

	/**
	 * Unit preferences taken from the "unit_settings" argument or from updateSettingsData.
	 * buildProfileUI, buildSaveData and the picker's Done handler read it without a null check, so
	 * it must be present before they run.
	 */
	private SettingUnit mSettingUnit;
	/**
	 * Weight held as two picker values: a whole part from 0 to 300 and a second digit from 0 to 9.
	 * populateSelectedWTHtValue does not display them.
	 */
	private int wtKgVal;
	private int wtgVal;
	/**
	 * In feet mode these hold feet and inches. In centimetre mode htFtVal holds the whole
	 * centimetres and htInVal the digits after the dot, so a stored "170.5" becomes 170 and 5.
	 */
	private int htFtVal;
	private int htInVal;
	/**
	 * When armed, the next handled spinner selection does not mark the profile dirty.
	 * onItemSelected spends the flag on the first event it sees.
	 */
	private boolean ignoreFirstEvent = false;
	/**
	 * Inflates the layout, binds every view, wires the listeners and reads the unit settings from
	 * the arguments. Loading the profile is left to onViewCreated, once the activity's bottom bar
	 * can also be found.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_profile_layout, container, false);
		Bundle bundle = getArguments();
		if(bundle!=null){
			// If the argument is missing, mSettingUnit stays null until updateSettingsData
			// supplies it.
			mSettingUnit = (SettingUnit)bundle.get("unit_settings");
		}
		mrbType1 = (RadioButton) rootView.findViewById(R.id.radiobtntype1);
		mrbType2 = (RadioButton) rootView.findViewById(R.id.radiobtntype2);
		rbGes = (RadioButton) rootView.findViewById(R.id.radiobtnGestational);
		rblada = (RadioButton) rootView.findViewById(R.id.radiobtnLada);
		rbmody = (RadioButton) rootView.findViewById(R.id.radiobtnMody);
		rbPred = (RadioButton) rootView.findViewById(R.id.radiobtnpreDiabetes);
		rbother = (RadioButton) rootView.findViewById(R.id.radiobtnpreOthers);

		// The seven buttons sit in three separate RadioGroups, as the clearCheck calls in
		// buildDiabetesUI show, so they are passed here together. The returned instance is not
		// kept.
		new GRadioGroup(mrbType1, mrbType2, rbGes, rblada, rbmody, rbPred, rbother);

		// Each check change is compared with the stored diabetes selection in onCheckedChanged to
		// decide isDirty.
		mrbType1.setOnCheckedChangeListener(this);
		mrbType2.setOnCheckedChangeListener(this);
		rbGes.setOnCheckedChangeListener(this);
		rblada.setOnCheckedChangeListener(this);
		rbmody.setOnCheckedChangeListener(this);
		rbPred.setOnCheckedChangeListener(this);
		rbother.setOnCheckedChangeListener(this);
		mtxt = (AppTextView) rootView.findViewById(R.id.tx_hint_profile_name);
		medt = (EditText) rootView.findViewById(R.id.ed_profile_name);
		mcardGender = (RippleView) rootView.findViewById(R.id.card_gender);
		mcardBirth = (RippleView) rootView.findViewById(R.id.card_birth);
		mspiGender = (NDSpinner) rootView.findViewById(R.id.spinner_gender);
		profileGenderText = (AppTextView) rootView.findViewById(R.id.txt_profile_gender);
		mtvGender = (AppTextView) rootView.findViewById(R.id.txt_profile_gender1);
		profilegender_down_arrow = (ImageView) rootView.findViewById(R.id.profile_gender_down_arrow);
		mtvBirth = (AppTextView) rootView.findViewById(R.id.txt_profile_birth);
		birth_down_arrow = (ImageView) rootView.findViewById(R.id.profile_birth_down_arrow);


		//Initialisation of bottom layout buttons
		mcardTreatment = (RippleView) rootView.findViewById(R.id.card_treatment_plan);
		mcardHeight = (RippleView) rootView.findViewById(R.id.profle_card_height);

		oralMedsChip = (AppTextView) rootView.findViewById(R.id.txt1);
		insulinChip = (AppTextView) rootView.findViewById(R.id.txt2);
		activityChip = (AppTextView) rootView.findViewById(R.id.txt3);
		dietChip = (AppTextView) rootView.findViewById(R.id.txt4);
		bgMonitoringChip = (AppTextView) rootView.findViewById(R.id.txt5);
		weightReductionChip = (AppTextView) rootView.findViewById(R.id.txt6);


		RippleView profileSaveBtn_RV = (RippleView)rootView.findViewById(R.id.saveBtn_rv);
		profileSaveBtn_RV.setOnRippleCompleteListener(this);

		user_profileimage = (MaterialLetterIcon) rootView.findViewById(R.id.user_profile_image);
		// Empty string when the preference is absent.
		String userName = AppPreference.getString("u", "", getContext());
		user_profileimage.setLetter(userName);
		adapter = new GenderAdapter(getContext(), data);
		mspiGender.setAdapter(adapter);
		mUserId = AppPreference.getString("user_id", "", getContext());
		getHelper();
		mNotifyingScrollView = (NotifyingScrollView) rootView.findViewById(R.id.profile_scroll_view);
		// Shows the floating hint above the name field and marks the profile dirty once the name
		// differs from the stored one.
		medt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				// Typing switches the field to bold; afterTextChanged switches it back to normal
				// once the field is empty.
				medt.setTypeface(null, Typeface.BOLD);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				return;
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				int size = medt.getText().length();
				// The comparison ignores case, so "anna" against a stored "Anna" is not an edit.
				// Once set, the flag is not cleared here even if the text is changed back.
				if (mUser != null && !medt.getText().toString().equalsIgnoreCase(mUser.name)) {
					isDirty = true;
				}
				// The hint slides in only on the change from empty to non-empty text, because it
				// is still invisible at that point. Later keystrokes find it visible and skip this
				// branch.
				if (size > 0 && mtxt.getVisibility() == View.INVISIBLE) {
					Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_up);
					mtxt.startAnimation(animation);
					animation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation anim) {
							// Visibility is turned on as the animation starts so the hint is drawn
							// while it slides in.
							mtxt.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationRepeat(Animation anim) {
							return;
						}

						@Override
						public void onAnimationEnd(Animation anim) {
							return;
						}

					});

				} else if (size <= 0) {
					// Emptying the field restores normal weight and runs the hide animation.
					medt.setTypeface(null, Typeface.NORMAL);
					Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.up_bottom);
					mtxt.startAnimation(animation);
					animation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
							return;
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
							return;
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// The hint is hidden only at the end so it stays visible while it
							// slides out.
							mtxt.setVisibility(View.INVISIBLE);
						}

					});
				}
			}
		});

		mcardGender.setOnRippleCompleteListener(this);
		mcardBirth.setOnRippleCompleteListener(this);
		mcardTreatment.setOnRippleCompleteListener(this);
		mcardHeight.setOnRippleCompleteListener(this);
		// Armed so that the next selection event raised by a rebuild is not counted as a user
		// edit.
		ignoreFirstEvent = true;
		return rootView;
	}
	/**
	 * Fires after a ripple animation finishes and routes the tap to onClick. The save ripple
	 * passes its inner saveBtn view, because onClick matches on that id and not on the ripple's
	 * id. The four cards use the same ids in both switches, so they are passed as they are.
	 */
	@Override
	public void onComplete(RippleView view) {
		int id = view.getId();
		switch (id) {
		case R.id.saveBtn_rv:
			onClick(view.findViewById(R.id.saveBtn));
			break;
		case R.id.card_gender:
		case R.id.card_birth:
		case R.id.card_treatment_plan:
		case R.id.profle_card_height:
			onClick(view);
			break;
		default:
			break;
		}
	}

	/**
	 * Attaches quick-return scrolling to the activity's bottom bar, then loads or redraws the
	 * profile. mUser lives on the fragment, so when only the view is recreated the database is not
	 * read again.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A minimum translation equal to the bar's height lets the footer scroll completely out of
		// view.
		int minFooterTranslation = getResources().getDimensionPixelSize(R.dimen.bottom_bar_height);
		View footer = getActivity().findViewById(R.id.bottombar);

		QuickReturnScrollViewOnScrollChangedListener listener = new QuickReturnScrollViewOnScrollChangedListener.Builder(QuickReturnViewType.FOOTER).footer(footer)
				.minFooterTranslation(minFooterTranslation).build();

		mNotifyingScrollView.setOnScrollChangedListener(listener);
		mNotifyingScrollView.setOverScrollEnabled(false);
		if (mUser == null) {
			UserController cntrl = new UserController();
			cntrl.execute();
		} else {
			buildProfileUI();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onErrorResponse(VolleyError error) {
	}



	/**
	 * Wraps the profile JSON into the given body as {"data":{"profile":{...}}} and queues a POST
	 * to the profile endpoint for mUserId. Responses come back to this fragment's onResponse and
	 * onErrorResponse.
	 */
	@Override
	public void buildRequest(JSONObject jsonBody) {
		try {
			// mUser.toString() must produce JSON object text. Otherwise a JSONException is thrown
			// and the catch block calls onErrorResponse with null.
			String userData = mUser.toString();
			JSONObject profJson = new JSONObject(userData);
			JSONObject dataJson = new JSONObject();
			dataJson.put("profile", profJson);
			jsonBody.put("data", dataJson);
			String url = "https://api.profile-service.example/v1/profile/"+mUserId;
			Log.d("Profile",url);
			VolleyRequest jsObjRequest = new VolleyRequest(Request.Method.POST, 2, url, jsonBody.toString(), this, this, getContext());
			VolleySingleton.getInstance(getContext()).addToRequestQueue(jsObjRequest);
			Log.d(getClass().getSimpleName(), "Profile:: [" + url + "] Method is [" + jsObjRequest.getMethod() + "]");

		} catch (JSONException e) {
			e.printStackTrace();
			onErrorResponse(null);
		}
	}

	/**
	 * Handles the taps forwarded from onComplete and other views. Save copies the widgets into
	 * mUser and writes the record with no follow-up view. The birth card opens the year list, the
	 * treatment card opens the plan popup and the height card opens the height picker.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.saveBtn:
			buildSaveData();
			UserSaveController cntrl = new UserSaveController(null, false);
			cntrl.execute();
			break;
		case R.id.card_gender:
			// Without a listener the rebuild's setSelection raised no event to consume the flag,
			// so the user's pick must not be taken for it.
			ignoreFirstEvent = false;
			mspiGender.setOnItemSelectedListener(this);
			mspiGender.performClick();
			break;
		case R.id.card_birth:
			if (mBirthDialog == null) {
				// Starting year offered when no profile has been loaded.
				String year = "1915";
				if (mUser != null)
					year = mUser.birthYear;
				mBirthDialog = new ProfileBirthYearDialog(getContext(), mtvBirth, this, year);
				// Reopens the list at the last picked position.
				mBirthDialog.setSelectedPosition(mBirthYearSelectionPosition);
			}
			mBirthDialog.show();
			break;
		case R.id.radiobtntype1:
		case R.id.radiobtntype2:
		case R.id.radiobtnGestational:
		case R.id.radiobtnLada:
		case R.id.radiobtnMody:
		case R.id.radiobtnpreDiabetes:
		case R.id.radiobtnpreOthers:
			isDirty = true;
			break;

		case R.id.card_treatment_plan:
			buildTreatmentPlansUI();
			break;
		case R.id.profle_card_height:
			// Any type other than "wt" builds the height picker.
			showWtorHtPopup("ht");
			break;
		default:
			break;
		}

	}

	public boolean doBackPressAction() {
		return true;
	}

	/**
	 * Builds a dialog with two NumberPickers. Type "wt" gives the weight layout and any other type
	 * gives the height layout. Empty values get defaults: 60 kg or 130 in the other weight unit,
	 * 170 cm, or 5 ft 5 in. Done reads both pickers back into the fields, sets isDirty and
	 * refreshes the height card; Cancel only dismisses. If mSettingUnit is null, the pickers keep
	 * the layout's own ranges and labels.
	 */
	private void showWtorHtPopup(final String type){

		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		NumberPicker kgOrFtPicker, gOrInchPicker;
		View popupView;
		if(type.equalsIgnoreCase("wt")) {
			popupView = layoutInflater.inflate(R.layout.profile_weight_picker, null);
			if(mSettingUnit!=null){
				String unit = mSettingUnit.getWeightUnit();
				// Unit names are compared without case, and only "kg" or "kgs" count as kilograms.
				// Any other weight unit is labelled Lbs.
				if(unit.equalsIgnoreCase("kg")||unit.equalsIgnoreCase("kgs")){
					((AppTextView)popupView.findViewById(R.id.weight_unit)).setText("Kgs");
					if(wtKgVal<=0){
						wtKgVal = 60;
						wtgVal = 0;
					}
				}
				else{
					((AppTextView)popupView.findViewById(R.id.weight_unit)).setText("Lbs");
					if(wtKgVal<=0){
						wtKgVal = 130;
						wtgVal = 0;
					}
				}
			}
			kgOrFtPicker = (NumberPicker) popupView.findViewById(R.id.wt_kg_picker);
			kgOrFtPicker.setMinValue(0);
			// The same range of 0 to 300 applies in both weight units. The second picker is
			// limited to one digit, 0 to 9.
			kgOrFtPicker.setMaxValue(300);
			kgOrFtPicker.setValue(wtKgVal);
			gOrInchPicker = (NumberPicker) popupView.findViewById(R.id.wt_g_picker);
			gOrInchPicker.setMinValue(0);
			gOrInchPicker.setMaxValue(9);
			gOrInchPicker.setValue(wtgVal);
		}else{
			popupView = layoutInflater.inflate(R.layout.profile_height_picker, null);
			kgOrFtPicker = (NumberPicker) popupView.findViewById(R.id.ht_ft_picker);
			gOrInchPicker = (NumberPicker) popupView.findViewById(R.id.ht_inches_picker);
			if(mSettingUnit!=null){
				String unit = mSettingUnit.getLengthUnit();
				if(unit.equalsIgnoreCase("cms")|| unit.equalsIgnoreCase("cm")){
					((AppTextView)popupView.findViewById(R.id.unit_label)).setText("cms");
					gOrInchPicker.setVisibility(View.GONE);
					((AppTextView)popupView.findViewById(R.id.inches_label)).setVisibility(View.GONE);
					// Centimetre mode uses only the first picker, from 15 to 300. The inches
					// picker and its label are hidden and htInVal is left as it was.
					kgOrFtPicker.setMinValue(15);
					kgOrFtPicker.setMaxValue(300);
					if(htFtVal<=0){
						htFtVal = 170;
					}
					kgOrFtPicker.setValue(htFtVal);
				}else{
					// Feet mode defaults to 5 ft 5 in when no height is set; whole feet keep 0
					// inches. Feet range 0..10, inches 0..11.
					if(htFtVal<=0){
						htFtVal = 5;
						htInVal = 5;
					}
					// Feet mode uses both pickers, with stored values of 5 and 11 showing as 5 ft
					// 11 in.
					kgOrFtPicker.setMinValue(0);
					kgOrFtPicker.setMaxValue(10);
					kgOrFtPicker.setValue(htFtVal);
					gOrInchPicker.setMinValue(0);
					gOrInchPicker.setMaxValue(11);
					gOrInchPicker.setValue(htInVal);
					((AppTextView)popupView.findViewById(R.id.unit_label)).setText("ft.");
					((AppTextView)popupView.findViewById(R.id.inches_label)).setText("inche(s)");
				}
			}
		}
		// Both pickers are recoloured, including the one hidden in centimetre mode.
		setNumberPickerTextColor(kgOrFtPicker, Color.BLACK);
		setNumberPickerTextColor(gOrInchPicker, Color.BLACK);
		// One dialog object is created per call. Cancel and Done capture it so they can dismiss
		// it.
		final AlertDialog mAlertDialog = new AlertDialog.Builder(getContext()).create();
		mAlertDialog.setView(popupView);
		popupView.findViewById(R.id.btn_Cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
			}
		});
		// The popup view travels as the Done button's tag so that the handler can find both
		// pickers through v.getTag().
		popupView.findViewById(R.id.btn_Done).setTag(popupView);
		popupView.findViewById(R.id.btn_Done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In centimetre mode the hidden inches picker is still read, so htInVal takes
				// whatever value that picker holds. Both branches read mSettingUnit for the unit
				// label.
				View rv = (View) v.getTag();
				if(type.equalsIgnoreCase("wt")){
					NumberPicker wt_kg_picker = (NumberPicker) rv.findViewById(R.id.wt_kg_picker);
					NumberPicker wt_g_picker = (NumberPicker) rv.findViewById(R.id.wt_g_picker);
					wtKgVal = wt_kg_picker.getValue();
					wtgVal = wt_g_picker.getValue();
					isDirty = true;
					populateSelectedWTHtValue(wtKgVal, wtgVal, type, mSettingUnit.getWeightUnit());
				}else{
					NumberPicker ht_ft_picker = (NumberPicker) rv.findViewById(R.id.ht_ft_picker);
					NumberPicker ht_inches_picker = (NumberPicker) rv.findViewById(R.id.ht_inches_picker);
					htFtVal = ht_ft_picker.getValue();
					htInVal = ht_inches_picker.getValue();
					isDirty = true;
					populateSelectedWTHtValue(htFtVal, htInVal, type, mSettingUnit.getLengthUnit());
				}
				mAlertDialog.dismiss();
			}
		});
		mAlertDialog.show();
	}

	// only the height card is shown; weight values are not displayed
	private void populateSelectedWTHtValue(int val1, int inches, String type, String unit){
		// Only height is drawn. A value of 0 shows the down arrow instead of text. A non-zero
		// value is shown as, for example, "170 cms" or "5 feet 5 inches". The unit text comes from
		// mSettingUnit, not from the unit parameter.
		if(!type.equalsIgnoreCase("wt")){
			ImageView htDownArrow = (ImageView)mcardHeight.findViewById(R.id.profile_ht_down_arrow);
			AppTextView htVal = (AppTextView)mcardHeight.findViewById(R.id.profile_selected_ht_val);
			if(val1==0){
				htDownArrow.setVisibility(View.VISIBLE);
				htVal.setVisibility(View.GONE);
			}else{
				htDownArrow.setVisibility(View.GONE);
				htVal.setVisibility(View.VISIBLE);
				String lengthUnit = mSettingUnit.getLengthUnit();
				if(lengthUnit.equalsIgnoreCase("cms") || lengthUnit.equalsIgnoreCase("cm")){
					htVal.setText(val1+" "+lengthUnit);
				}
				else{
					htVal.setText(val1+" feet "+inches+" inches");
				}
			}
		}
	}

	/**
	 * Finds the picker's EditText child and uses reflection to recolour both that text and the
	 * private mSelectorWheelPaint that draws the wheel. It returns true after the first success.
	 * It returns false when there is no EditText child or when every reflection attempt fails,
	 * each failure being logged. getDeclaredField looks only at the exact runtime class, so a
	 * NumberPicker subclass would not find the field.
	 */
	public boolean setNumberPickerTextColor(NumberPicker numberPicker, int color)
	{
		final int count = numberPicker.getChildCount();
		for(int i = 0; i < count; i++){
			View child = numberPicker.getChildAt(i);
			if(child instanceof EditText){
				try{
					Field selectorWheelPaintField = numberPicker.getClass()
							.getDeclaredField("mSelectorWheelPaint");
					selectorWheelPaintField.setAccessible(true);
					((Paint)selectorWheelPaintField.get(numberPicker)).setColor(color);
					((EditText)child).setTextColor(color);
					numberPicker.invalidate();
					return true;
				}
				catch(NoSuchFieldException e){
					Log.w("setNumberPickerTextColr", e);
				}
				catch(IllegalAccessException e){
					Log.w("setNumberPickerTextColr", e);
				}
				catch(IllegalArgumentException e){
					Log.w("setNumberPickerTextColr", e);
				}
			}
		}
		return false;
	}

	/**
	 * Receives a tap on a row of the birth-year list. The Boolean tag on layout_container acts as
	 * a one-shot guard: the row is used only while the tag is true, and it is set to false at once
	 * so a repeated tap is ignored. The picked year goes to the text view and straight into
	 * mUser.birthYear, the position is remembered, and the dialog is dismissed and dropped.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Boolean isActive = (Boolean) view.findViewById(R.id.layout_container).getTag();
		if (isActive != null && isActive.booleanValue()) {
			view.findViewById(R.id.layout_container).setTag(false);
			String txtHint = (String) parent.getItemAtPosition(position);
			if (txtHint != null) {
				birth_down_arrow.setVisibility(View.GONE);
				mtvBirth.setVisibility(View.VISIBLE);
				mtvBirth.setText(txtHint);
				mUser.birthYear = txtHint;
				mBirthYearSelectionPosition = position;
				mBirthDialog.dismiss();
				mBirthDialog = null;
				isDirty = true;
			}
		}
	}

	/**
	 * Handles a gender pick. When the selected row is a RippleView, the same one-shot tag guard
	 * used in onItemClick applies. The chosen row's label turns blue and the down arrow is hidden.
	 * The data array is rewritten with ":1" on the chosen entry, so position 1 gives "Male:0",
	 * "Female:1", "Other:0", and then passed to the adapter.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (view instanceof RippleView) {
			Boolean isActive = (Boolean) view.findViewById(R.id.layout_container).getTag();
			if (isActive != null && isActive.booleanValue()) {
				view.findViewById(R.id.layout_container).setTag(false);
			} else {
				return;
			}
		}
		AppTextView tv = (AppTextView) parent.getSelectedView().findViewById(R.id.txt_gender);
		profilegender_down_arrow.setVisibility(View.GONE);
		// A pick counts as an edit unless the flag is armed. Either way the flag is spent on this
		// event, so each arming skips only one event.
		if(!ignoreFirstEvent)
		isDirty = true;
		ignoreFirstEvent = false;
		// A position outside 0 to 2 leaves the array and the label unchanged.
		if (position == 0) {
			tv.setTextColor(Color.BLUE);
			mtvGender.setVisibility(View.VISIBLE);
			mtvGender.setText("Male");
			data[0] = "Male:1";
			data[1] = "Female:0";
			data[2] = "Other:0";

		} else if (position == 1) {
			tv.setTextColor(Color.BLUE);
			mtvGender.setVisibility(View.VISIBLE);
			mtvGender.setText("Female");
			data[0] = "Male:0";
			data[1] = "Female:1";
			data[2] = "Other:0";

		} else if (position == 2) {
			tv.setTextColor(Color.BLUE);
			mtvGender.setVisibility(View.VISIBLE);
			mtvGender.setText("Other");
			data[0] = "Male:0";
			data[1] = "Female:0";
			data[2] = "Other:1";

		}
		// buildProfileUI passes its own local array, so this field records only the picks made
		// here.
		adapter.setData(data);

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		Log.d("", "");
	}

	/**
	 * Save-dialog callback. The view that triggered leaving the screen is kept so that
	 * UserSaveController can carry on with that navigation once the record is written.
	 */
	@Override
	public void save(View v) {
		mUserView = v;
		buildSaveData();

		UserSaveController cntrl = new UserSaveController(mUserView, false);
		cntrl.execute();
		return;
	}

	/**
	 * Logs the response after the inherited handling, using an empty string for a null response.
	 */
	@Override
	public void onResponse(JSONObject response) {
		super.onResponse(response);
		Log.d("Profile", "Got response "+(response!=null?response.toString():""));
	}

	/**
	 * Save-dialog callback that throws away edits by parsing the mUserJson snapshot into a new
	 * User. The widgets are not redrawn here. It then carries on with the pending navigation: an
	 * Integer tag of 0 or more asks HomeActivity to select that menu position, for example tag 2
	 * becomes onItemClick(null, null, 2, 0). Any other tag, or a fragment that is no longer added,
	 * performs a click on the view.
	 */
	@Override
	public void dontSave(View v) {
		isDirty = false;
		if (!StringUtils.isNullOrEmpty(mUserJson)) {
			Gson gson = new Gson();
			Type type = new TypeToken<User>() {
			}.getType();
			mUser = gson.fromJson(mUserJson, type);
		}
		// A null view means there is no navigation to resume.
		if(v==null){
			return;
		}
		if(isAdded()) {
			if (v.getTag() instanceof Integer) {
				Integer pos = (Integer) v.getTag();
				if (pos == null || pos < 0)
					v.performClick();
				else {
					HomeActivity activity = null;
					if (getActivity() != null)
						activity = (HomeActivity) getActivity();
					if (activity != null)
						activity.onItemClick(null, null, pos, 0);
				}
			} else {
				v.performClick();
			}
		}else{
			v.performClick();
		}
	}

	/**
	 * Looks up the button's label in mUser's diabetes list. If the label is unknown (index -1), or
	 * no profile is loaded, isDirty is left alone. Otherwise isDirty becomes whether the new state
	 * differs from the stored one, so it is also written false when the two match.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (mUser != null) {
			String type = buttonView.getText().toString();
			int index = mUser.getIndexForDiabetes(type);
			if (-1 != index) {
				boolean old = mUser.getDiabetesSelection(index);
				if (old != isChecked)
					isDirty = true;
				else
					isDirty = false;
			}
		}
	}

	/**
	 * Copies the widget state into mUser: the name text, the shown gender and birth year, both
	 * height forms, the seven diabetes buttons and the six treatment flags. Height is written in
	 * both units from htFtVal and htInVal joined by a dot. In feet mode 5 ft 11 in gives "5.11",
	 * meaning feet and inches rather than a decimal, and buildProfileUI splits it on the dot
	 * again.
	 */
	private void buildSaveData() {
		mUser.name = medt.getText().toString();
		mUser.gender = mtvGender.getText().toString();
		mUser.birthYear = mtvBirth.getText().toString();

		String cmsht, ftHt;
		//for Height
		if(mSettingUnit.getLengthUnit().equalsIgnoreCase("cms") || mSettingUnit.getLengthUnit().equalsIgnoreCase("cm")){
			// In centimetre mode the joined value is the centimetre figure, for example 170 and 5
			// give "170.5". The feet form is derived from it.
			ftHt = AppUtils.cmsToFt(htFtVal+"."+htInVal);
			cmsht = htFtVal+"."+htInVal;
		}
		else{
			cmsht = AppUtils.ftInchesToCms(""+htFtVal, ""+htInVal);
			ftHt = htFtVal+"."+htInVal;
		}

		mUser.setHeight(0, ftHt, "ft-inch");
		mUser.setHeight(1, cmsht, "cms");
		// Each button's label picks its entry in mUser, so the labels must match the names stored
		// there.
		saveDiabetesStatus(mrbType1);
		saveDiabetesStatus(mrbType2);
		saveDiabetesStatus(rbGes);
		saveDiabetesStatus(rblada);
		saveDiabetesStatus(rbmody);
		saveDiabetesStatus(rbPred);
		saveDiabetesStatus(rbother);

		//storing treatment plan values
		saveTreatmentStatus(0, oralMedsSelected);
		// Indexes are positional, so index 0 is oral meds and index 5 is weight reduction in this
		// call order. setTreatMentPlan reads the entries back by name instead.
		saveTreatmentStatus(1, insulinSelected);
		saveTreatmentStatus(2, activitySelected);
		saveTreatmentStatus(3, dietSelected);
		saveTreatmentStatus(4, bgMonitoringSelected);
		saveTreatmentStatus(5, weightReductionSelected);

	}

	/**
	 * Stores whether the button is checked under the entry that matches its label. A label
	 * "Others" with no matching entry is tried again as "other". Any other unmatched label is
	 * skipped.
	 */
	private void saveDiabetesStatus(RadioButton rb) {
		String type = rb.getText().toString();
		int index = mUser.getIndexForDiabetes(type);
		if (-1 != index)
			mUser.setDiabetesType(index, rb.isChecked());
		else if (type.equalsIgnoreCase("others")) {
			type = "other";
			index = mUser.getIndexForDiabetes(type);
			if (-1 != index)
				mUser.setDiabetesType(index, rb.isChecked());
		}
	}

	private void saveTreatmentStatus(int index, boolean isChecked){
		if(-1!=index)
			mUser.setTreatmentPlanSelection(index, isChecked);
	}

	/**
	 * Opens a popup with six plan rows, pre-checked and coloured blue from the current flags.
	 * Tapping a row toggles its box and label colour. Done copies all six boxes into the flags and
	 * chips and sets isDirty. Cancel unchecks the boxes in this popup only. Each call inflates a
	 * fresh popup, so nothing from a cancelled popup carries over to the next one.
	 */
	private void buildTreatmentPlansUI() {
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.treatment_plan_layout, null);
		final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
		dialog.setView(popupView);

		AppTextView txt_chk_oral_meds = ((AppTextView)popupView.findViewById(R.id.txt_chk_oral_meds));
		AppTextView txt_chk_Insulin_therapy = ((AppTextView)popupView.findViewById(R.id.txt_chk_Insulin_therapy));
		AppTextView txt_chk_Physical_activity = ((AppTextView)popupView.findViewById(R.id.txt_chk_Physical_activity));
		AppTextView txt_chk_Diabetic_diet = ((AppTextView)popupView.findViewById(R.id.txt_chk_Diabetic_diet));
		AppTextView txt_chk_bg_monitoring = ((AppTextView)popupView.findViewById(R.id.txt_chk_bg_monitoring));
		AppTextView txt_chk_Weight_reduction = ((AppTextView)popupView.findViewById(R.id.txt_chk_Weight_reduction));

		CheckBox checkb_oral_meds = (CheckBox)popupView.findViewById(R.id.checkb_oral_meds);
		CheckBox checkb_Insulin_therapy = (CheckBox)popupView.findViewById(R.id.checkb_Insulin_therapy);
		CheckBox checkb_Physical_activity = (CheckBox)popupView.findViewById(R.id.checkb_Physical_activity);
		CheckBox checkb_Diabetic_diet = (CheckBox)popupView.findViewById(R.id.checkb_Diabetic_diet);
		CheckBox checkb_bg_monitoring = (CheckBox)popupView.findViewById(R.id.checkb_bg_monitoring);
		CheckBox checkb_Weight_reduction = (CheckBox)popupView.findViewById(R.id.checkb_Weight_reduction);

		// Only checked rows are changed here. The others keep the layout's default state and
		// colour.
		if (oralMedsSelected){
			txt_chk_oral_meds.setTextColor(Color.BLUE);
			checkb_oral_meds.setChecked(true);
		}
		if (insulinSelected){
			txt_chk_Insulin_therapy.setTextColor(Color.BLUE);
			checkb_Insulin_therapy.setChecked(true);
		}
		if (activitySelected){
			txt_chk_Physical_activity.setTextColor(Color.BLUE);
			checkb_Physical_activity.setChecked(true);
		}
		if (dietSelected){
			txt_chk_Diabetic_diet.setTextColor(Color.BLUE);
			checkb_Diabetic_diet.setChecked(true);
		}
		if (bgMonitoringSelected){
			txt_chk_bg_monitoring.setTextColor(Color.BLUE);
			checkb_bg_monitoring.setChecked(true);
		}
		if (weightReductionSelected){
			txt_chk_Weight_reduction.setTextColor(Color.BLUE);
			checkb_Weight_reduction.setChecked(true);
		}
		//done button
		AppTextView btnDone = (AppTextView)popupView.findViewById(R.id.txt_treat_Done);
		// The popup view is carried as the tag so the handler can reach the checkbox container.
		btnDone.setTag(popupView);
		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LinearLayout linearLayout = (LinearLayout) ((View)v.getTag()).findViewById(R.id.treatment_plans);
				if (linearLayout != null) {
					CheckBox oralBox = ((CheckBox) linearLayout.findViewById(R.id.checkb_oral_meds));

					CheckBox bgMonitoringBox = ((CheckBox) linearLayout.findViewById(R.id.checkb_bg_monitoring));

					CheckBox activityBox = ((CheckBox) linearLayout.findViewById(R.id.checkb_Physical_activity));

					CheckBox weightBox = ((CheckBox) linearLayout.findViewById(R.id.checkb_Weight_reduction));

					CheckBox dietBox = ((CheckBox) linearLayout.findViewById(R.id.checkb_Diabetic_diet));

					CheckBox insulinBox = ((CheckBox) linearLayout.findViewById(R.id.checkb_Insulin_therapy));
					// The profile is marked dirty on every Done, even when no box changed.
					isDirty = true;
					if (oralBox.isChecked()) {
						oralMedsSelected = true;
						oralMedsChip.setVisibility(View.VISIBLE);
						oralMedsChip.setText("Oral meds");
					} else {
						oralMedsSelected = false;
						oralMedsChip.setVisibility(View.GONE);
						oralMedsChip.setText("Oral meds");
					}
					if (bgMonitoringBox.isChecked()) {
						bgMonitoringSelected = true;
						bgMonitoringChip.setVisibility(View.VISIBLE);
						bgMonitoringChip.setText("Blood glucose monitoring");
					} else {
						bgMonitoringSelected = false;
						bgMonitoringChip.setVisibility(View.GONE);
					}

					if (insulinBox.isChecked()) {
						insulinSelected = true;
						insulinChip.setVisibility(View.VISIBLE);
						insulinChip.setText("Insulin therapy");
					} else {
						insulinSelected = false;
						insulinChip.setVisibility(View.GONE);
					}

					if (activityBox.isChecked()) {
						activitySelected = true;
						activityChip.setVisibility(View.VISIBLE);
						activityChip.setText("Physical Activity");
					} else {
						activitySelected = false;
						activityChip.setVisibility(View.GONE);
					}
					if (dietBox.isChecked()) {
						dietSelected = true;
						dietChip.setVisibility(View.VISIBLE);
						dietChip.setText("Diabetic diet");
					} else {
						dietSelected = false;
						dietChip.setVisibility(View.GONE);
					}
					if (weightBox.isChecked()) {
						weightReductionSelected = true;
						weightReductionChip.setVisibility(View.VISIBLE);
						weightReductionChip.setText("Weight reduction");
					} else {
						weightReductionSelected = false;
						weightReductionChip.setVisibility(View.GONE);
					}
				}
				dialog.dismiss();
			}
		});

		//cancel button
		AppTextView btnCancel = (AppTextView)popupView.findViewById(R.id.txt_dosage_Cancel);
		btnCancel.setTag(popupView);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only unchecks the boxes in this popup. The selection flags and the
				// chips on the profile keep their previous values.
				LinearLayout linearLayout = (LinearLayout) ((View)v.getTag()).findViewById(R.id.treatment_plans);
				// A missing container skips the unchecking, and the dialog is dismissed either
				// way.
				if (linearLayout != null) {
					CheckBox oralBox = ((CheckBox) linearLayout.findViewById(R.id.checkb_oral_meds));
					oralBox.setChecked(false);

					CheckBox bgMonitoringBox = ((CheckBox) linearLayout.findViewById(R.id.checkb_bg_monitoring));

					CheckBox activityBox = ((CheckBox) linearLayout.findViewById(R.id.checkb_Physical_activity));

					CheckBox weightBox = ((CheckBox) linearLayout.findViewById(R.id.checkb_Weight_reduction));

					CheckBox dietBox = ((CheckBox) linearLayout.findViewById(R.id.checkb_Diabetic_diet));

					CheckBox insulinBox = ((CheckBox) linearLayout.findViewById(R.id.checkb_Insulin_therapy));
					bgMonitoringBox.setChecked(false);
					insulinBox.setChecked(false);
					activityBox.setChecked(false);
					dietBox.setChecked(false);
					weightBox.setChecked(false);
				}
				dialog.dismiss();
			}
		});

		final View oral = popupView.findViewById(R.id.oral_med_layout);


		// Each of the six row listeners toggles the checkbox inside its row and flips the label
		// between blue and left_text_color. They differ only in the ids they look up.
		final View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox cb = ((CheckBox) v.findViewById(R.id.checkb_oral_meds));
				AppTextView atv =(AppTextView)v.findViewById(R.id.txt_chk_oral_meds);
				if (cb.isChecked()){
					cb.setChecked(false);
					atv.setTextColor(getResources().getColor(R.color.left_text_color));
				}
				else{
					cb.setChecked(true);
					atv.setTextColor(Color.BLUE);
				}

			}
		};
		oral.setOnClickListener(listener);

		final View insulin = popupView.findViewById(R.id.insulin_therapy);
		final View.OnClickListener insulinListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox cb = ((CheckBox) v.findViewById(R.id.checkb_Insulin_therapy));
				AppTextView atv =(AppTextView)v.findViewById(R.id.txt_chk_Insulin_therapy);
				if (cb.isChecked()){
					cb.setChecked(false);
					atv.setTextColor(getResources().getColor(R.color.left_text_color));
				}
				else{
					cb.setChecked(true);
					atv.setTextColor(Color.BLUE);
				}
			}
		};
		insulin.setOnClickListener(insulinListener);

		final  View physicalActivity = popupView.findViewById(R.id.physical_act_layout);
		final View.OnClickListener physicalListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox cb = ((CheckBox) v.findViewById(R.id.checkb_Physical_activity));
				AppTextView atv =(AppTextView)v.findViewById(R.id.txt_chk_Physical_activity);
				if (cb.isChecked()){
					cb.setChecked(false);
					atv.setTextColor(getResources().getColor(R.color.left_text_color));
				}
				else{
					cb.setChecked(true);
					atv.setTextColor(Color.BLUE);
				}
			}
		};
		physicalActivity.setOnClickListener(physicalListener);

		final  View diabetic = popupView.findViewById(R.id.diabet_layout);
		final View.OnClickListener diabeticListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox cb = ((CheckBox) v.findViewById(R.id.checkb_Diabetic_diet));
				AppTextView atv =(AppTextView)v.findViewById(R.id.txt_chk_Diabetic_diet);
				if (cb.isChecked()){
					cb.setChecked(false);
					atv.setTextColor(getResources().getColor(R.color.left_text_color));
				}
				else{
					cb.setChecked(true);
					atv.setTextColor(Color.BLUE);
				}
			}
		};
		diabetic.setOnClickListener(diabeticListener);

		final  View bg_monitoring = popupView.findViewById(R.id.bg_monitoring_layout);
		final View.OnClickListener bgListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox cb = ((CheckBox) v.findViewById(R.id.checkb_bg_monitoring));
				AppTextView atv =(AppTextView)v.findViewById(R.id.txt_chk_bg_monitoring);
				if (cb.isChecked()){
					cb.setChecked(false);
					atv.setTextColor(getResources().getColor(R.color.left_text_color));
				}
				else{
					cb.setChecked(true);
					atv.setTextColor(Color.BLUE);
				}
			}
		};
		bg_monitoring.setOnClickListener(bgListener);

		final  View weight_reduction = popupView.findViewById(R.id.weight_red_layout);
		final View.OnClickListener weightListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox cb = ((CheckBox) v.findViewById(R.id.checkb_Weight_reduction));
				AppTextView atv =(AppTextView)v.findViewById(R.id.txt_chk_Weight_reduction);
				if (cb.isChecked()){
					cb.setChecked(false);
					atv.setTextColor(getResources().getColor(R.color.left_text_color));
				}
				else{
					cb.setChecked(true);
					atv.setTextColor(Color.BLUE);
				}
			}
		};
		weight_reduction.setOnClickListener(weightListener);



		dialog.show();

	}

	/**
	 * Checks the radio button for every selected diabetes entry and clears the other two
	 * RadioGroups. Type 1, Type 2 and Gestational sit in the first group, LADA, MODY and
	 * Pre-Diabetes in the second, and Others in the third. When several entries are selected, a
	 * later one in another group clears an earlier one. Each change runs onCheckedChanged against
	 * the same stored values.
	 */
	private void buildDiabetesUI() {
		for (int i = 0; i < mUser.getDiabetesArrayLength(); i++) {
			boolean isChecked = mUser.getDiabetesSelection(i);
			String type = mUser.getDiabetesTypeName(i);
			// The name match ignores case. "Others" and "Other" both map to rbother.
			if (isChecked && type.equalsIgnoreCase("Type 1")) {
				mrbType1.setChecked(true);
				if(getView()!=null) {
					((RadioGroup) getView().findViewById(R.id.radioGroupSecond)).clearCheck();
					((RadioGroup) getView().findViewById(R.id.radioGroupOther)).clearCheck();
				}
			}
			if (isChecked && type.equalsIgnoreCase("Type 2")) {
				mrbType2.setChecked(true);
				if(getView()!=null) {
					((RadioGroup) getView().findViewById(R.id.radioGroupSecond)).clearCheck();
					((RadioGroup) getView().findViewById(R.id.radioGroupOther)).clearCheck();
				}
			}
			if (isChecked && type.equalsIgnoreCase("LADA")) {
				rblada.setChecked(true);
				if(getView()!=null) {
					((RadioGroup) getView().findViewById(R.id.radioGroupFirst)).clearCheck();
					((RadioGroup) getView().findViewById(R.id.radioGroupOther)).clearCheck();
				}
			}
			if (isChecked && type.equalsIgnoreCase("MODY")) {
				rbmody.setChecked(true);
				if(getView()!=null) {
					((RadioGroup) getView().findViewById(R.id.radioGroupFirst)).clearCheck();
					((RadioGroup) getView().findViewById(R.id.radioGroupOther)).clearCheck();
				}
			}
			if (isChecked && type.equalsIgnoreCase("Gestational")){
				rbGes.setChecked(true);
				if(getView()!=null) {
					((RadioGroup) getView().findViewById(R.id.radioGroupSecond)).clearCheck();
					((RadioGroup) getView().findViewById(R.id.radioGroupOther)).clearCheck();
				}
			}
			if(isChecked && type.equalsIgnoreCase("Pre-Diabetes")){
				rbPred.setChecked(true);
				if(getView()!=null) {
					((RadioGroup) getView().findViewById(R.id.radioGroupFirst)).clearCheck();
					((RadioGroup) getView().findViewById(R.id.radioGroupOther)).clearCheck();
				}
			}
			if(isChecked && (type.equalsIgnoreCase("Others")||type.equalsIgnoreCase("Other"))){
				rbother.setChecked(true);
				if(getView()!=null) {
					((RadioGroup) getView().findViewById(R.id.radioGroupSecond)).clearCheck();
					((RadioGroup) getView().findViewById(R.id.radioGroupFirst)).clearCheck();
				}
			}
		}
	}

	//checking treatment plan types selected
	private void setTreatMentPlan(){
		// Only entries that are selected change anything: they raise their flag and show their
		// chip using the stored name as text. Unselected entries leave flags and chips as they
		// were. Names are matched without case.
		for(int i=0; i<mUser.getTreatmentPlansLength(); i++){
			boolean isSelected = mUser.getTreatmentPlanSelection(i);
			String typeName = mUser.getTreatmentPlanName(i);
			if(typeName.equalsIgnoreCase("oral meds")&&isSelected){
				oralMedsSelected = true;
				oralMedsChip.setText(typeName);
				oralMedsChip.setVisibility(View.VISIBLE);
			}
			else if(typeName.equalsIgnoreCase("Insulin therapy")&&isSelected){
				insulinSelected = true;
				insulinChip.setText(typeName);
				insulinChip.setVisibility(View.VISIBLE);
			}
			else if(typeName.equalsIgnoreCase("physical activity")&&isSelected){
				activitySelected = true;
				activityChip.setText(typeName);
				activityChip.setVisibility(View.VISIBLE);
			}
			else if(typeName.equalsIgnoreCase("Diabetic diet")&&isSelected){
				dietSelected = true;
				dietChip.setText(typeName);
				dietChip.setVisibility(View.VISIBLE);
			}
			else if(typeName.equalsIgnoreCase("Blood glucose monitoring")&&isSelected){
				bgMonitoringSelected = true;
				bgMonitoringChip.setText(typeName);
				bgMonitoringChip.setVisibility(View.VISIBLE);
			}
			else if(typeName.equalsIgnoreCase("Weight reduction")&&isSelected){
				weightReductionSelected = true;
				weightReductionChip.setText(typeName);
				weightReductionChip.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Loads the profile off the UI thread. doInBackground returns null when there is no database
	 * helper, no stored row or an SQLException. onPostExecute then updates the activity header and
	 * draws the profile on the UI thread.
	 */
	private class UserController extends AsyncTask<Void, Void, UsersDao> {

		public UserController() {

		}

		@Override
		protected UsersDao doInBackground(Void... arg0) {
			UsersDao userdata = null;
			try {
				// A null helper skips loading, and onPostExecute still runs with a null result.
				if(getHelper()==null){
					return userdata;
				}
				// Creating the table first lets the query succeed on a database that has never
				// held a profile.
				TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), UsersDao.class);
				Dao<UsersDao, Long> userDao = getHelper().getDao(UsersDao.class);
				ArrayList<UsersDao> userList = (ArrayList<UsersDao>) userDao.queryForAll();
				// Only the first row is read. An empty table leaves mUser null and returns null.
				if(userList.size()>0) {
					userdata = userList.get(0);
				String value = userdata.getValue();
				// The same key string is passed to encrypt in UserSaveController, so both calls
				// must change together.
				value = new Pbkdf2Encryptor().decrypt(value, "YOUR_ENCRYPTION_KEY");
				Gson gson = new Gson();

				Type type = new TypeToken<User>() {
				}.getType();
				// The snapshot is taken before parsing, so dontSave restores exactly what was
				// read.
				mUserJson = value;
					mUser = gson.fromJson(value, type);
				}
			} catch (SQLException e) {
				Utils.log("User", "Fetching data is failed");
				e.printStackTrace();
			}
			return userdata;
		}

		@Override
		protected void onPostExecute(UsersDao result) {
			super.onPostExecute(result);
			// With no record, buildProfileUI returns at once because mUser is null, and the
			// progress dialog is still removed.
			if (result == null) {
				buildProfileUI();
				removeProgressDialog();
				return;
			}
			if (mUser != null) {
				// The cast requires the host to be HomeActivity.
				if(getActivity()!=null)
					((HomeActivity) getActivity()).updateUserName(mUser.name, mUser.gender);
			}
			buildProfileUI();
			removeProgressDialog();
		}
	}

	/**
	 * Writes mUser back to the stored row and then finishes the pending navigation. onPreExecute
	 * shows a progress dialog, doInBackground serialises, encrypts and writes the record, and
	 * onPostExecute reports the result, refreshes the header and starts SyncData.
	 */
	private class UserSaveController extends AsyncTask<Void, Void, Boolean> {
		private View mUserView;
		private boolean isSynched;

		public UserSaveController() {

		}

		/**
		 * user is the view whose navigation is resumed after saving, or null for a plain save.
		 * isSynched is stored on the row, and both callers here pass false.
		 */
		public UserSaveController(View user, boolean isSynched) {
			mUserView = user;
			this.isSynched = isSynched;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog("Saving profile", false);
		}

		/**
		 * Expects the row loaded by UserController to exist, since it updates userList.get(0)
		 * rather than inserting a new row.
		 */
		@Override
		protected Boolean doInBackground(Void... arg0) {
			boolean isSuccess = false;
			try {
				TableUtils.createTableIfNotExists(getHelper().getConnectionSource(), UsersDao.class);
				Dao<UsersDao, Long> userDao = getHelper().getDao(UsersDao.class);
				ArrayList<UsersDao> userList = (ArrayList<UsersDao>) userDao.queryForAll();
				String value = new Gson().toJson(mUser);
				// The whole profile is stored as one encrypted Gson string.
				userList.get(0).setValue(new Pbkdf2Encryptor().encrypt(value, "YOUR_ENCRYPTION_KEY"));
				userList.get(0).setSync(this.isSynched);
				userDao.createOrUpdate(userList.get(0));
				// The snapshot moves to the saved state, so a later dontSave reverts to this save
				// rather than to the first load.
				mUserJson = value;
				isSuccess = true;
			} catch (SQLException e) {
				Utils.log("User", "Fetching data is failed");
				e.printStackTrace();
			}
			return isSuccess;
		}

		/**
		 * A toast appears only on success, but isDirty is cleared and the progress dialog removed
		 * either way. The navigation hand-off follows the same tag rules as dontSave.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result)
				showToast("Profile Saved");
			isDirty = false;
			removeProgressDialog();
			// Navigation is resumed only while the fragment is still added.
			if(mUserView!=null&&isAdded()) {
				if (mUserView.getTag() instanceof Integer) {
					Integer pos = (Integer) mUserView.getTag();
					if (pos == null || pos < 0)
						mUserView.performClick();
					else {
						HomeActivity activity = null;
						if (getActivity() != null)
							activity = (HomeActivity) getActivity();
						if (activity != null)
							activity.onItemClick(null, null, pos, 0);
					}
				} else {
					mUserView.performClick();
				}
			}
			if(mUser!=null&&isAdded())
				((HomeActivity) getActivity()).updateUserName(mUser.name, mUser.gender);
			// Starts SyncData with the stored uuid and location, the location defaulting to "0,0",
			// along with the fixed reqType and syncType values.
			if(mUser!=null&&isAdded()) {
				Intent intentSync = new Intent(getContext(), SyncData.class);
				String uuid = AppPreference.getString("uuid","",getContext());
				String location = AppPreference.getString("location","0,0",getContext());
				intentSync.putExtra("uuid",uuid);
				intentSync.putExtra("location",location);
				intentSync.putExtra("reqType",3);
				intentSync.putExtra("syncType",2);
				getContext().startService(intentSync);
			}
			// The inner field shadows the fragment's own mUserView, which save() set, so both are
			// cleared.
			ProfileFragment.this.mUserView = null;
			mUserView = null;

			String userName = AppPreference.getString("u","",getContext());
			user_profileimage.setLetter(userName);
		}
	}

	/**
	 * Copies mUser into the widgets and does nothing while mUser is null. Any gender other than
	 * male or female is shown as Other. setSelection may raise a spinner event, which is why
	 * callers arm ignoreFirstEvent first. Height is read in the unit chosen by mSettingUnit and
	 * split into the two int fields.
	 */
	private void buildProfileUI() {
		if (mUser != null) {
			medt.setText(mUser.name);
			birth_down_arrow.setVisibility(View.GONE);
			mtvBirth.setVisibility(View.VISIBLE);
			mtvBirth.setText(mUser.birthYear);
			String userName = AppPreference.getString("u", "", getContext());
			user_profileimage.setLetter(userName);
			// An empty gender shows the arrow placeholder and leaves the spinner as it is.
			if (StringUtils.isNullOrEmpty(mUser.gender)) {
				mcardGender.findViewById(R.id.profile_gender_down_arrow).setVisibility(View.VISIBLE);
				mtvGender.setVisibility(View.GONE);
			} else {
				mcardGender.findViewById(R.id.profile_gender_down_arrow).setVisibility(View.GONE);
				mtvGender.setVisibility(View.VISIBLE);
				String[] data = new String[3];
				if(mUser.gender.equalsIgnoreCase("male")){
					data[0] = "Male:1";
					data[1] = "Female:0";
					data[2] = "Other:0";
					mtvGender.setText("Male");
					// A gender is shown through the label, the adapter's marks and the spinner
					// position, and all three must agree.
					mspiGender.setSelection(0);
				}else if(mUser.gender.equalsIgnoreCase("female")){
					data[0] = "Male:0";
					data[1] = "Female:1";
					data[2] = "Other:0";
					mtvGender.setText("Female");
					mspiGender.setSelection(1);
				}else{
					data[0] = "Male:0";
					data[1] = "Female:0";
					data[2] = "Other:1";
					mtvGender.setText("Other");
					mspiGender.setSelection(2);
				}
				adapter.setData(data);
			}


			// mSettingUnit must be set at this point.
			String weightUnit = (mSettingUnit.getWeightUnit());
			String userHeight;
			String heightUnit = (mSettingUnit.getLengthUnit());
			if(heightUnit.equalsIgnoreCase("cm")||heightUnit.equalsIgnoreCase("cms")){
				userHeight = mUser.getHeight("cms");
			}
			else{
				userHeight = mUser.getHeight("ft-inch");
			}

			// Text longer than one character is split on the dot, so "5.11" gives 5 and 11 and
			// "170.5" gives 170 and 5. Text without a dot, such as "170", leaves both fields
			// unchanged.
			if(userHeight.length()>1) {
				String[] htValues = userHeight.split("\\.");
				if(htValues.length>=2){
					htFtVal = Integer.parseInt(htValues[0]);
					htInVal = Integer.parseInt(htValues[1]);
				}
			}else {
				// A single character such as "5" becomes 5 feet and 0 inches. Text that does not
				// parse, such as an empty string, resets both values to 0, which shows the arrow.
				try {
					htFtVal = Integer.parseInt(userHeight);
					htInVal = 0;
				} catch (Exception e) {
					e.printStackTrace();
					htInVal = 0;
					htFtVal = 0;
				}
			}
			// The weight call draws nothing. Only the height call updates the card.
			populateSelectedWTHtValue(wtKgVal, wtgVal, "wt", weightUnit);
			populateSelectedWTHtValue(htFtVal, htInVal, "ht", heightUnit);
			buildDiabetesUI();
			setTreatMentPlan();
			return;
		}
	}

	/**
	 * Takes new unit preferences, keeping the old ones when given null, and rebuilds so height is
	 * shown in the new unit. buildSaveData stores height in both units, so the rebuild can read
	 * either form.
	 */
	@Override
	public void updateSettingsData(SettingUnit unit) {
		if(unit!=null)
			mSettingUnit = unit;
		ignoreFirstEvent = true;
		buildProfileUI();
	}


	@Override
	public boolean isDirty() {
		return isDirty;
	}

	public void showSaveDialog(View view) {
		// -1 makes SaveProfileDialog show its default profile message.
		SaveProfileDialog saveDialog = new SaveProfileDialog(getContext(), this, view, -1);
		saveDialog.show();
	}
	@Override
	public void onResume(){
		super.onResume();
		// onResume rebuilds the UI unless it holds unsaved edits, so the spinner selection it
		// triggers is ignored here as well.
		if (!isDirty) {
			ignoreFirstEvent = true;
			// While the first load is still running mUser is null and the rebuild does nothing.
			// UserController's onPostExecute draws the profile afterwards.
			buildProfileUI();
		}
	}
}

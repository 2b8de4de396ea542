package com.zenrabex.wellbing.ui.adapter;

import android.content.Context;

/**
 * Dosage unit choices for the dosage dialog's spinner, one text row per unit.
 */
public class DosageAdapter extends HowManyTakeAdapter {

	public DosageAdapter(Context context, String[] units) {
		super(context, units);
	}
}

package com.zenrabex.wellbing.listner;

import android.view.View;

/**
 * Listens to Save Popup dialogue box buttons
 * click.
 *
 */
public interface SaveProfileDialogListener {
	/**
	 * One method per dialog button; each receives the clicked view.
	 */
	void save(View v);
	void dontSave(View v);
}

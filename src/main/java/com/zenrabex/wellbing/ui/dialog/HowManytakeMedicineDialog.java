/*
 * Shows the given strings in a list. Tapping a row writes that string into the target text view,
 * stores the row position as the view's tag and closes the dialog. onCreate gives the view a tag
 * of 0 when it has none.
 */
package com.zenrabex.wellbing.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrabex.wellbing.R;
import com.zenrabex.wellbing.ui.adapter.HowManyTakeAdapter;

public class HowManytakeMedicineDialog extends Dialog {

	private ListView mlist;
	private String[] data;
	private Context context;
	private HowManyTakeAdapter adapter;
	private TextView txt;
	private int tag;
	public HowManytakeMedicineDialog(Context context, TextView txt,	String[] data) {
		super(context);
		this.context = context;
		this.txt= txt;
		this.data = data;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		setContentView(R.layout.dialog_how_many_take);
		
		mlist = (ListView) findViewById(R.id.list_dialog);
		if(txt.getTag() !=null){
			
			 // An existing tag must be an Integer or the cast throws.
			 tag = (Integer)txt.getTag();
			
		}else{
			txt.setTag(0);
		}
		adapter = new HowManyTakeAdapter(context, data);
		mlist.setAdapter(adapter);
		mlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row comes from HowManyTakeAdapter; if it is null, a toast is shown and the
				// dialog stays open.
				String row = (String) mlist.getItemAtPosition(position);
				if(row!=null){
					txt.setText(row);
					// The tag keeps the chosen index on the text view itself.
					txt.setTag(position);
					dismiss();
				}
				else{
					Toast.makeText(context, "Some error occured", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
	}

}

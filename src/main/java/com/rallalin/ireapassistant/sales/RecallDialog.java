/*
 * Dialog that lists held orders for recall. The constructor inflates the layout, wires the close
 * button and binds the holds to a list that has an empty-state view. Tapping a row sends that
 * hold's document number to the callback and closes the dialog. The close button only closes it.
 */
package com.rallalin.ireapassistant.sales;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Hold;

import java.util.List;

public class RecallDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Context context;
	private ListView listView;
	private HoldCallback listener;
	private iReapAssistant app;
	private List<Hold> holds;
	
	public RecallDialog(Context context, iReapAssistant app, List<Hold> holds, HoldCallback listener) {
		super(context, R.style.LookupDialog);
		
		this.context = context;
		this.listener = listener;
		this.app = app;
		this.holds = holds;
		
		setContentView(R.layout.recalldialog);
		setTitle(R.string.button_text_recall);
		
		TextView emptyView = (TextView) findViewById(R.id.empty);
		
		Button closeButton = (Button) findViewById(R.id.button_recall_close);
		closeButton.setOnClickListener(this);
		
		listView = (ListView) findViewById(R.id.listView);
		// The empty text view replaces the list whenever the holds list has no entries.
		listView.setEmptyView(emptyView);
		listView.setAdapter(new HoldListAdapter(context, app, holds));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the close button is handled; clicks from any other view id are ignored.
		switch (v.getId()) {
		case R.id.button_recall_close:
			dismiss();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the same holds list given to the adapter, so a row maps straight to its
		// hold.
		Hold hold = holds.get(position);
		String docNum = hold.getDocNum();
		listener.onHoldKeyChosen(docNum);
		
		// The dialog closes after the callback returns, so the callback runs while the dialog is
		// still showing.
		dismiss();
	}
}

/*
 * Shows quantity discount lines in a popup window placed relative to an anchor view. The
 * constructor inflates the content once; each call to show attaches a fresh DiscountByQtyAdapter
 * over the same lines, sets up the popup and places it. The package-visible popup field lets
 * PopupHandler dismiss it when it receives message 100.
 */
package com.rallalin.ireapassistant.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.DiscountByQtyLine;

import java.util.ArrayList;
import java.util.List;

public class DiscountTooltip {
	private Context context;
	private View contentView;
	private ListView listView;
	private LayoutInflater inflater;
	PopupWindow popup;
	private iReapAssistant app;
	@SuppressLint("HandlerLeak") Handler handler = new PopupHandler(this);

	private List<DiscountByQtyLine> lines = new ArrayList<DiscountByQtyLine>();

	public DiscountTooltip(Context context, iReapAssistant app, List<DiscountByQtyLine> lines) {
		this.context = context;
		popup = new PopupWindow(context);
		this.app = app;
		this.lines = lines;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.tooltip_layout, null);
	}

	public void show(View anchorView) {
		listView = (ListView) contentView.findViewById(R.id.listView);

		DiscountByQtyAdapter adapter = new DiscountByQtyAdapter(context, app, lines);
		listView.setAdapter(adapter);
		
		popup.setHeight(LayoutParams.WRAP_CONTENT);
		popup.setWidth(LayoutParams.WRAP_CONTENT);
		popup.setOutsideTouchable(true);
		popup.setTouchable(true);
		popup.setFocusable(true);
		// A background drawable is set so the popup reacts to touches outside it and can be
		// dismissed by them.
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.setContentView(contentView);
		
		final int[] loc = new int[2];
		anchorView.getLocationOnScreen(loc);
		Rect anchorRect =  new Rect(loc[0], loc[1], loc[0] + anchorView.getWidth(), loc[1] + anchorView.getHeight());
		// Measuring before showing yields the width used for placement below.
		contentView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		int popupHeight = contentView.getMeasuredHeight();
		int popupWidth = contentView.getMeasuredWidth();
		int xPos = (int) (anchorRect.centerX() - popupWidth);
		int yPos = (int) (anchorRect.bottom + (anchorRect.height() / 2));
		// Gravity 0 takes x and y from the top-left; x puts the popup's right edge at the anchor's
		// centre, so an anchor spanning 100 to 180 with a 60-wide popup gives x = 140 − 60 = 80.
		popup.showAtLocation(anchorView, 0, anchorRect.centerX() - popupWidth, 200);
	}
	
	public boolean isShowing() {
		return popup != null && popup.isShowing();
	}
}

/*
 * Renders the lines of a Sales object as list rows, reading sales.getLines() on every call so
 * changes show after notifyDataSetChanged without copying data. Each row shows code, description,
 * a retail or wholesale tag, quantity and price, plus optional discount, tax, cost, note and team
 * rows. The cost and note rows depend on flags set through the setters before the list draws.
 * Recycled rows are reused, so every field is set on both branches to clear leftovers from the
 * row's previous line.
 */
package com.rallalin.ireapassistant.sales;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Article;
import com.rallalin.ireapassistant.model.Sales;

public class SalesLineAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private final Sales sales;
    /**
     * Both flags start false, hiding the cost and note rows until a caller such as
     * HoldLoadListener turns them on.
     */
    private boolean costVisible = false;
    private boolean noteVisible = false;
    private iReapAssistant app;
    private Context context;

    public SalesLineAdapter(Context context,
                            iReapAssistant app,
                            Sales sales){
        this.sales = sales;
        this.inflater = LayoutInflater.from(context);
        this.app = app;
        this.context = context;
    }

    public void setCostVisible(boolean costVisible){
        this.costVisible = costVisible;
    }

    public void setNoteVisible(boolean noteVisible){
        this.noteVisible = noteVisible;
    }

    @Override
    public int getCount(){
        return sales.getLines().size();
    }

    @Override
    public Object getItem(int position) {
        return sales.getLines().get(position);
    }

    /**
     * Row ids are positions, so they shift when a line is removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        //get the current sales line
        Sales.Line line = sales.getLines().get(position);
        Log.d(SalesLineAdapter.class.getName(), "rendering article: " + line.getArticle().getItemCode());

        View v = convertView;

        // Inflate only when no recycled view is given; with a null parent the layout's root
        // parameters are not applied.
        if ( v == null ) {
            v = inflater.inflate(R.layout.saleslinepanel, null);
        }

        //get all widgets
        TextView barcodeText = (TextView)v.findViewById(R.id.salesline_panel_barcode);
        TextView qtyText = (TextView)v.findViewById(R.id.salesline_panel_qty);
        TextView currencyText = (TextView)v.findViewById(R.id.salesline_panel_currency);
        TextView priceText = (TextView)v.findViewById(R.id.salesline_panel_price);
        TextView descriptionText = (TextView)v.findViewById(R.id.salesline_panel_description);
        TextView discountText = (TextView)v.findViewById(R.id.salesline_panel_discount);
        TextView taxText = (TextView)v.findViewById(R.id.salesline_panel_tax);
        TextView costText = (TextView)v.findViewById(R.id.salesline_panel_cost);
        TextView noteText = (TextView)v.findViewById(R.id.salesline_panel_note);
        TextView pricetypeText = (TextView)v.findViewById(R.id.salesline_panel_pricetype);

        LinearLayout discountLayout = (LinearLayout)v.findViewById(R.id.salesline_layout_discount);
        LinearLayout taxLayout = (LinearLayout)v.findViewById(R.id.salesline_layout_tax);

        LinearLayout team1Layout = (LinearLayout)v.findViewById(R.id.salesline_panel_layout_team1);
        LinearLayout team2Layout = (LinearLayout)v.findViewById(R.id.salesline_panel_layout_team2);
        TextView team1Text = (TextView)v.findViewById(R.id.salesline_team1);
        TextView team2Text = (TextView)v.findViewById(R.id.salesline_team2);

        //assign values

        Article article = line.getArticle();
        barcodeText.setText(article.getItemCode());
        descriptionText.setText(article.getDescription());
        // Price type 0 is tagged R and every other value W, so 1 and 2 both show W.
        if(line.getPricetype() == 0){
            pricetypeText.setText("R");
        }else{
            pricetypeText.setText("W");
        }

        qtyText.setText(app.getQuantityFormat().format(line.getQuantity()) + " x");
        currencyText.setText(app.getCurrency());
        priceText.setText(app.getMoneyFormat().format(line.getPrice()));
        // Only an exact zero hides the discount row; any non-zero value, negative included, is
        // shown after a leading minus.
        if(line.getDiscount() != 0d){
            discountLayout.setVisibility(View.VISIBLE);
            discountText.setText(" - " + app.getCurrency() + " " + app.getMoneyFormat().format(line.getDiscount()));
        }else{
            discountLayout.setVisibility(View.GONE);
            discountText.setText("");
        }
        if(line.getTax() != 0d){
            taxLayout.setVisibility(View.VISIBLE);
            taxText.setText(app.getCurrency() + " " + app.getMoneyFormat().format(line.getTax()));
        }else{
            taxLayout.setVisibility(View.GONE);

        }

        // The cost text is filled for every row; costVisible below only decides whether its row
        // shows.
        costText.setText(app.getQuantityFormat().format(line.getQuantity()) + " x "
                + app.getCurrency() + " "
                + app.getMoneyFormat().format(line.getCost()));

        //set note

        if(line.getNote() != null && !line.getNote().isEmpty()){
            noteText.setText("*) " + line.getNote());
        }else{
            noteText.setText("");
        }

        // costVisible is read per row, so changing it takes effect on the next redraw.
        LinearLayout costLayout = (LinearLayout)v.findViewById(R.id.salesline_panel_layout_cost);
        if(costVisible){
            costLayout.setVisibility(View.VISIBLE);
        }else{
            costLayout.setVisibility(View.GONE);
        }

        // Each team row shows the email of team1 or team2 when set and hides when it is null.
        if(line.getTeam1() != null){
            team1Layout.setVisibility(View.VISIBLE);
            team1Text.setText(line.getTeam1().getEmail());
        }else{
            team1Layout.setVisibility(View.GONE);
            team1Text.setText("");
        }

        if(line.getTeam2() != null){
            team2Layout.setVisibility(View.VISIBLE);
            team2Text.setText(line.getTeam2().getEmail());
        }else{
            team2Layout.setVisibility(View.GONE);
            team2Text.setText("");
        }

        // The note row shows only when noteVisible is on and the note text set above is non-empty,
        // so a null or empty note stays hidden even in offline mode.
        LinearLayout noteLayout = (LinearLayout)v.findViewById(R.id.salesline_panel_layout_note);
        if(noteVisible ){
            if(!"".equals(noteText.getText().toString())) {
                noteLayout.setVisibility(View.VISIBLE);
            }else{
                noteLayout.setVisibility(View.GONE);
            }
        }else{
            noteLayout.setVisibility(View.GONE);
        }

        // The price turns red when the net amount is below quantity times cost. For example,
        // quantity 2 at cost 5.0 gives 10.0, so a net of 9.0 is red and a net of 10.0 uses the
        // positive colour.
        if(line.getNetAmount() < (line.getQuantity() * line.getCost())){
            currencyText.setTextColor(context.getResources().getColor(R.color.red_actionbar));
            priceText.setTextColor(context.getResources().getColor(R.color.red_actionbar));
        }else{
            currencyText.setTextColor(context.getResources().getColor(R.color.positif_value));
            priceText.setTextColor(context.getResources().getColor(R.color.positif_value));
        }

        // Odd positions get the alternate row colour and even ones broken white, so row 3
        // alternates and row 0 does not.
        if(position%2 != 0){
            v.setBackgroundColor(context.getResources().getColor(R.color.alt_row));
        }else{
            v.setBackgroundColor(context.getResources().getColor(R.color.broken_white));
        }

        //return the layout
        return v;
    }
}

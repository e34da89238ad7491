/*
 * List adapter that shows partner records as rows built from the partnerpanel layout. Callers fill
 * it through addPartners and empty it with clear, and both tell the list to redraw. getView binds
 * one partner per row: it hides empty phone and fax blocks, builds a combined city line, shows
 * markers when status display is on and stripes rows by position. A click on a row's panel goes to
 * a PartnerClickListener made with this adapter and that row's partner.
 */
package com.rallalin.ireapassistant.partner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Partner;

import java.util.ArrayList;
import java.util.List;

public class PartnerAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Backing list; an adapter position is an index into it, and getItemId returns that same
     * index.
     */
    private List<Partner> partners = new ArrayList<Partner>();
    private iReapAssistant app;
    /**
     * While false, getView hides both status markers on every row.
     */
    private boolean showStatus = false;
    PartnerSelectListener listener;

    public PartnerAdapter(Context context, iReapAssistant app, PartnerSelectListener listener){
        this.inflater = (LayoutInflater) LayoutInflater.from(context);
        this.app = app;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return partners.size();
    }

    @Override
    public Object getItem(int i) {
        return partners.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View partnerView, ViewGroup parent) {
        View rowView;
        // Rows are recycled, so a non-null partnerView is reused; every view below is therefore
        // set on both branches to clear what the previous partner left.
        if (partnerView == null) {
            rowView = inflater.inflate(R.layout.partnerpanel, null);

        } else {
            rowView = partnerView;
        }

        TextView partnerName = (TextView) rowView.findViewById(R.id.partner_name);
        TextView partnerEmail = (TextView) rowView.findViewById(R.id.partner_email);
        TextView partnerId = (TextView) rowView.findViewById(R.id.partner_id);
        TextView partnerCity = (TextView) rowView.findViewById(R.id.partner_city);
        TextView partnerCountry = (TextView) rowView.findViewById(R.id.partner_country);
        TextView partnerPhone = (TextView) rowView.findViewById(R.id.partner_phone);
        TextView partnerFax = (TextView) rowView.findViewById(R.id.partner_fax);
        TextView status = (TextView) rowView.findViewById(R.id.list_status);
        TextView status2 = (TextView) rowView.findViewById(R.id.list_status2);
        LinearLayout phoneContainer = (LinearLayout) rowView.findViewById(R.id.layout_phone);
        LinearLayout faxContainer = (LinearLayout) rowView.findViewById(R.id.layout_fax);

        LinearLayout panel = (LinearLayout) rowView.findViewById(R.id.partner_panel);

        Partner partner = partners.get(position);
        partnerName.setText(partner.getName());
        if((partner.getEmail() != null) && (!partner.getEmail().isEmpty()) ){
            partnerEmail.setText(partner.getEmail());
        } else {
            partnerEmail.setText(R.string.text_partner_noemail);
        }
        partnerId.setText(String.valueOf(partner.getId()));
        // City line: city and state give "City, State", only one of them gives just that one, and
        // neither gives an empty string so a recycled row's old text is replaced.
        if((partner.getState() != null) && (!partner.getState().isEmpty())){
            if((partner.getCity() != null) && (!partner.getCity().isEmpty())) {
                partnerCity.setText(partner.getCity() + ", " + partner.getState());
            } else {
                partnerCity.setText(partner.getState());
            }
        } else if((partner.getCity() != null) && (!partner.getCity().isEmpty())){
            partnerCity.setText(partner.getCity());
        } else {
            partnerCity.setText("");
        }
        partnerCountry.setText(partner.getCountry());
        partnerPhone.setText(partner.getPhone());
        partnerFax.setText(partner.getFax());
        if((partner.getPhone() != null) && (!partner.getPhone().isEmpty())){
            phoneContainer.setVisibility(View.VISIBLE);
        } else {
            phoneContainer.setVisibility(View.GONE);
        }
        if((partner.getFax() != null) && (!partner.getFax().isEmpty())){
            faxContainer.setVisibility(View.VISIBLE);
        } else {
            faxContainer.setVisibility(View.GONE);
        }

        // The first marker shows for a partner with a non-zero id; the second shows when some
        // other row has the same name.
        if(showStatus) {
            boolean duplicate = hasDuplicateName(position);
            if(partner.getId() != 0){
                status.setVisibility(View.VISIBLE);
            } else {
                status.setVisibility(View.GONE);
            }
            if(duplicate){
                status2.setVisibility(View.VISIBLE);
            } else {
                status2.setVisibility(View.GONE);
            }
        } else {
            status.setVisibility(View.GONE);
            status2.setVisibility(View.GONE);
        }

        // Odd positions get the alternate color, e.g. position 3 is alt_row and position 4
        // broken_white.
        if(position % 2 != 0){
            rowView.setBackgroundColor(context.getResources().getColor(R.color.alt_row));
        } else {
            rowView.setBackgroundColor(context.getResources().getColor(R.color.broken_white));
        }

        // A new listener is attached on each bind, so a recycled panel points at the partner now
        // shown.
        panel.setOnClickListener(new PartnerClickListener(this,partner));

        return rowView;
    }

    /**
     * Scans the whole list for another index with an equal name, so each call costs one pass.
     * Example: names A, B, A give true at positions 0 and 2 and false at 1; a null name always
     * gives false.
     */
    private boolean hasDuplicateName(int position){
        String compare = partners.get(position).getName();
        for(int i = 0; i < partners.size(); i++){
            Partner partner = partners.get(i);
            if((compare != null) && (compare.equals(partner.getName()))){
                if(position != i){
                    return true;
                }
            }
        }
        return false;
    }

    public void clear(){
        partners.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends without removing existing rows; call clear first to replace the contents.
     */
    public void addPartners(List<Partner> newPartners){
        partners.addAll(newPartners);
        notifyDataSetChanged();
    }

    /**
     * Callback type for a chosen partner, handed in through the constructor.
     */
    public interface PartnerSelectListener{
        public void onPartnerSelected(Partner partner);
    }

}

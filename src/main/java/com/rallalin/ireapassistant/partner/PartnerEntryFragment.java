/*
 * Fragment holding the form that creates or edits one customer or other partner. onCreateView
 * reads the mode and type arguments, binds the widgets, hides customer-only panels for other types
 * and fills the price list spinner. onResume then loads the partner held by the application in
 * edit mode or starts a new one. Coordinates arrive from MapsActivity through MapClickListener and
 * onActivityResult, and callers get the finished record from getValidatedPartner. The price list
 * spinner is offset by one from priceLists because of its leading none entry.
 */
package com.rallalin.ireapassistant.partner;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.rallalin.ireapassistant.AppUtils;
import com.rallalin.ireapassistant.R;
import com.rallalin.ireapassistant.iReapAssistant;
import com.rallalin.ireapassistant.model.Partner;
import com.rallalin.ireapassistant.model.PriceList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PartnerEntryFragment extends androidx.fragment.app.Fragment {
    private EditText addressField;
    private LinearLayout customerPanel;
    private EditText emailField;
    private EditText faxField;
    private EditText nameField;
    private EditText cityField;
    private EditText stateField;
    private Spinner countrySpinner;
    private EditText postalField;
    private EditText phoneField;
    private EditText idnoField;
    /**
     * Coordinates are shown here but not typed: onCreateView makes both fields refuse focus and
     * clicks, and only populateForm, clearForm or the map result fill them.
     */
    private EditText latField;
    private EditText lonField;
    /**
     * Record being edited; MapClickListener reads it and onActivityResult writes it, so it must be
     * non-null before a map pick or copyFormToPartner.
     */
    Partner partner;
    private CheckBox assignToStoreCheck;
    private LinearLayout idnoPanel;
    /**
     * 1 means edit an existing partner and any other value means a new one; onCreateView sets it
     * from the arguments.
     */
    int mode;
    String partnerType;
    private String countries[];
    private Spinner priceListSpinner;
    private List<PriceList> priceLists;
    final String LOG_TAG = PartnerEntryFragment.class.getName();
    private iReapAssistant app;
    int mapRequestCode;
    private FrameLayout mapContainer;

    /**
     * Does nothing once fine location is granted. Otherwise, when the system says no rationale is
     * needed, it shows an alert whose button makes the request through LocationPermissionListener;
     * when a rationale is needed it requests straight away. Both paths use request code 100.
     */
    void requestLocationPermission() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), "android.permission.ACCESS_FINE_LOCATION") != 0) {
            Log.d(LOG_TAG, "read ext location permission not granted yet");
            String as[] = {
                "android.permission.ACCESS_FINE_LOCATION"
            };
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), "android.permission.ACCESS_FINE_LOCATION")) {
                AppUtils.showAlertWithListener(getActivity(), getString(R.string.text_request_access_location), new LocationPermissionListener(this, as));
                return;
            } else {
                ActivityCompat.requestPermissions(getActivity(), as, 100);
                return;
            }
        } else {
            return;
        }
    }

    @Override
    public void onResume() {
        if (mode == 1 && partner == null) {
            // Edit mode takes the partner held by the application once, so a return from the map
            // keeps what was typed; the log line then reads its id, so it must be set beforehand.
            partner = ((iReapAssistant) getActivity().getApplication()).getPartner();
            Log.v(LOG_TAG, (new StringBuilder()).append("updating partner id: ").append(partner.getId()).toString());
            populateForm();
        } else if (mode != 1) {
            partner = new Partner();
        }
        emailField.requestFocus();
        super.onResume();
    }

    public PartnerEntryFragment() {
        // These defaults hold until onCreateView overwrites mode and type from the arguments.
        mode = 0;
        partnerType = "CUSTOMER";
        mapRequestCode = 1;
        priceLists = new ArrayList();
    }

    /**
     * Writes every form value into partner, so partner must be non-null. Phone is trimmed; the
     * other text is stored as typed.
     */
    public void copyFormToPartner() {
        partner.setEmail(emailField.getText().toString());
        partner.setName(nameField.getText().toString());
        partner.setAddress(addressField.getText().toString());
        partner.setCity(cityField.getText().toString());
        partner.setState(stateField.getText().toString());
        partner.setCountry(countrySpinner.getSelectedItem().toString());
        partner.setPostal(postalField.getText().toString());
        partner.setPhone(phoneField.getText().toString().trim());
        partner.setFax(faxField.getText().toString());
        // Coordinates are parsed only when the lat field has text, and lon is read alongside it,
        // since clearForm, populateForm and the map result always set both. Non-numeric text would
        // make parseDouble throw NumberFormatException.
        if (latField.getText().length() > 0) {
            partner.setLat(Double.parseDouble(latField.getText().toString()));
            partner.setLon(Double.parseDouble(lonField.getText().toString()));
        }
        // Id number, store and price list apply to customers only; other types get an empty id
        // number and no store, and their price list is left as it was.
        if (partnerType.equals("CUSTOMER")) {
            partner.setIdno(idnoField.getText().toString());
            if (assignToStoreCheck.isChecked()) {
                partner.setStore(app.getStore());
            } else {
                partner.setStore(null);
            }
            // Spinner position 0 is the none entry, so position p maps to priceLists index p - 1;
            // e.g. position 2 picks the second price list.
            if (priceListSpinner.getSelectedItemPosition() > 0) {
                partner.setPriceList((PriceList)priceLists.get(priceListSpinner.getSelectedItemPosition() - 1));
            } else {
                partner.setPriceList(null);
            }
        } else {
            partner.setIdno("");
            partner.setStore(null);
        }
    }

    /**
     * Returns null after a toast when the name is empty; otherwise fills partner from the form,
     * stamps it with partnerType and returns that same object.
     */
    public Partner getValidatedPartner() {
        if (validateName()) {
            copyFormToPartner();
            partner.setType(partnerType);
            return partner;
        } else {
            return null;
        }
    }

    /**
     * Loads partner into the form and does nothing while partner is null. priceLists must already
     * be filled, which onCreateView does before onResume calls this.
     */
    public void populateForm() {
        if (partner != null) {
            emailField.setText(partner.getEmail());
            nameField.setText(partner.getName());
            addressField.setText(partner.getAddress());
            cityField.setText(partner.getCity());
            stateField.setText(partner.getState());
            // Finds the spinner index of the partner's country; an unknown or null country selects
            // index 0.
            int i = 0;
            do {
                if (i >= countries.length) {
                    i = 0;
                    break;
                }
                if (countries[i].equals(partner.getCountry())) {
                    break;
                }
                i++;
            } while (true);
            countrySpinner.setSelection(i);
            postalField.setText(partner.getPostal());
            phoneField.setText(partner.getPhone());
            faxField.setText(partner.getFax());
            idnoField.setText(partner.getIdno());
            latField.setText(String.valueOf(partner.getLat()));
            lonField.setText(String.valueOf(partner.getLon()));
            if (partner.getStore() != null) {
                assignToStoreCheck.setChecked(true);
            } else {
                assignToStoreCheck.setChecked(false);
            }
            // Maps the partner's price list id to a spinner position one past its list index. E.g.
            // lists with ids 5 and 9 and a partner on 9 give i = 1 and selection 2, the reverse of
            // the mapping in copyFormToPartner.
            i = 0;
            do {
                if (i >= priceLists.size()) {
                    // no match: select the "none" entry at position 0
                    i = -1;
                    break;
                }
                long l = ((PriceList)priceLists.get(i)).getId();
                if (partner.getPriceList() != null && l == partner.getPriceList().getId()) {
                    break;
                }
                i++;
            } while (true);
            priceListSpinner.setSelection(i + 1);
        }
    }

    /**
     * Resets to a blank entry. Coordinates become "0" rather than empty so copyFormToPartner still
     * parses them, and the price list returns to none. The country selection is left unchanged.
     */
    public void clearForm() {
        emailField.setText("");
        nameField.setText("");
        addressField.setText("");
        cityField.setText("");
        stateField.setText("");
        postalField.setText("");
        phoneField.setText("");
        faxField.setText("");
        idnoField.setText("");
        latField.setText("0");
        lonField.setText("0");
        assignToStoreCheck.setChecked(false);
        priceListSpinner.setSelection(0);
    }

    /**
     * Rejects only an empty name; a name made of spaces passes.
     */
    public boolean validateName() {
        boolean flag;
        if (nameField.getText().toString().isEmpty()) {
            Toast.makeText(getActivity(), R.string.error_partner_empty_name, 0).show();
            flag = false;
        } else {
            flag = true;
        }
        return flag;
    }


    /**
     * Build fragments for this form here, since onCreateView reads mode and type from the
     * arguments without a null check.
     */
    public static PartnerEntryFragment newInstance(int i, String s) {
        PartnerEntryFragment partnerentryfragment = new PartnerEntryFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("mode", i);
        bundle.putString("type", s);
        partnerentryfragment.setArguments(bundle);
        return partnerentryfragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        mode = getArguments().getInt("mode");
        partnerType = getArguments().getString("type");
        Log.d(LOG_TAG, (new StringBuilder()).append("mode: ").append(mode).toString());
        Log.d(LOG_TAG, (new StringBuilder()).append("type: ").append(partnerType).toString());
        View view = layoutinflater.inflate(R.layout.activity_partner_entry, viewgroup, false);
        app = (iReapAssistant) getActivity().getApplication();
        emailField = (EditText) view.findViewById(R.id.form_partner_email);
        nameField = (EditText) view.findViewById(R.id.form_partner_name);
        addressField = (EditText) view.findViewById(R.id.form_partner_address);
        cityField = (EditText) view.findViewById(R.id.form_partner_city);
        stateField = (EditText) view.findViewById(R.id.form_partner_state);
        countrySpinner = (Spinner) view.findViewById(R.id.form_partner_country);
        postalField = (EditText) view.findViewById(R.id.form_partner_postal);
        phoneField = (EditText) view.findViewById(R.id.form_partner_phone);
        faxField = (EditText) view.findViewById(R.id.form_partner_fax);
        idnoField = (EditText) view.findViewById(R.id.form_partner_idno);
        mapContainer = (FrameLayout) view.findViewById(R.id.maps);
        latField = (EditText) view.findViewById(R.id.form_partner_lat);
        lonField = (EditText) view.findViewById(R.id.form_partner_lon);
        customerPanel = (LinearLayout) view.findViewById(R.id.panel_customer);
        idnoPanel = (LinearLayout) view.findViewById(R.id.panel_idno);
        assignToStoreCheck = (CheckBox) view.findViewById(R.id.assign_to_store);
        countries = getResources().getStringArray(R.array.countries_array);
        priceListSpinner = (Spinner) view.findViewById(R.id.form_partner_pricelist);
        // The default country is chosen only on first creation, so a restored spinner selection is
        // kept; if the name is not in the array, the selection is not changed here.
        if (bundle == null) {
            int i = 0;
            do {
                if (i >= countries.length) {
                    break;
                }
                if ("Indonesia".equals(countries[i])) {
                    countrySpinner.setSelection(i);
                    break;
                }
                i++;
            } while (true);
        }
        // Customer and id number panels are shown only for the CUSTOMER type, matching the fields
        // copyFormToPartner reads for it.
        if (partnerType.equals("CUSTOMER")) {
            customerPanel.setVisibility(0);
            idnoPanel.setVisibility(0);
        } else {
            customerPanel.setVisibility(8);
            idnoPanel.setVisibility(8);
        }
        latField.setFocusable(false);
        latField.setClickable(false);
        latField.setLongClickable(false);
        lonField.setFocusable(false);
        lonField.setClickable(false);
        lonField.setLongClickable(false);
        mapContainer.setOnClickListener(new MapClickListener(this));
        // Spinner entries are the none label followed by each price list name in list order, which
        // gives the one-step offset used in copyFormToPartner and populateForm.
        priceLists = app.getPriceLists();
        ArrayList<String> arraylist = new ArrayList<>();
        String noneLabel = getResources().getString(R.string.article_dialog_none_pricelist);
        arraylist.add(noneLabel);
        for (Iterator<PriceList> iterator = priceLists.iterator(); iterator.hasNext(); arraylist.add(((PriceList)iterator.next()).getName())) ;
        ArrayAdapter arrayadapter = new ArrayAdapter(getActivity(), 17367048, arraylist);
        arrayadapter.setDropDownViewResource(17367049);
        priceListSpinner.setAdapter(arrayadapter);
        return view;
    }

    @Override
    public void onActivityResult(int i, int j, Intent intent) {
        super.onActivityResult(i, j, intent);
        // Only a result for the map request code that carries the expected result code and data is
        // taken; a missing extra reads as 0.0. Both partner and the fields are updated, since
        // copyFormToPartner later overwrites partner from the fields.
        if (i == mapRequestCode && j == -1 && intent != null) {
            partner.setLat(intent.getDoubleExtra("lat", 0.0));
            partner.setLon(intent.getDoubleExtra("lon", 0.0));
            latField.setText(String.valueOf(intent.getDoubleExtra("lat", 0.0)));
            lonField.setText(String.valueOf(intent.getDoubleExtra("lon", 0.0)));
        }
    }
}

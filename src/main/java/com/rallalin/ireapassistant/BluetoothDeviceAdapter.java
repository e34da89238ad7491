/*
 * Supplies a list of Bluetooth devices to a list view as radio-button rows labelled "name
 * (address)", with at most the row at selectedPosition checked. The list is held by reference, so
 * later changes to it appear on the next redraw. setSelectedPosition only stores the index; the
 * rows change only when the view is redrawn.
 */
package com.rallalin.ireapassistant;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

public class BluetoothDeviceAdapter extends BaseAdapter {

    private Context context;
    private List<BluetoothDevice> devices;
    /**
     * -1 means nothing is selected, since no row position matches it.
     */
    private int selectedPosition = -1;
    private LayoutInflater inflater;

    public BluetoothDeviceAdapter(Context context, List<BluetoothDevice> devices) {
        this.context = context;
        this.devices = devices;

        inflater = LayoutInflater.from(context);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay with a device when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        BluetoothDevice bt = devices.get(position);
        String btname = bt.getName();
        String address = bt.getAddress();

        // Recycled rows are reused as they are. The check state is therefore set explicitly in
        // both branches below, so a recycled row never keeps an old tick.
        if (convertView == null) {
            v = inflater.inflate(R.layout.listbtname, null);
        }

        RadioButton rb = (RadioButton) v.findViewById(R.id.btradio);
        TextView textView = (TextView) v.findViewById(R.id.btname);

        if (selectedPosition == position) {
            rb.setChecked(true);
        } else {
            rb.setChecked(false);
        }
        textView.setText(btname + " (" + address + ")");

        return v;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
}

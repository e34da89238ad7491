/*
 * Keeps a request tag from its arguments and a yyyy-MM-dd formatter, and requires the host context
 * to implement DateFormatCallback. That interface has no methods. Attach and detach store and
 * clear the host reference, and onCreate reads the tag from the requestTag argument that
 * newInstance sets.
 */
package com.rallalin.ireapassistant.net;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.text.SimpleDateFormat;

public class DateFormatFragment extends BaseFragment {
    private static final String TAG = "com.rallalin.ireapassistant.net.DateFormatFragment";

    private DateFormatCallback listener;

    private String tag;

    /**
     * Built once in the constructor with the device's default locale and time zone.
     */
    private SimpleDateFormat dateFormat;

    /**
     * Declares no methods, so implementing it only satisfies the cast in onAttach.
     */
    public interface DateFormatCallback {
    }

    public DateFormatFragment() {
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    }

    public static DateFormatFragment newInstance(String tag) {
        DateFormatFragment fragment = new DateFormatFragment();
        Bundle args = new Bundle();
        args.putString("requestTag", tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "detach frame");
        listener = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d(TAG, "attach frame");
        // A host that does not implement DateFormatCallback makes this cast throw
        // ClassCastException.
        listener = (DateFormatCallback) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws if the fragment was created without arguments; a missing key yields an empty
        // string.
        tag = getArguments().getString("requestTag", "");
        Log.d(TAG, "tag=" + tag);
    }
}

package com.rallalin.ireapassistant;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.rallalin.ireapassistant.model.Action;
import com.rallalin.ireapassistant.model.Configuration;
import com.rallalin.ireapassistant.model.ErrorInfo;
import com.rallalin.ireapassistant.model.Role;
import com.rallalin.ireapassistant.model.Store;
import com.rallalin.ireapassistant.net.ActionListFragment;
import com.rallalin.ireapassistant.net.BaseActivity;
import com.rallalin.ireapassistant.net.ConfigurationFragment;
import com.rallalin.ireapassistant.net.StoreFragment;
import com.rallalin.ireapassistant.partner.CustomerActivity;
import com.rallalin.ireapassistant.sales.SalesActivity;
import com.rallalin.ireapassistant.salesorder.SalesOrderListActivity;

import java.util.List;

/**
 * The home screen after login: sales, customers and sales orders. On return to it, the store, the
 * role's actions and the configuration are loaded again so that changes on the master show.
 */
public class MainActivity extends BaseActivity implements StoreFragment.StoreCallback,
        ActionListFragment.ActionListCallback, ConfigurationFragment.ConfigurationCallbacks {

    private static final String TAG = "com.rallalin.ireapassistant.MainActivity";
    private iReapAssistant app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (iReapAssistant) getApplication();
        setContentView(R.layout.activity_main);
        findViewById(R.id.button_sales).setOnClickListener(new MainFirstClickListener(this));
        findViewById(R.id.button_customers).setOnClickListener(new MainSecondClickListener(this));
        findViewById(R.id.button_sales_orders).setOnClickListener(new MainThirdClickListener(this));
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentByTag("StoreFragment") == null) {
            fm.beginTransaction().add(StoreFragment.newInstance("StoreFragment"), "StoreFragment")
                    .add(ActionListFragment.newInstance("ActionListFragment"), "ActionListFragment")
                    .add(ConfigurationFragment.newInstance("ConfigurationFragment"), "ConfigurationFragment")
                    .commitNow();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        prepareRefreshPreLogin();
    }

    void onFirstButtonClick() {
        startActivity(new Intent(this, SalesActivity.class));
    }

    void onSecondButtonClick() {
        startActivity(new Intent(this, CustomerActivity.class));
    }

    void onThirdButtonClick() {
        startActivity(new Intent(this, SalesOrderListActivity.class));
    }

    void prepareRefreshPreLogin() {
        ((StoreFragment) getSupportFragmentManager().findFragmentByTag("StoreFragment")).findLocalStore();
    }

    private void showRefreshFailed(ErrorInfo error) {
        new AlertDialog.Builder(this)
                .setMessage(error != null && error.getCode() == 0 ? R.string.error_network : R.string.error_server)
                .setPositiveButton(R.string.text_retry, new MainDialogClickListener(this))
                .setNegativeButton(R.string.cancel, new DismissClickListener(this))
                .show();
    }

    @Override
    public void onStoreLoaded(ErrorInfo err, Store store) {
        Role role = store == null ? null : app.getCurrentUser().getRole(store);
        if (err != null || role == null) {
            showRefreshFailed(err);
            return;
        }
        app.setStore(store);
        ((ActionListFragment) getSupportFragmentManager().findFragmentByTag("ActionListFragment")).loadActions(role);
    }

    @Override
    public void onActionsLoaded(ErrorInfo errorInfo, List<Action> actions) {
        if (errorInfo != null) {
            showRefreshFailed(errorInfo);
            return;
        }
        app.setActions(actions);
        ((ConfigurationFragment) getSupportFragmentManager().findFragmentByTag("ConfigurationFragment")).fetchConfiguration();
    }

    @Override
    public void onConfigurationResult(ErrorInfo status, Configuration config) {
        if (status != null || config == null) {
            showRefreshFailed(status);
            return;
        }
        app.setConfiguration(config);
    }

    @Override
    public void onStatus(String tag) {
    }

    @Override
    public void onLoadStarted(String message) {
    }
}

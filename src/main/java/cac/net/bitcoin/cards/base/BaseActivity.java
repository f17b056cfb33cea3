/*
 * Gives activities access to App's shared tracker and to one non-cancelable progress dialog.
 * initProgressDialog must run before showProgressDialog or hideProgressDialog, since both use the
 * dialog it creates.
 */
package cac.net.bitcoin.cards.base;

import android.app.ProgressDialog;
import android.support.v7.app.AppCompatActivity;

import cac.net.bitcoin.cards.R;
import cac.net.bitcoin.cards.app.App;

import com.google.android.gms.analytics.Tracker;

public class BaseActivity extends AppCompatActivity {

    private ProgressDialog progressDialog;

    public Tracker getTracker() {
        return App.getInstance().getTracker();
    }

    protected void initProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);
    }

    protected void showProgressDialog() {
        // The isShowing checks make repeated show or hide calls harmless.
        if (!progressDialog.isShowing()) progressDialog.show();
    }

    protected void hideProgressDialog() {
        if (progressDialog.isShowing()) progressDialog.dismiss();
    }
}

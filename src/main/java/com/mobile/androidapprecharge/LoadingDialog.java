/*
 * Keeps one app-wide LoadingDialog that owns at most one ProgressDialog at a time. A screen calls
 * show before a request and dismiss when the answer or the failure arrives.
 */
package com.mobile.androidapprecharge;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingDialog
{
    private static LoadingDialog instance;
    private ProgressDialog progressDialog;

    public static LoadingDialog getInstance()
    {
        if (instance == null)
        {
            instance = new LoadingDialog();
        }
        return instance;
    }

    public void show(Context context, String title, boolean cancelable)
    {
        // The dialog is indeterminate and has only a title; it replaces any reference held before.
        progressDialog = ProgressDialog.show(context, title, null, true, cancelable);
    }

    public void hide()
    {
        // hide keeps the reference, so a later dismiss still closes the dialog; dismiss clears it,
        // so repeat calls do nothing.
        if (progressDialog != null)
        {
            progressDialog.hide();
        }
    }

    public void dismiss()
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}

/*
 * Base task that shows a "processing" ProgressDialog before background work and dismisses it when
 * the task finishes or is cancelled. Subclasses override doInBackground; as written here it does
 * nothing.
 */
package com.brilalia.cuotibang.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

public class ProgressAsynctask extends AsyncTask{

    protected ProgressDialog progressDialog;
    private Context mContext;

    public ProgressAsynctask(Context mContext){
        this.mContext = mContext;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage("正在处理...");
        progressDialog.show();
    }

    @Override
    protected void onPostExecute(Object o) {
        progressDialog.dismiss();
    }

    /**
     * Returns null and does no work; subclasses put their real work here.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        return null;
    }

    @Override
    protected void onCancelled() {
        progressDialog.dismiss();
    }
}

/*
 * Fetches radio region data on a background thread and reports it as a list of ModelRadioRegions
 * through OnRequestResponse. doInBackground calls IRadio.getRegions with a parent id and a filter,
 * and returns either the raw JSON string or the caught HttpUtilException. onPostExecute sends an
 * exception to responseFailure and a string to parseJson, which unwraps the nested "channel" field
 * and converts it with Gson. setRequestResponse must be called before the task finishes, and the
 * task itself never calls the progress-dialog methods.
 */
package com.dallazo.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dallazo.business.IRadio;
import com.dallazo.business.RadioImp;
import com.dallazo.model.ModelRadioRegions;

import i88.utility.http.HttpUtilException;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**<br/>
 * Description:获取电台地区信息,<br/>
 */
public class RadioGetRegionsTask extends BaseTask {

    private Context mContext;
    private OnRequestResponse<List<ModelRadioRegions>> requestResponse;

    public RadioGetRegionsTask(Context context) {
        mContext = context;
    }

    private ProgressDialog mProgressDialog;

    /**
     * A dialog is shown only when the context is an Activity that is not finishing; for any other
     * context nothing happens and mProgressDialog keeps its old value.
     */
    public void showProgressDialog(int pMessageResID, DialogInterface.OnCancelListener pListener) {
        if(mContext != null && mContext instanceof Activity) {
            Activity activity = (Activity)mContext;
            if(activity != null && !activity.isFinishing()) {
                mProgressDialog = new ProgressDialog(mContext);
                mProgressDialog.setMessage(mContext.getText(pMessageResID));
                mProgressDialog.setOnCancelListener(pListener);
                mProgressDialog.show();
            }
        }
    }

    /**
     * The reference is cleared after dismissing, so a second call does nothing.
     */
    public void dismissProgressDialog() {
        if(mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object... params) {
        IRadio radio = new RadioImp(mContext);
        Object result = null;
        String parentId = (String)params[0];
        String filter = (String)params[1];
        try {
            result = radio.getRegions(parentId,filter);//params[0]代表parentId
        } catch (HttpUtilException e) {
            e.printStackTrace();
            result = e;
        }
        return result;


    }

    @Override
    protected void onPostExecute(Object result) {
        // Without a listener the result is discarded, and super.onPostExecute is never reached.
        if (requestResponse == null) return;
        if (result instanceof Exception){
            requestResponse.responseFailure((Exception)result);
        }else{
            try {
                parseJson((String)result);
            } catch (JSONException e) {
                requestResponse.responseFailure(e);
                e.printStackTrace();
            }
        }
        super.onPostExecute(result);
    }

    public void setRequestResponse(OnRequestResponse<List<ModelRadioRegions>> requestResponse){
        this.requestResponse = requestResponse;
    }

    @Override
    public void parseJson(String jsonStr) throws JSONException {
        JSONObject jsonObj = new JSONObject(jsonStr);
        if (jsonObj.getString("result").equals("SUCCEED")) {
            // The region array sits in a "channel" string inside a "channel" object.
            String json = jsonObj.getJSONObject("channel").getString("channel");
            List<ModelRadioRegions> radioRegionsList = getRadioRegionsList(json);
            // If Gson yields null, neither callback fires.
            if (radioRegionsList != null){
                requestResponse.responseSuccess(radioRegionsList);
            }
        }else{
            // Here the failure callback gets null rather than an exception, so listeners must
            // handle a null argument.
            requestResponse.responseFailure(null);
        }
    }
    private List<ModelRadioRegions> getRadioRegionsList(String json) {
        Gson gson = new Gson();
        Type listType = new TypeToken<List<ModelRadioRegions>>() {
        }.getType();
        List<ModelRadioRegions> list = gson.fromJson(json, listType);
        return list;
    }



}

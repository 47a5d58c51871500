/*
 * Builds a full-screen dialog in which the user enters an old password, a new one and a
 * confirmation. It checks them locally, then posts them with the stored user id to the
 * updateprofile endpoint. onCreateDialog builds the window and calls findViews, which attaches the
 * close and submit handlers; submit calls changePassword only after every field check passes. The
 * dialog is kept in a field so the network callback can close it later. A progress message is
 * shown for the length of the request and is hidden in both the success and the error callback.
 */
package com.garretor.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garretor.R;
import com.garretor.helper.SessionManager;
import com.garretor.helper.Utils;
import com.garretor.model.UserInfo;
import com.garretor.service_manager.Constant;
import com.garretor.service_manager.ServiceManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A full-screen password dialog. The back button and outside taps do not close it; only the close
 * button or a successful change dismisses it.
 */
public class ChangePasswordDialogFragment extends DialogFragment {

    private Dialog mDialog;

    private ImageButton ib_close;
    private EditText et_old, et_new, et_confirm;
    private Button btn_submit;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        mDialog = new Dialog(getActivity());
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_change_password);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        // MATCH_PARENT in both directions makes the dialog cover the whole screen instead of
        // wrapping its content.
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

        // This replaces the white background set above, so the full-screen window is filled with
        // the black_dim colour.
        mDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(ContextCompat.getColor(getContext(), R.color.black_dim))
        );

        setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);

        // Views are looked up after setContentView above, because findViewById on the dialog
        // searches that layout.
        findViews(mDialog);


        return mDialog;

    }

    /**
     * The parameter has the same name as the field; both refer to the dialog built in
     * onCreateDialog. Every view must exist in dialog_change_password, or the listener calls
     * below fail.
     */
    private void findViews(Dialog mDialog) {

        ib_close = mDialog.findViewById(R.id.ib_close);
        et_old = mDialog.findViewById(R.id.et_old);
        et_new = mDialog.findViewById(R.id.et_new);
        et_confirm = mDialog.findViewById(R.id.et_confirm);
        btn_submit = mDialog.findViewById(R.id.btn_submit);

        ib_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String oldPassword = et_old.getText().toString();
                String newPassword = et_new.getText().toString();
                // The checks run in order and stop at the first failure, so each tap shows at most
                // one error. For example, an empty old password hides any mismatch in the
                // confirmation.
                if (TextUtils.isEmpty(oldPassword)) {
                    et_old.setError("Please enter your old password");
                } else if (TextUtils.isEmpty(newPassword)) {
                    et_new.setError("Please enter a new password");
                } else if (!newPassword.equals(et_confirm.getText().toString())) {
                    et_confirm.setError("Passwords do not match");
                } else {
                    changePassword(oldPassword, newPassword);
                }
            }
        });
    }

    /**
     * The server's msg is shown either way; only status 1 closes the dialog.
     */
    private void changePassword(String oldPassword, String newPassword) {
        // The user id comes from the profile JSON stored under "userinfo" in SessionManager, so a
        // user must already be saved there before this runs.
        UserInfo userInfo = new Gson().fromJson(SessionManager.readString(getContext(), "userinfo", ""), UserInfo.class);
        Utils.getInstanse().showProgressMessage(getActivity(), "Please wait...");
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", userInfo.data.id);
        params.put("old_password", oldPassword);
        params.put("new_password", newPassword);
        // The change goes to the updateprofile endpoint as the params map of user_id, old_password
        // and new_password.
        ServiceManager.getManager(getContext()).postStringRequest(params, Constant.updateprofile, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // Hidden first, so the progress message goes away whatever the body contains, even
                // if parsing then fails.
                Utils.getInstanse().hideProgressMessage();
                Log.e("Response", response.toString());
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    Toast.makeText(getContext(), jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                    if (jsonObject.optInt("status") == 1) {
                        mDialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.getInstanse().hideProgressMessage();
                // Failures reported through the error listener are turned into text by
                // ServiceManager.getError and shown in an alert. The dialog stays open, so the
                // user can submit again.
                String message = ServiceManager.getError(error);
                Utils.getInstanse().showAlertMessage(getContext(), message, "ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
            }
        });

    }
}

/*
 * Both buttons check the email field locally, then go through one shared post helper. It shows a
 * progress dialog, sends the form, and runs the button's own success action only when the reply's
 * status is 1. Login saves the reply, opens MainActivity and closes this screen. Forgot password
 * only opens ResetActivity on top, so back returns here. Server messages for other statuses appear
 * as a toast, and network failures as an alert with an ok button.
 */
package com.garretor.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garretor.R;
import com.garretor.helper.SessionManager;
import com.garretor.helper.Utils;
import com.garretor.service_manager.Constant;
import com.garretor.service_manager.ServiceManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs the user in with email and password, or asks the server for a password reset. A good login
 * stores the whole reply under "userinfo", which every other screen reads.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText et_email, et_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        et_email = findViewById(R.id.et_email);
        et_password = findViewById(R.id.et_password);
    }

    public void onLoginClick(View view) {
        // The email is trimmed but the password is sent exactly as typed, so leading or trailing
        // spaces in it count.
        String email = et_email.getText().toString().trim();
        String password = et_password.getText().toString();
        // Each check stops at the first empty field and puts the error on that field, so no
        // request is sent.
        if (TextUtils.isEmpty(email)) {
            et_email.setError("Please enter your email");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            et_password.setError("Please enter your password");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        post(params, Constant.login, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The raw reply string is stored unparsed; other screens parse it into UserInfo to
                // read data.id.
                SessionManager.writeString(LoginActivity.this, "userinfo", response);
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                // Finishing takes login off the back stack, so back from the home screen doesn't
                // return here.
                finish();
            }
        });
    }

    public void onForgotPasswordClick(View view) {
        String email = et_email.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            et_email.setError("Please enter your email");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        post(params, Constant.forgetPassword, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Only the server's acceptance matters here: the reply body isn't read, and this
                // screen stays open underneath.
                startActivity(new Intent(LoginActivity.this, ResetActivity.class));
            }
        });
    }

    /**
     * Status 1 hands the reply to onSuccess; any other status shows the server's msg.
     */
    private void post(HashMap<String, String> params, String url, final Response.Listener<String> onSuccess) {
        Utils.getInstanse().showProgressMessage(LoginActivity.this, "Please wait...");
        // With Volley's raw Listener type the reply arrives as Object, hence the toString calls.
        // Volley runs these callbacks on the main thread, so they can show toasts and dialogs
        // directly.
        ServiceManager.getManager(this).postStringRequest(params, url, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                Utils.getInstanse().hideProgressMessage();
                Log.e("Response", response.toString());
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    // A missing status reads as 0 with optInt and is handled like any other
                    // failure.
                    if (jsonObject.optInt("status") == 1) {
                        onSuccess.onResponse(response.toString());
                    } else {
                        Toast.makeText(LoginActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.getInstanse().hideProgressMessage();
                String message = ServiceManager.getError(error);
                Utils.getInstanse().showAlertMessage(LoginActivity.this, message, "ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
            }
        });
    }
}

/*
 * Shows a mock test's name, price, question count, duration and per-category items. It lets the
 * user check a promo code that discounts the shown price, and starts the purchase. On create it
 * reads the stored user, takes the test id from the intent and requests the test details. The
 * parsed TestDetail is kept in a field because the promo and cancel handlers reuse its base price.
 * Each server call shows a progress dialog and hides it in both listeners. It treats status 1 as
 * success and otherwise toasts the server's msg. A successful purchase reply hands its msg to the
 * payment flow, whose listener decides which screens close.
 */
package com.garretor.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.garretor.R;
import com.garretor.adapters.MockTestQuestionTypeAdapter;
import com.garretor.helper.SessionManager;
import com.garretor.helper.Utils;
import com.garretor.model.PromoDetail;
import com.garretor.model.TestDetail;
import com.garretor.model.UserInfo;
import com.garretor.payment_section.PaymentActivity;
import com.garretor.payment_section.PaymentListener;
import com.garretor.service_manager.Constant;
import com.garretor.service_manager.ServiceManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeMockTestActivity extends AppCompatActivity
{
    private RecyclerView rv_items;
    private String test_id;
    private TextView title,tv_total_ques,tv_total_time,tv_coupon_detail,tv_price;
    private EditText et_promo_code;
    private LinearLayout coupon_layout;
    /**
     * Set only after a successful detail reply. setCouponDetails and onCancelCodeClick read its
     * price, so they depend on the details having loaded first.
     */
    private TestDetail testDetail;
    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe_mock_test);
        // Needs a stored "userinfo" entry, because every request below sends userInfo.data.id.
        userInfo = new Gson().fromJson(SessionManager.readString(SubscribeMockTestActivity.this, "userinfo", ""), UserInfo.class);
        findView();
        Intent intent = getIntent();
        if (intent != null) {
            test_id = intent.getStringExtra("TEST_ID");
        }
        // Runs even when the intent has no "TEST_ID" extra, in which case test_id is null.
        getTestDetail(test_id);
    }
    /**
     * Posts test_id and user_id to the test-details endpoint. On status 1 it keeps the parsed
     * TestDetail and fills the screen through setDetails.
     */
    private void getTestDetail(String test_id) {
        Utils.getInstanse().showProgressMessage(SubscribeMockTestActivity.this, "Please wait...");
        HashMap<String, String> param = new HashMap<>();
        param.put("test_id", test_id);
        param.put("user_id", userInfo.data.id);
        ServiceManager.getManager(this).postStringRequest(param, Constant.testDetails, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                Utils.getInstanse().hideProgressMessage();
                Log.e("Response", response.toString());
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    if (jsonObject.optInt("status") == 1) {
                        testDetail = new Gson().fromJson(response.toString(), TestDetail.class);
                        setDetails(testDetail);
                    } else {
                        Toast.makeText(SubscribeMockTestActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A non-JSON reply is only logged and the screen keeps its layout defaults.
                    // The progress dialog is already hidden.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.getInstanse().hideProgressMessage();
                String message = ServiceManager.getError(error);
                Utils.getInstanse().showAlertMessage(SubscribeMockTestActivity.this, message, "ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Fills the views from the parsed reply. color_green and color_blue act as format strings that
     * wrap one value in markup, which Html.fromHtml renders. The price gets a "$" prefix and "
     * AUD" suffix. The question count and time get a second line holding their labels. Categories
     * go into a horizontal RecyclerView.
     */
    private void setDetails(TestDetail testDetail) {
        title.setText(testDetail.data.test.name);
        tv_price.setText(Html.fromHtml(String.format(getString(R.string.color_green), "$" + testDetail.data.test.price)+" AUD"));
        tv_total_ques.setText(Html.fromHtml(String.format(getString(R.string.color_green),testDetail.data.test.total_que)+"<br>"+getString(R.string.total_questions)));
        tv_total_time.setText(Html.fromHtml(String.format(getString(R.string.color_blue),testDetail.data.test.duration)+"<br>"+getString(R.string.total_time)));
        LinearLayoutManager manager=new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
        rv_items.setLayoutManager(manager);
        MockTestQuestionTypeAdapter mockTestQuestionTypeAdapter=new MockTestQuestionTypeAdapter(this,testDetail.data.category);
        rv_items.setAdapter(mockTestQuestionTypeAdapter);
    }

    /**
     * Must run before any reply arrives, since every handler writes to these views.
     */
    private void findView() {
        title = findViewById(R.id.title);
        tv_total_ques = findViewById(R.id.tv_total_ques);
        tv_total_time = findViewById(R.id.tv_total_time);
        coupon_layout = findViewById(R.id.coupon_layout);
        et_promo_code = findViewById(R.id.et_promo_code);
        tv_coupon_detail = findViewById(R.id.tv_coupon_detail);
        tv_price = findViewById(R.id.tv_price);
        rv_items = findViewById(R.id.rv_items);
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Restores the undiscounted price and clears the promo field.
     */
    public void onCancelCodeClick(View view) {
        // Emptying the field here also means a later subscribe sends an empty code rather than the
        // cancelled one.
        coupon_layout.setVisibility(View.GONE);
        et_promo_code.setText("");
        tv_price.setText(Html.fromHtml(String.format(getString(R.string.color_green), "$" + testDetail.data.test.price)+" AUD"));
    }

    /**
     * A blank or all-space entry sends nothing; it only shows an inline error and focuses the
     * field. Otherwise it posts test_id, the trimmed promo text and user_id to the promo-check
     * endpoint.
     */
    public void onApplyPromoCodeClick(View view)
    {
        if (TextUtils.isEmpty(et_promo_code.getText().toString().trim()))
        {
            et_promo_code.setError("Please enter promo code");
            et_promo_code.requestFocus();
        }
        else
        {
            Utils.getInstanse().showProgressMessage(SubscribeMockTestActivity.this, "Please wait...");
            HashMap<String, String> param = new HashMap<>();
            param.put("test_id", test_id);
            param.put("promo", et_promo_code.getText().toString().trim());
            param.put("user_id", userInfo.data.id);
            ServiceManager.getManager(this).postStringRequest(param, Constant.testPromoCheck, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    Utils.getInstanse().hideProgressMessage();
                    Log.e("Response", response.toString());
                    try {
                        JSONObject jsonObject = new JSONObject(response.toString());
                        // On status 1 the coupon is shown and the price recomputed. On any other
                        // status the price already shown stays unchanged.
                        if (jsonObject.optInt("status") == 1) {
                            PromoDetail promoDetail = new Gson().fromJson(response.toString(), PromoDetail.class);
                            setCouponDetails(promoDetail);
                        } else {
                            Toast.makeText(SubscribeMockTestActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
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
                    Utils.getInstanse().showAlertMessage(SubscribeMockTestActivity.this, message, "ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                }
            });
        }
    }

    /**
     * Shows the coupon panel with title, code and discount on three lines. It then replaces the
     * shown price with one discounted from the loaded test's base price, not from any price
     * already on screen, so applying codes twice does not compound.
     */
    private void setCouponDetails(PromoDetail promoDetail)
    {
        coupon_layout.setVisibility(View.VISIBLE);
        tv_coupon_detail.setText(promoDetail.data.coupon.title + "\n" +
                promoDetail.data.coupon.code + "\n" + "Discount % : " + promoDetail.data.coupon.discount);
        String price=getPromoPrice(testDetail.data.test.price,promoDetail.data.coupon.discount);
        tv_price.setText(Html.fromHtml(String.format(getString(R.string.color_green), "$" + price)+" AUD"));
    }

    /**
     * Both strings must be whole numbers, or Integer.parseInt throws NumberFormatException. The
     * discount is a percent applied in integer arithmetic, and the division truncates. For
     * example, price 50 and discount 15 give 15*50 = 750, then 750/100 = 7, so "43" is returned.
     * Multiplying before dividing keeps small percents: dividing 15 by 100 first would give 0 and
     * no discount.
     */
    private String getPromoPrice(String amount, String discount) {
        String perDisc = new String();
        int basPrice = Integer.parseInt(amount);
        int discountAmt = Integer.parseInt(discount);
        discountAmt = discountAmt * basPrice / 100;
        perDisc = String.valueOf(basPrice - discountAmt);
        return perDisc;
    }

    /**
     * Posts test_id, the promo field's current text as code, and user_id to the buy endpoint. No
     * check is made that the code was applied. Whatever is in the field is sent, which is an empty
     * string when it is blank or was cancelled.
     */
    public void onSubscribeClick(View view) {

            Utils.getInstanse().showProgressMessage(SubscribeMockTestActivity.this, "Please wait...");
            HashMap<String, String> param = new HashMap<>();
            param.put("test_id", test_id);
            param.put("code", et_promo_code.getText().toString().trim());
            param.put("user_id", userInfo.data.id);
            ServiceManager.getManager(this).postStringRequest(param, Constant.buynow, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    Utils.getInstanse().hideProgressMessage();
                    Log.e("Response", response.toString());
                    try {
                        JSONObject jsonObject = new JSONObject(response.toString());
                        // Status 1 starts the payment flow with the server's msg string. Each
                        // listener method receives the payment activity so it can close that
                        // screen.
                        if (jsonObject.optInt("status") == 1) {
                            PaymentActivity paymentActivity = new PaymentActivity();
                            paymentActivity.startPaymentActivity(SubscribeMockTestActivity.this, jsonObject.optString("msg"), new PaymentListener() {
                                @Override
                                public void onPayementSuccess(Activity activity) {
                                    // On success both the payment screen and this one close, and
                                    // the toast is raised with this activity as its context.
                                    activity.finish();
                                    SubscribeMockTestActivity.this.finish();
                                    Toast.makeText(SubscribeMockTestActivity.this, "You are successfully subscribed", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onPayementFailed(Activity activity) {
                                    // On failure only the payment screen closes, leaving the user
                                    // here to try again.
                                    activity.finish();
                                    Toast.makeText(SubscribeMockTestActivity.this, "Payment failure", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onPayementCancelByUser(Activity activity) {
                                    // A cancel by the user closes the payment screen without any
                                    // message.
                                    activity.finish();
                                }
                            });
                        }
                        else
                            {
                                Toast.makeText(SubscribeMockTestActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                            }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Utils.getInstanse().hideProgressMessage();
                    // Network or server errors end in a dialog with the converted message, and the
                    // user stays on this screen.
                    String message = ServiceManager.getError(error);
                    Utils.getInstanse().showAlertMessage(SubscribeMockTestActivity.this, message, "ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                }
            });
    }
}

/*
 * Sends HTTP requests through one shared Volley RequestQueue: form POSTs, a JSON POST, a GET with
 * a query string, and multipart POSTs carrying bitmaps. Callers reach an instance through
 * getManager, and each method builds a request, sets the same retry and no-cache policy and adds
 * it to the queue. Results arrive asynchronously on the given listeners. getError turns a failed
 * request's VolleyError into a message for display.
 */
package com.garretor.service_manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.garretor.helper.volleyMultipart.AppHelper;
import com.garretor.helper.volleyMultipart.VolleyMultipartRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ServiceManager 
{
	/**
	 * The queue is static and is replaced by every constructor call, so creating a second
	 * ServiceManager swaps the queue used by all instances.
	 */
	private static RequestQueue queue;
    @SuppressLint("StaticFieldLeak")
    private static ServiceManager manager;
	/**
	 * Initial socket timeout in milliseconds, shared by every request this class builds.
	 */
	private int timeout=30000;


    /**
     * Volley.newRequestQueue builds and starts a queue from the given context.
     */
    public ServiceManager(Context context)
    {
        queue= Volley.newRequestQueue(context);

    }
    /**
     * Lazily creates the single instance on the first call. Contexts passed in later calls are
     * ignored, because the existing instance is returned.
     */
    public static ServiceManager getManager(Context context)
    {
        if(manager==null)
            manager=new ServiceManager(context);
        return manager;
    }

    /**
     * Sends params as a form-encoded POST body, because Volley builds the body from getParams. The
     * raw response string goes to listener.
     */
    public void postStringRequest(final HashMap<String,String> params, String URL, Response.Listener listener, Response.ErrorListener errorListener)
    {
        StringRequest stringRequest=new StringRequest(Request.Method.POST,URL,listener,errorListener)
        {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response)
            {

                return super.parseNetworkResponse(response);
            }

            @Override
            protected Map<String,String> getParams()
            {
                return params;
            }

        };

        // One retry with backoff multiplier 1: the first attempt waits 30000 ms, and the retry
        // waits 30000 + 30000 × 1 = 60000 ms before errorListener is called.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(timeout, 1, 1f));
        // Responses are never stored in Volley's cache, so each call reaches the network.
        stringRequest.setShouldCache(false);
        queue.add(stringRequest);
    }

    /**
     * Builds the same request as postStringRequest. Neither method overrides getHeaders, so both
     * send Volley's default headers.
     */
    public void postStringRequestNoHeader(final HashMap<String,String> params, String URL, Response.Listener listener, Response.ErrorListener errorListener)
    {
        StringRequest stringRequest=new StringRequest(Request.Method.POST,URL,listener,errorListener)
        {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response)
            {

                return super.parseNetworkResponse(response);
            }

            @Override
            protected Map<String,String> getParams()
            {
                return params;
            }

        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(timeout, 1, 1f));
        stringRequest.setShouldCache(false);
        queue.add(stringRequest);
    }

    /**
     * Sends params as a JSON object body built from the map; the reply is parsed into a JSONObject
     * for listener. A reply that is not valid JSON reaches errorListener as a ParseError.
     */
    public void postJsonRequest(final HashMap<String,String> params, String URL, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener){
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST,URL, new JSONObject(params),
                listener,errorListener)
        {
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response)
            {
                return super.parseNetworkResponse(response);
            }

            @Override
            protected Map<String,String> getParams()
            {
                return params;
            }

        };
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(timeout, 1, 1f));
        jsonRequest.setShouldCache(false);
        queue.add(jsonRequest);
    }

    /**
     * Sends a GET whose parameters travel in the URL rather than a body; the reply is passed to
     * listener as a string.
     */
    public void getRequest(final HashMap<String,String> params, final String URL, Response.Listener<String> listener,
                                  Response.ErrorListener errorListener)
    {
        StringRequest strRes=new StringRequest( Request.Method.GET,URL,listener,errorListener)
        {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response)
            {
                return super.parseNetworkResponse(response);
            }
            // Volley reads the target address through getUrl, so this override is how params reach
            // the request. Each call rebuilds the string from the current map contents.
            @Override
            public String getUrl()
            {
                // appends the params as an encoded query string
                int entryNumber=1;
                // entryNumber counts entries so that only the first pair gets "?", which assumes URL
                // carries no query yet. For example, {id=5, q=a b} yields URL?id=5&q=a+b, with
                // HashMap order deciding which pair comes first.
                StringBuilder fullUrl = new StringBuilder(URL);
                for (Map.Entry<String, String> entry : params.entrySet())
                {
                    try
                    {
                        String key = URLEncoder.encode(entry.getKey(), "UTF-8");
                        String value = URLEncoder.encode(entry.getValue(), "UTF-8");
                        if(entryNumber==1)
                        {
                            fullUrl.append("?" + key + "=" + value);
                        }
                        else
                        {
                            fullUrl.append("&" + key + "=" + value);
                        }

                    }

                    catch (UnsupportedEncodingException e) {
                        // UTF-8 is a charset every Java runtime must support, so this branch is
                        // not expected to run. If it did, that pair would be left out of the URL.
                        e.printStackTrace();
                    }

                    entryNumber++;
                }
                return fullUrl.toString();
            }
        };
        strRes.setRetryPolicy(new DefaultRetryPolicy(timeout, 1, 1f));
        strRes.setShouldCache(false);
        queue.add(strRes);
    }


    /**
     * Sends params as text parts plus at most one image part named by key. When bitmap is null,
     * only the text fields are sent.
     */
    public void postStringMultiPart(final HashMap<String,String> params,final String URL,final String key,final Bitmap bitmap, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener)
    {
        VolleyMultipartRequest multipartRequest=new VolleyMultipartRequest(Request.Method.POST,URL,listener,errorListener)
        {
            @Override
            protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response)
            {
                return super.parseNetworkResponse(response);
            }

            @Override
            protected Map<String,String> getParams()
            {
                return params;
            }
            @Override
            protected Map<String,DataPart> getByteData()
            {
                Map<String,DataPart> hashmap=new HashMap<String,DataPart>();
                if(bitmap!=null) {
                    // The file name is always profileImage.jpg. The bytes come from
                    // AppHelper.getFileDataFromDrawable and are labelled image/jpeg.
                    hashmap.put(key, new DataPart("profileImage.jpg", AppHelper.getFileDataFromDrawable(bitmap), "image/jpeg"));
                }
                return hashmap;
            }

        };
        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(timeout, 1, 1f));
        multipartRequest.setShouldCache(false);
        queue.add(multipartRequest);
    }

    /**
     * Sends params plus one image part per bitmap, keyed images[0], images[1] and so on in list
     * order. bitmaplist must not be null.
     */
    public void postStringMultiPartMultipleImageVideo(final HashMap<String,String> params,
                                                      final String URL,
                                                      final ArrayList<Bitmap> bitmaplist,
                                                      Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener)
    {
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST,URL,listener,errorListener) {
            @Override
            protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
                return super.parseNetworkResponse(response);
            }

            @Override
            protected Map<String,String> getParams()
            {
                return params;
            }
            @Override
            protected Map<String,DataPart> getByteData()
            {
                Map<String,DataPart> hashmap=new HashMap<String,DataPart>();
                // An empty list yields no file parts, so only the text fields go out.
                if(bitmaplist.size()!=0)
                {
                    for (int a = 0; a < bitmaplist.size(); a++) {
                        // The index sets both the part key and the file name; for example, the
                        // third bitmap is sent as images[2] with file name 2_image.jpg.
                        hashmap.put("images["+a+"]", new DataPart(a + "_image" + ".jpg", AppHelper.getFileDataFromDrawable(bitmaplist.get(a)), "image/jpeg"));

                    }
                }
                return hashmap;
            }
        };

        multipartRequest.setRetryPolicy(new DefaultRetryPolicy(timeout, 1, 1f));
        multipartRequest.setShouldCache(false);
        queue.add(multipartRequest);
    }

    /**
     * Maps a VolleyError subclass to a fixed user-facing message. The checks run in order and the
     * first match wins; in Volley, NoConnectionError extends NetworkError, so it gets its message
     * from the first test.
     */
    public static String getError(VolleyError error)
    {
        String errorMsg=null;
        if(error instanceof NetworkError)
            errorMsg="Cannot connect to Internet...Please check your connection!";
        else if(error instanceof ServerError)
            errorMsg="The server could not be found. Please try again after some time!!";
        else if( error instanceof AuthFailureError )
            errorMsg="Cannot connect to Internet...Please check your connection!";
        else if( error instanceof ParseError )
            errorMsg="Parsing error! Please try again after some time!!";
        else if( error instanceof NoConnectionError )
            errorMsg="Cannot connect to Internet...Please check your connection!";
        else if( error instanceof TimeoutError )
            errorMsg="Connection TimeOut! Please check your internet connection.";
        // Errors of any other type fall back to the error's own message, which may itself be null.
        if(errorMsg==null)
        {
            errorMsg=error.getMessage();
        }
        return errorMsg;
    }
}

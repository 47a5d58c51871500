/*
 * Gson model of the server's reply to an answer submission: status, msg and data.next.
 */
package com.garretor.questions_module.modal;

import com.google.gson.annotations.SerializedName;

public class AnswerObj {

    @SerializedName("msg")
    public String msg;

    @SerializedName("data")
    public Data data;

    @SerializedName("status")
    public int status;


    public class Data {
        @SerializedName("next")
        public String next;

    }
}

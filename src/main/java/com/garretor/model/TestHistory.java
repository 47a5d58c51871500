/*
 * Gson target for a reply whose data holds a user and a list of TestItem entries, each with a
 * nested Details block. Every value except the top-level status is a String, so timers, times and
 * counts must be parsed by the caller. A TestItem is what
 * OnHistoryItemClickListener.onContinueClick receives.
 */
package com.garretor.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TestHistory {

    @SerializedName("msg")
    public String msg;

    @SerializedName("data")
    public Data data;

    @SerializedName("status")
    public int status;

    /**
     * Carries the same keys as TestList.TestlistItem, state and question_number included, but is a
     * separate non-static class.
     */
    public class Details implements Serializable {

        @SerializedName("discount")
        public String discount;

        @SerializedName("duration")
        public String duration;

        @SerializedName("question_number")
        public String question_number;

        @SerializedName("description")
        public String description;

        @SerializedName("price")
        public String price;

        @SerializedName("image")
        public String image;

        @SerializedName("id")
        public String id;

        @SerializedName("created_at")
        public String createdAt;

        @SerializedName("name")
        public String name;

        @SerializedName("short_desc")
        public String shortDesc;

        @SerializedName("state")
        public String state;
    }

    /**
     * Same keys as HistoryDetails.User but a distinct type, so the two cannot be assigned to each
     * other.
     */
    public class User {

        @SerializedName("password")
        public String password;

        @SerializedName("created_at")
        public String createdAt;

        @SerializedName("act_token")
        public String actToken;

        @SerializedName("mobile")
        public String mobile;

        @SerializedName("social")
        public String social;

        @SerializedName("email")
        public String email;

        @SerializedName("id")
        public String id;

        @SerializedName("status")
        public String status;

        /**
         * Object, so any JSON shape is accepted; check the runtime type before use.
         */
        @SerializedName("token")
        public Object token;

        @SerializedName("name")
        public String name;

        @SerializedName("course")
        public String course;

        @SerializedName("subscription")
        public String subscription;

        @SerializedName("image")
        public String image;

        @SerializedName("ptestatus")
        public String ptestatus;

        @SerializedName("score")
        public String score;
    }

    /**
     * One entry of data.test; id and test_id are separate keys, and the listener's report and
     * analysis callbacks take only a String id.
     */
    public class TestItem {

        @SerializedName("purchase_status")
        public String purchaseStatus;

        @SerializedName("test_id")
        public String testId;

        @SerializedName("purchase_token")
        public String purchaseToken;

        @SerializedName("completed_statut")
        public String completedStatut;

        @SerializedName("test_time")
        public String testTime;

        @SerializedName("test_question_number")
        public String testQuestionNumber;

        @SerializedName("user_id")
        public String userId;

        @SerializedName("details")
        public Details details;

        @SerializedName("id")
        public String id;

        @SerializedName("promo")
        public String promo;

        @SerializedName("buy_date")
        public String buyDate;

        /**
         * This and the time and timer fields below are raw Strings with no unit or format
         * enforced, so parse them before any arithmetic.
         */
        @SerializedName("time_defference")
        public String timeDefference;

        @SerializedName("listening_section_timer")
        public String listeningSectionTimer;

        @SerializedName("reading_section_timer")
        public String readingSectionTimer;

        @SerializedName("speaking_section_timer")
        public String speakingSectionTimer;

        @SerializedName("terminat_time")
        public String terminatTime;

        @SerializedName("start_time")
        public String startTime;
    }

    public class Data {

        /**
         * Null when the key is absent and empty for [], so check for null before iterating.
         */
        @SerializedName("test")
        public List<TestItem> test;

        @SerializedName("user")
        public User user;
    }
}

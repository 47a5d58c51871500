/*
 * Gson model of one question response: data holds a list of question items, a list of answer
 * options and two count strings. It is Serializable so it can travel in a Bundle. Every nested
 * class is Serializable too, because Data and MockqestionItem are inner classes that are
 * serialized along with their enclosing instance.
 */
package com.garretor.questions_module.modal;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SingleQuesObj implements Serializable{

    @SerializedName("msg")
    public String msg;

    @SerializedName("data")
    public Data data;

    @SerializedName("status")
    public int status;


    public class Data implements Serializable{

        @SerializedName("mockqestion")
        public List<MockqestionItem> mockqestion;

        @SerializedName("row")
        public String row;

        @SerializedName("allcount")
        public String allcount;

        @SerializedName("option")
        public List<OptionItem> option;
    }


    public class MockqestionItem implements Serializable{
        @SerializedName("answer_type")
        public String answer_type;

        @SerializedName("short_title")
        public String shortTitle;

        @SerializedName("description")
        public String description;

        @SerializedName("answer")
        public String answer;

        @SerializedName("image")
        public String image;

        @SerializedName("question")
        public String question;

        @SerializedName("id")
        public String id;

        @SerializedName("sub_category_name")
        public String sub_category_name;

        @SerializedName("wait_time")
        public int wait_time;

        @SerializedName("question_number")
        public int question_number;

        @SerializedName("category_name")
        public String category_name;

        @SerializedName("question_id")
        public String question_id;

        @SerializedName("audio")
        public String audio;

        @SerializedName("response_time")
        public int response_time;

        @SerializedName("total_question")
        public int total_question;

        @SerializedName("total_time_remaining")
        public String total_time_remaining;

        @SerializedName("test_id")
        public String  testId ;

        @SerializedName("category_id")
        public String categoryId;


        public String correct_answer;
        public String your_answer;
        public ArrayList<String> original_answerlist;
        public ArrayList<String> your_answerlist;
    }

    /**
     * Static, unlike its siblings, so it can be built with its own constructor outside a
     * SingleQuesObj.
     */
    public static class OptionItem implements Serializable {

        /**
         * The reading fragments treat a value of "1", matched case-insensitively, as the correct
         * option, and parse id as an int to use as a view id.
         */
        @SerializedName("correct")
        public String correct;

        @SerializedName("id")
        public String id;

        @SerializedName("options")
        public String options;

        @SerializedName("sequence")
        public String sequence;

        public OptionItem(String id, String options, String correct, String sequence) {
            this.id = id;
            this.options = options;
            this.correct = correct;
            this.sequence = sequence;
        }

        /**
         * String conversion, as adapters use, shows the option text.
         */
        @Override
        public String toString() {
            return options;
        }
    }

}

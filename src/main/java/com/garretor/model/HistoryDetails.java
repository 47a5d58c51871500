/*
 * Gson target for a JSON reply shaped as msg, data and status, where data holds one user plus four
 * lists of per-question result rows. Gson matches each field to the key in its @SerializedName, so
 * renaming a Java field is harmless but editing an annotation string breaks the mapping. Keys
 * missing from the reply leave fields null, 0 or false. Nearly every value, numbers and dates
 * included, is kept as a String for the caller to parse. The four row classes share the same keys
 * and differ only in how option is typed.
 */
package com.garretor.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HistoryDetails{

	@SerializedName("msg")
	public String msg;

	@SerializedName("data")
	public Data data;

	/**
	 * Typed int, unlike User.status, so the value must be numeric or Gson throws; when absent it
	 * reads 0.
	 */
	@SerializedName("status")
	public int status;

	/**
	 * Non-static inner class, so building one directly in Java needs an enclosing instance, as in
	 * outer.new User().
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
		 * Declared as Object so any JSON shape, null included, is accepted; Gson fills it with a
		 * generic string, number, map or list, and callers must check the runtime type before use.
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
	 * One choice inside a row's option list; correct and sequence are Strings, so ordering by
	 * sequence as text puts "10" before "2" unless it is parsed first.
	 */
	public class OptionItem{

		@SerializedName("options")
		public String options;

		@SerializedName("id")
		public String id;

		@SerializedName("correct")
		public String correct;

		@SerializedName("sequence")
		public String sequence;
	}

	/**
	 * Row of the speaking list, with the same keys as the reading, listening and writing rows
	 * except that option is a boolean here.
	 */
	public class ResultDataSpeakingItem{

		@SerializedName("question_orignal_desc")
		public String questionOrignalDesc;

		@SerializedName("grammar")
		public String grammar;

		@SerializedName("writing_section")
		public String writingSection;

		@SerializedName("reading_section")
		public String readingSection;

		@SerializedName("word_count")
		public String wordCount;

		@SerializedName("spelling")
		public String spelling;

		@SerializedName("pronunciation")
		public String pronunciation;

		@SerializedName("speakinig_section")
		public String speakinigSection;

		/**
		 * Must be a JSON boolean: an array under "option" in a speaking row makes Gson throw, and
		 * the whole HistoryDetails fails to load.
		 */
		@SerializedName("option")
		public boolean option;

		@SerializedName("question_desc")
		public String questionDesc;

		/**
		 * Raw text from the server; no date format is parsed or checked here.
		 */
		@SerializedName("date")
		public String date;

		@SerializedName("buy_id")
		public String buyId;

		@SerializedName("form")
		public String form;

		@SerializedName("section")
		public String section;

		/**
		 * Marks and the skill fields such as grammar, fluency and the section values are Strings,
		 * so "4" joined with "5" gives "45", not 9, unless parsed first.
		 */
		@SerializedName("marks")
		public String marks;

		@SerializedName("fluency")
		public String fluency;

		@SerializedName("question_audio")
		public String questionAudio;

		@SerializedName("question_id")
		public String questionId;

		@SerializedName("test_id")
		public String testId;

		@SerializedName("audio_length")
		public String audioLength;

		@SerializedName("listening_section")
		public String listeningSection;

		@SerializedName("id")
		public String id;

		@SerializedName("user_id")
		public String userId;

		@SerializedName("context")
		public String context;

		@SerializedName("question_type")
		public String questionType;

		@SerializedName("context1")
		public String context1;
	}

	/**
	 * Each list is null when its key is absent but empty for [], so check for null before
	 * iterating.
	 */
	public class Data{

		@SerializedName("result_data_speaking")
		public List<ResultDataSpeakingItem> resultDataSpeaking;

		@SerializedName("result_data_reading")
		public List<ResultDataReadingItem> resultDataReading;

		@SerializedName("result_data_listening")
		public List<ResultDataListeningItem> resultDataListening;

		@SerializedName("result_data_writing")
		public List<ResultDataWritingItem> resultDataWriting;

		@SerializedName("user")
		public User user;
	}

	/**
	 * Row of the reading list; option is a List of OptionItem, null when the key is absent.
	 */
	public class ResultDataReadingItem{

		@SerializedName("question_orignal_desc")
		public String questionOrignalDesc;

		@SerializedName("grammar")
		public String grammar;

		@SerializedName("writing_section")
		public String writingSection;

		@SerializedName("reading_section")
		public String readingSection;

		@SerializedName("word_count")
		public String wordCount;

		@SerializedName("spelling")
		public String spelling;

		@SerializedName("pronunciation")
		public String pronunciation;

		@SerializedName("speakinig_section")
		public String speakinigSection;

		@SerializedName("option")
		public List<OptionItem> option;

		@SerializedName("question_desc")
		public String questionDesc;

		@SerializedName("date")
		public String date;

		@SerializedName("buy_id")
		public String buyId;

		@SerializedName("form")
		public String form;

		@SerializedName("section")
		public String section;

		@SerializedName("marks")
		public String marks;

		@SerializedName("fluency")
		public String fluency;

		@SerializedName("question_audio")
		public String questionAudio;

		@SerializedName("question_id")
		public String questionId;

		@SerializedName("test_id")
		public String testId;

		@SerializedName("audio_length")
		public String audioLength;

		@SerializedName("listening_section")
		public String listeningSection;

		@SerializedName("id")
		public String id;

		@SerializedName("user_id")
		public String userId;

		@SerializedName("context")
		public String context;

		@SerializedName("question_type")
		public String questionType;

		@SerializedName("context1")
		public String context1;
	}

	/**
	 * Row of the listening list, matching the reading row field for field; a key added to one row
	 * class is not picked up by the others.
	 */
	public class ResultDataListeningItem{

		@SerializedName("question_orignal_desc")
		public String questionOrignalDesc;

		@SerializedName("grammar")
		public String grammar;

		@SerializedName("writing_section")
		public String writingSection;

		@SerializedName("reading_section")
		public String readingSection;

		@SerializedName("word_count")
		public String wordCount;

		@SerializedName("spelling")
		public String spelling;

		@SerializedName("pronunciation")
		public String pronunciation;

		@SerializedName("speakinig_section")
		public String speakinigSection;

		@SerializedName("option")
		public List<OptionItem> option;

		@SerializedName("question_desc")
		public String questionDesc;

		@SerializedName("date")
		public String date;

		@SerializedName("buy_id")
		public String buyId;

		@SerializedName("form")
		public String form;

		@SerializedName("section")
		public String section;

		@SerializedName("marks")
		public String marks;

		@SerializedName("fluency")
		public String fluency;

		@SerializedName("question_audio")
		public String questionAudio;

		@SerializedName("question_id")
		public String questionId;

		@SerializedName("test_id")
		public String testId;

		@SerializedName("audio_length")
		public String audioLength;

		@SerializedName("listening_section")
		public String listeningSection;

		@SerializedName("id")
		public String id;

		@SerializedName("user_id")
		public String userId;

		@SerializedName("context")
		public String context;

		@SerializedName("question_type")
		public String questionType;

		@SerializedName("context1")
		public String context1;
	}

	/**
	 * Row of the writing list, again with option as a list, so a boolean under that key, as
	 * speaking rows carry, would make parsing fail.
	 */
	public class ResultDataWritingItem{

		@SerializedName("question_orignal_desc")
		public String questionOrignalDesc;

		@SerializedName("grammar")
		public String grammar;

		@SerializedName("writing_section")
		public String writingSection;

		@SerializedName("reading_section")
		public String readingSection;

		@SerializedName("word_count")
		public String wordCount;

		@SerializedName("spelling")
		public String spelling;

		@SerializedName("pronunciation")
		public String pronunciation;

		@SerializedName("speakinig_section")
		public String speakinigSection;

		@SerializedName("option")
		public List<OptionItem> option;

		@SerializedName("question_desc")
		public String questionDesc;

		@SerializedName("date")
		public String date;

		@SerializedName("buy_id")
		public String buyId;

		@SerializedName("form")
		public String form;

		@SerializedName("section")
		public String section;

		@SerializedName("marks")
		public String marks;

		@SerializedName("fluency")
		public String fluency;

		@SerializedName("question_audio")
		public String questionAudio;

		@SerializedName("question_id")
		public String questionId;

		@SerializedName("test_id")
		public String testId;

		@SerializedName("audio_length")
		public String audioLength;

		@SerializedName("listening_section")
		public String listeningSection;

		@SerializedName("id")
		public String id;

		@SerializedName("user_id")
		public String userId;

		@SerializedName("context")
		public String context;

		@SerializedName("question_type")
		public String questionType;

		@SerializedName("context1")
		public String context1;
	}
}

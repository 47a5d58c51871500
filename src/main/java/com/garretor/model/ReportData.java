/*
 * Gson target for a score report that is also Parcelable. Only msg and status cross a Parcel:
 * writeToParcel writes them and the Parcel constructor reads them back in the same order. Data is
 * never written, so a copy rebuilt from a Parcel has data null.
 */
package com.garretor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ReportData implements Parcelable {

	@SerializedName("msg")
	public String msg;

	@SerializedName("data")
	public Data data;

	@SerializedName("status")
	public int status;

	/**
	 * Reads a String then an int, matching the write order; swapping either side misreads both
	 * values. As the only declared constructor, it leaves the class with no no-arg constructor.
	 */
	protected ReportData(Parcel in) {
		msg = in.readString();
		status = in.readInt();
	}

	/**
	 * Static field that Android's Parcel machinery looks up by name to rebuild instances.
	 */
	public static final Creator<ReportData> CREATOR = new Creator<ReportData>() {
		@Override
		public ReportData createFromParcel(Parcel in) {
			return new ReportData(in);
		}

		@Override
		public ReportData[] newArray(int size) {
			// Returns an array of the requested size filled with nulls.
			return new ReportData[size];
		}
	};

	@Override
	public int describeContents() {
		// 0 means the parcel holds no special objects such as file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(msg);
		dest.writeInt(status);
	}

	public class Data{

		@SerializedName("score_pronunciation")
		public double scorePronunciation;

		/**
		 * An int while the other scores are doubles, so a fractional value such as 2.5 makes Gson
		 * throw.
		 */
		@SerializedName("score_form")
		public int scoreForm;

		@SerializedName("score_listening_section")
		public double scoreListeningSection;

		@SerializedName("score_spelling")
		public double scoreSpelling;

		@SerializedName("score_reading_section")
		public double scoreReadingSection;

		@SerializedName("score_grammar")
		public double scoreGrammar;

		@SerializedName("score_vocab")
		public double scoreVocab;

		@SerializedName("score_fluency")
		public double scoreFluency;

		@SerializedName("score_writing_section")
		public double scoreWritingSection;

		@SerializedName("score_speakinig_section")
		public double scoreSpeakinigSection;
	}
}

/*
 * Gson model of a category tree: data holds a list of categories, each with an id, a parent and a
 * list of subcategories. It is Parcelable, but the parcel carries only msg and status, so data is
 * null after unparcelling.
 */
package com.garretor.questions_module.modal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PracticeSet implements Parcelable {
    @SerializedName("msg")
    public String msg;

    @SerializedName("data")
    public Data data;

    @SerializedName("status")
    public int status;

    /**
     * Reads fields in the order writeToParcel writes them, msg then status, so the two methods
     * must change together.
     */
    protected PracticeSet(Parcel in) {
        msg = in.readString();
        status = in.readInt();
    }

    public static final Creator<PracticeSet> CREATOR = new Creator<PracticeSet>() {
        @Override
        public PracticeSet createFromParcel(Parcel in) {
            return new PracticeSet(in);
        }

        @Override
        public PracticeSet[] newArray(int size) {
            return new PracticeSet[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msg);
        dest.writeInt(status);
    }

    /**
     * Subcategories carry the same id, category and parent fields but have no further nesting.
     */
    public class CategoryItem{

        @SerializedName("subcategory")
        public List<SubcategoryItem> subcategory;

        @SerializedName("category")
        public String category;

        @SerializedName("id")
        public String id;

        @SerializedName("parent")
        public String parent;

    }

    public class Data{

        @SerializedName("category")
        public List<CategoryItem> category;
    }

    public class SubcategoryItem{

        @SerializedName("category")
        public String category;

        @SerializedName("id")
        public String id;

        @SerializedName("parent")
        public String parent;
    }
}

package com.vellator.myvnlfree;

import android.os.Parcel;
import android.os.Parcelable;

public class WordEntry implements Parcelable {
    public String word;
    public long id;
    public int storeType;
    public WordEntry(String _word, long _id, int _storeType){
        word = _word;
        id = _id;
        storeType = _storeType;
    }
    /**
     * Fields are read in the same order writeToParcel writes them: word, id, storeType. Changing
     * one order without the other mixes up the values.
     */
    public WordEntry(Parcel in) {
        word = in.readString();
        id = in.readLong();
        storeType = in.readInt();
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(word);
        dest.writeLong(id);
        dest.writeInt(storeType);
    }
    public static final Parcelable.Creator<WordEntry> CREATOR = new Parcelable.Creator<WordEntry>() {
        public WordEntry createFromParcel(Parcel in) {
            return new WordEntry(in);
        }
        public WordEntry[] newArray(int size) {
            return new WordEntry[size];
        }
    };
}

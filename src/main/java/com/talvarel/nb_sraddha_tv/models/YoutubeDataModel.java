/*
 * Holds six video fields, each defaulting to an empty string, and moves between activities as a
 * Parcelable. The Parcel constructor and writeToParcel must read and write the same fields in the
 * same order, because a Parcel carries no field names. CREATOR is the entry point Android uses to
 * rebuild an instance from a Parcel.
 */
package com.talvarel.nb_sraddha_tv.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One video as the YouTube parsers read it; travels between screens as a Parcelable extra.
 */
public class YoutubeDataModel implements Parcelable {
    /**
     * The empty defaults mean a field that was never set reads as an empty string, not null,
     * through its getter.
     */
    private String title = "";
    private String description = "";
    private String publishedAt = "";
    private String thumbnail = "";
    private String video_id = "";
    private String playListID = "";

    public YoutubeDataModel() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: title, description, publishedAt, thumbnail,
     * video_id, playListID. Swapping two lines would silently put one field's text into another.
     */
    protected YoutubeDataModel(Parcel in) {
        title = in.readString();
        description = in.readString();
        publishedAt = in.readString();
        thumbnail = in.readString();
        video_id = in.readString();
        playListID = in.readString();
    }

    public static final Creator<YoutubeDataModel> CREATOR = new Creator<YoutubeDataModel>() {
        @Override
        public YoutubeDataModel createFromParcel(Parcel in) {
            return new YoutubeDataModel(in);
        }

        @Override
        public YoutubeDataModel[] newArray(int size) {
            return new YoutubeDataModel[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPublishedAt() {
        return publishedAt;
    }

    public void setPublishedAt(String publishedAt) {
        this.publishedAt = publishedAt;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getVideo_id() {
        return video_id;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public void setPlayListID(String playListID) {
        this.playListID = playListID;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(publishedAt);
        dest.writeString(thumbnail);
        dest.writeString(video_id);
        dest.writeString(playListID);
    }
}

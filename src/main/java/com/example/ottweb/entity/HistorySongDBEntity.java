/*
 * Row class for the play history: LitePal maps each non-static field to a column and saves,
 * queries and deletes through the DataSupport methods, so renaming a field changes its column.
 */
package com.example.ottweb.entity;

import org.litepal.crud.DataSupport;

/**
 * A played song, stored through LitePal (table from the fields below). playTime is the start time
 * in milliseconds; VideoPlayActivity keeps one row per code.
 */
public class HistorySongDBEntity extends DataSupport {

    /**
     * Only a getter: LitePal assigns the id when the row is first saved.
     */
    private int id;
    private String songID;
    private String code;
    private String singer;
    private String songName;
    /**
     * Epoch milliseconds, e.g. from System.currentTimeMillis(), so a larger value means a later
     * play.
     */
    private long playTime;

    public int getId() {
        return id;
    }

    public String getSongID() {
        return songID;
    }

    public void setSongID(String songID) {
        this.songID = songID;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public long getPlayTime() {
        return playTime;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
    }
}

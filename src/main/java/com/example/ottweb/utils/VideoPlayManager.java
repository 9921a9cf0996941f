/*
 * Keeps a process-wide singleton play list of SongInfo in which index 0 is the current song unless
 * mRandomIndex points elsewhere. Callers add, remove, reorder and page through the list, and
 * playNext moves the finished song to the end, because getPlayModel always selects full-list
 * looping. Most methods synchronize on the lock field, but getSongList returns the live list
 * itself.
 */
package com.example.ottweb.utils;

import android.text.TextUtils;
import android.widget.Toast;

import com.example.ottweb.OttApplication;
import com.example.ottweb.entity.SongInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Manager of the current song play list.
 */

public class VideoPlayManager {

    private static VideoPlayManager mInstance;
    private List<SongInfo> mSongList;/*当前播放列表*/
    /**
     * -1 means index 0 is current; only the random branch of playNext sets another value, and
     * every playNext resets it first.
     */
    private int mRandomIndex;

    private final String lock = "lock";

    public static VideoPlayManager getInstance() {
        if (mInstance == null) {
            synchronized (VideoPlayManager.class) {
                if (mInstance == null) {
                    mInstance = new VideoPlayManager();
                }
            }
        }
        return mInstance;
    }



    public void clearPlayingList(boolean StayCurPlay){
        synchronized (lock) {
            // With StayCurPlay only element 0 survives, even if mRandomIndex points elsewhere.
            if (StayCurPlay&& !mSongList.isEmpty()) { //保留当前播放，其他的歌曲删除
                SongInfo curPlay = mSongList.get(0);
                mSongList.clear();
                mSongList.add(curPlay);
            } else {
                mSongList.clear();
            }
        }
    }

    public boolean containsCode(String code){
        synchronized (lock) {
            // Matches on the code field rather than on SongInfo.equals; an empty code never
            // matches.
            if (TextUtils.isEmpty(code)||mSongList.isEmpty()) return false;
            for (SongInfo songInfo : mSongList){
                if (code.equals(songInfo.code))
                    return true;
            }
            return false;
        }
    }


    private VideoPlayManager() {
        mSongList = new ArrayList<>();
        mRandomIndex = -1;
    }

    public boolean addPlaySong(SongInfo songInfo) {
        // The unlocked check is repeated inside the lock, because another thread may add the same
        // song in between; duplicates are judged by SongInfo.equals.
        if (songInfo == null||mSongList.contains(songInfo)){
            return false;
        }
        synchronized (lock) {
            if (mSongList.contains(songInfo)){ /*已存在,暂不插入,同时防止多线程操作同一数据*/
                return false;
            }else {
                mSongList.add(songInfo);
                return true;
            }
        }
    }

    public void addPlayList(List<SongInfo> songlist) {
        if (songlist == null || songlist.isEmpty())
            return;
        synchronized (lock) {
            // Removing existing equal entries first moves re-added songs instead of duplicating
            // them: [A,B,C] plus [C,D] gives [C,D,A,B].
            for (SongInfo songInfo:songlist){
                if (songInfo!=null)
                    mSongList.remove(songInfo);
            }
            mSongList.addAll(0,songlist);
        }
    }


    public SongInfo getPlayingSong() {
        synchronized (lock) {
            if (!mSongList.isEmpty()) {
                if (mRandomIndex != -1)
                    return mSongList.get(mRandomIndex);
                else
                    return mSongList.get(0);
            } else
                return null;
        }
    }

    public void playNext() {
        synchronized (lock) {
            // getPlayingSong takes the same lock again, which Java's reentrant monitors allow.
            SongInfo curSong = getPlayingSong();
            mRandomIndex = -1;
            // getPlayModel always returns MODEL_ALL_CIRCLE, so only the first case runs: [A,B,C]
            // becomes [B,C,A]. On an empty list curSong is null, and both calls do nothing.
            switch (getPlayModel()) {
                case PLAY_MODEL.MODEL_ALL_CIRCLE:
                    mSongList.remove(curSong);
                    addPlaySong(curSong);
                    break;
                case PLAY_MODEL.MODEL_NO_CIRCLE:
                    mSongList.remove(curSong);
                    break;
                case PLAY_MODEL.MODEL_RANDOM:
                    mRandomIndex = (int) Math.round(Math.random() * mSongList.size());
                    break;
            }
        }
    }

    /**
     * 置顶播放
     * @param songInfo
     */
    public void topSong(SongInfo songInfo){
        if (songInfo==null)
            return;
        synchronized (lock){
            int pos=mSongList.indexOf(songInfo);
            if (pos>=0){//存在于播放列表
                songInfo=mSongList.get(pos);//取播放列表中的实例
                // Otherwise the song goes to index 1 so it plays right after the current one:
                // topSong(D) on [A,B,C,D] gives [A,D,B,C].
                if (songInfo.code.equals(getPlayingSong().code))/*正在播放的歌曲已位于置顶*/
                    return;
                mSongList.remove(songInfo);
                if (mSongList.isEmpty()) {
                    mSongList.add(0, songInfo);/*不存在其他歌曲*/
                } else {
                    mSongList.add(1, songInfo);
                }
            }
        }
    }

    public void firstSong(SongInfo songInfo){
        synchronized (lock){
            int pos=mSongList.indexOf(songInfo);
            if (pos>=0){
                // Moving the list's own instance to index 0 makes it the playing song while
                // mRandomIndex is -1.
                songInfo=mSongList.get(pos);//获得播放列表中的实例
                mSongList.remove(songInfo);
                mSongList.add(0,songInfo);
            }
        }
    }

    public void delSong(SongInfo songInfo){
        synchronized (lock) {
            mSongList.remove(songInfo);
        }
    }
    public void delSong(SongInfo songInfo,boolean checkPlaying){
        synchronized (lock) {
            // With checkPlaying set, the playing song is kept and a toast explains why; any other
            // song is removed.
            if(!checkPlaying||!VideoPlayManager.getInstance().getPlayingSong().equals(songInfo)) {
                mSongList.remove(songInfo);
            }else {
                Toast.makeText(OttApplication.getContext(), "该歌曲正在播放，不能删除", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns the live list, so callers reading or changing it bypass the lock.
     */
    public List<SongInfo> getSongList() {
        return mSongList;
    }


    public List<SongInfo> getSongsFromPage(int startIndex,int perCount){
        synchronized (lock) {
            int endIndex;
            // perCount 0 copies the whole list; otherwise the end is capped at the size, so size
            // 25, start 20, perCount 10 copies items 20 to 24.
            if (perCount == 0) {
                return new ArrayList<>(mSongList);
            } else {
                endIndex= (startIndex + perCount >= mSongList.size()) ? mSongList.size() : startIndex + perCount;
            }
            return new ArrayList<>(mSongList.subList(startIndex, endIndex));
        }
    }
    public void upset() {/*第一首不打乱*/
        synchronized (lock) {
            // Index 0, the current song, stays in place and only the rest is shuffled.
            if (mSongList != null && mSongList.size() > 1) {
                SongInfo first = mSongList.remove(0);
                Collections.shuffle(mSongList);
                mSongList.add(0, first);
            }
        }
    }

    private int getPlayModel() {
        return PLAY_MODEL.MODEL_ALL_CIRCLE;
    }


    /**
     * playNext has a case for MODEL_NO_CIRCLE, MODEL_ALL_CIRCLE and MODEL_RANDOM;
     * MODEL_SINGLE_CIRCLE has none and would change nothing.
     */
    public interface PLAY_MODEL {
        int MODEL_NO_CIRCLE = 0x01;/*不循环*/
        int MODEL_SINGLE_CIRCLE = 0x02;/*单曲循环*/
        int MODEL_ALL_CIRCLE = 0x03;/*全部循环*/
        int MODEL_RANDOM = 0x04;/*随机播放*/
    }

}

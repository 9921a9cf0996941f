/*
 * Public-field record of a song's identity, playback, singer, lyric and favourite data. Equality
 * and hash code use only the code field. For example, two SongInfo objects with code "x" are equal
 * even when isPlaying or song_name differ.
 */
package com.example.ottweb.entity;

/**
 * 歌曲信息实体类
 *
 */
public class SongInfo {
	public boolean isPlaying = false;
	public String songID = null;
	public String song_name = null;
	public String source = null;
	public String singer_name = null;
	public String fileUrl = null;
	public String createDate = null;
	public int mv_version = 0;
	public String singerPicture = null;
	public String songType = null;
	public String singerId = null;
	public String singer_lyric = null;// 歌词链接
	/**
	 * Favourite flag as an int, 0 until set.
	 */
	public int song_is_favorite = 0;// 歌曲收藏
	public int favType = 0; //收藏操作结果
	public String code;
	
	public SongInfo(){
		
	}
	@Override
	public boolean equals(Object obj) {
		// A null argument is never equal.
		if(null==obj)return false;
		if(obj instanceof SongInfo){
			SongInfo song = (SongInfo) obj;
			// Two SongInfo objects whose codes are both null count as equal.
			return code == null ? song.code == null : code.equals(song.code);
		}
		// For an object that is not a SongInfo, this falls back to Object identity, which returns
		// false here.
		return super.equals(obj);
	}
	@Override
	public int hashCode() {
		// A null code hashes to 0, matching equals, which treats null codes as equal.
		return code == null ? 0 : code.hashCode();
	}
	@Override
	public String toString() {
		return "SongInfo [isPlaying=" + isPlaying + ", songID=" + songID
				+ ", song_name=" + song_name + ", source=" + source
				+ ", singer_name=" + singer_name + ", fileUrl=" + fileUrl
				+ ", createDate=" + createDate + ", mv_version=" + mv_version
				+ ", singerPicture=" + singerPicture + ", songType=" + songType
				+ ", singerId=" + singerId + ", singer_lyric=" + singer_lyric
				+ ", song_is_favorite=" + song_is_favorite + ", favType="
				+ favType + ", code=" + code + "]";
	}


}

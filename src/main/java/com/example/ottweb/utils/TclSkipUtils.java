/*
 * Builds the page URL on a fixed host for a home-page column key or an album code. Both methods
 * write into the shared static url field and return it, so a column key with no case returns
 * whatever the last call left there, at first the portal home page.
 */
package com.example.ottweb.utils;

public class TclSkipUtils {
	private static String url="http://203.0.113.10:52303/gd-hd/home.jsp?source=portal";
	public static String getSkipUrlByColumn(String columnKey){
		// A null key throws NullPointerException from the string switch.
		switch (columnKey){
		case "hotPush":{
			url="http://203.0.113.10:52303/gd-hd/column/popular/index.jsp?source=home&backURI=http://203.0.113.10:52303/gd-hd/home.jsp";
			break;
		}
		case "loveToSong":{
			url="http://203.0.113.10:52303/gd-hd/column/search_all/index.jsp?source=home&backURI=http://203.0.113.10:52303/gd-hd/home.jsp";
			break;
		}
		case "watchChildren":{
			url="http://203.0.113.10:52303/gd-hd/column/watch_children/index.jsp?source=home&backURI=http://203.0.113.10:52303/gd-hd/home.jsp";
			break;
		}
		case "radio":{
			url="http://203.0.113.10:52303/radio-hw/index_karaoke.jsp?source=home&backURI=http://203.0.113.10:52303/gd-hd/home.jsp";
			break;
		}
		case "squareHot":{
			url="http://203.0.113.10:52303/gd-hd/column/square_hot/index.jsp?source=home&backURI=http://203.0.113.10:52303/gd-hd/home.jsp";
			break;
		}
		case "rank":{
			// Unlike the other cases, this adds addAccessLog=true and gives backURI as a relative
			// path.
			url="http://203.0.113.10:52303/gd-hd/column/rank/index.jsp?source=home&addAccessLog=true&backURI=/gd-hd/home.jsp";
			break;
		}
		default:{
			break;
		}
		}
		return url;
	}

    public static String getSkipUrlByAlbum(String code){
		// The code is joined into the query as is, without URL encoding.
		url="http://203.0.113.10:52303/gd-hd/recommend.jsp?source=home&code="+code+"&width=1920&backURI=http://203.0.113.10:52303/gd-hd/home.jsp?source=radio";
		return url;
    }
}

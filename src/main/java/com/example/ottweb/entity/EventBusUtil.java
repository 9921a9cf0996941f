/*
 * Static helpers that each build one event and post it on the default EventBus. Most send an
 * EventBusStringTagEntry carrying a tag from EventBusStringTag, so subscribers tell commands apart
 * by tag. The URL and voice-command helpers also set the entry's content. postAutoPlayNextMusic
 * instead sends an EventBusCallJSEntry naming a JavaScript method. Delivery depends on which
 * subscribers are registered when post runs.
 */
package com.example.ottweb.entity;

import org.greenrobot.eventbus.EventBus;

public class EventBusUtil {
	/**
	 * 发送自动播放下一首音乐的回调
	 */
	public static void postAutoPlayNextMusic() {
		EventBusCallJSEntry entry = new EventBusCallJSEntry();
		// No params are set, so a subscriber reading getParamsJson gets "".
		entry.setJsMethodName("Epg.Vd.clientPlayNext");
		EventBus.getDefault().post(entry);
	}
	/**
	 * 调取系统WebView打开url
	 */
	public static void postWebViewLoadUrl(String url) {
		EventBusStringTagEntry entry = new EventBusStringTagEntry(EventBusStringTag.WEBVIEW_LOAD_URL);
		// The URL travels as the entry's content alongside the WEBVIEW_LOAD_URL tag.
		entry.setContent(url);
		EventBus.getDefault().post(entry);
	}
	
	/**
	 * 结束掉视频播放界面
	 */
	public static void postFinishVideoPage() {
		// Posts only the tag; no content is set.
		EventBusStringTagEntry entry = new EventBusStringTagEntry(EventBusStringTag.FINISH_VIDEO_PAGE);
		EventBus.getDefault().post(entry);
	}
	
	/**
	 * 退出应用
	 */
	public static void postExitApp() {
		EventBusStringTagEntry entry = new EventBusStringTagEntry(EventBusStringTag.EXIT_APPLICATION);
		EventBus.getDefault().post(entry);
	}
	
	/**
	 * 讯飞语音 上一首
	 */
	public static void postXunfeiVoicePrev() {
		EventBusStringTagEntry entry = new EventBusStringTagEntry(EventBusStringTag.XUNFEI_VOICE_PREV);
		EventBus.getDefault().post(entry);
	}
	
	/**
	 * 讯飞语音 下一首
	 */
	public static void postXunfeiVoiceNext() {
		EventBusStringTagEntry entry = new EventBusStringTagEntry(EventBusStringTag.XUNFEI_VOICE_NEXT);
		EventBus.getDefault().post(entry);
	}
	/**
	 * 讯飞语音 暂停
	 */
	public static void postXunfeiVoicePause() {
		EventBusStringTagEntry entry = new EventBusStringTagEntry(EventBusStringTag.XUNFEI_VOICE_PAUSE);
		EventBus.getDefault().post(entry);
	}
	/**
	 * 语音命令
	 * @param commandJson
	 */
	public static void postVoiceCommand(String commandJson) {
		EventBusStringTagEntry entry = new EventBusStringTagEntry(EventBusStringTag.VOICE_COMMAND);
		// The command JSON is passed through as content without parsing.
		entry.setContent(commandJson);
		EventBus.getDefault().post(entry);
	}
	/**
	 * 讯飞语音 继续播放
	 */
	public static void postXunfeiVoiceResume() {
		EventBusStringTagEntry entry = new EventBusStringTagEntry(EventBusStringTag.XUNFEI_VOICE_RESUME);
		EventBus.getDefault().post(entry);
	}
	
	/**
	 * tag
	 */
	public class EventBusStringTag {
		//讯飞语音-上一首
		public static final String XUNFEI_VOICE_PREV = "xunfei_voice_prev";
		//讯飞语音-下一首
		public static final String XUNFEI_VOICE_NEXT = "xunfei_voice_next";
		//讯飞语音-暂停
		public static final String XUNFEI_VOICE_PAUSE = "xunfei_voice_pause";
		//讯飞语音-播放
		public static final String XUNFEI_VOICE_PLAY = "xunfei_voice_play";
		//讯飞语音-重播
		public static final String XUNFEI_VOICE_REPLAY = "xunfei_voice_replay";
		//讯飞语音-继续播放
		public static final String XUNFEI_VOICE_RESUME = "xunfei_voice_resume";
		//语音命令
		public static final String VOICE_COMMAND = "voice_command";
		//网页地址
		public static final String WEBVIEW_LOAD_URL = "webview_load_url";
		//退出视频播放界面
		public static final String FINISH_VIDEO_PAGE = "finish_video_page";
		//退出应用
		public static final String EXIT_APPLICATION = "exit_application";
	}
}

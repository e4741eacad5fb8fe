/*
 * After playback starts, a background poll looks for a current player item every five seconds, at
 * most six times. A valid online video from an allowed source is turned into a MemberInfo and
 * added as a RECORD, and rsPath is set to its key. An UpdateThread then writes the position every
 * two minutes when it has grown, update plus updateExecute writes it once after a seek, and exit
 * stops the thread and writes a final position for records without an id. rsPath, needUpdate and
 * hasId are shared between these threads and callers.
 */
package com.elraro.user.info;

import android.text.TextUtils;

import com.obbetia.webSDK.utils.SkyJSONUtil;
import com.elraro.framework.player.api.external.SkyPlayerApi;
import com.elraro.framework.player.data.SkyPlayerItem;
import com.elraro.framework.player.utils.SkyPlayerUtils;
import com.elraro.user.data.ByteUtil;
import com.elraro.user.data.MemberInfo;
import com.elraro.user.data.MemberType;
import com.elraro.user.data.ULog;
import com.elraro.user.util.SkyUserUtil;

public class HistorySubmit {
	private static final String TAG = "TCUser";
	private static HistorySubmit instance;
	
	private UpdateThread updateThread;
	/**
	 * needUpdate lets startUpdate create the thread. hasId is false only for plain-url records,
	 * and exit writes a final position just for those.
	 */
	private boolean needUpdate = false, hasId;
	private static final int GET_INTERVAL = 5 * 1000, 
			UPDATE_INTERVAL = 2 * 60  * 1000, GET_LIMIT = 6;
	/**
	 * Holds the key of the record being played. It stays null until getMemberInfo runs and again
	 * after exit, and position writes are skipped while it is null.
	 */
	private String rsPath = null;
	/**
	 * update sets this flag and updateExecute consumes it.
	 */
	private boolean hasSeek = false;
	
	private HistorySubmit() {
	}
	
	public static HistorySubmit getInstance() {
		if (instance == null) {
			instance = new HistorySubmit();
		}
		return instance;
	}
	
	
    /**
     * Each try sleeps first, so checks happen from 5 s up to 30 s after the call. An item that is
     * not yet valid keeps the poll going. An inner resource or a type other than online video ends
     * it at once without a record. The method returns true before any check runs.
     */
    public boolean sumbit() {
		new Thread(
				new Runnable() {
					@Override
					public void run() {
						int count = 0;
						boolean isOver = false;
						do {
							needUpdate = false;
							SkyUserUtil.sleep(GET_INTERVAL);
							count ++;
							ULog.i(TAG, "getCount = "+count);
				        	final SkyPlayerItem playerItem = SkyPlayerApi.getInstance().getCurrentPlayerItem();
				        	ULog.i(TAG, "getMediaItem, playerItem = "+(playerItem == null ? null : playerItem.name));
				        	ULog.i(TAG, "getMediaItem, playerItem = "+SkyJSONUtil.getInstance().compile(playerItem));
				        	if (isSuccess(playerItem)) {
				        		if (!isInnerResource(playerItem)) {
				        			if (conformType(playerItem.type)) {
					        			needUpdate = true;
					        			MemberInfo info = getMemberInfo(playerItem);
					        			AccountInfoImpl.getInstance().add(MemberType.RECORD, info);
					        			startUpdate();
					        			isOver = true;
					        		} else {
					        			break;
					        		}
				        		} else {
				        			break;
				        		}
				        	}
						} while (!isOver && count < GET_LIMIT);
					}
				}
				).start();
		return true;
	}
    
    
    public void update() {
		hasSeek = true;
		ULog.i(TAG, "update, has seek...");
	}
	
	/**
	 * The flag is cleared before the thread starts, so repeated calls after one seek write the
	 * position once.
	 */
	public void updateExecute() {
		ULog.i(TAG, "execute, seek = "+hasSeek+", rsPath = "+rsPath);
		if (hasSeek) {
			hasSeek = false;
			new Thread(
					new Runnable() {
						@Override
						public void run() {
							if (rsPath != null) {
								int pos = (int) SkyPlayerApi.getInstance().getCurrentPosition();
								AccountInfoImpl.getInstance().updateHistory(rsPath, String.valueOf(pos));
							}
						}
					}
					
					).start();
		}
	}
	
	
	/**
	 * The thread is named after rsPath, or after a fixed name when no key is set yet.
	 */
	private boolean startUpdate() {
		ULog.i(TAG, "startUpdate history, sign = "+needUpdate);
		if (needUpdate) {
			updateThread = new UpdateThread();
			if (updateThread != null) {
				String threadName = rsPath;
				if(threadName == null){
					threadName = "updatePostion";
				}
				updateThread.setName(threadName);
				updateThread.start();
			}
		}
		return true;
	}
	
	/**
	 * The stop flag is set before the interrupt, so the loop ends at its next check even if the
	 * interrupt does not cut the sleep short.
	 */
	private boolean stopUpdate() {
		if (updateThread != null) {
			updateThread.stopUpdate();
			if (updateThread.isAlive()) {
				updateThread.interrupt();
			}
			ULog.i(TAG, "stop update history, interrupt = "+updateThread.isInterrupted());
			updateThread = null;
		}
		return true;
	}
	
	/**
	 * The thread is stopped first so it cannot write after rsPath is cleared below.
	 */
	public boolean exit() {
		stopUpdate();
		if (!hasId && rsPath != null) {
			ULog.i(TAG, "exit, before update position");
			final int pos = (int) SkyPlayerApi.getInstance().getCurrentPosition();
			AccountInfoImpl.getInstance().updateHistory(rsPath, String.valueOf(pos));
		}
		needUpdate = false;
		rsPath = null;
		AccountInfoImpl.getInstance().backToMenu = false;
		return true;
	}
	

	/**
	 * An item counts only with a type, an id or url, and a duration that parses to a positive
	 * number.
	 */
	private boolean isSuccess(SkyPlayerItem playItem) {
    	if (playItem != null && playItem.type != null
    			&& (!TextUtils.isEmpty(playItem.id) || !TextUtils.isEmpty(playItem.url))) {
    		int curTotalTime = ByteUtil.parseInt(playItem.duration);
    		ULog.i(TAG, "totalTime = "+curTotalTime);
    		if (curTotalTime > 0) {
				return true;
			}
    	}
    	return false;
    }
    
    /**
     * Apart from building the info, it sets hasId and rsPath. An id marks a video, an html url
     * gives a collectable WEBSITE record, and otherwise the plain url is the key and hasId is
     * false.
     */
    private MemberInfo getMemberInfo(SkyPlayerItem playItem) {
    	hasId = true;
		MemberInfo info = new MemberInfo();
		info.icon = playItem.iconUrl;
		info.name = playItem.name;
		info.totalTime = playItem.duration;
		info.curTime = String.valueOf(SkyPlayerApi.getInstance().getCurrentPosition());
		info.extra.put("id", playItem.id);
		info.extra.put("childId", String.valueOf(playItem.childId));
		info.extra.put("needParse", String.valueOf(playItem.needParse));
		info.extra.put("url", playItem.url);
		info.extra.put("content_providers", playItem.provider);
		info.extra.put("url_type", playItem.urlType);
		
		if (!TextUtils.isEmpty(playItem.id)) {// video
			// As the record's rsPath: the url type, else the provider. For example, id "123", url
			// type "m3u8" and childId 4 give "123/m3u8/4".
			rsPath = playItem.id+'/'+(TextUtils.isEmpty(playItem.urlType) ? playItem.provider : playItem.urlType) +'/' +playItem.childId;
			info.uri = playItem.id;
			info.type = playItem.type.toString();
			info.extra.put("collect", String.valueOf(playItem.collect));
		} else {
			if (!TextUtils.isEmpty(playItem.htmlUrl)) {
				info.type = "WEBSITE";
				info.uri = playItem.htmlUrl;
				info.extra.put("collect", "true");
			} else {
				hasId = false;
				info.type = playItem.type.toString();
				info.uri = playItem.url;
				info.extra.put("collect", "false");
			}
			rsPath = info.uri;
		}
		ULog.i(TAG, "getRsPath= " + rsPath+", hasId = "+hasId);
		return info;
    }
    
    private boolean conformType(SkyPlayerUtils.SkyPlayerType type) {
    	return type == SkyPlayerUtils.SkyPlayerType.VIDEO_ONLINE;
    }
    
    /**
     * sumbit records an item only when this returns false. That happens for a null item or url, an
     * http url outside the three private-address prefixes, or a non-http url containing one of the
     * three keys. A private-address http url, or a non-http url without those keys, returns true.
     */
    private boolean isInnerResource(SkyPlayerItem playerItem) {
		boolean innerResource = true;
		if (playerItem != null && playerItem.url != null) {
			ULog.i(TAG, "isInnerResource, url = " + playerItem.url);
			if (!playerItem.url.startsWith("http")) {
				if (playerItem.url.contains("albumId")
						|| playerItem.url.contains("tvIdv")
						|| playerItem.url.contains("vId")) {
					// albumId 视频的唯一ID，用来标记设备上所唯一并且可以采集的资源
					// tvIdv 视频的唯一ID，用来标记设备上所唯一并且可以采集的资源
					// vId 视频的唯一ID，用来标记设备上所唯一并且可以采集的资源
					innerResource = false;
				}
			} else if(playerItem.url.startsWith("http://10.")
					|| playerItem.url.matches("http://172\\.(1[6-9]|2[0-9]|3[01])\\..*")
					|| playerItem.url.startsWith("http://192.168.")){
				// private network address
			} else {
				return false;
			}
		} else {
			return false;
		}
		return innerResource;
	}
	
    /**
     * A position is written only when it is larger than the last one written, so pausing or
     * seeking back writes nothing until the position passes that mark. lastPos starts at 0, so the
     * first positive position is always written.
     */
    class UpdateThread extends Thread {
    	// Set before the thread starts, so a stop that comes first is kept.
    	private volatile boolean sign = true;
    	/**
    	 * Guards run against a second entry on the same object while it is running.
    	 */
    	private boolean running = false;
    	
		@Override
		public void run() {
			if (!running) {
				running = true;
				int lastPos = 0;
				while (sign) {
					SkyUserUtil.sleep(UPDATE_INTERVAL);
					int pos = (int) SkyPlayerApi.getInstance().getCurrentPosition();
					if (pos > lastPos) {
						lastPos = pos;
						AccountInfoImpl.getInstance().updateHistory(rsPath, String.valueOf(pos));
					}
				}
				running = false;
			}
		}
		
		public void stopUpdate() {
			sign = false;
		}
    }
}

/*
 * Turns server JSON text into model objects: video details with their sites and playable
 * resources, paged video listings, channel lists, and search suggestion words. Each public method
 * parses the whole string with a JSONTokener, expects an object at the top level, and reads fixed
 * keys, while private helpers read the nested arrays. Failure handling differs by method. Detail
 * and channel parsing return whatever was filled before the error, extraVideoInfo returns null,
 * and a bad entry inside getVideoItems is skipped.
 */
package com.yf.tvclient.search;

import com.yf.tvclient.model.Channel;
import com.yf.tvclient.model.VideoDetail;
import com.yf.tvclient.model.VideoInfo;
import com.yf.tvclient.model.VideoItem;
import com.yf.tvclient.model.VideoResource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 
 * @Description：json与本地资源数据转换
 */
public class JsonTool {
		
	/**
	 * Never returns null. A missing key or wrong type stops filling at that key, and every later
	 * field keeps its VideoDetail default.
	 */
	public VideoDetail extraVideoDetail(String videoDetailString){
		
		JSONTokener jsonParser=new JSONTokener(videoDetailString);
		VideoDetail mVideoDetail=new VideoDetail();
		
		//获取父元素
		JSONObject parentJSONObject;
		JSONObject videoDetailJsonObject;
		try {
			parentJSONObject = (JSONObject)jsonParser.nextValue();
			// All fields are read from the nested "parameter" object, not from the top level.
			videoDetailJsonObject=parentJSONObject.getJSONObject("parameter");
			mVideoDetail.setMid(videoDetailJsonObject.getInt("mid"));
			mVideoDetail.setName(videoDetailJsonObject.getString("name"));
			mVideoDetail.setThumb(videoDetailJsonObject.getString("thumb"));
			mVideoDetail.setActor(videoDetailJsonObject.getString("actor"));
			mVideoDetail.setDirector(videoDetailJsonObject.getString("director"));
			mVideoDetail.setArea(videoDetailJsonObject.getString("area"));
			mVideoDetail.setCategory(videoDetailJsonObject.getString("category"));
			mVideoDetail.setDetail(videoDetailJsonObject.getString("detail"));
			mVideoDetail.setYear(videoDetailJsonObject.getString("year"));
			mVideoDetail.setScore(videoDetailJsonObject.getString("score"));
			mVideoDetail.setChannel(videoDetailJsonObject.getString("channel"));
			// Sites are read before resources, so a failure in getSites leaves the resources
			// unset.
			mVideoDetail.setSites(getSites(videoDetailJsonObject));
			mVideoDetail.setResource(getVideoResources(videoDetailJsonObject));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mVideoDetail;
	}
	
	private List<VideoResource> getVideoResources(JSONObject videoDetailJsonObject) throws JSONException{
		List<VideoResource> videoResourceList=new ArrayList<VideoResource>();
		JSONArray mJsonArray=videoDetailJsonObject.getJSONArray("resource");
		// Null entries are skipped with continue, whereas the other array readers stop at the
		// first null.
		for (int i = 0; i< mJsonArray.length(); i++) {
			if (mJsonArray.isNull(i)) {
				continue;
			}
			VideoResource mVideoResource=new VideoResource();
			JSONObject videoResourceObject=mJsonArray.getJSONObject(i);
			mVideoResource.setDefinition(videoResourceObject.getString("definition"));
			mVideoResource.setRecordtime(videoResourceObject.getString("recordtime"));
			mVideoResource.setVid(videoResourceObject.getInt("vid"));
			mVideoResource.setSite(videoResourceObject.getString("site"));
			mVideoResource.setBaseurl(videoResourceObject.getString("baseurl"));
			// "playlist" is read as a string holding JSON array text, which getPlayList parses
			// with its own tokenizer.
			String playListJson=videoResourceObject.getString("playlist");
			// getPlayList catches its own errors, so a bad playlist leaves that resource's lists
			// unset, but the resource is still added.
			getPlayList(playListJson, mVideoResource);
			videoResourceList.add(mVideoResource);
		}
		
		return videoResourceList;
	}
	private List<String> getSites(JSONObject videoDetailJsonObject) throws JSONException{
		List<String> sites=new ArrayList<String>();
		JSONArray mJsonArray=videoDetailJsonObject.getJSONArray("sites");
		for (int i = 0; i< mJsonArray.length(); i++) {
			if (mJsonArray.isNull(i)) {
				continue;
			}
			String site=mJsonArray.getString(i);
			// Duplicates are dropped and first-seen order is kept, so ["a","b","a"] gives
			// ["a","b"].
			if (!sites.contains(site)) {
				sites.add(site);				
			}
		}
		
		return sites;
	}

	/**
	 * The url and name lists grow in pairs, so a given index matches in both. Reading stops at the
	 * first null entry, and any exception skips both setters, so neither list is stored.
	 */
	private void getPlayList(String playListJson,VideoResource mVideoResource){
		List<String> playList=new ArrayList<String>();
		List<String> nameList=new ArrayList<String>();
		JSONTokener jsonParser=new JSONTokener(playListJson);
		JSONArray mJSONArray;
		JSONObject mJSONObject;
		try {
			mJSONArray=(JSONArray)jsonParser.nextValue();
			for (int i = 0; i< mJSONArray.length(); i++) {
				if (mJSONArray.isNull(i)) {
					break;
				}
				mJSONObject=mJSONArray.getJSONObject(i);
				playList.add(mJSONObject.getString("url"));
				nameList.add(mJSONObject.getString("name"));
				
			}

			mVideoResource.setPlaylist(playList);
			mVideoResource.setNamelist(nameList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	
	public VideoInfo extraVideoInfo(String videoInfoString){
		VideoInfo mVideoInfo=new VideoInfo();
		JSONTokener jsonParser;
		try {
			// Strips every newline, including any inside string values, before tokenizing.
			videoInfoString=videoInfoString.replace("\n", "");
			jsonParser = new JSONTokener(videoInfoString);
			
			JSONObject videoInfoJSONObject=(JSONObject)jsonParser.nextValue();
			videoInfoJSONObject=videoInfoJSONObject.getJSONObject("parameter");
			mVideoInfo.setTotle(videoInfoJSONObject.getInt("totle"));
			mVideoInfo.setCurrentpage(videoInfoJSONObject.getInt("currentpage"));
			mVideoInfo.setNextpage(videoInfoJSONObject.getBoolean("nextpage"));
			mVideoInfo.setLables(videoInfoJSONObject.getString("lables"));
			// "picshape" is optional and defaults to "vertical".
			if (videoInfoJSONObject.has("picshape")) {
				mVideoInfo.setPicshape(videoInfoJSONObject.getString("picshape"));
			}else {
				mVideoInfo.setPicshape("vertical");
			}
			
			JSONArray mJSONArray=videoInfoJSONObject.getJSONArray("list");
			List<VideoItem> list=getVideoItems(mJSONArray);
			mVideoInfo.setList(list);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure here, including a missing "list" array, turns the result into null.
			mVideoInfo=null;
		}	
		return mVideoInfo;
	}
	
	/**
	 * Stops at the first null entry. An entry with a missing or mistyped key is left out while the
	 * loop continues, so the result can be shorter than the array.
	 */
	private List<VideoItem> getVideoItems(JSONArray mJSONArray)  {
		VideoItem mVideoItem;
		JSONObject videoInfoJSONObject;
		List<VideoItem> list=new ArrayList<VideoItem>();
		for (int i = 0; i< mJSONArray.length(); i++) {
			if (mJSONArray.isNull(i)) {
				break;
			}
			mVideoItem=new VideoItem();
			try {
				videoInfoJSONObject=mJSONArray.getJSONObject(i);
				
				mVideoItem.setMid(videoInfoJSONObject.getInt("mid"));
				mVideoItem.setName(videoInfoJSONObject.getString("name"));
				mVideoItem.setThumb(videoInfoJSONObject.getString("thumb"));
				mVideoItem.setDefinition(videoInfoJSONObject.getString("definition"));
				mVideoItem.setActor(videoInfoJSONObject.getString("actor"));
				mVideoItem.setDirectors(videoInfoJSONObject.getString("directors"));
				list.add(mVideoItem);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return list;
	}
	

	/**
	 * Stops at the first null entry. On an exception, the channels parsed so far are still
	 * returned.
	 */
	public List<Channel> extraChannel(String channelJson){
		JSONTokener mTokener=new JSONTokener(channelJson);
		JSONObject mJSONObject;
		JSONArray mJSONArray;
		List<Channel> channels=new ArrayList<Channel>();
		try {
			mJSONObject=(JSONObject)mTokener.nextValue();
			mJSONArray=mJSONObject.getJSONArray("list");
			for (int i = 0; i< mJSONArray.length(); i++) {
				
				if (mJSONArray.isNull(i)) {
					break;
				}
				JSONObject mJsonObject=mJSONArray.getJSONObject(i);
				Channel mChannel=new Channel();
				mChannel.setName(mJsonObject.getString("name"));
				mChannel.setChannel(mJsonObject.getString("channel"));
				mChannel.setCategory(mJsonObject.getString("category"));
				mChannel.setLogo(mJsonObject.getString("logo"));
				
				channels.add(mChannel);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return channels;
	}	

	/**
	 * Reads the "word" array of the top-level object with the same stop-at-null rule, returning an
	 * empty list if parsing fails early.
	 */
	public List<String> getServerSearchList(String serverSearchList){
		List<String> list=new ArrayList<String>();
		JSONTokener mTokener=new JSONTokener(serverSearchList);
		JSONObject mJSONObject;
		JSONArray mJSONArray;
		try {
			mJSONObject=(JSONObject)mTokener.nextValue();
			mJSONArray=mJSONObject.getJSONArray("word");
			for (int i= 0; i<mJSONArray.length(); i++) {
				if (mJSONArray.isNull(i)) {
					break;
				}
				list.add(mJSONArray.getString(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return list;	
	}	
}

/*
 * Keeps a most-recent-first search history in a key-value store reached through FileOperator,
 * under a file name taken from a string resource. The list overload of saveFile joins the entries
 * into one reversed string and stores it next to a count. getHistoryRecordList splits that string
 * from its end, which restores the original order. The String overload loads the list, moves or
 * inserts the new word at the front, trims a full list of ten, and writes the result back through
 * the list overload.
 */
package com.yf.tvclient.search;

import android.content.Context;

import com.yf.tvclient.R;
import com.yf.tvclient.model.FileOperator;

import java.util.ArrayList;
import java.util.List;

public class HistoryRecord {
	private static String TITLEITEM="value";
	private static String TOTALITEM="count";
	private static String SEPARATOR="&&";
	private static int TOTALHISTORYSEARCH=10;
	
	public static void saveFile(Context context,List<String> mLocalSearchList) {
		FileOperator mFileOperator=new FileOperator(context);
		
		// A null or empty list deletes both keys instead of writing an empty value, so
		// getHistoryRecordList then returns null.
		if(mLocalSearchList==null||mLocalSearchList.size()==0){
			mFileOperator.removeItem(TITLEITEM, context.getString(R.string.search_historySearch_fileName));
			mFileOperator.removeItem(TOTALITEM, context.getString(R.string.search_historySearch_fileName));
			return;
		}
		mFileOperator.writeFile(TOTALITEM, mLocalSearchList.size(), context.getString(R.string.search_historySearch_fileName));
		
		// stored in reverse order, joined by SEPARATOR
		String text=mLocalSearchList.get(0);
		// Each pass prepends, so ["a","b","c"] becomes "c&&b&&a".
		for (int i = 1; i < mLocalSearchList.size(); i++) {
			text=mLocalSearchList.get(i)+SEPARATOR+text;
		}
		mFileOperator.writeFile(TITLEITEM, text, context.getString(R.string.search_historySearch_fileName));
	}
	
	/**
	 * Returns null and writes nothing for a null or empty word; otherwise returns the same list it
	 * just saved.
	 */
	public static List<String> saveFile(Context context,String newItem) {
		List<String> mList=null;
		if(newItem==null||newItem.length()<=0){
			return null;
		}
		mList=getHistoryRecordList(context);					
		if (mList == null || mList.size() == 0) {
			mList = new ArrayList<String>();
			mList.add(newItem);
			
		}else{
			// A word already present is moved to the front, so it is not duplicated and the size
			// does not change.
			if(mList.contains(newItem)){
				mList.remove(newItem);
				mList.add(0, newItem);							
			}else if(mList.size()>=TOTALHISTORYSEARCH){
				mList.remove(TOTALHISTORYSEARCH-1);
				mList.add(0,newItem);
			}else{
				mList.add(0, newItem);
			}
		}
		
		saveFile(context, mList);
		
		return mList;
	}
	
	public static List<String> getHistoryRecordList(Context context) {
		FileOperator mFileOperator=new FileOperator(context);
		List<String> mList=new ArrayList<String>();
		String text=mFileOperator.getStringData(TITLEITEM, context.getString(R.string.search_historySearch_fileName));
		// A missing or empty value gives null rather than an empty list, which is why the String
		// overload checks for both.
		if(text==null||"".equals(text)){
			return null;
		}
		
		// Peels entries off from the end: "c&&b&&a" yields "a", then "b", and the remaining "c" is
		// added after the loop, giving ["a","b","c"].
		while(text.contains(SEPARATOR)){
			int indext=text.lastIndexOf(SEPARATOR);
			String temp=text.substring(indext+SEPARATOR.length());
			text=text.substring(0, indext);
			mList.add(temp);
		}
		mList.add(text);
		return mList;
	}
	
	/**
	 * Returns the raw stored value, still in reversed, joined form.
	 */
	public static String getHistoryRecord(Context context) {
		FileOperator mFileOperator=new FileOperator(context);
		String text=mFileOperator.getStringData(TITLEITEM, context.getString(R.string.search_historySearch_fileName));
		if(text==null||"".equals(text)){
			return null;
		}		
		return text;
	}	

	public static void clearHistoryRecord(Context context) {
		FileOperator mFileOperator=new FileOperator(context);
		mFileOperator.removeItem(TITLEITEM, context.getString(R.string.search_historySearch_fileName));
		mFileOperator.removeItem(TOTALITEM, context.getString(R.string.search_historySearch_fileName));
	}
}

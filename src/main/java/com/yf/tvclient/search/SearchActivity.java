/*
 * Android search screen that shows hot search words from a server and the user's saved history
 * searches as two-column grids of buttons, and opens a result screen for a typed or tapped term.
 * On each resume, if the network check passes, it wires the views, creates its helpers, shows a
 * loading dialog, starts a background thread for the hot words and loads history from storage. The
 * thread fills mServerSearchList and posts codes to MessageHandler, which builds the hot grid on
 * the main thread, shows an error, or falls back to a built-in list. A shared OnClickListener
 * saves each searched term to history, rebuilds the history grid and starts SearchResultActivity.
 */
package com.yf.tvclient.search;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.yf.tvclient.R;
import com.yf.tvclient.model.FileOperator;
import com.yf.tvclient.model.InputView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchActivity extends BaseActivity {
	/** serverSearch button string data */
	private List<String> mServerSearchList = new ArrayList<String>();
	/** localSearch button data */
	private List<String> mLocalSearchList = new ArrayList<String>();
	private Loading loadingdialog;
	private FileOperator mFileOperator;
	private InputView mInputView;
	public static String BUNDLE_MOVIENAME = "MOVIENAME";
	private MessageHandler mMessageHandler;
	/**
	 * Codes posted to MessageHandler; the background thread only reports through these, and all
	 * view changes happen in handleMessage.
	 */
	private static int ShowHotButton_Message = 1;
	private static int ShowDetailError_Message = 2;
	private static int ShowGetServerError_Message = 3;
	/**
	 * Age limit in whole days for the cached hot-word response, compared in isExpired.
	 */
	private static long serverDataTimeOut = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.search_main);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		// Runs on every resume, so both grids are rebuilt whenever the screen comes back to the
		// front.
		startBegin();
	}
	
	protected void startBegin(){
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// When the network check fails, nothing is set up or loaded.
		if(this.checkNetwork()){
			initView();
			initData();
			showLoadingDialog();
			new GetServerSearchList().start();
			getLocalSearchList();
			mInputView.removeEditTextInputMethod();
		}
	}
	
	/**
	 * initial variate
	 * */
	private void initData(){
		// Helpers are created once and kept across resumes; if any one is null, all three are
		// replaced.
		if(mFileOperator == null || loadingdialog == null || mMessageHandler == null){
			mFileOperator = new FileOperator(this);
			loadingdialog = new Loading(this);
			mMessageHandler = new MessageHandler();
		}
	}
	
	/**
	 * initial views
	 * */
	private void initView(){
		mInputView = (InputView)findViewById(R.id.inputview);
		mInputView.setOnClickListener(new OnClickListener());
		
		Button searchDel = (Button)findViewById(R.id.search_delectHistory);
		searchDel.setOnClickListener(new OnClickListener());
	}
	
	/**
	 * create serverSearch button and set style
	 * */
	protected void createServerSearchButton(){
		try {
			TableLayout tab = (TableLayout)findViewById(R.id.tablayout1);
			// Removes old rows before adding new ones, so repeated calls do not duplicate buttons.
			this.setServerViewVisible(2);
			if(mServerSearchList != null && mServerSearchList.size()>0){
				TableRow row = null;
				int len = mServerSearchList.size();
				for (int i = 0;i < len;i++){
					// Each even index starts a new row, giving two buttons per row: 5 terms make
					// rows [0,1], [2,3] and [4]. Index 0 always creates a row, so row is never
					// null when used.
					if (i%2 == 0){
						row = new TableRow(this);
						tab.addView(row, new TableLayout.LayoutParams(
								TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
					}
					Button button = new Button(this);
					this.setSearchButtonStyle(button, i, mServerSearchList);
					row.addView(button);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * create historySearch button and set style
	 * */
	protected void createLocalSearchButton(){
		TableLayout tab = (TableLayout)findViewById(R.id.tablayout2);
		this.setHistoryViewVisible(2);
		if(mLocalSearchList != null && mLocalSearchList.size()>0){
			TableRow row = null;
			int len = mLocalSearchList.size();
			for (int i = 0;i < len;i++){
				if (i%2 == 0){
					row = new TableRow(this);
					tab.addView(row, new TableLayout.LayoutParams(
							TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
				}
				Button button = new Button(this);
				this.setSearchButtonStyle(button, i, mLocalSearchList);
				row.addView(button);
			}
		}
	}
	
	/**
	 * Fallback when neither the server nor the cache gives a list; it posts ShowHotButton so the
	 * built-in titles render through the same path as server data.
	 */
	private void getDefaultServerData(){
		mServerSearchList.clear();
		mServerSearchList.add("画皮");
		mServerSearchList.add("四大名捕");
		mServerSearchList.add("大武当之天地密码");
		mServerSearchList.add("18岁定终身");
		mServerSearchList.add("雷霆扫毒");
		mServerSearchList.add("我是特种兵之利刃出鞘");
		mServerSearchList.add("养生堂");
		mServerSearchList.add("中国好声音");
		mServerSearchList.add("南家三姐妹");
		mServerSearchList.add("秦时明月之万里长城");

		this.mMessageHandler.sendEmptyMessage(ShowHotButton_Message);
	}
	
	/**
	 * Shares the history preferences file, under the keys date, json and NO.; a missing date
	 * defaults to one old enough to count as expired.
	 */
	protected class GetServerSearchList extends Thread{
		@Override
		public void run() {
			String fileName = getString(R.string.search_historySearch_fileName);
			SharedPreferences preferences = getSharedPreferences(fileName,MODE_PRIVATE);
			String date = preferences.getString("date", "2012-01-01 00:00:01");
			String json = preferences.getString("json", null);
			String NO = preferences.getString("NO.", null);
			JsonTool tool = new JsonTool();
			try {
				SharedPreferences.Editor editor = preferences.edit();
				String url = getString(R.string.domain) + "/hotsearchword.html";
				
				// The saved response is reused only when all three keys are present and the saved
				// date is less than serverDataTimeOut days old.
				if(NO != null && !isExpired(date) && json != null){
					// The list is replaced here on the worker thread and read later by
					// createServerSearchButton on the main thread after the message arrives.
					mServerSearchList = tool.getServerSearchList(json);
					mMessageHandler.sendEmptyMessage(ShowHotButton_Message);
				}else{
					mServerSearchList.clear();
					
	        		String html = Utility.getHtml(url);
	        		// A response containing "<html>" is treated as an error page; anything else is
	        		// parsed as the hot-word list and cached with the current time.
	        		if(html.indexOf("<html>") < 0){
	        			mServerSearchList = tool.getServerSearchList(html);
	        			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        			editor.putString("date", df.format(new Date()));
	        			editor.putString("json", html);
	        			editor.putString("NO.", String.valueOf(1));
	        			editor.commit();
		    			mMessageHandler.sendEmptyMessage(ShowHotButton_Message);
		    		}else{
		    			// On an error page, the older cached response is used even though it has
		    			// expired.
		    			if(json != null){
		    				mServerSearchList = tool.getServerSearchList(json);
							mMessageHandler.sendEmptyMessage(ShowHotButton_Message);
		    			}else{
		    				mMessageHandler.sendEmptyMessage(ShowGetServerError_Message);
		    			}
		    		}
				}//end if
				
			}catch(Exception e){
				e.printStackTrace();
				// Network or parse failures take the same fallback: the cached response if one
				// exists, otherwise the built-in list through ShowGetServerError.
				if(json == null){
					mMessageHandler.sendEmptyMessage(ShowGetServerError_Message);
				}else{
					mServerSearchList = tool.getServerSearchList(json);
					mMessageHandler.sendEmptyMessage(ShowHotButton_Message);
				}
			}
			
		}
		
	}
	

	
	/**
	 * Set Search Button style
	 * */
	protected void setSearchButtonStyle(Button button,int val,List<String> list){
		if(list != null && list.size()>=val){
			button.setText(list.get(val));
			// The tag carries the term that OnClickListener reads back when this button is
			// clicked.
			button.setTag(list.get(val));
			button.setBackgroundColor(Color.TRANSPARENT);
			button.setTextColor(Color.WHITE);
			button.setGravity(Gravity.LEFT);
			button.setSingleLine(true);
			button.setEllipsize(TextUtils.TruncateAt.END);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Half the screen width, so two buttons fill a row: a 1280-pixel-wide display gives
			// 640-pixel buttons.
			button.setWidth(dm.widthPixels/2);
			button.setOnClickListener(new OnClickListener());
		}
	}
	
	/**
	 * Set Search Button visible
	 * */
	protected void setServerViewVisible(int type){
		TextView textview = (TextView)findViewById(R.id.search_no_hot);
		TableLayout tab = (TableLayout)findViewById(R.id.tablayout1);
		tab.removeAllViews();
		if(1 == type){
			textview.setVisibility(View.VISIBLE);
			textview.setText(R.string.search_gethotsearch_Error);
			tab.setVisibility(View.GONE);
		}else if(2 == type){
			textview.setVisibility(View.GONE);
			tab.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Same scheme as setServerViewVisible, but also hides the delete-history button when there is
	 * no history to clear.
	 */
	protected void setHistoryViewVisible(int type){
		TextView textview = (TextView)findViewById(R.id.search_no_history);
		TableLayout tab = (TableLayout)findViewById(R.id.tablayout2);
		Button searchDel = (Button)findViewById(R.id.search_delectHistory);
		tab.removeAllViews();
		if(1 == type){
			textview.setVisibility(View.VISIBLE);
			textview.setText(R.string.search_nohistory_Message);
			searchDel.setVisibility(View.GONE);
			tab.setVisibility(View.GONE);
		}else if(2 == type){
			textview.setVisibility(View.GONE);
			tab.setVisibility(View.VISIBLE);
			searchDel.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Clear HistoryRecord
	 * */
	protected void clearHistorySearch(){
		mLocalSearchList.clear();
		HistoryRecord.clearHistoryRecord(this);
		
		TableLayout tab = (TableLayout)findViewById(R.id.tablayout2);
		tab.removeAllViews();
		
		// Reloading from storage decides whether the empty-history message or a grid is shown.
		getLocalSearchList();
	}
	
	protected void getLocalSearchList(){
		if(mLocalSearchList != null && mLocalSearchList.size()>0 ){
			mLocalSearchList.clear();
		}
		int count = mFileOperator.getIntData("count", this.getString(R.string.search_historySearch_fileName));
		// A stored count of 0 or -1 is treated as no history, and the history grid is replaced by
		// the message.
		if(0 == count || -1 == count){
			setHistoryViewVisible(1);
		}else{
			mLocalSearchList = HistoryRecord.getHistoryRecordList(this);
			if(mLocalSearchList != null){
				createLocalSearchButton();
			}
		}
	}
	
	/**
	 * Comfirm Dialog when Clear HistoryRecord
	 * */
	protected void clearEditTextDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.search_dialog_message);
		builder.setTitle(R.string.dialog_title);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();		
			}
			
		});
		// Only the OK button clears history; cancel and back just close the dialog.
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				clearHistorySearch();
				
			}
			
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
			
		});
		builder.create().show();
	}
	
	/**
	 * Show loadingdialog
	 * */
	protected void showLoadingDialog(){
		// Guards against showing the dialog twice, since startBegin runs on every resume.
		if(loadingdialog.isShowing() == false){
			loadingdialog.show();
		}
	}
	
	protected void startResultActivity(String text){
		try{
			// Without network nothing happens; with network, empty or null text shows an error
			// dialog instead of opening the result screen.
			if( this.checkNetwork()){
				if(text != null && !"".equals(text)){
					Intent intent = new Intent();
					intent.setClass(SearchActivity.this, SearchResultActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString(BUNDLE_MOVIENAME, text);
					intent.putExtras(bundle);
					this.startActivity(intent);
				}else{
					this.showErrorDialog(this.getString(R.string.search_editnotext_Message));
				}
			}
			
		}catch(Exception e){
			e.printStackTrace();
			// Any failure while launching is reported through the handler as ShowDetailError.
			mMessageHandler.sendEmptyMessage(ShowDetailError_Message);
		}
	}
	
	protected boolean isExpired(String time){
		
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		try {
			Date d1 = df.parse(time);
		    Date d2 = new Date();
		    // Integer division truncates to whole days: a timestamp 36 hours old gives 129600000 /
		    // 86400000 = 1, which meets the limit of 1 and is expired, while 23 hours gives 0 and
		    // is still fresh.
		    long days = (d2.getTime() - d1.getTime()) / (1000 * 60 * 60 * 24);
		    // Math.abs also makes a saved time a full day or more in the future count as expired.
		    if(Math.abs(days) >= serverDataTimeOut){
		    	return true;
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A date that cannot be parsed counts as not expired, so the cache is still used.
		return false;
	}
	
	@SuppressLint("HandlerLeak")
	class MessageHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			// Created on the main thread in initData, so these branches run on the UI thread and
			// may touch views.
			if (msg.what != -1){
				if(msg.what == ShowHotButton_Message){
					createServerSearchButton();
					// On the error path the dialog is also closed here, because
					// getDefaultServerData ends by posting ShowHotButton.
					loadingdialog.close();
				}else if(msg.what == ShowDetailError_Message){
					showErrorDialog(getString(R.string.search_startDetail_Error));
				}else if(msg.what == ShowGetServerError_Message){
					getDefaultServerData();
				}
			}
		}
	}

	/**
	 * Dispatches by view: the input view's search button, the delete-history button, or otherwise
	 * a grid button whose tag holds the term.
	 */
	public class OnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Hides the soft keyboard before acting on any click.
			mInputView.removeEditTextInputMethod();
			if(v.equals(mInputView.getSearchButton())){
				String text = mInputView.getEditText();
				mInputView.clearEditText();
				// Empty typed text is not saved to history but is still passed on, so
				// startResultActivity shows its empty-text error.
				if (text.length() > 0) {
					// saveFile returns the updated history list, which replaces the in-memory copy
					// before the grid is rebuilt.
					mLocalSearchList = HistoryRecord.saveFile(SearchActivity.this,text);
					createLocalSearchButton();
				}
				startResultActivity(text);
			}else if(v.getId() == R.id.search_delectHistory){
				clearEditTextDialog();
			}else{
				mInputView.clearEditText();
				// Hot and history buttons both reach this branch, so tapping either one moves that
				// term into history before searching.
				String text = v.getTag().toString();
				mLocalSearchList = HistoryRecord.saveFile(SearchActivity.this,text);
				createLocalSearchButton();
				startResultActivity(text);
			}
			
		}
		 
	}
}

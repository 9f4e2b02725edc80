/*
 * Builds and drives an inflated overlay panel with a row of tappable dates, three text buttons, a
 * back button, a "see more" bar and a grid panel of repertoire cells. The constructor inflates the
 * layout and wires the clicks, and getRootView exposes the result. Callers then fill the panel
 * with bindActivityInfo for the dates and bindRepertoire for the grid. Date taps, the more bar and
 * the back button are forwarded to the OnWZSpecialViewClick listener, while the text buttons open
 * a web dialog or a confirm dialog.
 */
package com.dorbetor.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dorbetor.MyApplication;
import com.dorbetor.R;
import com.dorbetor.adapter.WZActivityCellAdaper;
import com.dorbetor.bean.dorbetor.ActivityInfo;
import com.dorbetor.bean.dorbetor.TheateRepertoireCellInfo;
import com.dorbetor.bean.dorbetor.TheateRepertoireInfo;
import com.dorbetor.bean.dorbetor.WZCellTopInfo;
import com.dorbetor.excelpanel.ExcelPanel;
import com.dorbetor.tool.DensityUtil;
import com.dorbetor.tool.MusicPlayerUtils;
import com.dorbetor.tool.MyAnimationUtil;
import com.dorbetor.tool.MyUtil;
import com.dorbetor.tool.SystemNotification;
import com.dorbetor.ui.base.BaseDialogFragment;
import com.dorbetor.ui.dialog.DorbetorTipsDialog;
import com.dorbetor.ui.dialog.WzWebviewDialogFragment;
import com.dorbetor.view.widget.MyTypeFaceTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WZSpecialView implements View.OnClickListener , BaseDialogFragment.OnDialogClosedListener, DorbetorTipsDialog.DialogClickListener {
	private MyTypeFaceTextView introText ; //戏剧节介绍
	private MyTypeFaceTextView reviewText ; //往期回顾
	private MyTypeFaceTextView ticketText ; //购票系统
	private RelativeLayout bottomMoreLayout ; 
	private MyTypeFaceTextView seeMoreText ;
	private ImageView arrowImage ;
	private ImageView backButton ; 
	private Context context ; 
	private View rootView ;
	/**
	 * Looked up lazily in showMoreList, so it stays null until that method first runs.
	 */
	private RelativeLayout moreJumuContainer ;
	/**
	 * Duration value passed to both height animations, for expanding and collapsing alike.
	 */
	private final int defaultDuration = 1000 ; // 默认过渡时长
	private RelativeLayout parentLayout ; 
	private LinearLayout dateContainer ; 
	/**
	 * Inflated date items in display order; an item's position here equals its integer tag, which
	 * selectDate uses as the index.
	 */
	private ArrayList<View> dateViews = new ArrayList<View>() ; 
	private RelativeLayout titleLayout ; 
	private MyTypeFaceTextView titleText ; 
	private ExcelPanel contentPanel ;
	private WZActivityCellAdaper cellAdapter ; 
	private ActivityInfo activityInfo ;
	/**
	 * Set to null by release(); every call site checks for null before using it.
	 */
	private OnWZSpecialViewClick listener ; 
	
	public static interface OnWZSpecialViewClick {
		abstract void onClose() ; 
		/**
		 * Receives the raw entry from ActivityInfo.times for the tapped date, which populateDates
		 * treats as seconds.
		 */
		abstract void onDateSelected(long data) ; 
		abstract void onMoreClick() ; 
	}
	
	public WZSpecialView(Context context, RelativeLayout parentLayout, OnWZSpecialViewClick listener) {
		this.context = context ; 
		this.parentLayout = parentLayout ; 
		this.listener = listener ; 
		initViews();
	}
	
	/***
	 * 选择某个日期
	 * @param index
	 */
	private void selectDate( int index ) {
		// Walks every item so only the matching one is highlighted, and an index outside the list
		// highlights none; for example, index 2 of 4 gives item 2 the selected circle and pink
		// text while the rest turn white.
		for ( int i = 0; i < dateViews.size(); i ++ ) {
			View item = dateViews.get(i) ; 
			ImageView checkIcon = (ImageView)item.findViewById(R.id.iv_checked_flag); 
			MyTypeFaceTextView dateText = (MyTypeFaceTextView)item.findViewById(R.id.tv_date);
			if ( i == index ) {
				checkIcon.setBackgroundResource(R.drawable.circle_see_more_jumju_date_selected);
				dateText.setTextColor(Color.parseColor("#ff1b88"));
			} else {
				checkIcon.setBackgroundResource(R.drawable.circle_see_more_jumju_date);
				dateText.setTextColor(Color.WHITE);
			}
		}
	}
	
	
	
	/***
	 * 生成剧目单模型
	 * @param info
	 * @return
	 */
	private List<List<List<TheateRepertoireCellInfo>>> buildCellGrid( TheateRepertoireInfo info ) {
		
		int cellCount = info.cell.size()  ; 
		
		List<String> row = info.row ; 
		List<WZCellTopInfo> col = info.col ; 
		
		// Indexed as [row][column], and each slot holds a list because several cells may share the
		// same row and column.
		List<List<List<TheateRepertoireCellInfo>>> result = new ArrayList<List<List<TheateRepertoireCellInfo>>>() ; 
		
		// Allocates every slot first so the sorting loop can add by index; 3 rows and 4 columns
		// create 12 empty lists.
		final int rowCount = row.size() ; 
		for ( int i = 0; i < rowCount; i ++ ) {
			List<List<TheateRepertoireCellInfo>> list = new ArrayList<List<TheateRepertoireCellInfo>>() ; 
			result.add(list);
			final int colCount = col.size() ; 
			for ( int k = 0; k < colCount; k ++ ) {
				List<TheateRepertoireCellInfo> cell = new ArrayList<TheateRepertoireCellInfo>() ; 
				list.add(cell);
			}
		}
		
		/** 分类 **/
		for ( int i = 0; i < cellCount; i ++ ) {
			// Cells that land in the same slot keep their order from info.cell.
			TheateRepertoireCellInfo entry = info.cell.get(i) ; 
			int row_index = 0 ,  col_index = 0;
			for ( int  k = 0; k < rowCount; k ++ ) {
				String curRow = row.get(k) ;
				// Rows are matched by string equality with entry.row, and columns by the name field of
				// each WZCellTopInfo.
				if ( curRow.equals(entry.row) ) {
					row_index = k ; 
					break ;
				}
			}
			for ( int k = 0; k < col.size(); k ++ ) {
				String curCol = col.get(k).name ;
				if ( curCol.equals(entry.col)) {
					col_index = k ; 
					break ; 
				}
			}
			if ( row_index < rowCount && col_index < col.size() ) {
				TheateRepertoireCellInfo cell = info.cell.get(i) ;
				result.get(row_index).get(col_index).add(cell);
			}
		}
		return result ; 
	}
	
	
	/*****
	 * 填充日期列表
	 * @param info
	 */
	private void populateDates( ActivityInfo info ) {
		// The views on screen and the list selectDate walks are both cleared.
		dateContainer.removeAllViews();
		dateViews.clear();
		// With no times, the container stays empty and no date is selected.
		if ( info.times == null || info.times.length <= 0 ) return  ;
		int dateSize = info.times.length ;
		for ( int i = 0; i < dateSize; i++ ) {
			// Each item gets an equal share of the screen width; a width of 1080 with 5 dates
			// gives 216 each.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.screenWidth / dateSize, LinearLayout.LayoutParams.WRAP_CONTENT) ;
			View item = LayoutInflater.from(context).inflate(R.layout.layout_see_more_jumu_date, null) ;
			MyTypeFaceTextView dateText = (MyTypeFaceTextView)item.findViewById(R.id.tv_date) ; 
			long timeMills = info.times[i] ; 
			// Times are held in seconds, so they are scaled to milliseconds for Date.
			Date date = new Date(timeMills * 1000) ; 
			// Picks a pattern by language; both patterns format in the default time zone.
			SimpleDateFormat formatter = MyUtil.isChineseLanguage() ? new SimpleDateFormat("MM月dd日") : new SimpleDateFormat("MM-dd") ;  
			String dateString = formatter.format(date) ; 
			if ( dateString != null ) {
				dateText.setText(dateString);
			}
			// The plain tag carries the index for selectDate and the keyed tag carries the raw
			// time for the listener; the click handler reads both back by casting.
			item.setTag(i);
			item.setTag(R.id.wz_activity_data, info.times[i]);
			dateViews.add(item) ; 
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final int index = (Integer)v.getTag() ; 
					final long data = (Long)v.getTag(R.id.wz_activity_data) ; 
					selectDate(index);
					if ( listener != null ) {
						listener.onDateSelected(data);
					}
				}
			});
			dateContainer.addView(item , params);
		}
		// Highlights the first date by default without notifying the listener.
		selectDate(0);
	}
	
	private void initViews(){
		rootView = LayoutInflater.from(context).inflate(R.layout.layout_wz_special_view, null) ;
		introText = (MyTypeFaceTextView)rootView.findViewById(R.id.tv_xijujie_jieshao) ; 
		reviewText = (MyTypeFaceTextView)rootView.findViewById(R.id.tv_wangqi_huigu) ; 
		ticketText = (MyTypeFaceTextView) rootView.findViewById(R.id.tv_goupiaoxitong) ; 
		titleLayout = (RelativeLayout)rootView.findViewById(R.id.activity_title_layout);
		introText.setOnClickListener(this);
		reviewText.setOnClickListener(this);
		ticketText.setOnClickListener(this);
		bottomMoreLayout = (RelativeLayout)rootView.findViewById(R.id.rl_bottom_see_more_jumu);
		bottomMoreLayout.setOnClickListener(this);
		seeMoreText = (MyTypeFaceTextView)rootView.findViewById(R.id.tv_see_more_jumu) ;
		arrowImage = (ImageView)rootView.findViewById(R.id.iv_jiantou);
		backButton = (ImageView)rootView.findViewById(R.id.iv_left_btn) ; 
		backButton.setOnClickListener(this);
		introText.setBackgroundResource(R.drawable.specail_view_btn_bg);
		reviewText.setBackgroundResource(R.drawable.specail_view_btn_bg);
		ticketText.setBackgroundResource(R.drawable.specail_view_btn_bg);
		bottomMoreLayout.setBackgroundResource(R.drawable.see_more_jumu_bg);
		backButton.setBackgroundResource(R.drawable.white_back_btn_bg);
		arrowImage.setBackgroundResource(R.drawable.see_more_jumu_jiantou);
		dateContainer = (LinearLayout)rootView.findViewById(R.id.ll_date_containor) ;
		titleText = (MyTypeFaceTextView)rootView.findViewById(R.id.tv_activity_title) ;
		contentPanel = (ExcelPanel)rootView.findViewById(R.id.content_container) ; 
		// Taps on the title bar are handled in onClick, where they collapse the more container.
		titleLayout.setOnClickListener(this);
		contentPanel.setOnClickListener(this);
		initTexts();
	}
	
	private void initTexts(){
		// Labels come from MyUtil.getText lookups by key, so changing a key here changes the
		// displayed string.
		introText.setText(MyUtil.getText("xijujiejieshao"));
		reviewText.setText(MyUtil.getText("wangqihuigu"));
		ticketText.setText(MyUtil.getText("goupiaoxitong"));
		seeMoreText.setText(MyUtil.getText("chakanjumuliebiao"));
	}
	
	
	/**
	 * 点击响应
	 * **/
	@Override
	public void onClick(View v) {
		WzWebviewDialogFragment webFragment ; 
		switch (v.getId()) {
		case R.id.iv_left_btn :
			// Plays a sound, detaches the whole view from parentLayout and empties the dates
			// before telling the listener.
			MusicPlayerUtils.getInstance().play(context, R.raw.dorbetor_sound1);
			parentLayout.removeView(rootView);
			dateContainer.removeAllViews();
			if ( listener != null ) { listener.onClose() ;}
			break;
		case R.id.tv_xijujie_jieshao :
			webFragment = new WzWebviewDialogFragment() ; 
			webFragment.setUrl("http://api.festival.example/web/CurrentArt/");
			// Closing the web dialog calls onDialogClosed, which updates music playback.
			webFragment.setOnDialogClosedListener(this);
			// The context is cast to Activity to reach its fragment manager, so this view must be
			// built with an Activity context.
			webFragment.show(((Activity)context).getFragmentManager(), "WebViewDialog");
			break ;
		case R.id.tv_wangqi_huigu : 
			webFragment = new WzWebviewDialogFragment() ; 
			webFragment.setUrl("http://api.festival.example/web/ReviewPage/");
			webFragment.setOnDialogClosedListener(this);
			webFragment.show(((Activity)context).getFragmentManager(), "WebViewDialog");
			break ; 
		case R.id.tv_goupiaoxitong : 
			DorbetorTipsDialog tipsDialog = new DorbetorTipsDialog();
			tipsDialog.show(((Activity)context).getFragmentManager(), "order_dialog");
			// This view receives onSure or onCancel from the tips dialog; onSure opens an external
			// page.
			tipsDialog.listener = this ;
			tipsDialog.setTexts(MyUtil.getText("jumptoweb"), "quxiao", "queren");
			break ; 
		case R.id.rl_bottom_see_more_jumu:
			if ( listener != null ) {
				listener.onMoreClick();
			}
			break;
		case R.id.activity_title_layout :
			// Collapses the more container from screen height to zero, the reverse of
			// showMoreList.
			MyAnimationUtil.animateHeight(moreJumuContainer, DensityUtil.screenHeight, 0, defaultDuration);
			break ; 
		}
	}
	
	public void bindActivityInfo( ActivityInfo info ) {
		activityInfo = info ; 
		populateDates(info);
		// The title comes from a fixed key rather than from info.
		titleText.setTextContain("xijujie_liebiao_name");
	}
	
	/****
	 * 绑定剧目清单
	 * @param info
	 */
	public void bindRepertoire( TheateRepertoireInfo info ) {
		// The adapter is created once and reused, so later calls only replace its data.
		if ( cellAdapter == null ) {
			cellAdapter = new WZActivityCellAdaper(MyApplication.appContext , cellClickListener);
			contentPanel.setAdapter(cellAdapter);
		}
		List<List<List<TheateRepertoireCellInfo>>> result = buildCellGrid(info);
		// The grid is rebuilt from scratch on every bind and then fully refreshed.
		cellAdapter.setData(info.row, info.col, result);
		cellAdapter.refreshAll();
	}
	
	/**剧目单grid点击响应**/
	private View.OnClickListener cellClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			TheateRepertoireCellInfo cell = (TheateRepertoireCellInfo)v.getTag() ;
			// Shows the cell's row and column in a notification; views without a cell tag are
			// ignored.
			if ( cell != null ) {
				SystemNotification.getInstance().show("日期："+ cell.row + " " + "剧目 = " + cell.col);
			}
		};
	};
	
	/**购票提示对话框**/
	@Override
	public void onSure() {
		// Opens the page through an ACTION_VIEW intent on the stored context.
		Intent intent = new Intent() ;
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("https://p.damai.cn/wow/damai-festival/act/wuzhenfestival6?spm=a2oeg.home.banner.ditem_0.591b48d32Ahk2e&clicktitle=%E4%B9%8C%E9%95%87%E6%88%8F%E5%89%A7%E8%8A%82%E5%8F%91%E5%B8%83%E4%BC%9A"));
		context.startActivity(intent);
	}
	
	@Override
	public void onCancel() {
		
	}
	
	public void showMoreList(){
		// Resolved on first use and cached for later calls.
		if ( moreJumuContainer == null ) {
			moreJumuContainer = (RelativeLayout) rootView.findViewById(R.id.rl_more_jumu_containor);
		}
		// Expands from zero to the full screen height.
		MyAnimationUtil.animateHeight(moreJumuContainer, 0, DensityUtil.screenHeight, defaultDuration);
	}
	
	@Override
	public void onDialogClosed() {
		// Hands control back to MusicPlayerUtils after a web dialog closes.
		MusicPlayerUtils.getInstance().updatePlayback(context);	
	}
	
	/**释放**/
	public void release() {
		// Clears the background drawables set in initViews and drops the listener; the views stay
		// on screen, but their events no longer reach a listener.
		introText.setBackgroundResource(0);
		reviewText.setBackgroundResource(0);
		ticketText.setBackgroundResource(0);
		bottomMoreLayout.setBackgroundResource(0);
		backButton.setBackgroundResource(0);
		arrowImage.setBackgroundResource(0);
		listener = null ; 
	}
	
	
	public View getRootView() {
		return rootView ; 
	}
	
	
}

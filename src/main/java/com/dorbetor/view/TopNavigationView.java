/*
 * Builds a top navigation popup from one inflated layout: a horizontal row of tabs, a second
 * horizontal row of sub-items with a pointer arrow, and a search box with a result list that
 * slides open beneath it. Tab taps go through navigationItemClickListener, which fills the sub row
 * and places the arrow. Tab and sub-item choices both reach the host through OnIconClickListener.
 * Each edit to the search box queues MyRunable on a single-thread executor; it filters
 * allTemplates and returns the list through MyHandler, which swaps it into the result adapter.
 * setOnSearchListener must run before any search use, because it creates that adapter.
 */
package com.dorbetor.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dorbetor.MyApplication;
import com.dorbetor.R;
import com.dorbetor.adapter.SearchHistoryListViewAdapter;
import com.dorbetor.adapter.SubNavigationAdapter;
import com.dorbetor.adapter.TopNavigationViewAdapter;
import com.dorbetor.bean.AnnotationTemplate;
import com.dorbetor.bean.MarkPoint;
import com.dorbetor.bean.NavigationBarInfo;
import com.dorbetor.tool.CommboUtil;
import com.dorbetor.tool.DensityUtil;
import com.dorbetor.tool.MusicPlayerUtils;
import com.dorbetor.tool.MyAnimationUtil;
import com.dorbetor.tool.search.CharacterParser;
import com.dorbetor.tool.search.FirstLetterUtil;
import com.dorbetor.tool.ui.UIExecuter;
import com.dorbetor.ui.uiinterface.OnSearchListener;
import com.dorbetor.view.widget.MyTypeFaceEditText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One object handles three kinds of event: taps on the search button, taps on result rows, and
 * sub-item choices from the sub adapter.
 */
public class TopNavigationView implements View.OnClickListener ,AdapterView.OnItemClickListener, SubNavigationAdapter.OnSunTypeItemClickListener {
	private Context context;
	private OnIconClickListener iconClickListener;
	private TopNavigationViewAdapter navigationAdapter;
	private RecyclerView subNavigationRecyclerView;
	private SubNavigationAdapter subNavigationAdapter;
	private RelativeLayout searchButtonLayout;//搜索按钮
	private ImageView arrowView;//扇形箭头
	private MyTypeFaceEditText searchEditText;//搜索框
	private RecyclerView navigationRecyclerView;
	private ImageView searchButton;
	private ListView searchHistoryListView;
	private SearchHistoryListViewAdapter searchHistoryAdapter;
	/**
	 * Full measured height of the result list, read once after the first layout. The open and
	 * close animations run between 0 and this value.
	 */
	private int searchHistoryHeight;
	private OnSearchListener searchListener;//搜索的监听
	private View rootView;//根View
	/**
	 * A single thread, so queued filter runs execute one at a time, in the order they were
	 * submitted.
	 */
	private ExecutorService searchExecutor;//搜索时的线程池
	/**
	 * One reusable task. Each run reads searchKeyword when it starts, not when it was queued.
	 */
	private MyRunable searchTask;//过滤task
	/**
	 * Shared by both slide animators, which rewrite its height on every frame.
	 */
	private RelativeLayout.LayoutParams searchHistoryLayoutParams;
	private List<NavigationBarInfo> navigationBarInfos;
	private String searchKeyword ;//搜索的关键词
	private boolean isExpanded = false;
	private MyHandler messageHandler;//搜索结果的handler
	/**
	 * Tab position as reported by the tab adapter. A value of 0 makes onItemSelected skip the sub
	 * row and the icon callback.
	 */
	private int selectedTabPosition = 0;//选中的导航中的第几项
	private boolean searchOpen = false;//当前是不是正在搜索
	private List<AnnotationTemplate> allTemplates = new ArrayList<>();
	private List<AnnotationTemplate> searchResults = new ArrayList<>();
	private View topNavLayout;//搜索视图父布局
	private ArrayList<ArrayList<MarkPoint>> specialPoints = new ArrayList<>();
	/**
	 * Passed to the sub adapter with each new sub list. refreshNavigation switches it off only
	 * around its replayed onItemSelected call.
	 */
	private boolean notifyEnabled = true;//导航按钮是否能够触发选中事件

  public TopNavigationView(Context context, List<NavigationBarInfo> navigationBarInfos) {
    this.context = context;
    this.navigationBarInfos = navigationBarInfos;
	  // The no-argument Handler binds to the Looper of the constructing thread, so filter results
	  // are applied on that thread.
	  messageHandler =  new MyHandler(this);
	  initViews(context);
	  searchExecutor = Executors.newSingleThreadExecutor();
	  searchTask = new MyRunable();
  }

	/**
	 * Holds the view only weakly, so a result message still in the queue does not keep a discarded
	 * view reachable. If the reference has been cleared, the result is dropped.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<TopNavigationView> viewRef;
		public MyHandler(TopNavigationView view) {
			viewRef = new WeakReference<TopNavigationView>(view);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					TopNavigationView mView = viewRef.get();
					if (mView != null) {
						if (mView.searchResults != null){
							mView.searchResults.clear();//清空之前的搜索结果
						}
						mView.searchResults = null;
						// msg.obj is the new list built by filterTemplates on the executor thread.
						mView.searchResults = (List<AnnotationTemplate>) msg.obj;
						mView.searchHistoryAdapter.setTemplates(mView.searchResults);
						mView.searchHistoryAdapter.notifyDataSetChanged();
					}
					break;
			}
		}


	}
	/**
	 * Default strength, so the rotation swings between -3 and +3 degrees.
	 */
	public static ObjectAnimator createBounceAnimator(View target) {
		return createBounceAnimator(target, 1.0f);
	}


	/**
	 * 此方法将应用于视图的动画创建为颠簸效果.
	 *
	 * @param target       需要应用动画的视图
	 * @param intensifier  用于碰撞效果的加重器
	 * @return 一个 ObjectAnimator 对象，其中一个视图动画
	 */
	public static ObjectAnimator createBounceAnimator(View target, float intensifier) {
		// Scale dips to 0.9 over the first fifth of the run, holds at 1.1 from 30% to 90%, then
		// returns to 1.0. Rotation swings between -3×intensifier and +3×intensifier degrees and
		// ends at 0. For example, an intensifier of 2 gives swings of ±6 degrees.
		ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(target,
				PropertyValuesHolder.ofKeyframe(View.SCALE_X, Keyframe.ofFloat(0.0f, 1.0f),Keyframe.ofFloat(0.1f, 0.9f),
						Keyframe.ofFloat(0.2f, 0.9f), Keyframe.ofFloat(0.3f, 1.1f),
						Keyframe.ofFloat(0.4f, 1.1f), Keyframe.ofFloat(0.5f, 1.1f),
						Keyframe.ofFloat(0.6f, 1.1f), Keyframe.ofFloat(0.7f, 1.1f),
						Keyframe.ofFloat(0.8f, 1.1f), Keyframe.ofFloat(0.9f, 1.1f),
						Keyframe.ofFloat(1.0f, 1.0f)),PropertyValuesHolder.ofKeyframe(View.SCALE_Y, Keyframe.ofFloat(0.0f, 1.0f),
						Keyframe.ofFloat(0.1f, 0.9f),Keyframe.ofFloat(0.2f, 0.9f), Keyframe.ofFloat(0.3f, 1.1f),
						Keyframe.ofFloat(0.4f, 1.1f), Keyframe.ofFloat(0.5f, 1.1f),
						Keyframe.ofFloat(0.6f, 1.1f), Keyframe.ofFloat(0.7f, 1.1f),
						Keyframe.ofFloat(0.8f, 1.1f), Keyframe.ofFloat(0.9f, 1.1f),
						Keyframe.ofFloat(1.0f, 1.0f)),PropertyValuesHolder.ofKeyframe(View.ROTATION, Keyframe.ofFloat(0.0f, 0.0f),
						Keyframe.ofFloat(0.1f, -3f*intensifier),Keyframe.ofFloat(0.2f, -3f*intensifier),
						Keyframe.ofFloat(0.3f, 3f*intensifier),Keyframe.ofFloat(0.4f, -3f*intensifier), Keyframe.ofFloat(0.5f, 3f*intensifier),
						Keyframe.ofFloat(0.6f, -3f*intensifier), Keyframe.ofFloat(0.7f, 3f*intensifier),
						Keyframe.ofFloat(0.8f, -3f*intensifier), Keyframe.ofFloat(0.9f, 3f*intensifier),
						Keyframe.ofFloat(1.0f, 0.0f)
						));
		// One second in total, so each tenth-step keyframe lasts 100 ms.
		objectAnimator.setDuration(1000);
		return objectAnimator;
	}

	/**
	 * topPosition is the tab position. num is a sub-item id, or 0 when there is no sub-item.
	 */
	public  interface OnIconClickListener{
		void onIconClick(int topPosition, int num);
	}

	/**
	 * Builds a fresh list on each call. A template with a name matches in three ways, tried in
	 * order: a Chinese keyword contained in the name, the keyword's pinyin matching the name's
	 * initials or full pinyin, or the template's own regular expression finding a match in the
	 * keyword. A template without a name is tested only with its regular expression. The method is
	 * synchronized on this view.
	 */
	private synchronized  List<AnnotationTemplate> filterTemplates(String keyword ){
		List<AnnotationTemplate> filterTemplate = new ArrayList<>();
		String pinyin;
		CharacterParser ch_pinyin = CharacterParser.getInstance();
		filterTemplate.clear();
		for (AnnotationTemplate temp : allTemplates) {
			String name_orginal = temp.name;
			String regular = temp.regular;
			//name为空时只做正则匹配
			if (name_orginal != null ){
				// convert has to run before getSpelling, since the spelling is read back from the
				// same shared parser instance.
				ch_pinyin.convert(keyword);
				pinyin = ch_pinyin.getSpelling();
				//汉字直接包含匹配
				if (FirstLetterUtil.containsChinese(keyword) && name_orginal.contains(keyword)) {
					filterTemplate.add(temp);
				} else {
					//拼音过滤
					if (matchesQuery(pinyin, name_orginal)) {
						filterTemplate.add(temp);
					} else {
						//正则表达式匹配
						if (regular != null && !regular.isEmpty()) {
							// The template's pattern is run against the keyword, not against the
							// name.
							Pattern pattern = Pattern.compile(regular);
							Matcher match = pattern.matcher(keyword);
							if (match.find()) {
								filterTemplate.add(temp);
							}
						}
					}
				}
			}else{
				//正则表达式匹配
				if (regular != null && !regular.isEmpty()) {
					Pattern pattern = Pattern.compile(regular);
					Matcher match = pattern.matcher(keyword);
					if (match.find()) {
						filterTemplate.add(temp);
					}
				}
			}
		}
		return filterTemplate;
	}

	//初始化视图
	private  void initViews(Context context) {

		subNavigationAdapter = new SubNavigationAdapter(context);
		subNavigationAdapter.setItemClickListener(this);
		// Inflated without a parent, so nothing here attaches it. getRootView exposes it to the
		// caller.
		rootView = LayoutInflater.from(context).inflate(R.layout.rl_bottom_navigation_bar_pop,null);
		arrowView = (ImageView) rootView.findViewById(R.id.arrow);
		searchButton = (ImageView) rootView.findViewById(R.id.search_btn);
		searchEditText = (MyTypeFaceEditText) rootView.findViewById(R.id.search_view) ;
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// The text is trimmed, so input made only of spaces counts as empty and brings
				// back the full template list.
				searchKeyword = searchEditText.getText().toString().trim();
				if (searchKeyword.length() > 0) {

					if (searchResults != null) {
						searchResults.clear();
						// Runs the shared task. A quick burst of edits queues several runs, and
						// each one filters whatever the keyword is when it executes.
						searchExecutor.execute(searchTask);
					}
				} else {

					// Needs the adapter that setOnSearchListener creates.
					searchHistoryAdapter.setTemplates(allTemplates);
					searchHistoryAdapter.notifyDataSetChanged();
				}
			}
		});
		searchButtonLayout = (RelativeLayout) rootView.findViewById(R.id.search_btn_layout);
		searchButtonLayout.setOnClickListener(this);
		topNavLayout = rootView.findViewById(R.id.top_nav_layout);
		searchHistoryListView = (ListView) rootView.findViewById(R.id.lv_search_history);
		searchHistoryListView.setOnItemClickListener(this);
		// Posted so it runs after the first layout, when getHeight returns the list's real height.
		// The list is then collapsed to 0 and hidden until showSearch grows it back.
		searchHistoryListView.post(new Runnable() {
			@Override
			public void run() {
				searchHistoryHeight = searchHistoryListView.getHeight();
				searchHistoryLayoutParams = (RelativeLayout.LayoutParams) searchHistoryListView.getLayoutParams();
				searchHistoryLayoutParams.height = 0;
				searchHistoryListView.setLayoutParams(searchHistoryLayoutParams);
				searchHistoryListView.setVisibility(View.INVISIBLE);
			}
		});

		subNavigationRecyclerView = (RecyclerView) rootView.findViewById(R.id.sub_navigation_recycleview);
		subNavigationRecyclerView.setAdapter(subNavigationAdapter);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		subNavigationRecyclerView.setLayoutManager(linearLayoutManager);

		//适配Adapter
		navigationRecyclerView = (RecyclerView) rootView.findViewById(R.id.navigation_recycleview);
		navigationRecyclerView.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		navigationRecyclerView.setLayoutManager(layoutManager);

		navigationAdapter = new TopNavigationViewAdapter(context, navigationRecyclerView, navigationBarInfos);
		navigationRecyclerView.setAdapter(navigationAdapter);
		navigationAdapter.setItemClickListener(navigationItemClickListener);

		// The day-theme backgrounds are set once here. Of the shown methods, only
		// refreshSearchIcon picks a drawable by MyApplication.darkMode.
		topNavLayout.setBackgroundResource(R.drawable.top_nav_main_day_bg);
		arrowView.setBackgroundResource(R.drawable.top_nav_day_arrow);
		subNavigationRecyclerView.setBackgroundResource(R.drawable.top_nav_sub_day_bg);
	}

	//一级导航的点击事件
	TopNavigationViewAdapter.OnNovigationItemClickListener navigationItemClickListener  =    new TopNavigationViewAdapter.OnNovigationItemClickListener() {

		@Override
		public void onItemSelected(int position, final int num) {
			// position and num play different roles. position decides whether anything opens; num
			// indexes both navigationBarInfos and the tab row.
			selectedTabPosition = position;
			MusicPlayerUtils.getInstance().play(MyApplication.appContext,R.raw.dorbetor_sound1);
			arrowView.setVisibility(View.INVISIBLE);
			subNavigationRecyclerView.setVisibility(View.INVISIBLE);
			// Tab position 0 only hides the sub row and scrolls the tab row back, with no
			// callback.
			if(iconClickListener != null && selectedTabPosition != 0){
				//  迁出一级导航下面的子导航栏
				NavigationBarInfo barInfo = navigationBarInfos.get(num);
				// A tab with sub-items opens the sub row. A tab without them goes straight to
				// onIconClick with 0.
				if (barInfo.getSub().size() > 0) {
					// Looked up by adapter position, as the list may be scrolled.
					View view = navigationRecyclerView.getLayoutManager().findViewByPosition(num);
					// Captured now because the posted Runnable reads these values later.
					final int leftPos = view.getLeft();
					final int childWidth = view.getWidth();
					subNavigationAdapter.setSubTypes(barInfo.getSub(),notifyEnabled);
					subNavigationAdapter.notifyDataSetChanged();
					UIExecuter.getInstance().post(new Runnable() {
						@Override
						public void run() {
							int arrowWidth = arrowView.getWidth();
							LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) arrowView.getLayoutParams();
							// Centres the arrow under the tab. For example, a tab at left 200 px
							// that is 100 px wide, with a 20 px arrow, gives 200 + (100 - 20)/2 =
							// 240.
							param.leftMargin = leftPos + (childWidth - arrowWidth)/2;
							arrowView.setLayoutParams(param);

							LinearLayout.LayoutParams subParam = (LinearLayout.LayoutParams) subNavigationRecyclerView.getLayoutParams();
							// The first two tabs left-align the sub row and later tabs centre it.
							// leftMargin is 0 in both cases.
							if (num <=1) {
								subParam.gravity = Gravity.LEFT;
								subParam.leftMargin = 0;
							} else {
								subParam.gravity = Gravity.CENTER;
								subParam.leftMargin =0;
							}
							subNavigationRecyclerView.setLayoutParams(subParam);
							subNavigationRecyclerView.setVisibility(View.VISIBLE);

							arrowView.setVisibility(View.VISIBLE);
						}
					});
				}else{
					//没有下面的导航，则只打开
					iconClickListener.onIconClick(selectedTabPosition ,0);
				}
			}
			//滚动到起始位置
			navigationRecyclerView.scrollTo(0,0);
			// Runs after every tab tap, including position 0.
			MyAnimationUtil.scrollSmooth(navigationRecyclerView,0,0,1000);

		}
	};

	/**
	 * 判断汉字+拼音首字母是否匹配
	 * @param searchQuery 搜索关键词
	 * @param name 标注名称
	 * @return 是否匹配
	 */
	private boolean matchesQuery(String searchQuery, String name) {
		// Both patterns are compiled from searchQuery, so regex characters in it act as syntax. An
		// invalid pattern throws, is caught below, and leaves the result false.
		boolean match = false;
		if (!TextUtils.isEmpty(name)
				|| !TextUtils.isEmpty(searchQuery)) {
			try {
				//首字母
				if(searchQuery.length() < 10){
					String firstLetter = FirstLetterUtil.getFirstLetters(name);
					match = Pattern.compile(searchQuery, Pattern.CASE_INSENSITIVE).matcher(firstLetter).find();
				}
				//全拼
				if(!match){
					CharacterParser ch_pinyin = CharacterParser.getInstance();
					ch_pinyin.convert(name);
					String fullPinyin = ch_pinyin.getSpelling();
					match = Pattern.compile(searchQuery, Pattern.CASE_INSENSITIVE).matcher(fullPinyin).find();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return match;
	}
	//	搜索动画
	private void showSearch(){
		// The flag is set first, so a second tap on the search button during the animation does
		// not start another opening.
		searchOpen = true;
		navigationRecyclerView.setVisibility(View.INVISIBLE);
		if(navigationRecyclerView != null){
			UIExecuter.getInstance().post(new Runnable() {
				@Override
				public void run() {
					// Widens the bar from the tab row's width to the search box's width over 300
					// ms, rewriting topNavLayout's width on every frame.
					final  ValueAnimator changeWidthAnimationUp = MyAnimationUtil.createIntAnimator(navigationRecyclerView.getWidth() ,
							searchEditText.getWidth(), 300L);
					changeWidthAnimationUp.setTarget(topNavLayout);
					changeWidthAnimationUp.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							RelativeLayout.LayoutParams layoutParams =
									(RelativeLayout.LayoutParams) topNavLayout.getLayoutParams();
							layoutParams.width = (int) animation.getAnimatedValue();
							topNavLayout.setLayoutParams(layoutParams);
						}
					});
					changeWidthAnimationUp.start();
					changeWidthAnimationUp.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							// Once the width animation ends, the box becomes usable, the host is
							// told, the keyboard is requested and the list slides from 0 to its
							// measured height.
							searchEditText.setVisibility(View.VISIBLE);
							searchEditText.setClickable(true);
							if (searchListener != null ){
								searchListener.onSearchStart();
							}
							searchHistoryListView.setVisibility(View.VISIBLE);
							//显示键盘
							InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.showSoftInput(searchEditText, 0);

							//展开ListView
							searchHistoryAdapter.notifyDataSetChanged();
							final ValueAnimator slideAnimatorHistoryDown = MyAnimationUtil.createIntAnimator(0, searchHistoryHeight
									, 300L);
							slideAnimatorHistoryDown.setTarget(searchHistoryListView);
							slideAnimatorHistoryDown.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
								@Override
								public void onAnimationUpdate(ValueAnimator animation) {
									searchHistoryLayoutParams.height = (int)animation.getAnimatedValue();
									searchHistoryListView.setLayoutParams(searchHistoryLayoutParams);
								}
							});
							slideAnimatorHistoryDown.start();
						}
					});
				}
			});
		}

	}

	class MyRunable implements Runnable {

		@Override
		public void run() {
			// Removes a result that has not been delivered yet, so an older list cannot be applied
			// after this newer one.
			messageHandler.removeMessages(0);
			Message message = new Message();
			message.what = 0;
			// Runs on the executor thread. The list reaches the adapter only through the handler.
			message.obj = filterTemplates(searchKeyword);
			messageHandler.sendMessage(message);
		}
	}

	/**
	 * 搜索打开时关闭搜索
	 */
	private void hideSearchIfOpen() {
		if (searchOpen ) {
			hideSearch();
		}
	}

	//	关闭搜索动画
	private  void hideSearch(){
		// Cleared before the posted animation, so closePopup and refreshNavigation do not start a
		// second close.
		searchOpen = false;
		//收起键盘
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);//隐藏软键盘

		if(navigationRecyclerView != null){

			UIExecuter.getInstance().post(new Runnable() {
				@Override
				public void run() {
					// Runs in the reverse order of showSearch: the list collapses first, then the
					// text is cleared, then the bar narrows.
					final ValueAnimator slideAnimatorHistoryDown = MyAnimationUtil.createIntAnimator(searchHistoryHeight, 0
							, 300L);
					slideAnimatorHistoryDown.setTarget(searchHistoryListView);
					slideAnimatorHistoryDown.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							searchHistoryLayoutParams.height = (int)animation.getAnimatedValue();
							searchHistoryListView.setLayoutParams(searchHistoryLayoutParams);
						}
					});
					slideAnimatorHistoryDown.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							// Clearing the text fires afterTextChanged with an empty keyword,
							// which puts the full template list back into the adapter for the next
							// opening.
							searchEditText.setText("");
							searchKeyword = "";
							searchEditText.setVisibility(View.INVISIBLE);
							searchEditText.setClickable(false);
							searchHistoryListView.setVisibility(View.INVISIBLE);

							// Narrows the bar from the tab row's current width to a fixed dip
							// width converted to pixels. The tab row is shown again only when this
							// animation ends.
							final  ValueAnimator changeWidthAnimationUp =  MyAnimationUtil.createIntAnimator(navigationRecyclerView.getWidth() ,
									DensityUtil.dip2px(320f + 0.64f ), 300L);
							changeWidthAnimationUp.setTarget(topNavLayout);
							changeWidthAnimationUp.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
								@Override
								public void onAnimationUpdate(ValueAnimator animation) {
									RelativeLayout.LayoutParams layoutParams =
											(RelativeLayout.LayoutParams) topNavLayout.getLayoutParams();
									layoutParams.width = (int) animation.getAnimatedValue();
									topNavLayout.setLayoutParams(layoutParams);
								}
							});
							changeWidthAnimationUp.start();
							changeWidthAnimationUp.addListener(new AnimatorListenerAdapter() {
								@Override
								public void onAnimationEnd(Animator animation) {
									super.onAnimationEnd(animation);

									if (searchListener != null) {
										searchListener.onSearchCancel();
									}
									navigationRecyclerView.setVisibility(View.VISIBLE);
								}
							});

						}
					});
					slideAnimatorHistoryDown.start();
				}
			});
		}

	}

	/**
	 * 收起下层导航和搜索
	 */
	public void closePopup() {
		// hideSearchIfOpen does nothing unless search is open.
		hideSubNavigation();
		hideSearchIfOpen();
	}

	//隐藏下层视图
	private void hideSubNavigation(){
		if(subNavigationRecyclerView != null) subNavigationRecyclerView.setVisibility(View.INVISIBLE);
		if(arrowView != null) arrowView.setVisibility(View.INVISIBLE);
	}

	public void  refreshSearchIcon(){
		if (MyApplication.darkMode) {
			searchButton.setBackgroundResource(R.drawable.btn_search_icon_dark);
		} else {
			searchButton.setBackgroundResource(R.drawable.btn_search_icon);
		}
	}

	/** 下级子导航点击事件
	 *
	 * @param item
	 */
	@Override
	public void onSubTypeSelected(NavigationBarInfo.SubType item) {
		// A real item reports the current tab position together with the item's id. A null item
		// resets both selections and reports (0, 0).
		if(item != null ){
			if (iconClickListener != null){
				iconClickListener.onIconClick(selectedTabPosition, item.getId());
			}

		}else{
			if(iconClickListener != null){
				resetSelection();
				iconClickListener.onIconClick(0,0);
			}

		}
	}
	public void setOnSearchListener(OnSearchListener listener) {
		searchListener = listener;
		// Creates the result adapter. The text watcher, setSearchTemplates and result taps all use
		// it, so this must be called first.
		searchHistoryAdapter = new SearchHistoryListViewAdapter(context, searchListener);
		searchHistoryListView.setAdapter(searchHistoryAdapter);
	}
	public void setOnIconClickListener(OnIconClickListener listener) {
		iconClickListener = listener;
	}
	public void setData(List<NavigationBarInfo> data){
		// Replaces the list that onItemSelected indexes, then clears the stored selection so it
		// does not point into the old data.
		navigationBarInfos = data;
		navigationAdapter.setNavigationItems(data);
		resetSelection();
		refreshViews();
	}
	public void setViewVisible(boolean visible){
		if (visible) {
			rootView.setVisibility(View.VISIBLE);
		} else {
			// GONE also frees the bar's space in the parent layout, which INVISIBLE would keep.
			rootView.setVisibility(View.GONE);
		}
	}

	public void refreshViews() {
		searchEditText.setHintContain("search_hint");

		if (navigationAdapter != null){
			navigationAdapter.notifyDataSetChanged();
		}
		if (subNavigationAdapter != null){
			subNavigationAdapter.notifyDataSetChanged();
		}
		if (searchHistoryAdapter != null) {
			searchHistoryAdapter.notifyDataSetChanged();
		}

	}

	public void setSearchTemplates(List<AnnotationTemplate> templates) {
		allTemplates.clear();
		// The previous list object is emptied before the reference moves. The new list is then the
		// one filterTemplates scans and the one shown for an empty keyword.
		allTemplates = templates;
		searchHistoryAdapter.setTemplates(allTemplates);
	}

	public void resetSelection() {
		selectedTabPosition =0;
		if(navigationAdapter != null){
			// -1 means no tab is selected, and no sub item either.
			navigationAdapter.selectedPosition=-1;
		}
		if(subNavigationAdapter != null){
			subNavigationAdapter.selectedPosition = -1;
		}
	}
	public void resetSubNavigation() {
		if(subNavigationAdapter != null){
			subNavigationAdapter.clearSelection();
			subNavigationAdapter.notifyDataSetChanged();
		}
	}

	public void refreshNavigation(){
		if(navigationAdapter!= null){
			navigationAdapter.notifyDataSetChanged();
			hideSubNavigation();
			// Replays the remembered tab only when the adapter still has a selection and that
			// selection is not tab 0. The tab position and the adapter's selected position fill
			// the position and num arguments.
			if(navigationAdapter.selectedPosition  != -1 && selectedTabPosition != 0){
				notifyEnabled = false;//点击不触发事件
				navigationItemClickListener.onItemSelected(selectedTabPosition,navigationAdapter.selectedPosition);
				notifyEnabled = true; //恢复
			}
		}
		hideSearchIfOpen();
	}
	public View getRootView(){
		return rootView;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.search_btn_layout:
				// Only the search button is handled. A tap always calls onSearchClear, but opens
				// search only when it is closed.
				MusicPlayerUtils.getInstance().play(context,R.raw.dorbetor_sound1);
				if (searchListener != null){
					searchListener.onSearchClear();
				}
				if(!searchOpen){
					hideSubNavigation();
					showSearch();
				}
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps that CommboUtil.isDoubleClick reports as a double click are ignored.
		if (!CommboUtil.isDoubleClick()) {
			hideSearch();
			// The template is read from the row's tag, not looked up in the adapter by position.
			AnnotationTemplate annotationTemplate = (AnnotationTemplate) view.getTag(R.id.search_id);
			if (searchListener != null){
				searchListener.onSearchItemLongClick(annotationTemplate); //选中了一项
				// A template whose key is "special" also gets specialPoints passed to
				// onSearchResults.
				if(annotationTemplate.key.equals("special")){//是特殊模板
					searchListener.onSearchResults(specialPoints);
				}
			}
		}
	}
}

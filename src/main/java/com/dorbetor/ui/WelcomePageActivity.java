/*
 * Shows six full-screen guide images in a ViewPager, using a Chinese or English set picked by
 * MyUtil.isChineseLanguage, with a PageControl indicator kept in step with the pager. When the
 * activity is not opened with the "from" extra set to "setting", it goes straight to
 * SplashVideoActivity through enterApp if GlobalConfig.showWelcomePage is off or if the
 * "newbie_guide" preferences show the app was entered before. Otherwise it stores the first-entry
 * flag and shows the pages. When opened from settings, a back button is shown and closes the
 * activity.
 */
package com.dorbetor.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.dorbetor.R;
import com.dorbetor.adapter.WelcomePageAdapter;
import com.dorbetor.tool.GlobalConfig;
import com.dorbetor.tool.MyUtil;
import com.dorbetor.tool.ui.PageControl;
import com.dorbetor.ui.base.BaseActivity;
import com.dorbetor.ui.uiinterface.IWelcomeBtnClicked;

import java.util.ArrayList;

public class WelcomePageActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,
    IWelcomeBtnClicked {
  /**
   * Drawable ids in page order; the size of this list sets the indicator's page count.
   */
  private ArrayList<Integer> pageImageIds;
  private WelcomePageAdapter adapter;
  private ViewPager viewPager;
  /**
   * Read only once, to place the indicator on the first page.
   */
  private int currentPage = 0;
  private Context context;

  private PageControl pageControl;

  private ImageView backButton;

  @Override
  public void enterApp() {
    //跳转到视频播放界面
    Intent intent = new Intent(this, SplashVideoActivity.class);
    startActivity(intent);
    // Finishing removes the guide from the back stack, so pressing back on the next screen does
    // not return here.
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Called before super.onCreate so that BaseActivity sees statusBarSet as true and skips its
    // white default color.
    setStatusBarColor("");
    super.onCreate(savedInstanceState);
    context = this;
    setContentView(R.layout.activity_spread_page);
    this.pageImageIds = new ArrayList<>();
    // Both branches add six images, so the indicator count is the same in either language.
    if (MyUtil.isChineseLanguage()) {
      this.pageImageIds.add(R.drawable.spread_page_image1);
      this.pageImageIds.add(R.drawable.spread_page_image2);
      this.pageImageIds.add(R.drawable.spread_page_image3);
      this.pageImageIds.add(R.drawable.spread_page_image4);
      this.pageImageIds.add(R.drawable.spread_page_image5);
      this.pageImageIds.add(R.drawable.spread_page_image6);
    } else {
      this.pageImageIds.add(R.drawable.spread_page_image1_en);
      this.pageImageIds.add(R.drawable.spread_page_image2_en);
      this.pageImageIds.add(R.drawable.spread_page_image3_en);
      this.pageImageIds.add(R.drawable.spread_page_image4_en);
      this.pageImageIds.add(R.drawable.spread_page_image5_en);
      this.pageImageIds.add(R.drawable.spread_page_image6_en);
    }
    this.viewPager = (ViewPager) findViewById(R.id.viewpager);
    this.pageControl = (PageControl) findViewById(R.id.page_control);
    backButton = (ImageView) findViewById(R.id.page_back);
    backButton.setBackgroundResource(R.drawable.share_back_btn_bg);
    // A click on this button goes through BaseActivity.onClick, which drops double clicks and
    // passes page_back on to onViewClick.
    backButton.setOnClickListener(this);

    this.pageControl.setNumberOfPages(this.pageImageIds.size());
    this.pageControl.setCurrentPage(currentPage);

    // When true, both first-run checks are skipped and the stored flag is neither read nor
    // written.
    boolean isFromSetting = false;

    Intent intent = getIntent();
    if (intent.hasExtra("from")) {
      String from = intent.getStringExtra("from");
      // Only the exact value "setting" shows the back button; any other value, or no extra at all,
      // hides it.
      if (from != null && "setting".equals(from)) {
        backButton.setVisibility(View.VISIBLE);
        isFromSetting = true;
      } else {
        backButton.setVisibility(View.GONE);
      }
    } else {
      backButton.setVisibility(View.GONE);
    }
    if (!isFromSetting) {
      if (!GlobalConfig.showWelcomePage) {
        enterApp();
        // Returning here leaves adapter null, which onDestroy checks for.
        return;
      }
      // A missing key defaults to true, so a fresh install shows the pages once.
      SharedPreferences settings = context.getSharedPreferences("newbie_guide", Context.MODE_PRIVATE);
      //判断是否是第一次进入应用
      if (!settings.getBoolean("is_first_in_app", true)) {
        //直接跳转到下一个界面
        enterApp();
        return;
      } else {
        SharedPreferences.Editor editor = settings.edit();
        // commit writes the flag at once, so any later launch takes the enterApp branch above.
        editor.putBoolean("is_first_in_app", false);
        editor.commit();
      }
    }
    //初始化viewpager的adapter
    adapter = new WelcomePageAdapter(context, pageImageIds, this, isFromSetting);
    viewPager.setAdapter(adapter);
    viewPager.setCurrentItem(0);
    viewPager.setOnPageChangeListener(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Null when onCreate left early through enterApp.
    if (adapter != null) {
      this.adapter.release();
    }
  }


  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  @Override
  public void onPageSelected(int position) {
  }

  @Override
  public void onPageScrollStateChanged(int state) {
    // Reads the pager's current item rather than any position argument, so the dot moves whenever
    // the scroll state changes, including when it settles to idle.
    this.pageControl.setCurrentPage(viewPager.getCurrentItem());
  }

  @Override
  public void onViewClick(View view) {
    switch (view.getId()) {
      // Only the back button is handled; every other id is ignored.
      case R.id.page_back:
        finish();
        break;
      default:
        break;
    }
  }
}

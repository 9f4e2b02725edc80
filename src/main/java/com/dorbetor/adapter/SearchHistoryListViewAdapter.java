/*
 * Fills a ListView with search history rows built from AnnotationTemplate objects, each showing
 * the template name in Chinese or English and either one go-to button or a pair of go-to and
 * enter-scene buttons. getView recycles rows through a ViewHolder kept in the row's tag and stores
 * the template on every clickable view, so the single shared onClick can read it back. onClick
 * ignores rapid repeats, plays a sound and reports through OnSearchListener: the selected
 * template, the markPoints list when the template's key is special, or the scene number to enter.
 */
package com.dorbetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbetor.MyApplication;
import com.dorbetor.R;
import com.dorbetor.bean.AnnotationTemplate;
import com.dorbetor.bean.MarkPoint;
import com.dorbetor.tool.CommboUtil;
import com.dorbetor.tool.DensityUtil;
import com.dorbetor.tool.MusicPlayerUtils;
import com.dorbetor.tool.MyUtil;
import com.dorbetor.tool.TouchDelegateUtils;
import com.dorbetor.ui.uiinterface.OnSearchListener;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryListViewAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    /**
     * Starts empty so getCount works before setTemplates is called; setTemplates may later set it
     * to null, which getCount also treats as zero rows.
     */
    private List<AnnotationTemplate> templates = new ArrayList<>();
    private ArrayList<ArrayList<MarkPoint>> markPoints = new ArrayList<>();
    private OnSearchListener listener;


    public SearchHistoryListViewAdapter(Context context, OnSearchListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setTemplates(List<AnnotationTemplate> templates) {
        this.templates = templates;
    }

    @Override
    public int getCount() {
        if (templates == null || templates.size() == 0) return 0;
        return templates.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Listeners, enlarged touch areas and view lookups are set up only here, once per new
            // row; recycled rows reuse them through the ViewHolder tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_search_histroy_item, null);
            viewHolder.itemText = (TextView) convertView.findViewById(R.id.tv_history_item);
            viewHolder.gotoLabel = (ImageView) convertView.findViewById(R.id.iv_go_to_label);
            viewHolder.gotoBtnParent = (RelativeLayout) convertView.findViewById(R.id.rl_goto_btn_parent);
            viewHolder.gotoBtnParent.setOnClickListener(this);
            viewHolder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.root_layout);
            viewHolder.twoBtnParent = (RelativeLayout) convertView.findViewById(R.id.rl_two_btn_parent);
            viewHolder.gotoHereBtn = (ImageView) convertView.findViewById(R.id.iv_go_to_here);
            viewHolder.enterSceneBtn = (ImageView) convertView.findViewById(R.id.iv_btn_enter_scene);
            viewHolder.gotoHereBtn.setOnClickListener(this);
            viewHolder.enterSceneBtn.setOnClickListener(this);
            // Enlarges the hit area of the small image buttons beyond their drawn size.
            TouchDelegateUtils.getInstance().expandTouchArea(viewHolder.gotoHereBtn, DensityUtil.dip2px(10f), DensityUtil.dip2px(20f));
            TouchDelegateUtils.getInstance().expandTouchArea(viewHolder.enterSceneBtn, DensityUtil.dip2px(10f), DensityUtil.dip2px(20f));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        AnnotationTemplate templateItem = templates.get(position);
        // scene 0 selects the single go-to button and a 12.5 dp bottom margin under the text; any
        // other value shows the two-button bar with no margin. Both branches set the margin
        // because a recycled row keeps whatever the previous template used.
        if (templateItem.scene == 0) {
            viewHolder.gotoBtnParent.setVisibility(View.VISIBLE);
            viewHolder.twoBtnParent.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.itemText.getLayoutParams();
            layoutParams.bottomMargin = DensityUtil.dip2px(12.5f);
            viewHolder.itemText.setLayoutParams(layoutParams);
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.itemText.getLayoutParams();
            layoutParams.bottomMargin = 0;
            viewHolder.itemText.setLayoutParams(layoutParams);
            viewHolder.gotoBtnParent.setVisibility(View.GONE);
            viewHolder.twoBtnParent.setVisibility(View.VISIBLE);
        }

        if (MyUtil.isChineseLanguage()) {
            viewHolder.gotoHereBtn.setBackgroundResource(R.drawable.gotohere_cn);
            viewHolder.gotoLabel.setBackgroundResource(R.drawable.gotohere_cn);
            viewHolder.enterSceneBtn.setBackgroundResource(R.drawable.serch_enter_cn);
        } else {
            viewHolder.gotoLabel.setBackgroundResource(R.drawable.gotohere_en);
            viewHolder.gotoHereBtn.setBackgroundResource(R.drawable.gotohere_en);
            viewHolder.enterSceneBtn.setBackgroundResource(R.drawable.serch_enter_en);
        }

        // Each clickable view carries the template so onClick can tell which row was tapped; the
        // tags are rewritten on every call because recycled rows change template.
        viewHolder.gotoBtnParent.setTag(templateItem);
        viewHolder.gotoHereBtn.setTag(templateItem);
        viewHolder.enterSceneBtn.setTag(templateItem);
        // Stored under a key because the row's plain tag already holds the ViewHolder.
        convertView.setTag(R.id.search_id, templateItem);

        if (MyUtil.isChineseLanguage()) {
            viewHolder.itemText.setText(templateItem.name);
        } else {
            viewHolder.itemText.setText(templateItem.name_en);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Repeat taps caught by isDoubleClick are dropped before the sound plays.
        if (CommboUtil.isDoubleClick())
            return;
        AnnotationTemplate templateItem = (AnnotationTemplate) v.getTag();
        MusicPlayerUtils.getInstance().play(MyApplication.appContext, R.raw.dorbetor_sound1);
        switch (v.getId()) {
            case R.id.rl_goto_btn_parent:
            case R.id.iv_go_to_here:
                if (listener != null) {
                    // key must be non-null here; a template keyed special sends the whole
                    // markPoints list instead of itself.
                    if (templateItem.key.equals("special")) {
                        listener.onSearchResults(markPoints);
                    } else {
                        listener.onSearchResultSelected(templateItem);
                    }
                }
                break;
            case R.id.iv_btn_enter_scene:
                if(listener != null) {
                    // Enter-scene passes only the scene number, so this path needs no other field
                    // of the template.
                    listener.onSearchTypeSelected(templateItem.scene);
                }
                break;
        }
    }


    private static class ViewHolder {
        private TextView itemText;
        private ImageView gotoLabel;
        private RelativeLayout gotoBtnParent;
        private RelativeLayout twoBtnParent;
        private ImageView gotoHereBtn;
        private ImageView enterSceneBtn;
        private RelativeLayout rootLayout;
    }
}

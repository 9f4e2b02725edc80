/*
 * Fills a spreadsheet-style panel through BaseExcelPanelAdapter: a header row of WZCellTopInfo
 * items, a left column of date strings, and a grid whose cells each hold a list of
 * TheateRepertoireCellInfo. The base class supplies data through getTopItem, getLeftItem and
 * getMajorItem and calls the create, prepare and bind methods here. Each content cell holds four
 * alternative layouts in one view. bindContentViewHolder switches them by visibility according to
 * the list size and the type codes of the entries, and stores the list as the container's tag.
 */
package com.dorbetor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbetor.R;
import com.dorbetor.bean.dorbetor.TheateRepertoireCellInfo;
import com.dorbetor.bean.dorbetor.WZCellTopInfo;
import com.dorbetor.excelpanel.BaseExcelPanelAdapter;
import com.dorbetor.tool.DensityUtil;
import com.dorbetor.tool.LogUtil;

import java.util.List;

/**
 * 剧目表格：顶部为剧院，左侧为日期，单元格为演出剧目
 */

public class WZActivityCellAdaper extends BaseExcelPanelAdapter<WZCellTopInfo, String, List<TheateRepertoireCellInfo>> {

    private Context context;
    private View.OnClickListener clickListener;

    public WZActivityCellAdaper(Context context, View.OnClickListener clickListener) {
        super(context);
        this.context = context;
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the parent's layout parameters apply
        // and RecyclerView adds the view itself; the header and left holders below do the same.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_wz_cell_item, parent, false);
        return new CellHolder(itemView);
    }

    @Override
    public RecyclerView.ViewHolder createTopViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_wz_cell_top, parent, false);
        return new TopHolder(itemView);
    }

    @Override
    public RecyclerView.ViewHolder createLeftViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_wz_cell_left, parent, false);
        return new LeftHolder(itemView);
    }

    @Override
    public View getCornerView() {
        // The corner reuses the header layout but is inflated with no parent, so its root
        // element's layout parameters are not applied.
        return LayoutInflater.from(context).inflate(R.layout.layout_wz_cell_top, null);
    }

    @Override
    public void prepareLeftViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null title skips the bind, leaving a recycled holder showing its previous date.
        String title = getLeftItem(position);
        LeftHolder viewHolder = (LeftHolder) holder;
        if (holder != null && holder instanceof LeftHolder && title != null) {
            viewHolder.dateText.setText(title);
            viewHolder.dateText.setBackgroundResource(R.drawable.riqi_bg);
            ViewGroup.LayoutParams params = viewHolder.containerLayout.getLayoutParams();
            // Each date row is forced to 48dp, converted to pixels by DensityUtil, on every bind.
            params.height = DensityUtil.dpToPx(48.0F);
            viewHolder.containerLayout.setLayoutParams(params);
        }
    }

    @Override
    public void bindTopViewHolder(RecyclerView.ViewHolder holder, int position) {
        WZCellTopInfo info = getTopItem(position);
        if (holder != null && holder instanceof TopHolder && info != null) {
            TopHolder viewHolder = (TopHolder) holder;
            String name = info.name;
            // Only the text before the first dot is shown, e.g. "Opera.North" becomes "Opera"; a
            // name without a dot is shown whole.
            if (info.name.contains(".")) {
                int index = info.name.indexOf(".");
                name = info.name.substring(0, index);
            }
            viewHolder.cnName.setText(name);
            viewHolder.enName.setText(info.name_en);
            viewHolder.parentLayout.setBackgroundResource(R.drawable.changguan_icon);
        }
    }

    @Override
    public void bindContentViewHolder(RecyclerView.ViewHolder holder, int row, int column) {
        List<TheateRepertoireCellInfo> cellList = getMajorItem(row, column);

        // 空列表或 null 时清空复用 holder 上次显示的内容（见末尾的分支）。
        if (holder != null && holder instanceof CellHolder && cellList != null && cellList.size() != 0) {
            CellHolder viewHolder = (CellHolder) holder;
            // The tag is set for any non-empty list, including lists of four or more, which match
            // no size branch below and change nothing else.
            viewHolder.containerLayout.setTag(cellList);
            LogUtil.log("onBindCellViewHolder1  cellList.size() = " + cellList.size());
            // One entry: type 1 shows the Chinese and English names, type 11 shows only the name
            // at 22sp, and any other type returns after the visibility changes, leaving the texts
            // and colour as the holder last had them.
            if (cellList.size() == 1) {
                viewHolder.doubleLayout.setVisibility(View.GONE);
                viewHolder.doubleSizeLayout.setVisibility(View.GONE);
                viewHolder.parentLayout.setVisibility(View.VISIBLE);
                viewHolder.parentLine.setVisibility(View.GONE);
                viewHolder.threeLayout.setVisibility(View.GONE);
                TheateRepertoireCellInfo info = cellList.get(0);
                // The location line joins the Chinese and English country names with one space.
                SpannableString location = new SpannableString(info.country_name_cn + " " + info.country_name_en);

                if (info.type == 1) {
                    viewHolder.enName.setText(info.name_en);
                    viewHolder.enName.setVisibility(View.VISIBLE);
                    viewHolder.cnName.setText(info.name);
                } else if (info.type == 11) {
                    SpannableString spannableString = new SpannableString(info.name);
                    spannableString.setSpan(new AbsoluteSizeSpan(22, true), 0, info.name.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    viewHolder.cnName.setText(spannableString);
                    viewHolder.enName.setVisibility(View.GONE);
                } else {
                    return;
                }
                viewHolder.locationName.setText(location);
                viewHolder.timeText.setText(info.intro);
                // info.color must be a string Color.parseColor accepts, such as "#RRGGBB" or
                // "#AARRGGBB"; anything else makes it throw IllegalArgumentException.
                viewHolder.parentLayout.setBackgroundColor(Color.parseColor(info.color));
            } else if (cellList.size() == 2) {

                // Two entries: the first entry's type picks the layout, 2 for the one with a
                // dividing line and locations, 21 for the one with names and intros only. Any
                // other type changes no further views.
                viewHolder.parentLayout.setVisibility(View.GONE);
                viewHolder.threeLayout.setVisibility(View.GONE);
                TheateRepertoireCellInfo info = cellList.get(0);

                if (cellList.get(0).type == 2) {
                    viewHolder.doubleLayout.setVisibility(View.VISIBLE);
                    viewHolder.parentLine.setVisibility(View.VISIBLE);

                    viewHolder.doubleSizeLayout.setVisibility(View.GONE);
                    // The background colour comes from the first entry only.
                    viewHolder.doubleLayout.setBackgroundColor(Color.parseColor(info.color));
                    for (int i = 0; i < 2; i++) {
                        SpannableString name = new SpannableString(cellList.get(i).name + cellList.get(i).name_en);
                        // The name is split at the Chinese name's length: with a 3-character name
                        // and 9-character name_en, characters 0–3 are 10sp and 3–12 are 8sp.
                        name.setSpan(new AbsoluteSizeSpan(10, true), 0, cellList.get(i).name.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        name.setSpan(new AbsoluteSizeSpan(8, true), cellList.get(i).name.length(), name.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                        SpannableString location = new SpannableString(cellList.get(i).country_name_cn + cellList.get(i).country_name_en);
                        // 地点的两段都是 6sp，分割点是中文国家名的长度。
                        location.setSpan(new AbsoluteSizeSpan(6, true), 0, cellList.get(i).country_name_cn.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        location.setSpan(new AbsoluteSizeSpan(6, true), cellList.get(i).country_name_cn.length(), location.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        // The first entry fills the views without a suffix, the second those
                        // ending in 1; the loop reads only the first two entries.
                        if (i == 0) {
                            viewHolder.cnNameDouble.setText(name);
                            viewHolder.locationNameDouble.setText(location);
                            viewHolder.timeDouble.setText(cellList.get(i).intro);
                        } else if (i == 1) {
                            viewHolder.cnNameDouble1.setText(name);
                            viewHolder.timeDouble1.setText(cellList.get(i).intro);
                            viewHolder.locationNameDouble1.setText(location);
                        }
                    }
                } else if (cellList.get(0).type == 21) {
                    viewHolder.doubleSizeLayout.setBackgroundColor(Color.parseColor(info.color));
                    viewHolder.doubleLayout.setVisibility(View.GONE);
                    viewHolder.parentLine.setVisibility(View.GONE);
                    viewHolder.doubleSizeLayout.setVisibility(View.VISIBLE);
                    // Same name sizing as the type 2 branch, without any location text.
                    for (int i = 0; i < 2; i++) {
                        SpannableString name = new SpannableString(cellList.get(i).name + cellList.get(i).name_en);
                        name.setSpan(new AbsoluteSizeSpan(10, true), 0, cellList.get(i).name.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        name.setSpan(new AbsoluteSizeSpan(8, true), cellList.get(i).name.length(), name.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        if (i == 0) {
                            viewHolder.cnNameSize.setText(name);
                            viewHolder.timeSize.setText(cellList.get(i).intro);
                        } else if (i == 1) {
                            viewHolder.cnNameSize1.setText(name);
                            viewHolder.timeSize1.setText(cellList.get(i).intro);
                        }
                    }
                }

            } else if (cellList.size() == 3) {
                // Three entries: every entry must be type 3. The loop returns at the first that is
                // not, after earlier slots are written but before the background colour is set.
                viewHolder.threeLayout.setVisibility(View.VISIBLE);
                viewHolder.doubleLayout.setVisibility(View.GONE);
                viewHolder.doubleSizeLayout.setVisibility(View.GONE);
                viewHolder.parentLayout.setVisibility(View.GONE);
                viewHolder.parentLine.setVisibility(View.GONE);

                for (int i = 0; i < 3; i++) {
                    if (cellList.get(i).type != 3) {
                        return;
                    }
                    // Each text joins name, English name and intro into one string. With lengths
                    // 4, 6 and 5, characters 0–4 are 8sp, 4–10 are 5sp and 10–15 are 8sp.
                    SpannableString name = new SpannableString(cellList.get(i).name + cellList.get(i).name_en + cellList.get(i).intro);
                    name.setSpan(new AbsoluteSizeSpan(8, true), 0, cellList.get(i).name.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    name.setSpan(new AbsoluteSizeSpan(5, true), cellList.get(i).name.length(),
                            cellList.get(i).name.length() + cellList.get(i).name_en.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    name.setSpan(new AbsoluteSizeSpan(8, true), cellList.get(i).name_en.length() + cellList.get(i).name.length(), name.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                    if (i == 0) {
                        viewHolder.cnNameThree.setText(name);
                    } else if (i == 1) {
                        viewHolder.cnNameThree1.setText(name);
                    } else if (i == 2) {
                        viewHolder.cnNameThree2.setText(name);
                    }

                }
                // The colour again comes from the first entry alone.
                viewHolder.threeLayout.setBackgroundColor(Color.parseColor(cellList.get(0).color));
            }
        } else if (holder instanceof CellHolder) {
            CellHolder viewHolder = (CellHolder) holder;
            // A null tag marks the cell as having no entries for anything that reads the list back
            // from the container.
            viewHolder.containerLayout.setTag(null);
            viewHolder.parentLayout.setVisibility(View.GONE);
            viewHolder.parentLine.setVisibility(View.GONE);
            viewHolder.doubleLayout.setVisibility(View.GONE);
            viewHolder.doubleSizeLayout.setVisibility(View.GONE);
            viewHolder.threeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the views of all four cell layouts at once; binding toggles their visibility instead
     * of using separate view types, so a recycled holder may arrive showing any of them.
     */
    static class CellHolder extends RecyclerView.ViewHolder {
        /**
         * Carries the cell's entry list, or null for an empty cell, as its tag.
         */
        public final RelativeLayout containerLayout;
        public final TextView locationName;
        public final TextView cnName;
        public final TextView enName;
        public final TextView timeText;
        /**
         * Single-entry layout, shown only when the list has one entry.
         */
        public final LinearLayout parentLayout;
        /**
         * Visible only with the two-entry type 2 layout.
         */
        public final View parentLine;

        //double layout
        public final RelativeLayout doubleLayout;
        public final TextView locationNameDouble;
        public final TextView cnNameDouble;
        public final TextView timeDouble;

        public final TextView locationNameDouble1;
        public final TextView cnNameDouble1;
        public final TextView timeDouble1;

        //double layout size
        public final RelativeLayout doubleSizeLayout;
        public final TextView cnNameSize;
        public final TextView timeSize;

        public final TextView cnNameSize1;
        public final TextView timeSize1;

        //three layout
        public final RelativeLayout threeLayout;
        public final TextView cnNameThree;
        public final TextView cnNameThree1;
        public final TextView cnNameThree2;

        public CellHolder(View view) {
            super(view);
            containerLayout = (RelativeLayout) view.findViewById(R.id.rl_cell_item_containor);
            locationName = (TextView) view.findViewById(R.id.tv_location_name);
            cnName = (TextView) view.findViewById(R.id.tv_jumu_cn_name);
            enName = (TextView) view.findViewById(R.id.tv_jumu_en_name);
            timeText = (TextView) view.findViewById(R.id.tv_jumu_time);
            parentLayout = (LinearLayout) view.findViewById(R.id.ll_cell_parent);
            parentLine = view.findViewById(R.id.view_line_parent);

            //double layout
            doubleLayout = (RelativeLayout) view.findViewById(R.id.rl_cell_double);
            locationNameDouble = (TextView) view.findViewById(R.id.tv_location_name_double);
            cnNameDouble = (TextView) view.findViewById(R.id.tv_jumu_cn_name_double);
            timeDouble = (TextView) view.findViewById(R.id.tv_jumu_time_double);
            locationNameDouble1 = (TextView) view.findViewById(R.id.tv_location_name_double1);
            cnNameDouble1 = (TextView) view.findViewById(R.id.tv_jumu_cn_name_double1);
            timeDouble1 = (TextView) view.findViewById(R.id.tv_jumu_time_double1);

            //double layout size
            doubleSizeLayout = (RelativeLayout) view.findViewById(R.id.rl_cell_double_zise);
            cnNameSize = (TextView) view.findViewById(R.id.tv_jumu_cn_name_zise);
            timeSize = (TextView) view.findViewById(R.id.tv_jumu_time_zise);
            cnNameSize1 = (TextView) view.findViewById(R.id.tv_jumu_cn_name_zise1);
            timeSize1 = (TextView) view.findViewById(R.id.tv_jumu_time_zise1);

            //three layout
            threeLayout = (RelativeLayout) view.findViewById(R.id.rl_cell_three);
            cnNameThree = (TextView) view.findViewById(R.id.tv_jumu_cn_name_three);
            cnNameThree1 = (TextView) view.findViewById(R.id.tv_jumu_cn_name_three1);
            cnNameThree2 = (TextView) view.findViewById(R.id.tv_jumu_cn_name_three2);
        }
    }

    /**
     * Header cell for one theatre, with Chinese and English names over a fixed background.
     */
    static class TopHolder extends RecyclerView.ViewHolder {
        public final TextView cnName;
        public final TextView enName;
        public final LinearLayout parentLayout;

        public TopHolder(View view) {
            super(view);
            parentLayout = (LinearLayout) view.findViewById(R.id.ll_top_cell_parent);
            cnName = (TextView) view.findViewById(R.id.tv_juyuan_cn_name);
            enName = (TextView) view.findViewById(R.id.tv_juyuan_en_name);
        }
    }

    /**
     * Date cell; its container height is reset on every bind.
     */
    static class LeftHolder extends RecyclerView.ViewHolder {
        public final RelativeLayout containerLayout;
        public final TextView dateText;

        public LeftHolder(View view) {
            super(view);
            containerLayout = (RelativeLayout) view.findViewById(R.id.rl_cell_left_containor);
            dateText = (TextView) view.findViewById(R.id.tv_juyuan_date);
        }
    }
}

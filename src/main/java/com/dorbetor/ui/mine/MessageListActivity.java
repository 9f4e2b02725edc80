/*
 * Shows the message list in a vertical RecyclerView and themes its title bar and background from
 * MyApplication.darkMode. onCreate asks MessageListPresenter to load messages for site "dorbetor".
 * When showMessages receives the list, it installs a new adapter and stores the first message's
 * create_time in the "setting" preferences under "las_msg_data". onDestroy detaches and drops the
 * presenter.
 */
package com.dorbetor.ui.mine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorbetor.MyApplication;
import com.dorbetor.R;
import com.dorbetor.adapter.MessageListAdapter;
import com.dorbetor.bean.Message;
import com.dorbetor.presenter.MessageListPresenter;
import com.dorbetor.tool.DensityUtil;
import com.dorbetor.tool.TitleBuilder;
import com.dorbetor.ui.base.BaseActivity;
import com.dorbetor.ui.uiinterface.IMessageListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 消息列表页面
 */
public class MessageListActivity extends BaseActivity implements IMessageListView {

    private SharedPreferences settings;

    private RecyclerView messageRecyclerView;
    private MessageListPresenter presenter;
    private TitleBuilder titleBuilder;

    private ArrayList<Message> messages = new ArrayList<Message>();
    private MessageListAdapter messageAdapter;
    private RelativeLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status bar color matches the title bar color that applyTheme sets for the current
        // mode.
        setStatusBarColor(MyApplication.darkMode?"#4b4a38":"#f4f4f4");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);

        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);

        // This is the preferences file that showMessages writes the latest-message time into.
        settings = getSharedPreferences("setting", Context.MODE_PRIVATE);

        messageRecyclerView = (RecyclerView) findViewById(R.id.message_recycler_view);
        messageRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        presenter = new MessageListPresenter(this);

        // The load request carries one parameter, the site key.
        Map<String, String> map = new HashMap<String, String>();
        map.put("site", "dorbetor");

        presenter.loadMessageList(map, this);
        titleBuilder=new TitleBuilder(this).setBackButtonSize(DensityUtil.dpToPx(12.48F), DensityUtil.dpToPx(20.64F))
                .setBackClickListener(this);
        // applyTheme runs only after titleBuilder exists, because it restyles that builder.
        applyTheme();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Nulled after detaching, so later calls in this activity can see that no presenter is
            // left.
            presenter.detach();
            presenter = null;
        }
    }

    @Override
    public void onViewClick(View v) {

    }


    /**
     * Each mode sets the bar color, back icon, title color, bottom line color and root background,
     * so a mode change needs no leftover styling undone.
     */
    private void applyTheme(){

        titleBuilder.setTitle("xiaozhengonggao");


        if(MyApplication.darkMode){
            titleBuilder.setBarColorRes(getResources().getColor(R.color.dark_shen_lv_bg))
                    .setBackButton(R.drawable.back_title_bar_dark)
                    .setTitleColor(getResources().getColor(R.color.dark_light_yellow))
                    .setBottomLineColor(getResources().getColor(R.color.dark_light_yellow));
            rootLayout.setBackgroundColor(getResources().getColor(R.color.dark_shen_lv));
        }else{
            titleBuilder.setBarColor("#f4f4f4")
                    .setBackButton(R.drawable.back_title_bar)
                    .setTitleColor(getResources().getColor(R.color.day_discovery_title_color))
                    .setBottomLineColor(getResources().getColor(R.color.light_white));
            rootLayout.setBackgroundColor(getResources().getColor(R.color.feed_back_bg_color));
        }


    }






    /**
     * Replaces the list and adapter on every call rather than appending.
     */
    @Override
    public void showMessages(ArrayList<Message> messages) {
        this.messages = messages;
        messageAdapter = new MessageListAdapter(this, this.messages);
        messageRecyclerView.setAdapter(messageAdapter);
        messageAdapter.notifyDataSetChanged();

        // An empty list stores 0; otherwise the first element's create_time, read as a long, is
        // stored.
        long lastMessageTime = messages.size() > 0 ? Long.valueOf(messages.get(0).create_time) : 0;
        settings.edit().putLong("las_msg_data", lastMessageTime).apply();
    }
}

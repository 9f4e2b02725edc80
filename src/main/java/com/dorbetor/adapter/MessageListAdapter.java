/*
 * Shows a list of Message objects in a RecyclerView, one card per message, with title and body in
 * Chinese or English, a formatted creation time and an optional button that opens the message's
 * URL. onCreateViewHolder and onBindViewHolder only forward to inflateItemView and bindItem, which
 * do the work. The list given to the constructor is held by reference, so getItemCount follows the
 * caller's list. Dark or light colors are applied once, when a holder is created, from
 * MyApplication.darkMode, and bindItem never changes them, so a mode change reaches only newly
 * created holders.
 */
package com.dorbetor.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dorbetor.MyApplication;
import com.dorbetor.R;
import com.dorbetor.bean.Message;
import com.dorbetor.tool.DateUtils;
import com.dorbetor.tool.MyUtil;
import com.dorbetor.view.widget.MyTypeFaceTextView;

import java.util.ArrayList;
import java.util.Date;

public class MessageListAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<Message> messages;

    public MessageListAdapter(Context context, ArrayList<Message> messages) {
        this.context = context;
        this.messages = messages;
    }

    /**
     * Inflates with attachToRoot false because the RecyclerView attaches the row itself; the
     * parent is still passed so the layout's own layout parameters are honored.
     */
    public MessageViewHolder inflateItemView(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_message_item, parent, false);
        return new MessageViewHolder(view);
    }

    public void bindItem(MessageViewHolder holder, int position) {
        // Final so the click listener below can capture this message; each bind replaces the
        // listener, so a recycled holder never opens an earlier message's URL.
        final  Message message = messages.get(position);
        // The language is checked on every bind, so rows bound after a language change show the
        // other text.
        if (MyUtil.isChineseLanguage()) {
            holder.titleView.setText(message.tile_cn);
            holder.contentView.setText(message.notice_cn);
        } else {
            holder.titleView.setText(message.tile_en);
            holder.contentView.setText(message.notice_en);
        }

        holder.orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    // The button is hidden when the URL is null or empty, so a click comes with a
                    // non-empty string to parse.
                    intent.setData(Uri.parse(message.url));
                    // The startActivity call that follows casts the adapter's context, so that
                    // context must be an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ((Activity) context).startActivity(intent);
                } catch (ActivityNotFoundException exception) {
                    // Thrown when no installed app handles the URL; the trace is printed and the
                    // click has no other effect.
                    exception.printStackTrace();
                }
            }
        });

        // create_time is in seconds; multiplying by 1000 gives the milliseconds Date expects, so
        // 1500000000 becomes 1500000000000.
        long time = Long.valueOf(message.create_time);
        Date date = new Date(time * 1000);
        holder.timeView.setText(DateUtils.format(date, true, false));

        // Visibility is set on every bind, overriding the INVISIBLE set in the holder constructor,
        // so a recycled row with a URL shows the button and one without hides it and frees its
        // space.
        if (message.url != null && message.url.length() > 0) {
            holder.orderButton.setVisibility(View.VISIBLE);
            holder.orderButton.setTextContain("gengduo");
        } else {
            holder.orderButton.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((MessageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateItemView(parent, viewType);
    }

    public class MessageViewHolder extends RecyclerView.ViewHolder {

        private MyTypeFaceTextView titleView;
        private MyTypeFaceTextView contentView;
        private MyTypeFaceTextView timeView;
        private MyTypeFaceTextView orderButton;
        private RelativeLayout rootLayout;
        private View lineView;

        public MessageViewHolder(View itemView) {
            super(itemView);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.root_item_layout);
            titleView = (MyTypeFaceTextView) itemView.findViewById(R.id.msg_title);
            contentView = (MyTypeFaceTextView) itemView.findViewById(R.id.msg_content);
            timeView = (MyTypeFaceTextView) itemView.findViewById(R.id.msg_time);
            orderButton = (MyTypeFaceTextView) itemView.findViewById(R.id.order_btn);
            lineView = itemView.findViewById(R.id.msg_line);
            // Starts hidden; bindItem then chooses VISIBLE or GONE for each message.
            orderButton.setVisibility(View.INVISIBLE);
            if (MyApplication.darkMode) {
                rootLayout.setBackgroundColor(context.getResources().getColor(R.color.dark_shen_lv));
                titleView.setTextColor(context.getResources().getColor(R.color.dark_light_yellow));
                contentView.setTextColor(context.getResources().getColor(R.color.dark_discovery_yellow));
                timeView.setTextColor(context.getResources().getColor(R.color.dark_discovery_yellow));
                lineView.setBackgroundColor(context.getResources().getColor(R.color.dark_light_yellow));
                orderButton.setBackgroundColor(context.getResources().getColor(R.color.dark_shen_lv_bg));
                orderButton.setTextColor(context.getResources().getColor(R.color.dark_light_yellow));
            } else {
                rootLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
                titleView.setTextColor(context.getResources().getColor(R.color.main_text_color));
                contentView.setTextColor(context.getResources().getColor(R.color.light_1f_color));
                timeView.setTextColor(context.getResources().getColor(R.color.light_1f_color));
                lineView.setBackgroundColor(context.getResources().getColor(R.color.msg_list_line));
                orderButton.setBackgroundColor(context.getResources().getColor(R.color.day_lv_se));
                orderButton.setTextColor(context.getResources().getColor(R.color.day_light_white));
            }
        }
    }
}

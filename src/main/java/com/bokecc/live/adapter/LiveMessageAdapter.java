/*
 * Backs the live chat list with the most recent messages. addMessages appends incoming messages,
 * fires the heart callback for like messages and trims the list to a fixed cap. getView renders
 * each message as HTML whose colours and icon depend on its type, and shows the sender's level
 * badge. Tapping a rendered line opens a follow dialog for the sender, built from roomId,
 * followEnabled and isVip, which the setters can change between taps.
 */
package com.bokecc.live.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bokecc.basic.utils.AccountUtil;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.views.SmallLevelView;
import com.bokecc.live.dialog.LiveFollowDialog;
import com.bokecc.live.gift.GiftController;
import com.bokecc.live.model.message.BaseMessage;
import com.bokecc.live.model.message.LiveReceiveMessage;
import com.ixdatia.datasdk.model.GiftModel;

import java.util.ArrayList;
import java.util.List;

public class LiveMessageAdapter extends BaseAdapter {
    /**
     * Cap on kept messages: adding a 31st message drops the oldest, so the list is back to 30
     * after each add.
     */
    private final int maxMessages = 30;
    private List<LiveReceiveMessage> messages = new ArrayList<>();
    private Context context;
    private OnMessageListener listener;
    private String roomId;
    private boolean followEnabled;
    private boolean isVip;

    public LiveMessageAdapter(Context context, String roomId, OnMessageListener listener) {
        this.listener = listener;
        this.context = context;
        this.roomId = roomId;
        // Worked out once here from the login state and group id, so it stays fixed for this
        // adapter's lifetime.
        isVip = AccountUtil.isLoggedIn() && "8".equals(AccountUtil.getGroupId());
    }

    /**
     * Appends a batch, runs the per-type hook for each message and trims from the front after
     * every single add. It does not refresh the list itself. An exception partway through stops
     * the rest of the batch but keeps the messages already added.
     */
    public synchronized void addMessages(List<LiveReceiveMessage> msgs) {
        try {
            for (LiveReceiveMessage msg : msgs) {
                messages.add(msg);
                // If the type lookup gives null, the message stays in the list and no type-specific
                // handling runs for it.
                BaseMessage.MsgType msgType = BaseMessage.MsgType.fromValue(msg.getT_p());
                // Only DI messages trigger a callback here; the other types are just stored.
                if (msgType != null) switch (msgType) {
                    case DI://点赞消息
                        if (listener != null) {
                            listener.onHeartReceived();
                        }
                        break;
                }
                if (messages.size() > maxMessages) {
                    messages.remove(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setFollowEnabled(boolean followEnabled) {
        this.followEnabled = followEnabled;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    public LiveReceiveMessage getMessage(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        MessageViewHolder holder;
        if (convertView == null) {
            // context must be an Activity, because its inflater is reached through a cast.
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_live_message, null);
            holder = new MessageViewHolder();
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_msg_content);
            holder.giftIcon = (ImageView) convertView.findViewById(R.id.iv_gift);
            holder.bigLevelLayout = convertView.findViewById(R.id.layout_big_level);
            holder.levelView = new SmallLevelView(context, holder.bigLevelLayout);
            convertView.setTag(holder);
        } else {
            holder = (MessageViewHolder) convertView.getTag();
        }
        final LiveReceiveMessage message = messages.get(position);
        try {
            // A level that does not parse as an integer falls back to level 1.
            if (!TextUtils.isEmpty(message.getL())) {
                holder.levelView.setLevel(Integer.parseInt(message.getL()));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            holder.levelView.setLevel(1);
        }
        // The icon is hidden first because rows are recycled; only GIFT with a known gift and DI
        // show it again.
        holder.giftIcon.setVisibility(View.GONE);
        BaseMessage.MsgType type = BaseMessage.MsgType.fromValue(message.getT_p());
        // For unknown types, the level and the hidden gift icon are set, and text and click handlers are cleared.
        if (type == null) {
            holder.contentView.setText("");
            holder.contentView.setOnClickListener(null);
            holder.bigLevelLayout.setOnClickListener(null);
            return convertView;
        }
        switch (type) {
            case NORMAL://普通消息
                // Name and text are HTML-escaped before going into the markup, and four en spaces
                // pad the start of the line. In NORMAL, GIFT and DI rows, both the level badge and
                // the text open the follow dialog for the sender.
                String content = "<font color='#ffc96d'>&#8194;&#8194;&#8194;&#8194;" + encode(message.getN()) + ":</font>" +
                        "<font color='#ffffff'>  " + encode(message.getC()) + "</font>";
                holder.giftIcon.setVisibility(View.GONE);
                holder.contentView.setText(Html.fromHtml((content)));
                holder.bigLevelLayout.setVisibility(View.VISIBLE);
                holder.bigLevelLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showFollowDialog(message);
                    }
                });
                holder.contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showFollowDialog(message);
                    }
                });
                break;

            case GIFT://礼品消息
                // If the gift id is not found, the line still renders, but without an icon.
                GiftModel gift = GiftController.findGiftById(message.getGid());
                if (gift != null) {
                    String giftUrl = UrlUtils.getFullUrl(gift.getPng());
                    holder.giftIcon.setVisibility(View.VISIBLE);
                    ImageLoader.displayImage(giftUrl, holder.giftIcon);
                }
                String giftContent = "<font color='#5edaff'>&#8194;&#8194;&#8194;&#8194;" + encode(message.getN()) +
                        ":</font><font color='#96FFD5'>  " + encode(message.getC()) + "</font>";
                holder.contentView.setText(Html.fromHtml((giftContent)));
                holder.bigLevelLayout.setVisibility(View.VISIBLE);
                holder.bigLevelLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showFollowDialog(message);
                    }
                });
                holder.contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showFollowDialog(message);
                    }
                });
                break;

            case DI://心的消息
                String heartContent = "<font color='#ffc96d'>&#8194;&#8194;&#8194;&#8194;" + encode(message.getN()) +
                        ":</font><font color='#ffffff'>  " + encode(message.getC()) + "</font>";
                holder.contentView.setText(Html.fromHtml(heartContent));
                holder.giftIcon.setVisibility(View.VISIBLE);
                holder.giftIcon.setImageResource(R.drawable.live_live_heart);
                holder.bigLevelLayout.setVisibility(View.VISIBLE);
                holder.bigLevelLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showFollowDialog(message);
                    }
                });
                holder.contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showFollowDialog(message);
                    }
                });
                break;

            case SYS://系统消息
                // A system message with an empty name gets the fixed label 直播消息 without padding;
                // with a name it uses the same markup as a normal message.
                String sysContent = TextUtils.isEmpty(message.getN()) ? "<font color='#ffc96d'>直播消息:</font>" +
                        "<font color='#ffffff'>  " + encode(message.getC()) + "</font>" :
                        "<font color='#ffc96d'>&#8194;&#8194;&#8194;&#8194;" + encode(message.getN()) +
                                ":</font><font color='#ffffff'>  " + encode(message.getC()) + "</font>";
                holder.contentView.setText(Html.fromHtml((sysContent)));
                holder.giftIcon.setVisibility(View.GONE);
                // System lines hide the level badge and clear the content click handler.
                holder.bigLevelLayout.setVisibility(View.GONE);
                holder.contentView.setOnClickListener(null);
                break;
        }


        return convertView;
    }

    /**
     * String.valueOf turns null into the text "null" before escaping, so a missing field never
     * throws; e.g. "a<b" becomes "a&lt;b".
     */
    private static String encode(String text) {
        return TextUtils.htmlEncode(String.valueOf(text));
    }

    private void showFollowDialog(LiveReceiveMessage message) {
        // Each tap builds a new dialog from the sender id and the current followEnabled, isVip and
        // roomId. Its callbacks do nothing here, so follow changes made in the dialog do not
        // update this list.
        final LiveFollowDialog dialog = new LiveFollowDialog(context, message.getUid(), null, followEnabled, isVip, roomId);
        dialog.setFollowListener(new LiveFollowDialog.FollowListener() {
            @Override
            public void onFollowSuccess() {

            }

            @Override
            public void onUnFollowSuccess() {

            }

            @Override
            public void onFailure() {

            }
        });
        dialog.show();
    }

    private class MessageViewHolder {
        TextView contentView;
        ImageView giftIcon;
        View bigLevelLayout;
        SmallLevelView levelView;
    }

    /**
     * Called once for each DI message, during the addMessages call that adds it.
     */
    public interface OnMessageListener {
        public void onHeartReceived();
    }

}

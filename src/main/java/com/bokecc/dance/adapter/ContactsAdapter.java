/*
 * Binds a list of PhoneModel contacts to list rows, each showing name, note, avatar, a level badge
 * and either a follow button or an invite button. getView reuses rows through ContactViewHolder.
 * Its click listeners record the tapped row in selectedPhone and selectedPosition and then call
 * handleFollowClick, which reads those fields. For app users (type 1) that method checks login and
 * sends a follow or unfollow through FollowManager; for other contacts it opens an SMS invitation.
 * On success the callback flips the row's is_follow with setFollowed or setUnfollowed, both of
 * which redraw the list, and then sends a refresh broadcast.
 */
package com.bokecc.dance.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.basic.utils.AccountUtil;
import com.bokecc.basic.utils.AppUtils2;
import com.bokecc.basic.utils.ImageLoader;
import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.LoginUtil;
import com.bokecc.basic.utils.StatisticsUtils;
import com.bokecc.basic.utils.ToastUtils;
import com.bokecc.basic.utils.UrlUtils;
import com.bokecc.basic.utils.net.NetWorkHelper;
import com.bokecc.dance.R;
import com.bokecc.dance.models.PhoneModel;
import com.bokecc.dance.task.FollowManager;
import com.bokecc.dance.views.SmallLevelView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class ContactsAdapter extends BaseAdapter {
    protected Activity activity;
    private FollowManager followRequest;
    /**
     * Last tapped contact and its position, shared by the click listeners, handleFollowClick and
     * the follow callback; they must be set before handleFollowClick runs.
     */
    private PhoneModel selectedPhone;
    private int selectedPosition;
    private List<PhoneModel> phones;

    public ContactsAdapter(Activity activity, List<PhoneModel> phones) {
        this.activity = activity;
        this.phones = phones;
    }

    public int getCount() {
        // A null list and an empty list both give 0 rows.
        return (phones != null && phones.size() > 0 ? phones.size() : 0);
    }

    public Object getItem(int position) {
        return phones.get(position);
    }

    public long getItemId(int position) {
        // The id is just the position, so it does not stay with a contact if the list is
        // reordered.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder = null;
        PhoneModel phone = (PhoneModel) getItem(position);
        // Rows are recycled: a reused convertView already carries its holder in its tag, so view
        // lookups happen only once per inflated row.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.item_contacts, parent, false);
            holder = new ContactViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }

        final String name = phone.name;
        String level = phone.level;
        final String avatar = phone.avatar;
        int level_teach = phone.level_teach;
        final String is_follow = phone.is_follow;
        String raw_name = phone.raw_name;

        // Both texts are cleared first because a recycled row still shows the previous contact's
        // text, and the branches below set them only when the values are non-empty.
        holder.remarksView.setText("");
        holder.nameView.setText("");
        if (!TextUtils.isEmpty(raw_name)) {
            // Every row gets the raw note here; for type 1 it is replaced further down by its
            // URL-decoded form.
            holder.remarksView.setText("备注：" + raw_name);
        }
        //认证用户显示认证图标，否则显示等级
        if (level_teach != 0) {
            holder.levelIcon.setVisibility(View.VISIBLE);
            holder.smallLevelLayout.setVisibility(View.GONE);
            // level_teach picks a verified icon: 1 and 3 to 6 each have a drawable, while any
            // other non-zero value, such as 2, hides both the icon and the level layout.
            if (level_teach == 1) {
                holder.levelIcon.setImageResource(R.drawable.fensirenzheng);
            } else if (level_teach == 3) {
                holder.levelIcon.setImageResource(R.drawable.xingdaren3);
            } else if (level_teach == 4) {
                holder.levelIcon.setImageResource(R.drawable.xingdaren4);
            } else if (level_teach == 5) {
                holder.levelIcon.setImageResource(R.drawable.xingdaren5);
            } else if (level_teach == 6) {
                holder.levelIcon.setImageResource(R.drawable.xingdaren6);
            } else {
                holder.levelIcon.setVisibility(View.GONE);
                holder.smallLevelLayout.setVisibility(View.GONE);
            }
        } else {
            holder.levelIcon.setVisibility(View.GONE);
            holder.smallLevelLayout.setVisibility(View.VISIBLE);
            // level is a decimal string, so "3" shows level 3; an empty level shows level 0.
            if (!TextUtils.isEmpty(level)) {
                holder.levelView.setLevel(Integer.parseInt(level));
            } else {
                holder.levelView.setLevel(0);
            }
        }

        //显示头像
        com.bumptech.glide.Glide.clear(holder.avatarView);
        // The pending Glide load on this view was cleared just above, so a recycled row cannot
        // receive the previous contact's avatar later; the placeholder shows until ImageLoader
        // finishes, and stays when avatar is empty.
        holder.avatarView.setImageResource(R.drawable.default_round_head);
        if (!TextUtils.isEmpty(avatar)) {
            ImageLoader.display(UrlUtils.getImageUrl(avatar), holder.avatarView, R.drawable.default_round_head, R.drawable.default_round_head);
        }

        // The layout, icon and label of the follow button share one behaviour, so a tap on any of
        // them selects this row and runs handleFollowClick.
        holder.followLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPhone = phone;
                selectedPosition = position;
                handleFollowClick();
            }
        });
        holder.followIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPhone = phone;
                selectedPosition = position;
                handleFollowClick();
            }
        });
        holder.followView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPhone = phone;
                selectedPosition = position;
                handleFollowClick();
            }
        });
        // Tapping the contact area opens the profile only when the contact has an id; it also
        // updates the selection fields.
        holder.fansLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPhone = phone;
                selectedPosition = position;
                if (!TextUtils.isEmpty(phone.id)) {
                    IntentUtils.openUserProfile(activity, phone.id, 8);
                }
            }
        });


        //type 为 1 的联系人可关注，其他联系人发短信邀请
        if (phone.type == 1) {
            // The decoded note replaces the raw one set above; for example "Tom%20Lee" becomes
            // "Tom Lee". If decoding throws, the error is printed and the raw note stays on
            // screen.
            if (!TextUtils.isEmpty(raw_name)) {
                try {
                    holder.remarksView.setText("备注：" + URLDecoder.decode(raw_name, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            if (!TextUtils.isEmpty(name)) {
                holder.nameView.setText(name);
                // Screens 480 pixels wide or narrower cap the name at 5 ems; wider screens allow
                // 7.
                if (AppUtils2.getScreenWidth(activity) <= 480) {
                    holder.nameView.setMaxEms(5);
                } else {
                    holder.nameView.setMaxEms(7);
                }
            }
            holder.remarksView.setVisibility(View.VISIBLE);
            holder.smallLevelLayout.setVisibility(level_teach != 0 ? View.GONE : View.VISIBLE);
            // The user's own row gets no follow button at all.
            if (AccountUtil.getUserId().equals(phone.id)) {
                holder.followLayout.setVisibility(View.GONE);
            } else {
                holder.followView.setVisibility(View.VISIBLE);
                holder.followLayout.setVisibility(View.VISIBLE);
                // Only the string "1" counts as already following; "0", null or any other value
                // shows the follow button.
                if ("1".equals(is_follow)) {
                    showFollowingState(holder);
                } else {
                    showFollowButton(holder);
                }
            }

        } else {
            // Non-user contacts show their address-book name with a wider 12-em limit, hide note
            // and level, and restyle the shared button as an orange invite button.
            if (!TextUtils.isEmpty(raw_name)) {
                holder.nameView.setText(raw_name);
                holder.nameView.setMaxEms(12);
            }
            holder.remarksView.setVisibility(View.GONE);
            holder.levelIcon.setVisibility(View.GONE);
            holder.smallLevelLayout.setVisibility(View.GONE);
            holder.followLayout.setVisibility(View.VISIBLE);
            holder.followedIcon.setVisibility(View.GONE);
            holder.followLayout.setBackgroundResource(R.drawable.shape_stroke_ff9800_r100);
            holder.followView.setText("邀请");
            holder.followView.setTextColor(0xffff9326);
            holder.followIcon.setImageResource(R.drawable.icon_yaoqing);
        }
        // Trace for three rows: row 0 first hides its bottom line, then becomes INVISIBLE because
        // it is not last; row 1 ends INVISIBLE; row 2 ends VISIBLE. So only the last row, or a
        // single row, shows the bottom line, and lineView is always shown.
        if (position == 0) {
            holder.bottomLineView.setVisibility(View.GONE);
            holder.lineView.setVisibility(View.VISIBLE);
        } else {
            holder.bottomLineView.setVisibility(View.VISIBLE);
            holder.lineView.setVisibility(View.VISIBLE);
        }

        if (position == phones.size() - 1) {
            holder.bottomLineView.setVisibility(View.VISIBLE);
            holder.lineView.setVisibility(View.VISIBLE);
        } else {
            holder.bottomLineView.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    private void sendInviteSms(String phone) {
        // An smsto: URI with ACTION_VIEW opens the messaging app with this number and the
        // prefilled sms_body text as a draft.
        Uri uri = Uri.parse("smsto:" + phone);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra("sms_body", "我正在玩乐舞，快来和我一起学跳起来吧！咱们越跳越健康！下载地址>>http://download.example");
        activity.startActivity(intent);
    }

    /**
     * This undoes every style change the invite branch makes (text, colour, background and icon),
     * which matters because a recycled invite row can be reused for a user row.
     */
    private void showFollowButton(ContactViewHolder holder) {
        holder.followView.setVisibility(View.VISIBLE);
        holder.followView.setText("关注");
        holder.followView.setTextColor(activity.getResources().getColor(R.color.white));
        holder.followLayout.setBackgroundResource(R.drawable.shape_gradient_r100);
        holder.followIcon.setVisibility(View.VISIBLE);
        holder.followLayout.setVisibility(View.VISIBLE);
        holder.followedIcon.setVisibility(View.GONE);
    }

    private void showFollowingState(ContactViewHolder holder) {
        // The following state hides the whole button and shows only the followed icon.
        holder.followLayout.setVisibility(View.GONE);
        holder.followedIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Caches the row's child views. Some ids come from com.bokecc.tinyvideo.R, and levelView wraps
     * smallLevelLayout so that getView can set a numeric level.
     */
    public class ContactViewHolder {
        public TextView nameView;
        public TextView followView;
        public View bottomLineView;
        public ImageView avatarView;
        public ImageView levelIcon;
        public RelativeLayout fansLayout;
        public TextView remarksView;
        public View smallLevelLayout;
        public SmallLevelView levelView;
        public View lineView;
        public ImageView followIcon;
        public LinearLayout followLayout;
        public ImageView followedIcon;

        public ContactViewHolder(View view) {
            nameView = (TextView) view.findViewById(com.bokecc.tinyvideo.R.id.tvName);
            followView = (TextView) view.findViewById(R.id.tvfollow);
            lineView = view.findViewById(R.id.line);
            bottomLineView = view.findViewById(com.bokecc.tinyvideo.R.id.line_bottom);
            avatarView = (ImageView) view.findViewById(com.bokecc.tinyvideo.R.id.avatar);
            levelIcon = (ImageView) view.findViewById(R.id.ivlevel);
            fansLayout = (RelativeLayout) view.findViewById(R.id.layout_fans);
            smallLevelLayout = view.findViewById(com.bokecc.tinyvideo.R.id.layout_small_level);
            levelView = new SmallLevelView(activity, smallLevelLayout);
            followIcon = (ImageView) view.findViewById(R.id.ivfollow);
            followLayout = (LinearLayout) view.findViewById(R.id.ll_follow);
            remarksView = (TextView) view.findViewById(R.id.tv_remarks);
            followedIcon = (ImageView) view.findViewById(R.id.ivFollowed);
        }
    }

    /**
     * Marks the selected row as not followed and redraws. An exception such as an out-of-range
     * selectedPosition is caught and printed, and notifyDataSetChanged still runs.
     */
    public void setUnfollowed() {
        try {
            if (phones != null && phones.size() > 0) {
                phones.get(selectedPosition).is_follow = "0";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }

    /**
     * Same as setUnfollowed but writes "1", so the next bind shows the followed icon.
     */
    public void setFollowed() {
        try {
            if (phones != null && phones.size() > 0) {
                phones.get(selectedPosition).is_follow = "1";
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }

    /**
     * Dispatches on the selected contact's type: type 1 follows or unfollows after the self,
     * network and login checks, and any other type sends an SMS invitation.
     */
    public void handleFollowClick() {
        if (selectedPhone.type == 1) {
            if (selectedPhone != null) {
                // Following yourself is refused with a toast, and only when both ids are
                // non-empty.
                if (!TextUtils.isEmpty(selectedPhone.id) && !TextUtils.isEmpty(AccountUtil.getUserId()) && selectedPhone.id.equals(AccountUtil.getUserId())) {
                    ToastUtils.getInstance().showToast(activity, "不能关注自己");
                } else if (NetWorkHelper.isNetworkAvailable(activity)) {
                    // checkLogin calls onLoggedIn when the user is logged in; the request is built
                    // only there.
                    LoginUtil.checkLogin(activity, new LoginUtil.LoginCallback() {
                        @Override
                        public void onLoggedIn() {
                            // Snapshots the selection, because taps on other rows before the
                            // response arrives overwrite the shared fields.
                            final PhoneModel requestPhone = selectedPhone;
                            final int requestPosition = selectedPosition;
                            followRequest = new FollowManager(new FollowManager.FollowListener() {

                                @Override
                                public void onFollowSuccess() {
                                    // is_follow still holds its value from before the request, so
                                    // this flips it: "1" becomes "0" after an unfollow, and the
                                    // reverse after a follow. The row that sent the request is
                                    // selected again first, so that row gets updated.
                                    selectedPhone = requestPhone;
                                    selectedPosition = requestPosition;
                                    if ("1".equals(selectedPhone.is_follow)) {
                                        setUnfollowed();
                                    } else {
                                        setFollowed();
                                    }
                                    try {
                                        Intent intent = new Intent("com.bokecc.dance.refreshhome");
                                        activity.sendBroadcast(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }

                                // On failure nothing changes, so the row keeps the state it showed
                                // before the tap.
                                @Override
                                public void onFailure() {
                                }

                            }, activity, selectedPhone.id, "");
                            // The current is_follow decides the request: "1" sends an unfollow and
                            // anything else sends a follow, each logged as its own statistics
                            // event first.
                            if ("1".equals(selectedPhone.is_follow)) {
                                StatisticsUtils.onEvent(activity, "EVENT_CONTACTS_ADD_FRIENDS_CONTACTS_UNFOLLOW");
                                followRequest.unfollow();
                            } else {

                                StatisticsUtils.onEvent(activity, "EVENT_CONTACTS_ADD_FRIENDS_CONTACTS_FOLLOW");
                                followRequest.follow();
                            }

                        }
                    });
                } else {
                    // With no network, a toast is posted 500 ms later through a Handler on the
                    // calling thread's looper.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            ToastUtils.getInstance().showToast(activity, "网络连接失败!请检查网络是否打开");
                        }

                    }, 500);
                }
            }
        } else {
            // Non-user contacts get an invitation sent to their phone number.
            StatisticsUtils.onEvent(activity, "EVENT_CONTACTS_ADD_FRIENDS_CONTACTS_INVITE");
            sendInviteSms(selectedPhone.phone);
        }
    }
}

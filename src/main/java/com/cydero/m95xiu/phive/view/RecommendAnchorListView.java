/*
 * Shows a list of recommended anchors under a text header and opens the live room of the row that
 * is tapped. loadRecommendAnchors fetches the list for a room, parses the JSON into AnchorBean
 * objects and passes them to setList, which refills the shared anchors list and refreshes the
 * rows. setHeight turns one height into the avatar size and paddings that the row holders read.
 * show slides the view up from a 270 dp offset and hide snaps it back. The loading flag blocks a
 * second request while one is pending.
 */
package com.cydero.m95xiu.phive.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cj.lib.app.http.HttpClient.HttpListener;
import com.cj.lib.app.http.HttpClient.RequestParams;
import com.cj.lib.app.log.Logger;
import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.application.LokApp;
import com.cydero.m95xiu.bean.AnchorBean;
import com.cydero.m95xiu.bean.BaseUserBean;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.LiveUtil;
import com.cydero.m95xiu.util.AndroidUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class RecommendAnchorListView extends ListView {
    /**
     * Outside listener kept apart from the real one, so the view still handles taps itself; it
     * receives data positions, with the header not counted.
     */
    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * Backing list of the adapter, created once and refilled in place by setList, so the adapter
     * always reads the current contents.
     */
    private ArrayList<AnchorBean> anchors;
    /**
     * Pixel sizes computed by setHeight; bottomPadding is read once when a row is inflated, while
     * avatarSize and verticalPadding are read on every bind.
     */
    private float bottomPadding, spacing, verticalPadding, avatarSize;
    /**
     * True from the start of a request until its response arrives, or until show is called.
     */
    private boolean loading;
    private float basePaddingDp, verticalPaddingDp, spacingDp, avatarSizeDp;
    private float viewHeight;

    public RecommendAnchorListView(Context context) {
        super(context);
        TextView header = new TextView(getContext());
        header.setText(R.string.recommend_anchor);
        header.setTextSize(12);
        header.setTextColor(Color.parseColor("#f0f0f0"));
        if (!isInEditMode()) {
            header.setPadding(0, 0, 0, AndroidUtils.dpToPx(9));
        }
        // The header takes list position 0, so data rows start at position 1 and getAdapter
        // returns a HeaderViewListAdapter wrapper rather than this BaseAdapter.
        addHeaderView(header);
        anchors = new ArrayList<>();
        setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return anchors.size();
            }

            @Override
            public Object getItem(int i) {
                return anchors.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                if (view == null) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_recommend_anchor, null);
                    // The holder stores the child views once, so recycled rows skip findViewById
                    // and only rebind data.
                    view.setTag((new AnchorViewHolder((ViewGroup) view)));
                }
                AnchorViewHolder holder = (AnchorViewHolder) view.getTag();
                holder.bind(anchors.get(i));
                return view;
            }

            class AnchorViewHolder {
                ImageView avatar, flagView;
                TextView countText, nameText, signText;

                AnchorViewHolder(ViewGroup layout) {
                    avatar = (ImageView) layout.findViewById(R.id.iv_avatar);
                    flagView = (ImageView) layout.findViewById(R.id.iv_flag);
                    countText = (TextView) layout.findViewById(R.id.tv_count);
                    nameText = (TextView) layout.findViewById(R.id.tv_name);
                    signText = (TextView) layout.findViewById(R.id.tv_whats_up);
                    // Replaces all padding of the row root, so recycled rows keep the
                    // bottomPadding that was in effect when they were inflated.
                    layout.setPadding(0, 0, 0, (int) (bottomPadding));
                }

                public void bind(AnchorBean anchorBean) {
                    //avatar, flag, audience, nick, whats up
                    ImageLoader.loadImage(getContext(), anchorBean.anr_show_img_url, avatar, R.drawable.img_user_icon);
                    countText.setText(String.valueOf(anchorBean.anr_audience_count));
                    nameText.setText(anchorBean.anr_nick_name);
                    String signature = TextUtils.isEmpty(anchorBean.anr_signature) ? "主播忙着唱歌，还没空写签名呢… " : anchorBean.anr_signature;
                    signText.setText(signature);
                    // A live_mode of 2 gets the phone icon; every other value gets the pc icon.
                    if (anchorBean.live_mode == 2) {//手机直播
                        flagView.setImageResource(R.drawable.phone);
                    } else {//电脑直播
                        flagView.setImageResource(R.drawable.pc);
                    }
                    // Sets the avatar to a square of avatarSize and pads its parent above and
                    // below, keeping the parent's left and right padding.
                    ViewGroup.LayoutParams params = avatar.getLayoutParams();
                    params.width = params.height = (int) avatarSize;
                    avatar.setLayoutParams(params);
                    View parent = (View) avatar.getParent();
                    parent.setPadding(parent.getPaddingLeft(), (int) verticalPadding, parent.getPaddingRight(), (int) verticalPadding);
                }
            }
        });
        // Starts 270 dp below its place; show animates it up to 0.
        setTranslationY(AndroidUtils.dpToPx(270));
        // A transparent selector, so pressed rows show no highlight.
        setSelector(new ColorDrawable(0));
        // Registered on super because this class overrides setOnItemClickListener to only store
        // the outside listener.
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Turns the list position into an anchors index by skipping the header, so a tap
                // on the header (position 0) does nothing.
                if (i - 1 < 0 || i - 1 > anchors.size()) return;
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(adapterView, view, i - 1, l);
                }
                AnchorBean bean = anchors.get(i - 1);
                // Opens the tapped anchor's room from the app's current activity, after the
                // outside listener has been told.
                LiveUtil.enterRoom((Context) LokApp.getInstance().getCurrentActivity(), (BaseUserBean) bean);
            }
        });
        // Sets the initial row sizes from a 229 dp height before any row is inflated.
        setHeight(AndroidUtils.dpToPx(229));
    }

    /**
     * Same setup as the one-argument constructor, for inflation from XML.
     */
    public RecommendAnchorListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView header = new TextView(getContext());
        header.setText(R.string.recommend_anchor);
        header.setTextSize(12);
        header.setTextColor(Color.parseColor("#f0f0f0"));
        if (!isInEditMode()) {
            header.setPadding(0, 0, 0, AndroidUtils.dpToPx(9));
        }
        addHeaderView(header);
        anchors = new ArrayList<>();
        setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return anchors.size();
            }

            @Override
            public Object getItem(int i) {
                return anchors.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                if (view == null) {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_recommend_anchor, null);
                    view.setTag((new AnchorViewHolder((ViewGroup) view)));
                }
                AnchorViewHolder holder = (AnchorViewHolder) view.getTag();
                holder.bind(anchors.get(i));
                return view;
            }

            class AnchorViewHolder {
                ImageView avatar, flagView;
                TextView countText, nameText, signText;

                AnchorViewHolder(ViewGroup layout) {
                    avatar = (ImageView) layout.findViewById(R.id.iv_avatar);
                    flagView = (ImageView) layout.findViewById(R.id.iv_flag);
                    countText = (TextView) layout.findViewById(R.id.tv_count);
                    nameText = (TextView) layout.findViewById(R.id.tv_name);
                    signText = (TextView) layout.findViewById(R.id.tv_whats_up);
                    layout.setPadding(0, 0, 0, (int) (bottomPadding));
                }

                public void bind(AnchorBean anchorBean) {
                    //avatar, flag, audience, nick, whats up
                    ImageLoader.loadImage(getContext(), anchorBean.anr_show_img_url, avatar, R.drawable.img_user_icon);
                    countText.setText(String.valueOf(anchorBean.anr_audience_count));
                    nameText.setText(anchorBean.anr_nick_name);
                    String signature = TextUtils.isEmpty(anchorBean.anr_signature) ? "主播忙着唱歌，还没空写签名呢… " : anchorBean.anr_signature;
                    signText.setText(signature);
                    if (anchorBean.live_mode == 2) {//手机直播
                        flagView.setImageResource(R.drawable.phone);
                    } else {//电脑直播
                        flagView.setImageResource(R.drawable.pc);
                    }
                    ViewGroup.LayoutParams params = avatar.getLayoutParams();
                    params.width = params.height = (int) avatarSize;
                    avatar.setLayoutParams(params);
                    View parent = (View) avatar.getParent();
                    parent.setPadding(parent.getPaddingLeft(), (int) verticalPadding, parent.getPaddingRight(), (int) verticalPadding);
                }
            }
        });
        setTranslationY(AndroidUtils.dpToPx(270));
        setSelector(new ColorDrawable(0));
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (i - 1 < 0 || i - 1 > anchors.size()) return;
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(adapterView, view, i - 1, l);
                }
                AnchorBean bean = anchors.get(i - 1);
                LiveUtil.enterRoom((Context) LokApp.getInstance().getCurrentActivity(), (BaseUserBean) bean);
            }
        });
        setHeight(AndroidUtils.dpToPx(229));
    }

    /**
     * Each size is its dp value scaled by height / 229, so 229 is the reference height; the dp
     * values themselves depend on whether the screen density is above 240 dpi.
     */
    public void setHeight(float height) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        if (dm.densityDpi > 240) {
            basePaddingDp = 10;
            verticalPaddingDp = 10;
            spacingDp = 8;
            avatarSizeDp = 56;
        } else {
            basePaddingDp = 10;
            verticalPaddingDp = 6;
            spacingDp = 8;
            avatarSizeDp = 54;
        }
        viewHeight = height;
        // scale the sizes to the given height, but never beyond their dp values
        bottomPadding = (basePaddingDp / 229F) * height;
        spacing = (spacingDp / 229F) * height;
        verticalPadding = (verticalPaddingDp / 229F) * height;
        avatarSize = (avatarSizeDp / 229F) * height;
        // With a height of 458 px, bottomPadding first becomes 10 / 229 * 458 = 20 px, then is
        // lowered to dpToPx(10) if that is smaller.
        bottomPadding = bottomPadding > AndroidUtils.dpToPx(basePaddingDp) ? AndroidUtils.dpToPx(basePaddingDp) : bottomPadding;
        spacing = spacing > AndroidUtils.dpToPx(spacingDp) ? AndroidUtils.dpToPx(spacingDp) : spacing;
        verticalPadding = verticalPadding > AndroidUtils.dpToPx(verticalPaddingDp) ? AndroidUtils.dpToPx(verticalPaddingDp) : verticalPadding;
        avatarSize = avatarSize > AndroidUtils.dpToPx(avatarSizeDp) ? AndroidUtils.dpToPx(avatarSizeDp) : avatarSize;
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // let the list grow to the full height of its content
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    /**
     * Clears loading so a new request can start even if an earlier one never answered, then slides
     * the list up over 1000 ms.
     */
    public void show() {
        loading = false;
        setVisibility(View.VISIBLE);
        animate().translationY(0).setInterpolator(new DecelerateInterpolator()).setDuration(1000);
    }

    /**
     * Hides the view at once and puts back the 270 dp offset, so the next show slides up again.
     */
    public void hide() {
        setVisibility(View.GONE);
        setTranslationY(AndroidUtils.dpToPx(270));
    }

    /**
     * Refills anchors and notifies the adapter inside the header wrapper, since notifying the
     * wrapper itself is not available here.
     */
    private void setList(List<AnchorBean> list) {
        anchors.clear();
        anchors.addAll(list);
        ((BaseAdapter) ((HeaderViewListAdapter) getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
    }

    /**
     * Returns at once while a request is pending; the room id is sent as room_id.
     */
    public void loadRecommendAnchors(String roomId) {
        if (loading) return;
        loading = true;
        RequestParams params = new RequestParams();
        params.put("room_id", roomId);
        ApiRequest.getJson("/app/phoneroom/recommend_anchor.php", params, new HttpListener() {
            @Override
            public void onHttpListener(boolean result, Object object) {
                handleResponse(result, (JSONObject) object);
            }

            public void handleResponse(boolean result, JSONObject resultJSon) {
                Logger.log("web_sock", "---推荐主播--" + resultJSon.toString());
                loading = false;
                // Only a response with a non-zero result and a non-empty userinfo array replaces
                // the list; in any other case the rows shown before stay as they are.
                if (result && resultJSon.has("result") && resultJSon.optInt("result", 0) != 0) {
                    try {
                        JSONArray list = resultJSon.getJSONArray("userinfo");
                        if (list != null && list.length() > 0) {
                            List<AnchorBean> anchors = new ArrayList<AnchorBean>();
                            for (int i = 0; i < list.length(); i++) {
                                anchors.add(new AnchorBean(list.optJSONObject(i)));
                            }
                            // Called only after every entry is parsed, so a parse failure part way
                            // leaves the old list untouched.
                            setList(anchors);
                        }
                    } catch (Exception e) {
                        // Parse errors are printed and swallowed; loading has already been reset
                        // above, so a later call can retry.
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}

/*
 * Lists VIP packages, showing each package's month count, price and optional discount, plus a buy
 * button. The button reads 续费 instead of 开通 when the user's tool list already holds a VIP of the
 * same tier. Tapping a row's buy area checks login and VipFragment.vipTabSelected, stores the
 * package in selectedVip and opens a BuyVipDialog with this adapter as its listener. onBuyVip then
 * sends the purchase by vipType to a gold, diamond or credit payment through GoodsPayHelper. On
 * success the adapter rebinds its rows, notifies messageCallback and shows a VipSuccessDialog for
 * selectedVip. On failure it shows the returned info as a toast.
 */
package com.cydero.m95xiu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.BuyVipDialog;
import com.cydero.m95xiu.View.VipSuccessDialog;
import com.cydero.m95xiu.bean.MineToolBean;
import com.cydero.m95xiu.bean.VipBena;
import com.cydero.m95xiu.callback.MessageCallback;
import com.cydero.m95xiu.callback.ResponseCallback;
import com.cydero.m95xiu.fragment.VipFragment;
import com.cydero.m95xiu.live.level.GoodsPayHelper;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.LiveUtil;

import java.util.List;

public class VipAdapter extends BaseAdapter implements View.OnClickListener, BuyVipDialog.BuyVipListener {

    private Context context;
    private List<VipBena> vips;
    /**
     * Reassigned on each getView call, so it refers only to the row currently being bound.
     */
    private ViewHolder holder;
    /**
     * Set on every buy tap and read later by the payment callbacks. When a response arrives, it
     * holds whichever package was tapped last.
     */
    private VipBena selectedVip;
    /**
     * Optional. When null, successful purchases skip the notification.
     */
    private MessageCallback messageCallback;

    public VipAdapter(Context context, List<VipBena> vips) {
        this.context = context;
        this.vips = vips;
    }

    public void setMessageCallback(MessageCallback messageCallback) {
        this.messageCallback = messageCallback;
    }

    @Override
    public int getCount() {
        return vips == null ? 0 : vips.size();
    }

    @Override
    public Object getItem(int position) {
        return vips == null ? null : vips.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.vip_adapter_item, null);
            holder = new ViewHolder();
            holder.buyLayout = (RelativeLayout) convertView.findViewById(R.id.rl_buy);
            holder.saveText = (TextView) convertView.findViewById(R.id.tv_save);
            holder.priceText = (TextView) convertView.findViewById(R.id.tv_price);
            holder.monthText = (TextView) convertView.findViewById(R.id.tv_month);
            holder.buyText = (TextView) convertView.findViewById(R.id.tv_buy);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The listener and the package tag are reset on every bind because recycled rows move
        // between positions. onClick reads the package back from this tag.
        holder.buyLayout.setOnClickListener(this);
        holder.buyLayout.setTag(vips.get(position));
        VipBena vipBena = vips.get(position);
        if (vipBena != null) {
            // TextUtils.isEmpty treats null and "" alike, so both hide the badge. A discount of 8
            // shows 8折.
            if (TextUtils.isEmpty(vipBena.getDiscount())) {
                holder.saveText.setVisibility(View.GONE);
            } else {
                holder.saveText.setText(vipBena.getDiscount() + "折");
                holder.saveText.setVisibility(View.VISIBLE);
            }
            // A month count of 3 shows 3个月.
            holder.monthText.setText(vipBena.getVipMonth() + "个月");
            // A price of zero or less shows a placeholder price and skips the tool-list scan.
            if (vipBena.getVipPrice() > 0) {
                holder.priceText.setText(vipBena.getVipPrice() + "秀币");
                // Set to 开通 before the scan, so a recycled row that last showed 续费 starts from the
                // default.
                holder.buyText.setText("开通");
                List<MineToolBean> mineToolBeans = AppPreferences.getInstance().getUser().getmToolBeans();
                if (mineToolBeans != null) {
                    for (int i = 0; i < mineToolBeans.size(); i++) {
                        MineToolBean bean = mineToolBeans.get(i);
                        if (bean != null) {
                            // The three tier strings match tool vipType 1, 2 and 3. Any matching
                            // tool switches the label, and later tools in the loop never switch it
                            // back.
                            if (vipBena.vipType.equals("普通VIP") && bean.getVipType() == 1) {
                                holder.buyText.setText("续费");
                            } else if (vipBena.vipType.equals("尊贵VIP") && bean.getVipType() == 2) {
                                holder.buyText.setText("续费");
                            } else if (vipBena.vipType.equals("钻石VIP") && bean.getVipType() == 3) {
                                holder.buyText.setText("续费");
                            }
                        }

                    }
                }
            } else {
                holder.priceText.setText("--秀币");
                holder.buyText.setText("开通");
            }
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_buy:
                // When checkLoggedIn returns false, this method does nothing more.
                if (LiveUtil.checkLoggedIn(context)) {
                    // A static flag read from VipFragment. When it is false, only a tip toast
                    // appears and no dialog opens.
                    if (VipFragment.vipTabSelected) {
                        selectedVip = (VipBena) v.getTag();
                        // The adapter itself is the dialog's listener, so the dialog's
                        // confirmation comes back through onBuyVip.
                        BuyVipDialog dialog = new BuyVipDialog(context, this);
                        dialog.setVip(selectedVip);
                        dialog.show();
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.vip_firendly_tip_text),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void buyByGold(int price, int month) {
        // buyByGold, buyByDiamond and buyByCredit share this callback body and differ only in
        // which GoodsPayHelper method they call.
        GoodsPayHelper.buyByGold(context, price, month, new ResponseCallback() {
            @Override
            public void onResponse(boolean isSuccess, String info, Object result) {
                if (isSuccess) {
                    // Re-runs getView for visible rows, which re-reads the user's tool list for
                    // the buy labels.
                    notifyDataSetChanged();
                    if (messageCallback != null) {
                        messageCallback.onMessage(true, "");
                    }
                    VipSuccessDialog vipSuccessDialog = new VipSuccessDialog(context);
                    // The dialog shows selectedVip, the last tapped package, not a value carried
                    // through the payment call.
                    vipSuccessDialog.setVip(selectedVip);
                    vipSuccessDialog.show();
                } else {
                    // On failure the helper's info text is shown as-is.
                    AndroidUtils.showToast(context, info);
                }
            }
        });
    }

    private void buyByDiamond(int price, int month) {
        GoodsPayHelper.buyByDiamond(context, price, month, new ResponseCallback() {
            @Override
            public void onResponse(boolean isSuccess, String info, Object result) {
                if (isSuccess) {
                    notifyDataSetChanged();
                    if (messageCallback != null) {
                        messageCallback.onMessage(true, "");
                    }
                    VipSuccessDialog vipSuccessDialog = new VipSuccessDialog(context);
                    vipSuccessDialog.setVip(selectedVip);
                    vipSuccessDialog.show();
                } else {
                    AndroidUtils.showToast(context, info);
                }
            }
        });
    }

    private void buyByCredit(int price, int month) {
        GoodsPayHelper.buyByCredit(context, price, month, new ResponseCallback() {
            @Override
            public void onResponse(boolean isSuccess, String info, Object result) {
                if (isSuccess) {
                    notifyDataSetChanged();
                    if (messageCallback != null) {
                        messageCallback.onMessage(true, "");
                    }
                    VipSuccessDialog vipSuccessDialog = new VipSuccessDialog(context);
                    vipSuccessDialog.setVip(selectedVip);
                    vipSuccessDialog.show();
                } else {
                    AndroidUtils.showToast(context, info);
                }
            }
        });
    }

    @Override
    public void onBuyVip(VipBena vip) {
        // A null vip is ignored, so no payment starts.
        if (vip != null) {
            int vipPrice = vip.getVipPrice();
            int vipMonth = vip.getVipMonth();
            // A string switch calls equals on vipType, so a null vipType would throw. Any other
            // unknown type matches no case and does nothing.
            switch (vip.vipType) {
                case "普通VIP": //1
                    buyByGold(vipPrice, vipMonth);
                    break;
                case "尊贵VIP": //2
                    buyByDiamond(vipPrice, vipMonth);
                    break;
                case "钻石VIP": //3
                    buyByCredit(vipPrice, vipMonth);
                    break;
                default:
                    break;
            }
        }
    }

    private class ViewHolder {
        private RelativeLayout buyLayout;
        private TextView saveText;
        private TextView priceText;
        private TextView monthText;
        private TextView buyText;
    }
}

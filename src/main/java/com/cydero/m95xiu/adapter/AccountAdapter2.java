/*
 * Feeds saved accounts to an AdapterView, reading rows from MyAccountsActivity.loadAccounts() on
 * every count, bind and delete instead of from a list held by the adapter. getView inflates or
 * reuses a row and hides the row if its account is marked isOther. It sets the account text and
 * wires two handlers: a tap on the delete icon and a tap on the row. Deleting removes the entry
 * from that shared list, reports the position to the optional OnAccountActionListener, then
 * refreshes the adapter so the list redraws from the shorter list.
 */
package com.cydero.m95xiu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.MyAccountsActivity;
import com.cydero.m95xiu.bean.AccountBean;

import java.util.LinkedList;

public class AccountAdapter2 extends BaseAdapter {

    private Context context;
    /**
     * Optional callback set through setListener; every use is null-checked, so the adapter works
     * without one.
     */
    private OnAccountActionListener listener;


    public AccountAdapter2(Context context, LinkedList<AccountBean> accounts) {
        this.context = context;
    }

    class AccountViewHolder {
        ImageView deleteIcon;
        TextView titleView;
    }

    /**
     * Scratch holder shared across getView calls; it only carries the current row's views from the
     * inflate-or-reuse step to binding.
     */
    private AccountViewHolder holder;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.mine_more_account_pop_item, null);
            holder = new AccountViewHolder();
            holder.deleteIcon = (ImageView) convertView.findViewById(R.id.iv_delete);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
        } else {
            holder = (AccountViewHolder) convertView.getTag();
        }


        // Hidden rows still count in getCount, so list positions stay equal to loadAccounts()
        // indexes.
        if (MyAccountsActivity.loadAccounts().get(position).isOther) {

            convertView.setVisibility(View.GONE);
            holder.deleteIcon.setVisibility(View.GONE);
            holder.titleView.setVisibility(View.GONE);

        } else {

            // Visibility is reset here because a recycled view may come from a hidden isOther row.
            convertView.setVisibility(View.VISIBLE);
            holder.deleteIcon.setVisibility(View.VISIBLE);
            holder.titleView.setVisibility(View.VISIBLE);

        }

        holder.titleView.setText(MyAccountsActivity.loadAccounts().get(position).account);

        // Handlers are rebound on every getView, so the captured position always matches the row's
        // latest binding.
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Removal runs before the listener and the refresh, so getCount already sees the
                // smaller size. For example, with three accounts, deleting position 1 leaves two
                // and fires onDelete(1).
                MyAccountsActivity.loadAccounts().remove(position);
                if (listener != null)
                    listener.onDelete(position);
                notifyDataSetChanged();
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });

        return convertView;
    }

    @Override
    public int getCount() {
        return MyAccountsActivity.loadAccounts().size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position index, not the AccountBean.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setListener(OnAccountActionListener listener) {
        this.listener = listener;
    }

    public interface OnAccountActionListener {
        void onItemClick(int position);

        void onDelete(int position);
    }
}

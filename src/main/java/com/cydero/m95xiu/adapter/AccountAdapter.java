/*
 * Feeds a list of saved accounts into a list view that can switch between a normal mode and an
 * edit mode set from outside. In normal mode the selected account gets its own row layout. The
 * other accounts get a second layout with a bottom divider shown only under the last row. In edit
 * mode every row uses a third layout with a delete icon. Tapping delete opens a confirmation
 * dialog, and confirming passes the account to the hosting context, which must be an Activity that
 * implements AccountDeleteListener.
 */
package com.cydero.m95xiu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.ConfirmDialog;
import com.cydero.m95xiu.bean.AccountBean;

import java.util.List;

public class AccountAdapter extends BaseAdapter {

    /**
     * When true, getView builds every row with the delete layout and getItemViewType reports type
     * 1 for all rows.
     */
    private boolean editMode = false;

    private Context context;
    private List<AccountBean> accounts;

    private FirstItemHolder firstHolder;
    private OtherItemHolder otherHolder;
    private BottomItemHolder bottomHolder;


    public AccountAdapter(Context context, List<AccountBean> accounts) {
        this.context = context;
        this.accounts = accounts;
    }

    /**
     * Only stores the flag; nothing here refreshes the list, so rows keep their old layout until
     * the adapter is told its data changed.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Gives type 0 only for the selected account outside edit mode. With editMode false, a
        // selected bean gives 0 and any other bean gives 1; with editMode true, every bean gives
        // 1.
        return accounts.get(position).isSelect && !editMode ? 0 : 1;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return accounts == null ? 0 : accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The type chooses the layout only outside edit mode; in edit mode it is always 1 and is
        // not read.
        final int type = getItemViewType(position);
        final AccountBean bean = accounts.get(position);
        View view = convertView;
        if (editMode) {
            // convertView is not used here: each call inflates a fresh edit row with no parent and
            // builds a new holder for it.
            view = LayoutInflater.from(context).inflate(R.layout.item_account_other2, null);
            bottomHolder = new BottomItemHolder();
            bottomHolder.lineBottom = view.findViewById(R.id.line_bottom);
            bottomHolder.headView = (ImageView) view.findViewById(R.id.iv_head);
            bottomHolder.deleteView = (ImageView) view.findViewById(R.id.iv_del);
            bottomHolder.usernameView = (TextView) view.findViewById(R.id.tv_username);
            bottomHolder.accountView = (TextView) view.findViewById(R.id.tv_account);
            view.setTag(bottomHolder);

            ImageLoader.loadCircleImage(context, bean.imageUrl, bottomHolder.headView, R.drawable.img_user_icon);
            bottomHolder.usernameView.setText(bean.nickName);
            bottomHolder.accountView.setText(bean.account);
            bottomHolder.deleteView.setVisibility(View.GONE);
            // Only the last row shows its bottom divider; INVISIBLE on the other rows hides the
            // divider but keeps its space in the layout.
            if (position == accounts.size() - 1)
            {
                bottomHolder.lineBottom.setVisibility(View.VISIBLE);
            }
            else
            {
                bottomHolder.lineBottom.setVisibility(View.INVISIBLE);
            }

            bottomHolder.deleteView.setVisibility(View.VISIBLE);
            bottomHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both casts need the context to be an Activity that also implements
                    // AccountDeleteListener, or the click throws ClassCastException.
                    ConfirmDialog confimrDialog = new ConfirmDialog((android.app.Activity) context) {
                        @Override
                        public void onSure(View v) {
                            // super.onSure runs first, then the account is looked up by the row's
                            // captured position when the button is pressed, not when the row was
                            // built.
                            super.onSure(v);
                            ((AccountDeleteListener)context).onAccountDelete(accounts.get(position));
                        }
                    };
                    confimrDialog.getContentView().setText("确定要删除此账号？");
                    confimrDialog.getSureButton().setText("确定");
                    confimrDialog.show();

                }
            });
        }
        else
        {
            switch (type)
            {
                case 0:
                    // The selected-account layout has no divider or delete icon, only the avatar,
                    // nickname and account.
                    view = LayoutInflater.from(context).inflate(R.layout.item_account_first, null);
                    firstHolder = new FirstItemHolder();
                    firstHolder.headView = (ImageView) view.findViewById(R.id.iv_head);
                    firstHolder.usernameView = (TextView) view.findViewById(R.id.tv_username);
                    firstHolder.accountView = (TextView) view.findViewById(R.id.tv_account);
                    view.setTag(firstHolder);

                    ImageLoader.loadCircleImage(context, bean.imageUrl, firstHolder.headView, R.drawable.img_user_icon);
                    firstHolder.usernameView.setText(bean.nickName);
                    firstHolder.accountView.setText(bean.account);
                    break;
                case 1:
                    // Layout for the unselected accounts; the delete icon stays hidden outside
                    // edit mode.
                    view = LayoutInflater.from(context).inflate(R.layout.item_account_other, null);
                    otherHolder = new OtherItemHolder();
                    otherHolder.lineBottom = view.findViewById(R.id.line_bottom);
                    otherHolder.headView = (ImageView) view.findViewById(R.id.iv_head);
                    otherHolder.deleteView = (ImageView) view.findViewById(R.id.iv_del);
                    otherHolder.usernameView = (TextView) view.findViewById(R.id.tv_username);
                    otherHolder.accountView = (TextView) view.findViewById(R.id.tv_account);
                    view.setTag(otherHolder);

                    ImageLoader.loadCircleImage(context, bean.imageUrl, otherHolder.headView, R.drawable.img_user_icon);
                    otherHolder.usernameView.setText(bean.nickName);
                    otherHolder.accountView.setText(bean.account);
                    otherHolder.deleteView.setVisibility(View.GONE);
                    if (position == accounts.size() - 1)
                    {
                        otherHolder.lineBottom.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        otherHolder.lineBottom.setVisibility(View.INVISIBLE);
                    }

                    break;
            }
        }

        return view;
    }

    /**
     * Implemented by the hosting Activity, which receives the account the user confirmed for
     * deletion.
     */
    public interface AccountDeleteListener
    {
        void onAccountDelete(AccountBean bean);
    }

    /**
     * View references for the selected-account row, type 0.
     */
    public class FirstItemHolder {

        public ImageView headView;
        public TextView usernameView;
        public TextView accountView;

    }

    /**
     * View references for an unselected row outside edit mode.
     */
    public class OtherItemHolder {

        public View lineBottom;
        public ImageView headView;
        public ImageView deleteView;
        public TextView usernameView;
        public TextView accountView;

    }

    /**
     * View references for an edit-mode row, including its delete icon.
     */
    public class BottomItemHolder {

        public View lineBottom;
        public ImageView headView;
        public ImageView deleteView;
        public TextView usernameView;
        public TextView accountView;

    }
}

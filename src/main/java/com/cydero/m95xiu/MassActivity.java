/*
 * Shows the strings passed in the "mass_extra" extra as a read-only list with alternating row
 * backgrounds, and closes at once when the intent has no extras. The list goes to an inner adapter
 * that reuses row views through ItemHolder tags.
 */
package com.cydero.m95xiu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.TitleBar;

import java.util.List;

public class MassActivity extends BaseActivity {

    private PullToRefreshListView listView;
    private List<String> items;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );

        pageName = "全部集结记录";

        Bundle bundle = getIntent().getExtras();
        if( bundle != null )
        {

            // If the extras exist but lack this key, items is null and the adapter's getCount
            // reports 0, so the screen shows an empty list instead of crashing.
            items = bundle.getStringArrayList("mass_extra");
            initListView();
        }
        else
        {
            // Returns right after finish so that initListView and setContentView never run without
            // data.
            finish();
            return;
        }

    }

    private void initListView()
    {
        setContentView( R.layout.activity_mass );

        TitleBar titleBar = new TitleBar( this );
        titleBar.setTitles("帮会详情", "全部集结记录");

        listView = (PullToRefreshListView) findViewById(R.id.prs_massr);

        MassListAdapter adapter = new MassListAdapter(items);
        // Pull-to-refresh is turned off, so the view acts as a plain list of the passed strings.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setAdapter(adapter);

    }

    private class MassListAdapter extends BaseAdapter
    {

        private List<String> data;
        /**
         * Shared across getView calls; every call assigns it before use, either a new holder or
         * the one tagged on the recycled row.
         */
        ItemHolder holder;

        public MassListAdapter(List<String> result)
        {
            this.data = result;
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated only when there is no recycled view; its holder is stored as
            // the tag so later reuse skips findViewById.
            if(convertView == null)
            {
                holder = new ItemHolder();
                convertView = LayoutInflater.from(MassActivity.this).inflate(R.layout.item_mass_activity, null);

                holder.itemText = (TextView) convertView.findViewById(R.id.tv_mass_item);

                convertView.setTag(holder);
            }else {
                holder = (ItemHolder) convertView.getTag();
            }

            holder.itemText.setText(data.get(position));

            // Rows alternate by position: even rows (0, 2, …) use item_pressed and odd rows (1, 3,
            // …) use the white color from the pay library's resources. The color is set on every
            // call because a recycled row keeps the previous row's color.
            if(position % 2 == 1)
            {
                holder.itemText.setBackgroundColor(MassActivity.this.getResources().getColor(com.cj.xinhai.show.pay.R.color.white));
            }else {
                holder.itemText.setBackgroundColor(MassActivity.this.getResources().getColor(R.color.item_pressed));
            }

            return convertView;
        }
    }

    class ItemHolder{
        private TextView itemText;

    }

}

/*
 * Shows a full-screen popup with a translucent backdrop, a five-column grid of cities and a label
 * for the current city. If the adapter is empty on showAtAnchor, it requests the city list from
 * the server; the response sets the current city and fills the adapter. The adapter also reports
 * the current city: when it binds a row whose id matches LiveDataCache.getLiveType(), it posts a
 * message to a main-looper Handler whose callback is this popup, and that callback updates the
 * label. The label and every grid cell carry their CityBean as a tag. The popup's onClick reads
 * that tag, dismisses, and hands the bean to CityListener.
 */
package com.cydero.m95xiu.View;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cj.lib.app.http.HttpClient;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.application.LokApp;
import com.cydero.m95xiu.bean.CityBean;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.LiveDataCache;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CityPickerPopup extends PopupWindow implements Handler.Callback,View.OnClickListener{
    private CityAdapter adapter;
    private RecyclerView cityList;
    private Context context;
    private TextView locationView;
    private View listContainer;
    private ImageView indicatorView;
    /**
     * Gets the chosen city. The location label's tag stays unset until setCurrentCity runs, so
     * tapping the label before that passes null to onCityChosen.
     */
    private CityListener listener;

    public CityPickerPopup(Context context,CityListener listener) {
        this.listener = listener;
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.choose_city_view,null);
        setContentView(view);
        // The backdrop covers the whole screen because the popup is sized to the screen below;
        // focusable and outside-touchable let touches outside the content reach the popup.
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80000000")));
        setFocusable(true);
        setOutsideTouchable(true);

        // Screen size comes from the application's resources, not from the passed context.
        int screenWidth = LokApp.getInstance().getResources().getDisplayMetrics().widthPixels;
        int screenHeight = LokApp.getInstance().getResources().getDisplayMetrics().heightPixels;
        //设置宽高
        setWidth(screenWidth);
        setHeight(screenHeight);

        locationView = (TextView) view.findViewById(R.id.tv_location);
        locationView.setOnClickListener(this);
        // Placeholder shown until setCurrentCity supplies a name.
        locationView.setText("获取中...");

        listContainer = view.findViewById(R.id.ll);
        indicatorView = (ImageView)view.findViewById(R.id.iv_up_indicator);
        //列表
        cityList = (RecyclerView) view.findViewById(R.id.rl);
        cityList.setLayoutManager(new GridLayoutManager(context, 5));

        // The Handler runs on the main looper with this popup as its callback, so the adapter's
        // messages reach handleMessage on the UI thread.
        adapter = new CityAdapter(context,this,new Handler(Looper.getMainLooper(),this));
        cityList.setAdapter(adapter);
        cityList.setHasFixedSize(true);
        cityList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every grid cell gets a bottom gap of dp10.
                outRect.bottom = (int) parent.getContext().getResources().getDimension(R.dimen.dp10);
            }
        });
        //消失
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public void showAtAnchor(final View anchor){
        // Positioning is posted to the anchor so it runs on a later pass of the message loop (a
        // post to the list container would wait until the popup is attached, i.e. forever).
        anchor.post(new Runnable() {
            @Override
            public void run() {
                // Shows the popup centered, then places the up-indicator under the anchor. The
                // same array is reused, so top is read from screen coordinates before the array is
                // overwritten with window coordinates for left. Example: anchor at screen y 100
                // with height 44 gives top = 100 + 44/2.2 = 120; window x 50 with width 46 gives
                // left = 50 + 46/2.3 = 70.
                showAtLocation(anchor, Gravity.CENTER, 0, 0);
                int[] position = new int[2];
                anchor.getLocationOnScreen(position);
                int top = (int) (position[1] + anchor.getHeight() / 2.2f);

                anchor.getLocationInWindow(position);
                // The cast needs the indicator's parent to be a RelativeLayout; its margins set
                // the position.
                RelativeLayout.LayoutParams params =(RelativeLayout.LayoutParams) indicatorView.getLayoutParams();
                int left = (int) (position[0]+ anchor.getWidth() / 2.3f);
                params.setMargins(left, top, 0, 0);
                indicatorView.setLayoutParams(params);
            }
        });
        // Requests only while the adapter is empty. Otherwise the rebind re-runs the current-city
        // match in onBindViewHolder, which updates the label again.
        if(adapter.getItemCount()==0) {
            requestCities();
        }else{
            adapter.notifyDataSetChanged();
        }
    }
    /**
     * Replaces the adapter's contents; null clears the grid.
     */
    public void setCities(List<CityBean> cityList){
        adapter.setCities(cityList);
    }

    public void setCurrentCity(CityBean bean){
        // A null bean is ignored and the old label and tag stay. A bean with a null name shows the
        // placeholder but is still stored as the tag.
        if(bean !=null) {
            String cityName = bean.getCityName();
            locationView.setText(cityName == null ? "获取中..." : cityName);
            locationView.setTag(bean);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        setCurrentCity((CityBean)msg.obj);
        return false;
    }

    /**
     * Each row is a plain TextView built in code. No layout is inflated for it.
     */
    public static class CityAdapter extends RecyclerView.Adapter{
        private ArrayList<CityBean> cities;
        private Context context;
        private View.OnClickListener itemClickListener;
        private Handler handler;
        public CityAdapter(Context context, View.OnClickListener itemClickListener,Handler handler) {
            this.context = context;
            cities = new ArrayList<>();
            this.itemClickListener = itemClickListener;
            this.handler = handler;
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView textView = new TextView(context);
            // Every cell shares the popup's click listener, which finds the city through the
            // cell's tag.
            textView.setOnClickListener(itemClickListener);
            textView.setWidth((int) context.getResources().getDimension(R.dimen.dp54));
            textView.setHeight((int) context.getResources().getDimension(R.dimen.dp25));
            textView.setGravity(Gravity.CENTER);
            return new CityViewHolder(textView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            //add data
            CityBean bean = cities.get(position);
            TextView textView = (TextView)holder.itemView;
            textView.setText(bean.getCityName());
            textView.setTag(bean);
            // The city whose id equals the live type as a string is highlighted and sent to the
            // popup as the current city. This happens on every bind of that row, including rebinds
            // after scrolling or notifyDataSetChanged. getCityId must not return null, or equals
            // throws.
            if(bean.getCityId().equals(String.valueOf(LiveDataCache.getLiveType()))){
                textView.setTextColor(context.getResources().getColor(R.color.bt_bt_text_color));
                //切换部分的文字
                Message mg = handler.obtainMessage();
                mg.obj= bean;
                mg.sendToTarget();
            }else{
                textView.setTextColor(context.getResources().getColor(R.color.friend_color));
            }
        }

        @Override
        public int getItemCount() {
            return cities.size();
        }
        public void setCities(List<CityBean> list) {
            // Clears before adding so the list is replaced, not appended, then asks for a full
            // rebind.
            cities.clear();
            if(list !=null) {
                cities.addAll(list);
            }

            notifyDataSetChanged();
        }
    }
    /**
     * Asks the server for page 1 of the city list; the listener handles the result.
     */
    private void requestCities() {
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.putInt("page_index", 1);
        params.putString("is_city_list", "1");
        ApiRequest.getJson("/discovery/city_wide.php", params, new HttpClient.HttpListener() {
            @Override
            public void onHttpListener(boolean success, Object data) {
                handleResponse(success, (JSONObject) data);
            }
            public void handleResponse(boolean success, JSONObject jsonObject){
                if(success && jsonObject !=null) {
                    JSONObject my_city = jsonObject.optJSONObject("my_city");
                    // A "{}" object counts as no city, so the placeholder stays.
                    if(my_city !=null && !my_city.toString().equals("{}")){
                        setCurrentCity(new CityBean(jsonObject.optJSONObject("my_city")));
                    }
                    JSONArray jsonArray = jsonObject.optJSONArray("city_list");
                    // A missing or empty array leaves the adapter empty, so the next showAtAnchor
                    // requests again.
                    if (jsonArray != null&& !jsonArray.toString().equals("") && !jsonArray.toString().equals("[]")) {
                        int length = jsonArray.length();
                        List<CityBean> cities = new ArrayList<>();
                        for (int i = 0; i < length; i++) {
                            CityBean bean = new CityBean(jsonArray.optJSONObject(i));
                            cities.add(bean);
                            // Uses the same matching rule as the adapter, so the current city may
                            // be set here and again when its row binds.
                            if(bean.getCityId().equals(String.valueOf(LiveDataCache.getLiveType()))){
                                setCurrentCity(bean);
                            }
                        }
                        setCities(cities);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Grid cells and the location label both carry a CityBean tag. The popup dismisses before
        // the listener runs.
        CityBean bean = (CityBean) view.getTag();
        dismiss();
        if(listener !=null) {
            listener.onCityChosen(bean);
        }
    }

    /**
     * Wraps a row's TextView, which is also its itemView.
     */
    public static class CityViewHolder extends RecyclerView.ViewHolder{
        TextView cityText;
        public CityViewHolder(View itemView) {
            super(itemView);
            cityText = (TextView)itemView;
        }
    }
    /**
     * Implemented by the popup's owner to get the chosen city.
     */
    public interface CityListener{
        void onCityChosen(CityBean bean);
    }
}

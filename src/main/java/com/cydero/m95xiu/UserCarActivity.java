/*
 * Shows a user's cars in a grid. Car ids and matching time strings arrive as comma-separated
 * extras, or, for the signed-in user, are re-read from the stored user on every load. loadCars
 * posts to a main-thread Handler, splits both strings in parallel and looks each id up in
 * CarManager's car map to build the rows. Only on one's own page does a tap call chooseCar, which
 * reports the choice and saves it in the stored user. The title bar button opens MarketActivity,
 * and a RESULT_OK coming back reloads one's own cars.
 */
package com.cydero.m95xiu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cj.lib.app.http.HttpClient;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.LoadingGuideHelper;
import com.cydero.m95xiu.View.TitleBar;
import com.cydero.m95xiu.adapter.CarAdapter;
import com.cydero.m95xiu.db.bean.CarBean;
import com.cydero.m95xiu.live.gift2.CarManager;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AndroidUtils;
import com.cydero.m95xiu.util.AppPreferences;
import com.cydero.m95xiu.util.ProgressDialogHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserCarActivity extends BaseActivity {

    private GridView carGridView;
    private CarAdapter carAdapter;
    private List<CarBean> cars;
    private Handler handler;
    /**
     * Stays 0 when the intent has no extras.
     */
    private int userId;
    /**
     * Parallel comma-separated lists: entry i of carTimes belongs to car i of allCars, so "3,7"
     * with "t1,t2" gives car 3 the description t1.
     */
    private String allCars,carTimes;
    /**
     * Decided once in onCreate. It controls the titles, the edit mode, whether taps do anything
     * and whether loads re-read the stored user.
     */
    private Boolean isSelf;
    private TitleBar titleBar;

    private LoadingGuideHelper loadingGuide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            userId = extras.getInt("user_id");
            allCars = extras.getString("user_all_car");
            carTimes = extras.getString("user_car_time");
        }
        isSelf = AppPreferences.isCurrentUser(userId);
        if(isSelf){
            pageName = "我的座驾";
        }else{
            pageName = "用户看别人的座驾";
        }
        initViews();
    }

    private void initViews() {

        setContentView( R.layout.activity_my_car );
        titleBar = new TitleBar( this );

        if(isSelf){
            titleBar.setTitles("我的","我的座驾");
        }else{
            titleBar.setTitles("Ta的资料","Ta的座驾");
        }
        carGridView = (GridView) findViewById(R.id.gv_car);
        loadingGuide = new LoadingGuideHelper(this);

        cars = new ArrayList<>();
        carAdapter = new CarAdapter(this,cars);
        if(isSelf){
            // Edit mode is only switched on when viewing one's own cars.
            carAdapter.setEditMode(true);
        }
        carGridView.setAdapter(carAdapter);

        carGridView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
                // Taps on another user's cars are ignored.
                if(isSelf) {
                    chooseCar(cars.get(position).getCarId());
                }
            }
        } );
        loadCars();

        titleBar.getRightButton().setText("车市");
        titleBar.getRightButton().setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                Intent intent = new Intent(UserCarActivity.this,MarketActivity.class);
                intent.putExtra("item",1);
                // The market screen is started for a result so that a change made there can
                // trigger a reload on return.
                startActivityForResult( intent,101 );
            }
        } );
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        // requestCode is not checked, so any child returning RESULT_OK reloads the grid, and only
        // on one's own page.
        if ( resultCode == RESULT_OK && isSelf) {
            loadCars();
        }
    }

    /**
     * Reports the chosen car id with the user's uid, sent as a string. The progress dialog is
     * dismissed first thing in the handler, so it closes on every outcome.
     */
    private void chooseCar( final int carId){
        HttpClient.RequestParams params = new HttpClient.RequestParams();
        params.putString("uid",""+ AppPreferences.getInstance().getUser().getuId());
        params.putInt("car",carId);
        ProgressDialogHelper.showProgressDialog(UserCarActivity.this, "", "切换中...", true, null);
        ApiRequest.getJson("/woxiu/choose_car.php", params,new HttpClient.HttpListener() {
            @Override
            public void onHttpListener( boolean status, Object o ) {
                handleResponse(status, (JSONObject) o);
            }

            public void handleResponse( boolean status, JSONObject jsonObject ) {
                ProgressDialogHelper.dismissProgressDialog();
                if(status){
                    if(jsonObject.optInt("result")==1){
                        // The new car id is written to the stored user and persisted before the
                        // grid is redrawn, so the saved state already matches the server when the
                        // adapter rebinds.
                        AppPreferences.getInstance().getUser().setuCarId(carId);
                        AppPreferences.getInstance().saveUser();
                        carAdapter.notifyDataSetChanged();
                    }else{
                        AndroidUtils.showToast(UserCarActivity.this,"切换失败");
                    }
                }else{
                    AndroidUtils.showToast(UserCarActivity.this,R.string.unknow_err);
                }
            }
        } );
    }

    private void loadCars(){
        // The Handler is created on first use. The first call comes from onCreate, so it is bound
        // to the main thread and the posted work may touch the views.
        if(handler==null){
            handler = new Handler();
        }
        // post defers the work to a later main-thread message, so it runs after the current
        // lifecycle callback returns.
        handler.post( new Runnable() {
            @Override
            public void run() {
                    if (isSelf) {
                        // One's own lists are re-read each time, so cars added in the market
                        // screen appear after returning from it.
                        allCars = AppPreferences.getInstance().getUser().getuAllCars();
                        carTimes = AppPreferences.getInstance().getUser().getuCarTime();
                    }
                    if(allCars!=null && !allCars.equals("")){
                        carGridView.setVisibility(View.VISIBLE);
                        loadingGuide.setLoaded(false);
                        try {
                            cars.clear();
                            String[] carslist = allCars.split(",");
                            String[] tisms = carTimes.split(",");
                            // Ids missing from the car map are skipped, but tisms is still indexed
                            // by i, so the times stay paired with their own ids.
                            for (int i = 0; i < carslist.length; i++) {
                                CarBean item = (CarBean) CarManager.getInstance().getCarMap().get(Integer.valueOf(carslist[i]));
                                if (item != null) {
                                    item.setCarDescription(tisms[i]);
                                    cars.add(item);
                                }
                            }
                            carAdapter.notifyDataSetChanged();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else{
                        // An empty or missing id list hides the grid and shows the guide text
                        // instead.
                        carGridView.setVisibility(View.GONE);
                        loadingGuide.setLoaded(true);
                        loadingGuide.getGuideText().setText("暂无座驾");
                    }

            }
        });
    }
}

/*
 * Fetches the list of tools once, when the screen is created, and shows it in a ListView. onCreate
 * sets the layout before initViews looks up the list. setupAdapter then creates the tools list,
 * attaches the adapter and only then starts loadTools, so the reply always finds an adapter to
 * notify. A valid reply carries the tools as a JSON array string in "toolData", which Gson turns
 * into ToolsBean objects that are added to tools. Any failure is only logged, and the list stays
 * empty.
 */
package com.cydero.m95xiu;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cj.lib.app.http.HttpClient;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.adapter.ToolsAdapter2;
import com.cydero.m95xiu.bean.ToolsBean;
import com.cydero.m95xiu.util.ApiRequest;
import com.cydero.m95xiu.util.AppLog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ToolsActivity extends BaseActivity {

    /**
     * Shared with the adapter and only ever added to, never cleared, so each call to loadTools
     * appends another full set.
     */
    private List<ToolsBean>         tools;
    private ToolsAdapter2           adapter;
    private ListView                listView;

    /**
     * This is the two-argument onCreate, which Android calls only for activities with a
     * persistable mode; setup runs in the one-argument onCreate, which it reaches via super.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tools_layout);
        initViews();
        setupAdapter();
    }

    private void initViews() {
        listView = (ListView) findViewById( R.id.lv_tools );
    }

    private void setupAdapter(){
        tools = new ArrayList<>();
        adapter = new ToolsAdapter2( this , tools );
        listView.setAdapter( adapter );

        loadTools();
    }

    private void loadTools(){

        // The request carries no parameters.
        ApiRequest.getJson("/tool/update_tool.php", new HttpClient.RequestParams(), new HttpClient.HttpListener() {
            @Override
            public void onHttpListener(boolean status, Object o) {
                handleResponse(status, (JSONObject) o);
            }

            public void handleResponse(boolean status, JSONObject jsonObject) {
                AppLog.verbose("update",jsonObject.toString());
               if(status){

                    try{
                        // A missing result reads as 0, which takes the logging branch instead of
                        // parsing.
                        int result = jsonObject.optInt("result",0);
                        if(result == 1){
                            // getString throws when toolData is absent; the catch below logs it
                            // and nothing is shown.
                            String tool_data = jsonObject.getString("toolData");
                            // An empty string or a literal empty array is skipped before Gson is
                            // called.
                            if(!tool_data.equals("") && !tool_data.equals("[]")){
                                // The anonymous TypeToken subclass keeps the generic
                                // List<ToolsBean> type at runtime, which Gson needs to build
                                // ToolsBean elements instead of plain maps.
                                Type type = new TypeToken<List<ToolsBean>>(){}.getType();
                                List<ToolsBean> list =  (List<ToolsBean>) new Gson().fromJson( tool_data , type );
                                if(list!=null && list.size() >0){
                                    // Adds to the list and notifies the adapter.
                                    tools.addAll(list);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }else{
                            AppLog.verbose("ffff", "MainActivityCheckVisionUpdateException: "+result);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                        AppLog.error("Exception", "MainActivityCheckVisionUpdateException: "+e.getMessage());
                    }
                }else{
                   AppLog.verbose("ffff", "MainActivityCheckVisionUpdateException: http error");
               }

            }
        });

    }
}

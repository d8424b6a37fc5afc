/*
 * Base for room activities. refresh() opens WelcomeActivity only when the application reports
 * itself initialized, and always closes this screen. getAnchor() never returns null. Subclasses
 * assign liveController, which getLiveController() exposes.
 */
package com.cydero.m95xiu;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.cydero.m95xiu.application.LokApp;
import com.cydero.m95xiu.bean.AnchorBean;
import com.cydero.m95xiu.live.model.GiftRankTracker;
import com.cydero.m95xiu.phive.a.AnchorSource;
import com.cydero.m95xiu.util.AndroidUtils;

import org.json.JSONObject;

public abstract class RoomBaseFragmentActivity extends FragmentActivity implements AnchorSource {

    protected GiftRankTracker liveController;
    private AnchorBean anchor;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void refresh() {
        if(LokApp.getInstance().isInitialized()){
            AndroidUtils.startActivityWithExtras(this, WelcomeActivity.class, null);
        }
        this.finish();
    }

    @Override
    public AnchorBean getAnchor() {
        // Built lazily from an empty JSONObject on the first call, then the same placeholder
        // instance is returned on every later call.
        if(anchor == null){
            anchor = new AnchorBean(new JSONObject());
        }
        return anchor;
    }

    public GiftRankTracker getLiveController(){
        return liveController;
    }
}

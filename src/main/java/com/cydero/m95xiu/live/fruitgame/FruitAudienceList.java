/*
 * Parses the fruit game audience list reply into a total from "counts" and one FruitAudience per
 * element of the "list" array.
 */
package com.cydero.m95xiu.live.fruitgame;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class FruitAudienceList {
    private int count;
    private List<FruitAudience> audiences;

    public List<FruitAudience> getAudiences() {
        return audiences;
    }

    public int getCount() {
        return count;
    }

    /**
     * When json is null or "{}", audiences stays null and count stays 0. A missing "list" or a
     * non-object element throws inside the try; the error is logged and audiences keeps whatever
     * entries were added before it, possibly none.
     */
    public FruitAudienceList(JSONObject json){
        if(json != null && !json.toString().equals("{}")) {
            count = json.optInt( "counts", 0 );
            audiences = new ArrayList<>();
            try {
                JSONArray array = json.getJSONArray( "list" );
                for ( int i = 0; i < array.length(); i++ ) {
                    audiences.add( new FruitAudience( array.getJSONObject(i) ) );
                }
            } catch ( Exception e ) {
                e.printStackTrace();
                Log.e( "fruit_game", "get fruit game audience list error" );
            }
        }
    }

}

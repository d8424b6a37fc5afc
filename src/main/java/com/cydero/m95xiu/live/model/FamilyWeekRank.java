/*
 * Parses a family weekly ranking object into last-week and this-week lists of FamilyBean through
 * the static fromJson factory. The constructor is private, so fromJson is the only way to build an
 * instance.
 */
package com.cydero.m95xiu.live.model;

import com.cydero.m95xiu.bean.FamilyBean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class FamilyWeekRank {
	private List<FamilyBean> lastWeekList;
	private List<FamilyBean> thisWeekList;
	private FamilyWeekRank(){
		
	}
	public static FamilyWeekRank fromJson(JSONObject job){
		// A null object or an empty object yields null instead of an instance.
		if(job==null||job.toString().equals("{}")){
			return null;
		}
		FamilyWeekRank instance = new FamilyWeekRank();
		
		// optJSONArray returns null when the key is missing or is not an array, which leaves
		// lastWeekList null. Otherwise a list is created, even for an empty array. Entries that
		// parse to null are dropped.
		JSONArray jlasts=job.optJSONArray("lastWeekList");
		if(jlasts!=null&&!jlasts.equals("[]")){
			instance.lastWeekList = new ArrayList<FamilyBean>();
			for(int i=0;i<jlasts.length();i++){
				FamilyBean bean = FamilyBean.parseFromJson(jlasts.optJSONObject(i));
			if(bean!=null){
				instance.lastWeekList.add(bean);
			}
			}
		}
		JSONArray jth=job.optJSONArray("thisWeekList");
		// thisWeekList is created only for a non-empty array, so both a missing array and an empty
		// one leave it null.
		if(jth!=null&&!jth.toString().equals("[]")){
			instance.thisWeekList = new ArrayList<FamilyBean>();
			for(int i=0;i<jth.length();i++){
				FamilyBean bean = FamilyBean.parseFromJson(jth.optJSONObject(i));
				if(bean!=null){
					instance.thisWeekList.add(bean);
				}
			}
		}
		return instance;
	}
}

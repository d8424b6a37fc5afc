/*
 * Fills a RecyclerView ranking of anchors using three row layouts. Each item's rankingTyep string
 * picks a VIEW_ constant, which decides the layout inflated in onCreateViewHolder and which views
 * the holder looks up. onBindViewHolder then fills only the group of views that matches the
 * holder's stored type. Every row's root view carries its AnchorBean as a tag and uses the adapter
 * as its click listener, and onClick passes that tag on to the registered OnItemClickListener.
 * Elements of items are cast to AnchorBean throughout.
 */
package com.cydero.m95xiu.adapter.ranking;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cj.xinhai.show.pay.helper.ImageLoader;
import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.bean.AnchorBean;
import com.cydero.m95xiu.live.level.LevelConfig;

import java.lang.ref.WeakReference;
import java.util.List;

public class RankingAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{
	/**
	 * Elements are cast to AnchorBean in getItemViewType and onBindViewHolder, and getItemCount
	 * reports this list's size.
	 */
	public List<T> items;
	/**
	 * Weak reference; every ImageLoader call receives contextRef.get().
	 */
	private WeakReference<Context> contextRef;
	
	/**
	 * May be null, in which case onClick ignores taps.
	 */
	public OnItemClickListener listener;
	
	public void setOnItemClickListener(OnItemClickListener listener){
		this.listener = listener;
	}
	
	private LayoutInflater inflater;
	
	public RankingAdapter(List<T> items,Context context){
		contextRef = new WeakReference<Context>(context);
		this.items = items;
		// Built once from the context at construction and reused for every inflation.
		inflater =LayoutInflater.from(contextRef.get());
	}
	
	@Override
	public int getItemViewType(int position) {
	    AnchorBean anchor = (AnchorBean)items.get(position);
	    // Starts at VIEW_1, so "1" and any string other than "2" or "3" give VIEW_1; a null
	    // rankingTyep makes the String switch throw NullPointerException.
	    int viewType=RankingViewHolder.VIEW_1;
				switch(anchor.rankingTyep){
				case "1":
				    viewType=RankingViewHolder.VIEW_1;
					break;
				case "2":
				    viewType=RankingViewHolder.VIEW_2;
					break;
				case "3":
				    viewType=RankingViewHolder.VIEW_3;
					break;
				}
		return viewType;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	    // Defaults to the VIEW_1 layout, matching the fallback in getItemViewType.
	    int layoutId =R.layout.bangdan_item1_layout;
	    switch(viewType){
	    case RankingViewHolder.VIEW_1:
	        layoutId = R.layout.bangdan_item1_layout;
	        break;
	    case RankingViewHolder.VIEW_2:
	        layoutId = R.layout.bangdan_item2_layout;
	        break;
	    case RankingViewHolder.VIEW_3:
	        layoutId=R.layout.bangdan_item3_layout;
	        break;
	    }
		View item = inflater.inflate(layoutId,null);
		// The click listener is attached once per created view; binding only updates the tag that
		// onClick reads.
		item.setOnClickListener(this);
		RankingViewHolder holder = new RankingViewHolder(item,viewType);
		return holder;
	}

	/**
	 * Only the field group that matches viewType is assigned, and the other groups stay null, so
	 * binding must use the same type the holder was created with.
	 */
	class RankingViewHolder extends RecyclerView.ViewHolder{
        /**
         * These values are returned by getItemViewType and compared in onCreateViewHolder, in the
         * constructor below and in onBindViewHolder.
         */
        private static final int VIEW_1 = 1001;
        private static final int VIEW_2=1002;
        private static final int VIEW_3 =1003;
        private ImageView itemBg1;
        private ImageView icon1;
        private TextView nickName1;
        private ImageView tip1Icon;
        private TextView tip1Text;
        private RelativeLayout bottom1;
        private ImageView giftTip1;
        
        private ImageView itemBg2;
        private ImageView icon2;
        private TextView nickName2;
        private RelativeLayout bottom2;
        private ImageView giftTip2;
        
        private ImageView itemBg3;
        private ImageView icon3;
        private TextView nickName3;
        private ImageView tip3Icon;
        private TextView tip3Text;
        private RelativeLayout bottom3;
        private ImageView startIcon;
        /**
         * Stored so that onBindViewHolder branches on the holder's own type rather than
         * recomputing it from the item.
         */
        private int viewType;
		  public RankingViewHolder(View view,int viewType){
		      super(view);
		      this.viewType =viewType;
		      switch(viewType){
		          case VIEW_1:
		              itemBg1 = (ImageView)view.findViewById(R.id.iv_item1);
		              icon1 = (ImageView)view.findViewById(R.id.iv_icon1);
		              nickName1 = (TextView)view.findViewById(R.id.tv_nick_name1);
		              tip1Icon =(ImageView)view.findViewById(R.id.iv_tip1);
		              tip1Text = (TextView)view.findViewById(R.id.tv_tip1);
		              bottom1 = (RelativeLayout)view.findViewById(R.id.rl_bottom1);
		              giftTip1=(ImageView)view.findViewById(R.id.iv_gift_tip);
		              break;
		          case VIEW_2:
		              itemBg2 = (ImageView)view.findViewById(R.id.iv_item2);
		              icon2 = (ImageView)view.findViewById(R.id.iv_icon2);
		              nickName2 = (TextView)view.findViewById(R.id.tv_nick_name2);
		              bottom2=(RelativeLayout)view.findViewById(R.id.rl_bottom2);
		              giftTip2=(ImageView)view.findViewById(R.id.iv_gift_tip2);
		              break;
		          case VIEW_3:
		              itemBg3 = (ImageView)view.findViewById(R.id.iv_item3);
		              icon3 = (ImageView)view.findViewById(R.id.iv_icon3);
		              nickName3 = (TextView)view.findViewById(R.id.tv_nick_name3);
		              startIcon=(ImageView)view.findViewById(R.id.iv_start);
		              tip3Text = (TextView)view.findViewById(R.id.tv_tip3);
		              tip3Icon=(ImageView)view.findViewById(R.id.iv_tip3);
		              bottom3=(RelativeLayout)view.findViewById(R.id.rl_bottom3);
		              break;
		      }
		  }
		
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
	    RankingViewHolder vholder = (RankingViewHolder)holder;
		AnchorBean item = (AnchorBean)items.get(position);
		switch(vholder.viewType){
		  case RankingViewHolder.VIEW_1:
              // The icon comes from LevelConfig.getStarLevel of wealth_lev parsed with
              // Integer.valueOf, so a non-numeric value throws NumberFormatException.
              vholder.icon1.setImageResource(LevelConfig.getStarLevel(Integer.valueOf(item.wealth_lev)).resId);
              // onClick reads this tag and passes the item to the listener.
              vholder.itemView.setTag(item);
              vholder.nickName1.setText(item.anr_nick_name);

              // When is_play is 1, the icon starts as phone_lived and live_mode 1 or 2 replaces
              // both icon and text; any other live_mode sets only the icon and leaves the text as
              // it was.
              if (item.is_play == 1) {
                  int liveType = item.live_mode;
                  vholder.tip1Icon.setImageResource(R.drawable.phone_lived);
                  switch (liveType) {
                      case 1:
                          vholder.tip1Icon.setImageResource(R.drawable.living);
                          vholder.tip1Text.setText(R.string.living);
                          break;
                      case 2:
                          vholder.tip1Icon.setImageResource(R.drawable.phone_living);
                          vholder.tip1Text.setText(R.string.phone_living);
                          break;
                  }
              } else {
                  vholder.tip1Icon.setImageResource(R.drawable.phone_lived);
                  vholder.tip1Text.setText(R.string.lived);
              }
              // Gift thumbnail and background image each have their own placeholder drawable.
              ImageLoader.loadImage(contextRef.get(),item.gift_image,vholder.giftTip1,R.drawable.live_gift_thumb_default);
              ImageLoader.loadImage(contextRef.get(), item.anr_imageUrl, vholder.itemBg1, R.drawable.bangdan_default);
		      break;
		  case RankingViewHolder.VIEW_2:

                AnchorBean item_1 = (AnchorBean)items.get(position);
                // item_1 is the same element as item; this type uses getWealthLevel, where the
                // other two types use getStarLevel.
                vholder.icon2.setImageResource(LevelConfig.getWealthLevel(Integer.valueOf(item_1.wealth_lev)).resId);
                vholder.itemView.setTag(item);
                vholder.nickName2.setText(item.anr_nick_name);

                ImageLoader.loadImage(contextRef.get(), item.anr_imageUrl, vholder.itemBg2, R.drawable.bangdan_default);
                ImageLoader.loadImage(contextRef.get(),item.gift_image,vholder.giftTip2,R.drawable.live_gift_thumb_default);
		      break;
		  case RankingViewHolder.VIEW_3:

                // Positions 0 to 2 get the bg_one, bg_three drawables in order (bg_one, bg_two,
                // bg_three), and later rows hide the icon with INVISIBLE; both states are set
                // because holders are recycled.
                switch(position){
                case 0:
                    vholder.startIcon.setVisibility(View.VISIBLE);
                    vholder.startIcon.setImageResource(R.drawable.bg_one);

                    break;
                case 1:
                    vholder.startIcon.setVisibility(View.VISIBLE);
                    vholder.startIcon.setImageResource(R.drawable.bg_two);
                    break;
                case 2:
                    vholder.startIcon.setVisibility(View.VISIBLE);
                    vholder.startIcon.setImageResource(R.drawable.bg_three);
                    break;
                default:
                    vholder.startIcon.setVisibility(View.INVISIBLE);
                    break;
            }
            AnchorBean item2 = (AnchorBean)items.get(position);
            // This type takes its star level from anr_lev rather than wealth_lev.
            vholder.icon3.setImageResource(LevelConfig.getStarLevel(Integer.valueOf(item2.anr_lev)).resId);
            vholder.itemView.setTag(item);
            vholder.nickName3.setText(item.anr_nick_name);
            ImageLoader.loadImage(contextRef.get(), item.anr_imageUrl, vholder.itemBg3, R.drawable.bangdan_default);
            // Same live-state logic as VIEW_1, except the preset icon before the live_mode switch
            // is phone_living.
            if(item.is_play==1){
                
                int liveType = item.live_mode;
                vholder.tip3Icon.setImageResource(R.drawable.phone_living);
                switch(liveType){
                case 1:
                    vholder.tip3Icon.setImageResource(R.drawable.living);
                    vholder.tip3Text.setText(R.string.living);
                    break;
                case 2:
                    vholder.tip3Icon.setImageResource(R.drawable.phone_living);
                    vholder.tip3Text.setText(R.string.phone_living);
                    break;
                }
            }else{
                vholder.tip3Icon.setImageResource(R.drawable.phone_lived);
                vholder.tip3Text.setText(R.string.lived);
            }
		      break;
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onClick(View v) {
		if(listener !=null){
			listener.onItemClick(v.getTag(), v);
		}
	}
	
	/**
	 * o receives the tag of the clicked row, which is the AnchorBean bound to it.
	 */
	public interface OnItemClickListener{
		void onItemClick(Object o,View view);
	}

}

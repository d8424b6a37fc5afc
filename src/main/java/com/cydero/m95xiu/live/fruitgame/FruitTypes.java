/*
 * Maps the ten fruit game bet positions, 1 to 10, to FruitItem entries that hold the same number,
 * a lottery drawable and the display name listed in the class comment.
 */
package com.cydero.m95xiu.live.fruitgame;

import android.util.SparseArray;

import com.cydero.android.gamemarket.mmshow.R;

/**
 * 水果机投注水果类型
 *
 * 水果类型值：
 * 苹果=1
 * 大苹果=2
 * 雪梨=3
 * 大雪梨=4
 * 香蕉=5
 * 大香蕉=6
 * 草莓=7
 * 大草莓=8
 * 星星=9
 * 禁止=10
 */
public class FruitTypes {

    /**
     * Values outside 1 to 10, such as 0 or 11, throw ArrayIndexOutOfBoundsException before the map
     * is built, so a valid index always finds an entry.
     */
    public static FruitItem getFruit( int index ) {
        if(index < 1 || index > 10) {
            throw new ArrayIndexOutOfBoundsException("key out of bounds, index must in 1 to 10");
        }
        return buildFruitMap().get( index );
    }

    /**
     * Builds a new SparseArray of ten new FruitItem objects on every call, so each getFruit call
     * allocates them again and no two callers share an instance. Each key equals the item's number
     * and its drawable suffix.
     */
    private static final SparseArray<FruitItem> buildFruitMap() {
        final SparseArray<FruitItem> mFruitMap = new SparseArray<FruitItem>();

        mFruitMap.put(1, new FruitItem(1,
                R.drawable.iv_lottery_1, "苹果"));
        mFruitMap.put(2, new FruitItem(2,
                R.drawable.iv_lottery_2, "大苹果"));
        mFruitMap.put(3, new FruitItem(3,
                R.drawable.iv_lottery_3, "雪梨"));
        mFruitMap.put(4, new FruitItem(4,
                R.drawable.iv_lottery_4, "大雪梨"));
        mFruitMap.put(5, new FruitItem(5,
                R.drawable.iv_lottery_5, "香蕉"));
        mFruitMap.put(6, new FruitItem(6,
                R.drawable.iv_lottery_6, "大香蕉"));
        mFruitMap.put(7, new FruitItem(7,
                R.drawable.iv_lottery_7, "草莓"));
        mFruitMap.put(8, new FruitItem(8,
                R.drawable.iv_lottery_8, "大草莓"));
        mFruitMap.put(9, new FruitItem(9,
                R.drawable.iv_lottery_9, "星星"));
        mFruitMap.put(10, new FruitItem(10,
                R.drawable.iv_lottery_10, "禁止"));
        return mFruitMap;
    }
}

/*
 * Binds a list of CarBean entries to list rows. Each row inflates car_item and hands its
 * CarItemView the bean together with the adapter-wide editMode flag. Row views are recycled
 * through a ViewHolder kept in each view's tag. The flag is read only inside getView, so after
 * setEditMode the caller must make the list redraw before rows change.
 */
package com.cydero.m95xiu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cydero.android.gamemarket.mmshow.R;
import com.cydero.m95xiu.View.CarItemView;
import com.cydero.m95xiu.db.bean.CarBean;

import java.util.List;

public class CarAdapter extends BaseAdapter {

    private Context context;
    private List<CarBean> cars;
    /**
     * Shared across getView calls, this only points at the holder of the row being bound at that
     * moment.
     */
    private ViewHolder holder;
    /**
     * Passed to every row on bind, so all rows show the same mode.
     */
    private boolean editMode;

    public CarAdapter(Context context, List<CarBean> cars) {
        this.context = context;
        this.cars = cars;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows and never calls getItem or
        // getView.
        return cars == null ? 0 : cars.size();
    }

    @Override
    public Object getItem(int position) {
        return cars.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent. The holder is then cached in the tag, so a recycled row
            // skips findViewById and reuses the same CarItemView.
            convertView = LayoutInflater.from(context).inflate(R.layout.car_item, null);
            holder = new ViewHolder();
            holder.carItemView = (CarItemView) convertView.findViewById(R.id.car_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Bound on every call, new or recycled, so a reused row always shows the bean at its
        // current position.
        holder.carItemView.bindCar(cars.get(position), editMode);
        return convertView;
    }

    private class ViewHolder {
        private CarItemView carItemView;
    }

}

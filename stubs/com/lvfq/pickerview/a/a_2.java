// Stand-in for the picker library's list-backed wheel adapter (obfuscated name kept as the app
// calls it): holds the item list for WheelView.
package com.lvfq.pickerview.a;

import java.util.List;

public class a_2<T> {

    private final List<T> items;

    public a_2(List<T> items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items == null ? 0 : items.size();
    }

    public Object getItem(int index) {
        return items.get(index);
    }
}

/*
 * Callback that receives an ActionPackageBean for each VIP emoji or delete tap.
 */
package com.cydero.m95xiu.View.emolive;

import com.cydero.m95xiu.bean.ActionPackageBean;

public interface OnPageItemListener {
    void onActionPackage(ActionPackageBean pakage);
}

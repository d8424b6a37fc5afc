/*
 * Interface with a refresh() step and a getAnchor() accessor that returns an AnchorBean.
 */
package com.cydero.m95xiu.phive.a;

import com.cydero.m95xiu.bean.AnchorBean;

/**
 * 主播信息来源
 */
public interface AnchorSource {

    void refresh();

    AnchorBean getAnchor();
}

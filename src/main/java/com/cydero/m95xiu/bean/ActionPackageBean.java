/*
 * Carries an int action code, with three named constants, and an untyped payload set through
 * setExtra; callers cast getExtra according to the action.
 */
package com.cydero.m95xiu.bean;

/***
 * 用于保存需要执行的动作
 * 包括表情选择
 */
public class ActionPackageBean {

    /***
     *表情选择
     */
    public static final int EXPRESSION_SHAIZI = 0;
    /***
     *VIP表情
     */
    public static final int VIP_EXPRESSION_SPECAIL = 1;
    /***
     *删除字符
     */
    public static final int DELETE_TEXT = 2;

    /***
     *要执行的动作
     */
    private int action = EXPRESSION_SHAIZI;
    /***
     *数据
     */
    private Object extra = null;

    /**
     * Any int is stored, not only the constants; before any call the action is EXPRESSION_SHAIZI
     * (0) and extra is null.
     */
    public void setAction(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }

    public void setExtra(Object object) {
        this.extra = object;
    }

    public Object getExtra() {
        return extra;
    }
}

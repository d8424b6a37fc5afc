package com.cydero.m95xiu;

/**
 * activity基类: the same base as BaseFragmentActivity (pageName reported to TalkingData/Umeng).
 */
public abstract class BaseActivity extends BaseFragmentActivity {
}

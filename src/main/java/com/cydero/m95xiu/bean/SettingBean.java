/*
 * Plain holder of four int switch values: anchor living, audio, car animation and gift animation,
 * each with a getter and setter. Nothing here parses data, so the values arrive only through the
 * setters and start at 0.
 */
package com.cydero.m95xiu.bean;

public class SettingBean {
  private int set_anchor_living_switch;
  private int set_audio_switch;
  private int set_car_anim_switch;
  private int set_gift_anim_switch;

  public int getSet_audio_switch() {
    return this.set_audio_switch;
  }

  public void setSet_audio_switch(int set_audio_switch) {
    this.set_audio_switch = set_audio_switch;
  }

  public int getSet_car_anim_switch() {
    return this.set_car_anim_switch;
  }

  /**
   * The parameter name differs from the field, but the method still writes set_car_anim_switch,
   * which getSet_car_anim_switch reads back.
   */
  public void setSet_car_anim_switch(int set_car_switch) {
    this.set_car_anim_switch = set_car_switch;
  }

  public int getSet_gift_anim_switch() {
    return this.set_gift_anim_switch;
  }

  public void setSet_gift_anim_switch(int set_gift_anim_switch) {
    this.set_gift_anim_switch = set_gift_anim_switch;
  }

  public int getSet_anchor_living_switch() {
    return this.set_anchor_living_switch;
  }

  public void setSet_anchor_living_switch(int set_anchor_living_switch) {
    this.set_anchor_living_switch = set_anchor_living_switch;
  }
}

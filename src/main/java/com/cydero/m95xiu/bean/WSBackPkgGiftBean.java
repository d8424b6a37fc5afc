/*
 * GiftMessage subtype that adds an acount value, read from the same JSON the parent constructor
 * parses and exposed through getAccount and setAccount.
 */
package com.cydero.m95xiu.bean;

import com.cydero.m95xiu.live.model.GiftMessage;

import org.json.JSONObject;

public class WSBackPkgGiftBean extends GiftMessage {
  private int acount;

  public int getAccount() {
    return this.acount;
  }

  public void setAccount(int acount) {
    this.acount = acount;
  }

  public WSBackPkgGiftBean() {
  }

  public WSBackPkgGiftBean(JSONObject jAllJson) {
    super(jAllJson);
    if (jAllJson != null && !jAllJson.equals("{}")) {
      // Falls back to 0 when acount is absent or not numeric.
      this.acount = jAllJson.optInt("acount", 0);
    }
  }
}

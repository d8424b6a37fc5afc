/*
 * Represents one tool item, filled either from a JSON object or field by field after the
 * no-argument constructor. The fields are public as well as wrapped by getters and setters, so
 * callers can bypass the accessors. isSeen is never read from JSON. It is local state that starts
 * false.
 */
package com.cydero.m95xiu.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class ToolsBean implements Serializable {
  public int can_sell;
  public String datavalue;
  public String description;
  public int id;
  /**
   * Not part of the JSON mapping; it stays false until setSeen(true) or a direct assignment.
   */
  public boolean isSeen;
  public String price;
  public int red_flag;
  public int show_type;
  public String sort;
  public int status;
  public int tool_id;
  public String tool_image;
  public String tool_name;
  public int type;

  public ToolsBean() {
  }

  /**
   * A null object leaves the ints at 0 and the Strings null. With a present object, each missing
   * key takes the fallback given in its opt call.
   */
  public ToolsBean(JSONObject json) {
    if (json != null) {
      // A missing id, type, status, can_sell or show_type is stored as -1 rather than 0. For
      // example, an object without status gives getStatus() == -1.
      setId(json.optInt("id", -1));
      setType(json.optInt("type", -1));
      // Unlike id, a missing tool_id falls back to 0.
      setTool_id(json.optInt("tool_id", 0));
      setTool_name(json.optString("tool_name", ""));
      setPrice(json.optString("price", ""));
      setDescription(json.optString("description", ""));
      setSort(json.optString("sort", ""));
      setStatus(json.optInt("status", -1));
      setCan_sell(json.optInt("can_sell", -1));
      setShow_type(json.optInt("show_type", -1));
      setTool_image(json.optString("tool_image", ""));
      // red_flag uses optInt without a fallback, so a missing or non-numeric value also gives 0.
      setRed_flag(json.optInt("red_flag"));
      setDatavalue(json.optString("datavalue", ""));
    }
  }

  public int getId() {
    return this.id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public int getType() {
    return this.type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public String getTool_name() {
    return this.tool_name;
  }

  public void setTool_name(String tool_name) {
    this.tool_name = tool_name;
  }

  public String getDescription() {
    return this.description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getPrice() {
    return this.price;
  }

  public void setPrice(String price) {
    this.price = price;
  }

  public String getSort() {
    return this.sort;
  }

  public void setSort(String sort) {
    this.sort = sort;
  }

  public int getStatus() {
    return this.status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public int getCan_sell() {
    return this.can_sell;
  }

  public void setCan_sell(int can_sell) {
    this.can_sell = can_sell;
  }

  public int getShow_type() {
    return this.show_type;
  }

  public void setShow_type(int show_type) {
    this.show_type = show_type;
  }

  public String getTool_image() {
    return this.tool_image;
  }

  public void setTool_image(String tool_image) {
    this.tool_image = tool_image;
  }

  public boolean isSeen() {
    return this.isSeen;
  }

  public void setSeen(boolean isSeen) {
    this.isSeen = isSeen;
  }

  public int getRed_flag() {
    return this.red_flag;
  }

  public void setRed_flag(int red_flag) {
    this.red_flag = red_flag;
  }

  public int getTool_id() {
    return this.tool_id;
  }

  public void setTool_id(int tool_id) {
    this.tool_id = tool_id;
  }

  public String getDatavalue() {
    return this.datavalue;
  }

  public void setDatavalue(String datavalue) {
    this.datavalue = datavalue;
  }
}

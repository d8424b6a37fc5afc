/*
 * Serializable record of a task's name, status and coin amount, with a getter and setter for each.
 * Values are supplied by the three-argument constructor or by the setters.
 */
package com.cydero.m95xiu.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class TaskBean implements Serializable {
  /**
   * A fixed serialVersionUID keeps stored instances readable across builds as long as the field
   * layout stays compatible.
   */
  private static final long serialVersionUID = -1112788655649714121L;
  private String taskCoin;
  private String taskName;
  private int taskStaus;

  public int getTaskStaus() {
    return this.taskStaus;
  }

  public void setTaskStaus(int taskStaus) {
    this.taskStaus = taskStaus;
  }

  public String getTaskName() {
    return this.taskName;
  }

  public void setTaskName(String taskName) {
    this.taskName = taskName;
  }

  public String getTaskCoin() {
    return this.taskCoin;
  }

  public void setTaskCoin(String taskCoin) {
    this.taskCoin = taskCoin;
  }

  public TaskBean(JSONObject json) {
  }

  /**
   * Assigns the three values as given. taskCoin stays a String, so no numeric check is made on it.
   */
  public TaskBean(String taskName, int taskStaus, String taskCoin) {
    this.taskName = taskName;
    this.taskStaus = taskStaus;
    this.taskCoin = taskCoin;
  }
}

/*
 * Records one tool use: user id, tool id, tool type and quantity, read from JSON with 0 for any
 * missing key. It implements Serializable so instances can be passed in serialized form. The
 * fields are public and can also be set through setters.
 */
package com.cydero.m95xiu.live.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ToolUsage implements Serializable {

   public int uid;         //用户id
   public int toolId;        //道具id
   public int toolType;    //道具类型
   public int datavalue;//道具数量
   public ToolUsage() {
   }

   public ToolUsage(JSONObject objUsage) {
      // Only null is checked. A null object and an empty one both leave all four fields at 0, the
      // same as the no-argument constructor.
      if (objUsage != null) {
         setUid(objUsage.optInt("uid", 0));

         setToolId(objUsage.optInt("tool_id", 0));

         setToolType(objUsage.optInt("tool_type", 0));

         setDatavalue(objUsage.optInt("datavalue" , 0));
      }
   }

   public void setUid(int uid) {
      this.uid = uid;
   }

   public void setToolId(int toolId) {
      this.toolId = toolId;
   }

   public void setToolType(int toolType) {
      this.toolType = toolType;
   }
   public int getDatavalue() {
      return datavalue;
   }

   public void setDatavalue(int datavalue) {
      this.datavalue = datavalue;
   }

}

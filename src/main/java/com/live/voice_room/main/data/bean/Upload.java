/*
 * Wraps a single String field, data, with a getter and setter; null until set.
 */
package com.live.voice_room.main.data.bean;

public class Upload {
  String data;
  public String getData() {
    return data;
  }
  public void setData(String data) {
    this.data = data;
  }
}

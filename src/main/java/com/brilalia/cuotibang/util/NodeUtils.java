/*
 * Turns a stage number into its display label: 1–4 are stages and 5 means done.
 */
package com.brilalia.cuotibang.util;

public class NodeUtils {
  public static String converNodeToName(int node){
    String nodeName = "";
    switch (node){
      case 1:nodeName = "一阶段";break;
      case 2:nodeName = "二阶段";break;
      case 3:nodeName = "三阶段";break;
      case 4:nodeName = "四阶段";break;
      case 5 : nodeName = "完成";break;
      // Every other value, including 0 and negatives, gives an empty string.
      default:nodeName = "";break;
    }
    return nodeName;
  }
}

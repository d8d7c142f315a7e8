/*
 * Holds the update and delete conflicts found for an imported KPI, each keyed by a message key and
 * listing the MDO attributes involved. It also holds an int behavior that stays -1 until it is
 * set. The two string getters render either map as readable text, one line per key.
 */
package com.sap.xmii.kpi.utils;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.mdo.core.MDOAttribute;

import java.util.List;
import java.util.Map;

/**
 *  This is wrapper class for imported KPI conflicts information
 *
 */
public class KPIConflictsInfo {
  private int behavior = -1;

  private Map<String, List<MDOAttribute>> updateMessages;
  private Map<String, List<MDOAttribute>> deleteMessages;

  public int getBehavior() {
    return behavior;
  }

  public void setBehavior(int behavior) {
    this.behavior = behavior;
  }

  public Map<String, List<MDOAttribute>> getUpdateMessages() {
    return updateMessages;
  }

  public void setUpdateMessages(
    Map<String, List<MDOAttribute>> updateMessages) {
    this.updateMessages = updateMessages;
  }

  public Map<String, List<MDOAttribute>> getDeleteMessages() {
    return deleteMessages;
  }

  public void setDeleteMessages(
    Map<String, List<MDOAttribute>> deleteMessages) {
    this.deleteMessages = deleteMessages;
  }
  
  public String getDeleteMessagesString() {
    return getMessageString(deleteMessages);
    
  }

  public String getUpdateMessagesString() {
    return getMessageString(updateMessages);    
  }
  
  /**
   * Each entry becomes one line: the localized message for the key, then, if the list is
   * non-empty, the attribute names in brackets. For key K with attributes a and b, the line is K's
   * message followed by "  [ a, b ]" and a newline. Lines follow the map's iteration order, and
   * msgs must not be null.
   */
  private String getMessageString(Map<String, List<MDOAttribute>> msgs) {
    StringBuffer buf = new StringBuffer();
         
    for(Map.Entry<String, List<MDOAttribute>> entry : msgs.entrySet() ){
      buf.append(Workbench.getLocalizer().getMessage(entry.getKey()));

      List<MDOAttribute> attrs = entry.getValue();
      if(attrs != null && attrs.size() > 0) {
        buf.append("  [ ");

        int i = 0;
        for(MDOAttribute attr : attrs) {
          if(i > 0)
            buf.append(", ");
          buf.append(attr.getName());
          i++;
        }
        buf.append(" ]");        
      }
      buf.append("\n");      
    }
    return buf.toString();
  }

  
  
}

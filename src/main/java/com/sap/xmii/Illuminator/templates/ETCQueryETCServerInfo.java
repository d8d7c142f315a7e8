/*
 * Keeps the selection made for one ETC server: its name plus a list of per-PCo-server entries,
 * each with selected tags, metadata and secondaries. Entries are found by a linear scan comparing
 * names with equals. The create and add methods make an entry on first use and append it, so a
 * name appears at most once while entries are added only through these methods. Getters for an
 * unknown server return a fresh empty set, and the remove methods then do nothing.
 */
package com.sap.xmii.Illuminator.templates;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * This class holds information for ETC query element. One 
 * ETC overall selection information i.e. ETCServerName, PCO server and tags against PCO
 * server for the PCO server.
 */
public class ETCQueryETCServerInfo implements Serializable{
  
  private String etcServerName;
  
  /**
   * getPcoServers hands out this list itself, so changes made by callers affect this object
   * directly.
   */
  private List<ETCQueryPCoServerInfo> pcoServers = new ArrayList<ETCQueryPCoServerInfo>();
  
  public String getEtcServerName() {
    return etcServerName;
  }
  public void setEtcServerName(String etcServerName) {
    this.etcServerName = etcServerName;
  }
  public List<ETCQueryPCoServerInfo> getPcoServers() {
    return pcoServers;
  }   
  /**
   * Returns the first entry whose name equals pcoServer, or null when none does; each call is a
   * full scan of the list.
   */
  public ETCQueryPCoServerInfo getPCoServer(String pcoServer) {
    
    Iterator<ETCQueryPCoServerInfo> itr1 = pcoServers.iterator();
    
    while(itr1.hasNext()){
      
      ETCQueryPCoServerInfo obj =  itr1.next();
      
      if(obj.getPcoServerName().equals(pcoServer)){
        return obj;
      }
    }
    return null;
  }
  
  /**
   * Creates entry of PCO server if not present and register selected tag
   * @param pcoServer
   * @param selectedTag
   */
  public void createPCoServer(String pcoServer,String selectedTag){
    
    ETCQueryPCoServerInfo obj = getPCoServer(pcoServer);
    
    if(obj == null){
      obj = new ETCQueryPCoServerInfo();
      obj.setPcoServerName(pcoServer);
      pcoServers.add(obj);
    }
    
    // Runs for found and new entries alike, so repeated calls for one server gather all their tags
    // under a single entry.
    obj.getSelectedTags().add(selectedTag); 
      
  }
  
  public void createPCoServer(String pcoServer,Set<String> selectedMetadata, Set<String> selectedSecondary){
    
    ETCQueryPCoServerInfo obj = getPCoServer(pcoServer);
    
    if(obj == null){
      obj = new ETCQueryPCoServerInfo();
      obj.setPcoServerName(pcoServer);
      pcoServers.add(obj);
    }
    // A null or empty set skips the setter and leaves the entry's current metadata or secondaries
    // as they were.
    if(selectedMetadata != null && selectedMetadata.size() > 0)
      obj.setSelectedMetadata(selectedMetadata); 
    if(selectedSecondary != null && selectedSecondary.size() > 0)
      obj.setSelectedSecondaries(selectedSecondary);
      
  }
  
  public List<String> getPCoServerNamesList(){
    
    List<String> list = new ArrayList<String>();
    
    Iterator<ETCQueryPCoServerInfo> itr1 =  pcoServers.iterator();
    while(itr1.hasNext()){
      list.add(itr1.next().getPcoServerName());
    }
    
    return list;
  }
  
  /**
   * For an unknown server a new HashSet is built on each call, so adding to it registers nothing
   * here.
   */
  public Set<String> getSelectedTags(String pcoServer){
    
    ETCQueryPCoServerInfo obj = getPCoServer(pcoServer);
    if(obj!=null)
      return obj.getSelectedTags();
    else
      return new HashSet<String>();
  }
  
  public Set<String> getSelectedMetadata(String pcoServer){
    
    ETCQueryPCoServerInfo obj = getPCoServer(pcoServer);
    if(obj!=null)
      return obj.getSelectedMetaData();
    else
      return new HashSet<String>();
  }
  
  public Set<String> getSelectedSecondaries(String pcoServer){
    
    ETCQueryPCoServerInfo obj = getPCoServer(pcoServer);
    if(obj!=null)
      return obj.getSelectedSecondaries();
    else
      return new HashSet<String>();
  }
  
  /**
   * Clears selected tags for all pco server
   */
  public void clearSelectedTags(){
    
    // Only tags are cleared, and every entry stays in the list.
    Iterator<ETCQueryPCoServerInfo> itr1 =  pcoServers.iterator();
    while(itr1.hasNext()){
      ETCQueryPCoServerInfo obj = itr1.next();
      obj.clearSelectedTags();
    }
  }
  
  /**
   * Makes the entry on first use, the same way createPCoServer does, before adding the metadata.
   */
  public void addMetadata(String pcoServer, String metadata){
    ETCQueryPCoServerInfo obj = getPCoServer(pcoServer);
    if(obj == null){
      obj = new ETCQueryPCoServerInfo();
      obj.setPcoServerName(pcoServer);
      this.pcoServers.add(obj);
    }
    obj.addMetadata(metadata);
  }
  
  /**
   * Never creates an entry, so an unknown server is silently ignored.
   */
  public void removeMetadata(String pcoServer, String metadata){
    ETCQueryPCoServerInfo obj = getPCoServer(pcoServer);
    if(obj != null)
      obj.removeMetadata(metadata);
  }

  /**
   * Makes the entry on first use, then adds the secondary to it.
   */
  public void addSecondary(String pcoServer, String secondary){
    ETCQueryPCoServerInfo obj = getPCoServer(pcoServer);
    if(obj == null){
      obj = new ETCQueryPCoServerInfo();
      obj.setPcoServerName(pcoServer);
      this.pcoServers.add(obj);
    }
    obj.addSecondary(secondary);
  }
  
  /**
   * Does nothing when no entry has the given name.
   */
  public void removeSecondary(String pcoServer, String secondary){
    ETCQueryPCoServerInfo obj = getPCoServer(pcoServer);
    if(obj != null)
      obj.removeSecondary(secondary);
  }

}

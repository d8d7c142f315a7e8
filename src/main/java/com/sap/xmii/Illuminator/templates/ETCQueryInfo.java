/*
 * Keeps a selection of tags, metadata and secondaries, grouped first by ETC server name and then
 * by PCo server name, in a list of ETCQueryETCServerInfo records found by a linear name scan.
 * Methods that add data create the server record on first use. The remove, clear and get methods
 * leave the list alone, and the getters return a new empty collection when the name is unknown.
 * mergeObjects reconciles this instance with another one and keeps existing selections unless a
 * PCo server's tag set has changed. getAllETCServers hands out the stored list itself, so callers
 * can change it directly.
 */
package com.sap.xmii.Illuminator.templates;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ETCQueryInfo implements Serializable
{
	/**
	 * Kept in order of first creation; each name appears once because every method looks a name up
	 * before adding a record for it.
	 */
	private List<ETCQueryETCServerInfo> 	etcServers = new ArrayList<ETCQueryETCServerInfo>();

	
	public ETCQueryInfo()
	{
		
	}	
	
	/**
	 * Finds or creates the record for etcServer, then hands the PCo server and tag to that record.
	 */
	public void createServer(String etcServer, String pcoServer, String selectedTag)
	{
		ETCQueryETCServerInfo obj = getETCServer(etcServer);
		if ( obj == null )
		{
			obj = new ETCQueryETCServerInfo();
			obj.setEtcServerName(etcServer);
			etcServers.add(obj);
		}
		obj.createPCoServer(pcoServer, selectedTag);
	}

	public void createServer(String etcServer, String pcoServer,
			Set<String> selectedMetadata, Set<String> selectedSecondary) 
	{
		ETCQueryETCServerInfo obj = getETCServer(etcServer);
		if ( obj == null )
		{
			obj = new ETCQueryETCServerInfo();
			obj.setEtcServerName(etcServer);
			etcServers.add(obj);
		}
		obj.createPCoServer(pcoServer, selectedMetadata, selectedSecondary);
	}
	
	/**
	 * Returns the first record whose name equals etcServer, or null; the stored name is the
	 * receiver of equals, so a null argument never matches.
	 */
	public ETCQueryETCServerInfo getETCServer(String etcServer)
	{
		Iterator<ETCQueryETCServerInfo> itr1 = etcServers.iterator();
		while ( itr1.hasNext() ) {
			ETCQueryETCServerInfo obj = itr1.next();
			if ( obj.getEtcServerName().equals(etcServer))
				return obj;
		}
		return null;	
	}
	
	/**
	 * An unknown server gives a new empty list rather than null, so callers can iterate without a
	 * check.
	 */
	public List<String> getPCoServerNamesList(String etcServer)
	{
		ETCQueryETCServerInfo obj = getETCServer(etcServer);
		if ( obj != null)
			return obj.getPCoServerNamesList();
		return new ArrayList<String>();
	}
	
	
	/**
	 * Creates the server record if needed, so adding metadata for a server not seen before
	 * registers that server.
	 */
	public void addMetadata(String etcServer, String pcoServer, String metadata)
	{
		ETCQueryETCServerInfo obj = getETCServer(etcServer);
		if ( obj == null )
		{
			obj = new ETCQueryETCServerInfo();
			obj.setEtcServerName(etcServer);
			etcServers.add(obj);
		}
		obj.addMetadata(pcoServer, metadata);
	}
	
	/**
	 * Unlike addMetadata, an unknown server is ignored rather than created.
	 */
	public void removeMetadata(String etcServer, String pcoServer, String metadata)
	{
		ETCQueryETCServerInfo obj = getETCServer(etcServer);
		if ( obj != null )
			obj.removeMetadata(pcoServer, metadata);
	}
	
	public void addSecondary(String etcServer, String pcoServer, String Secondary)
	{
		ETCQueryETCServerInfo obj = getETCServer(etcServer);
		if ( obj == null )
		{
			obj = new ETCQueryETCServerInfo();
			obj.setEtcServerName(etcServer);
			etcServers.add(obj);
		}
		obj.addSecondary(pcoServer, Secondary);
	}
	
	public void removeSecondary(String etcServer, String pcoServer, String Secondary)
	{
		ETCQueryETCServerInfo obj = getETCServer(etcServer);
		if ( obj != null )
			obj.removeSecondary(pcoServer, Secondary);
	}
	
	
	/**
	 * This getter and the next two return a new empty HashSet for an unknown server, and changes
	 * made to that set are not kept anywhere.
	 */
	public Set<String> getSelectedTags(String etcServer, String pcoServer) 
	{
		ETCQueryETCServerInfo obj = getETCServer(etcServer);
		if ( obj != null )
			return obj.getSelectedTags(pcoServer);
		return new HashSet<String>();
	}
	
	public Set<String> getSelectedMetadata(String etcServer, String pcoServer) 
	{
		ETCQueryETCServerInfo obj = getETCServer(etcServer);
		if ( obj != null )
			return obj.getSelectedMetadata(pcoServer);
		return new HashSet<String>();
	}
	
	public Set<String> getSelectedSecondaries(String etcServer, String pcoServer) 
	{
		ETCQueryETCServerInfo obj = getETCServer(etcServer);
		if ( obj != null )
			return obj.getSelectedSecondaries(pcoServer);
		return new HashSet<String>();
	}
	
	public void clearSelectedTags(String etcServer) 
	{
		ETCQueryETCServerInfo obj = getETCServer(etcServer);
		if ( obj != null )
			obj.clearSelectedTags();
	}

	public List<ETCQueryETCServerInfo> getAllETCServers() 
	{
		return etcServers;
	}
	
	/**
	 * True when some PCo server with this name under etcServer has at least one metadata or
	 * secondary entry; selected tags alone do not count. The loop does not stop at the first name
	 * match, so any matching entry that has data is enough.
	 */
	public boolean isPCoServerConfigured( String etcServer, String pcoServer)
	{
		boolean isServerConfigured = false;
		ETCQueryETCServerInfo etcServerInfo = getETCServer( etcServer);
		if ( etcServerInfo != null)
		{
			List<ETCQueryPCoServerInfo> listOfConfiguredPCoServers = etcServerInfo.getPcoServers();
			if (listOfConfiguredPCoServers.size() > 0)
			{
				Iterator<ETCQueryPCoServerInfo> itr1 = listOfConfiguredPCoServers.iterator();
				while ( itr1.hasNext() ) 
				{
					ETCQueryPCoServerInfo configuredPCoServer = itr1.next();
					String configuredPCoServerName = configuredPCoServer.getPcoServerName();
					if (configuredPCoServerName.equals(pcoServer))
					{
						if (((configuredPCoServer.getSelectedMetaData() != null)&&(configuredPCoServer.getSelectedMetaData().size() > 0))||
							((configuredPCoServer.getSelectedSecondaries() != null)&&(configuredPCoServer.getSelectedSecondaries().size() > 0)))
							isServerConfigured = true;
					}
				}
			}
		}		
		return isServerConfigured;
	}
	
	/**
	 * Merges newETCQueryInfo into this instance and changes the argument's lists while doing so.
	 * An ETC server missing here is adopted as the same object, not a copy. For a server present
	 * on both sides, PCo servers absent from the new side are dropped, new ones are added, and
	 * shared ones have their tags compared. A null argument does nothing, and an argument with no
	 * servers replaces the whole list with its empty one.
	 */
	public void mergeObjects(ETCQueryInfo newETCQueryInfo)
	{
		if (newETCQueryInfo != null)
		{
			if ( newETCQueryInfo.etcServers.size() > 0)
			{
				for( int index = 0; index < newETCQueryInfo.etcServers.size(); index++)	
				{
					ETCQueryETCServerInfo newETCQueryETCServer = newETCQueryInfo.etcServers.get(index);
					ETCQueryETCServerInfo oldETCQueryETCServer = getETCServer(newETCQueryETCServer.getEtcServerName());
					// check if this etc server is present in my existing etc query server.
					if ( oldETCQueryETCServer != null)
					{
						// check if old pco server should be deleted
						List <ETCQueryPCoServerInfo> pcoServersToBeDeleted = new ArrayList<ETCQueryPCoServerInfo>();
						Iterator<ETCQueryPCoServerInfo> itr1 = oldETCQueryETCServer.getPcoServers().iterator();
						while( itr1.hasNext() ) 
						{
							ETCQueryPCoServerInfo oldPCoServer = itr1.next();
							ETCQueryPCoServerInfo newPCoServer = newETCQueryETCServer.getPCoServer(oldPCoServer.getPcoServerName());
							if ( newPCoServer == null)
								pcoServersToBeDeleted.add(oldPCoServer);
						}
						// remove pco server
						oldETCQueryETCServer.getPcoServers().removeAll(pcoServersToBeDeleted);
						// Check if new pco servers should be added.
						List<ETCQueryPCoServerInfo> pcoServersToBeAdded = new ArrayList<ETCQueryPCoServerInfo>();
						Iterator<ETCQueryPCoServerInfo> itr2 = newETCQueryETCServer.getPcoServers().iterator();
						while( itr2.hasNext() )
						{
							ETCQueryPCoServerInfo newPCoServer = itr2.next();
							ETCQueryPCoServerInfo oldPCoServer = oldETCQueryETCServer.getPCoServer(newPCoServer.getPcoServerName());
							if ( oldPCoServer == null)
								pcoServersToBeAdded.add(newPCoServer);
						}
						// Add pco servers
						oldETCQueryETCServer.getPcoServers().addAll(pcoServersToBeAdded);
						// Now remove pco servers from new etc node before calling the loop.
						newETCQueryETCServer.getPcoServers().removeAll(pcoServersToBeAdded);
						
						// Compares each PCo server still listed on the new side with the PCo
						// server of the same name on the old side.
						for( int index1 = 0 ; index1 < newETCQueryETCServer.getPcoServers().size(); index1++) 
						{
							ETCQueryPCoServerInfo newPCoServer = newETCQueryETCServer.getPcoServers().get(index1);
							ETCQueryPCoServerInfo oldPCoServer = oldETCQueryETCServer.getPCoServer(newPCoServer.getPcoServerName());
							if ( oldPCoServer != null)
							{
								boolean isSelectedTagsSame = true;
								Set<String> newSelectedTags = newPCoServer.getSelectedTags();
								Set<String> oldSelectedTags = oldPCoServer.getSelectedTags(); 
							
								// Empty old tags mean nothing was chosen yet, so the new tags are
								// copied in and metadata and secondaries are kept. Otherwise the
								// sets match only when they have the same size and every new tag
								// is in the old set. For example, old {A,B} and new {A,C} both
								// have size 2, but C is missing, so they differ.
								if ( oldSelectedTags.size() > 0 )
								{
									if ( newSelectedTags.size() != oldSelectedTags.size())
										isSelectedTagsSame = false;
									else
									{
										Iterator<String> itr3 = newSelectedTags.iterator();
										while ( itr3.hasNext() )
										{
											String newTagName = itr3.next();
											if ( oldSelectedTags.contains(newTagName) == false )
											{
												isSelectedTagsSame = false;
												break;
											}
										}
									}
								}	
								else
								{
									oldPCoServer.getSelectedTags().addAll(newPCoServer.getSelectedTags());
								}
							
								// A changed tag set invalidates earlier choices. For example, old
								// tags {A,B} with metadata {m1}, merged with new tags {A}, end as
								// tags {A} with no metadata and no secondaries.
								if ( !isSelectedTagsSame )
								{
									// new tags are selected. Clear existing metadata and secondaries.
									// Set the new tags
									oldPCoServer.getSelectedTags().clear();
									oldPCoServer.getSelectedTags().addAll(newSelectedTags);
									oldPCoServer.getSelectedMetaData().clear();
									oldPCoServer.getSelectedSecondaries().clear();
								}
							}
						}
					}
					else
					{
						// this etc server is not present. Add this etc server object.
						etcServers.add(newETCQueryETCServer);
					}
				}
			}
			else
			{
				// clear everything
				etcServers = newETCQueryInfo.etcServers;
			}
		}
	}
}

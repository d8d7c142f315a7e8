package com.sap.xmii.tagcatalog.manager;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.dao.ETCDAO;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;
import com.sap.xmii.tagcatalog.objects.ChangeList;
import com.sap.xmii.tagcatalog.objects.PCoGroup;
import com.sap.xmii.tagcatalog.objects.PCoTag;
import com.sap.xmii.tagcatalog.objects.Tag;
import com.sap.xmii.tagcatalog.objects.TagGroup;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to perform the ETC specific operations on tags and tag
 * groups.
 */
public class ETCManager {
	// Initialize the logger for this class
	private static Logger LOG = new Logger(ETCManager.class);

	/**
	 * Applies the resolved names of the conflicting PCo groups and tags to the
	 * mapped tag groups and tags, and updates the namespaces below them.
	 * 
	 * @param mappedTagList
	 * @param mappedTagGroupList
	 * @param conflictingObjectsList
	 * @param nameSpace
	 */
	@SuppressWarnings("unused")
	private static void resolveNamespacesForPCo(ArrayList<Tag> mappedTagList, ArrayList<TagGroup> mappedTagGroupList,
			List<Object> conflictingObjectsList, String nameSpace) {
		// A null conflict list leaves every mapped tag and group unchanged.
		if (conflictingObjectsList != null) {
			for (Object pco : conflictingObjectsList) {
				if (pco instanceof PCoGroup) {
					PCoGroup pcoGroup = (PCoGroup) pco;
					if (mappedTagGroupList != null) {
						for (TagGroup tagGroup : mappedTagGroupList) {
							String myPattern = null;
							if (tagGroup.getNamespace().equalsIgnoreCase(pcoGroup.getNamespace())) {
								tagGroup.setName(pcoGroup.getResolvedName());
								// The parent namespace is cut at the last occurrence of the
								// group's own name, dropping the separator before it. For example,
								// namespace "/A/B" with name "B" gives "/A", so the group becomes
								// "/A/" followed by its resolved name.
								nameSpace = pcoGroup.getNamespace().substring(0,
										pcoGroup.getNamespace().lastIndexOf(pcoGroup.getName()) - 1);
								tagGroup.setNamespace(nameSpace + "/" + pcoGroup.getResolvedName());
								myPattern = pcoGroup.getNamespace();
							}
							// check for the subgroups now.
							if (myPattern != null) {
								for (int i = 1; i < mappedTagGroupList.size(); i++) {
									// myPattern is used by replaceFirst as a regular expression,
									// not a literal, so only its first match in each namespace is
									// rewritten. The loop starts at index 1, so the first group in
									// the list is not rewritten here.
									String namespace = mappedTagGroupList.get(i).getNamespace().replaceFirst(myPattern,
											nameSpace + "/" + pcoGroup.getResolvedName());
									// The conflicting PCo group is updated before the tag group's
									// own namespace changes, because the match inside uses the tag
									// group's old namespace.
									updateConflictedGroupNamespace(conflictingObjectsList, mappedTagGroupList.get(i),
											namespace);
									mappedTagGroupList.get(i).setNamespace(namespace);
								}
								for (Tag tag : mappedTagList) {
									String namespace = tag.getNamespace().replaceFirst(myPattern,
											nameSpace + "/" + pcoGroup.getResolvedName());
									// As with groups, the conflicting PCo tag is matched on the
									// tag's old namespace, so this must run before setNamespace.
									updateConflictedTagNamespace(conflictingObjectsList, tag, namespace);
									tag.setNamespace(namespace);
								}
							}
						}
					}
				} else if (pco instanceof PCoTag) {
					PCoTag pcoTag = (PCoTag) pco;
					if (mappedTagList != null) {
						for (Tag tag : mappedTagList) {
							if (pcoTag.getNamespace().equalsIgnoreCase(tag.getNamespace())) {
								tag.setName(pcoTag.getResolvedName());
								// The same parent derivation as for groups applies. For example,
								// "/A/t1" with name "t1" gives "/A", and the tag becomes "/A/"
								// followed by its resolved name.
								nameSpace = pcoTag.getNamespace().substring(0,
										pcoTag.getNamespace().lastIndexOf(pcoTag.getName()) - 1);
								tag.setNamespace(nameSpace + "/" + pcoTag.getResolvedName());
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Sets the updated namespace on the conflicting PCo groups that have the
	 * namespace of the given tag group.
	 * 
	 * @param conflictingObjectsList
	 * @param tagGroup
	 * @param updatedNameSpace
	 */
	private static void updateConflictedGroupNamespace(List<Object> conflictingObjectsList, TagGroup tagGroup,
			String updatedNameSpace) {
		for (Object pco : conflictingObjectsList) {
			if (pco instanceof PCoGroup) {
				PCoGroup pcoGroupObject = (PCoGroup) pco;
				if (tagGroup.getNamespace().equalsIgnoreCase(pcoGroupObject.getNamespace())) {
					pcoGroupObject.setNamespace(updatedNameSpace);
				}
			}
		}
	}

	/**
	 * Sets the updated namespace on the conflicting PCo tags that have the
	 * namespace of the given tag.
	 * 
	 * @param conflictingObjectsList
	 * @param tag
	 * @param updatedNameSpace
	 */
	private static void updateConflictedTagNamespace(List<Object> conflictingObjectsList, Tag tag,
			String updatedNameSpace) {
		for (Object pco : conflictingObjectsList) {
			if (pco instanceof PCoTag) {
				PCoTag pcoTagObject = (PCoTag) pco;
				if (tag.getNamespace().equalsIgnoreCase(pcoTagObject.getNamespace())) {
					pcoTagObject.setNamespace(updatedNameSpace);
				}
			}
		}
	}

	/**
	 * Copies the resolved names of the conflicting PCo groups and tags to the
	 * PCo groups and tags with the same name.
	 * 
	 * @param pcoTagList
	 * @param pcoGroupList
	 * @param conflictingObjectsList
	 * @param nameSpace
	 */
	public static void resolveNamespacesForPIC(List<PCoTag> pcoTagList, List<PCoGroup> pcoGroupList,
			List<Object> conflictingObjectsList, String nameSpace) {
		if (conflictingObjectsList != null) {
			for (Object pco : conflictingObjectsList) {
				if (pco instanceof PCoGroup) {
					PCoGroup conflictedPcoGroupObject = (PCoGroup) pco;
					// Every PCo group whose name matches case-insensitively receives the resolved
					// name, not just the first match.
					for (int i = 0; i < pcoGroupList.size(); i++) {
						PCoGroup pcoGroup = pcoGroupList.get(i);
						if (conflictedPcoGroupObject.getName().equalsIgnoreCase(pcoGroup.getName())) {
							pcoGroup.setResolvedName(conflictedPcoGroupObject.getResolvedName());
						}
					}
				} else if (pco instanceof PCoTag) {
					PCoTag pcoTag = null;
					PCoTag resolvedPcoTag = (PCoTag) pco;
					// The same rule applies to tags: all tags with a case-insensitively equal name
					// take the resolved name.
					for (int i = 0; i < pcoTagList.size(); i++) {
						pcoTag = pcoTagList.get(i);
						if (resolvedPcoTag.getName().equalsIgnoreCase(pcoTag.getName())) {
							pcoTag.setResolvedName(resolvedPcoTag.getResolvedName());
						}
					}
				}
			}
		}
	}

	/**
	 * 
	 * @param pcoList
	 * @param pcoObject
	 * @return the object of the same type and name from pcoList, or null if
	 *         there is none
	 */
	private static Object findObjectByName(List<Object> pcoList, Object pcoObject) {
		// A null list, or an object that is neither a PCoGroup nor a PCoTag, yields null.
		if (pcoList != null) {
			if (pcoObject instanceof PCoGroup) {
				PCoGroup pcoGroupObject = (PCoGroup) pcoObject;
				for (Object object : pcoList) {
					if (object instanceof PCoGroup) {
						PCoGroup conflictedPCoGroupObject = (PCoGroup) object;
						if (conflictedPCoGroupObject.getName().equalsIgnoreCase(pcoGroupObject.getName())) {
							return conflictedPCoGroupObject;
						}
					}
				}
			} else if (pcoObject instanceof PCoTag) {
				PCoTag pcoTagObject = (PCoTag) pcoObject;
				for (Object object : pcoList) {
					if (object instanceof PCoTag) {
						PCoTag conflictedPCoTagObject = (PCoTag) object;
						if (conflictedPCoTagObject.getName().equalsIgnoreCase(pcoTagObject.getName())) {
							return conflictedPCoTagObject;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Adds the selected PCo groups with the same resolved name and namespace to
	 * the conflicting objects list.
	 * 
	 * @param selectedPCoGroupList
	 * @param conflictingObjectsList
	 */
	@SuppressWarnings("unused")
	private static void getPCoGroupConflicts(List<PCoGroup> selectedPCoGroupList, List<Object> conflictingObjectsList) {
		for (int i = 0; i < selectedPCoGroupList.size(); i++) {
			boolean isNameConflict = false;
			PCoGroup currentPCoGroup = selectedPCoGroupList.get(i);
			// Starting at i + 1 compares each pair only once. Two groups conflict when both their
			// resolved name and their namespace match, ignoring case.
			for (int j = i + 1; j < selectedPCoGroupList.size(); j++) {
				PCoGroup iteratorNamePcoGroup = selectedPCoGroupList.get(j);
				if (currentPCoGroup.getResolvedName().equalsIgnoreCase(iteratorNamePcoGroup.getResolvedName())
						&& currentPCoGroup.getNamespace().equalsIgnoreCase(iteratorNamePcoGroup.getNamespace())) {
					if (currentPCoGroup.getNamespace().equalsIgnoreCase(iteratorNamePcoGroup.getNamespace())
							&& !isGroupPresent(conflictingObjectsList, iteratorNamePcoGroup)) {
						conflictingObjectsList.add(iteratorNamePcoGroup);
						isNameConflict = true;
					}
				}
			}
			// The current group is added only after at least one later partner was added, so a
			// group with no duplicate never enters the list.
			if (isNameConflict && !isGroupPresent(conflictingObjectsList, currentPCoGroup)) {
				conflictingObjectsList.add(currentPCoGroup);
			}
		}
	}

	/**
	 * Adds the selected PCo tags with the same resolved name and namespace to
	 * the conflicting objects list.
	 * 
	 * @param selectedPCoTagList
	 * @param conflictingObjectsList
	 */
	@SuppressWarnings("unused")
	private static void getPCoTagConflicts(List<PCoTag> selectedPCoTagList, List<Object> conflictingObjectsList) {
		for (int i = 0; i < selectedPCoTagList.size(); i++) {
			boolean isNameConflict = false;
			PCoTag currentPCoTag = selectedPCoTagList.get(i);
			// Tags follow the same pairwise rule as groups: an equal resolved name and an equal
			// namespace, ignoring case.
			for (int j = i + 1; j < selectedPCoTagList.size(); j++) {
				PCoTag iteratorNamePcoTag = selectedPCoTagList.get(j);
				if (currentPCoTag.getResolvedName().equalsIgnoreCase(iteratorNamePcoTag.getResolvedName())
						&& currentPCoTag.getNamespace().equalsIgnoreCase(iteratorNamePcoTag.getNamespace())) {
					if (currentPCoTag.getNamespace().equalsIgnoreCase(iteratorNamePcoTag.getNamespace())
							&& !isTagPresent(conflictingObjectsList, iteratorNamePcoTag)) {
						conflictingObjectsList.add(iteratorNamePcoTag);
						isNameConflict = true;
					}
				}
			}
			if (isNameConflict && !isTagPresent(conflictingObjectsList, currentPCoTag)) {
				conflictingObjectsList.add(currentPCoTag);
			}
		}
	}

	/**
	 * 
	 * @param pcoGroupList
	 * @param conflictingObjectsList
	 * @param parentId
	 * @throws SQLException
	 */
	private static void getPICConflictsForGroup(List<PCoGroup> pcoGroupList, List<Object> conflictingObjectsList,
			long parentId) throws SQLException {
		List<TagGroup> childTagGroups = searchTagGroupsForCatalogNode(parentId);
		if (childTagGroups != null) {
			for (int i = 0; i < childTagGroups.size(); i++) {
				for (PCoGroup selectedPCoGroup : pcoGroupList) {
					// The parent is everything before the last "/". For example, "/A/B" gives
					// "/A". A namespace without "/" makes substring throw.
					String selectedGroupParent = selectedPCoGroup.getNamespace().substring(0,
							selectedPCoGroup.getNamespace().lastIndexOf("/"));
					String catalogGroupParent = childTagGroups.get(i).getNamespace().substring(0,
							childTagGroups.get(i).getNamespace().lastIndexOf("/"));
					// if the resolved name matches the catalog group name and the parent
					// namespaces are the same then there is a conflict
					if ((selectedPCoGroup.getResolvedName().equalsIgnoreCase(childTagGroups.get(i).getName()))
							&& (selectedGroupParent.equalsIgnoreCase(catalogGroupParent))) {
						// The catalog group is recorded only once per name, and the PCo group only
						// once per resolved name and namespace, so repeated matches add no
						// duplicates.
						if (!isPICObjectPresent(conflictingObjectsList, childTagGroups.get(i).getName(), true)) {
							conflictingObjectsList.add(childTagGroups.get(i));
						}
						if (!isGroupPresent(conflictingObjectsList, selectedPCoGroup)) {
							conflictingObjectsList.add(selectedPCoGroup);
						}
					}
				}
			}
		}
	}

	/**
	 * 
	 * @param pcoTagList
	 * @param conflictingObjectsList
	 * @param parentId
	 * @throws Exception
	 */
	private static void getPICConflictsForTag(List<PCoTag> pcoTagList, List<Object> conflictingObjectsList,
			long parentId) throws Exception {
		List<Tag> childTags = searchTagsForCatalogNode(parentId);
		if (childTags != null) {
			for (int i = 0; i < childTags.size(); i++) {
				for (PCoTag pcoTag : pcoTagList) {
					// Parents are compared the same way as for groups, by cutting each namespace
					// at its last "/".
					String pcoTagParentName = pcoTag.getNamespace().substring(0,
							pcoTag.getNamespace().lastIndexOf("/"));
					String tagParentName = childTags.get(i).getNamespace().substring(0,
							childTags.get(i).getNamespace().lastIndexOf("/"));
					if (pcoTag.getResolvedName().equalsIgnoreCase(childTags.get(i).getName())
							&& pcoTagParentName.equalsIgnoreCase(tagParentName)) {
						// Existing catalog tags are deduplicated by name alone. PCo tags are
						// deduplicated by resolved name and namespace.
						if (!isPICObjectPresent(conflictingObjectsList, childTags.get(i).getName(), false)) {
							conflictingObjectsList.add(childTags.get(i));
						}
						if (!isTagPresent(conflictingObjectsList, pcoTag)) {
							conflictingObjectsList.add(pcoTag);
						}
					}

				}

			}
		}
	}

	/**
	 * 
	 * @param conflictingObjectsList
	 * @param pcoGroup
	 * @return Returns true if a PCo group with the resolved name and namespace of
	 *         pcoGroup is present in the conflictingObjectsList. Otherwise,
	 *         returns false.
	 */
	private static boolean isGroupPresent(List<Object> conflictingObjectsList, PCoGroup pcoGroup) {
		for (Object object : conflictingObjectsList) {
			if (object instanceof PCoGroup) {
				PCoGroup conflictedERPObject = (PCoGroup) object;
				// Presence is decided by resolved name and namespace, ignoring case, not by object
				// identity.
				if (conflictedERPObject.getResolvedName().equalsIgnoreCase(pcoGroup.getResolvedName())
						&& conflictedERPObject.getNamespace().equalsIgnoreCase(pcoGroup.getNamespace())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 
	 * @param conflictingObjectsList
	 * @param pcoTag
	 * @return Returns true if a PCo tag with the resolved name and namespace of
	 *         pcoTag is present in the conflictingObjectsList. Otherwise,
	 *         returns false.
	 */
	private static boolean isTagPresent(List<Object> conflictingObjectsList, PCoTag pcoTag) {
		for (Object object : conflictingObjectsList) {
			if (object instanceof PCoTag) {
				PCoTag conflictedERPObject = (PCoTag) object;
				if (conflictedERPObject.getResolvedName().equalsIgnoreCase(pcoTag.getResolvedName())
						&& conflictedERPObject.getNamespace().equalsIgnoreCase(pcoTag.getNamespace())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 
	 * @param conflictingObjectsList
	 * @param name
	 * @param isGroup
	 * @return Returns true if the specified name is present in the
	 *         conflictingObjectsList. Otherwise, returns false.
	 */
	private static boolean isPICObjectPresent(List<Object> conflictingObjectsList, String name, boolean isGroup) {
		// The isGroup flag selects which pair of types is searched. Catalog objects are matched on
		// name alone, while PCo objects must also have an empty resolved name.
		for (Object pco : conflictingObjectsList) {
			if (isGroup) {
				if (pco instanceof PCoGroup) {
					PCoGroup pcoGroupObject = (PCoGroup) pco;
					if (pcoGroupObject.getName().equalsIgnoreCase(name)
							&& pcoGroupObject.getResolvedName().equalsIgnoreCase("")) {
						return true;
					}
				} else if (pco instanceof TagGroup) {
					TagGroup tagGroupObject = (TagGroup) pco;
					if (tagGroupObject.getName().equalsIgnoreCase(name)) {
						return true;
					}
				}
			} else {
				if (pco instanceof PCoTag) {
					PCoTag pcoTagObject = (PCoTag) pco;
					if (pcoTagObject.getName().equalsIgnoreCase(name)
							&& pcoTagObject.getResolvedName().equalsIgnoreCase("")) {
						return true;
					}
				} else if (pco instanceof Tag) {
					Tag tagObject = (Tag) pco;
					if (tagObject.getName().equalsIgnoreCase(name)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Method used to mark the child elements of tag Group..
	 * 
	 * @param String
	 *            selectedTagGrpNameSpace
	 * @param String
	 *            userName
	 * @return boolean success/failure in marking the tag
	 * @throws SQLException
	 * @throws ETCValidationException
	 */
	public static boolean markChildElementsForDelete(String selectedTagGrpNameSpace, String userName)
			throws SQLException, ETCValidationException {
		try {
			long id = ETCDAO.getTagGroupId(null, selectedTagGrpNameSpace);
			// The permission check runs only on nodes that require authorization. A denial is
			// raised here, before anything is marked.
			if (isAuthCheckRequired(id) && !checkPermissionAtNode(id, "delete")) {
				throw new ETCValidationException("PERMISSION_DENIED");
			}
			// The flag passed on is recomputed for the same id, so the DAO sees the same
			// authorization requirement that was checked above.
			return ETCDAO.markChildElementsForDelete(selectedTagGrpNameSpace, userName,
					ETCChangeListManager.getDefaultChangeList(userName).getChangeListId(), isAuthCheckRequired(id));
		} catch (ServiceLocatorException ex) {
			LOG.error("Exception occurred while checking permissions for delete operation", ex);
			// Service lookup failures reach callers as SQLException.
			throw new SQLException(ex);
		} catch (Exception ex) {
			LOG.error("Exception occurred while checking permissions for delete operation", ex);
			// Every other failure, including the PERMISSION_DENIED raised above, is rethrown as a
			// new ETCValidationException carrying only the localized message.
			throw new ETCValidationException(ex.getLocalizedMessage());
		}
	}

	/**
	 * Method used to paste the tagList and the tagGroupList related elements..
	 * 
	 * @param ArrayList<Tag>      tagList
	 * @param ArrayList<TagGroup> tagGroupList
	 * @param boolean             isPaste
	 * @param String              username
	 * @return boolean success/failure in pasting the tag
	 * @throws SQLException
	 * @throws ETCValidationException
	 */
	public static boolean pasteElements(ArrayList<Tag> tagList, ArrayList<TagGroup> tagGroupList, boolean isPaste,
			String username) throws SQLException, ETCValidationException {
		String targetNameSpace = null;
		if (tagGroupList != null && tagGroupList.size() > 0) {
			// The target namespace is taken from the first group only, and the open change list
			// check is skipped when no groups are passed.
			targetNameSpace = tagGroupList.get(0).getNamespaceOnly();
			String nameSpaceOfStratNodeofHierarchy =  namespaceOfStartNodeOfHierarchy(targetNameSpace);
			 // Pasting is refused when the start node of the target hierarchy has nodes in an open
			 // change list.
			 if (nameSpaceOfStratNodeofHierarchy != null && isHierarchynodesAreinOpenChangeList(nameSpaceOfStratNodeofHierarchy)) {
				throw new ETCValidationException("XMSG_NODES_IN_OPENCL",nameSpaceOfStratNodeofHierarchy);
			}
		}
		boolean isPasteSuccessful = true;
		try {
			isPasteSuccessful = ETCDAO.pasteElements(tagList, tagGroupList, isPaste, username);
		} catch (SQLException e) {
			LOG.error("Exception occurred in pasteElements", e);
			throw e;
		}
		return isPasteSuccessful;
	}

	public static boolean cutAndPaste(ArrayList<String> tagNameSpaceList, ArrayList<String> tagGroupNameSpaceList,
			String targetNameSpace, String username, ChangeList associatedChangeListObj)
			throws SQLException, ETCValidationException {
		boolean cutPasteResult = false;
		// The transaction begins before validation, so a rejected move is rolled back along with
		// any partial paste or delete.
		JTAHandler trans = new JTAHandler();
		try {
			trans.begin();
			String nameSpaceOfStratNodeofHierarchy =  namespaceOfStartNodeOfHierarchy(targetNameSpace);
			 if (nameSpaceOfStratNodeofHierarchy != null && isHierarchynodesAreinOpenChangeList(nameSpaceOfStratNodeofHierarchy)) {
				throw new ETCValidationException("XMSG_NODES_IN_OPENCL",nameSpaceOfStratNodeofHierarchy);
			}
			// If the target group is deleted, nothing is moved, but the method still commits and
			// returns true.
			if (!ETCDAO.isTagGroupDeleted(targetNameSpace)) {
				ArrayList<Tag> tagsList = new ArrayList<>();
				ArrayList<TagGroup> tagGroupList = new ArrayList<>();
				ArrayList<Tag> deletedTagsList = new ArrayList<>();
				ArrayList<TagGroup> deletedTagGroupsList = new ArrayList<>();
				for (String tagNameSpace : tagNameSpaceList) {
					Tag tag = ETCDAO.getTagDetails(tagNameSpace);
					// preparing the object use in marking the deleted tag(s) and tag group(s)
					Tag deletedTag = new Tag();
					deletedTag.setId(tag.getId());
					deletedTag.setChangeListObj(associatedChangeListObj);
					deletedTagsList.add(deletedTag);
					// The tag keeps its last segment under the target. For example, target "/T"
					// with tag "/A/x" gives "/T/x".
					String finalNameSpace = targetNameSpace
							+ tag.getNamespace().substring(tag.getNamespace().lastIndexOf("/"));
					tag.setNamespace(finalNameSpace);
					finalNameSpace = null;
					tag.setPreviousDesc(tag.getDescription());
					tag.setChangeListObj(associatedChangeListObj);
					tagsList.add(tag);
				}
				for (String tagGroupNameSpace : tagGroupNameSpaceList) {
					TagGroup selectedtagGroup = ETCDAO.getTagGroupDetails(tagGroupNameSpace);
					selectedtagGroup.setChangeListObj(associatedChangeListObj);
					// The selected group itself is marked for delete, while its copies under the
					// target come from getTagGroupsList.
					deletedTagGroupsList.add(selectedtagGroup);
					String nameSpace = selectedtagGroup.getNamespace();
					String SourceName = selectedtagGroup.getName();
					ArrayList<TagGroup> copiedTagGroups = ETCDAO.getTagGroupsList(nameSpace, true);
					String finalNameSpace = null;
					for (TagGroup tagGroup : copiedTagGroups) {
						// The path is kept from the first occurrence of the source group's name.
						// For example, target "/T", source "G" and "/A/G/sub" give "/T/G/sub". If
						// that name also appears earlier in the path, the cut happens earlier.
						finalNameSpace = targetNameSpace + "/"
								+ tagGroup.getNamespace().substring(tagGroup.getNamespace().indexOf(SourceName));
						tagGroup.setNamespace(finalNameSpace);
						tagGroup.setPreviousDesc(tagGroup.getDescription());
						tagGroup.setChangeListObj(associatedChangeListObj);
						finalNameSpace = null;
						tagGroupList.add(tagGroup);
					}
					ArrayList<Tag> copiedTags = ETCDAO.getTagsList(nameSpace, true);
					for (Tag tag : copiedTags) {
						// Tags under the moved group are relocated with the same first-occurrence
						// rule as the groups.
						finalNameSpace = targetNameSpace + "/"
								+ tag.getNamespace().substring(tag.getNamespace().indexOf(SourceName));
						tag.setNamespace(finalNameSpace);

						finalNameSpace = null;
						tag.setPreviousDesc(tag.getDescription());
						tag.setChangeListObj(associatedChangeListObj);
						tagsList.add(tag);
					}
				}
				// The copies are pasted before the originals are marked for delete, all in one
				// transaction, so a failure in either step rolls back both.
				pasteElements(tagsList, tagGroupList, true, username);
				markForDelete(deletedTagsList, deletedTagGroupsList, username);
			}
			cutPasteResult = true;
			trans.commit();
		} catch (ServiceLocatorException e) {
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} catch (ETCValidationException ex) {
			LOG.error("ETCValidationException occurred in cutAndPaste");
			trans.rollback();
			throw ex;
		} catch (SQLException e) {
			trans.rollback();
			LOG.error("SQLException occurred in cutAndPaste", e);
			throw e;
		}

		return cutPasteResult;
	}
}

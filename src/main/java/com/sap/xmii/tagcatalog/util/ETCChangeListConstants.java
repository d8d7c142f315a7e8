/*
 * Holds the fixed strings used by change-list code: statuses, audit log texts, catalog operations,
 * mail setting keys, the approver role name and button labels.
 */
package com.sap.xmii.tagcatalog.util;

/**
 * Holds the constants required throughout change lists code 
 */
public class ETCChangeListConstants {

	// Change lists
	public static final String OPEN = "OPEN";
	public static final String CLOSED = "CLOSED";
	/**
	 * Some values contain spaces and all are case-sensitive, so they must be matched exactly as
	 * written.
	 */
	public static final String WAITING_FOR_APPROVAL = "WAITING FOR APPROVAL";
	public static final String APPROVED = "APPROVED";
	public static final String REJECTED = "REJECTED";
	public static final String CHANGES_APPLIED = "CHANGES APPLIED";

	/**
	 * STATUSES holds all six statuses in a fixed order; APPROVAL_VIEW_STATUSES is the three-status
	 * subset from WAITING_FOR_APPROVAL to REJECTED.
	 */
	public static final String[] STATUSES = { OPEN, CLOSED,
			WAITING_FOR_APPROVAL, APPROVED, REJECTED, CHANGES_APPLIED };
	public static final String[] APPROVAL_VIEW_STATUSES = {
			WAITING_FOR_APPROVAL, APPROVED, REJECTED };

	public static final String ANY = "Any";
	public static final String APPROVAL = "Approval";
	public static final String CHANGELIST = "ChangeList";
	/**
	 * TRUE and FALSE are lower-case strings, not booleans.
	 */
	public static final String TRUE = "true";
	public static final String FALSE = "false";

	// Audit related constants
	public static final String CREATED = "Created";
	public static final String MODIFIED = "Modified";
	public static final String MARKED_AS_CURRENT = "Marked As Current";
	public static final String SUBMITTED_FOR_APPROVAL = "Submitted For Approval";
	public static final String OBJECT_RESET = "Reset Object";

	public static final String APPROVED_LOG = "Approved";
	public static final String REJECTED_LOG = "Rejected";
	public static final String OPEN_LOG = "Open For Edit";
	public static final String UPDATED_REMARKS = "Updated Remarks";

	// Catalog related operations
	public static final String NEW = "New";
	public static final String EDIT = "Edit";
	public static final String DELETE = "Delete";
	/**
	 * OPERATIONS lists NEW, EDIT and DELETE in that order.
	 */
	public static final String[] OPERATIONS = new String[] { NEW, EDIT, DELETE };

	// Parameters pertaining to Mail alert
	public static final String CHANGELIST_MAIL_ADMIN = "CHANGELIST_MAIL_ADMIN";
	public static final String XMII_CATALOG_MAIL_CONFIG = "XMII_CATALOG_MAIL_CONFIG";

	public static final String XMII_APPROVER_ROLE = "SAP_XMII_Approver";

	// Buttons
	public static final String CLOSE = "Close";
	public static final String SUBMIT = "Submit";
	public static final String APPROVE = "Approve";
	public static final String REJECT = "Reject";
	/**
	 * OPEN_WS is Open in mixed case and differs from the status OPEN, so a case-sensitive
	 * comparison will not treat the two as equal.
	 */
	public static final String OPEN_WS = "Open";
	public static final String DEFAULT = "Default";
	public static final String APPLY = "Apply";
}

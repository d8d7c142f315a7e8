/*
 * Defines the fault codes for operations on tags, groups, change lists and property sets. Each
 * constant pairs a numeric code with message text. The constructor stores both in final fields,
 * which getNumericalValue and getName read back. The static getEnumValue maps a number back to a
 * constant through a switch whose case labels repeat the numbers declared on the constants. Any
 * number with no matching case, including gaps in the sequence, resolves to INVALID. Several
 * messages hold indexed placeholders or are sentence fragments, and the enum returns them exactly
 * as written, unformatted.
 */
package com.sap.xmii.tagcatalog.util;

/**
 * Constants are declared roughly in ascending code order, but lookups go through the switch in
 * getEnumValue rather than through declaration position or ordinal. Reordering the declarations
 * therefore does not change which constant a number returns.
 */
public enum FaultCodes {

	/**
	 * INVALID is also what the default branch of getEnumValue returns. After a lookup, INVALID can
	 * mean an explicit -1 or any number that has no case, and the result alone does not tell the
	 * two apart.
	 */
	INVALID(-1, "Invalid"),
	/**
	 * No case in getEnumValue lists 9999, so looking up this number yields INVALID; this constant
	 * is reached only by referring to it directly.
	 */
	GENERIC_ERROR_CODE(9999, ""),
	ETC_PERMISSION_DENIED(1001,"You are not authorized to perform this operation"),
	PROPERTY_AND_NAMESPACE_NULL(1002,"Enter values for Property Name and Tag Namespace"),
	NAME_AND_NAMESPACE_NULL(1003,"Enter values for Name OR Namespace"),
	INVALID_GROUP_NAME(1004,"Invalid Group Name"),
	INVALID_PARENT_NAMESPACE(1005,"Invalid parent namespace"),
	TAG_OBJECT_NULL(1006,"Tag object is NULL"),
	INVALID_CHANGELIST_ID(1007,"Invalid change list Id"),
	CHANGELIST_CREATED_BY_ANOTHER_USER(1008,"Cannot perform operation; Change list id provided is created by another user "),
	/**
	 * The message ends with "is " and a trailing space, so it reads as a full sentence only once a
	 * status value is appended after it.
	 */
	CHANGELIST_STATUS_CONFLICT(1009,"Cannot perform operation; Status of the change list is "),
	ERROR_UPDATING_CATALOG(1010, "Error occurred while updating the tag catalog"),
	TAG_GROUP_OBJECT_NULL(1011, "Group object is NULL"),
	INVALID_TAG_NAMESPACE(1012,"Invalid Tag namespace"),
	TAG_NAMESPACE_MISMATCH(1013,"Tag with the provided namespace does not exist"),
	TAG_DUPLICATE_CHANGELIST_ASSOCIATION(1014,"Tag is already associated to a different change list"),
	INVALID_TAG_GROUP_NAMESPACE(1015,"Invalid Group namespace"),
	TAG_GROUP_NAMESPACE_MISMATCH(1016,"Group with the provided namespace does not exist"),
	TAG_GROUP_DUPLICATE_CHANGELIST_ASSOCIATION(1017,"Group is already associated to a different change list"),
	PROPERTYSET_NAME_AND_DESCRIPTION_NULL(1018,"Enter the values for Property Set Name OR Description"),
	PROPERTYSET_NOT_FOUND(1019,"Property Set does not exist"),
    PROPERTYSET_DESCRIPTION_NOT_FOUND(1020,"Property Set Description does not exist"),
	PROPERTYSET_NAME_EMPTY(1021,"Property Set Name cannot be empty; Enter a valid name"),
	PROPERTYSET_DUPLICATE_ENTRY(1022,"Duplicate entry. Property Set Name exists"),
	PROPERTY_NAME_EMPTY(1023,"Property Name cannot be empty; Enter a valid name"),
    PROPERTY_SET_DELETION_FAILED(1024,"Cannot delete Propert Set; Given Propert Set is used in tag(s)."),
    CHANGELIST_ID_EMPTY(1025,"Enter value for Change List Id"),
    CHANGELIST_NAME_NULL(1026,"Change List Name cannot be empty; Enter a valid name"),
    INVALID_TAG_NAME(1027,"Invalid Tag name"),
    TAG_GROUP_NAME_MISMATCH(1028,"Group name provided does not match with the name in Namespace"),
    TAG_GROUP_NAME_UNSUPPORTED_CHARACTERS(1029,"Group name contains unsupported character"),
    INVALID_SEARCH_KEYWORDS(1030,"Invalid search keywords; Only alphanumeric and ; is allowed"),
    INVALID_SEARCH_KEYWORDS_LENGTH(1031,"Only 500 characters are allowed for search keywords"),
    INVALID_DESCRIPTION_LENGTH(1032,"Only 60 characters are allowed for Description"),
    TAG_NAME_MISMATCH(1033,"Tag name provided does not match with the name in Namespace"),
    TAG_NAME_UNSUPPORTED_CHARACTERS(1034,"Tag name contains unsupported character"),
    DATASERVER_NOT_CONFIGURED(1035,"Data Server entered is not configured"),
    SERVER_NAME_MISMATCH(1036,"Server name provided does not match with the name in Servernamespace"),
    UOM_NOT_CONFIGURED(1037,"Unit of Measure entered is not configured"),
    INVALID_STANDARD_PROPERTY_NAME(1038,"Standard Property name cannot be blank; Enter a valid name"),
    INVALID_COMMON_PROPERTY_NAME(1039,"Common Property name cannot be blank; Enter a valid name"),
    INVALID_DATATYPE(1040,"Enter a valid data type, Allowed data types are String, Double, Integer and Boolean"),
    INVALID_CUSTOM_PROPERTY_NAME(1041,"Custom Property name cannot be blank; Enter a valid name"),
    /**
     * The {0} is an indexed placeholder that getName returns with the braces intact. The property
     * set name has to be substituted after retrieval, and the same holds for the other messages
     * below that contain numbered braces.
     */
    PROPERTIES_MISMATCH(1042,"Properties of property Set {0} does not match with master property set"),
    PROPERTY_SET_NOT_FOUND(1043,"Property Set {0} does not exist"),
    /**
     * The text ends with ": ", so the offending property name is expected to follow it when the
     * message is shown.
     */
    COMMON_PROPERTY_NAME_NOT_FOUND(1044,"Inavlid Common property name : "),

    XMSG_TAGGROUP_MARKED_FOR_DELETE(1045,"Parent Group is marked for delete"),
    XMSG_DUPLICATE_TAG(1046,"Duplicate Tag exists in Catalog"),

	ENGG_HIGH_ONLY_NUMERIC_ERROR(1047,"Engineering High can have only numeric value"),

	ENGG_LOW_ONLY_NUMERIC_ERROR(1048,"Engineering Low can have only numeric value"),

	XMSG_DESC_CANNOT_BE_EMPTY_IF_TRANSLATIONS_PRESENT(1049,"Description field cannot be empty if translations are provided"),

	XMSG_DUPLICATE_TAGGROUP(1050,"Duplicate Group exists in Catalog"),

	XMSG_TAG_LOCKED_BY_OTHERS(1051,"Selected Tag is Locked by others"),

	XMSG_TAG_MARKED_FOR_DELETE(1052,"Selected Tag is marked for delete"),

XMSG_TAGGROUP_LOCKED_BY_OTHERS(1053,"Selected Group is Locked by others"),

/**
 * This constant carries code 1054 and the next one carries 1056, so the numbers here are not
 * contiguous.
 */
XMSG_ELEMENTS_CHECKED_OUT(1054,"The operation cannot be performed as one or more of the selected objects has been checked out"),
    APPROVE_DENIED(1056,"Cannot approve / reject own change list"),
    CHANGELIST_STATUS_MISMATCH(1057,"Change list status mismatch. Unauthorized operation on the change list. Operation should be one of OPEN, SUBMIT, APPROVE, REJECT, CLOSE, DEFAULT, APPLY"),
    CHANGELIST_OPERATION_DENIED(1058,"Operation denied. Change list belongs to other user."),
    /**
     * Two placeholders are used here: {0} takes the kind of item and {1} takes the duplicated
     * name, so a formatter needs two arguments in that order.
     */
    PROPERTY_DUPLICATE_NAME(1059,"Duplicate {0} name : {1}"),
    INVALID_CATEGORY_NAME(1060,"Category name does not exist"),
    INVALID_MAPPING_COMBINATION(1061,"Both Data Server and Source Tag should be entered if you wish to do a manual mapping"),
    INVALID_PCO_METADATA(1062,"PCo MetaData name does not exist for the server."),
    INVALID_PCO_METADATA_DATATYPE(1063,"Mismatch in the datatypes for the PCo MetaData name ; {0}"),
    PROPERTY_DATATYPE_INVALID(1064,"Property Data type entered is invalid: Enter a valid Data type"),
    /**
     * The message starts with a space and has no subject, so it forms a sentence only when the
     * property set name is placed in front of it. The same applies to the next two constants and
     * to code 1086.
     */
    SAP_PROVIDED_PROPERTY_SETS_DELETION_RESTRICTED(1065," is a SAP provided property set : Cannot be deleted"),
    SAP_PROVIDED_PROPERTY_SETS_PROP_DELETION_RESTRICTED(1066," is a SAP provided property set : Its properties cannot be deleted"),
    SAP_PROVIDED_PROPERTY_SETS_PROP_ADDITION_RESTRICTED(1067," is a SAP provided property set : Cannot add properties"),
    INVALID_NAMESPACE(1068,"Invalid namespace"),
    NAMESPACE_MISMATCH(1069,"Group or Tag with the provided namespace does not exist"),
    ENTER_PROPERTIES(1070,"Enter a Standard property value or custom property value for this operation"),
    SAP_PROVIDED_PROPERTY_SETS(1071,"SAP provided Property Set"),
    /**
     * Four placeholders appear, in the order {0} entered datatype, {1} property, {2} existing
     * datatype and {3} property set. Any formatting call must supply four arguments in that order,
     * or the later braces stay literal.
     */
    EXISTING_PROPERTY_DATATYPE_MISMATCH(1072,"Mismatch in the datatype: {0} for Property: {1} having datatype: {2} of Property Set :{3}."),
    PROPERTY_DATATYPE_INCOMPATIBLE(1073,"Value entered for property :{0} is not compatible with the datatype"),
    CHANGELIST_STATUS_NULL(1074,"Invalid Change list status. Status should be one of OPEN, SUBMIT, APPROVE, REJECT, CLOSE, DEFAULT, APPLY"),
    PROPERTYVALUE_DATATYPE_MISMATCH_BOOLEAN(1075,"Enter a boolean value : true or false"),
    PROPERTYVALUE_DATATYPE_MISMATCH_DOUBLE(1076,"Enter a Double value"),
    PROPERTYVALUE_DATATYPE_MISMATCH_INTEGER(1077,"Enter an Integer value"),
    PROPERTYVALUE_DATATYPE_MISMATCH_STRING(1078,"Value should not contain special characters or numbers"),
    NO_DEFAULT_CHANGELIST_FOR_USER(1079,"User does not has a default changelist."),
	ERROR_FETCHING_PCO_METADATA(1080,"Error Fetching Metadata from the PCO Server."),
	INVALID_TAG_DETAILS(1081,"Tag with the provided name and namespace does not exist."),
	PROPERTY_NOT_FOUND(1082,"Property {0} does not exist."),
	EMPTY_SEARCH_FIELDS(1083," Enter a Valid Search Criterion."),
	INVALID_CUSTOM_PROPERTY_VALUE(1084,"Custom Property value cannot be blank."),
	EMPTY_CHANGELIST_ERROR(1085, "Cannot submit an empty change list."),
	PROPERTY_SET_ASSOCIATED_TO_CATEGORY(1086," is associated to the Category: Cannot be deleted"),
	PROPERTYSET_NAME_CONTAINS_UNSUPPORTED_CHARACTERS(1087,"Property Set Name contains unsupported characters"),
	/**
	 * This constant has the same code, 1087, as the one above it. getNumericalValue returns 1087
	 * for both, so compare the constants themselves rather than their numbers when the two must be
	 * told apart.
	 */
	PROPERTY_NAME_CONTAINS_UNSUPPORTED_CHARACTERS(1087,"Property Name contains unsupported characters"),
	INVALID_SELECTED_DIMENSIONS(1088,"The dimension does not exist in the KPI Definition"),
	XMSG_TAG_KPI_NOT_EXIST(1089,"KPI Object does not exist"),
	XMSG_NO_KPI_SELECTED(1090,"No KPI selected"),
	NO_VALUE_SPECIFIED(1091,"The Dimension Value could not be empty"),
	/**
	 * The code jumps from 1091 to 1100 here, so numbers 1092 to 1099 belong to no constant.
	 */
	XMSG_CATEGORY_CANNOT_BLANK(1100,"Input a category"),
	XMSG_PROP_ALIAS_CANNOT_BE_BLANK(1101,"Alias for property {0} cannot be blank since the property is marked relevant for analysis"),
	XMSG_PROPAGATE_TO_CHILDREN_VALIDATION(1102,"Atleast one group must have propagate to children checked"),
	XMSG_NODEADMINGRP_NOT_PRESENT(1103,"At least one admin group must be associated with the node"),
	XMSG_NODEUSERGRP_NOT_PRESENT(1104,"At least one user group must be associated with the node"),
	XMSG_USERGRP_CAN_NOT_BE_EMPTY(1105,"Group name can not be empty"),
	XMSG_EMPTY_EXPR(1106,"Enter an expression"),

	/**
	 * The last constant, with the highest code, 1107. A new constant added after it needs its own
	 * case in getEnumValue before a lookup by number can return it.
	 */
	PARENT_LOCKED_BY_DIFF_USER(1107,"Creation of new tag or tag group not possible; Newly created parent is locked by another user");
    ;




    // declaring private variable for getting values
    private final int value;
    /**
     * Holds the text that getName returns. Being final and set only in the constructor, it is
     * fixed for each constant.
     */
    private final String message;

    // Enum Name :  ( "value", "Name")
    FaultCodes(int value, String name){
        // The constructor parameter called name is stored as the message. The inherited name()
        // method still returns the constant identifier, such as INVALID, not this text.
        this.value = value;
        this.message = name;
    }


    /**
     * Returns the explicit code given in the declaration, which is independent of ordinal(). For
     * example, APPROVE_DENIED returns 1056 whatever its position in the list.
     */
    public int getNumericalValue() {
        return value;
    }

    // get the name of the status
    public String getName() {
        // Returns the message text, not the identifier. For example, APPROVE_DENIED yields "Cannot
        // approve / reject own change list", while name() on the same constant yields
        // "APPROVE_DENIED".
        return message;
    }

    /**
     * Looks a constant up by code. Because the switch is written by hand, a constant added above
     * is returned only after a matching case is added here. For example, getEnumValue(1058)
     * returns CHANGELIST_OPERATION_DENIED, while getEnumValue(0) falls through to INVALID.
     */
    public static FaultCodes getEnumValue(int value) {
        // Java requires the int case labels to be distinct compile-time constants. Each label
        // therefore has to be kept in step by hand with the number in the matching declaration,
        // and a changed code needs both places edited.
        switch (value) {
            case -1:
                return INVALID;

            case 1001:
            	return ETC_PERMISSION_DENIED;

            case 1002:
            	return PROPERTY_AND_NAMESPACE_NULL;

            case 1003:
            	return NAME_AND_NAMESPACE_NULL;

            case 1004:
            	return INVALID_GROUP_NAME;

            case 1005:
            	return INVALID_PARENT_NAMESPACE;

            case 1006:
            	return TAG_OBJECT_NULL;

            case 1007:
            	return INVALID_CHANGELIST_ID;

            case 1008:
            	return CHANGELIST_CREATED_BY_ANOTHER_USER;

            case 1009:
            	return CHANGELIST_STATUS_CONFLICT;

            case 1010:
            	return ERROR_UPDATING_CATALOG;

            case 1011:
            	return TAG_GROUP_OBJECT_NULL;

            case 1012:
            	return INVALID_TAG_NAMESPACE;

            case 1013:
            	return TAG_NAMESPACE_MISMATCH;

            case 1014:
            	return TAG_DUPLICATE_CHANGELIST_ASSOCIATION;

            case 1015:
            	return INVALID_TAG_GROUP_NAMESPACE;

            case 1016:
            	return TAG_GROUP_NAMESPACE_MISMATCH;

            case 1017:
            	return TAG_GROUP_DUPLICATE_CHANGELIST_ASSOCIATION;

            case 1018:
            	return PROPERTYSET_NAME_AND_DESCRIPTION_NULL;

            case 1019:
            	return PROPERTYSET_NOT_FOUND;

            case 1020:
                return PROPERTYSET_DESCRIPTION_NOT_FOUND;

            case 1021:
            	return PROPERTYSET_NAME_EMPTY;

            case 1022:
            	return PROPERTYSET_DUPLICATE_ENTRY;

            case 1023:
            	return PROPERTY_NAME_EMPTY;

            case 1024:
                return PROPERTY_SET_DELETION_FAILED;

            case 1025:
                return CHANGELIST_ID_EMPTY;

            case 1026:
                return CHANGELIST_NAME_NULL;

            case 1027:
                return INVALID_TAG_NAME;

            case 1028:
                return TAG_GROUP_NAME_MISMATCH;

            case 1029:
                return TAG_GROUP_NAME_UNSUPPORTED_CHARACTERS;

            case 1030:
                return INVALID_SEARCH_KEYWORDS;

            case 1031:
                return INVALID_SEARCH_KEYWORDS_LENGTH;

            case 1032:
                return INVALID_DESCRIPTION_LENGTH;

            case 1033:
                return TAG_NAME_MISMATCH;

            case 1034:
                return TAG_NAME_UNSUPPORTED_CHARACTERS;

            case 1035:
                return DATASERVER_NOT_CONFIGURED;

            case 1036:
                return SERVER_NAME_MISMATCH;

            case 1037:
                return UOM_NOT_CONFIGURED;

            case 1038:
                return INVALID_STANDARD_PROPERTY_NAME;

            case 1039:
                return INVALID_COMMON_PROPERTY_NAME;

            case 1040:
                return INVALID_DATATYPE;

            case 1041:
                return INVALID_CUSTOM_PROPERTY_NAME;

            case 1042:
                return PROPERTIES_MISMATCH;

            case 1043:
                return PROPERTY_SET_NOT_FOUND;

            case 1044:
                return COMMON_PROPERTY_NAME_NOT_FOUND;

            case 1045:
                return XMSG_TAGGROUP_MARKED_FOR_DELETE;

            case 1046:
                return XMSG_DUPLICATE_TAG;

            case 1047:
                return ENGG_HIGH_ONLY_NUMERIC_ERROR;

            case 1048:
                return ENGG_LOW_ONLY_NUMERIC_ERROR;

            case 1049:
                return XMSG_DESC_CANNOT_BE_EMPTY_IF_TRANSLATIONS_PRESENT;

            case 1050:
                return XMSG_DUPLICATE_TAGGROUP;

            case 1051:
                return XMSG_TAG_LOCKED_BY_OTHERS;

            case 1052:
                return XMSG_TAG_MARKED_FOR_DELETE;

            case 1053:
                return XMSG_TAGGROUP_LOCKED_BY_OTHERS;

            case 1054:
                return XMSG_ELEMENTS_CHECKED_OUT;

	        // No constant uses 1055, so that code comes back as INVALID.
	        case 1056:
	            return APPROVE_DENIED;

	        case 1057:
	            return CHANGELIST_STATUS_MISMATCH;

	        case 1058:
	            return CHANGELIST_OPERATION_DENIED;

	        case 1059:
	            return PROPERTY_DUPLICATE_NAME;

	        case 1060:
	            return INVALID_CATEGORY_NAME;

	        case 1061:
	            return INVALID_MAPPING_COMBINATION;

	        case 1062:
	            return INVALID_PCO_METADATA;

	        case 1063:
	            return INVALID_PCO_METADATA_DATATYPE;

	        case 1064:
                return PROPERTY_DATATYPE_INVALID;

            case 1065:
                return SAP_PROVIDED_PROPERTY_SETS_DELETION_RESTRICTED;

            case 1066:
                return SAP_PROVIDED_PROPERTY_SETS_PROP_DELETION_RESTRICTED;

            case 1067:
                return SAP_PROVIDED_PROPERTY_SETS_PROP_ADDITION_RESTRICTED;

            case 1068:
                return INVALID_NAMESPACE;

	        case 1069:
                return NAMESPACE_MISMATCH;

	        case 1070:
                return ENTER_PROPERTIES;

	        case 1071:
                return SAP_PROVIDED_PROPERTY_SETS;

	        case 1072:
                return EXISTING_PROPERTY_DATATYPE_MISMATCH;

	        case 1073:
                return PROPERTY_DATATYPE_INCOMPATIBLE;

	        case 1074:
                return CHANGELIST_STATUS_NULL;

	        case 1075:
                return PROPERTYVALUE_DATATYPE_MISMATCH_BOOLEAN;

	        case 1076:
                return PROPERTYVALUE_DATATYPE_MISMATCH_DOUBLE;

	        case 1077:
                return PROPERTYVALUE_DATATYPE_MISMATCH_INTEGER;

	        case 1078:
                return PROPERTYVALUE_DATATYPE_MISMATCH_STRING;
	        case 1079:
                return NO_DEFAULT_CHANGELIST_FOR_USER;

            case 1080:
                return ERROR_FETCHING_PCO_METADATA;

            case 1081:
                return INVALID_TAG_DETAILS;

            case 1082:
                return PROPERTY_NOT_FOUND;

            case 1083:
                return EMPTY_SEARCH_FIELDS;
            case 1084:
                return INVALID_CUSTOM_PROPERTY_VALUE;
            case 1085:
                return EMPTY_CHANGELIST_ERROR;
            case 1086:
                return PROPERTY_SET_ASSOCIATED_TO_CATEGORY;
            // 1087 is shared by two constants; the first declared one is returned.
            case 1087:
                return PROPERTYSET_NAME_CONTAINS_UNSUPPORTED_CHARACTERS;
	      case 1088:
                return INVALID_SELECTED_DIMENSIONS;
	    case 1089:
                return XMSG_TAG_KPI_NOT_EXIST;
	    case 1090:
                return XMSG_NO_KPI_SELECTED;
	    case 1091:
                return NO_VALUE_SPECIFIED;
	    // Numbers 1092 to 1099 have no case and reach the default branch, so they come back as
	    // INVALID.
	    case 1100:
                return XMSG_CATEGORY_CANNOT_BLANK;
            case 1101:
                return XMSG_PROP_ALIAS_CANNOT_BE_BLANK;    
        case 1102:
            	return XMSG_PROPAGATE_TO_CHILDREN_VALIDATION;
        case 1103:
            	return XMSG_NODEADMINGRP_NOT_PRESENT;
        case 1104:
        		return XMSG_NODEUSERGRP_NOT_PRESENT;
        case 1105:
	    		return XMSG_USERGRP_CAN_NOT_BE_EMPTY;
  		case 1106:
	    		return XMSG_EMPTY_EXPR;
  		case 1107:
            	return PARENT_LOCKED_BY_DIFF_USER;
     
            // Catches every number not listed above, such as 0, 1055, 9999 or anything above 1107,
            // and returns INVALID. Because of this branch, the method never returns null for any
            // int input.
            default:
                return INVALID;
        }
    }
}

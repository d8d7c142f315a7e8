// Stand-in for the SAP NetWeaver user management API: the search filters for users, groups and roles.
package com.sap.security.api;

import java.util.regex.Pattern;

/**
 * A search on the unique name and, for roles, the description.
 */
class SearchFilter implements IUserSearchFilter, IRoleSearchFilter, IGroupSearchFilter {

    /** The mode in which '*' in a value matches any characters. */
    static final int LIKE = 1;

    private Pattern uniqueName;
    private Pattern description;
    int maxResults;

    public void setUniqueName(String value, int mode, boolean caseSensitive) {
        uniqueName = toPattern(value, mode, caseSensitive);
    }

    public void setDescription(String value, int mode, boolean caseSensitive) {
        description = toPattern(value, mode, caseSensitive);
    }

    public void setMaxSearchResultSize(int max) {
        maxResults = max;
    }

    boolean matches(StoredPrincipal p, String desc) {
        if (uniqueName != null && !uniqueName.matcher(p.getUniqueName()).matches()) {
            return false;
        }
        return description == null || (desc != null && description.matcher(desc).matches());
    }

    private static Pattern toPattern(String value, int mode, boolean caseSensitive) {
        StringBuilder regex = new StringBuilder();
        if (mode == LIKE) {
            String[] parts = value.split("\\*", -1);
            for (int i = 0; i < parts.length; i++) {
                if (i > 0) {
                    regex.append(".*");
                }
                regex.append(Pattern.quote(parts[i]));
            }
        } else {
            regex.append(Pattern.quote(value));
        }
        return Pattern.compile(regex.toString(), caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }
}

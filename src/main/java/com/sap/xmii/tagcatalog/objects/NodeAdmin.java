package com.sap.xmii.tagcatalog.objects;

import java.text.Collator;
import java.util.Comparator;

/**
 * Admin User group object
 *
 */
public class NodeAdmin
{
    /** Node id */
    private long nodeId;
    /** User Group */
    private String adminGroup;
    /** flag to indicate whether inherited or not */
    private String isInherited;

    /** Default contructor */
    public NodeAdmin() {
        super();
    }

    /**
     * @param adminGroup user group
     * @param isInherited inherited or not
     */
    public NodeAdmin(String adminGroup, String isInherited) {
        super();
        this.adminGroup = adminGroup;
        this.isInherited = isInherited;
    }

    /**
     * @return the nodeId
     */
    public long getNodeId()
    {
        return nodeId;
    }
    /**
     * @param nodeId the nodeId to set
     */
    public void setNodeId(long nodeId)
    {
        this.nodeId = nodeId;
    }
    /**
     * @return the adminGroup
     */
    public String getAdminGroup()
    {
        return adminGroup;
    }
    /**
     * @param adminGroup the adminGroup to set
     */
    public void setAdminGroup(String adminGroup)
    {
        this.adminGroup = adminGroup;
    }
    /**
     * @return the isInherited
     */
    public String getIsInherited()
    {
        return isInherited;
    }
    /**
     * @param isInherited the isInherited to set
     */
    public void setIsInherited(String isInherited)
    {
        this.isInherited = isInherited;
    }

    /** {@inheritDoc}*/
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((adminGroup == null) ? 0 : adminGroup.hashCode());
        return result;
    }
    /** {@inheritDoc}*/
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class match, so a subclass instance never equals a NodeAdmin.
        if (getClass() != obj.getClass())
            return false;
        NodeAdmin other = (NodeAdmin) obj;
        if (adminGroup == null) {
            if (other.adminGroup != null)
                return false;
        } else if (!adminGroup.equals(other.adminGroup))
            return false;
        return true;
    }


    /**
     * Raw comparator: null arguments raise NullPointerException and anything other than two
     * NodeAdmins raises ClassCastException.
     */
    public static Comparator NODE_ADMIN_UGCOMPARATOR = new  Comparator() {
        /**
         *  Method to give two Admin groups in alphabetical order
         */
        public int compare(Object object1, Object object2) {
            if (object1 == null || object2 == null)
                throw new NullPointerException("Objects must not be null");
            if (object1 instanceof NodeAdmin && object2 instanceof NodeAdmin){
                NodeAdmin adminUG = (NodeAdmin)object1;
                NodeAdmin toAdminUG = (NodeAdmin)object2;
                // Tertiary strength with the default locale, so case differences in group names
                // affect the order.
                Collator collator = Collator.getInstance();
                collator.setStrength(Collator.TERTIARY);
                return collator.compare(adminUG.getAdminGroup(), toAdminUG.getAdminGroup());
            }

                throw new ClassCastException("Objects must be of type NodeAdmin");

        }
     };
}

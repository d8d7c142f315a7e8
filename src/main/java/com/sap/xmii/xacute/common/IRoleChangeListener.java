package com.sap.xmii.xacute.common;

import java.util.List;

/**
 * Interface to access role change events from HostConnection
 */
public interface IRoleChangeListener {
    public void rolesChanged(List<String> roleList);
}

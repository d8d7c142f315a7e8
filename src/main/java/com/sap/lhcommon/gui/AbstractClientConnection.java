package com.sap.lhcommon.gui;

import java.util.List;

import javax.servlet.http.Cookie;

/**
 * The client's account of its connection to a server: where the server is, who is logged in, the session
 * cookies and the roles of the user. Subclasses open the actual connections.
 */
public abstract class AbstractClientConnection
{
    private String protocol = "http://";
    private String hostName;
    private int port = -1;
    private String userName;
    private String password;
    private Cookie[] cookies;
    private List<String> roleList;

    /**
     * @return the protocol (held with its "://") followed by the host, with ":port" when a port is set (greater than 0)
     */
    public String getBaseURL()
    {
        return protocol + hostName + (port > 0 ? ":" + port : "");
    }

    public String getProtocol()
    {
        return protocol;
    }

    public void setProtocol(String protocol)
    {
        this.protocol = protocol;
    }

    public String getHostName()
    {
        return hostName;
    }

    public void setHostName(String hostName)
    {
        this.hostName = hostName;
    }

    public int getPort()
    {
        return port;
    }

    public void setPort(int port)
    {
        this.port = port;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public Cookie[] getCookies()
    {
        return cookies;
    }

    public void setCookies(Cookie[] cookies)
    {
        this.cookies = cookies;
    }

    public List<String> getRoleList()
    {
        return roleList;
    }

    public void setRoleList(List<String> roleList)
    {
        this.roleList = roleList;
    }
}

package com.sap.xmii.Illuminator.tools.database;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name="XMII_JDBCDRIVERS")
public class JDBCDriverInfo implements Serializable {

    private static final long serialVersionUID = -5914638247572813786L;

    public static final int NOT_DEPLOYED = 0;
    public static final int DEPLOYED = 1;
    public static final int DELETED = 2; 
    
    @Id
    @Column(name = "Name")
    private String jarName; 
    
    @Column(name = "CreatedBy")
    private String createdBy;   
    
    @Column(name = "Created")
    private Timestamp created;
    
    private int status = NOT_DEPLOYED;

    /**
     * Default constructor.
     * 
     */
    public JDBCDriverInfo() {
        super();
    }

    /**
     * Sets name of the JAR file.
     * 
     * @param name
     *            JAR file name
     */
    public void setJarName(String name) {
        jarName = name;
    }

    /**
     * Returns name of driver JAR file.
     * 
     * @return JAR file name
     */
    public String getJarName() {
        return jarName;
    }

    /**
     * Sets name of user who imported the file.
     * 
     * @param user
     *            user name
     */
    public void setCreatedBy(String user) {
        createdBy = user;
    }
    
    /**
     * Returns the user creating this JAR file.
     * 
     * @return user name
     */
    public String getCreatedBy() {
        return createdBy;
    }

    /**
     * Sets the time of JAR file insert into database
     * 
     * @param time Time of insert
     */
    public void setCreated(Timestamp time) {
        created = time;
    }
    
    /**
     * Returns the time this JAR file was loaded.
     * 
     * @return time
     */
    public Timestamp getCreated() {
        return created;
    }

    /**
     * Sets the JAR file status code.
     * 
     * @param status
     *            status code
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Returns the JAR file status code.
     * 
     * @return status code
     */
    public int getStatus() {
        return status;
    }

    /**
     * Returns a string representation of this JDBC driver (JAR) object.
     *
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("JDBCDriverInfo ");
        buffer.append("[name=").append(jarName);
        buffer.append(",createdBy=").append(createdBy);
        buffer.append(",createDate=").append(created);
        buffer.append(",status=").append(status);
        buffer.append("]");
        return buffer.toString();
    }
}

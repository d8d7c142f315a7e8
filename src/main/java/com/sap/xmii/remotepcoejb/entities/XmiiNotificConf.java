package com.sap.xmii.remotepcoejb.entities;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.TableGenerator;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Version;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * A remote PCo notification configuration: which tags a PCo agent watches (subscription items),
 * when it fires (trigger), what it sends (output expressions, communication variables) and where
 * (destinations). Each saved edit of a published notification is a new row with the next version
 * under the same name and PCo data server.
 */
@Entity
@Table(name = "XMII_NOTIFIC_CONF")
@XmlAccessorType(XmlAccessType.FIELD)
public class XmiiNotificConf implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Generated key; 0 until the row is stored, and set back to 0 to store a copy as new rows. */
    @Id
    @TableGenerator(name = "XmiiNotificConfId", table = "XMII_SEQUENCE", pkColumnName = "NAME", valueColumnName = "SEQVAL",
            pkColumnValue = "NOTIFICCONFID", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "XmiiNotificConfId")
    private long id;
    /** Optimistic lock counter of the row. */
    @Version
    private long jpaVersion;
    private String name;
    /** Upper-case name for case-insensitive lookups. */
    private String nameup;
    private String description;
    /** Name of the PCo data server (connection to this server) the notification runs on. */
    private String pcodataserver;
    private int version;
    /** Display name of a NotificationStatusEnum. */
    private String status;
    /** "PCO" when expressions are written in PCo terms, else they reference the catalog. */
    private String notificationtype;
    private String triggerexp;
    /** Code of a TriggerTypesEnum. */
    private short triggerexptype;
    private String pcotriggerexpvalue;
    /** "T" to bundle numofmessages messages into one. */
    private String isfixedmsg;
    private int numofmessages;
    /** "T" to bundle the messages of maxaccumtime seconds into one. */
    private String isaccumulating;
    private int maxaccumtime;
    /** Code of a FailedPersistenceTypesEnum. */
    private short failedpersistance;
    /** Minutes a failed message is kept. */
    private int deletemsgaftertime;
    private int lifetimedays;
    private int lifetimehrs;
    private int lifetimemins;
    private int maxretryattempts;
    private int retryinterval;
    @Temporal(TemporalType.TIMESTAMP)
    private Date created;
    private String createdby;
    @Temporal(TemporalType.TIMESTAMP)
    private Date modified;
    private String modifiedby;
    /** Subscription items. */
    @OneToMany(mappedBy = "xmiiNotificConf", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<XmiiNotiSubItem> xmiiNotiSubItems;
    /** Catalog properties the expressions reference. */
    @OneToMany(mappedBy = "xmiiNotificConf", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<XmiiNotiPropset> xmiiNotiPropsets;
    /** Output expressions. */
    @OneToMany(mappedBy = "xmiiNotificConf", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<XmiiNotiOutexpr> xmiiNotiOutexprs;
    /** Communication variables. */
    @OneToMany(mappedBy = "xmiiNotificConf", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<XmiiNotiCommvar> xmiiNotiCommvars;
    /** Destinations. */
    @OneToMany(mappedBy = "xmiiNotificConf", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<XmiiNotiDtrx> xmiiNotiDtrxs;
    /** Localized descriptions. */
    @OneToMany(mappedBy = "xmiiNotificConf", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<XmiiNotiLclizatn> xmiiNotiLclizatns;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getJpaVersion() {
        return jpaVersion;
    }

    public void setJpaVersion(long jpaVersion) {
        this.jpaVersion = jpaVersion;
    }

    public String getName() {
        return name;
    }

    public void setNameup(String nameup) {
        this.nameup = nameup;
    }

    public String getDescription() {
        return description;
    }

    public String getPcodataserver() {
        return pcodataserver;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getNotificationtype() {
        return notificationtype;
    }

    public String getTriggerexp() {
        return triggerexp;
    }

    public void setTriggerexp(String triggerexp) {
        this.triggerexp = triggerexp;
    }

    public short getTriggerexptype() {
        return triggerexptype;
    }

    public String getPcotriggerexpvalue() {
        return pcotriggerexpvalue;
    }

    public void setPcotriggerexpvalue(String pcotriggerexpvalue) {
        this.pcotriggerexpvalue = pcotriggerexpvalue;
    }

    public String getIsfixedmsg() {
        return isfixedmsg;
    }

    public int getNumofmessages() {
        return numofmessages;
    }

    public String getIsaccumulating() {
        return isaccumulating;
    }

    public int getMaxaccumtime() {
        return maxaccumtime;
    }

    public short getFailedpersistance() {
        return failedpersistance;
    }

    public int getDeletemsgaftertime() {
        return deletemsgaftertime;
    }

    public int getLifetimedays() {
        return lifetimedays;
    }

    public int getLifetimehrs() {
        return lifetimehrs;
    }

    public int getLifetimemins() {
        return lifetimemins;
    }

    public int getMaxretryattempts() {
        return maxretryattempts;
    }

    public int getRetryinterval() {
        return retryinterval;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public void setCreatedby(String createdby) {
        this.createdby = createdby;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public void setModifiedby(String modifiedby) {
        this.modifiedby = modifiedby;
    }

    public List<XmiiNotiSubItem> getXmiiNotiSubItems() {
        return xmiiNotiSubItems;
    }

    public void setXmiiNotiSubItems(List<XmiiNotiSubItem> xmiiNotiSubItems) {
        this.xmiiNotiSubItems = xmiiNotiSubItems;
    }

    public List<XmiiNotiPropset> getXmiiNotiPropsets() {
        return xmiiNotiPropsets;
    }

    public void setXmiiNotiPropsets(List<XmiiNotiPropset> xmiiNotiPropsets) {
        this.xmiiNotiPropsets = xmiiNotiPropsets;
    }

    public List<XmiiNotiOutexpr> getXmiiNotiOutexprs() {
        return xmiiNotiOutexprs;
    }

    public List<XmiiNotiCommvar> getXmiiNotiCommvars() {
        return xmiiNotiCommvars;
    }

    public List<XmiiNotiDtrx> getXmiiNotiDtrxs() {
        return xmiiNotiDtrxs;
    }

    public List<XmiiNotiLclizatn> getXmiiNotiLclizatns() {
        return xmiiNotiLclizatns;
    }
}

package com.sap.xmii.remotepcoejb.entities;

import java.io.Serializable;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

/**
 * A subscription item of a notification: a tag the PCo agent monitors, under its catalog
 * namespace, its PCo namespace and the alias the expressions use for it.
 */
@Entity
@Table(name = "XMII_NOTI_SUB_ITEM")
@XmlAccessorType(XmlAccessType.FIELD)
public class XmiiNotiSubItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Generated key; 0 until the row is stored, and set back to 0 to store a copy as new rows. */
    @Id
    @TableGenerator(name = "XmiiNotiSubItemId", table = "XMII_SEQUENCE", pkColumnName = "NAME", valueColumnName = "SEQVAL",
            pkColumnValue = "NOTISUBITEMID", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "XmiiNotiSubItemId")
    private long id;
    private String pictagnamespace;
    private String pcotagnamespace;
    private String tagalias;
    /** "T" when the tag has changed since the notification was published, else "F". */
    private String isdirty;
    /** Owning notification; left out of the XML export. */
    @ManyToOne
    @JoinColumn(name = "NOTIFICATIONID")
    @XmlTransient
    private XmiiNotificConf xmiiNotificConf;

    public void setId(long id) {
        this.id = id;
    }

    public String getPictagnamespace() {
        return pictagnamespace;
    }

    public void setPictagnamespace(String pictagnamespace) {
        this.pictagnamespace = pictagnamespace;
    }

    public String getPcotagnamespace() {
        return pcotagnamespace;
    }

    public void setPcotagnamespace(String pcotagnamespace) {
        this.pcotagnamespace = pcotagnamespace;
    }

    public String getTagalias() {
        return tagalias;
    }

    public void setTagalias(String tagalias) {
        this.tagalias = tagalias;
    }

    public void setIsdirty(String isdirty) {
        this.isdirty = isdirty;
    }

    public void setXmiiNotificConf(XmiiNotificConf xmiiNotificConf) {
        this.xmiiNotificConf = xmiiNotificConf;
    }
}

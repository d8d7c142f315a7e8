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
 * A catalog property referenced from the expressions of a notification (object namespace,
 * property set and property name).
 */
@Entity
@Table(name = "XMII_NOTI_PROPSET")
@XmlAccessorType(XmlAccessType.FIELD)
public class XmiiNotiPropset implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Generated key; 0 until the row is stored, and set back to 0 to store a copy as new rows. */
    @Id
    @TableGenerator(name = "XmiiNotiPropsetId", table = "XMII_SEQUENCE", pkColumnName = "NAME", valueColumnName = "SEQVAL",
            pkColumnValue = "NOTIPROPSETID", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "XmiiNotiPropsetId")
    private long id;
    private String picnamespace;
    private String propsetname;
    private String propname;
    /** "T" when the property has changed since the notification was published, else "F". */
    private String isdirty;
    /** Owning notification; left out of the XML export. */
    @ManyToOne
    @JoinColumn(name = "NOTIFICATIONID")
    @XmlTransient
    private XmiiNotificConf xmiiNotificConf;

    public void setId(long id) {
        this.id = id;
    }

    public void setPicnamespace(String picnamespace) {
        this.picnamespace = picnamespace;
    }

    public void setPropsetname(String propsetname) {
        this.propsetname = propsetname;
    }

    public void setPropname(String propname) {
        this.propname = propname;
    }

    public void setIsdirty(String isdirty) {
        this.isdirty = isdirty;
    }

    public void setXmiiNotificConf(XmiiNotificConf xmiiNotificConf) {
        this.xmiiNotificConf = xmiiNotificConf;
    }
}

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
 * A localized description of a notification in one language.
 */
@Entity
@Table(name = "XMII_NOTI_LCLIZATN")
@XmlAccessorType(XmlAccessType.FIELD)
public class XmiiNotiLclizatn implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Generated key; 0 until the row is stored, and set back to 0 to store a copy as new rows. */
    @Id
    @TableGenerator(name = "XmiiNotiLclizatnId", table = "XMII_SEQUENCE", pkColumnName = "NAME", valueColumnName = "SEQVAL",
            pkColumnValue = "NOTILCLIZATNID", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "XmiiNotiLclizatnId")
    private long id;
    /** Language code, e.g. "en". */
    private String locale;
    private String lclzvalue;
    /** Owning notification; left out of the XML export. */
    @ManyToOne
    @JoinColumn(name = "NOTIFICATIONID")
    @XmlTransient
    private XmiiNotificConf xmiiNotificConf;

    public void setId(long id) {
        this.id = id;
    }

    public String getLocale() {
        return locale;
    }

    public String getLclzvalue() {
        return lclzvalue;
    }

    public void setXmiiNotificConf(XmiiNotificConf xmiiNotificConf) {
        this.xmiiNotificConf = xmiiNotificConf;
    }
}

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
 * A communication variable of a notification: a named value sent with each message. The value may
 * reference a catalog tag; pcovalue holds it converted to the PCo expression.
 */
@Entity
@Table(name = "XMII_NOTI_COMMVAR")
@XmlAccessorType(XmlAccessType.FIELD)
public class XmiiNotiCommvar implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Generated key; 0 until the row is stored, and set back to 0 to store a copy as new rows. */
    @Id
    @TableGenerator(name = "XmiiNotiCommvarId", table = "XMII_SEQUENCE", pkColumnName = "NAME", valueColumnName = "SEQVAL",
            pkColumnValue = "NOTICOMMVARID", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "XmiiNotiCommvarId")
    private long id;
    private String paramname;
    private String paramvalue;
    private String pcovalue;
    /** Owning notification; left out of the XML export. */
    @ManyToOne
    @JoinColumn(name = "NOTIFICATIONID")
    @XmlTransient
    private XmiiNotificConf xmiiNotificConf;

    public void setId(long id) {
        this.id = id;
    }

    public String getParamname() {
        return paramname;
    }

    public String getParamvalue() {
        return paramvalue;
    }

    public String getPcovalue() {
        return pcovalue;
    }

    public void setPcovalue(String pcovalue) {
        this.pcovalue = pcovalue;
    }

    public void setXmiiNotificConf(XmiiNotificConf xmiiNotificConf) {
        this.xmiiNotificConf = xmiiNotificConf;
    }
}

package com.sap.xmii.remotepcoejb.entities;

import java.io.Serializable;
import java.util.List;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.TableGenerator;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

/**
 * A destination of a notification: where the PCo agent delivers its messages (a transaction of this server,
 * a web service, a simulation ...), with its response variables.
 */
@Entity
@Table(name = "XMII_NOTI_DTRX")
@XmlAccessorType(XmlAccessType.FIELD)
public class XmiiNotiDtrx implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Generated key; 0 until the row is stored, and set back to 0 to store a copy as new rows. */
    @Id
    @TableGenerator(name = "XmiiNotiDtrxId", table = "XMII_SEQUENCE", pkColumnName = "NAME", valueColumnName = "SEQVAL",
            pkColumnValue = "NOTIDTRXID", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "XmiiNotiDtrxId")
    private long id;
    private String destname;
    private String destdesc;
    private String destsystemname;
    /** Destination kind, e.g. "MIIDestination". */
    private String desttype;
    /** Transaction run by a destination on this server. */
    private String dtrxname;
    private String dtrxinputparamname;
    /** Code of a PersistenceLevelsTypesEnum. */
    private short dtrxpersistancelvl;
    /** "T" to call the transaction asynchronously. */
    private String dtrxuseasyncmsg;
    /** Response variables of the destination. */
    @OneToMany(mappedBy = "xmiiNotiDtrx", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<XmiiNotiDestinfo> xmiiNotiDestinfos;
    /** Owning notification; left out of the XML export. */
    @ManyToOne
    @JoinColumn(name = "NOTIFICATIONID")
    @XmlTransient
    private XmiiNotificConf xmiiNotificConf;

    public void setId(long id) {
        this.id = id;
    }

    public String getDestname() {
        return destname;
    }

    public String getDestdesc() {
        return destdesc;
    }

    public void setDestdesc(String destdesc) {
        this.destdesc = destdesc;
    }

    public String getDestsystemname() {
        return destsystemname;
    }

    public String getDesttype() {
        return desttype;
    }

    public String getDtrxname() {
        return dtrxname;
    }

    public String getDtrxinputparamname() {
        return dtrxinputparamname;
    }

    public short getDtrxpersistancelvl() {
        return dtrxpersistancelvl;
    }

    public String getDtrxuseasyncmsg() {
        return dtrxuseasyncmsg;
    }

    public List<XmiiNotiDestinfo> getXmiiNotiDestinfos() {
        return xmiiNotiDestinfos;
    }

    public void setXmiiNotificConf(XmiiNotificConf xmiiNotificConf) {
        this.xmiiNotificConf = xmiiNotificConf;
    }
}

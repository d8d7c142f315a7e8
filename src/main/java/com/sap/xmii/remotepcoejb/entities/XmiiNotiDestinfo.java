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
 * A response variable of a destination: maps a destination parameter to an output expression
 * (object type 1) or to a catalog tag (object type 2).
 */
@Entity
@Table(name = "XMII_NOTI_DESTINFO")
@XmlAccessorType(XmlAccessType.FIELD)
public class XmiiNotiDestinfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Generated key; 0 until the row is stored, and set back to 0 to store a copy as new rows. */
    @Id
    @TableGenerator(name = "XmiiNotiDestinfoId", table = "XMII_SEQUENCE", pkColumnName = "NAME", valueColumnName = "SEQVAL",
            pkColumnValue = "NOTIDESTINFOID", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "XmiiNotiDestinfoId")
    private long id;
    private String paramname;
    private String paramvalue;
    private String pcovalue;
    private short objecttype;
    /** Owning destination; left out of the XML export. */
    @ManyToOne
    @JoinColumn(name = "DTRXID")
    @XmlTransient
    private XmiiNotiDtrx xmiiNotiDtrx;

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

    public short getObjecttype() {
        return objecttype;
    }

    public void setXmiiNotiDtrx(XmiiNotiDtrx xmiiNotiDtrx) {
        this.xmiiNotiDtrx = xmiiNotiDtrx;
    }
}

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
 * A context value of an output expression: a named, typed value sent with the expression's result.
 */
@Entity
@Table(name = "XMII_NOTI_OUTCNTXT")
@XmlAccessorType(XmlAccessType.FIELD)
public class XmiiNotiOutcntxt implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Generated key; 0 until the row is stored, and set back to 0 to store a copy as new rows. */
    @Id
    @TableGenerator(name = "XmiiNotiOutcntxtId", table = "XMII_SEQUENCE", pkColumnName = "NAME", valueColumnName = "SEQVAL",
            pkColumnValue = "NOTIOUTCNTXTID", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "XmiiNotiOutcntxtId")
    private long id;
    private String cntxtname;
    private String cntxtvalue;
    private String pcocntxtvalue;
    /** Boolean, Double, DateTime, Integer or String. */
    private String datatype;
    /** Owning output expression; left out of the XML export. */
    @ManyToOne
    @JoinColumn(name = "OUTEXPRID")
    @XmlTransient
    private XmiiNotiOutexpr xmiiNotiOutexpr;

    public void setId(long id) {
        this.id = id;
    }

    public String getCntxtname() {
        return cntxtname;
    }

    public String getCntxtvalue() {
        return cntxtvalue;
    }

    public void setCntxtvalue(String cntxtvalue) {
        this.cntxtvalue = cntxtvalue;
    }

    public String getPcocntxtvalue() {
        return pcocntxtvalue;
    }

    public void setPcocntxtvalue(String pcocntxtvalue) {
        this.pcocntxtvalue = pcocntxtvalue;
    }

    public String getDatatype() {
        return datatype;
    }

    public void setXmiiNotiOutexpr(XmiiNotiOutexpr xmiiNotiOutexpr) {
        this.xmiiNotiOutexpr = xmiiNotiOutexpr;
    }
}

/*
 * Maps one output expression of a notification to the XMII_NOTI_OUTEXPR table. It owns its context
 * values through a one-to-many list and points back to its notification. Every persist, merge or
 * remove of the expression cascades to its context rows. Keys are drawn one at a time from the
 * NOTIOUTEXPRID row of XMII_SEQUENCE. The back reference is left out of XML, so an export walks
 * only downward from the notification.
 */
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
 * An output expression of a notification, with its context values.
 */
@Entity
@Table(name = "XMII_NOTI_OUTEXPR")
@XmlAccessorType(XmlAccessType.FIELD)
public class XmiiNotiOutexpr implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Generated key; 0 until the row is stored, and set back to 0 to store a copy as new rows. */
    @Id
    @TableGenerator(name = "XmiiNotiOutexprId", table = "XMII_SEQUENCE", pkColumnName = "NAME", valueColumnName = "SEQVAL",
            pkColumnValue = "NOTIOUTEXPRID", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "XmiiNotiOutexprId")
    private long id;
    private String ename;
    private String expression;
    private String pcoexpvalue;
    /** Context values of the expression. */
    @OneToMany(mappedBy = "xmiiNotiOutexpr", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<XmiiNotiOutcntxt> xmiiNotiOutcntxts;
    /** Owning notification; left out of the XML export. */
    @ManyToOne
    @JoinColumn(name = "NOTIFICATIONID")
    @XmlTransient
    private XmiiNotificConf xmiiNotificConf;

    public void setId(long id) {
        this.id = id;
    }

    public String getEname() {
        return ename;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public String getPcoexpvalue() {
        return pcoexpvalue;
    }

    public void setPcoexpvalue(String pcoexpvalue) {
        this.pcoexpvalue = pcoexpvalue;
    }

    /**
     * Returns the mapped list itself, not a copy. Because of orphanRemoval, removing an entry from
     * it deletes that context row when a managed expression is flushed.
     */
    public List<XmiiNotiOutcntxt> getXmiiNotiOutcntxts() {
        return xmiiNotiOutcntxts;
    }

    /**
     * This side of the relation fills NOTIFICATIONID. Adding the expression to the notification's
     * list without calling this leaves the column unset.
     */
    public void setXmiiNotificConf(XmiiNotificConf xmiiNotificConf) {
        this.xmiiNotificConf = xmiiNotificConf;
    }
}

/*
 * Static front over SimulatorDAO for loading, saving and editing simulator instances, plus
 * conversion between a Simulator model and an XML document. Most methods forward directly to
 * SimulatorDAO; get assembles a Simulator from the tag and group queries, and insertTag checks for
 * a duplicate name before inserting. fromXML reads Tags and then Groups, resolving group members
 * by name against the parsed tags, while toXML writes Groups and then Tags using the same element
 * and attribute names.
 */
package com.sap.xmii.Illuminator.simulator;

import com.sap.lhcommon.util.ConversionUtil;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLUtil;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.common.exceptions.DuplicateException;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.VersionInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class SimulatorManager {
  private final static Logger LOG = new Logger(SimulatorManager.class);
  private final static String TAG_NODE = "Tag";
  private final static String TAGS_NODE = "Tags";
  private final static String NAME_ATTRIB = "name";
  private final static String MAX_ATTRIB = "MaxRange";
  private final static String MIN_ATTRIB = "MinRange";
  private final static String TYPE_ATTRIB = "TagType";
  private final static String GROUPS_NODE = "Groups";
  private final static String GROUP_NODE = "Group";
  private final static String ANALOG_TYPE = "Analog";
  private final static String DISCRETE_TYPE = "Discrete";
  private final static String STRING_TYPE = "String";
  private final static String WRITE_ATTRIB = "Write";

  /**
   * Loads tags before groups because selectGroups resolves each group's members against that tag
   * collection; the instance name on the returned Simulator is left unset.
   */
  public static final Simulator get(String simulatorName, boolean calcValue) throws SQLException {
    Simulator simulator = new Simulator();
    TagCollection collection = SimulatorDAO.selectTags(simulatorName, calcValue);
    simulator.setTagCollection(collection);
    simulator.setGroupCollection(SimulatorDAO.selectGroups(collection, simulatorName));
    return simulator;
  }

  public static final TagCollection selectTags(String simulatorName, boolean calcValue) throws SQLException {
    return SimulatorDAO.selectTags(simulatorName, calcValue);
  }

  public static final GroupCollection selectGroups(TagCollection tags, String simulatorName) throws SQLException {
    return SimulatorDAO.selectGroups(tags, simulatorName);
  }

  public static final ArrayList selectGroupNames(String simulatorName) throws SQLException {
    return SimulatorDAO.selectGroupNames(simulatorName);
  }

  public static final ArrayList selectInstanceNames() throws SQLException {
    return SimulatorDAO.selectInstanceNames();
  }

  public static final ArrayList selectAllInstanceNames(boolean toLowerCase) throws SQLException {
    return SimulatorDAO.selectAllInstanceNames(toLowerCase);
  }

  public static final void copyInstance(String newInstanceName, String oldInstanceName) throws SQLException {
    SimulatorDAO.copyInstance(newInstanceName, oldInstanceName);
  }


  public static final void save(Simulator simulator) throws SQLException {
    SimulatorDAO.save(simulator);
  }

  public static final void deleteInstance(String configName) throws SQLException {
    SimulatorDAO.deleteInstance(configName);
  }

  public static final void deleteTag(Tag tag) throws SQLException {
    SimulatorDAO.deleteTag(tag);
  }

  /**
   * Reads the instance's existing tags without calculated values and inserts only when no existing
   * tag name matches; otherwise throws DuplicateException keyed OBJECT_ALREADY_EXISTS with the tag
   * name as its argument.
   */
  public static final void insertTag(Tag tag) throws SQLException, DuplicateException {
    TagCollection tags = null;
    if (!StringUtil.isNullOrEmpty(tag.getInstanceName())) {
      tags = SimulatorManager.selectTags(tag.getInstanceName(), false);
    }
    if (!StringUtil.contains(tags.getTagNames(), tag.getName())) {
      SimulatorDAO.insertTag(tag);
    } else {
      throw new DuplicateException("OBJECT_ALREADY_EXISTS", new Object[] {
          tag.getName() });
    }
  }

  public static final void updateTag(Tag tag) throws SQLException {
    SimulatorDAO.updateTag(tag);
  }

  public static final void insertGroup(TagGroup group, String instanceName) throws SQLException {
    SimulatorDAO.insertGroup(group, instanceName);
  }

  public static final void updateGroup(TagGroup group, String instanceName) throws SQLException {
    SimulatorDAO.updateGroup(group, instanceName);
  }

  public static final void deleteGroup(TagGroup group, String instanceName) throws SQLException {
    SimulatorDAO.deleteGroup(group, instanceName);
  }

  //Build a data model from an XML doc
  public static final Simulator fromXML(Document doc, String instanceName) {
    // Tags are parsed before groups so that group members can be looked up by name in collection.
    TagCollection collection = new TagCollection();
    GroupCollection groups = new GroupCollection();
    Simulator simulator = new Simulator();
    simulator.setInstanceName(instanceName);

    Element rootEl = doc.getDocumentElement();

    // Expects the root to have a Tags child whose Tag elements carry name, MinRange, MaxRange,
    // TagType and Write attributes.
    Element tagsEl = XMLUtil.searchForChildNode(rootEl, TAGS_NODE);

    ArrayList taglist = XMLUtil.getChildElementsByName(tagsEl, TAG_NODE);
    Iterator tagIT = taglist.iterator();
    while (tagIT.hasNext()) {
      Element tagEl = (Element) tagIT.next();
      Properties props = XMLUtil.AttributesToProperties(tagEl.getAttributes());
      String name = props.getProperty(NAME_ATTRIB);
      String sMax = props.getProperty(MAX_ATTRIB);
      String sMin = props.getProperty(MIN_ATTRIB);
      String sType = props.getProperty(TYPE_ATTRIB);
      // A missing TagType means Analog; an unrecognized one leaves the Tag constructor's default
      // type, which is also Analog.
      if (sType == null) {
        sType = ANALOG_TYPE; // Set the default type to Analog
      }
      // Write uses false as its fallback value.
      boolean vWrite = ConversionUtil.safeStringToBoolean(props.getProperty(WRITE_ATTRIB), false);
      Tag t = new Tag(name);
      try {
        // Only LHException is caught below, so a missing or non-numeric MinRange or MaxRange
        // throws out of fromXML instead of skipping the tag.
        double dmax = Double.parseDouble(sMax);
        double dmin = Double.parseDouble(sMin);
        t.setMin(dmin);
        t.setMax(dmax);

        t.setWritable(vWrite);
        t.setInstanceName(instanceName);
        // Non-writable tags keep their value in the first CDATA child and writable ones in the
        // first child's node value, matching how toXML writes them; a non-writable tag with no
        // CDATA child gets a null stored value.
        if (!vWrite) {
          t.setStoredValue(SimulatorManager.getCDATA(tagEl));
        } else {
          Node nValue = tagEl.getFirstChild();

          String sValue = "";
          // A writable tag with no children gets an empty string.
          if (nValue != null) {
            sValue = nValue.getNodeValue();
          }
          t.setStoredValue(sValue);
        }

        if (sType.equalsIgnoreCase(ANALOG_TYPE)) {
          t.setType(Tag.ANALOG_TYPE);
        } else if (sType.equalsIgnoreCase(DISCRETE_TYPE)) {
          t.setType(Tag.DISCRETE_TYPE);
        } else if (sType.equalsIgnoreCase(STRING_TYPE)) {
          t.setType(Tag.STRING_TYPE);
        }
        // Reached only when every step above succeeded; on LHException the tag is logged and left
        // out, and the loop goes on with the next Tag.
        collection.addTag(t);
      } catch (LHException e) {
        LOG.error(e);
      }
    }
    simulator.setTagCollection(collection);

    // Each Group element lists its members as Tag children holding only a name attribute.
    Element groupsEl = XMLUtil.searchForChildNode(rootEl, GROUPS_NODE);
    ArrayList grouplist = XMLUtil.getChildElementsByName(groupsEl, GROUP_NODE);
    Iterator groupIT = grouplist.iterator();

    while (groupIT.hasNext()) {
      Element groupEl = (Element) groupIT.next();
      Properties props = XMLUtil.AttributesToProperties(groupEl.getAttributes());
      String name = props.getProperty(NAME_ATTRIB);
      TagGroup group = new TagGroup(name, "");
      ArrayList Gtaglist = XMLUtil.getChildElementsByName(groupEl, TAG_NODE);
      Iterator gTagIT = Gtaglist.iterator();
      while (gTagIT.hasNext()) {
        Element tagEl = (Element) gTagIT.next();
        Properties Tprops = XMLUtil.AttributesToProperties(tagEl.getAttributes());
        String Tname = Tprops.getProperty(NAME_ATTRIB);
        // Members are looked up by name in the collection built above rather than created here.
        Tag t = collection.getTag(Tname);
        group.addTag(t);
      }
      groups.add(group);
    }
    simulator.setGroupCollection(groups);

    return simulator;
  }

  /**
   * Returns the data of the first CDATA child only, ignoring plain text nodes, or null when there
   * is none.
   */
  private static final String getCDATA(Element parent) {
    String data = null;

    NodeList tagElChildren = parent.getChildNodes();
    for (int i = 0; i < tagElChildren.getLength(); i++) {

      Node child = tagElChildren.item(i);
      if (child.getNodeType() == Node.CDATA_SECTION_NODE) {
        CDATASection cdata = (CDATASection) child;
        data = cdata.getData();
        break;
      }
    }

    return data;
  }

  // Build an XMLDocument from the Simulator datamodel.
  public static Document toXML(Simulator simulator) throws Exception {
    // Writes a Definitions root with a Version attribute, then a Groups section listing member
    // names only, then a Tags section with the full tag details.
    Document doc = XMLUtil.createDocument();
    Element rootElement;

    rootElement = doc.createElement("Definitions");
    rootElement.setAttribute("Version", VersionInfo.getXMLVersion());

    doc.appendChild(rootElement);

    Element groupsElement;
    groupsElement = doc.createElement(GROUPS_NODE);
    rootElement.appendChild(groupsElement);
    TagGroup[] groups = simulator.getGroupCollection().getGroups();
    for (int x = 0; x < groups.length; x++) {
      Element groupElement;
      groupElement = doc.createElement(GROUP_NODE);
      groupElement.setAttribute(NAME_ATTRIB, groups[x].getName());
      // Groups record only tag names; the tag details are written once under Tags.
      String[] tagNames = groups[x].getTagNames();
      for (int i = 0; i < tagNames.length; i++) {
        Element tagNameElement = doc.createElement(TAG_NODE);
        tagNameElement.setAttribute(NAME_ATTRIB, tagNames[i]);
        groupElement.appendChild(tagNameElement);
      }
      groupsElement.appendChild(groupElement);
    }
    Element tagsElement;
    tagsElement = doc.createElement(TAGS_NODE);
    rootElement.appendChild(tagsElement);
    Tag[] tags = simulator.getTagCollection().getTags();
    for (int z = 0; z < tags.length; z++) {
      Element tagElement;
      tagElement = doc.createElement(TAG_NODE);
      tagElement.setAttribute(NAME_ATTRIB, tags[z].getName());
      // String.valueOf writes doubles such as 5 as 5.0, which Double.parseDouble reads back in
      // fromXML.
      tagElement.setAttribute(MIN_ATTRIB, String.valueOf(tags[z].getMin()));
      tagElement.setAttribute(MAX_ATTRIB, String.valueOf(tags[z].getMax()));
      // Any type code other than Discrete or String is written as Analog.
      String type = ANALOG_TYPE; //set the default to Analog
      switch (tags[z].getType()) {
        case Tag.DISCRETE_TYPE:
          type = DISCRETE_TYPE;
          break;
        case Tag.ANALOG_TYPE:
          ;
          break;
        case Tag.STRING_TYPE:
          type = STRING_TYPE;
          break;
        default:
          break;
      }
      tagElement.setAttribute(TYPE_ATTRIB, type);

      // Writable tags get Write="true" and a plain text value; others get no Write attribute and a
      // CDATA value, which fromXML reads back as not writable.
      if (tags[z].getWritable()) {
        tagElement.setAttribute(WRITE_ATTRIB, "true");
        Text text = doc.createTextNode(tags[z].getStoredString());
        tagElement.appendChild(text);
      } else {
        CDATASection cdata = doc.createCDATASection(tags[z].getStoredString());
        tagElement.appendChild(cdata);
      }
      tagsElement.appendChild(tagElement);
    }
    return doc;
  }
}

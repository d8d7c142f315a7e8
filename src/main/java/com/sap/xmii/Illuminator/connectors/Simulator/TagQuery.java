/*
 * Lists tag names for a simulator connector as a two-column result of tag name and description.
 * The tag set comes from the current parameters' group, if one is given, and otherwise from the
 * tags passed in. The set is then filtered by the request's Mask parameter and handed to a
 * TagListProcessor. isDataQuery returns false, so Simulator runs this query through its name-query
 * path with the full tag collection.
 */
package com.sap.xmii.Illuminator.connectors.Simulator;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.common.PatternMatcher;
import com.sap.xmii.Illuminator.server.TagListProcessor;
import com.sap.xmii.Illuminator.simulator.GroupCollection;
import com.sap.xmii.Illuminator.simulator.TagCollection;
import com.sap.xmii.Illuminator.simulator.TagGroup;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;

import java.sql.Types;

public class TagQuery extends Query{
    private boolean _IsDataQuery = false;

    @Override
    public boolean isDataQuery(){
        return _IsDataQuery;
    }

    /**
     * This implements the tag query.
     */
    @Override
    public void doQuery(final TagCollection tags,
                       final QueryData data){

        final TagListProcessor TP = new TagListProcessor(data);
        String[] strTags = null;
        String [] strDesc = null;
        // A group parameter overrides the passed-in tags completely, even when the group turns out
        // to be unknown.
        final String sGroup = sim.getParameters().getGroup();
        if (sGroup!=null){
            final GroupCollection groups = sim.getGroups();
            final TagGroup group = groups.get(sGroup);
            if (group != null){
              strTags = group.getTagNames();
            }
        }
        else{
            strTags = tags.getTagNames();
        }
        // an unknown group yields an empty tag list
        if (strTags == null){
            strTags = new String[0];
        }

        // filter based on pattern Mask
        final int nTags = strTags.length;
        String[] strFilteredTags = new String[strTags.length];

        // The mask is read from the request parameters. For example, with tags A1 and B1 and a
        // mask that matches only A1, nIndex ends at 1 and the array is resized to just A1.
        final String sMask = data.getParameters().getParameter("Mask");
        if (sMask != null){
            final PatternMatcher pm = new PatternMatcher(sMask);
            int nIndex = 0;
            for (int i = 0; i < nTags; i++) {
                if (pm.matches(strTags[i])) {
                    strFilteredTags[nIndex++] = strTags[i];
                }
            }
            strFilteredTags = LHUtilFunctions.resizeStringArray(strFilteredTags, nIndex);
        }
        else{
            // Without a mask every name is copied, so the resize keeps the full length.
            int nIndex = 0;
            for (int i = 0; i < nTags; i++) {
                strFilteredTags[nIndex++] = strTags[i];
            }
            strFilteredTags = LHUtilFunctions.resizeStringArray(strFilteredTags, nIndex);
        }

        // No separate descriptions exist, so the Description column repeats the tag name.
        strDesc = strFilteredTags;

        processData(strFilteredTags, strDesc, processMetaData(),TP);
    }

    protected void processData(final String[] strTags, final String[] strDesc, final MetaData[] mdata, final TagListProcessor TP){
      TP.processData(strTags, strDesc, mdata);
    }

    protected MetaData[] processMetaData(){
        // The column order here must match the order of the name and description arrays given to
        // processData.
        final MetaData[] myMetaData = MetaDataGenerator.generate(new String[]{"TagName", "Description"}, new int[]{Types.CHAR,Types.CHAR});
        return myMetaData;
    }

    public TagQuery(final Simulator sim) {
      super(sim);
    }
}

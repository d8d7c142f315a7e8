/*
 * Collects time-stamped specification limits and gives each point the latest limit whose start is
 * not after the point's timestamp. Limits are walked from last added to first while an index moves
 * through the points from newest to oldest, so add must be called in ascending start order.
 */
package com.sap.xmii.Illuminator.spc;

import java.util.ArrayList;

public class SPCMultipleSpecificationLimits implements SPCSpecificationLimits {

   ArrayList limits =new ArrayList();
   boolean upperChart;


   public void add(long time, double usl, double target, double lsl, boolean upperChart) {
     SPCSpecificationLimit specification = new SPCSpecificationLimit(time, usl, target, lsl);
     limits.add(specification);
     // Each add overwrites upperChart, so the side chosen by the last call applies to all the
     // limits.
     this.upperChart = upperChart;
   }

   public void mapPoints(SPCDataSet dataSet, boolean isReversePointOrder) {
     long[] timestamps = new long[dataSet.size ()];
     for (int i =0; i< dataSet.size (); i++){
       timestamps[i] = dataSet.get(i).getTimestamp();
     }

     boolean isAscending  = !isReversePointOrder;
     // walk from the newest point towards the oldest
     int index = isAscending?timestamps.length-1:0;

     for (int i = limits.size()-1; i >= 0; i--){
       SPCSpecificationLimit specLimit = (SPCSpecificationLimit)limits.get(i);
       // With ascending points at times 10, 20 and 30 and limits starting at 5 and 25, the 25
       // limit takes the point at 30 and stops at 20, and the 5 limit then takes 20 and 10; points
       // older than the earliest start stay unassigned.
       while (index >= 0 && index < timestamps.length && specLimit.getStartDate() <= timestamps[index]){
         if (upperChart){
           dataSet.get(index).setUpperSpecificationLimit(specLimit);
         }else{
           dataSet.get(index).setLowerSpecificationLimit(specLimit);
         }
         if(isAscending) {
           index--;
         }
         else {
           index++;
         }

       }
     }
   }

   public SPCSpecificationLimit[] getSpecifications() {
    SPCSpecificationLimit[] ret = (SPCSpecificationLimit[])limits.toArray(new SPCSpecificationLimit[0]);

     return ret;
   }

}

package com.sap.xmii.bls.executables.actions.illuminator;

import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.xmii.bls.sdk.Action;
import com.sap.xmii.bls.sdk.ActionInitialization;
import com.sap.xmii.bls.sdk.IAccompanimentData;
import com.sap.xmii.bls.sdk.IActionInstance;
import com.sap.xmii.bls.sdk.Input;
import com.sap.xmii.bls.sdk.InvalidVariableException;
import com.sap.xmii.bls.sdk.MimicLegacyConfiguration;
import com.sap.xmii.bls.sdk.Outputs;
import com.sap.xmii.xacute.actions.illuminator.charts.IlluminatorChart;
import com.sap.xmii.xacute.actions.illuminator.charts.IlluminatorSPCChart;

import java.util.Calendar;

/**
 * Special actions used for charting data.
 */
public class IlluminatorChartActions {
	/**
	 * Stores the query definition as this action's accompaniment data, replacing any existing data
	 * (true flag). drawChart later retrieves it under the same action name.
	 */
	private static void setupChart(IActionInstance action, String query, String display, ChartType type, Calendar start, Calendar end) throws InvalidVariableException, DataConversionException{
		// "Illuminator" is passed as a fixed argument to the accompaniment data constructor on
		// every chart setup.
		action.setAccompanimentData(
				new IllumQueryAccompanimentData(action, QueryType.QUERY, query, type, display, start, end, "Illuminator"),
				true);
	}
	
	/**
	 * Returns false without drawing when the action is null, when no accompaniment data exists
	 * under the action's name, or when that data is of another type. In each case no EncodedImage
	 * result is set here.
	 */
	private static boolean drawChart(ChartType type, IActionInstance action, String query, String display, Calendar start, Calendar end, int width, int height, String format, int timeout) throws InvalidVariableException, DataConversionException{
		boolean result = false;
		if(action != null){
			String name = action.getName();
			if(action.containsAccompanimentData(name)){
				IAccompanimentData accompData = action.getAccompanimentData(name);
				// The instanceof check guards against other accompaniment data stored under the
				// same name; a mismatch yields false rather than a ClassCastException.
				if(accompData instanceof IllumQueryAccompanimentData){
					IllumQueryAccompanimentData illumQuery = (IllumQueryAccompanimentData)accompData;
					// The chart type is passed again even though it was fixed at setup, so chart()
					// and spcChart() each supply their own type to drawing.
					result = illumQuery.drawChart(type, action, query, display, start, end, width, height, format, timeout);
				}
			}
		}
		return result;
	}

	/**
	 * Initializes the chart action with the query accompaniment data.
	 * @param action The instance of the action being setup
	 * @param query The query template to execute
	 * @param display The name of a display template
	 * @param start The start date and time that should be used to generate the query
	 * @param end The end date and time that should be used to generate the query
	 * @param width The width of the chart to return
	 * @param height The height of the chart to return
	 * @param format The MIME type of the returned image
	 * @param timeout The timeout
	 */
	public static void setupChart(IActionInstance action, String query, String display, Calendar start, Calendar end, int width, int height, String format, int timeout) throws Exception{
		// Setup records only the query, display template and time range; drawing options are taken
		// from the action inputs when the chart is run.
		setupChart(action,query,display,ChartType.NORMAL,start,end);
	}

	/**
	 * Initializes the SPC chart action with the query accompaniment data.
	 * @param action The instance of the action being setup
	 * @param query The query template to execute
	 * @param display The name of a display template
	 * @param start The start date and time that should be used to generate the query
	 * @param end The end date and time that should be used to generate the query
	 * @param width The width of the chart to return
	 * @param height The height of the chart to return
	 * @param format The MIME type of the returned image
	 * @param timeout The timeout
	 */
	public static void setupSPCChart(IActionInstance action, String query, String display, Calendar start, Calendar end, int width, int height, String format, int timeout) throws Exception{
		setupChart(action,query,display,ChartType.SPC,start,end);
	}
	
	/**
	 * Executes a query template, charts it using the display template and returns the encoded image.
	 * @param action The instance of the action being executed
	 * @param query The query template to execute
	 * @param display The name of a chart display template
	 * @param start The start date and time that should be used to generate the query
	 * @param end The end date and time that should be used to generate the query
	 * @param width The width of the chart to return
	 * @param height The height of the chart to return
	 * @param format The MIME type of the returned image
	 * @param timeout The timeout
	 * @return True on success, false on failure
	 * @throws InvalidVariableException
	 * @throws DataConversionException
	 */
	@Action(
			name="IlluminatorChart",
			icon="/com/sap/xmii/bls/executables/actions/illuminator/icons/IlluminatorSPCChart.png"
	)
	@Outputs(names="EncodedImage",types=VariantDataTypes.STRING)
	@ActionInitialization(initializeMethod="setupChart")
	@MimicLegacyConfiguration(actionClass=IlluminatorChart.class)
	public static boolean chart(IActionInstance action,@Input(name="QueryTemplate")String query,
									@Input(name="DisplayTemplate",defaultValue="Defaults/iChart")String display,
									@Input(name="QueryStartDate",populateIfNeeded=false)Calendar start,
									@Input(name="QueryEndDate",populateIfNeeded=false)Calendar end,
									@Input(name="Width",defaultValue="640")int width,
									@Input(name="Height",defaultValue="400")int height,
									@Input(name="ImageFormat",defaultValue="image/png")String format,
									@Input(name="Timeout",defaultValue="60")int timeout) throws InvalidVariableException, DataConversionException{
		// Both public chart actions share drawChart and differ only in ChartType, default display
		// template and legacy configuration class.
		return drawChart(ChartType.NORMAL,action,query,display,start,end,width,height,format,timeout);
	}
	
	/**
	 * Executes a query template, draws an SPC chart using the display template and returns the encoded image.
	 * @param action The instance of the action being executed
	 * @param query The query template to execute
	 * @param display The name of a chart display template
	 * @param start The start date and time that should be used to generate the query
	 * @param end The end date and time that should be used to generate the query
	 * @param width The width of the chart to return
	 * @param height The height of the chart to return
	 * @param format The MIME type of the returned image
	 * @param timeout The timeout
	 * @return True on success, false on failure
	 * @throws InvalidVariableException
	 * @throws DataConversionException
	 */
	@Action(
			name="IlluminatorSPCChart",
			icon="/com/sap/xmii/bls/executables/actions/illuminator/icons/IlluminatorSPCChart.png"
	)
	@Outputs(names="EncodedImage",types=VariantDataTypes.STRING)
	@ActionInitialization(initializeMethod="setupSPCChart")
	@MimicLegacyConfiguration(actionClass=IlluminatorSPCChart.class)
	public static boolean spcChart(IActionInstance action,@Input(name="QueryTemplate")String query,
										@Input(name="DisplayTemplate",defaultValue="Defaults/iSPCChart")String display,
										@Input(name="QueryStartDate",populateIfNeeded=false)Calendar start,
										@Input(name="QueryEndDate",populateIfNeeded=false)Calendar end,
										@Input(name="Width",defaultValue="640")int width,
										@Input(name="Height",defaultValue="400")int height,
										@Input(name="ImageFormat",defaultValue="image/png")String format,
										@Input(name="Timeout",defaultValue="60")int timeout) throws InvalidVariableException, DataConversionException{
		// Without a prior setupSPCChart call there is no accompaniment data, and this returns
		// false.
		return drawChart(ChartType.SPC,action,query,display,start,end,width,height,format,timeout);
	}
}

/*
 * Writes a query result to an output stream through XMIIProtocol, driven by IBuilder callbacks in
 * order: QueryBegin writes the header and properties, DatasetStart opens a table, ProcessMetaData
 * writes column metadata, each row is built by DataBegin, one Print call per column and DataEnd,
 * DatasetEnd closes the table, and QueryComplete writes the final status and flushes. The per-row
 * state (rowData, nullBitSet, currentColumn) is reset in DataBegin and filled by setNullColBit
 * plus one VariantData add per column. Caught errors are logged and stored as error user messages,
 * which turns finalStatus from SUCCESS to FAILED. streamValid gates the writing methods and is
 * cleared once QueryComplete has run.
 */
package com.sap.xmii.Illuminator.tools.builder;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.protocol.FinalStatus;
import com.sap.xmii.protocol.Header;
import com.sap.xmii.protocol.PropertyCollection;
import com.sap.xmii.protocol.ProtocolException;
import com.sap.xmii.protocol.ProtocolModelType;
import com.sap.xmii.protocol.UserMessage;
import com.sap.xmii.protocol.UserMessageSeverity;
import com.sap.xmii.protocol.XMIIProtocol;
import com.sap.xmii.system.Logger;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.servlet.http.HttpServletResponse;

/**
 * Class name: xMIIProtocolBuilder
 * Description: 
 * This class is responsible for writing protocol data
 *
 */
public class xMIIProtocolBuilder implements IBuilder 
{

  private static final Logger LOG = new Logger(xMIIProtocolBuilder.class);


  private DataOutputStream outStream = null;

  private QueryData data = null;
  /**
   * True from construction until QueryComplete ends; each method that writes or fills a row,
   * except DataBegin, returns early while it is false.
   */
  private boolean streamValid = false;

  // current data values
  private int currentColumn = 0;
  private int columnCount = 0;
  /**
   * Bit i is set when column i of the current row is null; DataEnd writes the bitset together with
   * rowData.
   */
  private BitSet nullBitSet = null;
  private List<VariantData> rowData = null;
  private List<UserMessage> userMessages = null;
  /**
   * Set to SUCCESS in the constructor and switched to FAILED by addError; nothing sets it back.
   */
  private FinalStatus finalStatus;

  /**
   * Counts DataBegin calls and is reset to 0 in QueryBegin.
   */
  private long rowCount = 0;
  /**
   * Set by ProcessMetaData and cleared by DatasetEnd, so each table knows whether it still needs
   * an empty metadata block.
   */
  private boolean hasMetadata = false;

  private TimeZone timeZone = null; 

  /** constructor
  *
  * @param   data Denotes the query data
  * @param   stream Denotes the OutputStream object
  */
  public xMIIProtocolBuilder(QueryData data, OutputStream stream) 
    throws ProtocolException 
  {
    if(data == null)
      throw new ProtocolException("QueryData can not be null.");
    if(stream == null)
      throw new ProtocolException("OutputStream can not be null.");
      
    this.data = data;
    this.finalStatus = FinalStatus.SUCCESS;

    // set the response content type if there is a response
    HttpServletResponse resp = this.data.getResponse();
    // The content type comes from the builder mode and is set before any bytes are written, but
    // only when QueryData carries an HTTP response.
    if(resp != null)
      resp.setContentType(this.data.getBuilderMode().ModeString());

    if(stream != null)
    {
      // Writes go through an 8192-byte buffer, so output reaches the caller's stream only when the
      // buffer fills or when flushStream runs in QueryComplete.
      this.outStream = new DataOutputStream(new BufferedOutputStream(stream, 8192));
      
      this.streamValid = true;
      // The message list is created only here; addError and QueryComplete append to it.
      userMessages = new ArrayList<UserMessage>();
    }      
  }
  

  @Override
  public void QueryBegin() 
  {
    // nothing to do
    if(!streamValid) return;
    this.data.setQueryBegun(true);

    try {
      // The header goes first, then a property collection with the start, cached and end times; a
      // conversion or protocol failure here is recorded as an error rather than thrown.
      Header header = new Header(2018330953, 1, 
                                ProtocolModelType.DATARESULT,
                                0);
      XMIIProtocol.writeHeader(this.outStream, header);
      PropertyCollection properties = new PropertyCollection();
      properties.setStartDateProperty(this.data.getQueryTimes().getStartTime());
      properties.setCachedTime(this.data.getCachedTime());
      properties.setEndDateProperty(this.data.getQueryTimes().getEndTime());      
      XMIIProtocol.writeProperties(this.outStream, properties);

      // rowCount resets so that getRowCount reports only the rows of this query.
      this.rowCount = 0;
    }
      catch (DataConversionException x) {
        this.addError("Data Conversion Error.", x);
      }
      catch(ProtocolException x) {
        this.addError("Protocol Error.", x);
      }     
  }

  @Override
  public void DatasetStart() 
  {
    if(!streamValid) return;
    
    try{  
      XMIIProtocol.writeTableBegin(this.outStream);
    }catch(ProtocolException x) {
      addError("Error writing table begin.", x);
    }
  }

  @Override
  public void ProcessMetaData(MetaData [] metaData) 
  {
    if(!streamValid) return;
    
    try{
      XMIIProtocol.writeMetadata(this.outStream, metaData);
      // columnCount is set only after a successful metadata write; DataBegin uses it to size the
      // per-row list and bitset.
      this.columnCount = metaData.length;
      this.hasMetadata = true;
    }catch(ProtocolException x){
      addError("Error writing metadata.", x);
    }
  }

  @Override
  public void DataBegin() 
  {
    try{          
      // Each row gets a fresh list and bitset, and the cursor goes back to 0; for a 3-column row
      // the following Print calls fill bits 0, 1 and 2 in order.
      this.rowData = new ArrayList<VariantData>(this.columnCount);
      this.currentColumn = 0;      
      this.nullBitSet = new BitSet(columnCount);
      ++this.rowCount;
    }catch(Exception x){
      addError("Error creating row data.", x);
    }    
  }  

  // row end
  @Override
  public void DataEnd() 
  {
    if(!streamValid) return;
    try{
      // Values are sent in the order the Print calls added them, so the caller must make one Print
      // call per column between DataBegin and DataEnd.
      XMIIProtocol.writeTableRow(this.outStream, this.rowData, this.nullBitSet);
    }catch(ProtocolException x){
      addError("Error writing row data.", x);
    }
  }
  
  @Override
  public void DatasetEnd() 
  {
    if(!streamValid) return;

    try{
      // If ProcessMetaData was not called (e.g. no rows were returned)
      // we still need to write an empty metadata collection.
      if(!this.hasMetadata)
      XMIIProtocol.writeMetadata(this.outStream, new MetaData[0]);

      XMIIProtocol.writeTableEnd(this.outStream);
      // Cleared so the next dataset starts without metadata and gets an empty block if
      // ProcessMetaData is not called for it.
      this.hasMetadata = false;
    }catch(ProtocolException x){
      addError("Error writing table end.", x);
    }
  }
  
  /**
     * Called when query execution is complete
     */
    @Override
    public void QueryComplete() 
    {
      if(!streamValid) return;
      try
      {
        // check to see if a fatal error happened
        if(this.data.getMessageStore().getFatalMessage() != null)
            addError(this.data.getMessageStore().getFatalMessage());
        else 
        {
          // Informational messages are added only when there is no fatal message; a fatal message
          // is added alone, as an error.
          String[] msgs = this.data.getMessageStore().getAllMessages();
          if(msgs != null) {
            for(int i = 0; i < msgs.length; i++) {
              userMessages.add(new UserMessage(UserMessageSeverity.INFORMATION, msgs[i]));
            }
          }
        }
        
        // The final status carries every message gathered so far, including errors from earlier
        // callbacks, along with the status that addError set.
        XMIIProtocol.writeFinalStatus(this.outStream, this.userMessages, this.finalStatus);
        flushStream();
      }
      catch(Exception x) {
        addError("Error writing final status.", x);      
      }

      // Cleared even when the write failed, so later callbacks send nothing more to the stream.
      this.streamValid = false;
    }

    protected void flushStream() throws Exception
    {
      // flush the buffered output stream
      this.outStream.flush();
    }
  
  @Override
  public void QueryError(String strError) 
  {
    // Records the message as an error and sets finalStatus to FAILED; it reaches the stream only
    // if QueryComplete runs afterwards.
    addError(strError);
  }

  @Override
  public void PrintByte(byte value) 
  {
    if(!streamValid) return;
    try{
      this.setNullColBit(false);
      this.rowData.add(new VariantData(value));
    }catch(Exception x){
      this.addError("Error adding byte data.", x);
    }
  }
  
  @Override
  public void PrintDouble(double value) 
  {
    if(!streamValid) return;
    try{
      setNullColBit(false);
      this.rowData.add(new VariantData(value));
    }catch(Exception x){
      this.addError("Error adding double data.", x);
    }
  }

  @Override
  public void PrintFloat(float value) 
  {
    if(!streamValid) return;
    try{
      setNullColBit(false);
      this.rowData.add(new VariantData(value));
    }catch(Exception x){
      addError("Error adding float data.", x);
    }
  }

  @Override
  public void PrintInteger(int value) 
  {
    if(!streamValid) return;
    try{
      setNullColBit(false);
      this.rowData.add(new VariantData(value));
    }catch(Exception x){
      addError("Error adding int data.", x);
    }
  }

  @Override
  public void PrintLong(long value) 
  {
    if(!streamValid) return;
    try{
      setNullColBit(false);
      this.rowData.add(new VariantData(value));
    }catch(Exception x){
      addError("Error adding long data.", x);
    }
  }

  @Override
  public void PrintString(String text) 
  {
    if(!streamValid) return;
    try{
      // A null string sets the column's null bit but still adds a VariantData, which keeps rowData
      // positions aligned with the bit indexes.
      setNullColBit(text == null);
      this.rowData.add(new VariantData(text));
    }catch(Exception x){
      addError("Error adding String data.", x);
    }
  }

  @Override
  public void PrintText(String text) 
  {
    if(!streamValid) return;
    try{
      setNullColBit(false);
      this.rowData.add(new VariantData(text));
    }catch(Exception x){
      addError("Error adding String data.", x);
    }
  }

  @Override
  public void PrintTimestamp(long value) 
  {
    if(!streamValid) return;
    try{
      setNullColBit(false);
      this.rowData.add(new VariantData(new Timestamp(value)));
    }catch(DataConversionException x){
      addError("Error adding timestamp value.", x);
    }catch(Exception x){
      addError("Error adding timestamp value.", x);
    }    
  }
 
  public void PrintNull() 
  {  
    if(!streamValid) return;
    try{
      setNullColBit(true);
      // An empty VariantData fills the slot so that later columns keep their positions.
      this.rowData.add(new VariantData());
    }catch(Exception x){
      addError("Error adding null value.", x);
    }    
  }

  /**
   * Each value-adding method calls this before adding its value, so currentColumn advances by one
   * per column.
   */
  private void setNullColBit(boolean isNull) 
  {
    // set the bit and increment the current column
    nullBitSet.set(currentColumn, isNull);
    currentColumn++;
  }

  private void addError(String error) {
    this.addError(error, null);    
  }

  private void addError(String error, Throwable x) 
  {
    // Any error, whether a plain message or an exception, marks the whole result as FAILED.
    this.finalStatus = FinalStatus.FAILED;
    
    if(x == null) {
      LOG.error(error);
      this.userMessages.add(new UserMessage(UserMessageSeverity.ERROR, error));
    }
    else{
      LOG.error(error, x);
      // The exception text is appended after the caller's text, for example "Error writing row
      // data. : " followed by x.getMessage().
      this.userMessages.add(new UserMessage(UserMessageSeverity.ERROR, error + " : " + x.getMessage()));      
    }
  }
  
  @Override
  public long getRowCount() 
  {
    return this.rowCount;
  }


  @Override
  public void PrintTimestamp(long value, TimeZone tz) 
  {
    if(!streamValid) return;
    try{
      setNullColBit(false);
      
      // shift the value by the zone offset, adding one hour during daylight time
      long TimeZoneOffset = tz.getRawOffset();

      if(tz.useDaylightTime())
      {
          if(tz.inDaylightTime(new Date(value)))
          TimeZoneOffset += 3600000L;
      }

      value = value + TimeZoneOffset;

      this.rowData.add(new VariantData(new Timestamp(value)));
      
    }catch(DataConversionException x){
      addError("Error adding timestamp value.", x);
    }catch(Exception x){
      addError("Error adding timestamp value.", x);
    }        
  }

  
}

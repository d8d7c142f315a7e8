/*
 * Encodes result models into a binary stream driven by marker bytes, and decodes such a stream
 * back into a model on a background daemon thread. The stream is a run of blocks, each starting
 * with a marker byte: an optional property block, zero or more table blocks, and a final status
 * block. A table block holds column metadata followed by rows, and each row is either fully
 * populated or preceded by a presence bitmask. The final status block holds user messages and a
 * status byte, and it ends decoding. Values are written with DataOutputStream primitives chosen by
 * their java.sql.Types code, and readValue reads the same widths that writeValue writes for
 * numeric and date types. Outgoing text passes through callEncoder while the static useEncoders
 * flag is set, and incoming text is decoded by parseXmlToGetDecodedString using a per-thread
 * DocumentBuilder.
 */
package com.sap.xmii.protocol;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.common.IllumWebUtil;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.system.MetaDataCollection;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.StringReader;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Implements both directions; instances hold no fields, and the static writers can also be called
 * directly to stream tables piece by piece.
 */
public class XMIIProtocol implements IProtocolDecoder, IProtocolEncoder
{
	/**
	 * Shared logger, used only for debug traces while reading table blocks.
	 */
	protected static final ConsoleLogger LOG = ConsoleLogger.getInstance();
	
	// Standard protocol markers
	
	public static final byte PROPERTY_BLOCK_BYTE = 0x01;
	
	/**
	 * Marker values overlap across block kinds: 0x01 is a property block, a standard property, a
	 * standard metadata entry, a standard row and a user message. A byte's meaning therefore
	 * depends only on where the reader is in the stream.
	 */
	public static final byte STANDARD_PROPERTY_BYTE = 0x01;
	public static final byte EXTENDED_PROPERTY_BYTE = 0x02;
	/**
	 * Subtypes that follow STANDARD_PROPERTY_BYTE; each is followed by an 8-byte long that
	 * readPropertyBlock hands to the property collection as the start or end date.
	 */
	public static final byte STARTDATE_PROPERTY_BYTE = 0x00;
	public static final byte ENDDATE_PROPERTY_BYTE = 0x01;
	
	/**
	 * Ends the property block; readPropertyBlock loops until it reads this byte.
	 */
	public static final byte PROPERTY_BLOCK_TERMINATION_BYTE = 0x00;
	
	
	// Table result block markers
	
	public static final byte TABLE_BLOCK_BYTE = 0x02;
	
	/**
	 * Entry kinds inside one column's metadata. A standard entry is followed by one of the META_*
	 * subtype bytes, an extended entry by a name, SQL type and value, and the termination byte
	 * ends the column.
	 */
	public static final byte STANDARD_META_BYTE = 0x01;
	public static final byte EXTENDED_META_BYTE = 0x02; // Extended includes properties
	public static final byte META_TERMINATION_BYTE = 0x00;
	/**
	 * Shares the value 0x00 with the termination byte, but it is only read after
	 * STANDARD_META_BYTE, so the two never collide.
	 */
	public static final byte META_DESCRIPTION_BYTE = 0x00;
	// Source column attribute. Used to carry the source column name from which the current column was derived.
	public static final byte META_SOURCE_BYTE = 0x01;
	// Minimal range attribute. Used to carry the minimum range value for a numeric column.
	public static final byte META_MINIMUM_BYTE = 0x02;
	// Maximum range attribute. Used to carry the maximum range value for a numeric column.
	public static final byte META_MAXIMUM_BYTE = 0x03;
	
	/**
	 * A standard row holds one value per column. A null row is followed by a presence bitmask of
	 * ceil(columns/8) bytes and then carries values only for the columns whose bit is set.
	 */
	public static final byte STANDARD_ROW_BYTE = 0x01;
	public static final byte NULL_ROW_BYTE = 0x02;
	
	/**
	 * Ends the row sequence of a table; for a table with no columns it is the only byte
	 * readTableBlock consumes after the count.
	 */
	public static final byte TABLE_BLOCK_TERMINATION_BYTE = 0x00;
	
	
	// Status/message block markers
	
	public static final byte FINAL_STATUS_BLOCK_BYTE = 0x00;
	
	/**
	 * Each user message is this byte, a severity byte and the message text as a UTF string.
	 */
	public static final byte USER_MESSAGE_BYTE = 0x01;
	
	/**
	 * Ends the message list; one status byte follows it, which populateResultModel reads with
	 * readUnsignedByte.
	 */
	public static final byte FINAL_STATUS_BLOCK_TERMINATION_BYTE = 0x00;

	
	// Query block marker
	
	public static final byte QUERY_BLOCK_BYTE = 0x00;
	
	
	/**
	 * Returns as soon as the reader thread is started, so the model is filled asynchronously.
	 * Callers learn of completion and failures through the model itself, where read errors become
	 * an ERROR user message and a FAILED status.
	 */
	@Override
	public void decode(DataInputStream protocolStream, DataModel model) throws ProtocolException
	{
		if (protocolStream == null)
		{
			throw new ProtocolException("Protocol Stream can not be null.");
		}
		
		if (model == null)
		{
			throw new ProtocolException("Data Model can not be null.");
		}
		
		ReaderThread readThread = new ReaderThread(protocolStream, model);
		
		// A daemon thread does not keep the JVM alive if the stream never delivers its final
		// status block.
		if(!readThread.isDaemon()) {
			readThread.setDaemon(true);
		}	
		
		readThread.start();
	}

	/**
	 * Writes synchronously on the caller's thread; ResultModel and QueryModel are the only
	 * accepted models, and anything else raises ProtocolException.
	 */
	@Override
	public void encode(DataOutputStream protocolStream, DataModel model) throws ProtocolException
	{
		if (protocolStream == null)
		{
			throw new ProtocolException("Protocol Stream can not be null.");
		}
		
		if (model == null)
		{
			throw new ProtocolException("Data Model can not be null.");
		}
		
		if (model instanceof ResultModel)
		{
			encodeResultModel(protocolStream, (ResultModel)model);
		}
		else if (model instanceof QueryModel)
		{
			encodeQueryModel(protocolStream, (QueryModel)model);
		}
		else
		{
			throw new ProtocolException("Unsupported Data Model.");
		}
	}
	
	/**
	 * Emits blocks in the order the reader expects: the property block only if there is at least
	 * one property, then each table in index order, then the final status block, which the reader
	 * treats as the end of the stream.
	 */
	private void encodeResultModel(DataOutputStream stream, ResultModel model) throws ProtocolException
	{
		if (model.getProperties().size() > 0)
		{
			writeProperties(stream, model.getProperties());
		}
		
		int totalTables = model.getTableCount();
		
		if (totalTables > 0)
		{
			for (int tableCount = 0; tableCount < totalTables; tableCount++)
			{
				Table table = model.getTable(tableCount);
				
				writeTable(stream, table);
			}
		}
		
		writeFinalStatus(stream, model.getUserMessages(), model.getStatus());
	}
	
	private void encodeQueryModel(DataOutputStream stream, QueryModel model) throws ProtocolException
	{
	}
	
	/**
	 * Copies the header's serialized bytes as they are, with no marker byte added here;
	 * IOException is wrapped in ProtocolException like the other writers.
	 */
	public static void writeHeader(DataOutputStream stream, Header header) throws ProtocolException
	{
		try
		{
			stream.write(header.toByteArray());
		}
		catch (IOException x)
		{
			throw new ProtocolException(x);
		}
	}
	
	
	/**
	 * The bytes come entirely from PropertyCollection.toByteArray; conversion failures from
	 * property values surface as ProtocolException.
	 */
	public static void writeProperties(DataOutputStream stream, PropertyCollection properties) throws ProtocolException
	{
		try
		{
			stream.write(properties.toByteArray());
		}
		catch (IOException x)
		{
			throw new ProtocolException(x);
		}
		catch (DataConversionException x)
		{
			throw new ProtocolException(x);
		}
	}
	
	/**
	 * Writes the column count as a 4-byte int. Then, for each column, it writes the encoded name,
	 * the SQL type int and the attribute byte, followed by tagged entries that readTableBlock
	 * parses until META_TERMINATION_BYTE.
	 */
	public static void writeMetadata(DataOutputStream stream, MetaData[] metaData) throws ProtocolException
	{
		try
		{
			stream.writeInt(metaData.length);
			
			for(MetaData md : metaData)
			{
				stream.writeUTF(callEncoder(md.getColumnName()));
				stream.writeInt(md.getSQLDataType());
				stream.writeByte(md.getAttribute());
				
				
				String description = md.getColumnDescription();
				
				// Description and source column are emitted only when non-empty; when they are
				// absent, the reader leaves them at whatever MetaData holds by default.
				if (description != null && description.length() > 0)
				{
					stream.writeByte(XMIIProtocol.STANDARD_META_BYTE);
					stream.writeByte(XMIIProtocol.META_DESCRIPTION_BYTE);
					stream.writeUTF(callEncoder(description));
				}
				
				String sourceColumn = md.getSourceColumn();
				
				if (sourceColumn != null && sourceColumn.length() > 0)
				{
					stream.writeByte(XMIIProtocol.STANDARD_META_BYTE);
					stream.writeByte(XMIIProtocol.META_SOURCE_BYTE);
					stream.writeUTF(callEncoder(sourceColumn));
				}
				
				// Minimum and maximum are always written, as 8-byte doubles, even for non-numeric
				// columns.
				stream.writeByte(XMIIProtocol.STANDARD_META_BYTE);
				stream.writeByte(XMIIProtocol.META_MINIMUM_BYTE);
				stream.writeDouble(md.getMinRange());
				
				stream.writeByte(XMIIProtocol.STANDARD_META_BYTE);
				stream.writeByte(XMIIProtocol.META_MAXIMUM_BYTE);
				stream.writeDouble(md.getMaxRange());
				
				try
				{
					// Each column property is written as EXTENDED_META_BYTE, the name, the SQL
					// type of the value and the value in writeValue's format, which readValue
					// decodes using that same SQL type.
					for (Property prop : md.getProperties().values())
					{
						stream.writeByte(XMIIProtocol.EXTENDED_META_BYTE);
						stream.writeUTF(callEncoder(prop.getName()));
						stream.writeInt(prop.getValue().getType().getSqlType());
						writeValue(stream, prop.getValue());
					}
					
					stream.writeByte(XMIIProtocol.META_TERMINATION_BYTE);
				}
				catch (IOException e)
				{
					// Failures while writing the column properties are ignored
				}
			}
		}
		catch (IOException x)
		{
			throw new ProtocolException(x);
		}
	}
	
	/**
	 * Opens a table block; writeTable pairs it with writeTableEnd.
	 */
	public static void writeTableBegin(DataOutputStream stream) throws ProtocolException
	{
		try
		{
			stream.writeByte(XMIIProtocol.TABLE_BLOCK_BYTE);
		}
		catch (IOException x)
		{
			throw new ProtocolException(x);
		}
	}
	
	public static void writeTableEnd(DataOutputStream stream) throws ProtocolException
	{
		try
		{
			stream.writeByte(XMIIProtocol.TABLE_BLOCK_TERMINATION_BYTE);
		}
		catch (IOException x)
		{
			throw new ProtocolException(x);
		}
	}
	
	/**
	 * nullBitSet must have bit i set when column i is null. An empty set selects the compact
	 * standard row; otherwise the set is flipped in place into a presence mask, which changes the
	 * caller's BitSet. Example: 10 columns with columns 0 and 9 null gives {0,9}, which flips to
	 * {1..8} and is written as bytes 0xFE and 0x01.
	 */
	public static void writeTableRow(DataOutputStream stream, List<VariantData> rowData, BitSet nullBitSet) throws ProtocolException {
		try
		{
			if (nullBitSet.isEmpty())
			{
				stream.writeByte(XMIIProtocol.STANDARD_ROW_BYTE);
		
			}
			else
			{
				nullBitSet.flip(0, rowData.size());
				
				stream.writeByte(XMIIProtocol.NULL_ROW_BYTE);
				
				byte[] nullArray = convertBitSetToByteArray(nullBitSet, rowData.size());
				
				for (int byteCount = 0; byteCount < nullArray.length; byteCount ++)
				{
					stream.writeByte(nullArray[byteCount]);
				}
			}
			
			// Only non-null values are written, in column order; the reader uses the mask to know
			// which columns to read and fills the rest with typed empty values.
			for (int colCount = 0; colCount < rowData.size(); colCount++)
			{
				// Null values are not written; the row mask marks them
				if (rowData != null && !rowData.get(colCount).isNull()) {
					writeValue(stream, rowData.get(colCount));
				}
			}
		}
		catch (IOException x)
		{
			throw new ProtocolException(x);
		}
	}
	
	/**
	 * Overloaded writeTableRow method which only
	 * requires the rowData list and then creates the null bitSet.
	 * */
	public static void writeTableRow(DataOutputStream stream, ArrayList<VariantData> rowData) throws ProtocolException
	{
		// Sets a bit for each column whose value reports isNull, which decides between a standard
		// row and a null row.
		BitSet bitSet = new BitSet(rowData.size());
		
		for (int colCount = 0; colCount < rowData.size(); colCount++)
		{
			bitSet.set(colCount, rowData.get(colCount).isNull());
		}
		
		writeTableRow(stream, rowData, bitSet);
	}
	
	/**
	 * Packs bits least-significant first into ceil(size/8) bytes, with bit i landing in byte i/8
	 * at position i%8. Example: bits {1,3,8} with size 10 give bytes 10 and 1. Bits past the last
	 * byte are ignored, and a size of 0 returns an empty array.
	 */
	public static byte[] convertBitSetToByteArray(BitSet bitSet, int size) {
		int byteArrayLength = (int)Math.ceil(size/8.0);
		
		byte[] bytes = new byte[byteArrayLength];
		
		for (int byteCount = 0; byteCount < byteArrayLength; byteCount++)
		{
			bytes[byteCount] = 0;
		}
		
		if (bitSet.isEmpty())
		{
			return bytes;
		}
		
		for (int byteCount = 0; byteCount < byteArrayLength; byteCount++)
		{
			BitSet subSet = bitSet.get(byteCount * 8, (byteCount + 1)*8);
			
			for (int bitCount = 0; bitCount < 8; bitCount++)
			{
				if (subSet.get(bitCount))
				{
					// Adding 128 for bit 7 narrows back to a byte through the compound assignment,
					// so a byte with all eight bits set ends as -1, the bit pattern 0xFF.
					bytes[byteCount] += Math.pow(2, bitCount);
				}
			}
		}
		
		return bytes;
	} 
	
	/**
	 * Writes the begin marker, the metadata and each row reached by the table's firstRow/nextRow
	 * cursor. The finally block writes the termination byte even when metadata or a row fails,
	 * though the exception still propagates.
	 */
	public static void writeTable(DataOutputStream stream, Table table) throws ProtocolException
	{
		writeTableBegin(stream);
		
		try
		{
			writeMetadata(stream, table.getMetaData().getMetaDataArray());
			
			if (table.firstRow())
			{
				do
				{
					writeTableRow(stream, table.getRowData());
					
				} while (table.nextRow());
			}
		}
		finally
		{
			writeTableEnd(stream);
			
		}
	}

	/**
	 * A null message list writes no messages. After the messages come the termination byte and the
	 * status byte, both of which the reader needs before it stops.
	 */
	public static void writeFinalStatus(DataOutputStream stream, List<UserMessage> userMessages, FinalStatus status) throws ProtocolException
	{
		try
		{
			stream.writeByte(XMIIProtocol.FINAL_STATUS_BLOCK_BYTE);
			
			if (userMessages != null)
			{
				for (UserMessage userMessage : userMessages)
				{
					stream.writeByte(XMIIProtocol.USER_MESSAGE_BYTE);
					stream.writeByte(UserMessageSeverity.toInt(userMessage.getSeverity()));
					stream.writeUTF(callEncoder(userMessage.getText()));
				}				
			}
			
			stream.writeByte(XMIIProtocol.FINAL_STATUS_BLOCK_TERMINATION_BYTE);
			stream.writeByte(FinalStatus.toInt(status));
		}
		catch (IOException x)
		{
			throw new ProtocolException(x);
		}
	}
	
	/**
	 * Chooses the wire width from the value's SQL type. The integer and boolean group takes a
	 * 4-byte int, BIGINT and the date, time and timestamp types take an 8-byte long (dates as
	 * epoch milliseconds), DECIMAL/DOUBLE/NUMERIC take an 8-byte double, FLOAT/REAL take a 4-byte
	 * float, and everything else is sent as text.
	 */
	public static void writeValue(DataOutputStream stream, VariantData value) throws ProtocolException
	{
		try
		{
			switch (value.getType().getSqlType())
			{
				case Types.INTEGER:
				case Types.SMALLINT:
				case Types.TINYINT:
				case Types.BIT:
				case Types.BOOLEAN:
					stream.writeInt(value.intValue());
					break;
				case Types.BIGINT:
					stream.writeLong(value.longValue());
					break;
				case Types.DECIMAL:
				case Types.DOUBLE:
				case Types.NUMERIC:
					stream.writeDouble(value.doubleValue());
					break;
				case Types.FLOAT:
				case Types.REAL:
					stream.writeFloat(value.floatValue());
					break;
				case Types.DATE:				
				case Types.TIMESTAMP:
				case Types.TIME:
					stream.writeLong(value.calendarValue().getTimeInMillis());
					break;
				default:
					// Default is to treat the value as a string
					
					if (!value.isNull())
					{
						String txt = value.stringValue();
						
						// Apply any new encoding
						String encodedText = callEncoder(txt);
						
						// Short text uses the 2-byte length prefix of writeUTF. Longer text sends
						// 0xFFFF as the length, then a 4-byte byte count and the raw UTF-8 bytes;
						// readValue recognises this form for CHAR, VARCHAR and LONGVARCHAR
						// columns.
						if (encodedText.length() < 65535)
						{
							stream.writeUTF(encodedText);
						}
						else
						{
							stream.writeShort(-1);
							
							byte[] bytes = encodedText.getBytes("UTF-8");
							stream.writeInt(bytes.length);
							stream.write(bytes);
						}
					}
					else
					{
						stream.writeUTF("");
					}
									
					break;
			}
		}
		catch (IOException x)
		{
			throw new ProtocolException(x);
		}
		catch (DataConversionException x)
		{
			throw new ProtocolException(x);
		}
	}
	
	/**
	 * Reads the stream up to the final status block while it runs, so the caller should not read
	 * from the same stream meanwhile. For models other than ResultModel and QueryModel, run
	 * returns without reading.
	 */
	private class ReaderThread extends Thread
	{
		private DataInputStream stream;
		
		private DataModel model;
		
		public ReaderThread(DataInputStream stream, DataModel model)
		{
			this.stream = stream;
			this.model = model;
		}
		
		public void run()
		{
			if (model instanceof ResultModel)
			{
				populateResultModel();
			}
			else if (model instanceof QueryModel)
			{
				populateQueryModel();
			}
		}
		
		/**
		 * Dispatches on one block marker at a time until the final status block. Any Exception,
		 * including ProtocolException for unknown markers, ends decoding with an ERROR message,
		 * FAILED status and a call to finished().
		 */
		private void populateResultModel()
		{
			ResultModel resultModel = (ResultModel)model;
			
			try
			{
				boolean finished = false;
				boolean finishedProperties = false;
				
				while (!finished)
				{
					byte blockType = stream.readByte();
					
					switch (blockType)
					{
						case XMIIProtocol.PROPERTY_BLOCK_BYTE:
							resultModel.setProperties(readPropertyBlock());
							finishedProperties = true;
							break;
						case XMIIProtocol.TABLE_BLOCK_BYTE:
							readTableBlock(resultModel);
							break;
						// Tables are marked finished before the messages and the status byte are
						// read; reaching this block ends the loop.
						case XMIIProtocol.FINAL_STATUS_BLOCK_BYTE:
							resultModel.finishedTables();
							List<UserMessage> userMessages = readFinalStatusBlock();
							resultModel.setUserMessages(userMessages);
							int status = stream.readUnsignedByte();
							resultModel.setStatus(FinalStatus.valueOf(status));
							finished = true;
							break;
						default:
							throw new ProtocolException("Invalid block type: " + blockType);
					}
					
					// finishedProperties() is signalled once, right after the first block, when
					// that block is a table or status block. A leading property block sets the
					// flag itself, so the call is skipped in that case.
					if (!finishedProperties)
					{
						finishedProperties = true;
						resultModel.finishedProperties();
					}
				}
			}
			catch (EOFException x)
			{
				// An EOF means the stream ended before the final status block. It is caught ahead
				// of IOException, which it extends, so that it gets its own message.
				resultModel.addUserMessage(new UserMessage(UserMessageSeverity.ERROR, "Incomplete stream: " + x.getMessage()));
				resultModel.setStatus(FinalStatus.FAILED);
				resultModel.finished();
			}
			catch (IOException x)
			{
				resultModel.addUserMessage(new UserMessage(UserMessageSeverity.ERROR, "Stream IO error: " + x.getMessage()));
				resultModel.setStatus(FinalStatus.FAILED);
				resultModel.finished();
			}
			catch (Exception x)
			{
				resultModel.addUserMessage(new UserMessage(UserMessageSeverity.ERROR, "Unknown stream error: " + x.getMessage()));
				resultModel.setStatus(FinalStatus.FAILED);
				resultModel.finished();
			}
		}	

		private void populateQueryModel()
		{
			try
			{
				stream.readByte();
			}
			catch (EOFException x)
			{
				// Do nothing
			}
			catch (IOException x)
			{
				// Do nothing
			}
			catch (Exception x)
			{
				// Do nothing
			}
		}
		
		/**
		 * Runs after PROPERTY_BLOCK_BYTE has been consumed and reads tagged entries until the
		 * termination byte. An unknown flag or standard subtype aborts the whole block with
		 * ProtocolException, which populateResultModel turns into a FAILED result.
		 */
		private PropertyCollection readPropertyBlock() throws ProtocolException
		{
			try
			{
				PropertyCollection properties = new PropertyCollection();

				byte propFlag;

				do
				{
					propFlag = stream.readByte();

					switch(propFlag)
					{
						case XMIIProtocol.PROPERTY_BLOCK_TERMINATION_BYTE:
							break;

						case XMIIProtocol.STANDARD_PROPERTY_BYTE:
							// Next byte is property type
							byte propType = stream.readByte();

							switch(propType)
							{
								case XMIIProtocol.STARTDATE_PROPERTY_BYTE:

									long startDateValue = stream.readLong();
									properties.setStartDateProperty(startDateValue);
									break;

								case XMIIProtocol.ENDDATE_PROPERTY_BYTE:

									long endDateValue = stream.readLong();
									properties.setEndDateProperty(endDateValue);

									break;
								default:
									throw new ProtocolException("Unknown standard property: " + propType);
							}
						break;

						case XMIIProtocol.EXTENDED_PROPERTY_BYTE:
							// Extended property names are taken as read, without XML decoding, and
							// the value is decoded by readValue using the SQL type that precedes
							// it.
							String propName = stream.readUTF();

							int sqlType = stream.readInt();
	

							properties.put(propName, new Property(propName, readValue(sqlType)));
					
						break;

						default:
							throw new ProtocolException("Unknown property definition: " + propFlag);
						
					}
				}
				while (propFlag != XMIIProtocol.PROPERTY_BLOCK_TERMINATION_BYTE);

				return properties;

			}
			catch (IOException x)
			{
				throw new ProtocolException(x);
			}
			catch (DataConversionException x)
			{
				throw new ProtocolException(x);
			}
			catch (Exception x)
			{
				throw new ProtocolException(x);
			}
		}
		
		/**
		 * Runs after TABLE_BLOCK_BYTE and reads the column count, then builds the
		 * MetaDataCollection. It adds the Table to the model before its rows are read, then
		 * appends rows until TABLE_BLOCK_TERMINATION_BYTE and calls finishedReading.
		 */
		private void readTableBlock(ResultModel model) throws ProtocolException
		{
			if (LOG.isDebugEnabled()) LOG.debug("Reading binary table block from stream...");
			
			try
			{
				int columnCount = stream.readInt();
				if (LOG.isDebugEnabled()) LOG.debug("Column Count: " + columnCount);
				
				if (columnCount > 0)
				{
					MetaDataCollection metadataCollection = new MetaDataCollection();
					
					/** loop build metadata for specified number of columns */
					
					for (int currentColumn = 0; currentColumn < columnCount; currentColumn++)
					{
						MetaData metadata = new MetaData();

						// Names, descriptions and source columns pass through
						// parseXmlToGetDecodedString, the counterpart of callEncoder on the
						// writing side.
						metadata.setColumnName(parseXmlToGetDecodedString(stream.readUTF()));
						metadata.setSQLDataType(stream.readInt());
						metadata.setAttribute(stream.readByte());
						
						// The first tag is read in the loop header and each later one at the
						// loop's end, so a column with no entries costs just the termination byte.
						for (byte metadataByte = stream.readByte(); metadataByte != META_TERMINATION_BYTE;)
						{
							switch(metadataByte)
							{
								case XMIIProtocol.STANDARD_META_BYTE:
									byte metaType = stream.readByte();

									switch (metaType)
									{
										case META_DESCRIPTION_BYTE:
											metadata.setColumnDescription(parseXmlToGetDecodedString(stream.readUTF()));
										break;
										case META_SOURCE_BYTE:
											metadata.setSourceColumn(parseXmlToGetDecodedString(stream.readUTF()));
										break;
										case META_MINIMUM_BYTE:
											metadata.setMinRange(stream.readDouble());
										break;
										case META_MAXIMUM_BYTE:
											metadata.setMaxRange(stream.readDouble());
										break;
										default:
											throw new ProtocolException("Metadata type is not supported:  " + metaType);
									}
								break;
								case XMIIProtocol.EXTENDED_META_BYTE:
									String name = stream.readUTF();
									int sqlType = stream.readInt();
									metadata.addProperty(name, new Property(name, readValue(sqlType)));
									break;
								default:
									throw new ProtocolException("Unknown Metadata type:  " + metadataByte);
							}
							metadataByte = stream.readByte();
							
						}
						
						if (LOG.isDebug()) LOG.debug("Column: " + metadata.toString());

						metadataCollection.addMetaData(metadata);
					}
					
					Table table = new Table(metadataCollection);
					model.addTable(table);
					
					byte rowTypeByte = stream.readByte();
					
					while (rowTypeByte != XMIIProtocol.TABLE_BLOCK_TERMINATION_BYTE)
					{
						ArrayList<VariantData> row = new ArrayList<VariantData>();
						
						int metaDataCount = table.getMetaData().getCount();
						
						switch (rowTypeByte)
						{
							case XMIIProtocol.STANDARD_ROW_BYTE:
							{
								if (LOG.isDebug())  LOG.debug("Row: STANDARD_ROW_BYTE");

								for (int columnIndex = 0; columnIndex < metaDataCount; columnIndex++)
								{
									row.add(readValue(table.getMetaData().get(columnIndex).getSQLDataType()));
								}
								table.addRow(row);
								break;
							}
							// Row has one or more NULL entries
							case XMIIProtocol.NULL_ROW_BYTE:
							{
								if (LOG.isDebug())  LOG.debug("Row: NULL_ROW_BYTE");
								
								// The mask length is ceil(columnCount/8). For 10 columns, 10/8 = 1
								// plus 1 for the remainder gives 2 bytes, matching
								// convertBitSetToByteArray.
								int byteCount = columnCount/8;
								
								if (columnCount%8 > 0)
								{
										byteCount++;
								}
										
								byte[] byteMask = new byte[byteCount];
								
								stream.readFully(byteMask);
								
								byte bitMask = 0;
								
								int byteMaskCount = -1;
								
								for (int columnIndex = 0; columnIndex < metaDataCount; columnIndex++)
								{
									// Every eighth column moves to the next mask byte, so column 9
									// uses byte 1 shifted right by 9 - 8 = 1.
									if (columnIndex%8 == 0)
									{
										byteMaskCount++;
										bitMask = byteMask[byteMaskCount];
									}
									// A set bit means the value is present on the stream. Sign
									// extension of a negative mask byte does not matter, because
									// only bit 0 is kept after a shift of at most 7.
									if (((1 & (bitMask >> (columnIndex - (8*byteMaskCount)))) == 1))
									{
										row.add(readValue(table.getMetaData().get(columnIndex).getSQLDataType()));
									}
									else
									{
										// An absent value becomes an empty VariantData of the
										// matching type, so the row still has one entry per
										// column.
										VariantDataTypes type = determineProtocolDataType(table.getMetaData().get(columnIndex).getSQLDataType());
										row.add(new VariantData(type));
									}
								}
								
								table.addRow(row);
								break;
							}
							default:
								throw new ProtocolException("Unknown row type: " + rowTypeByte);
						}
						
						rowTypeByte = stream.readByte();
					}

					table.finishedReading();
				}
				else
				{
					// Consume the 0 byte to indicate end. of block

					stream.readByte();
				}
				
			}
			catch (IOException x)
			{
				throw new ProtocolException(x);
			}
			catch (Exception x)
			{
				throw new ProtocolException(x);
			}
		}
		
		/**
		 * Collects messages until the termination byte and leaves the stream on the status byte,
		 * which populateResultModel reads next. Severity is read unsigned (0 to 255) and mapped
		 * with UserMessageSeverity.valueOf.
		 */
		private ArrayList<UserMessage> readFinalStatusBlock() throws ProtocolException
		{
			try
			{
				ArrayList<UserMessage> userMessages = new ArrayList<UserMessage>();
				
				byte messageByte = stream.readByte();
				
				while (messageByte != XMIIProtocol.FINAL_STATUS_BLOCK_TERMINATION_BYTE)
				{
					switch (messageByte)
					{
					case XMIIProtocol.USER_MESSAGE_BYTE:
						int severity = stream.readUnsignedByte();
						String text = parseXmlToGetDecodedString(stream.readUTF());
						userMessages.add(new UserMessage(UserMessageSeverity.valueOf(severity), text));
						// The next tag is read only inside the known case; an unknown tag throws
						// before the loop repeats.
						messageByte = stream.readByte();
						break;
					default:
						throw new ProtocolException("Unknown user message type: " + messageByte);
					}
				}
				
				return userMessages;
			}
			catch (Exception x)
			{
				throw new ProtocolException(x);
			}
		}
		
		/**
		 * Reads one value in the width writeValue used for the same SQL type; any failure,
		 * including EOF, is wrapped in ProtocolException.
		 */
		private VariantData readValue(int sqlType) throws ProtocolException
		{
			VariantData returnValue = null;

			try
			{
				switch(sqlType)
				{
				case Types.BIGINT:
					returnValue = new VariantData(stream.readLong());
					break;
					
				case Types.BIT:
				case Types.INTEGER:
				case Types.TINYINT:
				case Types.SMALLINT:
				case Types.BOOLEAN:
					returnValue = new VariantData(stream.readInt());
					break;

				case Types.DECIMAL:
				case Types.DOUBLE:
				case Types.NUMERIC:
					returnValue = new VariantData(stream.readDouble());
					break;

				case Types.FLOAT:
				case Types.REAL:
					returnValue = new VariantData(stream.readFloat());
					break;

				case Types.CHAR:
				case Types.VARCHAR:
				case Types.LONGVARCHAR:
				{
					// readUnsignedShort yields 0 to 65535, and the cast to short turns 65535 into
					// -1, the marker for a following 4-byte length.
					int len = stream.readUnsignedShort();
					
					short flag = (short)len;
					
					// Extended String Length
					if (flag == -1)
					{
						len = stream.readInt();
					}

					if (len < 0)
					{
						throw new ProtocolException("Invalid string length: " + len);
					}

					int read = 0;
					StringBuilder builder = new StringBuilder();
					// Buffer grows only as the data actually arrives on the stream
					ByteArrayOutputStream bytes = new ByteArrayOutputStream(Math.min(len, 8192));
	
					// The copy buffer is capped at 8192 bytes, and reads loop until len bytes
					// arrive, since read may return fewer bytes than asked. Example: len 20000
					// reads chunks of 8192, 8192 and 3616; a stream that ends early raises
					// EOFException.
					byte[] copy = new byte[Math.min(len, 8192)];

					while (read < len)
					{
						int tobeRead = Math.min(copy.length, len - read);
	
						int actualRead = stream.read(copy, 0, tobeRead);

						if (actualRead < 0)
						{
							throw new EOFException();
						}
	
						bytes.write(copy, 0, actualRead);
	
						read += actualRead;
					}
	
					// These bytes are standard UTF-8, not the modified UTF-8 of readUTF, so they
					// are decoded with new String and then XML-decoded like other text.
					builder.append(new String(bytes.toByteArray(), 0, read, "UTF-8"));
	
					String decodedValue = parseXmlToGetDecodedString(builder.toString());
	
					returnValue = new VariantData(decodedValue);
				}
				break;

				case Types.TIMESTAMP:
				{
					long time = stream.readLong();
					
					// null date should not be cast as year 1970 (that is, zero time value)
					if(time == Long.MIN_VALUE) {
						// The null marker yields an empty CALENDAR value, the same type
						// determineProtocolDataType gives null date columns in a null row.
						returnValue = new VariantData(VariantDataTypes.CALENDAR);
					} else {
						returnValue = new VariantData(new Timestamp(time));
					}
				}
				break;				
							
				case Types.TIME:
				{
					long time = stream.readLong();
					
					// null date should not be cast as year 1970 (that is, zero time value)
					if(time == Long.MIN_VALUE) {
						returnValue = new VariantData(VariantDataTypes.CALENDAR);
					} else {
						returnValue = new VariantData(new Time(time));
					}
				}
				break;
						
				case Types.DATE:
				{
					long time = stream.readLong();
					
					// null date should not be cast as year 1970 (that is, zero time value)
					if(time == Long.MIN_VALUE) {
						returnValue = new VariantData(VariantDataTypes.CALENDAR);
					} else {
						returnValue = new VariantData(new Date(time));
					}
				}
				break;
				
				default:
				{
					// Default is to treat the value as a string
					
					String parsedValue = parseXmlToGetDecodedString(stream.readUTF());
					
					// All other SQL types are read with readUTF, so they accept only the form with
					// a 2-byte length.
					returnValue = new VariantData(parsedValue);
				}
				}
			}
			catch (Exception x)
			{
				throw new ProtocolException(x);
			}

			return returnValue;
		}
	}
	
	/**
	 * Wraps the text in a Root element, parses it and returns the value of the first child node,
	 * so entity references such as &amp; come back as their characters. Empty input yields an
	 * empty string because Root then has no child. Input that fails to parse is returned
	 * unchanged, because the error handler rethrows parse errors as SAXException.
	 */
	public static String parseXmlToGetDecodedString(String builder) throws ParserConfigurationException, IOException
	{
		StringBuilder sbEncodedValue = new StringBuilder(builder.length() + 16);
		
		sbEncodedValue.append("<Root>").append(builder).append("</Root>");
				
		String encodedValue = sbEncodedValue.toString();

		String decodedValue = "";

		try {
			// Each thread gets its own builder, reset before use, because a DocumentBuilder must
			// not be shared between concurrent parses.
			DocumentBuilder docBuilder = getDocBuilder();

			StringReader sReader = new StringReader(encodedValue);

			Document doc = docBuilder.parse(new InputSource(sReader));
	
			Node childNode = doc.getDocumentElement().getChildNodes().item(0);
		
			sReader.close();
	
			if(childNode != null) {
				decodedValue = childNode.getNodeValue();
			}
		}
		catch (SAXException rex) {
			// Text that is not well-formed XML is returned unchanged
			decodedValue = builder.toString();
		}

		return decodedValue;
	}
	
	/**
	 * Maps SQL types to the VariantData type that readValue produces for them, with the same
	 * grouping; it types the empty values for absent columns in null rows.
	 */
	public static VariantDataTypes determineProtocolDataType(int sqlType)
	{
		switch(sqlType)
		{
		case Types.BIGINT:
			return VariantDataTypes.LONG;
			
		case Types.BIT:
		case Types.TINYINT:
		case Types.INTEGER:
		case Types.SMALLINT:
		case Types.BOOLEAN:
			return VariantDataTypes.INTEGER;

		case Types.DECIMAL:
		case Types.NUMERIC:
		case Types.DOUBLE:
			return VariantDataTypes.DOUBLE;

		case Types.FLOAT:
		case Types.REAL:
			return VariantDataTypes.FLOAT;
		
		case Types.DATE:
			return VariantDataTypes.CALENDAR;

		case Types.TIMESTAMP:
			return VariantDataTypes.CALENDAR;

		case Types.TIME:
			return VariantDataTypes.CALENDAR;
			
		default:
			return VariantDataTypes.STRING;
		}
	}
	
	/**
	 * Process-wide switch that callEncoder reads on every write. Changing it affects all threads
	 * and all later encodes, while decoding always applies the XML decoding.
	 */
	private static boolean useEncoders = true;
	
	public static void setUseEncoders(boolean val)
	{
		useEncoders = val;
	}
	
	public static boolean shouldUseEncoders()
	{
		return useEncoders;
	}
	
	/**
	 * Applied to column names, descriptions, source columns, property names, message text and
	 * string values before they are written.
	 */
	private static String callEncoder(String str)
	{
		if (useEncoders)
		{	
			return IllumWebUtil.sapEncodeXML(str);
		}
		
		return str;
	}
	
	/**
	 * Returns this thread's builder, or null if no factory could create one; reset clears state
	 * left by the previous parse on this thread.
	 */
	private static DocumentBuilder getDocBuilder() throws ParserConfigurationException
	{
		DocumentBuilder builder = null;

		builder = builderLocal.get();
		if (builder != null)
			builder.reset(); // reset this builder for current parse
		return builder;
	}

	/**
	 * Shared across threads: once the first factory fails in any thread, later threads skip it and
	 * go straight to the fallbacks.
	 */
	private static boolean USE_XALAN = true;

	/**
	 * Creates one builder per thread on first use, trying a named factory class, then the JDK's
	 * internal one, then the default lookup. Each attempt enables secure processing and turns off
	 * external entities, XInclude and entity-reference expansion before building.
	 */
	private static final ThreadLocal<DocumentBuilder> builderLocal = new ThreadLocal<DocumentBuilder>() {
		protected DocumentBuilder initialValue()
		{
			DocumentBuilder builder = null;
			if (USE_XALAN) {
				try {
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance(
							"org.apache.xerces.jaxp.DocumentBuilderFactoryImpl", getClass().getClassLoader());
									
					dbf.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
					dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					dbf.setXIncludeAware(false);
					dbf.setExpandEntityReferences(false);
					builder = dbf.newDocumentBuilder();
				} catch (Throwable exc) {
					USE_XALAN = false; /* no need to try the following every time we're called */
				}
			}
			if (builder == null) {
				try {
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance(
							"com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl", getClass().getClassLoader());

					dbf.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
					dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					dbf.setXIncludeAware(false);
					dbf.setExpandEntityReferences(false);
					builder = dbf.newDocumentBuilder();
				} catch (ParserConfigurationException exc) {
				}
			}
			if (builder == null) {
				try {
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

					dbf.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
					dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					dbf.setXIncludeAware(false);
					dbf.setExpandEntityReferences(false);
					builder = dbf.newDocumentBuilder();
				} catch (ParserConfigurationException exc) {
				}
			}
			if (builder != null) {
				// Warnings are ignored, but errors and fatal errors are rethrown, so parse fails
				// with SAXException and parseXmlToGetDecodedString falls back to the raw text.
				builder.setErrorHandler(new ErrorHandler() {

					@Override
					public void warning(SAXParseException exception) throws SAXException {
					}

					@Override
					public void fatalError(SAXParseException exception) throws SAXException {
						throw exception;
					}

					@Override
					public void error(SAXParseException exception) throws SAXException {
						throw exception;
					}
					
				});
			}

			return builder;
		}
	};

}

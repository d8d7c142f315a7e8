/*
 * Builder placed between a running query and the caller's own builder. Each overridden event is
 * first written by the BinaryBuilder base into a byte buffer and then passed on unchanged to the
 * builder that was on the QueryData when this consumer was made. CacheCatalog.save runs the query
 * through it, so a single pass both answers the caller and fills the buffer that is stored as the
 * cache entry. The caller creates the buffer and closes it.
 */
package com.sap.xmii.Illuminator.services.queryCaching;

import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.builder.BinaryBuilder;
import com.sap.xmii.Illuminator.tools.builder.IBuilder;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public class CacheConsumer extends BinaryBuilder {
	/**
	 * Taken from data.getBuilder() in the constructor, so it must be built while the caller's
	 * builder is still on the QueryData.
	 */
	private IBuilder targetBuilder;
	/**
	 * The same buffer handed to the base class, kept so getResult can read what the base has
	 * written.
	 */
	private ByteArrayOutputStream stream;

	public CacheConsumer(QueryData data, ByteArrayOutputStream stream) {
		super(data, stream);
		this.targetBuilder = data.getBuilder();
		this.stream = stream;
		// These flags apply only to the base's copy in the buffer. targetBuilder keeps its own
		// settings.
		setCacheable(true);
		setAdjustTimezone(false);
	}

	/**
	 * Returns the contents of this cache entry
	 * @return
	 */
	public String getResult() throws UnsupportedEncodingException {
		// Decodes the whole buffer as UTF-8. It gives an empty string if no event has been written
		// yet.
		return stream.toString("UTF8");
	}

	/**
	 * @see com.sap.xmii.Illuminator.tools.builder.IBuilder#QueryBegin()
	 */
	public void QueryBegin() {
		// The base comes first and the target second, the same order in every forwarding method.
		// If the base throws, the target never sees that event.
		super.QueryBegin();
		targetBuilder.QueryBegin();
	}

	/**
	 * @see com.sap.xmii.Illuminator.tools.builder.IBuilder#DataBegin()
	 */
	public void DataBegin() {
		super.DataBegin();
		targetBuilder.DataBegin();
	}

	/**
	 * @see com.sap.xmii.Illuminator.tools.builder.IBuilder#DatasetStart()
	 */
	public void DatasetStart() {
		super.DatasetStart();
		targetBuilder.DatasetStart();
	}

	/**
	 * @see com.sap.xmii.Illuminator.tools.builder.IBuilder#DatasetEnd()
	 */
	public void DatasetEnd() {
		super.DatasetEnd();
		targetBuilder.DatasetEnd();
	}

	/**
	 * @see com.sap.xmii.Illuminator.tools.builder.IBuilder#DataEnd()
	 */
	public void DataEnd() {
		super.DataEnd();
		targetBuilder.DataEnd();
	}

	/**
	 * @see com.sap.xmii.Illuminator.tools.builder.IBuilder#QueryComplete()
	 */
	public void QueryComplete() {
		super.QueryComplete();
		targetBuilder.QueryComplete();
	}

	/**
	 * @see com.sap.xmii.Illuminator.tools.builder.IBuilder#QueryError(String)
	 */
	public void QueryError(String strError) {
		// The error goes into the buffer as well. save checks data.hadErrors on its own and throws
		// before anything is stored.
		super.QueryError(strError);
		targetBuilder.QueryError(strError);
	}

	/**
	 * @see com.sap.xmii.Illuminator.tools.builder.IBuilder#ProcessMetaData(MetaData[])
	 */
	public void ProcessMetaData(MetaData[] _metaData) {
		super.ProcessMetaData(_metaData);
		targetBuilder.ProcessMetaData(_metaData);
	}

	/**
	 * @see com.sap.xmii.Illuminator.tools.builder.IBuilder#PrintByte(byte)
	 */
	public void PrintByte(byte value) {
		super.PrintByte(value);
		targetBuilder.PrintByte(value);
	}

	/**
	 * @see com.sap.xmii.Illuminator.tools.builder.IBuilder#PrintInteger(int)
	 */
	public void PrintInteger(int value) {
		super.PrintInteger(value);
		targetBuilder.PrintInteger(value);
	}

	/**
	 * @see com.sap.xmii.Illuminator.tools.builder.IBuilder#PrintFloat(float)
	 */
	public void PrintFloat(float value) {
		super.PrintFloat(value);
		targetBuilder.PrintFloat(value);
	}

	/**
	 * @see com.sap.xmii.Illuminator.tools.builder.IBuilder#PrintDouble(double)
	 */
	public void PrintDouble(double value) {
		super.PrintDouble(value);
		targetBuilder.PrintDouble(value);
	}

	/**
	 * @see com.sap.xmii.Illuminator.tools.builder.IBuilder#PrintLong(long)
	 */
	public void PrintLong(long value) {
		super.PrintLong(value);
		targetBuilder.PrintLong(value);
	}

	/**
	 * @see com.sap.xmii.Illuminator.tools.builder.IBuilder#PrintString(String)
	 */
	public void PrintString(String text) {
		super.PrintString(text);
		targetBuilder.PrintString(text);
	}

	/**
	 * @see com.sap.xmii.Illuminator.tools.builder.IBuilder#PrintText(String)
	 */
	public void PrintText(String text) {
		super.PrintText(text);
		targetBuilder.PrintText(text);
	}

	/**
	 * @see com.sap.xmii.Illuminator.tools.builder.IBuilder#PrintTimestamp(long)
	 */
	public void PrintTimestamp(long value) {
		super.PrintTimestamp(value);
		targetBuilder.PrintTimestamp(value);
	}

	/**
	 * save casts through this to reach the JSON stream that it stores for SDA queries.
	 */
	public IBuilder getTargetBuilder() {
		return targetBuilder;
	}

}

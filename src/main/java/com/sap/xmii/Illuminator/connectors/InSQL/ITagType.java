package com.sap.xmii.Illuminator.connectors.InSQL;

/**
 * Marks a tag type definition of the InSQL connector: the tables and retrieval commands that
 * queries of one kind of tag are built from (see TagType).
 */
public interface ITagType {
}

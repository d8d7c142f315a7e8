<?xml version="1.0" encoding="UTF-8"?>
<!--
  The stylesheet of the list modes (TableList, ColumnList, UserList ...) asked for as HTML: each rowset
  becomes a heading with its column descriptions and a list with one item a row.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>

  <xsl:template match="/">
    <html>
      <head><title>List</title></head>
      <body>
        <xsl:apply-templates select="Rowsets/FatalError | Rowsets/Rowset | Rowsets/Messages/Message"/>
      </body>
    </html>
  </xsl:template>

  <xsl:template match="FatalError">
    <p><b><xsl:value-of select="."/></b></p>
  </xsl:template>

  <xsl:template match="Message">
    <p><xsl:value-of select="."/></p>
  </xsl:template>

  <xsl:template match="Rowset">
    <h3>
      <xsl:for-each select="Columns/Column">
        <xsl:if test="position() &gt; 1">, </xsl:if>
        <xsl:value-of select="@Description"/>
      </xsl:for-each>
    </h3>
    <ul>
      <xsl:for-each select="Row">
        <li>
          <xsl:for-each select="*">
            <xsl:if test="position() &gt; 1">, </xsl:if>
            <xsl:value-of select="."/>
          </xsl:for-each>
        </li>
      </xsl:for-each>
    </ul>
  </xsl:template>
</xsl:stylesheet>

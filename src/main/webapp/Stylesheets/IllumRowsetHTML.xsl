<?xml version="1.0" encoding="UTF-8"?>
<!--
  The default stylesheet of a reply asked for as HTML: each rowset becomes a table whose header holds
  the column descriptions and whose lines hold the rows; a fatal error and the messages are shown as
  paragraphs.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>

  <xsl:template match="/">
    <html>
      <head><title>Rowsets</title></head>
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
    <table border="1" cellspacing="0" cellpadding="2">
      <tr>
        <xsl:for-each select="Columns/Column">
          <th><xsl:value-of select="@Description"/></th>
        </xsl:for-each>
      </tr>
      <xsl:for-each select="Row">
        <tr>
          <xsl:for-each select="*">
            <td><xsl:value-of select="."/></td>
          </xsl:for-each>
        </tr>
      </xsl:for-each>
    </table>
    <br/>
  </xsl:template>
</xsl:stylesheet>

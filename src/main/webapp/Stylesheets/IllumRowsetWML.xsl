<?xml version="1.0" encoding="UTF-8"?>
<!--
  The default stylesheet of a reply asked for as WML: one card, each rowset a table with a line of
  column descriptions and one line a row; a fatal error and the messages are paragraphs.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" encoding="UTF-8" doctype-public="-//WAPFORUM//DTD WML 1.1//EN"
      doctype-system="http://www.wapforum.org/DTD/wml_1.1.xml"/>

  <xsl:template match="/">
    <wml>
      <card id="Rowsets" title="Rowsets">
        <xsl:apply-templates select="Rowsets/FatalError | Rowsets/Rowset | Rowsets/Messages/Message"/>
      </card>
    </wml>
  </xsl:template>

  <xsl:template match="FatalError | Message">
    <p><xsl:value-of select="."/></p>
  </xsl:template>

  <xsl:template match="Rowset">
    <p>
      <table columns="{count(Columns/Column)}">
        <tr>
          <xsl:for-each select="Columns/Column">
            <td><b><xsl:value-of select="@Description"/></b></td>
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
    </p>
  </xsl:template>
</xsl:stylesheet>

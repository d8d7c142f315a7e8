<?xml version="1.0" encoding="UTF-8"?>
<!--
  The default stylesheet of a reply asked for as CSV: each rowset becomes a line of column names and
  one line a row, the values separated by commas; a value that holds a comma, a quote or a line break
  is quoted, its quotes doubled. Rowsets follow each other after an empty line; a fatal error and the
  messages are written as lines of their own.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text" encoding="UTF-8"/>

  <xsl:template match="/">
    <xsl:apply-templates select="Rowsets/FatalError | Rowsets/Rowset | Rowsets/Messages/Message"/>
  </xsl:template>

  <xsl:template match="FatalError | Message">
    <xsl:call-template name="value"/>
    <xsl:text>&#10;</xsl:text>
  </xsl:template>

  <xsl:template match="Rowset">
    <xsl:if test="preceding-sibling::Rowset">
      <xsl:text>&#10;</xsl:text>
    </xsl:if>
    <xsl:for-each select="Columns/Column">
      <xsl:if test="position() &gt; 1">,</xsl:if>
      <xsl:call-template name="value">
        <xsl:with-param name="text" select="@Name"/>
      </xsl:call-template>
    </xsl:for-each>
    <xsl:text>&#10;</xsl:text>
    <xsl:for-each select="Row">
      <xsl:for-each select="*">
        <xsl:if test="position() &gt; 1">,</xsl:if>
        <xsl:call-template name="value"/>
      </xsl:for-each>
      <xsl:text>&#10;</xsl:text>
    </xsl:for-each>
  </xsl:template>

  <!-- Writes one value, quoted where it needs to be. -->
  <xsl:template name="value">
    <xsl:param name="text" select="string(.)"/>
    <xsl:choose>
      <xsl:when test="contains($text, ',') or contains($text, '&quot;') or contains($text, '&#10;') or contains($text, '&#13;')">
        <xsl:text>"</xsl:text>
        <xsl:call-template name="doubleQuotes">
          <xsl:with-param name="text" select="$text"/>
        </xsl:call-template>
        <xsl:text>"</xsl:text>
      </xsl:when>
      <xsl:otherwise>
        <xsl:value-of select="$text"/>
      </xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <xsl:template name="doubleQuotes">
    <xsl:param name="text"/>
    <xsl:choose>
      <xsl:when test="contains($text, '&quot;')">
        <xsl:value-of select="substring-before($text, '&quot;')"/>
        <xsl:text>""</xsl:text>
        <xsl:call-template name="doubleQuotes">
          <xsl:with-param name="text" select="substring-after($text, '&quot;')"/>
        </xsl:call-template>
      </xsl:when>
      <xsl:otherwise>
        <xsl:value-of select="$text"/>
      </xsl:otherwise>
    </xsl:choose>
  </xsl:template>
</xsl:stylesheet>

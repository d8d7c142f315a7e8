<?xml version="1.0" encoding="UTF-8"?>
<!--
  The SPC chart's data exported as CSV: each rowset of the reply (statistics, points, alarms ...) as
  comma separated lines, as in the default CSV stylesheet.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:import href="IllumRowsetCSV.xsl"/>
</xsl:stylesheet>

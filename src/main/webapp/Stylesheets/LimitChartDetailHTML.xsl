<?xml version="1.0" encoding="UTF-8"?>
<!--
  The limit chart's detail view (the values with their limits) as HTML: each rowset of the
  reply is a table, as in the default HTML stylesheet.
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:import href="IllumRowsetHTML.xsl"/>
</xsl:stylesheet>

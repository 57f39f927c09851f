<?xml version="1.0" encoding="UTF-8"?>
<!-- The simulated session as HTML: its steps and, in each, its tasks with their source and target
     commands. The {KEY} placeholders are filled from the oracle.odi.scripting.editframe bundle
     before the transform. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html" encoding="UTF-8"/>
  <xsl:template match="/Session">
    <html>
      <body>
        <h1>{SIMU_SESSION}: <xsl:value-of select="@name"/></h1>
        <p>{SIMU_CONTEXT}: <xsl:value-of select="@contextCode"/></p>
        <xsl:for-each select="Step">
          <h2>{SIMU_STEP} <xsl:value-of select="@nno"/>: <xsl:value-of select="@name"/></h2>
          <xsl:for-each select="Task">
            <h3>{SIMU_TASK} <xsl:value-of select="@taskNo"/>: <xsl:value-of select="@name3"/></h3>
            <xsl:if test="SourceCommand">
              <h4>{SIMU_SOURCE} (<xsl:value-of select="SourceTechnology"/>, <xsl:value-of select="SourceLogicalSchema"/>)</h4>
              <pre><xsl:value-of select="SourceCommand"/></pre>
            </xsl:if>
            <xsl:if test="TargetCommand">
              <h4>{SIMU_TARGET} (<xsl:value-of select="TargetTechnology"/>, <xsl:value-of select="TargetLogicalSchema"/>)</h4>
              <pre><xsl:value-of select="TargetCommand"/></pre>
            </xsl:if>
          </xsl:for-each>
        </xsl:for-each>
      </body>
    </html>
  </xsl:template>
</xsl:stylesheet>

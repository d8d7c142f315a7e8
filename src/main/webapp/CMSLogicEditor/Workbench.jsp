<%@ page contentType="application/x-java-jnlp-file; charset=UTF-8" import="java.io.File, java.util.Arrays, javax.servlet.http.Cookie, com.sap.xmii.Illuminator.common.WebInfo, com.sap.xmii.system.VersionInfo, com.sap.xmii.xacute.components.ComponentCatalogManager, com.sap.xmii.xacute.components.DeployedJarInfo"
%><%--
  The Workbench's Web Start descriptor: its jars (built into this folder, its libraries under lib/),
  the library descriptors that JNLPServlet answers (also one for each deployed action jar, which
  names its library jars), and the arguments that Workbench.main reads: the debug flag, the
  server's version, the XML hardener's log level and the browser's cookies.
--%><%
	String codebase = WebInfo.getServerURL(request) + "/XMII/CMSLogicEditor";
	String[] libs = new File(application.getRealPath("/CMSLogicEditor/lib")).list();
	if (libs == null)
	{
		libs = new String[0];
	}
	Arrays.sort(libs);
	DeployedJarInfo[] jars = ComponentCatalogManager.getLocalInstance().getAssemblyList();
	Cookie[] cookies = request.getCookies();
	if (cookies == null)
	{
		cookies = new Cookie[0];
	}
%><?xml version="1.0" encoding="UTF-8"?>
<jnlp spec="1.0+" codebase="<%= codebase %>">
  <information>
    <title>Workbench</title>
    <vendor>SAP</vendor>
  </information>
  <security><all-permissions/></security>
  <resources>
    <j2se version="1.5+"/>
    <jar href="Lighthammer.jar" main="true" download="eager"/>
    <jar href="LHCommon.jar" download="eager"/>
<%	for (int i = 0; i < libs.length; i++) { %>    <jar href="lib/<%= libs[i] %>" download="eager"/>
<%	} %>    <extension name="SAP_Libs" href="SAP_Libs.jnlp"/>
    <extension name="Apache_Libs" href="Apache_Libs.jnlp"/>
<%	for (int i = 0; i < jars.length; i++) { if (jars[i].getJarName() != null && jars[i].getJarName().length() > 0) { %>    <extension href="<%= jars[i].getJarName() %>.jnlp"/>
<%	} } %>  </resources>
  <application-desc main-class="com.sap.xmii.Illuminator.gui.workbench.Workbench">
    <argument>false</argument>
    <argument><%= VersionInfo.getXMLVersion() %></argument>
    <argument>ERROR</argument>
<%	for (int i = 0; i < cookies.length; i++) { %>    <argument><%= cookies[i].getName() %>=<%= cookies[i].getValue() %></argument>
<%	} %>  </application-desc>
</jnlp>

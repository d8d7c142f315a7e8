<%@ page contentType="text/html; charset=UTF-8" import="com.sap.xmii.Illuminator.common.IllumWebUtil" %>
<%-- The page that the server sends a browser to when it refuses a request (a failed sign-in, a page
     or content that the user may not open): it shows the message that the parameter msg carries,
     followed by the parameter arg (the user, for instance) where there is one. --%>
<%
    String msg = request.getParameter("msg");
    String arg = request.getParameter("arg");
%>
<html>
<head><title>Error</title></head>
<body>
<h3>Error</h3>
<p><%= msg == null ? "" : IllumWebUtil.sapEncodeXML(msg) %><%= arg == null ? "" : ": " + IllumWebUtil.sapEncodeXML(arg) %></p>
</body>
</html>

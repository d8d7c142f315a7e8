<%@ page contentType="text/html; charset=UTF-8" %>
<%-- The start page of the personal home page: the Personalization service sends a browser here while
     it knows nothing of it, and the page calls the service again with the parameter sniffer, which
     holds the browser's name, version, window height and width and language, separated by commas. --%>
<html>
<head>
<title>Home Page</title>
<script type="text/javascript">
function goService() {
    var height = window.innerHeight || document.body.clientHeight;
    var width = window.innerWidth || document.body.clientWidth;
    var language = (navigator.language || navigator.userLanguage || "").substring(0, 2);
    var sniffer = [navigator.appName, parseFloat(navigator.appVersion), height, width, language].join(",");
    window.location.replace("/XMII/Illuminator?Service=Personalization&sniffer=" + encodeURIComponent(sniffer));
}
</script>
</head>
<body onload="goService()">
<noscript><a href="/XMII/Illuminator?Service=Personalization&amp;sniffer=unknown">Home Page</a></noscript>
</body>
</html>

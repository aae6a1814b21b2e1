<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="urn:pzn-authoring-tags" prefix="pzn" %>
<html>
<head><title>Personalization authoring tags</title></head>
<body>
<h1>Personalization authoring tags</h1>

<p>Picker URL: <a id="pickerUrl" href="<pzn:pickerUrl pickerType="folders" inline="false" functionName="onPick" currentTaskDescription="Pick a folder"><pzn:pickerProperty name="extra">v 1</pzn:pickerProperty></pzn:pickerUrl>">select a folder</a></p>

<p>Editor URL: <a id="editorUrl" href="<pzn:editorUrl mode="view" type="rule" itemUuid="EDITABLE" internal="true"/>">view the rule</a></p>

<p>Picker: <pzn:picker pickerType="contentRules" actionId="pick1" selectedItem="EDITABLE" selectionRequired="false" internal="true"/></p>
</body>
</html>

<QDW:hasPackage>package <QDW:packageName/>;

</QDW:hasPackage>
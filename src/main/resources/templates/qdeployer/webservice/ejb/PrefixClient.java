<QDW:include filename="EjbClient.java"/>

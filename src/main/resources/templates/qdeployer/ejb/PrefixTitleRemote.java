<QDW:include filename="EjbRemote.java"/>

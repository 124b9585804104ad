<QDW:include filename="EjbHome.java"/>

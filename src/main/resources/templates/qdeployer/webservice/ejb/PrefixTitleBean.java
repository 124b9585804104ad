<QDW:include filename="EjbBean.java"/>

<QDW:include filename="EjbBusiness.java"/>

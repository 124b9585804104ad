/*
 * Holds an immutable description of one cached project entry: project id, service name, cache id
 * and last-modified date. NdProjectCacheManager.getCacheProjectInfos builds one for each cache id
 * listed in its index.
 */
package com.quarilix.server.deploy.manager.cache;

import java.io.Serializable;
import java.util.Date;

public class NdCacheProjectInfo implements Serializable {
   private final String projectId;
   private final String serviceName;
   private final String cacheId;
   private final Date lastModified;

   public NdCacheProjectInfo(String projectId, String serviceName, String cacheId, Date lastModified) {
      this.projectId = projectId;
      this.serviceName = serviceName;
      this.cacheId = cacheId;
      this.lastModified = lastModified;
   }

   public String getProjectId() {
      return this.projectId;
   }

   public String getServiceName() {
      return this.serviceName;
   }

   public String getCacheId() {
      return this.cacheId;
   }

   public Date getLastModified() {
      return this.lastModified;
   }

   /**
    * A null date and a null or empty service name are both passed as empty strings, so the message
    * key "CachedProjectInfo" always gets four arguments.
    */
   public String toString() {
      String date = "";
      if (this.lastModified != null) {
         date = this.lastModified.toString();
      }

      String name = "";
      if (this.serviceName != null && this.serviceName.length() != 0) {
         name = this.serviceName;
      }

      return NdStrings.formatFour("CachedProjectInfo", this.projectId, name, this.cacheId, date);
   }
}

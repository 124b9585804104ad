/*
 * Stores each cache entry as a file named after its cache id with an ".adb" suffix, inside a base
 * directory. The directory is resolved lazily from the cache folder and the base file path on the
 * first read, write or delete. From then on the same directory is reused, so setCacheFolder and
 * updateBaseFilePath only take effect if called before that first access. Read and write failures
 * are rethrown as NdDeploymentManagerRuntimeException.
 */
package com.quarilix.server.deploy.manager.cache;

import com.quarilix.dynobj.NdDynObjFilePathConsumer;
import com.quarilix.server.deploy.manager.NdDeploymentManagerRuntimeException;
import com.quarilix.util.NdIOUtil;

import java.io.File;
import java.io.IOException;

public class NdFileProjectCacheStore implements NdProjectCacheStore, NdDynObjFilePathConsumer {
   private String cacheFolder;
   private String baseFilePath;
   private String absoluteBasePath;
   private boolean pathUnresolved = true;

   /**
    * Throws a runtime exception when no cache folder has been set. Otherwise it clears the flag,
    * so the absolute path is computed only once.
    */
   private void resolvePath() {
      if (this.cacheFolder == null) {
         throw new NdDeploymentManagerRuntimeException(NdStrings.lookup("MissingProjectCacheFolder"));
      } else {
         this.absoluteBasePath = NdIOUtil.getAbsolutePath(this.cacheFolder, this.baseFilePath);
         this.pathUnresolved = false;
      }
   }

   public String getCacheFolder() {
      return this.cacheFolder;
   }

   public void setCacheFolder(String value) {
      this.cacheFolder = value;
   }

   public byte[] readCache(String cacheId) {
      try {
         String filePath = this.getCacheFilePath(cacheId);
         return this.readExistingFile(filePath);
      } catch (Exception e) {
         throw new NdDeploymentManagerRuntimeException(e);
      }
   }

   private String getCacheFilePath(String cacheId) {
      if (this.pathUnresolved) {
         this.resolvePath();
      }

      // For example, a base path of /data/cache and a cache id of advisor-project-3 give
      // /data/cache/advisor-project-3.adb on a system whose separator is '/'.
      return this.absoluteBasePath + File.separatorChar + cacheId + ".adb";
   }

   private byte[] readExistingFile(String filePath) throws IOException {
      byte[] bytes;
      if (filePath == null) {
         bytes = null;
      } else {
         File file = new File(filePath);
         bytes = null;
         // A missing file yields null rather than an error, and callers treat null as "nothing
         // cached".
         if (file.exists()) {
            bytes = NdIOUtil.readFile(filePath);
         }
      }

      return bytes;
   }

   public void writeCache(String cacheId, byte[] bytes) {
      try {
         // Writing null bytes removes the file instead of saving an empty one.
         if (bytes != null) {
            String filePath = this.getCacheFilePath(cacheId);
            NdIOUtil.saveFile(filePath, bytes);
         } else {
            this.deleteCache(cacheId);
         }

      } catch (Exception e) {
         throw new NdDeploymentManagerRuntimeException(e);
      }
   }

   /**
    * This is not wrapped in a try block, so a missing cache folder surfaces directly as the
    * exception thrown by resolvePath.
    */
   public void deleteCache(String cacheId) {
      String filePath = this.getCacheFilePath(cacheId);
      File file = new File(filePath);
      if (file.exists()) {
         file.delete();
      }

   }

   /**
    * Only records the value and does not clear pathUnresolved, so it affects paths only before the
    * first resolution.
    */
   public void updateBaseFilePath(String baseFilePath) throws IOException {
      this.baseFilePath = baseFilePath;
   }
}

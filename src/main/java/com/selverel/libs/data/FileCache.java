/*
 * Manages a directory of cached files and trims it either by file age or by total size. Each cache
 * is bound to one base directory: built from a name, it lives under FilePaths.getCacheDir() and is
 * created at once; built from a File, it is created only when getCacheFile needs it. Both trimming
 * methods list all files below the base directory recursively, sort them oldest-modified first and
 * delete them one at a time, and a limit of 0 empties the directory instead, ignoring IO errors.
 */
package com.selverel.libs.data;

import com.selverel.utils.FilePaths;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;

import org.apache.commons.io.FileUtils;

public class FileCache {
  public File baseDir;
  
  /**
   * Resolves cacheName as a subdirectory of the app cache directory and creates it if missing.
   */
  public FileCache(String cacheName)
  {
    baseDir = FilePaths.getCacheDir();
    baseDir = new File(baseDir, cacheName);
    if(!baseDir.exists() )
      baseDir.mkdirs();
  }
  
  public FileCache(File base)
  {
    baseDir = base;
  }
  
  /**
   * Returns a File for an entry directly under baseDir; the directory is recreated if it was
   * deleted, but the file itself is not created.
   */
  public File getCacheFile(String name)
  {
    if(name.contains("/") )
      throw new RuntimeException("name cannot contain '/' chars");
    if(!baseDir.exists() )
      baseDir.mkdirs();
    return new File(baseDir,  name);
  }
  
  public long getSizeBytes()
  {
    return FileUtils.sizeOf(baseDir);
  }
  
  
  /**
   * For example, with maxAgeMillis 60000 a file last written 90 seconds ago has age 90000 and is
   * deleted, while one written 30 seconds ago is kept.
   */
  public void cleanOlder(long maxAgeMillis)
  {	    
    if(maxAgeMillis < 0)
      throw new IllegalArgumentException("maxAgeMillis should not be negative: "+maxAgeMillis);
    if(maxAgeMillis == 0)
    {
      try {
        FileUtils.cleanDirectory(baseDir);
      } catch (IOException e)
      {
      }
    }
    else
    {
      // A null extension filter with recursion returns regular files from every subdirectory, so
      // only files are deleted and directories stay in place.
      Collection<File> listC = FileUtils.listFiles(baseDir, null, true);
      if(listC ==null || listC.size() == 0)
        return;
      
      File[] list=new File[listC.size()];
      listC.toArray(list);
      
      // oldest files first
      Arrays.sort(list, new Comparator<File>() {
        
        public int compare(File lhs, File rhs) {
          long lhsModified= lhs.lastModified();
          long rhsModified= rhs.lastModified();
          
          return lhsModified > rhsModified ? 1 : (lhsModified == rhsModified ? 0 : -1);
        }
      });

      if(list.length>2 && list[0].lastModified() > list[1].lastModified())
        throw new RuntimeException("files are not properly sorted by date");
      
      long currentTimeMillis= System.currentTimeMillis();
      for(int i=0; i<list.length; i++)
      {
        File f=list[i];
        
        long age= currentTimeMillis - f.lastModified();
        
        if(age > maxAgeMillis)
        {
          f.delete();
        }
      }
    }
  }
  
  /**
   * Deletes oldest files until the running total is at or below maxSize; with 10 MB stored,
   * maxSize 8 MB and oldest files of 1.5 MB and 1 MB, both go and the loop stops at 7.5 MB.
   */
  public void cleanToSize(long maxSize)
  {     
    if(maxSize == 0)
    {
      try {
        FileUtils.cleanDirectory(baseDir);
      } catch (IOException e)
      {
      }
    }
    else
    {
      Collection<File> listC = FileUtils.listFiles(baseDir, null, true);
      if(listC ==null || listC.size() == 0)
        return;
      
      File[] list=new File[listC.size()];
      listC.toArray(list);
      
      // oldest files first
      Arrays.sort(list, new Comparator<File>() {
        
        public int compare(File lhs, File rhs) {
          long lhsModified= lhs.lastModified();
          long rhsModified= rhs.lastModified();
          
          return lhsModified > rhsModified ? 1 : (lhsModified == rhsModified ? 0 : -1);
        }
      });

      if(list.length>2 && list[0].lastModified() > list[1].lastModified())
        throw new RuntimeException("files are not properly sorted by date");
      
      // The total is measured once and then reduced by each deleted file's size rather than
      // rescanning the directory.
      long totalSize= getSizeBytes();
      for(int i=0; i<list.length && totalSize > maxSize; i++)
      {
        File f=list[i];
        
        long sub= FileUtils.sizeOf(f);
        totalSize-=sub;
        f.delete();
      }
    }
  }
  
  public static void easyCleanToSize(long size, File baseDir)
  {
    FileCache cache= new FileCache(baseDir);
    cache.cleanToSize(size);
  }
}

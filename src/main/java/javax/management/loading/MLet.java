/*
 * Acts as a class loader over a growing list of URLs that is also an MBean: getMBeansFromURL reads
 * an MLet text file, adds each listed archive to the search path, loads the target class or
 * deserializes the target object from those archives and then creates or registers an MBean in the
 * server. Registration is required first, since preRegister stores the server and object name used
 * by createMBean, and postRegister/postDeregister add and remove this loader in
 * DefaultLoaderRepositorySupport. Class lookup tries this loader's URLs, then the other repository
 * loaders excluding this one; the repository in turn calls loadClass0, which never goes back to
 * the repository. Native libraries are extracted from the archives into libraryDirectory, and
 * externalization keeps only the object name and URL list.
 */
package javax.management.loading;

import com.ibm.logging.MessageCatalog;
import com.ibm.logging.MessageLogger;
import com.tivoli.jmx.ParameterTypes;
import com.tivoli.jmx.loading.DefaultLoaderRepositorySupport;
import com.tivoli.jmx.loading.MLetException;
import com.tivoli.jmx.loading.MLetInfo;
import com.tivoli.jmx.loading.MLetParser;
import com.tivoli.jmx.utils.JmxLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLStreamHandlerFactory;
import java.security.CodeSource;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

import javax.management.JMException;
import javax.management.MBeanException;
import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.RuntimeMBeanException;
import javax.management.RuntimeOperationsException;
import javax.management.ServiceNotFoundException;

public class MLet
   extends URLClassLoader
   implements MLetMBean, MBeanRegistration, Externalizable {

   /**
    * Null until preRegister runs; instantiateRegisterMBean calls createMBean and registerMBean on
    * it, so MBeans can only be created after registration.
    */
   private MBeanServer server;
   /**
    * Passed to createMBean as the loader name so the server resolves the MBean class through this
    * MLet; it is also the first item written by writeExternal.
    */
   private ObjectName thisObjectName;
   /**
    * When null, findLibrary returns null at once, so no native library is found or extracted by
    * this loader.
    */
   private String libraryDirectory;
   /**
    * Only the two constructors that take a ClassLoader set this; the others leave it null and
    * loadClass0 then skips parent delegation.
    */
   private ClassLoader parent; // delegation target used by loadClass0

   /**
    * Starts with an empty search path; URLs are added later through addURL, getMBeansFromURL or
    * readExternal.
    */
   public MLet () {
      super ( new URL[0] );
   }

   public MLet (URL [] urls) {
      super ( urls );
   }

   public MLet (URL [] urls, ClassLoader classLoader)
   {
      super ( urls, classLoader );
      parent = classLoader;
   }

   public MLet (URL [] urls, ClassLoader classLoader, 
                URLStreamHandlerFactory urlsh)
   {
      super ( urls, classLoader, urlsh );
      parent = classLoader;
   }

   /**
    * Instance initializers run again when the public no-arg constructor is used during
    * externalized deserialization, so these transient helpers are rebuilt.
    */
   private transient MessageLogger ml = JmxLog.getMessageLogger ("Loading");
   private transient MessageCatalog mc = JmxLog.getMessageCatalog ("Loading");
   private final String MLET = "MLet";

   /**
    * A malformed string is reported as ServiceNotFoundException, logged before it is thrown; the
    * search path is left unchanged.
    */
   public void addURL (String mletPath) throws ServiceNotFoundException {
      try {
         super.addURL ( new URL (mletPath) );
      } catch (MalformedURLException ue) {
         ServiceNotFoundException snfe =
            new ServiceNotFoundException (ue.toString());
         logException ("addURL", snfe);
         throw snfe;
      }
   }

   // convenience overload
   public void addURL (URL mletURL) {
       super.addURL (mletURL);
   }

   /**
    * Reached from the inherited loadClass after parent delegation fails: searches this loader's
    * URLs first, then every other repository loader (this one excluded, so the search cannot call
    * back into itself) and replaces any repository failure with a new ClassNotFoundException
    * carrying the catalog message.
    */
   protected Class findClass (String name) 
   throws ClassNotFoundException {

      Class result = findClass0 (name);

      if (result != null) {
         // found it
         logInfo ("findClass", "JMXlg0002I", name);
         return result;
      }

      // try other MBeans
      try {
         result = DefaultLoaderRepository.loadClassWithout (this, name);
         logInfo ("findClass", "JMXlg0003I", name);
         return result;
      } catch (ClassNotFoundException cl) {

         ClassNotFoundException cnfe =
                new ClassNotFoundException (mc.getMessage ("JMXlg0001E", name));

         logException ("findClass", cnfe);
         throw cnfe;
      }
   }

   /**
    * Turns the not-found case of the URL search into null so findClass and loadClass0 can go on to
    * other sources instead of unwinding.
    */
   private Class findClass0 (String name) 
   throws ClassNotFoundException {

      try {
         return super.findClass (name);
      } catch (ClassNotFoundException cl) {
         // not found here
         return null;
      }
   }

   /**
    * Returns an absolute path or null; null lets the JVM fall back to its normal library search. A
    * library already present in libraryDirectory is reused as is; otherwise it is looked up as a
    * resource at the archive root, then under an OS-specific folder, and copied out of its jar
    * into the directory.
    */
   protected synchronized String findLibrary (String libname) {

      // only search in this.libraryDirectory
      if(libraryDirectory == null)
      {
          return null;
      }

      // The platform name mapping, for example "foo" becomes "libfoo.so" on Linux or "foo.dll" on
      // Windows.
      String mappedLibname = System.mapLibraryName(libname);
      String localLibPathName = 
          libraryDirectory + File.separator + mappedLibname;
      File localLibFile = new File(localLibPathName);
      if(localLibFile.exists())
      {
          return localLibPathName;
      }
      else
      {
          // Extraction needs to create a file here, so an unwritable directory ends the search.
          if(!new File(libraryDirectory).canWrite())
          {
              return null;
          }
          URL libURL = getResource(mappedLibname);
          if(libURL == null)
          {
              // look under <os.name>/<os.arch>/<os.version>/lib
              String osName = System.getProperty("os.name");
              String osArch = System.getProperty("os.arch");
              String osVersion = System.getProperty("os.version");
              // For example os.name "Linux", os.arch "amd64", os.version "5.4" give
              // "Linux/amd64/5.4/lib/libfoo.so".
              String fullPathLibname = osName + "/" + osArch + "/" + osVersion
                                       +"/lib/"+ mappedLibname;
              libURL = getResource(fullPathLibname);
          }

          // Only jar URLs are handled, because the path below is split at the "!" separating the
          // archive from the entry.
          if(libURL == null || !"jar".equals(libURL.getProtocol()))
          {
              return null; // not found, or not inside a jar file
          }
          else
          {
              // For a file part of "file:/opt/x.jar!/lib/libfoo.so", jarFileURL is
              // "file:/opt/x.jar" and libPathInsideJar is "lib/libfoo.so".
              String fullLibURL = libURL.getFile();
              String jarFileURL = 
                  fullLibURL.substring(0, fullLibURL.indexOf("!"));
              String libPathInsideJar  = 
                  fullLibURL.substring(fullLibURL.indexOf("!") + 2); // skip "!/"
              try
              {

                  // The archive is reopened from its own URL and rescanned for the entry, with the
                  // bytes copied into the new local file.
                  localLibFile.createNewFile();
                  boolean gotit;
                  try (FileOutputStream localLibFileOutputStream =
                      new FileOutputStream(localLibFile)) {
                      gotit =
                          readAndStoreTargetFromJarFile(new URL(jarFileURL), 
                                                        libPathInsideJar, 
                                                        localLibFileOutputStream);
                      localLibFileOutputStream.flush();
                  }
                  // When the entry was not found the empty file is removed, so a later call does
                  // not see it as an existing library and return it.
                  if(gotit)
                  {
                      String[] infoParams = {mappedLibname, 
                                             jarFileURL, 
                                             localLibPathName};
                      ml.message(1L, MLET, "findLibrary",
                                 "JMXlg0007I", infoParams);
                      return localLibPathName;
                  }
                  else
                  {
                      localLibFile.delete();
                      return null;
                  }
              }
              catch(IOException ioe)
              {
                  // A partly written file is deleted so it is never handed to the JVM as a
                  // library.
                  localLibFile.delete();
                  logException("findLibrary", ioe);
                  return null;
              }
          }
      }

   } 

   /**
    * Synchronized like setLibraryDirectory and findLibrary, so a lookup sees one consistent
    * directory value.
    */
   public synchronized String getLibraryDirectory() {

      return libraryDirectory;
   }

   /**
    * Parses the string first; a malformed URL becomes ServiceNotFoundException instead of reaching
    * the URL overload.
    */
   public Set getMBeansFromURL (String code) 
      throws ServiceNotFoundException {

      try {
         URL url = new URL (code);
         return getMBeansFromURL (url);
      } catch (MalformedURLException ue) {
         ServiceNotFoundException snfe =
            new ServiceNotFoundException (mc.getMessage ("JMXlg0002E", code));
         logException ("getMBeansFromURL", snfe);
         throw snfe;
      }
   }

   /**
    * Builds one result per MLet tag: an ObjectInstance on success or the Throwable that stopped
    * that tag, so one bad tag does not block the rest. Failures to open or parse the file as a
    * whole, and an empty result, are thrown as ServiceNotFoundException. Tags without an archive
    * list add nothing to the result.
    */
   public Set getMBeansFromURL (URL mletURL)
      throws ServiceNotFoundException {


      Set result = new HashSet ();
      InputStream is;
      try
      {
          is = mletURL.openConnection ().getInputStream();
          MLetInfo [] mletInfos = null;
          try {
              // The stream is closed in finally even when parsing throws, and the parse failure
              // then reaches the outer catch.
              mletInfos = MLetParser.parse(is);
          } finally {
              is.close();
          }
          for(int i=0; i < mletInfos.length; i++) {

             // A parse problem for a single tag is reported in the result and that tag is skipped.
             if (mletInfos[i].exception != null) {
                 result.add(mletInfos[i].exception);
                 continue;
             } else {
                 // exception = null means parser is OK

                 String [] archive = mletInfos[i].archive;

                 String[] paramsStringValues = mletInfos[i].paramsStringValues;
                 Throwable argThrowable = null;
                 String [] signature = mletInfos[i].signature;
                 // With no signature the argument array is empty, so constructors without
                 // parameters are used.
                 Object [] params =
                    new Object [signature != null ? signature.length : 0];

                 // Each argument comes from the public single-String constructor of its declared
                 // type, which is looked up as a wrapper class first and otherwise resolved
                 // through this loader; for example type java.lang.Integer with value "42" yields
                 // new Integer("42").
                 if (signature != null) {
                     for (int sl = 0; sl < params.length; sl++) {
                         String signatureClassname = signature[sl];
                         try {
                             Class parameterClass =
                                 ParameterTypes.getPrimitiveWrapperClass(signatureClassname);
                             if(parameterClass == null)
                             {
                                 parameterClass =
                                     ParameterTypes.getClassType(signatureClassname,
                                                                 this);
                             }
                             Class[] classArgType = new Class[]{String.class};
                             Constructor constructor = 
                                 parameterClass.getConstructor(classArgType);
                             Object[] classArgs = new Object[]{paramsStringValues[sl]};
                             params[sl] = constructor.newInstance(classArgs);

                         } catch (Exception e) {
                             ml.message (4L, MLET,
                                         "getMBeansFromURL", "JMXlg0003E", 
                                         e.toString());
                             // The first argument that cannot be built stops the conversion; that
                             // failure becomes the tag's result.
                             argThrowable = e;
                             break;
                         } catch (Error err) {
                             ml.message (4L, MLET,
                                         "getMBeansFromURL", "JMXlg0004E",
                                         err.toString());
                             argThrowable = err;
                             break;
                         }
                     } 
                     // Stored back on the tag so instantiateRegisterMBean can pass it to
                     // createMBean.
                     mletInfos[i].params = params;
                 } 

                 if (argThrowable != null) {
                     result.add(argThrowable);
                     continue;
                 } else {
                     // A class name from the code attribute wins; otherwise the serialized-object
                     // entry name is the target.
                     String target = mletInfos[i].code;
                     if (mletInfos[i].code == null) {
                         target = mletInfos[i].object;
                     }

                     Throwable resultItem = null;

                     if (archive != null) 
                     {
                         Object preMBean = null;
                         boolean found = false;
                         // Every archive is added to the search path, but the target is taken from
                         // the first one that yields it. For archives "a.jar,b.jar" with the
                         // target only in b.jar, a.jar throws ClassNotFoundException (kept in
                         // resultItem), b.jar sets preMBean, and the stored error is then ignored.
                         for (int j = 0; j < archive.length; j++) {
                             URL jarFullPath = null;
                             try {
                                 if(mletInfos[i].codebase != null)
                                 {
                                     // The codebase and archive, for example "lib" and "x.jar",
                                     // become "lib/x.jar" resolved against the MLet file's URL.
                                     jarFullPath = new URL(mletURL, mletInfos[i].codebase +  "/" +archive[j]) ;
                                 }
                                 else
                                 {
                                     jarFullPath = new URL(mletURL, archive[j]) ;
                                 }

                                 logInfo("getMBeansFromURL", "JMXlg0004I", 
                                         jarFullPath.toString());
                                 // Added before loading so Class.forName in loadJarFileForTarget
                                 // can also resolve the target's dependencies from this archive.
                                 addURL(jarFullPath);
                                 // after jar 'addURL()', but before instantiate/register 
                                 if (!found) {
                                     preMBean = loadJarFileForTarget(jarFullPath, target);
                                 }
                                 found = true;
                             } catch (MLetException mle) {
                                 resultItem =  mle.getTargetThrowable(); 
                                 found = true;
                             } catch (MalformedURLException mue) {
                                 ml.message (4L, MLET,
                                             "getMBeansFromURL", "JMXlg0002E",
                                             jarFullPath);
                                 // Only the first failure is kept, so it names the earliest
                                 // archive that went wrong.
                                 if (resultItem == null) { 
                                     resultItem = mue;
                                 }
                             } catch (ClassNotFoundException e) {
                                 if (resultItem == null) { 
                                     resultItem = e;
                                 }
                             } catch (Exception e) {
                                 if (resultItem == null) { 
                                     resultItem = e;
                                 }
                             } catch (Error err) {
                                 if (resultItem == null) { 
                                     resultItem = err;
                                 }
                             }
                         } // end for


                         Object obj = null;
                         // preMBean is either the loaded Class or the deserialized object; the
                         // returned ObjectInstance or Throwable becomes the tag's result.
                         if (preMBean != null) {
                             obj = instantiateRegisterMBean(mletInfos[i], preMBean);
                             if (obj instanceof Throwable) {
                                 logException("getMBeansFromURL", (Throwable) obj);
                             }
                             result.add(obj);
                             continue;
                         } else {
                             if (resultItem != null) {
                                   ml.message (4L, MLET,
                                               "getMBeansFromURL", "JMXlg0005E",
                                               target, resultItem.toString());
                                   result.add(resultItem);
                                   continue;
                             } else {
                                 // Reached when no archive gave either the target or an error, for
                                 // example an empty archive list.
                                 Exception e = new Exception(mc.getMessage("JMXlg0006E", target));
                                 logException("getMBeansFromURL", e);
                                 result.add(e);
                                 continue;
                             }
                         }
                     }  
                 }
             }
          }// end for loop
      } catch (Exception e) {
            ServiceNotFoundException snfex = 
            new ServiceNotFoundException(mc.getMessage ("JMXlg0015E",
                                                        e.toString()));
            logException("getMBeansFromURL", snfex);
            throw snfex;
      }

      // Raised when no tag produced an entry, such as a file with no tags or only tags lacking
      // archives.
      if (result.isEmpty()) {
          ServiceNotFoundException snfe = 
             new ServiceNotFoundException(mc.getMessage("JMXlg0007E"));
          logException("getMBeansFromURL", snfe);
          throw snfe;
      }

      return result;
   }

   /**
    * The current search path, including archives added by getMBeansFromURL; writeExternal saves
    * this array.
    */
   public URL[] getURLs() {
      return super.getURLs();
   }

   /**
    * Never throws: every outcome is returned as an ObjectInstance or a Throwable for the caller's
    * result set. For a code tag, the preloaded class is not used; createMBean gets the class name
    * and this loader's object name, so the server loads the class through this MLet. For an object
    * tag, the deserialized object is registered directly.
    */
   private Object instantiateRegisterMBean(MLetInfo mli, Object preMBean) {
      ObjectInstance oi = null;
      // check if exception was caught during mlet parsing, since parser still
      // returns mlet info object but with an exception object inside
      if(mli.exception != null)
      {
          return mli.exception;
      }
      try {
         if (mli.code != null) {
            oi = server.createMBean(mli.code,
                                    mli.name,
                                    thisObjectName,
                                    mli.params,
                                    mli.signature);
            logInfo("getMBeansFromURL", "JMXlg0006I", 
             ((mli.name != null) ?  mli.name.toString() : "''"), mli.code);
             return oi;
         } else if (mli.object != null) {
            if (preMBean != null) {
                oi  = server.registerMBean(preMBean, mli.name);
                logInfo("getMBeansFromURL", "JMXlg0006I", 
                        ((mli.name != null) ?  mli.name.toString() : "''"), 
                        mli.object);
                return oi;
            } else {
                return new IOException(mc.getMessage("JMXlg0012E", mli.object));
            }
         } else {
           return new ServiceNotFoundException(mc.getMessage("JMXlg0013E"));
         }
      } catch (RuntimeMBeanException rmbe) {
         return rmbe;
      } catch (RuntimeOperationsException roe) {
         return roe;
      } catch (MBeanException mbe) {
         return mbe;
      } catch (ReflectionException re) {
          return re;
      } catch (JMException jme) {
          return jme;
      } catch (Error err) {
          return err;
      } catch (Exception e) {
          return e;
      }
   }
   /**
    * Used by DefaultLoaderRepository for MLet loaders: checks package access, then already-loaded
    * classes, then the parent, then this loader's URLs, never the repository, so a repository scan
    * over several MLets does not loop back into itself. Failures from the parent are ignored, and
    * a message-less ClassNotFoundException ends the search.
    */
   Class loadClass0(String name) throws ClassNotFoundException {

       SecurityManager sm = System.getSecurityManager();
       if (sm != null) {
           // For "com.x.Foo" the check covers "com.x"; a class in the default package has no dot
           // and is not checked.
           int i = name.lastIndexOf ('.');
           if (i != -1) {
               sm.checkPackageAccess(name.substring(0, i));
           }
       }

       Class result = findLoadedClass(name);

       if (result != null) {
           return result;
       }

       if (parent != null) {
           try {
               result = parent.loadClass(name);
               if (result != null) {
                   return result;
               }
           } catch (Exception e) {}
       }

       result = findClass0 (name);

       if(result != null) { 
           return result;
       } 

      throw new ClassNotFoundException ();
   }

   /**
    * Scans the archive entry by entry for the target. A class entry such as "com/x/Foo.class" is
    * matched as "com.x.Foo" and loaded (and initialized) through this loader, or defined from the
    * entry bytes if that fails; a ".ser" entry is matched by its full entry name and deserialized
    * with classes resolved through this loader. Load failures are wrapped in MLetException, while
    * an absent target throws ClassNotFoundException, which the caller treats as "try the next
    * archive".
    */
   private Object loadJarFileForTarget(URL jarFullPathURL, String target)
      throws Exception {

      JarEntry je = null;

      try (JarInputStream jis =
              new JarInputStream(jarFullPathURL.openConnection().getInputStream())) {
         while((je = jis.getNextJarEntry()) != null) {
            String name = je.getName();
            if(name.endsWith(".class"))
            {
                String className =
                    name.substring(0, name.length() - 6).replace('/', '.');
                if (className.equals(target)) {
                    try
                    {
                        // first look for the class in the classloading delegation tree
                        return Class.forName(className, true, this);
                    }
                    catch(ClassNotFoundException cnfe)
                    {
                        byte[] buf = null;
                        try
                        {
                            // The jar stream is positioned at the matching entry, so reading until
                            // end of stream yields exactly that entry's bytes.
                            buf = readBytes(jis);
                        }
                        catch(IOException ioe)
                        {
                            throw new MLetException(ioe);
                        }
                        try {
                            // A null CodeSource gives the class the default protection domain.
                            Class cl = defineClass(className, buf, 0, buf.length, (CodeSource) null);
                            logInfo("getMBeansFromURL", "JMXlg0005I", className); 
                            return cl;
                        } catch(ClassFormatError cfe) {
                            throw new MLetException(cfe);
                        } catch (LinkageError le) {
                            throw new MLetException(le);
                        } catch (Error err) {
                            throw new MLetException(err);
                        } catch (Exception e) {
                            throw new MLetException(e);
                        }
                    }
                } // end if loading/defining '.class' file
            }
            else if (name.endsWith(".ser"))
            {
                if (name.equals(target))
                {
                    // return Object
                    try {
                        ObjectInputStream ois =
                            new MLetObjectInputStream(jis, this);
                        return ois.readObject();
                    } catch (IOException ioe) {
                        throw new MLetException(
                            new IOException(mc.getMessage("JMXlg0014E", target,
                                                            ioe.toString())));
                    } catch (ClassNotFoundException cnfe) {
                        throw new MLetException(
                            new ClassNotFoundException(mc.getMessage ("JMXlg0008E",
                                                                       target,
                                                            cnfe.toString())));
                    } 
                } // end if loading '.ser' file 
            }
            // Skips the rest of an unmatched entry before moving to the next one.
            jis.closeEntry();
        }
        // target MBean not found
      }
       throw new ClassNotFoundException(mc.getMessage("JMXlg0009E", target));
   }

   // logging
   private final void logException (String methodName, Throwable exc) {
      ml.exception (4L, MLET, methodName, exc);
   }

   private final void logInfo (String methodName, String key) {
      ml.message (1L, MLET, methodName,
                  key);
   }

   private final void logInfo (String methodName, String key, Object p1) {
      ml.message (1L, MLET, methodName,
                  key, (p1 != null ? p1 : "null"));
   }

   private final void logInfo (String methodName, String key,
                               Object p1, Object p2) {
      ml.message (1L, MLET, methodName,
                  key, (p1 != null ? p1 : "null"),
                  (p2 != null ? p2 : "null") );
   }

   /**
    * Once deregistered, this loader is no longer consulted by repository searches.
    */
   public void postDeregister () {
      DefaultLoaderRepositorySupport.removeLoader (this);
   }

   /**
    * Only a successful registration (TRUE) adds the loader; null or FALSE leaves the repository
    * unchanged.
    */
   public void postRegister (Boolean b) {
      if (Boolean.TRUE.equals (b)) DefaultLoaderRepositorySupport.addLoader (this);
   }

   public void preDeregister () throws Exception {
   }

   /**
    * Stores the server for later MBean creation; a null name is replaced by ":type=MLet" in the
    * server's default domain, and a failure building it is raised as RuntimeException so
    * registration fails.
    */
   public ObjectName preRegister (MBeanServer server, ObjectName name) {
       
      ObjectName result = name;

      this.server = server;
      if(name == null) {
          try {
              result = new ObjectName(":type=" + MLET); 
          } catch (Exception e) {
              throw new RuntimeException("Exception during MLet registration: "
                                          + e.getClass() + " : " + e.getMessage());
          }
      }

      this.thisObjectName = result;
      return result;
   }

   /**
    * Copies the bytes of the entry named target to outStream in 4096-byte chunks and returns
    * whether the entry existed. The output buffer is flushed but not closed, so the caller's
    * stream stays open for the caller to close; the jar stream is closed here.
    */
   private boolean readAndStoreTargetFromJarFile (URL jarFileURL, 
                                                  String target, 
                                                  OutputStream outStream) 
   throws IOException {

      JarEntry je = null;

      try (JarInputStream jis =
              new JarInputStream (jarFileURL.openConnection().getInputStream())) {
         while ((je = jis.getNextJarEntry()) != null) {
            String name = je.getName();
            if(name.equals(target)) {
                byte[] buf = new byte[4096];
                BufferedInputStream in = new BufferedInputStream(jis);
                BufferedOutputStream out = new BufferedOutputStream(outStream);

                int numBytes = in.read(buf);
                while(numBytes != -1) {
                    out.write(buf,0,numBytes);
                    numBytes = in.read(buf);
                }
                out.flush();
                return true; // found target
            }
            jis.closeEntry();
         }
         return false; // did not find native library file
      }
   }

    /**
     * Reads one byte at a time through a buffer until -1, which for a JarInputStream marks the end
     * of the current entry; the stream is not closed.
     */
    private byte[] readBytes(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        boolean eof = false;
        BufferedInputStream bis = new BufferedInputStream(is);
        while(!eof)
        {
            int i = bis.read();
            if(i == -1)
            {
                eof = true;
            }
            else
            {
                baos.write(i);
            }
        }
        return baos.toByteArray();
    }

    /**
     * Reads the name and URL array in the order writeExternal wrote them; the server, parent and
     * library directory are not restored, and the loader joins the repository only when registered
     * again.
     */
    public void readExternal (ObjectInput in)
    throws IOException, ClassNotFoundException {

        thisObjectName = (ObjectName)in.readObject();
        URL[] deSerializedUrls = (URL[])in.readObject();
        for (int i = 0; i < deSerializedUrls.length; i++) {
            addURL(deSerializedUrls[i]);
        }
    }

    /**
     * A null value turns off native library lookup; a non-null directory must also be writable for
     * extraction to happen.
     */
    public synchronized void setLibraryDirectory (String libdir) {
        libraryDirectory = libdir;
    }

    /**
     * The URL array includes both constructor URLs and those added later, so readExternal rebuilds
     * the full search path.
     */
    public void writeExternal (ObjectOutput out) throws IOException {
        out.writeObject(thisObjectName);
        out.writeObject(getURLs());
    }
}
